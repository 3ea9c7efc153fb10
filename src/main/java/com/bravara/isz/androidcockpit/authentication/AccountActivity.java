/*
 * Collects a user name and password, checks them against the login servlet on a background task,
 * and on success creates an account of Authenticator.ACCOUNT_TYPE in the AccountManager, then
 * hands the result back to the account framework. onCreate looks up the views and builds the
 * no-connection dialog once. Each onResume registers a connectivity receiver that shows or hides
 * that dialog, and each onPause unregisters it. registerAccount validates the input and starts
 * AuthenticateTask. That task returns a Box, or an ErrorBox when an exception was thrown, so a
 * technical failure is told apart from a refused login (a null ssoId).
 */
package com.bravara.isz.androidcockpit.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.core.UIHelper;
import com.bravara.isz.androidcockpit.service.IIszLoginServletAdapter;

import java.text.MessageFormat;

/**
 * Activity mit der zur Erfassung eines Benutzers genutzt wird, 
 * der angemeldet werden will.
 */
public class AccountActivity extends AccountAuthenticatorActivity {
	
	private static final String LOG_TAG = "AccountActivity";
    /**
     * Evaluated once when the class loads, so later changes to the log level are not seen here;
     * registerAccount instead asks Log.isLoggable on every call.
     */
    private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
    private static final String SAVED_INSTANCE_KEY_USERNAME = "u";
    private static final String SAVED_INSTANCE_KEY_PASSWORD = "p";
    
    /**
     * These three fields are assigned in onCreate and are read later by the state callbacks,
     * registerAccount and the task.
     */
    private TextView tvPasswort = null;
	private TextView tvUsername = null;
	private Button btnRegister = null;
    
	// Alert Dialog für UMTS Statusabfrage
	private AlertDialog connectionAlertDialog;
	/**
	 * Written only by NetworkBroadcastReceiver, and holding what the last broadcast reported.
	 */
	private boolean umtsEnabled;
	private boolean wifiEnabled;
	
	private AccountManager mAccountManager;
	/**
	 * A single instance, so the receiver unregistered in onPause is the same object registered in
	 * onResume.
	 */
	private final NetworkBroadcastReceiver mNetworkReceiver = new NetworkBroadcastReceiver();
	
	
	/**
	 * Bundles both strings into the single parameter that AsyncTask.execute passes to
	 * doInBackground.
	 */
	private static class UserCredentials {
    	String mUsername;
    	String mPassword;
    }
    
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		mAccountManager = AccountManager.get(this);
		
		this.setContentView(R.layout.account_create_activity);

		// This local shadows the field, and the editor lambda below captures the local.
		Button btnRegister = (Button) this.findViewById(R.id.apply_button);
		final TextView tvUsername = (TextView) this.findViewById(R.id.username_edit);
		final TextView tvPasswort = (TextView) this.findViewById(R.id.passwort_edit);
		this.tvPasswort = tvPasswort;
		this.tvUsername = tvUsername;
		this.btnRegister = btnRegister;

