package com.soldario.aiCharts.Base;

/**
 * Receives change notifications of the chart engine.
 * Codes: 0x10 series changed, 0x20 points added or removed, 0x40 data values or areas changed,
 * 0x200 annotations changed. Each call carries a single code.
 */
interface INotificationListener {
    /**
     * @param what notification code.
     */
    void onNotify(int what);
}
