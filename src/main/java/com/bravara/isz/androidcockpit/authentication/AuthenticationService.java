/*
 * Hosts the Authenticator for the Android account framework: onCreate creates one Authenticator
 * for this service, and onBind returns its binder only for ACTION_AUTHENTICATOR_INTENT, throwing
 * IllegalArgumentException for any other action.
 */
package com.bravara.isz.androidcockpit.authentication;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Für die Authentifizierung: Service der auf Android Systemebene für Authentifizierungsaufgaben
 * vorgesehen ist
 *
 */
public class AuthenticationService extends Service {

	private static final String LOG_TAG = "AuthenticationService";
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	private Authenticator authenticator;
	
	
	@Override 
	public void onCreate() {
		if (LOGD) {
			Log.d(LOG_TAG, "onCreate");
		}
		// onCreate runs before the first onBind, so the authenticator exists when its binder is
		// requested.
		authenticator = new Authenticator(this);
	}

	@Override 
	public void onDestroy() {
		
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		IBinder result = null; 
		if (LOGD) {
			Log.d(LOG_TAG, "onBind");
		}
		// The constant comes first, so a null action gives false and reaches the exception instead
		// of a NullPointerException.
		if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
			if (LOGD) {
				Log.d(LOG_TAG, "is ACTION_AUTHENTICATOR_INTENT");
			}
			result = authenticator.getIBinder();
		} else {
			throw new IllegalArgumentException("Intent Action nicht unterstützt. Erwartet wird: " 
					+ AccountManager.ACTION_AUTHENTICATOR_INTENT);
		}
		return result;
	}

}
