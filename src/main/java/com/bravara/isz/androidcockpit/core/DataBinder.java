package com.bravara.isz.androidcockpit.core;

import android.app.Activity;
import android.database.Cursor;

/**
 * <p>
 * Ein DataBinder kann an einen {@link FetchDataTask} uebergeben werden, um dynamische, grafische UI-Komponenten mit
 * Daten zu befuellen. Die Koordination (insbesondere das Schliessen des Cursors) erfolgt durch den FetchDataTask.
 * Der DataBinder legt fest, wie die abgerufenen Daten in die UI eingefuegt werden.
 * </p>
 * 
 * 
 */
public interface DataBinder {

	/**
	 * <p>
	 * Retrieves a Cursor containing the requested data
	 * </p>
	 * 
	 * @return Cursor mit den abgerufenen Daten
	 */
	public Cursor getCursor(boolean forceUpdate);

	/**
	 * Bindet die Cursor-Daten an die entsprechenden Views.
	 * 
	 * @param cursor
	 *            Cursor der vom MeterDataProvider zurueckgegeben wurde.
	 */
	public void bindData(Cursor cursor);
	
	/**
	 * Ermöglicht das Binden von Fehlermeldungen.
	 * 
	 * @param activity die durch den {@link FetchDataTask} übergebene Activity
	 * @param errorCode der vom Handler übermittelte Fehlercode, wenn er einer
	 * 			{@link com.bravara.isz.androidcockpit.service.handler.HandlerException} entstammt
	 */
	public void handleError(final Activity activity, int errorCode);
}
