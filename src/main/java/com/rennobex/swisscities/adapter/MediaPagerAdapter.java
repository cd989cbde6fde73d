/*
 * Serves one fragment per tab: an image tab when mImageTabsUrl has a non-empty URL at that index,
 * otherwise a video tab built from the same index of mVideoTabsUrl. The tab count comes from the
 * image array alone, so the video array needs an entry at each index whose image URL is empty.
 */
package com.rennobex.swisscities.adapter;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.rennobex.swisscities.fragment.ImageTabFragment;
import com.rennobex.swisscities.fragment.VideoTabFragment;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

	private String[] mImageTabsUrl;
	private String[] mVideoTabsUrl;

	public MediaPagerAdapter(FragmentManager fragmentManager,
			String[] imageTabsUrl, String[] videoTabsUrl) {
		super(fragmentManager);
		this.mImageTabsUrl = imageTabsUrl;
		this.mVideoTabsUrl = videoTabsUrl;
	}

	@Override
	public Fragment getItem(int position) {

		return getFragment(position);

	}

	@Override
	public int getCount() {
		return mImageTabsUrl.length;
	}

	private Fragment getFragment(int fragmentNum) {

		Fragment fragment;
		String url = mImageTabsUrl[fragmentNum];

		if (!TextUtils.isEmpty(url)) {
			fragment = ImageTabFragment.newInstance(url);

		} else {
			url = mVideoTabsUrl[fragmentNum];
			Uri uri = Uri.parse(url);
			// The video id is the "v" query parameter, or the last path segment when there is
			// none: a URL ending in watch?v=abc and one ending in /abc both give abc.
			String cue = uri.getQueryParameter("v");
			if (cue == null) {
				cue = uri.getLastPathSegment();
			}
			fragment = VideoTabFragment.newInstance(cue);
		}

		return fragment;
	}

	public void reinitYoutube() {
		// notifyDataSetChanged makes the pager call getItemPosition on each live fragment, which
		// is where video players are re-initialised.
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object item) {
		int position = super.getItemPosition(item);

		if (item instanceof VideoTabFragment)
			((VideoTabFragment) item).initPlayer();

		return position;
	}
}
