// Stand-in for the Facebook SDK 3.x: a Facebook user as returned by a Graph API Request.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {

	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
