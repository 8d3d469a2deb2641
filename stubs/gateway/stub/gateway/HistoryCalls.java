/*
 * Stand-in for the real gateway's history functions: the positions a vehicle reported over a
 * period (route replay, with its trips) and the events of one day computed from them (over speed,
 * idle, parking, zone in/out, temperature, driving behaviour), for one vehicle or a vehicle group.
 * The positions are the company's history elements of the data file, one per vehicle and Hong Kong
 * day; times go out in UTC, as the app adds 8 hours. Each public static String method is the SOAP
 * function of the same name (see Gateway).
 */
package stub.gateway;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public final class HistoryCalls {
    /** The history's days and times, and the day the app asks for, are Hong Kong time. */
    private static final ZoneOffset HK = ZoneOffset.ofHours(8);

    private HistoryCalls() {
    }

    /** One reported position: its time (ms, UTC) and its at element. */
    private static final class Point {
        final long time;
        final Element at;

        Point(long time, Element at) {
            this.time = time;
            this.at = at;
        }

        double lat() {
            return Data.dbl(at, "lat", 0);
        }

        double lng() {
            return Data.dbl(at, "lng", 0);
        }

        double spd() {
            return Data.dbl(at, "spd", 0);
        }

        boolean acc() {
            return Data.attr(at, "acc").equals("1");
        }

        String street() {
            return Data.attr(at, "st") + ", " + Data.attr(at, "rg");
        }
    }

    /** The company's vehicle of that id, or null. */
    private static Element vehicle(Call c, long vid) {
        return c.company == null ? null : Data.find(c.company, "vehicle", String.valueOf(vid));
    }

    /** The vehicle's positions with from <= time < to (ms, UTC), in time order. */
    private static List<Point> points(Call c, Element vehicle, long from, long to) {
        List<Point> result = new ArrayList<>();
        if (vehicle == null) {
            return result;
        }
        LocalDate today = Instant.ofEpochMilli(Data.clock()).atOffset(HK).toLocalDate();
        for (Element h : Data.list(c.company, "history")) {
            if (Data.attr(h, "vehicle").equals(Data.attr(vehicle, "id"))) {
                LocalDate day = today.plusDays(Data.num(h, "day", 0));
                for (Element at : Data.list(h, "at")) {
                    long time = day.atTime(LocalTime.parse(Data.attr(at, "t"))).toInstant(HK).toEpochMilli();
                    if (time >= from && time < to) {
                        result.add(new Point(time, at));
                    }
                }
            }
        }
        result.sort((a, b) -> Long.compare(a.time, b.time));
        return result;
    }

    /** The vehicle's positions on the Hong Kong day dtRptDate (yyyy-MM-dd). */
    private static List<Point> day(Call c, Element vehicle) {
        long from = LocalDate.parse(c.param("dtRptDate").trim()).atStartOfDay().toInstant(HK).toEpochMilli();
        return points(c, vehicle, from, from + 86400000L);
    }

    /** The company vehicles of a group (all of them for group 0), in data order. */
    private static List<Element> group(Call c, long groupId) {
        List<Element> result = new ArrayList<>();
        for (Element v : FleetCalls.vehicles(c)) {
            if (groupId == 0 || List.of(Data.items(v, "groups")).contains(String.valueOf(groupId))) {
                result.add(v);
            }
        }
        return result;
    }

    private static String hhmm(long time) {
        return Xml.time(time).substring(11, 16);
    }

    private static long minutes(long from, long to) {
        return (to - from) / 60000;
    }

    // ----------------------------------------------------------------- route

    /**
     * Positions of nVehicleID from dtStartTime up to dtEndTime (UTC, yyyy-MM-ddTHH:mm:ss, end
     * excluded). The last record carries the period's trips (runs of ACC-on positions) in TripList:
     * "yyyyMMdd|HH:mm:ss|first index-yyyyMMdd|HH:mm:ss|last index-km-seconds", ";" between trips.
     */
    public static String LocationHistorySimpleWithBldg(Call c) throws ParseException {
        long from = Data.utc().parse(c.param("dtStartTime").trim()).getTime();
        long to = Data.utc().parse(c.param("dtEndTime").trim()).getTime();
        List<Point> points = points(c, vehicle(c, c.num("nVehicleID")), from, to);
        List<String> trips = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            int j = i;
            double km = 0;
            while (points.get(i).acc() && j + 1 < points.size() && points.get(j + 1).acc()) {
                km += Track.km(points.get(j).lat(), points.get(j).lng(), points.get(j + 1).lat(), points.get(j + 1).lng());
                j++;
            }
            if (j > i) {
                trips.add(tripEnd(points.get(i).time, i) + "-" + tripEnd(points.get(j).time, j) + "-"
                        + String.format(Locale.US, "%.2f", km) + "-" + (points.get(j).time - points.get(i).time) / 1000);
                i = j;
            }
        }
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            Element at = points.get(i).at;
            records.append(Xml.rec("GtPosSimple",
                    "GpsDtTmUTC", Xml.time(points.get(i).time),
                    "Latitude", Data.attr(at, "lat"),
                    "Longitude", Data.attr(at, "lng"),
                    "SpeedKmHr", Data.attr(at, "spd"),
                    "IsValidPos", !Data.attr(at, "valid").equals("0"),
                    "StreetName", Data.attr(at, "st"),
                    "RegionName", Data.attr(at, "rg"),
                    "IsAccOn", points.get(i).acc(),
                    "ExBldgNo", Data.attr(at, "bldgNo"),
                    "HasMaxSpd", !Data.attr(at, "max").isEmpty(),
                    "MaxSpeedKmHr", Data.attr(at, "max"),
                    "Direction", Data.attr(at, "bearing"),
                    "TripList", i == points.size() - 1 ? String.join(";", trips) : ""));
        }
        return Xml.result(c, records);
    }

    private static String tripEnd(long time, int index) {
        String t = Xml.time(time);
        return t.substring(0, 10).replace("-", "") + "|" + t.substring(11) + "|" + index;
    }

    // ----------------------------------------------------------------- events of one vehicle

    /** Positions of the day whose speed passes nSpeed (km/h). */
    public static String EventEnquiryOverSpeed(Call c) {
        StringBuilder records = new StringBuilder();
        for (Point p : day(c, vehicle(c, c.num("nVehicleID")))) {
            if (p.acc() && p.spd() > c.num("nSpeed")) {
                records.append(Xml.rec("EventEnquiryGridItem", "Time", hhmm(p.time), "Street", p.street(),
                        "Speed", Data.attr(p.at, "spd"), "Latitude", p.lat(), "Longitude", p.lng(),
                        "HasMaxSpd", !Data.attr(p.at, "max").isEmpty(), "MaxSpeedKmHr", Data.attr(p.at, "max")));
            }
        }
        return Xml.result(c, records);
    }

    /** Idle spans of the day (see idle) lasting nIdleTime minutes or more; Idle = minutes. */
    public static String EventEnqiryIdleSearch(Call c) {
        return Xml.result(c, idle(c, vehicle(c, c.num("nVehicleID")), "EventEnquiryGridItem"));
    }

    /** ACC-off spans of the day lasting nDuration minutes or more, until ACC is on again; Idle = minutes. */
    public static String EventEnquiryAccOff(Call c) {
        List<Point> points = day(c, vehicle(c, c.num("nVehicleID")));
        List<Boolean> off = new ArrayList<>();
        for (Point p : points) {
            off.add(!p.acc());
        }
        StringBuilder records = new StringBuilder();
        for (int[] span : spans(points, off, c.num("nDuration"))) {
            Point p = points.get(span[0]);
            records.append(Xml.rec("EventEnquiryGridItem", "Time", hhmm(p.time), "Street", p.street(),
                    "Idle", span[1], "Latitude", p.lat(), "Longitude", p.lng()));
        }
        return Xml.result(c, records);
    }

    /** Entries into and exits from the zone nZoneID (byZoneType 1 common, 2 the company's) during the day. */
    public static String EventEnquiryZoneInOut(Call c) {
        return Xml.result(c, zoneInOut(c, vehicle(c, c.num("nVehicleID")), "EventEnquiryGridItem"));
    }

    /**
     * Spans of the day whose temperature lies outside iTemperatureRange..iTemperatureRange2 (degrees C)
     * for iTimeout minutes or more; iDoorSensor 1 counts only while the door is closed, 2 only while
     * it is open, 0 always. Street ends with the temperature at the span's start.
     */
    public static String EventEnquiryTemperature(Call c) {
        double t1 = Double.parseDouble(c.param("iTemperatureRange").trim());
        double t2 = Double.parseDouble(c.param("iTemperatureRange2").trim());
        String door = c.param("iDoorSensor").trim();
        List<Point> points = day(c, vehicle(c, c.num("nVehicleID")));
        List<Boolean> out = new ArrayList<>();
        for (Point p : points) {
            double temp = Data.dbl(p.at, "temp", Double.NaN);
            boolean bOpen = Data.attr(p.at, "door").equals("1");
            out.add((temp < Math.min(t1, t2) || temp > Math.max(t1, t2))
                    && (door.equals("1") ? !bOpen : !door.equals("2") || bOpen));
        }
        StringBuilder records = new StringBuilder();
        for (int[] span : spans(points, out, c.num("iTimeout"))) {
            Point p = points.get(span[0]);
            records.append(Xml.rec("EventEnquiryGridItem", "Time", hhmm(p.time),
                    "Street", p.street() + " " + Data.attr(p.at, "temp") + "\u2103",
                    "Idle", span[1], "Latitude", p.lat(), "Longitude", p.lng()));
        }
        return Xml.result(c, records);
    }

    /**
     * Counts over the day's consecutive ACC-on positions, as seven records whose Street is the count,
     * in the app's order: acceleration at low and high speed, braking at low and high speed, turning
     * at low, normal and high speed. A speed change of 20 km/h or more is an acceleration or a
     * braking (high speed from 60 km/h), a change of heading of 45 degrees or more while moving is a
     * turn (normal from 30 km/h, high from 60 km/h).
     */
    public static String EventEnquiryDrivingBehavior(Call c) {
        List<Point> points = day(c, vehicle(c, c.num("nVehicleID")));
        if (points.isEmpty()) {
            return Xml.result(c, "");
        }
        int[] counts = new int[7];
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1);
            Point b = points.get(i);
            if (a.acc() && b.acc()) {
                double dv = b.spd() - a.spd();
                if (dv >= 20) {
                    counts[b.spd() >= 60 ? 1 : 0]++;
                } else if (dv <= -20) {
                    counts[a.spd() >= 60 ? 3 : 2]++;
                }
                double turn = Math.abs(Data.dbl(b.at, "bearing", 0) - Data.dbl(a.at, "bearing", 0)) % 360;
                if (a.spd() > 0 && b.spd() > 0 && Math.min(turn, 360 - turn) >= 45) {
                    counts[b.spd() >= 60 ? 6 : b.spd() >= 30 ? 5 : 4]++;
                }
            }
        }
        StringBuilder records = new StringBuilder();
        for (int n : counts) {
            records.append(Xml.rec("EventEnquiryGridItem", "Street", n));
        }
        return Xml.result(c, records);
    }

    // ----------------------------------------------------------------- events of a group

    /** Idle spans (see idle) of every vehicle of group nVehicleGroupID (0 = all). */
    public static String EventEnqiryIdleSearchGroup(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : group(c, c.num("nVehicleGroupID"))) {
            records.append(idle(c, v, "EventEnquiryGroupGridItem"));
        }
        return Xml.result(c, records);
    }

    /** Zone entries and exits of every vehicle of a group (0 = all); the app sends the group id as nVehicleID. */
    public static String EventEnquiryGroupZoneInOut(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : group(c, c.num("nVehicleID"))) {
            records.append(zoneInOut(c, v, "EventEnquiryGroupGridItem"));
        }
        return Xml.result(c, records);
    }

    // ----------------------------------------------------------------- shared

    /**
     * Idle spans of the day: runs of positions without speed (and with ACC on when bEngineOn is true)
     * within nIdleRange metres of the run's first, lasting until the next position nIdleTime minutes
     * or more. A group record (tag EventEnquiryGroupGridItem) also names the vehicle.
     */
    private static String idle(Call c, Element vehicle, String tag) {
        boolean bEngineOn = Boolean.parseBoolean(c.param("bEngineOn").trim());
        List<Point> points = day(c, vehicle);
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (p.spd() > 0 || (bEngineOn && !p.acc())) {
                continue;
            }
            int j = i;
            while (j + 1 < points.size() && points.get(j + 1).spd() == 0 && (!bEngineOn || points.get(j + 1).acc())
                    && Track.km(p.lat(), p.lng(), points.get(j + 1).lat(), points.get(j + 1).lng()) * 1000 <= c.num("nIdleRange")) {
                j++;
            }
            if (minutes(p.time, end(points, j)) >= c.num("nIdleTime")) {
                records.append(event(tag, vehicle, p, "Idle", minutes(p.time, end(points, j))));
            }
            i = j;
        }
        return records.toString();
    }

    /**
     * Runs of consecutive positions flagged in "in" lasting, until the position after the run, min
     * minutes or more: {index of the first, minutes}.
     */
    private static List<int[]> spans(List<Point> points, List<Boolean> in, long min) {
        List<int[]> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            int j = i;
            while (in.get(i) && j + 1 < points.size() && in.get(j + 1)) {
                j++;
            }
            long minutes = minutes(points.get(i).time, end(points, j));
            if (in.get(i) && minutes >= min) {
                result.add(new int[] {i, (int) minutes});
            }
            i = j;
        }
        return result;
    }

    /** When a run ending at index j ends: the time of the next position, or of the last. */
    private static long end(List<Point> points, int j) {
        return points.get(Math.min(j + 1, points.size() - 1)).time;
    }

    /** Type "In Zone" where a position lies in the zone and the one before did not, "Zone Out" the other way. */
    private static String zoneInOut(Call c, Element vehicle, String tag) {
        Element zone = c.num("byZoneType") == 1 ? Data.find(Data.root(), "commonZone", c.param("nZoneID"))
                : c.company == null ? null : Data.find(c.company, "zone", c.param("nZoneID"));
        StringBuilder records = new StringBuilder();
        if (zone == null) {
            return "";
        }
        List<Point> points = day(c, vehicle);
        for (int i = 1; i < points.size(); i++) {
            boolean bWasIn = ZoneCalls.contains(zone, points.get(i - 1).lat(), points.get(i - 1).lng());
            boolean bIn = ZoneCalls.contains(zone, points.get(i).lat(), points.get(i).lng());
            if (bIn != bWasIn) {
                records.append(event(tag, vehicle, points.get(i), "Type", bIn ? "In Zone" : "Zone Out"));
            }
        }
        return records.toString();
    }

    private static String event(String tag, Element vehicle, Point p, String name, Object value) {
        boolean bGroup = tag.equals("EventEnquiryGroupGridItem");
        return Xml.rec(tag, "ID", bGroup ? Data.attr(vehicle, "id") : "", "Lic", bGroup ? Data.attr(vehicle, "lic1") : "",
                "Time", hhmm(p.time), "Street", p.street(), "Speed", Data.attr(p.at, "spd"), name, value,
                "Latitude", p.lat(), "Longitude", p.lng());
    }
}
