/*
 * Shows a stacked cost chart and a total cost value, both read from the meter data provider.
 * refreshData takes the chart's current State and clears the chart. It then starts two
 * FetchDataTasks. The details binder queries rows at the State's detail aggregation level between
 * its from and until dates and fills three euro series. The sum binder queries the same range at
 * the State's own level and shows the first row's total. The start date and level survive
 * recreation through the instance-state bundle, which onCreate turns back into the activity's
 * intent.
 */
package com.bravara.isz.androidcockpit.cost;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartSeries;
import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.chart.State;
import com.bravara.isz.androidcockpit.co2.CO2Activity;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.core.BaseActivity;
import com.bravara.isz.androidcockpit.core.ErrorHandlingDataBinder;
import com.bravara.isz.androidcockpit.core.FetchDataTask;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.RefreshableActivity;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

public class KostenActivity extends BaseActivity implements RefreshableActivity {

	private static final String LOG_TAG = "KostenActivity";
	/**
	 * Read once when the class loads, so later changes to the log level take effect only after a
	 * process restart.
	 */
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

	private static final String SAVE_INSTANCE_TIME = "saved_state_time";
	private static final String SAVE_INSTANCE_LEVEL = "saved_state_level";
	
	/**
	 * Shared by all instances and always prints two decimals with the app locale's separator, for
	 * example a sum of 4.0 becomes "4.00".
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00",
		new DecimalFormatSymbols(IszApplication.getIszLocale()));

	private EnBWChartView chartView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chart_activity);

		chartView = (EnBWChartView)findViewById(R.id.enbwChartView);

		// On recreation the saved start time and level name are put into a new intent under the
		// keys "StartDatum" and "AggregationLevel", replacing the launching intent.
		if (savedInstanceState != null) {
			Intent intent = new Intent();
			intent.putExtra("StartDatum", savedInstanceState.getLong(SAVE_INSTANCE_TIME));
			intent.putExtra("AggregationLevel", savedInstanceState.getString(SAVE_INSTANCE_LEVEL));

			setIntent(intent);
		}

		chartView.initChartView(this, R.xml.chart_stackcolumn_cost, getResources().getString(R.string.chart_text_einheit_euro));
		((TextView) findViewById(R.id.chartValueText)).setText(R.string.chart_text_kosten);
		((TextView) findViewById(R.id.chartValueEinheit)).setText(R.string.chart_text_einheit_euro);
	}

	/* (non-Java-doc) see Activity#onResume */
	@Override
	protected void onResume() {
		super.onResume();

		// Aktivitaeten fuer den "Long-Click" Dialog
		final HashMap<String, Class<? extends Activity>> activities = new HashMap<String, Class<? extends Activity>>();
		activities.put(getResources().getString(R.string.chart_goto_dialog_verbrauch), VerbrauchActivity.class);
		activities.put(getResources().getString(R.string.chart_goto_dialog_co2), CO2Activity.class);
		chartView.initLongClickDialogItems(activities);
	}
	
	/* (non-Java-doc) see Activity#onCreateOptionsMenu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The menu is shown only if UIHelper.initMenu returns true.
		return UIHelper.initMenu(menu, this, this);
	}

	/* (non-JavaDoc)
	 * see Activity#onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored as epoch milliseconds and the enum constant's name, the same forms onCreate
		// copies back into the intent.
		outState.putLong(SAVE_INSTANCE_TIME, chartView.getState().getFrom().getTime());
		outState.putString(SAVE_INSTANCE_LEVEL, chartView.getState().getAggregationLevel().name());
	}

	/*
	 * (non-Java-doc)
	 * @see RefreshableActivity#refreshData(boolean)
	 */
	@Override
	public void refreshData(boolean forceRefresh) {
		State currentState = chartView.getState();

		if (LOGD) {
			Log.d(LOG_TAG, MessageFormat.format("Aktualisiere Kostendaten f\u00fcr das Datum <{0,date,dd.MM.yyyy}> und Level <{1}>", currentState.getFrom(), currentState.getAggregationLevel()));
		}

		// Resets the chart before the asynchronous tasks start, so old series are not left visible
		// while new ones load.
		chartView.initChartData();

		// Rufe die Details und Summen ab
		new FetchDataTask(new KostenDetailsDataBinder(currentState), this, forceRefresh).execute();
		new FetchDataTask(new KostenSumDataBinder(currentState), this, forceRefresh).execute();
	}

