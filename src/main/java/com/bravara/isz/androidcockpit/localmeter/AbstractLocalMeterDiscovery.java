/*
 * Base for meter discovery bound to a host Activity that must also implement LocalMeterReceiver.
 * Subclasses fill mZaehlerAdapters and announce each meter through callOnMeterDiscovered, which
 * posts the callback to the host's UI thread. The list survives configuration changes:
 * onSaveInstanceState writes it into the Bundle, and onRestoreInstanceState reads it back and
 * announces every restored meter again. onAttach must run before any announcement, because the
 * callback uses both host fields.
 */
package com.bravara.isz.androidcockpit.localmeter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractLocalMeterDiscovery {
	private static final String LOG_TAG = "AbstrLocalMeterDiscover";
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

	private static final String SAVED_ZAEHLER_ADAPTERS = "savedZaehlerAdapters";

	protected ArrayList<ZaehlerAdapterInterface> mZaehlerAdapters = new ArrayList<ZaehlerAdapterInterface>();

	private LocalMeterReceiver mLocalMeterReceiver;
	protected Activity mHostActivity;

	public void onAttach(Activity activity) {
		try {
			// The host is stored before the cast. If the cast fails, mHostActivity is set but
			// mLocalMeterReceiver keeps its previous value, which is null on the first attach.
			mHostActivity = activity;
			mLocalMeterReceiver = (LocalMeterReceiver) activity;
			
			if (LOGD) Log.w(LOG_TAG, "onAttach mit Activity: " + activity.getLocalClassName());
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, log the error
			Log.e(LOG_TAG, activity.getLocalClassName() + " muss interface LocalMeterReceiver implementieren", e);
		}
	}

	public abstract void startMeterDiscovery();
	public abstract void startNewMeterDiscovery();

	public void stopMeterDiscovery() {}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (LOGD) Log.w(LOG_TAG, "onRestoreInstanceState mit savedInstanceState: " + savedInstanceState);
		
		if (null != savedInstanceState && savedInstanceState.containsKey(SAVED_ZAEHLER_ADAPTERS)) {
			// This replaces the whole list rather than merging, so meters found before the restore
			// are dropped.
			mZaehlerAdapters = savedInstanceState.getParcelableArrayList(SAVED_ZAEHLER_ADAPTERS);
			for (ZaehlerAdapterInterface zai : mZaehlerAdapters) {
				callOnMeterDiscovered(zai);
			}
		}
	}
	
	public void onSaveInstanceState(Bundle outState) {
		if (LOGD) Log.w(LOG_TAG, "onSaveInstanceState mit outState");
		
		outState.putParcelableArrayList(SAVED_ZAEHLER_ADAPTERS, mZaehlerAdapters);
	}

	public List<ZaehlerAdapterInterface> getMeters() {
		// Returns a read-only view of the live list, so callers see later additions and clears
		// without being able to change the list.
		return Collections.unmodifiableList(mZaehlerAdapters);
	}

	protected void callOnMeterDiscovered(final ZaehlerAdapterInterface zaehlerAdapter) {
		// Discovery may report from a background thread. The receiver is always called on the UI
		// thread.
		mHostActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				mLocalMeterReceiver.onMeterDiscovered(zaehlerAdapter);
			}
		});
	}

}
