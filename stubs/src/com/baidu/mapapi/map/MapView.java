// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain View holding a BaiduMap
// stand-in (made with the options' map status, if any). Lifecycle calls and the zoom-control flag
// are kept so that a caller can read them back.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private boolean resumed = false;
    private boolean destroyed = false;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.map = new BaiduMap(null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        this.map = new BaiduMap(options != null ? options.mapStatus : null);
        if (options != null) {
            this.zoomControlsShown = options.zoomControlsEnabled;
        }
    }

    public BaiduMap getMap() { return map; }

    public void onResume() { resumed = true; }

    public void onPause() { resumed = false; }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    public void showZoomControls(boolean show) { zoomControlsShown = show; }

    /** Test-facing getters. */
    public boolean isZoomControlsShown() { return zoomControlsShown; }

    public boolean isResumed() { return resumed; }

    public boolean isDestroyed() { return destroyed; }
}
