/*
 * Stand-in for the real gateway's live vehicle position (fed there by the trackers). A vehicle's
 * pos elements form a looping track starting at the first pos ("ago" seconds before the data's
 * "now"); advance() moves to the next point one "step" later, keeping the mileage, the ACC change
 * time and the idle start in step with the points passed.
 */
package stub.gateway;

import java.util.List;

import org.w3c.dom.Element;

public final class Track {
    private final Element vehicle;
    private final List<Element> points;
    private final long step;
    private int index;
    private boolean started;
    private long fixTime;
    private long accChange;
    private long idleStart;
    private double mileage;

    Track(Element vehicle, long clock) {
        this.vehicle = vehicle;
        points = Data.list(vehicle, "pos");
        if (points.isEmpty()) {
            throw new IllegalStateException("vehicle " + Data.attr(vehicle, "id") + " has no pos");
        }
        step = Data.num(vehicle, "step", 30) * 1000;
        fixTime = clock - Data.num(vehicle, "ago", 0) * 1000;
        accChange = clock - Data.num(vehicle, "accSince", 3600) * 1000;
        idleStart = clock - Data.num(vehicle, "idleSince", 600) * 1000;
        mileage = Data.dbl(vehicle, "mileage", 0);
    }

    /** Odometer in km: the vehicle's mileage plus the distance driven since. */
    public double mileage() {
        return mileage;
    }

    /** Sets the odometer (a mileage adjustment). */
    public void setMileage(double km) {
        mileage = km;
    }

    /** The current point. */
    public Element point() {
        return points.get(index);
    }

    public double lat() {
        return Data.dbl(point(), "lat", 0);
    }

    public double lng() {
        return Data.dbl(point(), "lng", 0);
    }

    /** Moves to the next point of the track, one step later; the first call stays at the first point. */
    public void advance() {
        if (!started) {
            started = true;
            return;
        }
        Element from = point();
        index = (index + 1) % points.size();
        fixTime += step;
        Element to = point();
        mileage += km(Data.dbl(from, "lat", 0), Data.dbl(from, "lng", 0), lat(), lng());
        if (acc(from) != acc(to)) {
            accChange = fixTime;
        }
        if (!idle(from) && idle(to)) {
            idleStart = fixTime;
        }
    }

    /** The current position as a GtRTPosDetail record (RealTimePosDetail, RealTimePosDetailByVid). */
    public String record() {
        CommandCalls.apply(vehicle);
        Element p = point();
        boolean bAcc = acc(p);
        // eDevStatus bits: 1 online, 2 ACC on, 8 valid position, plus the point's extra bits
        long eDevStatus = 1 | (bAcc ? 2 : 0) | (Data.attr(p, "valid").equals("0") ? 0 : 8)
                | Data.num(p, "status", 0);
        // AccStatus: 1 ACC on, 2 ACC off, 3 idle
        int nAccStatus = !bAcc ? 2 : idle(p) ? 3 : 1;
        return Xml.rec("GtRTPosDetail",
                "VID", Data.attr(vehicle, "id"),
                "GDtTm", Xml.time(fixTime),
                "Lat", Data.attr(p, "lat"),
                "Lng", Data.attr(p, "lng"),
                "Spd", bAcc ? Data.attr(p, "spd") : "0",
                "Bearing", Data.attr(p, "bearing"),
                "StNm", Data.attr(p, "st"),
                "RgNm", Data.attr(p, "rg"),
                "eDevStatus", eDevStatus,
                "CardData", Data.attr(vehicle, "card"),
                "SensorIp", Data.attr(vehicle, "sensorIp").isEmpty() ? "0000" : Data.attr(vehicle, "sensorIp"),
                "AccChange", Xml.time(accChange),
                "AccChangeHr", (fixTime - accChange) / 3600000,
                "Temp", Data.attr(vehicle, "temp"),
                "ExBldgName", Data.attr(p, "bldgName"),
                "ExBldgNo", Data.attr(p, "bldgNo"),
                "AccStatus", nAccStatus,
                "IdleStart", nAccStatus == 3 ? Xml.time(idleStart) : null,
                "Mileage", (long) mileage);
    }

    private static boolean acc(Element p) {
        return Data.attr(p, "acc").equals("1");
    }

    private static boolean idle(Element p) {
        return acc(p) && Data.dbl(p, "spd", 0) == 0;
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
