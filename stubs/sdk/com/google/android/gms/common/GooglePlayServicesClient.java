package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for the Play services client interface and its two callbacks.
 */
public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	void connect();

	void disconnect();
}
