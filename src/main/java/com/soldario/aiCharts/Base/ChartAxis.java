package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart axis. Owns the scale, the label format and the strip lines, measures itself, and draws
 * line, ticks, labels, title and grid.
 */
public final class ChartAxis extends ChartElement {

    /**
     * Side of the series bounds the axis sits on.
     */
    public enum Position {
        Left(true), Top(false), Right(true), Bottom(false), HorizontalCenter(false), VerticalCenter(true);

        /** True if the axis runs up and down. */
        public final boolean IsVertical;

        private Position(final boolean isVertical) {
            IsVertical = isVertical;
        }
    }

    /**
     * Kind of values on the axis.
     */
    public enum ValueType {
        /** Plain numbers. */
        Double,
        /** Milliseconds since the epoch, labelled as dates. */
        Date
    }

    /** Internal value type codes, see getValueTypeInternal. */
    static final int c_doubleValues = 0;
    static final int c_dateValues = 1;

    /** Tick length, gap between parts and text size, in dp. */
    private static final float c_tickLength = 4f;
    private static final float c_gap = 2f;
    private static final float c_textSize = 12f;

    private final Position m_position;
    private ValueType m_valueType = ValueType.Double;
    private final ChartAxisScale m_scale;
    private final ChartAxisFormatWrapper m_formatWrapper;
    private final ArrayList<ChartAxisStripLine> m_stripLines = new ArrayList<ChartAxisStripLine>();
    private String m_title = null;
    private boolean m_gridVisible = true;
    private ChartArea m_area = null;
    private final Rect m_bounds = new Rect();

    /**
     * Thickness across the axis direction, computed by measure.
     */
    int dimention = 0;

    private final float m_density;
    private final Paint m_linePaint = new Paint();
    private final Paint m_gridPaint = new Paint();
    private final Paint m_labelPaint = new Paint();
    private final Paint m_titlePaint = new Paint();

    /** Tick values and their labels of the last pass. */
    private double[] m_ticks = new double[16];
    private String[] m_labels = new String[16];

