/*
 * Strokes one path through the points of the current render in the order args gives them, and
 * registers a square hit region around each point. The Paint is reused by every series, since one
 * type instance serves them all, so colour, width and path effect are set again before each draw.
 */
package com.soldario.aiCharts.Types;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;

/**
 * Polyline through the points in X order, stroked with the series colour and line width.
 */
final class FastLineType extends ChartType {
    private final Paint m_paint = new Paint();

    FastLineType() {
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(final ChartRenderArgs args) {
        final ChartSeries series = args.getSeries();
        final int index = getPointDeclaration().YValueIndex;
        final Path path = new Path();
        boolean first = true;
        for (final ChartPoint point : args.getPoints()) {
            final float px = args.toPixelX(point.getX()), py = args.toPixelY(point.getY(index));
            if (first) {
                path.moveTo(px, py);
                first = false;
            } else {
                path.lineTo(px, py);
            }
            // The half-side of the hit square equals the line width, so a 3 px line gives a 6 × 6
            // px square centred on the point.
            final float r = series.getLineWidth();
            args.addHitRegion(new RectF(px - r, py - r, px + r, py + r), point);
        }
        m_paint.setColor(series.getBackColor());
        m_paint.setStrokeWidth(series.getLineWidth());
        m_paint.setPathEffect(series.getPathEffect());
        args.getCanvas().drawPath(path, m_paint);
    }
}
