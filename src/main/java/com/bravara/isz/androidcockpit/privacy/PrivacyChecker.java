package com.bravara.isz.androidcockpit.privacy;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Checkt, ob die Datenschnutzbedingungen bereits akzeptiert wurde.
 *
 */
public class PrivacyChecker {
	
	private static final String KEY_PRIVACY = "hasPrivacyAccepted";
	private final SharedPreferences preferences;

	
	PrivacyChecker(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	/**
	 * @return true, wenn die Datenschutzbedingungen bereits angenommen wurden.
	 */
	public boolean hasPrivacyAccepted() {
		// Any stored value counts as accepted. The date text is never parsed.
		return preferences.getString(KEY_PRIVACY, null) != null;
	}
	
	/**
	 * Speichert die Annahme der Datenschutzbedingungen mit dem aktuellen Datum.
	 */
	public void setPrivacyAccepted() {
	    Date currentDate = new Date();
		// commit() writes synchronously, so the flag is stored before the caller starts the
		// dashboard and finishes.
		preferences.edit()
			.putString(KEY_PRIVACY, currentDate.toString())
			.commit(); // Commit!
	}

}
