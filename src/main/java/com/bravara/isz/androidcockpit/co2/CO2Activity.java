/*
 * Shows CO2 emissions as a chart of detail values plus one summed value for the period chosen in
 * the chart view. refreshData reads the chart's current State and starts two fetch tasks:
 * CO2DetailsDataBinder fills the chart and CO2SumDataBinder fills the value text. Each binder
 * returns a MergeCursor that joins consumption rows and CO2 factor rows, and turns kWh times grams
 * per kWh into kilograms. Start date and aggregation level survive recreation by being saved in
 * onSaveInstanceState and put back as intent extras in onCreate.
 */
package com.bravara.isz.androidcockpit.co2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartSeries;
import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.chart.State;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.core.BaseActivity;
import com.bravara.isz.androidcockpit.core.ErrorHandlingDataBinder;
import com.bravara.isz.androidcockpit.core.FetchDataTask;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.RefreshableActivity;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.cost.KostenActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.service.handler.HandlerException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Diagrammansicht der CO2-Emissionen des Benutzerprofils.
 */
public class CO2Activity extends BaseActivity implements RefreshableActivity {

	private static final String LOG_TAG = "CO2Activity";
	/**
	 * Both flags are read once when the class loads, so a log level changed later takes effect
	 * only in a new process.
	 */
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	private static final boolean LOGV = Log.isLoggable(LOG_TAG, Log.VERBOSE);

	/**
	 * Prints up to two decimals and drops trailing zeros, e.g. 3.10 as 3.1 and 3.0 as 3, with the
	 * decimal sign of the application locale.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.##",
			new DecimalFormatSymbols(IszApplication.getIszLocale()));
	
	private static final String SAVE_INSTANCE_TIME = "saved_state_time";
	private static final String SAVE_INSTANCE_LEVEL = "saved_state_level";
	
	private EnBWChartView chartView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_activity);

		chartView = (EnBWChartView) findViewById(R.id.enbwChartView);
		// On recreation the saved values replace the launch intent under the keys StartDatum and
		// AggregationLevel, so later getIntent calls see them; other extras of the old intent are
		// gone.
		if (savedInstanceState != null) {
			Intent intent = new Intent();
			intent.putExtra("StartDatum", savedInstanceState.getLong(SAVE_INSTANCE_TIME));
			intent.putExtra("AggregationLevel", savedInstanceState.getString(SAVE_INSTANCE_LEVEL));
			setIntent(intent);
		}

		// Initialisiere Chart
		chartView.initChartView(
				this, 
				R.xml.chart_stackcolumn_co2, 
				getResources().getString(R.string.chart_text_einheit_kg));
		
		// Beschreibe Textviews mit Stringressourcen
		((TextView) findViewById(R.id.chartValueText))
	        .setText(R.string.chart_text_co2);
		((TextView) findViewById(R.id.chartValueEinheit))
	        .setText(R.string.chart_text_einheit_kg);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Initialisiere Map-Ziele des "Anzeigen als..."-Dialoges nach dem kompletten Allokieren der übergeordneten Chartview-Activities
		HashMap targetPacket = new HashMap();
		targetPacket.put(getResources().getString(R.string.chart_goto_dialog_verbrauch), VerbrauchActivity.class);
		targetPacket.put(getResources().getString(R.string.chart_goto_dialog_kosten), KostenActivity.class);
		chartView.initLongClickDialogItems(targetPacket);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return UIHelper.initMenu(menu, this, this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two values are what onCreate puts back into the intent; the level is stored as its
		// enum name.
		outState.putLong(SAVE_INSTANCE_TIME,
				chartView.getState().getFrom().getTime());
		outState.putString(SAVE_INSTANCE_LEVEL,
				chartView.getState().getAggregationLevel().name());
	}
	
	@Override
	public void refreshData(boolean forceUpdate) {
		State state = chartView.getState();

		if (LOGD) {
			Log.d(LOG_TAG, MessageFormat.format("Aktualisiere CO2-Daten f\u00fcr das "
					+ "Datum <{0,date,dd.MM.yyyy}> und Level <{1}>",
					state.getFrom(), state.getAggregationLevel()));
		}

		// The chart is reset before both tasks start, and both tasks are bound to the same State
		// object.
		chartView.initChartData();
		new FetchDataTask(new CO2DetailsDataBinder(state), this, forceUpdate).execute();
		new FetchDataTask(new CO2SumDataBinder(state), this, forceUpdate).execute();
	}

	/**
	 * Repräsentiert die zum Auslesen des CO2-Faktors zu verwendenden Datenbankfelder.
	 */
	interface CO2FactorQuery {
		String[] PROJECTION = {
				"_id",
				"co2_gramm_je_kwh",
				"from_time",
				"until_time",
				"last_update",
		};

