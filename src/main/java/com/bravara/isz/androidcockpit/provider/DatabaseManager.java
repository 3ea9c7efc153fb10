/*
 * Creates and versions the local SQLite database holding meter_data, sparziel_state, max_power,
 * co2_factor and forecast. On first open onCreate builds all five tables. Whenever the stored
 * schema version is lower than DATABASE_VERSION, onUpgrade drops every table and calls onCreate
 * again, so an upgrade throws away all stored data and does not migrate it. Verbose and warning
 * logging is switched by flags that are read once when the class loads.
 */
package com.bravara.isz.androidcockpit.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.MessageFormat;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = "DatabaseManager";
    
	/**
	 * Log.isLoggable is checked once at class load, so a changed log level takes effect only in a
	 * new process.
	 */
	private static final boolean LOGV = Log.isLoggable(LOG_TAG, Log.VERBOSE);
	private static final boolean LOGW = Log.isLoggable(LOG_TAG, Log.WARN);

    private static final String DATABASE_NAME = "meterdata.db";

    /**
     * Raising this number makes the next open run onUpgrade, which wipes all five tables; a stored
     * version higher than this goes to onDowngrade instead.
     */
    private static final int DATABASE_VERSION = 15;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper
     * #onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Tabelle für MDEntity erzeugen
    	if (LOGV) { 
    		Log.v(LOG_TAG, MessageFormat.format("Erzeuge Tabelle {0}", "meter_data")); 
    	}
        // AUTOINCREMENT keeps _id values from being reused after rows are deleted, and columns
        // typed NUMBER get NUMERIC affinity in SQLite. last_update is filled at insert time from
        // the device's local clock as text with milliseconds.
        db.execSQL("CREATE TABLE meter_data ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "vertrag TEXT NOT NULL, "
        		+ "time_of_measurement NUMBER NOT NULL, "
        		+ "time_of_measurement_locatime DATETIME NULL, "
        		+ "aggregation_level TEXT NOT NULL, "
        		+ "ht_energy_in_kwh NUMBER, "
        		+ "nt_energy_in_kwh NUMBER, "
        		+ "ht_cost_in_cents NUMBER, "
        		+ "nt_cost_in_cents NUMBER, "
        		+ "gp_cost_in_cents NUMBER, "
        		+ "last_update DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')) "
        		+ ")");
        
        // Tabelle für SparzielState Repräsentation
        if (LOGV) { 
    		Log.v(LOG_TAG, MessageFormat.format("Erzeuge Tabelle {0}", "sparziel_state")); 
    	}
        db.execSQL("CREATE TABLE sparziel_state ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "from_time NUMBER NOT NULL, "
        		+ "until_time NUMBER NOT NULL, "
        		+ "energy_sparziel NUMBER, "
        		+ "energy_accumulated NUMBER, "
        		+ "energy_estimated NUMBER, "
        		+ "last_update DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')) "
        		+ ")");
        
        //Tabelle für den max. anfallenden Verbrauch.
        if (LOGV) { 
    		Log.v(LOG_TAG, MessageFormat.format("Erzeuge Tabelle {0}", "max_power")); 
    	}
        db.execSQL("CREATE TABLE max_power ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "time_of_measurement NUMBER NOT NULL, "
        		+ "value_in_watt NUMBER NOT NULL, "
        		+ "last_update DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')) "
        		+ ")");
        
        //Tabelle CO2Emissionsfaktor
        if (LOGV) { 
    		Log.v(LOG_TAG, MessageFormat.format("Erzeuge Tabelle {0}", "co2_factor")); 
    	}
        db.execSQL("CREATE TABLE co2_factor ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "co2_gramm_je_kwh NUMBER NOT NULL, "
        		+ "from_time NUMBER NOT NULL, "
        		+ "until_time NUMBER NOT NULL, "
        		+ "last_update DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')) "
        		+ ")");
        
        //Tabelle ForecastDataEntity
        if (LOGV) { 
    		Log.v(LOG_TAG, MessageFormat.format("Erzeuge Tabelle {0}", "forecast")); 
    	}
        db.execSQL("CREATE TABLE forecast ("
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "vertrag TEXT NOT NULL, "
        		+ "interval_start_time NUMBER NOT NULL, "
        		+ "aggregation_level TEXT NOT NULL, "
        		+ "cost_in_euro NUMBER, "
        		+ "energy_in_kwh NUMBER, "
                + "last_update DATETIME NOT NULL DEFAULT (strftime('%Y-%m-%dT%H:%M:%fZ', 'now','localtime')) "
        		+ ")");

    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper
     * #onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if (LOGW) { 
    		Log.w(LOG_TAG, MessageFormat.format("Aktualisiere Datenbank von Version {0} auf {1}; Vorhandene Daten gehen verloren", 
    				oldVersion, newVersion)); 
    	}
        // IF EXISTS lets each drop succeed even when an older schema lacked that table.
        db.execSQL("DROP TABLE IF EXISTS meter_data");
        db.execSQL("DROP TABLE IF EXISTS sparziel_state");
        db.execSQL("DROP TABLE IF EXISTS max_power");
        db.execSQL("DROP TABLE IF EXISTS co2_factor");
        db.execSQL("DROP TABLE IF EXISTS forecast");

        // Rebuilding through onCreate gives an upgraded database the same schema as a fresh
        // install.
        onCreate(db);
    }
}
