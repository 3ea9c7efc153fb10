package com.bravara.isz.androidcockpit.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

/**
 * Hilfsschnittstelle, um bulkInsert-Logik für die Entitäten über das {@link MeterDataProvider} 
 * zugänglich zu machen.
 * 
 */
public interface BulkInsertable {
	
	/**
	 * Fügt die Content Values Sammlung mittels dieser Einheit der Datenbank hinzu.
	 * @param uri -> die definierte Uri in der jeweiligen Einheit
	 * @param list -> Die einzufügende Liste mit den ContentValues der angesteuerten Resource
	 * @return Anzahl der eingefügten Daten
	 */
	int bulkInsert(Uri uri, List<ContentValues> list);

}
