/*
 * Robolectric tests of the account check that a dashboard runs on resume, plus helpers that other
 * test classes reuse. until idles the main looper while polling a condition, freshSession resets
 * the static session state before each test, and reminder waits for the login-required dialog. The
 * main test drives three new dashboards through the dialog's three ways out. It then uses one
 * activity controller across pause and resume to move from demo mode without an account to an
 * added account.
 */
package com.bravara.isz.androidcockpit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.authentication.AccountActivity;
import com.bravara.isz.androidcockpit.dashboard.DashboardActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MaxPowerCurrentMonth;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.start.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Idles the main looper until the condition holds (the app's AsyncTasks run meanwhile), at most 15 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round idles and then sleeps 10 ms so background threads can post their results.
        // 1500 rounds give the 15 s bound, and the loop stops at the first round where the
        // condition holds.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle delivers anything posted during the last sleep, so the final check sees it
        // even when the loop ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The session state lives in statics, which outlast one test. */
    public static void freshSession() throws Exception {
        // StandIns start first for this test's application. The SessionCache calls then clear demo
        // mode, its change flag, the SSO id and the account, and the backend session is dropped.
        StandIns.start(RuntimeEnvironment.getApplication());
        SessionCache.deactivateDemoMode();
        // Called only for its reset side and its value is dropped, so the change from the
        // deactivation above is not carried into the test.
        SessionCache.getAndResetDemoModeChanged();
        SessionCache.setSsoId(null);
        SessionCache.setAccount(null);
        WebbackendAdapter.invalidateSession();
    }

    static AlertDialog reminder() throws InterruptedException {
        // Within a test a dismissed dialog stays the latest one until a new one shows, so
        // isShowing is checked as well.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anmeldung erforderlich", shadowOf(d).getTitle().toString());
        return d;
    }

    @Before
    public void setUp() throws Exception {
        freshSession();
    }

    /** Reminder without account (login, demo, back); demo without account notifies; an account ends demo mode and its data. */
    @Test
    public void accountCheckOnResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Positive button: the dashboard starts the account screen, and demo mode stays off.
        reminder().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionCache.isDemoModeActive());

        DashboardActivity backed = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Back on the dialog finishes the dashboard rather than leaving it open without an
        // account.
        reminder().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backed.isFinishing());

        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity demo = c.get();
        // Negative button chooses demo mode. Its rows load in the background, hence the wait below
        // for exactly one sparziel_state row and some meter_data rows.
        reminder().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionCache.isDemoModeActive());
        assertTrue(demo.getTitle().toString().endsWith(" (Demo)"));
        SQLiteDatabase db = app.openOrCreateDatabase("meterdata.db", Context.MODE_PRIVATE, null);
        until(() -> DatabaseUtils.queryNumEntries(db, "sparziel_state") == 1 && DatabaseUtils.queryNumEntries(db, "meter_data") > 0);
        // a table the dashboard does not reload (the power screen's)
        demo.getIszApplication().getMeterDataProvider().query(MaxPowerCurrentMonth.CONTENT_URI, null, null, null, null, false).close();
        // The provider query has filled max_power, so the final loop can show that demo data the
        // dashboard never reloads is removed too.
        assertTrue(DatabaseUtils.queryNumEntries(db, "max_power") > 0);

        // demo mode without an account: a notification that opens the account screen
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pause and resume of the same controller reruns the account check, now while in demo
        // mode.
        c.pause().resume();
        until(() -> shadowOf(nm).getNotification(R.id.notify_KeinKontoEingerichtet) != null);
        assertEquals(AccountActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(R.id.notify_KeinKontoEingerichtet)
                .contentIntent).getSavedIntent().getComponent().getClassName());

        // an account appears (its password no longer valid, so nothing is reloaded): demo mode and its data go
        Account account = new Account("max.mustermann", "com.bravara.isz.account");
        // The shadow account manager lists the account at once, and the next resume's check finds
        // it.
        shadowOf(AccountManager.get(app)).addAccount(account);
        c.pause().resume();
        until(() -> !SessionCache.isDemoModeActive());
        // The found account becomes the session's account.
        assertEquals(account, SessionCache.getAccount());
        assertFalse(demo.getTitle().toString().contains("Demo"));
        assertNull(shadowOf(nm).getNotification(R.id.notify_KeinKontoEingerichtet));
        // Waiting for the failure toast means the background reloads are done before the four
        // tables, max_power included, are counted as empty.
        until(() -> ShadowToast.shownToastCount() >= 1); // the reloads failed
        for (String table : new String[] {"meter_data", "sparziel_state", "co2_factor", "max_power"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        db.close();
    }
}
