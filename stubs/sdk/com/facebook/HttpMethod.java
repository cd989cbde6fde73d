package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 graph request methods (see Request).
 */
public enum HttpMethod {
	GET, POST
}
