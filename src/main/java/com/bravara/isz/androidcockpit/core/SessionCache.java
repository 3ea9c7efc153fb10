package com.bravara.isz.androidcockpit.core;

import android.accounts.Account;

import com.bravara.isz.androidcockpit.domain.Product;

/**
 * Zum zwischenspeichern von Daten, die in einer Session (=der Zeitspanne der Anwendungsverwendung) mehrfach verwendet werden.
 */
public final class SessionCache {

    /**
     * Static state that lives as long as the process. Nothing here clears the SSO id, account or
     * product.
     */
    private static Product iszProduct;
    private static String ssoId;
    private static Account account;
    private static boolean demoModeActive = false;
    private static boolean demoModeChanged = false;

    public static boolean isDemoModeActive() {
        return demoModeActive;
    }

    /**
     * Setzt den Demomodus auf true. Über <code>getAndResetDemoModeChanged()</code> kann dann abgefragt werden, ob sich der Status des Demo-Moduis
     * verändert hat.
     */
    public static void activateDemoMode() {
        // Only a real change from off to on sets the flag. Activating twice leaves it as it was.
        if (!demoModeActive) {
            demoModeChanged = true;
        }
        demoModeActive = true;
    }

    /**
     * Prüft, ob sich der Demo-Modus geändert hat und setzt den Modus für diese Abfrage auf false.
     * @return true, wenn sich der Demo-Modus geändert hat, andernfalls false.
     */
    public static boolean getAndResetDemoModeChanged() {
        // Reading clears the flag, so only the first caller after a change sees true.
        final boolean tmp = demoModeChanged;
        demoModeChanged = false;
        return tmp;
    }

    /**
     * Setzt den Demo-Modus auf false. Über <code>getAndResetDemoModeChanged()</code> kann dann abgefragt werden, ob sich der Status des Demo-Moduis
     * verändert hat.
     */
    public static void deactivateDemoMode() {
        // Only a real change from on to off sets the flag.
        if (demoModeActive) {
            demoModeChanged = true;
        }
        demoModeActive = false;
    }

    public static String getSsoId() {
        return ssoId;
    }

    public static void setSsoId(String ssoId) {
        SessionCache.ssoId = ssoId;
    }

    public static Account getAccount() {
        return account;
    }

    public static void setAccount(Account account) {
        SessionCache.account = account;
    }

    public static Product getIszProduct() {
        return iszProduct;
    }

    public static void setIszProduct(Product iszProduct) {
        SessionCache.iszProduct = iszProduct;
    }
}
