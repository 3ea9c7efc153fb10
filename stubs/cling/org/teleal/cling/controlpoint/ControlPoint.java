/* Stand-in for the UPnP library Cling (org.teleal.cling), written for this project: only what the app uses. */
package org.teleal.cling.controlpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.Registry;

/**
 * Sends SSDP searches and retrieves the descriptors of the devices that answer, all on the
 * configuration's executor.
 */
public class ControlPoint {

    private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

    /** Seconds a device may wait before answering; the search listens as long. */
    public static final int MX = 3;

    private final AndroidUpnpServiceConfiguration configuration;
    private final Registry registry;

    public ControlPoint(AndroidUpnpServiceConfiguration configuration, Registry registry) {
        this.configuration = configuration;
        this.registry = registry;
    }

    /**
     * Returns at once; every device answering within MX seconds is retrieved and reported to the
     * registry.
     */
    public void search(final UpnpHeader searchType) {
        // Cling hands the search to its router, which sends it and keeps hearing responses and
        // NOTIFY announcements on its own listeners; this stub hears only answers to its own
        // one-off socket for MX seconds, so later answers and announcements never reach the
        // registry.
        configuration.getDefaultExecutor().execute(new Runnable() {
            public void run() {
                sendSearch(searchType.getString());
            }
        });
    }

    private void sendSearch(String searchTarget) {
        InetSocketAddress target = configuration.getSearchAddress();
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + MX + "\r\n"
                + "ST: " + searchTarget + "\r\n\r\n";
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] data = request.getBytes("US-ASCII");
            socket.send(new DatagramPacket(data, data.length, target));

            long end = System.currentTimeMillis() + MX * 1000L;
            byte[] buffer = new byte[4096];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException ex) {
                    break;
                }
                Map<String, String> headers = parseResponse(new String(packet.getData(), 0, packet.getLength(), "US-ASCII"));
                final String location = headers.get("LOCATION");
                if (location == null) {
                    continue;
                }
                // Each answer carrying LOCATION starts its own retrieval, so a device that answers
                // twice is retrieved twice; Cling skips devices already known to the registry or
                // already being retrieved.
                configuration.getDefaultExecutor().execute(new Runnable() {
                    public void run() {
                        retrieve(location);
                    }
                });
            }
        } catch (IOException ex) {
            log.log(Level.WARNING, "Search for " + searchTarget + " at " + target + " failed", ex);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Headers of a search response, names upper case.
     */
    private static Map<String, String> parseResponse(String message) {
        Map<String, String> headers = new HashMap<String, String>();
        String[] lines = message.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /**
     * Device descriptor first (a failure there is only logged), then the registry hears of the
     * described device, then each service descriptor is read.
     */
    private void retrieve(String location) {
        RemoteDevice device;
        try {
            URL descriptorURL = new URL(location);
            device = configuration.getDeviceDescriptorBinderUDA10()
                    .describe(new RemoteDevice(descriptorURL), fetch(descriptorURL));
        } catch (Exception ex) {
            log.log(Level.WARNING, "Could not retrieve device descriptor " + location, ex);
            return;
        }
        if (!registry.notifyDiscoveryStart(device)) {
            return;
        }
        try {
            for (Service service : device.getServices()) {
                URL serviceURL = new URL(device.getDescriptorURL(), service.getDescriptorURI());
                configuration.getServiceDescriptorBinderUDA10().describe(service, fetch(serviceURL));
            }
        } catch (Exception ex) {
            registry.notifyDiscoveryFailure(device, ex);
        }
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
