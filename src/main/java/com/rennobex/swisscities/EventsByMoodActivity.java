/*
 * Shows the events of one mood in a list that can be narrowed to one city, reading the events as
 * stored JSON from the local tableEvents database. onCreate maps the "id" extra to a mood and
 * loads the events for all cities. Picking a city in the dialog from createCityDialog sets cityId,
 * changes the background and calls updateListEvents. Both loads run a query and pass the cursor to
 * parseToJsonArray, which always ends in callBack; callBack builds EventSwiss items and fills the
 * list. moodName and cityId are the filter state that every reload reads.
 */
package com.rennobex.swisscities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennobex.swisscities.adapter.CityListAdapter;
import com.rennobex.swisscities.adapter.EventsListAdapter;
import com.rennobex.swisscities.itemclass.City;
import com.rennobex.swisscities.itemclass.EventSwiss;
import com.rennobex.swisscities.itemclass.MoodType;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsByMoodActivity extends MainActivity implements
		View.OnClickListener
{
	/**
	 * Cities shown in the dialog. Index 0 is the prepended all-cities entry, so a position clicked
	 * in the dialog list indexes this list directly.
	 */
	ArrayList<City> arrayListCity;
	private ArrayList<EventSwiss> eventsList;
	private Button city;
	/**
	 * City filter, where "0" means no city filter. It is the value at start and the value of the
	 * all-cities entry.
	 */
	private String cityId = "0";
	private String moodName;
	private TextView title;
	ImageView backbtn;
	private ListView listView;
	private ProgressBar pbContentActivity;
	/**
	 * Passed unchanged to every EventsListAdapter built here.
	 */
	private final boolean showInDescriptionMood = false;

	/**
	 * Reloads the list for moodName and cityId. The list is hidden and the progress bar shown
	 * here; only callBack swaps them back, with no rows when no event was parsed.
	 */
	private void updateListEvents()
	{
		listView.setVisibility(View.GONE);
		pbContentActivity.setVisibility(View.VISIBLE);
		DBHelper dbh = new DBHelper(EventsByMoodActivity.this);
		SQLiteDatabase db = dbh.getWritableDatabase();
		String language = LanguageCase.getInstance(getApplicationContext()).getLanguage();
		// The current time is written into the SQL as a number. Rows dated after now, or with date
		// 0, are kept, so past-dated events drop out.
		String sqlQuery = "select json_item from tableEvents where mood_name = ? and city_id = ?  and (date > "
				+ System.currentTimeMillis() + " or date = 0) and language = ?;";
		String[] selectionArgs = new String[] { String.valueOf(moodName), String.valueOf(cityId),
				String.valueOf(language) };
		// "0" stands for all cities
		if(cityId.equals("0")){
			sqlQuery = "select json_item from tableEvents where mood_name = ? and (date > "
					+ System.currentTimeMillis() + " or date = 0) and language = ?;";
			selectionArgs = new String[] { String.valueOf(moodName), String.valueOf(language) };
		}
		Log.d("req", sqlQuery);
		
		// The cursor is closed inside parseToJsonArray, not here.
		Cursor c = db.rawQuery(sqlQuery, selectionArgs);
		parseToJsonArray(c);
		dbh.close();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Registered before super.onCreate; the base onDestroy removes it again.
		ActivityMemoryManager.pushActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			int moodtype = extras.getInt("id");
			title = (TextView) findViewById(R.id.texttitle);
			pbContentActivity = (ProgressBar) findViewById(R.id.progressBarActContent);
			String moodTitle = "";
			// The "id" extra picks the mood: 0 stylish, 1 active, 2 cultural, 3 social.
			if (moodtype == 0)
			{
				moodName=MoodType.STYLISH.getMood();
				moodTitle = getString(R.string.stylish);
			}
			else
			{
				if (moodtype == 3)
				{
					moodName=MoodType.SOCIAL.getMood();
					moodTitle = getString(R.string.social);
				}
				else if(moodtype==2)
				{
					moodName=MoodType.CULTURAL.getMood();
					moodTitle = getString(R.string.cultural);
				}
				else if(moodtype==1)
				{
					moodTitle = getString(R.string.active);
					moodName=MoodType.ACTIVE.getMood();
				}
			}
			title.setText(moodTitle);
			listView = (ListView) findViewById(R.id.listViewActivityContent);
			city = (Button) findViewById(R.id.cityBtn);
			// The button starts at "all cities" to match the initial cityId of "0".
			city.setText(R.string.all_cities);
			city.setVisibility(View.VISIBLE);
			city.setOnClickListener(this);
			backbtn = (ImageView) findViewById(R.id.backbtn);
			backbtn.setOnClickListener(this);

			DBHelper dbh = new DBHelper(EventsByMoodActivity.this);
			SQLiteDatabase db = dbh.getWritableDatabase();

			// Same query as the all-cities branch of updateListEvents, but here the list and
			// progress bar are not switched before loading.
			String sqlQuery = "select json_item from tableEvents where mood_name = ? and (date > "
					+ System.currentTimeMillis() + " or date = 0) and language = ?;";
			String[] selectionArgs = new String[] { String.valueOf(moodName),
					String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage()) };
			Log.d("req", sqlQuery);
			Cursor c = db.rawQuery(sqlQuery, selectionArgs);
			parseToJsonArray(c);
			dbh.close();
		}
	}

	/**
	 * parse data from db to JSONArray
	 * 
	 * @param c
	 *            cursor with data from db
	 */
	private void parseToJsonArray(Cursor c)
	{
		String str;
		JSONArray resultQ = new JSONArray();
		if (c != null)
		{

			// moveToFirst is false on an empty result, which leaves resultQ empty.
			if (c.moveToFirst())
			{

				do
				{
					// Every column of each row is parsed as one JSON object. The queries here
					// select only json_item, so each row gives at most one object, and text that
					// does not parse is skipped.
					for (String cn : c.getColumnNames())
					{
						str = (c.getString(c.getColumnIndex(cn)));
						try
						{
							resultQ.put(new JSONObject(str));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				while (c.moveToNext());
			}
			c.close();
		}
		else
		{
			Log.d("DB", "Cursor is null");
		}

		// Called even for a null or empty cursor, so the progress bar is always replaced by the
		// list.
		callBack(resultQ);
	}

	@Override
	public void callBack(JSONArray ar)
	{
		JSONObject c = null;
		EventSwiss swiss = null;
		// A fresh list on every call, so a reload replaces the old rows instead of appending to
		// them.
		eventsList = new ArrayList<EventSwiss>();
		if (ar != null)
		{
			for (int i = 0; i < ar.length(); i++)
			{
				swiss = null;
				try
				{
					c = ar.getJSONObject(i);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Any missing key throws JSONException, which leaves swiss null, so that item is
				// left out of the list.
				try
				{
					JSONObject coordinates = c.getJSONObject("coordinates");
					int longitude = coordinates.getInt("longitude");
					int latitude = coordinates.getInt("latitude");
					int eventId = c.getInt("event_id");
					String eventName = c.getString("event_name");
					String moodName = c.getString("mood_name");
					String cityId = c.getString("city_id");
					int ambassadorId = c.getInt("ambassador_id");
					String image_url_1 = c.getString("image_url_1");
					String image_url_2 = c.getString("image_url_2");
					String image_url_3 = c.getString("image_url_3");

					// Stays 0 when date_added is missing or is not in yyyy-MM-dd HH:mm:ss form.
					long time_added = 0;

					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try
					{
						Date eventDate_added = sdf.parse(c
								.getString("date_added"));
						// time_added is date_added plus 14 days: 1000*60*60*24*14 = 1,209,600,000
						// ms, so an event added at time t gets t + 1,209,600,000.
						if (eventDate_added != null)
							time_added = eventDate_added.getTime()
									+ (1000L * 60L * 60L * 24L * 14L);
					}
					catch (Exception e)
					{
					}
					swiss = new EventSwiss(eventId, eventName, longitude,
							latitude, moodName, cityId, ambassadorId,
							image_url_1, image_url_2, image_url_3, time_added);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (swiss != null)
					eventsList.add(swiss);
			}

			Log.d("my", "size " + eventsList.size());
			// eventsList is never null here. An empty result shows the list without rows and
			// skips super.callBack.
			if (eventsList == null || eventsList.size() == 0)
			{
				listView.setAdapter(null);
				pbContentActivity.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				return;
			}

			// Reached only when at least one event was parsed.
			final EventsListAdapter adapter = new EventsListAdapter(
					EventsByMoodActivity.this, EventsByMoodActivity.this,
					eventsList, showInDescriptionMood);
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					listView.setAdapter(adapter);
					pbContentActivity.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			});
		}
		// MainActivity.callBack is empty.
		super.callBack(ar);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.backbtn:
			// Starts a new MoodActivity without finishing this one.
			intent = new Intent(getApplicationContext(),
					MoodActivity.class);
			startActivity(intent);
			break;
		case R.id.cityBtn: {
			createCityDialog();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// super finishes this activity, and then the mood screen is started as a new instance.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(),
				MoodActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result reaches the Facebook Session only when it is OK, data is present and a
		// session is active. In every other case nothing runs, including the super call.
		if (resultCode == RESULT_OK && data != null
				&& Session.getActiveSession() != null)
		{
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Method to create dialog for city list
	 */
	private void createCityDialog()
	{
		DBHelper dbh = new DBHelper(EventsByMoodActivity.this);
		SQLiteDatabase db = dbh.getWritableDatabase();
	
		String sqlQuery = "select json_item from tableCities where language = ?;";
		String[] selectionArgs = new String[] {
				String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage()) };
		Log.d("req", sqlQuery);
		Cursor c = db.rawQuery(sqlQuery, selectionArgs);
		arrayListCity = parseToJsonArrayCities(c);
		dbh.close();
		// Null when no city row was parsed, and then no dialog appears.
		if (arrayListCity != null)
		{
			// The all-cities entry carries id "0", which clears the city filter and brings back
			// the default background.
			arrayListCity.add(0, new City(getString(R.string.all_cities), "all_cities", "0"));
			AlertDialog.Builder builder = new AlertDialog.Builder(EventsByMoodActivity.this);
			final View customDialog = getLayoutInflater().inflate(R.layout.city_dialog, null);
			customDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			final ListView listCity = (ListView) customDialog.findViewById(R.id.dialogListView);
			builder.setView(customDialog);
			final AlertDialog dialog = builder.create();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.show();
			// After show(), the dialog's window attributes are copied and given the width and
			// height of this activity's window.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = getWindow().getAttributes().width;
			lp.height = getWindow().getAttributes().height;
			dialog.getWindow().setAttributes(lp);
			listCity.setAdapter(new CityListAdapter(arrayListCity, EventsByMoodActivity.this));
			listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The list view is looked up again before the reload that follows.
					listView = ((ListView)findViewById(R.id.listViewActivityContent));
					cityId = arrayListCity.get(position).cityId;
					// A null id leaves the dialog open and reloads nothing.
					if (cityId != null)
					{
						setBackgroundDrawable(cityId);
						city.setText(arrayListCity.get(position).name);
						updateListEvents();
						dialog.dismiss();
					}
				}

			});
		}
	}
	/**
	 * parse data from db to list of cities
	 * 
	 * @param c
	 *            cursor with data from db
	 */
	private ArrayList<City> parseToJsonArrayCities(Cursor c)
	{
		String str;
		JSONArray resultQ = new JSONArray();
		if (c != null)
		{

			if (c.moveToFirst())
			{
				do
				{
					for (String cn : c.getColumnNames())
					{
						str = (c.getString(c.getColumnIndex(cn)));
						try
						{
							resultQ.put(new JSONObject(str));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				while (c.moveToNext());
			}
			c.close();
		}
		else
		{
			Log.d("DB", "Cursor is null");
		}
		JSONObject jsonCity = null;
		// Stays null when resultQ is empty, which createCityDialog reads as no cities.
		ArrayList<City> cityList = null;
		if (resultQ.length() != 0)
		{
			cityList = new ArrayList<City>();
			for (int i = 0; i < resultQ.length(); i++)
			{
				try
				{
					jsonCity = resultQ.getJSONObject(i);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				try
				{
					// A row missing any of the three keys is skipped.
					cityList.add(new City(jsonCity.getString("city_name"), jsonCity
							.getString("city_tittle_image_url"), jsonCity
							.getString("city_id")));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return cityList;
	}
	
	private void setBackgroundDrawable(String cityId)
	{
		Log.d("city", cityId);
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relLayout);
		Drawable drawable = getResources().getDrawable(
				R.drawable.bg_moot);
		// cityId is parsed as a decimal integer. Ids 1 to 7 each pick a city background, and any
		// other number, including the all-cities "0", keeps bg_moot.
		switch (Integer.parseInt(cityId)) {
		case 1:
			Log.d("city", "Basel");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_basel);
			break;

		case 2:
			Log.d("city", "Geneva");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_geneva);
			break;

		case 3:
			Log.d("city", "Zurich");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_zurich);
			break;

		case 4:
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_lugano);
			Log.d("city", "Lugano");
			break;

		case 5:
			Log.d("city", "Lucerne");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_lucerne);
			break;
		case 6:
			Log.d("city", "Lausanne");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_lausanne);
			break;
		case 7:
			Log.d("city", "Bern");
			drawable = getResources().getDrawable(
					R.drawable.bg_cities_bern);
			break;
		}
		Log.d("city", "" + drawable.toString());
		// Applies the chosen drawable as the background of the relLayout view.
		rLayout.setBackgroundDrawable(drawable);
	}
}
