/*
 * Base activity for the app's screens. onCreate applies the saved language on old platform
 * versions before super.onCreate, drops the title and sets the title-bar layout, and footerrun
 * routes the footer tabs to their screens. callBack and ScharingCallBack are empty hooks that
 * subclasses override. onStop ends the Flurry session, and onDestroy unregisters the activity from
 * ActivityMemoryManager.
 */
package com.rennobex.swisscities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rennobex.swisscities.utils.ConnectionDetection;
import com.rennobex.swisscities.utils.LanguageCase;
import com.flurry.android.FlurryAgent;

import java.util.Collection;
import java.util.Locale;

import org.json.JSONArray;

public class MainActivity extends FragmentActivity {
	private Intent intent;

	/**
	 * Returns at once if either argument is null. Nested groups are walked recursively, so every
	 * TextView at any depth gets the font.
	 */
	public static final void setAppFont(ViewGroup mContainer, Typeface mFont) {
		if (mContainer == null || mFont == null)
			return;

		final int mCount = mContainer.getChildCount();

		// Loop through all of the children.
		for (int i = 0; i < mCount; ++i) {
			final View mChild = mContainer.getChildAt(i);
			if (mChild instanceof TextView) {
				// Set the font if it is a TextView.
				((TextView) mChild).setTypeface(mFont);
			} else if (mChild instanceof ViewGroup) {
				// Recursively attempt another ViewGroup.
				setAppFont((ViewGroup) mChild, mFont);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that resources loaded by the activity use the chosen
		// locale.
		initLanguage();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titlebar);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			am.getMemoryClass();
			try {
				am.getLargeMemoryClass();
			} catch (Throwable ex) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "onDestroy " + this);
		ActivityMemoryManager.removeActivity(this);
	}

	protected void onRestart(Bundle savedInstanceState) {
		super.onRestart();

	}

	protected void onResume(Bundle savedInstanceState) {
	}

	/**
	 * Click event on the button.
	 */
	public void footerrun(View v) {
		ConnectionDetection.isConnectingToInternet(this);
		switch (v.getId()) {

		case R.id.moodtab:
			intent = new Intent(MainActivity.this, MoodActivity.class);
			startActivity(intent);
			break;
		case R.id.rewardtab:
			intent = new Intent(MainActivity.this, RewardsListActivity.class);
			startActivity(intent);
			break;
		case R.id.citytab:
			intent = new Intent(MainActivity.this, CitiesActivity.class);
			// CLEAR_TOP brings an existing cities screen forward and closes the screens above it.
			// The other tabs always start a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.ambassadortab:
			intent = new Intent(MainActivity.this,
					AmbassadorsListActivity.class);
			startActivity(intent);
			break;
		case R.id.maptab:
			intent = new Intent(MainActivity.this, MapContentActivity.class);
			intent.putExtra("map", "allEvents");
			startActivity(intent);
			break;
		}

	}

	public void callBack(JSONArray ar) {
	}
	/**
	 * Returns true for an empty subset and stops at the first element missing from superset. For
	 * example, {a} against {a, b} gives true, while {a, c} gives false.
	 */
	public static boolean isSubsetOf(final Collection<String> subset,
			final Collection<String> superset) {
		for (final String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public void ScharingCallBack(String str) {

	}

	public void initLanguage(){
		// Applies only up to API 10; newer versions keep the system configuration here.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			String languageToLoad  = LanguageCase.getInstance(getApplicationContext()).getLanguage();
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}
}
