/*
 * Serves five kinds of meter data from a local SQLite cache and refills that cache from the web
 * backend when it is stale. query maps a content URI to a table and a backend request Intent, then
 * reads the table. When no rows match, their last_update is not today, the user asked for a
 * reload, or a daily range has fewer rows than days, it deletes the matching rows, fires the
 * backend request and requeries. The backend or the demo generator answers through handleCallback,
 * which bulk-inserts the rows into the table that the same URI selects. truncateAll empties every
 * table in MeterDataContract.ALL_TABLES in one transaction.
 */
package com.bravara.isz.androidcockpit.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.service.handler.HandlerException;
import com.bravara.isz.androidcockpit.util.ParserUtils;

import java.text.MessageFormat;
import java.util.List;

public class MeterDataProvider implements BulkInsertable, CallbackAdapter {

    private static final String LOG_TAG = "MeterDataProvider";

    /**
     * Both flags are computed once when the class loads, so changing the log level later has no
     * effect on them.
     */
    private static final boolean LOGE = Log.isLoggable(LOG_TAG, Log.ERROR);

    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    /**
     * Match codes returned by uriMatcher; query and bulkInsert each use them to pick the same
     * table name for a URI.
     */
    private static final int SPARZIEL_STATE = 2;

    private static final int MAX_POWER_CURRENT_MONTH = 3;

    private static final int CO2_FACTOR = 4;

    private static final int AGGREGATION_COLLECTION = 1;

    private static final int FORECAST = 5;

    private static final UriMatcher uriMatcher;

    static {
        // A URI that matches none of these yields NO_MATCH, which reaches the default branch and
        // throws IllegalArgumentException in both query and bulkInsert.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.bravara.isz.meterdataprovider", "sparzielstate", SPARZIEL_STATE);
        uriMatcher.addURI("com.bravara.isz.meterdataprovider", "maxpowercurrentmonth", MAX_POWER_CURRENT_MONTH);
        uriMatcher.addURI("com.bravara.isz.meterdataprovider", "co2factor", CO2_FACTOR);
        uriMatcher.addURI("com.bravara.isz.meterdataprovider", "meterdata", AGGREGATION_COLLECTION);
        uriMatcher.addURI("com.bravara.isz.meterdataprovider", "forecast", FORECAST);
    }

    /**
     * Reads go through getReadableDatabase and writes through getWritableDatabase on this helper.
     */
    private SQLiteOpenHelper mDatabaseManager;

    /**
     * Passed on to backend or demo requests issued from query.
     */
    private Context mContext;

    public MeterDataProvider(Context context) {
        mContext = context;
        mDatabaseManager = new DatabaseManager(context);
    }

