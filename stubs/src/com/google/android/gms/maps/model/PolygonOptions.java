// Stand-in for Google Maps' com.google.android.gms.maps.model.PolygonOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int strokeColor = 0xff000000;
    float strokeWidth = 10.0f;
    int fillColor = 0;

    public PolygonOptions() {}

    public PolygonOptions add(LatLng point) { points.add(point); return this; }

    public PolygonOptions strokeColor(int color) { this.strokeColor = color; return this; }

    public PolygonOptions strokeWidth(float width) { this.strokeWidth = width; return this; }

    public PolygonOptions fillColor(int color) { this.fillColor = color; return this; }
}
