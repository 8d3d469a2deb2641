// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus: centre, zoom and overlook.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;

    MapStatus(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    public static final class Builder {
        private float zoom = 12.0f;
        private float overlook = 0.0f;

        public Builder() {}

        public Builder overlook(float overlook) { this.overlook = overlook; return this; }

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        /**
         * Target is always null; the SDK's Builder can set one by target().
         */
        public MapStatus build() { return new MapStatus(null, zoom, overlook); }
    }
}
