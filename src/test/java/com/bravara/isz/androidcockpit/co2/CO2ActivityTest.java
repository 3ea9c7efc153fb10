package com.bravara.isz.androidcockpit.co2;

import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.chart;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.checkPeriod;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.recreateKeepsState;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.row;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.settle;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartViewTest;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CO2ActivityTest {

    /** Job 11: one CO2 column (kWh times the CO2 factor) per hour/day, the period's kg sum, level and date kept on recreation. */
    @Test
    public void co2Chart() throws Exception {
        ActivityController<CO2Activity> controller = EnBWChartViewTest.demo(CO2Activity.class, new Intent());
        CO2Activity a = controller.get();
        a.findViewById(R.id.chartLevelMonth).performClick();
        settle(a);
        checkPeriod(a, 1);
        Cursor f = ((IszApplication) a.getApplication()).getMeterDataProvider().query(MeterDataContract.CO2Factor.CONTENT_URI,
                CO2Activity.CO2FactorQuery.PROJECTION, null, null, null, false);
        f.moveToFirst();
        int factor = f.getInt(CO2Activity.CO2FactorQuery.CO2_GRAMM_JE_KWH);
        f.close();
        double[] kwh = row(a, "ht_energy_in_kwh", "nt_energy_in_kwh");
        assertEquals(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.GERMANY)).format((kwh[0] + kwh[1]) * factor / 1000),
                text(a.getWindow().getDecorView(), R.id.chartValue));
        assertEquals(a.getString(R.string.chart_text_einheit_kg), text(a.getWindow().getDecorView(), R.id.chartValueEinheit));

        checkPeriod(recreateKeepsState(controller, AggregationLevel.M), 1);
    }
}
