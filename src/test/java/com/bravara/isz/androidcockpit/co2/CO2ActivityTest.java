/*
 * Tests the CO2 chart in demo mode with the shared chart helpers. co2Chart switches to the month
 * level, checks one column per day, and compares the shown total with the provider's HT plus NT
 * kWh times the stored CO2 factor, converted to kg. It then checks that recreation keeps the level
 * and date. factorRowsAreNoConsumption adds an extra factor row and checks that the week chart
 * still has one series with the normal slots, then opens a month that has no consumption rows and
 * expects the no-data view.
 */
package com.bravara.isz.androidcockpit.co2;

import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.chart;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.checkPeriod;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.recreateKeepsState;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.row;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.settle;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.text;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.chart.EnBWChartViewTest;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;
import com.bravara.isz.androidcockpit.util.GermanCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CO2ActivityTest {

    /** One CO2 column (kWh times the CO2 factor) per hour/day, the period's kg sum, level and date kept on recreation. */
    @Test
    public void co2Chart() throws Exception {
        ActivityController<CO2Activity> controller = EnBWChartViewTest.demo(CO2Activity.class, new Intent());
        CO2Activity a = controller.get();
        a.findViewById(R.id.chartLevelMonth).performClick();
        settle(a);
        checkPeriod(a, 1);
        // Only the first factor row is read, so the expected total assumes that this row's factor
        // is the one applied to the shown month.
        Cursor f = ((IszApplication) a.getApplication()).getMeterDataProvider().query(MeterDataContract.CO2Factor.CONTENT_URI,
                CO2Activity.CO2FactorQuery.PROJECTION, null, null, null, false);
        f.moveToFirst();
        int factor = f.getInt(CO2Activity.CO2FactorQuery.CO2_GRAMM_JE_KWH);
        f.close();
        double[] kwh = row(a, "ht_energy_in_kwh", "nt_energy_in_kwh");
        // Grams per kWh times kWh divided by 1000 gives kg, formatted with a German comma and at
        // most two decimals. For example, 3.456 kWh at 500 g/kWh gives 1.728 kg, shown as "1,73".
        assertEquals(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.GERMANY)).format((kwh[0] + kwh[1]) * factor / 1000),
                text(a.getWindow().getDecorView(), R.id.chartValue));
        assertEquals(a.getString(R.string.chart_text_einheit_kg), text(a.getWindow().getDecorView(), R.id.chartValueEinheit));

        checkPeriod(recreateKeepsState(controller, AggregationLevel.M), 1);
    }

    /** A further CO2 factor row (one per period) is no consumption column; a period without consumption rows shows "no data". */
    @Test
    public void factorRowsAreNoConsumption() throws Exception {
        CO2Activity a = EnBWChartViewTest.demo(CO2Activity.class, new Intent()).get();
        // The row covers epoch milliseconds 0 to 1, far outside any period the chart shows.
        ContentValues older = new ContentValues();
        older.put("co2_gramm_je_kwh", 600);
        older.put("from_time", 0);
        older.put("until_time", 1);
        ((IszApplication) a.getApplication()).getMeterDataProvider().bulkInsert(MeterDataContract.CO2Factor.CONTENT_URI,
                Collections.singletonList(older));
        // After the insert, the week chart must still have exactly one series with one point per
        // day, so the factor row must not appear as a column.
        a.findViewById(R.id.chartLevelWeek).performClick();
        settle(a);
        checkPeriod(a, 1);

        Calendar next = GermanCalendar.getNewInstance();
        next.add(Calendar.MONTH, 1);
        // Built without demo(), so it reuses the demo session still active from above. The month
        // after the current one has no consumption rows yet.
        CO2Activity empty = Robolectric.buildActivity(CO2Activity.class, new Intent()
                .putExtra(EnBWChartView.INTENT_EXTRA_START_DATUM, next.getTimeInMillis())
                .putExtra(EnBWChartView.INTENT_EXTRA_AGGREGATION_LEVEL, "M")).setup().get();
        settle(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.chartValueNoData).getVisibility());
    }
}
