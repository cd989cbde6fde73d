package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 token sources (see Session).
 */
public enum AccessTokenSource {
	FACEBOOK_APPLICATION_NATIVE
}
