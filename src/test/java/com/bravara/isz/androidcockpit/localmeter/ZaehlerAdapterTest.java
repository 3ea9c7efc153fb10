/*
 * Exercises ZaehlerAdapter against meter devices started through StandIns and MeterStandIn, and
 * against a local HttpServer whose reply body each step sets. An adapter is built from an address,
 * then initIdentificationDetails fetches the meter id and splits the colon-separated designation.
 * toString, getMeterId and the parcel copy reflect that state, so identification has to come
 * before those checks. getAktuelleLeistung returns a PowerProfile of time and watts, with -1 watts
 * whenever no usable reading comes back, and ping reports whether the device answers.
 */
package com.bravara.isz.androidcockpit.localmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bravara.isz.androidcockpit.localmeter.ZaehlerAdapterInterface.PowerProfile;
import com.bravara.isz.androidcockpit.start.StandIns;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.meter.MeterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZaehlerAdapterTest {

    /** Identification, current reading, reading at a time, -1 for a time without reading, ping. */
    @Test
    public void readsTheMeterOverHttp() throws Exception {
        // Both start calls run before any adapter request. The device returned by
        // MeterStandIn.meter is used only to compute the watts the adapter should report.
        StandIns.start(RuntimeEnvironment.getApplication());
        StandIns.startMeters(RuntimeEnvironment.getApplication());
        MeterStandIn.Device device = MeterStandIn.meter("127.0.0.2", "yello:wiki2std:Strom");
        ZaehlerAdapter meter = new ZaehlerAdapter("127.0.0.2");
        meter.initIdentificationDetails("yello:wiki2std:Strom");
        // toString gives the meter id followed by the designation's last part in parentheses.
        assertEquals("1SIM0127000002 (Strom)", meter.toString());

        long now = System.currentTimeMillis();
        PowerProfile current = meter.getAktuelleLeistung();
        // A current reading carries the device's own time, so the test checks only that it is
        // within 5 s of the clock, and compares the watts at exactly that time.
        assertTrue(Math.abs(current.mTimeOfMeasurement - now) < 5000);
        assertEquals(device.getWatts(current.mTimeOfMeasurement), current.mWirkleistungInWatt);

        // Rounds now down to a whole second and goes back one hour, e.g. 1 000 000 123 456 ms
        // becomes 999 996 523 000; the next assertion needs the returned time to equal the
        // requested one exactly.
        long earlier = now / 1000 * 1000 - 3600000;
        PowerProfile past = meter.getAktuelleLeistung(earlier);
        assertEquals(earlier, past.mTimeOfMeasurement);
        assertEquals(device.getWatts(earlier), past.mWirkleistungInWatt);

        // A time an hour ahead has no reading: the requested time is echoed back unchanged while
        // the watts are -1.
        PowerProfile future = meter.getAktuelleLeistung(now + 3600000);
        assertEquals(now + 3600000, future.mTimeOfMeasurement);
        assertEquals(-1, future.mWirkleistungInWatt);
        assertTrue(meter.ping());

        // the meter travels in intents and saved state as a Parcelable
        Parcel parcel = Parcel.obtain();
        // Writes the adapter, rewinds to position 0, then reads it back through CREATOR; without
        // rewinding, the read would start at the end of the data.
        meter.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ZaehlerAdapter copy = ZaehlerAdapter.CREATOR.createFromParcel(parcel);
        // The copy keeps the id, the purpose, the address and the designation's middle part, which
        // getZaehlertypKuerzel returns.
        assertEquals("1SIM0127000002 (Strom)@127.0.0.2 wiki2std", copy + "@" + copy.getMeterIpAddress() + " " + copy.getZaehlertypKuerzel());
    }

    /** Devices that do not answer as meters: failed identification, -1 readings, no ping. */
    @Test
    public void unansweredRequests() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        StandIns.startMeters(RuntimeEnvironment.getApplication());
        // This address answers, but not as a meter, so identification stores the failure marker as
        // the id and readings give -1.
        ZaehlerAdapter foreign = new ZaehlerAdapter("127.0.0.4");
        foreign.initIdentificationDetails("yello:wiki2std:Strom");
        assertEquals("identificationRequestFailed", foreign.getMeterId());
        assertEquals(-1, foreign.getAktuelleLeistung().mWirkleistungInWatt);
        assertFalse(foreign.ping());

        // Nothing answers at this address; a reading for a given time is -1 as well, with no
        // identification done first.
        ZaehlerAdapter absent = new ZaehlerAdapter("127.0.0.9");
        assertEquals(-1, absent.getAktuelleLeistung(1000L).mWirkleistungInWatt);
        assertFalse(absent.ping());

        // a designation of another shape keeps the id but sets no parts
        ZaehlerAdapter meter = new ZaehlerAdapter("127.0.0.3");
        // With only two colon-separated parts the id is still fetched, but the company part stays
        // null.
        meter.initIdentificationDetails("enbw:wiki1std");
        assertEquals("1SIM0127000003", meter.getMeterId());
        assertNull(meter.getGesellschaftskuerzel());
    }

    /** Parsing of the meter's answers: first id and value win, an invalid value is -1, an invalid time drops the answer. */
    @Test
    public void parsesAnswers() throws Exception {
        // A one-element array lets the handler lambda, which needs an effectively final variable,
        // read whatever body the test set before each request.
        final String[] body = new String[1];
        // Port 0 lets the system pick a free port, which the adapter address then carries after a
        // colon.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] data = body[0].getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body is written and
            // the exchange is closed.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        try {
            ZaehlerAdapter meter = new ZaehlerAdapter("127.0.0.1:" + server.getAddress().getPort());
            // There are two id blocks: the first meter element wins, giving A1, and the x element
            // is ignored.
            body[0] = "<r><id>\n <meter>A1</meter>\n <x>B</x></id><id><meter>A2</meter></id></r>";
            meter.initIdentificationDetails("enbw:wiki2pv:Solarthermie");
            assertEquals("A1 (Solarthermie)", meter.toString());
            // With no meter element at all, the id becomes the failure marker while the purpose
            // from the new designation is still set.
            body[0] = "<r><id><x>A3</x></id></r>";
            meter.initIdentificationDetails("enbw:wiki2pv:Gas");
            assertEquals("identificationRequestFailed (Gas)", meter.toString());

            // Only the first values block counts: its v is not a number, so the watts are -1, but
            // its startts is still parsed into the measurement time; the second block's 7 is never
            // used.
            body[0] = "<p><values>\n <v>x</v>\n <startts>110315120000</startts>\n</values><values><v>7</v></values></p>";
            PowerProfile invalid = meter.getAktuelleLeistung();
            assertEquals(-1, invalid.mWirkleistungInWatt);
            assertEquals(1300186800000L, invalid.mTimeOfMeasurement);
            body[0] = "<p><values><v>412</v><startts>110315120001</startts></values><values><v>7</v></values></p>";
            // A valid first block is returned as it stands, even though the requested time 5
            // differs from its startts.
            assertEquals(412, meter.getAktuelleLeistung(5L).mWirkleistungInWatt);
            body[0] = "<p><values><v>412</v><startts>15.03.2011</startts></values></p>";
            // A startts in another format makes the whole answer unusable, so the watts are -1.
            assertEquals(-1, meter.getAktuelleLeistung(5L).mWirkleistungInWatt);
        } finally {
            // stop(0) ends the server without waiting; it sits in finally so a failed assertion
            // does not leave the server running.
            server.stop(0);
        }
    }

    /** Only "company:type:purpose" with known parts, in their exact case, is a smart meter. */
    @Test
    public void designationRules() {
        assertTrue(ZaehlerAdapter.isIntelligenterStromzaehler("enbw:wiki2pv:Photovoltaik_Einspeisung"));
        assertFalse(ZaehlerAdapter.isIntelligenterStromzaehler(null));
        // A name without any colons is rejected.
        assertFalse(ZaehlerAdapter.isIntelligenterStromzaehler("Example Networks"));
        // Each of these three differs from an accepted designation in one part only: a capital
        // letter in the first part, an unknown type, and the purpose in lower case.
        assertFalse(ZaehlerAdapter.isIntelligenterStromzaehler("Yello:wiki2std:Strom"));
        assertFalse(ZaehlerAdapter.isIntelligenterStromzaehler("yello:wiki3std:Strom"));
        assertFalse(ZaehlerAdapter.isIntelligenterStromzaehler("yello:wiki2std:strom"));
    }
}
