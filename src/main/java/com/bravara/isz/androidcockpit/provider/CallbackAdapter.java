package com.bravara.isz.androidcockpit.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

/**
 * Getter als auch Setter für Verbindungen über das Contentprovider
 *
 */
public interface CallbackAdapter {
	
	/**
	 * Wird nach einem Request ausgeführt, damit die Daten nach dem Fetchen gebunden werden können
	 * @param uri angefragte Uri
	 * @param adaptees geladene Daten
	 */
	void handleCallback(Uri uri, List<ContentValues> adaptees);
	
	/**
	 * Handler für eine Errormessage.
	 * @param errorCode Fehlercode
	 */
	void handleError(int errorCode);

}
