package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 graph place, such as a user's location.
 */
public interface GraphPlace extends GraphObject {
	String getName();
}
