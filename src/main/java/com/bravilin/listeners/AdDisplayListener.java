/*
 * Callbacks that set the visibility of the ad-failure and ad-success layouts.
 */
package com.bravilin.listeners;

public interface AdDisplayListener {

    public void setAdForFailedLayoutVisibility(int visibility);
    public void setAdForSucessLayoutVisibility(int visibility);
}
