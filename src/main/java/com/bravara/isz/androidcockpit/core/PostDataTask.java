/*
 * Runs one web backend request off the UI thread and reports the outcome to a PostDataCallback on
 * the UI thread. The task passes itself to WebbackendAdapter as the CallbackAdapter, so a result
 * comes back through handleCallback and a failure through handleError. A progress indicator for
 * the calling activity is shown before the background work and hidden after it. Because this uses
 * UIHelper's per-activity counter, overlapping tasks keep the indicator visible until the last one
 * finishes.
 */
package com.bravara.isz.androidcockpit.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.bravara.isz.androidcockpit.provider.CallbackAdapter;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.service.handler.HandlerException;

import java.util.List;

public class PostDataTask extends AsyncTask<Void, Void, Void> implements
		CallbackAdapter {

	private static final String LOG_TAG = "PostDataTask";
	/**
	 * Evaluated once when the class loads, so a log level changed later has no effect on this
	 * class.
	 */
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);

	/** Callback für Erfolg oder Fehler in der GUI */
	private PostDataCallback mCallback;

	/** Activity welche diesen Task ausführt */
	private Activity mCallingActivity;

	/** Auszuführender Request */
	private Intent mRequestIntent;

	public PostDataTask(Activity callingActivity, Intent requestIntent,
			PostDataCallback callback) {
		this.mCallingActivity = callingActivity;
		this.mRequestIntent = requestIntent;
		this.mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// führe request synchron aus
		try {
			WebbackendAdapter
					.executeRequest(mCallingActivity, this, mRequestIntent);
			if(LOGD) {
				Log.d(LOG_TAG, "Request wurde von Webbackend verarbeitet");
			}

		} catch (final HandlerException e) {
			// handleError calls the callback directly on the current thread, so the call is posted
			// to the UI thread here and the exception's own error code is passed on unchanged.
			mCallingActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleError(e.getErrorCode());
				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, "Fehler aufgetreten: " + e.getMessage(), e);
			mCallingActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Every failure other than a HandlerException is reported to the callback with
					// code -1.
					handleError(-1);
				}
			});
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		UIHelper.showProgressIndicator(mCallingActivity);

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		UIHelper.hideProgressIndicator(mCallingActivity);
	}

	@Override
	public void handleCallback(Uri uri, List<ContentValues> values) {
		if (LOGD) {
			Log.d(LOG_TAG, "handleCallback called");
		}
		// Backend callbacks may arrive on the background thread, so success is moved to the UI
		// thread before the GUI callback runs.
		mCallingActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mCallback.onSuccess();
			}
		});
	}

	@Override
	public void handleError(int errorCode) {
		if (LOGD) {
			Log.d(LOG_TAG, "handleError called");
		}
		mCallback.onError(errorCode);
	}

	public interface PostDataCallback {

		void onSuccess();

		void onError(int errorCode);
	}
}
