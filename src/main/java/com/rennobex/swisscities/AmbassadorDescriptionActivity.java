/*
 * Shows one ambassador passed in as a Serializable extra: header fields, a tappable photo that
 * opens an enlarged overlay, an HTML description, and a grid of that ambassador's current events.
 * Data comes from local SQLite. onCreate reads the ambassador's JSON row and hands it through
 * parseToJsonArray to callBack. callBack sets the description, then reads the events table through
 * parseToJsonArrayEvent and getEventByAmbassador into createListEvents, which inflates rows of
 * image buttons. Tapping an event opens EventDescriptionActivity with the ids carried in view
 * tags.
 */
package com.rennobex.swisscities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.swisscities.itemclass.Ambassador;
import com.rennobex.swisscities.itemclass.EventSwiss;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.rennobex.swisscities.utils.NewImageLoader;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbassadorDescriptionActivity extends MainActivity {
    private TextView aboutAmbassador;
    private Ambassador ambassador;
    /**
     * Static counter that alternates which side holds the wide button in two-event rows; every
     * instance of this class shares it, and onCreate resets it to 0 before any row is built.
     */
    static int leftRight = 0;

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	ActivityMemoryManager.pushActivity(this);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.amba_details);

	Intent intent = getIntent();

	if (intent.getSerializableExtra("ambassador") != null) {
	    this.ambassador = (Ambassador) intent
		    .getSerializableExtra("ambassador");

	} else {
	    // Without an ambassador there is nothing to show, so the screen closes before any view is
	    // bound or any query runs.
	    finish();
	    return;
	}
	boolean isTablet = false;
	Typeface FONT_BOLD = null;
	TextView aboutLabel = (TextView) findViewById(R.id.aboutLabel);
	if (isTablet) {

	    aboutLabel.setTypeface(FONT_BOLD);
	}
	leftRight = 0;
	aboutAmbassador = (TextView) findViewById(R.id.ambassadorDescription);
	TextView ambaname = (TextView) findViewById(R.id.ambaNames);
	TextView ambaage = (TextView) findViewById(R.id.ambaAges);
	TextView ambacity = (TextView) findViewById(R.id.ambaCitys);
	TextView ambaproff = (TextView) findViewById(R.id.ambaProff);

	ImageView image = (ImageView) findViewById(R.id.imageAmbassador);
	NewImageLoader imageLoader = NewImageLoader.getInstance(this);
	imageLoader.loadImage(ambassador.getUrlImage(), image);

	// Each tap inflates a new overlay with getUrlBigImage over the layout; tapping that overlay
	// removes it again.
	image.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		LayoutInflater vi = (LayoutInflater) getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = vi.inflate(R.layout.fragment_image_view, null, false);

		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.ambassadrorDetailActivity);

		ImageView image = (ImageView) view.findViewById(R.id.fragmentImageView);
		NewImageLoader.getInstance(AmbassadorDescriptionActivity.this).loadImage(ambassador.getUrlBigImage(),
			image);

		final Display display = getWindowManager().getDefaultDisplay();
		final int pxW = display.getWidth();
		final int pxH = (int) (pxW * 0.94);

		view.setLayoutParams(new ViewGroup.LayoutParams(pxW, pxH));
		rl.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			rl.removeView(view);
			view.destroyDrawingCache();
		    }
		});
	    }
	});

	ambaname.setText(ambassador.getName());
	ambaage.setText("" + ambassador.getAge());
	ambacity.setText(ambassador.getCity());
	ambaproff.setText(ambassador.getProf() + " ");

	DBHelper dbh = new DBHelper(this);
	SQLiteDatabase db = dbh.getWritableDatabase();
	// The table name is fixed; ambassador id and current language go in as bound arguments.
	String sqlQuery = "select json_item from " + "tableAmbassadors"
		+ " where ambassador_id = ? and language = ?;";
	Log.d("req", sqlQuery);

	Cursor c = db.rawQuery(sqlQuery, new String[] {
		String.valueOf(ambassador.getAmbassadorId()),
		String.valueOf(LanguageCase.getInstance(
			getApplicationContext()).getLanguage()) });
	// Parsing runs before this helper is closed because the cursor must be read while its database
	// is open. Through callBack it also builds the whole event grid, opening a second helper
	// meanwhile.
	parseToJsonArray(c);
	dbh.close();
	ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
	backbtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();

	    }
	});
    }

    /**
     * Parses every column of every row as a JSON object; the query selects only json_item, so that
     * is one object per row. Rows that are not valid JSON are logged and skipped. The cursor is
     * closed here, and callBack always receives an array, which is empty when the cursor is null
     * or has no rows.
     */
    private void parseToJsonArray(Cursor c) {
	JSONObject jsonObj = null;
	JSONArray resultQ = new JSONArray();
	if (c != null) {

	    if (c.moveToFirst()) {

		do {
		    String str = "";
		    for (String cn : c.getColumnNames()) {
			str = c.getString(c.getColumnIndex(cn));
			try {
			    jsonObj = new JSONObject(str);
			    resultQ.put(jsonObj);
			} catch (JSONException e) {
			    e.printStackTrace();
			}

		    }
		    Log.d("DB", str);
		} while (c.moveToNext());

	    }
	    c.close();
	} else {
	    Log.d("DB", "Cursor is null");
	}
	callBack(resultQ);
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
     * Uses only the first object, rendering its ambassador_description as HTML. With an empty
     * array getJSONObject(0) throws, the error is printed, and the description is set to empty
     * text. The event query then runs regardless, and the MainActivity implementation is called
     * last.
     */
    @Override
    public void callBack(final JSONArray ar) {
	JSONObject c = null;
	CharSequence about = "";
	if (ar != null) {
	    try {
		c = ar.getJSONObject(0);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    if (c != null) {
		try {
		    about = Html.fromHtml(c.getString("ambassador_description"));
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	    {
		final CharSequence inUiThreadAboutAmb = about;
		// runOnUiThread runs the update at once when already on the UI thread, as in the call from
		// onCreate, and posts it otherwise.
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			aboutAmbassador.setText(inUiThreadAboutAmb);

		    }
		});
	    }

	} else {
	    Toast.makeText(this, "Check your internet connection.",
		    Toast.LENGTH_LONG).show();
	}

	DBHelper dbh = new DBHelper(this);
	SQLiteDatabase db = dbh.getWritableDatabase();
	// The current time in milliseconds is spliced into the SQL, so only events dated later than
	// now are kept, plus those with date 0, which pass at any time.
	String sqlQuery = "select json_item from " + "tableEvents"
		+ " where ambassador_id = ? and (date > " + System.currentTimeMillis()
		+ " or date = 0) and language = ?;";
	Log.d("req", sqlQuery);
	Cursor c1 = db.rawQuery(sqlQuery, new String[] {
		String.valueOf(ambassador.getAmbassadorId()),
		String.valueOf(LanguageCase.getInstance(
			getApplicationContext()).getLanguage()) });
	parseToJsonArrayEvent(c1);
	dbh.close();
	super.callBack(ar);
    }

    /**
     * Same column-by-column JSON parse as parseToJsonArray, but the result goes to
     * getEventByAmbassador.
     */
    private void parseToJsonArrayEvent(Cursor c) {
	JSONObject jsonObj = null;
	JSONArray resultQ = new JSONArray();
	if (c != null) {

	    if (c.moveToFirst()) {

		do {
		    for (String cn : c.getColumnNames()) {
			String str = c.getString(c.getColumnIndex(cn));
			try {
			    jsonObj = new JSONObject(str);
			    resultQ.put(jsonObj);
			} catch (JSONException e) {
			    e.printStackTrace();
			}

		    }
		    
		} while (c.moveToNext());
		
	    }
	    c.close();
	} else {
	    Log.d("DB", "Cursor is null");
	}
	getEventByAmbassador(resultQ);
    }

    /**
     * Turns each JSON record into an EventSwiss. A record missing coordinates or any required key
     * throws JSONException and is skipped, so the list can be shorter than the array. A null array
     * yields an empty list, and createListEvents still runs.
     */
    public void getEventByAmbassador(JSONArray result) {
	EventSwiss swiss = null;
	ArrayList<EventSwiss> eventsList = new ArrayList<EventSwiss>();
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

		try {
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
		    // Stays 0 when date_added is missing or does not match the pattern; 0 is always in the
		    // past, so such an event never shows the new badge.
		    long time_added = 0;
		    SimpleDateFormat sdf = new SimpleDateFormat(
			    "yyyy-MM-dd HH:mm:ss");
		    try {
			Date eventDate_added = sdf.parse(c
				.getString("date_added"));
			if (eventDate_added != null) {
			    // an event counts as new for 14 days after it was added
			    time_added = eventDate_added.getTime()
				    + 1209600000L;
			}
		    } catch (Exception e) {
		    }

		    swiss = new EventSwiss(eventId, eventName, longitude,
			    latitude, moodName, cityId, ambassadorId,
			    image_url_1, image_url_2, image_url_3, time_added);

		} catch (JSONException e) {
		    e.printStackTrace();
		}
		if (swiss != null)
		    eventsList.add(swiss);
	    }
	}
	createListEvents(eventsList);
    }

    /**
     * Groups events into rows: an index divisible by 3 gets a single row, otherwise it is paired
     * with the next index, which the loop then skips by i++. For 5 events this gives 0 single, 1+2
     * pair, 3 single, and 4 alone in a pair row with no event0, so its right button is hidden.
     */
    private void createListEvents(ArrayList<EventSwiss> eventsList) {
	ArrayList<Map<String, EventSwiss>> listMap = new ArrayList<Map<String, EventSwiss>>();
	for (int i = 0; i < eventsList.size(); i++) {

	    if (i % 3 == 0) {
		Map<String, EventSwiss> map = new HashMap<String, EventSwiss>();
		map.put("event", eventsList.get(i));
		// The "null" key only marks a single row; the layout loop below checks it to choose the
		// one_item layout.
		map.put("null", eventsList.get(i));
		listMap.add(map);

	    } else {
		Map<String, EventSwiss> map = new HashMap<String, EventSwiss>();
		EventSwiss a = eventsList.get(i);
		map.put("event", a);
		i++;
		if (i < eventsList.size()) {

		    EventSwiss b = eventsList.get(i);
		    map.put("event0", b);
		}
		listMap.add(map);

	    }
	}
	LinearLayout linerLayout = (LinearLayout) findViewById(R.id.lLayout);
	NewImageLoader imgeLoader = NewImageLoader
		.getInstance(AmbassadorDescriptionActivity.this);
	LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	Display display = getWindowManager().getDefaultDisplay();
	// Row width is the screen width minus 66 dp. For example, a 1080 px screen at 480 dpi turns 66
	// dp into 198 px, giving pxW 882 and pxH 882 / 2.65 truncated to 332.
	int pxW = (int) (display.getWidth() - convertDpToPixel(66,
		AmbassadorDescriptionActivity.this));
	int pxH = (int) (pxW / 2.65);
	for (int j = 0; j < listMap.size(); j++) {
	    Map<String, EventSwiss> mapEvents = listMap.get(j);
	    String urlImage;
	    View view = null;
	    if (mapEvents.get("null") != null) {
		urlImage = mapEvents.get("event").image_url_1;
		view = lInflater.inflate(R.layout.one_item, linerLayout, false);
		ImageButton btn = (ImageButton) view.findViewById(R.id.one);
		RelativeLayout layoutOne = (RelativeLayout) view
			.findViewById(R.id.layout_one);
		layoutOne.setLayoutParams(new LinearLayout.LayoutParams(pxW, pxH));
		btn.setLayoutParams(new RelativeLayout.LayoutParams(pxW, pxH));
		btn.setOnClickListener(listner);
		// Tags carry what the shared listener needs: tag0 the event id and tag1 image_url_1; pair
		// buttons also get tag2, the image they display.
		btn.setTag(R.integer.tag0, mapEvents.get("event").eventId);
		btn.setTag(R.integer.tag1, mapEvents.get("event").image_url_1);
		imgeLoader.loadImage(urlImage, btn);
		// The new badge is hidden once the current time passes time_added.
		if (System.currentTimeMillis() > mapEvents.get("event").time_added) {
		    ImageView new_event = (ImageView) view
			    .findViewById(R.id.new_event_ambassador1);
		    new_event.setVisibility(View.GONE);
		}

	    } else {
		view = lInflater.inflate(R.layout.two_item, linerLayout, false);
		// With pxH 332, h is 332 * 0.6 * 1.085 truncated to 216, wBig is 550 and wSmall 332, so
		// the two buttons add up to 882, the single-row width.
		int h = (int) (pxH * 0.600 * 1.085);
		int wBig = (int) (h * 2.55);
		int wSmall = (int) (h * 1.54);
		ImageButton btnL = (ImageButton) view.findViewById(R.id.imageButton1);
		ImageButton btnR = (ImageButton) view.findViewById(R.id.imageButton2);
		RelativeLayout layout1 = (RelativeLayout) view
			.findViewById(R.id.layout_imageButton1);
		RelativeLayout layout2 = (RelativeLayout) view
			.findViewById(R.id.layout_imageButton2);

		// These sizes fit odd rows; the even branch below swaps them.
		btnL.setLayoutParams(new RelativeLayout.LayoutParams(wSmall, h));
		btnR.setLayoutParams(new RelativeLayout.LayoutParams(wBig, h));

		layout1.setLayoutParams(new LinearLayout.LayoutParams(wSmall, h));
		layout2.setLayoutParams(new LinearLayout.LayoutParams(wBig, h));

		btnL.setOnClickListener(listner);
		btnR.setOnClickListener(listner);
		// Even counts put the first event large on the left with image_url_2 and the second small
		// on the right with image_url_3; odd counts mirror this, so consecutive pair rows
		// alternate.
		if (leftRight % 2 == 0) {

		    btnL.setLayoutParams(new RelativeLayout.LayoutParams(wBig, h));
		    btnR.setLayoutParams(new RelativeLayout.LayoutParams(wSmall, h));
		    layout1.setLayoutParams(new LinearLayout.LayoutParams(wBig, h));
		    layout2.setLayoutParams(new LinearLayout.LayoutParams(wSmall, h));

		    btnL.setTag(R.integer.tag0, mapEvents.get("event").eventId);
		    btnL.setTag(R.integer.tag1, mapEvents.get("event").image_url_1);
		    String urlImageBig = mapEvents.get("event").image_url_2;
		    btnL.setTag(R.integer.tag2, urlImageBig);
		    imgeLoader.loadImage(urlImageBig, btnL);

		    if (System.currentTimeMillis() > mapEvents.get("event").time_added) {
			ImageView new_event = (ImageView) view
				.findViewById(R.id.new_event_ambassador2);
			new_event.setVisibility(View.GONE);

		    }

		    EventSwiss ev = mapEvents.get("event0");
		    if (ev != null) {
			String urlImageSmall;

			urlImageSmall = ev.image_url_3;
			imgeLoader.loadImage(urlImageSmall, btnR);

			if (System.currentTimeMillis() > mapEvents.get("event0").time_added) {
			    ImageView new_event = (ImageView) view
				    .findViewById(R.id.new_event_ambassador3);
			    new_event.setVisibility(View.GONE);

			}

			btnR.setTag(R.integer.tag0, ev.eventId);
			btnR.setTag(R.integer.tag1, ev.image_url_1);
			btnR.setTag(R.integer.tag2, urlImageSmall);

		    } else {
			// A pair row with only one event hides the right slot entirely.
			btnR.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
		    }

		} else {

		    String urlImageSmall = mapEvents.get("event").image_url_3;
		    imgeLoader.loadImage(urlImageSmall, btnL);

		    if (System.currentTimeMillis() > mapEvents.get("event").time_added) {
			ImageView new_event = (ImageView) view
				.findViewById(R.id.new_event_ambassador2);
			new_event.setVisibility(View.GONE);

		    }

		    btnL.setTag(R.integer.tag0, mapEvents.get("event").eventId);
		    btnL.setTag(R.integer.tag1, mapEvents.get("event").image_url_1);
		    btnL.setTag(R.integer.tag2, urlImageSmall);

		    EventSwiss ev = mapEvents.get("event0");
		    if (ev != null) {
			String urlImageBig = ev.image_url_2;

			if (System.currentTimeMillis() > mapEvents.get("event0").time_added) {
			    ImageView new_event = (ImageView) view
				    .findViewById(R.id.new_event_ambassador3);
			    new_event.setVisibility(View.GONE);
			}
			imgeLoader.loadImage(urlImageBig, btnR);
			btnR.setTag(R.integer.tag0, ev.eventId);
			btnR.setTag(R.integer.tag1, ev.image_url_1);
			btnR.setTag(R.integer.tag2, urlImageBig);

		    } else {
			btnR.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
		    }

		}

		// Incremented only for pair rows, so single rows do not affect the alternation.
		leftRight++;

	    }
	    if (view != null) {
		linerLayout.addView(view);
	    }

	}
    }

    /**
     * Reads the event id and image_url_1 from tags and passes them as strings to
     * EventDescriptionActivity, which is launched with SINGLE_TOP.
     */
    View.OnClickListener listner = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    v.getTag(R.integer.tag2);
	    String eventId = "" + v.getTag(R.integer.tag0);
	    String imageUrl = "" + v.getTag(R.integer.tag1);
	    startActivity(new Intent(getApplicationContext(),
		    EventDescriptionActivity.class)
		    .putExtra("eventId", eventId)
		    .putExtra("eventImageUrl", imageUrl).putExtra("showMood",
			    "showMood").setFlags(
			    Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
    };

    /**
     * Scales by densityDpi / 160, the baseline density: at 480 dpi, 66 dp gives 198 px.
     * convertPixelsToDp below is the inverse.
     */
    public float convertDpToPixel(float dp, Context context) {
	Resources resources = context.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	return dp * (metrics.densityDpi / 160f);
    }

    public float convertPixelsToDp(float px, Context context) {
	Resources resources = context.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	return px / (metrics.densityDpi / 160f);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// If the root view is not found, unbindDrawables throws on the null view and the exception is
	// swallowed.
	try {
	    unbindDrawables(findViewById(R.id.ambassadrorDetailActivity));
	} catch (Exception e) {

	}

	System.gc();

    }

    /**
     * Clears background callbacks depth-first and removes each group's children only after
     * visiting them.
     */
    private void unbindDrawables(View view) {
	if (view.getBackground() != null) {
	    view.getBackground().setCallback(null);
	}
	if (view instanceof ViewGroup) {
	    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		unbindDrawables(((ViewGroup) view).getChildAt(i));
	    }
	    ((ViewGroup) view).removeAllViews();
	}
    }

}
