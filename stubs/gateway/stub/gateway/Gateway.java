/*
 * Stand-in for the fleet gateway, the SOAP 1.1 server (ASMX) that JWebService talks to; the real
 * one commands vehicles. Serves on the address that the hosts file gives gateway-hk.example
 * (127.0.0.1 in stubs/hosts), ports 8745 and 8028, paths /Desktopwidget.asmx,
 * /DesktopWidget.asmx, /Sysadmindesktopwidget.asmx and /SFAppGateway/DesktopWidget.asmx; the host
 * names the app uses map to that address through the same file. Also answers CommonConnector's multipart
 * posts on /CommonConnector, and serves the app's update package on port 80 (AppDownload). Starts the
 * DVR video server stand-in (DvrServer) with it.
 *
 * A call is dispatched on the local name of the SOAP body's first element to the public static
 * method of that name, taking a Call and returning a String, in one of the classes listed in CALLS.
 * The returned XML goes inside <{Function}Response xmlns="{request namespace}">; "" means "no
 * record", which the client reads as null. To add a SOAP function, add such a method to the class
 * of its area, or add a new class to CALLS. All answers come from the data file (see Data).
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.gateway.Gateway
 * or:  java -cp target/test-classes stub.gateway.Gateway [data file]
 */
package stub.gateway;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Gateway {
    /** The address that stubs/hosts gives the gateway's host names (127.0.0.1; another loopback address where a run passes its own hosts file). */
    public static final String HOST = "gateway-hk.example";
    /** 80: the update package download (http://service-gw.example/GpsAppDownload/GpsApp.apk). */
    public static final int[] PORTS = {8745, 8028, 80};
    public static final List<String> SOAP_PATHS = Arrays.asList("/Desktopwidget.asmx", "/DesktopWidget.asmx",
            "/Sysadmindesktopwidget.asmx", "/SFAppGateway/DesktopWidget.asmx");
    public static final String CONNECTOR_PATH = "/CommonConnector";
    /** CommonConnector's server URL (preference CommonConnector-ServerUrl). */
    public static final String CONNECTOR_URL = "http://gateway-hk.example:8745" + CONNECTOR_PATH;

    /** Classes whose public static String f(Call) methods are the SOAP functions, one class per area. */
    static final Class<?>[] CALLS = {AccountCalls.class, FleetCalls.class, ZoneCalls.class, CommandCalls.class,
            HistoryCalls.class, AlertCalls.class, DailyCalls.class, MaintainCalls.class};

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
    private static List<HttpServer> servers;
    private static Map<String, Method> functions;
    private static boolean verbose;

    private Gateway() {
    }

    /** Loads the data and starts serving; later calls do nothing (one gateway per JVM). */
    public static synchronized void start() throws IOException {
        if (servers != null) {
            return;
        }
        functions = findFunctions();
        Data.load();
        List<HttpServer> started = new ArrayList<>();
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
            server.createContext("/", Gateway::serve);
            server.start();
            started.add(server);
        }
        servers = started;
        DvrServer.start();
    }

    /** Reloads the data file: forgets sessions, writes, positions and submissions (for tests). */
    public static void reset() {
        Data.load();
        DvrServer.reset();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("gateway.data", args[0]);
        }
        verbose = true;
        start();
        System.out.println("Gateway stand-in on " + HOST + " ports " + Arrays.toString(PORTS) + ", paths "
                + SOAP_PATHS + " and " + CONNECTOR_PATH + ", data " + System.getProperty("gateway.data",
                "stubs/gateway-data.xml") + ", functions " + functions.keySet());
        Thread.currentThread().join();
    }

    private static Map<String, Method> findFunctions() {
        Map<String, Method> result = new HashMap<>();
        for (Class<?> k : CALLS) {
            for (Method m : k.getDeclaredMethods()) {
                if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() == String.class
                        && Arrays.equals(m.getParameterTypes(), new Class<?>[] {Call.class})) {
                    if (result.put(m.getName(), m) != null) {
                        throw new IllegalStateException("SOAP function " + m.getName() + " defined twice");
                    }
                }
            }
        }
        return result;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(CONNECTOR_PATH)) {
                ConnectorAction.serve(ex);
            } else if (ex.getRequestMethod().equals("GET") && AppDownload.find(path) != null) {
                AppDownload.serve(ex, AppDownload.find(path));
            } else if (!SOAP_PATHS.contains(path) || !ex.getRequestMethod().equals("POST")) {
                send(ex, 404, "text/plain", "Not found");
            } else {
                soap(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/xml; charset=utf-8", fault(e.toString()));
        } finally {
            ex.close();
        }
    }

    private static void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
        Element fn = firstElement(firstElement(envelope, "Body"), null);
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = fn.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(n.getLocalName(), n.getTextContent());
            }
        }
        String name = fn.getLocalName();
        String namespace = fn.getNamespaceURI() == null ? "" : fn.getNamespaceURI();
        Method m = functions.get(name);
        if (verbose) {
            System.out.println(ex.getRequestURI().getPath() + " " + name + (m == null ? " (unknown)" : ""));
        }
        if (m == null) {
            send(ex, 500, "text/xml; charset=utf-8", fault("Unknown function " + name));
            return;
        }
        String content;
        try {
            synchronized (Data.class) {
                content = (String) m.invoke(null, new Call(name, namespace, params));
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        send(ex, 200, "text/xml; charset=utf-8", ENVELOPE + "<" + name + "Response xmlns=\"" + namespace + "\">"
                + content + "</" + name + "Response></soap:Body></soap:Envelope>");
    }

    /** The first child element of parent, with the given local name (any when null). */
    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + (localName == null ? "function" : localName) + " element");
    }

    private static String fault(String message) {
        return ENVELOPE + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.text(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
