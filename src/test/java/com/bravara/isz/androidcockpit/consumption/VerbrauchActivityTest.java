/*
 * Tests the consumption chart in demo mode with the shared chart helpers. It checks two series (NT
 * and HT) with one column per hour at day level and one per day at month level. At each level the
 * shown total must equal the provider's HT plus NT sum in German format, and recreation must keep
 * the month level and the paged-back date.
 */
package com.bravara.isz.androidcockpit.consumption;

import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.chart;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.checkPeriod;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.recreateKeepsState;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.row;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.settle;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartViewTest;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VerbrauchActivityTest {

    /**
     * "0.##" gives at most two decimals without trailing zeros and uses a comma: 12.5 becomes
     * "12,5" and 3.456 becomes "3,46".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.GERMANY));

    /** kWh of HT and NT summed over the shown period. */
    private static String sum(VerbrauchActivity a) {
        // row returns the columns in the order asked, so v[0] is HT and v[1] is NT, both taken
        // from the period's row at the state's own level.
        double[] v = row(a, "ht_energy_in_kwh", "nt_energy_in_kwh");
        return DF.format(v[0] + v[1]);
    }

    /** NT and HT columns per hour/day for day and month (level button), the period's sum, state kept on recreation. */
    @Test
    public void consumptionChart() throws Exception {
        ActivityController<VerbrauchActivity> controller = EnBWChartViewTest.demo(VerbrauchActivity.class, new Intent());
        VerbrauchActivity a = controller.get();
        checkPeriod(a, 2);
        assertEquals(sum(a), text(a.getWindow().getDecorView(), R.id.chartValue));
        assertEquals(a.getString(R.string.chart_text_einheit_kwh), text(a.getWindow().getDecorView(), R.id.chartValueEinheit));
        // The month button reloads the current page, so settle must finish before the columns and
        // the total are read again.
        a.findViewById(R.id.chartLevelMonth).performClick();
        settle(a);
        checkPeriod(a, 2);
        assertEquals(sum(a), text(a.getWindow().getDecorView(), R.id.chartValue));

        // recreateKeepsState pages back one month first, so the columns are then checked for a
        // whole past month.
        checkPeriod(recreateKeepsState(controller, AggregationLevel.M), 2);
    }
}
