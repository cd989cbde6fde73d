/*
 * Checks the start flow. The splash increments a start counter and stores the upper-cased network
 * country, then starts the mood screen after SPLASH_DISPLAY_LENGHT and finishes. The tenth start
 * opens the rate prompt, and each of its exits leads to the mood screen. Other tests cover the
 * language on first and later starts, the info screen and the footer tabs. Some tests seed the
 * counter in the shared preference file before a start, because the splash reads it.
 */
package com.rennobex.swisscities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.rennobex.swisscities.utils.LanguageCase;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class StartTest extends HostTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				SwissCitiesAplication.SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void splashCountsTheStartStoresTheCountryAndOpensMoodAfterTheDelay() {
		Application app = RuntimeEnvironment.getApplication();
		// The network country is set lower case; the splash stores it as "CH".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkCountryIso("ch");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();

		assertEquals(1, prefs().getInt(SwissCitiesAplication.PREF_START_COUNTER, 0));
		assertEquals("CH", prefs().getString(SwissCitiesAplication.PREF_COUNTRY_CODE, null));
		// After half the delay nothing has started. The second half completes the delay, so the
		// mood screen starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(SwissCitiesAplication.SPLASH_DISPLAY_LENGHT / 2,
				TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(SwissCitiesAplication.SPLASH_DISPLAY_LENGHT / 2,
				TimeUnit.MILLISECONDS);
		assertEquals(MoodActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// A second splash raises the stored counter to 2, because the count persists between
		// starts.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(2, prefs().getInt(SwissCitiesAplication.PREF_START_COUNTER, 0));
	}

	/**
	 * Runs one full start and returns the intent the splash launched.
	 */
	private Intent startAfterTheDelay() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(SwissCitiesAplication.SPLASH_DISPLAY_LENGHT,
				TimeUnit.MILLISECONDS);
		return Host.nextStarted();
	}

	@Test
	public void theTenthStartOpensTheRatePromptWhichLeadsToMoodOrTheStore() {
		// Seeding 9 makes this start the tenth, so the counter reads 10 and the prompt opens
		// instead of the mood screen. The eleventh start opens the mood screen again.
		prefs().edit().putInt(SwissCitiesAplication.PREF_START_COUNTER, 9).commit();
		Intent prompt = startAfterTheDelay();
		assertEquals(10, prefs().getInt(SwissCitiesAplication.PREF_START_COUNTER, 0));
		assertEquals(AlertActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(MoodActivity.class.getName(),
				startAfterTheDelay().getComponent().getClassName());

		// The prompt shows the rate layout and hides the win layout. "Later" starts the mood
		// screen and finishes the prompt.
		AlertActivity later = Robolectric.buildActivity(AlertActivity.class, prompt).setup().get();
		assertEquals(View.VISIBLE, later.findViewById(R.id.relrate).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.relwin).getVisibility());
		later.findViewById(R.id.later).performClick();
		assertEquals(MoodActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());
		assertTrue(later.isFinishing());

		// Back also starts the mood screen.
		AlertActivity back = Robolectric.buildActivity(AlertActivity.class, prompt).setup().get();
		back.onBackPressed();
		assertEquals(MoodActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());

		// No activity resolves the store intent yet, so rate starts only the mood screen, and
		// nothing else remains queued.
		AlertActivity noStore = Robolectric.buildActivity(AlertActivity.class, prompt).setup()
				.get();
		noStore.findViewById(R.id.rate).performClick();
		assertEquals(MoodActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());
		assertNull(Host.nextStarted());

		// Registering a resolver for the market URI makes the store page startable, so rate starts
		// it as well as the mood screen.
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.rennobex.swisscities"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Details";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(market, store);
		AlertActivity rate = Robolectric.buildActivity(AlertActivity.class, prompt).setup().get();
		rate.findViewById(R.id.rate).performClick();
		// the store page last, above MoodActivity
		assertEquals(market.getData(), Host.nextStarted().getData());
		assertEquals(MoodActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());
		assertTrue(rate.isFinishing());
	}

	@Test
	@Config(qualifiers = "de")
	public void firstStartTakesTheDeviceLanguageLaterStartsTheSavedOne() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("de", LanguageCase.getInstance(app).getLanguage());
		assertEquals("Aktiv", app.getString(R.string.active));

		// A counter of 1 marks a later start. Rerunning onCreate applies the saved French over the
		// device German, and the resources follow.
		prefs().edit().putInt(SwissCitiesAplication.PREF_START_COUNTER, 1).commit();
		LanguageCase.getInstance(app).setLanguage(LanguageCase.SwissLanguage.French);
		app.onCreate();
		assertEquals("fr", LanguageCase.getInstance(app).getLanguage());
		assertEquals("Actif", app.getString(R.string.active));
	}

	@Test
	public void infoButtonOpensTheInfoScreenWhoseBackButtonClosesIt() {
		MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		mood.findViewById(R.id.infobtn).performClick();
		InfoActivity info = Host.next(InfoActivity.class);
		assertTrue(Host.texts(info.getWindow().getDecorView())
				.contains(info.getString(R.string.info_text)));
		info.findViewById(R.id.backbtn).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void footerTabsOpenTheirScreens() {
		MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		// Each tab starts its screen, and the map tab passes "allEvents". The map screen's tabs
		// are then checked the same way, including the mood tab.
		assertTab(mood, R.id.citytab, CitiesActivity.class);
		assertTab(mood, R.id.ambassadortab, AmbassadorsListActivity.class);
		assertTab(mood, R.id.rewardtab, RewardsListActivity.class);
		Intent map = assertTab(mood, R.id.maptab, MapContentActivity.class);
		assertEquals("allEvents", map.getStringExtra("map"));

		MapContentActivity mapScreen = Robolectric.buildActivity(MapContentActivity.class, map)
				.setup().get();
		assertTab(mapScreen, R.id.moodtab, MoodActivity.class);
		assertTab(mapScreen, R.id.citytab, CitiesActivity.class);
		assertTab(mapScreen, R.id.ambassadortab, AmbassadorsListActivity.class);
		assertTab(mapScreen, R.id.rewardtab, RewardsListActivity.class);
	}

	/**
	 * Clicks the tab, takes the next started intent, checks its class and returns it so callers
	 * can check its extras.
	 */
	private Intent assertTab(android.app.Activity screen, int tab, Class<?> expected) {
		screen.findViewById(tab).performClick();
		Intent started = Host.nextStarted();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}
}
