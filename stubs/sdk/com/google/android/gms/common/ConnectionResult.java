package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for the Play services ConnectionResult (sign-in is a service not rebuilt here).
 */
public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	/** There is no account chooser here, so a resolution can never be started. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no Google account on this device");
	}
}
