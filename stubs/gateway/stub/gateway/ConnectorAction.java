/*
 * Stand-in for the action server behind hk.com.valvator.common.web.CommonConnector: takes its
 * multipart/form-data POST (string parts, file parts; the action name in part "__action"), records
 * the parameters (Data.submissions()) and answers one JSON object: {"Success":1,"Message":...,
 * "RequestId":n,"Action":...,"Parameters":{...}}, or Success -1 when no action was given.
 */
package stub.gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class ConnectorAction {
    private ConnectorAction() {
    }

    static void serve(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || b < 0) {
            Gateway.send(ex, 400, "text/plain", "multipart/form-data POST expected");
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        Map<String, String> params = parts(ex.getRequestBody().readAllBytes(), boundary);
        String action = params.get("__action");
        StringBuilder json = new StringBuilder("{");
        if (action == null) {
            json.append("\"Success\":-1,\"Message\":\"No __action\"");
        } else {
            int requestId;
            synchronized (Data.class) {
                Data.submissions().add(params);
                requestId = Data.submissions().size();
            }
            json.append("\"Success\":1,\"Message\":\"Received ").append(params.size()).append(" parameters\"")
                    .append(",\"RequestId\":").append(requestId)
                    .append(",\"Action\":").append(quote(action)).append(",\"Parameters\":{");
            String sep = "";
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                sep = ",";
            }
            json.append('}');
        }
        Gateway.send(ex, 200, "application/json; charset=utf-8", json.append('}').toString());
    }

    /** Parts by name, in order; a file part's value is "filename (n bytes)". */
    private static Map<String, String> parts(byte[] body, String boundary) {
        Map<String, String> result = new LinkedHashMap<>();
        // ISO-8859-1 maps bytes 1:1 to chars, so the text can be searched and cut back into bytes
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start + 2, next);
            int headEnd = part.indexOf("\r\n\r\n");
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = field(head, "name");
            String fileName = field(head, "filename");
            result.put(name, fileName != null ? fileName + " (" + content.length + " bytes)"
                    : new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
        return result;
    }

    /** A quoted field of the part's Content-Disposition header, or null. */
    private static String field(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    /** JSON string; non-ASCII as \\u escapes (the client reads the body in its default charset). */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
