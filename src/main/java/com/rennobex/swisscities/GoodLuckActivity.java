/*
 * Shows the good-luck screen, whose two text views have clickable links, and on creation posts the
 * user's stored Facebook profile to the server in the background as a competition entry.
 * postDataToServer builds the request map from shared preferences and passes it to
 * PostUserDataTask, whose result is never read. The back button and the system back key both bring
 * the mood screen forward and finish this screen. onDestroy unregisters the activity and detaches
 * drawables from the view tree.
 */
package com.rennobex.swisscities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.swisscities.api.SwissApiWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Make UI for a Good Luck Activity.
 */
public class GoodLuckActivity extends MainActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Register activity in ActivityMemoryManager
		ActivityMemoryManager.pushActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_luck);
		TextView goodLuck = (TextView) findViewById(R.id.link_text);
		// LinkMovementMethod lets the user follow links in this text.
		goodLuck.setMovementMethod(LinkMovementMethod.getInstance());
		TextView textView03 = (TextView) findViewById(R.id.textView03);
		textView03.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		// Runs on every creation, so a recreated activity posts the data again.
		postDataToServer();
	}

	/**
	 * Reads the Facebook profile fields saved in "shared_preferences". Only keys that are present
	 * are sent, while "competition" is always sent as "YES".
	 */
	protected void postDataToServer() {

        SharedPreferences mPref = getSharedPreferences("shared_preferences", MODE_PRIVATE);
        String fbId = mPref.getString("PREF_FB_ID", null);
        String userFirstName = mPref.getString("PREF_FB_FIRST_NAME", null);
        String userLastName = mPref.getString("PREF_FB_LAST_NAME", null);
        String userGender = mPref.getString("PREF_FB_GENDER", null);
        String userCityCountry = mPref.getString("PREF_FB_CITY_COUNTRY", null);
        String birthdate = mPref.getString("PREF_FB_BIRTHFATE", null);
        String email = mPref.getString("PREF_FB_EMAIL", null);
        
        Map <String, String> request = new HashMap <String, String>();
        
        if (fbId != null) {
            request.put("fb_user_id", fbId);
        }  
        
        if (userFirstName != null) {
            request.put("user_fname", userFirstName);
        }
        
        if (userLastName != null) {
            request.put("user_lname", userLastName);
        }
        
        if (userGender != null) {
            request.put("user_gender", userGender);
        }
        
        if (userCityCountry != null) {
            request.put("user_country_city", userCityCountry);
        }
        
        if (birthdate != null) {
            request.put("birthdate", birthdate);
        }
        
        if (email != null) {
            request.put("user_email", email);
        }

        request.put("competition", "YES");
        new PostUserDataTask().execute(request);
	}

	 /**
	  * Only the first map of the varargs is sent. The Boolean from SwissApiWrapper.postUser is
	  * returned, but no onPostExecute reads it.
	  */
	 private class PostUserDataTask extends AsyncTask<Map<String, String>, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Map<String, String>... request) {
				return SwissApiWrapper.postUser(request[0]);
			}
		};
		/**
		 * Click event on the button.
		 */
		public void onClick(View v) {
			Intent intent = null;

			switch (v.getId()) {
			case R.id.backbtn:
				intent = new Intent(GoodLuckActivity.this, MoodActivity.class);
				//Bring Mood activity to the front, clearing activities above it
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				GoodLuckActivity.this.finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onBackPressed() {
			Intent intent = new Intent(GoodLuckActivity.this, MoodActivity.class);
			// As the back button does: the mood screen in the stack is reused, not doubled.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
				  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			GoodLuckActivity.this.finish();			
			super.onBackPressed();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			//Delete activity from  ActivityMemoryManager 
			ActivityMemoryManager.removeActivity(this);
			
			// Exceptions, such as MainRelative being absent from the layout, are swallowed so that
			// destruction can finish.
			try {
				unbindDrawables(findViewById(R.id.MainRelative));
			} catch (Exception f) {

			}			
			// Only a hint to the runtime to collect garbage.
			System.gc();
		}
		
		/**
		 * Walks the tree depth-first. Each view's background loses its callback before its
		 * children are visited, and each group is emptied after its children are done.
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
