/*
 * Shows the live active power of a local electricity meter and lets the user time a measurement of
 * it. A background task polls the selected meter adapter about every 1.2 seconds and pushes each
 * reading to the text fields and the PowerChartView, while a second task counts the measuring
 * seconds. The field state selects one of three modes, and initViewState applies it by switching
 * buttons, layouts, chart listeners and tasks, so every state change must be followed by a call to
 * it. The meter list comes from the launching intent, and the state, meter, texts and timer
 * survive recreation through the saved bundle.
 */
package com.bravara.isz.androidcockpit.power;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.BaseActivity;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.localmeter.DemoSimulatingMeasurementZaehlerAdapterWrapper;
import com.bravara.isz.androidcockpit.localmeter.DemoZaehlerAdapter;
import com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class PowerActivity extends BaseActivity {

    private static final String LOG_TAG = "PowerActivity";
    /**
     * Evaluated once when the class is initialised, so changing the log level later has no effect
     * until the process restarts.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the chart view is
     * handed the same bundle for its own values.
     */
    private static final String SAVE_VIEWSTATE = "viewstate";
    private static final String SAVE_SELECTED_METER = "selectedmeter";
    private static final String SAVE_TEXT_BASISLAST = "textBasislast";
    private static final String SAVE_TEXT_LEISTUNG = "textLeistung";
    private static final String SAVE_TEXT_ZEIT = "textZeit";
    private static final String SAVE_TEXT_MESSUNG = "textMessung";
    private static final String SAVE_MEASURING_TIMER_VALUE = "timerValue";

    private PowerChartView mChartView;
    private TextView baseLoadTv;
    private TextView leistungTv;
    private TextView messungTv;
    private TextView timerTv;
    private View layoutLeistung;
    private View layoutMessung;

    private TextView chartHeadlineTextView;

    private Button mStartMeasuringButton;
    private Button mStopMeasuringButton;
    private Button mOptionButton;

    /**
     * SHOW_POWER shows live readings and allows switching meters by long press, MEASURE_POWER adds
     * the running timer, and MEASURED freezes the result and lets the user set the base load by
     * touching the chart.
     */
    private enum ViewState {
        SHOW_POWER, MEASURE_POWER, MEASURED
    }

    /**
     * Starts as live display; onRestoreInstanceState overwrites it after recreation.
     */
    private ViewState state = ViewState.SHOW_POWER;

    /**
     * Reloaded from the intent on every onResume.
     */
    private ArrayList<ZaehlerAdapterInterface> zaehlerAdapters;
    /**
     * Null until a meter is picked; it is kept in the bundle, so a recreated screen skips the
     * selection dialog.
     */
    private ZaehlerAdapterInterface currentZaehlerAdapter;

    /**
     * At most one polling task is referenced; restartTask cancels the previous one before storing
     * a new one.
     */
    private FetchLocalMeterWirkleistungTask localMeterTask;
    private MeasuringTimerTask mMeasuringTimerTask;
    /**
     * Elapsed measuring seconds, written by MeasuringTimerTask on the UI thread and used to
     * continue the timer and for the cost calculator.
     */
    private long mCurrentMeasuringTimerValue = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.power_activity);
        mChartView = (PowerChartView) findViewById(R.id.powerChartView);
        baseLoadTv = (TextView) findViewById(R.id.powerChartMessungValueBaseload);
        leistungTv = (TextView) findViewById(R.id.powerChartLeistungValue);
        messungTv = (TextView) findViewById(R.id.powerChartMessungValue);

        timerTv = (TextView) findViewById(R.id.powerTimer);

        layoutLeistung = findViewById(R.id.powerChartLeistungLayout);
        layoutMessung = findViewById(R.id.powerChartMessungLayout);

        chartHeadlineTextView = (TextView) findViewById(R.id.powerChartHeadline);

        mStartMeasuringButton = (Button) findViewById(R.id.buttonStartMeasuring);
        // Start switches to MEASURE_POWER; initViewState then restarts polling and continues the
        // timer from mCurrentMeasuringTimerValue, not from zero.
        mStartMeasuringButton.setOnClickListener(view -> {
            if (LOGD)
                Log.d(LOG_TAG, "Messung starten");
            state = ViewState.MEASURE_POWER;
            initViewState();
        });

        mStopMeasuringButton = (Button) findViewById(R.id.buttonStopMeasuring);
        mStopMeasuringButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LOGD)
                    Log.d(LOG_TAG, "Messung stoppen");
                // Stop freezes the result: initViewState cancels polling and the timer but keeps
                // the elapsed seconds for the options dialog.
                state = ViewState.MEASURED;
                initViewState();
            }
        });
        mOptionButton = (Button) findViewById(R.id.buttonOptions);
        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LOGD)
                    Log.d(LOG_TAG, "Zeige Optionen");
                // Item order matters: the switch below maps index 0 to the cost calculator and
                // index 1 to reset.
                CharSequence[] items = new CharSequence[]{
                        "Kostenrechner",
                        "Zurücksetzen"
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(PowerActivity.this);
                builder.setTitle(R.string.power_dialog_title);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.button_cancel, null);
                builder.setItems(
                        items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {

                                    case 0: {
                                        // Passes the measured duration in seconds, narrowed to
                                        // int.
                                        mChartView.showKostenrechner((int) mCurrentMeasuringTimerValue);
                                        break;
                                    }
                                    case 1: {
                                        // Reset clears the chart, the seconds and the timer text
                                        // before initViewState, so live polling resumes and the
                                        // next measurement counts from zero.
                                        state = ViewState.SHOW_POWER;
                                        mChartView.resetChartView();
                                        mCurrentMeasuringTimerValue = 0;
                                        timerTv.setText(R.string.power_messung_zeit_default);
                                        initViewState();
                                        break;
                                    }
                                }
                            }
                        }
                );

                builder.create();
                builder.show();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The returned value decides whether the options menu is shown.
        return UIHelper.initMenu(menu, this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (LOGD)
            Log.d(LOG_TAG, "Speichere Instanz");
        // The state is stored by enum name, so renaming a ViewState constant makes an older saved
        // name fail in valueOf on restore.
        outState.putString(SAVE_VIEWSTATE, state.name());
        // The adapter is stored as a Parcelable; when no meter was chosen yet, null is stored and
        // the selection dialog appears again after recreation.
        outState.putParcelable(SAVE_SELECTED_METER, currentZaehlerAdapter);
        outState.putCharSequence(SAVE_TEXT_BASISLAST, baseLoadTv.getText());
        outState.putCharSequence(SAVE_TEXT_LEISTUNG, leistungTv.getText());
        outState.putCharSequence(SAVE_TEXT_ZEIT, timerTv.getText());
        outState.putCharSequence(SAVE_TEXT_MESSUNG, messungTv.getText());
        outState.putLong(SAVE_MEASURING_TIMER_VALUE, mCurrentMeasuringTimerValue);
        mChartView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (LOGD)
            Log.d(LOG_TAG, "Stelle Instanz wieder her");
        // valueOf throws if the stored name is missing or is no longer a constant.
        state = ViewState.valueOf(savedInstanceState.getString(SAVE_VIEWSTATE));
        // Restored before onResume runs, so a non-null adapter there skips the meter selection.
        currentZaehlerAdapter = savedInstanceState.getParcelable(SAVE_SELECTED_METER);
        baseLoadTv.setText(savedInstanceState.getCharSequence(SAVE_TEXT_BASISLAST));
        leistungTv.setText(savedInstanceState.getCharSequence(SAVE_TEXT_LEISTUNG));
        timerTv.setText(savedInstanceState.getCharSequence(SAVE_TEXT_ZEIT));
        messungTv.setText(savedInstanceState.getCharSequence(SAVE_TEXT_MESSUNG));
        // Lets a running measurement continue counting from where it stood, for example from 125
        // seconds after a rotation.
        mCurrentMeasuringTimerValue = savedInstanceState.getLong(SAVE_MEASURING_TIMER_VALUE);
        mChartView.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launching intent must carry this list; an empty list stops the screen with an
        // IllegalStateException.
        zaehlerAdapters = getIntent().getParcelableArrayListExtra("zaehler_adapter");
        if (zaehlerAdapters.size() < 1) {
            throw new IllegalStateException("PowerActivity gestartet, obwohl kein Zugriff auf lokale Zähler zur Verfügung steht");
        }

        // A meter is chosen only while none is set. With one meter it is taken directly, and with
        // several a dialog asks, where cancelling closes the screen. In both cases initViewState
        // runs only after a meter is set.
        if (currentZaehlerAdapter == null) {
            if (zaehlerAdapters.size() == 1) {
                currentZaehlerAdapter = zaehlerAdapters.get(0);
                initViewState();
            } else if (zaehlerAdapters.size() > 1) {
                CharSequence[] items = new CharSequence[zaehlerAdapters.size()];
                for (int i = 0; i < zaehlerAdapters.size(); i++) {
                    items[i] = zaehlerAdapters.get(i).toString();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.power_dialog_meters);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setItems(
                        items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                currentZaehlerAdapter = zaehlerAdapters.get(item);
                                initViewState();
                            }
                        }
                );
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.create();
                builder.show();
            }
        } else {
            // Coming back to the screen re-applies the state, which restarts the tasks that
            // onPause cancelled.
            initViewState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(false) only sets the cancelled flag without interrupting; each loop notices it at
        // its next isCancelled check, at most one sleep later.
        if (localMeterTask != null) {
            localMeterTask.cancel(false);
        }
        if (mMeasuringTimerTask != null) {
            mMeasuringTimerTask.cancel(false);
        }
    }

    /**
     * Applies the current state to buttons, layouts, chart listeners and tasks; it is called after
     * every state change and on resume.
     */
    private void initViewState() {
        switch (state) {
            case SHOW_POWER: {
                mStartMeasuringButton.setVisibility(View.VISIBLE);
                mStopMeasuringButton.setVisibility(View.GONE);
                mOptionButton.setVisibility(View.GONE);
                layoutLeistung.setVisibility(View.VISIBLE);
                layoutMessung.setVisibility(View.GONE);
                // Removes the touch listener left from MEASURED, so touching the chart no longer
                // moves the base load.
                mChartView.setOnTouchListener(null);
                enableChartLoadDialog();
                // restartTask uses currentZaehlerAdapter, so this state may only be applied after
                // a meter is chosen.
                restartTask(currentZaehlerAdapter);
                break;
            }
            case MEASURE_POWER: {
                mStartMeasuringButton.setVisibility(View.GONE);
                mStopMeasuringButton.setVisibility(View.VISIBLE);
                mOptionButton.setVisibility(View.GONE);
                layoutLeistung.setVisibility(View.GONE);
                layoutMessung.setVisibility(View.VISIBLE);
                // Disables switching meters by long press while measuring.
                mChartView.setOnLongClickListener(null);
                if (SessionCache.isDemoModeActive()) {
                    // In demo mode the selected adapter is cast to DemoZaehlerAdapter and wrapped
                    // so that it yields simulated measurement values; this relies on demo mode
                    // always going with a demo adapter.
                    restartTask(new DemoSimulatingMeasurementZaehlerAdapterWrapper(
                            ((DemoZaehlerAdapter) currentZaehlerAdapter))
                    );
                } else {
                    restartTask(currentZaehlerAdapter);
                }
                mChartView.startMeasuring();

                // Continues timing from the stored seconds instead of from 0.
                restartMeasuringTimerTask(mCurrentMeasuringTimerValue);

                break;
            }
            case MEASURED: {
                mStartMeasuringButton.setVisibility(View.GONE);
                mStopMeasuringButton.setVisibility(View.GONE);
                mOptionButton.setVisibility(View.VISIBLE);
                layoutLeistung.setVisibility(View.GONE);
                layoutMessung.setVisibility(View.VISIBLE);
                // After measuring, touching the chart sets the base load instead of offering the
                // meter list.
                enableChartResultDialog();
                if (localMeterTask != null) {
                    localMeterTask.cancel(false);
                }
                mChartView.stopMesuring();
                if (mMeasuringTimerTask != null) {
                    mMeasuringTimerTask.cancel(false);
                }
                break;
            }
        }

    }

    /**
     * Creating the task also sets the chart headline to the adapter's name in its constructor, so
     * this must run on the UI thread.
     */
    private void restartTask(ZaehlerAdapterInterface zaehlerAdapter) {
        if (localMeterTask != null) {
            localMeterTask.cancel(false);
        }
        localMeterTask = new FetchLocalMeterWirkleistungTask(zaehlerAdapter);
        localMeterTask.execute();
    }

    /**
     * Writes the same watt value to both the live and the measuring field, because only one of the
     * two layouts is visible at a time. The base load text changes only when the chart returns a
     * value, truncated toward zero, for example 87.9 becomes 87.
     */
    private void updateChartView(int wirkleistung) {
        leistungTv.setText(String.valueOf(wirkleistung));
        messungTv.setText(String.valueOf(wirkleistung));
        Double ansichtBasislast = mChartView.updateChartView(wirkleistung);
        if (ansichtBasislast != null) {
            baseLoadTv.setText(String.valueOf(ansichtBasislast.longValue()));
        }
    }

    /**
     * In SHOW_POWER a long press on the chart offers the meter list; choosing one clears the chart
     * and restarts polling with that meter without changing the state.
     */
    private void enableChartLoadDialog() {
        mChartView.setOnClickListener(null);
        mChartView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (LOGD) {
                    Log.d(LOG_TAG, "Show Alert-Dialog for loading");
                }
                CharSequence[] items = new CharSequence[zaehlerAdapters.size()];
                for (int i = 0; i < zaehlerAdapters.size(); i++) {
                    items[i] = zaehlerAdapters.get(i).toString();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PowerActivity.this);
                builder.setTitle(R.string.power_dialog_title);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.button_cancel, null);
                builder.setItems(
                        items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                mChartView.resetChartView();
                                currentZaehlerAdapter = zaehlerAdapters.get(item);
                                restartTask(currentZaehlerAdapter);
                            }
                        }
                );
                builder.create();
                builder.show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * In MEASURED the vertical touch position on the chart sets the base load, and the text shows
     * the value the chart returns, truncated to a whole number.
     */
    private void enableChartResultDialog() {
        mChartView.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float positionY = event.getY();
                        // finish is returned as the consumed flag: ACTION_DOWN returns false so
                        // the view's own touch handling still sees the press, while moves and the
                        // release are reported as consumed.
                        boolean finish = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP: {
                                // Long clicks are enabled again when the finger lifts.
                                mChartView.setLongClickable(true);
                                break;
                            }
                            // No break: ACTION_DOWN falls through to the move case, so the base
                            // load already follows the first touch point.
                            case MotionEvent.ACTION_DOWN: {
                                finish = false;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                double ansichtBasislast = mChartView.updateBasisLast(positionY);
                                baseLoadTv.setText(String.valueOf((long) ansichtBasislast));
                                break;
                            }
                        }
                        return finish;
                    }
                }
        );
        // Drops the meter-switching long press, so the meter cannot change while a result is
        // shown.
        mChartView.setOnLongClickListener(null);
    }

    /**
     * Used when the meter reports a negative value: it repeats the y value of the last point of
     * the first chart series, so the display keeps the last reading. oldValue stays -1 when there
     * is no series, point or y value, or when that value is negative, and then only a warning is
     * logged.
     */
    private void updateChartViewWithPreviousValue() {
        int oldValue = -1;
        ChartNamedCollection<ChartSeries> series = mChartView.getSeries();
        if (series != null
                && series.size() > 0) {
            ChartSeries serie = series.get(0);
            if (serie.getPoints().size() > 0) {
                int count = serie.getPoints().size();
                double[] y = serie.getPoints().get(count - 1).getY();
                if (y.length > 0) {
                    oldValue = (int) y[0];
                }
            }
        }

        if (oldValue >= 0) {
            updateChartView(oldValue);
        } else {
            Log.w(LOG_TAG, "updateChartViewWithPreviousValue: Letzter Wert konnte nicht ermittelt werden");
        }
    }

    /**
     * Replaces the timer task and starts it from the given seconds; the old task is only flagged
     * as cancelled.
     */
    private void restartMeasuringTimerTask(long _currentValue) {
        if (mMeasuringTimerTask != null) {
            mMeasuringTimerTask.cancel(false);
        }
        mMeasuringTimerTask = new MeasuringTimerTask(_currentValue);
        mMeasuringTimerTask.execute();
    }

    /**
     * Polls the meter until cancelled. It asks without a timestamp until a non-negative value
     * arrives, and after that it asks for the reading one second after the last reported
     * measurement time. Readings reach the UI thread through publishProgress.
     */
    private class FetchLocalMeterWirkleistungTask extends AsyncTask<Void, ZaehlerAdapterInterface.PowerProfile, Void> {

        /**
         * Each round asks for the second after the last returned measurement while the loop waits
         * 1200 ms. For example, a reading stamped 5000 ms leads, about 1.2 s later, to a request
         * for 6000 ms.
         */
        private static final long ZAEHLER_SAMPLE_RATE_IN_MS = 1000L;
        private static final long REFRESH_RATE_IN_MS = 1200L;

        private final ZaehlerAdapterInterface mZaehlerAdapter;
        /**
         * Only logged before the first reading, whose request is sent without a timestamp.
         */
        private long requestedTimestamp = new Date().getTime();

        public FetchLocalMeterWirkleistungTask(ZaehlerAdapterInterface zaehlerAdapter) {
            mZaehlerAdapter = zaehlerAdapter;
            // The headline is set here on the creating thread rather than in doInBackground,
            // because views may only be touched on the UI thread.
            chartHeadlineTextView.setText(zaehlerAdapter.toString());
        }

        @Override
        protected Void doInBackground(Void... v) {
            if (LOGD)
                Log.d(LOG_TAG, "Starte Zugriff auf lokalen Z\u00e4hler " + mZaehlerAdapter);

            boolean initialRequest = true;
            while (!this.isCancelled()) {
                try {
                    if (LOGD)
                        Log.d(LOG_TAG, MessageFormat.format("requestedTimestamp {0,date,dd.MM.yyyy HH:mm:ss}", new Date(requestedTimestamp)));
                    ZaehlerAdapterInterface.PowerProfile wirkleistung;
                    if (initialRequest) {
                        wirkleistung = mZaehlerAdapter.getAktuelleLeistung();
                        // Until the meter answers, it is asked again without a timestamp.
                        initialRequest = wirkleistung.mWirkleistungInWatt < 0;
                    } else {
                        wirkleistung = mZaehlerAdapter.getAktuelleLeistung(requestedTimestamp);
                    }
                    // In both branches the next request is based on the time the meter reported,
                    // not on the local clock.
                    requestedTimestamp = wirkleistung.mTimeOfMeasurement;
                    this.publishProgress(wirkleistung);
                    Thread.sleep(REFRESH_RATE_IN_MS);
                    requestedTimestamp += ZAEHLER_SAMPLE_RATE_IN_MS;
                } catch (InterruptedException e) {
                    if (LOGD)
                        Log.e(LOG_TAG, "Thread Interrupt", e);
                }
            }
            if (LOGD)
                Log.d(LOG_TAG, "Zugriff auf lokalen Z\u00e4hler wurde gestoppt");
            return null;
        }

        @Override
        protected void onProgressUpdate(ZaehlerAdapterInterface.PowerProfile... values) {
            // Only the first value is used; doInBackground publishes one at a time.
            if (values.length > 0) {
                ZaehlerAdapterInterface.PowerProfile wirkleistung = values[0];
                if (LOGD) {
                    String timeAndValue = MessageFormat.format("Aktuelle Wirkleistung {0,date,dd.MM.yyyy HH:mm:ss} {1}W", new Date(wirkleistung.mTimeOfMeasurement), wirkleistung.mWirkleistungInWatt);
                    Log.d(LOG_TAG, timeAndValue);
                }
                // A negative value means the meter returned no valid reading, so the last chart
                // value is shown again instead.
                if (wirkleistung.mWirkleistungInWatt >= 0) {
                    updateChartView((int) wirkleistung.mWirkleistungInWatt);
                } else {
                    updateChartViewWithPreviousValue();
                }
            }
        }
    }

    /**
     * Counts seconds from a starting value. Each round it publishes the count and then sleeps one
     * second, so the first value shown is the starting value itself.
     */
    private class MeasuringTimerTask extends AsyncTask<Void, Long, Void> {

        private long mCurrentValue = 0;

        public MeasuringTimerTask(long _initialValue) {
            mCurrentValue = _initialValue;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (!this.isCancelled()) {
                try {
                    // Post-increment publishes the current count and advances it for the next
                    // round; for example, a start of 0 shows 0, then 1 a second later.
                    long value = mCurrentValue++;
                    this.publishProgress(value);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    if (LOGD)
                        Log.e(LOG_TAG, "Thread Interrupt", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Stored so that resuming, saving and the cost calculator see the last shown second.
            mCurrentMeasuringTimerValue = values[0];
            int seconds = values[0].intValue();
            // Splits seconds into hours, minutes and seconds; for example, 3725 gives 1, 2 and 5.
            // Hours do not wrap at 24.
            int hours = seconds / 3600;
            int minutes = (seconds / 60) % 60;
            int sec = seconds % 60;
            timerTv.setText(MessageFormat.format(
                    getResources().getString(R.string.power_messung_zeit_format),
                    hours,
                    minutes,
                    sec
            ));
        }
    }

}
