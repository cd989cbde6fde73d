package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player interface (the player is a renderer not rebuilt here).
 */
public interface YouTubePlayer {
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	void cueVideo(String videoId);
}
