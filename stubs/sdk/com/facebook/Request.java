package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 graph request. Nothing reaches Facebook: a POST from an open
 * session that holds publish_actions is accepted into the stand-in user's feed (logged under the
 * tag FacebookStandIn) and answered with the new post's id; a GET of "me" from an open session
 * answers the profile of the stand-in user that Session signs in; anything else gets a graph
 * error.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static int posts;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(response.getGraphObject() == null ? null
							: new JsonGraphObject(response.getGraphObject()), response);
				}
			}
		});
	}

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "The session is not open."));
		}
		if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError(200,
					"The user hasn't authorized the application to perform this action."));
		}
		try {
			if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
				return new Response(new JSONObject().put("id", Session.USER_ID)
						.put("first_name", "Nina").put("last_name", "Brunner")
						.put("gender", "female").put("birthday", "03/14/1992")
						.put("email", "nina.brunner@example.ch")
						.put("location", new JSONObject().put("name", "Zurich, Switzerland")), null);
			}
			if (httpMethod != HttpMethod.POST) {
				return new Response(null, new FacebookRequestError(100,
						"Unknown path components: /" + graphPath));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder fields = new StringBuilder();
		for (String key : parameters.keySet()) {
			fields.append(' ').append(key).append('=').append(parameters.get(key));
		}
		String id;
		synchronized (Request.class) {
			id = Session.USER_ID + "_" + (++posts);
		}
		Log.i(Session.TAG, httpMethod + " " + graphPath + " -> " + id + fields);
		try {
			return new Response(new JSONObject().put("id", id), null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
