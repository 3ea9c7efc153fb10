/*
 * Tests the meter data provider end to end: realMode sets up the account and session, then the
 * tests query the provider's content URIs and compare the cached rows with what StandIns.backend
 * answers to the same SOAP operation. answer gets that answer through its own login, made with
 * post and envelope, so the comparison does not depend on the provider's session. errorOf turns a
 * forced query into the error code of its HandlerException. backendDown stops the backend around a
 * step and restarts it afterwards. The static helpers realMode, backendDown, answer and attr are
 * public because other test classes import them.
 */
package com.bravara.isz.androidcockpit.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;

import com.bravara.isz.androidcockpit.R;
import com.bravara.isz.androidcockpit.authentication.SsoIdManager;
import com.bravara.isz.androidcockpit.core.BaseActivityTest;
import com.bravara.isz.androidcockpit.core.IszApplication;
import com.bravara.isz.androidcockpit.core.SessionCache;
import com.bravara.isz.androidcockpit.httpcomm.HttpCommunicator;
import com.bravara.isz.androidcockpit.httpcomm.HttpResponseHandler;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.CO2Factor;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.MeterData;
import com.bravara.isz.androidcockpit.provider.MeterDataContract.SparzielState;
import com.bravara.isz.androidcockpit.service.WebbackendAdapter;
import com.bravara.isz.androidcockpit.service.handler.HandlerException;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.bravara.isz.androidcockpit.util.GermanCalendar;
import com.bravara.isz.androidcockpit.util.ParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Backend session, SOAP requests, handlers and the SQLite cache, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeterDataProviderTest {

    /**
     * Projection for the goal table; the assertions read index 1 as from_time, 3 as
     * energy_sparziel and 4 as last_update.
     */
    private static final String[] GOAL = { "_id", "from_time", "until_time", "energy_sparziel", "last_update" };

    /**
     * Projection for meter rows; index 2, ht_energy_in_kwh, is compared with the "hte" attributes
     * of the backend answer.
     */
    private static final String[] DATA = { "_id", "time_of_measurement", "ht_energy_in_kwh", "last_update" };

    /**
     * Taken from the application in setUp, so every test works on the same provider instance the
     * app itself uses.
     */
    private MeterDataProvider provider;

    /**
     * Like Runnable but allowed to throw checked exceptions, so backendDown can run socket work
     * and assertions directly.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** Real mode for the user: a fresh session, the account in AccountManager and SessionCache. */
    public static void realMode(String user, String password) throws Exception {
        BaseActivityTest.freshSession();
        // Dropping any current session forces the next provider request to log in again with the
        // account set below.
        WebbackendAdapter.invalidateSession();
        Account account = new Account(user, "com.bravara.isz.account");
        // Stores the password with the account in AccountManager, next to the account name and
        // type.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, password, null);
        SessionCache.setAccount(account);
    }

    /** Stops the stand-in, waits until its kept-alive connections are due for a check, runs the step, starts it again. */
    public static void backendDown(Step step) throws Exception {
        StandIns.backend.stop();
        Thread.sleep(2100);
        try {
            step.run();
        } finally {
            // The restart is in finally, so the backend comes back even when the step fails. It
            // uses the port of the configured host URL, so the app's requests reach it again.
            StandIns.backend.start(URI.create(System.getProperty("isz.backend.host")).getPort());
        }
    }

    /** The stand-in's answer to op for the user's contract, asked with a login of the test's own. */
    public static String answer(String user, String password, String op, String params) throws IOException {
        String host = System.getProperty("isz.backend.host");
        // The body of the login answer is used as the SSO id of every envelope that follows.
        String sso = post(host + "/portal-login/iisz", "username=" + user + "&password=" + password);
        String service = host + "/cockpitwebbackend/services/androidCockpitService";
        // Captures the digits of the first vertragNr element of the login answer; for example
        // "<vertragNr>42<" yields "42".
        Matcher nr = Pattern.compile("<vertragNr>(\\d+)<").matcher(post(service, envelope("login", sso, "")));
        assertTrue(nr.find());
        // params is appended after vertragNr and productType as raw XML, for example the
        // aggregationLevel, startDate and endDate elements of getAggregationsDates.
        return post(service, envelope(op, sso, "<vertragNr>" + nr.group(1) + "</vertragNr><productType>ISZ</productType>" + params));
    }

    /**
     * Builds a SOAP envelope whose body holds one element named op, containing ssoId first and
     * then params unchanged.
     */
    private static String envelope(String op, String sso, String params) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><o:" + op
                + " xmlns:o=\"http://service.cockpit.isz.bravara.com/\"><ssoId>" + sso + "</ssoId>" + params + "</o:" + op
                + "></s:Body></s:Envelope>";
    }

    /**
     * Sending a body turns the request into a POST. getInputStream throws IOException on an error
     * status, so a refused request fails the calling test.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The value of attribute name of the n-th element that has one. */
    public static double attr(String xml, String name, int n) {
        // The leading space keeps a short name from matching the end of a longer one; for example
        // "s" does not match inside hs="1".
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(xml);
        // Calls find n + 1 times, so n = 0 gives the first match and n = 2 the third; each call
        // must succeed.
        for (int i = 0; i <= n; i++) {
            assertTrue(name + " #" + n + " in " + xml, m.find());
        }
        // Long values such as millisecond times are parsed as double and cast back by the caller;
        // this is exact up to 2^53.
        return Double.parseDouble(m.group(1));
    }

    @Before
    public void setUp() {
        provider = ((IszApplication) RuntimeEnvironment.getApplication()).getMeterDataProvider();
    }

    @After
    public void tearDown() {
        // Ends the session after each test, so the next test starts with a fresh login.
        WebbackendAdapter.invalidateSession();
    }

    /**
     * With null args there is no selection. Otherwise the three args fill aggregation level, start
     * and end in milliseconds, both ends inclusive. Rows are always sorted by _id.
     */
    private Cursor query(Uri uri, String[] projection, String[] args, boolean forced) {
        return provider.query(uri, projection, args == null ? null
                : "aggregation_level = ? AND time_of_measurement >= ? and time_of_measurement <= ?", args, "_id", forced);
    }

    /**
     * With no args the query has no selection. It is always forced. Returns the code of the
     * HandlerException, and fails the test if no exception is thrown.
     */
    private int errorOf(Uri uri, String[] projection, String... args) {
        try {
            query(uri, projection, args.length == 0 ? null : args, true).close();
        } catch (HandlerException e) {
            return e.getErrorCode();
        }
        fail("no error");
        // Never reached, because fail throws; it is there only for the compiler.
        return 0;
    }

    private static String day(int fromToday) {
        Calendar c = GermanCalendar.getNewInstance();
        // Midnight in the GermanCalendar zone, fromToday days away. Calendar is lenient, so day 31
        // + 2 rolls over into the next month.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + fromToday, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Returned as a String because it goes straight into the selection arguments.
        return String.valueOf(c.getTimeInMillis());
    }

    @Test
    public void startsTheSessionAndKeepsOnlyTodaysRows() throws Exception {
        realMode("max.mustermann", "sonne123");
        Cursor c = query(SparzielState.CONTENT_URI, GOAL, null, false);
        // the session: an EKP login remembered, the ISZ product of the login answer; the answer parsed into the cache
        assertEquals("EKP", SsoIdManager.getInstance().getLoginTypeFromSharedPreferences());
        assertEquals("ISZ", SessionCache.getIszProduct().getProductType());
        String state = answer("max.mustermann", "sonne123", "getSparzielState", "");
        assertTrue(c.moveToFirst());
        // The "f" attribute of the first element is the goal's start in milliseconds; it is
        // compared with from_time.
        assertEquals((long) attr(state, "f", 0), c.getLong(1));
        assertEquals(attr(state, "s", 0), c.getDouble(3), 0);
        c.close();

        // today's rows are reused: nothing is asked (the stand-in would refuse the ended session)
        StandIns.backend.expireSessions();
        query(SparzielState.CONTENT_URI, GOAL, null, false).close();
        // a forced reload asks; "Not logged in." ends the session; the next request logs in anew
        assertEquals(R.id.err_NotLoggedIn, errorOf(SparzielState.CONTENT_URI, GOAL));
        assertNull(SessionCache.getSsoId());
        query(SparzielState.CONTENT_URI, GOAL, null, false).close();
        assertNotNull(SessionCache.getSsoId());

        // stale rows are reloaded
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A last_update in the year 2000 marks every row stale, and -1 makes a reloaded energy
        // value visible.
        db.execSQL("UPDATE sparziel_state SET energy_sparziel = ?, last_update = ?", new Object[] { -1, "2000-01-01T00:00:00.000Z" });
        c = query(SparzielState.CONTENT_URI, GOAL, null, false);
        assertTrue(c.moveToFirst());
        assertEquals(attr(state, "s", 0), c.getDouble(3), 0);
        // A reload also stamps last_update with the current time.
        assertTrue(DateUtils.isToday(ParserUtils.parseTime(c.getString(4))));
        c.close();

        // daily rows from the filled template; a missing day is reloaded
        String[] days = { "D", day(-5), day(-3) };
        c = query(MeterData.CONTENT_URI, DATA, days, false);
        String rows = answer("max.mustermann", "sonne123", "getAggregationsDates",
                "<aggregationLevel>D</aggregationLevel><startDate>" + days[1] + "</startDate><endDate>" + days[2] + "</endDate>");
        assertEquals(3, c.getCount());
        assertTrue(c.moveToLast());
        // The last row by _id is the third day, so it matches the third "hte" attribute.
        assertEquals(attr(rows, "hte", 2), c.getDouble(2), 0);
        c.close();
        // Deleting the row with the lowest _id leaves a gap in the range, and the next query has
        // to fill it.
        db.execSQL("DELETE FROM meter_data WHERE _id = (SELECT min(_id) FROM meter_data)");
        c = query(MeterData.CONTENT_URI, DATA, days, false);
        assertEquals(3, c.getCount());
        c.close();
    }

    @Test
    public void faultsBecomeErrorCodes() throws Exception {
        // a VIP login is remembered; without a goal the stand-in answers a fault of its own kind
        realMode("erika.musterfrau", "mond456");
        assertEquals(R.id.err_KeinSparzielKonfiguriert, errorOf(SparzielState.CONTENT_URI, GOAL));
        // The SSO id of this login type carries the LGN_ prefix.
        assertTrue(SessionCache.getSsoId().startsWith("LGN_"));
        assertEquals("VIP", SsoIdManager.getInstance().getLoginTypeFromSharedPreferences());
        // other faults, empty answers, an unreachable backend
        String[] co2 = { "_id", "co2_gramm_je_kwh", "last_update" };
        // "X" is no aggregation level the backend accepts, so it fails in processing.
        assertEquals(R.id.err_tech_BackendProcessing, errorOf(MeterData.CONTENT_URI, DATA, "X", day(-1), day(0)));
        // Days after today have no measurements, so the answer is empty.
        assertEquals(R.id.err_EmptyResult, errorOf(MeterData.CONTENT_URI, DATA, "D", day(2), day(3)));
        backendDown(() -> assertEquals(R.id.err_tech_NetworkAccess, errorOf(CO2Factor.CONTENT_URI, co2)));

        // the remembered login type goes with the next login: the EKP user is refused, no session starts
        WebbackendAdapter.invalidateSession();
        Account max = new Account("max.mustermann", "com.bravara.isz.account");
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(max, "sonne123", null);
        SessionCache.setAccount(max);
        assertEquals(R.id.err_SessionNotInitialized, errorOf(CO2Factor.CONTENT_URI, co2));
    }

    @Test
    public void anAnswerCutOffIsAnErrorOnly() throws Exception {
        // Port 0 picks a free port; a backlog of 1 is enough for the single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Reads the request once, then promises 100 bytes of body but sends only four
                    // and closes the socket, so the client reads end of stream too early.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<a/>".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // the client sees the cut
                }
            }).start();
            // Collects every callback in order; exactly one error id and no result are expected.
            List<Object> got = new ArrayList<Object>();
            HttpCommunicator.async(new HttpGet("http://127.0.0.1:" + server.getLocalPort() + "/"), new HttpResponseHandler() {
                public void handleResponse(String result) {
                    got.add(result);
                }

                public void handleError(int resId) {
                    got.add(resId);
                }
            });
            assertEquals(Arrays.asList((Object) R.id.err_tech_NetworkAccess), got);
        }
    }

    @Test
    public void aLoginWaitedForLeavesTheNextOneFree() throws Exception {
        realMode("max.mustermann", "sonne123");
        String[] co2 = { "_id", "co2_gramm_je_kwh", "last_update" };
        // Swallows the runtime failure so that the thread ends and can be joined.
        Runnable request = () -> {
            try {
                query(CO2Factor.CONTENT_URI, co2, null, true).close();
            } catch (RuntimeException e) {
                // a failed login is told to the handler
            }
        };
        // two screens ask while no session runs; the backend takes its time and then drops the first login
        backendDown(() -> {
            int port = URI.create(System.getProperty("isz.backend.host")).getPort();
            // With the backend stopped, a bare socket on its port accepts logins but never answers
            // them.
            ServerSocket slow = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            Thread first = new Thread(request);
            first.start();
            // Blocks until the first thread's login connects.
            Socket login = slow.accept();
            Thread second = new Thread(request);
            second.start();
            // Polls every 20 ms until the second request is parked in initWebbackendSession, which
            // means it waits on the login already running.
            while (!(second.getState() == Thread.State.WAITING && Arrays.toString(second.getStackTrace()).contains("initWebbackendSession"))) {
                Thread.sleep(20);
            }
            // Closing without an answer makes the first login fail while the second one is still
            // waiting.
            login.close();
            slow.close();
            // Each join is capped at 10 seconds, so a request that hangs cannot stall the test.
            first.join(10000);
            second.join(10000);
        });
        // the next request logs in
        Thread next = new Thread(request);
        next.start();
        next.join(10000);
        // Still alive after 10 seconds would mean the new request stayed blocked behind the
        // earlier failed login.
        assertFalse(next.isAlive());
    }
}
