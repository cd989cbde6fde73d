/*
 * Drives the app's screens under Robolectric after a download from the content server: the mood
 * spinner's taps, the switch to German with its process restart, the events lists by mood and by
 * city with their filter dialogs, an event's details and buttons, and the ambassador and reward
 * screens. Activities are built with launch or Host.next from the intents the app started, and the
 * checks read what a screen shows through list adapters, view texts and visibilities.
 */
package com.rennobex.swisscities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.swisscities.itemclass.Ambassador;
import com.rennobex.swisscities.utils.LanguageCase;
import com.rennobex.swisscities.utils.SpinnerSurfaceView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts against the server that HostTest starts, so Host.download can fill the cache
 * before a screen is opened.
 */
public class ScreensTest extends HostTest {

	/** The host's surface: unlike Robolectric's own, it hands the draw thread a canvas. */
	@Implements(SurfaceView.class)
	public static class ShadowDrawableSurfaceView extends ShadowSurfaceView {
		/**
		 * Each lock returns a fresh Canvas with no bitmap behind it, so drawing shows nothing.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas();
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	private static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Sets the component on the given intent itself, so an intent taken from Host.nextStarted
		// is launched as the class asked for.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
				.setup().get();
	}

	/** Ids of the event tiles that the list's rows show, row by row. */
	private static List<String> shownEvents(ListView list) {
		// Each row shows up to three tiles; the ids come from the tag0 tag of the visible ones, so
		// a row of two events adds two ids.
		List<String> ids = new ArrayList<String>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View view = list.getAdapter().getView(row, null, list);
			for (int tile : new int[] { R.id.one, R.id.imageButton1, R.id.imageButton2 }) {
				if (view.findViewById(tile).getVisibility() == View.VISIBLE) {
					// String.valueOf makes a tile without a tag read as "null".
					ids.add(String.valueOf(view.findViewById(tile).getTag(R.integer.tag0)));
				}
			}
		}
		return ids;
	}

