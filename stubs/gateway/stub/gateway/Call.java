/*
 * One SOAP call to the stand-in fleet gateway (stands in for the real gateway's request context):
 * the function name, the request's parameter elements by local name (JWebService sends them in
 * HashMap order), and the user and company of the szSessionID parameter.
 */
package stub.gateway;

import java.util.Map;

import org.w3c.dom.Element;

public final class Call {
    /** Local name of the SOAP body's first element, e.g. "Authenticate". */
    public final String function;
    /** Namespace of that element; the reply uses it as default namespace. */
    public final String namespace;
    /** User of the szSessionID parameter, null when absent or unknown. */
    public final Element user;
    /** Company of that user, null without a user. */
    public final Element company;
    private final Map<String, String> params;

    Call(String function, String namespace, Map<String, String> params) {
        this.function = function;
        this.namespace = namespace;
        this.params = params;
        this.user = Data.session(param("szSessionID"));
        this.company = user == null ? null : Data.company(user);
    }

    /** Text of a parameter element, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A numeric parameter (JWebService sends ints and longs as decimal text), 0 when absent or not a number. */
    public long num(String name) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
