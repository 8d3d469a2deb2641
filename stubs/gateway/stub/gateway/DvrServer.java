/*
 * Stand-in for the DVR video server (a CMS web API that commands the video recorders in the
 * vehicles), started with the gateway. Serves on the address that the hosts file gives
 * dvr.example: port 6604 (DvrPort in the users' configuration) answers the
 * /StandardApiAction_*.action calls with JSON, port 6605 the video SDK's recording search
 * (/sdk/searchFile, see com.babelstar.gviewer.NetClient) with lines "chn,begSec,endSec,fileName,fileLen",
 * and port 6611 the files (/3/5?FPATH=..&FOFFSET=..&FLENGTH=..): snapshots and recordings.
 *
 * Its data are the dvrAccount elements of the gateway data (see Data): the account (id =
 * "<company>_GPS", password), its devices (id, lic = the vehicle licence, channels, online, video
 * loss bits, version, disks, GPS state) and their recordings (channel, day, begin and end seconds,
 * length). A login opens a session (jsession); the other calls need one and see the devices of its
 * account only. A capture adds a snapshot (a small PNG drawn here) that port 6611 then serves.
 */
package stub.gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Three HTTP servers on HOST share one wrapper, serve, which runs the handler under the Data.class
 * lock that reset and logins take, replies 200 with its string or 500 with the exception text, and
 * sends nothing for null. A login checks the account's password, logs "account code" and maps a
 * random 16-hex-digit jsession to the account, whose devices later API actions search. The search
 * port needs no session and takes the first matching device of any account. Recording days count
 * daysAgo back from Data.clock(); the file port matches a /record/ path by rebuilding each
 * recording's name, then serves len bytes repeating that path, or a stored snapshot, cut by
 * FOFFSET and FLENGTH.
 */
public final class DvrServer {
    public static final String HOST = "dvr.example";
    public static final int API_PORT = 6604;
    public static final int SEARCH_PORT = 6605;
    public static final int FILE_PORT = 6611;

    /** Result codes of the API: 0 success, else the reason. */
    private static final int OK = 0, NO_ACTION = 1, NO_ACCOUNT = 2, BAD_PASSWORD = 3, NO_SESSION = 5, NO_DEVICE = 13, OFFLINE = 23;

    private static final Map<String, Element> sessions = new HashMap<>();
    private static final Map<String, byte[]> snapshots = new LinkedHashMap<>();
    private static final List<String> logins = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean started;

    private DvrServer() {
    }

