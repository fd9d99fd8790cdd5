// Stand-in for the Facebook SDK 3.x: the Facebook login session. No login screen: the user named
// "signed_in" in the JSON file of the system property bravilin.facebook.users is logged in.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session sActiveSession;

	private SessionState state = SessionState.CREATED;
	private List<String> permissions = new ArrayList<String>();
	private String accessToken;
	private String userId;
	private StatusCallback callback;

	private Session() {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, new ArrayList<String>(), callback);
	}

	/** No token is ever cached here, so without login UI no session is opened and null is returned. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/**
	 * Logs in the signed-in user of the users file (read now). The session becomes OPENED, or
	 * CLOSED_LOGIN_FAILED when there is no such user; the callback hears of it on the main thread.
	 */
	private void open(OpenRequest request) {
		callback = request.callback;
		final List<String> requested = request.permissions;
		JSONObject root = readUsers();
		final JSONObject user = root == null ? null : findUser(root, root.optString("signed_in", null));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookException error = null;
				if (user != null) {
					state = SessionState.OPENED;
					userId = user.optString("id");
					accessToken = "fb-token-" + userId;
					permissions = new ArrayList<String>(requested);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					error = new FacebookException("Facebook login failed: no signed-in user in bravilin.facebook.users");
				}
				if (callback != null) {
					callback.call(Session.this, state, error);
				}
			}
		});
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	String getUserId() {
		return userId;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		userId = null;
		permissions = new ArrayList<String>();
		if (callback != null) {
			final StatusCallback closedCallback = callback;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					closedCallback.call(Session.this, SessionState.CLOSED, null);
				}
			});
		}
	}

	/** No login activity is ever started here, so there is no result to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + accessToken + ", permissions:" + permissions + "}";
	}

	/** The users file named by the system property bravilin.facebook.users, or null when it cannot be read. */
	static JSONObject readUsers() {
		String path = System.getProperty("bravilin.facebook.users");
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	static JSONObject findUser(JSONObject root, String id) {
		JSONArray users = root.optJSONArray("users");
		if (users != null && id != null) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.optJSONObject(i);
				if (user != null && id.equals(user.optString("id"))) {
					return user;
				}
			}
		}
		return null;
	}
}
