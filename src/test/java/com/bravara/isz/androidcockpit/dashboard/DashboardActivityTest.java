/*
 * Tests the dashboard's figures in two set-ups. In demo mode the expected values are computed from
 * the month rows stored in meterdata.db. For a new customer, the only month row and the CO2
 * factors are inserted through the provider before the activity starts. Small helpers read an
 * icon's value text and the level of its rating drawable, and return the intent started by tapping
 * an icon.
 */
package com.bravara.isz.androidcockpit.dashboard;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.co2.CO2Activity;
import com.bravara.isz.androidcockpit.consumption.VerbrauchActivity;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.cost.KostenActivity;
import com.bravara.isz.androidcockpit.power.PowerActivity;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.CO2Factor;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;
import com.bravara.isz.androidcockpit.sparziel.SparzielPreferences;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-hdpi")
public class DashboardActivityTest {

    private DashboardActivity d;

    @Before
    public void setUp() throws Exception {
        BaseActivityTest.freshSession();
    }

    private String text(int view) {
        return ((TextView) d.findViewById(view)).getText().toString();
    }

    private String value(int icon) {
        // Each dashboard icon is a layout with its own iconValue, iconIndicator and
        // iconImageButton children, so the lookup goes through the icon's id first.
        return ((TextView) d.findViewById(icon).findViewById(R.id.iconValue)).getText().toString();
    }

    private int rating(int icon) {
        // The rating is read as the level of the indicator drawable.
        return ((ImageView) d.findViewById(icon).findViewById(R.id.iconIndicator)).getDrawable().getLevel();
    }

