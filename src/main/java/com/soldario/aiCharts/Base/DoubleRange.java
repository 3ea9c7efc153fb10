package com.soldario.aiCharts.Base;

/**
 * Closed range of double values.
 */
public final class DoubleRange {
    public final double Minimum;
    public final double Maximum;

    /**
     * @param min lower bound.
     * @param max upper bound.
     */
    public DoubleRange(final double min, final double max) {
        Minimum = min;
        Maximum = max;
    }
}
