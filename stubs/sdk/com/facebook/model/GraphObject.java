package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3 graph object: a node's properties by name.
 */
public interface GraphObject {
	Object getProperty(String propertyName);
}
