package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.ArrayList;

/**
 * Everything a chart type needs to draw one series: canvas, series, bounds and the mapping of
 * values to pixels through the series' axes.
 */
public final class ChartRenderArgs {
    private final Canvas m_canvas;
    private final ChartSeries m_series;
    private final Rect m_bounds;
    private final ChartArea m_area;
    private final ChartAxis m_xAxis;
    private final ChartAxis m_yAxis;
    private final boolean m_hitTest;

    private ChartRenderArgs(final Canvas canvas, final ChartSeries series, final Rect seriesBounds) {
        m_canvas = canvas;
        m_series = series;
        m_bounds = seriesBounds;
        m_area = series.getAreaInst();
        m_xAxis = series.getActualXAxis();
        m_yAxis = series.getActualYAxis();
        final ChartEngine chart = series.getChart();
        m_hitTest = chart != null && chart.isHitTestEnabled();
    }

    static ChartRenderArgs create(final Canvas canvas, final ChartSeries series, final Rect seriesBounds) {
        return new ChartRenderArgs(canvas, series, seriesBounds);
    }

    void draw() {
        m_series.getType().draw(this);
    }

    void drawMarkers() {
        m_series.getType().drawMarkers(this);
    }

    /** @return canvas to draw on. */
    public Canvas getCanvas() {
        return m_canvas;
    }

    /** @return series to draw. */
    public ChartSeries getSeries() {
        return m_series;
    }

    /** @return series bounds of the area. */
    public Rect getBounds() {
        return m_bounds;
    }

    /** @return points of the series sorted by X. */
    public ChartPoint[] getPoints() {
        return m_series.getPointsCache();
    }

    /** @return pixel of an X value. */
    public float toPixelX(final double x) {
        return m_xAxis.toPixel(x, m_bounds);
    }

    /** @return pixel of a Y value. */
    public float toPixelY(final double y) {
        return m_yAxis.toPixel(y, m_bounds);
    }

    /** @return smallest X distance between points of the area's series, Double.MAX_VALUE if none. */
    public double getMinXDistance() {
        return m_area.getMinXDistance();
    }

    /** @return number of side-by-side slots in the area, at least 1. */
    public int getSideBySideCount() {
        return Math.max(1, m_area.getSbsItems().size());
    }

    /** @return slot of this series among the side-by-side slots, 0 if it has none. */
    public int getSideBySideIndex() {
        final ArrayList<ChartArea.SideBySideItem> items = m_area.getSbsItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(m_series)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Records a hit region for the item when hit testing is on.
     *
     * @param rect bounds of the item.
     * @param item point or series.
     */
    public void addHitRegion(final RectF rect, final Object item) {
        if (m_hitTest) {
            final Rect r = new Rect();
            rect.roundOut(r);
            m_area.Regions.put(new Region(r), item);
        }
    }

    /**
     * Draws the marker and label of a point around a pixel.
     */
    void drawMarker(final ChartPoint point, final float x, final float y) {
        final Point anchor = new Point(Math.round(x), Math.round(y));
        final Drawable marker = point.getMarkerDrawable();
        if (marker != null) {
            final Point size = point.getMarkerSize();
            marker.setBounds(LayoutUtils.layoutArroundPoint(anchor, size.x, size.y,
                    Alignment.Center, Alignment.Center));
            marker.draw(m_canvas);
        }
        final String label = point.getFormatedLabel();
        if (label == null) {
            return;
        }
        final Rect text = new Rect();
        point.getTextPaint().getTextBounds(label, 0, label.length(), text);
        final int padding = point.getLabelPadding();
        // the label alignments place the label around the point; Center on both centres it there
        final Rect rect = LayoutUtils.layoutArroundPoint(anchor, text.width() + 2 * padding, text.height() + 2 * padding,
                point.getHLabelAlignment(), point.getVLabelAlignment());
        final Drawable background = point.getLabelBackground();
        if (background != null) {
            background.setBounds(rect);
            background.draw(m_canvas);
        }
        m_canvas.drawText(label, rect.left + padding - text.left, rect.top + padding - text.top, point.getTextPaint());
    }
}
