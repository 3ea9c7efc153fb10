package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartType;

/**
 * The chart types of the library. XML names a type by its field name, ignoring case.
 */
public final class ChartTypes {
    /** Line through the points in X order, no markers. */
    public static final ChartType FastLine = new FastLineType();
    /** Columns stacked on the series before them in the same stack. */
    public static final ChartType StackedColumn = new StackedColumnType();

    private ChartTypes() {
    }

    /**
     * Finds a type by name.
     *
     * @param name type name, e.g. "StackedColumn".
     * @return type or null if unknown.
     */
    public static ChartType find(final String name) {
        if ("FastLine".equalsIgnoreCase(name)) {
            return FastLine;
        } else if ("StackedColumn".equalsIgnoreCase(name)) {
            return StackedColumn;
        }
        return null;
    }
}
