/*
 * Lists the rewards stored locally for the current language and opens a detail screen for the one
 * tapped. onCreate queries tableRewards through DBHelper, parseToJsonArray turns each row's
 * json_item into an element of a JSONArray, and callBack builds the static Reward list, saves the
 * raw array in the "rewards" preferences and installs the adapter and click handlers. onItemClick
 * indexes that same list, so adapter positions and list positions must agree. Both the back button
 * and the system back key start MoodActivity.
 */
package com.rennobex.swisscities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.swisscities.adapter.RewardAdapter;
import com.rennobex.swisscities.itemclass.Reward;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsListActivity extends MainActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The list is static so that getRewards can hand it to other classes; each callBack replaces
	 * it with a new list, and a caller that still holds the old reference keeps the old contents.
	 */
	private static List<Reward> rewardlist;
	private ListView rewardsListView;
	private ImageView backbtn;

	private View titleView;
	private View buttonWin;
	private ImageView win;

	private SharedPreferences mPref;
	private SharedPreferences spref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityMemoryManager.pushBaseActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);

		// This separate "rewards" preferences file keeps the last loaded array as a string under
		// the key "rewards".
		spref = getSharedPreferences("rewards", MODE_PRIVATE);

		final ImageView reward = (ImageView) findViewById(R.id.rewardtab);
		backbtn = (ImageView) findViewById(R.id.backbtn);
		titleView = findViewById(R.id.contenttitle);
		buttonWin = findViewById(R.id.button_win);
		win = (ImageView) findViewById(R.id.imageViewWinListActivity);
		TextView rewardTitleWinLayer = (TextView) findViewById(R.id.reward_title_win_layer);
		TextView introTitle = (TextView) findViewById(R.id.introtitle);
		mPref = getSharedPreferences(SwissCitiesAplication.SHARED_PREFERENCES,
				MODE_PRIVATE);

		initButtons();

		rewardsListView = (ListView) findViewById(R.id.listView3);

		buttonWin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RewardsListActivity.this,
						AlertActivity.class);
				intent.putExtra("alerttype", 0);
				startActivity(intent);
			}
		});

		// The rewards tab is shown pressed and is made unclickable because this screen is that
		// tab.
		reward.setImageResource(R.drawable.rewards_pushed);
		reward.setClickable(false);
		
		DBHelper dbh = new DBHelper(this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		// The language is bound through the ? placeholder rather than spliced into the SQL text;
		// it is the String.valueOf of LanguageCase's current language.
		String sqlQuery = "select json_item from tableRewards where language = ?;";
		String language = String.valueOf(LanguageCase.getInstance(
				getApplicationContext()).getLanguage());
		Log.d("req", sqlQuery);
		Cursor c = db.rawQuery(sqlQuery, new String[] { language });
		// parseToJsonArray runs synchronously and ends by calling callBack, so the list is filled
		// before onCreate returns; the cursor is closed inside it, before the helper is closed
		// here.
		parseToJsonArray(c);
		dbh.close();

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Returns null until the first callBack has run, and the list from the latest callBack after
	 * that.
	 */
	public static List<Reward> getRewards() {
		return rewardlist;
	}

	@Override
	public void callBack(JSONArray arr) {
		JSONObject item = null;

		// A new list is created even when arr is null, so getRewards then returns an empty list
		// rather than stale data.
		rewardlist = new ArrayList<Reward>();
		// parseToJsonArray always passes a non-null array, so the toast branch is reached only
		// when callBack is invoked elsewhere with null.
		if (arr != null) {

			// The array is saved even when it is empty; zero matching rows store "[]".
			SharedPreferences.Editor ed = spref.edit();
			ed.putString("rewards", arr.toString());
			ed.commit();

			for (int i = 0; i < arr.length(); i++) {

				try {
					item = arr.getJSONObject(i);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				// A record with a missing key adds no entry, so list positions follow the whole
				// records only.
				Reward reward = null;
				try {
					reward = new Reward(item.getString("reward_title"),
							item.getString("reward_intro"),
							item.getString("reward_id"),
							item.getString("reward_image_url"),
							item.getString("reward_body"),
							Html.fromHtml(item.getString("reward_description")));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				if (reward != null) {
					rewardlist.add(reward);
				}

			}
			// The views are touched only inside runOnUiThread, which runs the block at once when
			// callBack is already on the UI thread and posts it otherwise.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rewardsListView.setAdapter(new RewardAdapter(rewardlist,
							RewardsListActivity.this));
					rewardsListView.setOnItemClickListener(RewardsListActivity.this);
					win.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(
									RewardsListActivity.this,
									AlertActivity.class);
							intent.putExtra("alerttype", 0);
							startActivity(intent);
						}
					});
				}
			});
		} else {
			Toast.makeText(this, "Check your internet connection.",
					Toast.LENGTH_SHORT).show();
		}
		// The base class callBack runs last, after the list and adapter are in place.
		super.callBack(arr);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// The position indexes rewardlist directly, which is only correct because the adapter was
		// built from this same list.
		Reward rew = rewardlist.get(position);
		// These keys must match the ones RewardDescriptionActivity.fillingViews reads; the
		// description travels as the Spanned CharSequence that callBack built.
		startActivity(new Intent(this, RewardDescriptionActivity.class)
				.putExtra("title", rew.title).putExtra("intro", rew.intro)
				.putExtra("rewardBody", rew.body)
				.putExtra("rewardDescription", rew.description)
				.putExtra("imageRewardUrl", rew.urlImage));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The active Facebook session is written into the bundle so that it can be restored when
		// the activity is recreated.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Matches a local part of word characters, dots and hyphens, then one or more domain labels
	 * each followed by a dot, then a final part of 2 to 4 letters, ignoring case. A final part of
	 * 5 letters fails, and so does a domain with no dot. The whole string must match.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;

	}

	private void initButtons() {
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						MoodActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity, but MoodActivity is still started, so the
		// system back key leads to the same screen as the back button.
		startActivity(new Intent(getApplicationContext(), MoodActivity.class));
	}

	/**
	 * Shows only the win button and hides the list, the title, the back button and the win image.
	 */
	private void showRewardsLayout() {
		buttonWin.setVisibility(View.VISIBLE);
		win.setVisibility(View.GONE);
		backbtn.setVisibility(View.GONE);

		titleView.setVisibility(View.GONE);
		rewardsListView.setVisibility(View.GONE);

	}

	private void parseToJsonArray(Cursor c) {

		JSONArray resultQ = new JSONArray();

		if (c != null) {

			if (c.moveToFirst()) {

				do {

					// The query selects only json_item, so this inner loop runs once per row. A
					// row whose JSON fails to parse is logged and skipped, so the array can be
					// shorter than the cursor.
					for (String cn : c.getColumnNames()) {

						String json = c.getString(c.getColumnIndex(cn));

						try {
							resultQ.put(new JSONObject(json));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} while (c.moveToNext());

			}

			// The cursor is closed here whether or not it had rows; the caller closes the database
			// helper afterwards.
			c.close();

		} else {
			Log.d("DB", "Cursor is null");
		}

		callBack(resultQ);
	}

}
