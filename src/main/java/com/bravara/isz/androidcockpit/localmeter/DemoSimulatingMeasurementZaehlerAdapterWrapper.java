/*
 * Wraps a DemoZaehlerAdapter and lets a simulated baseline drift across successive readings. The
 * cycle is a five-call ramp-up, a rise of 36% per call up to 1000 W, a hold, a fall, and finally a
 * reset to the wrapped baseline. Each reading from the wrapped adapter is shifted by the gap
 * between the simulated and the wrapped baseline, so its random noise is kept. Identity, parcel
 * and ping calls are passed straight to the wrapped adapter. The state advances once per
 * getAktuelleLeistung call, so the calling rate sets the pace.
 */
package com.bravara.isz.androidcockpit.localmeter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.MessageFormat;

/*
 * simuliert eine Zählerwahrnehmung indem hier ein bestehender DemoZählerAdapter gewrapped wird und Änderungen über Zeit "simuliert" werden
 */
public class DemoSimulatingMeasurementZaehlerAdapterWrapper implements ZaehlerAdapterInterface {
	private static final String LOG_TAG = "DemoSimulMeasureZAWrap";
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	
	private final double SIMULATED_MAX_BASELINE_VALUE_IN_WATT = 1000;
	
	// %-Change / Dauer 
	private final double CHANGE_VALUE_IN_PERCENT = 36.0;		
	/**
	 * mDirection is the factor applied this call: 1 rises, -1 falls, 0 holds. mNextDirection is
	 * taken over once a hold phase ends.
	 */
	private double mDirection = 0.0;
	private double mNextDirection = 1.0;
				
	// Anlaufphase in Zyklen
	private final int RAMP_UP_ZYKLEN = 5;
	/**
	 * Counts up to RAMP_UP_ZYKLEN + 1, then stays there and marks the ramp-up as finished.
	 */
	private int mRampUpZyklenCounter = 0;
	
	// Zyklen für Down-Richtungsänderung
	private final int MAX_ZYKLEN = 10;
	/**
	 * Counts hold calls. After MAX_ZYKLEN of them, the next call switches to mNextDirection.
	 */
	private int mZyklenCounter = 0;
	
	private DemoZaehlerAdapter mWrappedDemoZaehlerAdapter;
	/**
	 * Starts at the wrapped baseline, which is 200 for a DemoZaehlerAdapter.
	 */
	private double mSimulatedBaselineValue;

	public DemoSimulatingMeasurementZaehlerAdapterWrapper(DemoZaehlerAdapter demoZaehlerAdapter) {
		mWrappedDemoZaehlerAdapter = demoZaehlerAdapter;
		mSimulatedBaselineValue = mWrappedDemoZaehlerAdapter.getBaselineValue();
	}

	/**
	 * Trace from 200: calls 1 to 5 leave it unchanged, and call 6 sets the direction to 1. Calls 6
	 * to 10 then give 272, 369.92, 503.09, 684.20 and 930.52. Call 11 computes 1265.5, which is
	 * capped at 1000 and starts a hold. Call 21 switches to -1. Calls 22 to 25 give 640, 409.6,
	 * 262.14 and 167.77. Call 26 computes 107.37, which is below 160, so the value resets to 200.
	 * Every later hold then ends with direction 0, so the value stays at 200.
	 */
	private PowerProfile getSimulatedLeistung(final ZaehlerAdapterInterface.PowerProfile originL) {
		ZaehlerAdapterInterface.PowerProfile result = new ZaehlerAdapterInterface.PowerProfile();
		result.mTimeOfMeasurement = originL.mTimeOfMeasurement;
		
		if (mRampUpZyklenCounter < RAMP_UP_ZYKLEN) {
			mRampUpZyklenCounter++;
		} else if (mRampUpZyklenCounter == RAMP_UP_ZYKLEN) {
			mRampUpZyklenCounter++;
			
			// Simuliere Rauf-Richtung
			mDirection = 1.0;			
		}
		
		// Laenge des Zyklus in Minuten:
		long zykluszeitInMin = 1;

		// relative Aenderung zum Baseline Wert: wird zu 1.0 addiert
		double changeValue = mDirection * (CHANGE_VALUE_IN_PERCENT / zykluszeitInMin) / 100;

		// hochrechnen
		mSimulatedBaselineValue = mSimulatedBaselineValue * (1.0 + changeValue);
		
		// Capping at the maximum starts a hold that is followed by a fall.
		if (mSimulatedBaselineValue > SIMULATED_MAX_BASELINE_VALUE_IN_WATT) {
			mSimulatedBaselineValue = SIMULATED_MAX_BASELINE_VALUE_IN_WATT;
			mDirection = 0.0;
			mNextDirection = -1.0;
		}
		
		// Falling below 80% of the wrapped baseline resets to that baseline. The next direction is
		// 0, so the simulation settles there.
		if (mSimulatedBaselineValue < mWrappedDemoZaehlerAdapter.getBaselineValue() * 0.8 ) {
			mSimulatedBaselineValue = mWrappedDemoZaehlerAdapter.getBaselineValue();
			
			mDirection = 0.0;
			mNextDirection = 0.0;
		}

		if (LOGD) Log.d("DemoMessung", MessageFormat.format("DemoPower={0}, SimBase={1}, Direction={2}, NextDirection={3}", 
				originL.mWirkleistungInWatt, mSimulatedBaselineValue, mDirection, mNextDirection));
		
		// Counts only once the ramp-up is over, so the first five idle calls do not use up a hold.
		if ((0 == mDirection) && (mRampUpZyklenCounter > RAMP_UP_ZYKLEN)) {
			// Phase 0: Wert fuer MAX_ZYKLEN Zyklen beibehalten
			if (mZyklenCounter < MAX_ZYKLEN) {
				mZyklenCounter++;
			} else {
				// neue direction! 
				mDirection = mNextDirection;
				mZyklenCounter = 0;
			}
		}
		
		// Adds the simulated offset to the noisy reading. For example, with SimBase 272, an
		// original reading of 205 and a baseline of 200, the result is 272 + 205 - 200 = 277.
		result.mWirkleistungInWatt = ((long)mSimulatedBaselineValue) + originL.mWirkleistungInWatt 
																	- (long)mWrappedDemoZaehlerAdapter.getBaselineValue();
		return result;
	}
	
