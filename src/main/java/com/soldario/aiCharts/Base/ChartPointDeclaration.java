package com.soldario.aiCharts.Base;

/**
 * Describes the Y values a chart type reads from its points.
 */
public final class ChartPointDeclaration {
    /** Index of the main Y value in the point's values. */
    public final int YValueIndex;

    /**
     * @param yValueIndex index of the main Y value.
     */
    public ChartPointDeclaration(final int yValueIndex) {
        YValueIndex = yValueIndex;
    }
}
