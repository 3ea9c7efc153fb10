package com.bravara.isz.androidcockpit.localmeter;

import android.os.AsyncTask;

/**
 * Fakes discovery of two fixed demo meters and reports each straight to the receiver from the
 * background thread.
 */
public class DemoLocalMeterDiscoveryTask extends AsyncTask<Void, Void, Void> {
	private LocalMeterReceiver mLocalMeterReceiver;

	public DemoLocalMeterDiscoveryTask(
			LocalMeterReceiver demoLocalMeterReceiver) {
		mLocalMeterReceiver = demoLocalMeterReceiver;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Demo Zaehler 1
		DemoZaehlerAdapter demoZaehlerAdapter = new DemoZaehlerAdapter("127.0.0.1");
		demoZaehlerAdapter.setMeterId("Demoz\u00e4hler 1");
		demoZaehlerAdapter.setZaehlerverwendungszweck("Strom");

		// pass demo zaehler back to the receiver
		mLocalMeterReceiver.onMeterDiscovered(demoZaehlerAdapter);

		// fake discovery of next meter
		try {
			// Pause of 1.2 s between the two meters. An interruption is ignored and the second
			// meter is still reported.
			Thread.sleep(1200);
		} catch (InterruptedException e) {
		}

		// Demo Zaehler 2
		demoZaehlerAdapter = new DemoZaehlerAdapter("127.0.0.2");
		demoZaehlerAdapter.setMeterId("Demoz\u00e4hler 2");
		demoZaehlerAdapter.setZaehlerverwendungszweck("W\u00e4rme");

		// pass demo zaehler back to the receiver
		mLocalMeterReceiver.onMeterDiscovered(demoZaehlerAdapter);

		return null;
	}

}
