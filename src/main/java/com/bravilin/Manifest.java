/*
 * Defines the permission name as a string constant inside a nested permission class.
 */
package com.bravilin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE =
      "com.bravilin.pushnotifications.permission.C2D_MESSAGE";
  }
}
