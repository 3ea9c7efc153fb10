package com.soldario.aiCharts.Base;

/**
 * Chart item that can be looked up by its name in a {@link ChartNamedCollection}.
 */
public interface INamedChartItem {
    /**
     * @return name of the item, null if not set.
     */
    String getName();

    /**
     * @param value new name of the item.
     */
    void setName(String value);
}