	/**
	 * Kostenspezifische Query-Parameter.
	 */
	interface KostenQuery {
		/**
		 * Column order here must match the index constants below, since bindData reads columns by
		 * position.
		 */
		public static final String[] PROJECTION = new String[] { BaseColumns._ID,		// 0
																 "time_of_measurement",		// 1
																 "ht_cost_in_cents",		// 2
																 "nt_cost_in_cents",		// 3
																 "gp_cost_in_cents",		// 4
																 "last_update"				// 5
																};

		int ID 						= 0,
			TIME_OF_MEASUREMENT 	= 1,
			HT_COST_IN_CENTS 		= 2,
			NT_COST_IN_CENTS 		= 3,
			GP_COST_IN_CENTS 		= 4,
			LAST_UPDATE 			= 5;
	}
	
	/**
	 * Rufen alle Kosten-Daten des aktuellen Levels ab.
	 */
	private class KostenDetailsDataBinder extends ErrorHandlingDataBinder {

		/**
		 * Holds the chart state from when refreshData ran, so the query range is fixed for this
		 * task.
		 */
		private State mState;

		public KostenDetailsDataBinder(State state) {
			mState = state;
		}

		/**
		 * Liefert den Cursor der alle Messwerte fuer einen Kostenchart vom Detail-Level aus der Datenbank
		 * beinhaltet.
		 */
		@Override
		public Cursor getCursor(boolean forceRefresh) {

			// Both range bounds are inclusive and passed as strings of epoch milliseconds; rows
			// come oldest first, so points are added in time order.
			return mMeterDataProvider.query(MeterData.CONTENT_URI, KostenQuery.PROJECTION,
				"aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
				MeterData.createSelectionArgs(mState.getDetailAggregationLevel().name(), String.valueOf(mState.getFrom().getTime()), String.valueOf(mState.getUntil().getTime())),
				"time_of_measurement ASC", forceRefresh);
		}

		/**
		 * Bindet die Daten aus dem Cursor an die Serien des Kostencharts.
		 */
		@Override
		public void bindData(Cursor cursor) {

			if (LOGD) {
				Log.d(LOG_TAG, MessageFormat.format("From {0,date,dd.MM.yyyy HH:mm:ss}, Until {1,date,dd.MM.yyyy HH:mm:ss}", mState.getFrom(), mState.getUntil()));
			}

			// Series: 0:GP, 1:NT, 2:HT
			ChartSeries[] series = new ChartSeries[] { new ChartSeries(), new ChartSeries(), new ChartSeries() };

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// The time is stored as a string of epoch milliseconds; a value that is not a
					// number throws NumberFormatException here.
					Date measurement = new Date(Long.valueOf(cursor.getString(KostenQuery.TIME_OF_MEASUREMENT)));

					// Dividing the double by 100 converts cents to euros without integer
					// truncation, for example 1234 cents gives 12.34.
					double gpKosten = cursor.getDouble(KostenQuery.GP_COST_IN_CENTS) / 100;
					series[0].getPoints().addDate(measurement, gpKosten);

					double ntKosten = cursor.getDouble(KostenQuery.NT_COST_IN_CENTS) / 100;
					series[1].getPoints().addDate(measurement, ntKosten);

					double htKosten = cursor.getDouble(KostenQuery.HT_COST_IN_CENTS) / 100;
					series[2].getPoints().addDate(measurement, htKosten);

					if (LOGD) {
						Log.d(LOG_TAG, MessageFormat.format("Kosten: {0,date,dd.MM.yyyy HH:mm:ss}, HT {1}, NT {2}, GP {3}", measurement, htKosten, ntKosten, gpKosten));
					}

					cursor.moveToNext();
				}
			}