    /** Serves on the three ports (once per JVM); the data are the gateway's (Data). */
    static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        serve(API_PORT, DvrServer::api);
        serve(SEARCH_PORT, DvrServer::search);
        serve(FILE_PORT, DvrServer::file);
        started = true;
    }

    /** Forgets sessions, snapshots and logins (the gateway data are reloaded by Gateway.reset). */
    public static void reset() {
        synchronized (Data.class) {
            sessions.clear();
            snapshots.clear();
            logins.clear();
        }
    }

    /** Every login since the last reset, oldest first: "account result" (0 = session opened). */
    public static List<String> logins() {
        synchronized (Data.class) {
            return new ArrayList<>(logins);
        }
    }

    private interface Handler {
        String handle(HttpExchange ex, Map<String, String> q) throws Exception;
    }

    private static void serve(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", ex -> {
            try {
                String body;
                synchronized (Data.class) {
                    body = handler.handle(ex, query(ex));
                }
                if (body != null) {
                    Gateway.send(ex, 200, port == API_PORT ? "application/json" : "text/plain; charset=utf-8", body);
                }
            } catch (Exception e) {
                Gateway.send(ex, 500, "text/plain", e.toString());
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    // ----------------------------------------------------------------- web API (port 6604)

    private static String api(HttpExchange ex, Map<String, String> q) {
        String action = ex.getRequestURI().getPath().replaceFirst("^/StandardApiAction_(\\w+)\\.action$", "$1");
        if (action.equals("login")) {
            Element account = Data.find(Data.root(), "dvrAccount", q.getOrDefault("account", ""));
            int code = account == null ? NO_ACCOUNT
                    : Data.attr(account, "password").equals(q.getOrDefault("password", "")) ? OK : BAD_PASSWORD;
            logins.add(q.getOrDefault("account", "") + " " + code);
            if (code != OK) {
                return result(code, "");
            }
            String id = String.format("%016X", random.nextLong());
            sessions.put(id, account);
            return result(OK, ",\"jsession\":" + str(id));
        }
        Element account = sessions.get(q.getOrDefault("jsession", ""));
        if (account == null) {
            return result(NO_SESSION, "");
        }
        List<Element> devices = Data.list(account, "dvrDevice");
        StringBuilder list = new StringBuilder();
        switch (action) {
            case "queryUserVehicle":
                for (Element d : devices) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"nm\":").append(str(Data.attr(d, "lic")))
                            .append(",\"dl\":[{\"id\":").append(str(Data.attr(d, "id")))
                            .append(",\"cn\":").append(str(Data.attr(d, "channels")))
                            .append(",\"cc\":").append(Data.items(d, "channels").length).append("}]}");
                }
                return result(OK, ",\"vehicles\":[" + list + "]");
            case "getDeviceOlStatus":
                for (Element d : devices) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"vid\":").append(str(Data.attr(d, "lic")))
                            .append(",\"did\":").append(str(Data.attr(d, "id")))
                            .append(",\"online\":").append(Data.num(d, "online", 0)).append("}");
                }
                return result(OK, ",\"onlines\":[" + list + "]");
            default:
                break;
        }
        Element device = device(account, q.containsKey("DevIDNO") ? q.get("DevIDNO") : q.getOrDefault("devIdno", ""));
        if (device == null) {
            return result(NO_DEVICE, "");
        }
        switch (action) {
            case "capturePicture":
                int chn = (int) number(q.get("Chn"), -1);
                if (Data.num(device, "online", 0) != 1) {
                    return result(OFFLINE, "");
                }
                if (chn < 0 || chn >= Data.items(device, "channels").length) {
                    return result(NO_DEVICE, "");
                }
                String path = "/snapshot/" + Data.attr(device, "id") + "_CH" + (chn + 1) + "_" + (snapshots.size() + 1) + ".png";
                byte[] png = picture(Data.attr(device, "lic") + " CH" + (chn + 1), snapshots.size());
                snapshots.put(path, png);
                return result(OK, ",\"FILESTIME\":" + str(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        + ",\"FLENGTH\":" + png.length + ",\"FOFFSET\":0,\"FPATH\":" + str(path));
            case "getVideoFileInfo":
                String host = "http://" + HOST + ":" + FILE_PORT;
                for (Element r : recordings(device, q.get("YEAR"), q.get("MON"), q.get("DAY"), q.get("CHN"), q.get("BEG"), q.get("END"))) {
                    String fpath = "/record/" + fileName(device, r);
                    String file = "/3/5?Type=2&FLENGTH=" + Data.num(r, "len", 0) + "&FOFFSET=0&MTYPE=1&FPATH=" + fpath;
                    list.append(list.length() == 0 ? "" : ",").append("{\"devIdno\":").append(str(Data.attr(device, "id")))
                            .append(",\"chn\":").append(Data.num(r, "chn", 0))
                            .append(",\"beg\":").append(Data.num(r, "beg", 0)).append(",\"end\":").append(Data.num(r, "end", 0))
                            .append(",\"file\":").append(str(fpath)).append(",\"len\":").append(Data.num(r, "len", 0))
                            .append(",\"DownUrl\":").append(str(host + file + "&SAVENAME=" + fileName(device, r)))
                            .append(",\"PlaybackUrl\":").append(str(host + file.replace("Type=2", "Type=1"))).append("}");
                }
                return result(OK, ",\"files\":[" + list + "]");
            case "getLoadDeviceInfo":
                StringBuilder disks = new StringBuilder();
                for (String disk : Data.items(device, "disks")) {
                    String[] allLeft = disk.split(":");
                    disks.append(disks.length() == 0 ? "" : ",").append("{\"AllVolume\":").append(allLeft[0])
                            .append(",\"LeftVolume\":").append(allLeft[1]).append("}");
                }
                return result(OK, ",\"devstaus\":{\"DevIDNO\":" + str(Data.attr(device, "id"))
                        + ",\"VideoLost\":" + Data.num(device, "videoLost", 0)
                        + ",\"Version\":" + str(Data.attr(device, "version"))
                        + ",\"DiskNum\":" + Data.items(device, "disks").length + ",\"DiskInfo\":[" + disks + "]}");
            case "getDeviceStatus":
                // s1 bit 0: GPS fix valid; bit 1: ACC (not read by the app)
                return result(OK, ",\"status\":[{\"id\":" + str(Data.attr(device, "id")) + ",\"s1\":"
                        + (Data.num(device, "gps", 0) + 2 * Data.num(device, "online", 0)) + "}]");
            default:
                return result(NO_ACTION, "");
        }
    }

    private static Element device(Element account, String id) {
        return Data.find(account, "dvrDevice", id);
    }

    private static String result(int code, String rest) {
        return "{\"result\":" + code + rest + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ----------------------------------------------------------------- SDK search (port 6605)

    private static String search(HttpExchange ex, Map<String, String> q) {
        Element device = null;
        for (Element account : Data.list(Data.root(), "dvrAccount")) {
            if (device == null) {
                device = device(account, q.getOrDefault("devIdno", ""));
            }
        }
        if (!ex.getRequestURI().getPath().equals("/sdk/searchFile") || device == null) {
            return notFound(ex);
        }
        StringBuilder lines = new StringBuilder();
        for (Element r : recordings(device, q.get("year"), q.get("month"), q.get("day"), q.get("chn"), q.get("beg"), q.get("end"))) {
            lines.append(Data.num(r, "chn", 0)).append(',').append(Data.num(r, "beg", 0)).append(',')
                    .append(Data.num(r, "end", 0)).append(',').append(fileName(device, r)).append(',')
                    .append(Data.num(r, "len", 0)).append('\n');
        }
        return lines.toString();
    }

    /**
     * The device's recordings on the given day (a recording's day is "daysAgo" days before today),
     * on channel chn (-1 or 99: all) and overlapping beg..end (seconds of the day), in data order.
     */
    private static List<Element> recordings(Element device, String year, String month, String day, String chn,
            String beg, String end) {
        List<Element> result = new ArrayList<>();
        long channel = number(chn, -1);
        for (Element r : Data.list(device, "recording")) {
            Calendar date = date(r);
            if (date.get(Calendar.YEAR) == number(year, -1) && date.get(Calendar.MONTH) + 1 == number(month, -1)
                    && date.get(Calendar.DATE) == number(day, -1)
                    && (channel == -1 || channel == 99 || channel == Data.num(r, "chn", 0))
                    && Data.num(r, "beg", 0) <= number(end, 86399) && Data.num(r, "end", 0) >= number(beg, 0)) {
                result.add(r);
            }
        }
        return result;
    }

    private static Calendar date(Element recording) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(Data.clock());
        date.add(Calendar.DATE, (int) -Data.num(recording, "daysAgo", 0));
        return date;
    }

    /** e.g. 70101_20240503_060000_CH1.avi */
    private static String fileName(Element device, Element r) {
        long beg = Data.num(r, "beg", 0);
        return Data.attr(device, "id") + "_" + new SimpleDateFormat("yyyyMMdd").format(date(r).getTime())
                + String.format("_%02d%02d%02d_CH%d.avi", beg / 3600, beg / 60 % 60, beg % 60, Data.num(r, "chn", 0) + 1);
    }

    // ----------------------------------------------------------------- files (port 6611)

    /** FPATH: a snapshot or a recording (its "len" bytes); FOFFSET/FLENGTH pick a part. */
    private static String file(HttpExchange ex, Map<String, String> q) throws IOException {
        String path = q.getOrDefault("FPATH", "");
        byte[] bytes = snapshots.get(path);
        if (bytes == null && path.startsWith("/record/")) {
            for (Element account : Data.list(Data.root(), "dvrAccount")) {
                for (Element device : Data.list(account, "dvrDevice")) {
                    for (Element r : Data.list(device, "recording")) {
                        if (path.equals("/record/" + fileName(device, r))) {
                            bytes = new byte[(int) Data.num(r, "len", 0)];
                            byte[] name = path.getBytes(StandardCharsets.UTF_8);
                            for (int i = 0; i < bytes.length; i++) {
                                bytes[i] = name[i % name.length];
                            }
                        }
                    }
                }
            }
        }
        if (!ex.getRequestURI().getPath().equals("/3/5") || bytes == null) {
            return notFound(ex);
        }
        int offset = (int) Math.min(number(q.get("FOFFSET"), 0), bytes.length);
        int length = (int) Math.min(number(q.get("FLENGTH"), bytes.length), bytes.length - offset);
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, offset, length);
        }
        return null;
    }

    /** A plain 64x48 picture: a coloured field with a bar; the colour changes per capture. */
    private static byte[] picture(String title, int n) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n * 0.17f + title.length() * 0.05f) % 1f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 38, 64, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ----------------------------------------------------------------- helpers

    private static String notFound(HttpExchange ex) {
        try {
            Gateway.send(ex, 404, "text/plain", "Not found");
        } catch (IOException e) {
            // the client went away
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static long number(String s, long def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
