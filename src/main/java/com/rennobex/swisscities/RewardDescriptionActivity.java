/*
 * Shows one reward's details from strings carried in the launching Intent. onCreate inflates the
 * layout, then initViews looks up the views and wires the win and back buttons, and fillingViews
 * copies the extras into those views. The extra keys read here ("title", "intro", "rewardBody",
 * "rewardDescription", "imageRewardUrl") must match the ones the reward list puts in. An analytics
 * session opens in onStart and closes in onStop, and onDestroy detaches background drawables from
 * a view tree.
 */
package com.rennobex.swisscities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.swisscities.utils.NewImageLoader;
import com.flurry.android.FlurryAgent;

public class RewardDescriptionActivity extends MainActivity {

	private TextView rewardTitle;
	private TextView intro;
	private TextView rewardBody;
	private TextView rewardDescription;
	private ImageView imageReward;
	private Intent inputIntent;
	private ImageView win;
	private Typeface BOLD_FONT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityMemoryManager.pushActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_details);
		// initViews must run before fillingViews because fillingViews writes into the fields that
		// initViews assigns; in the other order those fields would still be null.
		initViews();
		fillingViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any analytics exception is caught and ignored, so a failed session start does not stop
		// the screen from starting.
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

	private void fillingViews() {
		inputIntent = getIntent();
		Log.d("reward", "--------------------------------");
		Log.d("reward", "reward_intro " + inputIntent.getStringExtra("intro"));
		Log.d("reward",
				"reward_body " + inputIntent.getStringExtra("rewardBody"));
		Log.d("reward", "reward_description "
				+ inputIntent.getStringExtra("rewardDescription"));
		rewardTitle.setText(inputIntent.getStringExtra("title"));
		intro.setText(inputIntent.getStringExtra("intro"));
		rewardBody.setText(inputIntent.getStringExtra("rewardBody"));

		if (BOLD_FONT != null)
			rewardBody.setTypeface(BOLD_FONT);

		// The description is read as a CharSequence rather than a String so that Spanned
		// formatting and links built with Html.fromHtml on the list screen survive;
		// LinkMovementMethod makes those links tappable. If the extra is absent, the view keeps
		// its layout text.
		CharSequence text = inputIntent.getCharSequenceExtra("rewardDescription");
		rewardDescription.setMovementMethod(LinkMovementMethod.getInstance());
		if (text != null) {
			rewardDescription.setText(text);
		}

		String imageRewardUrl = inputIntent.getStringExtra("imageRewardUrl");
		// With no URL the image view keeps whatever the layout gives it; otherwise the shared
		// loader instance fills it from the URL.
		if (imageRewardUrl != null) {
			NewImageLoader imageLoader = NewImageLoader.getInstance(this);
			imageLoader.loadImage(imageRewardUrl, imageReward);
		}
	}

	private void initViews() {
		win = (ImageView) findViewById(R.id.imageViewWin);
		win.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RewardDescriptionActivity.this,
						AlertActivity.class);
				// This is the same alert type 0 that the list screen's win buttons send, so both
				// screens open the same alert.
				intent.putExtra("alerttype", 0);
				startActivity(intent);
			}
		});
		rewardTitle = (TextView) findViewById(R.id.rewardTitle);
		intro = (TextView) findViewById(R.id.intro);
		rewardBody = (TextView) findViewById(R.id.body);

		rewardDescription = (TextView) findViewById(R.id.rewardDescription);
		imageReward = (ImageView) findViewById(R.id.rewardImage);

		ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this activity and returns to the screen that started it.
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unbinding, including a null root when this id is not in the
			// layout, is ignored so that teardown continues to the GC request.
			unbindDrawables(findViewById(R.id.layoutSocialRoot));
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * Walks the view tree depth first. It clears each background drawable's callback so the
	 * drawable no longer refers to its view, and it removes a group's children only after visiting
	 * all of them, so the indexes stay stable while the loop runs.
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
}
