package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Legend: one row of items, docked at the top of the chart above the areas. Items come from a
 * {@link LegendItemsProvider}, by default the series of the chart.
 */
public class ChartLegend extends ChartElement implements ILayout.IElement {
    /** Swatch size and gap in dp. */
    private static final float c_swatch = 10f;
    private static final float c_gap = 8f;

    private ChartEngine m_chart = null;
    private LegendItemsProvider m_provider = null;
    private List<ChartLegendItem> m_items = new ArrayList<ChartLegendItem>();
    /** Notification codes collected since the items were built. */
    private int m_changes = 0;
    private boolean m_dirty = true;
    private final Rect m_bounds = new Rect();
    private final Paint m_paint = new Paint();
    private final float m_density;

    private final INotificationListener m_notificationListener = new INotificationListener() {
        @Override
        public void onNotify(final int what) {
            m_changes |= what;
        }
    };

    /**
     * Creates a legend that lists the series.
     */
    public ChartLegend() {
        m_density = Resources.getSystem().getDisplayMetrics().density;
        m_paint.setAntiAlias(true);
        m_paint.setColor(Color.LTGRAY);
        m_paint.setTextSize(12f * m_density);
        setProvider(new LegendItemsProvider.SeriesItemsProvider());
    }

    /**
     * @param value provider of the items; it must not belong to another legend.
     */
    public void setProvider(final LegendItemsProvider value) {
        if (m_provider != null) {
            m_provider.setLegend(null);
        }
        value.setLegend(this);
        m_provider = value;
        invalidateChart(true);
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    void setChart(final ChartEngine value) {
        if (m_chart != null) {
            m_chart.removeNotificationListener(m_notificationListener);
        }
        m_chart = value;
        m_dirty = true;
        if (m_chart != null) {
            m_chart.addNotificationListener(m_notificationListener);
        }
    }

    /**
     * Items must be built again; the chart repaints, and lays out again if relayout.
     */
    void invalidateChart(final boolean relayout) {
        m_dirty = true;
        if (m_chart != null) {
            m_chart.invalidate(relayout ? ChartArea.FLAG_RELAYOUT : ChartArea.FLAG_NONE);
        }
    }

    private List<ChartLegendItem> getItems() {
        if (m_chart != null && (m_dirty || m_provider.needUpdate(m_changes))) {
            m_items = m_provider.getLegendItems();
            m_dirty = false;
            m_changes = 0;
        }
        return m_items;
    }

    @Override
    public void measure(final Point sizeNeeded) {
        final List<ChartLegendItem> items = getItems();
        float width = 0f;
        for (final ChartLegendItem item : items) {
            width += item.measureWidth(m_paint, c_swatch * m_density) + c_gap * m_density;
        }
        final Paint.FontMetrics fm = m_paint.getFontMetrics();
        sizeNeeded.set((int) Math.ceil(width), items.isEmpty() ? 0 : (int) Math.ceil(fm.descent - fm.ascent + c_gap * m_density));
    }

    @Override
    public void layout(final Rect bounds) {
        m_bounds.set(bounds);
    }

    /**
     * Draws the items in a row, centred in the bounds.
     */
    void draw(final Canvas canvas) {
        final List<ChartLegendItem> items = getItems();
        final float swatch = c_swatch * m_density, gap = c_gap * m_density;
        float width = 0f;
        for (final ChartLegendItem item : items) {
            width += item.measureWidth(m_paint, swatch) + gap;
        }
        float x = m_bounds.exactCenterX() - (width - gap) / 2f;
        for (final ChartLegendItem item : items) {
            item.draw(canvas, m_paint, x, m_bounds.top, m_bounds.height(), swatch);
            x += item.measureWidth(m_paint, swatch) + gap;
        }
    }

    /**
     * @return items under the pixel.
     */
    List<Object> hitTest(final int x, final int y) {
        final ArrayList<Object> result = new ArrayList<Object>();
        if (m_bounds.contains(x, y)) {
            for (final ChartLegendItem item : m_items) {
                if (item.getBounds().contains(x, y)) {
                    result.add(item);
                }
            }
            result.add(this);
        }
        return result;
    }
}
