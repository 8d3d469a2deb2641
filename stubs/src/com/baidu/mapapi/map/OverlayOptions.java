// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: the options of an
// overlay; BaiduMap.addOverlay turns them into the matching Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
