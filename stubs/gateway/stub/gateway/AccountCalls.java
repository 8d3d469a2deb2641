/*
 * Stand-in for the real gateway's account functions: sign-in, user configuration, push
 * registration, app version and message feeds. Each public static String method is the SOAP
 * function of the same name (see Gateway); it returns the content of the {Function}Response element.
 */
package stub.gateway;

import org.w3c.dom.Element;

public final class AccountCalls {
    private AccountCalls() {
    }

    /** szLoginID "user@company", szPassword → a new session id. */
    public static String Authenticate(Call c) {
        Element user = Data.login(c.param("szLoginID"), c.param("szPassword"));
        // A refusal has no AuthenticateResult element: the client then gets no record and keeps
        // SessionID "" (an empty element would make its getString throw instead).
        return user == null ? "" : Xml.el("AuthenticateResult", Data.open(user));
    }

    /** Number of open sessions; the client counts more than 0 as connected. */
    public static String Connect(Call c) {
        return Xml.el("ConnectResult", Data.sessionCount());
    }

    /** The user's rights, DVR settings and screens; DVRTypeInt and EScreen only where the user has them. */
    public static String GetUserCfg(Call c) {
        if (c.user == null) {
            return "";
        }
        Element u = c.user;
        StringBuilder screens = new StringBuilder();
        for (String name : Data.items(u, "screens")) {
            screens.append(Xml.el("EScreen", name));
        }
        return "<GetUserCfgResult>"
                + Xml.el("hasZone", right(u, "hasZone", !Data.list(c.company, "zone").isEmpty()))
                + Xml.el("hasComZone", right(u, "hasComZone", !Data.list(Data.root(), "commonZone").isEmpty()))
                + Xml.el("hasVehGroup", right(u, "hasVehGroup", !Data.list(c.company, "group").isEmpty()))
                + Xml.el("hasDriver", right(u, "hasDriver", !Data.list(c.company, "driver").isEmpty()))
                + Xml.el("hasPOI", right(u, "hasPOI", false))
                + Xml.el("hasAlertCfg", right(u, "hasAlertCfg", !Data.list(c.company, "alertCfg").isEmpty()))
                + Xml.el("RemoteOnOffRight", right(u, "RemoteOnOffRight", false))
                + Xml.el("DvrSvrIp", Data.attr(u, "DvrSvrIp"))
                + Xml.el("DvrPort", Data.attr(u, "DvrPort"))
                + Xml.el("DvrPwd", Data.attr(u, "DvrPwd"))
                + (Data.attr(u, "DVRTypeInt").isEmpty() ? "" : Xml.el("DVRTypeInt", Data.attr(u, "DVRTypeInt")))
                + "<AvaiblScreens>" + screens + "</AvaiblScreens></GetUserCfgResult>";
    }

    /** A right set on the user, else whether the data has items of that kind. */
    private static boolean right(Element user, String name, boolean byData) {
        String v = Data.attr(user, name);
        return v.isEmpty() ? byData : Boolean.parseBoolean(v);
    }

    public static String SetFcmRegID(Call c) {
        return Xml.el("SetFcmRegIDResult", register(c, "fcm"));
    }

    public static String SetGcmRegID(Call c) {
        return Xml.el("SetGcmRegIDResult", register(c, "gcm"));
    }

    /** Whether szAndrID is registered for pushes (status 1) for the session's user. */
    public static String GetGcmRegID(Call c) {
        Element reg = c.user == null ? null : registration(c.user, c.param("szAndrID"));
        return Xml.el("GetGcmRegIDResult", reg != null && Data.attr(reg, "status").equals("1"));
    }

    /** Stores the device's push registration under the user (one per szAndrID). */
    private static boolean register(Call c, String kind) {
        if (c.user == null) {
            return false;
        }
        Element reg = registration(c.user, c.param("szAndrID"));
        if (reg == null) {
            reg = c.user.getOwnerDocument().createElement("registration");
            reg.setAttribute("androidId", c.param("szAndrID"));
            c.user.appendChild(reg);
        }
        reg.setAttribute("kind", kind);
        reg.setAttribute("status", c.param("nStatus"));
        reg.setAttribute("token", c.param("szGcmRegID"));
        reg.setAttribute("sound", c.param("szSound"));
        return true;
    }

    private static Element registration(Element user, String androidId) {
        for (Element reg : Data.list(user, "registration")) {
            if (Data.attr(reg, "androidId").equals(androidId)) {
                return reg;
            }
        }
        return null;
    }

    /** AppName → its current version number. */
    public static String GetAppVersion(Call c) {
        Element app = app(c.param("AppName"));
        return app == null ? "" : Xml.el("GetAppVersionResult", Data.attr(app, "version"));
    }

    /** AppName → version and what is new (";" separates lines). */
    public static String GetAppVersionContent(Call c) {
        Element app = app(c.param("AppName"));
        return app == null ? ""
                : Xml.rec("GtAppVersion", "Version", Data.attr(app, "version"), "Content", Data.attr(app, "content"));
    }

    private static Element app(String name) {
        for (Element app : Data.list(Data.root(), "app")) {
            if (Data.attr(app, "name").equals(name)) {
                return app;
            }
        }
        return null;
    }

    /** szType "0": the common feed; "1": the feed of the session's company. */
    public static String GetCompanyMessage(Call c) {
        String szType = c.param("szType");
        Element source = szType.equals("1") ? c.company : Data.root();
        StringBuilder records = new StringBuilder();
        if (source != null) {
            for (Element m : Data.list(source, "message")) {
                records.append(Xml.rec("GtCompMessage", "MsgID", Data.attr(m, "id"),
                        "Content", Data.attr(m, "content"), "Type", szType,
                        "Style", Data.attr(m, "style"), "ActiveDT", Data.attr(m, "active")));
            }
        }
        return Xml.result(c, records);
    }
}