	private static void chooseInDialog(int listId, int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(listId);
		// Clicks with no view, passing the position as the row id too.
		list.performItemClick(null, position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@Config(shadows = ShadowDrawableSurfaceView.class)
	public void tappingAQuarterTwiceOrTheCentreOpensItsMood() throws Exception {
		final MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		Host.waitFor(() -> mood.viewUpdate.getParent() == null);
		SpinnerSurfaceView spinner = (SpinnerSurfaceView) mood.findViewById(R.id.spinnerSurfaceView);
		// Counts the draw threads alive before the surface changes, to compare after the surface
		// is destroyed.
		long drawThreads = drawThreads();
		// A second change, as on a resize, replaces the first draw thread.
		spinner.surfaceChanged(spinner.getHolder(), 0, spinner.getWidth(), spinner.getHeight());
		spinner.surfaceChanged(spinner.getHolder(), 0, spinner.getWidth(), spinner.getHeight());
		int[] location = new int[2];
		spinner.getLocationOnScreen(location);
		// Centre of the spinner in screen coordinates; a tap 120 pixels from it along an axis
		// lands in one quarter.
		float cx = location[0] + spinner.getWidth() / 2f;
		float cy = location[1] + spinner.getHeight() / 2f;
		float r = 120;
		try {
			// quarter, its marker view, tap point, mood id sent
			Object[][] quarters = { { R.id.mood_down, cx, cy + r, 1 },
					{ R.id.mood_left, cx - r, cy, 0 }, { R.id.mood_top, cx, cy - r, 2 },
					{ R.id.mood_right, cx + r, cy, 3 } };
			// Each quarter is tapped twice: the first tap shows its marker, the second opens
			// EventsByMoodActivity with the mood id.
			for (Object[] quarter : quarters) {
				final View marker = mood.findViewById((Integer) quarter[0]);
				tap(spinner, (Float) quarter[1], (Float) quarter[2]);
				Host.waitFor(() -> marker.getVisibility() == View.VISIBLE);
				// Real time passes between the two taps; the looper's clock is not advanced here.
				Thread.sleep(300);
				// Takes one started intent off the list, if any, so the intent read next is the
				// one the second tap started.
				Host.nextStarted();
				tap(spinner, (Float) quarter[1], (Float) quarter[2]);
				Intent opened = Host.nextStarted();
				assertEquals(EventsByMoodActivity.class.getName(), opened.getComponent().getClassName());
				// Ids as the table lists them: down 1, left 0, top 2, right 3.
				assertEquals(quarter[3], opened.getIntExtra("id", -1));
			}
			tap(spinner, cx, cy);
			// A centre tap, after the right quarter was opened last, starts mood id 3.
			assertEquals(3, Host.nextStarted().getIntExtra("id", -1));
		} finally {
			// Runs even when an assertion fails, so the count below is checked after the surface
			// is gone.
			spinner.surfaceDestroyed(spinner.getHolder());
		}
		// Equal counts mean neither surface change nor the destroy left an extra draw thread
		// alive.
		assertEquals(drawThreads, drawThreads());
	}

	private static long drawThreads() {
		// Any thread whose class name ends with "$DrawThread" counts, whatever class it is nested
		// in.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getName().endsWith("$DrawThread")).count();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events go straight to the view's onTouchEvent at the same point, the up 40 ms after
		// the down.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void choosingDeutschSavesItAndRestartsInGerman() throws Exception {
		// The default locale and the security manager are saved so the finally blocks can put them
		// back.
		Locale locale = Locale.getDefault();
		SecurityManager securityManager = System.getSecurityManager();
		try {
			// English content comes first, with the counter at 2 so no welcome panel holds the
			// download.
			MoodActivity mood = Host.download();
			mood.findViewById(R.id.languageButton).performClick();
			// Every permission is allowed except exit, which throws, so the app's System.exit
			// during the language change surfaces here as a SecurityException instead of ending
			// the run.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				// Picks row 2 of the language list, which the checks below show to be German.
				chooseInDialog(R.id.dialogMoodListView, 2);
				// Reached only if choosing a language did not try to exit.
				fail("the app did not restart");
			} catch (SecurityException exit) {
				// the process ends here; the host starts it again below
			} finally {
				System.setSecurityManager(securityManager);
			}
			// The language is saved and the activity is finishing before the exit.
			assertEquals("de", LanguageCase.getInstance(mood).getLanguage());
			assertTrue(mood.isFinishing());

			// The new process: the application starts, then the activity that was asked for.
			((SwissCitiesAplication) RuntimeEnvironment.getApplication()).onCreate();
			// The restart goes through SplashActivity, which Host.next checks and builds.
			Host.next(SplashActivity.class);
			// Advancing the main looper by the splash delay runs the posted task that starts
			// MoodActivity.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(
					SwissCitiesAplication.SPLASH_DISPLAY_LENGHT, TimeUnit.MILLISECONDS);
			final MoodActivity restarted = Host.next(MoodActivity.class);
			// The restarted activity downloads German content; seven German cities are stored.
			Host.waitFor(() -> restarted.viewUpdate.getParent() == null);
			assertEquals(7, Host.rows("tableCities", "de"));

			restarted.findViewById(R.id.citytab).performClick();
			CitiesActivity cities = Host.next(CitiesActivity.class);
			List<String> shown = Host.texts(cities.getWindow().getDecorView());
			// The shown texts include the German title of the cities screen.
			assertTrue(shown.toString(), shown.contains("Städte"));
			ListView list = (ListView) cities.findViewById(R.id.listView1);
			// Row 1 shows its city name in German.
			assertEquals("Genf", ((TextView) list.getAdapter().getView(1, null, list)
					.findViewById(R.id.TextView01)).getText().toString());
		} finally {
			// Only the locale is put back here; the security manager was restored right after the
			// dialog.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void eventsByMoodListsUpcomingAndUndatedEventsFiltersByCityAndOpensAnEvent()
			throws Exception {
		Host.download();
		// Mood id 2 is the cultural list, the same id the spinner's top quarter sends.
		EventsByMoodActivity cultural = launch(EventsByMoodActivity.class,
				new Intent().putExtra("id", 2));
		assertEquals("Cultural", text(cultural, R.id.texttitle));
		ListView list = (ListView) cultural.findViewById(R.id.listViewActivityContent);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list holds events 3, 4 and 9, the cultural ones expected as upcoming or undated.
		assertEquals(List.of("3", "4", "9"), shownEvents(list));

		cultural.findViewById(R.id.cityBtn).performClick();
		// City row 3 is Zurich, which leaves only event 9.
		chooseInDialog(R.id.dialogListView, 3);
		assertEquals("Zurich", text(cultural, R.id.cityBtn));
		assertEquals(List.of("9"), shownEvents(list));

		// A tile opens EventDescriptionActivity with its event id as a String extra, "9" here.
		list.getAdapter().getView(0, null, list).findViewById(R.id.one).performClick();
		Intent opened = Host.nextStarted();
		assertEquals(EventDescriptionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("9", opened.getStringExtra("eventId"));

		cultural.findViewById(R.id.cityBtn).performClick();
		// City row 4 matches no cultural event: the list stays visible with no adapter at all
		// rather than an empty one, and the progress bar is hidden.
		chooseInDialog(R.id.dialogListView, 4);
		assertEquals(View.GONE, cultural.findViewById(R.id.progressBarActContent).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertNull(list.getAdapter());

		EventsByMoodActivity stylish = launch(EventsByMoodActivity.class,
				new Intent().putExtra("id", 0));
		assertEquals(List.of("8"), shownEvents(
				(ListView) stylish.findViewById(R.id.listViewActivityContent)));
	}

	@Test
	public void citiesAreListedAndACityListsItsEventsFilteredByMood() throws Exception {
		Host.download();
		CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.listView1);
		// Seven rows, the same as the cities stored for English.
		assertEquals(7, cityList.getAdapter().getCount());
		// Row 2 is Zurich; its intent carries cityId "3".
		cityList.performItemClick(null, 2, 2);
		Intent opened = Host.nextStarted();
		assertEquals("3", opened.getStringExtra("cityId"));

		// The started intent is reused, so the activity gets the same cityId extra.
		CityEventsActivity zurich = launch(CityEventsActivity.class, opened);
		assertEquals("Zurich", text(zurich, R.id.texttitle));
		ListView list = (ListView) zurich.findViewById(R.id.listViewActivityContent);
		assertEquals(List.of("1", "9"), shownEvents(list));

		zurich.findViewById(R.id.cityBtn).performClick();
		// On this screen the filter button opens the mood list; row 1 is Cultural, leaving event
		// 9.
		chooseInDialog(R.id.dialogMoodListView, 1);
		assertEquals("Cultural", text(zurich, R.id.cityBtn));
		assertEquals(List.of("9"), shownEvents(list));

		zurich.findViewById(R.id.cityBtn).performClick();
		// Row 4 brings back both Zurich events, as with no mood chosen.
		chooseInDialog(R.id.dialogMoodListView, 4);
		assertEquals(List.of("1", "9"), shownEvents(list));

		zurich.findViewById(R.id.cityBtn).performClick();
		// Row 2 leaves no Zurich event, so as on the mood screen the list has no adapter and the
		// progress bar is hidden.
		chooseInDialog(R.id.dialogMoodListView, 2);
		assertEquals(View.GONE, zurich.findViewById(R.id.progressBarActContent).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertNull(list.getAdapter());
	}

	@Test
	public void eventDetailsShowTheEventAndItsButtonsOpenDialerBrowserMapAndAmbassador()
			throws Exception {
		Host.download();
		// Event 1 in city 3, given under the keys "eventId" and "cityid".
		EventDescriptionActivity event = launch(EventDescriptionActivity.class, new Intent()
				.putExtra("eventId", "1").putExtra("cityid", "3"));
		assertEquals("Zurich City Run", text(event, R.id.eventTitleRed));
		// eventTitle holds the event's text; only a part of it is checked.
		assertTrue(text(event, R.id.eventTitle).contains("Come along"));
		assertEquals("Sport", text(event, R.id.eventType));
		assertEquals("Zurich", text(event, R.id.cityTitle));

		event.findViewById(R.id.callButton).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the event's phone as a tel: URI, with its spaces kept.
		assertEquals(Uri.parse("tel:+41 44 000 00 01"), dial.getData());
		event.findViewById(R.id.webSiteButton).performClick();
		// The web button opens the event's web address as the intent's data.
		assertEquals(Uri.parse("http://www.zurich-run.example.ch"), Host.nextStarted().getData());

		event.findViewById(R.id.mapButton).performClick();
		MapContentActivity map = launch(MapContentActivity.class, Host.nextStarted());
		List<String> markers = Host.texts(map.findViewById(R.id.mapLay));
		// The map layout shows two texts, the second being the event's name.
		assertEquals(2, markers.size());
		assertEquals("Zurich City Run", markers.get(1));

		assertEquals("Lena Meier", text(event, R.id.textViewambAssadorName));
		event.findViewById(R.id.ambassadorImage).performClick();
		Intent ambassador = Host.nextStarted();
		assertEquals(AmbassadorDescriptionActivity.class.getName(),
				ambassador.getComponent().getClassName());
		// The ambassador travels as a Serializable extra named "ambassador".
		assertEquals("Lena Meier",
				((Ambassador) ambassador.getSerializableExtra("ambassador")).getName());

		EventDescriptionActivity noContact = launch(EventDescriptionActivity.class,
				new Intent().putExtra("eventId", "6").putExtra("cityid", "7"));
		// Without contact data the call button is invisible, keeping its space, while the web
		// button is gone.
		assertEquals(View.INVISIBLE, noContact.findViewById(R.id.callButton).getVisibility());
		assertEquals(View.GONE, noContact.findViewById(R.id.webSiteButton).getVisibility());

		// An event that is not stored shows no details, and Twitter has no link to share.
		EventDescriptionActivity missing = launch(EventDescriptionActivity.class,
				new Intent().putExtra("eventId", "99").putExtra("cityid", "3"));
		missing.findViewById(R.id.twitterSharedBtn).performClick();
		// Event 99 is not stored, so the share button only shows the br_link toast.
		assertEquals(missing.getString(R.string.br_link), ShadowToast.getTextOfLatestToast());

		// Emptying the ambassador table keeps the event's details but hides the ambassador image.
		Host.sql("delete from tableAmbassadors");
		EventDescriptionActivity noAmbassador = launch(EventDescriptionActivity.class,
				new Intent().putExtra("eventId", "1").putExtra("cityid", "3"));
		assertEquals("Zurich City Run", text(noAmbassador, R.id.eventTitleRed));
		assertEquals(View.GONE, noAmbassador.findViewById(R.id.ambassadorImage).getVisibility());
	}

	@Test
	public void ambassadorsAreListedAndOneShowsItsDetailsAndEvents() throws Exception {
		Host.download();
		AmbassadorsListActivity ambassadors = Robolectric.buildActivity(
				AmbassadorsListActivity.class).setup().get();
		ListView list = (ListView) ambassadors.findViewById(R.id.listView2);
		// Three ambassadors are stored, and the first row shows name, age, city and profession in
		// that order.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(List.of("Lena Meier", "29", "Zurich", "Photographer"),
				Host.texts(list.getChildAt(0)));

		list.performItemClick(null, 0, 0);
		AmbassadorDescriptionActivity lena = launch(AmbassadorDescriptionActivity.class,
				Host.nextStarted());
		assertEquals("Lena Meier", text(lena, R.id.ambaNames));
		assertTrue(text(lena, R.id.ambassadorDescription).contains("rooftop bar"));
		ViewGroup grid = (ViewGroup) lena.findViewById(R.id.lLayout);
		// The detail grid has two children; the second one's first image button opens event 3.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).findViewById(R.id.imageButton1).performClick();
		assertEquals("3", Host.nextStarted().getStringExtra("eventId"));

		lena.findViewById(R.id.imageAmbassador).performClick();
		// Tapping the portrait adds a view holding ImageTabFragment's image view.
		assertNotNull(lena.findViewById(R.id.fragmentImageView));
	}

	@Test
	public void rewardsAreListedAndOneShowsItsDetailsAndWinPanel() throws Exception {
		Host.download();
		// A reward row with only a title in json_item and no other column filled.
		Host.sql("insert into tableRewards (json_item, language) values (?, 'en')",
				"{\"reward_title\": \"No description\"}");
		RewardsListActivity rewards = Robolectric.buildActivity(RewardsListActivity.class).setup()
				.get();
		ListView list = (ListView) rewards.findViewById(R.id.listView3);
		// The three whole rewards and the adapter's blank last row; the incomplete one is left out.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(List.of("Two museum passes", "Free entry to the museums of one city."),
				Host.texts(list.getChildAt(0)));
		rewards.findViewById(R.id.button_win).performClick();
		assertEquals(AlertActivity.class.getName(),
				Host.nextStarted().getComponent().getClassName());

		list.performItemClick(null, 0, 0);
		RewardDescriptionActivity reward = launch(RewardDescriptionActivity.class,
				Host.nextStarted());
		assertEquals("Two museum passes", text(reward, R.id.rewardTitle));
		assertEquals("Free entry to the museums of one city.", text(reward, R.id.intro));
		assertEquals("Valid for one year.", text(reward, R.id.body));
		// Only the start of the description is checked.
		assertTrue(text(reward, R.id.rewardDescription).startsWith("Share an event to enter."));

		reward.findViewById(R.id.imageViewWin).performClick();
		// The intent the reward screen started makes AlertActivity show the win panel and hide the
		// rating panel.
		AlertActivity win = launch(AlertActivity.class, Host.nextStarted());
		assertEquals(View.VISIBLE, win.findViewById(R.id.relwin).getVisibility());
		assertEquals(View.GONE, win.findViewById(R.id.relrate).getVisibility());
	}
}
