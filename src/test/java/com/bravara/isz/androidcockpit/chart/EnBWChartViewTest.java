/*
 * Shared helpers for the three chart activity tests, plus a test of the chart's gestures and its
 * long-press dialog. demo starts an activity in demo mode, and settle polls until the shown chart
 * page has hidden its loading overlay and the background tasks have drained. Every helper that
 * changes what is shown (touch when asked, pick, recreateKeepsState) ends with settle. touch
 * builds MotionEvents from compact float arrays, and swipe, pinch and fling are fixed event
 * sequences built on it. row reads the shown period's sum from the meter data provider, and
 * checkPeriod derives the expected column times from the chart state, so each chart is checked
 * against its own data source.
 */
package com.bravara.isz.androidcockpit.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.cost.KostenActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The chart screens' gestures and dialogs, with helpers for the three chart activity tests. */
@RunWith(RobolectricTestRunner.class)
public class EnBWChartViewTest {

    /** Starts a chart activity in demo mode (as the reminder's demo button leaves the app) and waits for its data. */
    public static <T extends Activity> ActivityController<T> demo(Class<T> cls, Intent intent) throws Exception {
        // The session is reset and demo mode switched on before setup(), so the activity already
        // sees both when it is created and loads its first data.
        BaseActivityTest.freshSession();
        SessionCache.activateDemoMode();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle(controller.get());
        return controller;
    }

    /** Waits until the shown chart has loaded and the app's AsyncTasks (serial executor or, as the host sets it, the thread pool) are done. */
    public static void settle(Activity a) throws Exception {
        // The cast relies on the platform's thread pool being a ThreadPoolExecutor; its active
        // count and queue show whether tasks run in parallel are still busy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls at most 1500 rounds with a 10 ms sleep each, so it gives up after roughly 15 s
        // plus waiting time. quiet is never reset and counts only the rounds in which the overlay
        // was already hidden.
        for (int i = 0, quiet = 0; i < 1500; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // A marker queued on the serial executor runs only after every task queued there
            // before it. Idling the main looper afterwards delivers those tasks' results to the UI
            // before the overlay is checked.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            // ++quiet runs only when the overlay is hidden, because && skips it otherwise. With an
            // idle pool the method returns on the third such round; while the pool stays busy it
            // returns only on the 101st, e.g. after about 1 s of hidden overlay.
            if (chart(a).getCurrentView().findViewById(R.id.chartOverlayLoading).getVisibility() != View.VISIBLE
                    && (++quiet > 100 || pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && quiet > 2)) return;
            Thread.sleep(10);
        }
        throw new AssertionError("chart not loaded");
    }

    /** Pages back once, recreates the activity and checks that it shows the same date at the given level. */
    public static <T extends Activity> T recreateKeepsState(ActivityController<T> controller, AggregationLevel level) throws Exception {
        // The state is paged back first, so the check fails unless recreation restores the date;
        // an activity that restarts at today would show a different getFrom.
        chart(controller.get()).getState().previousDate();
        Date from = chart(controller.get()).getState().getFrom();
        // recreate() builds a new activity instance, so the old reference is stale and everything
        // below uses the returned one.
        T a = controller.recreate().get();
        settle(a);
        assertEquals(level, chart(a).getState().getAggregationLevel());
        assertEquals(from, chart(a).getState().getFrom());
        return a;
    }

