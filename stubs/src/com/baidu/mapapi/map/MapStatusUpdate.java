// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a centre and, when
// given, a zoom; BaiduMap.animateMapStatus applies it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
