/*
 * Builds one image page from a URL kept in its arguments, so the framework can recreate the page
 * with the same image.
 */
package com.rennobex.swisscities.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennobex.swisscities.R;
import com.rennobex.swisscities.utils.NewImageLoader;

/**
 * One image page of the event's media pager.
 */
public class ImageTabFragment extends Fragment {
	private static final String URL = "url";

	public static ImageTabFragment newInstance(String url) {
		ImageTabFragment fragment = new ImageTabFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_view, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.fragmentImageView);
		// The shared NewImageLoader instance for the activity is handed the stored URL and the
		// page's ImageView.
		NewImageLoader.getInstance(getActivity()).loadImage(getArguments().getString(URL), image);
		return view;
	}
}
