package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 request error: a graph error code and message.
 */
public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{code: " + errorCode + ", message: " + errorMessage + "}";
	}
}
