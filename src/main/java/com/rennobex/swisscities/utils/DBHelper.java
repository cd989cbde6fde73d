/*
 * Creates and versions the local SQLite database "CityLocals", which caches four tables: cities,
 * events, ambassadors and rewards. Every table has an autoincrement id, a json_item text column
 * and a language column, plus its own fields. Raising VERSION_DB makes SQLiteOpenHelper call
 * onUpgrade. onUpgrade clears the "updateTime" preferences, drops all four tables and rebuilds
 * them through onCreate, so every cached row is lost on any schema change.
 */
package com.rennobex.swisscities.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    
    /**
     * Held so onUpgrade can open the "updateTime" preferences, since the SQLiteOpenHelper
     * callbacks receive only the database.
     */
    private Context context;
    
    /**
     * Schema version handed to SQLiteOpenHelper; raising it, for example from 7 to 8, triggers
     * onUpgrade on the next open and wipes the cache.
     */
    private static final int VERSION_DB = 7;

    /**
     * These match column names in the schema below: "type" exists only in tableEvents, while
     * "language" exists in all four tables.
     */
    public static final String TYPE_VALUE = "type";
    public static final String LANGUAGE_VALUE ="language";
    

    public DBHelper(Context context) {
        // A null cursor factory makes queries return the default SQLite cursors.
        super(context, "CityLocals", null, VERSION_DB);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("db", "--- onCreate database ---");        
        // Each string holds only the column list of one table, and its leading space lets execSQL
        // append it straight after the table name. Only date and date_added are integers; ids,
        // coordinates and URLs are all stored as text.
        String tableNameInsEvents   = " (id integer primary key autoincrement,"
                                    + "json_item text,"
                                    + "event_id text,"
                                    + "event_name text,"
                                    + "address text,"
                                    + "web text,"
                                    + "phone text,"
                                    + "longitude text,"
                                    + "latitude text,"
                                    + "mood_name text,"
                                    + "city_id text,"
                                    + "city_name text,"
                                    + "ambassador_id text,"
                                    + "ambassador_name text,"
                                    + "image_url_1 text,"
                                    + "image_url_2 text,"
                                    + "image_url_3 text,"
                                    + "images text,"
                                    + "description text," 
                                    + "date integer," 
                                    + "date_added integer,"
                                    + "type text,"
                                    + "language text);";
        
        String tableNameInsAmbassador   = " (id integer primary key autoincrement,"
                                        + "ambassador_id text,"
                                        + "json_item text,"
                                        + "ambassador_name text,"
                                        + "ambassador_age text,"
                                        + "city_name text,"
                                        + "ambassador_profession text,"
                                        + "ambassador_description text,"
                                        + "ambassador_image_url text,"
                                        + "ambassador_big_image_url text," 
                                        + "language text);";
        
        String tableNameInsRewards   = " (id integer primary key autoincrement,"
                                        + "json_item text,"
                                        + "reward_id text,"
                                        + "reward_title text,"
                                        + "reward_headline text,"
                                        + "reward_type text,"
                                        + "reward_body text,"
                                        + "reward_description text,"
                                        + "reward_intro text,"
                                        + "reward_image_url text,"
                                        + "language text);";
    
        String tableNameInsCitis   = " (id integer primary key autoincrement,"
                                    + "json_item text,"
                                    + "city_id text,"
                                    + "city_name text,"
                                    + "city_tittle_image_url text," 
                                    + "language text);";        

        // "if not exists" lets this run on a database that already has some of the tables: the
        // missing ones are created and no error is raised.
        db.execSQL("create table if not exists tableCities" + tableNameInsCitis);
        db.execSQL("create table if not exists tableEvents" + tableNameInsEvents);
        db.execSQL("create table if not exists tableAmbassadors" + tableNameInsAmbassador);
        db.execSQL("create table if not exists tableRewards" + tableNameInsRewards);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // If DB was changed - reset update time
        if (newVersion > oldVersion) {
            // commit() writes synchronously, so every "lastUpdate_" + language expiry is gone from
            // "updateTime" before the tables are dropped, and the next start downloads again.
            SharedPreferences spref = context.getSharedPreferences("updateTime",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = spref.edit();
            edit.clear();
            edit.commit();
        }
        // The drops run outside the version check, so every upgrade empties the cache; onCreate
        // then recreates the same four tables with the current columns.
        db.execSQL("DROP TABLE IF EXISTS tableEvents");
        db.execSQL("DROP TABLE IF EXISTS tableCities");
        db.execSQL("DROP TABLE IF EXISTS tableAmbassadors");
        db.execSQL("DROP TABLE IF EXISTS tableRewards");
        onCreate(db);
    }

}
