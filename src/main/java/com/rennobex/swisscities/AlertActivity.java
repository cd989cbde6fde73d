/*
 * Shows one of two panels from the same layout. When the launching intent carries any extras, it
 * shows a rewards panel with a back button and clickable links. Otherwise it shows a rate-the-app
 * prompt whose buttons and the back key lead to MoodActivity. The activity registers with
 * ActivityMemoryManager on create and removes itself on destroy. It opens an analytics session in
 * onStart that onStop ends, and detaches drawables from its view tree when destroyed.
 */
package com.rennobex.swisscities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class AlertActivity extends MainActivity implements View.OnClickListener {
	private static final String TAG = "Alert Activity";
	private Intent intent;
	/**
	 * Set only on the rate-prompt path; it makes the back key open MoodActivity instead of just
	 * closing.
	 */
	boolean flagClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering here lets ActivityMemoryManager.pushBaseActivity finish this screen;
		// onDestroy removes it again.
		ActivityMemoryManager.pushActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_activity);
		boolean isTablet = false;
		Typeface FONT_BOLD = null;
		ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setVisibility(View.GONE);
		RelativeLayout rate = (RelativeLayout) findViewById(R.id.relrate);
		RelativeLayout win = (RelativeLayout) findViewById(R.id.relwin);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.MainRelative);
		Bundle extras = getIntent().getExtras();

		// Any extras at all select the rewards panel; their contents are never read.
		if (extras != null) {
			backbtn.setOnClickListener(this);

			backbtn.setVisibility(View.VISIBLE);
			win.setVisibility(View.VISIBLE);
			rate.setVisibility(View.GONE);
			TextView textView01 = (TextView) findViewById(R.id.textView01);
			TextView textView02 = (TextView) findViewById(R.id.textView02);
			if (isTablet) {
				textView01.setTypeface(FONT_BOLD);
			}
			textView01.setShadowLayer(1, -1, -2, Color.BLACK);

			if (isTablet) {
				textView02.setTypeface(FONT_BOLD);
			}

			
			ImageView reward = (ImageView) findViewById(R.id.rewardtab);
			reward.setImageResource(R.drawable.rewards_pushed);
			TextView visit = (TextView) findViewById(R.id.textView04);
			visit.setTextSize(13);
			// LinkMovementMethod makes links inside this text respond to taps.
			visit.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			rate.setVisibility(View.VISIBLE);
			win.setVisibility(View.GONE);
			flagClose = true;
			TextView tv = (TextView) findViewById(R.id.textView001);
			tv.setShadowLayer(1, -1, -2, Color.BLACK);
			if (isTablet) {
				tv.setTypeface(FONT_BOLD);
			}
			Button later = (Button) findViewById(R.id.later);
			later.setOnClickListener(this);
			Button ratebtn = (Button) findViewById(R.id.rate);
			ratebtn.setOnClickListener(this);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// By this point pushBaseActivity may already have popped this instance, in which case
		// remove returns false and the result is only logged.
		ActivityMemoryManager.removeActivity(this);
		// If the root view is not found, unbindDrawables throws on the null view and the exception
		// is swallowed.
		try {
			unbindDrawables(findViewById(R.id.MainRelative));
		} catch (Exception e) {

		}

		System.gc();

	}

	/**
	 * Works depth-first: it clears each background drawable's callback so the drawable no longer
	 * points at its view. It recurses into children before removeAllViews detaches them; removing
	 * first would leave nothing to visit.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.later:
			intent = new Intent(this, MoodActivity.class);
			// Same flags as the other two MoodActivity launches in this class, so later, rate and
			// back on the prompt behave alike.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.rate:
			intent = new Intent(this, MoodActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Uri uri = Uri
					.parse("market://details?id="
							+ getApplicationContext().getPackageName());
			Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Checking for a handler first avoids ActivityNotFoundException where no app handles
			// market: links; MoodActivity has already been started either way.
			if (getPackageManager().queryIntentActivities(rateAppIntent, 0)
					.size() > 0) {
				startActivity(rateAppIntent);
			} else {
				Log.w(TAG, "Intent not found for a 'rate' action");
			}
			finish();
			break;

		case R.id.backbtn:
			finish();
			break;

		}

	}

	@Override
	public void onBackPressed() {
		// On the rate prompt, back goes to MoodActivity like the later button; on the rewards
		// panel it only closes. Both branches call finish before super.onBackPressed.
		if (flagClose){
			intent = new Intent(this, MoodActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();	
		}
			
		else
			finish();


		super.onBackPressed();
	}

}
