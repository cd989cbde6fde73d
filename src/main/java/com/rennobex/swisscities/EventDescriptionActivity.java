/*
 * Shows one event's details, read from the local SQLite event table for the current language, and
 * lets the user open its map, website or phone dialer, view its ambassador, and share it to
 * Facebook or Twitter. onCreate takes the event id from the launching intent, queries tableEvents,
 * turns the returned rows into JSON in parseToJsonArray, and hands the array to callBack. callBack
 * fills the fields, then on the UI thread loads the ambassador row, the texts, the contact buttons
 * and the image/video pager. The Facebook button acts only after callBack has set triger; it opens
 * a session through createSession, whose status callback calls sharingFB once the session is
 * OPENED. Twitter sharing goes through TwitterAPI and reports back through ScharingCallBack, while
 * a Google Plus client connects in onStart and disconnects in onStop.
 */
package com.rennobex.swisscities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.swisscities.adapter.MediaPagerAdapter;
import com.rennobex.swisscities.itemclass.Ambassador;
import com.rennobex.swisscities.itemclass.MoodType;
import com.rennobex.swisscities.twitter.TwitterAPI;
import com.rennobex.swisscities.utils.ConnectionDetection;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;
import com.rennobex.swisscities.utils.NewImageLoader;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides MainActivity's callBack and ScharingCallBack and calls the superclass versions from
 * both.
 */
