/*
 * Runs PowerActivity against ZaehlerAdapter instances that reach MeterStandIn devices, and checks
 * the chart's series 0 against the watts those devices report. setUp starts the meter devices and
 * adds an account. start then builds the activity with the meters as a parcelable list extra and
 * records since, the moment from which readings collects expected values. Robolectric holds the
 * device clock, so tick and until keep moving the main looper up to real time while polling runs.
 * tearDown pauses, stops and destroys the activity after each test.
 */
package com.bravara.isz.androidcockpit.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapter;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.meter.MeterStandIn;

/** Real meter: the power screen polls the chosen meter and draws its watts. */
@RunWith(RobolectricTestRunner.class)
public class PowerActivityMeterTest {

    private Application app;
    private ActivityController<PowerActivity> controller;
    private PowerActivity activity;
    /**
     * The start of the time window, in ms of real time, for readings; it is reset whenever a new
     * meter starts being polled.
     */
    private long since;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseActivityTest.freshSession();
        StandIns.startMeters(app);
        // Adds an account of the type com.bravara.isz.account, with no user data, before any
        // activity is built.
        AccountManager.get(app).addAccountExplicitly(new Account("max.mustermann", "com.bravara.isz.account"), "sonne123", null);
    }

    /** Pausing stops the polling task, which would otherwise hold the serial AsyncTask executor. */
    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** One meter is polled directly, from when it first answers; when it stops answering, the last value is kept. */
    @Test
    public void pollsOneMeterAndKeepsLastValue() throws Exception {
        // The device at this address is not answering yet; with a single meter, no picker dialog
        // appears.
        start(meter("127.0.0.5", "enbw:wiki2std:Strom"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        long asked = new Date().getTime();
        // Lets polling run for half a second of real time while the meter is still silent.
        until(() -> new Date().getTime() > asked + 500);
        // The device answers only inside the try block and is stopped in finally.
        MeterStandIn standIn = MeterStandIn.start(0, MeterStandIn.meter("127.0.0.5", "enbw:wiki2std:Strom"));
        try {
            since = new Date().getTime();
            until(() -> points().size() >= 2);
            // Every plotted value must be one the device reports for some second of the window.
            assertTrue(readings("127.0.0.5").containsAll(values()));
            assertEquals(String.valueOf(values().get(values().size() - 1)), text(R.id.powerChartLeistungValue));
        } finally {
            standIn.stop();
        }
        // These are the points plotted while the device answered; the ones that follow come after
        // it stopped.
        int answered = points().size();
        until(() -> points().size() >= answered + 2);
        String last = text(R.id.powerChartLeistungValue);
        // Each point added after the stop repeats the last shown value.
        for (long v : values().subList(answered, values().size())) {
            assertEquals(last, String.valueOf(v));
        }
    }

    /** Several meters: a dialog picks one; a long press on the chart switches to another. */
    @Test
    public void choosesAndSwitchesMeters() throws Exception {
        start(meter("127.0.0.2", "yello:wiki2std:Strom"), meter("127.0.0.3", "enbw:wiki1std:Waermepumpe_Strom"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists each meter by its toString in intent order, so item 1 is the second
        // meter.
        assertEquals("1SIM0127000003 (Waermepumpe_Strom)", shadowOf(dialog).getItems()[1]);
        shadowOf(dialog).clickOnItem(1);
        assertEquals("1SIM0127000003 (Waermepumpe_Strom)", text(R.id.powerChartHeadline));
        until(() -> points().size() >= 2);
        assertTrue(readings("127.0.0.3").contains(values().get(values().size() - 1)));

        // A long press reopens the picker, and item 0 switches back to the first meter.
        activity.findViewById(R.id.powerChartView).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("1SIM0127000002 (Strom)", text(R.id.powerChartHeadline));
        // since is reset so that readings covers only the seconds around and after the switch.
        since = new Date().getTime();
        until(() -> points().size() >= 2);
        assertTrue(readings("127.0.0.2").contains(values().get(values().size() - 1)));
    }

    private static ZaehlerAdapter meter(String address, String designation) {
        // Identification is fetched here, before the adapter goes into the intent, so the id and
        // purpose travel in its parcel.
        ZaehlerAdapter meter = new ZaehlerAdapter(address);
        meter.initIdentificationDetails(designation);
        return meter;
    }

    private void start(ZaehlerAdapter... meters) {
        // Brings the device clock up to real time before since is taken and the activity is built.
        tick();
        since = new Date().getTime();
        Intent intent = new Intent(app, PowerActivity.class)
                .putParcelableArrayListExtra("zaehler_adapter", new ArrayList<>(List.of(meters)));
        controller = Robolectric.buildActivity(PowerActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ChartPointCollection points() {
        return ((PowerChartView) activity.findViewById(R.id.powerChartView)).getSeries().get(0).getPoints();
    }

    private List<Long> values() {
        List<Long> values = new ArrayList<>();
        // Takes Y value 0 of each point as a whole number of watts, in chart order.
        for (ChartPoint p : points()) values.add((long) p.getY(0));
        return values;
    }

    /** What the meter stand-in at this address read for each second since the screen asked. */
    private Set<Long> readings(String address) {
        // The empty designation is passed because only the device's getWatts is used.
        MeterStandIn.Device device = MeterStandIn.meter(address, "");
        Set<Long> readings = new HashSet<>();
        // Starts two seconds before since, rounded down to a whole second, and steps one second at
        // a time up to now; a since of 10 500 gives 8 000, 9 000, 10 000 and so on.
        for (long t = since / 1000 * 1000 - 2000; t <= new Date().getTime(); t += 1000) readings.add(device.getWatts(t));
        return readings;
    }

    /** Idles the main looper and brings the device clock (which Robolectric holds) to the real time. */
    private static void tick() {
        // The difference between new Date() and System.currentTimeMillis is how far the held clock
        // lags real time; max(0, …) keeps idleFor from getting a negative duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, new Date().getTime() - System.currentTimeMillis())));
    }

    /** Runs the main looper, with the device clock kept at the real time, until the condition holds (at most 10 s). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the condition is checked once more
        // afterwards so that a timeout fails with the message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            tick();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
