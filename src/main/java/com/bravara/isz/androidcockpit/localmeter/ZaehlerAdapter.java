package com.bravara.isz.androidcockpit.localmeter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bravara.isz.androidcockpit.httpcomm.HttpCommunicator;
import com.bravara.isz.androidcockpit.service.handler.BaseEntityHandler;
import com.bravara.isz.androidcockpit.util.GermanDateFormat;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Diese Klasse stellt eine bessere Datenschnittstelle zu den Datenstrukturen des intelligenten Zählers dar und
 * hält Metadaten, die für das AndroidCockpit relevant sind
 */
public class ZaehlerAdapter implements ZaehlerAdapterInterface {

    private static final String LOG_TAG = "ZaehlerAdapter";

    public static final String EXTRA_ZAEHLER_ADAPTER = "zaehler_adapter";

    private static final String GET_IDENTIFICATION = "getIdentification.html";
    private static final String GET_POWER_PROFILE = "getPowerProfile.html";

    /**
     * Two-digit year down to seconds, twelve digits in all; the same format is used for the ts
     * query parameter and for parsing startts values.
     */
    private static final String TS_FORMAT = "yyMMddHHmmss";

    private static final DateFormat tsFormat = GermanDateFormat.getNewSimpleDateFormat(TS_FORMAT);

    /**
     * Separates the three parts of a designation and the two parts of a newFromString input.
     */
    private static final String SPLIT_SEPARATOR = ":";

    /**
     * A designation passes isIntelligenterStromzaehler only if each of its three parts is in the
     * matching list below; the lookup is case-sensitive.
     */
    private static final List<String> MOEGLICHE_GESELLSCHAFTSKUERZEL = Arrays.asList("yello", "enbw");
    private static final List<String> MOEGLICHE_ZAEHLERTYP_KUERZEL = Arrays.asList("wiki2std", "wiki2pv",
            "wiki1std");
    private static final List<String> MOEGLICHE_ZAEHLERVERWENDUNGSZWECKE = Arrays.asList(
            "Photovoltaik_Produktion", "Photovoltaik_Einspeisung", "Photovoltaik_Bezug", "Solarthermie",
            "Waermemenge_Heizung", "Waermemenge_Brauchwasser", "Waermepumpe_Strom", "Gas", "Strom",
            "BHKW_Produktion", "BHKW_Einspeisung", "BHKW_Eigenverbrauch", "Oel", "Wind", "Waerme", "Wasser",
            "Photovoltaik_2R_Zaehler", "BHKW_2R_Zaehler");

    /**
     * Collects, for each id element, the text of every meter element nested in it; for example,
     * <id><meter>X</meter></id> yields ["X"].
     */
    private static class MeterIdHandler extends BaseEntityHandler<String> {

        public MeterIdHandler(String input) {
            super(input);
        }

