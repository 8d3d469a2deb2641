// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: the values of its MarkerOptions.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Every value is fixed when the marker is added; the SDK's Marker also has setters such as
 * setPosition, setIcon and setExtraInfo.
 */
public final class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;
    private final boolean draggable;
    private final String title;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable, String title, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
        this.title = title;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() { return position; }

    public BitmapDescriptor getIcon() { return icon; }

    public int getZIndex() { return zIndex; }

    public boolean isDraggable() { return draggable; }

    public String getTitle() { return title; }

    public Bundle getExtraInfo() { return extraInfo; }
}