    /**
     * bIsUserAction true forces a refresh even when the cached rows are from today. The returned
     * cursor belongs to the caller; if a RuntimeException escapes, the cursor is closed here
     * before rethrowing.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            boolean bIsUserAction) {

        if (LOGD) {
            Log.d(LOG_TAG, "Abfrage erfolgt: " + uri.toString());
        }
        
        
        SQLiteDatabase db = mDatabaseManager.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // The extras of msg become placeholder values that WebbackendAdapter substitutes into the
        // request template.
        Intent msg = new Intent();
        String table;
        // -1 means no expected row count; only daily aggregation sets one.
        int recordCount = -1;

        switch (uriMatcher.match(uri)) {
            case SPARZIEL_STATE:
                table = "sparziel_state";
                msg.putExtra(WebbackendAdapter.REQUEST_CODE, R.string.req_getSparzielState);
                break;
            case MAX_POWER_CURRENT_MONTH:
                table = "max_power";
                msg.putExtra(WebbackendAdapter.REQUEST_CODE, R.string.req_getMaxPowerCurrentMonth);
                break;
            case CO2_FACTOR:
                table = "co2_factor";
                msg.putExtra(WebbackendAdapter.REQUEST_CODE, R.string.req_getCO2Factor);
                break;
            case AGGREGATION_COLLECTION:
                table = "meter_data";
                msg.putExtra(WebbackendAdapter.REQUEST_CODE, R.string.req_getAggregationsDates);
                // For meterdata and forecast, selectionArgs must hold at least three entries:
                // aggregation level, start and end, with start and end given as millisecond
                // timestamps.
                msg.putExtra(WebbackendAdapter.AGGREGATION_LEVEL, selectionArgs[0]);
                msg.putExtra(WebbackendAdapter.START_DATE, selectionArgs[1]);
                msg.putExtra(WebbackendAdapter.END_DATE, selectionArgs[2]);
                
                // daily aggregation: one record per day of the requested range is expected
                if("D".equals(selectionArgs[0])) {
                    // Example: start 0 and end 172800000 (two days in ms) gives 2 + 1 = 3 expected
                    // rows, counting both end days; integer division drops any partial day.
                    Long difference = (Long.valueOf(selectionArgs[2]) - Long.valueOf(selectionArgs[1]));
                    difference = (difference / 1000 / 60 / 60 / 24) + 1;
                    recordCount = difference.intValue();
                    if(LOGD) {
                        Log.d(LOG_TAG, "Expected Aggregation Count: " + recordCount);
                    }
                }
                break;
            case FORECAST:
                table = "forecast";
                msg.putExtra(WebbackendAdapter.REQUEST_CODE, R.string.req_getForecast);
                msg.putExtra(WebbackendAdapter.AGGREGATION_LEVEL, selectionArgs[0]);
                msg.putExtra(WebbackendAdapter.START_DATE, selectionArgs[1]);
                msg.putExtra(WebbackendAdapter.END_DATE, selectionArgs[2]);
                break;
            default:
                throw new IllegalArgumentException("Unbekannte Uri " + uri);
        }

        qb.setTables(table);
        
        if(LOGD) {
            logQuery(projection, selection, selectionArgs, sortOrder, table, msg);
        }

        Cursor c;
        // No grouping or having clause; selection and selectionArgs filter the rows directly.
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // The null check matters because the sparzielstate, maxpowercurrentmonth and co2factor
        // URIs may be queried without arguments.
        if(LOGD && (selectionArgs != null) && "D".equals(selectionArgs[0])) {
            int cursorCount = c.getCount();
            Log.d(LOG_TAG, "Query Result Count: " + cursorCount);
        }
        try {

            if (c.moveToFirst()) {

                // Every cached table, and the projection, must include last_update; otherwise
                // getColumnIndexOrThrow throws and the catch block closes the cursor.
                int columnIndex = c.getColumnIndexOrThrow("last_update");
                long lastUpdate = ParserUtils.parseTime(c.getString(columnIndex));

                // data from today is kept unless the user forces a reload or expected records are missing
                if (DateUtils.isToday(lastUpdate) && (false == bIsUserAction)) {
                    if(recordCount <= -1 || recordCount == c.getCount()) {
                        return c;
                    }
                }

                // Removes exactly the rows the query selected, so the backend reply does not add
                // duplicates.
                int deleted = db.delete(table, selection, selectionArgs);
                // If requery fails, the old cursor is closed and a fresh one is built with the
                // same query.
                if (false == c.requery()) {
                    c.close();
                    c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                }
                if(LOGD) {
                    Log.d(LOG_TAG, MessageFormat.format("R[{0}]: Letztes Update zu alt. Lade Daten aus Backend {2} ({1} Datens\u00e4tze gel\u00f6scht)", 
                            msg.getIntExtra(WebbackendAdapter.REQUEST_CODE, -1), deleted, table));
                }
                
                // The reply comes back through handleCallback into bulkInsert; the requery below
                // picks up whatever rows have been inserted by the time it runs.
                issueBackendRequest(mContext, this, msg);
                c.requery();
            } else {
                if(LOGD) {
                    Log.d(LOG_TAG, MessageFormat.format("R[{0}]: Lade Daten aus Backend {1}", 
                            msg.getIntExtra(WebbackendAdapter.REQUEST_CODE, -1), table));
                }
                issueBackendRequest(mContext, this, msg);
                c.requery();
            }
            return c;
        }
        catch (RuntimeException e) {
            if (c != null) {
                c.close();
            }
            throw e;
        }
    }
    
    /**
     * Builds a readable SQL string for the debug log by replacing each ? in turn with the next
     * argument; the string is never executed, and projection must not be null.
     */
    private void logQuery(String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String table, Intent msg) {
        StringBuilder sb = new StringBuilder("select ");
        StringBuilder sb2 = new StringBuilder();
        for(int i = 0; i<projection.length; i++) {
            sb2.append(projection[i]);
            if(i+1 < projection.length) {
                sb2.append(", ");
            }
        }
        sb.append(sb2).append(" from ").append(table).append(" where ");
        if(selectionArgs != null) {
            for(int i = 0; i<selectionArgs.length; i++) {
                selection = selection.replaceFirst("\\?", selectionArgs[i]);
            }
        }
        sb.append(selection).append(" order by ").append(sortOrder);
        Log.d(LOG_TAG, MessageFormat.format("R[{0}]: Lade Daten aus DB: {1}", msg.getIntExtra(WebbackendAdapter.REQUEST_CODE, -1), sb));
    }