        @Override
        public ArrayList<String> parse(XmlPullParser xpp) throws XmlPullParserException,
                IOException, ParseException {

            ArrayList<String> meterIds = new ArrayList<String>();
            int eventType;
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("id".equals(xpp.getName())) {
                        String mLastParsedName = null;
                        // The inner loop ends at the first end tag whose depth is not greater than
                        // this, which is the closing id tag; the outer loop then looks for further
                        // id elements.
                        int startTagDepth = xpp.getDepth();
                        while (!((eventType = xpp.next()) == XmlPullParser.END_TAG && xpp
                                .getDepth() <= startTagDepth) && eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                            case XmlPullParser.START_TAG:
                                mLastParsedName = xpp.getName();
                                break;
                            case XmlPullParser.END_TAG:
                                // Text after an end tag, e.g. indentation, belongs to no meter.
                                mLastParsedName = null;
                                break;
                            case XmlPullParser.TEXT:
                                if ("meter".equals(mLastParsedName)) {
                                    meterIds.add(xpp.getText());
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            return meterIds;
        }
    }

    /**
     * Turns each values element into one PowerProfile, keeping document order.
     */
    private static class PowerProfileHandler extends BaseEntityHandler<PowerProfile> {

        public PowerProfileHandler(String input) {
            super(input);
        }

        @Override
        public ArrayList<PowerProfile> parse(XmlPullParser xpp) throws XmlPullParserException,
                IOException, ParseException {

            ArrayList<PowerProfile> powerSteps = new ArrayList<PowerProfile>();
            int eventType;
            while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("values".equals(xpp.getName())) {
                        powerSteps.add(WirkleistungParser.parse(xpp));
                    }
                    break;
                }
            }
            return powerSteps;
        }

        /**
         * Reads one values element: the text of v becomes the watts and the text of startts the
         * measurement time.
         */
        private static class WirkleistungParser {

            private static final String VALUE = "v";
            private static final String START_TIMESTAMP = "startts";

            public static PowerProfile parse(XmlPullParser xpp) throws XmlPullParserException,
                    IOException, ParseException {
                PowerProfile wirkleistung = new PowerProfile();
                int eventType;
                String mLastParsedName = null;
                int startTagDepth = xpp.getDepth();
                // As in MeterIdHandler, the loop stops at the closing values tag, so the outer
                // loop resumes after this element.
                while (!((eventType = xpp.next()) == XmlPullParser.END_TAG && xpp.getDepth() <= startTagDepth)
                        && eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        mLastParsedName = xpp.getName();
                        break;
                    case XmlPullParser.TEXT:
                        if (VALUE.equals(mLastParsedName)) {
                            try {
                                // A non-numeric value such as "12.5" throws here and is stored as
                                // -1, the same marker used for a missing reading; a values element
                                // without v keeps 0.
                                wirkleistung.mWirkleistungInWatt = Long.valueOf(xpp.getText());
                            } catch (Exception ex) {
                                Log.w(LOG_TAG, "Ung\u00fcltiger Messwert: " + xpp.getText());
                                wirkleistung.mWirkleistungInWatt = -1;
                            }
                        } else if (START_TIMESTAMP.equals(mLastParsedName)) {
                            String tsString = xpp.getText();
                            // A timestamp that does not match TS_FORMAT throws ParseException,
                            // which leaves this method; without startts the time stays 0.
                            wirkleistung.mTimeOfMeasurement = tsFormat.parse(tsString).getTime();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        mLastParsedName = null;
                        break;
                    }
                }
                return wirkleistung;
            }

        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the base URI and requests are
     * rebuilt from the IP by the constructor.
     */
    public static final Parcelable.Creator<ZaehlerAdapter> CREATOR = new Parcelable.Creator<ZaehlerAdapter>() {

        public ZaehlerAdapter createFromParcel(Parcel in) {
            return new ZaehlerAdapter(in);
        }

        public ZaehlerAdapter[] newArray(int size) {
            return new ZaehlerAdapter[size];
        }
    };

    private final HttpUriRequest mGetIdentificationRequest;

    /**
     * Replaced by a new request on each getAktuelleLeistung call; only the identification request
     * is fixed at construction.
     */
    private HttpUriRequest mGetPowerProfileRequest = null;

    private String mMeterIpAddress;

    /**
     * Null until set, or "identificationRequestFailed" after an unsuccessful identification.
     */
    private String mMeterId;

    private String mGesellschaftskuerzel;
    private String mZaehlertypKuerzel;
    private String mZaehlerverwendungszweck;

    private Uri mBaseMeterUri;

    public ZaehlerAdapter(String zaehlerIpAddress) {
        mMeterIpAddress = zaehlerIpAddress;
        mBaseMeterUri = Uri.parse("http://" + mMeterIpAddress + "/InstantView/request");
        mGetIdentificationRequest = new HttpGet(
                mBaseMeterUri.buildUpon().appendPath(GET_IDENTIFICATION).build().toString());
    }

    public ZaehlerAdapter(Parcel in) {
        this(in.readString());

        setMeterId(in.readString());
        setGesellschaftskuerzel(in.readString());
        setZaehlertypKuerzel(in.readString());
        setZaehlerverwendungszweck(in.readString());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the reads in the Parcel constructor: IP, meter id, company, type,
     * purpose.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMeterIpAddress);
        out.writeString(mMeterId);
        out.writeString(mGesellschaftskuerzel);
        out.writeString(mZaehlertypKuerzel);
        out.writeString(mZaehlerverwendungszweck);
    }

    public static ZaehlerAdapter newFromString(String zaehlerDaten) {
        ZaehlerAdapter newInstance;

        String[] metaDaten = zaehlerDaten.split(SPLIT_SEPARATOR);
        if (metaDaten.length == 2) {
            newInstance = new ZaehlerAdapter(metaDaten[1]);
            newInstance.setMeterId(metaDaten[0]);
        } else {
            newInstance = new ZaehlerAdapter("0.0.0.0");
        }

        return newInstance;
    }

    /**
     * Null gives false. For example, "enbw:wiki1std:Gas" is true, while "Yello:wiki2std:Strom"
     * (capital Y) and "enbw:wiki1std" (two parts) are false.
     */
    public static boolean isIntelligenterStromzaehler(String zaehlerBezeichnungAlsString) {
        if (zaehlerBezeichnungAlsString == null) {
            return false;
        }

        String[] zaehlerBestandteile = zaehlerBezeichnungAlsString.split(SPLIT_SEPARATOR);
        return zaehlerBestandteile != null
                && zaehlerBestandteile.length == 3
                && (MOEGLICHE_GESELLSCHAFTSKUERZEL.contains(zaehlerBestandteile[0]) && MOEGLICHE_ZAEHLERTYP_KUERZEL
                        .contains(zaehlerBestandteile[1])) && MOEGLICHE_ZAEHLERVERWENDUNGSZWECKE.contains(zaehlerBestandteile[2]);
    }

    @Override
    public void initIdentificationDetails(String zaehlerBezeichnungAlsString) {

        try {
            // Blocks the calling thread until the response arrives.
            String meterIdResponse = HttpCommunicator.sync(mGetIdentificationRequest);
            List<String> meterIds = new MeterIdHandler(meterIdResponse).getEntities();

            if (meterIds != null && meterIds.size() > 0) {
                mMeterId = meterIds.get(0);
            } else {
                mMeterId = "identificationRequestFailed";
            }

            // Reached only after the request and parsing succeeded; when they throw, the three
            // designation fields stay unset. A designation without exactly three parts leaves them
            // unchanged, and a null designation throws here, so the catch below replaces an
            // already fetched id with the failure marker.
            String[] zaehlerBestandteile = zaehlerBezeichnungAlsString.split(SPLIT_SEPARATOR);

            if (zaehlerBestandteile != null && zaehlerBestandteile.length == 3) {
                setGesellschaftskuerzel(zaehlerBestandteile[0]);
                setZaehlertypKuerzel(zaehlerBestandteile[1]);
                setZaehlerverwendungszweck(zaehlerBestandteile[2]);
            }
        } catch (Exception ex) {
            mMeterId = "identificationRequestFailed";
        }
    }

    @Override
    public boolean ping() {
        boolean meterIsAlive = false;
        try {
            // Alive means a reading other than -1, which comes from an empty response or an
            // unparsable value; any exception also counts as not alive.
            meterIsAlive = getAktuelleLeistung().mWirkleistungInWatt != -1;
        } catch (Exception ex) {
            /* Fail quitely */
        }
        return meterIsAlive;
    }

    @Override
    public PowerProfile getAktuelleLeistung(long timeOfMeasurement) {
        List<PowerProfile> aktuelleWirkleistung;

        // Asks for one step (n=1) at the given time, for example
        // .../getPowerProfile.html?ts=<12-digit time>&n=1.
        Uri powerProfileUri = mBaseMeterUri.buildUpon().appendPath(GET_POWER_PROFILE)
                .appendQueryParameter("ts", tsFormat.format(new Date(timeOfMeasurement)))
                .appendQueryParameter("n", "1").build();

        mGetPowerProfileRequest = new HttpGet(powerProfileUri.toString());

        // Nothing in this method catches exceptions from the request.
        String powerProfileResponse = HttpCommunicator.sync(mGetPowerProfileRequest);
        // The URI and the full response are logged at info level on every call, with no debug
        // switch.
        Log.i(LOG_TAG, "powerProfileUri: " + mGetPowerProfileRequest.getURI().toString());
        Log.i(LOG_TAG, "powerProfileResponse: " + powerProfileResponse);

        aktuelleWirkleistung = new PowerProfileHandler(powerProfileResponse).getEntities();

        PowerProfile pp;

        // Only the first profile is used; with none, the result carries the requested time and -1
        // watts.
        if (aktuelleWirkleistung != null && aktuelleWirkleistung.size() > 0) {
            pp = aktuelleWirkleistung.get(0);
        } else {
            pp = new PowerProfile();
            pp.mTimeOfMeasurement = timeOfMeasurement;
            pp.mWirkleistungInWatt = -1;
        }

        return pp;
    }

    @Override
    public PowerProfile getAktuelleLeistung() {
        List<PowerProfile> aktuelleWirkleistung;

        // Same request as above but without ts, so the meter picks the time; the fallback profile
        // here leaves the time at 0.
        Uri powerProfileUri = mBaseMeterUri.buildUpon().appendPath(GET_POWER_PROFILE)
                .appendQueryParameter("n", "1").build();

        mGetPowerProfileRequest = new HttpGet(powerProfileUri.toString());

        String powerProfileResponse = HttpCommunicator.sync(mGetPowerProfileRequest);
        Log.i(LOG_TAG, "powerProfileUri: " + mGetPowerProfileRequest.getURI().toString());
        Log.i(LOG_TAG, "powerProfileResponse: " + powerProfileResponse);

        aktuelleWirkleistung = new PowerProfileHandler(powerProfileResponse).getEntities();

        PowerProfile pp;

        if (aktuelleWirkleistung != null && aktuelleWirkleistung.size() > 0) {
            pp = aktuelleWirkleistung.get(0);
        } else {
            pp = new PowerProfile();
            pp.mWirkleistungInWatt = -1;
        }

        return pp;
    }

    @Override
    public String getMeterId() {
        // Null before identification, unless set through setMeterId, the Parcel constructor or
        // newFromString.
        return mMeterId;
    }

    @Override
    public String getMeterIpAddress() {
        return mMeterIpAddress;
    }

    @Override
    public String toString() {
        // MessageFormat renders unset fields as "null", so an unidentified adapter prints "null
        // (null)".
        return MessageFormat.format("{0} ({1})", mMeterId, mZaehlerverwendungszweck);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#setMeterId(java.lang.String)
     */
    @Override
    public void setMeterId(String meterId) {
        // Used by the Parcel constructor and newFromString; initIdentificationDetails writes the
        // field directly instead.
        mMeterId = meterId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#setGesellschaftskuerzel(java
     * .lang.String)
     */
    @Override
    public void setGesellschaftskuerzel(String gesellschaftskuerzel) {
        mGesellschaftskuerzel = gesellschaftskuerzel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#setZaehlertypKuerzel(java.
     * lang.String)
     */
    @Override
    public void setZaehlertypKuerzel(String zaehlertypKuerzel) {
        mZaehlertypKuerzel = zaehlertypKuerzel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#setZaehlerverwendungszweck
     * (java.lang.String)
     */
    @Override
    public void setZaehlerverwendungszweck(String zaehlerverwendungszweck) {
        mZaehlerverwendungszweck = zaehlerverwendungszweck;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#getGesellschaftskuerzel()
     */
    @Override
    public String getGesellschaftskuerzel() {
        // Filled only from a three-part designation, a Parcel or the setter; null otherwise.
        return mGesellschaftskuerzel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#getZaehlertypKuerzel()
     */
    @Override
    public String getZaehlertypKuerzel() {
        return mZaehlertypKuerzel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface#getZaehlerverwendungszweck()
     */
    @Override
    public String getZaehlerverwendungszweck() {
        return mZaehlerverwendungszweck;
    }

}
