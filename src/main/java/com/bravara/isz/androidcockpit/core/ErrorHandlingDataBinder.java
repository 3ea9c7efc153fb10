/*
 * Default error handling for DataBinders. handleError turns known codes into short toasts, a
 * developer toast for a failed forecast, or the session dialog. Any other code, including the -1
 * that FetchDataTask uses for unexpected exceptions, shows a toast with the number. Subclasses
 * supply getCursor and bindData and may handle chosen codes before delegating here.
 */
package com.bravara.isz.androidcockpit.core;

import android.app.Activity;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;

/**
 * Generische Implementierung des {@link DataBinder}-Interfaces
 * 
 * 
 */
public abstract class ErrorHandlingDataBinder implements DataBinder {

	public ErrorHandlingDataBinder() {
	}

	@Override
	public void handleError(final Activity activity, int errorCode) {
		switch (errorCode) {
		case R.id.err_SessionNotInitialized:
			Toast.makeText(activity,
					"Technische St\ufffdrung", //$NON-NLS-1$
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_UnsupportedAppVersion:
			Toast.makeText(activity,
					"Ihre Version des DroidCockpit wird nicht mehr unterst\ufffdtzt, bitte updaten",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_tech_BackendProcessing:
			Toast.makeText(activity,
					"Technische St\ufffdrung", Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_tech_ResponseProcessing:
			Toast.makeText(activity,
					"Technische St\ufffdrung", Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_tech_NetworkAccess:
			Toast.makeText(activity, "Kein Netz - Bitte WLAN/3G aktivieren",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_EmptyResult:
			Toast.makeText(activity, "Keine Daten f\ufffdr den angefragten Zeitraum vorhanden",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.err_ForecastKonnteNichtGeladenWerden:
			UIHelper.showDevToast(activity, "Prognose konnte nicht ermittelt werden");
			break;
		case R.id.err_NotLoggedIn:
			// Only a BaseActivity can show the session dialog; for any other activity this code
			// produces no feedback.
			if (activity instanceof BaseActivity) {
				BaseActivity ba = (BaseActivity) activity;
				ba.handleNotLoggedIn();
			}
			break;
		// Example: code 42 shows the generic message ending in ErrorCode[42].
		default:
			Toast.makeText(activity,
					"Entschuldigung, es hat sich ein Fehler eingeschlichen:\nErrorCode[" + errorCode + "]",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
