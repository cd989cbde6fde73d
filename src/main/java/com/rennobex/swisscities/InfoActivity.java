/*
 * Shows the about layout and closes on the back button, so the screen that opened it comes back.
 */
package com.rennobex.swisscities;

import android.os.Bundle;
import android.view.View;

/**
 * About screen opened by MoodActivity's info button.
 */
public class InfoActivity extends MainActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		findViewById(R.id.backbtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click routed here ends the activity.
		finish();
	}
}
