package com.soldario.aiCharts.Base;

/**
 * Told when the chart needs to be painted again.
 */
public interface IInvalidateListener {
    /**
     * The chart needs a repaint.
     */
    void onInvalidate();
}