    /**
     * In demo mode, DemoDataGenerator answers through the same callback instead of the network.
     */
    private void issueBackendRequest(Context context, CallbackAdapter callback, Intent msg) {
        if (SessionCache.isDemoModeActive()) {
            DemoDataGenerator ddg = new DemoDataGenerator(this);
            ddg.generateDemoData(context, callback, msg);
        } else {
            WebbackendAdapter.executeRequest(context, callback, msg);
        }
    }

    /**
     * If any delete throws SQLException, it is logged and endTransaction runs without
     * setTransactionSuccessful, which rolls back every delete.
     */
    public void truncateAll() {
        if(LOGD) {
            Log.d(LOG_TAG, "truncateAll l\u00e4uft");
        }
        int i = 0;
        int deleted = 0;
        SQLiteDatabase db = mDatabaseManager.getWritableDatabase();
        try {
            db.beginTransaction();

            for (String table : MeterDataContract.ALL_TABLES) {
                i = db.delete(table, null, null);
                deleted += i;
            }

            db.setTransactionSuccessful();
            if(LOGD) {
                Log.d(LOG_TAG, MessageFormat.format("truncateAll hat {0} Datens\u00e4tze gel\u00f6scht", deleted));
            }
        }
        catch (SQLException e) {
            if (LOGE) {
                Log.e(LOG_TAG, "truncateAll fehlgeschlagen", e);
            }
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public int bulkInsert(Uri uri, List<ContentValues> values) {
        if(LOGD) {
            Log.d(LOG_TAG, "F\u00fchre Massen-Insert mit " + values.size() + " Werten durch");
        }
        String table = null;
        SQLiteDatabase db = mDatabaseManager.getWritableDatabase();

        int match = uriMatcher.match(uri);

        switch (match) {
            case AGGREGATION_COLLECTION:
                table = "meter_data";
                break;

            case SPARZIEL_STATE:
                table = "sparziel_state";
                break;

            case MAX_POWER_CURRENT_MONTH:
                table = "max_power";
                break;

            case CO2_FACTOR:
                table = "co2_factor";
                break;

            case FORECAST:
                table = "forecast";
                break;

            default:
                throw new IllegalArgumentException("Uri wird noch nicht unterst\u00fctzt - not implemented");
        }

        int result = 0;
        try {
            db.beginTransaction();

            if (table != null) {
                for (ContentValues contentValues : values) {
                    db.insert(table, "", contentValues);
                    ++result;
                }
                db.setTransactionSuccessful();
            }

        }
        catch (SQLException e) {
            if (LOGE) {
                Log.e(LOG_TAG, "Insert fehlgeschlagen", e);
            }
        }
        finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Backend results for uri are stored through bulkInsert; the insert count is discarded.
     */
    @Override
    public void handleCallback(Uri uri, List<ContentValues> contentValuesList) {
        bulkInsert(uri, contentValuesList);
    }

    /**
     * A backend error code is rethrown as HandlerException to the caller of the callback.
     */
    @Override
    public void handleError(int errCode) {
        throw new HandlerException(errCode);
    }

}
