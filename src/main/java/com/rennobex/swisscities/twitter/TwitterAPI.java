/*
 * shareLink builds the tweet intent URL from a title and a link, lays a full-screen WebView over
 * the activity's content and loads it, and a WebViewClient reports the page's outcome to the
 * activity; removeWebView takes the view off the screen again.
 */
package com.rennobex.swisscities.twitter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennobex.swisscities.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a link on Twitter through the tweet web intent, shown in a WebView over the screen.
 * The activity hears of the outcome through ScharingCallBack("twitterOk" or "twitterError").
 */
public class TwitterAPI {
	private static final String TWEET_URL = "https://twitter.com/intent/tweet";

	private final MainActivity activity;
	private WebView webView;

	public TwitterAPI(MainActivity activity) {
		this.activity = activity;
	}

	public void shareLink(String link, String title) {
		String url;
		try {
			// Both parts are URL-encoded, so a title "A B" and a link "x&y" give
			// ?text=A+B&url=x%26y.
			url = TWEET_URL + "?text=" + URLEncoder.encode(title, "UTF-8") + "&url="
					+ URLEncoder.encode(link, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Reset at each page start, so an error keeps only that page's finish from reporting
			// success.
			private boolean failed;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				failed = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				failed = true;
				activity.ScharingCallBack("twitterError");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!failed) {
					activity.ScharingCallBack("twitterOk");
				}
			}
		});
		activity.addContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	public void removeWebView() {
		// Calling it when no view was shown, or a second time, only clears the field.
		if (webView != null && webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView = null;
	}
}