    /**
     * Builds ContentValues from alternating key and value arguments. Keys must be Strings, and an
     * odd count throws at kv[i + 1].
     */
    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.putObject((String) kv[i], kv[i + 1]);
        }
        return v;
    }

    private Intent click(int icon) {
        // Idling lets the click's posted work start the next activity before it is read.
        d.findViewById(icon).findViewById(R.id.iconImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(d).getNextStartedActivity();
    }

    /** In demo mode the month from the stored rows, rated against last month prorated; goal, time, two meters; the icons lead on. */
    @Test
    public void demoDashboard() throws Exception {
        d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Before any meter search the power icon reads "Kein Zähler".
        assertEquals("Kein Zähler", value(R.id.icon_leistung));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits for the meters to be counted, the goal section to show and the CO2 value to be
        // filled, which arrive from separate background loads.
        until(() -> value(R.id.icon_leistung).equals("Zwei Zähler")
                && d.findViewById(R.id.sparziel_layout_data).getVisibility() == View.VISIBLE && value(R.id.icon_klima).length() > 0);
        assertTrue(d.getTitle().toString().endsWith(" (Demo)"));

        double[] kwh = new double[2], euro = new double[2];
        // Reads the stored month rows oldest first: index 0 is last month and index 1 is this
        // month. Energy adds ht and nt, and cost also adds gp before the conversion from cents to
        // euros.
        try (SQLiteDatabase db = d.openOrCreateDatabase("meterdata.db", Context.MODE_PRIVATE, null); Cursor c = db.rawQuery(
                "select ht_energy_in_kwh + nt_energy_in_kwh, ht_cost_in_cents + nt_cost_in_cents + gp_cost_in_cents"
                + " from meter_data where aggregation_level = 'M' order by time_of_measurement", null)) {
            for (int i = 0; c.moveToNext(); i++) {
                kwh[i] = c.getDouble(0);
                euro[i] = c.getDouble(1) / 100;
            }
        }
        Calendar now = GermanCalendar.getNewInstance();
        // The fraction of the month gone, e.g. day 15 of 30 gives 0.5, so last month's 300 kWh is
        // prorated to 150.
        double share = (double) now.get(Calendar.DAY_OF_MONTH) / now.getActualMaximum(Calendar.DATE);
        DecimalFormat whole = new DecimalFormat("0");
        // Each figure is rounded to whole units. CO2 is this month's kWh times 235 over 1000, e.g.
        // 200 kWh gives 47 kg.
        assertEquals(whole.format(kwh[1]) + " kWh " + whole.format(euro[1]) + " € " + whole.format(kwh[1] * 235 / 1000) + " kg",
                value(R.id.icon_verbrauch) + " " + value(R.id.icon_kosten) + " " + value(R.id.icon_klima));
        // Level 0 when the prorated last month exceeds this month, else 1. With 150 prorated and
        // 140 now, the rating is 0.
        assertEquals(share * kwh[0] > kwh[1] ? 0 : 1, rating(R.id.icon_verbrauch));
        assertEquals(share * euro[0] > euro[1] ? 0 : 1, rating(R.id.icon_kosten));
        // The CO2 rating must equal the consumption rating.
        assertEquals(rating(R.id.icon_verbrauch), rating(R.id.icon_klima));

        // the demo goal: 3400 kWh, 1250 so far, 3300 expected
        assertTrue(text(R.id.sparziel_headline).startsWith("Sparziel: 3400 kWh bis "));
        assertEquals("1250 kWh 3300 kWh", text(R.id.sparziel_text_heute) + " " + text(R.id.sparziel_text_prognose));
        // The status line must show today's date in the German format, then a time to the second
        // and "Uhr".
        assertTrue(text(R.id.dashboard_status_zeit).matches(GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy").format(now.getTime())
                + " \\d\\d:\\d\\d:\\d\\d Uhr"));

        // In demo mode, tapping the goal only shows a toast saying it cannot be edited.
        d.findViewById(R.id.sparziel_layout_data).performClick();
        assertEquals(d.getString(R.string.sparziel_edit_not_possible), ShadowToast.getTextOfLatestToast());
        assertEquals(VerbrauchActivity.class.getName(), click(R.id.icon_verbrauch).getComponent().getClassName());
        assertEquals(KostenActivity.class.getName(), click(R.id.icon_kosten).getComponent().getClassName());
        assertEquals(CO2Activity.class.getName(), click(R.id.icon_klima).getComponent().getClassName());
        Intent power = click(R.id.icon_leistung);
        assertEquals(PowerActivity.class.getName(), power.getComponent().getClassName());
        // Both meters are handed to the power screen in the zaehler_adapter extra.
        assertEquals(2, power.getParcelableArrayListExtra("zaehler_adapter").size());
    }

    /** A new customer (no last month, no goal): green ratings, the "no goal" section, a notification (its button: SparzielSaveTest). */
    @Test
    public void newCustomerWithoutGoal() throws Exception {
        StandIns.startMeters(RuntimeEnvironment.getApplication());
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account("erika.musterfrau", "com.bravara.isz.account"), "mond456", null);
        // what the backend gave today for a contract that started this month
        Calendar month = GermanCalendar.getNewInstance();
        // Midnight on the first of this month in the German calendar, used as the month row's
        // measurement time and the factor's start.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        long t = month.getTimeInMillis();
        ContentValues row = values("vertrag", "1", "aggregation_level", "M", "time_of_measurement", t, "ht_energy_in_kwh", 100,
                "nt_energy_in_kwh", 50, "ht_cost_in_cents", 2473, "nt_cost_in_cents", 1086, "gp_cost_in_cents", 1495);
        // A factor of 500 valid from the month's start for 400 days.
        ContentValues co2 = values("co2_gramm_je_kwh", 500, "from_time", t, "until_time", t + 400L * 24 * 3600 * 1000);
        // one factor row per period: the first one counts, the further one is no month
        ContentValues older = values("co2_gramm_je_kwh", 600, "from_time", 0, "until_time", t);
        IszApplication app = (IszApplication) RuntimeEnvironment.getApplication();
        app.getMeterDataProvider().bulkInsert(MeterData.CONTENT_URI, Collections.singletonList(row));
        app.getMeterDataProvider().bulkInsert(CO2Factor.CONTENT_URI, Arrays.asList(co2, older));

        d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        until(() -> d.findViewById(R.id.sparziel_layout_none).getVisibility() == View.VISIBLE && value(R.id.icon_klima).length() > 0);
        // 150 kWh is 100 + 50. 2473 + 1086 + 1495 = 5054 cents, which is 50.54 € and rounds to 51.
        // 150 × 500 / 1000 = 75 kg, so the older factor 600, which would give 90, must not be
        // used.
        assertEquals("150 kWh 51 € 75 kg", value(R.id.icon_verbrauch) + " " + value(R.id.icon_kosten) + " " + value(R.id.icon_klima));
        // With no last month, every rating is level 0, so the sum is 0.
        assertEquals(0, rating(R.id.icon_verbrauch) + rating(R.id.icon_kosten) + rating(R.id.icon_klima));
        // The loading section is gone once the no-goal section shows.
        assertEquals(View.GONE, d.findViewById(R.id.sparziel_layout_loading).getVisibility());
        // The no-goal notification opens the goal preferences screen.
        assertEquals(SparzielPreferences.class.getName(), shadowOf(shadowOf((NotificationManager) d.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(R.id.notify_KeinSparzielEingerichtet).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
