package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for the Google+ sign-in client. No Google account exists here, so connect() reports a
 * result that asks for sign-in to onConnectionFailed, on the main thread.
 */
public class PlusClient implements GooglePlayServicesClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final OnConnectionFailedListener failedListener;

	PlusClient(OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				failedListener.onConnectionFailed(
						new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		});
	}

	/** Never connected, so there is nothing to end. */
	@Override
	public void disconnect() {
	}

	public String getAccountName() {
		return null;
	}

	public static class Builder {
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks,
				OnConnectionFailedListener failedListener) {
			this.failedListener = failedListener;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(failedListener);
		}
	}
}
