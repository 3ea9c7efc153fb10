package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;

import com.soldario.aiCharts.Types.ChartTypes;

import java.util.Arrays;

/**
 * Chart series: a named set of points drawn by one chart type in one area. Its attributes are the
 * defaults of its points.
 */
public class ChartSeries extends ChartPointAttributes implements INamedChartItem {
    private String m_name = null;
    private ChartType m_type = ChartTypes.FastLine;
    private ChartEngine m_chart = null;
    private final ChartPointCollection m_points = new ChartPointCollection(this);
    /** Points sorted by X, null when stale. */
    private ChartPoint[] m_pointsCache = null;

    /**
     * Creates a series of the default type (FastLine).
     */
    public ChartSeries() {
    }

    /**
     * Creates a series.
     *
     * @param name name of the series.
     * @param type chart type.
     */
    public ChartSeries(final String name, final ChartType type) {
        m_name = name;
        m_type = type;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(final String value) {
        if (m_chart != null) {
            m_chart.getSeries().validateName(value);
        }
        m_name = value;
        notifyChart(0x10);
    }

    /**
     * @return chart type, never null.
     */
    public ChartType getType() {
        return m_type;
    }

    /**
     * @return points of the series.
     */
    public ChartPointCollection getPoints() {
        return m_points;
    }

    /**
     * Area the series is shown in, looked up now: the chart's first area.
     */
    ChartArea getAreaInst() {
        return m_chart == null ? null : m_chart.getAreas().get(0);
    }

    /**
     * Legend listing the series: the chart's first legend.
     */
    ChartLegend getLegendInst() {
        return m_chart == null || m_chart.getLegends().isEmpty() ? null : m_chart.getLegends().get(0);
    }

    ChartAxis getActualXAxis() {
        final ChartArea area = getAreaInst();
        return area == null ? null : area.getDefaultXAxis();
    }

    ChartAxis getActualYAxis() {
        final ChartArea area = getAreaInst();
        return area == null ? null : area.getDefaultYAxis();
    }

    /**
     * @return X range given by the type, null without points.
     */
    DoubleRange getXRange() {
        return getPointsCache().length == 0 ? null : m_type.getXRange(this);
    }

    /**
     * @return Y range given by the type, null without points.
     */
    DoubleRange getYRange() {
        return getPointsCache().length == 0 ? null : m_type.getYRange(this);
    }

    /**
     * @return snapshot of the points sorted by X.
     */
    ChartPoint[] getPointsCache() {
        if (m_pointsCache == null) {
            final ChartPoint[] points = m_points.m_points.toArray(new ChartPoint[m_points.size()]);
            Arrays.sort(points, ChartPoint.X_COMPARATOR);
            m_pointsCache = points;
        }
        return m_pointsCache;
    }

    /**
     * @return palette of the chart, Rainbow while detached.
     */
    ChartPalette getPalette() {
        return m_chart == null ? ChartPalette.Rainbow : m_chart.getPalette();
    }

    ChartPointDeclaration getPointDeclaration() {
        return m_type.getPointDeclaration();
    }

    /**
     * Without an own colour the series takes the palette colour of its index in the chart.
     */
    @Override
    protected Integer getLocalBackColor() {
        Integer color = super.getLocalBackColor();
        if (color == null && m_chart != null) {
            color = getPalette().getColor(m_chart.getSeries().indexOf(this));
        }
        return color;
    }

    void onPointsChanged(final ChartPoint added, final ChartPoint removed) {
        m_pointsCache = null;
        notifyChart(0x20);
        notifyChart(0x40);
    }

    @Override
    protected void onChanged(final int action, final Object oldValue, final Object newValue) {
        m_pointsCache = null;
        notifyChart(0x40);
        super.onChanged(action, oldValue, newValue);
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    @Override
    protected void setChart(final ChartEngine value) {
        m_chart = value;
        super.setChart(value);
        for (final ChartPoint point : m_points.m_points) {
            point.setChart(value);
        }
    }

    private void notifyChart(final int what) {
        if (m_chart != null) {
            m_chart.notifyChange(what);
        }
    }

    @Override
    protected void inflateAttributes(final Resources res, final String attr, final int i, final AttributeSet set) {
        if ("name".equalsIgnoreCase(attr)) {
            m_name = set.getAttributeValue(i);
        } else if ("type".equalsIgnoreCase(attr)) {
            final ChartType type = ChartTypes.find(set.getAttributeValue(i));
            if (type != null) {
                m_type = type;
            }
        } else {
            super.inflateAttributes(res, attr, i, set);
        }
    }
}
