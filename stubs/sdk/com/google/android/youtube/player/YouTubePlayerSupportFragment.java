package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube player fragment. initialize() succeeds at once with a player whose
 * cueVideo() shows the cued video's id in the fragment's plain view; nothing is played.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private TextView screen;
	private String cuedVideoId;

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void cueVideo(String videoId) {
				cuedVideoId = videoId;
				show();
			}
		}, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screen = new TextView(inflater.getContext());
		screen.setGravity(Gravity.CENTER);
		show();
		return screen;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		screen = null;
	}

	private void show() {
		if (screen != null) {
			screen.setText(cuedVideoId == null ? "YouTube" : "YouTube video " + cuedVideoId);
		}
	}
}
