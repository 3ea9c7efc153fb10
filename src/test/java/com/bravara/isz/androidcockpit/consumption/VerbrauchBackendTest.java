/*
 * Checks in real mode that backend readings reach the consumption chart. realMode logs in through
 * the provider test helpers, and the chart is opened for yesterday at day level. The expected
 * total and hourly values come from answer, called with the same credentials, aggregation levels
 * and time range as the chart's requests. The test waits until the shown sum matches and loading
 * has ended, then compares every hourly NT point. tearDown ends the backend session after each
 * test.
 */
package com.bravara.isz.androidcockpit.consumption;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.answer;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.attr;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.provider.MeterDataProviderTest;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In real mode: the backend's readings reach the consumption chart. */
@RunWith(RobolectricTestRunner.class)
public class VerbrauchBackendTest {

    @After
    public void tearDown() {
        // Ends the backend session so later tests do not start with this login.
        WebbackendAdapter.invalidateSession();
    }

    @Test
    public void showsTheBackendsDay() throws Exception {
        MeterDataProviderTest.realMode("max.mustermann", "sonne123");
        // yesterday, as the other charts open it: its readings are complete
        Calendar day = GermanCalendar.getNewInstance();
        // Calendar is lenient, so day minus 1 on the 1st rolls into the previous month; 1 March
        // becomes the last day of February.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
        // The milliseconds are cleared so the start time equals the startDate in the requests
        // exactly.
        day.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerbrauchActivity.class)
                .putExtra(EnBWChartView.INTENT_EXTRA_START_DATUM, day.getTimeInMillis())
                .putExtra(EnBWChartView.INTENT_EXTRA_AGGREGATION_LEVEL, "D");
        VerbrauchActivity a = Robolectric.buildActivity(VerbrauchActivity.class, intent).setup().get();
        EnBWChartView chart = a.findViewById(R.id.enbwChartView);
        TextView sum = a.findViewById(R.id.chartValue);
        // The range uses the same millisecond bounds as the chart: yesterday's midnight up to the
        // state's last hourly slot.
        String range = "<startDate>" + day.getTimeInMillis() + "</startDate><endDate>" + chart.getState().getUntil().getTime() + "</endDate>";
        String d = answer("max.mustermann", "sonne123", "getAggregationsDates", "<aggregationLevel>D</aggregationLevel>" + range);
        String h = answer("max.mustermann", "sonne123", "getAggregationsDates", "<aggregationLevel>H</aggregationLevel>" + range);
        // Index 0 takes the attributes of the first element in the day-level answer, that is, the
        // single day aggregate.
        String expected = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.GERMANY)).format(attr(d, "hte", 0) + attr(d, "nte", 0));
        // The data loads asynchronously, so the test polls until both the sum text matches and the
        // loading overlay is gone.
        until(() -> expected.equals(sum.getText().toString())
                && chart.getCurrentView().findViewById(R.id.chartOverlayLoading).getVisibility() != View.VISIBLE);
        // series 0 NT, series 1 HT, one point per hour
        ChartSeries nt = ((ChartView) chart.getCurrentView().findViewById(R.id.chartView)).getSeries().get(0);
        // split yields one more piece than there are "<a " elements: 24 hourly elements give 25
        // pieces, so the expected count is 24.
        assertEquals(h.split("<a ").length - 1, nt.getPoints().size());
        for (int i = 0; i < nt.getPoints().size(); i++) {
            // Each NT point must equal the matching hour's nte attribute within 1e-9.
            assertEquals(attr(h, "nte", i), nt.getPoints().get(i).getY(0), 1e-9);
        }
    }
}