			// The three series are handed over even when the cursor is empty, in which case each
			// holds no points.
			chartView.setChartData(series);
		}

		/**
		 * Bei einem Fehler wird die Ladeanzeige des Charts versteckt. Bei einem leeren Ergebnis
		 * wird der Hinweis "keine Daten" angezeigt, sonst die Basisklasse aufgerufen.
		 */
		@Override
		public void handleError(Activity activity, int error) {
			// The loading overlay is hidden for every error, before deciding between the no-data
			// overlay and the base handling.
			chartView.getCurrentView().findViewById(R.id.chartOverlayLoading).setVisibility(View.INVISIBLE);

			if (error == R.id.err_EmptyResult) {
				chartView.getCurrentView().findViewById(R.id.chartOverlayNoData).setVisibility(View.VISIBLE);
				// Called together with the no-data overlay whenever the result is empty.
				chartView.resetInvisibleChild();
			} else {
				super.handleError(activity, error);
			}
		}
	}

	/**
	 * Rufen die Kosten-Summe des Basis Levels ab.
	 */
	private class KostenSumDataBinder extends ErrorHandlingDataBinder {

		/**
		 * Holds the chart state captured by refreshData; unlike the details binder, its query uses
		 * the State's own aggregation level.
		 */
		private State mState;

		public KostenSumDataBinder(State state) {
			mState = state;
		}

		/**
		 * Liefert den Cursor der alle Messwerte fuer den Top-Level der Kosten des Charts aus der Datenbank
		 * beinhaltet.
		 */
		@Override
		public Cursor getCursor(boolean forceRefresh) {

			return mMeterDataProvider.query(MeterData.CONTENT_URI, KostenQuery.PROJECTION,
				"aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
				MeterData.createSelectionArgs(mState.getAggregationLevel().name(), String.valueOf(mState.getFrom().getTime()), String.valueOf(mState.getUntil().getTime())),
				"time_of_measurement ASC", forceRefresh);
		}

		/**
		 * Bindet die Daten aus dem Cursor an die Summe des Kostenwertes.
		 */
		@Override
		public void bindData(Cursor cursor) {

			// The value layout is switched on before the cursor is checked, so an empty cursor
			// leaves the earlier text of chartValue in place.
			findViewById(R.id.chartValueNoData).setVisibility(View.GONE);
			findViewById(R.id.chartValueLayout).setVisibility(View.VISIBLE);

			// Only the first row, the earliest by time_of_measurement, is summed; any further rows
			// are ignored.
			if (cursor.moveToFirst()) {
				// ANMERKUNG: Alle 3 Kostenpositionen (Grundpreis, NT-Tarif und HT-Tarif) werden addiert
				double sum = (cursor.getDouble(KostenQuery.HT_COST_IN_CENTS) + cursor.getDouble(KostenQuery.NT_COST_IN_CENTS) + cursor.getDouble(KostenQuery.GP_COST_IN_CENTS)) / 100;
				((TextView)findViewById(R.id.chartValue)).setText(df.format(sum));
			}
		}

		/**
		 * Fehlerbehandlung hier etwas speziell: Bei EmptyResult einfach die Summenanzeige ausblenden, bei allen anderen Fehlern
		 * wird die Basisklasse aufgerufen.
		 */
		@Override
		public void handleError(Activity activity, int error) {

			// An empty result swaps the value layout for the no-data text, the reverse of what
			// bindData does at its start.
			if (error == R.id.err_EmptyResult) {
				findViewById(R.id.chartValueLayout).setVisibility(View.GONE);
				findViewById(R.id.chartValueNoData).setVisibility(View.VISIBLE);
			} else {
				super.handleError(activity, error);
			}
		}
	}
}
