/*
 * Computes where a box of a given width and height goes relative to an anchor point, around an
 * anchor rectangle, or inside a surrounding rectangle. It handles each axis separately with a
 * Near, Center or Far choice. Two alignments can be packed into one int gravity with toGravity and
 * unpacked with toHorizontal and toVertical, and the gravity overloads of layoutInsideRect decode
 * that packed form themselves. All methods are static and keep no state. The void methods write
 * into a result rect that the caller supplies.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Set of methods to make layouts inside rectangles.
 * <p/>
 */
class LayoutUtils {
    /**
     * Per-axis codes that the gravity overloads compare with each unpacked nibble; c_near also
     * serves as the zero offset returned by align.
     */
    static private final int c_near = 0;
    static private final int c_center = 1;
    static private final int c_far = 2;
    /**
     * Gravity keeps the horizontal value in bits 0 to 3 and the vertical value in bits 4 to 7, so
     * each part must be below 16 to survive packing.
     */
    private static final int c_vOffset = 4;
    private static final int c_hMask = 0x0f;
    private static final int c_vMask = 0xf0;

    /**
     * Packs two alignments by ordinal: horizontal ordinal 2 and vertical ordinal 1 give 2 | (1 <<
     * 4) = 18 (0x12).
     */
    public static int toGravity(final Alignment h, final Alignment v) {
        return h.ordinal() | (v.ordinal() << c_vOffset);
    }

    /**
     * Reverses toGravity by indexing Alignment.values() with the low nibble, so 18 & 0x0f = 2; a
     * nibble with no matching ordinal throws ArrayIndexOutOfBoundsException.
     */
    public static Alignment toHorizontal(final int gravity) {
        return Alignment.values()[gravity & c_hMask];
    }

    /**
     * Shifts bits 4 to 7 back down to an ordinal, so (18 & 0xf0) >> 4 = 1.
     */
    public static Alignment toVertical(final int gravity) {
        return Alignment.values()[(gravity & c_vMask) >> c_vOffset];
    }

    /**
     * Returns where a view starts along one axis of its container: for container 100 and view 40,
     * Near gives 0, Far gives 60 and Center gives 30; a view larger than its container gives a
     * negative offset for Far and Center.
     */
    public static int align(final int container, final int view, final Alignment alignment) {

        switch (alignment) {
            case Near:
                return c_near;
            case Far:
                return container - view;
            case Center:
                return (container - view) / 2;
        }

        return c_near;
    }

    /**
     * Returns a new rect whose Near box ends at the anchor, whose Far box starts at it, and whose
     * Center box straddles it; with anchor x 50 and width 20, Near spans 30 to 50, Center 40 to 60
     * and Far 50 to 70, and y and height work the same way.
     */
    public static Rect layoutArroundPoint(final Point anchor, final int width, final int height, final Alignment h,
            final Alignment v)
    {
        final Rect result = new Rect();

        // horizontal distribution
        switch (h) {
            case Near:
                result.left = anchor.x - width;
                result.right = anchor.x;
                break;
            case Center:
                result.left = anchor.x - width / 2;
                result.right = anchor.x + width / 2;
                break;
            case Far:
                result.left = anchor.x;
                result.right = anchor.x + width;
                break;
        }

        // vertical distribution
        switch (v) {
            case Near:
                result.top = anchor.y - height;
                result.bottom = anchor.y;
                break;
            case Center:
                result.top = anchor.y - height / 2;
                result.bottom = anchor.y + height / 2;
                break;
            case Far:
                result.top = anchor.y;
                result.bottom = anchor.y + height;
                break;
        }

        return result;
    }

    /**
     * Places the box outside the anchor rect: Near puts its right or bottom edge on the anchor's
     * left or top edge, Far puts its left or top edge on the anchor's right or bottom edge, and
     * Center centres it on the anchor; for anchor left 10, right 40 and width 20, Near gives -10
     * to 10 and Far gives 40 to 60.
     */
    public static void layoutArroundRect(final Rect anchor, final int width, final int height, final Alignment h,
            final Alignment v, final Rect result)
    {
        // horizontal distribution
        switch (h) {
            case Near:
                result.right = anchor.left;
                result.left = result.right - width;
                break;
            case Center:
                result.left = anchor.centerX() - width / 2;
                result.right = anchor.centerX() + width / 2;
                break;
            case Far:
                result.left = anchor.right;
                result.right = result.left + width;
                break;
        }

        // vertical distribution
        switch (v) {
            case Near:
                result.bottom = anchor.top;
                result.top = result.bottom - height;
                break;
            case Center:
                result.top = anchor.centerY() - height / 2;
                result.bottom = anchor.centerY() + height / 2;
                break;
            case Far:
                result.top = anchor.bottom;
                result.bottom = result.top + height;
                break;
        }
    }

