/*
 * Reply helpers of the stand-in fleet gateway (stands in for the real SOAP gateway's serializer).
 * The app's SAX handler (JSAXHandler) needs compact XML: no text between tags, values without
 * & < > or line breaks (each would split the text and lose part of it), booleans as true/false,
 * and records never nested in records.
 */
package stub.gateway;

import java.util.Date;

public final class Xml {
    /** "No time" in date fields that must still parse. */
    public static final String NO_TIME = "1900-01-01T00:00:00";

    private Xml() {
    }

    /** One simple element: &lt;name&gt;value&lt;/name&gt;. */
    public static String el(String name, Object value) {
        return "<" + name + ">" + text(value) + "</" + name + ">";
    }

    /**
     * One record: &lt;tag&gt; with one element per name/value pair. Null or empty values are left out,
     * so the app's parser fills in its default for them.
     */
    public static String rec(String tag, Object... fields) {
        StringBuilder sb = new StringBuilder("<").append(tag).append('>');
        for (int i = 0; i < fields.length; i += 2) {
            String value = fields[i + 1] == null ? "" : text(fields[i + 1]);
            if (!value.isEmpty()) {
                sb.append(el((String) fields[i], value));
            }
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    /** The records wrapped in &lt;{Function}Result&gt;, as an ASMX list reply. */
    public static String result(Call c, CharSequence records) {
        return "<" + c.function + "Result>" + records + "</" + c.function + "Result>";
    }

    /** UTC time as the gateway writes it: yyyy-MM-ddTHH:mm:ss. */
    public static String time(long ms) {
        return Data.utc().format(new Date(ms));
    }

    /** Value text; characters the app's parser cannot take in one piece become spaces. */
    public static String text(Object value) {
        return String.valueOf(value).replaceAll("[&<>\r\n]", " ");
    }
}
