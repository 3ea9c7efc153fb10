package com.soldario.aiCharts.Enums;

/**
 * Alignment of an element inside or around its anchor.
 * The order is fixed: LayoutUtils indexes values() by Near = 0, Center = 1, Far = 2.
 */
public enum Alignment {
    /** Left or top. */
    Near,
    /** Middle. */
    Center,
    /** Right or bottom. */
    Far
}
