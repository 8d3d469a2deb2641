/*
 * Stand-in for the real gateway's zone and building functions: zone lists and outlines (user zones
 * of the session's company, common zones for all), which vehicles are in which zone (computed from
 * their current positions), and the building search. Each public static String method is the SOAP
 * function of the same name (see Gateway).
 */
package stub.gateway;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public final class ZoneCalls {
    private ZoneCalls() {
    }

    /** nZoneType 1: common zones; 2: the company's zones. */
    public static String ZoneDetails(Call c) {
        long nZoneType = c.num("nZoneType");
        List<Element> zones = c.user == null ? new ArrayList<Element>()
                : nZoneType == 1 ? Data.list(Data.root(), "commonZone")
                : nZoneType == 2 ? Data.list(c.company, "zone") : new ArrayList<Element>();
        StringBuilder records = new StringBuilder();
        for (Element z : zones) {
            records.append(Xml.rec("GtZone", "ZoneID", Data.attr(z, "id"),
                    "ZoneName", Data.attr(z, "name"), "ZoneDescription", Data.attr(z, "desc")));
        }
        return Xml.result(c, records);
    }

    /** Outline of one of the company's zones (ZoneID). */
    public static String GetZoneLATLON(Call c) {
        return Xml.result(c, c.company == null ? "" : outline(Data.find(c.company, "zone", c.param("ZoneID"))));
    }

    /** Outline of one common zone (ZoneID). */
    public static String GetCommonZoneLATLON(Call c) {
        return Xml.result(c, c.user == null ? "" : outline(Data.find(Data.root(), "commonZone", c.param("ZoneID"))));
    }

    /** GtZonePoint records: one per polygon point, or the centre and radius (km) of a circle. */
    private static String outline(Element zone) {
        if (zone == null) {
            return "";
        }
        String type = Data.attr(zone, "type");
        if (type.equals("Circle")) {
            return Xml.rec("GtZonePoint", "ZoneType", type, "Latitude", Data.attr(zone, "lat"),
                    "Longitude", Data.attr(zone, "lng"), "Radius", Data.attr(zone, "radius"));
        }
        StringBuilder records = new StringBuilder();
        for (Element pt : Data.list(zone, "pt")) {
            records.append(Xml.rec("GtZonePoint", "ZoneType", type, "Latitude", Data.attr(pt, "lat"),
                    "Longitude", Data.attr(pt, "lng"), "Radius", "0"));
        }
        return records.toString();
    }

    /**
     * For every company vehicle that is in a zone, the names of the zones its current position lies
     * in ("A, B"); no record when no vehicle is in one. bUserZone 1/true: the company's zones;
     * otherwise the common zones.
     */
    public static String RealTimeZoneStatusV2(Call c) {
        String bUserZone = c.param("bUserZone").trim();
        StringBuilder records = new StringBuilder();
        if (c.company != null) {
            List<Element> zones = bUserZone.equals("1") || bUserZone.equalsIgnoreCase("true")
                    ? Data.list(c.company, "zone") : Data.list(Data.root(), "commonZone");
            for (Element v : FleetCalls.vehicles(c)) {
                Track t = Data.track(v);
                List<String> names = new ArrayList<>();
                for (Element z : zones) {
                    if (contains(z, t.lat(), t.lng())) {
                        names.add(Data.attr(z, "name"));
                    }
                }
                if (!names.isEmpty()) {
                    records.append(Xml.rec("GtZoneStatusSimp", "VehicleID", Data.attr(v, "id"),
                            "InZoneName", String.join(", ", names)));
                }
            }
        }
        return Xml.result(c, records);
    }

    /** Whether a point lies in a zone: within the radius of a circle, or inside the polygon of its points. */
    static boolean contains(Element zone, double lat, double lng) {
        if (Data.attr(zone, "type").equals("Circle")) {
            return Track.km(Data.dbl(zone, "lat", 0), Data.dbl(zone, "lng", 0), lat, lng) <= Data.dbl(zone, "radius", 0);
        }
        List<Element> pts = Data.list(zone, "pt");
        boolean inside = false;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            double yi = Data.dbl(pts.get(i), "lat", 0), xi = Data.dbl(pts.get(i), "lng", 0);
            double yj = Data.dbl(pts.get(j), "lat", 0), xj = Data.dbl(pts.get(j), "lng", 0);
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Buildings of a location ("HK" or "MACAU") whose English or Chinese name contains keyword
     * (case ignored; empty = all). Needs the login id and password, not a session.
     */
    public static String SearchBulidingByLocation(Call c) {
        StringBuilder records = new StringBuilder();
        if (Data.login(c.param("szLoginID"), c.param("szPassword")) != null) {
            String keyword = c.param("keyword").trim().toLowerCase();
            for (Element b : Data.list(Data.root(), "building")) {
                boolean bName = Data.attr(b, "nameEng").toLowerCase().contains(keyword)
                        || Data.attr(b, "nameChi").contains(keyword);
                if (bName && Data.attr(b, "location").equalsIgnoreCase(c.param("location").trim())) {
                    records.append(Xml.rec("GtBuildingLoc", "BuildingID", Data.attr(b, "id"),
                            "BdNameChi", Data.attr(b, "nameChi"), "BdNameEng", Data.attr(b, "nameEng"),
                            "LAT", Data.attr(b, "lat"), "LON", Data.attr(b, "lng"),
                            "DistNameChi", Data.attr(b, "distChi"), "DistNameEng", Data.attr(b, "distEng")));
                }
            }
        }
        return Xml.result(c, records);
    }
}
