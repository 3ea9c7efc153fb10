/*
 * Shows energy consumption for the chart's current period as a stacked column chart of HT and NT
 * kWh per point, plus one total figure. Each refreshData call reads the chart's State and starts
 * two FetchDataTasks. One binder loads rows at the state's detail aggregation level into two chart
 * series. The other loads rows at the state's own level and writes HT plus NT of the first row
 * into the value text. The start date and aggregation level survive recreation by being saved to
 * the bundle and copied into a fresh Intent before the chart view is initialised.
 */
package com.bravara.isz.androidcockpit.consumption;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartSeries;
import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.chart.State;
import com.bravara.isz.androidcockpit.co2.CO2Activity;
import com.bravara.isz.androidcockpit.core.BaseActivity;
import com.bravara.isz.androidcockpit.core.ErrorHandlingDataBinder;
import com.bravara.isz.androidcockpit.core.FetchDataTask;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.RefreshableActivity;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.cost.KostenActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity fuer die Darstellung der Verbrauchsdaten
 * 
 */
public class VerbrauchActivity extends BaseActivity implements RefreshableActivity {

    /**
     * Column projection shared by both binders; the int constants are positions in PROJECTION and
     * must be kept in step with its order.
     */
    interface VerbrauchQuery {
        String[] PROJECTION = {
                "_id",
                "time_of_measurement",
                "ht_energy_in_kwh",
                "nt_energy_in_kwh",
                "last_update"
        };

        int ID = 0;
        int TIME_OF_MEASUREMENT = 1;
        int HT_ENERGY_IN_KWH = 2;
        int NT_ENERGY_IN_KWH = 3;
        int LAST_UPDATE = 4;
    }

    private static final String LOG_TAG = "VerbrauchActivity";
    /**
     * Evaluated once when the class loads, so changing the log level later has no effect until the
     * process restarts.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG,
            Log.DEBUG);
    private static final boolean LOGV = Log.isLoggable(LOG_TAG,
            Log.VERBOSE);

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_INSTANCE_TIME = "saved_state_time";
    private static final String SAVE_INSTANCE_LEVEL = "saved_state_level";

    /**
     * Rounds to at most two decimals using the app locale's separators, e.g. 3.456 becomes 3.46
     * and 3.0 becomes 3.
     */
    private static final DecimalFormat df =
            new DecimalFormat("0.##", new DecimalFormatSymbols(IszApplication.getIszLocale()));

