package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One entry of a legend: a colour swatch (or the source's drawable) and a text.
 */
public class ChartLegendItem {
    private ChartLegend m_legend = null;
    private String m_text = null;
    private int m_color = 0;
    private Drawable m_drawable = null;
    private final Rect m_bounds = new Rect();

    void setLegend(final ChartLegend legend) {
        m_legend = legend;
    }

    /** @param value text. */
    public void setText(final String value) {
        m_text = value;
    }

    /** @param value swatch colour. */
    public void setColor(final int value) {
        m_color = value;
    }

    /** @param value swatch drawable, null for a plain colour. */
    public void setDrawable(final Drawable value) {
        m_drawable = value;
    }

    /** @return bounds from the last draw. */
    public Rect getBounds() {
        return m_bounds;
    }

    /**
     * @return width of swatch, gap and text.
     */
    float measureWidth(final Paint paint, final float swatch) {
        return swatch * 1.5f + (m_text == null ? 0f : paint.measureText(m_text));
    }

    /**
     * Draws swatch and text from left, centred on the line at baseline.
     */
    void draw(final Canvas canvas, final Paint paint, final float left, final float top, final float height, final float swatch) {
        final int sTop = Math.round(top + (height - swatch) / 2f);
        final Rect box = new Rect(Math.round(left), sTop, Math.round(left + swatch), Math.round(sTop + swatch));
        if (m_drawable != null) {
            m_drawable.setBounds(box);
            m_drawable.draw(canvas);
        } else {
            final int color = paint.getColor();
            paint.setColor(m_color);
            canvas.drawRect(box, paint);
            paint.setColor(color);
        }
        final Paint.FontMetrics fm = paint.getFontMetrics();
        if (m_text != null) {
            canvas.drawText(m_text, left + swatch * 1.5f, top + (height - fm.ascent - fm.descent) / 2f, paint);
        }
        m_bounds.set(Math.round(left), Math.round(top), Math.round(left + measureWidth(paint, swatch)), Math.round(top + height));
    }
}
