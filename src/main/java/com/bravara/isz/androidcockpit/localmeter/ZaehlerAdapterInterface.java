package com.bravara.isz.androidcockpit.localmeter;

import android.os.Parcelable;

/**
 * Adapters can be written to a Parcel. Implementations must read fields back in the order they
 * write them.
 */
public interface ZaehlerAdapterInterface extends Parcelable{

    /**
     * Nach der Erzeugung der Instanz aufzurufen
     * @param zaehlerBezeichnungAlsString Zaehlerbezeichnung der Form "Gesellschaft:Zaehlertyp:Verwendungszweck"
     */
    public void initIdentificationDetails(String zaehlerBezeichnungAlsString);
    
    /**
     * Prueft, ob das Zaehlermodul auf Anfragen reagiert.
     * @return true, wenn ein gueltiger Messwert abgerufen werden konnte, sonst false
     */
    public boolean ping();
    
    /**
     * Liest synchron den Messwert zur gegebenen Zeit vom Zaehlermodul ab und setzt ihn in ein
     * geeignetes Anfragedatenobjekt
     * 
     * @param t timestamp des angeforderten Zeitraum
     * @return Messwert
     */
    public ZaehlerAdapter.PowerProfile getAktuelleLeistung(long t);
    
    /**
     * Liest synchron den aktuellen Messwert ab und setzt ihn in ein
     * geeignetes Anfragedatenobjekt
     * @return Messwert
     */
    public ZaehlerAdapter.PowerProfile getAktuelleLeistung();
    
    /**
     * Liefert die Geraeteidentifikation des Zaehlers zurueck
     * @return Geraeteidentifikation, oder null wenn sie noch nicht geliefert werden konnte
     */
    public String getMeterId();
    
    /**
     * Setzt die MeterId
     */
    public void setMeterId(String meterId);
    
    /** Setzt die EVU zur Meterid
     * 
     */
    public void setGesellschaftskuerzel(String gesellschaftskuerzel);
    
    /** Setzt den Zaehlertyp zur Meterid
     * 
     */
    public void setZaehlertypKuerzel(String zaehlertypKuerzel);
    
    /** Setzt den Zaehlerverwendungszweck zur Meterid
     * 
     */
    public void setZaehlerverwendungszweck(String zaehlerverwendungszweck);

    /**
     * Liefert das EVU zurueck
     * @return
     */
    public String getGesellschaftskuerzel();

    /**
     * Liefert den Zaehlertyp zureuck
     * @return
     */
    public String getZaehlertypKuerzel();

    /**
     * Liefert den Zaehlerverwendungszweck zurueck
     * @return
     */
    public String getZaehlerverwendungszweck();

    
    /**
     * Liefert die IP Adresse des Zaehlers zurueck
     * @return
     */
    public String getMeterIpAddress();


    /**
     * Mutable holder. A wattage of -1 marks a missing or unparsable reading. mTimeOfMeasurement is
     * in epoch milliseconds and stays 0 when never set.
     */
    public static class PowerProfile {

        /** lokaler Timestamp der Teilmessung */
        public long mTimeOfMeasurement;

        /** Messwert in Watt */
        public long mWirkleistungInWatt;
    }
}
