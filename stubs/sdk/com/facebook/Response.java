package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 response: the graph object of a request that succeeded, or its
 * error.
 */
public class Response {
	private final JSONObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public JSONObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
