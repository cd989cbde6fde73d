/*
 * Runs once per process before any activity to choose the UI locale and then start ACRA crash
 * reporting, configured by the @ReportsCrashes annotation. On a start where the stored
 * start_counter is absent or 0, a French or German device language is copied into LanguageCase and
 * the resource locale. Otherwise the locale is taken from the language LanguageCase already holds.
 * The class also defines the shared preferences file name and keys, and provides static helpers
 * that store the Facebook session and profile in that file.
 */
package com.rennobex.swisscities;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.rennobex.swisscities.utils.LanguageCase;
import com.facebook.Session;

import java.util.List;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_BUGSENSE_API_KEY")
public class SwissCitiesAplication extends Application {

	/**
	 * This is the name of the preferences file that holds the Facebook and counter keys below;
	 * RewardsListActivity opens it too.
	 */
	public static final String SHARED_PREFERENCES = "shared_preferences";
	
	public static final String PREF_IS_FB_LOGIN = "is_login";
	public static final String PREF_FB_TOKEN = "access_token";
	public static final String PREF_FB_EXPIRES = "expires_in";
	public static final String PREF_FB_LAST_NAME = "PREF_FB_LAST_NAME";
	public static final String PREF_FB_EMAIL= "PREF_FB_EMAIL";
	public static final String PREF_FB_FIRST_NAME= "PREF_FB_FIRST_NAME";
	public static final String PREF_FB_BIRTHFATE = "PREF_FB_BIRTHFATE";
	public static final String PREF_FB_GENDER = "PREF_FB_GENDER";
	public static final String PREF_FB_CITY_COUNTRY = "PREF_FB_CITY_COUNTRY";
	public static final String PREF_FB_ID = "PREF_FB_ID";
	public static final String PREF_START_COUNTER = "start_counter";

	public static String SHARED_USER_FB = "user_facebook";

	public static boolean SHARED_TRIGER = false;

	public static final String PREF_FB_PERMISSION = "PREF_FB_PERMISSION";
	public static final String PUBLISH_ACTIONS = "publish_actions";
	
	public static final int SPLASH_DISPLAY_LENGHT = 3000;
	public static final String PREF_COUNTRY_CODE = "PREF_COUNTRY_CODE";
	public static final String COUNTRY_CODE_SWISS = "CH";

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {            
			 ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			      
			  am.getMemoryClass();
			  // getLargeMemoryClass is wrapped in a catch of Throwable, so any error from it,
			  // including a missing method, does not stop startup.
			  try{
			    am.getLargeMemoryClass();
			  }catch(Throwable e){
			     
			  }
		}
		
		// This class only reads the counter, adding 1 to the stored value, so startCounter is 1
		// exactly when start_counter is absent or 0.
		int startCounter = getSharedPreferences(
				SHARED_PREFERENCES, MODE_PRIVATE).getInt(PREF_START_COUNTER, 0) + 1;
		
		// getISO3Language gives three-letter codes. A device set to French on such a start reports
		// "fra" and takes this branch, while on later starts the same device takes the final else
		// branch.
		if (Locale.getDefault().getISO3Language().equals("fra") && startCounter == 1) {

			LanguageCase.getInstance(getApplicationContext()).setLanguage(
					LanguageCase.SwissLanguage.French);

			Resources res = getApplicationContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			// Setting conf.locale and calling updateConfiguration makes this process's resource
			// lookups return French resources.
			conf.locale = new Locale("fr");
			res.updateConfiguration(conf, dm);
			LanguageCase.getInstance(getApplicationContext()).setLanguage(
					LanguageCase.SwissLanguage.French);

			Log.d("my",
					LanguageCase.getInstance(getApplicationContext())
							.getLanguage() + " 1");
		} else if (Locale.getDefault().getISO3Language().equals("deu") && startCounter == 1) {
			LanguageCase.getInstance(getApplicationContext()).setLanguage(
					LanguageCase.SwissLanguage.German);

			Resources res = getApplicationContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = new Locale("de");
			res.updateConfiguration(conf, dm);
			LanguageCase.getInstance(getApplicationContext()).setLanguage(
					LanguageCase.SwissLanguage.German);

			Log.d("my",
					LanguageCase.getInstance(getApplicationContext())
							.getLanguage() + " 1");
		} else {
			
			// This branch applies whatever language LanguageCase already holds, so a choice stored
			// on an earlier start carries over.
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();

			Log.d("my",
					LanguageCase.getInstance(getApplicationContext())
							.getLanguage() + " application ");

			conf.locale = new Locale(LanguageCase
					.getInstance(getApplicationContext()).getLanguage());
			res.updateConfiguration(conf, dm);
		}

		// Initialize the library with the URI endpoint
		ACRA.init(this);		

	}
	
	/**
	 * Stores the login flag, the access token and the expiry as epoch milliseconds. The permission
	 * is stored as PUBLISH_ACTIONS when the session has publish_actions, and as an empty string
	 * otherwise, so readers can compare the stored value with PUBLISH_ACTIONS. commit writes the
	 * values synchronously.
	 */
	public static void saveFbSession(Context context, Session session){
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREF_IS_FB_LOGIN, true);
		editor.putString(PREF_FB_TOKEN, session.getAccessToken());
		editor.putLong(PREF_FB_EXPIRES, session.getExpirationDate()
				.getTime());
		List<String> permissions = session.getPermissions();
		String permission = "";
		if (permissions.contains("publish_actions")) {
			permission = PUBLISH_ACTIONS;
		}
		editor.putString(PREF_FB_PERMISSION, permission);
		editor.commit();
	}
	
	/**
	 * Writing a null with putString removes that key, so null profile fields clear any earlier
	 * values. The email alone is skipped when null, so an earlier stored email is kept.
	 */
	public static void saveUserInfo(Context context, String fbId, String userFirstName, String userLastName, String userGender, String userCityCountry, String birthdate, String email){
		SharedPreferences.Editor edit = context.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).edit();
		edit.putString(PREF_FB_ID, fbId);
		edit.putString(PREF_FB_FIRST_NAME, userFirstName);
		edit.putString(PREF_FB_LAST_NAME, userLastName);
		edit.putString(PREF_FB_GENDER, userGender);
		edit.putString(PREF_FB_CITY_COUNTRY, userCityCountry);
		edit.putString(PREF_FB_BIRTHFATE, birthdate);
		if (email != null) {
			edit.putString(PREF_FB_EMAIL, email);
		}
		edit.commit();
	}

	@Override
	public void onLowMemory() {
		// Only requests a garbage collection; the base onLowMemory is not called.
		System.gc();
	}

}
