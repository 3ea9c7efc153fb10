package com.bravara.isz.androidcockpit.localmeter;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse erstellt eine dynamische Liste aller im WLAN verfuegbaren intelligenten Stromzaehler
 */
public class LocalMeterDiscovery {

	// debug
	public final static String TAG = "Tag_LMF";

	private Activity mHostActivity;

	/**
	 * Active strategy. It stays null until setDemoStrategy or setUPnPStrategy is called, and until
	 * then every delegating method below does nothing, except that saved meters wait for it.
	 */
	private AbstractLocalMeterDiscovery mLocalMeterDiscoveryStrategy;

	private Bundle mSavedInstanceState;

	private AbstractLocalMeterDiscovery mUPnPLocalMeterDiscoveryStrategy = new UPnPLocalMeterDiscovery();

	private AbstractLocalMeterDiscovery mDemoLocalMeterDiscoveryStrategy = new DemoLocalMeterDiscovery();

	/**
	 * Switching to demo replaces the UPnP instance with a new one, so switching back later starts
	 * UPnP with an empty meter list.
	 */
	public void setDemoStrategy() {
		// die jeweils andere Strategie wird frisch erzeugt
		// An active UPnP strategy first releases its service binding and registry listener.
		if (mLocalMeterDiscoveryStrategy == mUPnPLocalMeterDiscoveryStrategy) {
			mUPnPLocalMeterDiscoveryStrategy.stopMeterDiscovery();
		}
		mUPnPLocalMeterDiscoveryStrategy = new UPnPLocalMeterDiscovery();

		// The host is known only after onAttach. If it arrives later, onAttach forwards it to
		// whichever strategy is active then.
		if(mHostActivity != null) {
			mDemoLocalMeterDiscoveryStrategy.onAttach(mHostActivity);
		}

		mLocalMeterDiscoveryStrategy = mDemoLocalMeterDiscoveryStrategy;
		restoreSavedInstanceState();
	}

	public void setUPnPStrategy() {
		// die jeweils andere Strategie wird frisch erzeugt
		mDemoLocalMeterDiscoveryStrategy = new DemoLocalMeterDiscovery();

		if(mHostActivity != null) {
			mUPnPLocalMeterDiscoveryStrategy.onAttach(mHostActivity);
		}

		mLocalMeterDiscoveryStrategy = mUPnPLocalMeterDiscoveryStrategy;
		restoreSavedInstanceState();
	}

	// Die Aktivitaet stellt ihren Zustand wieder her, bevor eine Strategie gewaehlt ist
	private void restoreSavedInstanceState() {
		if (mSavedInstanceState != null) {
			mLocalMeterDiscoveryStrategy.onRestoreInstanceState(mSavedInstanceState);
			mSavedInstanceState = null;
		}
	}

	public void onPause() {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.stopMeterDiscovery();
		}
	}

	public void onResume() {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.startMeterDiscovery();
		}
	}

	/**
	 * The host is kept so a strategy selected after this call can still be attached when it is
	 * switched in.
	 */
	public void onAttach(Activity activity) {
		mHostActivity = activity;
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.onAttach(activity);
		}	}

	public void onRestoreInstanceState(Bundle bundle) {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.onRestoreInstanceState(bundle);
		} else {
			mSavedInstanceState = bundle;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.onSaveInstanceState(outState);
		}
	}

	/**
	 * Without a strategy this returns a new empty list, never null.
	 */
	public List<ZaehlerAdapterInterface> getMeters() {
		return (mLocalMeterDiscoveryStrategy != null) ? mLocalMeterDiscoveryStrategy.getMeters() : new ArrayList<ZaehlerAdapterInterface>();
	}

	protected void callOnMeterDiscovered(ZaehlerAdapterInterface zaehlerAdapter) {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.callOnMeterDiscovered(zaehlerAdapter);
		}
	}

	/**
	 * The UPnP strategy clears its known meters here and sends a fresh search. startMeterDiscovery
	 * only searches while no meter is known.
	 */
	public void startNewMeterDiscovery() {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.startNewMeterDiscovery();
		}
	}

	public void startMeterDiscovery() {
		if (mLocalMeterDiscoveryStrategy != null) {
			mLocalMeterDiscoveryStrategy.startMeterDiscovery();
		}
	}
}
