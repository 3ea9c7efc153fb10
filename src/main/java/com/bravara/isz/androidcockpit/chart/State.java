package com.bravara.isz.androidcockpit.chart;

import com.soldario.aiCharts.Base.ChartAxis;
import com.bravara.isz.androidcockpit.provider.MeterDataContract;

import java.util.Date;

/**
 * Beschreibt die zur Verwaltung der Parameter für die Selektion der
 * Verbrauchsdaten aus der Datenbank zuständigen Eigenschaften eines konkreten,
 * gerade zur Anzeige ausgewählten Diagrammes.
 * In Abhängigkeit der Aggregationsebene sind der Starttag, Endtag
 * sowie die Überschrift des Diagrammes zu bestimmen.
 * 
 */

public interface State {

	/**
	 * Gibt das Startdatum zur Abfrage aus der Datenbank zurück.
	 */
	public Date getFrom();

	/**
	 * Gibt das Ende zur Abfrage aus der Datenbank zurück.
	 */
	public Date getUntil();

	/**
	 * Setzt das Startdatum zur Abfrage aus der Datenbank neu.
	 */
	public void setFrom(Date date);

	/**
	 * Verschiebt das Datum zurück um einen Zeitschritt.
	 */
	public void previousDate();

	/**
	 * Verschiebt das Datum vorwärts um einen Zeitschritt.
	 * 
	 * @return true, wenn das Datum verschoben wurde, sonst false
	 */
	public boolean nextDate();

	/**
	 * Liefert den Wert der einzustellenden Aggregationsebene zurück.
	 */
	public MeterDataContract.MeterData.AggregationLevel getAggregationLevel();

	/**
	 * Liefert den Wert der Aggregationsebene zurück, aus welcher die Balken der Aggregationsebene
	 * dieses Zustandes detailliert werden.
	 */
	public MeterDataContract.MeterData.AggregationLevel getDetailAggregationLevel();
	
	/**
	 * Liefert die vorherige Aggregationsebene zur detaillierteren Auswertung zurück.
	 */
	public MeterDataContract.MeterData.AggregationLevel getPreviousAggregationLevel();
	
	/**
	 * Liefert die nächste Aggregationsebene zur zusammenfassenden Auswertung zurück.
	 */
	public MeterDataContract.MeterData.AggregationLevel getNextAggregationLevel();

	/**
	 * Liefert den Text für die Überschrift der Ansicht zurück.
	 */
	public String getHeadline();
	
	/**
	 * Stellt die X-Achsenbeschreibung in Abhängigkeit zur Aggregationsebene ein. 
	 */
	public ChartAxis getXAxisProperties(ChartAxis axis);
}
