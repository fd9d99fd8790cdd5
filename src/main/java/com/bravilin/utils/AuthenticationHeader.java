/*
 * Lets a caller add an authentication token to a map of request headers.
 */
package com.bravilin.utils;

import java.util.Map;

public interface AuthenticationHeader {
	void putAuthToken(Map< String, String > headers);
}
