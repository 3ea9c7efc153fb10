package com.soldario.aiCharts.Enums;

/**
 * Coordinate system required by a chart type and used by an area.
 */
public enum CoordinateSystem {
    /** Nothing to draw against axes. */
    None,
    /** X and Y axes at right angles. */
    Cartesian,
    /** Angle and radius. */
    Polar
}
