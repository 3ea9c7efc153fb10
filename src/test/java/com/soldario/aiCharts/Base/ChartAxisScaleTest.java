/*
 * Tests the axis scales and column stacking of ChartEngine. Texts records each drawn text with its
 * position, draw lays a chart out on a 480 by 400 canvas, and ticks walks a scale's
 * IntervalIterator and keeps the values inside the visible range. The tests cover padding and
 * automatic intervals, custom intervals, margins, ranges and zoom, automatic date steps, the date
 * labels the chart states produce and where they are drawn, and how stacked columns share heights
 * and hit areas.
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.chart.DayState;
import com.bravara.isz.androidcockpit.chart.MonthState;
import com.bravara.isz.androidcockpit.chart.State;
import com.bravara.isz.androidcockpit.chart.WeekState;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;
import com.soldario.aiCharts.Types.ChartTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Scale and tick rules of the axes, and the stacking the column charts rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChartAxisScaleTest {

    /** Records the texts drawn, with their positions. */
    public static class Texts extends Canvas {
        /**
         * Each entry of texts matches the entry with the same index in at.
         */
        public final List<String> texts = new ArrayList<String>();
        final List<float[]> at = new ArrayList<float[]>();

        public Texts(int w, int h) {
            super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            at.add(new float[] { x, y });
            // Still draws onto the bitmap, so drawing runs as it would on a real canvas.
            super.drawText(text, x, y, paint);
        }
    }

    static Texts draw(ChartEngine chart) {
        // Canvas and bounds have the same size, so recorded positions are chart pixels.
        Texts canvas = new Texts(480, 400);
        chart.setBounds(0, 0, 480, 400);
        chart.draw(canvas);
        return canvas;
    }

    static Resources res() {
        return RuntimeEnvironment.getApplication().getResources();
    }

    /** Tick values of a scale inside its visible range, as the axis collects them. */
    static List<Double> ticks(ChartAxisScale scale) {
        List<Double> result = new ArrayList<Double>();
        ChartAxisScale.IntervalIterator it = scale.createIterator();
        do {
            // Adding 0d boxes the value as Double, so the list compares with Arrays.asList of
            // doubles. The do-while also checks the first value when next returns false at once.
            if (scale.contains(it.current())) result.add(it.current() + 0d);
            // Fails instead of looping forever if an iterator never ends.
            assertTrue(result.size() < 100);
        } while (it.next());
        return result;
    }

    @Test
    public void numericScale() {
        ChartEngine chart = new ChartEngine();
        ChartArea area = new ChartArea();
        chart.getAreas().add(area);
        ChartSeries s = new ChartSeries("s", ChartTypes.FastLine);
        chart.getSeries().add(s);
        area.refresh();
        ChartAxisScale x = area.getDefaultXAxis().getScale(), y = area.getDefaultYAxis().getScale();
        // With no points, the value axis falls back to 0 to 1.
        assertEquals(0, y.getVisibleMinimum(), 0);
        assertEquals(1, y.getVisibleMaximum(), 0);

        s.getPoints().add(new ChartPoint(5, 5));
        area.refresh();
        // A single point at 5 is padded by half a unit on each side.
        assertEquals(4.5, x.getVisibleMinimum(), 0);
        assertEquals(5.5, x.getVisibleMaximum(), 0);

        s.getPoints().clear();
        s.getPoints().add(new ChartPoint(0, 3));
        s.getPoints().add(new ChartPoint(1, 97));
        area.refresh();
        // the argument axis pads by the points' distance, the value axis rounds to its automatic interval
        assertEquals(-1, x.getVisibleMinimum(), 0);
        assertEquals(2, x.getVisibleMaximum(), 0);
        assertEquals(25, y.getVisibleInterval(), 0);
        assertEquals(Arrays.asList(0d, 25d, 50d, 75d, 100d), ticks(y));
        y.setInterval(30d);
        // Rounding to multiples of 30 stretches the range up to 120.
        assertEquals(Arrays.asList(0d, 30d, 60d, 90d, 120d), ticks(y));
        y.setMargin(ChartAxisScale.MARGIN_NONE);
        // Without a margin the range stays 3 to 97, so only 30, 60 and 90 fall inside.
        assertEquals(Arrays.asList(30d, 60d, 90d), ticks(y));
        y.setRange(10, 20);
        // No multiple of 30 lies between 10 and 20.
        assertEquals(new ArrayList<Double>(), ticks(y));
        y.setRange(0, 100);
        y.setZoom(20, 50);
        assertEquals(20, y.getVisibleMinimum(), 0);
        assertEquals(Arrays.asList(20d, 40d, 60d), ticks(y));

        // no step, no ticks, and drawing still ends
        y.resetZoom();
        // With a zero step the iterator yields no ticks; drawing must still end and still draw
        // other texts.
        y.setInterval(0d);
        assertTrue(draw(chart).texts.size() > 0);
    }

    /** Automatic date steps: two years over eight, from New Year (the end takes no tick); hours from the next full hour. */
    @Test
    public void yearAndHourTicks() {
        ChartEngine chart = new ChartEngine();
        ChartArea area = new ChartArea();
        chart.getAreas().add(area);
        ChartSeries s = new ChartSeries("s", ChartTypes.FastLine);
        chart.getSeries().add(s);
        ChartAxisScale x = area.getDefaultXAxis().getScale();
        area.getDefaultXAxis().setValueType(ChartAxis.ValueType.Date);
        x.setMargin(ChartAxisScale.MARGIN_NONE);
        // The default zone is used here, so the expected ticks are built in the same zone as the
        // points.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2018, Calendar.JANUARY, 1);
        s.getPoints().addDate(c.getTime(), 1);
        c.set(2026, Calendar.JANUARY, 1);
        s.getPoints().addDate(c.getTime(), 2);
        area.refresh();
        assertEquals(ChartAxisScale.IntervalType.Years, x.getVisibleIntervalType());
        // Two years of 365 days: 730 × 86,400,000 = 63,072,000,000 ms.
        assertEquals(2 * 365 * 24 * 3600000d, x.computeInterval(), 0);
        List<Double> expected = new ArrayList<Double>();
        // Gives 2018, 2020, 2022 and 2024; 2026 is the last point and gets no tick.
        for (c.set(2018, Calendar.JANUARY, 1); c.get(Calendar.YEAR) < 2026; c.add(Calendar.YEAR, 2)) expected.add(c.getTimeInMillis() + 0d);
        assertEquals(expected, ticks(x));

        // five-hour steps from an afternoon start begin at the next full hour
        s.getPoints().clear();
        // 14:30 plus 20 hours is 10:30 the next day, so the ticks fall at 15:00, 20:00, 01:00 and
        // 06:00, and 11:00 is already past the end.
        c.set(2026, Calendar.MARCH, 2, 14, 30);
        s.getPoints().addDate(c.getTime(), 1);
        c.add(Calendar.HOUR_OF_DAY, 20);
        s.getPoints().addDate(c.getTime(), 2);
        area.refresh();
        expected.clear();
        for (c.set(2026, Calendar.MARCH, 2, 15, 0); expected.size() < 4; c.add(Calendar.HOUR_OF_DAY, 5)) expected.add(c.getTimeInMillis() + 0d);
        assertEquals(expected, ticks(x));
    }

    /** Day, week and month axes as the states set them: one label per 2 hours, per day, per 2 days, at local midnight. */
    @Test
    public void statesSetTheDateTicks() {
        TimeZone zone = TimeZone.getDefault();
        // The states work at local midnight in Berlin; the old default zone is restored in
        // finally, so other tests keep their own.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            State day = new DayState(), week = new WeekState(), month = new MonthState();
            Calendar c = GermanCalendar.getNewInstance();
            c.clear();
            c.set(2026, Calendar.OCTOBER, 14);
            day.setFrom(c.getTime());
            week.setFrom(c.getTime());
            month.setFrom(c.getTime());
            // Each case gives the state, the calendar field one point per unit is added in, the
            // step between labels, the label pattern and the label count. 24 hours every 2 hours
            // gives 12 labels, 7 days every day gives 7, and October's 31 days every 2 days gives
            // 16.
            Object[][] cases = { { day, Calendar.HOUR_OF_DAY, 2, "HH", 12 }, { week, Calendar.DAY_OF_MONTH, 1, "EE", 7 },
                    { month, Calendar.DAY_OF_MONTH, 2, "dd", 16 } };
            for (Object[] k : cases) {
                State state = (State) k[0];
                int field = (Integer) k[1], step = (Integer) k[2];
                ChartEngine chart = new ChartEngine(res(), R.xml.chart_stackcolumn);
                ChartAxis axis = state.getXAxisProperties(chart.getAreas().get(0).getDefaultXAxis());
                // One point per hour or per day from getFrom to getUntil inclusive, in both
                // series.
                for (c.setTime(state.getFrom()); !c.getTime().after(state.getUntil()); c.add(field, 1)) {
                    chart.getSeries().get(0).getPoints().addDate(c.getTime(), 1);
                    chart.getSeries().get(1).getPoints().addDate(c.getTime(), 2);
                }
                Texts canvas = draw(chart);
                Rect b = axis.getBounds();
                DateFormat format = GermanDateFormat.getNewSimpleDateFormat((String) k[3]);
                c.setTime(state.getFrom());
                List<String> labels = new ArrayList<String>(), expected = new ArrayList<String>();
                for (int i = 0; i < canvas.texts.size(); i++) {
                    float[] p = canvas.at.get(i);
                    // Texts left of the axis, outside it vertically, or equal to its title are
                    // skipped, so only the tick labels are left.
                    if (p[0] < b.left || p[1] < b.top || p[1] > b.bottom || canvas.texts.get(i).equals(axis.getTitle())) continue;
                    labels.add(canvas.texts.get(i));
                    expected.add(format.format(c.getTime()));
                    // Each label must be drawn within half a pixel of its date's position on the
                    // axis.
                    assertEquals(axis.toPixel(c.getTimeInMillis(), b), p[0], 0.5f);
                    c.add(field, step);
                }
                assertEquals(k[4], labels.size());
                assertEquals(expected, labels);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Stacked columns stand on the series before them in the same stack; other stack groups stand beside them. */
    @Test
    public void stackedColumns() {
        // The chart from XML has two series; the first, nt, stacks under the second, ht.
        ChartEngine chart = new ChartEngine(res(), R.xml.chart_stackcolumn);
        ChartArea area = chart.getAreas().get(0);
        ChartSeries nt = chart.getSeries().get(0), ht = chart.getSeries().get(1);
        nt.getPoints().add(new ChartPoint(0, 1));
        nt.getPoints().add(new ChartPoint(1, 2));
        ht.getPoints().add(new ChartPoint(0, 3));
        ht.getPoints().add(new ChartPoint(1, 4));
        area.refresh();
        assertEquals(0, area.getDefaultYAxis().getScale().getVisibleMinimum(), 0);
        // The stacks are 1 + 3 = 4 and 2 + 4 = 6, so the value axis ends at 6.
        assertEquals(6, area.getDefaultYAxis().getScale().getVisibleMaximum(), 0);
        // Each column takes half a unit on either side of its x value.
        assertEquals(-0.5, ht.getXRange().Minimum, 0);
        assertEquals(1.5, ht.getXRange().Maximum, 0);
        // At x = 1, ht stands on nt's value of 2.
        assertEquals(2d, ChartType.getStackBases(ht).get(1d), 0);

        chart.setHitTestEnabled(true);
        draw(chart);
        ChartAxis x = area.getDefaultXAxis(), y = area.getDefaultYAxis();
        Rect r = area.getSeriesBounds();
        // The middle of the column at x = 1. Height 4 lies in ht's part of the stack (2 to 6), and
        // height 1 in nt's part (0 to 2).
        int cx = (int) x.toPixel(1, r);
        assertEquals(Arrays.asList(ht.getPoints().get(1)), chart.hitTest(cx, (int) y.toPixel(4, r)));
        assertEquals(Arrays.asList(nt.getPoints().get(1)), chart.hitTest(cx, (int) y.toPixel(1, r)));

        ChartSeries other = new ChartSeries("other", ChartTypes.StackedColumn);
        // A different stack group puts this series in its own column beside the first stack, so
        // its 10 is not added onto 6.
        other.setAttribute(ChartType.INTERNAL_STACK_GROUP, "other");
        other.getPoints().add(new ChartPoint(1, 10));
        chart.getSeries().add(other);
        area.refresh();
        assertEquals(10, area.getDefaultYAxis().getScale().getVisibleMaximum(), 0);
        draw(chart);
        // slot is the pixel distance between neighbouring x values. A fifth of it to the left hits
        // the first group and a fifth to the right hits the other group; halfway to the next value
        // lies between the columns, so nothing is hit.
        int slot = (int) (x.toPixel(1, r) - x.toPixel(0, r));
        cx = (int) x.toPixel(1, r);
        assertEquals(Arrays.asList(ht.getPoints().get(1)), chart.hitTest(cx - slot / 5, (int) y.toPixel(4, r)));
        assertEquals(Arrays.asList(other.getPoints().get(0)), chart.hitTest(cx + slot / 5, (int) y.toPixel(8, r)));
        assertEquals(new ArrayList<Object>(), chart.hitTest(cx + slot / 2, (int) y.toPixel(1, r)));
    }
}
