// Stand-in for the Facebook SDK 3.x: a Graph API request (me, my friends, status update), answered
// from the users file of the system property bravilin.facebook.users.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final String[] ME_KEYS = { "id", "name", "first_name", "last_name", "email", "gender" };
	private static final String[] FRIEND_KEYS = { "id", "name", "first_name", "last_name" };

	private final Session session;
	private final Object callback;
	private final Bundle parameters = new Bundle();

	private Request(Session session, Object callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		// Nothing is ever posted: the status update succeeds whenever the session's user is in the
		// users file, unlike the SDK, which posts the message to the user's feed.
		Request request = new Request(session, callback);
		request.parameters.putString("message", message);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	/** Answers now from the users file; the callback gets the answer later on the main thread. */
	public void executeAsync() {
		// The users file is read at once on the calling thread and nothing is returned, unlike the
		// SDK, which sends the request over the network in the background and returns a
		// RequestAsyncTask.
		JSONObject root = session != null && session.isOpened() ? Session.readUsers() : null;
		JSONObject me = root == null ? null : Session.findUser(root, session.getUserId());
		final Response response = new Response(me == null
				? new FacebookException("Request failed: the session is not open") : null);
		final GraphUser user = me == null ? null : new GraphUser(copy(me, ME_KEYS));
		final List<GraphUser> friends = me == null ? null : new ArrayList<GraphUser>();
		if (me != null) {
			JSONArray ids = me.optJSONArray("friends");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject friend = Session.findUser(root, ids.optString(i));
				if (friend != null) {
					friends.add(new GraphUser(copy(friend, FRIEND_KEYS)));
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback instanceof GraphUserCallback) {
					((GraphUserCallback) callback).onCompleted(user, response);
				} else if (callback instanceof GraphUserListCallback) {
					((GraphUserListCallback) callback).onCompleted(friends, response);
				} else if (callback != null) {
					((Callback) callback).onCompleted(response);
				}
			}
		});
	}

	private static JSONObject copy(JSONObject user, String[] keys) {
		JSONObject json = new JSONObject();
		try {
			for (String key : keys) {
				if (user.has(key)) {
					json.put(key, user.get(key));
				}
			}
		} catch (JSONException e) {
			// cannot happen: the keys and values come from a JSONObject
		}
		return json;
	}
}