	@Override
	public PowerProfile getAktuelleLeistung(long fromTimestamp) {
		return getSimulatedLeistung(mWrappedDemoZaehlerAdapter.getAktuelleLeistung(fromTimestamp));
	}
	
	@Override
	public PowerProfile getAktuelleLeistung() {
		return getSimulatedLeistung(mWrappedDemoZaehlerAdapter.getAktuelleLeistung());
	}

	@Override
	public int describeContents() {
		return mWrappedDemoZaehlerAdapter.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the wrapped adapter's five strings, so the parcel has the same layout as a plain
		// DemoZaehlerAdapter.
		mWrappedDemoZaehlerAdapter.writeToParcel(dest, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DemoSimulatingMeasurementZaehlerAdapterWrapper createFromParcel(Parcel in) {
			return null;
		}

		public DemoSimulatingMeasurementZaehlerAdapterWrapper[] newArray(int size) {
			return new DemoSimulatingMeasurementZaehlerAdapterWrapper[size];
		}
	};
	@Override
	public void initIdentificationDetails(String zaehlerBezeichnungAlsString) {
		mWrappedDemoZaehlerAdapter.initIdentificationDetails(zaehlerBezeichnungAlsString);
	}

	@Override
	public boolean ping() {
		return mWrappedDemoZaehlerAdapter.ping();
	}

	@Override
	public String getMeterId() {
		return mWrappedDemoZaehlerAdapter.getMeterId();
	}

	@Override
	public String getMeterIpAddress() {
		return mWrappedDemoZaehlerAdapter.getMeterIpAddress();
	}

	@Override
	public void setMeterId(String newMeterId) {
		mWrappedDemoZaehlerAdapter.setMeterId(newMeterId);
	}

	@Override
	public void setGesellschaftskuerzel(String newGesellschaftskuerzel) {
		mWrappedDemoZaehlerAdapter.setGesellschaftskuerzel(newGesellschaftskuerzel);
	}

	@Override
	public void setZaehlertypKuerzel(String newZaehlertypKuerzel) {
		mWrappedDemoZaehlerAdapter.setZaehlertypKuerzel(newZaehlertypKuerzel);
	}

	@Override
	public void setZaehlerverwendungszweck(
			String newZaehlerverwendungszweck) {
		mWrappedDemoZaehlerAdapter.setZaehlerverwendungszweck(newZaehlerverwendungszweck);
	}

	@Override
	public String getGesellschaftskuerzel() {
		return mWrappedDemoZaehlerAdapter.getGesellschaftskuerzel();
	}

	@Override
	public String getZaehlertypKuerzel() {
		return mWrappedDemoZaehlerAdapter.getZaehlertypKuerzel();
	}

	@Override
	public String getZaehlerverwendungszweck() {
		return mWrappedDemoZaehlerAdapter.getZaehlerverwendungszweck();
	}
	
	@Override
	public String toString() {
		return mWrappedDemoZaehlerAdapter.toString();
	}
}
