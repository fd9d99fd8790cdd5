// Stand-in for the Facebook SDK 3.x: the answer to a Graph API Request.
package com.facebook;

public class Response {

	private final FacebookException error;

	Response(FacebookException error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookException getError() {
		return error;
	}
}
