package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Class that represent vertical or horizontal band.
 */
public final class ChartAxisStripLine {
	/** The start of the strip line. */
	private double m_start = Double.NaN;

	/** The end of the strip line. */
	private double m_end = Double.NaN;

	/** The width of the strip line. */
	private double m_width = Double.POSITIVE_INFINITY;

	/** The repetition period. */
	private double m_period = 0d;

	/** The background of the strip line. */
	private Drawable m_background = null;

	/** The drawing paint of the strip line, if background is not specified. */
	private Paint m_paint = new Paint();

	/** The text of the strip line. */
	private String m_text = null;

	/** The alignment of the text inside on the strip line. */
	private Alignment m_horizontalAlignment = Alignment.Center;

	/** The alignment of the text inside on the strip line. */
	private Alignment m_verticalAlignment = Alignment.Center;

	/** The Text paint. */
	private Paint m_textPaint = new Paint();

	/**
	 * Default class constructor.
	 */
	public ChartAxisStripLine() {
		// By default the band is white with alpha 100 out of 255.
		m_paint.setColor(Color.argb(100, 255, 255, 255));
		m_paint.setAntiAlias(true);
	}

	/**
	 * Constructor that specifies width and period of the {@link ChartAxisStripLine}.
	 * It is convenient way of creating dashed grids.
	 * 
	 * @param width
	 *            strip Width value
	 * @param period
	 *            strip Period value
	 */
	public ChartAxisStripLine(final double width, final double period) {
		// For example, width 1 and period 5 starting at 0 draw bands at 0..1, 5..6, 10..11 and so
		// on up to the end.
		this();

		m_width = width;
		m_period = period;
	}

	/**
	 * Gets the StripLine start.
	 * 
	 * @return the start
	 */
	public double getStart() {
		return m_start;
	}

	/**
	 * Sets the StripLine beginning in value units.
	 * 
	 * @param value
	 *            the start to set
	 */
	public void setStart(final double value) {
		m_start = value;
	}

	/**
	 * Gets the StripLine end.
	 * 
	 * @return the end
	 */
	public double getEnd() {
		return m_end;
	}

	/**
	 * Sets the StripLine end in value units.
	 * 
	 * @param value
	 *            the end to set
	 */
	public void setEnd(final double value) {
		m_end = value;
	}

	/**
	 * Gets the StripLine width value.
	 * 
	 * @return width of the StripLine in value units
	 */
	public double getWidth() {
		return m_width;
	}

	/**
	 * Sets the StripLine width value.
	 * 
	 * @param width
	 *            the new width
	 */
	public void setWidth(final double width) {
		this.m_width = width;
	}

	/**
	 * Gets the StripLine period.
	 * 
	 * @return the period
	 */
	public double getPeriod() {
		return m_period;
	}

	/**
	 * Sets the StripLine period (StripLine repeat interval in value units).
	 * 
	 * @param period
	 *            the new period
	 */
	public void setPeriod(final double period) {
		this.m_period = period;
	}

	/**
	 * Gets the StripLine solid color.
	 * 
	 * @return the StripLine solid color
	 */
	public int getColor() {
		return m_paint.getColor();
	}

	/**
	 * Sets the StripLine solid color.
	 * 
	 * @param color
	 *            the new StripLine solid color
	 */
	public void setColor(final int color) {
		m_paint.setColor(color);
	}

	/**
	 * Gets the StripLine background.
	 * 
	 * @return the StripLine background {@link Drawable}
	 */
	public Drawable getBackground() {
		return m_background;
	}

