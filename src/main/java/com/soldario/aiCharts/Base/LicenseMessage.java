/*
 * Chooses a license notice and paints it centred over a rectangle. create returns null when no
 * notice is needed, so callers must check for null before drawing. The constructor splits the text
 * into lines and measures the widest one once, and draw scales the whole block from that width.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.soldario.license.LicenseData;

import java.text.MessageFormat;

/**
 * Draws information about license state.
 * <p/>
 */
final class LicenseMessage {
    /**
     * MessageFormat patterns: the date placeholder receives the expiration date, and each \n marks
     * a line that is drawn on its own.
     */
    private static final String MSG_LIC_TRIAL = "aiCharts is running with trial license.\n" +
        "Contact sales@chartvendor.example for purchase.\n" +
        "Expire date {0, date, MMM dd, yyyy}";
    private static final String MSG_LIC_EXPIRED = "License trial period has expired {0, date, MMM dd, yyyy}. Please update license.";
    private static final String MSG_LIC_MISSING = "License file is invalid or missing. \nPlease place proper license.lic to /assets folder.";

    private static final String TRIAL = "Trial";
    private static final String TAG = "aiCharts";

    private final String[] m_messageLines;

    private final TextPaint m_whitePaint;
    private final TextPaint m_blackPaint;


    private final float m_maxLine;


    private LicenseMessage(final String message) {
        // build message
        m_messageLines = message.split("\n");

        m_whitePaint = new TextPaint();
        m_whitePaint.setAntiAlias(true);
        m_whitePaint.setTextAlign(Paint.Align.CENTER);
        m_whitePaint.setColor(Color.argb(160, 255, 255, 255));
        m_whitePaint.setTypeface(Typeface.DEFAULT_BOLD);


        m_blackPaint = new TextPaint(m_whitePaint);
        m_blackPaint.setColor(Color.argb(160, 0, 0, 0));
        m_blackPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);

        // Measured at the paints' default text size, which draw never changes; only the canvas
        // scale adapts.
        float maxLine = 0;

        for (int i = 0; i < m_messageLines.length; i++) {
            maxLine = Math.max(maxLine, m_blackPaint.measureText(m_messageLines[i]));
        }

        this.m_maxLine = maxLine;
    }

    /**
     * Factory method, based on LicenseData create message.
     * @param license        instance of the license data
     * @return instance of LicenseMessage. null if no message is required.
     */
    public static final LicenseMessage create(final LicenseData license) {
        // Checks run in order: missing, then invalid (reported as expired), then trial; a valid
        // license of any other type returns null.
        if (license == null) {
            final String msg = MSG_LIC_MISSING;

            Log.w(TAG, msg);

            return new LicenseMessage(msg);
        } else if (!license.isValid()) {
            final String msg = new MessageFormat(MSG_LIC_EXPIRED).format(new Object[]{license.getExpirationDate()});

            Log.w(TAG, msg);

            return new LicenseMessage(msg);
        } else if (TRIAL.equals(license.getLicenceType())) {
            final String msg = new MessageFormat(MSG_LIC_TRIAL).format(new Object[]{license.getExpirationDate()});

            Log.i(TAG, msg);

            return new LicenseMessage(msg);
        }

        return null;
    }

    public void draw(final Canvas canvas, final Rect rect) {
        final float x = rect.centerX();
        final float y = rect.centerY();
        final float h = m_blackPaint.getTextSize();

        final float vscale = 0.9f * rect.width() / m_maxLine;

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(vscale, vscale, x, y);

        // First baseline sits half the block height above the centre: 3 lines at size 12 around y
        // 200 give 182, 194 and 206.
        float pos = y - ((float) m_messageLines.length * h) / 2;

        for (int i = 0; i < m_messageLines.length; i++) {
            canvas.drawText(this.m_messageLines[i], x, pos, this.m_blackPaint);
            // White is drawn one unscaled unit right and down over the black text, which shows as
            // an edge.
            canvas.drawText(this.m_messageLines[i], x + 1, pos + 1, this.m_whitePaint);
            pos += h;
        }

        canvas.restore();
    }
}
