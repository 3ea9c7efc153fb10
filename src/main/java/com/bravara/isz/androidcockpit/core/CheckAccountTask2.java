/*
 * Looks up accounts of one fixed type on a background thread and reports back to the calling
 * BaseActivity on the UI thread. An empty or null result goes to onAccountsUnavailable; otherwise
 * the array goes to onAccountsAvailable.
 */
package com.bravara.isz.androidcockpit.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Ueberprueft, ob ein EnBW Konto eingerichtet ist.
 */
public class CheckAccountTask2 extends AsyncTask<Void, Void, Account[]> {

	private static final String LOG_TAG = "CheckAccountTask";
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

	private BaseActivity mCallingActivity = null;

	public CheckAccountTask2(BaseActivity callingActivity) {
		mCallingActivity = callingActivity;
	}

	@Override
	protected Account[] doInBackground(Void... params) {
		if (LOGD) {
			Log.d(LOG_TAG, "Pr\u00fcfe, ob ein EnBW Account eingerichtet ist");
		}
		return AccountManager.get(mCallingActivity).getAccountsByType("com.bravara.isz.account");
	}

	@Override
	protected void onPostExecute(final Account[] accounts) {
		super.onPostExecute(accounts);
		// Null is treated like an empty array, so onAccountsAvailable always receives at least one
		// account.
		if ((accounts == null) || (accounts.length == 0)) {
			// Kein EnBW Konto vorhanden
			if (LOGD) {
				Log.d(LOG_TAG, "EnBW-Konto nicht vorhanden");
			}
			mCallingActivity.onAccountsUnavailable();
		}
		else {
			mCallingActivity.onAccountsAvailable(accounts);
		}
	}
}
