// Stand-in for the DVR video SDK's com.babelstar.gviewer.NetClient (static calls; the real class
// is native). It keeps the directory server and an initialised flag, and answers the recording
// search from the DVR server stand-in over plain HTTP (no native library is loaded).
//
// Search contract (HTTP GET, made on the first SFGetSearchFile of a started search):
//   http://<dirSvr>:<port>/sdk/searchFile?devIdno=<id>&year=<y>&month=<m>&day=<d>&chn=<chn>&beg=<begSec>&end=<endSec>
//   <dirSvr> and <port> are the first server address and the port given to SetDirSvr; devIdno is
//   URL-encoded; month is 1-based; chn -1 means all channels; beg/end are seconds of the day.
//   Reply (status 200, UTF-8 text): one recording per line, "chn,begSec,endSec,fileName,fileLen"
//   (fileName without ',' or ';'). Blank lines and lines without five fields are skipped.
//
// SFGetSearchFile hands out one recording per call, returning 0 with buf holding the
// NUL-terminated record the app's DvrSearchActivity parses:
//   fileName;year;month;day;begSec;endSec;0;chn;fileLen;0;location;0
//   (the 7th field, which the app skips, is 0; fileType 0 is a normal recording; location is the
//   nLocation given to SFOpenSrchFile; server id 0). It is cut to fit min(len, buf.length) bytes.
// When no recordings are left it returns 99 (SEARCH_FINISHED); also when the server can't be
// reached, so that search ends with no files. A reply with a status other than 200 gives 100
// (SEARCH_FAILED). A handle that is not open, or a search not started, gives 100 as well.
package com.babelstar.gviewer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class NetClient {
    public static final int NET_SUCCESS = 0;
    public static final int SEARCH_FINISHED = 99;
    public static final int SEARCH_FAILED = 100;

    private static String dirSvrIp;
    private static String dirSvrIp2;
    private static int dirSvrPort;
    private static int lanFirst;
    private static boolean initialized = false;

    private static long nextHandle = 1;
    private static final Map<Long, Search> searches = new HashMap<Long, Search>();

    private static final class Search {
        final String devIdno;
        final int location;
        String url;
        int year, month, day;
        ArrayDeque<String> records;
        int result = NET_SUCCESS;

        Search(String devIdno, int location) {
            this.devIdno = devIdno;
            this.location = location;
        }
    }

    private NetClient() {}

    public static synchronized void Initialize() { initialized = true; }

    public static synchronized void UnInitialize() { initialized = false; }

    public static synchronized int SetDirSvr(String svrIp, String lanIp, int port, int lanFirstFlag) {
        dirSvrIp = svrIp;
        dirSvrIp2 = lanIp;
        dirSvrPort = port;
        lanFirst = lanFirstFlag;
        return NET_SUCCESS;
    }

    /** Opens a search for a device's files; returns its handle (never 0). */
    public static synchronized long SFOpenSrchFile(String devIdno, int location, int fileAttribute) {
        long handle = nextHandle++;
        searches.put(handle, new Search(devIdno, location));
        return handle;
    }

    public static synchronized int SFStartSearchFile(long handle, int year, int month, int day,
                                                     int recType, int chn, int begSec, int endSec) {
        Search search = searches.get(handle);
        if (search == null) {
            return SEARCH_FAILED;
        }
        search.year = year;
        search.month = month;
        search.day = day;
        search.url = "http://" + dirSvrIp + ":" + dirSvrPort + "/sdk/searchFile?devIdno="
                + URLEncoder.encode(String.valueOf(search.devIdno), StandardCharsets.UTF_8)
                + "&year=" + year + "&month=" + month + "&day=" + day
                + "&chn=" + chn + "&beg=" + begSec + "&end=" + endSec;
        search.records = null;
        return NET_SUCCESS;
    }

    /** 0: one record in buf; 99: no more records; 100: failed (see the file header). */
    public static int SFGetSearchFile(long handle, byte[] buf, int len) {
        Search search;
        String url;
        synchronized (NetClient.class) {
            search = searches.get(handle);
            if (search == null || search.url == null) {
                return SEARCH_FAILED;
            }
            url = search.records == null ? search.url : null;
        }
        if (url != null) {
            ArrayDeque<String> records = new ArrayDeque<String>();
            int result = fetch(url, search, records);
            synchronized (NetClient.class) {
                search.records = records;
                search.result = result;
            }
        }
        synchronized (NetClient.class) {
            if (search.result != NET_SUCCESS) {
                return search.result;
            }
            String record = search.records.poll();
            if (record == null) {
                return SEARCH_FINISHED;
            }
            byte[] bytes = record.getBytes(StandardCharsets.UTF_8);
            int room = Math.min(len, buf.length);
            int n = Math.min(bytes.length, room - 1);
            if (n > 0) {
                System.arraycopy(bytes, 0, buf, 0, n);
            }
            if (room > 0) {
                buf[Math.max(n, 0)] = 0;
            }
            return NET_SUCCESS;
        }
    }

    private static int fetch(String url, Search search, ArrayDeque<String> records) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return SEARCH_FAILED;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.trim().split(",");
                    if (f.length != 5) {
                        continue;
                    }
                    records.add(f[3] + ";" + search.year + ";" + search.month + ";" + search.day + ";"
                            + f[1] + ";" + f[2] + ";0;" + f[0] + ";" + f[4] + ";0;" + search.location + ";0");
                }
            } finally {
                reader.close();
            }
            return NET_SUCCESS;
        } catch (IOException e) {
            // Server not reachable: the search ends with no files.
            records.clear();
            return NET_SUCCESS;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Stops the search: no further records are handed out. */
    public static synchronized int SFStopSearchFile(long handle) {
        Search search = searches.get(handle);
        if (search == null) {
            return SEARCH_FAILED;
        }
        search.records = new ArrayDeque<String>();
        search.result = NET_SUCCESS;
        return NET_SUCCESS;
    }

    public static synchronized int SFCloseSearchFile(long handle) {
        return searches.remove(handle) != null ? NET_SUCCESS : SEARCH_FAILED;
    }

    /** Test-facing getters. */
    public static synchronized boolean isInitialized() { return initialized; }

    public static synchronized String getDirSvrIp() { return dirSvrIp; }

    public static synchronized String getDirSvrIp2() { return dirSvrIp2; }

    public static synchronized int getDirSvrPort() { return dirSvrPort; }

    public static synchronized int getLanFirst() { return lanFirst; }
}
