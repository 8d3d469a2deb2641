// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Circle: the values of its options.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The values are fixed once the circle is made; the SDK's Circle also has setters such as
 * setCenter and setRadius.
 */
public final class Circle extends Overlay {
    private final LatLng center;
    private final int radius;
    private final Stroke stroke;
    private final int fillColor;

    Circle(LatLng center, int radius, Stroke stroke, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.stroke = stroke;
        this.fillColor = fillColor;
    }

    public LatLng getCenter() { return center; }

    public int getRadius() { return radius; }

    public Stroke getStroke() { return stroke; }

    public int getFillColor() { return fillColor; }
}
