/*
 * Downloads four content parts for the current language and posts a form, both over
 * HttpURLConnection against a base URL read from a system property on every request. The download
 * runs on its own thread: for each part in PARTS order it fetches a JSON array, writes it into the
 * part's table inside a transaction and reports the item count to MoodActivity, then hands
 * MoodActivity the collected arrays or null. store maps each JSON item onto the table's own
 * columns, flattens contact and coordinates, turns dates into milliseconds and keeps the whole
 * item as text.
 */
package com.rennobex.swisscities.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rennobex.swisscities.MoodActivity;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the content server: downloads the content of the current language into the DBHelper
 * cache and posts the competition entry. The server's address is the system property
 * "swisscities.api.url".
 */
public class SwissApiWrapper {
	private static final String TAG = "SwissApiWrapper";
	/**
	 * getApiUrl reads this property at each call, so setting it with System.setProperty points
	 * later requests at another server.
	 */
	public static final String API_URL_PROPERTY = "swisscities.api.url";
	private static final String DEFAULT_API_URL = "http://localhost:8080/api/";

	/** Server part, its cache table. */
	private static final String[][] PARTS = { { "cities", "tableCities" },
			{ "rewards", "tableRewards" }, { "events", "tableEvents" },
			{ "ambassadors", "tableAmbassadors" } };

	public static String getApiUrl() {
		return System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
	}

	/**
	 * Fetches cities, rewards, events and ambassadors on a background thread and stores them; with
	 * replaceOld the language's earlier rows of each part are deleted first. Reports each part to
	 * the activity, then calls its callBack with the parts, or with null on a failure.
	 */
	public static void getAllEventsAmbassadorRewardsCities(final MoodActivity activity,
			final boolean replaceOld) {
		// Read once on the calling thread, so all four parts of one run use the same language.
		final String language = LanguageCase.getInstance(activity.getApplicationContext())
				.getLanguage();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holds each part's array in PARTS order: cities, rewards, events and ambassadors
				// at indexes 0 to 3.
				JSONArray result = new JSONArray();
				DBHelper dbh = new DBHelper(activity.getApplicationContext());
				try {
					SQLiteDatabase db = dbh.getWritableDatabase();
					for (String[] part : PARTS) {
						JSONArray items = new JSONArray(get(part[0] + "?language="
								+ URLEncoder.encode(language, "UTF-8")));
						// Each part is committed before the next is fetched, so a failure on a
						// later part leaves the earlier parts stored.
						store(db, part[1], items, language, replaceOld);
						result.put(items);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(part[0], String.valueOf(items.length()));
						// The update methods are called on this worker thread, with a map from the
						// part's name to its item count as text, such as "cities" to "7".
						if (part[0].equals("cities")) {
							activity.updateDataC(map);
						} else if (part[0].equals("rewards")) {
							activity.updateDataR(map);
						} else if (part[0].equals("events")) {
							activity.updateDataE(map);
						} else {
							activity.updateDataA(map);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "download failed", e);
					result = null;
				} finally {
					dbh.close();
				}
				// Runs on the worker thread after the helper is closed, whether or not the
				// download failed.
				activity.callBack(result);
			}
		}).start();
	}

	private static void store(SQLiteDatabase db, String table, JSONArray items, String language,
			boolean replaceOld) throws JSONException, ParseException {
		// A query limited to zero rows returns no data but gives the table's column names; item
		// keys without a column are kept only in json_item.
		Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
		String[] columns = c.getColumnNames();
		c.close();
		db.beginTransaction();
		try {
			if (replaceOld) {
				// Only rows of this language are deleted, and the delete commits together with the
				// inserts.
				db.delete(table, DBHelper.LANGUAGE_VALUE + " = ?", new String[] { language });
			}
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				ContentValues values = new ContentValues();
				for (String column : columns) {
					if (item.has(column)) {
						// Every matching value goes in as its string form, so a number 3 is stored
						// as "3".
						values.put(column, item.getString(column));
					}
				}
				if (item.has("date")) {
					// Replaces any string the column loop copied for these keys; a missing
					// date_added gives optString's "" and so 0.
					values.put("date", toMillis(item.getString("date")));
					values.put("date_added", toMillis(item.optString("date_added")));
				}
				JSONObject contact = item.optJSONObject("contact");
				if (contact != null) {
					// optString gives "" for a missing key, so a contact without a phone stores an
					// empty phone.
					values.put("phone", contact.optString("phone"));
					values.put("web", contact.optString("web"));
				}
				JSONObject coordinates = item.optJSONObject("coordinates");
				if (coordinates != null) {
					values.put("latitude", coordinates.optString("latitude"));
					values.put("longitude", coordinates.optString("longitude"));
				}
				values.put("json_item", item.toString());
				values.put(DBHelper.LANGUAGE_VALUE, language);
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" in the device's zone as epoch milliseconds, 0 when empty. */
	private static long toMillis(String date) throws ParseException {
		if (date == null || date.length() == 0) {
			return 0;
		}
		// Parsed in the device's default time zone; text not matching the pattern throws
		// ParseException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}

	/**
	 * Posts the competition entry; true when the server took it.
	 */
	public static Boolean postUser(Map<String, String> fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Pairs are joined with '&' and each key and value is URL-encoded, so {name: "A
				// B"} becomes name=A+B.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(getApiUrl() + "user")
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A status other than 200 returns false without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// A body without a boolean "success" gives false.
			return new JSONObject(read(connection.getInputStream())).optBoolean("success");
		} catch (Exception e) {
			Log.e(TAG, "posting the user failed", e);
			return false;
		}
	}

	private static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getApiUrl() + path)
				.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(30000);
		// getResponseCode sends the request; any status other than 200 becomes an IOException
		// naming the path and the code.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(path + ": HTTP " + connection.getResponseCode());
		}
		return read(connection.getInputStream());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies 8 KB chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
