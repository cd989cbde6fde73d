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
 * SPLASH_DISPLAY_LENGHT ms.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		SharedPreferences pref = getSharedPreferences(
				SwissCitiesAplication.SHARED_PREFERENCES, MODE_PRIVATE);
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? "" : telephony.getNetworkCountryIso();
		pref.edit()
				.putInt(SwissCitiesAplication.PREF_START_COUNTER,
						pref.getInt(SwissCitiesAplication.PREF_START_COUNTER, 0) + 1)
				.putString(SwissCitiesAplication.PREF_COUNTRY_CODE,
						country == null ? "" : country.toUpperCase(Locale.US))
				.commit();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MoodActivity.class));
				finish();
			}
		}, SwissCitiesAplication.SPLASH_DISPLAY_LENGHT);
	}
}
