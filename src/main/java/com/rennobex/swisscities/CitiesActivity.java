/*
 * Lists the cities for the current language and opens CityEventsActivity for the tapped city,
 * passing its id and name. onCreate queries tableCities. parseToJsonArray turns each stored value
 * into a JSONObject and calls callBack, which fills cityList and sets CityListAdapter. onStart and
 * onStop open and close a Flurry analytics session. The back button and the back key both start
 * MoodActivity.
 */
package com.rennobex.swisscities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rennobex.swisscities.adapter.CityListAdapter;
import com.rennobex.swisscities.itemclass.City;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesActivity extends MainActivity implements View.OnClickListener {
	private ListView listView;
	private ImageView backbtn;
	private ArrayList<City> cityList;
	private ProgressBar progressBar;

    @Override
    public void onStart() {
        super.onStart();

        // Any exception from the analytics setup is swallowed, so an analytics failure never stops
        // the screen from starting.
        try
        {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }   catch (Exception e)
        {}
    }

    @Override
    public void onStop()
    {
       super.onStop();

       FlurryAgent.onEndSession(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityMemoryManager.pushBaseActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
        listView = (ListView) findViewById(R.id.listView1);
        ImageView citytab = (ImageView) findViewById(R.id.citytab);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        DBHelper dbh = new DBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        String language = String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage());
        String sqlQuery = "select json_item from tableCities where language = ?;";
        Log.d("req",sqlQuery);
        Cursor c = db.rawQuery(sqlQuery, new String[]{language});
        // The list is built before the click listener below is attached, because parseToJsonArray
        // calls callBack synchronously.
        parseToJsonArray(c);
        dbh.close();
        citytab.setImageResource(R.drawable.city_pushed);
        citytab.setClickable(false);
        findViewById(R.id.cityBtn).setVisibility(View.GONE);
        // The position indexes cityList directly, so the list must be in the same order as the
        // rows the adapter shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CitiesActivity.this.getApplicationContext(),CityEventsActivity.class);
                // CityEventsActivity reads this with getStringExtra, so the id has to be put in as
                // a String.
                intent.putExtra("cityId",cityList.get(position).cityId);
                intent.putExtra("cityName", cityList.get(position).name);
                startActivity(intent);
            }
        });
        backbtn = (ImageView) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);
	}

    /**
     * A value that is not JSON object text is skipped. A null or empty cursor still ends in
     * callBack with a non-null, empty array.
     */
    private void parseToJsonArray(Cursor c)
    {
        JSONArray resultQ = new JSONArray();
        if(c!= null)
        {
        if(  c.moveToFirst())       {
            do {

                for ( String cn : c.getColumnNames() ) {
                    String str=c.getString(c.getColumnIndex(cn));
                    try {
                        resultQ.put(new JSONObject(str));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } while (c.moveToNext());
        }
        c.close();
        }
        else
        {
            Log.d("DB","Cursor is null");
        }

        callBack(resultQ);
    }

	@Override
	public void callBack(final JSONArray ar) {

        if(ar!= null){
        	// cityList is replaced only for a non-null array. For null it keeps the list it had
        	// before.
        	cityList = new ArrayList<City>();
			JSONObject c = null;
			for (int i = 0; i < ar.length(); i++) {
				try {
					c = ar.getJSONObject(i);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// The City is built only after all three getString calls succeed, so an entry
				// missing any of these keys is left out entirely. The key names must match the
				// stored JSON exactly.
				try {
					cityList.add(new City(c.getString("city_name"), c
							.getString("city_tittle_image_url"), c
							.getString("city_id")));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// From onCreate this already runs on the main thread. The adapter is set before the
			// progress bar is hidden and the list is shown.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.setAdapter(new CityListAdapter(cityList, CitiesActivity.this));	
					progressBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			});

        }
        else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
		}
		// Runs for both branches, after the list is set up or the toast is shown.
		super.callBack(ar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			Intent inta = new Intent(getApplicationContext(), MoodActivity.class);
			startActivity(inta);

			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the superclass has handled the back key, MoodActivity is started as well.
		Intent inta = new Intent(getApplicationContext(), MoodActivity.class);
		startActivity(inta);
	}
}