    /**
     * Owns the chart State (period and aggregation level) that both binders query.
     */
    private EnBWChartView chartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chart_activity);

        chartView = (EnBWChartView) findViewById(R.id.enbwChartView);

        // Wiederherstellen des gespeicherten Zustands
        if (savedInstanceState != null) {
            // Save State im Intent speichern.
            Intent myIntent = new Intent();
            // The start time is stored as epoch millis and the level as an enum name, the forms
            // written in onSaveInstanceState.
            myIntent.putExtra("StartDatum",
                    savedInstanceState.getLong(SAVE_INSTANCE_TIME));

            myIntent.putExtra("AggregationLevel",
                    savedInstanceState.getString(SAVE_INSTANCE_LEVEL));

            // Replaces the launch intent completely, so after recreation only these two extras
            // remain.
            setIntent(myIntent);
        }

        // Runs after the intent may have been replaced above, so it sees the restored start date
        // and level.
        chartView.initChartView(this, R.xml.chart_stackcolumn,
                getResources().getString(R.string.chart_text_einheit_kwh));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Maps each label of the chart's long-click dialog to the activity it opens. The map is
        // rebuilt on every resume.
        HashMap<String, Class<? extends Activity>> items = new HashMap<String, Class<? extends Activity>>();

        items.put(getResources().getString(R.string.chart_goto_dialog_kosten), KostenActivity.class);
        items.put(getResources().getString(R.string.chart_goto_dialog_co2), CO2Activity.class);
        chartView.initLongClickDialogItems(items);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return UIHelper.initMenu(menu, this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chart's current start as epoch millis and its level by enum name, so onCreate
        // can rebuild them.
        outState.putLong(SAVE_INSTANCE_TIME, chartView.getState().getFrom().getTime());
        outState.putString(SAVE_INSTANCE_LEVEL, chartView.getState().getAggregationLevel().name());
    }


    /**
     * Aktualisiert die in der Activity dargestellten Daten
     *
     * @param forceUpdate
     */
    @Override
    public void refreshData(boolean forceUpdate) {

        // Both binders keep this State reference and read its range only when their query runs in
        // the background.
        State state = chartView.getState();

        if (LOGD) {
            Log.d(LOG_TAG, MessageFormat.format(
                    "Aktualisiere Verbrauchsdaten f\u00fcr das Datum <{0,date,dd.MM.yyyy}> und Level <{1}>",
                    state.getFrom(), state.getAggregationLevel()));
        }

        // Chart data is reset before the two tasks start; each task binds a different view, so
        // their results may arrive in either order.
        chartView.initChartData();

        // Aufruf, der die Detaildaten zurueckliefert
        new FetchDataTask(new VerbrauchDetailsDataBinder(state), this, forceUpdate)
                .execute();

        // Aufruf, der die Summen zurueckliefert
        new FetchDataTask(new VerbrauchSumDataBinder(state), this, forceUpdate)
                .execute();
    }


    /**
     * Zum Anzeigen der Verbrauchsdaten.
     */
    private class VerbrauchDetailsDataBinder extends ErrorHandlingDataBinder {

        /**
         * Period and level to query, read from this State in getCursor and in logging.
         */
        private State mState;

        public VerbrauchDetailsDataBinder(State state) {
            mState = state;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Cursor getCursor(boolean forceUpdate) {
            // Selects detail-level rows with time_of_measurement between from and until, both
            // bounds inclusive and given as epoch millis strings, sorted ascending; forceUpdate is
            // handed to the provider unchanged.
            return mMeterDataProvider.query(
                    MeterDataContract.MeterData.CONTENT_URI,
                    VerbrauchQuery.PROJECTION,
                    "aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
                    MeterDataContract.MeterData.createSelectionArgs(
                            mState.getDetailAggregationLevel().name(),
                            String.valueOf(mState.getFrom().getTime()),
                            String.valueOf(mState.getUntil().getTime())),
                    "time_of_measurement ASC",
                    forceUpdate);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bindData(Cursor cursor) {
            Date time;
            double singlePointValueNormal;
            double singlePointValueHt;

            if (LOGD) {
                Log.d(LOG_TAG, MessageFormat.format("From {0,date,dd.MM.yyyy HH:mm:ss}, Until {1,date,dd.MM.yyyy HH:mm:ss}",
                        mState.getFrom(), mState.getUntil()));
            }

            // series[0] holds NT values and series[1] HT values; setChartData receives them in
            // this index order.
            ChartSeries[] series = new ChartSeries[2];

            // init NORMAL
            ChartSeries seriesNormal = new ChartSeries();
            series[0] = seriesNormal;
            // init HT
            ChartSeries seriesHt =
                    new ChartSeries();

            series[1] = seriesHt;

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The time column is read as a string of epoch millis; a non-numeric value
                    // throws NumberFormatException out of bindData.
                    time = new Date(Long.valueOf(cursor.getString(VerbrauchQuery.TIME_OF_MEASUREMENT)));
                    singlePointValueNormal = cursor.getDouble(VerbrauchQuery.NT_ENERGY_IN_KWH);
                    // Each row adds one point with the same date to both series, so the two series
                    // always have equal length.
                    seriesNormal.getPoints().addDate(time,
                            new double[]{singlePointValueNormal});
                    singlePointValueHt = cursor.getDouble(VerbrauchQuery.HT_ENERGY_IN_KWH);
                    seriesHt.getPoints().addDate(time,
                            new double[]{singlePointValueHt});

                    if (LOGV) {
                        Log.v(LOG_TAG, MessageFormat.format(
                                "{0,date,dd.MM.yyyy HH:mm:ss}, HT {1}, NT {2}",
                                time, singlePointValueHt, singlePointValueNormal));
                    }

                    // For an empty cursor the loop never runs, and two empty series are still
                    // passed to setChartData.
                    cursor.moveToNext();

                }
            }
            chartView.setChartData(series);
        }

        @Override
        public void handleError(Activity activity, int errorCode) {
            // The loading overlay is hidden for every error code before the code is dispatched.
            chartView.getCurrentView().findViewById(R.id.chartOverlayLoading).setVisibility(View.INVISIBLE);

            switch (errorCode) {
                // An empty result shows the chart's no-data overlay instead of the base class
                // toast.
                case R.id.err_EmptyResult:
                    chartView.getCurrentView().findViewById(R.id.chartOverlayNoData).setVisibility(View.VISIBLE);
                    chartView.resetInvisibleChild();
                    break;
                default:
                    // All other codes get the generic toasts or the session dialog from
                    // ErrorHandlingDataBinder.
                    super.handleError(activity, errorCode);
            }
        }
    }


    /**
     * Konkretisierung fuer die Anzeige der Summendaten
     */
    private class VerbrauchSumDataBinder extends ErrorHandlingDataBinder {

        private State mState;

        public VerbrauchSumDataBinder(State state) {
            mState = state;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Cursor getCursor(boolean forceUpdate) {
            // Same filter as the detail query but at the state's own aggregation level; bindData
            // reads only the first row, as the period's sum.
            return mMeterDataProvider.query(
                    MeterDataContract.MeterData.CONTENT_URI,
                    VerbrauchQuery.PROJECTION,
                    "aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
                    MeterDataContract.MeterData.createSelectionArgs(
                            mState.getAggregationLevel().name(),
                            String.valueOf(mState.getFrom().getTime()),
                            String.valueOf(mState.getUntil().getTime())),
                    "time_of_measurement ASC",
                    forceUpdate);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bindData(Cursor cursor) {
            double summeHt;
            double summeNT;
            double summeGesamt;

            // Resets the views a previous empty-result error may have swapped, before any value is
            // written.
            findViewById(R.id.chartValueNoData).setVisibility(View.GONE);
            findViewById(R.id.chartValueLayout).setVisibility(View.VISIBLE);

            // With no rows the layout stays visible and the text keeps its previous value.
            if (cursor.moveToFirst()) {
                summeHt = cursor.getDouble(VerbrauchQuery.HT_ENERGY_IN_KWH);
                summeNT = cursor.getDouble(VerbrauchQuery.NT_ENERGY_IN_KWH);
                // Example: HT 2.5 and NT 1.25 give 3.75, shown as 3.75 with the locale's decimal
                // separator.
                summeGesamt = summeHt + summeNT;

                TextView tv = ((TextView) findViewById(R.id.chartValue));
                // MessageFormat with a String argument inserts it unchanged, so the text is
                // exactly the df result.
                tv.setText(MessageFormat.format("{0}", df.format(summeGesamt)));
            }
        }

        @Override
        public void handleError(Activity activity, int errorCode) {
            // An empty result hides the value layout and shows the no-data text; this binder has
            // no loading overlay to hide.
            switch (errorCode) {
                case R.id.err_EmptyResult:
                    findViewById(R.id.chartValueLayout).setVisibility(View.GONE);
                    findViewById(R.id.chartValueNoData).setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleError(activity, errorCode);
            }
        }
    }
}
