/*
 * Home "mood" screen: it sets the tab bar state, adjusts two selector labels for a few exact
 * screen sizes in French and German, and gives a quarter-tap spinner view the images, labels and
 * colors for four mood choices, each tap opening EventsByMoodActivity with a mood id. During
 * onCreate, initDataBase decides whether content must be downloaded; when a download starts, the
 * viewUpdate overlay is laid over moodActLayout, the updateData methods switch its progress rows
 * as parts arrive, and callBack stores the next due time and removes the overlay. The language
 * button restarts the app from SplashActivity in the chosen locale.
 */
package com.rennobex.swisscities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.swisscities.api.SwissApiWrapper;
import com.rennobex.swisscities.utils.ConnectionDetection;
import com.rennobex.swisscities.utils.LanguageCase;
import com.rennobex.swisscities.utils.LanguageCase.SwissLanguage;
import com.rennobex.swisscities.utils.SpinnerSurfaceView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MoodActivity extends MainActivity implements OnClickListener {
	private SpinnerSurfaceView surfaceView;
	private ImageView surpriseBtn2, locate;
	/**
	 * Sizes both selTextViews and selColors; the spinner is given four select images, so the two
	 * must stay in step.
	 */
	private static final int IMAGE_NUM = 4;
	/**
	 * Quarter indices passed back by the spinner's OnQuarterTap; their order matches the image
	 * array in initSpinner (down, left, top, right).
	 */
	public static final int BOTTOM = 0;
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;

	private Intent intent;
	/**
	 * Parallel to selColors: index 0 active, 1 stylish, 2 cultural, 3 social, filled in onCreate
	 * before initSpinner hands both to the spinner.
	 */
	private TextView[] selTextViews = new TextView[IMAGE_NUM];
	private int[] selColors = new int[IMAGE_NUM];
	private SharedPreferences pref;
	private RelativeLayout relwin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and removed again in onDestroy.
		ActivityMemoryManager.pushBaseActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mood);
		// moodActLayout and viewUpdate must be set before initDataBase runs below, since it adds
		// viewUpdate to moodActLayout when a download starts.
		moodActLayout = (RelativeLayout) findViewById(R.id.activityMood);
		viewUpdate = getLayoutInflater().inflate(R.layout.download, null, false);
		TextView buffTxt = (TextView) viewUpdate.findViewById(R.id.textView01);
		buffTxt.setShadowLayer(1.0f, -1.0f, -2.0f, Color.BLACK);
		initLanguageButton();
		initFont();
		pref = getSharedPreferences("shared_preferences",
				Context.MODE_PRIVATE);
		// A counter of exactly 1 shows the relwin panel and delays initDataBase until it is
		// tapped; the tap stores 2, so later starts skip the panel. A value of 0 or 2 and above
		// loads data at once.
		final int startCounter = pref.getInt("start_counter", 0);
		if (startCounter == 1) {
			relwin = (RelativeLayout) findViewById(R.id.relwin);
			relwin.setVisibility(View.VISIBLE);
			relwin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pref.edit().putInt("start_counter", startCounter + 1)
							.commit();
					relwin.setVisibility(View.GONE);
					initDataBase();
				}
			});
		} else {
			initDataBase();
		}
		final ImageView info = (ImageView) findViewById(R.id.infobtn);
		locate = (ImageView) findViewById(R.id.locatemebtn);

		LinearLayout main_bar = (LinearLayout) findViewById(R.id.main_bar);
		main_bar.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		// Hidden by default; initSpinner, which runs later in this method, shows it again when
		// inSwiss() is true.
		locate.setVisibility(View.GONE);
		
		
		ImageView mood = (ImageView) findViewById(R.id.moodtab);
		ImageView moodimgview = (ImageView) findViewById(R.id.moodImg);
		moodimgview.setImageResource(R.drawable.mood_pushed);
		mood.setBackgroundResource(R.drawable.mood_pushed_bg);
		mood.setClickable(false);
		selTextViews[0] = (TextView) findViewById(R.id.activeBtn);
		selTextViews[1] = (TextView) findViewById(R.id.stylishBtn);
		selTextViews[2] = (TextView) findViewById(R.id.culturalBtn);
		selTextViews[3] = (TextView) findViewById(R.id.socialBtn);
		selColors[0] = getResources().getColor(R.color.activeBtn);
		selColors[1] = getResources().getColor(R.color.stylishBtn);
		selColors[2] = getResources().getColor(R.color.culturalBtn);
		selColors[3] = getResources().getColor(R.color.socialBtn);
		
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The layout is only changed when the display matches exactly 480x800 pixels and the
        // language is French or German; any other size or language keeps the values from the
        // layout file.
        if(metrics.heightPixels == 800 && metrics.widthPixels == 480 && LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.French.getLanguageIsoCode())){
            // buttons 1 and 3: smaller text, top and right margins
            selTextViews[1].setTextSize(19);
            selTextViews[3].setTextSize(19);
            
            Resources r = getResources();
            // dp values are converted to pixels for the current density and truncated by the cast,
            // e.g. at density 1.5 the 8dp right margin becomes 12px and the 40dp top margin 60px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
                    px2, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
            ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).setMargins(
                    ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).leftMargin, 
                    px2, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).bottomMargin);
        }else if(metrics.heightPixels == 800 && metrics.widthPixels == 480 && LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.German.getLanguageIsoCode())){
            // buttons 1 and 3: smaller text, top and right margins
            selTextViews[1].setTextSize(19);
            selTextViews[3].setTextSize(19);
            
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
                    px2, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
            ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).setMargins(
                    ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).leftMargin, 
                    px2, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[1].getLayoutParams()).bottomMargin);
        }

        // Separate from the 480x800 chain above; at 720x1280 only the right margin of button 3
        // changes, and the other margins are copied back from its current params.
        if(metrics.heightPixels == 1280 && metrics.widthPixels == 720 && (LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.French.getLanguageIsoCode()))){
            // text size of buttons 1 and 3, right margin of button 3
            selTextViews[1].setTextSize(21);
            selTextViews[3].setTextSize(21);
            
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).topMargin, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
        }else if(metrics.heightPixels == 1280 && metrics.widthPixels == 720 && (LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.German.getLanguageIsoCode()))){
            // text size of buttons 1 and 3, right margin of button 3
            selTextViews[1].setTextSize(21);
            selTextViews[3].setTextSize(21);
            
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).topMargin, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
        }
        
        // Same adjustment for 1080x1920 with a 14dp right margin, which is 42px at a density of
        // 3.0.
        if(metrics.heightPixels == 1920 && metrics.widthPixels == 1080  && (LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.French.getLanguageIsoCode()))){
            // text size of buttons 1 and 3, right margin of button 3
            selTextViews[1].setTextSize(21);
            selTextViews[3].setTextSize(21);
            
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).topMargin, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
        }else if(metrics.heightPixels == 1920 && metrics.widthPixels == 1080  && (LanguageCase.getInstance(this).getLanguage().equals(LanguageCase.SwissLanguage.German.getLanguageIsoCode()))){
            // text size of buttons 1 and 3, right margin of button 3
            selTextViews[1].setTextSize(21);
            selTextViews[3].setTextSize(21);
            
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
            ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).setMargins(
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).leftMargin, 
            		((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).topMargin, 
                    px, 
                    ((RelativeLayout.LayoutParams) selTextViews[3].getLayoutParams()).bottomMargin);
        }
		info.setOnClickListener(this);
		locate.setOnClickListener(this);

		initSpinner();
	}

	private void initFont() {
	}

	/**
	 * Hides the back-to-city row on this screen and opens a three-entry language dialog; list
	 * positions 0, 1 and 2 map to English, French and German.
	 */
	private void initLanguageButton() {
		LinearLayout back_city_layout = (LinearLayout) findViewById(R.id.back_city_layout);
		back_city_layout.setVisibility(View.GONE);
		
		ImageView btnLanguage = (ImageView) findViewById(R.id.languageButton);
		btnLanguage.setVisibility(View.VISIBLE);
		
		btnLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] data = { "English", getString(R.string.france), "Deutsch" };
				AlertDialog.Builder builder = new AlertDialog.Builder(MoodActivity.this);
				LayoutInflater inflater = getLayoutInflater();
				View customDialog = inflater.inflate(R.layout.mood_dialog, null);
				ArrayList<String> listString = new ArrayList<String>();
				for (String string : data) {
					listString.add(string);
				}
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(MoodActivity.this, R.layout.item_mood, R.id.mood, listString);
				ListView listLanguage = (ListView) customDialog.findViewById(R.id.dialogMoodListView);
				listLanguage.setAdapter(adapter);
				builder.setView(customDialog);
				final AlertDialog dialog = builder.create();
				dialog.show();
				listLanguage.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position == 0) {
							dialog.cancel();
							// Choosing the language already in use only closes the dialog, so the
							// app is not restarted for nothing.
							if (!LanguageCase.getInstance(MoodActivity.this).getLanguage().equals("en")) {
								changeLanguage(SwissLanguage.English);
							}
						} else if (position == 1) {
							dialog.cancel();
							if (!LanguageCase.getInstance(MoodActivity.this).getLanguage().equals("fr")) {
								changeLanguage(SwissLanguage.French);
							}
						} else if (position == 2) {
							dialog.cancel();
							if (!LanguageCase.getInstance(MoodActivity.this).getLanguage().equals("de")) {
								changeLanguage(SwissLanguage.German);
							}
						}
					}
				});
			}
		});
	}
	/**
	 * Stores the choice, sets it as the default Locale and in the base context's resources, then
	 * launches SplashActivity in a fresh task and ends the process with System.exit, so the
	 * restart begins from the splash screen.
	 */
	private void changeLanguage(SwissLanguage language) {
		LanguageCase.getInstance(this).setLanguage(language);
		// Reads the language back from LanguageCase rather than using the argument, so the Locale
		// is built from whatever code LanguageCase keeps.
		String languageToLoad = LanguageCase.getInstance(getApplicationContext()).getLanguage();
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		finish();
		Intent i = new Intent(getApplicationContext(), SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MoodActivity.this.startActivity(i);
		// Runs after startActivity has been issued; any code placed after this line is never
		// reached.
		System.exit(0);
	}
	@Override
	public void onStart() {
		// The analytics session is started before super.onStart, and any exception from it is
		// ignored so the screen still starts.
		try {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			FlurryAgent.setLogLevel(Log.VERBOSE);
		} catch (Exception e) {
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityMemoryManager.removeActivity(this);
		try {
			// Walks the whole mood layout; an exception here is ignored so destruction finishes.
			unbindDrawables(findViewById(R.id.activityMood));
		} catch (Exception e) {
		}
		

		System.gc();
	}

	/**
	 * Depth first: clears each background's callback, recurses into every child, and only then
	 * removes the children, so child indices stay stable while the loop runs.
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
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Hands the spinner its background (with surpriseBtn2), ring image, four select images in
	 * quarter order, the labels with their highlight colors and white as the plain color, and the
	 * touch radius from dimens.
	 */
	private void initSpinner() {
		surfaceView = (SpinnerSurfaceView) findViewById(R.id.spinnerSurfaceView);
		surpriseBtn2 = (ImageView) findViewById(R.id.surpriceBtn2);
		surfaceView.setBackgroundBitmapResource(R.drawable.mood_screen_bg,
				surpriseBtn2);
		surfaceView.setSpinnerResource(R.drawable.surprice_ring_normal);
		surfaceView.setSelectBitmapResource(new int[] { R.drawable.mood_down,
				R.drawable.mood_left, R.drawable.mood_top, R.drawable.mood_right });

		surfaceView.setTextView(selTextViews, selColors, getResources()
				.getColor(R.color.white));
		float radius = getResources()
				.getDimension(R.dimen.spiner_touch_radius);
		surfaceView.setMoveRadius(radius);
		// Taps are forwarded to runQuarter with BOTTOM, LEFT, TOP or RIGHT.
		surfaceView.setOnQuarterTap(new SpinnerSurfaceView.OnQuarterTap() {

			@Override
			public void onQuarterTap(int quarter) {
				runQuarter(quarter);
			}
		});
		if (inSwiss())
			locate.setVisibility(View.VISIBLE);
	}

	private boolean trigerMonday;

	View viewUpdate;
	RelativeLayout moodActLayout;
	boolean notFirst = false;

	/**
	 * Decides whether to refresh content for the current language: first when the stored
	 * per-language expiry has passed (a missing value reads as 0, so a first start always
	 * downloads), otherwise once per Monday.
	 */
	private void initDataBase() {
		String language = LanguageCase.getInstance(getApplicationContext())
				.getLanguage();
		SharedPreferences spref = getSharedPreferences("updateTime",
				Context.MODE_PRIVATE);
		long lastUpdate = spref.getLong("lastUpdate_" + language, 0);
		if (lastUpdate < System.currentTimeMillis()) {
			if (ConnectionDetection.isConnectingToInternet(this)) {
				SwissApiWrapper.getAllEventsAmbassadorRewardsCities(this, true);
				// A clickable overlay consumes touches, so the screen underneath cannot be used
				// while the download runs.
				viewUpdate.setClickable(true);
				moodActLayout.addView(viewUpdate);
			} else {
				Toast.makeText(
						getApplicationContext(),
						"For download/updating content need internet connection.",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// besides the weekly expiry, refresh once every Monday
			Date d = new Date();
			trigerMonday = spref.getBoolean("trigerMondayUpate" + language,
					false);
			// Date.getDay returns 0 for Sunday, so 1 is Monday.
			if (d.getDay() != 1) {
				SharedPreferences.Editor ed = spref.edit();
				ed.putBoolean("trigerMondayUpate" + language, false);
				ed.commit();
			}
			trigerMonday = spref.getBoolean("trigerMondayUpate" + language,
					false);
			if (d.getDay() == 1 && !trigerMonday) {
				if (ConnectionDetection.isConnectingToInternet(this)) {
					SwissApiWrapper.getAllEventsAmbassadorRewardsCities(this,
							true);
					moodActLayout.addView(viewUpdate);
					viewUpdate.setClickable(true);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"For download/updating content need internet connection.",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void callBack(JSONArray ar) {
		SharedPreferences spref = getSharedPreferences("updateTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spref.edit();
		ed.putLong("lastUpdate_"
				+ LanguageCase.getInstance(getApplicationContext())
						.getLanguage(),
				(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7)));
		String language = LanguageCase.getInstance(getApplicationContext())
				.getLanguage();
		Date d = new Date();
		if (d.getDay() == 1) {
			ed.putBoolean("trigerMondayUpate" + language, true);
		}
		ed.commit();
		// Keeps the progress overlay on screen for one more second before removing it, without
		// holding up the UI thread.
		moodActLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				viewUpdate.setClickable(true);
				moodActLayout.removeView(viewUpdate);
			}
		}, 1000);
		// Runs after the preferences are committed, so the base class sees the new expiry.
		super.callBack(ar);
	}

	/**
	 * Called with a progress map; when the "cities" key is present, the cities progress bar in the
	 * overlay is replaced by its percent text. runOnUiThread allows calls from any thread, and a
	 * missing view is ignored.
	 */
	public void updateDataC(HashMap<String, String> map) {
		if (map.get("cities") != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						TextView tv = (TextView) viewUpdate
								.findViewById(R.id.citiesPercent);
						ProgressBar pb = (ProgressBar) viewUpdate
								.findViewById(R.id.citiesPB);
						pb.setVisibility(View.INVISIBLE);
						tv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			});
	}

	/**
	 * Same as updateDataC, for the "rewards" key and the reward row.
	 */
	public void updateDataR(HashMap<String, String> map) {
		if (map.get("rewards") != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						TextView tv = (TextView) viewUpdate
								.findViewById(R.id.rewardPercent);
						ProgressBar pb = (ProgressBar) viewUpdate
								.findViewById(R.id.rewardPB);
						pb.setVisibility(View.INVISIBLE);
						tv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			});
	}

	/**
	 * Same as updateDataC, for the "events" key and the events row.
	 */
	public void updateDataE(HashMap<String, String> map) {
		if (map.get("events") != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						TextView tv = (TextView) viewUpdate
								.findViewById(R.id.eventsPercent);
						ProgressBar pb = (ProgressBar) viewUpdate
								.findViewById(R.id.ProgressEvent);
						pb.setVisibility(View.INVISIBLE);
						tv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			});
	}

	/**
	 * Unlike the other three, this looks the views up in the activity's window rather than in
	 * viewUpdate, so they are found only while the overlay is attached to moodActLayout.
	 */
	public void updateDataA(HashMap<String, String> map) {
		if (map.get("ambassadors") != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						TextView tv = (TextView) findViewById(R.id.ambaPercent);
						ProgressBar pb = (ProgressBar) findViewById(R.id.ambaPB);
						pb.setVisibility(View.INVISIBLE);
						tv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infobtn:
			intent = new Intent(MoodActivity.this, InfoActivity.class);
			startActivity(intent);
			break;
		// Only reachable when initSpinner made the button visible, that is, when inSwiss() is
		// true.
		case R.id.locatemebtn:
			intent = new Intent(MoodActivity.this, MapContentActivity.class);
			intent.putExtra("map", "locateMe");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Quarters do not map to ids in order: BOTTOM sends id 1, LEFT id 0, TOP id 2, RIGHT id 3.
	 * Unknown quarters are ignored.
	 */
	protected void runQuarter(int quater) {
		switch (quater) {
		case BOTTOM:
			intent = new Intent(MoodActivity.this, EventsByMoodActivity.class);
			intent.putExtra("id", 1);
			startActivity(intent);
			break;
		case LEFT:
			intent = new Intent(MoodActivity.this, EventsByMoodActivity.class);
			intent.putExtra("id", 0);
			startActivity(intent);
			break;
		case TOP:
			intent = new Intent(MoodActivity.this, EventsByMoodActivity.class);
			intent.putExtra("id", 2);
			startActivity(intent);
			break;
		case RIGHT:
			intent = new Intent(MoodActivity.this, EventsByMoodActivity.class);
			intent.putExtra("id", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * True only when the stored country code is exactly "CH" (case sensitive); a missing value
	 * gives false.
	 */
	boolean inSwiss() {
		final String countryCode = getSharedPreferences("shared_preferences",
				Context.MODE_PRIVATE).getString("PREF_COUNTRY_CODE", null);
		return (countryCode != null) && countryCode.equals("CH");
	}
}
