package com.bravara.isz.androidcockpit.core;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.bravara.isz.androidcockpit.service.handler.HandlerException;

/**
 * Spezialisierung des {@link AsyncTask}, um im Hintergrund Daten ueber einen {@link DataBinder}
 * zu holen und anschließend (= auf dem UI-Thread) an diesen zu delegieren, der die Daten ins UI einfügt.
 *
 */
public class FetchDataTask extends AsyncTask<Void, Void, Cursor> {

	private static final String LOG_TAG = "FetchDataTask";

	/** Die Activity, die den Task aufruft */
	private Activity mCallingActivity;
	private DataBinder mBinder;
	private boolean mForceUpdate = false;

	public FetchDataTask(DataBinder binder, Activity callingActivity, boolean forceUpdate) {
		super();
		mCallingActivity = callingActivity;
		mForceUpdate = forceUpdate;
		mBinder = binder;
	}

	@Override
	protected Cursor doInBackground(final Void... params) {
		try {
			// Runs on the worker thread. A HandlerException passes its own error code to
			// handleError, while any other exception arrives as -1.
			return mBinder.getCursor(mForceUpdate);
		}
		catch (final HandlerException e) {
			// The error goes to the UI thread immediately. The method then returns null, so
			// onPostExecute skips bindData and hides the indicator a second time.
			mCallingActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.hideProgressIndicator(mCallingActivity);
					mBinder.handleError(mCallingActivity, e.getErrorCode());
				}
			});
		}
		catch (final Exception e) {
			Log.e(LOG_TAG, "Fehler aufgetreten: " + e.getMessage(), e);
			mCallingActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.hideProgressIndicator(mCallingActivity);
					mBinder.handleError(mCallingActivity, -1);
				}
			});
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs on the calling thread, so execute must be called from the UI thread.
		super.onPreExecute();
		// Zeige Kreisel
		UIHelper.showProgressIndicator(mCallingActivity);
	}

	@Override
	protected void onPostExecute(Cursor result) {
		super.onPostExecute(result);

		// The cursor is closed right after bindData returns, so binders must not keep a reference
		// to it.
		if (null != result) {
			mBinder.bindData(result);
			result.close();
		}

		// Verberge Kreisel
		UIHelper.hideProgressIndicator(mCallingActivity);
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
		super.onProgressUpdate(values);
	}

}
