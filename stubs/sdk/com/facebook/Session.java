/*
 * Opening always ends in OPENED with a locally made token and no login screen or network; the
 * SDK's Session instead shows a login dialog or reuses a cached token, and may fail.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 Session (sign-in is a service that is not rebuilt here). Opening
 * a session signs in one local stand-in user without any login screen: the callbacks hear OPENING,
 * then OPENED, on the main thread. Requested publish permissions are granted. A "me" Request
 * answers that user's profile.
 */
public class Session {
	static final String TAG = "FacebookStandIn";
	static final String USER_ID = "100000000000001";
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final String KEY_TOKEN = "com.facebook.Session.token";
	private static final String KEY_EXPIRES = "com.facebook.Session.expires";
	private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";

	private static Session activeSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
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

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private AccessToken token;

	/**
	 * The context is ignored, so no token is loaded; the SDK's constructor reads its token cache.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored; the SDK returns null without opening when it is false and no cached
	 * token exists.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
			StatusCallback callback) {
		Session session = new Session(context);
		session.token = accessToken;
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(KEY_TOKEN) == null) {
			return null;
		}
		Session session = new Session(context);
		session.token = new AccessToken(bundle.getString(KEY_TOKEN),
				new Date(bundle.getLong(KEY_EXPIRES)), bundle.getStringArrayList(KEY_PERMISSIONS));
		session.state = SessionState.CREATED_TOKEN_LOADED;
		if (callback != null) {
			session.callbacks.add(callback);
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.token != null && bundle != null) {
			bundle.putString(KEY_TOKEN, session.token.token);
			bundle.putLong(KEY_EXPIRES, session.token.expires.getTime());
			bundle.putStringArrayList(KEY_PERMISSIONS,
					new ArrayList<String>(session.token.permissions));
		}
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest.callback);
	}

	private void open(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		setState(SessionState.OPENING);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.token == null
						|| token.expires.getTime() < System.currentTimeMillis()) {
					token = new AccessToken(UUID.randomUUID().toString(),
							new Date(System.currentTimeMillis() + TOKEN_LIFETIME),
							Arrays.asList("basic_info"));
				}
				Log.i(TAG, "user " + USER_ID + " signed in");
				setState(SessionState.OPENED);
			}
		});
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	/**
	 * Granted at once with no dialog; the SDK asks the user through a login activity.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!token.permissions.contains(permission)) {
				token.permissions.add(permission);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void closeAndClearTokenInformation() {
		token = null;
		setState(SessionState.CLOSED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		// No login activity exists here, so there is never a result to take.
		return false;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return token == null ? null : token.token;
	}

	public Date getExpirationDate() {
		return token == null ? null : token.expires;
	}

	public List<String> getPermissions() {
		return token == null ? new ArrayList<String>() : token.permissions;
	}
}