		/**
		 * Each index is the position of its column in PROJECTION; changing the projection order
		 * means changing these numbers.
		 */
		int ID = 0;
		int CO2_GRAMM_JE_KWH = 1;
		int FROM = 2;
		int UNTIL = 3;
		int LAST_UPDATE = 4;
	}

	/**
	 * Repräsentiert die zum Auslesen der Verbrauchswerte zu verwendenden Datenbankfelder.
	 */
	interface CO2Query {
		String[] PROJECTION = {
				"_id",
				"time_of_measurement",
				"ht_energy_in_kwh",
				"nt_energy_in_kwh",
				"last_update",
		};

		/**
		 * Same index rule as CO2FactorQuery; since both projections use index 1 for different
		 * columns, an index only fits while the merged cursor sits on rows of its own query.
		 */
		int ID = 0;
		int TIME_OF_MEASUREMENT = 1;
		int HT_ENERGY_IN_KWH = 2;
		int NT_ENERGY_IN_KWH = 3;
		int LAST_UPDATE = 4;
	}

	/**
	 * Datenbinder für die CO2-Summe der gewählten Zeitperiode.
	 */
	private class CO2SumDataBinder extends ErrorHandlingDataBinder {
		private State mState;

		public CO2SumDataBinder(State state) {
			mState = state;
		}

		@Override
		public Cursor getCursor(boolean forceUpdate) {
			// CO2-Faktoren und Energiewerte holen.
			Cursor dataCursor = mMeterDataProvider.query(
					MeterDataContract.MeterData.CONTENT_URI,
					CO2Query.PROJECTION,
					"aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
					MeterDataContract.MeterData.createSelectionArgs(mState.getAggregationLevel()
							.name(),
							String.valueOf(mState.getFrom().getTime()),
							String.valueOf(mState.getUntil().getTime())),
					"time_of_measurement ASC", forceUpdate);
			// Without a consumption row the first row would be a factor row, so the period shows
			// the no-data block.
			if (dataCursor.getCount() == 0) {
				// The data cursor is closed before throwing; the error id reaches handleError,
				// which shows the no-data label.
				dataCursor.close();
				throw new HandlerException(R.id.err_EmptyResult);
			}
			// All factor rows are read, with no selection or sort order.
			Cursor co2Cursor = mMeterDataProvider.query(
					MeterDataContract.CO2Factor.CONTENT_URI, CO2FactorQuery.PROJECTION, null,
					null, null, forceUpdate);

			// Gebe gemergete Cursor zurück, die zuerst die Verbrauchswerte liefern,
			// dann erst den CO2-Faktor.
			return new MergeCursor(new Cursor[] { dataCursor, co2Cursor });
		}

		@Override
		public void bindData(Cursor cursor) {
			findViewById(R.id.chartValueNoData).setVisibility(View.GONE);
			findViewById(R.id.chartValueLayout).setVisibility(View.VISIBLE);

			// moveToFirst lands on the first consumption row, which getCursor guarantees; only
			// this row enters the energy sum.
			if (cursor.moveToFirst()) {
				// Energiesumme holen
				double energy = cursor.getDouble(CO2Query.HT_ENERGY_IN_KWH)
						+ cursor.getDouble(CO2Query.NT_ENERGY_IN_KWH);
				((MergeCursor) cursor).onMove(0, 1);
				// onMove(0, 1) makes the merged cursor read from the sub-cursor holding merged
				// position 1; with exactly one consumption row that is the first factor row. The
				// factor is read as an int.
				double co2factor = cursor
						.getInt(CO2FactorQuery.CO2_GRAMM_JE_KWH);

				if (LOGD) {
					Log.d(LOG_TAG, "Summe Energy: " + energy
							+ "; CO2Factor: " + co2factor + " Gramm je kWh");
				}

				// Werte anzeigen
				double co2 = energy * co2factor / 1000;
				// Grams divided by 1000 give kg: 250 kWh at 400 g/kWh gives 100000 g, shown as
				// 100.
				TextView chartValueView = (TextView) findViewById(R.id.chartValue);
				chartValueView.setText(MessageFormat.format("{0}",
						df.format(co2)));
			}
		}

