/*
 * Checks MoodActivity's download against the content server: the first start waits for the welcome
 * tap, a missing connection shows a toast and stores nothing, a stored expiry holds downloads back
 * except on a Monday not yet handled, a database upgrade empties the cache, and list images come
 * from the server or fall back to missing_image.
 */
package com.rennobex.swisscities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.NewImageLoader;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends HostTest {
	private static final String[] TABLES = { "tableCities", "tableEvents", "tableAmbassadors",
			"tableRewards" };

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartDownloadsAfterTheWelcomeTapTicksEachPartAndStoresTheExpiry()
			throws Exception {
		// A count of 1, as SplashActivity stores on the first start, makes MoodActivity show the
		// welcome panel and hold the download until it is tapped.
		prefs(SwissCitiesAplication.SHARED_PREFERENCES).edit()
				.putInt(SwissCitiesAplication.PREF_START_COUNTER, 1).commit();
		final MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		View welcome = mood.findViewById(R.id.relwin);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertNull(mood.viewUpdate.getParent());

		welcome.performClick();
		assertEquals(View.GONE, welcome.getVisibility());
		// The tap raises the counter from 1 to 2.
		assertEquals(2, prefs(SwissCitiesAplication.SHARED_PREFERENCES)
				.getInt(SwissCitiesAplication.PREF_START_COUNTER, 0));
		assertNotNull(mood.viewUpdate.getParent());
		// The update panel leaves its parent when the download ends.
		Host.waitFor(() -> mood.viewUpdate.getParent() == null);
		for (int part : new int[] { R.id.citiesPercent, R.id.rewardPercent, R.id.eventsPercent,
				R.id.ambaPercent }) {
			assertEquals(View.VISIBLE, mood.viewUpdate.findViewById(part).getVisibility());
		}

		// The counts match the content server's English data; German is not fetched, so it has no
		// rows.
		assertEquals(7, Host.rows("tableCities", "en"));
		assertEquals(11, Host.rows("tableEvents", "en"));
		assertEquals(3, Host.rows("tableAmbassadors", "en"));
		assertEquals(3, Host.rows("tableRewards", "en"));
		assertEquals(0, Host.rows("tableEvents", "de"));
		long expiry = prefs("updateTime").getLong("lastUpdate_en", 0);
		// The stored expiry lies more than six days ahead of now.
		assertTrue(expiry > System.currentTimeMillis() + 6L * 24 * 60 * 60 * 1000);
	}

	@Test
	public void withoutAConnectionAToastSaysSoAndNothingIsStored() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so ConnectionDetection reports false.
		shadowOf(cm).setActiveNetworkInfo(null);
		MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();

		assertEquals("For download/updating content need internet connection.",
				ShadowToast.getTextOfLatestToast());
		assertNull(mood.viewUpdate.getParent());
		// Neither an expiry nor any event row is written.
		assertEquals(0, prefs("updateTime").getLong("lastUpdate_en", 0));
		assertEquals(0, Host.rows("tableEvents", "en"));
	}

	@Test
	public void beforeTheExpiryOnlyAMondayNotYetDoneDownloads() throws Exception {
		// Date.getDay counts from Sunday as 0, so 1 is Monday.
		boolean monday = new Date().getDay() == 1;
		long expiry = System.currentTimeMillis() + 60000;
		prefs("updateTime").edit().putLong("lastUpdate_en", expiry)
				.putBoolean("trigerMondayUpateen", false).commit();
		final MoodActivity first = Robolectric.buildActivity(MoodActivity.class).setup().get();
		// With the expiry a minute ahead, only a Monday whose flag is still false downloads.
		assertEquals(monday, first.viewUpdate.getParent() != null);
		Host.waitFor(() -> first.viewUpdate.getParent() == null);

		prefs("updateTime").edit().putBoolean("trigerMondayUpateen", true).commit();
		// With the flag already set, no download starts whatever the day.
		MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		assertNull(mood.viewUpdate.getParent());
		// On any other day the Monday flag is cleared for the next Monday.
		assertEquals(monday, prefs("updateTime").getBoolean("trigerMondayUpateen", false));
	}

	@Test
	public void anUpgradeEmptiesTheCacheAndTheNextStartDownloadsAgain() throws Exception {
		Host.download();
		assertEquals(11, Host.rows("tableEvents", "en"));

		DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
		// Upgrading from version 6 to 7 empties all four tables; the next download fills them
		// again.
		dbh.onUpgrade(dbh.getWritableDatabase(), 6, 7);
		dbh.close();
		for (String table : TABLES) {
			assertEquals(0, Host.rows(table, "en"));
		}

		Host.download();
		for (String table : TABLES) {
			assertTrue(Host.rows(table, "en") > 0);
		}
	}

	@Test
	public void listImagesLoadFromTheServerAndEmptyOrFailingUrlsShowMissingImage()
			throws Exception {
		Host.download();
		CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listView1);
		final ImageView cityImage = (ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.cityImage);
		// The city image counts as loaded once a BitmapDrawable 96 pixels wide is set.
		Host.waitFor(() -> cityImage.getDrawable() instanceof BitmapDrawable
				&& cityImage.getDrawable().getIntrinsicWidth() == 96);

		NewImageLoader loader = NewImageLoader.getInstance(cities);
		final ImageView empty = new ImageView(cities);
		// An empty URL and a URL the server does not have both end with the missing_image
		// drawable.
		loader.loadImage("", empty);
		final ImageView failing = new ImageView(cities);
		loader.loadImage("http://localhost:" + server.port() + "/images/none.png", failing);
		Host.waitFor(() -> isMissingImage(empty.getDrawable())
				&& isMissingImage(failing.getDrawable()));
		assertFalse(isMissingImage(cityImage.getDrawable()));
	}

	private static boolean isMissingImage(Drawable drawable) {
		// True only for a drawable that Robolectric records as created from the missing_image
		// resource.
		return drawable != null
				&& shadowOf(drawable).getCreatedFromResId() == R.drawable.missing_image;
	}
}
