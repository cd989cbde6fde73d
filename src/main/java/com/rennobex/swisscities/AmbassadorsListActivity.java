/*
 * Shows the ambassadors stored for the current language as a list, and opens a detail screen for
 * the row the user taps. onCreate queries tableAmbassadors with the language as a bound parameter.
 * parseToJsonArray turns each stored value into a JSONObject and passes the array to callBack,
 * which builds Ambassador items, installs LazyAmbasadorsAdapter and then forwards to the
 * superclass callBack. The back button and the back key both start MoodActivity.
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

import com.rennobex.swisscities.adapter.LazyAmbasadorsAdapter;
import com.rennobex.swisscities.itemclass.Ambassador;
import com.rennobex.swisscities.utils.DBHelper;
import com.rennobex.swisscities.utils.LanguageCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbassadorsListActivity extends MainActivity implements View.OnClickListener {

	private ListView listViewAmbassador;
	private ImageView backbtn;
	/**
	 * Each instance keeps its own list, which its callBack replaces.
	 */
	private List<Ambassador> ambalist;
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityMemoryManager.pushBaseActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amba);
        pb = (ProgressBar)findViewById(R.id.progressBar1);
		listViewAmbassador= (ListView)findViewById(R.id.listView2);
		pb = (ProgressBar)findViewById(R.id.progressBar1);
		backbtn = (ImageView)findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
        
        DBHelper dbh = new DBHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        // The language is the String.valueOf form of whatever getLanguage returns, so it must
        // match the text stored in the language column.
        String language = String.valueOf(LanguageCase.getInstance(getApplicationContext()).getLanguage());
        String sqlQuery = "select json_item from tableAmbassadors where language = ?;";
        Log.d("req",sqlQuery);
        Cursor c = db.rawQuery(sqlQuery, new String[]{language});
        // This runs synchronously: callBack has already built and shown the list before
        // dbh.close() is reached.
        parseToJsonArray(c);
        dbh.close();
        
        ImageView amba = (ImageView)findViewById(R.id.ambassadortab);
        amba.setImageResource(R.drawable.ambassadors_pushed);
        amba.setClickable(false);

        listViewAmbassador=(ListView)findViewById(R.id.listView2);
	}
	
	/**
	 * Each column of each row must hold JSON object text; with the single json_item column this
	 * gives one entry per row. A value that fails to parse is skipped, so the array can hold fewer
	 * entries than there are rows. A null cursor or a cursor with no rows still passes a non-null,
	 * empty array to callBack.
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
	public void callBack(JSONArray arJ) {
		JSONObject c = null;
        // The list is replaced on every call, and the item click handler reads it by position, so
        // it must stay in step with the list the adapter was given.
        ambalist = new ArrayList<Ambassador>();
        if(arJ!= null){
			for (int i = 0; i < arJ.length(); i++) {
				try {
					c = arJ.getJSONObject(i);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
                Ambassador ambassador = new Ambassador();
                // If a key is missing, the setters before it have already run and the later ones
                // have not. The partly filled Ambassador is still added to the list.
                try {
					ambassador.setName(c.getString("ambassador_name"));
					ambassador.setCity(c.getString("city_name"));

					ambassador.setProf(c.getString("ambassador_profession"));
					// The age is stored as a string and parsed, so "27" becomes 27.
					ambassador.setAge(Integer.parseInt((c.getString("ambassador_age"))));
					ambassador.setUrlImage(c.getString("ambassador_image_url"));
					ambassador.setAmbassadorId((c.getInt("ambassador_id")));
                    ambassador.setUrlBigImage(c.getString("ambassador_big_image_url"));
                        } 	catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ambalist.add(ambassador);
			}
            // When called from onCreate this is already the main thread, so runOnUiThread runs the
            // block at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pb.setVisibility(View.GONE);
                    listViewAmbassador.setVisibility(View.VISIBLE);
                    listViewAmbassador.setAdapter(new LazyAmbasadorsAdapter(AmbassadorsListActivity.this, ambalist));
                    listViewAmbassador.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            Ambassador amb = ambalist.get(position);
                            Intent in = new Intent(AmbassadorsListActivity.this,
                                    AmbassadorDescriptionActivity.class).putExtra("ambassador", amb);
                            startActivity(in);
                        }
                    });
                }
            });

		}else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG).show();;
		}
		// The superclass callBack runs in both branches, after the list or the toast.
		super.callBack(arJ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			Intent inta = new Intent(getApplicationContext(),
					MoodActivity.class);
			startActivity(inta);
			break;
		}	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// MoodActivity is started after the superclass has handled the back key, so the back key
		// opens the mood screen.
		Intent inta = new Intent(getApplicationContext(),
				MoodActivity.class);
		startActivity(inta);
	}
	
}