		// IME action Done on the password field moves focus to the button and hides the keyboard,
		// and returning true consumes the action; every other action returns false, so default
		// handling applies.
		tvPasswort.setOnEditorActionListener((v, actionid, event) -> { 
			if (EditorInfo.IME_ACTION_DONE == actionid) {
				btnRegister.requestFocus();
				// Tastatur weg damit.
				final InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvUsername.getWindowToken(), 0);
				return true;
			} else {
				return false;
			}
		});
		
		// Hinweis auf Webseite für Account Wizard
		TextView accountHint = (TextView) this.findViewById(R.id.account_hint);
		// Turns web addresses in the hint text into clickable links.
		Linkify.addLinks(accountHint, Linkify.WEB_URLS);
		
		 // Dialog wird angezeigt, wenn keine Verbindung besteht
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = this.getLayoutInflater();
			builder.setView(inflater.inflate(R.layout.account_activity_network_dialog, null));
			builder.setCancelable(true);
			builder.setTitle("Internetverbindung");
			builder.setIcon(android.R.drawable.ic_menu_info_details);

			// Wireless-Einstellungen öffnen
			builder.setPositiveButton(R.string.account_no_network_button, (dialog, which) -> {
				// Opens the system wireless settings so the user can turn on a connection.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			});

			// Schließen
			builder.setNegativeButton(R.string.button_close, (dialog, whichButton) -> {
				dialog.cancel();
				dialog.dismiss();
				// Closing the dialog also finishes the activity, which abandons account creation.
				finish();
			});

			// Built once here and only shown or dismissed by the network receiver.
			connectionAlertDialog = builder.create();

	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// The connectivity broadcast is sticky, so the receiver usually gets the current network
		// state right after registering.
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Account[] accounts = mAccountManager.getAccountsByType(Authenticator.ACCOUNT_TYPE);
		// Only one account of this type is allowed: if one exists, the activity ends before any
		// input. onPause still runs afterwards and unregisters the receiver.
		if (accounts != null && accounts.length > 0) {
			Log.w(LOG_TAG, "Es ist bereits ein Account angelegt worden");
			Toast.makeText(this, "Sie haben bereits ein EnBW-Konto eingerichtet", Toast.LENGTH_SHORT)
				.show();
			finish();
		}
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Balances the registration in onResume; without it every resume would add another
		// registration.
		unregisterReceiver(mNetworkReceiver);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that may still be showing so it does not outlive the activity window.
		connectionAlertDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both field texts are saved so that typed input survives recreation of the activity, for
		// example on rotation.
		String username = tvUsername.getText().toString();
		String password = tvPasswort.getText().toString();
		outState.putString(SAVED_INSTANCE_KEY_USERNAME, username);
		outState.putString(SAVED_INSTANCE_KEY_PASSWORD, password);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A missing key yields null, and setText(null) shows an empty field.
		String username = savedInstanceState.getString(SAVED_INSTANCE_KEY_USERNAME);
		String password = savedInstanceState.getString(SAVED_INSTANCE_KEY_PASSWORD);
		tvUsername.setText(username);
		tvPasswort.setText(password);
	}
	
	/**
	 * The View parameter is the signature Android expects for a layout click handler; the method
	 * does not use it.
	 */
	public void registerAccount(View view) {
		String username = "";
    	String password = "";
    	
    	if (tvUsername.getText() != null) {
    		username = tvUsername.getText().toString();
    	}

    	if (tvPasswort.getText() != null) {
    		password = tvPasswort.getText().toString();
    	}
    	    	 	
    	// Validierungen bezogen auf die View 
    	if (username.length() == 0) {
    		tvUsername.setError(getResources().getString(R.string.account_input_nutzername));
    		tvUsername.requestFocus();
    		return;
    	}    	
    	if (password.length() == 0) {
    		tvPasswort.setError(getResources().getString(R.string.account_input_passwort));
    		tvPasswort.requestFocus();
    		return;
    	}
    	
    	
    	if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "registerAccount: user: " + username);
        }
    	
		// Tastatur weg damit.
		final InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the network call so that the toasts and progress indicator are
		// visible.
		imm.hideSoftInputFromWindow(tvPasswort.getWindowToken(), 0);        
        
        UserCredentials credentials = new UserCredentials();
        credentials.mUsername = username;
        credentials.mPassword = password;
        // A new AsyncTask is needed for each attempt because a task instance can be executed only
        // once.
        new AuthenticateTask().execute(credentials);
	
	}
	
	private class AuthenticateTask extends AsyncTask<UserCredentials, Void, Box<String>> {

		/**
		 * Set on the worker thread in doInBackground and read back on the UI thread in
		 * onPostExecute.
		 */
		private UserCredentials mCredentials;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(AccountActivity.this, "Authentifizierung läuft...", Toast.LENGTH_SHORT)
				.show();
			// Shown until onPostExecute hides it.
			UIHelper.showProgressIndicator(AccountActivity.this);
		}

		@Override
		protected Box<String> doInBackground(UserCredentials... params) {
			Box<String> result = null;		
			mCredentials = params[0];
			
			// A null login type is passed here; SsoIdManager passes a stored type instead.
			String loginType = null;
			
			try {
				String ssoId = IIszLoginServletAdapter.authenticate(mCredentials.mUsername, 
						mCredentials.mPassword, loginType);
				result = new Box<>(ssoId);
			} catch (Exception e) {
				// Any exception becomes an ErrorBox carrying its message, which can be null; a
				// normal return, even a null ssoId, stays a plain Box.
				result = new ErrorBox(e.getMessage());
				if (LOGD) {
					Log.e(LOG_TAG, "Authentifizierung ist fehlgeschlagen", e);
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Box<String> result) {
			super.onPostExecute(result);
			
			UIHelper.hideProgressIndicator(AccountActivity.this);
			
			// An ErrorBox only shows a toast: no result is set and the activity stays open.
			if (result.isError()) {
				Toast.makeText(AccountActivity.this, "Technischer Fehler:\n" +
						"Bitte später nochmal probieren.", Toast.LENGTH_SHORT)
					.show();
			} else {
				String ssoId = result.getContent();
				if (ssoId != null) {
					if (LOGD) {
						// With debug logging on, the toast shows the ssoId itself instead of the
						// success message.
						Toast.makeText(AccountActivity.this, "SsoId: " + ssoId, Toast.LENGTH_SHORT)
							.show();
					} else {
						Toast.makeText(AccountActivity.this, "Authentifizierung war erfolgreich", Toast.LENGTH_SHORT)
							.show();
					}
				} else {
					Toast.makeText(AccountActivity.this, "Nicht authentifiziert:\n" +
							"Bitte Benutzername und Passwort überprüfen.", Toast.LENGTH_SHORT)
						.show();
				}
				
				final Intent intent = new Intent();
				if (ssoId != null) {
					 final Account account = new Account(mCredentials.mUsername, Authenticator.ACCOUNT_TYPE);
					 // The password is stored with the account, and getAuthToken and SsoIdManager
					 // later read it to log in again.
					 mAccountManager.addAccountExplicitly(account, mCredentials.mPassword, null);
				     intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, true);
				     intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mCredentials.mUsername);
				     intent.putExtra(AccountManager.KEY_AUTHTOKEN, ssoId);
				     // The bundle handed over here is delivered to the waiting
				     // AccountAuthenticatorResponse when the activity finishes.
				     AccountActivity.this.setAccountAuthenticatorResult(intent.getExtras());
				     AccountActivity.this.setResult(RESULT_OK, intent);
				     AccountActivity.this.finish();
				} else {
					// A refused login records RESULT_CANCELED but does not finish, so the user can
					// correct the input and try again.
					AccountActivity.this.setResult(RESULT_CANCELED, intent);
				}
			}
		}
		
	}

	/**
	 * Holds either the ssoId (which may be null) or, as an ErrorBox, an error message; isError
	 * tells which.
	 */
	private static class Box<T> {
		private T mContent;
		public Box(T content) {
			mContent = content;
		}
		public T getContent() {
			return mContent;
		}
		public boolean isError() {
			return false;
		}
	}

	/**
	 * Here the content is the exception message, not an ssoId.
	 */
	private static class ErrorBox extends Box<String> {
		public ErrorBox(String content) {           
			super(content);
		}
		@Override
		public boolean isError() {
			return true;
		}
	}

	// Wird aufgerufen, wenn das CONNECTIVITY_CHANGE Event gefeuert wird.
	private class NetworkBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Each broadcast describes one network. Both flags are reset and set only for that
		 * network, so a mobile event clears wifiEnabled even if WLAN is still up.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
				// Example: a broadcast with type WIFI and isConnected false leaves both flags
				// false.
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				
				if (LOGD) {
					Log.d(LOG_TAG, MessageFormat.format("UMTS Intent: Connected <{0}>, Type <{1}>", networkInfo.isConnected(), networkInfo.getTypeName()));
				}
				
				// UMTS verfügbar?
				umtsEnabled = false;
				if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && networkInfo.isConnected()){
					UIHelper.showDevToast(AccountActivity.this, "UMTS STATE ENABLED");
					umtsEnabled = true;
				}
				
				// WiFi verfügbar?
				wifiEnabled = false;
				if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected()) {
					UIHelper.showDevToast(AccountActivity.this, "WIFI STATE ENABLED");
					wifiEnabled = true;
				}			
			}
			

			// Wenn über UMTS oder WiFi verbunden ist, dann OK
			if ((wifiEnabled || umtsEnabled) && connectionAlertDialog.isShowing()) {
				// Dismisses the dialog once either network is connected.
				connectionAlertDialog.dismiss();				
			} else if (!wifiEnabled && !umtsEnabled && !connectionAlertDialog.isShowing()) {
				// The isShowing checks keep a repeated broadcast from showing or dismissing the
				// dialog twice; in the WIFI example above, a hidden dialog is shown here.
				connectionAlertDialog.show();
			}

		}

	}
}
