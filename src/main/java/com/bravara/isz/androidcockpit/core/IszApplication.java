/*
 * Sets up process-wide state when the app starts and publishes it through static getters, so other
 * classes can read it without a Context. onCreate records an installation id, reads an optional
 * production level from a property file and caches the app Resources. It then creates the SSO id
 * manager and one MeterDataProvider, in that order. Because the static fields are filled only in
 * onCreate, the id and Resources getters return null if called before it runs, and the level stays
 * at its default 2. The meter data provider belongs to the Application instance and is reached
 * through that object.
 */
package com.bravara.isz.androidcockpit.core;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.bravara.isz.androidcockpit.authentication.SsoIdManager;
import com.bravara.isz.androidcockpit.provider.MeterDataProvider;
import com.bravara.isz.androidcockpit.util.InstallationTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Konstanten, Ressourcen und weitere globale Services für DroidCockpit stehen zur Verfügung, ohne Context durchreichen zu müssen.
 */
public class IszApplication extends Application {

    public static final String KEY_ACCOUNT_LIST = "accountList";
    public static final String KEY_SELECTED_ACCOUNT = "selectedAccount";
    private static final String LOG_TAG = "IszApplication";
    /**
     * Production level read by the UI code: 2 means production, 5 acceptance and 1 development;
     * any other value is shown as-is in the about dialog.
     */
    private static int prodLevel;
    private static String installationId;

    static {
        // prodLevel per default == Produktion
        prodLevel = 2;
    }

    private static Resources resources;
    private MeterDataProvider meterDataProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        installationId = InstallationTracker.id(getApplicationContext());
        Log.i(LOG_TAG, "Starte DroidCockpit - " + installationId);
        // Read before the SSO manager and the meter data provider are created, so anything they do
        // while being constructed already sees the configured level.
        readPropertyProdLevel();
        resources = getResources();
        // SSO ID Manager wird zu Beginn initialisiert
        SsoIdManager.newInstance(getApplicationContext());
        this.meterDataProvider = new MeterDataProvider(getApplicationContext());
    }

    public static String getInstallationId() {
        return installationId;
    }

    public MeterDataProvider getMeterDataProvider() {
        return meterDataProvider;
    }

    public static Resources getIszResources() {
        return resources;
    }

    public static final Locale getIszLocale() {
        return Locale.GERMANY;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /*
     * Per Property kann der Produktionslevel geändert werden.
     *
     * Werte / Bedeutung:
     * 2: Produktion (default)
     * 5: Abnahme-Version
     * 1: Entwicklungs-Version
     */
    public static int getProdLevel() {
        return prodLevel;
    }

    private void readPropertyProdLevel() {
        Properties prop = new Properties();
        try {
            File file = new File("/sdcard/android-cockpit.prop");
            if (file.exists() && file.canRead()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    prop.load(in);
                }
                // A file without a PROD_LEVEL key yields null, which Integer.parseInt rejects with
                // NumberFormatException. That case, like a non-numeric value, keeps the default 2.
                // Example: a line PROD_LEVEL=5 sets level 5.
                prodLevel = Integer.parseInt(prop.getProperty("PROD_LEVEL"));
            }
        } catch (NumberFormatException nfe) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "incorrect number format for PROD_LEVEL");
            }
        } catch (FileNotFoundException fnfe) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "/sdcard/android-cockpit.prop" + " not found");
            }
        } catch (IOException ioe) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "access error on " + "/sdcard/android-cockpit.prop");
            }
        }
        // Logged at info level regardless of the debug setting, so the level in effect is recorded
        // on every start, whether it came from the file or the default.
        Log.i(LOG_TAG, "PROD_LEVEL=" + prodLevel);
    }
}
