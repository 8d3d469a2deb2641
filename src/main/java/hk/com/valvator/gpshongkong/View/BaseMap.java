/*
 * Base activity for map screens that show either Google Maps or the Baidu map SDK next to a
 * vehicle list fragment. setContentView builds BDMap, reads the engine choice from AppCfg, creates
 * only the chosen engine and wires the toolbar buttons. Most drawing methods then branch on
 * AppCfg.isGoogleMap, calling GgMap directly or delegating to BDMap. GgMap and the street view
 * panorama arrive through async callbacks, so Google-branch calls only work after those callbacks
 * have run. Zone outlines are fetched into cached JSON arrays, drawn once until bZonePrinted is
 * reset, and framed by a zoom level from ZoomLevel. Static helpers turn vehicle, route, event and
 * alert maps into rows for a shared multi-line info window.
 */
package hk.com.valvator.gpshongkong.View;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.BaseBDMap;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the header ids, the id of a local map layout that showMap and showMapDVR
 * resize together with MapLayout, the street view location, and the reactions to the hide-list
 * button and to a successful engine switch.
 */
public abstract class BaseMap extends BaseNavigationBar implements VehicleListFragment.VehicleSelectedListener,
		VehicleListFragment.VehicleSearchListener
{

	/**
	 * Toggled by the satellite button; true gives the hybrid map type on Google and
	 * setSatellite(true) on BDMap.
	 */
	protected boolean bIsSatellite = false;
	protected DecimalFormat df = new DecimalFormat("#.#");
	/**
	 * Held in dp and converted to pixels where used; setContentView replaces it with
	 * ListHeight_dp_large, 365, on large or extra-large screens.
	 */
	protected int ListHeight_dp = 215;
	protected int ListHeight_dp_large = 365;
	/**
	 * addMarkerGg dispatches on these keys and stores the key as each Google marker's title, and
	 * the Google marker click listener reads that title back to choose its reaction.
	 */
	public static final String MarkerType_VEHICLE = "MarkerType_VEHICLE";
	public static final String MarkerType_START = "MarkerType_START";
	public static final String MarkerType_END = "MarkerType_END";
	public static final String MarkerType_POINT = "MarkerType_POINT";
	public static final String MarkerType_EventPOINT = "MarkerType_EventPOINT";
	public static final String MarkerType_AlertPoint = "MarkerType_AlertPoint";
	public static final String MarkerType_RouteSearchPOINT = "MarkerType_RouteSearchPOINT";

	/**
	 * Stays null until the Google onMapReady callback runs, so any Google-branch method that
	 * dereferences it throws if called earlier.
	 */
	protected GoogleMap GgMap = null;
	/**
	 * Built at the start of setContentView; onDestroy, onResume and onPause call it without a null
	 * check, so it must exist even on the paths that finish the activity at once.
	 */
	protected BaseBDMap BDMap = null;
	protected BaiduMap mBaiduMap = null;
	private RelativeLayout pnlGgMap = null;
	private RelativeLayout pnlBDMap = null;

	/**
	 * Despite the _dp suffix these hold Resources.getDimension results, which are already pixels;
	 * showMapDVR uses MapDVRMargin_dp as a pixel margin without converting it.
	 */
	protected int MapDVRMargin_dp = 0;
	protected int MapDVRMargin_V_dp = 0;
	protected int MapDVRBottomMargin_V_dp = 0;
	private boolean bIsRegistered = false;

	protected RelativeLayout MapLayout, ListFragLayout;
	StreetViewPanorama mStreetViewPanorama;
	private ImageButton btnStreetView;
	private ImageButton btnSatelliteView, btnTrafficView;
	private ImageButton btnHideList, btnSearchV;
	/**
	 * One cached array per kind, filled by requestZoneLatLng and requestCommonZoneLatLng; the
	 * cache is not keyed by zone id.
	 */
	protected JSONArray jarrZoneLatLng = null;
	protected JSONArray jarrCommonZoneLatLng = null;
	/**
	 * While true, drawZone returns without drawing; clearMap, clearZone and drawCircle set it back
	 * to false.
	 */
	protected boolean bZonePrinted = false;
	/**
	 * Vehicle data behind the Google VEHICLE markers, in the order they were added; other marker
	 * types are not stored here.
	 */
	protected List<Map<String, ?>> mapMarkerList = null;
	/**
	 * Handles of the Google markers, kept so clearMarkerGg can remove markers without touching
	 * lines, zones or circles.
	 */
	private List<Marker> markerList = null;

	/**
	 * Read only in the Baidu branch of animateTo; when true, the Baidu frame is replaced by a
	 * panorama at the target instead of moving the map.
	 */
	boolean ShowStreetView = false;
	protected Circle buildingCircle = null;
	private Button changeMapButton = null;
	abstract protected int GetHeaderId();
	abstract protected int GetSubHeaderId();
	abstract protected int ShowLocalMapLayoutId();
	abstract protected Location GetStreetViewLocation();
	abstract protected void OnbtnHideListClicked();
	abstract protected void onSwitchMapSucc();

	/**
	 * Overlays added by drawPolyLineGoogle and printPolygon, kept so they can be removed one by
	 * one without GgMap.clear.
	 */
	protected List<Polyline> lsPolyline = null;
	protected List<Polygon> lsPolygon = null;

	@Override
	protected void onDestroy() {
		CUtil.logd("BaseMap onDestroy");
		// The Baidu view is torn down only when BDMap reports it was created; with Google selected
		// createBaiduMap is never called.
		if(BDMap.isCreated()) {
			BDMap.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		try {
			// Display metrics are read first because the BaseBDMap constructor takes them.
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			BDMap = new BaseBDMap(getApplicationContext(), dm);

			// The Driver group in real-time mode starts on the Driving filter; other groups keep
			// the filter already set in JWorker.
			switch (JWorker.listGroup) {
				case Driver:
					if (isRealTime())
						JWorker.listFilter = DataStruct.EListFilter.Driving;
					break;
				default:
					break;
			}

			// The layout is inflated only after BDMap exists and the filter is set; every
			// findViewById call below depends on it.
			super.setContentView(layoutResID);

			// An empty login id or password, or the direct-quit flag, finishes the activity before
			// any view is wired, so the button and layout fields stay null and bIsRegistered stays
			// false.
			if (JWorker.LoginID.equals("") || JWorker.Password.equals("") || JWorker.bIsDirectQuit) {
				CUtil.loge("direct Quit");
				finish();
			} else {
				bIsRegistered = true;
				MapDVRMargin_dp = (int) getResources().getDimension(R.dimen.DVRView);
				MapDVRMargin_V_dp = (int) getResources().getDimension(R.dimen.DVRcamIconWithMargin);
				MapDVRBottomMargin_V_dp = (int) getResources().getDimension(R.dimen.DVRMargin2);

				// The size bits of screenLayout are compared as numbers, so LARGE and XLARGE both
				// take the larger list height and margins; this also raises the shared district
				// zoom level to 15.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					ListHeight_dp = ListHeight_dp_large;
					MapDVRMargin_dp = (int) getResources().getDimension(R.dimen.DVRViewBig);
					MapDVRMargin_V_dp = (int) getResources().getDimension(R.dimen.DVRcamIconBigWithMargin);
					MapDVRBottomMargin_V_dp = (int) getResources().getDimension(R.dimen.DVRMargin2Big);
					AppCfg.DEFAULT_DISTRICTZOOMLEVEL = 15;
				}

				pnlGgMap = (RelativeLayout) findViewById(R.id.pnlGgMap);
				pnlBDMap = (RelativeLayout) findViewById(R.id.pnlBDMap);

				// When a reload is requested the saved preferences overwrite the in-memory engine
				// choice; the change-map button clears isReloadConfig so a choice made by the user
				// is not overwritten later.
				if (AppCfg.isReloadConfig) {
					SharePrefAgent.GetConfig(getApplicationContext());
					AppCfg.isGoogleMap = JWorker.Configuration.bIsGoogleMap;
				}

				// Only the selected engine is created, and the outcome is recorded in JWorker so
				// switchMap can refuse a switch to an engine that was never set up.
				if (AppCfg.isGoogleMap) {
					JWorker.bHasGoogleMap = createGoogleMap();
				}
				else {
					JWorker.bHasBDMap = createBaiduMap();
				}
				// The two calls take opposite flags, so exactly one map panel is visible.
				showGoogelMap(AppCfg.isGoogleMap);
				showBDMap(!AppCfg.isGoogleMap);

				MapLayout = (RelativeLayout) findViewById(R.id.MapLayout);
				ListFragLayout = (RelativeLayout) findViewById(R.id.ListFragLayout);
				btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);
				btnSatelliteView = (ImageButton) findViewById(R.id.btnSatelliteView);
				btnTrafficView = (ImageButton) findViewById(R.id.btnTrafficView);
				btnHideList = (ImageButton) findViewById(R.id.btnHideList);
				btnSearchV = (ImageButton) findViewById(R.id.btnSearchV);

				if (!AppCfg.isStreetView)
					btnStreetView.setVisibility(View.GONE);

				TextView txtLoginUserID = (TextView) findViewById(R.id.txtLoginUserID);
				txtLoginUserID.setText("[ " + JWorker.Configuration.CachedUserID + " ]");

				// This still hides the button when AppCfg.isStreetView is false, because
				// setStreetViewButtonVisible requires both the argument and that flag.
				setStreetViewButtonVisible(true);

				// Traffic is handled only for Google (setTrafficView ignores Baidu), so the button
				// is hidden on Baidu.
				btnTrafficView.setVisibility(AppCfg.isGoogleMap ? View.VISIBLE : View.GONE);

				btnSatelliteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The flag is flipped first and then drives both the map type and the
							// icon; any exception is only logged.
							bIsSatellite = !bIsSatellite;
							setMapType(bIsSatellite);
							btnSatelliteView.setBackgroundResource(bIsSatellite ? R.drawable.buttonsatelliteviewpressed : R.drawable.buttonsatelliteviewdefault);
						} catch (Exception ex) {
							CUtil.loge("BtnSatelliteView");
						}
					}
				});

				changeMapButton = (Button) findViewById(R.id.changeMapButton);
				// The button stays disabled until the runnable runs 200 ms later; it then shows
				// the icon of the engine a click would switch to, Google while Baidu is shown and
				// the reverse, and accepts clicks.
				changeMapButton.setEnabled(false);
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						if (!AppCfg.isGoogleMap)
							changeMapButton.setBackgroundResource(R.drawable.mapchangegoogle);
						else
							changeMapButton.setBackgroundResource(R.drawable.mapchangebaidu);
						changeMapButton.setEnabled(true);
					}
				}, 200);
				changeMapButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flip the engine flag, stop config reloading and persist the choice, then
						// ask onSwitchMap; if the target engine was never created, the flag is
						// flipped back and saved again so the stored choice returns to its
						// previous value.
						if (AppCfg.isGoogleMap) {
							AppCfg.isGoogleMap = false;
						} else {
							AppCfg.isGoogleMap = true;
						}
						AppCfg.isReloadConfig = false;
						JWorker.Configuration.bIsGoogleMap = AppCfg.isGoogleMap;
						SharePrefAgent.SaveConfig(BaseMap.this, JWorker.Configuration);
						if (!onSwitchMap()) {
							AppCfg.isGoogleMap = !AppCfg.isGoogleMap;
							JWorker.Configuration.bIsGoogleMap = AppCfg.isGoogleMap;
							SharePrefAgent.SaveConfig(BaseMap.this, JWorker.Configuration);
						}
					}
				});

				btnTrafficView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The icon is chosen from the live map state rather than a field; any
							// failure, such as GgMap still being null, shows the NoStreetView
							// toast.
							boolean bIsTrafficOn = isTrafficViewEnabled();
							setTrafficView(!bIsTrafficOn);
							btnTrafficView.setBackgroundResource(!bIsTrafficOn ? R.drawable.button_traffic_on : R.drawable.button_traffic_off);
						} catch (Exception ex) {
							Toast.makeText(getApplicationContext(), getString(R.string.NoStreetView), Toast.LENGTH_SHORT).show();
						}
					}
				});

				btnSearchV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Search is delegated to the list fragment in R.id.CtlVehicleListFragment.
						Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
						((VehicleListFragment) oVehicleListFragment).CallSearchFunction();
					}
				});

				btnHideList.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnbtnHideListClicked();
					}
				});

				ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
				btnVehicleSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap is forwarded by performing a click on bgVehicleSearchf, so that
						// button's own listener does the work.
						ImageButton bgVehicleSearchf = (ImageButton) findViewById(R.id.bgVehicleSearchf);
						bgVehicleSearchf.performClick();
					}
				});
			}
		}
		catch(Exception ex)
		{
			// Any setup exception is only logged; the activity carries on with whatever fields
			// were assigned before the failure.
			CUtil.loge("BaseMap: " + ex.getMessage());
		}
	}

	@Override
	protected void onResume()
	{
		CUtil.logd("OnResume");
		if(BDMap.isCreated()) {
			BDMap.onResume();
		}
		// A direct-quit flag raised while the screen was away finishes it on return; otherwise the
		// vehicle list is rebound so it shows current data after every resume.
		if(JWorker.bIsDirectQuit)
		{
			CUtil.logd("bIsDirectQuitFinish()");
			finish();
		}
		else
		{
			BindFrag();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		CUtil.logi("GpsMap", "BaseMap onPause");
		if(BDMap.isCreated()) {
			BDMap.onPause();
		}
		super.onPause();
	}

	protected boolean isVehicleSearch()
	{
		// Any search mode other than Empty counts as an active search.
		return JWorker.listSearch != DataStruct.EListSearch.Empty;
	}

	protected void LoadFrag()
	{
		requestLoadProcess(1002, R.string.LoadingVehicle);
	}

	protected void LoadFragService()
	{
		requestServiceProcess(2003);
	}

	protected void BindFrag()
	{
		try{
			// Each Bind method looks up the list fragment and calls one rebind method on it; a
			// missing fragment or a failed cast is caught and only logged.
			Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
			((VehicleListFragment) oVehicleListFragment).BindVehicleList();
		} catch (Exception ex) {
			CUtil.loge("BindFrag");
		}
	}

	protected void BindFromGroup()
	{
		try{
			Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
			((VehicleListFragment) oVehicleListFragment).BindFromGroup();
		} catch (Exception ex) {
			CUtil.loge("BindFromGroupFFFF");
		}
	}

	protected void BindFromFilter()
	{
		try{
			Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
			((VehicleListFragment) oVehicleListFragment).BindFromFilter();
		} catch (Exception ex) {
			CUtil.loge("BindFromFilterFFFF");
		}
	}

	protected void setHeader()
	{
		super.setHeader(GetHeaderId());
	}
	protected void setSubHeader()
	{
		super.setSubHeader(GetSubHeaderId());
	}

	@Override
	protected void onSectionUpdate()
	{
		// The AllDriver and DriverRest filters are reset to Driving on a section change, and all
		// overlays are cleared so markers from the old section do not remain when the list is
		// rebound from the new group.
		if (JWorker.listFilter == DataStruct.EListFilter.AllDriver || JWorker.listFilter == DataStruct.EListFilter.DriverRest)
			JWorker.listFilter = DataStruct.EListFilter.Driving;

		clearMap();

		BindFromGroup();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean onSwitchMap() {
		// switchMap only checks the JWorker creation flags and sets AppCfg.isGoogleMap; the
		// subclass hook runs only on success, and the returned value lets the change-map listener
		// roll back the saved choice.
		boolean switchMapSucc = switchMap(AppCfg.isGoogleMap);
		if (switchMapSucc) {
			onSwitchMapSucc();
		}

		return switchMapSucc;
	}

	private void NoMapDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ErrNoMap)
				.setMessage(R.string.UpdateMap)
				.setNeutralButton(R.string.OK, null)
				.show();
	}

	protected boolean isFullMap()
	{
		// The map counts as full when MapLayout has no bottom margin; only showMap(true) sets it
		// to 0, and a null MapLayout (the direct-quit path) gives false.
		boolean bResult = false;

		if (MapLayout != null) {
			RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();
			bResult = MapLayoutParams.bottomMargin == 0;
		}
		return bResult;
	}

	@Override
	protected void updateMainSection()
	{
		super.updateMainSection();

		// Keeps the sub section in step with the layout: hidden for a full map, shown while the
		// list occupies the bottom.
		if (isFullMap())
		{
			hideSubSection();
		}
		else
		{
			showSubSection(false);
		}
	}

	protected boolean isInfoMarker()
	{
		return false;
	}

	protected void setStreetViewButtonVisible(boolean bShow) {
		// Shown only when both the caller and AppCfg.isStreetView allow it.
		btnStreetView.setVisibility((bShow && AppCfg.isStreetView) ? View.VISIBLE : View.GONE);
	}

	protected void showMap(boolean IsShowMap)
	{
		// MapLayout and the subclass's local map layout always get the same bottom margin so they
		// stay aligned, and the hide-list icon shows the action the next tap will take.
		RelativeLayout LocalMapLayout = (RelativeLayout) findViewById(ShowLocalMapLayoutId());
		RelativeLayout.LayoutParams  LocalMapLayoutParams = (RelativeLayout.LayoutParams) LocalMapLayout.getLayoutParams();
		RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();

		// ListHeight_dp is converted with the display density, e.g. 215 dp at density 2.0 becomes
		// 430 px of space left at the bottom for the list.
		int ListHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ListHeight_dp, this.getResources().getDisplayMetrics());

		if (IsShowMap == true)
		{
			MapLayoutParams.bottomMargin = 0;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = 0;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnshowlist);
			hideSubSection();
		}
		else
		{
			MapLayoutParams.bottomMargin = ListHeight_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = ListHeight_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnhidelist);
			showSubSection(false);
		}
	}

	protected void showMapDVR(boolean IsDVR)
	{
		// Same as showMap except that the "show" case leaves MapDVRMargin_dp pixels at the bottom
		// instead of zero, so isFullMap reports false for it unless that dimension is zero.
		RelativeLayout LocalMapLayout = (RelativeLayout) findViewById(ShowLocalMapLayoutId());
		RelativeLayout.LayoutParams  LocalMapLayoutParams = (RelativeLayout.LayoutParams) LocalMapLayout.getLayoutParams();
		RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();

		int ListHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ListHeight_dp, this.getResources().getDisplayMetrics());
		// No dp conversion here, since MapDVRMargin_dp already holds pixels from getDimension.
		int MapMargin_px = MapDVRMargin_dp;

		if (IsDVR)
		{
			CUtil.logdS("changeMargin", ":" + MapMargin_px);
			MapLayoutParams.bottomMargin = MapMargin_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = MapMargin_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnshowlist);
			hideSubSection();
		}
		else
		{
			CUtil.logdS("changeMargin", ":" + ListHeight_px);
			MapLayoutParams.bottomMargin = ListHeight_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = ListHeight_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnhidelist);
			showSubSection(false);
		}
	}

	protected void showVehList(boolean IsShowVehList)
	{
		// INVISIBLE keeps the list's space in the layout; the list slides up when shown and slides
		// down slowly when hidden.
		if (IsShowVehList == true)
		{
			ListFragLayout.setVisibility(View.VISIBLE);
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
		}
		else
		{
			ListFragLayout.setVisibility(View.INVISIBLE);
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
		}
	}

	protected void showVehList2(boolean IsShowVehList)
	{
		// Same effect as showVehList.
		if (IsShowVehList == true)
		{
			ListFragLayout.setVisibility(View.VISIBLE);
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
		}
		else
		{
			ListFragLayout.setVisibility(View.INVISIBLE);
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
		}
	}

	protected int ZoomLevel(float ZoomRange)
	{
		// Returns the first level, counting from 1, at which the screen width in pixels times the
		// metres per pixel is at most twelve times ZoomRange. Example: a 1080 px wide screen and
		// ZoomRange 1000 need 1080 * m <= 12000; after 14 halvings m is about 9.55, giving about
		// 10300, so the result is 15.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		double MetersPerPixel = 156542;
		int level = 1;

		// halve the metres per pixel for each zoom step until the screen width fits the range
		while(size.x * MetersPerPixel > ZoomRange * 12)
		{
			MetersPerPixel /= 2;
			level++;
		}

		CUtil.logi("GpsMap", "zoom level = " + level + ", zoomRange: " + ZoomRange );

		return level;
	}

	protected boolean switchMap(boolean bShowGoogleMap)
	{
		// On failure AppCfg.isGoogleMap keeps its value; on success it is set to the requested
		// engine.
		boolean bResult = true;

		if (bShowGoogleMap)
		{
			if (JWorker.bHasGoogleMap)
				AppCfg.isGoogleMap = true;
			else
				bResult = false;
		}
		else
		{
			if(JWorker.bHasBDMap)
				AppCfg.isGoogleMap = false;
			else
				bResult = false;
		}

		return bResult;
	}

	protected void setMapType(boolean satellite) {
		// The satellite choice goes to whichever engine is active at the time of the call.
		if(AppCfg.isGoogleMap)
			setSatellite(satellite);
		else
			BDMap.setSatellite(satellite);
	}

	protected void setTrafficView(boolean traffic) {
		// On Baidu this does nothing, and isTrafficViewEnabled reports false there.
		if(AppCfg.isGoogleMap)
			GgMap.setTrafficEnabled(traffic);
	}

	protected boolean isTrafficViewEnabled() {
		if(AppCfg.isGoogleMap)
			return GgMap.isTrafficEnabled();
		return false;
	}

	protected void showGoogelMap(boolean bShow) {
		// A null panel, as on the direct-quit path, is ignored.
		if(pnlGgMap != null)
			pnlGgMap.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	protected void showBDMap(boolean bShow) {
		if(pnlBDMap != null)
			pnlBDMap.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	protected void btnSV()
	{
	}

	protected void animateTo(LatLng center)
	{
		// zoomLevel 0 means keep the current zoom on Google.
		animateTo(center, 0);
	}

	protected void animateTo(LatLng center, int zoomLevel) {
		if(AppCfg.isGoogleMap) {
			// On Google, a zoom of 0 or less moves the camera only; the street view panorama, once
			// ready, follows to the same point.
			if(zoomLevel > 0)
				GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
			else
				GgMap.animateCamera(CameraUpdateFactory.newLatLng(center));
			if(mStreetViewPanorama != null)
				mStreetViewPanorama.setPosition(center);
		}
		else {
			// On Baidu with ShowStreetView set, the point is converted by
			// BDMap.createBaiduLatLngFromCommon and the map frame is replaced by a new panorama
			// there; otherwise the zoom level, even 0, is passed to BDMap unchanged.
			if (ShowStreetView) {
				com.baidu.mapapi.model.LatLng BDltgPoint = BDMap.createBaiduLatLngFromCommon(center.latitude, center.longitude);
				replaceToStreeView(BDltgPoint.latitude, BDltgPoint.longitude);
			} else
				BDMap.animateTo(center, zoomLevel);
		}
	}

	protected void animateTo(LatLng center, int zoomLevel, float orientation, String street) {
		if(AppCfg.isGoogleMap) {
			if(zoomLevel > 0)
				GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
			else
				GgMap.animateCamera(CameraUpdateFactory.newLatLng(center));

			if(mStreetViewPanorama != null) {
				mStreetViewPanorama.setPosition(center);
				// StreetViewPanoramaCamera takes zoom, tilt and bearing, so this faces the
				// panorama along orientation at zoom 0 and level tilt, animating over 1000 ms.
				StreetViewPanoramaCamera newCamera = new StreetViewPanoramaCamera(0.0f, 0.0f, orientation);
				mStreetViewPanorama.animateTo(newCamera, 1000);

				// The street label is only updated when a Google panorama exists or the Baidu
				// panorama is being shown.
				TextView streetname = (TextView) findViewById(R.id.streetname);
				streetname.setText(street);
			}
		}
		else {
			if (ShowStreetView) {
				com.baidu.mapapi.model.LatLng BDltgPoint = BDMap.createBaiduLatLngFromCommon(center.latitude, center.longitude);
				replaceToStreeView(BDltgPoint.latitude, BDltgPoint.longitude);

				TextView streetname = (TextView) findViewById(R.id.streetname);
				streetname.setText(street);
			} else
				BDMap.animateTo(center, zoomLevel);
		}
	}

	protected void clearMap() {
		// Resetting the guard lets the next drawZone draw again; on Google, GgMap.clear removes
		// every overlay and both marker lists are dropped, while lsPolyline and lsPolygon still
		// hold the removed overlays.
		bZonePrinted = false;

		if(AppCfg.isGoogleMap) {
			GgMap.clear();
			markerList = null;
			mapMarkerList = null;
		}
		else
			BDMap.clearMap();
	}

	protected void addMarker(String Type, Map<String, ?> vehicle) {
		// On Google, vehicle markers accumulate in mapMarkerList and markerList until cleared.
		if(AppCfg.isGoogleMap)
			addMarkerGg(Type, vehicle);
		else
			BDMap.addMarker(Type, vehicle);
	}

	protected void addSingleMarker(Double lat, Double lng) {
		// The Google marker gets no title, so the marker click listener returns false for it.
		if (AppCfg.isGoogleMap)
			GgMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lng))
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));
		else
			BDMap.addSingleMarker(lat, lng);
	}

	protected void addMarkerList(String Type, List<Map<String, ?>> vehicleList) {
		// An empty list leaves the current markers in place; a non-empty one replaces them all.
		// Baidu is given the selected vehicle id, while on Google addMarkerGg compares each id
		// itself.
		if (!vehicleList.isEmpty()) {
			clearMarkers();
			if (AppCfg.isGoogleMap) {
				int size = vehicleList.size();
				for (int i = 0; i < size; ++i)
					addMarkerGg(Type, vehicleList.get(i));
			} else
				BDMap.addMarkers(Type, vehicleList, JWorker.SelectedVehicleID);
		}
	}

	protected void clearMarkers() {
		// On Google only markers go; polylines, polygons and circles stay on the map.
		if (AppCfg.isGoogleMap) {
			mapMarkerList = null;
			clearMarkerGg();
		}
		else
			BDMap.clearMarkers();
	}

	protected void addPolyLine(ArrayList<LatLng> oPathList, int nLineColor) {
		// A null path is only logged; otherwise the line is 4 wide on Google over a 5-wide
		// outline, and 6 wide on Baidu.
		if(oPathList == null)
			CUtil.loge("drawPolyLine: null");
		else {
			CUtil.logi("Print route start");
			if(AppCfg.isGoogleMap)
				drawPolyLineGoogle(oPathList, nLineColor, 4);
			else
				BDMap.addLine(oPathList, nLineColor, 6);
		}
	}

	protected void clearPolyLine() {
		if(AppCfg.isGoogleMap)
			clearPolylineGoogle();
		else
			BDMap.clearPolyLine();
	}

	public boolean requestZoneLatLng(long nZone) throws JSONException, Exception {
		// With area false a fetch happens only while nothing is cached.
		return requestZoneLatLng(false, nZone);
	}

	public boolean requestZoneLatLng(boolean area, long nZone) throws JSONException, Exception {
		boolean bResult = false;
		JSONObject jobj = null;
		// A request is made only when area is true or no array is cached, and never for zone 0;
		// true means a fetch just returned an object, while a cached array or a null response
		// gives false and keeps the old array. A missing result key makes getJSONArray throw
		// JSONException to the caller.
		if ((area || jarrZoneLatLng == null) && nZone != 0)
			jobj = JWorker.WebService.GetZoneLATLON(nZone);

		if(jobj != null) {
			jarrZoneLatLng = jobj.getJSONArray("GetZoneLATLONResult");
			if (jarrZoneLatLng != null)
				bResult = true;
		}
		return bResult;
	}

	public boolean requestCommonZoneLatLng(boolean area, long nZone) throws JSONException, Exception {
		boolean bResult = false;
		JSONObject jobj = null;
		// Same caching rules as requestZoneLatLng for the common-zone cache; the response array is
		// read from the same GetZoneLATLONResult key.
		if ((area || jarrCommonZoneLatLng == null) && nZone != 0)
			jobj = JWorker.WebService.GetCommonZoneLATLON(nZone);

		if(jobj != null) {
			jarrCommonZoneLatLng = jobj.getJSONArray("GetZoneLATLONResult");
			if (jarrCommonZoneLatLng != null)
				bResult = true;
		}
		return bResult;
	}

	protected void drawZone(JSONArray zoneArr) {
		// Both shorter overloads default to zooming and centring on the zone.
		drawZone(zoneArr, true);
	}

	protected void drawZone(JSONArray zoneArr, boolean zoom) {
		drawZone(zoneArr, zoom, true);
	}

	protected void drawZone(JSONArray zoneArr, boolean zoom, boolean center) {
		// A null array or an already drawn zone is skipped; callers must reset bZonePrinted
		// through clearMap, clearZone or drawCircle before the same or another zone can be drawn.
		if (zoneArr == null || bZonePrinted == true) {
			CUtil.logw("skipped zone.");
			return;
		}

		try {
			//Draw Zone
			LatLng ltgPoint = null;

			float zoomRange = 0;
			// The type comes from the first element; an empty array throws JSONException here,
			// which is caught below, so nothing is drawn and the guard stays false.
			String zoneType = zoneArr.getJSONObject(0).getString("ZoneType");

			if (zoneType.equals("Rectangle") || zoneType.equals("Polygon") || zoneType.equals("Route")) {

				List<com.google.android.gms.maps.model.LatLng> GglatLngList = new ArrayList<com.google.android.gms.maps.model.LatLng>();

				Float[] latitude;
				Float[] longitude;
				Float[] zoneBoundList = null;

				// One pass builds the point list and the bounding box [maxLat, minLat, maxLng,
				// minLng]; else-if suffices because a value above the current maximum cannot also
				// be below the current minimum.
				for (int i = 0; i < zoneArr.length(); i++) {
					latitude = new Float[2];
					longitude = new Float[2];
					latitude[0] = Float.parseFloat(zoneArr.getJSONObject(i).getString("Latitude"));
					longitude[0] = Float.parseFloat(zoneArr.getJSONObject(i).getString("Longitude"));

					GglatLngList.add(new com.google.android.gms.maps.model.LatLng(latitude[0], longitude[0]));

					if (i == 0) {
						zoneBoundList = new Float[4];
						zoneBoundList[0] = latitude[0];
						zoneBoundList[1] = latitude[0];
						zoneBoundList[2] = longitude[0];
						zoneBoundList[3] = longitude[0];
					} else {
						if (latitude[0] > zoneBoundList[0])
							zoneBoundList[0] = latitude[0];
						else if (latitude[0] < zoneBoundList[1])
							zoneBoundList[1] = latitude[0];

						if (longitude[0] > zoneBoundList[2])
							zoneBoundList[2] = longitude[0];
						else if (longitude[0] < zoneBoundList[3])
							zoneBoundList[3] = longitude[0];
					}
				}

				// Example: points (22.30, 114.10), (22.32, 114.14) and (22.28, 114.12) give
				// latitudes 22.28 to 22.32 and longitudes 114.10 to 114.14, so the centre is
				// (22.30, 114.12).
				ltgPoint = new LatLng((zoneBoundList[0] + zoneBoundList[1]) / 2, (zoneBoundList[2] + zoneBoundList[3]) / 2);

				// zoomRange is the box diagonal in metres, from the (maxLat, maxLng) corner to the
				// (minLat, minLng) corner, as measured by Location.distanceTo.
				Location startPoint = new Location("startpoint");
				startPoint.setLatitude(zoneBoundList[0]);
				startPoint.setLongitude(zoneBoundList[2]);

				Location endPoint = new Location("endpoint");
				endPoint.setLatitude(zoneBoundList[1]);
				endPoint.setLongitude(zoneBoundList[3]);
				zoomRange = startPoint.distanceTo(endPoint);

				// Polygons and routes with more than seven points use half the diagonal, which in
				// ZoomLevel normally takes one more halving step and so one level closer.
				if ((zoneType.equals("Polygon") || zoneType.equals("Route")) && zoneArr.length() > 7) {
					zoomRange /= 2;
				}


				if (AppCfg.isGoogleMap) {
					if (GgMap != null) {
						// The outline is drawn only once GgMap is ready; the border is 3 wide on
						// Google and 5 on Baidu, and the fill is the border colour with alpha
						// 0x20.
						printPolygon(GglatLngList, 0xffff00ff, 3, 0x20ff00ff);
					}
				} else
					BDMap.drawZone(GglatLngList, 0xFFFF00FF, 5, 0x20ff00ff);

			} else if (zoneType.equals("Circle")) {
				// Circle zones use only the first element: its centre and its Radius.
				ltgPoint = new LatLng(Float.parseFloat(zoneArr.getJSONObject(0).getString("Latitude")), Float.parseFloat(zoneArr.getJSONObject(0).getString("Longitude")));
				zoomRange = Float.parseFloat(zoneArr.getJSONObject(0).getString("Radius"));
				zoomRange *= 1000;// radius in km, converted to metres

				// Example: Radius 0.5 gives zoomRange 500 m; on a 1080 px wide screen ZoomLevel
				// then returns 16, and the Baidu call receives the radius cut to whole metres.
				if (AppCfg.isGoogleMap)
					drawCircleGg(ltgPoint, zoomRange, 0xffff00ff, 3, 0x20ff00ff);
				else
					BDMap.drawCircleBm(ltgPoint.latitude, ltgPoint.longitude, (int) zoomRange, 0xFFFF00FF, 5, 0x20ff00ff);
			}
			// Set after drawing, so later calls return early until clearMap, clearZone,
			// or drawCircle resets it.
			bZonePrinted = true;

			// center false leaves the camera alone; zoom false centres the zone without changing
			// the zoom level.
			if (center) {
				if (zoom)
					animateTo(ltgPoint, ZoomLevel(zoomRange));
				else
					animateTo(ltgPoint, 0);
			}

		} catch (JSONException e) {
			CUtil.loge("drawZone: " + e.getMessage());
		}
	}

	protected void clearZone()
	{
		if(AppCfg.isGoogleMap)
		{
			bZonePrinted = false;
			clearPolygonGoogle();
		}
		else {
			bZonePrinted = false;
			BDMap.clearZone();
		}
	}

	private boolean createBaiduMap() {
		// The Baidu map starts flat at zoom 15 with zoom controls on and rotate and overlook
		// gestures off; BDMap.onCreate decides success, and nothing is attached to the screen on
		// failure.
		MapStatus ms = new MapStatus.Builder()
				.overlook(0)
				.zoom(15)
				.build();
		BaiduMapOptions bo = new BaiduMapOptions()
				.mapStatus(ms)
				.compassEnabled(false)
				.zoomControlsEnabled(true)
				.rotateGesturesEnabled(false)
				.overlookingGesturesEnabled(false);
		MapView a = new MapView(this, bo);
		boolean succ = BDMap.onCreate(a);

		if (succ) {
			// The BDSV frame is emptied so the map view becomes its only child; a failure in the
			// guarded removal returns false before the view is added.
			FrameLayout f = (FrameLayout) this.findViewById(R.id.BDSV);
			f.removeAllViews();//to refresh screen

			try {
				f.removeAllViews();//to refresh screen
			} catch (Exception ex) {
				return false;
			}

			// The camera moves to the default location at zoom 17, replacing the zoom 15 of the
			// initial map status.
			BDMap.animateTo(AppCfg.DEFAULT_LatLng, 17);

			f.addView(BDMap.getBDMapView());

			// Markers link back to the list: each marker's nVehicleID extra is compared as a
			// string with every displayed row, and each matching row is selected and clicked so
			// the list's own item handler reacts.
			BDMap.getBDMapView().getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {

					Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
					List<Map<String, ?>> tempMarkerList = ((VehicleListFragment) oVehicleListFragment).getDisplayList();
					int size = tempMarkerList.size();
					for(int i = 0; i < size; i++) {
						String VehicleID = tempMarkerList.get(i).get("nVehicleID").toString();
						// The building marker carries no extra info, so it matches no row.
						String VID = marker.getExtraInfo() == null ? null : marker.getExtraInfo().getString("nVehicleID");
						if(VehicleID.equals(VID)) {
							ListView lvRTVehicle = (ListView) findViewById(R.id.CtlVehicleListf);
							lvRTVehicle.setSelection(i);
							lvRTVehicle.performItemClick(lvRTVehicle.getAdapter().getView(0, null, null), i, i);
						}
					}
					return false;
				}
			});
		}
		return succ;
	}

	private void replaceToStreeView(double lat, double lon) {
		// Each call builds a new PanoramaView in the BDSV frame at low image definition with
		// setShowTopoLink on; setPanorama takes longitude before latitude, and the listener
		// callbacks do nothing.
		FrameLayout f = (FrameLayout) this.findViewById(R.id.BDSV);
		f.removeAllViews();

			PanoramaView a = new PanoramaView(this);
			a.setShowTopoLink(true);
			a.setPanoramaViewListener(new PanoramaViewListener() {
				@Override
				public void onLoadPanoramaBegin() {

				}

				@Override
				public void onLoadPanoramaEnd(String s) {

				}

				@Override
				public void onLoadPanoramaError(String s) {

				}

				@Override
				public void onDescriptionLoadEnd(String s) {

				}

				@Override
				public void onMessage(String s, int i) {

				}

				@Override
				public void onCustomMarkerClick(String s) {

				}
			});

			a.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
			a.setPanorama(lon, lat);

			try {
				f.removeAllViews();//to refresh screen
			} catch (Exception ex) {

			}
			f.addView(a);
	}

	private boolean replaceToBaiduMap() {
		// Puts BDMap's map view back into the frame and clears its overlays, so markers, lines and
		// zones have to be drawn again afterwards.
		FrameLayout f = (FrameLayout) this.findViewById(R.id.BDSV);
		f.removeAllViews();
		boolean z = true;
		try {
			f.removeAllViews();//to refresh screen
		} catch (Exception ex) {
			return false;
		}
		f.addView(BDMap.getBDMapView());
		BDMap.clearMap();
		return z;
	}

	private boolean createGoogleMap()
	{
		// Both the map and the panorama load asynchronously, so true only means the requests were
		// registered, not that GgMap is set; a missing map fragment throws here, shows a toast and
		// returns false, and a panorama failure returns false while the map request stays
		// registered.
		boolean z = true;
		MapFragment mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.GgMap);

		try
		{
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override

				public void onMapReady(GoogleMap googleMap) {
					GgMap = googleMap;
					// The camera starts at the default location at zoom 10 before the UI settings
					// are applied.
					GgMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppCfg.DEFAULT_LatLng, 10.0f));

					initialGgMap();
				}
			});
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), "no map", Toast.LENGTH_SHORT).show();
			CUtil.logdS("ggmap", "" + ex.toString());
			return false;
		}

		StreetViewPanoramaFragment streetViewPanoramaFragment = (StreetViewPanoramaFragment) this.getFragmentManager().findFragmentById(R.id.GgSv);
		try {
			streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
				@Override
				public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
					mStreetViewPanorama = panorama;
					// The panorama starts at the default location until animateTo moves it.
					mStreetViewPanorama.setPosition(AppCfg.DEFAULT_LatLng);
				}
			});
		} catch (Exception ex) {
			CUtil.logdS("ggmap-sv", "" + ex.toString());
			z = false;
		}

		return z;
	}

	protected void onInitialGgMap()
	{

	}

	protected boolean onMarkerClicked(Marker marker)
	{
		return false;
	}

	protected void onMarkerWindowShow(Marker marker) {
	}

	protected void setSatellite(boolean bSatellite)
	{
		// Hybrid shows satellite imagery with roads and labels drawn over it.
		GgMap.setMapType(bSatellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
	}

	protected void addMarkerGg(String Type, Map<String, ?> vehicle)
	{
		// Both lists are created lazily because clearMap sets them to null.
		if (mapMarkerList == null)
			mapMarkerList = new LinkedList<Map<String, ?>>();

		if (markerList == null)
			markerList = new LinkedList<Marker>();

		// Only vehicle markers are recorded in mapMarkerList and carry the vehicle id as snippet;
		// nVehicleID must parse as an int, and only a Boolean true in bIsAccOn counts as on, so
		// the String "true" does not.
		if (Type.equals(MarkerType_VEHICLE)) {
			mapMarkerList.add(vehicle);
			int VehicleID = Integer.parseInt(vehicle.get("nVehicleID").toString());
			String szLicenseNo = vehicle.get("szLicenseNo").toString();
			boolean bIsAccOn = vehicle.get("bIsAccOn").equals(true);
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			double dBearing = Double.parseDouble(vehicle.get("dBearing").toString());
			Marker marker = GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("" + VehicleID)
					.icon(BitmapDescriptorFactory.fromBitmap(
							getVehicleMarkerBitmap(bIsAccOn, dBearing, szLicenseNo))));
			markerList.add(marker);
			// Google keeps one info window open at a time, so if several markers match the
			// selected id the last one added shows it.
			if (VehicleID == JWorker.SelectedVehicleID)
				marker.showInfoWindow();
		}
		else if (Type.equals(MarkerType_START)) {
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			markerList.add(GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("START")
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.startmarker_)))));
		}
		else if (Type.equals(MarkerType_END)) {

			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");

			markerList.add(GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("END")
					.icon(BitmapDescriptorFactory.fromBitmap(
							getCommonVehicleMarkerBitmap(R.drawable.endmarker)))));
		}
		else if (Type.equals(MarkerType_RouteSearchPOINT))
		{
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			// Route-search points read the ACC state from bAccOn rather than bIsAccOn and pass an
			// empty licence text.
			boolean bIsAccOn = vehicle.get("bAccOn").equals(true);
			double dBearing = Double.parseDouble(vehicle.get("dBearing").toString());
			Marker ptMarker = GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("")
					.icon(BitmapDescriptorFactory.fromBitmap(getVehicleMarkerBitmap(bIsAccOn, dBearing, ""))));
			// Route-search, event and alert markers open their info window as soon as they are
			// added; with several of them only the last one added stays open.
			ptMarker.showInfoWindow();

			markerList.add(ptMarker);
		}
		else if (Type.equals(MarkerType_POINT)) {
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			markerList.add(GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("")
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker)))));
		}
		else if (Type.equals(MarkerType_EventPOINT)) {
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			Marker marker = GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("")
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));
			markerList.add(marker);
			marker.showInfoWindow();
		}
		else if (Type.equals(MarkerType_AlertPoint)) {
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			Marker marker = GgMap.addMarker(new MarkerOptions()
					.position(ltgLocation)
					.title(Type)
					.snippet("")
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));
			markerList.add(marker);
			marker.showInfoWindow();
		}

		// mapMarkerList was created at the top if needed, so the count is the number of vehicles
		// added since the last clear.
		CUtil.logdS("addmarker", "addmarker:" + mapMarkerList.size());
	}



	/**
	 * Removes the markers from the map and empties the list; on Google, clearMap is what drops it.
	 */
	protected void clearMarkerGg() {
		if(markerList != null) {
			for(Marker m : markerList) {
				m.remove();
			}
			markerList.clear();
		}
	}

	protected void drawPolyLineGoogle(ArrayList<LatLng> oPathList, int nLineColor, int nWidth) {
		// One PolylineOptions builds both lines: first a half-transparent black line one unit
		// wider, then, after the colour change, the requested colour at the requested width; both
		// handles go into lsPolyline.
		PolylineOptions route = new PolylineOptions();
		for(int i = 0; i < oPathList.size(); ++i)
		{
			route.add(oPathList.get(i));
		}
		if(lsPolyline == null)
			lsPolyline = new ArrayList<>();
		lsPolyline.add(GgMap.addPolyline(route.width(nWidth + 1).color(0x80000000)));
		route.color(nLineColor);
		lsPolyline.add(GgMap.addPolyline(route.width(nWidth)));
	}

	protected void clearPolylineGoogle() {

		// Removes each stored polyline from the map; the list entries themselves are kept.
		if (lsPolyline != null)
		{
			for(int i = 0; i < lsPolyline.size(); ++i)
			{
				lsPolyline.get(i).remove();
			}
		}
	}

	protected boolean printPolygon(List<com.google.android.gms.maps.model.LatLng> zoneLatLngList, int borderColor, int borderWidth, int fillColor) {
		// Only a null list returns false; an empty list still reaches addPolygon.
		if (zoneLatLngList == null)
			return false;
		if (lsPolygon == null)
			lsPolygon = new ArrayList<Polygon>();

		PolygonOptions polygonOption = new PolygonOptions();

		for (int i = 0; i < zoneLatLngList.size(); ++i)
			polygonOption.add(zoneLatLngList.get(i));

		polygonOption.strokeColor(borderColor)
				.strokeWidth(borderWidth)
				.fillColor(fillColor);

		lsPolygon.add(GgMap.addPolygon(polygonOption));
		return true;
	}

	protected void clearPolygonGoogle() {
		if(lsPolygon != null) {
			for(int i = 0; i < lsPolygon.size(); ++i) {
				lsPolygon.get(i).remove();
			}
		}
	}

	//draw circle
	protected void drawCircle(LatLng ltgPoint, int radius, int strokeColor, int strokeWidth, int fillColor) {
		// Resets the guard so a later drawZone will draw; the Google circle is not recorded in any
		// list, so only clearMap's GgMap.clear removes it.
		bZonePrinted = false;
		if(AppCfg.isGoogleMap)
			GgMap.addCircle(new CircleOptions()
					.center(ltgPoint)
					.radius(radius)
					.strokeColor(strokeColor)
					.strokeWidth(strokeWidth)
					.fillColor(fillColor));
		else
			BDMap.drawCircleBm(ltgPoint.latitude, ltgPoint.longitude, radius, strokeColor, strokeWidth, fillColor);
	}

	protected Circle drawCircleGg(LatLng ltgPoint, double radius, int strokeColor, int strokeWidth, int fillColor) {
		// Unlike drawCircle, this returns the Circle handle so the caller can keep or remove it;
		// drawZone does not keep it.
		return GgMap.addCircle(new CircleOptions()
				.center(ltgPoint)
				.radius(radius)
				.strokeColor(strokeColor)
				.strokeWidth(strokeWidth)
				.fillColor(fillColor));
	}

	@SuppressWarnings("ResourceType")
	private void initialGgMap()
	{
		// Map controls are set up only when at least one location permission is granted.
		// setMyLocationEnabled throws SecurityException without one. The marker click listener
		// and onInitialGgMap are set up in either case.
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == getPackageManager().PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == getPackageManager().PERMISSION_GRANTED) {

			GgMap.getUiSettings().setZoomControlsEnabled(true);
			GgMap.setMyLocationEnabled(isRealTime());

			GgMap.getUiSettings().setMapToolbarEnabled(false);
			GgMap.getUiSettings().setMyLocationButtonEnabled(false);
		}
			// Markers with no title, or with the vehicle, start, end or route-search types, return
			// false so the default Google behaviour of centring and opening the info window runs;
			// POINT markers are centred by animateTo and return true to consume the click; any
			// other title falls through to false.
			GgMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {

					String title = marker.getTitle();
					if (title == null)
						return false;
					if (title.equals(MarkerType_VEHICLE) || title.equals(MarkerType_START) || title.equals(MarkerType_END) || title.equals(MarkerType_RouteSearchPOINT)) {
						return false;
					} else if (title.equals(MarkerType_POINT)) {
						animateTo(marker.getPosition());
						return true;
					} else if (title.equals(MarkerType_EventPOINT)) {
					}
					return false;
				}
			});

			onInitialGgMap();
	}

	protected Bitmap getVehicleMarkerBitmap(boolean bIsAccOn, double dBearing, String LicenseNo)
	{
		// The icon is drawn off screen: infomarker is measured without limits so it takes its
		// natural size, laid out at that size, and its drawing cache returned as the bitmap. The
		// licence text is set but hidden, so only the icon shows, taken from the _mono set.
		int markerResource = getSimpleMarkerResourceMono(bIsAccOn, dBearing);

		View  InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
		TextView    txtInfoMarker = (TextView)  InfoMarker.findViewById(R.id.txtMarkerTitle);
		ImageView   imgInfoMarker = (ImageView) InfoMarker.findViewById(R.id.imgMarker);

		txtInfoMarker.setText(LicenseNo);
		txtInfoMarker.setVisibility(View.GONE);
		imgInfoMarker.setBackgroundResource(markerResource);

		InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
		InfoMarker.buildDrawingCache();

		return InfoMarker.getDrawingCache();
	}

	protected Bitmap getVehicleMarkerBitmapMono(boolean bIsAccOn, double dBearing, String LicenseNo)
	{
		// Produces the same bitmap as getVehicleMarkerBitmap for the same arguments.
		int markerResource = getSimpleMarkerResourceMono(bIsAccOn, dBearing);

		View  InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
		TextView    txtInfoMarker = (TextView)  InfoMarker.findViewById(R.id.txtMarkerTitle);
		ImageView   imgInfoMarker = (ImageView) InfoMarker.findViewById(R.id.imgMarker);

		txtInfoMarker.setText(LicenseNo);
		txtInfoMarker.setVisibility(View.GONE);
		imgInfoMarker.setBackgroundResource(markerResource);

		InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
		InfoMarker.buildDrawingCache();

		return InfoMarker.getDrawingCache();
	}

	protected Bitmap getCommonVehicleMarkerBitmap(int Resource)
	{
		// Same off-screen rendering for a fixed drawable with an empty, hidden title.
		View  InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
		TextView    txtInfoMarker = (TextView)  InfoMarker.findViewById(R.id.txtMarkerTitle);
		ImageView   imgInfoMarker = (ImageView) InfoMarker.findViewById(R.id.imgMarker);

		txtInfoMarker.setText("");
		txtInfoMarker.setVisibility(View.GONE);
		imgInfoMarker.setBackgroundResource(Resource);

		InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
		InfoMarker.buildDrawingCache();

		return InfoMarker.getDrawingCache();
	}

	protected int getSimpleMarkerResource(boolean bIsAccOn, double dBearing)
	{
		// Each of the eight icons covers 45 degrees centred on a compass point, e.g. 30 lies in
		// (22.5, 67.5] and gets the north-east icon and 350 the north one. Values below 0 or above
		// 360 land in the north sector through the first test, NaN matches no test and returns -1,
		// and ACC off gives the single off icon whatever the bearing.
		int key = -1;
		if(bIsAccOn == true) {
			if(dBearing > 337.5 || dBearing <= 22.5)
				key = R.drawable.carmarkeracconn;
			else if(dBearing > 22.5 && dBearing <= 67.5)
				key = R.drawable.carmarkeracconne;
			else if(dBearing > 67.5 && dBearing <= 112.5)
				key = R.drawable.carmarkeraccone;
			else if(dBearing > 112.5 && dBearing <= 157.5)
				key = R.drawable.carmarkeracconse;
			else if(dBearing > 157.5 && dBearing <= 202.5)
				key = R.drawable.carmarkeraccons;
			else if(dBearing > 202.5 && dBearing <= 247.5)
				key = R.drawable.carmarkeracconsw;
			else if(dBearing > 247.5 && dBearing <= 292.5)
				key = R.drawable.carmarkeracconw;
			else if(dBearing > 292.5 && dBearing <= 337.5)
				key = R.drawable.carmarkeracconnw;
		} else
			key = R.drawable.carmarkeraccoff;

		return key;
	}

	protected int getSimpleMarkerResourceMono(boolean bIsAccOn, double dBearing)
	{
		// Same sectors and edge cases as getSimpleMarkerResource, returning the _mono drawables.
		int key = -1;
		if(bIsAccOn == true) {
			if(dBearing > 337.5 || dBearing <= 22.5)
				key = R.drawable.carmarkeracconn_mono;
			else if(dBearing > 22.5 && dBearing <= 67.5)
				key = R.drawable.carmarkeracconne_mono;
			else if(dBearing > 67.5 && dBearing <= 112.5)
				key = R.drawable.carmarkeraccone_mono;
			else if(dBearing > 112.5 && dBearing <= 157.5)
				key = R.drawable.carmarkeracconse_mono;
			else if(dBearing > 157.5 && dBearing <= 202.5)
				key = R.drawable.carmarkeraccons_mono;
			else if(dBearing > 202.5 && dBearing <= 247.5)
				key = R.drawable.carmarkeracconsw_mono;
			else if(dBearing > 247.5 && dBearing <= 292.5)
				key = R.drawable.carmarkeracconw_mono;
			else if(dBearing > 292.5 && dBearing <= 337.5)
				key = R.drawable.carmarkeracconnw_mono;
		} else
			key = R.drawable.carmarkeraccoff_mono;

		return key;
	}

	protected Map<String, ?> createPointItem(LatLng ltgPoint)
	{
		// Holds only ltgLocation, which is all addMarkerGg reads for the START, END, POINT, event
		// and alert types.
		Map<String, Object> point = new HashMap<String, Object>();
		point.put("ltgLocation", ltgPoint);
		return point;
	}

	public static List<String> createVehicleMarkerWindowList(Map<String, ?> vehicle)
	{
		// Rows come out in display order: the driver section leads with the driver name, other
		// sections lead with the licence and put the driver and temperature after the speed. A
		// null entry keeps its row position but createMarkerWindow hides it, while an absent key
		// adds nothing, so later rows move up.
		List<String> content = new ArrayList<String>();
		if(JWorker.isDriverSection())
		{
			if(vehicle.get("szDriverName")!= null)
			{
				// A name of one character or less counts as blank and becomes a hidden row.
				if(vehicle.get("szDriverName").toString().length() > 1) {
					content.add(vehicle.get("szDriverName").toString());
				} else {
					content.add(null);
				}
			}

			if(vehicle.get("szLicenseNo") != null)
			{
				if(vehicle.get("szLicenseNo2") != null)
					content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
				else
					content.add(vehicle.get("szLicenseNo").toString());
			}

			if(vehicle.get("szLocation")!= null)
			{
				if(vehicle.get("szLocation").toString().length() > 0) {
					content.add(vehicle.get("szLocation").toString());
				}
			}

			if(vehicle.get("szExBldgName")!= null)
			{
				if(vehicle.get("szExBldgName").toString().length() > 0 && JWorker.Configuration.bShowExBldg)
					content.add(vehicle.get("szExBldgName").toString());
			}
			if(vehicle.get("szNeBldgRec") != null)
			{
				// The nearby-building text needs more than two characters and is shown in
				// brackets.
				if(vehicle.get("szNeBldgRec").toString().length() > 2 && JWorker.Configuration.bShowNeBldg)
					content.add("(" + vehicle.get("szNeBldgRec").toString() + ")");
			}

			if(vehicle.get("szSpeedKmHr")!= null)
			{
				if(vehicle.get("szSpeedKmHr").toString().length() > 1)
				{
					String endmark = ")";
					if(vehicle.get("szSpeedKmHr").toString().indexOf("/") <= -1)
					{
						endmark = "";
					}
					// Example: ">80/90" loses the ">" and becomes "80 (90) km/h", while "60" has
					// no slash and so gets no closing bracket, giving "60 km/h"; a value of one
					// character or less becomes a hidden row.
					content.add(vehicle.get("szSpeedKmHr").toString().replace(">", "").replace("/"," (") + endmark + " km/h");
				} else {
					content.add(null);
				}
			}
		}
		else
		{
			if(vehicle.get("szLicenseNo") != null)
			{
				if(vehicle.get("szLicenseNo2") != null)
					content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
				else
					content.add(vehicle.get("szLicenseNo").toString());
			}

			if(vehicle.get("szLocation")!= null)
			{
				if(vehicle.get("szLocation").toString().length() > 0) {
					content.add(vehicle.get("szLocation").toString());
				}
			}

			if(vehicle.get("szExBldgName")!= null)
			{
				if(vehicle.get("szExBldgName").toString().length() > 0 && JWorker.Configuration.bShowExBldg)
					content.add(vehicle.get("szExBldgName").toString());
			}

			if(vehicle.get("szNeBldgRec") != null)
			{
				if(vehicle.get("szNeBldgRec").toString().length() > 2 && JWorker.Configuration.bShowNeBldg)
					content.add("(" + vehicle.get("szNeBldgRec").toString() + ")");
			}

			if(vehicle.get("szSpeedKmHr")!= null)
			{
				if(vehicle.get("szSpeedKmHr").toString().length() > 1)
				{
					String endmark = ")";
					if(vehicle.get("szSpeedKmHr").toString().indexOf("/") <= -1)
					{
						endmark = "";
					}
					content.add(vehicle.get("szSpeedKmHr").toString().replace(">", "").replace("/"," (") + endmark + " km/h");
				} else {
					content.add(null);
				}
			}

			if(vehicle.get("szDriverName")!= null)
			{
				// Outside the driver section the name also needs bShowDriver; otherwise a hidden
				// row keeps its place.
				if(vehicle.get("szDriverName").toString().length() > 1 && JWorker.Configuration.bShowDriver) {
					content.add(vehicle.get("szDriverName").toString());
				} else {
					content.add(null);
				}
			}

			if(vehicle.get("szDisplayTemp")!= null)
			{
				if(vehicle.get("szDisplayTemp").toString().length() > 1) {
					content.add(vehicle.get("szDisplayTemp").toString());
				} else {
					content.add(null);
				}
			}
		}

		// The date and time row, when present, is always the last one.
		if(vehicle.get("szDisplayDtTm") != null)
			content.add(vehicle.get("szDisplayDtTm").toString());

		return content;
	}

	public static List<String> createRoutePointMarkerWindowList(Context context, Map<String, ?> pos) {
		List<String> content = new ArrayList<String>();

		// The chain logs only the first missing or empty field and does not stop, so the lines
		// below still read Time, szDisplayLocation and Speed.
		if (pos.get("Time")==null || pos.get("Time").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: Time");
		else if (pos.get("szDisplayLocation")==null || pos.get("szDisplayLocation").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szDisplayLocation");
		else if (pos.get("bAccOn")==null || pos.get("bAccOn").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: bAccOn");
		else if (pos.get("bIsValidPos")==null || pos.get("bIsValidPos").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: bIsValidPos");
		else if (pos.get("Speed")==null || pos.get("Speed").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: Speed");

		content.add(pos.get("Time").toString() + "            ");
		content.add(pos.get("szDisplayLocation").toString());

		String endmark = ")";
		if(pos.get("Speed").toString().indexOf("/") <= -1)
		{
			endmark = "";
		}
		// The speed row is added only when both flags are Boolean true.
		if(pos.get("bAccOn").equals(true) && pos.get("bIsValidPos").equals(true))
			content.add(pos.get("Speed").toString().replace(">", "").replace("/"," (") + endmark + " km/h");

		return content;
	}

	public static List<String> createEventEnquiryMarkerWindowList(Context context, Map<String, ?> vehicle) {
		List<String> content = new ArrayList<String>();

		if (vehicle.get("szEventDate")==null || vehicle.get("szEventDate").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szEventDate");
		else if (vehicle.get("eEventType")==null || vehicle.get("eEventType").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: eEventType");
		else if (vehicle.get("Street")==null || vehicle.get("Street").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: Street");
		else if (vehicle.get("Time")==null || vehicle.get("Time").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: Time");
		else if (vehicle.get("EventTypeResult")==null || vehicle.get("EventTypeResult").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: EventTypeResult");

		// The first row joins date and time, the second is the street, and the third depends on
		// the event type.
		content.add(vehicle.get("szEventDate").toString() + " " + vehicle.get("Time").toString());
		content.add(vehicle.get("Street").toString());

		// eEventType must hold an EventEnquiryActivity.Action_EventType value; an over-speed
		// result such as "70/80" is shown as "70 (80)" without a km/h unit, and an unknown type
		// adds no third row.
		EventEnquiryActivity.Action_EventType curEventType = (EventEnquiryActivity.Action_EventType) vehicle.get("eEventType");
		switch (curEventType) {
			case Action_OverSpeed:
				String endmark = ")";
				if(vehicle.get("EventTypeResult").toString().indexOf("/") <= -1)
				{
					endmark = "";
				}
				content.add(context.getString(R.string.EventResultSpeed) + ": " + vehicle.get("EventTypeResult").toString().replace(">", "").replace("/"," (") + endmark);

				break;
			case Action_ZoneInOut:
				// "In Zone" is matched without regard to case; any other text is shown as out of
				// zone.
				content.add(context.getString(R.string.EventResultType) + ": " + (vehicle.get("EventTypeResult").toString().equalsIgnoreCase("In Zone") ? context.getString(R.string.InZone) : context.getString(R.string.OutZone)));
				break;
			case Action_IdleTracking:
				content.add(context.getString(R.string.EventResultIdle) + ": " + vehicle.get("EventTypeResult"));
				break;
			case Action_Parking:
				content.add(context.getString(R.string.EventResultParkingDuration) + ": " + vehicle.get("EventTypeResult"));
				break;
			default:
				CUtil.loge("Unknown Type: " + curEventType);
				break;
		}
		return content;
	}

	public static List<String> createAlertMarkerWindowList(Context context, Map<String, ?> vehicle) {
		List<String> content = new ArrayList<String>();

		if (vehicle.get("szAlertTime")==null || vehicle.get("szAlertTime").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szAlertTime");
		else if (vehicle.get("szLicenseNo")==null || vehicle.get("szLicenseNo").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szLicenseNo");
		else if (vehicle.get("szStreet")==null || vehicle.get("szStreet").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szStreet");
		else if (vehicle.get("nZoneID")==null || vehicle.get("nZoneID").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: nZoneID");
		else if (vehicle.get("szDisplayZoneName")==null || vehicle.get("szDisplayZoneName").toString().length()==0)
			CUtil.loge("createEventEnquiryMarkerWindowList: szDisplayZoneName");

		content.add(vehicle.get("szAlertTime").toString() + "            ");

		// The second licence part is appended only when the first is non-empty and a second part
		// exists.
		if(!vehicle.get("szLicenseNo").toString().equals("") && vehicle.get("szLicenseNo2") != null)
			content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
		else
			content.add(vehicle.get("szLicenseNo").toString());

		content.add(vehicle.get("szStreet").toString());

		// The zone name row is shown only for a non-zero nZoneID, which must parse as an int.
		if(Integer.parseInt(vehicle.get("nZoneID").toString()) != 0)
		{
			content.add(vehicle.get("szDisplayZoneName").toString());
		}

		if(vehicle.get("szDisplaySpeed")!= null)
		{
			if(vehicle.get("szDisplaySpeed").toString().length() > 0)
			{
				String endmark = ")";
				if(vehicle.get("szDisplaySpeed").toString().indexOf("/") <= -1)
				{
					endmark = "";
				}
				content.add(vehicle.get("szDisplaySpeed").toString().replace(">", "").replace("/"," (") + endmark);
			}
		}
		return content;
	}

	public static View createMarkerWindow(Context context, List<String> content)
	{
		// Fills the children of infoWindowFive in order, casting each to TextView; rows past the
		// content or holding null are hidden, and content beyond the child count is dropped.
		View      markerWindow       = LayoutInflater.from(context).inflate(R.layout.infowindow_eightline, null);
		LinearLayout  infoWindowFive = (LinearLayout) markerWindow.findViewById(R.id.infoWindowFive);

		TextView[] row = new TextView[infoWindowFive.getChildCount()];
		for(int i = 0; i < row.length; i++)
		{
			row[i] = (TextView) infoWindowFive.getChildAt(i);
			if(i < content.size() && content.get(i) != null)
				row[i].setText(content.get(i));
			else
				row[i].setVisibility(View.GONE);
		}

		// The first row is drawn in fake bold as the title; this needs at least one child row in
		// the layout.
		row[0].getPaint().setFakeBoldText(true);

		return markerWindow;
	}
}