    public static EnBWChartView chart(Activity a) {
        return (EnBWChartView) a.findViewById(R.id.enbwChartView);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ChartNamedCollection<ChartSeries> series(Activity a) {
        // The chart view switches between child pages, so the chart widget is looked up inside the
        // currently shown child.
        return ((ChartView) chart(a).getCurrentView().findViewById(R.id.chartView)).getSeries();
    }

    /** The shown period's row at the state's own level (its sum) from the app's data. */
    public static double[] row(Activity a, String... columns) {
        State st = chart(a).getState();
        // A last_update column is appended after the requested ones, but only indices 0 to n-1 are
        // read. For example, ("ht_energy_in_kwh", "nt_energy_in_kwh") becomes those two plus
        // last_update.
        String[] projection = Arrays.copyOf(columns, columns.length + 1);
        projection[columns.length] = "last_update";
        // Selects rows at the state's own level with a time between from and until, both
        // inclusive, and reads only the first. moveToFirst must succeed, so the shown period needs
        // at least one such row.
        Cursor c = ((IszApplication) a.getApplication()).getMeterDataProvider().query(MeterData.CONTENT_URI, projection,
                "aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?",
                MeterData.createSelectionArgs(st.getAggregationLevel().name(), String.valueOf(st.getFrom().getTime()),
                        String.valueOf(st.getUntil().getTime())), null, false);
        assertTrue(c.moveToFirst());
        double[] v = new double[columns.length];
        for (int i = 0; i < v.length; i++) v[i] = c.getDouble(i);
        c.close();
        return v;
    }

    /** The shown chart has the state's headline and n series, each with one column per hour/day of the period up to now. */
    public static void checkPeriod(Activity a, int n) {
        State st = chart(a).getState();
        assertEquals(st.getHeadline(), headline(a));
        assertEquals(n, series(a).size());
        ChartPointCollection points = series(a).get(0).getPoints();
        Calendar c = GermanCalendar.getNewInstance();
        List<Long> slots = new ArrayList<Long>();
        // Walks from getFrom in steps of one hour (detail level H) or one day, stopping after
        // getUntil or after the last plotted x. For example, a day whose last point is at 14:00
        // gives the 15 slots 00:00 to 14:00. The loop leaves c at the first slot it did not add.
        for (c.setTime(st.getFrom()); !c.getTime().after(st.getUntil()) && c.getTimeInMillis() <= points.get(points.size() - 1).getX();
                c.add(st.getDetailAggregationLevel() == AggregationLevel.H ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1)) {
            slots.add(c.getTimeInMillis());
        }
        // no column missing at the end: the next slot lies after the period or after the data was made
        assertTrue(c.getTime().after(st.getUntil()) || c.getTimeInMillis() > System.currentTimeMillis() - 60000);
        // Every series, not just the first, must have exactly these x values, so a series that
        // skips or repeats a slot fails.
        for (ChartSeries s : series(a)) {
            List<Long> xs = new ArrayList<Long>();
            for (ChartPoint p : s.getPoints()) xs.add((long) p.getX());
            assertEquals(slots, xs);
        }
    }

    /** Long press on the chart: the "Gehe zu" dialog. */
    public static AlertDialog longPress(Activity a) throws Exception {
        // A down event at (100, 100) reaches the chart before the long click is fired; no up event
        // follows. The dialog is read back as the latest alert dialog shown.
        touch(a, false, new float[] { MotionEvent.ACTION_DOWN, 0, 100, 100 });
        chart(a).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickItem(AlertDialog d, String label) {
        CharSequence[] items = shadowOf(d).getItems();
        // There is no break, so every item with the label is clicked; if no label matches, nothing
        // is clicked and no error is raised.
        for (int i = 0; i < items.length; i++) if (items[i].toString().equals(label)) shadowOf(d).clickOnItem(i);
    }

    /** Sends touch events {action, time, x0, y0[, x1, y1]} to the chart, then lets the data load if asked. */
    static void touch(Activity a, boolean settle, float[]... events) throws Exception {
        for (float[] e : events) {
            // Array layout: action, event time, then one x,y pair per pointer. {ACTION_DOWN, 0,
            // 100, 100} gives n = 1, and the six-element arrays of pinch give n = 2.
            int n = (e.length - 2) / 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new MotionEvent.PointerProperties();
                // Pointer ids equal their array index, so a finger keeps its id only while it
                // stays in the same position in every event array.
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = e[2 + 2 * i];
                coords[i].y = e[3 + 2 * i];
            }
            // Down time is 0 for every event. The action is cast back from float, which is exact
            // for these small values, including the pointer-index bits, e.g. POINTER_DOWN with
            // index 1 is 5 | 256 = 261.
            chart(a).dispatchTouchEvent(MotionEvent.obtain(0, (long) e[1], (int) e[0], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        if (settle) settle(a);
    }

    /** A slow vertical drag (a swipe, not a fling). */
    static void swipe(Activity a, float y0, float y1) throws Exception {
        // The events are 1 s apart, so the drag is slow: swipe(a, 100, 300) moves 200 px in 2 s,
        // 100 px/s. In the test a downward drag pages to the previous period.
        touch(a, true, new float[] { MotionEvent.ACTION_DOWN, 0, 100, y0 }, new float[] { MotionEvent.ACTION_MOVE, 1000, 100, (y0 + y1) / 2 },
                new float[] { MotionEvent.ACTION_UP, 2000, 100, y1 });
    }

    /** Two fingers from distance d0 to d1. */
    static void pinch(Activity a, float d0, float d1) throws Exception {
        // 1 shifted by the pointer-index shift (8) gives 256, which marks the pointer-down and
        // pointer-up as belonging to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger stays at (50, 200) while the second starts d0 to its right and moves to
        // d1, so the finger distance goes from d0 to d1. pinch(a, 50, 300) spreads the fingers
        // apart, and the test sees the day view turn into the week view.
        touch(a, true, new float[] { MotionEvent.ACTION_DOWN, 0, 50, 200 },
                new float[] { MotionEvent.ACTION_POINTER_DOWN | second, 10, 50, 200, 50 + d0, 200 },
                new float[] { MotionEvent.ACTION_MOVE, 20, 50, 200, 50 + d1, 200 },
                new float[] { MotionEvent.ACTION_POINTER_UP | second, 30, 50, 200, 50 + d1, 200 }, new float[] { MotionEvent.ACTION_UP, 40, 50, 200 });
    }

    /** A fast horizontal fling. */
    static void fling(Activity a, float x0, float x1) throws Exception {
        // The whole gesture takes 40 ms: fling(a, 300, 50) covers 250 px, about 6250 px/s, which
        // is far faster than swipe.
        touch(a, true, new float[] { MotionEvent.ACTION_DOWN, 0, x0, 200 }, new float[] { MotionEvent.ACTION_MOVE, 20, (x0 + x1) / 2, 200 },
                new float[] { MotionEvent.ACTION_UP, 40, x1, 200 });
    }

    static String headline(Activity a) {
        return text(chart(a).getCurrentView(), R.id.chartHeadline);
    }

    /** A date picked in the long press dialog. */
    static void pick(Activity a, Calendar c) throws Exception {
        // Opens the dialog, picks its date item, sets the picker to c's year, month and day,
        // confirms with the positive button and waits for the new data.
        clickItem(longPress(a), a.getString(R.string.chart_goto_dialog_datum));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(a);
    }

    /** Swipe pages (never into the future), pinch and fling change the level, long press picks a date or jumps to another chart. */
    @Test
    public void gesturesAndLongPress() throws Exception {
        ActivityController<VerbrauchActivity> controller = demo(VerbrauchActivity.class, new Intent());
        VerbrauchActivity a = controller.get();
        // The starting state is kept so later steps can check by equality that a round trip of
        // levels ends on the same day.
        State day = chart(a).getState();
        String today = headline(a);

        swipe(a, 100, 300);
        // The instance initializer pages a fresh day state back once, which gives yesterday's
        // headline.
        assertEquals(new DayState() {{ previousDate(); }}.getHeadline(), headline(a));
        // 23 is the number of hours on a day when the clocks go forward, so yesterday's hourly
        // columns must number at least that.
        assertTrue(series(a).get(0).getPoints().size() >= 23);
        // a level button reloads the shown child (child 1 now), so that child shows the loading overlay
        a.findViewById(R.id.chartLevelWeek).performClick();
        // The overlay is checked before settle, while the reload started by the level button is
        // still running.
        assertEquals(View.VISIBLE, chart(a).getCurrentView().findViewById(R.id.chartOverlayLoading).getVisibility());
        settle(a);
        a.findViewById(R.id.chartLevelDay).performClick();
        settle(a);
        assertEquals(day, chart(a).getState());
        swipe(a, 300, 100);
        assertEquals(today, headline(a));
        // The toasts are reset so the toast read below can only come from the next swipe.
        ShadowToast.reset();
        // An upward swipe from today would page into the future: the headline stays and the
        // no-future toast is shown.
        swipe(a, 300, 100);
        assertEquals(today, headline(a));
        assertEquals(a.getString(R.string.chart_no_future_data), ShadowToast.getTextOfLatestToast());

        pinch(a, 50, 300);
        assertEquals(AggregationLevel.W, chart(a).getState().getAggregationLevel());
        // Flinging left from the week view opens the current month; a second left fling keeps the
        // month level.
        fling(a, 300, 50);
        assertEquals(new MonthState().getHeadline(), headline(a));
        fling(a, 300, 50);
        assertEquals(AggregationLevel.M, chart(a).getState().getAggregationLevel());
        // A right fling and a pinch-in return via week to a day state equal to the starting one.
        fling(a, 50, 300);
        pinch(a, 300, 50);
        assertEquals(day, chart(a).getState());
        // one finger of a pinch lifts, the other moves on
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The second finger goes down and up at the same spot, then the first finger moves 10 px
        // and lifts; neither the level nor the page may change.
        touch(a, true, new float[] { MotionEvent.ACTION_DOWN, 0, 50, 200 }, new float[] { MotionEvent.ACTION_POINTER_DOWN | second, 10, 50, 200, 100, 200 },
                new float[] { MotionEvent.ACTION_POINTER_UP | second, 20, 50, 200, 100, 200 }, new float[] { MotionEvent.ACTION_MOVE, 30, 60, 200 },
                new float[] { MotionEvent.ACTION_UP, 40, 60, 200 });
        assertEquals(day, chart(a).getState());

        // The dialog has three items, among them the date picker and the cost chart jump used
        // below.
        assertEquals(3, shadowOf(longPress(a)).getItems().length);
        Calendar c = GermanCalendar.getNewInstance();
        // Tomorrow is picked: a future date is not applied, so today's headline stays.
        c.add(Calendar.DAY_OF_MONTH, 1);
        pick(a, c);
        assertEquals(today, headline(a));
        // From tomorrow, minus 9 days gives the day eight days ago, shown as dd.MM.yyyy.
        c.add(Calendar.DAY_OF_MONTH, -9);
        pick(a, c);
        assertEquals(String.format("%1$td.%1$tm.%1$tY", c), headline(a));
        // set() leaves c's milliseconds from now, so the comparison below drops them by comparing
        // whole seconds.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(c.getTimeInMillis() / 1000, chart(a).getState().getFrom().getTime() / 1000);

        clickItem(longPress(a), a.getString(R.string.chart_goto_dialog_kosten));
        Intent jump = shadowOf(a).getNextStartedActivity();
        assertEquals(KostenActivity.class.getName(), jump.getComponent().getClassName());
        // The jump carries the shown state's start time and its level code "D", so the cost chart
        // opens on the same day.
        assertEquals(chart(a).getState().getFrom().getTime(), jump.getLongExtra(EnBWChartView.INTENT_EXTRA_START_DATUM, 0));
        assertEquals("D", jump.getStringExtra(EnBWChartView.INTENT_EXTRA_AGGREGATION_LEVEL));

        // back from the chart jumped to, this chart still reloads its own pages
        controller.pause().stop();
        ActivityController<KostenActivity> kosten = Robolectric.buildActivity(KostenActivity.class, jump).setup();
        settle(kosten.get());
        kosten.pause().stop().destroy();
        controller.restart().resume();
        settle(a);
        swipe(a, 100, 300);
        c.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(String.format("%1$td.%1$tm.%1$tY", c), headline(a));
    }
}
