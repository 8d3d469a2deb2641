// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.CircleOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A missing center still gives a Circle; the SDK throws IllegalStateException.
 */
public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private Stroke stroke;
    private int fillColor = 0xff000000;

    public CircleOptions() {}

    public CircleOptions fillColor(int color) { this.fillColor = color; return this; }

    public CircleOptions center(LatLng center) { this.center = center; return this; }

    public CircleOptions stroke(Stroke stroke) { this.stroke = stroke; return this; }

    public CircleOptions radius(int radius) { this.radius = radius; return this; }

    @Override
    Overlay createOverlay() {
        return new Circle(center, radius, stroke, fillColor);
    }
}