public class EventDescriptionActivity extends MainActivity implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Created in setViewPager; onActivityResult calls reinitYoutube on it for
	 * RECOVERY_DIALOG_REQUEST, so it is null until the event row has been shown.
	 */
	private MediaPagerAdapter mediaPagerAdapter;
	/**
	 * Passed to the YouTube error dialog in showErrorDialog so that onActivityResult can recognise
	 * the return from that dialog.
	 */
	public static final int RECOVERY_DIALOG_REQUEST = 1;

	private NewImageLoader im;
	private Ambassador ambassadorEvent = null;
	private Button map;
	private Button webSite;
	private Button call;
	private ImageButton fbShared;
	private ImageButton twShared;
	private TextView eventTitle;
	private TextView eventDescriptionView;
	private TextView eventType;
	private TextView cityTitle;
	/**
	 * Made visible when the website button is removed, to take its place in the button row.
	 */
	private View btnSpaceHolder;
	private ProgressBar progressBar;
	private ViewPager pager;
	private LinearLayout dotLayout;
	private ImageView ambassadorImage;
	private TextView ambassadorNameView;

	private Typeface FONT;
	private Typeface BOLD_FONT;
	
	/**
	 * Read from the event's coordinates object in callBack and passed as extras to
	 * MapContentActivity.
	 */
	private double lat;
	private double lng;
	private String eventTitleString = null;
	/**
	 * Set from the event's contact object inside callBack's UI runnable; null until then, so the
	 * call button does nothing before the row is loaded.
	 */
	private String callNumber = null;
	private String webSiteURL = null;

	/**
	 * Index of the highlighted pager dot; it starts at 0, so setViewPager marks the first dot red.
	 */
	protected int currentPosition;
	private ImageView[] dotImageViews;
	private String city;
	private String eventId;
	private String eventTypeString;
	private String eventImageUrl;
	private CharSequence description;
	private String eventName;

	private SharedPreferences prefs;
	/**
	 * Read from the "is_login" preference; when true and no session is active, createSession
	 * rebuilds the access token from stored preferences.
	 */
	private boolean isFbLoginin;
	private Intent inputIntent;
	/**
	 * An empty string means the event has no ambassador; this gates both the ambassador lookup in
	 * callBack and the click on the ambassador image.
	 */
	private String ambassadorId = "";
	/**
	 * Localised mood name, or "" when MoodType does not recognise the stored mood_name.
	 */
	String mood;
	
	/**
	 * Kept so createSession can restore a Facebook session from the saved state when the share
	 * button is pressed later.
	 */
	Bundle savedInstanceStates;
	/**
	 * postParams and feedCallback stay in fields so secondShared can resend exactly the same post
	 * through the same callback.
	 */
	Bundle postParams;
	Request.Callback feedCallback;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/**
	 * Stays false until callBack's UI runnable finishes; until then the Facebook button is
	 * ignored, because sharingFB builds the post from fields that runnable sets.
	 */
	private boolean triger = false;
	/**
	 * True while a Twitter post is in progress; onBackPressed then closes the Twitter web view
	 * instead of finishing, and ScharingCallBack clears it.
	 */
	private boolean trigerBackButton;

	private ProgressDialog mConnectionProgressDialog;
	private PlusClient mPlusClient;
	private ConnectionResult mConnectionResult;
	/**
	 * Request code for starting a Play services resolution; onActivityResult reconnects the Plus
	 * client when it returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private String ambassadorName = "";
	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityMemoryManager.pushActivity(this);
		// Stored before anything else so createSession can later pass it to
		// Session.restoreSession.
		savedInstanceStates  = savedInstanceState;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_description_activity);
		im = NewImageLoader.getInstance(this);		
		// initView must run before setOnClickListener, which attaches listeners to the views it
		// looks up.
		initView();
		
		
		
		setOnClickListener();

		// Initializing google plus api client
        mPlusClient = new PlusClient.Builder(this, this, this)
                .setActions("http://schemas.google.com/AddActivity",      
                        "http://schemas.google.com/BuyActivity")
                .setScopes("PLUS_LOGIN")
                .build();
        // Progress dialog shown while signing in
        mConnectionProgressDialog = new ProgressDialog(this);
        // onConnectionFailed starts a resolution only while this dialog is showing, and
        // onConnected dismisses it.
        mConnectionProgressDialog.setMessage("Signing in...");
        //facebook
        prefs = getSharedPreferences("shared_preferences", MODE_PRIVATE);
		isFbLoginin = prefs.getBoolean("is_login", false);
		 
		inputIntent = getIntent();
		// The city background is used only when no showMood extra is present and cityid is neither
		// missing nor the literal string "null", since setBackgroundDrawable parses it as an int.
		if(inputIntent.getStringExtra("showMood") == null && inputIntent.getStringExtra("cityid") != null && !inputIntent.getStringExtra("cityid").equals("null")){
			setBackgroundDrawable(inputIntent.getStringExtra("cityid"));    
		}
		eventId = inputIntent.getStringExtra("eventId");
		eventImageUrl = inputIntent.getStringExtra("eventImageUrl");

		// Without an eventId nothing is queried, callBack never runs, and triger stays false, so
		// the Facebook button does nothing.
		if(eventId != null) {
			DBHelper dbh = new DBHelper(EventDescriptionActivity.this);
			SQLiteDatabase db = dbh.getWritableDatabase();
			String sqlQuery = "select json_item from tableEvents where event_id = ? and language = ?;";
			Cursor c = db.rawQuery(sqlQuery, new String[] { eventId,
					String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage()) });

			// parseToJsonArray closes the cursor itself and triggers callBack before the helper is
			// closed here.
			parseToJsonArray(c);
			dbh.close();
		}

	}
	/**
	 * Parses the value of each column of each row as a JSON object into one array. Values that are
	 * not valid JSON are logged and skipped, and a null cursor gives an empty array. Because the
	 * query selects only json_item, each matching row adds at most one element.
	 */
	private void parseToJsonArray(Cursor c){
		String str = null;
		JSONArray resultQ = new JSONArray();
		if(c != null){
			if (c.moveToFirst()) {
				do {
					for (String cn : c.getColumnNames()) {
						str = c.getString(c.getColumnIndex(cn));
						try {
							resultQ.put(new JSONObject(str));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}else{
			Log.d("DB", "Cursor is null");
		}
		
		// Runs even when the array is empty; callBack's getJSONObject(0) then throws and returns
		// before the screen is filled.
		callBack(resultQ);
	}

	/**
	 * The back button gets its listener in initView instead, since it is not kept in a field.
	 */
	private void setOnClickListener() {
		map.setOnClickListener(this);
		webSite.setOnClickListener(this);
		call.setOnClickListener(this);
		fbShared.setOnClickListener(this);
		twShared.setOnClickListener(this);
		ambassadorImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mapButton:
			// Sends the event title as the marker text with its coordinates, plus the mood, event
			// id and the incoming cityid, and sets the "map" extra to "event".
			Intent intent = new Intent(this, MapContentActivity.class);
			intent.putExtra("marker", eventTitleString).putExtra("lat", lat)
					.putExtra("lng", lng);
			intent.putExtra("map", "event")
			.putExtra("mood", mood).putExtra("eventId", eventId).putExtra("cityid", inputIntent.getStringExtra("cityid"));
			startActivity(intent);
			break;
		case R.id.webSiteButton:
			try {
			Intent intent2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://" + webSiteURL));
			startActivity(intent2);
			} catch (Exception ex) {
				
			}
			break;
		case R.id.callButton:
			if (callNumber != null) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent3 = new Intent(Intent.ACTION_DIAL);
				intent3.setData(Uri.parse("tel:" + callNumber));
				startActivity(intent3);
			}
			break;
		case R.id.ambassadorImage:
			if(!ambassadorId.equals("")) {
				// Passes the Ambassador built in getAmbassador; FLAG_ACTIVITY_SINGLE_TOP reuses
				// that activity if it is already on top of the stack.
				startActivity(new Intent(this, AmbassadorDescriptionActivity.class).putExtra("ambassador", ambassadorEvent).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			} 
			break;

		case R.id.twitterSharedBtn:
			// share link with twitter if internet available
			if(ConnectionDetection.isConnectingToInternet(this)){
				// A new TwitterAPI is created on each connected click and kept in api for
				// onBackPressed.
				api = new TwitterAPI(this);
				// A missing or empty link shows a message and nothing is posted. After a post starts,
				// the button is hidden and the back key is routed to close the Twitter web view.
				if(webSiteURL == null || webSiteURL.equals("")) {
					Toast.makeText(this, R.string.br_link, Toast.LENGTH_SHORT).show();
				} else {
					api.shareLink(webSiteURL, eventTitleString );
					twShared.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					trigerBackButton = true;
				}
			} else{
				Toast.makeText(getApplicationContext(), "Check your internet connection.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.facebookSharedBtn:
			// Clicks before callBack has finished are ignored.
			if (triger) {
			 // Start a new facebook session to manage requests and responses according to state
			if (ConnectionDetection.isConnectingToInternet(this)) {
				createSession(savedInstanceStates);
			} else{
				Toast.makeText(getApplicationContext(), "Check your internet connection.", Toast.LENGTH_SHORT).show();
			}
			}
			break;
		case R.id.backbtn:
			finish();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// showErrorDialog passes RECOVERY_DIALOG_REQUEST too, so the YouTube player is
		// reinitialised after the recovery dialog.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			mediaPagerAdapter.reinitYoutube();
		} else if(requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}	
		// Results are forwarded to the superclass and to the active Facebook session only when an
		// Intent came back.
		if (data != null) {			
			super.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	/**
	 * Counts feed post failures that returned no graph object since the last sharingFB call; it is
	 * static, so it is shared by every instance of this activity.
	 */
	static int check = 0;
	// fbshared method
		private void sharingFB() {
			check = 0;
			final Session session = Session.getActiveSession();
			if (session != null) {
				// requests for publishing
				progressBar.setVisibility(View.VISIBLE);
				fbShared.setVisibility(View.GONE);
				// description facebook only 230
				postParams = new Bundle();
				postParams.putString("name",
						stringUtilTextLength(description.toString()));
				Log.d("fb", "description : " + stringUtilTextLength(description.toString()));
				// city name
				postParams.putString("caption", city);
				Log.d("fb", "city : " + city);
				// opens an web site
				postParams.putString("link", webSiteURL);
				Log.d("fb", "webSiteURL : " + webSiteURL);
				// link to image
				postParams.putString("picture", eventImageUrl);
				Log.d("fb", "eventImageUrl : " + eventImageUrl);
				
				feedCallback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response != null) {
							if (response.getGraphObject() != null) {
								FacebookRequestError er = response.getError();
								if(er != null) {
									Toast.makeText(getApplicationContext(), er.getErrorMessage(), Toast.LENGTH_SHORT).show();
									
								} else {
									EventDescriptionActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progressBar
											.setVisibility(View.GONE);
											fbShared.setVisibility(View.VISIBLE);

										}
									});
							
									Toast.makeText(getApplicationContext(), getString(R.string.post_suc) ,
											Toast.LENGTH_LONG).show();
									// Removing statusCallback means later state changes of this
									// session no longer call sharingFB and post again.
									session.removeCallback(statusCallback);
									// A post enters the competition: the user's profile is stored
									// for GoodLuckActivity, which sends it to the server.
									Request meRequest = Request.newMeRequest(session,
											new Request.GraphUserCallback() {
										@Override
										public void onCompleted(GraphUser user, Response response) {
											if (user != null) {
												SwissCitiesAplication.saveUserInfo(
														EventDescriptionActivity.this, user.getId(),
														user.getFirstName(), user.getLastName(),
														(String) user.getProperty("gender"),
														user.getLocation() == null ? null
																: user.getLocation().getName(),
														user.getBirthday(),
														(String) user.getProperty("email"));
												startActivity(new Intent(EventDescriptionActivity.this,
														GoodLuckActivity.class));
											}
										}
									});
									new RequestAsyncTask(meRequest).execute();
								}
							} else {
								check++;
								// Trace: first failure makes check 1 and calls secondShared; if
								// the retry fails the same way, check becomes 2 and the error
								// message is shown instead of another retry.
								if (response.getError().getErrorCode() == -1
										|| response.getError().getErrorCode() == 200) {
									if (check > 1) {
										EventDescriptionActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														progressBar
																.setVisibility(View.GONE);
														fbShared.setVisibility(View.VISIBLE);

													}
												});
										Log.d("my",
												"getErrorMessage : "
														+ response.getError()
																.getErrorMessage()
														+ "\n getError: "
														+ response.getError());
										Toast.makeText(getApplicationContext(),
												"There's something wrong with Facebook, please try again later." ,
												Toast.LENGTH_SHORT).show();
									} else {
										secondShared();
									}
								} else {
									EventDescriptionActivity.this
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													progressBar
															.setVisibility(View.GONE);
													fbShared.setVisibility(View.VISIBLE);

												}
											});
									Log.d("my",
											"getErrorMessage : "
													+ response.getError()
															.getErrorMessage()
													+ "\n getError: "
													+ response.getError());
									Toast.makeText(getApplicationContext(),
											"There's something wrong with Facebook, please try again later.",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				};
				
				// The request is built with the same params and callback that secondShared reuses.
				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, feedCallback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}

		}
	
	/**
	 * Text of 230 characters or more is cut to its first 226 characters (230 minus 3 for the dots
	 * minus 1), trimmed, and given "..." at the end, so a 300-character description becomes at
	 * most 229 characters. A 229-character text is returned unchanged.
	 */
	private String stringUtilTextLength(String text) {
		int limitCharacters = 230;
		if (text.length() >= limitCharacters) {
			String points = "...";
			String sum = text.substring(0, limitCharacters - points.length() - 1).trim();
			sum += points;

			return sum;
		} else {
			
			return text;
		}
	}
	
	/**
	 * Reuses the postParams and feedCallback fields, so it only works after sharingFB has set both.
	 * The retry goes through the same callback, which is how the check counter reaches 2.
	 */
	protected void secondShared() {
		Session session = Session.getActiveSession();
		if (session != null) {
			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, feedCallback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the disconnect in onStop, so the Plus client is connected only while the
		// activity is visible.
		mPlusClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	/**
	 * Looks up every view used later; the ambassador image and name start hidden, and
	 * getAmbassador shows them once an ambassador row is found.
	 */
	private void initView() {		
		cityTitle = (TextView) findViewById(R.id.cityTitle);
		
		eventTitle = (TextView) findViewById(R.id.eventTitleRed);

		// The description goes into the view whose id is eventTitle, while the event name goes
		// into eventTitleRed.
		eventDescriptionView = (TextView) findViewById(R.id.eventTitle);
		eventType = (TextView) findViewById(R.id.eventType);
		eventType.setVisibility(View.VISIBLE);
		map = (Button) findViewById(R.id.mapButton);
		webSite = (Button) findViewById(R.id.webSiteButton);
		call = (Button) findViewById(R.id.callButton);
		btnSpaceHolder = findViewById(R.id.btn_empty_sapce);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		fbShared = (ImageButton)findViewById(R.id.facebookSharedBtn);
		twShared = (ImageButton)findViewById(R.id.twitterSharedBtn);
		pager = (ViewPager) findViewById(R.id.pager);
		dotLayout = (LinearLayout) findViewById(R.id.imageDotLayout);
		ambassadorImage = (ImageView) findViewById(R.id.ambassadorImage);
		ambassadorImage.setVisibility(View.GONE);
		ambassadorNameView = (TextView) findViewById(R.id.textViewambAssadorName);
		ambassadorNameView.setVisibility(View.GONE);
		ImageView backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
	}

	@Override
	public void callBack(JSONArray ar) {
		if (ar != null) {
			JSONObject c = null;
			try {
				// Only the first row is used; other matches for the same event and language are
				// ignored. No row, or a missing key, throws JSONException, which skips the whole
				// screen update.
				c = ar.getJSONObject(0);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			
			try {
				// Keys are read in order; a missing key throws to the outer catch, leaving earlier
				// fields set and the UI runnable never posted.
				city = c.getString("city_name");
				mood = c.getString("mood_name");

				// MoodType.getMoodId returns -1 for an unknown mood, which leaves mood empty
				// instead of looking up a string resource.
				int id_Mood = MoodType.getMoodId(mood);
				if(id_Mood != -1){
					mood = getString(id_Mood);
				} else {
					mood = "";
				}
				
				// The stored description is HTML and is kept as the styled text that Html.fromHtml
				// returns.
				description = Html.fromHtml(c.getString("description"));
				eventName = c.getString("event_name");
				lat = c.getJSONObject("coordinates").getDouble("latitude");
				lng = c.getJSONObject("coordinates").getDouble("longitude");
				eventTitleString = c.getString("event_name");
				// imagesJsonArray and contact are final so the runnable below can use them.
				final JSONArray imagesJsonArray = c.getJSONArray("images");
				eventTypeString = c.getString("type");
				ambassadorId = c.getString("ambassador_id");
				ambassadorName =c.getString("ambassador_name");
				final JSONObject contact = c.getJSONObject("contact");

			runOnUiThread(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {

					// The ambassador query runs inside the runnable on the UI thread, and
					// getAmbassador then shows the image and name.
					if(!ambassadorId.equals("")) {
						DBHelper dbh = new DBHelper(EventDescriptionActivity.this);
						SQLiteDatabase db = dbh.getWritableDatabase();
						String sqlQuery = "select json_item from tableAmbassadors where ambassador_id = ? and language = ?;";
						Cursor c = db.rawQuery(sqlQuery, new String[] { ambassadorId,
								String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage()) });
						parseToJsonArrayAmbassador(c);
						dbh.close();
						
						
						
					}
					// The header shows the mood only when the "showMood" extra equals "showMood";
					// otherwise it shows the city name.
					if(inputIntent.getStringExtra("showMood") != null && inputIntent.getStringExtra("showMood").equals("showMood")){
						cityTitle.setText(mood);
					}
					else{
						cityTitle.setText(city);
					}
												
					eventTitle.setText(eventName);
					
					eventDescriptionView.setText(description);
					if (!eventTypeString.equals("")) {
						eventType.setText(eventTypeString);						
					} else {
						eventType.setText("");
					}
					try {
							
						// phone is read before web; if the phone key is missing, the exception
						// skips the web lookup, the button hiding and setViewPager.
						callNumber = contact.getString("phone");
						webSiteURL = contact.getString("web");						
						Log.d("my", callNumber + " / " + webSiteURL);
						
						if(callNumber.equals("")) {
							// INVISIBLE keeps the call button's space in the row, whereas the
							// website button below is removed and replaced by btnSpaceHolder.
							call.setVisibility(View.INVISIBLE);
						} 
						if(webSiteURL.equals("")) {
							webSite.setVisibility(View.GONE);
							btnSpaceHolder.setVisibility(View.VISIBLE);
						}	
						setViewPager(imagesJsonArray);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Set even when the contact block failed, because that JSONException is caught
					// inside this runnable.
					triger = true;
				
				}

				// Same row-to-JSON conversion as parseToJsonArray, but for the ambassador query;
				// it closes the cursor and passes the result to getAmbassador.
				private void parseToJsonArrayAmbassador(Cursor c){
					String str = null;
					JSONArray resultQ = new JSONArray();
					if(c != null){
						if (c.moveToFirst()) {
							do {
								for (String cn : c.getColumnNames()) {
									str = c.getString(c.getColumnIndex(cn));
									try {
										resultQ.put(new JSONObject(str));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} while (c.moveToNext());
						}
						c.close();
					}else{
						Log.d("DB", "Cursor is null");
					}
					
					    getAmbassador(resultQ);

				}
			});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();
		}
		super.callBack(ar);

	}

	/**
	 * Adds one dot per media item and collects the image and video URLs into parallel arrays with
	 * the same index. Each item needs both keys; a missing one throws to the caller's catch before
	 * the adapter is set.
	 */
	private void setViewPager(JSONArray imagesJsonArray) throws JSONException {
		int length = imagesJsonArray.length();
		String[] imageUrls = new String[length];
		String[] videoUrls = new String[length];

		this.dotImageViews = new ImageView[length];

		for (int i = 0; i < length; i++) {
			this.dotImageViews[i] = new ImageView(this);

			if (i == currentPosition) {
				this.dotImageViews[i].setImageResource(R.drawable.shape_red);
			} else {
				this.dotImageViews[i].setImageResource(R.drawable.shape_empty);
			}
			
			this.dotLayout.addView(dotImageViews[i]);
			
			JSONObject itemJson = imagesJsonArray.getJSONObject(i);
			
			imageUrls[i] = itemJson.getString("image_url");
			videoUrls[i] = itemJson.getString("video_url");
		}
		
		mediaPagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), imageUrls, videoUrls);
		pager.setAdapter(mediaPagerAdapter);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (dotImageViews != null) {
					// Moving from page 0 to page 2 empties dot 0 and colours dot 2, then stores 2
					// as the new current position.
					dotImageViews[currentPosition].setImageResource(R.drawable.shape_empty);
					dotImageViews[position].setImageResource(R.drawable.shape_red);
				}
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		}); 

		
	}
	
	/**
	 * Three cases. With no active session and a saved login, it rebuilds an AccessToken from
	 * preferences and opens it. With an active session, it reopens it through openActiveSession
	 * with the login UI allowed. Otherwise it restores a session from the saved state or creates
	 * one, then opens it for read when a token is already loaded. In every opening path
	 * statusCallback receives the state changes.
	 */
	public void createSession(Bundle savedInstanceState) {		
		
		Session session = Session.getActiveSession();
		if (session == null && isFbLoginin) {
			 String token = prefs.getString("access_token", null);
			 // A missing expires_in gives 0, and the same value is used for both dates passed to
			 // createFromExistingAccessToken.
			 long expiresInMilis = prefs.getLong("expires_in", 0);
			 AccessToken accessToken = AccessToken
	                 .createFromExistingAccessToken  
	                 (token,new Date(expiresInMilis),
	                		 new Date(expiresInMilis),
	                		 AccessTokenSource.FACEBOOK_APPLICATION_NATIVE,
	                		 Arrays.asList(prefs.getString("PREF_FB_PERMISSION", "")));
			 session = new Session(this);
			 
			 Session.openActiveSessionWithAccessToken(this, accessToken, statusCallback);
			
		}else if (session != null){
			Session.setActiveSession(session);
			Session.openActiveSession(this, true, statusCallback);

		} else {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			} else if (!session.isClosed()) {

				// Inside this branch isClosed() is false, so only an opened session goes to
				// openActiveSession; any other state opens for read.
				if (session.isOpened() || session.isClosed()) {
					Session.openActiveSession(this, true, statusCallback);
				} else {
					session.openForRead(new Session.OpenRequest(this)
							.setCallback(statusCallback));
				}

			}
		}

	}

	/**
	 * On OPENED it requests publish_actions when isSubsetOf reports it missing, saves the session,
	 * then calls sharingFB in the same call, without waiting for the permission request to finish.
	 * OPENING shows a login prompt, and CLOSED_LOGIN_FAILED clears the stored token information.
	 */
	class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.equals(SessionState.OPENED)) {
				List<String> permissions = session.getPermissions();
				List<String> PERMISSIONS = Arrays
						.asList("publish_actions");
				if (!isSubsetOf(PERMISSIONS, permissions)) {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							EventDescriptionActivity.this, PERMISSIONS);
					session.requestNewPublishPermissions(newPermissionsRequest);
				}
				SwissCitiesAplication.saveFbSession(EventDescriptionActivity.this, session);
				sharingFB();
			}
			
			if (state.equals(SessionState.OPENING)) {
				Toast.makeText(getApplicationContext(), "Please, enter Facebook. ",
						Toast.LENGTH_SHORT).show();
			}

			if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
				session.closeAndClearTokenInformation();
			}

		}

	}

	// gplus
	@Override
	public void onConnected(Bundle connectionHint) {
		// Connected: mPlusClient can be used to access Google APIs on behalf of the user.
	     mConnectionProgressDialog.dismiss();
	     // Shows the connected Google account name.
	     String accountName = mPlusClient.getAccountName();
	     Toast.makeText(this, accountName + " is connected.", Toast.LENGTH_LONG).show();      
		
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * A resolution is attempted only while the sign-in dialog is showing and the result offers
	 * one; either way the result is kept in mConnectionResult, which onActivityResult clears after
	 * a successful resolution.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The connection to Google Play services failed.
        
        if (mConnectionProgressDialog.isShowing()) {
            // While signing in, start to resolve the connection error.
            if (result.hasResolution()) {
                try {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mPlusClient.connect();
                }
            }
        }
        // Save the result.
        mConnectionResult = result;
		
	}
	/**
	 * Assigned on each Twitter click; onBackPressed uses it only while trigerBackButton is true,
	 * which is set after the assignment.
	 */
	TwitterAPI api;
	@Override
	public void ScharingCallBack(String str) {
		
		super.ScharingCallBack(str);
		trigerBackButton = false;
		if(str.equals("twitterError")){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(EventDescriptionActivity.this, "Post not successful.", Toast.LENGTH_LONG).show();
					twShared.setVisibility(View.VISIBLE);
					progressBar
					.setVisibility(View.GONE);

				}
			});
		}
		if(str.equals("twitterOk")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {


					twShared.setVisibility(View.VISIBLE);
					progressBar
					.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * Using RECOVERY_DIALOG_REQUEST lets onActivityResult reinitialise the YouTube player after
	 * the dialog closes.
	 */
	public void showErrorDialog(YouTubeInitializationResult error) {
		error.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		
	}

	/**
	 * Builds an Ambassador from the first row and then shows its image and name. A missing key
	 * stops filling the remaining fields, but the image and name are still shown with what was
	 * read; the image URL stays "" if its key is missing. It is reached from callBack's UI
	 * runnable, so runOnUiThread here runs at once.
	 */
	protected void getAmbassador(JSONArray result) {
		final String urlImage;
		if (result != null) {
			JSONObject c = null;
			try {
				c = result.getJSONObject(0);
			} catch (JSONException e) {
				// No stored ambassador: the image and name stay hidden.
				e.printStackTrace();
				return;
			}
			String imageAmbassadorURL = "";
			try {
				imageAmbassadorURL = c.getString("ambassador_image_url");
				ambassadorEvent = new Ambassador();
				ambassadorName = c.getString("ambassador_name");
				ambassadorEvent.setName(ambassadorName);
				ambassadorEvent.setCity(c.getString("city_name"));
				ambassadorEvent.setProf(c.getString("ambassador_profession"));
				ambassadorEvent.setAge(Integer.parseInt(c.getString("ambassador_age")));
				ambassadorEvent.setUrlImage(imageAmbassadorURL);
				ambassadorEvent.setAmbassadorId(c.getInt("ambassador_id"));
				ambassadorEvent.setUrlBigImage(c.getString("ambassador_big_image_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A final copy so the runnable can load the image.
			urlImage = imageAmbassadorURL;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					im.loadImage(urlImage, ambassadorImage);
					ambassadorNameView.setText(ambassadorName);
					ambassadorImage.setVisibility(View.VISIBLE);
					ambassadorNameView.setVisibility(View.VISIBLE);

				}
			});
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG)
					.show();
		}

	}
	/**
	 * Ids 1 to 7 pick a city background, and any other number keeps the generic bg_cities. A
	 * non-numeric id throws NumberFormatException from parseInt.
	 */
	private void setBackgroundDrawable(String city_id){
		Drawable drawable = null;
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.eventD);
		drawable = getResources().getDrawable(R.drawable.bg_cities);
		switch (Integer.parseInt(city_id)) {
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
		
		// setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rLayout.setBackground(drawable);
		} else {
			rLayout.setBackgroundDrawable(drawable);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// While a Twitter post is open, back closes its web view and restores the share button
		// instead of leaving the screen.
		if (trigerBackButton) {
			api.removeWebView();
			trigerBackButton = false;
			twShared.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
	      } else {
	        finish();
	      }
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Any exception while unbinding, including from a missing root view, is caught so
			// destruction continues.
			unbindDrawables(findViewById(R.id.layoutSocialRoot));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();

	}
	
	/**
	 * Walks the view tree depth first, detaching each background's callback and removing a group's
	 * children only after they have been unbound.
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
