// Stand-in for the Facebook SDK 3.x: the SDK's general error.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
