package com.bravara.isz.androidcockpit.localmeter;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.localmeter.upnp.CustomUPnPService;
import com.bravara.isz.androidcockpit.start.StandIns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.meter.MeterStandIn;

/** Meters on the local network, found from the dashboard's power icon. */
@RunWith(RobolectricTestRunner.class)
public class LocalMeterDiscoveryTest {

    private Application app;
    private ActivityController<DashboardActivity> dashboard;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseActivityTest.freshSession();
        StandIns.startMeters(app);
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys the dashboard so its search ends with the test. Skipped when
        // a test never built one.
        if (dashboard != null) dashboard.pause().stop().destroy();
    }

    /** The icon searches: the two meters are identified, the foreign device is left out; they outlast recreation. */
    @Test
    public void powerIconSearchesAndKeepsMeters() throws Exception {
        startDashboard();
        // back from another screen before the search: the listener is registered once
        dashboard.pause().resume();
        // The tap only starts the search, so the icon still shows its earlier value.
        assertEquals("Kein Zähler", search());
        until(() -> "Zwei Zähler".equals(iconValue()));
        // Sorted entries give serial and type name, address, and company and type codes. The
        // foreign device must not appear.
        assertEquals("[1SIM0127000002 (Strom)@127.0.0.2 yello:wiki2std, 1SIM0127000003 (Waermepumpe_Strom)@127.0.0.3 enbw:wiki1std]",
                meters().toString());

        // The recreated activity must show the two meters again without a new tap.
        dashboard.recreate();
        until(() -> "Zwei Zähler".equals(iconValue()));
        assertEquals(2, meters().size());
    }

    /** A meter that refuses its identification is still listed, as "identificationRequestFailed". */
    @Test
    public void meterWithoutIdentification() throws Exception {
        // A meter that answers the search but not the identification request.
        MeterStandIn silent = MeterStandIn.start(0, MeterStandIn.silentMeter("127.0.0.5", "enbw:wiki2pv:Photovoltaik_Bezug"));
        try {
            // Points the search at the silent meter alone. The finally block restores the shared
            // meters' address for later tests.
            System.setProperty("cling.search.address", silent.getSearchAddress());
            startDashboard();
            search();
            until(() -> "Ein Zähler".equals(iconValue()));
            assertEquals("[identificationRequestFailed (Photovoltaik_Bezug)@127.0.0.5 enbw:wiki2pv]", meters().toString());
        } finally {
            silent.stop();
            System.setProperty("cling.search.address", StandIns.meters.getSearchAddress());
        }
    }

    /** The UPnP worker pool runs a ninth task while eight block (e.g. slow descriptor retrievals). */
    @Test
    public void upnpPoolRunsMoreThanEightTasks() throws Exception {
        // An anonymous subclass adds pool() to obtain the default executor of a new configuration.
        Executor pool = new CustomUPnPService() {
            Executor pool() {
                return createConfiguration(null).getDefaultExecutor();
            }
        }.pool();
        // started reaches zero only when nine tasks are running together, and release keeps them
        // all blocked until the end.
        CountDownLatch started = new CountDownLatch(9), release = new CountDownLatch(1);
        for (int i = 0; i < 9; i++) {
            pool.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            });
        }
        try {
            // Passes only if all nine tasks are running at once within 5 s, so a pool capped at
            // eight threads would fail.
            assertTrue(started.await(5, TimeUnit.SECONDS));
        } finally {
            // Releases the blocked tasks even when the assertion fails, so the shutdown can let
            // them finish.
            release.countDown();
            ((ExecutorService) pool).shutdown();
        }
    }

    private void startDashboard() throws InterruptedException {
        // Adds an account with a password before the dashboard is built.
        AccountManager.get(app).addAccountExplicitly(new Account("max.mustermann", "com.bravara.isz.account"), "sonne123", null);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Waits until the power icon's value text is visible.
        until(() -> iconValue() != null);
    }

    /** Taps the power icon; returns what it showed before. */
    private String search() {
        String before = iconValue();
        // Only clicks, and callers wait for the result themselves.
        dashboard.get().findViewById(R.id.icon_leistung).findViewById(R.id.iconImageButton).performClick();
        return before;
    }

    private String iconValue() {
        TextView v = dashboard.get().findViewById(R.id.icon_leistung).findViewById(R.id.iconValue);
        // null while the value is hidden, which startDashboard waits out.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /** The meters the icon hands to the power screen, sorted. */
    private List<String> meters() {
        // With meters found, the tap starts the power screen, and its intent carries them.
        dashboard.get().findViewById(R.id.icon_leistung).findViewById(R.id.iconImageButton).performClick();
        List<ZaehlerAdapterInterface> meters = shadowOf(dashboard.get()).getNextStartedActivity()
                .getParcelableArrayListExtra("zaehler_adapter");
        List<String> found = new ArrayList<>();
        for (ZaehlerAdapterInterface m : meters) {
            // Each entry is the meter's toString, its IP address, and its company and type codes.
            found.add(m + "@" + m.getMeterIpAddress() + " " + m.getGesellschaftskuerzel() + ":" + m.getZaehlertypKuerzel());
        }
        // Sorting makes the comparison independent of the order in which meters answered.
        Collections.sort(found);
        return found;
    }
}
