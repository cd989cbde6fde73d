/*
 * Builds the splash and advances the main looper by the splash length so that its delayed start
 * fires, then builds the mood screen it opened. The run waits for the download to finish, prints
 * the language, the shown texts and the cached row counts, and fails only if nothing was cached.
 */
package com.rennobex.swisscities;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app as its host would, against the content server that start.sh started: the launcher,
 * the splash time, the activity that the splash opens, the download (after the first-start tap a
 * user gives), then prints the screen and the cache and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(SwissCitiesAplication.SPLASH_DISPLAY_LENGHT,
				TimeUnit.MILLISECONDS);
		final MoodActivity mood = Host.next(MoodActivity.class);

		View welcome = mood.findViewById(R.id.relwin);
		// The welcome overlay shows only on a first start.
		if (welcome.isShown()) {
			System.out.println("First start: the welcome overlay is tapped.");
			welcome.performClick();
		}
		// viewUpdate stays attached while content downloads; the run continues only once it is
		// detached.
		if (mood.viewUpdate.getParent() != null) {
			Host.waitFor(() -> mood.viewUpdate.getParent() == null);
		}

		String language = com.rennobex.swisscities.utils.LanguageCase.getInstance(mood).getLanguage();
		System.out.println("Activity: " + mood.getClass().getSimpleName() + " (language " + language + ")");
		System.out.println("Shown texts: " + Host.texts(mood.getWindow().getDecorView()));
		int cached = 0;
		for (String table : new String[] { "tableCities", "tableEvents", "tableAmbassadors", "tableRewards" }) {
			int rows = Host.rows(table, language);
			System.out.println("Cached rows in " + table + ": " + rows);
			cached += rows;
		}
		// The count is summed over the four tables in the current language, so zero means nothing
		// arrived for that language.
		if (cached == 0) {
			throw new AssertionError("nothing was downloaded: is the content server running?");
		}

		View root = mood.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
		// argument has no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}
}
