package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Layout contracts used by the chart engine.
 */
public interface ILayout {

    /**
     * Element that the chart engine places on its surface.
     */
    interface IElement {
        /**
         * Reports the size the element needs.
         *
         * @param sizeNeeded out value: width and height in pixels.
         */
        void measure(Point sizeNeeded);

        /**
         * Gives the element its bounds.
         *
         * @param bounds bounds in pixels.
         */
        void layout(Rect bounds);
    }
}
