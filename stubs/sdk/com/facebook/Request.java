package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 graph request. Nothing reaches Facebook: a POST from an open
 * session that holds publish_actions is accepted into the stand-in user's feed (logged under the
 * tag FacebookStandIn) and answered with the new post's id; anything else gets a graph error.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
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

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError(190, "The session is not open."));
		}
		if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError(200,
					"The user hasn't authorized the application to perform this action."));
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
