/*
 * Stand-in for the real gateway's daily status and mileage functions: the company's daily status
 * records (dailyStatus elements of the company), each vehicle's odometer and its last adjustment.
 * Each public static String method is the SOAP function of the same name (see Gateway). Without
 * a known session they return no records or false.
 */
package stub.gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

public final class DailyCalls {
    /** LastAdjDt of a vehicle never adjusted (the app shows no date for it). */
    private static final String NEVER = "0001-01-01T00:00:00";

    private DailyCalls() {
    }

    /**
     * Odometer of each company vehicle; LastAdjDt is, for nLastTimeType 1, the time of its last
     * mileage adjustment and, for 2, the date of its latest daily status record.
     */
    public static String DeviceMileage(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : FleetCalls.vehicles(c)) {
            String last = NEVER;
            List<Element> daily = records(c.company, Data.attr(v, "id"));
            if (c.num("nLastTimeType") == 1 && !Data.attr(v, "mileageAdjusted").isEmpty()) {
                last = Data.attr(v, "mileageAdjusted");
            } else if (c.num("nLastTimeType") == 2 && !daily.isEmpty()) {
                last = date(daily.get(0)) + "T00:00:00";
            }
            records.append(Xml.rec("GtDeviceMileage", "VID", Data.attr(v, "id"),
                    "Mileage", (long) Data.track(v).mileage(), "LastAdjDt", last));
        }
        return Xml.result(c, records);
    }

    /** Sets the odometer (Mileage, km) of the company vehicle with device DevID at dtTargetTime. */
    public static String SetPosDataMileage(Call c) {
        Element v = null;
        for (Element each : FleetCalls.vehicles(c)) {
            if (Data.attr(each, "devId").equals(c.param("DevID"))) {
                v = each;
            }
        }
        if (v != null) {
            Data.track(v).setMileage(c.num("Mileage"));
            v.setAttribute("mileage", c.param("Mileage"));
            v.setAttribute("mileageAdjusted", c.param("dtTargetTime"));
        }
        return Xml.el("SetPosDataMileageResult", v != null);
    }

    /** Records of vehicle nVehicleID dated dtStart..dtEnd (yyyy-MM-dd, both included), latest first. */
    public static String DailyStatus(Call c) {
        StringBuilder records = new StringBuilder();
        if (c.company != null) {
            for (Element r : records(c.company, c.param("nVehicleID"))) {
                String date = date(r);
                if (date.compareTo(c.param("dtStart")) >= 0 && date.compareTo(c.param("dtEnd")) <= 0) {
                    records.append(Xml.rec("GtDailyStatus", "LogID", Data.attr(r, "id"),
                            "VID", Data.attr(r, "vehicle"), "Date", date + "T00:00:00",
                            "DrvID", Data.attr(r, "driver"), "StartTm", time(date, Data.attr(r, "start")),
                            "EndTm", time(date, Data.attr(r, "end")), "SMile", Data.attr(r, "sMile"),
                            "EMile", Data.attr(r, "eMile"), "TnlFee", Data.attr(r, "tunnel"),
                            "PkgFee", Data.attr(r, "parking"), "FuelRefi", Data.attr(r, "refill"),
                            "FuelExps", Data.attr(r, "fuel"), "OtherExps", Data.attr(r, "other"),
                            "Status", Data.attr(r, "status"), "SpcUse", Data.attr(r, "specialUse"),
                            "Remark", Data.attr(r, "remark")));
                }
            }
        }
        return Xml.result(c, records);
    }

    /**
     * Writes a record of vehicle nVehicleID: a new one when nLogID is 0, else record nLogID.
     * szContent holds 13 comma-separated fields (date, driver, start and end time, start and end
     * mileage, tunnel, parking, refill, fuel and other expense, status and special-use type) and
     * must match szCheckSum, the hex XOR of its characters; numbers must parse.
     */
    public static String SetDailyStatus(Call c) {
        String szContent = c.param("szContent");
        String[] f = szContent.split(",", -1);
        Element v = c.company == null ? null : Data.find(c.company, "vehicle", c.param("nVehicleID"));
        Element r = c.num("nLogID") == 0 || v == null ? null : Data.find(c.company, "dailyStatus", c.param("nLogID"));
        boolean ok = v != null && (c.num("nLogID") == 0 || r != null) && f.length == 13
                && checkSum(szContent).equalsIgnoreCase(c.param("szCheckSum"));
        try {
            for (int i = 4; ok && i < 13; i++) {
                Double.parseDouble(f[i]);
            }
        } catch (NumberFormatException e) {
            ok = false;
        }
        if (ok) {
            if (r == null) {
                long id = 0;
                for (Element each : Data.list(c.company, "dailyStatus")) {
                    id = Math.max(id, Data.num(each, "id", 0));
                }
                r = c.company.getOwnerDocument().createElement("dailyStatus");
                r.setAttribute("id", String.valueOf(id + 1));
                c.company.appendChild(r);
            }
            String[] names = {"date", "driver", "start", "end", "sMile", "eMile", "tunnel", "parking",
                "refill", "fuel", "other", "status", "specialUse"};
            r.removeAttribute("daysAgo");
            r.setAttribute("vehicle", c.param("nVehicleID"));
            for (int i = 0; i < 13; i++) {
                r.setAttribute(names[i], i == 2 || i == 3 ? f[i].substring(0, Math.min(5, f[i].length())) : f[i]);
            }
            r.setAttribute("remark", c.param("szRemark"));
        }
        return Xml.el("SetDailyStatusResult", ok);
    }

    /** The company's records of one vehicle, latest date first. */
    private static List<Element> records(Element company, String vehicleId) {
        List<Element> result = new ArrayList<>();
        for (Element r : Data.list(company, "dailyStatus")) {
            if (Data.attr(r, "vehicle").equals(vehicleId.trim())) {
                result.add(r);
            }
        }
        result.sort((a, b) -> date(b).compareTo(date(a)));
        return result;
    }

    /** A record's date yyyy-MM-dd: its date, or daysAgo days before the data's "now" (local time). */
    private static String date(Element r) {
        return Data.attr(r, "date").isEmpty()
                ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(Data.clock() - Data.num(r, "daysAgo", 0) * 86400000L))
                : Data.attr(r, "date");
    }

    /** A record's time HH:mm on its date as yyyy-MM-ddTHH:mm:ss, "" for none. */
    private static String time(String date, String hhmm) {
        return hhmm.isEmpty() ? "" : date + "T" + hhmm + ":00";
    }

    /** CUtil.calculateCheckSum: the XOR of all characters in hex, at least two digits. */
    private static String checkSum(String s) {
        int chk = 0;
        for (int i = 0; i < s.length(); i++) {
            chk ^= s.charAt(i);
        }
        return String.format("%02X", chk);
    }
}
