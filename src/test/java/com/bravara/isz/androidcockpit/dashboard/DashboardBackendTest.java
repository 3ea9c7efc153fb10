/*
 * Tests the dashboard with an account against the StandIns backend. The expected texts are built
 * from that backend's own answers to the same requests, and the session expiry path is checked
 * afterwards. start is shared so other tests can open a dashboard in real mode. The backend's data
 * may move on while the dashboard loads, so figures are taken before and after, and each shown
 * text must equal one of the two snapshots.
 */
package com.bravara.isz.androidcockpit.dashboard;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.answer;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.provider.MeterDataProviderTest;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard with an account shows the backend's figures; an ended session is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-hdpi")
public class DashboardBackendTest {

    /**
     * Ids in the same order as the texts that figures() returns, since both are compared index by
     * index.
     */
    private static final int[] SHOWN = { R.id.icon_verbrauch, R.id.icon_kosten, R.id.icon_klima, R.id.sparziel_headline,
            R.id.sparziel_text_heute, R.id.sparziel_text_prognose };

    /** The dashboard in real mode for the user; its meter search goes to loopback, where none answers. */
    public static DashboardActivity start(String user, String password) throws Exception {
        // Real mode for these credentials is set first, then the UPnP search address, then the
        // binding, and only then is the activity built.
        MeterDataProviderTest.realMode(user, password);
        // An address already set, e.g. by a meter test, is kept. Port 9 on loopback gets no
        // answer, so the search finds nothing.
        if (System.getProperty("cling.search.address") == null) {
            System.setProperty("cling.search.address", "127.0.0.1:9");
        }
        StandIns.bindUpnp(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WebbackendAdapter.invalidateSession();
    }

    /** The texts the dashboard must show, from the stand-in's own answers. */
    private static String[] figures() throws Exception {
        DecimalFormat whole = new DecimalFormat("0");
        Calendar month = GermanCalendar.getNewInstance();
        // Start of the current month, the start date of the month aggregation request. The end
        // date is now.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        String m = answer("max.mustermann", "sonne123", "getAggregationsDates", "<aggregationLevel>M</aggregationLevel><startDate>"
                + month.getTimeInMillis() + "</startDate><endDate>" + System.currentTimeMillis() + "</endDate>");
        // attr reads a named attribute with 0 as its default. Energy adds hte and nte, and cost
        // adds htc, ntc and gpc cents, then divides by 100.
        double kwh = attr(m, "hte", 0) + attr(m, "nte", 0);
        double euro = (attr(m, "htc", 0) + attr(m, "ntc", 0) + attr(m, "gpc", 0)) / 100;
        double gram = attr(answer("max.mustermann", "sonne123", "getCO2Factor", ""), "g", 0);
        String goal = answer("max.mustermann", "sonne123", "getSparzielState", "");
        // CO2 in kg is kWh times the g factor over 1000, e.g. 150 kWh at 500 gives 75. The
        // headline uses s and the date of the u timestamp, and the two goal texts use a and e.
        return new String[] { whole.format(kwh) + " kWh", whole.format(euro) + " €", whole.format(kwh * gram / 1000) + " kg",
                "Sparziel: " + whole.format(attr(goal, "s", 0)) + " kWh bis "
                        + GermanDateFormat.getNewSimpleDateFormat("dd.MM.yyyy").format((long) attr(goal, "u", 0)),
                whole.format(attr(goal, "a", 0)) + " kWh", whole.format(attr(goal, "e", 0)) + " kWh" };
    }

    private static String text(DashboardActivity d, int id) {
        View v = d.findViewById(id);
        // Icons hold their value in an iconValue child, while plain text views are read directly.
        return ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.iconValue))).getText().toString();
    }

    @Test
    public void showsTheBackendsFigures() throws Exception {
        String[] before = figures();
        DashboardActivity d = start("max.mustermann", "sonne123");
        until(() -> d.findViewById(R.id.sparziel_layout_data).getVisibility() == View.VISIBLE && text(d, R.id.icon_klima).length() > 0);
        // a reading slot may complete meanwhile: the figures of before or after count
        String[] after = figures();
        for (int i = 0; i < SHOWN.length; i++) {
            String shown = text(d, SHOWN[i]);
            assertTrue(shown + " is neither " + before[i] + " nor " + after[i], shown.equals(before[i]) || shown.equals(after[i]));
        }

        // the session ends on the backend: a forced refresh is told "Sitzung abgelaufen", Aktualisieren loads anew
        StandIns.backend.expireSessions();
        // true forces the reload, so the expired session is hit at once.
        d.refreshData(true);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sitzung abgelaufen", shadowOf(dialog).getTitle().toString());
        SQLiteDatabase db = d.openOrCreateDatabase("meterdata.db", Context.MODE_PRIVATE, null);
        String months = "select count(*) from meter_data where aggregation_level = 'M'";
        // The month rows are already cleared by the time the expiry dialog shows.
        assertEquals(0, DatabaseUtils.longForQuery(db, months, null));
        // The neutral button starts the reload, and the wait ends once month rows exist again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until(() -> DatabaseUtils.longForQuery(db, months, null) > 0);
    }
}