    /**
     * Places the box inside the surrounding rect, with Near on its left or top edge and Far on its
     * right or bottom edge; for 0 to 100 and width 30, Near gives 0 to 30, Center 35 to 65 and Far
     * 70 to 100, and a larger box is not clipped.
     */
    public static void layoutInsideRect(final Rect surounding, final int width, final int height, final Alignment h,
            final Alignment v, final Rect result)
    {
        // horizontal distribution
        switch (h) {
            case Near:
                result.left = surounding.left;
                result.right = result.left + width;
                break;
            case Center:
                result.left = surounding.centerX() - width / 2;
                result.right = surounding.centerX() + width / 2;
                break;
            case Far:
                result.right = surounding.right;
                result.left = result.right - width;
                break;
        }

        // vertical distribution
        switch (v) {
            case Near:
                result.top = surounding.top;
                result.bottom = result.top + height;
                break;
            case Center:
                result.top = surounding.centerY() - height / 2;
                result.bottom = surounding.centerY() + height / 2;
                break;
            case Far:
                result.bottom = surounding.bottom;
                result.top = result.bottom - height;
                break;
        }
    }

    /**
     * Same placement done in floats, so a centred box keeps fractional edges: width 25 in 0 to 100
     * gives 37.5 to 62.5.
     */
    public static void layoutInsideRect(final RectF surounding, final float width, final float height,
            final Alignment h, final Alignment v, final RectF result)
    {
        // horizontal distribution
        switch (h) {
            case Near:
                result.left = surounding.left;
                result.right = result.left + width;
                break;
            case Center:
                result.left = surounding.centerX() - width / 2;
                result.right = surounding.centerX() + width / 2;
                break;
            case Far:
                result.right = surounding.right;
                result.left = result.right - width;
                break;
        }

        // vertical distribution
        switch (v) {
            case Near:
                result.top = surounding.top;
                result.bottom = result.top + height;
                break;
            case Center:
                result.top = surounding.centerY() - height / 2;
                result.bottom = surounding.centerY() + height / 2;
                break;
            case Far:
                result.bottom = surounding.bottom;
                result.top = result.bottom - height;
                break;
        }
    }

    /**
     * Gravity form with an int bound and a float result; the centre comes from the integer
     * Rect.centerX() and Rect.centerY(), so a bound of 0 to 101 centres on 50 and width 30 gives
     * 35 to 65. A nibble outside 0 to 2 matches no case and leaves that axis of result unchanged.
     */
    public static void layoutInsideRect(final Rect surounding, float width, float height, int gravity,
            final RectF result) {
        // horizontal distribution
        switch (gravity & LayoutUtils.c_hMask) {
            case LayoutUtils.c_near:
                result.left = surounding.left;
                result.right = result.left + width;
                break;
            case LayoutUtils.c_center:
                result.left = surounding.centerX() - width / 2;
                result.right = surounding.centerX() + width / 2;
                break;
            case LayoutUtils.c_far:
                result.right = surounding.right;
                result.left = result.right - width;
                break;
        }

        // vertical distribution
        switch ((gravity & LayoutUtils.c_vMask) >> LayoutUtils.c_vOffset) {
            case LayoutUtils.c_near:
                result.top = surounding.top;
                result.bottom = result.top + height;
                break;
            case LayoutUtils.c_center:
                result.top = surounding.centerY() - height / 2;
                result.bottom = surounding.centerY() + height / 2;
                break;
            case LayoutUtils.c_far:
                result.bottom  = surounding.bottom;
                result.top  = result.bottom  - height;
                break;
        }
    }

    /**
     * Integer counterpart of the previous overload, with the same gravity decoding and the same
     * unchanged axis for an unknown nibble.
     */
    public static void layoutInsideRect(final Rect surounding, int width, int height, int gravity, final Rect result) {
        // horizontal distribution
        switch (gravity & LayoutUtils.c_hMask) {
            case LayoutUtils.c_near:
                result.left = surounding.left;
                result.right = result.left + width;
                break;
            case LayoutUtils.c_center:
                result.left = surounding.centerX() - width / 2;
                result.right = surounding.centerX() + width / 2;
                break;
            case LayoutUtils.c_far:
                result.right = surounding.right;
                result.left = result.right - width;
                break;
        }

        // vertical distribution
        switch ((gravity & LayoutUtils.c_vMask) >> LayoutUtils.c_vOffset) {

            case LayoutUtils.c_near:
                result.top = surounding.top;
                result.bottom = result.top + height;
                break;
            case LayoutUtils.c_center:
                result.top = surounding.centerY() - height / 2;
                result.bottom = surounding.centerY() + height / 2;
                break;
            case LayoutUtils.c_far:
                result.bottom  = surounding.bottom;
                result.top  = result.bottom  - height;
                break;
        }
    }
}
