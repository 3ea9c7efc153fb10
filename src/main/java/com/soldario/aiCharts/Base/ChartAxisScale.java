package com.soldario.aiCharts.Base;

import static java.lang.Double.NaN;
import static java.lang.Double.isNaN;

import java.util.Calendar;
import java.util.Date;

/**
 * Scale handler class.
 * Contain all math for translating between screen coordinates and data coordinates placed inside chart data area.
 */
public final class ChartAxisScale {
	public static final double MARGIN_NONE = 0d;
	public static final double MARGIN_INTERVAL = -1d;
	public static final double MARGIN_POINT = -2d;

	/**
	 * These are normalized step mantissas in ascending order. The first one not below the value's
	 * mantissa wins; for example, 3.7 picks 5.
	 */
	private static final double c_intervalDivs[] = new double[] { 1d, 2d, 2.5d, 5d, 10d };
	/**
	 * These are the millisecond lengths of each date unit, in ascending order and index-aligned
	 * with c_dateIntervalTypes. A month counts as 30 days. computeInterval uses the same
	 * constants.
	 */
	private static final double c_dateIntervals[] = new double[] { 1d, 1000d, 60 * 1000d, 60 * 60 * 1000d, 24 * 60 * 60 * 1000d,
			30 * 24 * 60 * 60 * 1000d, 3.1536E10 };

	/**
	 * Must stay index-aligned with c_dateIntervals, because roundDateInterval reads both arrays at
	 * the same index.
	 */
	private static final int c_dateIntervalTypes[] = new int[] { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR, Calendar.DAY_OF_MONTH,
			Calendar.MONTH, Calendar.YEAR };

	// The field context
	private final ChartAxis m_axis;

	// Ranged configuration
	private Double m_minimum = null;

	private Double m_maximum = null;

	// Interval configuration
	private Double m_interval = null;
	private IntervalType m_intervalType = null;

	/**
	 * A NaN zoom size means no zoom: the visible range equals the real range. setZoomPosition is
	 * ignored while this is NaN.
	 */
	private double m_zoomSize = NaN;
	private double m_zoomPosition = NaN;

	// Real (scroll) Range & Interval calculated.
	private double m_currentMinimum = 0d;
	/**
	 * The data-derived range passed in through computeRange. Each bound is used only where the
	 * explicit m_minimum or m_maximum is null.
	 */
	private double m_currentMaximum = 0d;
	/**
	 * The configured or data range, widened by the margin where bounds are automatic.
	 */
	private double m_realMinimum = 0d;
	private double m_realMaximum = 0d;

	private double m_visibleMinimum = 0d;
	private double m_visibleMaximum = 1d;

	private double m_visibleInterval = 1d;
	/**
	 * Holds a Calendar field constant for date axes, or -1 when an explicit interval is set on a
	 * numeric axis.
	 */
	private int m_visibleIntervalType = 0;

	private int m_desiredIntervalCount = 4;
	private double m_margin = MARGIN_POINT;
	private boolean m_inverted = false;

	/**
	 * Defines a linear map: coefficient 0 is at m_start and coefficient 1 is at m_start +
	 * m_length. m_onePerlength is cached so valueToCoefficient can multiply instead of divide.
	 */
	private double m_start = 0d;
	private double m_length = 1d;
	private double m_onePerlength = 1d;

	/**
	 * Initializes a new instance of the {@link ChartAxisScale} class.
	 * 
	 * @param chartAxis
	 *            the owner of that class
	 */
	protected ChartAxisScale(final ChartAxis chartAxis) {
		m_axis = chartAxis;
	}

	/**
	 * Gets margin in values measure.
	 * Value can be negative: see {@link #MARGIN_POINT} and {@link #MARGIN_INTERVAL} for semantic.
	 * 
	 * @return current margin
	 */
	public double getMargin() {
		return m_margin;
	}

