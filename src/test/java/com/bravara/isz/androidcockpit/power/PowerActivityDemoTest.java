/*
 * Drives PowerActivity in demo mode with one DemoZaehlerAdapter passed as a parcelable list extra,
 * then walks a measurement through the screen's buttons and its chart. Series 0 of PowerChartView
 * holds the live readings and series 1 the base-load line drawn during a measurement. run checks
 * both series, waiting with until for each asynchronous change. The options dialog's first item
 * opens PowerCalculatorActivity with the average watts and the duration; its second item resets
 * the screen.
 */
package com.bravara.isz.androidcockpit.power;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.localmeter.DemoZaehlerAdapter;
import com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface;
import com.soldario.aiCharts.Base.ChartPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PowerActivityDemoTest {

    /**
     * Reads a TextView's text by id as a plain String.
     */
    private static String text(PowerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** In demo mode: live readings in the sliding chart, a timed measurement, the base-load line, cost calculator and reset. */
    @Test
    public void demoPowerScreen() throws Exception {
        BaseActivityTest.freshSession();
        SessionCache.activateDemoMode();
        ArrayList<ZaehlerAdapterInterface> meters = new ArrayList<ZaehlerAdapterInterface>();
        meters.add(new DemoZaehlerAdapter("127.0.0.1"));
        // PowerActivity reads its meter list from the extra key "zaehler_adapter", which the meter
        // test uses as well.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PowerActivity.class).putParcelableArrayListExtra("zaehler_adapter", meters);
        // setup runs create, start and resume, so the screen is live when run is called.
        ActivityController<PowerActivity> controller = Robolectric.buildActivity(PowerActivity.class, intent).setup();
        try {
            run(controller.get());
        } finally {
            // the app's polling and timer tasks run until paused
            controller.pause();
        }
    }

    private static void run(PowerActivity a) throws Exception {
        PowerChartView chart = (PowerChartView) a.findViewById(R.id.powerChartView);
        // Waits for the first reading before checking that the shown watts are positive.
        until(() -> chart.getSeries().get(0).getPoints().size() >= 1);
        assertTrue(Integer.parseInt(text(a, R.id.powerChartLeistungValue)) > 0);

        // Starting a measurement swaps the start button for the stop button, then fills series 1
        // and advances the timer.
        a.findViewById(R.id.buttonStartMeasuring).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonStopMeasuring).getVisibility());
        until(() -> chart.getSeries().get(1).getPoints().size() >= 2);
        until(() -> !text(a, R.id.powerTimer).equals("0:00:00"));
        a.findViewById(R.id.buttonStopMeasuring).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonOptions).getVisibility());
        // The reading count after stopping is the divisor for the average expected in the
        // calculator intent.
        int points = chart.getSeries().get(0).getPoints().size();

        // dragging on the drawn chart moves the base-load line, within the measured minimum and maximum
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // A touch at the top edge (y 0) sets the highest base load and the move to the bottom edge
        // the lowest, so the top value must be at least the bottom one.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        String top = text(a, R.id.powerChartMessungValueBaseload);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, chart.getHeight(), 0));
        String bottom = text(a, R.id.powerChartMessungValueBaseload);
        assertTrue(Long.parseLong(top) >= Long.parseLong(bottom));
        // Every point of series 1 sits at the base load shown in the text.
        for (ChartPoint p : chart.getSeries().get(1).getPoints()) assertEquals(Long.parseLong(bottom), (long) p.getY()[0]);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, chart.getHeight(), 0));

        a.findViewById(R.id.buttonOptions).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the options dialog opens the calculator.
        shadowOf(options).clickOnItem(0);
        Intent calculator = shadowOf(a).getNextStartedActivity();
        assertEquals(PowerCalculatorActivity.class.getName(), calculator.getComponent().getClassName());
        int sum = 0;
        for (ChartPoint p : chart.getSeries().get(0).getPoints()) sum += (int) p.getY()[0];
        // The expected watts are the rounded mean of series 0; e.g. readings of 100, 101 and 103
        // sum to 304, and 304 / 3 = 101.33 rounds to "101".
        assertEquals(String.valueOf(Math.round((double) sum / points)), calculator.getStringExtra("intex_leistung"));
        // The duration is hours, minutes and seconds without zero padding, with at least one
        // second measured.
        assertTrue(calculator.getStringExtra("intex_dauer").matches("0:0:[1-9]\\d*"));
        // The reading series has not grown since the stop, so the mean covered the same points as
        // the count taken above.
        assertEquals(points, chart.getSeries().get(0).getPoints().size());

        a.findViewById(R.id.buttonOptions).performClick();
        // Item 1 resets the screen: the timer goes back to zero, the start button returns, the
        // base-load series empties and live readings resume.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("0:00:00", text(a, R.id.powerTimer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonStartMeasuring).getVisibility());
        until(() -> chart.getSeries().get(0).getPoints().size() >= 1);
        assertEquals(0, chart.getSeries().get(1).getPoints().size());
        // outside a measurement the chart slides: it keeps the latest readings only
        for (int i = 0; i < 15; i++) chart.updateChartView(300);
        assertEquals(11, chart.getSeries().get(0).getPoints().size());
    }
}
