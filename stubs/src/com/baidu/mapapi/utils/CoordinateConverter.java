// Stand-in for the Baidu map SDK's com.baidu.mapapi.utils.CoordinateConverter. It does NOT apply
// the GPS (WGS84) to BD09 offset: convert() returns the given coordinate unchanged (identity), so
// the Baidu map stand-in works in the same coordinates as the Google one.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter() {}

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.coord = latLng;
        return this;
    }

    /** Identity: the coordinate given to coord(), as a new LatLng; null if none was given. */
    public LatLng convert() {
        return coord == null ? null : new LatLng(coord.latitude, coord.longitude);
    }
}
