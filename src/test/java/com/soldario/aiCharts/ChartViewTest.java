/*
 * Tests the chart library through its public calls. A chart is built from an XML resource or in
 * code, laid out at 480x400 and drawn on a canvas that records each drawn string in order; the
 * tests then check those strings, hit testing, panning driven by synthetic touch events, and axis
 * number formats. Other tests cover the change events that chart collections send, range palettes,
 * and resetting a point.
 */
package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.view.MotionEvent;
import android.view.View;

import com.bravara.isz.androidcockpit.R;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartAxisScaleTest;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Types.ChartTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chart library's public calls, and its licence check, which nothing passes. */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    /** Lays the view out at 480x400 and draws it, returning the texts drawn in order. */
    static List<String> draw(ChartView view) {
        // Both specs are EXACTLY, so the view gets exactly 480x400. Laying it out before drawing
        // gives the areas and axes the bounds that later checks read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        // The recording canvas from ChartAxisScaleTest keeps every drawn text in draw order, so
        // callers can check both presence and position.
        ChartAxisScaleTest.Texts canvas = new ChartAxisScaleTest.Texts(480, 400);
        view.draw(canvas);
        return canvas.texts;
    }

    /**
     * Every event gets downTime 0 and metaState 0, and only the event time varies, so a sequence
     * of calls forms one gesture with growing timestamps.
     */
    static void touch(View v, int action, long time, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void chartsFromXmlAndCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The resource must yield one area and three stacked-column series, each with a back
        // drawable.
        ChartView fromXml = new ChartView(context, R.xml.chart_stackcolumn_cost);
        assertEquals(1, fromXml.getAreas().size());
        assertEquals(3, fromXml.getSeries().size());
        String[] names = { "GP", "NT", "HT" };
        for (int i = 0; i < 3; i++) {
            ChartSeries s = fromXml.getSeries().get(i);
            assertEquals(names[i], s.getName());
            assertEquals(ChartTypes.StackedColumn, s.getType());
            assertNotNull(s.getBackDrawable());
        }
        // Series can be looked up by index or by name; both lookups must return the same instance.
        assertEquals(fromXml.getSeries().get(1), fromXml.getSeries().get("NT"));
        // the licence check stays in force: no licence, so every chart draws the message
        assertTrue(draw(fromXml).contains("Please place proper license.lic to /assets folder."));

        ChartView view = new ChartView(context);
        // A view with no areas or series still draws the licence text.
        assertTrue(draw(view).contains("License file is invalid or missing. "));
        ChartArea area = view.addArea();
        area.getDefaultXAxis().setTitle("Zeit");
        ChartSeries a = new ChartSeries("Serie A", ChartTypes.FastLine), b = new ChartSeries("Serie B", ChartTypes.FastLine);
        view.getSeries().add(a);
        view.getSeries().add(b);
        for (int i = 0; i < 20; i++) {
            // Series A cycles 0,1,2,3,4 and series B cycles 10,9,8,7,6, so the shared y axis must
            // span 0 to 10.
            a.getPoints().add(new ChartPoint(i, i % 5));
            b.getPoints().add(new ChartPoint(i, 10 - i % 5));
        }
        view.getLegends().add(new ChartLegend());
        view.getTitles().add(new ChartTitle("Titel"));
        view.setPalette(ChartPalette.Grayscale);
        // The palette is set after the series were added, yet the series at index 1 must already
        // carry palette colour 1, so existing series are recoloured by their index.
        assertEquals(ChartPalette.Grayscale.getColor(1), b.getBackColor());

        List<String> texts = draw(view);
        for (String t : new String[] { "Titel", "Serie A", "Serie B", "Zeit", "License file is invalid or missing. " }) {
            assertTrue(t + " not drawn in " + texts, texts.contains(t));
        }
        // the licence message is drawn last, over everything
        assertEquals("Please place proper license.lic to /assets folder.", texts.get(texts.size() - 1));

        view.setHitTestEnabled(true);
        // The view is drawn again after hit testing is switched on, and only then is hitTest
        // called at the centre of the x axis bounds.
        draw(view);
        assertTrue(view.hitTest(area.getDefaultXAxis().getBounds().centerX(), area.getDefaultXAxis().getBounds().centerY())
                .contains(area.getDefaultXAxis()));

        // panning moves a zoomed axis with the finger
        ChartAxisScale x = area.getDefaultXAxis().getScale();
        // After this zoom, an 80 px drag to the left, done as two 40 px moves 50 ms apart, must
        // push the visible minimum above 5.
        x.setZoom(5, 5);
        view.setPanning(ChartView.PANNING_HORIZONTAL);
        // Touches start at the centre of the series bounds so that they land on the plot.
        int cx = area.getSeriesBounds().centerX(), cy = area.getSeriesBounds().centerY();
        touch(view, MotionEvent.ACTION_DOWN, 0, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, 50, cx - 40, cy);
        touch(view, MotionEvent.ACTION_MOVE, 100, cx - 80, cy);
        touch(view, MotionEvent.ACTION_UP, 150, cx - 80, cy);
        assertTrue(x.getVisibleMinimum() > 5);
        // and no longer once panning is switched off
        double min = x.getVisibleMinimum();
        view.setPanning(ChartView.PANNING_NONE);
        touch(view, MotionEvent.ACTION_DOWN, 200, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, 250, cx - 40, cy);
        touch(view, MotionEvent.ACTION_UP, 300, cx - 40, cy);
        // A delta of 0 demands that the visible minimum is exactly unchanged after the same drag.
        assertEquals(min, x.getVisibleMinimum(), 0);

        // a number format labels a date axis with its numbers
        area.getDefaultYAxis().setValueType(ChartAxis.ValueType.Date);
        // The quoted ms is a literal suffix, so a label value of 2 is drawn as "2ms".
        area.getDefaultYAxis().setFormat(new DecimalFormat("#'ms'"));
        assertTrue(draw(view).contains("2ms"));
    }

    /** Collections tell their listener of every item added or removed, at its own index. */
    @Test
    public void collectionEvents() {
        final List<String> events = new ArrayList<String>();
        ChartCollection<String> c = new ChartCollection<String>(new ChartCollection.IChangeListener<String>() {
            @Override
            public void onChanged(String added, String removed, int index) {
                events.add(added + "/" + removed + "@" + index);
            }
        });
        // A collection with a null listener must still accept addAll.
        new ChartCollection<String>(null).addAll(Arrays.asList("a", "b"));
        c.addAll(Arrays.asList("a", "b", "c"));
        c.add("d");
        // The list is a,b,c,d. "x" is absent and sends no event. The events come in list order,
        // each with the index the item had before removal began, so a is reported at 0 and d at 3,
        // not 2.
        c.removeAll(Arrays.asList("x", "d", "a"));
        assertEquals(Arrays.asList("b", "c"), c);
        assertEquals(Arrays.asList("a/null@0", "b/null@1", "c/null@2", "d/null@3", "null/a@0", "null/d@3"), events);
    }

    /** A range palette runs from its start to its end colour; reset drops a point's own path effect. */
    @Test
    public void paletteAndReset() {
        // With three colours, index 0 must be the start colour and index 2 the end colour.
        ChartPalette p = ChartPalette.rangePalette(Color.BLACK, Color.WHITE, 3);
        assertEquals(Color.BLACK, p.getColor(0));
        assertEquals(Color.WHITE, p.getColor(2));

        ChartPoint point = new ChartPoint(0, 1);
        point.setPathEffect(new CornerPathEffect(2));
        // The path effect was set on the point itself, and reset must leave getPathEffect
        // returning null.
        point.reset();
        assertNull(point.getPathEffect());
    }
}
