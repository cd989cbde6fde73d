/*
 * Keeps a video id in its arguments, initialises the YouTube player in onCreate and cues the video
 * once the player is ready.
 */
package com.rennobex.swisscities.fragment;

import android.os.Bundle;
import android.util.Log;

import com.rennobex.swisscities.EventDescriptionActivity;
import com.rennobex.swisscities.youtube.DeveloperKey;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * One video page of the event's media pager: a YouTube player cued with the video id.
 */
public class VideoTabFragment extends YouTubePlayerSupportFragment implements
		YouTubePlayer.OnInitializedListener {
	private static final String VIDEO_ID = "videoId";

	public static VideoTabFragment newInstance(String videoId) {
		VideoTabFragment fragment = new VideoTabFragment();
		Bundle args = new Bundle();
		args.putString(VIDEO_ID, videoId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPlayer();
	}

	public void initPlayer() {
		initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// When wasRestored is true the player brought back its own state, so cueing again would
		// reset it; cueVideo loads the video without playing it.
		if (!wasRestored) {
			player.cueVideo(getArguments().getString(VIDEO_ID));
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		// A recoverable error shows a dialog only when the host is EventDescriptionActivity; in
		// any other activity, and for errors that are not recoverable, it is only logged.
		if (result.isUserRecoverableError() && getActivity() instanceof EventDescriptionActivity) {
			((EventDescriptionActivity) getActivity()).showErrorDialog(result);
		} else {
			Log.w("VideoTabFragment", "YouTube player not initialised: " + result);
		}
	}
}
