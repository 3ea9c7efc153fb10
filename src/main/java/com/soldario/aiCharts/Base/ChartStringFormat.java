package com.soldario.aiCharts.Base;

import java.text.MessageFormat;

/**
 * Point label format. The pattern is a {@link MessageFormat} pattern with
 * {0} = main Y value, {1} = X value, {2} = series name.
 */
public final class ChartStringFormat {
    /** Source pattern. */
    public final String Pattern;
    private final MessageFormat m_format;

    /**
     * @param pattern MessageFormat pattern.
     */
    public ChartStringFormat(final String pattern) {
        Pattern = pattern;
        m_format = new MessageFormat(pattern);
    }

    /**
     * Formats the label of a point or series.
     *
     * @param element point or series.
     * @return label text.
     */
    public String toString(final ChartPointAttributes element) {
        Object y = null, x = null, name = null;
        if (element instanceof ChartPoint) {
            final ChartPoint point = (ChartPoint) element;
            final ChartSeries series = point.getSeries();
            final int index = series == null ? 0 : series.getPointDeclaration().YValueIndex;
            x = point.getX();
            y = point.m_yValues != null && point.m_yValues.length > index ? roundDouble(point.m_yValues[index]) : null;
            name = series == null ? null : series.getName();
        } else if (element instanceof ChartSeries) {
            name = ((ChartSeries) element).getName();
        }
        return m_format.format(new Object[] { y, x, name });
    }

    /**
     * Rounds to two decimals for labels.
     *
     * @param value value.
     * @return rounded value.
     */
    public static double roundDouble(final double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return Math.round(value * 100d) / 100d;
    }
}
