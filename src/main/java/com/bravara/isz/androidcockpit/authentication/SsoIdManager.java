/*
 * Supplies an SSO id for the account selected in SessionCache. It reuses the cached id, or logs in
 * again through IIszLoginServletAdapter with the stored password and a login type kept in
 * SharedPreferences. newInstance sets a static instance that getInstance returns, so newInstance
 * must run first, and each call replaces the previous instance. getSsoId requires a selected
 * account that still exists in the AccountManager. invalidateSsoId clears the cache so that the
 * next getSsoId logs in again.
 */
package com.bravara.isz.androidcockpit.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.service.IIszLoginServletAdapter;

/**
 * SsoIdManager beinhaltet die getSsoId-Logik.
 */
public final class SsoIdManager {
	
	private static final String LOGIN_TYPE_VIP = "VIP";
	private static final String LOGIN_TYPE_EKP = "EKP";
	private static final String LOGIN_TYPE_VIP_SSOID_PREFIX = "LGN_";
	/**
	 * Null until newInstance has been called.
	 */
	private static SsoIdManager instance;
	private static final String LOGIN_TYPE_KEY = "logintype";
	private Context mContext;
	private static final String LOG_TAG = "SsoIdManager";
	private static boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	
	/**
	 * Erzeugung von neuen Instanzen
	 */
	public static SsoIdManager newInstance(Context context) {
		// Each call replaces the shared instance, and with it the context used.
		instance = new SsoIdManager(context);
		return instance;
	}
	/**
	 * getInstance, wenn man sich darauf verlassen kann, dass instance schon gefüllt ist ;-)
	 */
	public static SsoIdManager getInstance() {
		// Returns null if newInstance has not run yet.
		return instance;
	}
	
	/**
	 * Privater Kontruktor
	 */
	private SsoIdManager(Context context) {
		mContext = context;
	}
	
	public void invalidateSsoId() {
		SessionCache.setSsoId(null);
	}
	
    public String getLoginTypeFromSharedPreferences() {
		// The preference file is named after the class; if nothing has been stored this returns
		// null, which getSsoId then passes as the login type.
		SharedPreferences sp = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
		String result = sp.getString(LOGIN_TYPE_KEY, null);
		return result;
	}
    
    public void saveLoginTypeToSharedPreferences(String ssoId) {
		if (ssoId != null) {
			String loginType;
			// Example: an id starting with "LGN_" stores VIP, and any other non-null id stores
			// EKP; a null id stores nothing, so the previous type is kept.
			if (ssoId.startsWith(LOGIN_TYPE_VIP_SSOID_PREFIX)) {
				loginType = LOGIN_TYPE_VIP;
			} else {
				loginType = LOGIN_TYPE_EKP;
			}
			
			SharedPreferences sp = mContext.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(LOGIN_TYPE_KEY, loginType);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}
    
    public String getSsoId() {
    	String ssoId;
    	String result = SessionCache.getSsoId();
    	
    	Account selectedAccount = SessionCache.getAccount();
    	AccountManager accountManager = AccountManager.get(mContext);
    	Account[] accountsOfType = accountManager.getAccountsByType(Authenticator.ACCOUNT_TYPE);
    	
    	// A missing selection throws IllegalStateException, even when an id is cached.
    	if (selectedAccount == null) {
    		throw new IllegalStateException("getSsoId kann erst ausgef\u00fchrt werden, wenn ein Account feststeht");
    	}
    	
    	if (LOGD) {
			Log.d(LOG_TAG, "selectedAccount ist: " + selectedAccount.name);
		}
    	
    	// checken, ob der gewählte Account noch konfiguriert ist
    	boolean stillConfigured = false;
    	// Accounts are matched by name only; once a match is found the flag stays true. Example:
    	// for the selected name "max" and the accounts "anna" and "max", the result is true.
    	for (Account account : accountsOfType) {
    		if (!stillConfigured) {
    			stillConfigured = selectedAccount.name.equals(account.name);
    		}
    	}
    		
		if (!stillConfigured) { 
    		throw new IllegalStateException("Der ausgew\u00e4hlte Account wurde entfernt");
    	} else {
    		if (LOGD) {
    			Log.d(LOG_TAG, "selectedAccount ist noch konfiguriert");
    		}
    		// A cached id is returned without contacting the server; otherwise a new login is
    		// made.
    		String password = accountManager.getPassword(selectedAccount);
    		if (result == null) {
    			// nicht im SessionCache gefunden -> neue SsoId holen
    			String loginType = getLoginTypeFromSharedPreferences();
    			ssoId = IIszLoginServletAdapter.authenticate(selectedAccount.name, password, loginType);
    			// MERKEN!
    			SessionCache.setSsoId(ssoId);
    			// A null id from a failed login is also put into the cache, so the next call tries
    			// again, and the login type keeps its previous value.
    			saveLoginTypeToSharedPreferences(ssoId);
    			result = ssoId;
    		}
    	}
    	return result;
    }
}
