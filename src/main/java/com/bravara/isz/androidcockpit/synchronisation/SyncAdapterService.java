package com.bravara.isz.androidcockpit.synchronisation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the {@link SyncAdapter} to the system: every bind returns the binder of the one adapter
 * created in onCreate.
 */
public class SyncAdapterService extends Service {

	private SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
