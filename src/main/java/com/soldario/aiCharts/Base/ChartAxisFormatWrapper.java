/*
 * Turns axis values into label text, reading each value either as a date or as a number. setFormat
 * sorts the given Format into one of three typed views. prepeare must run before format, because
 * format relies on the axis value type, visible interval and interval type that it caches. format
 * uses the first typed view that applies; with no format set, it falls back to the shared short
 * time, short date or default number formats. Every call reuses one Date and one array.
 */
package com.soldario.aiCharts.Base;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;

final class ChartAxisFormatWrapper {

    /**
     * Predefined date format for time.
     */
    private static final DateFormat c_timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Predefined date format for date.
     */
    private static final DateFormat c_dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Predefined number format.
     */
    private static final NumberFormat c_numberFormat = NumberFormat.getInstance();

    /**
     * Format that used to get text view of label.
     */
    private Format m_format = null;

    /**
     * Axis interval.
     * Used for correct rounding of values if it not use object formats.
     */
    private double m_interval;
    /**
     * True when the visible interval type is finer than days.
     */
    private boolean m_isHours = false;

    /**
     * Temp for multiple usage.
     */
    private final Date m_tempDate = new Date();
    /**
     * Single-slot argument array for MessageFormat, so the value fills placeholder {0}.
     */
    private final Object[] m_tempArray = new Object[1];

    /**
     * Typed views of the current format, set in setFormat.
     */
    private DateFormat m_dateFormat = null;
    private NumberFormat m_numberFormat = null;
    private MessageFormat m_msgFormat = null;
    private boolean m_isDate = false;
    private final ChartAxis m_axis;

    public ChartAxisFormatWrapper(final ChartAxis axis) {
        super();
        m_axis = axis;
    }

    /**
     * All three views are cleared first, so a new format of a different kind leaves no old view
     * behind; null or any other Format kind is kept only in m_format.
     */
    public void setFormat(final Format format) {
        m_dateFormat = null;
        m_numberFormat = null;
        m_msgFormat = null;

        if (format instanceof DateFormat) {
            m_dateFormat = (DateFormat) format;
        }
        else if (format instanceof NumberFormat) {
            m_numberFormat = (NumberFormat) format;
        }
        else if (format instanceof MessageFormat) {
            m_msgFormat = (MessageFormat) format;
        }

        m_format = format;
    }

    public Format getFormat() {
        return m_format;
    }

    /**
     * Call again whenever the axis scale or value type changes, since format reads only these
     * cached values.
     */
    public void prepeare() {
        m_isDate = m_axis.getValueTypeInternal() == ChartAxis.c_dateValues;
        m_interval = m_axis.getScale().getVisibleInterval();
        ChartAxisScale.IntervalType type = m_axis.getScale().getVisibleIntervalType();
        // An interval type whose Field is greater than that of Days selects the short time format
        // for unformatted date labels.
        m_isHours = type.Field > ChartAxisScale.IntervalType.Days.Field;
    }

    public String format(double value) {
        String result = null;

        if (m_isDate) {
            // The value is read as epoch milliseconds and truncated by the long cast, so 1.9
            // becomes 1.
            m_tempDate.setTime((long) value);

            if (m_dateFormat != null) {
                result = m_dateFormat.format(m_tempDate);

            }
            else if (m_msgFormat != null) {
                m_tempArray[0] = m_tempDate;
                result = m_msgFormat.format(m_tempArray);

            }
            else {
                // Only a NumberFormat or a Format of another kind reaches here, because the date
                // and message views were checked above.
                if (m_format != null) {
                    // A NumberFormat takes the value itself, as on a numeric axis.
                    result = m_format.format(m_numberFormat != null ? (Object) value : m_tempDate);

                }
                else {
                    if (m_isHours) {
                        result = c_timeFormat.format(m_tempDate);
                    }
                    else {
                        result = c_dateFormat.format(m_tempDate);
                    }
                }
            }

        }
        else {
            if (m_numberFormat != null) {
                result = m_numberFormat.format(value);

            }
            else if (m_msgFormat != null) {
                m_tempArray[0] = value;
                result = m_msgFormat.format(m_tempArray);

            }
            else {
                if (m_format != null) {
                    result = m_format.format(value);

                }
                else {
                    // With no format at all, the value is first coerced with the visible interval
                    // and then printed with the default number format.
                    value = MathUtils.coerce(value, m_interval);
                    result = c_numberFormat.format(value);
                }
            }
        }

        return result;
    }
}
