/*
 * Robolectric tests of AccountActivity. The first test walks one activity through several cases in
 * turn: empty-field checks, rejected credentials, an unreachable backend and a successful login.
 * It then checks that a second activity refuses to add another account. Each step depends on the
 * account state the step before it left behind. The second test sends connectivity broadcasts and
 * checks that the no-network dialog opens and then closes.
 */
package com.bravara.isz.androidcockpit.authentication;

import static com.bravara.isz.androidcockpit.core.BaseActivityTest.until;
import static com.bravara.isz.androidcockpit.provider.MeterDataProviderTest.backendDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.start.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Account creation against the backend stand-in's login servlet. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /** The response the AccountManager waits on. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * Filled by onResult; after the login the test reads the account name and token from it.
         */
        Bundle result;
        int error;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            error = code;
        }
    }

    @Test
    public void createsTheAccountWithTheLoginServlet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        Response response = new Response();
        // The response extra wraps the local Response, so the result the activity sends back lands
        // in response.result, where the last assertions read it.
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, new Intent(app, AccountActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, new AccountAuthenticatorResponse(response))).setup().get();
        TextView user = activity.findViewById(R.id.username_edit);
        TextView password = activity.findViewById(R.id.passwort_edit);
        AccountManager am = AccountManager.get(app);

        // empty fields are refused before anything is sent
        activity.findViewById(R.id.apply_button).performClick();
        // With both fields empty only the username error is checked; the password error is checked
        // once a username is set, and by then no progress toast may have appeared.
        assertEquals(app.getString(R.string.account_input_nutzername), String.valueOf(user.getError()));
        user.setText("max.mustermann");
        activity.findViewById(R.id.apply_button).performClick();
        assertEquals(app.getString(R.string.account_input_passwort), String.valueOf(password.getError()));
        assertFalse(ShadowToast.showedToast("Authentifizierung läuft..."));

        // rejected credentials, then an unreachable backend: told, the screen stays, no account
        password.setText("falsch");
        activity.findViewById(R.id.apply_button).performClick();
        // The rejection arrives after the click returns, so the toast check goes through until
        // rather than being asserted at once; RESULT_CANCELED shows that no success result was
        // set.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Nicht authentifiziert"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        password.setText("sonne123");
        // The wait inside the backendDown block ends once the latest toast is no longer the
        // progress text, that is, once some reply to this attempt has been shown.
        backendDown(() -> {
            activity.findViewById(R.id.apply_button).performClick();
            until(() -> !"Authentifizierung läuft...".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(activity.isFinishing());
        // After both failures no account of this type exists, which the later count of exactly one
        // relies on.
        assertEquals(0, am.getAccountsByType(Authenticator.ACCOUNT_TYPE).length);

        // accepted: the account is stored and the waiting response gets it
        activity.findViewById(R.id.apply_button).performClick();
        until(activity::isFinishing);
        Account[] accounts = am.getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals("max.mustermann", accounts[0].name);
        assertEquals("sonne123", am.getPassword(accounts[0]));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("max.mustermann", response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // The auth token must be exactly 32 lowercase hexadecimal characters.
        assertTrue(response.result.getString(AccountManager.KEY_AUTHTOKEN).matches("[0-9a-f]{32}"));

        // a second account is refused
        assertTrue(Robolectric.buildActivity(AccountActivity.class).setup().get().isFinishing());
        assertEquals("Sie haben bereits ein EnBW-Konto eingerichtet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, am.getAccountsByType(Authenticator.ACCOUNT_TYPE).length);
    }

    @Test
    public void connectivityBroadcastShowsAndHidesTheNoNetworkDialog() {
        Robolectric.buildActivity(AccountActivity.class).setup();
        // A disconnected Wi-Fi broadcast opens the dialog; a connected mobile broadcast then
        // dismisses that same dialog instance.
        connectivity(ConnectivityManager.TYPE_WIFI, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internetverbindung", shadowOf(dialog).getTitle().toString());
        connectivity(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a NetworkInfo in the requested state and sends it in a CONNECTIVITY_ACTION broadcast;
     * idling the main looper delivers the broadcast before the caller asserts on the dialog.
     */
    private static void connectivity(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
