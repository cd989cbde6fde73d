package com.facebook;

import android.os.AsyncTask;

/**
 * Stand-in for the Facebook SDK 3 RequestAsyncTask: runs the request off the main thread and
 * hands its response to the request's callback on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.execute();
	}

	@Override
	protected void onPostExecute(Response response) {
		if (request.callback != null) {
			request.callback.onCompleted(response);
		}
	}
}
