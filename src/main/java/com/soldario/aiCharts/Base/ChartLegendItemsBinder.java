/*
 * Turns one legend source object into a ChartLegendItem, reusing the previous item when one is
 * passed in. Text comes from a series name, a point's axis label or formatted label, or
 * toString(); colour and drawable are set only for ChartPointAttributes sources.
 */
package com.soldario.aiCharts.Base;

/**
 * Default binder: series and points give their name or label and their colour, anything else
 * its toString().
 */
public final class ChartLegendItemsBinder implements IItemBinder<ChartLegendItem> {
    /** Shared instance. */
    public static final ChartLegendItemsBinder Instance = new ChartLegendItemsBinder();

    private ChartLegendItemsBinder() {
    }

    @Override
    public ChartLegendItem bind(final Object source, final ChartLegendItem previous) {
        final ChartLegendItem item = previous == null ? new ChartLegendItem() : previous;
        // Cleared first so a reused item does not keep a drawable from an earlier source.
        item.setDrawable(null);
        if (source instanceof ChartSeries) {
            final ChartSeries series = (ChartSeries) source;
            item.setText(series.getName());
        } else if (source instanceof ChartPoint) {
            final ChartPoint point = (ChartPoint) source;
            item.setText(point.getAxisLabel() != null ? point.getAxisLabel() : point.getFormatedLabel());
        } else {
            item.setText(source == null ? null : source.toString());
        }
        // Checked separately because ChartSeries extends ChartPointAttributes, so a series gets
        // both its name and its colour.
        if (source instanceof ChartPointAttributes) {
            final ChartPointAttributes attributes = (ChartPointAttributes) source;
            item.setColor(attributes.getBackColor());
            item.setDrawable(attributes.getBackDrawable());
        }
        return item;
    }
}
