/*
 * Stand-in for the fleet gateway's store (the real gateway is a server that commands vehicles).
 * Holds the data file (stubs/gateway-data.xml, or -Dgateway.data=<file>) as a DOM tree, the open
 * sessions, the moving vehicle positions and the CommonConnector submissions. Calls write into the
 * same tree, so later reads return what was written; load() reads the file again.
 */
package stub.gateway;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Data {
    private static Element root;
    private static long clock;
    private static final Map<String, Element> sessions = new HashMap<>();
    private static final Map<Element, Track> tracks = new HashMap<>();
    private static final List<Map<String, String>> submissions = new ArrayList<>();
    private static final Random random = new Random();

    private Data() {
    }

    /** Reads the data file again and forgets sessions, positions, registrations and submissions. */
    static synchronized void load() {
        String file = System.getProperty("gateway.data", "stubs/gateway-data.xml");
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
                    .getDocumentElement();
            String szClock = attr(root, "clock");
            clock = szClock.isEmpty() || szClock.equals("now") ? System.currentTimeMillis()
                    : utc().parse(szClock).getTime();
        } catch (Exception e) {
            throw new IllegalStateException("gateway data " + file + ": " + e, e);
        }
        sessions.clear();
        tracks.clear();
        submissions.clear();
    }

    public static synchronized Element root() {
        return root;
    }

    /** The data's "now" (ms, UTC) at load time. */
    public static synchronized long clock() {
        return clock;
    }

    // ----------------------------------------------------------------- reading the tree

    /** Direct children of parent named tag, in file order. */
    public static List<Element> list(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** The child of parent named tag whose id attribute equals id (case ignored), or null. */
    public static Element find(Element parent, String tag, String id) {
        for (Element e : list(parent, tag)) {
            if (attr(e, "id").equalsIgnoreCase(id.trim())) {
                return e;
            }
        }
        return null;
    }

    /** Attribute value, "" when absent. */
    public static String attr(Element e, String name) {
        return e.getAttribute(name);
    }

    public static long num(Element e, String name, long def) {
        String v = attr(e, name).trim();
        return v.isEmpty() ? def : Long.parseLong(v);
    }

    public static double dbl(Element e, String name, double def) {
        String v = attr(e, name).trim();
        return v.isEmpty() ? def : Double.parseDouble(v);
    }

    /** Comma-separated attribute as trimmed items; empty items are kept (DevSensor slots). */
    public static String[] items(Element e, String name) {
        String v = attr(e, name);
        if (v.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = v.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public static Element company(Element user) {
        return (Element) user.getParentNode();
    }

    public static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ----------------------------------------------------------------- users and sessions

    /** The user for a login id "user@company" and password, or null. */
    public static synchronized Element login(String loginId, String password) {
        int at = loginId.lastIndexOf('@');
        if (at < 0) {
            return null;
        }
        Element company = find(root, "company", loginId.substring(at + 1));
        Element user = company == null ? null : find(company, "user", loginId.substring(0, at));
        return user != null && attr(user, "password").equals(password) ? user : null;
    }

    /** Opens a new session for user and returns its id. */
    public static synchronized String open(Element user) {
        String id;
        do {
            id = String.format("S%016X", random.nextLong());
        } while (sessions.containsKey(id));
        sessions.put(id, user);
        return id;
    }

    /** The user of a session id, or null. */
    public static synchronized Element session(String id) {
        return sessions.get(id);
    }

    public static synchronized int sessionCount() {
        return sessions.size();
    }

    // ----------------------------------------------------------------- positions

    /** The moving position of a vehicle element, created at its first use. */
    public static synchronized Track track(Element vehicle) {
        Track t = tracks.get(vehicle);
        if (t == null) {
            t = new Track(vehicle, clock);
            tracks.put(vehicle, t);
        }
        return t;
    }

    // ----------------------------------------------------------------- CommonConnector

    /** Parameters of every CommonConnector post since the last load, oldest first. */
    public static synchronized List<Map<String, String>> submissions() {
        return submissions;
    }
}
