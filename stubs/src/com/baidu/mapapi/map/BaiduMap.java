// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap. A renderer, so it draws nothing:
// it keeps the overlays added (markers, polylines, polygons, circles) until they are removed or
// the map is cleared, the shown info window, the map type and the map status, so that a caller
// can read them back. animateMapStatus applies the update at once; the status-change listener is
// then called (start, change, finish) from the main looper. Marker click listeners are added, not
// replaced, as in recent SDK releases: clickMarker(marker) acts as a tap and runs them all in the
// order they were set.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private OnMapStatusChangeListener mapStatusChangeListener;
    private MapStatus mapStatus;
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindow infoWindow;

    BaiduMap(MapStatus initialStatus) {
        this.mapStatus = initialStatus != null ? initialStatus : new MapStatus.Builder().build();
    }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = new MapStatus(update.target != null ? update.target : mapStatus.target,
                update.zoom != null ? update.zoom : mapStatus.zoom, mapStatus.overlook);
        final MapStatus status = mapStatus;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapStatusChangeListener != null) {
                    mapStatusChangeListener.onMapStatusChangeStart(status);
                    mapStatusChangeListener.onMapStatusChange(status);
                    mapStatusChangeListener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public MapStatus getMapStatus() { return mapStatus; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void showInfoWindow(InfoWindow window) { infoWindow = window; }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    /** Test-facing: a tap on the marker. Returns true if a listener returned true. */
    public boolean clickMarker(Marker marker) {
        boolean consumed = false;
        for (OnMarkerClickListener listener : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
            consumed |= listener.onMarkerClick(marker);
        }
        return consumed;
    }

    /** Test-facing: the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() { return new ArrayList<Overlay>(overlays); }

    public List<Marker> getMarkers() { return overlaysOf(Marker.class); }

    public List<Polyline> getPolylines() { return overlaysOf(Polyline.class); }

    public List<Polygon> getPolygons() { return overlaysOf(Polygon.class); }

    public List<Circle> getCircles() { return overlaysOf(Circle.class); }

    private <T extends Overlay> List<T> overlaysOf(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Overlay overlay : overlays) {
            if (type.isInstance(overlay)) {
                result.add(type.cast(overlay));
            }
        }
        return result;
    }

    /** Test-facing: the info window shown last, or null after clear(). */
    public InfoWindow getInfoWindow() { return infoWindow; }

    public List<OnMarkerClickListener> getOnMarkerClickListeners() { return new ArrayList<OnMarkerClickListener>(markerClickListeners); }

    public OnMapStatusChangeListener getOnMapStatusChangeListener() { return mapStatusChangeListener; }
}
