package com.facebook;

import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3's typed graph objects: reads a user's or a place's fields from
 * the JSON that the stand-in graph answers.
 */
class JsonGraphObject implements GraphUser, GraphPlace {
	private final JSONObject json;

	JsonGraphObject(JSONObject json) {
		this.json = json;
	}

	@Override
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	private String string(String propertyName) {
		return json.has(propertyName) ? json.optString(propertyName) : null;
	}

	@Override
	public String getId() {
		return string("id");
	}

	@Override
	public String getName() {
		return string("name");
	}

	@Override
	public String getFirstName() {
		return string("first_name");
	}

	@Override
	public String getLastName() {
		return string("last_name");
	}

	@Override
	public String getBirthday() {
		return string("birthday");
	}

	@Override
	public GraphPlace getLocation() {
		JSONObject location = json.optJSONObject("location");
		return location == null ? null : new JsonGraphObject(location);
	}
}
