/*
 * Stand-in for the download server that hosts the app's update package (the app fetches
 * http://service-gw.example/GpsAppDownload/GpsApp.apk, so the gateway also listens on port 80).
 * A GET on an app's "package" path (data file) answers that app's package: a zip whose
 * AndroidManifest.xml names the app and the version GetAppVersionContent announces.
 */
package stub.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;

final class AppDownload {
    private AppDownload() {
    }

    /** The app whose package is served at path, or null. */
    static Element find(String path) {
        synchronized (Data.class) {
            for (Element app : Data.list(Data.root(), "app")) {
                if (Data.attr(app, "package").equals(path)) {
                    return app;
                }
            }
        }
        return null;
    }

    static void serve(HttpExchange ex, Element app) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + Data.attr(app, "name") + "\" versionCode=\""
                    + Data.attr(app, "version") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = ex.getResponseBody()) {
            bytes.writeTo(out);
        }
    }
}