	/**
	 * Sets the StripLine background {@link Drawable}.
	 * 
	 * @note if this property is specified {@link #getColor()} will be ignored.
	 * @param background
	 *            the new StripLine background {@link Drawable}
	 */
	public void setBackground(final Drawable background) {
		this.m_background = background;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setText(final String text) {
		m_text = text;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * Gets the {@link Paint} object.
	 * 
	 * @return the {@link Paint} object
	 */
	public Paint getTextPaint() {
		return m_textPaint;
	}

	/**
	 * Sets the Alignment of the text.
	 * 
	 * @param horizontalAlignment
	 *            horizontal Alignment
	 * @param verticalAlignment
	 *            vertical Alignment
	 */
	public void setAlignment(final Alignment horizontalAlignment, final Alignment verticalAlignment) {
		setHorizontalAlignment(horizontalAlignment);
		setVerticalAlignment(verticalAlignment);
	}

	/**
	 * Sets the vertical text alignment.
	 * 
	 * @param alignment
	 *            the new vertical alignment
	 */
	public void setVerticalAlignment(final Alignment alignment) {
		if (m_verticalAlignment != alignment) {
			m_verticalAlignment = alignment;
		}
	}

	/**
	 * Gets the vertical text alignment.
	 * 
	 * @return the vertical alignment
	 */
	public Alignment getVerticalAlignment() {
		return m_verticalAlignment;
	}

	/**
	 * Sets the horizontal text alignment.
	 * 
	 * @param alignment
	 *            the new horizontal alignment
	 */
	public void setHorizontalAlignment(final Alignment alignment) {
		if (m_horizontalAlignment != alignment) {
			m_horizontalAlignment = alignment;
		}
	}

	/**
	 * Gets the horizontal text alignment.
	 * 
	 * @return the horizontal alignment
	 */
	public Alignment getHorizontalAlignment() {
		return m_horizontalAlignment;
	}

	/**
	 * It draws on specified surface.
	 * 
	 * @param canvas
	 *            the canvas to drawing on it
	 * @param drawRect
	 *            the rectangle in which drawing will be executed (without insets)
	 * @param axis
	 *            host axis of the strip
	 */
	protected void draw(final Canvas canvas, final Rect drawRect, final ChartAxis axis) {
		final Rect loadRect = new Rect();
		final Rect textSize = new Rect();
		final RectF rect = new RectF(drawRect);
		ChartAxisScale scale = axis.getScale();
		boolean isVertical = axis.getPosition().IsVertical;
		boolean hasText = !TextUtils.isEmpty(m_text);

		// fill strip area
		double startValue = Double.isNaN(m_start) ? scale.getVisibleMinimum() : m_start;
		double endValue = Double.isNaN(m_end) ? scale.getVisibleMaximum() : m_end;
		double width = Double.isInfinite(m_width) ? endValue - startValue : m_width;
		double coef0;
		double coef1;

		// cache text size
		if (hasText) {
			// Measured once and reused for every repetition.
			m_textPaint.getTextBounds(m_text, 0, m_text.length(), textSize);
		}

		// Every band that begins before endValue is drawn at full width, even when it runs past
		// the end.
		while (startValue < endValue) {
			coef0 = scale.valueToCoefficient(startValue);
			coef1 = scale.valueToCoefficient(startValue + width);

			rect.set(drawRect);

			// For a vertical axis, coefficient 0 maps to the bottom edge; for a horizontal axis,
			// to the left edge. Inverted axes start from the opposite edge.
			if (isVertical) {
				if (axis.isInverted()) {
					rect.top = (float) (drawRect.top + coef0 * drawRect.height());
					rect.bottom = (float) (drawRect.top + coef1 * drawRect.height());
				} else {
					rect.bottom = (float) (drawRect.bottom - coef0 * drawRect.height());
					rect.top = (float) (drawRect.bottom - coef1 * drawRect.height());
				}
			} else {
				if (axis.isInverted()) {
					rect.right = (float) (drawRect.right - coef0 * drawRect.width());
					rect.left = (float) (drawRect.right - coef1 * drawRect.width());
				} else {
					rect.left = (float) (drawRect.left + coef0 * drawRect.width());
					rect.right = (float) (drawRect.left + coef1 * drawRect.width());
				}
			}

			if (m_background == null) {
				// draw solid band
				canvas.drawRect(rect, m_paint);
			} else {
				// draw background
				rect.round(loadRect);
				m_background.setBounds(loadRect);
				m_background.draw(canvas);

				// shrink drawing area to react insets of the background
				m_background.getPadding(loadRect);
				rect.left += loadRect.left;
				rect.top += loadRect.top;
				rect.right -= loadRect.right;
				rect.bottom -= loadRect.bottom;
			}

			if (hasText) {
				// draw text
				LayoutUtils.layoutInsideRect(new RectF(rect), textSize.width(), textSize.height(), m_horizontalAlignment, m_verticalAlignment, rect);

				// drawText takes a baseline y, so the bottom of the laid-out rect is used as the
				// baseline.
				canvas.drawText(m_text, rect.left, rect.bottom, m_textPaint);
			}

			// A period of 0 draws a single band.
			if (m_period == 0d) {
				break;
			}

			startValue += m_period;
		}
	}
}
