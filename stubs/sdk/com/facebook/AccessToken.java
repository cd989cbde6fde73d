package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 access token: the token text, its expiry and permissions.
 */
public class AccessToken {
	final String token;
	final Date expires;
	final List<String> permissions;

	AccessToken(String token, Date expires, List<String> permissions) {
		this.token = token;
		this.expires = expires;
		this.permissions = new ArrayList<String>(permissions);
	}

	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime, permissions);
	}
}
