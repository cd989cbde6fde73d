/*
 * Counts the start and stores the network country synchronously, then a delayed task on the main
 * thread picks the next screen from the new count.
 */
package com.rennobex.swisscities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Launcher: counts the start, stores the mobile network's country and opens MoodActivity after
 * SPLASH_DISPLAY_LENGHT ms, or the rate prompt (AlertActivity without extras) on every
 * RATE_PROMPT_STARTS-th start.
 */
public class SplashActivity extends Activity {

	/**
	 * Starts 10, 20, 30 and so on get the prompt instead of MoodActivity.
	 */
	static final int RATE_PROMPT_STARTS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		SharedPreferences pref = getSharedPreferences(
				SwissCitiesAplication.SHARED_PREFERENCES, MODE_PRIVATE);
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service, or a null country, stores an empty string.
		String country = telephony == null ? "" : telephony.getNetworkCountryIso();
		// Previous count plus one, so the first start is stored as 1.
		final int starts = pref.getInt(SwissCitiesAplication.PREF_START_COUNTER, 0) + 1;
		pref.edit()
				.putInt(SwissCitiesAplication.PREF_START_COUNTER, starts)
				.putString(SwissCitiesAplication.PREF_COUNTRY_CODE,
						country == null ? "" : country.toUpperCase(Locale.US))
				.commit();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: starts 10 gives 10 % 10 == 0 and AlertActivity; starts 11 gives
				// MoodActivity.
				startActivity(new Intent(SplashActivity.this, starts % RATE_PROMPT_STARTS == 0
						? AlertActivity.class : MoodActivity.class));
				finish();
			}
		}, SwissCitiesAplication.SPLASH_DISPLAY_LENGHT);
	}
}
