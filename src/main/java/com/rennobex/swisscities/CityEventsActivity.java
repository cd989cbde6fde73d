/*
 * Shows one city's upcoming or undated events in the current language, optionally filtered by a
 * mood chosen in a dialog. onCreate reads the cityName and cityId extras, sets a background for
 * the city and queries tableEvents. parseToJsonArray turns the rows into a JSONArray for callBack,
 * which builds EventSwiss items and shows them through EventsListAdapter. Choosing a mood sets
 * moodName, and updateListEvents runs the query again with or without a mood clause. The back
 * button finishes the activity, and onStart and onStop open and close a Flurry session.
 */
package com.rennobex.swisscities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennobex.swisscities.adapter.EventsListAdapter;
import com.rennobex.swisscities.itemclass.EventSwiss;
import com.rennobex.swisscities.itemclass.MoodType;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityEventsActivity extends MainActivity implements View.OnClickListener {
    /**
     * Comes from the intent as text. setBackgroundDrawable parses it with Integer.parseInt, so it
     * must be a decimal integer string.
     */
    private String cityId;
    private ListView listView;
    private Button btnMood;
    private ProgressBar pbCityContentActivity;
    private ArrayList<EventSwiss> eventsList;
    private boolean showInDescriptionMood = true;
    String[] moodLabels;

    /**
     * An empty string means no mood filter. The dialog sets it before it calls updateListEvents.
     */
    String moodName = "";
    /**
     * The default of 4 is the position of the all-moods label, which matches the initial "all
     * moods" button text.
     */
    protected int saveSelectedPosition = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityMemoryManager.pushActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Must run before the adapters that read moodLabels are created.
        initValues();
        TextView cityname = (TextView) findViewById(R.id.texttitle);
        Bundle extras = getIntent().getExtras();

        // All view setup and the first query depend on the extras. Without them the layout is
        // shown with no data and no listeners.
        if (extras != null) {
            String selectedCity = extras.getString("cityName");
            cityname.setText(selectedCity);
            cityId = getIntent().getStringExtra("cityId");
            Log.d("city", "cityId " + cityId);
            // The id picks the background, e.g. "3" selects bg_cities_zurich.
            setBackgroundDrawable(cityId);
            btnMood = ((Button) findViewById(R.id.cityBtn));
            btnMood.setText(R.string.all_moods);
            listView = ((ListView) findViewById(R.id.listViewActivityContent));
            pbCityContentActivity = ((ProgressBar) findViewById(R.id.progressBarActContent));
            btnMood.setVisibility(View.VISIBLE);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, moodLabels);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            btnMood.setOnClickListener(this);

            // The progress bar stays visible and the list stays hidden until callBack finishes.
            pbCityContentActivity.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // Load all upcoming or undated events of the selected city
            DBHelper dbh = new DBHelper(this);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String language = String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage());
            // The current time in milliseconds is written into the SQL text when the query is
            // built, so events are compared with that moment, e.g. "date > 1700000000000". The
            // date column is compared as epoch milliseconds.
            String sqlQuery = "select json_item from tableEvents where city_id = ? and (date > "+(System.currentTimeMillis()) +" or date = 0)"+ " and language = ?;";
            Log.d("req",sqlQuery);
            // The arguments bind in order to the two placeholders: city_id first, then language.
            Cursor c = db.rawQuery(sqlQuery, new String[]{String.valueOf(cityId), language});
            parseToJsonArray(c);
            dbh.close();

            ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
            backbtn.setOnClickListener(this);
        }
    }

    /**
     * The label order must match moodNames in createMoodDialog. Index 4 is the all-moods entry and the
     * default of saveSelectedPosition.
     */
    private void initValues() {
        moodLabels = new String[] { getString(R.string.active),
                getString(R.string.cultural), getString(R.string.social),getString(R.string.stylish), getString(R.string.all_moods) };
    }

    private void parseToJsonArray(Cursor c)
    {
        JSONArray resultQ = new JSONArray();
        if(c!= null)
        {
            if(  c.moveToFirst())       {
                do {

                    for ( String cn : c.getColumnNames() ) {
                        String str = c.getString(c.getColumnIndex(cn));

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
        // From here callBack always gets a non-null array, possibly empty.
        callBack(resultQ);
    }

    @SuppressLint("NewApi")
    private void setBackgroundDrawable(String cityId) {
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relLayout);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_cities);

        switch (Integer.parseInt(cityId)) {
            case 1:
                drawable = getResources().getDrawable(R.drawable.bg_cities_basel);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.bg_cities_geneva);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.bg_cities_zurich);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.bg_cities_lugano);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.bg_cities_lucerne);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.bg_cities_lausanne);
                break;
            case 7:
                drawable = getResources().getDrawable(R.drawable.bg_cities_bern);
                break;
            default:
                break;
        }

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable. The NewApi suppression covers the guarded call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rLayout.setBackground(drawable);
        } else {
            rLayout.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try
        {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);
            // The application context starts the session here, and onStop ends it with the same
            // context.
            FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
            FlurryAds.enableTestAds(false);
        }   catch (Exception e)
        {}
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(getApplicationContext());
    }

    @Override
    public void callBack(JSONArray arJ) {
        // The list is recreated on every call, including calls with a null array.
        eventsList = new ArrayList<EventSwiss>();

        JSONObject c = null;
        EventSwiss swiss = null;

        if (arJ != null) {
            for (int i = 0; i < arJ.length(); i++) {
                swiss = null;
                try {
                    c = arJ.getJSONObject(i);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                try {
                    JSONObject coordinates = c.getJSONObject("coordinates");
                    int longitude = coordinates.getInt("longitude");
                    int latitude = coordinates.getInt("latitude");
                    int eventId = c.getInt("event_id");
                    String eventName = c.getString("event_name");
                    // These locals hide the moodName and cityId fields, so reading them here never
                    // changes the current filter or city.
                    String moodName = c.getString("mood_name");
                    String cityId = c.getString("city_id");
                    int ambassadorId = c.getInt("ambassador_id");
                    String image_url_1 = c.getString("image_url_1");
                    String image_url_2 = c.getString("image_url_2");
                    String image_url_3 = c.getString("image_url_3");

                    // Date the event was added, shifted forward by two weeks
                    long time_added = 0;
                    // A missing or unparsable date_added leaves time_added at 0, because the catch
                    // ignores every exception. The added value 1209600000 is 14 × 86,400,000 ms.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date eventDate_added = sdf.parse(c.getString("date_added"));
                        if(eventDate_added!=null) time_added = eventDate_added.getTime() + 1209600000;
                    }
                    catch(Exception e) {}

                    // swiss stays null unless every required key above was read, so an event
                    // missing one of them is dropped by the null check below.
                    swiss = new EventSwiss(eventId, eventName,longitude, latitude, moodName, cityId,
                            ambassadorId, image_url_1, image_url_2, image_url_3,time_added);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (swiss != null) {
                    eventsList.add(swiss);
                }
            }

            // With no events the list is emptied and shown without rows, and super.callBack is
            // not called. A mood filter that matches nothing leaves the screen in this state.
            if (eventsList == null || eventsList.size() == 0) {
                // These run directly rather than through runOnUiThread, so this path relies on
                // callBack being called from the main thread.
                listView.setAdapter(null);
                showList();
                return;
            }
            // The adapter is built with the event list and the showInDescriptionMood flag, which
            // is true in this activity.
            final EventsListAdapter adapter = new EventsListAdapter(this,
                    CityEventsActivity.this, eventsList,
                    showInDescriptionMood);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    pbCityContentActivity.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Runs after the list is shown, so the adapter redraws with the current
                    // eventsList.
                    adapter.notifyDataSetChanged();
                }
            });
        }
            // Reached when the array is null or at least one event was loaded. It is skipped on
            // the empty-list return above.
            super.callBack(arJ);

    }

    /**
     * Hides the progress bar and shows the list without changing the adapter.
     */
    protected void showList() {
        Log.d("city", "Show");
        pbCityContentActivity.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    private void updateListEvents(){
        // Hides the list and shows the progress bar before querying. callBack restores them, with
        // an empty list when no event loads.
        listView.setVisibility(View.GONE);
        pbCityContentActivity.setVisibility(View.VISIBLE);
        DBHelper dbh = new DBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        String language = String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage());
        // With a mood the arguments bind in order to city_id, mood_name and language. As in
        // onCreate, the current time is written into the SQL text.
        String sqlQuery = "select json_item from tableEvents where city_id = ? and  mood_name = ? and (date > "+(System.currentTimeMillis()) +" or date = 0) "+ " and language = ?;";
        String[] args = new String[]{String.valueOf(this.cityId), moodName, language};
        // An empty mood name means all moods
        if(moodName.equals("")) {
            sqlQuery = "select json_item from tableEvents where city_id = ? and (date > "+(System.currentTimeMillis()) +" or date = 0) "+ " and language = ?;";
            args = new String[]{String.valueOf(this.cityId), language};
        }
        Log.d("req",sqlQuery);
        Cursor c = db.rawQuery(sqlQuery, args);
        // getCount makes the cursor run the query before it is parsed, and logs the number of
        // rows.
        Log.d("my",c.getCount()+" 2");
        parseToJsonArray(c);
        dbh.close();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                // Finishing returns to the activity below this one on the stack instead of
                // starting a new screen.
                finish();
                break;

            case R.id.cityBtn:
                createMoodDialog();
                break;
        }
    }

    private void createMoodDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before the item listener is attached, so the listener can capture
        // the final dialog and dismiss it.
        View customDialog = getLayoutInflater().inflate(R.layout.mood_dialog, null);

        ArrayList<String> listString = new ArrayList<String>();

        // A fresh copy of the labels is made each time, so the dialog list follows moodLabels in
        // the same order.
        for(String string : moodLabels) {
            listString.add(string);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_mood, R.id.mood, listString);

        ListView listMood = ((ListView) customDialog.findViewById(R.id.dialogMoodListView));
        listMood.setAdapter(adapter);

        builder.setView(customDialog);

        final AlertDialog dialog = builder.create();
        listMood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Tests by label: any position whose label equals moodLabels[4] takes the all-moods
                // branch. Position also indexes moodNames, so both arrays must keep the same order.
                if (!moodLabels[position].equals(moodLabels[4])) {
                    // With no city id a specific mood does nothing here, and only the dismiss
                    // below runs.
                    if (cityId != null) {

                        // For example, position 1 sets moodName to CULTURAL.getMood() and sets the
                        // button text to moodLabels[1].
                        String[] moodNames = {MoodType.ACTIVE.getMood(),MoodType.CULTURAL.getMood(),MoodType.SOCIAL.getMood(),MoodType.STYLISH.getMood(),MoodType.ALL_MOOD.getMood()};
                        saveSelectedPosition = position;
                        moodName = moodNames[position];
                        updateListEvents();
                        btnMood.setText(moodLabels[position]);
                    }
                } else {
                    saveSelectedPosition = position;
                    // The all-moods choice uses an empty name, which picks the query without a
                    // mood clause in updateListEvents. ALL_MOOD's string is never used as a
                    // filter.
                    moodName = "";
                    updateListEvents();
                    btnMood.setText(R.string.all_moods);
                }
                // The dialog closes on every path, including a mood click when there is no city
                // id.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
