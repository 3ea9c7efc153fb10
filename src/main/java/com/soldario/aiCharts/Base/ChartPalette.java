package com.soldario.aiCharts.Base;

import android.graphics.Color;

/**
 * Simple Color Palette implementation.
 * 
 */
public final class ChartPalette {
    /**
     * Constants are ARGB ints. The shared arrays are stored as-is, so writing to getValues() of
     * one of these palettes changes it for every user.
     */
    public static final ChartPalette Rainbow = new ChartPalette(Color.RED, 0xFFFFA500, Color.YELLOW, 0xFF008000, Color.BLUE, 0xFF4B0082, 0xFFEE82EE);
    public static final ChartPalette OpenOffice = new ChartPalette(0xFF004586, 0xFFFF420E, 0xFFFFD320, 0xFF579D1C, 0xFF7E0021, 0xFF7E0021);
    public static final ChartPalette MSOffice = new ChartPalette(0xFF9999FF, 0xFF993366, 0xFFFFFFCC);
    public static final ChartPalette Grayscale = new ChartPalette(0xFFA3A3A3, 0xFF7A7A7A, 0xFF282828, 0xFF484848);

    private final int[] m_colors;

    /**
     * @param colors colors of the palette.
     */
    public ChartPalette(final int... colors) {
        // The array is kept without copying, so later writes by the caller show up in the palette.
        // An empty array makes getColor fail with division by zero.
        m_colors = colors;
    }

    /**
     * Create palette with 'dynamic' colors. Basically it creates palette using gradient between two colors.
     * 
     * @param start - first color in the range.
     * @param end - last color in the range.
     * @param length - number of items in the range.
     * @return new chart palette.
     */
    public static ChartPalette rangePalette(final int start, final int end, final int length) {
        if (length < 2) {
            throw new IllegalArgumentException("paletteSize");
        }
        // The step divides by length - 1, so the first entry is start and the last is end. Red 0
        // to 255 over length 4 gives 0, 85, 170, 255.
        final int[] colors = new int[length];
        final int sa = Color.alpha(start);
        final int sr = Color.red(start);
        final int sg = Color.green(start);
        final int sb = Color.blue(start);
        final int da = Color.alpha(end) - sa;
        final int dr = Color.red(end) - sr;
        final int dg = Color.green(end) - sg;
        final int db = Color.blue(end) - sb;
        for (int i = 0; i < length; i++) {
            // Integer division truncates toward zero, so a falling channel rounds toward the start
            // value.
            colors[i] = Color.argb((da * i / (length - 1)) + sa, (dr * i / (length - 1)) + sr, (dg * i / (length - 1)) + sg, (db * i / (length - 1)) + sb);
        }
        return new ChartPalette(colors);
    }

    /**
     * Get color from the palette.
     * 
     * @param index index of color in the palette.
     * @return color.
     */
    public int getColor(final int index) {
        // implement circle buffer - if we reach end of buffer we begin again
        return m_colors[index % m_colors.length];
    }

    /**
     * Size of palette.
     * 
     * @return number of colors in palette.
     */
    public int getSize() {
        return m_colors.length;
    }

    /**
     * Colors from the palette.
     * 
     * @return colors array.
     */
    public int[] getValues() {
        return m_colors;
    }
}
