/*
 * Shows events from the local database on a Google map in one of three modes picked by the "map"
 * intent extra. In "event" mode it shows a single marker built from intent extras. In "allEvents"
 * mode it shows every event in the current language. In "locateMe" mode it shows every event plus
 * the user's last known position and the nearest event. Event rows are read as JSON strings by
 * parseToJsonArray and handed to callBack, which parses them on a background thread into
 * EventSwiss objects grouped by mood and posts map redraws to the UI thread. Four mood buttons
 * flip flags that updateMap reads, and a city dialog reruns the query filtered by city id.
 */
package com.rennobex.swisscities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.swisscities.adapter.CityListAdapter;
import com.rennobex.swisscities.itemclass.City;
import com.rennobex.swisscities.itemclass.EventSwiss;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity displays a Map fragment with event markers.
 */
public class MapContentActivity extends FragmentActivity implements
        OnInfoWindowClickListener, OnClickListener {

    private static final String TAG = "MapContentActivity"; // Log tag.

    /**
     * Assigned once in initViews from the map fragment; setUpMapIfNeeded, getCurrentLocation,
     * callBackLogic and updateMap check it for null before drawing.
     */
    private GoogleMap mMap; // Might be null if Google Play services APK is
                            // not available.
    Map<String, EventSwiss> mapEvent;

    /**
     * Rebuilt on each callBackLogic run. allEvents holds every parsed event in query order and is
     * scanned by addClosestMarkerEvent. mapEvent above keys events by name so onInfoWindowClick
     * can find the event behind a marker title; a later event with the same name replaces the
     * earlier entry.
     */
    private ArrayList<EventSwiss> allEvents; // Array of created Event objects.

    /**
     * [social] [active] [cultural] [stylish] are corresponding to types of
     * event.
     */

    ArrayList<EventSwiss> social;

    /**
     * These lists are filled by callBackLogic from mood_name. An event whose mood matches none of
     * the four strings lands in no list and so is never drawn by updateMap.
     */
    ArrayList<EventSwiss> active;
    ArrayList<EventSwiss> cultural;
    ArrayList<EventSwiss> stylish;

    /**
     * Icon bar holding the four mood buttons; hidden in onCreate and made visible by callBackLogic
     * once parsing is done.
     */
    private LinearLayout ll;

    ImageButton btnStylish;
    ImageButton btnActive;
    ImageButton btnCulture;
    ImageButton btnSocial;

    /* Boolean variable that corresponds to current type of event. */
    boolean btnActiveBool = true;
    /**
     * True means that mood's markers are drawn. All start true, so every group shows on the first
     * updateMap; onClick flips one flag per tap.
     */
    boolean btnStylishBool = true;
    boolean btnCultureBool = true;
    boolean btnSocialBool = true;

    private ImageView mood;
    private ImageView maps;
    private ImageView back;
    private ImageView cityes;
    private ImageView amba;

    private ImageView info;
    private ImageView reward;

    /**
     * Set by swissRecqust to the last city id queried; "0" stands for the All cities entry.
     */
    String selectionCityId = "";

    String eventId;
    String fromDate = "";
    String toDate = "";

    /**
     * The position marker added by getCurrentLocation, kept so the next call can remove it before
     * adding a new one.
     */
    Marker mk;
    String cityid;
    /**
     * Current mode string; read on the background thread in callBackLogic and reassigned by
     * addClosestMarkerEvent and the city button, so its value at parse time picks which redraw
     * runs.
     */
    String ask;

    Button cityBtn;
    /**
     * Cities shown in the dialog, with the All cities entry at index 0, so adapter positions index
     * straight into this list.
     */
    ArrayList<City> arrayListCity;

    private String markerTitle;
    private Intent inputIntent;
    private Intent intent;

    private RelativeLayout locateMeLayout;

    /**
     * Set from the last known location and stays null until a fix is found; while null, updateMap
     * and addClosestMarkerEvent draw no user marker.
     */
    private LatLng myCoordinate = null;

    /**
     * One options object reused by getCurrentLocation; each call overwrites its position, title,
     * icon and anchor.
     */
    MarkerOptions markerCurrentLocation = new MarkerOptions();

    float lastZoom;

    /**
     * This methods implements application font on the activity.
     * 
     */
    public static final void setAppFont(ViewGroup mContainer, Typeface mFont) {
        // Walks the view tree depth first: TextView children, which include Button subclasses, get
        // the typeface; nested ViewGroups are recursed into; other views are left alone.
        if (mContainer == null || mFont == null)
            return;

        final int mCount = mContainer.getChildCount();

        // Loop through all of the children.
        for (int i = 0; i < mCount; ++i) {
            final View mChild = mContainer.getChildAt(i);
            if (mChild instanceof TextView) {
                // Set the font if it is a TextView.
                ((TextView) mChild).setTypeface(mFont);
            } else if (mChild instanceof ViewGroup) {
                // Recursively attempt another ViewGroup.
                setAppFont((ViewGroup) mChild, mFont);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. For every mode but "event",
        // MoodActivity is then started as well.
        super.onBackPressed();

        ask = inputIntent.getStringExtra("map");
        if (ask.equals("event")) {
            finish();
        } else {
            startActivity(new Intent(this, MoodActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are torn down after deregistration. Any exception is only logged, so the rest of
        // onDestroy still runs.
        ActivityMemoryManager.removeActivity(this);
        try {
            unbindDrawables(findViewById(R.id.mapActivity));
        } catch (Exception e) {
            if (e != null) {
                Log.d(TAG, e.getClass() + "  " + e.getMessage());
            }
        }

        System.gc();
    }

    @SuppressWarnings("deprecation")
    private void unbindDrawables(View view) {
        // Clearing the callback stops the background drawable from keeping a reference to its
        // view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are unbound before removeAllViews. Reversing the order would make getChildCount
        // zero and leave the children untouched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // On API 10 and below, the app language from LanguageCase is applied to the resources
        // before setContentView, so the layout's strings load in that language.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            /* Setting language to android language */
            String languageToLoad = LanguageCase.getInstance(
                    getApplicationContext()).getLanguage();
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryClass();
            try {
                activityManager.getLargeMemoryClass();
            } catch (Throwable t) {
            }
        }

        // The mode is read before super.onCreate so that "event" screens are registered with
        // pushActivity and all other modes with pushBaseActivity.
        inputIntent = getIntent();
        ask = inputIntent.getStringExtra("map");
        if (ask.equals("event")) {
            ActivityMemoryManager.pushActivity(this);
        } else
            ActivityMemoryManager.pushBaseActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Disable icons to be able to avoid problems with users clicking them
        // to early.
        ll = (LinearLayout) findViewById(R.id.icons);
        ll.setVisibility(View.INVISIBLE);

        eventId = inputIntent.getStringExtra("eventId");
        cityid = inputIntent.getStringExtra("cityid");
        ask = inputIntent.getStringExtra("map");

        // Must run before any loading, because the loading paths use mMap and the views found here
        // (ll, cityBtn, locateMeLayout).
        initViews();

        // Implementation for each request.
        if (ask != null) {
            if (ask.equals("locateMe")) {
                DBHelper dbh = new DBHelper(this);
                SQLiteDatabase db = dbh.getWritableDatabase();
                // Reads every event stored for the current language; only json_item is selected,
                // so each row yields one JSON object.
                String sqlQuery = "select json_item from tableEvents where language = ?;";
                Log.d("req", sqlQuery);

                Cursor c = db.rawQuery(sqlQuery, new String[] { LanguageCase
                        .getInstance(getApplicationContext()).getLanguage() });
                parseToJsonArray(c);

                // parseToJsonArray returns as soon as the parse thread starts, and that thread
                // posts its map work with runOnUiThread. The posted work cannot run until onCreate
                // returns, so this location lookup finishes before addClosestMarkerEvent reads
                // myCoordinate.
                getCurrentLocation(false);
                dbh.close();
            }
            // Event mode runs no query; the single marker comes from intent extras.
            if (ask.equals("event")) {
                setUpMapIfNeeded();
            }
        }

        // Same query as locateMe, but without a location lookup; callBackLogic then redraws
        // through updateMap only.
        if (ask.equals("allEvents")) {
            Log.d("map", "SwissApiWrapper.getAllEvents(this);");
            DBHelper dbh = new DBHelper(this);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String sqlQuery = "select json_item from tableEvents where language = ?;";
            
            Cursor c = db.rawQuery(sqlQuery, new String[] { LanguageCase
                    .getInstance(getApplicationContext()).getLanguage() });
            parseToJsonArray(c);

            dbh.close();
        }
    }

    private void parseToJsonArray(Cursor c) {

         // Each column value of each row is parsed as a JSON object. A value that is not valid
         // JSON is logged and skipped. The cursor is closed here. A null or empty cursor still
         // passes an empty array to callBack, which then shows the controls and draws no events.
         JSONArray resultQ = new JSONArray();
         if (c != null) {
            if (c.moveToFirst()) {
                do {
                    for (String cn : c.getColumnNames()) {
                        String str = c.getString(c.getColumnIndex(cn));
                        try {
                            resultQ.put(new JSONObject(str));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } else
            Log.d("DB", "Cursor is null");
        // Return parced Cursor to Json object.
        callBack (resultQ);
    }

    private void initViews() {
        // The camera starts over Zurich at zoom 6, wide enough to show most of the country, and
        // the zoom buttons are turned off.
        mMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment)).getMap();
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    CitiesCoordinate.ZURICH.getLatLng(), 6.0f));

            mMap.getUiSettings().setZoomControlsEnabled(false);
        }

        // Init buttons and textviews.
        amba = (ImageView) findViewById(R.id.ambassadortab);
        reward = (ImageView) findViewById(R.id.rewardtab);
        mood = (ImageView) findViewById(R.id.moodtab);
        maps = (ImageView) findViewById(R.id.maptab);
        cityes = (ImageView) findViewById(R.id.citytab);
        back = (ImageView) findViewById(R.id.backbtn);

        back.setOnClickListener(this);

        // The map tab is drawn in its pushed state to mark the current screen.
        maps.setImageResource(R.drawable.maps_pushed);

        btnStylish = (ImageButton) findViewById(R.id.btnStylish);
        btnActive = (ImageButton) findViewById(R.id.btnActive);
        btnCulture = (ImageButton) findViewById(R.id.btnCulture);
        btnSocial = (ImageButton) findViewById(R.id.btnSocial);

        btnActive.setOnClickListener(this);
        btnStylish.setOnClickListener(this);
        btnCulture.setOnClickListener(this);
        btnSocial.setOnClickListener(this);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mapLay);

        cityBtn = (Button) findViewById(R.id.cityBtn);
        // Hidden until callBackLogic has parsed the events, then made visible there.
        cityBtn.setVisibility(View.GONE);
        cityBtn.setText(R.string.all_cities);
        cityBtn.setOnClickListener(this);

        ImageView locateimg = (ImageView) findViewById(R.id.locateimage);
        locateMeLayout = (RelativeLayout) findViewById(R.id.locateMeLayout);
        // Hidden until parsing is done; callBackLogic then shows it only when inSwiss returns
        // true.
        locateMeLayout.setVisibility(View.GONE);

        locateimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false re-centres on the last known position without touching the mood
                // flags.
                getCurrentLocation(false);
            }
        });
    }

    /**
     * Shows a single marker of the selected event on the map, if the map is
     * available.
     */
    private void setUpMapIfNeeded() {
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Requires the "marker" extra; without it only an error toast is shown. Missing "lat"
            // or "lng" extras default to 0.0.
            markerTitle = inputIntent.getStringExtra("marker");
            if (markerTitle != null) {
                // Mood toggles have no effect on a single marker, so the icon bar is removed from
                // the layout.
                findViewById(R.id.icons).setVisibility(View.GONE);
                /*
                 * Here is screen is created with only one marker of selected
                 * event.
                 */
                LatLng coord = new LatLng(inputIntent.getDoubleExtra("lat",
                        0.0d), inputIntent.getDoubleExtra("lng", 0.0d));
                String mood = inputIntent.getStringExtra("mood");

                // The default icon is the Cultural one, so a null or unknown mood gets the same
                // icon as Cultural.
                int icon = R.drawable.litlemarker3;
                if (mood != null) {
                    if (mood.equals("Social"))
                        icon = R.drawable.litlemarker1;
                    else if (mood.equals("Cultural"))
                        icon = R.drawable.litlemarker3;
                    else if (mood.equals("Active"))
                        icon = R.drawable.litlemarke2;
                    else if (mood.equals("Stylish"))
                        icon = R.drawable.litlemarker4;

                }
                // The info window opens straight away so the title is visible without a tap. The
                // anchor 0.3, 1 puts the point near the bottom left of the icon.
                mMap.addMarker(
                        new MarkerOptions().position(coord)
                                .title(markerTitle).anchor(0.3f, 1f)
                                .icon(BitmapDescriptorFactory.fromResource(icon)))
                        .showInfoWindow();

                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coord,
                        14.0f));
                // Tapping the info window finishes this screen and goes back to the caller instead
                // of opening a description.
                mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker arg0) {
                        finish();

                    }
                });
            } else {
                Log.e("tag", "Could not create Map");
                Toast.makeText(this, "Could not create Map", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Handles clicks on the footer bar and the back button.
     * 
     * @param View
     *            v
     */
    public void footerrun(View v) {
        // Each tab case builds a fresh intent with REORDER_TO_FRONT (setFlags replaces any earlier
        // flags) and then finishes this activity. Only the mood tab also adds CLEAR_TOP.
        switch (v.getId()) {

        case R.id.moodtab:
        
            intent = new Intent(this, MoodActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.rewardtab:
            intent = new Intent(this, RewardsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            break;
        case R.id.citytab:
            intent = new Intent(this, CitiesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            break;
        case R.id.ambassadortab:
            intent = new Intent(this, AmbassadorsListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            break;
       
        // Same rule as onBackPressed, but without the default back handling: "event" mode
        // finishes, other modes start MoodActivity on top.
        case R.id.backbtn:
            ask = inputIntent.getStringExtra("map");
            if (ask.equals("event")) {
                finish();
            } else {
                startActivity(new Intent(this, MoodActivity.class));
            }
            break;
        }
    }

    /**
     * The boolean @param is used to determine if type of event is changed by
     * user, or is performed from application. If argument is TRUE all
     * [btnXbool] switch to another state and their images are reset.\n
     * Else ("FALSE") nothing of above is done.
     * 
     * @param bool
     *            of user activity
     */
    void getCurrentLocation(Boolean bool) {
        // Each flag is flipped rather than set, while every button gets its unselected image. For
        // example, all four true become false, but a flag that was false becomes true.
        if (bool) {
            /*
             * Change all buttons to their corresponding first state [notSelected]
             */
            btnStylish.setImageResource(R.drawable.icon4);
            btnStylishBool = !btnStylishBool;
            btnSocial.setImageResource(R.drawable.icon1);
            btnSocialBool = !btnSocialBool;
            btnActive.setImageResource(R.drawable.icon2);
            btnActiveBool = !btnActiveBool;
            btnCulture.setImageResource(R.drawable.icon3);
            btnCultureBool = !btnCultureBool;
        }
        Criteria criteria = new Criteria();
        if (mMap != null) {
            mMap.getUiSettings().setZoomControlsEnabled(false);
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Empty criteria with enabledOnly true asks for the best provider that is currently
            // enabled.
            String provider = locationManager.getBestProvider(criteria, true);
           
            // If both GPS and network are off, only a toast is shown and myCoordinate keeps its
            // previous value.
            if (!gps_enabled && !network_enabled)
                Toast.makeText(this, R.string.error_service, Toast.LENGTH_LONG)
                        .show();
            else {
                Location location = locationManager
                        .getLastKnownLocation(provider);
                // A null last known location changes nothing, so no marker is drawn and the camera
                // stays put.
                if (location != null) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    myCoordinate = new LatLng(lat, lng);
                    markerCurrentLocation
                            .position(myCoordinate)
                            .title(getString(R.string.y_here))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.maker_position))
                            .anchor(0.3f, 1f);
                    // Removing the previous marker keeps at most one position marker from this
                    // method on the map.
                    if (mk != null)
                        mk.remove();
                    mk = mMap.addMarker(markerCurrentLocation);

                    // Zoom 17 is street level, close around the user.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            myCoordinate, 17));
                }
            }
        }
    }

    /**
     * Parsing runs on a new thread so the UI thread is not blocked. Every map or view change
     * inside callBackLogic is posted back with runOnUiThread.
     */
    public void callBack (final JSONArray result) {
        new Thread(new Runnable() {
            public void run() {
                callBackLogic(result);
            }
        }).start();
    }
    /**
     * Where we make list fo events, and render map to show them.
     * 
     * @param JSONArray
     *            structure
     */
    private void callBackLogic(JSONArray result) {
        
        // Clears the old markers before the new parse, except in locateMe mode; the clear itself
        // is posted to the UI thread.
        if (mMap != null && !ask.equals("locateMe")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mMap.clear();
                }
            });
        }

        // Fresh collections on each run, so choosing another city replaces the previous events
        // instead of adding to them.
        mapEvent = new HashMap<String, EventSwiss>();
        allEvents = new ArrayList<EventSwiss>();
        String moodName = null;
        /*
         * Initialization of array-lists which are groups events by their mood
         * of existence.
         */
        social = new ArrayList<EventSwiss>();
        active = new ArrayList<EventSwiss>();
        cultural = new ArrayList<EventSwiss>();
        stylish = new ArrayList<EventSwiss>();

        EventSwiss swiss = null;
        JSONObject c = null;
        if (result != null) {

            for (int i = 0; i < result.length(); i++) {
                // Reset so that a record failing below does not add the previous event again.
                swiss = null;
                try {
                    c = result.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // coordinates, event_id, event_name, mood_name, city_id, ambassador_id and the
                // three image URLs are all required. If any one is missing, a JSONException is
                // caught, swiss stays null, and the record is skipped.
                try {
                    /*
                     * Getting data, and matching it to according variables.
                     */
                    // Coordinates.
                    JSONObject coordinates = c.getJSONObject("coordinates");
                    double longitude = coordinates.getDouble("longitude");
                    double latitude = coordinates.getDouble("latitude");
                    // Other data.
                    int eventId = c.getInt("event_id");
                    String eventName = c.getString("event_name");
                    moodName = c.getString("mood_name");
                    String cityId = c.getString("city_id");
                    int ambassadorId = c.getInt("ambassador_id");
                    String image_url_1 = c.getString("image_url_1");
                    String image_url_2 = c.getString("image_url_2");
                    String image_url_3 = c.getString("image_url_3");
                    // Expiry time in milliseconds: date_added parsed in the default time zone plus
                    // 1,209,600,000 ms. A missing or unparsable date leaves it at 0.
                    long time_added = 0;
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        Date eventDate_added = sdf.parse(c
                                .getString("date_added"));
                        if (eventDate_added != null) {
                            time_added = eventDate_added.getTime()
                                    + 1209600000; // 14 * 24 * 60 * 60 * 1000
                        }
                    } catch (Exception e) {
                    }

                    /*
                     * Creating object
                     */
                    swiss = new EventSwiss(eventId, eventName, longitude,
                            latitude, moodName, cityId, ambassadorId,
                            image_url_1, image_url_2, image_url_3, time_added);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only records that parsed fully reach allEvents, mapEvent and the mood lists.
                if (swiss != null) {
                    allEvents.add(swiss);
                    mapEvent.put(swiss.eventName, swiss);
                    /*
                     * Here we just group events to their moods.
                     */
                    if (moodName != null) {
                        // Mood names are matched exactly and case-sensitively; "social" in lower
                        // case is placed in no group.
                        if (moodName.equals("Social")) {
                            social.add(swiss);
                            
                        } else if (moodName.equals("Cultural"))
                            cultural.add(swiss);
                        else if (moodName.equals("Active"))
                            active.add(swiss);
                        else if (moodName.equals("Stylish"))
                            stylish.add(swiss);
                    }
                }
                
            }
            // Once parsing is done, the icon bar and city button are shown and the locate control
            // follows the stored country code.
            runOnUiThread(new Runnable() {
                public void run() {
                    ll.setVisibility(View.VISIBLE);
                    cityBtn.setVisibility(View.VISIBLE);
                    Log.d("map", "in sw = " + inSwiss());
                    if (inSwiss()) {
                        locateMeLayout.setVisibility(View.VISIBLE);
                    } else {
                        locateMeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The ask value at this moment decides the redraw. allEvents only redraws the filtered
        // markers.
        if (ask.equals("allEvents")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateMap();
                }
            });
        }

        // locateMe redraws all groups and then adds the nearest event and the user marker. Both
        // calls share one UI-thread runnable, so they run in that order.
        if (ask.equals("locateMe")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateMap();
                    addClosestMarkerEvent();
                }
            });
        }
    }

    /**
     * Adds markers for the closest event and the user position and moves the
     * camera to show both.
     */
    private void addClosestMarkerEvent() {
        // Haversine distance to every event is compared against a running minimum that starts at
        // 1000 km. Only events closer than that can be chosen, and if none are, nothing is drawn.
        // The distance is computed twice for each event that wins.
        if (allEvents != null && myCoordinate != null) {

            EventSwiss closerEvent = null;
            double dist = 1000;
            for (EventSwiss element : allEvents) {
                if (dist > CalculationByDistance(element.latitude,
                        element.longitude, myCoordinate.latitude,
                        myCoordinate.longitude)) {

                    dist = CalculationByDistance(element.latitude,
                            element.longitude, myCoordinate.latitude,
                            myCoordinate.longitude);
                    closerEvent = element;
                }
            }
            final EventSwiss clEv = closerEvent;
            if (closerEvent != null) {
                // Switching the mode means later parses, for example after a city choice, take the
                // allEvents redraw path.
                ask = "allEvents";
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mMap != null) {

                            MarkerOptions marker = new MarkerOptions();
                            marker.position(
                                    new LatLng(clEv.latitude, clEv.longitude))
                                    .title(clEv.eventName)
                                    .snippet(clEv.moodName);
                            // The nearest event always gets the litlemarke2 icon whatever its
                            // mood; the snippet carries the raw mood_name.
                            marker.icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.litlemarke2));
                            marker.anchor(0.3f, 1f);
                            mMap.addMarker(marker);

                            mMap.addMarker(new MarkerOptions()
                                    .position(myCoordinate)
                                    .title(getString(R.string.y_here))
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.maker_position))
                                    .anchor(0.3f, 1f));

                            // The bounds hold the user and the nearest event. With 110 px padding,
                            // both markers sit inside the view. The camera jumps there first and
                            // then animates to the same update.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(myCoordinate);
                            builder.include(marker.getPosition());
                            LatLngBounds bounds = builder.build();
                            int padding = 110; // offset from edges of the map
                                               // in pixels
                            CameraUpdate cu = CameraUpdateFactory
                                    .newLatLngBounds(bounds, padding);
                            mMap.moveCamera(cu);
                            mMap.animateCamera(cu);
                            // Restores this activity as the info-window handler so that tapping an
                            // event marker opens its description.
                            mMap.setOnInfoWindowClickListener(MapContentActivity.this);
                            
                        }
                    }
                });

            }
        }
    }

    /**
     * Distance between user location and an event.
     * 
     * @param double lat1
     * 
     * @param double lon1
     * 
     * @param double lat2
     * 
     * @param double lon2
     * 
     * @return double km
     */
    public double CalculationByDistance(double lat1, double lon1, double lat2,
            double lon2) {
        // Haversine formula on a 6371 km sphere. Example: two points one degree of latitude apart
        // on the same meridian give dLat = 0.017453 rad, a = sin²(0.0087266) ≈ 7.615e-5, c ≈
        // 0.017453, so the result is ≈ 111.19 km.
        int Radius = 6371; // radius of earth in Km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        @SuppressWarnings("unused")
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        @SuppressWarnings("unused")
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        // Returns the unrounded distance in kilometres; the formatted integers above do not affect
        // the result.
        return Radius * c;
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
        // Strip first char from the id.
        StringBuffer number = new StringBuffer(arg0.getId());
        Log.d("map", number.deleteCharAt(0).toString());
        // Looks up the event by marker title. The user marker's title is the "you are here"
        // string, so tapping it finds nothing (unless an event has that exact name) and no screen
        // opens.
        EventSwiss evS = mapEvent.get(arg0.getTitle());
        // The extras carry the city id, the event id as a string and the first image URL.
        // SINGLE_TOP reuses a description screen already at the top.
        if(evS != null)
        startActivity(new Intent(this, EventDescriptionActivity.class)
                .putExtra("cityid", evS.cityId)
                .putExtra("eventId", String.valueOf(evS.eventId))
                .putExtra("eventImageUrl", evS.image_url_1)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Based upon [social] [stylish] etc. argument differ types of markes are
     * added to map.
     */
    void updateMap() {
        // Clears the map and redraws each mood group whose flag is true, in the order active,
        // social, stylish, cultural. The snippet is the localized mood label.
        if (mMap != null) {
            mMap.clear();

            // set up the info window for user.
            mMap.setOnInfoWindowClickListener(this);
            LatLng coord = null;

            mMap.getUiSettings().setZoomControlsEnabled(false);
            Log.d("map", "(mMap != null)");
            if (btnActiveBool) {
                for (EventSwiss i : active) {
                    coord = (new LatLng(i.latitude, i.longitude));
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(coord).title(i.eventName)
                            .snippet(getString(R.string.active));
                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.litlemarke2));
                    marker.anchor(0.3f, 1f);
                    mMap.addMarker(marker);

                }
            }

            if (btnSocialBool) {
                for (EventSwiss i : social) {
                    coord = (new LatLng(i.latitude, i.longitude));

                    MarkerOptions marker = new MarkerOptions();
                    marker.position(coord).title(i.eventName)
                            .snippet(getString(R.string.social));
                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.litlemarker1));
                    marker.anchor(0.3f, 1f);
                    mMap.addMarker(marker);
                }
            }

            if (btnStylishBool) {
                for (EventSwiss i : stylish) {
                    coord = (new LatLng(i.latitude, i.longitude));
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(coord).title(i.eventName)
                            .snippet(getString(R.string.stylish));
                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.litlemarker4));
                    marker.anchor(0.3f, 1f);
                    mMap.addMarker(marker);
                }
            }

            if (btnCultureBool) {
                for (EventSwiss i : cultural) {
                    coord = (new LatLng(i.latitude, i.longitude));
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(coord).title(i.eventName)
                            .snippet(getString(R.string.cultural));
                    marker.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.litlemarker3));
                    marker.anchor(0.3f, 1f);
                    mMap.addMarker(marker);
                }
            }

            // coord holds the last event marker drawn, so the user marker is added only if at
            // least one event was drawn and a location fix exists.
            if (myCoordinate != null && coord != null) {
                mMap.addMarker(new MarkerOptions()
                        .position(myCoordinate)
                        .title(getString(R.string.y_here))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.maker_position))
                        .anchor(0.3f, 1f));
            }
        } else {
            Log.e("tag", "Could not create Map");
            Toast.makeText(this, "Could not create Map", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        // Re-installs this activity as the info-window handler, replacing the finish-on-tap
        // listener set in single-event mode.
        if (mMap != null)
            // Info click listener.
            mMap.setOnInfoWindowClickListener(this);
        switch (v.getId()) {
        case R.id.btnStylish:
            // A true flag (group shown) gets the plain icon and becomes false; a false flag gets
            // the checked icon and becomes true. The map is then redrawn from the cached groups,
            // with no new query.
            if (btnStylishBool) {
                btnStylish.setImageResource(R.drawable.icon4);
                btnStylishBool = !btnStylishBool;
            } else {
                btnStylish.setImageResource(R.drawable.icon4cheked);
                btnStylishBool = !btnStylishBool;
            }
            updateMap();

            break;
        case R.id.btnCulture:
            if (btnCultureBool) {
                btnCulture.setImageResource(R.drawable.icon3);
                btnCultureBool = !btnCultureBool;
            } else {
                btnCulture.setImageResource(R.drawable.icon3cheked);
                btnCultureBool = !btnCultureBool;
            }
            updateMap();

            break;
        case R.id.btnActive:
            if (btnActiveBool) {
                btnActive.setImageResource(R.drawable.icon2);
                btnActiveBool = !btnActiveBool;
            } else {
                btnActive.setImageResource(R.drawable.icon2cheked);
                btnActiveBool = !btnActiveBool;
            }
            updateMap();

            break;
        case R.id.btnSocial:
            if (btnSocialBool) {
                btnSocial.setImageResource(R.drawable.icon1);
                btnSocialBool = !btnSocialBool;
            } else {
                btnSocial.setImageResource(R.drawable.icon1cheked);
                btnSocialBool = !btnSocialBool;
            }
            updateMap();
            break;

        case R.id.backbtn:
            ask = inputIntent.getStringExtra("map");
            if (ask.equals("event")) {
                finish();
            } else {
                startActivity(new Intent(this, MoodActivity.class));
            }
            break;

        case R.id.cityBtn:
            // Forces the allEvents path, so the parse that follows a city choice redraws through
            // updateMap even if the screen opened in locateMe mode.
            ask = "allEvents";
            createCityDialog();

        }
    }

    protected void swissRecqust(String selectedPosition) {
        selectionCityId = selectedPosition;
        // The query runs on the UI thread; its results then go through parseToJsonArray and
        // callBack like the initial load, so the mood lists and markers are replaced.
        DBHelper dbh = new DBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        String sqlQuery = "select json_item from tableEvents where city_id = ? and language = ?;";
        String[] args = new String[] { selectedPosition,
                LanguageCase.getInstance(getApplicationContext()).getLanguage() };
        // "0" is the id of the All cities entry that createCityDialog inserts. It drops the city
        // filter and keeps the language one, so only the current language's events are read.
        if (selectedPosition.equals("0")) {
            sqlQuery = "select json_item from tableEvents where language = ?;";
            args = new String[] { args[1] };
        }
        Log.d("req", sqlQuery);
        Cursor c = db.rawQuery(sqlQuery, args);
        parseToJsonArray(c);

        dbh.close();

    }

    /**
     * This function creates dialog where you can select a city from given list.
     */

    private void createCityDialog() {
        // Cities come from tableCities in the current language. If no row parses,
        // parseToJsonArrayCities returns null and no dialog is shown.
        DBHelper dbh = new DBHelper (this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        String sqlQuery = "select json_item from tableCities where language = ?;";
        Log.d("req", sqlQuery);

        Cursor c = db.rawQuery(sqlQuery, new String[] { LanguageCase
                .getInstance(getApplicationContext()).getLanguage() });
        arrayListCity = parseToJsonArrayCities (c);
        dbh.close();

        // Check if the city list is not empty.
        if (arrayListCity != null)
        {
            // Inserted into the freshly built list each time, so the All cities entry appears
            // once. Its id "0" is what swissRecqust treats as no city filter.
            arrayListCity.add(0,
                    new City(getString(R.string.all_cities), "all_cities", "0"));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customDialog = getLayoutInflater().inflate(
                    R.layout.city_dialog, null);
            customDialog.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            ListView listCity = (ListView) customDialog
                    .findViewById(R.id.dialogListView);
            builder.setView(customDialog);

            final AlertDialog dialog = builder.create();

            // The window layout is set before show. After show, the dialog's attributes are copied
            // and their width and height replaced with those of this activity's window.
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = getWindow().getAttributes().width;
            lp.height = getWindow().getAttributes().height;
            dialog.getWindow().setAttributes(lp);

            listCity.setAdapter(new CityListAdapter(arrayListCity, this));

            listCity.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                        int position, long id)
                {

                    // The click position indexes arrayListCity directly, which relies on the
                    // adapter keeping the list's order.
                    City selectedCity = arrayListCity.get(position);

                    // The events are queried first and the camera moves afterwards. The redraw
                    // itself arrives later from the parse thread.
                    swissRecqust(selectedCity.cityId);
                    if (selectedCity.cityId == "0") {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                CitiesCoordinate.ZURICH.getLatLng(), 6.0f));
                    } else {
                        // Zoom 12 frames a single city. getCoordinateById falls back to Zurich for
                        // ids it does not know.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                CitiesCoordinate
                                        .getCoordinateById(selectedCity.cityId),
                                12.0f));
                    }

                    // The button shows the chosen city's name; it starts as the All cities label
                    // set in initViews.
                    cityBtn.setText(selectedCity.name);
                    dialog.dismiss();

                }
            });
        }
    }

    private ArrayList<City> parseToJsonArrayCities (Cursor c) {

        // Reads rows the same way as parseToJsonArray. It returns null when no row yields a JSON
        // object; otherwise each object becomes a City built from city_name, city_tittle_image_url
        // and city_id. An object missing any of these keys is skipped.
        JSONArray resultQ = new JSONArray();
        ArrayList<City> cityList = null;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    for (String cn : c.getColumnNames()) {
                        String str = c.getString(c.getColumnIndex(cn));
                        try {
                            resultQ.put(new JSONObject(str));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        } else
            Log.d("DB", "Cursor is null");

        // loop to get each city in array
        if (resultQ.length() != 0) {
            // Creating the city list.
            cityList = new ArrayList<City>();
            JSONObject c1 = null;
            for (int i = 0; i < resultQ.length(); i++) {
                try {
                    c1 = resultQ.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    cityList.add(new City(c1.getString("city_name"), c1
                            .getString("city_tittle_image_url"), c1
                            .getString("city_id")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cityList;
    }
    /**
     * Method to check if user is in Switzerland.
     * @return TRUE if user is in swiss, else FALSE.
     */
    boolean inSwiss () {
        // Reads a country code saved under PREF_COUNTRY_CODE in the "shared_preferences" file.
        // Only the exact string "CH" gives true; a missing value gives false.
        SharedPreferences settings = getSharedPreferences("shared_preferences",
                Context.MODE_PRIVATE);
        String countryCode = settings.getString("PREF_COUNTRY_CODE", null);
        if (countryCode != null) {
            if (countryCode.equals("CH"))
                return true;
        }
        return false;
    }

    /*
     * Camera positions of the cities, looked up by city ID.
     */
    private enum CitiesCoordinate {
        /**
         * Seven cities keyed by the string ids "1" to "7". ZURICH ("3") is both the starting
         * camera and the fallback for unmatched ids, such as the All cities id "0".
         */
        Basel("1", new LatLng(47.557994, 7.589782)), Geneva("2", new LatLng(
                46.196824, 6.139442)), ZURICH("3", new LatLng(47.368594,
                8.541870)), Lugano("4", new LatLng(46.006739, 8.952042)), Lucerne(
                "5", new LatLng(47.047698, 8.309992)), Lausanne("6", new LatLng(
                46.519068, 6.631180)), Bern("7", new LatLng(46.947567, 7.446056));

        private String id;
        private LatLng coordinate;

        private CitiesCoordinate(String id, LatLng coordinate) {
            this.id = id;
            this.coordinate = coordinate;
        }

        private String getId() {
            return this.id;
        }
        
        private LatLng getLatLng() {
            return this.coordinate;
        }
        
        /**
         * Scans the seven constants in declaration order. A null or unknown id matches none of
         * them and gets Zurich's position.
         */
        public static LatLng getCoordinateById (String id1) {
            for (CitiesCoordinate element : CitiesCoordinate.values()) {
                if (element.getId().equals(id1))
                    return element.getLatLng();
            }
            return ZURICH.getLatLng();
        }
    }
}
