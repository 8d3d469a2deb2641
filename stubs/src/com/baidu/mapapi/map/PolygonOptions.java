// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private Stroke stroke;
    private int fillColor = 0xff000000;

    public PolygonOptions() {}

    public PolygonOptions points(List<LatLng> points) { this.points = points; return this; }

    public PolygonOptions stroke(Stroke stroke) { this.stroke = stroke; return this; }

    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }

    @Override
    Overlay createOverlay() {
        // Any point count is accepted; the SDK throws IllegalStateException below three points.
        return new Polygon(new ArrayList<LatLng>(points), stroke, fillColor);
    }
}
