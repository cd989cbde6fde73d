package com.rennobex.swisscities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennobex.swisscities.api.SwissApiWrapper;
import com.rennobex.swisscities.utils.DBHelper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

/**
 * What the Android host does for the app under Robolectric: the content server, the main
 * looper's turns, the activities that the app starts, and reading what a screen shows.
 */
final class Host {
	private Host() {
	}

	/** Starts the content server on a free port and points the app at it. */
	static ContentServer startServer() throws Exception {
		ContentServer server = new ContentServer(0, Paths.get("stubs/server/data")).start();
		System.setProperty(SwissApiWrapper.API_URL_PROPERTY,
				"http://localhost:" + server.port() + "/api/");
		return server;
	}

	/** Runs the main looper and its clock until the condition holds (20 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Starts MoodActivity on a later start, as the app does, and waits for its download. */
	static MoodActivity download() throws InterruptedException {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(SwissCitiesAplication.SHARED_PREFERENCES, 0).edit()
				.putInt(SwissCitiesAplication.PREF_START_COUNTER, 2).commit();
		final MoodActivity mood = Robolectric.buildActivity(MoodActivity.class).setup().get();
		waitFor(() -> mood.viewUpdate.getParent() == null);
		return mood;
	}

	/** The next activity intent that the app started, taken off the host's list. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The activity that the app started last, launched as the host would. */
	static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextStarted();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(),
				intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(String table, String language) {
		DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from " + table + " where language = ?",
				new String[] { language });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		dbh.close();
		return count;
	}

	/** Changes the app's cache as a stored row of other content would. */
	static void sql(String sql, Object... args) {
		DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
		dbh.getWritableDatabase().execSQL(sql, args);
		dbh.close();
	}

	/** The texts of the shown text views under the view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A laid-out view of no width (such as the word of a button that is gone) shows nothing.
		if (!view.isShown() || view.getWidth() == 0 && !view.isLayoutRequested()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
