/*
 * Connects the app to Android's sync framework, which calls onPerformSync on its own worker
 * thread; the adapter does no syncing there and only logs the call, leaving syncResult as it
 * arrives.
 */
package com.bravara.isz.androidcockpit.synchronisation;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	private static final String LOG_TAG = "SyncAdapter";

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

	}

	@Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		// The level check lets this message be switched off by raising the tag's log level above
		// INFO.
		if(Log.isLoggable(LOG_TAG, Log.INFO)) {
			Log.i(LOG_TAG, "onPerformSync - not implemented");
		}
	}
}