	/**
	 * Sets the margin in data values measure (absolute) or one of {@link #MARGIN_POINT} {@link #MARGIN_INTERVAL}.
	 * 
	 * @param margin
	 *            the new margin
	 */
	public void setMargin(final double margin) {
		// Only a real change triggers recalculation and notification.
		if (m_margin != margin) {
			m_margin = margin;

			// Recalculate before notifying, so the axis reads updated values. The same rule holds
			// for every setter here.
			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Sets if axis direction is inverted.
	 * 
	 * @param invert
	 *            <code>true</code> if inverted
	 */
	public void setInverted(final boolean invert) {
		if (m_inverted != invert) {
			m_inverted = invert;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Checks if is axis direction is inverted.
	 * 
	 * @return <code>true</code> - if inverted
	 */
	public boolean isInverted() {
		return m_inverted;
	}

	/**
	 * Gets the minimum value.
	 * 
	 * @return the actual minimum
	 */
	public double getRealMinimum() {
		return m_realMinimum;
	}

	/**
	 * Gets the maximum value.
	 * 
	 * @return the actual maximum
	 */
	public double getRealMaximum() {
		return m_realMaximum;
	}

	/**
	 * Gets the real size.
	 * 
	 * @return the real size
	 */
	public double getRealSize() {
		return m_realMaximum - m_realMinimum;
	}

	/**
	 * Gets the visible minimum.
	 * 
	 * @return the visible minimum
	 */
	public double getVisibleMinimum() {
		return m_visibleMinimum;
	}

	/**
	 * Gets the visible maximum.
	 * 
	 * @return the visible maximum
	 */
	public double getVisibleMaximum() {
		return m_visibleMaximum;
	}

	/**
	 * Gets the visible size.
	 * 
	 * @return the visible size
	 */
	public double getVisibleSize() {
		return m_visibleMaximum - m_visibleMinimum;
	}

	/**
	 * Gets the visible interval.
	 * 
	 * @return the visible interval
	 */
	public double getVisibleInterval() {
		return m_visibleInterval;
	}

	/**
	 * Compute interval dimension in the same units as visible values.
	 * 
	 * @return value of interval
	 */
	protected double computeInterval() {
		// Date intervals are stored as a count of a Calendar unit. This converts them to
		// milliseconds with the same constants as c_dateIntervals; for example, 2 HOUR becomes
		// 7,200,000.
		if (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues) {
			switch (m_visibleIntervalType) {
				case Calendar.MILLISECOND:
					return m_visibleInterval;

				case Calendar.SECOND:
					return m_visibleInterval * 1000d;

				case Calendar.MINUTE:
					return m_visibleInterval * 60000d;

				case Calendar.HOUR:
					return m_visibleInterval * 60 * 60 * 1000d;

				case Calendar.DAY_OF_MONTH:
					return m_visibleInterval * 24 * 60 * 60 * 1000d;

				case Calendar.MONTH:
					return m_visibleInterval * 30 * 24 * 60 * 60 * 1000d;

				case Calendar.YEAR:
					return m_visibleInterval * 3.1536E10;

				default:
					break;
			}
		}

		return m_visibleInterval;
	}

	/**
	 * Return current interval type for visible scale.
	 * Makes sense only for date scale.
	 * 
	 * @return the visible interval type
	 */
	public ChartAxisScale.IntervalType getVisibleIntervalType() {
		// Numeric axes, and any field value not listed, report Double.
		ChartAxisScale.IntervalType result = IntervalType.Double;

		switch (m_visibleIntervalType) {
			case Calendar.MILLISECOND:
				result = IntervalType.Miliseconds;
				break;
			case Calendar.SECOND:
				result = IntervalType.Seconds;
				break;
			case Calendar.MINUTE:
				result = IntervalType.Minutes;
				break;
			case Calendar.HOUR:
				result = IntervalType.Hours;
				break;
			case Calendar.DAY_OF_MONTH:
				result = IntervalType.Days;
				break;
			case Calendar.MONTH:
				result = IntervalType.Mounth;
				break;
			case Calendar.YEAR:
				result = IntervalType.Years;
			default:
				break;
		}

		return result;
	}

	/**
	 * Sets the range using dates.
	 * If the ranges are not set specifically, the will be set automatically to the maximum width.
	 * 
	 * @param minimum
	 *            the minimum date
	 * @param maximum
	 *            the maximum date
	 */
	public void setDateRange(final Date minimum, final Date maximum) {
		// Values are stored as milliseconds since the epoch; a null argument throws
		// NullPointerException.
		setRange(minimum.getTime(), maximum.getTime());
	}

	/**
	 * Sets the range using dates.
	 * If the ranges are not set specifically, the will be set automatically to the maximum width.
	 * 
	 * @param minimum
	 *            the minimum date
	 * @param maximum
	 *            the maximum date
	 */
	public void setDateRange(final Calendar minimum, final Calendar maximum) {
		setRange(minimum.getTimeInMillis(), maximum.getTimeInMillis());
	}

	/**
	 * Sets the range.
	 * If the ranges are not set specifically, the will be set automatically to the maximum width.
	 * 
	 * @param min
	 *            the minimum
	 * @param max
	 *            the maximum
	 */
	public void setRange(final double min, final double max) {
		// Both bounds become explicit, so isAuto turns false and margins no longer widen the
		// range.
		m_minimum = min;
		m_maximum = max;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the minimum.
	 * Use <code>null</code> when value must be evaluated automatically.
	 * 
	 * @param min
	 *            the new minimum
	 */
	public void setMinimum(final Double min) {
		m_minimum = min;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the maximum.
	 * Use <code>null</code> when value must be evaluated automatically.
	 * 
	 * @param max
	 *            the new maximum
	 */
	public void setMaximum(final Double max) {
		m_maximum = max;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the interval.
	 * Use <code>null</code> when value must be evaluated automatically.
	 * 
	 * @param interval
	 *            the new interval.<br>
	 *            <b>Note!:</b> Additional {@link #setIntervalType(IntervalType)} method call is needed if setting date time interval
	 */
	public void setInterval(final Double interval) {
		// Without a type, a date axis treats this interval as milliseconds.
		m_interval = interval;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Sets the interval.
	 * Use <code>null</code> when value must be evaluated automatically.
	 * 
	 * @param interval
	 *            the new interval
	 * @param type
	 *            the interval of date time axis
	 */
	public void setInterval(final Double interval, final IntervalType type) {
		m_interval = interval;
		m_intervalType = type;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Gets the interval definition.
	 * 
	 * @return the interval. <code>null</code> means automatic value
	 */
	public Double getInterval() {
		return m_interval;
	}

	/**
	 * Sets the type of the interval.
	 * Use <code>null</code> when value must be evaluates automatically.
	 * 
	 * @param intervalType
	 *            the new interval type
	 */
	public void setIntervalType(final IntervalType intervalType) {
		if (m_intervalType != intervalType) {
			m_intervalType = intervalType;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Sets the desired interval count.
	 * 
	 * @param desiredCount
	 *            the new desired interval count
	 */
	public void setDesiredIntervalCount(final int desiredCount) {
		if (m_desiredIntervalCount != desiredCount) {
			m_desiredIntervalCount = desiredCount;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Gets the desired number of intervals.
	 * 
	 * @return the desired interval count
	 */
	public int getDesiredIntervalCount() {
		return m_desiredIntervalCount;
	}

	/**
	 * Gets the current interval type.
	 * Used for date intervals only.
	 * 
	 * @return the interval type, <code>null</code> if not set
	 */
	public IntervalType getIntervalType() {
		return m_intervalType;
	}

	/**
	 * Gets the zoom position.
	 * NaN is returned if zooming is not set
	 * 
	 * @return the zoom position
	 */
	public Double getZoomPosition() {
		return m_zoomPosition;
	}

	/**
	 * Gets the zoom size.
	 * NaN is returned if zooming is not set
	 * 
	 * @return the zoom size
	 */
	public Double getZoomSize() {
		return m_zoomSize;
	}

	/**
	 * Sets the zoom position.
	 * 
	 * @param pos
	 *            the new position
	 */
	public void setZoomPosition(final double pos) {
		// Does nothing until a zoom size has been set through setZoom.
		if (!isNaN(m_zoomSize) && m_zoomPosition != pos) {
			m_zoomPosition = pos;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Sets the zoom size and position.
	 * 
	 * @param pos
	 *            the position
	 * @param size
	 *            the size
	 */
	public void setZoom(final double pos, final double size) {
		if (m_zoomPosition != pos || m_zoomSize != size) {
			m_zoomPosition = pos;
			m_zoomSize = size;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Zoom to the specified range.
	 * 
	 * @param min
	 *            the minimum
	 * @param max
	 *            the maximum
	 */
	public void zoomToRange(final double min, final double max) {
		// Normalizes reversed bounds; for example, (8, 2) becomes position 2 with size 6.
		setZoom(Math.min(min, max), Math.abs(max - min));
	}

	/**
	 * Zooms to the specified percentage of the actual width.
	 * 
	 * @param factor
	 *            the zoom factor
	 */
	public void zoomToFactor(final double factor) {
		// Keeps the current visible center, while the size is a fraction of the full real range.
		// For example, a factor of 0.5 over a real range of 0..100 centered at 50 gives 25..75.
		final double center = (m_visibleMinimum + m_visibleMaximum) * 0.5d;
		final double size = factor * (m_realMaximum - m_realMinimum);

		setZoom(center - size * 0.5d, size);
	}

	/**
	 * Zooms to the specified size.
	 * 
	 * @param size
	 *            the size in the coordinate units
	 */
	public void zoomToSize(final double size) {
		final double center = (m_visibleMinimum + m_visibleMaximum) * 0.5d;

		setZoom(center - (size * 0.5d), size);
	}

	/**
	 * Scrolls the specified position.
	 * 
	 * @param pos
	 *            the position
	 */
	public void scroll(final double pos) {
		setZoomPosition(pos);
	}

	/**
	 * Sets both the zoom position and size.
	 * 
	 * @param pos
	 *            the position
	 * @param size
	 *            the size
	 */
	public void zoom(final double pos, final double size) {
		setZoom(pos, size);
	}

	/**
	 * Multiply visible diapason to factor
	 * If <code>factor</code> is bigger 1 - range will be extended
	 * If <code>factor</code> is smaller 1 - range will be reduced
	 * 
	 * @param factor
	 *            the new zoom factor
	 */
	public void mulZoom(final double factor) {
		ensureRefresh();

		// The size is relative to the current visible window; for example, a factor of 2 on 40..60
		// gives 30..70.
		final double center = (m_visibleMinimum + m_visibleMaximum) / 2;
		final double size = factor * (m_visibleMaximum - m_visibleMinimum);

		setZoom(center - size * 0.5d, size);
	}

	/**
	 * Zoom to the specified range.
	 * 
	 * @param min
	 *            the minimum
	 * @param max
	 *            the maximum
	 */
	public void zoomRange(final double min, final double max) {
		zoomToRange(min, max);
	}

	/**
	 * Zooms to the specified size.
	 * 
	 * @param size
	 *            the size
	 */
	public void zoom(final double size) {
		zoomToSize(size);
	}

	/**
	 * Resets the zoom to its default values, means no zoom at all.
	 */
	public void resetZoom() {
		// NaN never equals itself, so zoom state is tested with isNaN. Nothing is recalculated if
		// no zoom is set.
		if (!isNaN(m_zoomPosition) || !isNaN(m_zoomSize)) {
			m_zoomPosition = NaN;
			m_zoomSize = NaN;

			recalculate();
			m_axis.onScaleChanged();
		}
	}

	/**
	 * Translate value into screen cell coefficient.
	 * 
	 * @param value
	 *            Value to be translated
	 * @return coefficient
	 */
	public double valueToCoefficient(final double value) {
		// With a visible range of 10..20, not inverted, the value 15 maps to 0.5. When inverted,
		// coefficient 0 is the visible maximum.
		return m_onePerlength * (value - m_start);
	}

	/**
	 * Translate coefficient into screen cell value.
	 * 
	 * @param coefficient
	 *            result of coefficient
	 * @return value
	 */
	public double coefficientToValue(final double coefficient) {
		// When inverted over 10..20, start is 20 and length is -10, so 0.25 maps to 17.5.
		return m_start + m_length * coefficient;
	}

	/**
	 * Checks whether the visible range contains the value.
	 * 
	 * @param value
	 *            the value
	 * @return <code>true</code> if the value is inside the visible range
	 */
	public boolean contains(final double value) {
		// Both ends are inclusive, and the result does not depend on inversion.
		return value >= m_visibleMinimum && value <= m_visibleMaximum;
	}

	/**
	 * Checks whether the range is evaluated automatically.
	 * 
	 * @return true if minimum or maximum is not set
	 */
	protected boolean isAuto() {
		return m_minimum == null || m_maximum == null;
	}

	/**
	 * Computes the range.
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 */
	protected void computeRange(final double min, final double max) {
		// The data range only takes effect for bounds that are not set explicitly.
		this.m_currentMinimum = min;
		this.m_currentMaximum = max;

		recalculate();
		m_axis.onScaleChanged();
	}

	/**
	 * Recalculates this scale with the current parameters.
	 */
	protected void recalculate() {
		// Order matters here. The interval is computed first because MARGIN_INTERVAL rounds the
		// bounds to it. The real range is settled before the zoom window is placed inside it. The
		// start and length are derived last, from the final visible range.
		final boolean isDate = (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues);
		double realMinimum = m_minimum == null ? m_currentMinimum : m_minimum;
		double realMaximum = m_maximum == null ? m_currentMaximum : m_maximum;
		final double realSize = realMaximum - realMinimum;
		// This is the target step before rounding. For example, a range of 0..97 with 4 intervals
		// gives 24.25, which roundInterval turns into 25.
		final double size = realSize / m_desiredIntervalCount;
		final int realIntervalDate[] = new int[2];
		double realInterval;
		int realIntervalType = -1;

		// compute realInterval
		if (m_interval != null) {
			realInterval = m_interval;
			// An explicit interval on a date axis with no type is counted in milliseconds. Numeric
			// axes carry -1 as the type.
			realIntervalType = isDate ? m_intervalType == null ? Calendar.MILLISECOND : m_intervalType.Field : -1;
		} else {
			if (isDate) {
				roundDateInterval(size, realIntervalDate);
				realInterval = realIntervalDate[0];
				realIntervalType = realIntervalDate[1];
			} else {
				realInterval = roundInterval(size);
			}

		}

		// change realMin/realMax to compensate interval values
		if (m_margin != MARGIN_NONE && (m_minimum == null || m_maximum == null)) {
			final ChartArea area = m_axis.getArea();

			// The negative branch handles the special modes. MARGIN_POINT pads only on the primary
			// axis. MARGIN_INTERVAL, and MARGIN_POINT on a non-primary axis, both take the
			// interval-rounding path.
			if (m_margin < 0d) {
				if (m_margin == MARGIN_POINT && m_axis.isPrimaryAxis()) {
					final double delta = area.getMinXDistance();
					// If the area reports Double.MAX_VALUE, no padding is applied.
					if (delta != Double.MAX_VALUE) {
						if (m_minimum == null) {
							realMinimum -= delta;
						}
						if (m_maximum == null) {
							realMaximum += delta;
						}
					}
				} else {
					// round to closest interval border
					if (m_minimum == null) {
						realMinimum = MathUtils.floorTo(realMinimum, realInterval);
					}
					if (m_maximum == null) {
						realMaximum = MathUtils.cellingTo(realMaximum, realInterval);
					}
				}
			} else {
				// offset real min and max by value
				realMinimum -= m_margin;
				realMaximum += m_margin;
			}
		}

		// track real values
		m_realMinimum = realMinimum;
		m_realMaximum = realMaximum;

		// track interval and visible range
		if (isNaN(m_zoomSize)) {
			m_visibleMinimum = realMinimum;
			m_visibleMaximum = realMaximum;

			m_visibleInterval = realInterval;
			m_visibleIntervalType = realIntervalType;
		} else {
			// The zoom window can never be larger than the real range. For example, a zoom size of
			// 150 over a real range of 0..100 shows all 100 units.
			final double visSize = Math.min(realMaximum - realMinimum, m_zoomSize);

			m_visibleMinimum = MathUtils.clamp(m_zoomPosition, realMinimum, realMaximum - visSize);
			m_visibleMaximum = m_visibleMinimum + visSize;

			// While zoomed, the visible interval is always recomputed from the window size. An
			// explicit m_interval therefore only takes effect when not zoomed.
			if (isDate) {
				roundDateInterval(visSize / m_desiredIntervalCount, realIntervalDate);
				m_visibleInterval = realIntervalDate[0];
				m_visibleIntervalType = realIntervalDate[1];
			} else {
				m_visibleInterval = roundInterval(visSize / m_desiredIntervalCount);
			}
		}

		// correct start and length
		if (m_inverted) {
			// if Scaling on value(start-min) --> start = max && length = min - max
			m_start = m_visibleMaximum;
			m_length = m_visibleMinimum - m_visibleMaximum;
		} else {
			// if Scaling on value(start-min) --> start = min && length = max - min
			m_start = m_visibleMinimum;
			m_length = m_visibleMaximum - m_visibleMinimum;
		}
		// A zero visible span makes this reciprocal infinite.
		m_onePerlength = 1d / m_length;
	}

	/**
	 * Creates iterator over the interval values of the visible range.
	 * 
	 * @return the interval iterator
	 */
	protected IntervalIterator createIterator() {
		if (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues) {
			// The date interval is truncated to a whole count of m_visibleIntervalType units.
			return new DateIterator(m_visibleMinimum, m_visibleMaximum, (int) m_visibleInterval, m_visibleIntervalType);
		} else {
			return new DoubleIterator(m_visibleMinimum, m_visibleMaximum, m_visibleInterval);
		}
	}

	private void ensureRefresh() {
		ChartArea area = m_axis.getArea();
		if (area != null) {
			area.ensureRefresh();
		}
	}

	/**
	 * Compute interval roundBy current value.
	 * 
	 * @param value
	 *            the value
	 * @return the double
	 */
	private static double roundInterval(final double value) {
		// Splits the value into a power of ten and a mantissa in [1, 10). For example, 0.037 gives
		// base 0.01 and mantissa 3.7, which rounds up to 0.05. A zero value produces NaN
		// arithmetic, no step matches, and 0 is returned unchanged.
		double baseValue = Math.pow(10d, Math.floor(Math.log10(value)));
		double result = value / baseValue;

		for (double testResult : c_intervalDivs) {
			if (result <= testResult) {
				return testResult * baseValue;
			}
		}

		return value;
	}

	/**
	 * Compute interval roundBy for dates.
	 * 
	 * @param value
	 *            the value
	 * @param result
	 *            the result
	 */
	private static void roundDateInterval(final double value, final int[] result) {
		// Scans from the largest unit down and takes the first whose length fits. The count is
		// rounded by roundInterval and then truncated, so 2.5 becomes 2. For example, 10,800,000
		// ms matches HOUR, 3 rounds to 5, and the result is 5 hours. Below 1 ms nothing matches
		// and result is left untouched.
		for (int i = c_dateIntervals.length - 1; i >= 0; i--) {
			if (value >= c_dateIntervals[i]) {
				result[0] = (int) roundInterval(value / c_dateIntervals[i]);
				result[1] = c_dateIntervalTypes[i];

				break;
			}
		}
	}

	/**
	 * Compute the rounded date start.
	 * 
	 * @param time
	 *            the time
	 * @param intervalType
	 *            the calendar field of the interval
	 * @return the calendar
	 */
	private static Calendar roundDateStart(final double time, final int intervalType) {
		// The switch falls through on purpose. Starting from the interval's unit, every coarser
		// field up to YEAR is copied onto a cleared calendar. Finer fields stay zero in the default
		// time zone.
		final Calendar result = Calendar.getInstance();
		final Calendar source = Calendar.getInstance();
		source.setTimeInMillis((long) time);
		result.clear();

		switch (intervalType) {
			case Calendar.MILLISECOND:
				result.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
			case Calendar.SECOND:
				result.set(Calendar.SECOND, source.get(Calendar.SECOND));
			case Calendar.MINUTE:
				result.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
			case Calendar.HOUR:
				result.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
			case Calendar.DAY_OF_MONTH:
				result.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
			case Calendar.MONTH:
				result.set(Calendar.MONTH, source.get(Calendar.MONTH));
			case Calendar.YEAR:
				result.set(Calendar.YEAR, source.get(Calendar.YEAR));
				break;
			// -1 is the numeric-axis type and has no calendar unit to round to.
			case -1:
				throw new IllegalArgumentException("intervalType");
			default:
				// weeks or another unsupported format
				break;
		}

		// If truncation landed before the requested time, step up one unit so iteration starts at
		// the first boundary at or after it.
		if (result.getTimeInMillis() < time) {
			result.add(intervalType, 1);
		}

		return result;
	}

	/**
	 * The Interface IntervalIterator.
	 */
	interface IntervalIterator {

		/**
		 * Gets current value.
		 * 
		 * @return the double
		 */
		double current();

		/**
		 * Next value.
		 * 
		 * @return true, if successful and available
		 */
		boolean next();
	}

	/**
	 * The Class DateIterator.
	 */
	static class DateIterator implements IntervalIterator {

		/** The m_currect. */
		private final Calendar m_currect;

		/** The m_end. */
		private final Calendar m_end = Calendar.getInstance();

		/** The m_interval. */
		private final int m_interval;

		/** The m_interval type. */
		private final int m_intervalType;

		/**
		 * Instantiates a new date iterator.
		 * 
		 * @param start
		 *            the start
		 * @param end
		 *            the end
		 * @param interval
		 *            the interval
		 * @param type
		 *            the type
		 */
		public DateIterator(final double start, final double end, final int interval, final int type) {
			// Iteration starts at the first unit boundary at or after start.
			m_currect = roundDateStart(start, type);
			m_end.setTimeInMillis((long) end);
			m_interval = interval;
			m_intervalType = type;
		}

		@Override
		public double current() {
			return m_currect.getTimeInMillis();
		}

		@Override
		public boolean next() {
			// Advances before testing, so current() before the first next() returns the start. The
			// end itself is excluded, unlike DoubleIterator, which includes it.
			m_currect.add(m_intervalType, m_interval);

			return m_currect.before(m_end);
		}
	}

	/**
	 * The Class DoubleIterator.
	 */
	static class DoubleIterator implements IntervalIterator {

		/** The m_currect. */
		private double m_currect;

		/** The m_end. */
		private final double m_end;

		/** The m_interval. */
		private final double m_interval;

		/**
		 * Instantiates a new double iterator.
		 * 
		 * @param start
		 *            the start
		 * @param end
		 *            the end
		 * @param interval
		 *            the interval
		 */
		public DoubleIterator(final double start, final double end, final double interval) {
			m_currect = MathUtils.cellingTo(start, interval);
			m_end = end;
			m_interval = interval;
		}

		@Override
		public double current() {
			return m_currect;
		}

		@Override
		public boolean next() {
			m_currect += m_interval;

			return m_currect <= m_end;
		}
	}

	/**
	 * The interval type of the scale.
	 */
	public enum IntervalType {

		/** The Double. */
		Double(-1),

		/** The Miliseconds. */
		Miliseconds(Calendar.MILLISECOND),

		/** The Seconds. */
		Seconds(Calendar.SECOND),

		/** The Minutes. */
		Minutes(Calendar.MINUTE),

		/** The Hours. */
		Hours(Calendar.HOUR),

		/** The Days. */
		Days(Calendar.DAY_OF_MONTH),

		/** The Mounth. */
		Mounth(Calendar.MONTH),

		/** The Years. */
		Years(Calendar.YEAR);

		/** The Field. */
		protected final int Field;

		/**
		 * Instantiates a new scale interval type.
		 * 
		 * @param field
		 *            the field
		 */
		private IntervalType(final int field) {
			// The Calendar field constant, or -1 for Double; recalculate uses it as the date
			// interval type.
			Field = field;
		}
	}
}
