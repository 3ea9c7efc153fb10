/*
 * Demo meter adapter that invents power readings instead of contacting a device. Each reading is a
 * fixed 200 W baseline plus Gaussian noise. The identification strings are plain fields, filled by
 * setters, by initIdentificationDetails, by newFromString or from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same order of the five strings. ping only succeeds while
 * SessionCache reports demo mode.
 */
package com.bravara.isz.androidcockpit.localmeter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravara.isz.androidcockpit.core.SessionCache;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Random;

public class DemoZaehlerAdapter implements ZaehlerAdapterInterface {
	private static final String SPLIT_SEPARATOR = ":";

	private String mMeterIpAddress;
	private String mMeterId;
	private String mGesellschaftskuerzel;
	private String mZaehlertypKuerzel;
	private String mZaehlerverwendungszweck;	
	
	private Random mRandom = new Random();
	/**
	 * Never changed in this class. DemoSimulatingMeasurementZaehlerAdapterWrapper reads it as its
	 * starting and reset level.
	 */
	private double mBaselineValue = 200.0;
	
	public DemoZaehlerAdapter(String meterIpAddress) {
		mMeterIpAddress = meterIpAddress;
	}
	
	public double getBaselineValue() {
		return mBaselineValue;
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them: IP address first, then id,
	 * Gesellschaftskuerzel, ZaehlertypKuerzel and Zaehlerverwendungszweck.
	 */
	public DemoZaehlerAdapter(Parcel source) {
		this(source.readString());
		
		setMeterId(source.readString());
		setGesellschaftskuerzel(source.readString());
		setZaehlertypKuerzel(source.readString());
		setZaehlerverwendungszweck(source.readString());
	}

	public static ZaehlerAdapterInterface newFromString(String meterNameAndIp) {
		DemoZaehlerAdapter demoZaehlerAdapter = new DemoZaehlerAdapter(meterNameAndIp.split(SPLIT_SEPARATOR)[1]);
		demoZaehlerAdapter.setMeterId(meterNameAndIp.split(SPLIT_SEPARATOR)[0]);
		
		return demoZaehlerAdapter;
	}
	
	/**
	 * Always sets the meter id to "demo". The other three fields change only for exactly three
	 * parts, e.g. "A:B:C"; zaehlerBezeichnungAlsString must not be null.
	 */
	@Override
	public void initIdentificationDetails(String zaehlerBezeichnungAlsString) {
		mMeterId = "demo";		

		String[] zaehlerBestandteile = zaehlerBezeichnungAlsString.split(SPLIT_SEPARATOR);
		if ((null != zaehlerBestandteile) && (zaehlerBestandteile.length == 3)) {
			setGesellschaftskuerzel(zaehlerBestandteile[0]);
			setZaehlertypKuerzel(zaehlerBestandteile[1]);
			setZaehlerverwendungszweck(zaehlerBestandteile[2]);
		}		
	}
	
	@Override
	public boolean ping() {
		boolean isPingSucceeded = false;  
		
		// Outside demo mode this always returns false without taking a reading.
		if (SessionCache.isDemoModeActive()) {
			try {
				PowerProfile leistung = getAktuelleLeistung();
				if (null != leistung) {
					isPingSucceeded = true;
				}
			} catch (Exception pingException) {
				// swallow
			}
		}
		
		return isPingSucceeded;
	}		
	
	/**
	 * The cast truncates toward zero. For example, a Gaussian draw of 0.57 gives 205.7, which
	 * becomes 205. About two thirds of the values fall between 190 and 210.
	 */
	private long getDemoLeistungswert() {
		// nextGaussian = Gaussche, Gauss'sche normalverteilung, normal curve, normal distribution
		long randomValue = (long) ((mBaselineValue) + mRandom.nextGaussian() * 10);
		
		return randomValue;
	}
	
	@Override
	public PowerProfile getAktuelleLeistung(long fromTimestamp) {
		PowerProfile result = new PowerProfile();
		
		result.mWirkleistungInWatt = getDemoLeistungswert();
		// Stamps the reading with the caller's timestamp instead of the current time.
		result.mTimeOfMeasurement = fromTimestamp;
		
		return result;
	}	
	
	@Override
	public PowerProfile getAktuelleLeistung() {
		PowerProfile result = new PowerProfile();
		
		result.mWirkleistungInWatt = getDemoLeistungswert();
		result.mTimeOfMeasurement = new Date().getTime();
		
		return result;
	}
	
	@Override
	public String getMeterId() {
		return mMeterId;
	}
	
	@Override
	public String getMeterIpAddress() {
		return mMeterIpAddress;
	}
	
	@Override
	public String toString() {
		// Produces, for example, "Demozähler 1 (Strom)". A null field appears as the text "null".
		return MessageFormat.format("{0} ({1})", mMeterId, mZaehlerverwendungszweck);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMeterIpAddress);
		dest.writeString(mMeterId);
		dest.writeString(mGesellschaftskuerzel);
		dest.writeString(mZaehlertypKuerzel);
		dest.writeString(mZaehlerverwendungszweck);
	}
	
	public static final Parcelable.Creator<DemoZaehlerAdapter> CREATOR = new Parcelable.Creator<DemoZaehlerAdapter>() {
		public DemoZaehlerAdapter createFromParcel(Parcel in) {
			return new DemoZaehlerAdapter(in);
		}

		public DemoZaehlerAdapter[] newArray(int size) {
			return new DemoZaehlerAdapter[size];
		}
	};

	@Override
	public void setMeterId(String newMeterId) {
		mMeterId = newMeterId;
	}

	@Override
	public void setGesellschaftskuerzel(String newGesellschaftskuerzel) {
		mGesellschaftskuerzel = newGesellschaftskuerzel;		
	}

	@Override
	public void setZaehlertypKuerzel(String newZaehlertypKuerzel) {
		mZaehlertypKuerzel = newZaehlertypKuerzel;		
	}

	@Override
	public void setZaehlerverwendungszweck(String newZaehlerverwendungszweck) {
		mZaehlerverwendungszweck = newZaehlerverwendungszweck;
	}

	@Override
	public String getGesellschaftskuerzel() {
		return mGesellschaftskuerzel;
	}

	@Override
	public String getZaehlertypKuerzel() {
		return mZaehlertypKuerzel;
	}

	@Override
	public String getZaehlerverwendungszweck() {
		return mZaehlerverwendungszweck;
	}
	
}
