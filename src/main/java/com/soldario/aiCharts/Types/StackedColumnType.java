package com.soldario.aiCharts.Types;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;

import java.util.HashMap;

/**
 * Columns: one per X position, each standing on the sum of the series below it in the stack.
 * Stacks of different groups stand side by side within the X slot.
 */
final class StackedColumnType extends ChartType {
    /** Part of the X slot the columns take. */
    private static final float c_slotFill = 0.7f;

    private final Paint m_fill = new Paint();
    private final Paint m_border = new Paint();

    StackedColumnType() {
        m_border.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean isStacked() {
        return true;
    }

    @Override
    public boolean isSideBySide() {
        return true;
    }

    /**
     * The range reaches half a slot beyond the first and last X, so the outer columns show whole.
     */
    @Override
    public DoubleRange getXRange(final ChartSeries series) {
        final DoubleRange range = super.getXRange(series);
        final double half = getMinXDistance(series) / 2d;
        return Double.isNaN(half) ? range : new DoubleRange(range.Minimum - half, range.Maximum + half);
    }

    @Override
    public void draw(final ChartRenderArgs args) {
        final ChartSeries series = args.getSeries();
        final int index = getPointDeclaration().YValueIndex;
        final HashMap<Double, Double> bases = getStackBases(series);
        final ChartPoint[] points = args.getPoints();
        if (points.length == 0) {
            return;
        }

        // slot width in pixels: the smallest X distance, or half the bounds for a single X
        double distance = args.getMinXDistance();
        float slot;
        if (distance == Double.MAX_VALUE || Double.isNaN(distance)) {
            slot = args.getBounds().width() / 2f;
        } else {
            slot = Math.abs(args.toPixelX(points[0].getX() + distance) - args.toPixelX(points[0].getX()));
        }
        final int count = args.getSideBySideCount();
        final float width = slot * c_slotFill / count;
        final float offset = -slot * c_slotFill / 2f + args.getSideBySideIndex() * width;

        final RectF rect = new RectF();
        final Rect bounds = new Rect();
        for (final ChartPoint point : points) {
            final double y = point.getY(index);
            final double base = base(bases, point.getX());
            final float x = args.toPixelX(point.getX()) + offset;
            final float y0 = args.toPixelY(base), y1 = args.toPixelY(base + y);
            rect.set(x, Math.min(y0, y1), x + width, Math.max(y0, y1));

            final Drawable drawable = point.getBackDrawable();
            if (drawable != null) {
                rect.round(bounds);
                drawable.setBounds(bounds);
                drawable.draw(args.getCanvas());
            } else {
                m_fill.setColor(point.getBackColor());
                args.getCanvas().drawRect(rect, m_fill);
            }
            final int border = point.getBorderColor();
            if (border != 0) {
                m_border.setColor(border);
                args.getCanvas().drawRect(rect, m_border);
            }
            args.addHitRegion(rect, point);
        }
    }
}
