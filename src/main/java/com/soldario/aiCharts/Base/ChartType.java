package com.soldario.aiCharts.Base;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chart type: how a series is drawn and what range it takes on its axes.
 * One instance is shared by every series of the type.
 */
public abstract class ChartType {
    /**
     * Stack group of a series. Stacked series of the same type class share a stack only if their
     * groups are the same reference, so parsed names are interned.
     */
    public static final ChartCustomAttribute<String> INTERNAL_STACK_GROUP = new ChartCustomAttribute<String>("stackgroup", null) {
        @Override
        public String parse(final String value) {
            return value == null ? null : value.intern();
        }
    };

    /** Main Y value is the first one. */
    private static final ChartPointDeclaration c_declaration = new ChartPointDeclaration(0);

    /**
     * @return true if series of this type stack on each other.
     */
    public boolean isStacked() {
        return false;
    }

    /**
     * @return true if series of this type share the X slot side by side.
     */
    public boolean isSideBySide() {
        return false;
    }

    /**
     * @return coordinate system the type is drawn in.
     */
    public CoordinateSystem getRequiredCoordinateSystem() {
        return CoordinateSystem.Cartesian;
    }

    /**
     * @param other type of another series in the same area.
     * @return true if both can be drawn in one area.
     */
    public boolean isCompatible(final ChartType other) {
        return other != null && other.getRequiredCoordinateSystem() == getRequiredCoordinateSystem();
    }

    /**
     * @return true if every point takes its own palette colour.
     */
    public boolean colorPerPoint() {
        return false;
    }

    /**
     * @return Y values the type reads.
     */
    public ChartPointDeclaration getPointDeclaration() {
        return c_declaration;
    }

    /**
     * Draws the series, with the canvas clipped to the series bounds.
     *
     * @param args render arguments.
     */
    public abstract void draw(ChartRenderArgs args);

    /**
     * Draws markers and labels of the points that show them, over the axes.
     *
     * @param args render arguments.
     */
    public void drawMarkers(final ChartRenderArgs args) {
        final ChartSeries series = args.getSeries();
        final int index = getPointDeclaration().YValueIndex;
        final HashMap<Double, Double> bases = isStacked() ? getStackBases(series) : null;
        for (final ChartPoint point : series.getPointsCache()) {
            if (!point.getShowLabel()) {
                continue;
            }
            double y = point.getY(index);
            if (bases != null) {
                y += base(bases, point.getX());
            }
            args.drawMarker(point, args.toPixelX(point.getX()), args.toPixelY(y));
        }
    }

    /**
     * @param series series with points.
     * @return minimum and maximum X.
     */
    public DoubleRange getXRange(final ChartSeries series) {
        final ChartPoint[] points = series.getPointsCache();
        return new DoubleRange(points[0].getX(), points[points.length - 1].getX());
    }

    /**
     * @param series series with points.
     * @return minimum and maximum main Y value; for stacked types, the stacked tops and 0.
     */
    public DoubleRange getYRange(final ChartSeries series) {
        final int index = getPointDeclaration().YValueIndex;
        final HashMap<Double, Double> bases = isStacked() ? getStackBases(series) : null;
        double min = bases == null ? Double.MAX_VALUE : 0d;
        double max = bases == null ? -Double.MAX_VALUE : 0d;
        for (final ChartPoint point : series.getPointsCache()) {
            double y = point.getY(index);
            if (bases != null) {
                y += base(bases, point.getX());
            }
            if (y < min) {
                min = y;
            }
            if (y > max) {
                max = y;
            }
        }
        return new DoubleRange(min, max);
    }

    /**
     * Smallest X distance between the series' own points.
     *
     * @return distance, or NaN with fewer than two distinct X values.
     */
    protected static double getMinXDistance(final ChartSeries series) {
        double result = Double.NaN;
        ChartPoint last = null;
        for (final ChartPoint point : series.getPointsCache()) {
            if (last != null && last.getX() != point.getX()) {
                final double d = point.getX() - last.getX();
                if (Double.isNaN(result) || d < result) {
                    result = d;
                }
            }
            last = point;
        }
        return result;
    }

    /**
     * Sums the main Y values of the series below this one in its stack, by X. The stack holds the
     * visible series of the same area, type class and group, in chart order.
     *
     * @param series stacked series.
     * @return X to base value.
     */
    protected static HashMap<Double, Double> getStackBases(final ChartSeries series) {
        final HashMap<Double, Double> bases = new HashMap<Double, Double>();
        for (final ChartSeries below : getStackBelow(series)) {
            final int index = below.getType().getPointDeclaration().YValueIndex;
            for (final ChartPoint point : below.getPointsCache()) {
                bases.put(point.getX(), base(bases, point.getX()) + point.getY(index));
            }
        }
        return bases;
    }

    /**
     * @return base at x, 0 if none.
     */
    protected static double base(final HashMap<Double, Double> bases, final double x) {
        final Double value = bases.get(x);
        return value == null ? 0d : value;
    }

    private static List<ChartSeries> getStackBelow(final ChartSeries series) {
        final ArrayList<ChartSeries> result = new ArrayList<ChartSeries>();
        final ChartArea area = series.getAreaInst();
        if (area == null) {
            return result;
        }
        final Class<?> type = series.getType().getClass();
        final String group = series.getAttribute(INTERNAL_STACK_GROUP);
        for (final ChartSeries s : area.m_visibleSeries) {
            if (s == series) {
                break;
            }
            if (s.getType().getClass() == type && s.getAttribute(INTERNAL_STACK_GROUP) == group) {
                result.add(s);
            }
        }
        return result;
    }
}
