/*
 * Exercises event sharing, the event media pager and the map screens against the test host. Each
 * test first fills the cache with Host.download, then builds an activity with Robolectric and
 * drives it through clicks, back presses and dialog picks. The Facebook tests clear the active
 * session so the sign-in path runs. They then read the posted feed request from the log, the saved
 * session from shared preferences and the registered user from the server. The map tests read
 * markers as the texts under the map layout, where the first text is the camera line and the rest
 * are marker titles.
 */
package com.rennobex.swisscities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.rennobex.swisscities.utils.LanguageCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SharingTest extends HostTest {

	/**
	 * Builds the event screen through create, start and resume, with the event and city ids as
	 * extras. The image extra is what the Facebook test later expects back as the post picture.
	 */
	private static EventDescriptionActivity openEvent(String eventId, String cityId) {
		return Robolectric.buildActivity(EventDescriptionActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), EventDescriptionActivity.class)
				.putExtra("eventId", eventId).putExtra("cityid", cityId)
				.putExtra("eventImageUrl", "http://localhost/images/event_2.png")).setup().get();
	}

	/**
	 * Opens the same private preference file the app writes, so tests can check what sign-in and
	 * the splash stored there.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				SwissCitiesAplication.SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Depth-first search: returns the view itself if it is a WebView, otherwise the first match
	 * among its children in child order, otherwise null. The Twitter test relies on null to prove
	 * that back removed the web view.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void facebookSignsInPostsTheEventAndSavesTheSession() throws Exception {
		// With no active session, the share click has to sign in, so a new session is created and
		// saved.
		Session.setActiveSession(null);
		Host.download();
		final EventDescriptionActivity event = openEvent("1", "3");
		event.findViewById(R.id.facebookSharedBtn).performClick();
		// Waits for the success toast, which appears only after the post has been logged.
		Host.waitFor(() -> event.getString(R.string.post_suc)
				.equals(ShadowToast.getTextOfLatestToast()));

		String post = null;
		// Keeps the last logged feed post, so only the final request is checked. If none was
		// logged, post stays null and the first contains call throws.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookStandIn")) {
			if (item.msg.startsWith("POST me/feed")) {
				post = item.msg;
			}
		}
		assertTrue(post, post.contains("name=Zurich City Run in Zurich. Come along with friends."));
		assertTrue(post, post.contains("caption=Zurich"));
		assertTrue(post, post.contains("link=www.zurich-run.example.ch"));
		assertTrue(post, post.contains("picture=http://localhost/images/event_2.png"));
		assertEquals(View.VISIBLE, event.findViewById(R.id.facebookSharedBtn).getVisibility());

		assertTrue(prefs().getBoolean(SwissCitiesAplication.PREF_IS_FB_LOGIN, false));
		assertEquals(Session.getActiveSession().getAccessToken(),
				prefs().getString(SwissCitiesAplication.PREF_FB_TOKEN, null));
		assertEquals(SwissCitiesAplication.PUBLISH_ACTIONS,
				prefs().getString(SwissCitiesAplication.PREF_FB_PERMISSION, null));
		// The saved expiry is compared in milliseconds against the current clock and must lie in
		// the future.
		assertTrue(prefs().getLong(SwissCitiesAplication.PREF_FB_EXPIRES, 0)
				> System.currentTimeMillis());
	}

	@Test
	public void facebookShareEntersTheCompetitionWithTheUsersProfile() throws Exception {
		Session.setActiveSession(null);
		Host.download();
		EventDescriptionActivity event = openEvent("1", "3");
		event.findViewById(R.id.facebookSharedBtn).performClick();
		// Waits until the app has queued an activity start, so Host.next has an intent to build.
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		GoodLuckActivity goodLuck = Host.next(GoodLuckActivity.class);
		// The user profile reaches the server asynchronously, so the test waits for the first
		// registration.
		Host.waitFor(() -> !server.users().isEmpty());

		// The whole map is compared, so any extra or missing field fails, and the entry must carry
		// competition YES.
		assertEquals(Map.of("fb_user_id", "100000000000001", "user_fname", "Nina", "user_lname",
				"Brunner", "user_gender", "female", "user_country_city", "Zurich, Switzerland",
				"birthdate", "03/14/1992", "user_email", "nina.brunner@example.ch", "competition",
				"YES"), server.users().get(0));

		goodLuck.findViewById(R.id.backbtn).performClick();
		assertEquals(MoodActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());
		assertTrue(goodLuck.isFinishing());
	}

	@Test
	public void twitterOpensTheTweetInAWebViewThatBackCloses() throws Exception {
		Host.download();
		EventDescriptionActivity event = openEvent("1", "3");
		// The decor view is kept as the root of every search, because the web view is added into
		// the window and later removed.
		View decor = event.getWindow().getDecorView();
		event.findViewById(R.id.twitterSharedBtn).performClick();
		WebView web = webView(decor);
		// The tweet text is the event name with spaces encoded as plus signs, followed by the
		// event link. The share button stays hidden while the page is open.
		assertEquals("https://twitter.com/intent/tweet?text=Zurich+City+Run"
				+ "&url=www.zurich-run.example.ch", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, event.findViewById(R.id.twitterSharedBtn).getVisibility());

		// Back first closes the web view; the activity keeps running and the button returns.
		event.onBackPressed();
		assertNull(webView(decor));
		assertFalse(event.isFinishing());
		assertEquals(View.VISIBLE, event.findViewById(R.id.twitterSharedBtn).getVisibility());

		event.findViewById(R.id.twitterSharedBtn).performClick();
		web = webView(decor);
		// Calling onPageFinished directly simulates the page finishing its load. The button shows
		// again and the progress bar is hidden.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, event.findViewById(R.id.twitterSharedBtn).getVisibility());
		assertEquals(View.GONE, event.findViewById(R.id.progressBar1).getVisibility());

		// Event 6 in city 7 has no link, so the tap shows the br_link toast and adds no web view.
		EventDescriptionActivity noLink = openEvent("6", "7");
		noLink.findViewById(R.id.twitterSharedBtn).performClick();
		assertEquals(noLink.getString(R.string.br_link), ShadowToast.getTextOfLatestToast());
		assertNull(webView(noLink.getWindow().getDecorView()));
	}

	@Test
	public void mediaPagerShowsTheImageAndCuesTheVideoWithDots() throws Exception {
		Host.download();
		// Event 7 has one image and one video, giving two pages and one dot per page.
		EventDescriptionActivity event = openEvent("7", "6");
		ViewPager pager = (ViewPager) event.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) event.findViewById(R.id.imageDotLayout);
		assertEquals(2, dots.getChildCount());

		assertTrue(pager.getChildAt(0).findViewById(R.id.fragmentImageView) instanceof ImageView);
		// After moving to page 1, the video page text appears, the second dot becomes red and the
		// first turns empty.
		pager.setCurrentItem(1);
		assertTrue(Host.texts(pager).toString(),
				Host.texts(pager).contains("YouTube video LsnFoodWalk"));
		assertEquals(R.drawable.shape_red, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable())
				.getCreatedFromResId());
		assertEquals(R.drawable.shape_empty,
				shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Drops the first text, the camera line, so only marker titles remain.
	 */
	private static List<String> markers(MapContentActivity map) {
		List<String> shown = Host.texts(map.findViewById(R.id.mapLay));
		return shown.subList(1, shown.size());
	}

	@Test
	public void mapShowsEventsByMoodMovesToACityAndOpensAnEvent() throws Exception {
		// Loads the cache in French and then in English, so the map opens with both languages
		// downloaded and English as the current language.
		LanguageCase.getInstance(RuntimeEnvironment.getApplication())
				.setLanguage(LanguageCase.SwissLanguage.French);
		Host.download();
		LanguageCase.getInstance(RuntimeEnvironment.getApplication())
				.setLanguage(LanguageCase.SwissLanguage.English);
		Host.download();
		final MapContentActivity map = Robolectric.buildActivity(MapContentActivity.class,
				new Intent().putExtra("map", "allEvents")).setup().get();
		// Markers arrive asynchronously, so the test waits until all 11 are present.
		Host.waitFor(() -> markers(map).size() == 11);
		assertTrue(markers(map).contains("Zurich City Run - Active"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.icons).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.locateMeLayout).getVisibility());

		// btnActive toggles a filter. The first click removes the Active markers (11 to 8), and
		// the second click restores all 11.
		map.findViewById(R.id.btnActive).performClick();
		assertEquals(8, markers(map).size());
		assertFalse(markers(map).contains("Zurich City Run - Active"));
		map.findViewById(R.id.btnActive).performClick();
		assertEquals(11, markers(map).size());

		// Picking list position 1 in the city dialog leaves only Basel's 2 events. The camera
		// moves to that city at zoom 12, and the button takes the city name.
		map.findViewById(R.id.cityBtn).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView))
				.performItemClick(null, 1, 1);
		Host.waitFor(() -> markers(map).size() == 2);
		assertEquals(List.of("Rhine swim party - Social", "Art night in Basel - Cultural"),
				markers(map));
		assertEquals("camera 47.55799, 7.58978 zoom 12.0",
				Host.texts(map.findViewById(R.id.mapLay)).get(0));
		assertEquals("Basel", ((TextView) map.findViewById(R.id.cityBtn)).getText().toString());

		// Position 0 brings back every city. The test waits for more than 2 markers, then expects
		// all 11.
		map.findViewById(R.id.cityBtn).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView))
				.performItemClick(null, 0, 0);
		Host.waitFor(() -> markers(map).size() > 2);
		assertEquals(11, markers(map).size());
		assertTrue(markers(map).contains("Zurich City Run - Active"));

		// The marker is found by its title text. Clicking it starts the event screen with that
		// event's id, 11.
		ArrayList<View> marker = new ArrayList<View>();
		map.findViewById(R.id.mapLay).findViewsWithText(marker, "Rhine swim party - Social",
				View.FIND_VIEWS_WITH_TEXT);
		marker.get(0).performClick();
		Intent opened = shadowOf(map).getNextStartedActivity();
		assertEquals(EventDescriptionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("11", opened.getStringExtra("eventId"));
	}

	@Test
	public void locateMeInSwitzerlandShowsTheUserAndTheClosestEvent() throws Exception {
		Host.download();
		// Country code CH, an enabled GPS provider and a simulated position in Bern put the screen
		// into locate-me mode.
		prefs().edit().putString(SwissCitiesAplication.PREF_COUNTRY_CODE, "CH").commit();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location bern = new Location(LocationManager.GPS_PROVIDER);
		bern.setLatitude(46.9490);
		bern.setLongitude(7.4390);
		shadowOf(locations).simulateLocation(bern);

		final MapContentActivity map = Robolectric.buildActivity(MapContentActivity.class,
				new Intent().putExtra("map", "locateMe")).setup().get();
		final String here = map.getString(R.string.y_here);
		// The user marker adds to the event markers, so more than 11 appear. The nearest event
		// comes second to last and the "here" marker last.
		Host.waitFor(() -> markers(map).size() > 11);
		List<String> shown = markers(map);
		assertEquals(List.of("Bern market evening - Social", here),
				shown.subList(shown.size() - 2, shown.size()));
		assertEquals(View.VISIBLE, map.findViewById(R.id.locateMeLayout).getVisibility());
	}
}
