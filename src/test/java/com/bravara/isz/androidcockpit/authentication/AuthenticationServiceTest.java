/*
 * Drives the app's account authenticator the way the account system does. The service is found
 * through the authenticator intent action, granted the account-manager permission and bound, and
 * its binder is wrapped as the authenticator interface. Each call goes through ask, which hands
 * the call a fresh response object and returns it so the test can read the result bundle or error
 * code. accountActivity checks results that send the user to the account screen, and with builds
 * one-entry option bundles. The single test runs its calls in order, because the getAuthToken
 * checks depend on the account and password stored just before them.
 */
package com.bravara.isz.androidcockpit.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.bravara.isz.androidcockpit.start.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The authenticator service as the system binds and calls it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    private static final String TYPE = Authenticator.ACCOUNT_TYPE;

    /**
     * Lets each authenticator call be written as a lambda over the response, so ask can supply the
     * response and the lambda may throw RemoteException as the binder methods declare.
     */
    interface Call {
        void to(IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /**
     * The response is read right after call.to returns, so this only works for calls that answer
     * synchronously; a call that replies later would leave the result and error unset.
     */
    private static AccountActivityTest.Response ask(Call call) throws RemoteException {
        AccountActivityTest.Response r = new AccountActivityTest.Response();
        call.to(r);
        return r;
    }

    /**
     * Checks the case where the authenticator cannot answer by itself: the result must hold an
     * intent for the account screen that carries the original response, so that screen can give
     * the final answer. The intent is returned so callers can check extras such as the username.
     */
    private static Intent accountActivity(Bundle result) {
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        return intent;
    }

    private static Bundle with(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void answersTheSystemsCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.start(app);
        // the system finds the service by the authenticator action, binds it and holds ACCOUNT_MANAGER
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        assertEquals(AuthenticationService.class.getName(),
                app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // onBind returns the raw binder; Stub.asInterface turns it into the authenticator
        // interface, so the calls below enter the service the same way the system's calls do.
        IAccountAuthenticator auth = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class, bind).create().get().onBind(bind));
        Account max = new Account("max.mustermann", TYPE);

        accountActivity(ask(r -> auth.addAccount(r, TYPE, TYPE, null, new Bundle())).result);
        // confirmCredentials: without a password the user confirms in AccountActivity, with one the login servlet decides
        assertEquals("max.mustermann", accountActivity(ask(r -> auth.confirmCredentials(r, max, new Bundle())).result)
                .getStringExtra(Authenticator.PARAM_USERNAME));
        assertTrue(ask(r -> auth.confirmCredentials(r, max, with(AccountManager.KEY_PASSWORD, "sonne123")))
                .result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertFalse(ask(r -> auth.confirmCredentials(r, max, with(AccountManager.KEY_PASSWORD, "mond456")))
                .result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));

        // getAuthToken: without a stored password the user logs in anew; with one, each call is a fresh login
        AccountManager am = AccountManager.get(app);
        // The account is stored without a password, so the next getAuthToken has nothing to log in
        // with and must fall back to the account screen.
        am.addAccountExplicitly(max, null, null);
        assertEquals("max.mustermann", accountActivity(ask(r -> auth.getAuthToken(r, max, TYPE, new Bundle())).result)
                .getStringExtra(Authenticator.PARAM_USERNAME));
        am.setPassword(max, "sonne123");
        Bundle first = ask(r -> auth.getAuthToken(r, max, TYPE, new Bundle())).result;
        Bundle second = ask(r -> auth.getAuthToken(r, max, TYPE, new Bundle())).result;
        // A token is 32 lowercase hex characters, and two calls in a row must return different
        // tokens, which shows that no token is reused between calls.
        assertTrue(first.getString(AccountManager.KEY_AUTHTOKEN).matches("[0-9a-f]{32}"));
        assertNotEquals(first.getString(AccountManager.KEY_AUTHTOKEN), second.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("max.mustermann", second.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(TYPE, second.getString(AccountManager.KEY_ACCOUNT_TYPE));
        // A token type other than the account type is answered with an error message instead of a
        // token or an intent.
        assertTrue(ask(r -> auth.getAuthToken(r, max, "other", new Bundle())).result.containsKey(AccountManager.KEY_ERROR_MESSAGE));

        assertEquals("Android Cockpit", ask(r -> auth.getAuthTokenLabel(r, TYPE)).result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        assertNull(ask(r -> auth.getAuthTokenLabel(r, "other")).result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        assertFalse(ask(r -> auth.hasFeatures(r, max, new String[] { "any" })).result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
        // updateCredentials answers with an empty bundle, while editProperties reports an
        // unsupported operation through the error code and not through a result.
        assertTrue(ask(r -> auth.updateCredentials(r, max, TYPE, new Bundle())).result.isEmpty());
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, ask(r -> auth.editProperties(r, TYPE)).error);
    }
}