		@Override
		public void handleError(Activity activity, int errorId) {
			// An empty period swaps the value layout for the no-data label, which bindData undoes
			// on the next successful load; other errors go to the base handling.
			if (errorId != R.id.err_EmptyResult) {
				super.handleError(activity, errorId);
			} else {
				findViewById(R.id.chartValueLayout).setVisibility(View.GONE);
				findViewById(R.id.chartValueNoData).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * CO2-Datenbinder für die Detailwerte der gewählten Zeitperiode in kg.
	 */
	private class CO2DetailsDataBinder extends ErrorHandlingDataBinder {

		private State mState;

		public CO2DetailsDataBinder(State state) {
			mState = state;
		}

		@Override
		public Cursor getCursor(boolean forceUpdate) {
			// CO2-Faktoren und Energiewerte holen.
			Cursor co2Cursor = mMeterDataProvider.query(
					MeterDataContract.CO2Factor.CONTENT_URI, CO2FactorQuery.PROJECTION, null,
					null, null, forceUpdate);
			// Unlike the sum, this query uses the detail level, which is daily rows in MonthState
			// and WeekState, and throws nothing on an empty result, so the chart then gets an
			// empty series.
			Cursor dataCursor = mMeterDataProvider.query(
					MeterDataContract.MeterData.CONTENT_URI,
					CO2Query.PROJECTION,
					"aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
					MeterDataContract.MeterData.createSelectionArgs(
							mState.getDetailAggregationLevel().name(),
							String.valueOf(mState.getFrom().getTime()),
							String.valueOf(mState.getUntil().getTime())),
					"time_of_measurement ASC", forceUpdate);

			// Gebe gemergete Cursor zurück, die zuerst den CO2-Faktor liefern,
			// dann erst die Verbrauchswerte.
			return new MergeCursor(new Cursor[] { co2Cursor, dataCursor });
		}

		@Override
		public void bindData(Cursor cursor) {
			if (LOGD) {
				Log.d(LOG_TAG, MessageFormat.format(
						"From {0,date,dd.MM.yyyy HH:mm:ss}, Until {1,date,dd.MM.yyyy HH:mm:ss}",
						mState.getFrom(), mState.getUntil()));
			}

			// Datenserien vorbereiten
			ChartSeries[] dataSeries = new ChartSeries[] { new ChartSeries(), };

			// Datenserien mit Werten füllen
			if (cursor.moveToFirst()) {
				// CO2-Faktor lesen
				double co2factor = cursor
						.getInt(CO2FactorQuery.CO2_GRAMM_JE_KWH);
				// Further factor rows are skipped; the consumption rows follow them.
				while (cursor.moveToNext() && cursor.getColumnIndex("co2_gramm_je_kwh") >= 0) {
				}

				if (LOGD) {
					Log.d(LOG_TAG, "CO2-Faktor: " + co2factor
							+ " Gramm je kWh");
				}

				// Verbrauchswerte lesen
				while (!cursor.isAfterLast()) {
					// The time is read as a string of epoch milliseconds; a non-numeric value throws
					// NumberFormatException.
					Date measureDate = new Date(Long.valueOf(cursor.getString(CO2Query.TIME_OF_MEASUREMENT)));
					// The loop runs from the consumption row the skip loop stopped on until the
					// cursor is past the last row; if it stopped past the end, no point is added.
					double consumptionNt = cursor.getDouble(CO2Query.NT_ENERGY_IN_KWH);
					double consumptionHt = cursor.getDouble(CO2Query.HT_ENERGY_IN_KWH);

					// Each point is the kg for one measurement: HT 3 kWh plus NT 2 kWh at 500
					// g/kWh gives 5 * 500 / 1000 = 2.5 kg.
					dataSeries[0].getPoints().addDate(measureDate,
							new double[] { (consumptionHt + consumptionNt)
									* co2factor / 1000 });

					if (LOGV) {
						Log.v(LOG_TAG, MessageFormat.format(
								"{0,date,dd.MM.yyyy HH:mm:ss}, HT {1}, NT {2}",
								measureDate, consumptionHt, consumptionNt));
					}
					cursor.moveToNext();
				}
			}

			// Called also when no consumption row came, and then with a series that has no points.
			chartView.setChartData(dataSeries);
		}

		@Override
		public void handleError(Activity activity, int errorId) {
			// The loading overlay is hidden for every error before the error kind is checked.
			chartView.getCurrentView()
					.findViewById(R.id.chartOverlayLoading)
					.setVisibility(View.INVISIBLE);
			if (errorId != R.id.err_EmptyResult) {
				super.handleError(activity, errorId);
			} else {
				// An empty result shows the no-data overlay instead of passing the error on.
				chartView.getCurrentView()
						.findViewById(R.id.chartOverlayNoData)
						.setVisibility(View.VISIBLE);
				chartView.resetInvisibleChild();
			}
		}
	}
}
