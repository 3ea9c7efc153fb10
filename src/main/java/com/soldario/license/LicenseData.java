package com.soldario.license;

import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Licence of the chart library, read from license.lic in the application's assets.
 */
public final class LicenseData {
    /** Name of the licence file in the assets. */
    private static final String FILE_NAME = "license.lic";
    private static final String TAG = "aiCharts";

    private final String m_licenceType;
    private final Date m_expirationDate;

    private LicenseData(final String licenceType, final Date expirationDate) {
        m_licenceType = licenceType;
        m_expirationDate = expirationDate;
    }

    /**
     * Reads the licence from the assets.
     * A licence counts only if its signature is verified, and this build carries no key to verify
     * one with: every file is rejected, so the result is always null and the chart shows the
     * "invalid or missing" message.
     *
     * @param res resources of the application, may be null.
     * @return licence data, or null if there is no valid licence.
     */
    public static LicenseData load(final Resources res) {
        if (res == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = res.getAssets().open(FILE_NAME);
            Log.w(TAG, FILE_NAME + " cannot be verified and is ignored.");
        } catch (final IOException e) {
            // no licence file
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // ignored
                }
            }
        }
        return null;
    }

    /**
     * @return true until the expiration date.
     */
    public boolean isValid() {
        return m_expirationDate == null || new Date().before(m_expirationDate);
    }

    /**
     * @return end of the licence, null if it never ends.
     */
    public Date getExpirationDate() {
        return m_expirationDate;
    }

    /**
     * @return licence type, e.g. "Trial".
     */
    public String getLicenceType() {
        return m_licenceType;
    }
}
