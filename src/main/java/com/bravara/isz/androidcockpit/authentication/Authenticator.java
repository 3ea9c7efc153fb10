package com.bravara.isz.androidcockpit.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.service.IIszLoginServletAdapter;

/**
 * System-facing authenticator for ACCOUNT_TYPE. Logins go through IIszLoginServletAdapter. The
 * account type and the token type use the same string.
 */
public class Authenticator extends AbstractAccountAuthenticator {

	private static final String LOG_TAG = "Authenticator";
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	
	// Account type id
	public static final String ACCOUNT_TYPE = "com.bravara.isz.account";
    

	// Authtoken type id
	public static final String AUTHTOKEN_TYPE = "com.bravara.isz.account";

	// Parameter, die dem Konto mitgeteilt werden können
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

	private final Context context;
	
	public Authenticator(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The system calls this method when the user tries to add an account 
	 * of this authenticator's type. For example, this might happen when 
	 * the user taps the "Add account" button in Settings > Accounts. 
	 * 
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		if (LOGD) {
			Log.d(LOG_TAG, "addAccount wurde aufgerufen. uid=" + Process.myUid());
		}
		// Returns an intent instead of a result, and the AccountManager starts AccountActivity
		// from it. The response is passed along so the activity can report the new account back.
		final Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra(PARAM_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}
	
	/**
	 * Optional; verifies whether a given password provided by the user 
	 * is valid for the specified account. Authenticator implementations may 
	 * optionally implement this. This method is intended to be used for cases 
	 * where the authenticating source does not allow the storing of passwords 
	 * (for example, for RSA secure authentication).
	 */
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		if (LOGD) {
			Log.d(LOG_TAG, "confirmCredentials wurde aufgerufen");
		}
		
		// checken, ob ein Passwort übergeben wurde
		if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
			final String password = options.getString(AccountManager.KEY_PASSWORD);
			final boolean verified = IIszLoginServletAdapter.authenticate(account.name, password, null) != null;
			final Bundle result = new Bundle();
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, verified);
			return result;
		}
		
		// Without a password, the user is sent to AccountActivity with the account name prefilled.
		final Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra(PARAM_USERNAME, account.name);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}
	
	/**
	 * Optional; the bare minimum implementation throws an UnsupportedOperationException.
	 * Edit the properties of an authenticator. When invoked from the account manager, 
	 * the result is used to start the corresponding activity. Extra parameters need 
	 * to be added to the Intent before it is returned. The setAuthenticatorResult() 
	 * method is used to report back to the account manager.
	 */
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		if (LOGD) {
			Log.d(LOG_TAG, "editProperties wurde aufgerufen");
		}
		// Always throws; editing properties is not supported.
		throw new UnsupportedOperationException();
	}

	/**
	 * Meldet den Account mit dem gespeicherten Passwort an und liefert bei Erfolg 
	 * Account-Name, Account-Typ und Auth-Token. Ist kein Passwort gespeichert, 
	 * wird ein Intent auf die AccountActivity geliefert, damit sich der User 
	 * neu anmelden kann.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		if (LOGD) {
			Log.d(LOG_TAG, "getAuthToken wurde aufgerufen");
		}
		final Bundle result = new Bundle();
		
		// A foreign token type yields only an error message and no token.
		if (!AUTHTOKEN_TYPE.equals(authTokenType)) {
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "Ung\ufffdltiger authTokenType");
		} else {
			// use the account manager to request the credentials
			final AccountManager am = AccountManager.get(context);
			final String password = am.getPassword(account);
			// A stored password triggers a fresh login on every call. No token is cached here.
			if (password != null) {
				// Anmelden über den ISZ-Login-Rest-Service
				String loginType = null;
				String authToken = IIszLoginServletAdapter.authenticate(account.name, password, loginType);
				// A null token leaves the bundle empty, with neither a token nor an error key.
				if (authToken != null) {
					// Ergebnis, den Account-Namen, Account-Typ, Auth-Token übergeben
					result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
					result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
					result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
				}
			} else {
				// Kein Passwort gespeichert: der User muss sich neu anmelden
				final Intent intent = new Intent(context, AccountActivity.class);
				intent.putExtra(PARAM_USERNAME, account.name);
				intent.putExtra(PARAM_AUTHTOKEN_TYPE, authTokenType);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				result.putParcelable(AccountManager.KEY_INTENT, intent);
			}
		}
		return result;
	}
	
	/**
	 * Get the user-friendly label for the specified authToken type.
	 */
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// A label exists only for AUTHTOKEN_TYPE; any other type yields null.
		if (AUTHTOKEN_TYPE.equals(authTokenType)) {
			return context.getString(R.string.authenticator_label);
		} else {
			return null;
		}
	}
	
	/**
	 * Es werden keine Features unterstützt.
	 */
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		// Always answers false, whatever features are asked for.
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
	
	/**
	 * Aktualisieren der Credentials wird nicht unterstützt; liefert ein leeres Bundle.
	 */
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		if (LOGD) {
			Log.d(LOG_TAG, "updateCredentials wurde aufgerufen");
		}
		final Bundle result = new Bundle();
		return result;
	}

}
