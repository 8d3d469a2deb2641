// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMapOptions: keeps the options given.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mapStatus;
    /**
     * Only MapView reads mapStatus and zoomControlsEnabled; the other flags change nothing here,
     * whereas in the SDK they toggle the compass and those gestures.
     */
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean overlookingGesturesEnabled = true;

    public BaiduMapOptions() {}

    public BaiduMapOptions mapStatus(MapStatus status) { this.mapStatus = status; return this; }

    public BaiduMapOptions compassEnabled(boolean enabled) { this.compassEnabled = enabled; return this; }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) { this.zoomControlsEnabled = enabled; return this; }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) { this.rotateGesturesEnabled = enabled; return this; }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) { this.overlookingGesturesEnabled = enabled; return this; }
}
