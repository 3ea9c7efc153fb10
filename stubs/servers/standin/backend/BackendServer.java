/*
 * Stand-in for the cockpit web backend, written for this project (the real one cannot be had):
 * the login servlet (POST /portal-login/iisz) and the SOAP service
 * (POST /cockpitwebbackend/services/androidCockpitService) on loopback, answering the app's req_*
 * templates from the data in BackendData. SOAP faults come with HTTP status 200, because the app
 * reads them from the body (HttpCommunicator hands on bodies of status 200 only).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.backend.BackendData.Contract;
import standin.backend.BackendData.Fault;
import standin.backend.BackendData.User;

public class BackendServer {

    public static final String LOGIN_PATH = "/portal-login/iisz";

    public static final String SERVICE_PATH = "/cockpitwebbackend/services/androidCockpitService";

    private static final String NS = "http://service.cockpit.isz.bravara.com/";

    private final BackendData data = new BackendData();

    /** SSO id to user name; an id missing here is unknown or expired. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    /** SSO id to the time its session ends: a lifetime of standin.session.seconds (eight hours by default). */
    private final Map<String, Long> sessionEnds = new ConcurrentHashMap<String, Long>();

    private final SecureRandom random = new SecureRandom();

    private HttpServer server;

    private ExecutorService executor;

    /** Starts on 127.0.0.1 at the port (0 = a free one) and returns the base URL, e.g. http://127.0.0.1:8089. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LOGIN_PATH, this::login);
        server.createContext(SERVICE_PATH, this::service);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds a user (login type VIP or EKP) with one ISZ contract without savings goal; returns its number. */
    public String addUser(String username, String password, String loginType) {
        return data.addUser(username, password, loginType).vertragNr;
    }

    /** Ends every SSO session; the next SOAP request answers "Not logged in.". */
    public void expireSessions() {
        sessions.clear();
    }

    /** Form fields username, password and optional logintype; answers the SSO id or 401. */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        User user = data.authenticate(form.get("username"), form.get("password"), form.get("logintype"));
        if (user == null) {
            send(ex, 401, "text/plain; charset=UTF-8", "Benutzername oder Passwort falsch");
            return;
        }
        StringBuilder ssoId = new StringBuilder("VIP".equals(user.loginType) ? "LGN_" : "");
        for (int i = 0; i < 16; i++) {
            ssoId.append(String.format("%02x", random.nextInt(256)));
        }
        sessions.put(ssoId.toString(), user.name);
        sessionEnds.put(ssoId.toString(), System.currentTimeMillis() + Long.getLong("standin.session.seconds", 8 * 3600) * 1000);
        send(ex, 200, "text/plain; charset=UTF-8", ssoId.toString());
    }

    private void service(HttpExchange ex) throws IOException {
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element op = firstChild(firstChild(envelope, "Body"), null);
            Map<String, String> params = new HashMap<String, String>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent().trim());
                }
            }
            answer = "<ns2:" + op.getLocalName() + "Response xmlns:ns2=\"" + NS + "\">"
                    + answer(op.getLocalName(), params) + "</ns2:" + op.getLocalName() + "Response>";
        }
        catch (Fault f) {
            answer = fault("soap:Server", f.getMessage());
        }
        catch (Exception e) {
            answer = fault("soap:Client", "Request nicht lesbar: " + e.getMessage());
        }
        send(ex, 200, "text/xml; charset=UTF-8", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + answer + "</soap:Body></soap:Envelope>");
    }

    /** The payload of the answer to the operation, computed from the data. */
    private String answer(String op, Map<String, String> p) {
        if (p.get("ssoId") != null && sessionEnds.getOrDefault(p.get("ssoId"), 0L) < System.currentTimeMillis()) {
            sessions.remove(p.get("ssoId"));
        }
        String userName = p.get("ssoId") == null ? null : sessions.get(p.get("ssoId"));
        if (userName == null) {
            throw new Fault("Not logged in.");
        }
        User user = data.user(userName);
        StringBuilder sb = new StringBuilder();
        if ("login".equals(op)) {
            for (Contract c : user.contracts) {
                sb.append("<return>").append(el("vertragNr", c.vertragNr)).append(el("kennung", c.kennung))
                        .append("<address>").append(el("email", c.email)).append(el("mobiltelefon", c.mobiltelefon))
                        .append("</address>");
                for (String[] meter : c.meters) {
                    sb.append("<meters>").append(el("meterId", meter[0])).append(el("meterType", meter[1]))
                            .append("</meters>");
                }
                sb.append("</return>");
            }
            return sb.toString();
        }
        Contract c = BackendData.contract(user, p.get("vertragNr"), p.get("productType"));
        switch (op) {
            case "getAggregationsDates": {
                String level = p.get("aggregationLevel");
                for (double[] r : BackendData.aggregations(c, level.charAt(0), Long.parseLong(p.get("startDate")),
                        Long.parseLong(p.get("endDate")))) {
                    sb.append("<a ist=\"").append((long) r[0]).append("\" it=\"").append(level)
                            .append("\" hte=\"").append(num(r[1])).append("\" nte=\"").append(num(r[2]))
                            .append("\" htc=\"").append(num(r[3])).append("\" ntc=\"").append(num(r[4]))
                            .append("\" gpc=\"").append(num(r[5])).append("\"/>");
                }
                break;
            }
            case "getForecast": {
                String level = p.get("aggregationLevel");
                for (double[] r : BackendData.forecast(c, level.charAt(0), Long.parseLong(p.get("startDate")),
                        Long.parseLong(p.get("endDate")))) {
                    sb.append("<f ist=\"").append((long) r[0]).append("\" a=\"").append(level)
                            .append("\" v=\"").append(num(r[1])).append("\" c=\"").append(num(r[2])).append("\"/>");
                }
                break;
            }
            case "getCO2Factor": {
                long[] f = data.co2Factor();
                sb.append("<c g=\"").append(f[2]).append("\" f=\"").append(f[0]).append("\" u=\"").append(f[1])
                        .append("\"/>");
                break;
            }
            case "getMaxPowerCurrentMonth": {
                long[] max = BackendData.maxPowerCurrentMonth(c);
                if (max != null) {
                    sb.append("<p t=\"").append(max[0]).append("\" v=\"").append(max[1]).append("\"/>");
                }
                break;
            }
            case "getSparzielState": {
                double[] s = BackendData.goalState(c);
                return "<return f=\"" + (long) s[0] + "\" u=\"" + (long) s[1] + "\" a=\"" + num(s[2]) + "\" e=\""
                        + num(s[3]) + "\" s=\"" + num(s[4]) + "\"/>";
            }
            case "setSparzielConfiguration":
                BackendData.setGoal(c, Double.parseDouble(p.get("valueInKwh")), Long.parseLong(p.get("startDate")),
                        Long.parseLong(p.get("endDate")));
                return "";
            default:
                throw new Fault("Unbekannte Operation " + op);
        }
        return "<return>" + sb + "</return>";
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Element " + (localName == null ? "" : localName) + " fehlt");
    }

    private static String fault(String code, String message) {
        return "<soap:Fault><faultcode>" + code + "</faultcode>" + el("faultstring", message) + "</soap:Fault>";
    }

    private static String el(String name, String text) {
        String escaped = String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static String num(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
