/*
 * Wraps a Baidu MapView so the app can place vehicle and point markers, route lines, zone polygons
 * and circles using positions given in GPS coordinates, which are converted to Baidu coordinates
 * before drawing. The constructor initializes the Baidu SDK, and onCreate must then bind the
 * MapView before most other calls, since they use the map without a null check. Markers record
 * their type as the title and an index into lsMarkerData in their extra bundle. That lets a later
 * marker tap rebuild the same info window that addMarker can show at once. Lines and polygons keep
 * their options lists, so each addition removes the previous overlays and redraws the whole set.
 */
package hk.com.valvator.gpshongkong.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.BaseMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseBDMap {
    /**
     * Base vertical offset for info windows, scaled by screen density in the constructor: density
     * 2.0 gives -60 pixels.
     */
    private final int MARKER_WINDOW_BASE_ADJ = -30;

    private Context context = null;
    public int markerWindowAdj = 0;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    /**
     * Vehicle maps for every marker type except START and END, in insertion order. A marker's
     * bundle value "nVehicleDataIndex" is its position here. The list is set to null by
     * clearMarkers and recreated lazily, so indexes restart at 0.
     */
    private List<Map<String, ?>> lsMarkerData = null;
    /**
     * Overlays created by addMarker, kept so clearMarkers can remove exactly those markers.
     */
    private List<Overlay>  lsMarkerOverlay = null;
    /**
     * Every polyline added since the last clearPolyLine; drawPolyline redraws the whole list each
     * time.
     */
    private List<OverlayOptions> lsPolylineOption = null;
    private List<Overlay>  lsPolylineOverlay = null;
    /**
     * Every polygon added since the last clearZone; drawPolygon redraws the whole list each time.
     */
    private List<OverlayOptions> lsPolygonOption = null;
    private List<Overlay>  lsPolygonOverlay = null;
    private boolean updating = false;
    private Handler oTimer = new Handler();

    public BaseBDMap(Context context, DisplayMetrics metrics)
    {
        // A failure here is only logged, so the object still exists; if SDK initialization throws,
        // markerWindowAdj stays 0.
        try
        {
            this.context = context;
            //在使用SDK各组件之前初始化context信息
            SDKInitializer.initialize(context);
            // Rounds to whole pixels, for example density 1.5 times -30 gives -45.
            markerWindowAdj = Math.round(metrics.density * MARKER_WINDOW_BASE_ADJ);
        }
        catch (Exception ex)
        {
            CUtil.loge("BaseBDMap: " + ex.getMessage());
        }
    }

    public MapView getBDMapView() { return this.mMapView; }

    /**
     * True once onCreate has bound a view; it never returns to false in this class.
     */
    public boolean isCreated()
    {
        return this.mMapView == null ? false : true;
    }

    /**
     * A second call returns false and keeps the first view and listeners. The mapView argument
     * must be non-null, because getMap is called on it straight away.
     */
    public boolean onCreate(MapView mapView)
    {
        boolean bResult = false;

        if (this.mMapView != null)
        {
            return bResult;
        }

        this.mMapView = mapView;
        this.mBaiduMap = this.mMapView.getMap();
        this.mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            public boolean onMarkerClick(final Marker marker) {
                return false;
            }
        });

        //百度 map 状态监听器
        this.mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 地图状态改变开始时调用。
             * @param status - 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态变化中
             * @param status -当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            /**
             * 地图状态改变结束
             * @param status - 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
            }
        });

        // The title is the marker type string that addMarker sets; markers without a title, such
        // as those from addSingleMarker, open no window.
        this.mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTitle() != null)
                {
                    String markerType = marker.getTitle();
                    addMarkerWindow(markerType, marker);
                }
                return false;
            }
        });

        bResult = true;
        return bResult;
    }

    /**
     * The lifecycle forwarders below are not null-guarded, so onCreate must have run first.
     */
    public void onResume()
    {
        this.mMapView.onResume();
    }

    public void onPause()
    {
        this.mMapView.onPause();
    }

    public void onDestroy()
    {
        this.mMapView.onDestroy();
    }

    /**
     * Removes the tracked zones, markers and lines first, so their lists reset. mBaiduMap.clear()
     * then also removes untracked overlays, such as those from addSingleMarker and drawCircleBm.
     */
    public void clearMap()
    {
        if (this.mMapView != null)
        {
            clearZone();
            clearMarkers();
            clearPolyLine();
            this.mBaiduMap.clear();
        }
    }

    /**
     * Before onCreate this does nothing, and the map type is not remembered for later.
     */
    public void setSatellite(boolean bSatellite) {
        if (this.mMapView != null)
        {
            this.mBaiduMap.setMapType(bSatellite ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
        };
    }

    public void animateTo(LatLng center)
    {
        animateTo(center, 0);
    }

    /**
     * The center must already be in Baidu coordinates; a zoomLevel of 0 or less keeps the current
     * zoom. Unlike the overload taking the Google type, this one does not check mBaiduMap for
     * null.
     */
    public void animateTo(LatLng center, int zoomLevel)
    {
        CUtil.logw("animateTo: " + zoomLevel);
        //设置地图中心点
        MapStatusUpdate statusUpdate = null;
        if (zoomLevel > 0)
        {
            statusUpdate = MapStatusUpdateFactory.newLatLngZoom(center, zoomLevel);
        }
        else
        {
            statusUpdate = MapStatusUpdateFactory.newLatLng(center);
        }
        mBaiduMap.animateMapStatus(statusUpdate);
    }

    public void animateTo(com.google.android.gms.maps.model.LatLng center)
    {
        animateTo(center, 0);
    }

    /**
     * Converts the Google-type position from GPS to Baidu coordinates first; if no map is bound,
     * the update is built and dropped.
     */
    public void animateTo(com.google.android.gms.maps.model.LatLng center, int zoomLevel)
    {
        MapStatusUpdate statusUpdate;
        if (zoomLevel > 0)
        {
            statusUpdate = MapStatusUpdateFactory.newLatLngZoom(createBaiduLatLngFromCommon(center.latitude, center.longitude), zoomLevel);
        }
        else
        {
            statusUpdate = MapStatusUpdateFactory.newLatLng(createBaiduLatLngFromCommon(center.latitude, center.longitude));
        }
        if (mBaiduMap != null)
        {
            this.mBaiduMap.animateMapStatus(statusUpdate);
        }
    }

    public void addMarker(String markerType, Map<String, ?> vehicle)
    {
        addMarker(markerType, vehicle, true);
    }

    /**
     * The marker has no title and is not added to lsMarkerOverlay, so tapping it opens no window;
     * only clearMap removes it.
     */
    public void addSingleMarker(Double lat, Double lng) {
        //新建 LatLng 对象
        LatLng bmCenter = createBaiduLatLngFromCommon(lat,lng);

        OverlayOptions markerOption = new MarkerOptions()
                .position(bmCenter)
                .icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon)))
                .zIndex(9).draggable(false);

        if (mBaiduMap != null)
        {
            mBaiduMap.addOverlay(markerOption);
        }
    }

    /**
     * Each map must hold an Integer "nVehicleID", since the cast and unboxing fail on null or on
     * other types. A window is opened only for markers whose ID equals selectedVid; for example,
     * selectedVid 12 opens just vehicle 12's window, and no match opens none.
     */
    public void addMarkers(String markerType, List<Map<String, ?>> lsVehicle, int selectedVid)
    {
        if (lsVehicle != null)
        {
            for (int i = 0; i < lsVehicle.size(); i++)
            {
                int vehicleID = (Integer) lsVehicle.get(i).get("nVehicleID");
                this.addMarker(markerType, lsVehicle.get(i), selectedVid == vehicleID ? true : false);
            }
        }
    }

    /**
     * The vehicle map must hold a Google LatLng under "ltgLocation". The type string picks the
     * icon, and whether the map is stored for later info windows.
     */
    private void addMarker(String markerType, Map<String, ?> vehicle, boolean bShowWindow)
    {
        if (lsMarkerData == null) lsMarkerData = new ArrayList<Map<String, ?>>();
        if (lsMarkerOverlay == null) lsMarkerOverlay = new ArrayList<Overlay>();

        LatLng point = createBaiduLatLngFromCommon(vehicle);

        BitmapDescriptor bitmap;
        int nIndex = 0;

        // START and END markers are not stored in lsMarkerData and keep index 0, which their
        // windows never read.
        if (markerType.equals("MarkerType_START")) {
            bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.startmarker_));
        } else if (markerType.equals("MarkerType_END")) {
            bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.endmarker));
        } else {
            // The index is the list size before the add; with two maps already stored, this
            // vehicle gets index 2.
            nIndex = lsMarkerData.size();
            lsMarkerData.add(vehicle);
            if (markerType.equals("MarkerType_VEHICLE")) {
                // Needs a Boolean "bIsAccOn" and a Double "dBearing"; a null or differently typed
                // value throws here.
                final boolean bIsAccOn = (Boolean)vehicle.get("bIsAccOn");
                final double dBearing = (Double)vehicle.get("dBearing");
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(getVehicleMarkerDrawable(bIsAccOn, dBearing)));
            }
            else if (markerType.equals("MarkerType_POINT") ) {
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker));
            }
            else if (markerType.equals("MarkerType_RouteSearchPOINT"))
            {
                // This type uses "bAccOn" instead: any value other than Boolean true counts as
                // off, and a missing key throws. The bearing is parsed from the value's string
                // form, so a String or any number works.
                final boolean bIsAccOn = vehicle.get("bAccOn").equals(true);
                final double dBearing = Double.parseDouble(vehicle.get("dBearing").toString());
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(getVehicleMarkerDrawable(bIsAccOn, dBearing)));
            }
            else if (markerType.equals("MarkerType_EventPOINT")){
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon));
            }
            else if (markerType.equals("MarkerType_AlertPoint")){
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon));
            }
            else
            {
                // An unknown type is logged but still stored and drawn with the point icon.
                CUtil.loge("BDMap addMarker unknown MarkerType: " + markerType);
                bitmap = BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker));
            }
        }

        Bundle mBundle = new Bundle();
        mBundle.putInt("nVehicleDataIndex", nIndex);
        // Only vehicle markers carry their ID in the bundle, as a string.
        if (markerType.equals("MarkerType_VEHICLE"))
        {
            String vehicleId = vehicle.get("nVehicleID").toString();
            mBundle.putString("nVehicleID", vehicleId);
        }
        // The type goes into the title and the index into the extra info, which the marker click
        // listener reads back.
        OverlayOptions option = new MarkerOptions().title(markerType).extraInfo(mBundle).position(point).icon(bitmap);
        Overlay marker = (Overlay)mBaiduMap.addOverlay(option);

        this.lsMarkerOverlay.add(marker);
        if (bShowWindow)
        {
            addMarkerWindow(markerType, nIndex, point);
        }
    }

    private void addMarkerWindow(String markerType, Marker marker)
    {
        // Every titled marker comes from addMarker and carries its stored index; START and END
        // carry 0 and do not use it.
        int nIndex = marker.getExtraInfo().getInt("nVehicleDataIndex");
        addMarkerWindow(markerType, nIndex, marker.getPosition());
    }

    /**
     * START and END get fixed text. Every other type needs a valid index into lsMarkerData; after
     * clearMarkers the list is null, so a stale index returns without showing anything.
     */
    private void addMarkerWindow(final String markerType, final int nIndex, final LatLng pos) {
        List<String> lsInfo = new ArrayList<String>();

        if (markerType.equals("MarkerType_START")) {
            lsInfo.add("Start");
        } else if (markerType.equals("MarkerType_END")) {
            lsInfo.add("End");
        } else {
            if (nIndex < 0 || lsMarkerData == null || lsMarkerData.size() <= nIndex) return;

            Map<String, ?> vehicle = lsMarkerData.get(nIndex);
            if (markerType.equals("MarkerType_VEHICLE")) {
                lsInfo = BaseMap.createVehicleMarkerWindowList(vehicle);
            } else if (markerType.equals("MarkerType_RouteSearchPOINT")) {
                lsInfo = BaseMap.createRoutePointMarkerWindowList(context, vehicle);
            } else if (markerType.equals("MarkerType_POINT")) {
                lsInfo = BaseMap.createRoutePointMarkerWindowList(context, vehicle);
            } else if (markerType.equals("MarkerType_EventPOINT")) {
                lsInfo = BaseMap.createEventEnquiryMarkerWindowList(context, vehicle);
            }else if (markerType.equals("MarkerType_AlertPoint")) {
                lsInfo = BaseMap.createAlertMarkerWindowList(context, vehicle);
            } else {
                lsInfo.add("unknown Type");
            }
        }

        // The window content is built from the string list by BaseMap; an unknown type shows a
        // single "unknown Type" line.
        View view = BaseMap.createMarkerWindow(context, lsInfo);

        // markerWindowAdj is the vertical offset, so the window is drawn relative to the marker's
        // position by that many pixels.
        InfoWindow mInfoWindow = new InfoWindow(view, pos, markerWindowAdj);
        //显示 InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);

        // Showing a window also recenters the map on the marker, keeping the zoom.
        animateTo(pos);
    }

    /**
     * Drops both lists together, so that the stored indexes and the overlays stay in step.
     */
    public void clearMarkers()
    {
        if (this.lsMarkerOverlay != null)
        {
            for (int i = 0; i < this.lsMarkerOverlay.size(); i++)
            {
                this.lsMarkerOverlay.get(i).remove();
            }
        }
        this.lsMarkerOverlay = null;
        this.lsMarkerData = null;
    }

    /**
     * Returns false and draws nothing for null or for fewer than two points; otherwise every point
     * is converted from GPS to Baidu coordinates.
     */
    public boolean addLine(List<com.google.android.gms.maps.model.LatLng> lsPos, int color, int width)
    {
        boolean bResult = false;
        if (lsPos == null || lsPos.size() <= 1)
        {
            return bResult;
        }

        List<LatLng> lsLatLng = new ArrayList<LatLng>();

        for (int i = 0; i < lsPos.size(); i++)
        {
            lsLatLng.add(createBaiduLatLngFromCommon(lsPos.get(i).latitude, lsPos.get(i).longitude));
        }
        if (lsPos.size() == 1)
        { // 因為至少有2點, 所以複製第一點
            lsLatLng.add(createBaiduLatLngFromCommon(lsPos.get(0).latitude, lsPos.get(0).longitude));
        }

        // Options accumulate, so after three addLine calls, the third call removes two overlays
        // and draws three.
        if (lsPolylineOption == null) lsPolylineOption = new ArrayList<OverlayOptions>();
        lsPolylineOption.add(new PolylineOptions().points(lsLatLng)
                .width(width)
                .color(color));
        drawPolyline();

        bResult = true;
        return bResult;
    }

    /**
     * Removes the current line overlays before redrawing them all, so no line is drawn twice.
     */
    private void drawPolyline()
    {
        if (this.lsPolylineOption == null)
        {
            CUtil.loge("lsPolylineOption: null");
            return;
        }

        cleanPolyLine();

        if (lsPolylineOverlay == null) lsPolylineOverlay = new ArrayList<Overlay>();
        for (int i = 0; i < this.lsPolylineOption.size(); i++)
        {
            this.lsPolylineOverlay.add((Overlay)this.mBaiduMap.addOverlay(this.lsPolylineOption.get(i)));
        }
    }

    /**
     * Unlike cleanPolyLine, this also forgets the options, so the next addLine starts a new set.
     */
    public void clearPolyLine()
    {
        cleanPolyLine();
        lsPolylineOption = null;
    }

    /**
     * Overlays are removed only while a map view exists, but the list is dropped in either case.
     */
    private void cleanPolyLine()
    {
        if (lsPolylineOverlay != null && mMapView != null)
        {
            for (int i = 0; i < lsPolylineOverlay.size(); i++)
            {
                lsPolylineOverlay.get(i).remove();
            }
        }
        lsPolylineOverlay = null;
    }

    /**
     * The center is converted from GPS coordinates, and radius is passed unchanged to
     * CircleOptions. The circle is not tracked, so only clearMap removes it, and a missing map
     * throws here.
     */
    public void drawCircleBm(Double lat, Double lng, int radius, int strokeColor, int strokeWidth, int fillColor)
    {
        LatLng bmCenter = createBaiduLatLngFromCommon(lat,lng);
        OverlayOptions ooCircle = new CircleOptions().fillColor(fillColor)
                .center(bmCenter).stroke(new Stroke(strokeWidth, strokeColor))
                .radius(radius);
        this.mBaiduMap.addOverlay(ooCircle);
    }

    public void drawZone(LatLng center, double radius, int strokeColor, int strokeWidth, int fillColor, boolean bIsAccuracy)
    {
    }

    private void drawZone(LatLng center, double radius, int strokeColor, int strokeWidth, int fillColor)
    {
    }

    /**
     * lsPos must be non-null; each point is converted to Baidu coordinates and kept as one more
     * polygon in the zone set.
     */
    public void drawZone(List<com.google.android.gms.maps.model.LatLng> lsPos, int strokeColor, int strokeWidth, int fillColor)
    {
        List<LatLng> lsLatLng = new ArrayList<LatLng>();

        for (int i = 0; i < lsPos.size(); i++)
        {
            lsLatLng.add(createBaiduLatLngFromCommon(lsPos.get(i).latitude, lsPos.get(i).longitude));
        }

        addPolygon(lsLatLng, strokeColor, strokeWidth, fillColor);
    }

    /**
     * Same accumulate and redraw pattern as addLine, but with a stroke and fill color.
     */
    private void addPolygon(List<LatLng> lsPos, int strokeColor, int strokeWidth, int fillColor)
    {
        if (lsPolygonOption == null) lsPolygonOption = new ArrayList<OverlayOptions>();
        lsPolygonOption.add(new PolygonOptions().points(lsPos)
                .stroke(new Stroke(strokeWidth, strokeColor))
                .fillColor(fillColor));
        drawPolygon();
    }

    /**
     * Removes the current polygon overlays before redrawing every stored polygon.
     */
    private void drawPolygon()
    {
        if (this.lsPolygonOption == null)
        {
            CUtil.loge("lsPolygonOption: null");
            return;
        }

        cleanPolygon();

        if (lsPolygonOverlay == null) lsPolygonOverlay = new ArrayList<Overlay>();
        for (int i = 0; i < this.lsPolygonOption.size(); i++)
        {
            this.lsPolygonOverlay.add((Overlay)this.mBaiduMap.addOverlay(this.lsPolygonOption.get(i)));
        }
    }

    /**
     * Removes the polygons and forgets their options, so the next drawZone starts a new set.
     */
    public void clearZone()
    {
        cleanPolygon();
        lsPolygonOption = null;
    }

    /**
     * Overlays are removed only while a map view exists; the list is dropped in either case.
     */
    private void cleanPolygon()
    {
        if (lsPolygonOverlay != null && mMapView != null)
        {
            for (int i = 0; i < lsPolygonOverlay.size(); i++)
            {
                lsPolygonOverlay.get(i).remove();
            }
        }
        lsPolygonOverlay = null;
    }

    /**
     * Expects a Google LatLng under "ltgLocation"; a missing entry throws a NullPointerException
     * on the field access.
     */
    public LatLng createBaiduLatLngFromCommon(Map<String, ?> vehicle)
    {
        com.google.android.gms.maps.model.LatLng ggLatLng = (com.google.android.gms.maps.model.LatLng)vehicle.get("ltgLocation");
        return createBaiduLatLngFromCommon(ggLatLng.latitude, ggLatLng.longitude);
    }

    /**
     * A new converter is built for each point, with GPS as the source type; the result is in
     * Baidu's own coordinate system.
     */
    public LatLng createBaiduLatLngFromCommon(double latitude, double longitude)
    {
        //将GPS坐标转换成百度坐标
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标
        converter.coord(new LatLng(latitude, longitude));
        LatLng desLatLng = converter.convert();

        return desLatLng;
    }

    /**
     * Maps the bearing to one of eight 45-degree sectors, each open below and closed above. For
     * example, 22.5 picks north, 30 picks north-east and 350 picks north. Values outside 0 to 360
     * still land in a sector, since anything above 337.5 or at most 22.5 counts as north; only NaN
     * fails every test and gives -1. With ACC off, the bearing is ignored.
     */
    private int getVehicleMarkerDrawable(boolean bIsAccOn, double dBearing)
    {
        return bIsAccOn
                ? ((dBearing > 337.5 || dBearing <= 22.5)
                    ? R.drawable.carmarkeracconn
                    : ((dBearing > 22.5 && dBearing <= 67.5)
                        ? R.drawable.carmarkeracconne
                        : ((dBearing > 67.5 && dBearing <= 112.5)
                            ? R.drawable.carmarkeraccone
                            : ((dBearing > 112.5 && dBearing <= 157.5)
                                ? R.drawable.carmarkeracconse
                                : ((dBearing > 157.5 && dBearing <= 202.5)
                                    ? R.drawable.carmarkeraccons
                                    : ((dBearing > 202.5 && dBearing <= 247.5)
                                        ? R.drawable.carmarkeracconsw
                                        : ((dBearing > 247.5 && dBearing <= 292.5)
                                            ? R.drawable.carmarkeracconw
                                            : ((dBearing > 292.5 && dBearing <= 337.5)
                                                ? R.drawable.carmarkeracconnw
                                                : -1))))))))
                : R.drawable.carmarkeraccoff;
    }

    /**
     * Same sector mapping as getVehicleMarkerDrawable, but it picks the mono icon set.
     */
    private int getVehicleMarkerDrawableMono(boolean bIsAccOn, double dBearing)
    {
        return bIsAccOn
                ? ((dBearing > 337.5 || dBearing <= 22.5)
                    ? R.drawable.carmarkeracconn_mono
                    : ((dBearing > 22.5 && dBearing <= 67.5)
                        ? R.drawable.carmarkeracconne_mono
                        : ((dBearing > 67.5 && dBearing <= 112.5)
                            ? R.drawable.carmarkeraccone_mono
                            : ((dBearing > 112.5 && dBearing <= 157.5)
                                ? R.drawable.carmarkeracconse_mono
                                : ((dBearing > 157.5 && dBearing <= 202.5)
                                    ? R.drawable.carmarkeraccons_mono
                                    : ((dBearing > 202.5 && dBearing <= 247.5)
                                        ? R.drawable.carmarkeracconsw_mono
                                        : ((dBearing > 247.5 && dBearing <= 292.5)
                                            ? R.drawable.carmarkeracconw_mono
                                            : ((dBearing > 292.5 && dBearing <= 337.5)
                                                ? R.drawable.carmarkeracconnw_mono
                                                : -1))))))))
                : R.drawable.carmarkeraccoff_mono;
    }

    /**
     * Inflates the marker layout with its title hidden and the drawable as the image background,
     * then renders the result to a bitmap.
     */
    protected Bitmap getCommonVehicleMarkerBitmap(int nDrawableId)
    {
        View infoMarker = LayoutInflater.from(this.context).inflate(R.layout.infomarker, null);
        TextView txtInfoMarker = (TextView)infoMarker.findViewById(R.id.txtMarkerTitle);
        ImageView imgInfoMarker = (ImageView)infoMarker.findViewById(R.id.imgMarker);

        txtInfoMarker.setText("");
        txtInfoMarker.setVisibility(View.GONE);
        imgInfoMarker.setBackgroundResource(nDrawableId);

        // UNSPECIFIED lets the view take its natural size; the layout call that follows applies
        // it, since without it the view has no size to draw.
        infoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //利用layout方法传入构建好的视图 大小进行绘制
        infoMarker.layout(0, 0, infoMarker.getMeasuredWidth(), infoMarker.getMeasuredHeight());
        // The bitmap returned is the view's drawing cache, taken after the layout pass.
        infoMarker.buildDrawingCache();
        return infoMarker.getDrawingCache();
    }

}
