/*
 * Stand-in for the smart meters on the local network, written for this project: each device answers
 * SSDP M-SEARCH (one loopback UDP port for all), serves its UPnP device description and, if it is a
 * meter, the meter's HTTP API on http://<address>:80/InstantView/request/..., with readings from a
 * simple household load model.
 */
package standin.meter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Start with {@link #start(int, Device...)}, point "cling.search.address" at
 * {@link #getSearchAddress()}, end with {@link #stop()}.
 */
public class MeterStandIn {

    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    public static final int HTTP_PORT = 80;

    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** METER answers all; SILENT_METER refuses its identification; FOREIGN has no meter API. */
    public enum Kind { METER, SILENT_METER, FOREIGN }

    public static class Device {
        public final Kind kind;
        public final String address;
        public final String manufacturer;

        public Device(Kind kind, String address, String manufacturer) {
            this.kind = kind;
            this.address = address;
            this.manufacturer = manufacturer;
        }

        public String getUdn() {
            return "uuid:standin-" + address.replace('.', '-');
        }

        /** Meter number derived from the address, e.g. "1SIM0127000002". */
        public String getMeterId() {
            String[] octets = address.split("\\.");
            return String.format("1SIM%04d%03d%03d", Integer.parseInt(octets[0]), Integer.parseInt(octets[2]),
                    Integer.parseInt(octets[3]));
        }

        /**
         * Household load at the given second: base load, fridge cycle, morning and evening use,
         * appliance bursts and a little noise, all fixed by address and time.
         */
        public long getWatts(long timeMillis) {
            int seed = Math.floorMod(address.hashCode() * 0x45D9F3B, 1000);
            long s = Math.floorDiv(timeMillis, 1000L);
            double w = 60 + seed % 80;
            if (Math.floorMod(s + seed, 1500L) < 600) {
                w += 95;
            }
            long hour = Math.floorMod(Math.floorDiv(timeMillis + BERLIN.getOffset(timeMillis), 3600000L), 24L);
            if (hour >= 6 && hour < 8) {
                w += 250;
            } else if (hour >= 18 && hour < 23) {
                w += 400;
            }
            if (Math.floorMod(s / 60 + seed, 97L) < 4) {
                w += 1800;
            }
            long h = (s * 0x9E3779B97F4A7C15L) ^ seed;
            h ^= h >>> 29;
            return Math.round(w + Math.floorMod(h, 31L) - 15);
        }
    }

    public static Device meter(String address, String designation) {
        return new Device(Kind.METER, address, designation);
    }

    public static Device silentMeter(String address, String designation) {
        return new Device(Kind.SILENT_METER, address, designation);
    }

    public static Device foreign(String address, String manufacturer) {
        return new Device(Kind.FOREIGN, address, manufacturer);
    }

    private final List<Device> devices;
    private final DatagramSocket ssdpSocket;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    private MeterStandIn(int ssdpPort, List<Device> devices) throws IOException {
        this.devices = devices;
        ssdpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ssdpPort));
    }

    /** ssdpPort 0 picks a free port. */
    public static MeterStandIn start(int ssdpPort, Device... devices) throws IOException {
        final MeterStandIn standIn = new MeterStandIn(ssdpPort, Arrays.asList(devices));
        try {
            for (final Device device : devices) {
                HttpServer server = HttpServer.create(new InetSocketAddress(device.address, HTTP_PORT), 0);
                server.createContext("/", new HttpHandler() {
                    public void handle(HttpExchange exchange) throws IOException {
                        standIn.answer(device, exchange);
                    }
                });
                server.start();
                standIn.servers.add(server);
            }
        } catch (IOException ex) {
            standIn.stop();
            throw ex;
        }
        Thread responder = new Thread(new Runnable() {
            public void run() {
                standIn.respond();
            }
        }, "MeterStandIn-SSDP");
        responder.setDaemon(true);
        responder.start();
        return standIn;
    }

    /** "host:port" of the SSDP responder. */
    public String getSearchAddress() {
        return ssdpSocket.getLocalAddress().getHostAddress() + ":" + ssdpSocket.getLocalPort();
    }

    public void stop() {
        ssdpSocket.close();
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** One answer per device whose type the search target names. */
    private void respond() {
        byte[] buffer = new byte[4096];
        while (!ssdpSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdpSocket.receive(packet);
                Map<String, String> headers = new HashMap<String, String>();
                String[] lines = new String(packet.getData(), 0, packet.getLength(), "US-ASCII").split("\r?\n");
                for (String line : lines) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
                    }
                }
                // Only a search target exactly equal to DEVICE_TYPE gets an answer, and the MAN
                // and MX headers are not read. Under the UPnP Device Architecture, a device also
                // answers ssdp:all and upnp:rootdevice searches, and it spreads its replies over a
                // random delay of up to MX seconds.
                if (!lines[0].startsWith("M-SEARCH") || !DEVICE_TYPE.equals(headers.get("ST"))) {
                    continue;
                }
                for (Device device : devices) {
                    String response = "HTTP/1.1 200 OK\r\n"
                            + "CACHE-CONTROL: max-age=1800\r\n"
                            + "EXT:\r\n"
                            + "LOCATION: http://" + device.address + ":" + HTTP_PORT + "/description.xml\r\n"
                            + "SERVER: Linux/3.0 UPnP/1.0 MeterStandIn/1.0\r\n"
                            + "ST: " + DEVICE_TYPE + "\r\n"
                            + "USN: " + device.getUdn() + "::" + DEVICE_TYPE + "\r\n\r\n";
                    byte[] data = response.getBytes("US-ASCII");
                    ssdpSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException ex) {
                if (!ssdpSocket.isClosed()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void answer(Device device, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean meter = device.kind != Kind.FOREIGN;
        if ("/description.xml".equals(path)) {
            send(exchange, 200, "text/xml", description(device));
        } else if (!meter && "/l3f.xml".equals(path)) {
            send(exchange, 200, "text/xml", XML + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>"
                    + "<action><name>GetDefaultConnectionService</name></action>"
                    + "<action><name>SetDefaultConnectionService</name></action>"
                    + "</actionList><serviceStateTable/></scpd>");
        } else if (meter && "/InstantView/".equals(path)) {
            // The meter's own web page; its description also names it as SCPDURL.
            send(exchange, 200, "text/html", "<html><head><title>" + device.getMeterId() + "</title></head><body>"
                    + device.manufacturer + ": " + device.getWatts(System.currentTimeMillis()) + " W</body></html>");
        } else if (meter && "/InstantView/request/getIdentification.html".equals(path)) {
            if (device.kind == Kind.SILENT_METER) {
                send(exchange, 503, "text/plain", "");
            } else {
                send(exchange, 200, "text/xml",
                        XML + "<identification><id><meter>" + device.getMeterId() + "</meter></id></identification>");
            }
        } else if (meter && "/InstantView/request/getPowerProfile.html".equals(path)) {
            powerProfile(device, exchange);
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    private static String description(Device device) {
        String service = device.kind == Kind.FOREIGN ? "/l3f.xml" : "/InstantView/";
        return XML + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>" + (device.kind == Kind.FOREIGN ? "Router " : "Zaehler ") + device.address
                + "</friendlyName>"
                + "<manufacturer>" + device.manufacturer + "</manufacturer>"
                + "<modelName>" + (device.kind == Kind.FOREIGN ? "Router" : "Zaehlermodul") + "</modelName>"
                + "<UDN>" + device.getUdn() + "</UDN>"
                + "<serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:Layer3Forwarding:1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:L3Forwarding1</serviceId>"
                + "<SCPDURL>" + service + "</SCPDURL><controlURL>/control</controlURL><eventSubURL>/event</eventSubURL>"
                + "</service></serviceList>"
                + "<presentationURL>http://" + device.address + "/InstantView/</presentationURL>"
                + "</device></root>";
    }

    /**
     * n readings one second apart from ts (yyMMddHHmmss, German time), or from now without ts;
     * seconds still in the future have no reading yet.
     */
    private static void powerProfile(Device device, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (exchange.getRequestURI().getQuery() != null) {
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        SimpleDateFormat tsFormat = new SimpleDateFormat("yyMMddHHmmss");
        tsFormat.setTimeZone(BERLIN);
        long now = System.currentTimeMillis();
        long start;
        int n;
        try {
            start = query.containsKey("ts") ? tsFormat.parse(query.get("ts")).getTime() : now / 1000 * 1000;
            n = query.containsKey("n") ? Integer.parseInt(query.get("n")) : 1;
        } catch (ParseException | NumberFormatException ex) {
            send(exchange, 400, "text/plain", "Bad request: " + ex.getMessage());
            return;
        }
        StringBuilder body = new StringBuilder(XML).append("<powerProfile>");
        for (int i = 0; i < n && start + i * 1000L <= now; i++) {
            long t = start + i * 1000L;
            body.append("<values><v>").append(device.getWatts(t)).append("</v><startts>")
                    .append(tsFormat.format(new Date(t))).append("</startts></values>");
        }
        send(exchange, 200, "text/xml", body.append("</powerProfile>").toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
