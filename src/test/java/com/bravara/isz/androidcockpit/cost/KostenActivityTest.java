/*
 * Tests the cost chart screen opened in demo mode with a start date and aggregation level in its
 * intent, the way the other charts jump to it. It checks the level and date taken from the extras,
 * and the period. It checks the euro value shown for a row against that row's stored cent columns,
 * the long-press jump menu, and that recreation keeps the state.
 */
package com.bravara.isz.androidcockpit.cost;

import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.chart;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.checkPeriod;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.recreateKeepsState;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.row;
import static com.bravara.isz.androidcockpit.chart.EnBWChartViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.EnBWChartView;
import com.bravara.isz.androidcockpit.chart.EnBWChartViewTest;
import com.bravara.isz.androidcockpit.chart.WeekState;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData.AggregationLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KostenActivityTest {

    /** Opened at a date and level as the other charts jump here; GP, NT and HT euro columns per day, the week's sum, the jump targets, state kept on recreation. */
    @Test
    public void costChart() throws Exception {
        // A WeekState moved one step back gives last week's start, which is passed as the start
        // date extra in milliseconds.
        WeekState lastWeek = new WeekState();
        lastWeek.previousDate();
        // The level travels as the string "W", which the screen must map to AggregationLevel.W.
        ActivityController<KostenActivity> controller = EnBWChartViewTest.demo(KostenActivity.class, new Intent()
                .putExtra(EnBWChartView.INTENT_EXTRA_START_DATUM, lastWeek.getFrom().getTime())
                .putExtra(EnBWChartView.INTENT_EXTRA_AGGREGATION_LEVEL, "W"));
        KostenActivity a = controller.get();
        assertEquals(AggregationLevel.W, chart(a).getState().getAggregationLevel());
        assertEquals(lastWeek.getFrom(), chart(a).getState().getFrom());
        checkPeriod(a, 3);
        View root = a.getWindow().getDecorView();
        // Cent values of one row in the order ht, nt, gp. The display shows their sum in euros
        // with two decimals and a German comma, e.g. 1234 + 567 + 89 cents gives "18,90".
        double[] cents = row(a, "ht_cost_in_cents", "nt_cost_in_cents", "gp_cost_in_cents");
        assertEquals(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.GERMANY)).format((cents[0] + cents[1] + cents[2]) / 100),
                text(root, R.id.chartValue));
        assertEquals(a.getString(R.string.chart_text_einheit_euro), text(root, R.id.chartValueEinheit));
        // The long press opens a list dialog with the date item first. The consumption and CO2
        // jumps follow in either order, so they are compared as a set.
        CharSequence[] items = shadowOf(EnBWChartViewTest.longPress(a)).getItems();
        assertEquals(a.getString(R.string.chart_goto_dialog_datum), items[0].toString());
        assertEquals(new HashSet<String>(Arrays.asList(a.getString(R.string.chart_goto_dialog_verbrauch), a.getString(R.string.chart_goto_dialog_co2))),
                new HashSet<String>(Arrays.asList(items[1].toString(), items[2].toString())));

        // Recreates the activity through the controller and checks that the week level survives.
        recreateKeepsState(controller, AggregationLevel.W);
    }
}
