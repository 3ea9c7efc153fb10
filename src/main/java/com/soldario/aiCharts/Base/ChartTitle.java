/*
 * Measures and draws one line of centred white title text, sized at 16 density-scaled units. The
 * chart engine calls measure to learn the size the text needs, then layout to store the bounds it
 * grants, and draw paints into whatever bounds were stored last.
 */
package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Chart title: one line of text, docked at the top of the chart.
 */
public class ChartTitle extends ChartElement implements ILayout.IElement {
    private final String m_text;
    private ChartEngine m_chart = null;
    private final Rect m_bounds = new Rect();
    private final Paint m_paint = new Paint();

    /**
     * @param text title text.
     */
    public ChartTitle(final String text) {
        m_text = text;
        m_paint.setAntiAlias(true);
        m_paint.setColor(Color.WHITE);
        m_paint.setTextAlign(Paint.Align.CENTER);
        m_paint.setTextSize(16f * Resources.getSystem().getDisplayMetrics().density);
    }

    /** @return bounds from the last layout. */
    public Rect getBounds() {
        return m_bounds;
    }

    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    void setChart(final ChartEngine value) {
        m_chart = value;
    }

    @Override
    public void measure(final Point sizeNeeded) {
        if (m_text == null || m_text.length() == 0) {
            sizeNeeded.set(0, 0);
        } else {
            final Paint.FontMetrics fm = m_paint.getFontMetrics();
            // Ascent is negative in font metrics, so descent minus ascent is the full line height;
            // both sizes are rounded up so the text is never clipped.
            sizeNeeded.set((int) Math.ceil(m_paint.measureText(m_text)), (int) Math.ceil(fm.descent - fm.ascent));
        }
    }

    @Override
    public void layout(final Rect bounds) {
        m_bounds.set(bounds);
    }

    void draw(final Canvas canvas) {
        if (m_text != null) {
            final Paint.FontMetrics fm = m_paint.getFontMetrics();
            // The baseline is shifted so the glyph box, not the baseline, sits on the centre: with
            // ascent -12 and descent 4 the baseline lands 4 px below the centre line.
            canvas.drawText(m_text, m_bounds.exactCenterX(), m_bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f, m_paint);
        }
    }
}
