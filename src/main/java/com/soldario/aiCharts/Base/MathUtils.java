package com.soldario.aiCharts.Base;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers for scales and labels.
 */
public final class MathUtils {
    /**
     * Relative tolerance for rounding to a step, so 0.30000000000000004 counts as 0.3.
     */
    private static final double c_epsilon = 1e-9;

    private MathUtils() {
    }

    /**
     * Bounds value to [min, max]. When max is below min, min wins.
     *
     * @param value value to bound.
     * @param min   lower bound.
     * @param max   upper bound.
     * @return bounded value.
     */
    public static double clamp(final double value, final double min, final double max) {
        if (value > max) {
            return max < min ? min : max;
        }
        return value < min ? min : value;
    }

    /**
     * Largest multiple of step that is not above value; value itself for a step of 0 or NaN.
     */
    static double floorTo(final double value, final double step) {
        if (step == 0d || Double.isNaN(step)) {
            return value;
        }
        return Math.floor(value / step + c_epsilon) * step;
    }

    /**
     * Smallest multiple of step that is not below value; value itself for a step of 0 or NaN.
     */
    static double cellingTo(final double value, final double step) {
        if (step == 0d || Double.isNaN(step)) {
            return value;
        }
        return Math.ceil(value / step - c_epsilon) * step;
    }

    /**
     * Rounds value to three digits finer than the interval, which removes iteration noise. For
     * example, 0.30000000000000004 with interval 0.1 gives 0.3.
     */
    static double coerce(final double value, final double interval) {
        if (!(interval > 0d)) {
            return value;
        }
        final int scale = 3 - (int) Math.floor(Math.log10(interval));
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
