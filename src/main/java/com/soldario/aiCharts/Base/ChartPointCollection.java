package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Points of one series. Adding a point makes the series its parent; the point is not taken out of
 * a series it belonged to before.
 */
public final class ChartPointCollection implements Iterable<ChartPoint> {
    /** Live points in insertion order. */
    final List<ChartPoint> m_points = new ArrayList<ChartPoint>();
    private final ChartSeries m_series;

    /**
     * @param series owner of the points.
     */
    ChartPointCollection(final ChartSeries series) {
        m_series = series;
    }

    /**
     * Adds a point.
     *
     * @param point point to add.
     */
    public void add(final ChartPoint point) {
        m_points.add(point);
        point.setSeries(m_series);
        point.setChart(m_series.getChart());
        m_series.onPointsChanged(point, null);
    }

    /**
     * Adds a point at a date.
     *
     * @param x date, stored as milliseconds since the epoch.
     * @param y Y value(s).
     */
    public void addDate(final Date x, final double... y) {
        add(new ChartPoint(x.getTime(), y));
    }

    /**
     * Removes all points.
     */
    public void clear() {
        final ChartPoint[] points = m_points.toArray(new ChartPoint[m_points.size()]);
        m_points.clear();
        for (final ChartPoint point : points) {
            detach(point);
        }
    }

    /**
     * @return number of points.
     */
    public int size() {
        return m_points.size();
    }

    /**
     * @param index index of the point.
     * @return point at index.
     */
    public ChartPoint get(final int index) {
        return m_points.get(index);
    }

    /**
     * Removes the point at index.
     *
     * @param index index of the point.
     */
    public void removeAt(final int index) {
        detach(m_points.remove(index));
    }

    /**
     * @param point point to look for.
     * @return index of the point or -1.
     */
    public int indexOf(final ChartPoint point) {
        return m_points.indexOf(point);
    }

    @Override
    public Iterator<ChartPoint> iterator() {
        return m_points.iterator();
    }

    private void detach(final ChartPoint point) {
        // A point that moved to another series meanwhile keeps its new parent.
        if (point.getSeries() == m_series) {
            point.setChart(null);
            point.setSeries(null);
        }
        m_series.onPointsChanged(null, point);
    }
}