    /**
     * Creates an axis.
     *
     * @param position side of the series bounds.
     */
    public ChartAxis(final Position position) {
        m_position = position;
        m_scale = new ChartAxisScale(this);
        m_formatWrapper = new ChartAxisFormatWrapper(this);
        m_density = Resources.getSystem().getDisplayMetrics().density;

        m_linePaint.setColor(Color.LTGRAY);
        m_linePaint.setStrokeWidth(m_density);
        m_gridPaint.setColor(0x60808080);
        m_labelPaint.setColor(Color.LTGRAY);
        m_labelPaint.setAntiAlias(true);
        m_labelPaint.setTextSize(c_textSize * m_density);
        m_titlePaint.set(m_labelPaint);
        m_titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @return scale of the axis.
     */
    public ChartAxisScale getScale() {
        return m_scale;
    }

    /**
     * @return title, null if none.
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * @param value title drawn on the outer side, null for none.
     */
    public void setTitle(final String value) {
        m_title = value;
        onScaleChanged();
    }

    /**
     * @param value label format: a DateFormat for date axes, a NumberFormat or MessageFormat.
     */
    public void setFormat(final Format value) {
        m_formatWrapper.setFormat(value);
        onScaleChanged();
    }

    /**
     * Sets the value type; the scale is computed again for it.
     *
     * @param value value type.
     */
    public void setValueType(final ValueType value) {
        m_valueType = value;
        m_scale.recalculate();
        onScaleChanged();
    }

    int getValueTypeInternal() {
        return m_valueType == ValueType.Date ? c_dateValues : c_doubleValues;
    }

    /**
     * @return bounds from the last layout.
     */
    public Rect getBounds() {
        return m_bounds;
    }

    /**
     * @return side of the series bounds.
     */
    public Position getPosition() {
        return m_position;
    }

    /**
     * @return true: the axis is drawn.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * @return true if grid lines are drawn at the ticks.
     */
    public boolean getGridVisible() {
        return m_gridVisible;
    }

    /**
     * @return true if the scale runs from maximum to minimum.
     */
    boolean isInverted() {
        return m_scale.isInverted();
    }

    /**
     * Strip lines of the axis, drawn behind the series. Changes show on the next repaint.
     *
     * @return live list.
     */
    public List<ChartAxisStripLine> getStripLines() {
        return m_stripLines;
    }

    ChartArea getArea() {
        return m_area;
    }

    void setArea(final ChartArea value) {
        m_area = value;
    }

    /**
     * The argument axis (default X axis) of an attached area is the primary axis.
     */
    boolean isPrimaryAxis() {
        return m_area != null && m_area.getDefaultXAxis() == this;
    }

    /**
     * Scale, title or format changed: the area lays out again and the chart repaints.
     */
    void onScaleChanged() {
        if (m_area != null) {
            m_area.invalidate(ChartArea.FLAG_RELAYOUT);
        }
    }

    @Override
    protected ChartEngine getChart() {
        return m_area == null ? null : m_area.getChart();
    }

    /**
     * Maps a value to a pixel inside rect: left to right, or bottom to top for vertical axes.
     */
    float toPixel(final double value, final Rect rect) {
        final double c = m_scale.valueToCoefficient(value);
        if (m_position.IsVertical) {
            return (float) (rect.bottom - c * rect.height());
        }
        return (float) (rect.left + c * rect.width());
    }

    /**
     * Collects the tick values inside the visible range and their labels.
     *
     * @return number of ticks.
     */
    private int collectTicks() {
        m_formatWrapper.prepeare();
        final double interval = m_scale.getVisibleInterval();
        // A step of 0 or NaN would never end.
        if (!(interval > 0d)) {
            return 0;
        }

        int count = 0;
        final ChartAxisScale.IntervalIterator it = m_scale.createIterator();
        do {
            final double v = it.current();
            // Iteration can start before the visible minimum; such values get no tick.
            if (m_scale.contains(v)) {
                if (count == m_ticks.length) {
                    final double[] ticks = new double[count * 2];
                    final String[] labels = new String[count * 2];
                    System.arraycopy(m_ticks, 0, ticks, 0, count);
                    System.arraycopy(m_labels, 0, labels, 0, count);
                    m_ticks = ticks;
                    m_labels = labels;
                }
                m_ticks[count] = v;
                m_labels[count] = m_formatWrapper.format(v);
                count++;
            }
        } while (it.next());
        return count;
    }

    private float textHeight(final Paint paint) {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Measures the thickness across the axis: line, ticks, labels and title.
     *
     * @param w inner width of the area.
     * @param h inner height of the area.
     * @return thickness in pixels, also kept in dimention.
     */
    int measureCartesian(final int w, final int h) {
        final int count = collectTicks();
        float labels = 0f;
        if (m_position.IsVertical) {
            for (int i = 0; i < count; i++) {
                labels = Math.max(labels, m_labelPaint.measureText(m_labels[i]));
            }
        } else if (count > 0) {
            labels = textHeight(m_labelPaint);
        }
        float size = (c_tickLength + c_gap) * m_density + labels;
        if (m_title != null && m_title.length() > 0) {
            size += textHeight(m_titlePaint) + c_gap * m_density;
        }
        dimention = (int) Math.ceil(size);
        return dimention;
    }

    /**
     * Measures the angular axis of a polar area.
     *
     * @return radius left for the plot.
     */
    float measurePolar(final int w, final int h) {
        collectTicks();
        dimention = (int) Math.ceil(textHeight(m_labelPaint) + c_gap * m_density);
        return Math.max(0, Math.min(w, h) / 2f - dimention);
    }

    void layoutCartesian(final float l, final float t, final float r, final float b) {
        m_bounds.set(Math.round(l), Math.round(t), Math.round(r), Math.round(b));
    }

    void layoutPolar(final float l, final float t, final float r, final float b) {
        m_bounds.set(Math.round(l), Math.round(t), Math.round(r), Math.round(b));
    }

    /**
     * Draws line, ticks, labels and title. The line runs along the edge next to the series.
     */
    void drawCartesian(final Canvas canvas) {
        final int count = collectTicks();
        final Rect b = m_bounds;
        final float tick = c_tickLength * m_density, gap = c_gap * m_density;
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();
        final boolean hasTitle = m_title != null && m_title.length() > 0;

        switch (m_position) {
            case Left:
            case VerticalCenter:
            case Right: {
                final boolean left = m_position != Position.Right;
                final float x = left ? b.right : b.left;
                canvas.drawLine(x, b.top, x, b.bottom, m_linePaint);
                m_labelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                final float tx = left ? x - tick - gap : x + tick + gap;
                for (int i = 0; i < count; i++) {
                    final float y = toPixel(m_ticks[i], b);
                    canvas.drawLine(x, y, left ? x - tick : x + tick, y, m_linePaint);
                    canvas.drawText(m_labels[i], tx, y - (fm.ascent + fm.descent) / 2f, m_labelPaint);
                }
                if (hasTitle) {
                    // rotated to read from bottom to top, on the outer edge
                    final float cx = left ? b.left - m_titlePaint.getFontMetrics().ascent : b.right - m_titlePaint.getFontMetrics().descent;
                    final float cy = b.exactCenterY();
                    canvas.save();
                    canvas.rotate(-90f, cx, cy);
                    canvas.drawText(m_title, cx, cy, m_titlePaint);
                    canvas.restore();
                }
                break;
            }
            case Top:
            case Bottom:
            case HorizontalCenter: {
                final boolean top = m_position == Position.Top;
                final float y = top ? b.bottom : b.top;
                canvas.drawLine(b.left, y, b.right, y, m_linePaint);
                m_labelPaint.setTextAlign(Paint.Align.CENTER);
                final float ty = top ? y - tick - gap - fm.descent : y + tick + gap - fm.ascent;
                for (int i = 0; i < count; i++) {
                    final float x = toPixel(m_ticks[i], b);
                    canvas.drawLine(x, y, x, top ? y - tick : y + tick, m_linePaint);
                    canvas.drawText(m_labels[i], x, ty, m_labelPaint);
                }
                if (hasTitle) {
                    final Paint.FontMetrics tfm = m_titlePaint.getFontMetrics();
                    final float cy = top ? b.top - tfm.ascent : b.bottom - tfm.descent;
                    canvas.drawText(m_title, b.exactCenterX(), cy, m_titlePaint);
                }
                break;
            }
        }
    }

    /**
     * Draws grid lines across the series bounds at the ticks.
     */
    void drawCartesianGrid(final Canvas canvas, final Rect seriesBounds) {
        final int count = collectTicks();
        for (int i = 0; i < count; i++) {
            final float p = toPixel(m_ticks[i], seriesBounds);
            if (m_position.IsVertical) {
                canvas.drawLine(seriesBounds.left, p, seriesBounds.right, p, m_gridPaint);
            } else {
                canvas.drawLine(p, seriesBounds.top, p, seriesBounds.bottom, m_gridPaint);
            }
        }
    }

    /**
     * Draws the strip lines of the axis.
     */
    void drawStriplines(final Canvas canvas, final Rect seriesBounds) {
        for (final ChartAxisStripLine strip : m_stripLines) {
            strip.draw(canvas, seriesBounds, this);
        }
    }

    /**
     * Polar grid: the angular axis draws the outer circle and spokes at its ticks, radial axes
     * draw circles at theirs.
     */
    void drawPolarGrid(final Canvas canvas, final Rect seriesBounds, final boolean isAngularAxis) {
        final int count = collectTicks();
        final float cx = seriesBounds.exactCenterX(), cy = seriesBounds.exactCenterY();
        final float radius = Math.min(seriesBounds.width(), seriesBounds.height()) / 2f;
        m_gridPaint.setStyle(Paint.Style.STROKE);
        if (isAngularAxis) {
            canvas.drawCircle(cx, cy, radius, m_gridPaint);
            for (int i = 0; i < count; i++) {
                final double angle = Math.toRadians(m_scale.valueToCoefficient(m_ticks[i]) * 360d - 90d);
                canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), m_gridPaint);
            }
        } else {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(cx, cy, (float) (radius * m_scale.valueToCoefficient(m_ticks[i])), m_gridPaint);
            }
        }
        m_gridPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws the angular labels around the plot circle.
     */
    void drawPolar(final Canvas canvas) {
        final int count = collectTicks();
        final Rect b = m_bounds;
        final float cx = b.exactCenterX(), cy = b.exactCenterY();
        final float radius = Math.min(b.width(), b.height()) / 2f + c_gap * m_density;
        final Paint.FontMetrics fm = m_labelPaint.getFontMetrics();
        m_labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            final double angle = Math.toRadians(m_scale.valueToCoefficient(m_ticks[i]) * 360d - 90d);
            final float x = (float) (cx + radius * Math.cos(angle));
            final float y = (float) (cy + radius * Math.sin(angle));
            canvas.drawText(m_labels[i], x, y - (fm.ascent + fm.descent) / 2f, m_labelPaint);
        }
    }

    @Override
    protected void inflateAttributes(final Resources res, final String name, final int i, final AttributeSet set) {
        if ("grid".equalsIgnoreCase(name)) {
            m_gridVisible = set.getAttributeBooleanValue(i, true);
        }
    }
}
