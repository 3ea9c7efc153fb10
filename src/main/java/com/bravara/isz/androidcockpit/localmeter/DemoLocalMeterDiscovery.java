/*
 * Demo discovery that runs DemoLocalMeterDiscoveryTask instead of a real network search. The task
 * reports each demo meter to a private receiver, which adds it to the shared list and then
 * forwards it to the host activity.
 */
package com.bravara.isz.androidcockpit.localmeter;

import android.util.Log;

public class DemoLocalMeterDiscovery extends AbstractLocalMeterDiscovery {
	private static final String LOG_TAG = "DemoLocalMeterDiscover";
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

	private LocalMeterReceiver mDemoLocalMeterReceiver = new LocalMeterReceiver() {

		@Override
		public void onMeterDiscovered(ZaehlerAdapterInterface zaehlerAdapter) {
			if (LOGD) Log.d(LOG_TAG, "demoLocalMeter discovered: " + zaehlerAdapter);

			// This runs on the task's background thread. Only the host notification is moved to
			// the UI thread.
			mZaehlerAdapters.add(zaehlerAdapter);
			callOnMeterDiscovered(zaehlerAdapter);
		}
	};

	@Override
	public void startMeterDiscovery() {
		if (LOGD) Log.w(LOG_TAG, "onResume");
		// A restored or earlier-filled list suppresses a second demo run, so meters are not
		// reported twice.
		if(mZaehlerAdapters.size() <= 0) {
			new DemoLocalMeterDiscoveryTask(mDemoLocalMeterReceiver).execute();
		} else {
			if (LOGD) Log.w(LOG_TAG, "Es sind bereits Z\u00e4hler bekannt");
		}
	}

	@Override
	public void startNewMeterDiscovery() {
		if (LOGD) Log.d(LOG_TAG, "startNewMeterDiscovery");

		// alte Zaehler loeschen
		mZaehlerAdapters.clear();

		new DemoLocalMeterDiscoveryTask(mDemoLocalMeterReceiver).execute();
	}

}
