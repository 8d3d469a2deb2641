/*
 * Stand-in for the real gateway's fleet functions: vehicle configuration, live positions, drivers,
 * alert configuration, option and device command lists. Each public static String method is the
 * SOAP function of the same name (see Gateway). Without a known session they return no records,
 * which the client reads as null (failure).
 */
package stub.gateway;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public final class FleetCalls {
    private FleetCalls() {
    }

    /** Vehicles of the session's company, in data order (the app pairs them with the positions by index first). */
    static List<Element> vehicles(Call c) {
        return c.company == null ? new ArrayList<Element>() : Data.list(c.company, "vehicle");
    }

    public static String GetVehicleCfg_admin(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : CommandCalls.allocated(c)) {
            String[] sensors = Data.items(v, "sensors");
            // GpID and GpName are parallel lists joined by ", "
            List<String> gpIds = new ArrayList<>();
            List<String> gpNames = new ArrayList<>();
            for (String id : Data.items(v, "groups")) {
                Element group = Data.find(c.company, "group", id);
                if (group != null) {
                    gpIds.add(Data.attr(group, "id"));
                    gpNames.add(Data.attr(group, "name"));
                }
            }
            records.append(Xml.rec("GtVehicleCfg",
                    "VID", Data.attr(v, "id"),
                    "Lic1", Data.attr(v, "lic1"),
                    "Lic2", Data.attr(v, "lic2"),
                    "eDevEqpt", Data.num(v, "eqpt", 0),
                    "DevSensor1", sensors.length > 0 ? sensors[0] : "",
                    "DevSensor2", sensors.length > 1 ? sensors[1] : "",
                    "DevSensor3", sensors.length > 2 ? sensors[2] : "",
                    "DevSensor4", sensors.length > 3 ? sensors[3] : "",
                    "SimNo", Data.attr(v, "sim"),
                    "DevID", Data.attr(v, "devId"),
                    "VerNo", Data.attr(v, "verNo"),
                    "DeviceModel", Data.attr(v, "model"),
                    "GpID", String.join(", ", gpIds),
                    "GpName", String.join(", ", gpNames)));
        }
        return Xml.result(c, records);
    }

    /** Vehicles of the company whose status equals iStatus (the client sends the element as "iStatus "). */
    public static String GetAllVehicleByCoID(Call c) {
        String iStatus = c.param("iStatus").trim();
        StringBuilder records = new StringBuilder();
        for (Element v : vehicles(c)) {
            String status = Data.attr(v, "status").isEmpty() ? "0" : Data.attr(v, "status");
            if (iStatus.isEmpty() || iStatus.equals(status)) {
                records.append(Xml.rec("CVehicleBasicDetail",
                        "CompanyID", Data.attr(c.company, "id"),
                        "VehicleID", Data.attr(v, "id"),
                        "LicenseNo", Data.attr(v, "lic1"),
                        "DeviceID", Data.attr(v, "devId"),
                        "Status", status));
            }
        }
        return Xml.result(c, records);
    }

    /** Positions of the company vehicles allocated to the user; every call moves each vehicle one point along its track. */
    public static String RealTimePosDetail(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : CommandCalls.allocated(c)) {
            Track t = Data.track(v);
            t.advance();
            records.append(t.record());
        }
        return Xml.result(c, records);
    }

    /** Current position of one company vehicle (VID); it does not move the vehicle. */
    public static String RealTimePosDetailByVid(Call c) {
        Element v = c.company == null ? null : Data.find(c.company, "vehicle", c.param("VID"));
        return Xml.result(c, v == null ? "" : Data.track(v).record());
    }

    public static String DriverList(Call c) {
        StringBuilder records = new StringBuilder();
        if (c.company != null) {
            for (Element d : Data.list(c.company, "driver")) {
                records.append(Xml.rec("GtDriver", "DriverID", Data.attr(d, "id"),
                        "Name", Data.attr(d, "name"), "Tel1", Data.attr(d, "tel")));
            }
        }
        return Xml.result(c, records);
    }

    public static String AlertCfgDetailByUser(Call c) {
        StringBuilder records = new StringBuilder();
        if (c.company != null) {
            for (Element a : Data.list(c.company, "alertCfg")) {
                records.append(Xml.rec("CAlertCfgV2", "CfgID", Data.attr(a, "id"),
                        "CfgName", Data.attr(a, "name"), "AlertType", Data.attr(a, "type"),
                        "ZoneID", Data.attr(a, "zone"), "Timeout", Data.attr(a, "timeout"),
                        "Distance", Data.attr(a, "distance"), "AccOnOnly", Data.attr(a, "accOnOnly"),
                        "Remarks", Data.attr(a, "remarks")));
            }
        }
        return Xml.result(c, records);
    }

    /** Vehicles of one alert configuration (nCfgID), or of all when nCfgID is 0. */
    public static String AlertCfgDeviceDetailByUser(Call c) {
        long nCfgID = c.num("nCfgID");
        StringBuilder records = new StringBuilder();
        if (c.company != null) {
            for (Element a : Data.list(c.company, "alertCfg")) {
                if (nCfgID == 0 || nCfgID == Data.num(a, "id", 0)) {
                    for (String vid : Data.items(a, "vehicles")) {
                        records.append(Xml.rec("CAlertCfgDeviceV2", "CfgID", Data.attr(a, "id"), "VehicleID", vid));
                    }
                }
            }
        }
        return Xml.result(c, records);
    }

    /** Options of category cat, or all when cat is empty. */
    public static String FMOptionList(Call c) {
        String cat = c.param("cat");
        StringBuilder records = new StringBuilder();
        if (c.user != null) {
            for (Element o : Data.list(Data.root(), "option")) {
                if (cat.isEmpty() || cat.equals(Data.attr(o, "cat"))) {
                    records.append(Xml.rec("GtOption", "Cat", Data.attr(o, "cat"),
                            "TypeID", Data.attr(o, "id"), "TypeNm", Data.attr(o, "name"),
                            "TypeNmChi", Data.attr(o, "nameChi"), "SeqNo", Data.attr(o, "seq")));
                }
            }
        }
        return Xml.result(c, records);
    }

    /** Device configuration commands (asked on /Sysadmindesktopwidget.asmx). */
    public static String GetDeviceCommand(Call c) {
        StringBuilder records = new StringBuilder();
        if (c.user != null) {
            for (Element d : Data.list(Data.root(), "deviceCommand")) {
                records.append(Xml.rec("GtDevCfgCmd", "Seq", Data.attr(d, "seq"),
                        "CmdId", Data.attr(d, "cmdId"), "Cmd", Data.attr(d, "cmd"),
                        "Desc", Data.attr(d, "desc"), "Status", Data.attr(d, "status")));
            }
        }
        return Xml.result(c, records);
    }
}
