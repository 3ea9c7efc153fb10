package com.soldario.aiCharts.Base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * One point on the chart.
 * 
 */
public final class ChartPoint extends ChartPointAttributes {
    /** Comparator which allows compare points on <b>X</b> axe. */
    protected static final Comparator<ChartPoint> X_COMPARATOR = new Comparator<ChartPoint>() {
        // NaN, the default X, is neither less nor greater than anything, so it compares equal to
        // every point.
        @Override
        public int compare(final ChartPoint item1, final ChartPoint item2) {
            if (item1.m_x < item2.m_x) {
                return -1;
            } else if (item1.m_x > item2.m_x) {
                return 1;
            }
            return 0;
        }
    };

    /** X axe position. */
    double m_x = Double.NaN;
    /** Y axe value(s). */
    double[] m_yValues = null;

    /**
     * Null until the point is added to a series. The colour fallback below dereferences it.
     */
    private ChartSeries m_series = null;
    private String m_axisLabel = null;

    /**
     * Create an instance of the ChartPoint class.
     * 
     * @param x x axe position
     * @param yValues y axe value(s)
     */
    public ChartPoint(final double x, final double... yValues) {
        // A passed array is stored without copying, so setY(double) can write into the caller's
        // array.
        m_x = x;
        m_yValues = yValues;
    }

    /**
     * Get x axe position.
     * 
     * @return the x axe position
     */
    public double getX() {
        return m_x;
    }

    /**
     * At Runtime you can change point X position.
     * 
     * @param value - new value of point in X axe
     */
    public void setX(final double value) {
        // The series is told the point left while m_x still holds the old value, then that it
        // arrived with the new one. Swapping these calls would report the new X twice.
        if (m_x != value) {
            if (m_series != null) {
                m_series.onPointsChanged(null, this);
            }
            m_x = value;
            if (m_series != null) {
                m_series.onPointsChanged(this, null);
            }
        }
    }

    /**
     * Get Y axe values.
     * 
     * @return the y axe value(s)
     */
    public double[] getY() {
        return m_yValues;
    }

    /**
     * Get Y axe value with specific index.
     * 
     * @param index - index of the Y axe value in the point description.
     * @return the y axe value
     */
    public double getY(final int index) {
        return m_yValues[index];
    }

    /**
     * Update 'one' Y axe value.<br>
     * Try to keep number of Y axe items in point declaration.
     * 
     * @param value - touple with new Y arguments
     */
    public void setY(final double value) {
        // A one-element array is overwritten in place. Any other length is replaced by a new
        // one-element array, so extra Y values are dropped. A null array throws here.
        if (m_yValues.length == 1) {
            m_yValues[0] = value;
        } else {
            // create new array
            m_yValues = new double[] { value };
        }

        // Notifies even when the value did not change.
        onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, this, this);
    }

    /**
     * At Runtime you can change point Y position.<br>
     * Try to keep number of Y axe items in point declaration.
     * 
     * @param values - touple with new Y arguments
     */
    public void setY(final double... values) {
        // Compares contents, not identity, so passing an equal array is a no-op.
        if (!Arrays.equals(m_yValues, values)) {
            m_yValues = values;
            onChanged(ChartPointAttributes.ACTION_PROPERTY_CHANGED, this, this);
        }
    }

    /**
     * Get parent series of the point.
     * 
     * @return link to parent series object
     */
    public ChartSeries getSeries() {
        return m_series;
    }

    /**
     * Set custom axis label at runtime.
     * 
     * @param value - the axis label for the current point
     */
    public void setAxisLabel(final String value) {
        m_axisLabel = value;
    }

    /**
     * Get assigned axis label for the current point.<br>
     * if value was not assigned explicitly we should return NULL.
     * 
     * @return axis label
     */
    public String getAxisLabel() {
        return m_axisLabel;
    }

    /**
     * Get text representation of the current point.
     * 
     * @return simple text representation of the point.
     */
    @Override
    public String toString() {
        return getFormatedLabel();
    }

    /**
     * Associate point with specified series.
     * 
     * @param series parent series.
     */
    protected void setSeries(final ChartSeries series) {
        // The series also becomes the attribute parent, so unset point attributes resolve from it.
        m_series = series;

        // bind to parent
        setBaseAttributes(series);
    }

    /** point color redefined from the series. */
    @Override
    protected Integer getLocalBackColor() {
        Integer color = super.getLocalBackColor();
        // With no own colour, colour-per-point types pick by list position, cycling through the
        // palette. Requires an attached series.
        if (color == null && m_series.getType().colorPerPoint()) {
            color = m_series.getPalette().getColor(m_series.getPoints().indexOf(this));
        }
        return color;
    }

    @Override
    public String getFormatedLabel() {
        // A label format takes precedence over an explicit or inherited label.
        String label = getLabel();
        final ChartStringFormat formatter = getLabelFormatInst();
        if (formatter != null) {
            label = formatter.toString(this);
        } else if (label == null) {
            // fall back to the rounded main Y value of the point; without a series the first one
            final int index = m_series == null ? 0 : m_series.getPointDeclaration().YValueIndex;
            label = Double.toString(ChartStringFormat.roundDouble(m_yValues[index]));
        }
        return label;
    }

    @Override
    protected void onChanged(final int action, final Object oldValue, final Object newValue) {
        if (m_series != null) {
            // The series hears about the change before the base handler runs.
            m_series.onChanged(action, oldValue, newValue);
        }
        super.onChanged(action, oldValue, newValue);
    }

    @Override
    protected ChartEngine getChart() {
        // Null while detached, so drawables set then get no callback.
        return (m_series == null) ? null : m_series.getChart();
    }
}
