/*
 * Stand-in for the real gateway's alert functions: the alerts raised for the session's company
 * (listed and counted by time range, type or alert configuration) and the ad-hoc (temporary)
 * alert settings of its vehicles, which calls add, change and delete. Each public static String
 * method is the SOAP function of the same name (see Gateway). Alert times are the data's "day"
 * (days from the clock's day) and "time" of day, in this JVM's time zone, since the app asks for
 * its own local days; written settings keep the times they were sent.
 */
package stub.gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public final class AlertCalls {
    private AlertCalls() {
    }

    /** Alerts from szStartTime to szEndTime (yyyy-MM-ddTHH:mm:ss); szType "0" = all types, else one AlertType. */
    public static String AlertDataDetailByUser(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element a : alerts(c, c.param("szType").trim(), 0)) {
            records.append(record(c, a));
        }
        return Xml.result(c, records);
    }

    /** Alerts of one alert configuration (nCfgID) in the range. */
    public static String AlertDataByCfgIDByUser(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element a : alerts(c, "0", c.num("nCfgID"))) {
            records.append(record(c, a));
        }
        return Xml.result(c, records);
    }

    /** Number of alerts in the range, as AlertDataDetailByUser selects them. */
    public static String AlertDataCountByUser(Call c) {
        return c.company == null ? "" : Xml.el("AlertDataCountByUserResult", alerts(c, c.param("szType").trim(), 0).size());
    }

    /** The company's alerts in the request's time range, of a type ("0" = any) and configuration (0 = any). */
    private static List<Element> alerts(Call c, String type, long nCfgID) {
        List<Element> result = new ArrayList<>();
        if (c.company == null) {
            return result;
        }
        String from = c.param("szStartTime").trim();
        String to = c.param("szEndTime").trim();
        for (Element a : Data.list(c.company, "alert")) {
            Element cfg = Data.find(c.company, "alertCfg", Data.attr(a, "cfg"));
            String at = time(a, "time");
            if (cfg != null && at.compareTo(from) >= 0 && at.compareTo(to) <= 0
                    && (type.equals("0") || type.equals(Data.attr(cfg, "type")))
                    && (nCfgID == 0 || nCfgID == Data.num(cfg, "id", 0))) {
                result.add(a);
            }
        }
        return result;
    }

    /** One CAlertData record; type and zone come from the alert's configuration. */
    private static String record(Call c, Element a) {
        Element cfg = Data.find(c.company, "alertCfg", Data.attr(a, "cfg"));
        Element v = Data.find(c.company, "vehicle", Data.attr(a, "vehicle"));
        return Xml.rec("CAlertData", "CfgID", Data.attr(cfg, "id"), "AlertType", Data.attr(cfg, "type"),
                "ZoneID", Data.attr(cfg, "zone"), "TriggerTm", time(a, "time"),
                "VehicleID", Data.attr(a, "vehicle"), "LicenseNo1", v == null ? "" : Data.attr(v, "lic1"),
                "Latitude", Data.attr(a, "lat"), "Longitude", Data.attr(a, "lng"),
                "StreetName", Data.attr(a, "st"), "RegionName", Data.attr(a, "rg"),
                "SpeedKmHr", Data.attr(a, "spd"), "HasMaxSpd", !Data.attr(a, "maxSpd").isEmpty(),
                "MaxSpeedKmHr", Data.attr(a, "maxSpd"));
    }

    /**
     * A time attribute as yyyy-MM-ddTHH:mm:ss: a time of day (HH:mm:ss) is on the clock's local
     * day plus the element's "day"; a full date and time ("T" or a space between) is taken as it is.
     */
    static String time(Element e, String name) {
        String v = Data.attr(e, name).trim();
        if (v.length() > 8) {
            return v.replace(' ', 'T');
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'").format(new Date(Data.clock() + Data.num(e, "day", 0) * 86400000L)) + v;
    }

    // ----------------------------------------------------------------- ad-hoc alerts

    /**
     * Every company vehicle with its ad-hoc settings (AlertType 16384 anti-theft, 4096 abnormal
     * ACC on), or one row without a type when it has none.
     */
    public static String GetAllAdHocAlert(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : FleetCalls.vehicles(c)) {
            List<Element> settings = settings(c, Data.attr(v, "devId"), "");
            for (Element s : settings) {
                Element cfg = scheduled(c, v, Data.attr(s, "type"));
                records.append(Xml.rec("GtAlertCfgAdHoc", "VeLicNo1", Data.attr(v, "lic1"),
                        "DevID", Data.attr(v, "devId"), "CoID", Data.attr(c.company, "id"),
                        "AdHocType", Data.attr(s, "mode"), "AdHocCfgID", Data.attr(s, "id"),
                        "ScheduledCfgID", cfg == null ? "" : Data.attr(cfg, "id"),
                        "ScheduledCfgName", cfg == null ? "" : Data.attr(cfg, "name"),
                        "AlertType", Data.attr(s, "type"),
                        "StartDt", time(s, "start"), "EndDt", time(s, "end")));
            }
            if (settings.isEmpty()) {
                records.append(Xml.rec("GtAlertCfgAdHoc", "VeLicNo1", Data.attr(v, "lic1"),
                        "DevID", Data.attr(v, "devId"), "CoID", Data.attr(c.company, "id")));
            }
        }
        return Xml.result(c, records);
    }

    /** A new setting for the device (szDeviceID): mode szAdHocType, iAlertType, dtStartDt to dtEndDt → its id, -1 for no such device. */
    public static String AddAdHocAlert(Call c) {
        if (vehicle(c) == null) {
            return Xml.el("AddAdHocAlertResult", -1);
        }
        long id = 400;
        for (Element s : Data.list(c.company, "adHoc")) {
            id = Math.max(id, Data.num(s, "id", 0));
        }
        Element s = c.company.getOwnerDocument().createElement("adHoc");
        s.setAttribute("id", String.valueOf(id + 1));
        s.setAttribute("device", c.param("szDeviceID").trim());
        c.company.appendChild(s);
        write(c, s);
        return Xml.el("AddAdHocAlertResult", id + 1);
    }

    /** Changes the device's setting iAdHocCfgID → its id, -1 when there is none. */
    public static String UpdateAdHocAlert(Call c) {
        for (Element s : settings(c, c.param("szDeviceID").trim(), "")) {
            if (Data.attr(s, "id").equals(c.param("iAdHocCfgID").trim())) {
                write(c, s);
                return Xml.el("UpdateAdHocAlertResult", Data.attr(s, "id"));
            }
        }
        return Xml.el("UpdateAdHocAlertResult", -1);
    }

    /** Deletes the device's settings of iAlertType → how many were deleted. */
    public static String DeleteAdHocAlert(Call c) {
        List<Element> settings = settings(c, c.param("szDeviceID").trim(), c.param("iAlertType").trim());
        for (Element s : settings) {
            s.getParentNode().removeChild(s);
        }
        return Xml.el("DeleteAdHocAlertResult", settings.size());
    }

    private static void write(Call c, Element s) {
        s.setAttribute("mode", c.param("szAdHocType").trim());
        s.setAttribute("type", c.param("iAlertType").trim());
        s.setAttribute("start", c.param("dtStartDt").trim());
        s.setAttribute("end", c.param("dtEndDt").trim());
    }

    /** The company vehicle of szDeviceID, or null. */
    private static Element vehicle(Call c) {
        for (Element v : FleetCalls.vehicles(c)) {
            if (Data.attr(v, "devId").equals(c.param("szDeviceID").trim())) {
                return v;
            }
        }
        return null;
    }

    /** The company's ad-hoc settings of a device, of one alert type ("" = any). */
    private static List<Element> settings(Call c, String device, String type) {
        List<Element> result = new ArrayList<>();
        if (c.company != null) {
            for (Element s : Data.list(c.company, "adHoc")) {
                if (Data.attr(s, "device").equals(device) && (type.isEmpty() || type.equals(Data.attr(s, "type")))) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /** The ad-hoc alert configuration (CarAlarmAdHoc for 16384, AccOnAdHoc for 4096) that holds the vehicle, or null. */
    private static Element scheduled(Call c, Element v, String type) {
        String cfgType = type.equals("16384") ? "CarAlarmAdHoc" : type.equals("4096") ? "AccOnAdHoc" : "";
        for (Element cfg : Data.list(c.company, "alertCfg")) {
            if (Data.attr(cfg, "type").equals(cfgType)
                    && ("," + Data.attr(cfg, "vehicles").replace(" ", "") + ",").contains("," + Data.attr(v, "id") + ",")) {
                return cfg;
            }
        }
        return null;
    }
}
