package com.bravara.isz.androidcockpit.core;

/**
 * Activity, auf der die Daten neu vom Datenserver geladen werden können.
 *  Interface wird in {@link UIHelper} verwendet, um den Refresh-Menüeintrag aktivieren zu können.
 */
public interface RefreshableActivity {
    /**
     * Daten auf der Anzeige neu laden.
     */
    void refreshData(boolean forceUpdate);
}
