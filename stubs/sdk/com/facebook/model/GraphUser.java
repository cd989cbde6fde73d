package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 graph user, with the fields that the app reads.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getFirstName();

	String getLastName();

	String getBirthday();

	GraphPlace getLocation();
}
