/*
 * Runs the shared map screen behind the app's vehicle and zone views, showing either a Google map
 * or a Baidu map in one of two panels chosen from the stored configuration. setContentView first
 * checks the login state, then creates only the selected map, wires the toolbar buttons and
 * switches between the two maps. The rest of the class is a facade: each drawing call, such as
 * markers, polylines, zones, circles and camera moves, checks AppCfg.isGoogleMap and either draws
 * on GgMap directly or delegates to the BaseBDMap wrapper. Subclasses fill in the abstract hooks
 * for layout ids, headers, list toggling and street-view location. The static helpers turn a
 * vehicle, route-point, event or alert record into text rows for an info window.
 */
package hk.com.valvator.gpshongkong.View;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public abstract class BaseMapWithoutVehicleList extends BaseNavigationBar{
	/**
	 * Marker type keys. Google markers store these as their title, so the marker click listener
	 * below can tell the kinds of marker apart. The same strings are also passed to BaseBDMap for
	 * the Baidu side.
	 */
	public static final String MarkerType_VEHICLE = "MarkerType_VEHICLE";
	public static final String MarkerType_START = "MarkerType_START";
	public static final String MarkerType_END = "MarkerType_END";
	public static final String MarkerType_POINT = "MarkerType_POINT";
	public static final String MarkerType_EventPOINT = "MarkerType_EventPOINT";
	public static final String MarkerType_AlertPoint = "MarkerType_AlertPoint";
	public static final String MarkerType_RouteSearchPOINT = "MarkerType_RouteSearchPOINT";


	protected RelativeLayout MapLayout;
	protected boolean bIsSatellite = false;

	/**
	 * Formats with at most one decimal digit, so 3.14 prints as "3.1" and 3.0 prints as "3".
	 */
	protected DecimalFormat df = new DecimalFormat("#.#");
	/**
	 * Height of the list panel below the map, in dp. showMap and showMapDVR convert it to pixels.
	 * setContentView replaces it with ListHeight_dp_large on large screens.
	 */
	protected int ListHeight_dp = 215;
	protected int ListHeight_dp_large = 365;

	protected RelativeLayout ListFragLayout;

	//Google Map Member Variables
	protected GoogleMap GgMap = null;
	//Baidu Map Member Variables
	protected BaseBDMap BDMap = null;
	protected BaiduMap mBaiduMap = null;

	private RelativeLayout pnlGgMap = null;
	private RelativeLayout pnlBDMap = null;

	private ImageButton btnStreetView;
	private ImageButton btnSatelliteView;
	private ImageButton btnTrafficView;

	private ImageButton btnHideList;

	private ImageButton btnSearchV;

	/**
	 * These hold values from Resources.getDimension, which are already in pixels despite the _dp
	 * suffix. showMapDVR applies MapDVRMargin_dp as a pixel margin without converting it.
	 */
	protected int MapDVRMargin_dp = 0;
	protected int MapDVRMargin_V_dp = 0;
	protected int MapDVRBottomMargin_V_dp = 0;
	/**
	 * Set to true only after the login check in setContentView passes and the map screen is built.
	 */
	private boolean bIsRegistered =false;

	/**
	 * Cached zone boundary arrays from the web service. The request methods skip the network call
	 * while one is held, unless the call is forced.
	 */
	protected JSONArray jarrZoneLatLng=null;
	protected JSONArray jarrCommonZoneLatLng=null;

	protected boolean bZonePrinted = false;
	/**
	 * Holds only the vehicle records added as MarkerType_VEHICLE. markerList holds the Google
	 * Marker objects of every marker type, so the two lists differ in length when other marker
	 * types are present.
	 */
	protected List<Map<String, ?>> mapMarkerList = null;
	private List<Marker> markerList = null;

	/**
	 * When true on the Baidu map, animateTo swaps the map for a panorama at the target position
	 * instead of moving the camera.
	 */
	boolean ShowStreetView = false;

	/**
	 * BDMap is created before super.setContentView so the Baidu wrapper exists before any layout
	 * or lifecycle code reaches it. onResume, onPause and onDestroy call BDMap.isCreated without a
	 * null check, so this must not be skipped. Any exception during setup is logged and swallowed,
	 * which leaves the activity open with whatever views were already bound.
	 */
	@Override
	public void setContentView(int c){
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			BDMap = new BaseBDMap(getApplicationContext(), metrics);
			// In the Driver group, real-time views start on the Driving filter. Other groups keep
			// their current filter.
			switch (JWorker.listGroup) {
				case Driver:
					if (isRealTime()) {
						JWorker.listFilter = DataStruct.EListFilter.Driving;
					}
					break;
				default:
					break;
			}
			super.setContentView(c);//For Navigation Bar and Header
			// The map is built only for a logged-in session, meaning LoginID and Password are both
			// non-empty and no direct-quit request is pending. Otherwise the activity finishes at
			// once.
			if (!JWorker.LoginID.equals("") && !JWorker.Password.equals("") && !JWorker.bIsDirectQuit ){			
				bIsRegistered = true;
				MapDVRMargin_dp = (int)getResources().getDimension(R.dimen.DVRView);
				MapDVRMargin_V_dp = (int)getResources().getDimension(R.dimen.DVRcamIconWithMargin);
				MapDVRBottomMargin_V_dp = (int)getResources().getDimension(R.dimen.DVRMargin2);
				// Treats screen size LARGE or XLARGE as a tablet. Tablets get the taller list,
				// larger DVR margins and a default district zoom of 15.
				boolean bIsTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
				if (bIsTablet){
					ListHeight_dp = ListHeight_dp_large;
					MapDVRMargin_dp = (int)getResources().getDimension(R.dimen.DVRViewBig);
					MapDVRMargin_V_dp = (int)getResources().getDimension(R.dimen.DVRcamIconBigWithMargin);
					MapDVRBottomMargin_V_dp = (int)getResources().getDimension(R.dimen.DVRMargin2Big);
					AppCfg.DEFAULT_DISTRICTZOOMLEVEL = 15; //Zoom default DVR

				}

				pnlGgMap = (RelativeLayout) findViewById(R.id.pnlGgMap);
				pnlBDMap = (RelativeLayout) findViewById(R.id.pnlBDMap);

				// When a reload is requested, the stored preferences decide the map type.
				// Otherwise the in-memory AppCfg.isGoogleMap set by an earlier switch is kept.
				if (AppCfg.isReloadConfig) {
					SharePrefAgent.GetConfig(getApplicationContext());
					AppCfg.isGoogleMap = JWorker.Configuration.bIsGoogleMap;
				}

				// Only the chosen map is created in this launch. Its bHas flag records success,
				// and switchMap later refuses to move to a map whose flag is false.
				if (AppCfg.isGoogleMap) {
					JWorker.bHasGoogleMap = createGoogleMap();
				}
				else {
					JWorker.bHasBDMap = createBaiduMap();
				}
				// Exactly one of the two map panels is made visible. The other is set to GONE.
				showGoogelMap(AppCfg.isGoogleMap);
				showBDMap(!AppCfg.isGoogleMap);
				MapLayout = (RelativeLayout) findViewById(R.id.MapLayout2);



				ListFragLayout = (RelativeLayout)findViewById(R.id.ListFragLayout2);

				btnStreetView = (ImageButton)findViewById(R.id.btnStreetView);
				btnSatelliteView = (ImageButton)findViewById(R.id.btnSatelliteView);
				btnTrafficView = (ImageButton)findViewById(R.id.btnTrafficView);
				btnHideList = (ImageButton)findViewById(R.id.btnHideList);

				btnSearchV = (ImageButton) findViewById(R.id.btnSearchV);

				if (!AppCfg.isStreetView) {
					btnStreetView.setVisibility(View.GONE);
				}

				TextView txtLoginUserID = (TextView)findViewById(R.id.txtLoginUserID);
		        txtLoginUserID.setText("[ " + JWorker.Configuration.CachedUserID + " ]");

				setStreetViewButtonVisible(true);
				btnTrafficView.setVisibility((AppCfg.isGoogleMap) ? View.VISIBLE : View.GONE);

				btnSatelliteView.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							// Toggles the map type and the button art together, so the pressed
							// image always matches bIsSatellite. Google shows the hybrid type when
							// this is on.
							bIsSatellite = !bIsSatellite;
							setMapType(bIsSatellite);
							btnSatelliteView.setBackgroundResource(bIsSatellite ? R.drawable.buttonsatelliteviewpressed : R.drawable.buttonsatelliteviewdefault);

						} catch (Exception ex){
							CUtil.loge("BtnSatelliteView");
						}
					}
				});

				// The button stays disabled for 200 ms after setup. After that it shows the icon
				// of the map it would switch to and becomes clickable.
				changeMapButton = (Button)findViewById(R.id.changeMapButton);
				changeMapButton.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run() {
						if (!AppCfg.isGoogleMap) {
							changeMapButton.setBackgroundResource(R.drawable.mapchangegoogle);
						} else {
							changeMapButton.setBackgroundResource(R.drawable.mapchangebaidu);
						}
						changeMapButton.setEnabled(true);
					}
				}, 200);
				// The flag is flipped and saved before onSwitchMap runs, because switchMap reads
				// AppCfg.isGoogleMap as the requested target. isReloadConfig is cleared so the
				// next setContentView keeps this in-memory choice.
				changeMapButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppCfg.isGoogleMap) {
							AppCfg.isGoogleMap = false;
						} else {
							AppCfg.isGoogleMap = true;
						}
						AppCfg.isReloadConfig = false;
						JWorker.Configuration.bIsGoogleMap = AppCfg.isGoogleMap;
						SharePrefAgent.SaveConfig(BaseMapWithoutVehicleList.this, JWorker.Configuration);
						// If the target map was never created, the switch fails. The flag is then
						// flipped back and saved again, so the stored choice and the shown map
						// stay in step.
						if (!onSwitchMap()) {
							AppCfg.isGoogleMap = !AppCfg.isGoogleMap;
							JWorker.Configuration.bIsGoogleMap = AppCfg.isGoogleMap;
							SharePrefAgent.SaveConfig(BaseMapWithoutVehicleList.this, JWorker.Configuration);
						}
					}
				});

				// Traffic toggling acts only on the Google map. The button is visible only when
				// Google is the active map.
				btnTrafficView.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try {
							boolean bIsTrafficOn = isTrafficViewEnabled();
							setTrafficView(!bIsTrafficOn);
							btnTrafficView.setBackgroundResource(!bIsTrafficOn ? R.drawable.button_traffic_on : R.drawable.button_traffic_off);
						} catch (Exception ex){
							Toast.makeText(getApplicationContext(), getString(R.string.NoStreetView), Toast.LENGTH_SHORT).show();
						}
					}
				});

				btnSearchV.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});

				btnHideList.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						OnbtnHideListClicked();
					}
				});

				ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
				btnVehicleSearch.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Forwards the tap to the bgVehicleSearchf button, so that button's click
						// listener does the real work.
						ImageButton bgVehicleSearchf = (ImageButton) findViewById(R.id.bgVehicleSearchf);
						bgVehicleSearchf.performClick();

					}	
				});
			} else {
				// Reached when the login check fails. The activity closes without building any
				// map.
				CUtil.loge("direct Quit");
				finish();
			}
		} catch (Exception ex) {
			CUtil.loge("BaseMap: " + ex.getMessage());
		}
	}

	/**
	 * Resumes the Baidu view only if BaseBDMap reports it was created. A Google-only session skips
	 * this step.
	 */
	@Override
	protected void onResume(){
		CUtil.logd("OnResume");
		if (BDMap.isCreated()) {
			BDMap.onResume();
		}

		// A direct-quit request set elsewhere closes this screen on resume. Otherwise the subclass
		// rebinds its data through BindFrag.
		if (JWorker.bIsDirectQuit == true){
			CUtil.logd("bIsDirectQuitFinish()");
			finish();
		} else {
			BindFrag();
		}
		super.onResume();
	}

	@Override
	protected void onPause(){
		CUtil.logi("MMT", "BaseMap onPause");
		if (BDMap.isCreated()){
			BDMap.onPause();
		}
		super.onPause();
	}


	@Override
	protected void onDestroy(){
		CUtil.logd("BaseMap onDestroy");
		if (BDMap.isCreated()){
			BDMap.onDestroy();
		}
		super.onDestroy();
	}

	//----isVehicleSearch--//

	protected boolean isVehicleSearch(){
		// True whenever a vehicle search term is active, that is, whenever listSearch holds any
		// value other than Empty.
		return JWorker.listSearch != DataStruct.EListSearch.Empty;
	}

	protected void LoadFrag(){

		requestLoadProcess(1002, R.string.LoadingVehicle);
	}

	protected void LoadFragService(){

		requestServiceProcess(2003);
	}



	//--------------fragment bind with list view--------------//
	protected void BindFrag(){
	}

	@Override
	protected void BindFromGroup(){
	}
	
	@Override
	protected void BindFromFilter(){
	}


	@Override
	protected void setHeader(){
		super.setHeader(GetHeaderId());
	}
	
	@Override
	protected void setSubHeader(){
		super.setSubHeader(GetSubHeaderId());
	}
	

	/**
	 * The driver-wide filters AllDriver and DriverRest are reset to Driving before the map is
	 * cleared and the list is rebound for the new section.
	 */
	@Override
	protected void onSectionUpdate(){
		if(JWorker.listFilter == DataStruct.EListFilter.AllDriver || JWorker.listFilter == DataStruct.EListFilter.DriverRest)
		{
			JWorker.listFilter = DataStruct.EListFilter.Driving;
		}

		clearMap();
		BindFromGroup();
	}

	/**
	 * Runs the subclass hook only when switchMap succeeds. The result goes back to the change-map
	 * button handler, which reverts the saved choice on false.
	 */
	@Override
	protected boolean onSwitchMap() {
		boolean switchMapSucc = switchMap(AppCfg.isGoogleMap);
		if(switchMapSucc) {
			onSwitchMapSucc();
		}
		return switchMapSucc;
	}

	private void NoMapDialog(){
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.ErrNoMap)
		.setMessage(R.string.UpdateMap)
		.setNeutralButton(R.string.OK, null)
		.show();
	}

	/**
	 * The map counts as full-screen when its bottom margin is 0, which is the state showMap(true)
	 * sets. Before setContentView assigns MapLayout, this returns false.
	 */
	protected boolean isFullMap(){
		boolean isFull = false;
		if (MapLayout != null){
			RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();

			if (MapLayoutParams.bottomMargin == 0){
				isFull = true;
			}
		}

		return isFull;
	}

	/**
	 * Keeps the sub section in step with the map size: it is hidden when the map fills the screen
	 * and shown when the list panel is open.
	 */
	@Override
	protected void updateMainSection(){
		super.updateMainSection();
		if(isFullMap()){
			hideSubSection();
		}
		else {
			showSubSection(false);
		}
	}

	protected boolean isInfoMarker(){
		return false;
	}

	/**
	 * Street view needs both the caller's request and the AppCfg.isStreetView switch. If either is
	 * false, the button is GONE.
	 */
	protected void setStreetViewButtonVisible(boolean bShow){
		btnStreetView.setVisibility(bShow && AppCfg.isStreetView ? View.VISIBLE : View.GONE);
	}

	abstract protected Location GetStreetViewLocation();
	/**
	 * Toggles between a full-height map and a map shrunk to make room for the list. The same
	 * bottom margin is applied both to MapLayout and to the subclass's own map layout from
	 * ShowLocalMapLayoutId, so the two stay aligned.
	 */
	protected void showMap(boolean IsShowMap){
		RelativeLayout LocalMapLayout = (RelativeLayout) findViewById(ShowLocalMapLayoutId());	
		RelativeLayout.LayoutParams LocalMapLayoutParams = (RelativeLayout.LayoutParams) LocalMapLayout.getLayoutParams();	
		RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();

		// Converts the list height from dp to pixels for this screen. For example, 215 dp at
		// density 2.0 becomes 430 px.
		int ListHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ListHeight_dp, getResources().getDisplayMetrics());

		if (IsShowMap){
			MapLayoutParams.bottomMargin = 0;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = 0;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnshowlist);
			hideSubSection();
		} else {
			MapLayoutParams.bottomMargin = ListHeight_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = ListHeight_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnhidelist);	
			showSubSection(false);
		}
	}
	
	/**
	 * Like showMap, but the "map" state leaves a bottom margin of MapDVRMargin_dp for the DVR
	 * strip instead of 0. A later isFullMap therefore reports false in this state unless that
	 * margin is 0.
	 */
	protected void showMapDVR(boolean IsDVR){
		RelativeLayout LocalMapLayout = (RelativeLayout) findViewById(ShowLocalMapLayoutId());	
		RelativeLayout.LayoutParams LocalMapLayoutParams = (RelativeLayout.LayoutParams) LocalMapLayout.getLayoutParams();	
		RelativeLayout.LayoutParams MapLayoutParams = (RelativeLayout.LayoutParams) MapLayout.getLayoutParams();

		int ListHeight_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ListHeight_dp, getResources().getDisplayMetrics());
		// Used as a pixel value with no dp conversion, because getDimension has already scaled it.
		int MapMargin_px = MapDVRMargin_dp;
		if (IsDVR){
			CUtil.logdS("changeMargin", ":" + MapMargin_px); 
			MapLayoutParams.bottomMargin = MapMargin_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = MapMargin_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnshowlist);
			hideSubSection();
		} else {
			CUtil.logdS("changeMargin", ":" + ListHeight_px);
			MapLayoutParams.bottomMargin = ListHeight_px;
			MapLayout.setLayoutParams(MapLayoutParams);
			LocalMapLayoutParams.bottomMargin = ListHeight_px;
			LocalMapLayout.setLayoutParams(LocalMapLayoutParams);
			btnHideList.setBackgroundResource(R.drawable.btnhidelist);	
			showSubSection(false);
		}
	}
	
	/**
	 * Shows or hides the list panel with a slide animation. INVISIBLE keeps the panel's space in
	 * the layout, unlike GONE.
	 */
	protected void showVehList(boolean IsShowVehList){

		if (IsShowVehList){
			ListFragLayout.setVisibility(View.VISIBLE); 					
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
		} else {		
			ListFragLayout.setVisibility(View.INVISIBLE); 		
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
		}
	}
	
	protected void showVehList2(boolean IsShowVehList){

		if (IsShowVehList){
			ListFragLayout.setVisibility(View.VISIBLE); 					
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
		} else {		
			ListFragLayout.setVisibility(View.INVISIBLE); 		
			ListFragLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
		}
	}
	
	/**
	 * Finds the smallest zoom level at which the screen width covers the range with some room to
	 * spare. The loop starts at about 156542 m per pixel at level 1 and halves it per level until
	 * width × m/px is no more than 12 × range. Example: a width of 1080 px and a range of 1000 m
	 * need 14 halvings (about 9.55 m/px, 1080 × 9.55 ≈ 10317 ≤ 12000), so it returns 15.
	 */
	protected int ZoomLevel(float zoomRange){
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);

		double metersPerPixel = 156542;
		int zoomLevel = 1;

		// halve the resolution per zoom step until the range fits the screen width
		while(size.x * metersPerPixel > 12 * zoomRange) {
			metersPerPixel /= 2;
			zoomLevel++;
		}
		CUtil.logi("MMT", "zoom level = " + zoomLevel + ", zoomRange: " + zoomRange);
		return zoomLevel;
	}

	/**
	 * Changes AppCfg.isGoogleMap only if the target map was created in this session, as recorded
	 * by the bHas flags. Otherwise it returns false and leaves the flag as it was.
	 */
	protected boolean switchMap(boolean bShowGoogleMap) {
		boolean switched = true;
		if(bShowGoogleMap) {
			if(JWorker.bHasGoogleMap) {
				AppCfg.isGoogleMap = true;
			}
			else {
				switched = false;
			}
		}
		else {  // change to baidu
			if(JWorker.bHasBDMap) {
				AppCfg.isGoogleMap = false;
			}
			else {
				switched = false;
			}
		}
		return switched;
	}

	protected void setMapType(boolean satellite) {
		if (AppCfg.isGoogleMap) {
			setSatellite(satellite);
		}
		else {
			BDMap.setSatellite(satellite);
		}
	}
	
	/**
	 * Has no effect on the Baidu map, and isTrafficViewEnabled always reports false there.
	 */
	protected void setTrafficView(boolean traffic) {
		if (AppCfg.isGoogleMap)
			GgMap.setTrafficEnabled(traffic);
	}

	protected boolean isTrafficViewEnabled() {
		return (AppCfg.isGoogleMap) ? GgMap.isTrafficEnabled() : false;
	}

	protected void showGoogelMap(boolean bShow) {
		if (pnlGgMap != null)
			pnlGgMap.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	protected void showBDMap(boolean bShow) {
		if (pnlBDMap != null)
			pnlBDMap.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	abstract protected void OnbtnHideListClicked();

	abstract protected int ShowLocalMapLayoutId();

	abstract protected void onSwitchMapSucc();

	abstract protected int GetHeaderId();
	
	abstract protected int GetSubHeaderId();

	protected void btnSV() {}//do nothing

	protected void animateTo(LatLng center) {
		animateTo(center, 0);
	}
	
	/**
	 * A zoomLevel of 0 or less keeps the current Google zoom and only recentres the map. Whenever
	 * the Google street-view panorama is ready, it is moved to the same point.
	 */
	protected void animateTo(LatLng center,int zoomLevel) {
		if (AppCfg.isGoogleMap) {
			if (zoomLevel > 0) {
				GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
			}
			else {
				GgMap.animateCamera(CameraUpdateFactory.newLatLng(center));
			}
			if(mStreetViewPanorama != null)
				mStreetViewPanorama.setPosition(center);

		}
		else {
			// With street view on, the Baidu branch converts the point to Baidu coordinates and
			// rebuilds the panorama in the BDSV frame instead of moving the map.
			if (ShowStreetView) {
				com.baidu.mapapi.model.LatLng location = BDMap.createBaiduLatLngFromCommon(center.latitude, center.longitude);
				replaceToStreeView(location.latitude, location.longitude);
			}
			else {
				BDMap.animateTo(center, zoomLevel);
			}
		}
	}
	/**
	 * Same routing as the two-argument form. It also turns the Google panorama to the given
	 * bearing, with zoom and tilt at 0, over 1000 ms, and writes the street name into the
	 * streetname view in either street-view case.
	 */
	protected void animateTo(LatLng center,int zoomLevel, float bearing, String street) {
		if (AppCfg.isGoogleMap) {
			if (zoomLevel > 0) {
				GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
			}
			else {
				GgMap.animateCamera(CameraUpdateFactory.newLatLng(center));
			}
			if(mStreetViewPanorama != null)
			{
				mStreetViewPanorama.setPosition(center);
				StreetViewPanoramaCamera orientation = new StreetViewPanoramaCamera(0,0,bearing);
				mStreetViewPanorama.animateTo(orientation,1000);
				TextView streetname = (TextView)findViewById(R.id.streetname);
				streetname.setText(street);
			}

		}
		else {
			if (ShowStreetView) {
				com.baidu.mapapi.model.LatLng location = BDMap.createBaiduLatLngFromCommon(center.latitude, center.longitude);
				replaceToStreeView(location.latitude, location.longitude);
				TextView streetname = (TextView)findViewById(R.id.streetname);
				streetname.setText(street);
			}
			else {
				BDMap.animateTo(center, zoomLevel);
			}
		}
	}

	/**
	 * Resets bZonePrinted so the next drawZone draws again. On Google, GgMap.clear removes every
	 * overlay, and both marker lists are dropped so addMarkerGg starts them afresh.
	 */
	protected void clearMap() {
		bZonePrinted = false;
		if (AppCfg.isGoogleMap) {
			GgMap.clear();
			markerList=null;
			mapMarkerList = null;
		}
		else {
			BDMap.clearMap();
		}
	}
	
	/**
	 * Routes one marker to the active map. On Google it goes through addMarkerGg, which appends to
	 * the existing markers without clearing them.
	 */
	protected void addMarker(String markerType, Map<String, ?> vehicle) {
		if (AppCfg.isGoogleMap) {
			addMarkerGg(markerType, vehicle);
		}
		else {
			BDMap.addMarker(markerType, vehicle);
		}
	}
	/**
	 * On Google this adds a building icon and opens its info window right away.
	 */
	protected void addSingleMarker(Double lat, Double lng) {
		if (AppCfg.isGoogleMap) {
			Marker marker = GgMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, lng))
					.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));
			marker.showInfoWindow();
		} else {
			BDMap.addSingleMarker(lat, lng);
		}
	}

	protected void addMarkerList(String markerType, List<Map<String, ?>> vehicleList ) {
		// An empty list returns before anything is cleared, so the markers already on the map
		// stay.
		if (vehicleList.isEmpty()){
			return;
		}

		// A non-empty list replaces every current marker rather than adding to them.
		clearMarkers();
		
		if (AppCfg.isGoogleMap) {
			for(int i = 0; i < vehicleList.size(); i++) {
				addMarkerGg(markerType, vehicleList.get(i));
			}
		} else {
			BDMap.addMarkers(markerType, vehicleList, JWorker.SelectedVehicleID);
		}
	}

	protected void clearMarkers() {
		if (AppCfg.isGoogleMap){
			// Google markers are removed from the map and markerList is emptied.
			mapMarkerList = null;
			clearMarkerGg();
		} else {
			BDMap.clearMarkers();
		}

	}

	//Map Path
	protected void addPolyLine(ArrayList<LatLng> oPathList, int color) {
		// A null path is logged and ignored. An empty list is still passed on to the map.
		if (oPathList == null){
			CUtil.loge("drawPolyLine: null");	
			return;
		} else {
			CUtil.logi("Print route start");
		}



		// The two maps use different widths, 4 for Google and 6 for Baidu. On Google the 4 becomes
		// a 5-px border line plus a 4-px coloured line.
		if (AppCfg.isGoogleMap){
			drawPolyLineGoogle(oPathList, color, 4);
		} else {
			BDMap.addLine(oPathList, color, 6);
		}	

	}
	
	protected void clearPolyLine(){
		if (AppCfg.isGoogleMap){
			clearPolylineGoogle();
		} else {
			BDMap.clearPolyLine();
		}	
	}

	/**
	 * Convenience form that never forces a refetch, so it fetches only while no zone is cached.
	 */
	public boolean requestZoneLatLng(long zoneID) throws JSONException, Exception {
		return requestZoneLatLng(false,zoneID);
	}

	/**
	 * Calls the web service only when forced or when nothing is cached, and never for zoneID 0. So
	 * false can mean "already cached" as well as "no data". On success the cache is replaced, and
	 * getJSONArray throws if the result key is missing.
	 */
	public boolean requestZoneLatLng(boolean bMust, long zoneID) throws JSONException, Exception {
		boolean success = false;
		JSONObject result = null;

		if ((bMust || jarrZoneLatLng == null) && zoneID !=0) {
			result = JWorker.WebService.GetZoneLATLON(zoneID);
		}

		if (result != null) {
			jarrZoneLatLng = result.getJSONArray("GetZoneLATLONResult");
			if (jarrZoneLatLng != null) {
				success = true;
			}
		}

		return success;
	}

	/**
	 * Same cache rule as requestZoneLatLng, but fills jarrCommonZoneLatLng from the common-zone
	 * call. It reads the same result key.
	 */
	public boolean requestCommonZoneLatLng(boolean bMust, long zoneID) throws JSONException, Exception {
		boolean success = false;
		Log.d("CommonZone","CommonZone:" + zoneID);
		JSONObject result = null;

		if ((bMust || jarrCommonZoneLatLng == null) && zoneID !=0) {
			result = JWorker.WebService.GetCommonZoneLATLON(zoneID);
		}

		if (result != null) {
			// The common-zone reply is read under the same GetZoneLATLONResult key as the normal
			// zone reply.
			jarrCommonZoneLatLng = result.getJSONArray("GetZoneLATLONResult");
			if (jarrCommonZoneLatLng != null) {
				success = true;
			}
		}

		return success;
	}

	protected void drawZone(JSONArray ojarrZoneLatLng) {
		drawZone(ojarrZoneLatLng, true);
	}
	
	protected void drawZone(JSONArray ojarrZoneLatLng, boolean bZoom) {
		drawZone(ojarrZoneLatLng, bZoom, true);
	}
	
	protected void drawZoneNoZoomNoCenter(JSONArray ojarrZoneLatLng) {
		drawZone(ojarrZoneLatLng, false, false);
	}
	
	/**
	 * Draws a zone from the web-service array, whose first entry's ZoneType decides the shape. It
	 * then optionally recentres, and zooms if asked, using the centre and range worked out here.
	 * The zone is drawn at most once until bZonePrinted is reset by clearZone, clearMap or
	 * drawCircle.
	 */
	protected void drawZone(JSONArray ojarrZoneLatLng, boolean bZoom, boolean bCenter) {
		if (ojarrZoneLatLng == null || bZonePrinted) {
			CUtil.logw("skipped zone.");
			return;  // No zone data or already drew zone boundary
		}

		try {
			LatLng zoomCenter = null;
			float zoomRange = 0;
			// The shape comes from element 0 only. A Rectangle, Polygon or Route uses every
			// vertex, while a Circle uses only element 0 with its Radius.
			String szZoneType = ojarrZoneLatLng.getJSONObject(0).getString("ZoneType");
			if(szZoneType.equals("Rectangle") || szZoneType.equals("Polygon") || szZoneType.equals("Route")) {
				List<LatLng> zoneLatLng = new ArrayList<LatLng>();
				Float[] zoomBound = null;
				for (int i = 0; i < ojarrZoneLatLng.length(); i++) {
					float x = Float.parseFloat(ojarrZoneLatLng.getJSONObject(i).getString("Latitude"));
					float y = Float.parseFloat(ojarrZoneLatLng.getJSONObject(i).getString("Longitude"));
					zoneLatLng.add(new LatLng(x, y));

					// Element 0 seeds all four bounds. Later points widen them. The else-if is
					// enough because a point above the current max cannot also be below the min.
					if (i == 0) {
						zoomBound = new Float[4];
						zoomBound[0] = x; // x max
						zoomBound[1] = x; // x min
						zoomBound[2] = y; // y max
						zoomBound[3] = y; // y min
					}
					else {
						if(x > zoomBound[0]) {
							zoomBound[0] = x;
						}
						else if(x < zoomBound[1]) {
							zoomBound[1] = x;
						}

						if(y > zoomBound[2]) {
							zoomBound[2] = y;
						}
						else if(y < zoomBound[3]) {
							zoomBound[3] = y;
						}
					}
				}

				// The centre is the middle of the bounding box. For example, latitudes 22.2 to
				// 22.4 and longitudes 114.0 to 114.2 give the centre (22.3, 114.1).
				zoomCenter = new LatLng((zoomBound[0] + zoomBound[1])/2.0f, (zoomBound[2] + zoomBound[3])/2.0f);
				Location startLocation = new Location("startpoint");
				startLocation.setLatitude(zoomBound[0]);
				startLocation.setLongitude(zoomBound[2]);
				
				Location endLocation = new Location("endpoint");
				endLocation.setLatitude(zoomBound[1]);
				endLocation.setLongitude(zoomBound[3]);
				
				// The range is the diagonal of the bounding box in metres, taken from the
				// max-lat/max-lng corner to the min-lat/min-lng corner.
				zoomRange = startLocation.distanceTo(endLocation);
				
				// Polygons and routes with more than 7 vertices have their range halved, which
				// lets ZoomLevel pick a level about one step closer.
				if((szZoneType.equals("Polygon") || szZoneType.equals("Route")) && ojarrZoneLatLng.length() > 7) {
					zoomRange /= 2.0f;
				}
				
				if (AppCfg.isGoogleMap) {	//Google Map
					if (GgMap != null) {
						printPolygon(zoneLatLng, 0xFFFF00FF, 3, 0x20FF00FF);
					}
				} else {	//Baidu Map
					BDMap.drawZone(zoneLatLng, 0xFFFF00FF, 5, 0x20FF00FF);				
				}
			} else if(szZoneType.equals("Circle")) {
				LatLng center = new LatLng(
						Float.parseFloat(ojarrZoneLatLng.getJSONObject(0).getString("Latitude")),
						Float.parseFloat(ojarrZoneLatLng.getJSONObject(0).getString("Longitude")));
				// Radius times 1000 serves both as the circle radius in metres, since
				// CircleOptions takes metres, and as the zoom range.
				zoomRange = Float.parseFloat(ojarrZoneLatLng.getJSONObject(0).getString("Radius")) * 1000;
				zoomCenter = center;
				
				if (AppCfg.isGoogleMap) {	//Google Map
					drawCircleGg(center, zoomRange, 0xFFFF00FF, 3, 0x20FF00FF);
				}
			}
			
			// The printed flag is set before any camera move, so a second call returns early even
			// when the caller asked only to recentre.
			bZonePrinted = true;
			if(bCenter){
				if(bZoom) {
					animateTo(zoomCenter, ZoomLevel(zoomRange));
				}else{
					animateTo(zoomCenter, 0);
				}
			}
		} catch (JSONException e) {
			CUtil.loge("drawZone: " + e.getMessage());
		}
	}
	
	/**
	 * Both branches reset bZonePrinted. On Google only the polygons in lsPolygon are removed, so
	 * circles and other overlays stay.
	 */
	protected void clearZone() {
		if (AppCfg.isGoogleMap) {
			bZonePrinted = false;
			clearPolygonGoogle();
		} else {
			bZonePrinted = false;
			BDMap.clearZone();
		}
	}

	private boolean createBaiduMap() {
		// Starts the Baidu map flat (overlook 0) at zoom 15, with zoom controls shown and the
		// compass, rotate and tilt gestures turned off.
		MapStatus mapStatus = new MapStatus.Builder().overlook(0).zoom(15.0f).build();
		BaiduMapOptions mapOptions = new BaiduMapOptions()
				.mapStatus(mapStatus)
				.compassEnabled(false)
				.zoomControlsEnabled(true)
				.rotateGesturesEnabled(false)
				.overlookingGesturesEnabled(false);
		MapView mapView = new MapView(this, mapOptions);

		// Only after BaseBDMap accepts the view is it centred on the default point at zoom 17 and
		// placed in the BDSV frame, which holds either this map view or a panorama.
		boolean succ = BDMap.onCreate(mapView);
		if (succ) {
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.BDSV);
			frameLayout.removeAllViews();
			try {
				frameLayout.removeAllViews();
			}catch (Exception ex){
				return false;
			}

			BDMap.animateTo(AppCfg.DEFAULT_LatLng, 17);
			frameLayout.addView(BDMap.getBDMapView());			
		}
		return succ;
	}

	private void replaceToStreeView(double lat, double lon) {
		PanoramaView panoramaView;
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.BDSV);
		frameLayout.removeAllViews();

		panoramaView = new PanoramaView(this);

		// Builds a fresh Baidu panorama each time and puts it in place of whatever the BDSV frame
		// held. setPanorama takes longitude first, then latitude.
		panoramaView.setShowTopoLink(true);
		panoramaView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onLoadPanoramaBegin() {
			}

			@Override
			public void onLoadPanoramaEnd(String json) {
			}

			@Override
			public void onLoadPanoramaError(String error) {
			}

			@Override
			public void onCustomMarkerClick(String key) {
			}
			@Override
			public void onDescriptionLoadEnd(String json) {
			}

			@Override
			public void onMessage(String msgName, int msgType) {

			}
		});

		// 设置全景图片的清晰度
		panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
		// 设置路景
		panoramaView.setPanorama(lon, lat);
		try {
			frameLayout.removeAllViews();
		} catch (Exception e) {

		}
		frameLayout.addView(panoramaView);
	}

	/**
	 * Puts the stored Baidu map view back into the BDSV frame in place of a panorama, then clears
	 * its overlays, so markers and zones must be drawn again.
	 */
	private boolean replaceToBaiduMap() {
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.BDSV);
		frameLayout.removeAllViews();

		try {
			frameLayout.removeAllViews();
		} catch (Exception e) {
			return false;
		}
		frameLayout.addView(BDMap.getBDMapView());
		BDMap.clearMap();

		return true;
	}

	// Google Map
	StreetViewPanorama mStreetViewPanorama;

	private Button changeMapButton = null;

	/**
	 * Both Google components load asynchronously. GgMap and mStreetViewPanorama stay null until
	 * their callbacks run, so this returning true only means both requests were made. If the map
	 * request throws, it returns false without asking for street view.
	 */
	private boolean createGoogleMap() {
		boolean created = false;

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GgMap);
		try
		{
			mapFragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					// The camera starts at the default point at zoom 10 before the listeners and
					// subclass hook in initialGgMap are set up.
					GgMap = googleMap;
					GgMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppCfg.DEFAULT_LatLng, 10));
					initialGgMap();
				}
			});
		}
		catch ( Exception ex )
		{
			Toast.makeText(getApplicationContext(), "no map",Toast.LENGTH_SHORT).show();
			CUtil.logdS("ggmap", "" + ex);
			return created;
		}

		StreetViewPanoramaFragment streetViewPanoramaFragment = (StreetViewPanoramaFragment)getFragmentManager().findFragmentById(R.id.GgSv);
		try {
			streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
				@Override
				public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
					mStreetViewPanorama = panorama;
					mStreetViewPanorama.setPosition(AppCfg.DEFAULT_LatLng);

				}
			});
			// Success is recorded only after the street-view request is also made. A failure there
			// returns false even though the map request was made.
			created = true;
		}
		catch ( Exception ex )
		{
			CUtil.logdS("ggmap-sv", "" + ex);
		}

		return created;
	}

	protected void onInitialGgMap() {
		//[Override in subclass]Implement listeners
	}
	
	/**
	 * Subclass hook for marker clicks. Returning false keeps the default behaviour.
	 */
	protected boolean onMarkerClicked(Marker marker){
		//[Override in subclass]custom the mark click event
		return false;
	}
	
	protected void onMarkerWindowShow(Marker marker) {
		//[Override in subclass]custom the mark window print
	}

	/**
	 * Satellite mode uses MAP_TYPE_HYBRID, which lays roads and labels over the imagery, rather
	 * than plain satellite.
	 */
	protected void setSatellite(boolean bSatellite) {
		GgMap.setMapType(bSatellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Adds one Google marker whose title is the marker type and whose icon depends on that type.
	 * Both lists are created lazily here because clearMap sets them to null. An unknown marker
	 * type adds nothing.
	 */
	protected void addMarkerGg(String markerType, Map<String, ?> vehicle) {
		if (mapMarkerList == null) {
			mapMarkerList = new LinkedList<Map<String, ?>>();
		}
		if (markerList == null) {
			markerList = new LinkedList<Marker>();
		}

		// Vehicle records must carry nVehicleID, szLicenseNo, bIsAccOn, an ltgLocation LatLng and
		// dBearing. The vehicle ID goes into the snippet so a click can be mapped back to its
		// vehicle.
		if (markerType.equals(MarkerType_VEHICLE)) {// Add marker by vehicle list
			mapMarkerList.add(vehicle);
			int VehicleID = Integer.parseInt(vehicle.get("nVehicleID").toString());
			String szLicenseNo = vehicle.get("szLicenseNo").toString();
			// Only a Boolean true counts as ignition on. Any other value, including the string
			// "true", picks the ignition-off icon.
			boolean bIsAccOn = vehicle.get("bIsAccOn").equals(true) ? true : false;
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			double dBearing = Double.parseDouble(vehicle.get("dBearing").toString());
			Marker marker = GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet(""+VehicleID)
			.icon(BitmapDescriptorFactory.fromBitmap(getVehicleMarkerBitmap(bIsAccOn,dBearing, szLicenseNo))));
			markerList.add(marker);
			// The selected vehicle's info window opens as soon as its marker is added.
			if (VehicleID == JWorker.SelectedVehicleID) {
				marker.showInfoWindow();
			}
		}
		else if (markerType.equals(MarkerType_START)) {	// Add start point marker
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			markerList.add(GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("START")
			.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.startmarker_)))));
		}
		else if (markerType.equals(MarkerType_END)) {	// Add end point marker
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			markerList.add(GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("END")
			.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.endmarker)))));
		}
		else if (markerType.equals(MarkerType_RouteSearchPOINT)) {	// Car icon in point marker
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			// Route-search points read their ignition state from bAccOn, not from bIsAccOn as
			// vehicle records do.
			boolean bIsAccOn = vehicle.get("bAccOn").equals(true) ? true : false;
        	double dBearing = Double.parseDouble(vehicle.get("dBearing").toString());

			Marker ptMarker = GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("")
			.icon(BitmapDescriptorFactory.fromBitmap(getVehicleMarkerBitmap(bIsAccOn,dBearing,""))));
			ptMarker.showInfoWindow();
			markerList.add(ptMarker);
		}
		else if (markerType.equals(MarkerType_POINT)) {					// Add point marker
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			markerList.add(GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("")
			.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker)))));
		}
		else if (markerType.equals(MarkerType_EventPOINT)) {			// Add event point markers
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			Marker marker = GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("")
			.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker))));
			markerList.add(marker);
			marker.showInfoWindow();
		}
		else if (markerType.equals(MarkerType_AlertPoint)) {			// Add alert point markers
			LatLng ltgLocation = (LatLng) vehicle.get("ltgLocation");
			Marker marker = GgMap.addMarker(new MarkerOptions()
			.position(ltgLocation)
			.title(markerType)
			.snippet("")
			.icon(BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.pointmarker))));
			markerList.add(marker);
			marker.showInfoWindow();
		}
		CUtil.logdS("addmarker", "addmarker:" + mapMarkerList.size());
	}

	/**
	 * Removes each tracked marker from the map and empties the list while keeping the list object.
	 */
	protected void clearMarkerGg() {
		if(markerList != null)
		{
			for(int i=0;i<markerList.size();i++)
			{
				Marker marker = markerList.get(i);
				marker.remove();
			}
			markerList.clear();
		}
	}

	protected List<Polyline> lsPolyline = null;
	/**
	 * Each call adds two polylines from one PolylineOptions. The first is one pixel wider and
	 * half-transparent black, and the second is the coloured line. The later one is drawn on top,
	 * so the black shows as a border.
	 */
	protected void drawPolyLineGoogle(ArrayList<LatLng> oPathList, int color, int width) {
		PolylineOptions route = new PolylineOptions();
		for (int i = 0; i < oPathList.size(); i++) {
			route.add(oPathList.get(i));
		}
		if (lsPolyline == null) {
			lsPolyline = new ArrayList<Polyline>();
		}
		lsPolyline.add(GgMap.addPolyline(route.width(width + 1).color(0x80000000)));	// set black border line
		// The same options object is reused, so changing its colour and width here affects only
		// the second addPolyline call.
		route.color(color);
		lsPolyline.add(GgMap.addPolyline(route.width(width)));
	}
	
	protected void clearPolylineGoogle() {
		if(lsPolyline != null)
			for(int i=0; i < lsPolyline.size(); i++) {
				lsPolyline.get(i).remove();
			}
	}
	
	protected List<Polygon> lsPolygon = null;
	/**
	 * Returns false only for a null list. Each polygon is tracked in lsPolygon so
	 * clearPolygonGoogle can remove it later.
	 */
	protected boolean printPolygon(List<LatLng> zoneLatLngList, int strokeColor, int strokeWidth, int fillColor) {
		boolean printed = false;
		if(zoneLatLngList != null)
		{
			if(lsPolygon == null)
				lsPolygon = new ArrayList<Polygon>();

			PolygonOptions polygonOption = new PolygonOptions();
			for(int i = 0; i < zoneLatLngList.size(); i++) {
				polygonOption.add(zoneLatLngList.get(i));
			}
			polygonOption
				.strokeColor(strokeColor)
				.strokeWidth(strokeWidth)
				.fillColor(fillColor);
			
			lsPolygon.add(GgMap.addPolygon(polygonOption));
			printed = true;
		}
		return printed;
	}

	protected void clearPolygonGoogle() {
		if(lsPolygon != null)
			for(int i=0; i < lsPolygon.size(); i++) {
				lsPolygon.get(i).remove();
			}
	}

	protected void drawCircle(LatLng center,int radius,int strokeColor, int strokeWidth, int fillColor) {
		// Clears the zone-printed flag, so a later drawZone call draws again. The Google circle is
		// not stored in any list, so only clearMap removes it.
		bZonePrinted=false;
		if (AppCfg.isGoogleMap) {
			GgMap.addCircle(new CircleOptions()
            .center(center)
            .radius(radius)
            .strokeColor(strokeColor)
            .strokeWidth(strokeWidth)
            .fillColor(fillColor));
		} else {
			BDMap.drawCircleBm(center.latitude,center.longitude, radius, strokeColor, strokeWidth, fillColor);
		}

	}


	protected Circle buildingCircle = null;
	/**
	 * Google-only helper that returns the Circle so a caller can keep it, for example in
	 * buildingCircle, and remove it later.
	 */
	protected Circle drawCircleGg(LatLng center,double radius,int strokeColor, int strokeWidth, int fillColor) {
		return GgMap.addCircle(new CircleOptions()
		.center(center)
		.radius(radius)
		.strokeColor(strokeColor)
		.strokeWidth(strokeWidth)
		.fillColor(fillColor));

	}

	private void initialGgMap() {
		// Map controls are set up only when a location permission is granted; setMyLocationEnabled
		// throws without one. The marker click listener and onInitialGgMap are set up in either
		// case.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			GgMap.getUiSettings().setZoomControlsEnabled(true);
			GgMap.setMyLocationEnabled(isRealTime());
			GgMap.getUiSettings().setMapToolbarEnabled(false);
			GgMap.getUiSettings().setMyLocationButtonEnabled(false);
		}
			// Set markers listener
			GgMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// POINT markers are consumed: the camera recentres on them and returning true
					// suppresses the default centring and info window. All other titles return
					// false and keep Google's default click behaviour.
					boolean handled = false;
					if(marker.getTitle() != null) {
						String title = marker.getTitle();
						if(title.equals(MarkerType_VEHICLE) || title.equals(MarkerType_START) || 
								title.equals(MarkerType_END) || title.equals(MarkerType_RouteSearchPOINT)) {	// Vehicle/Start/End point
						} 
						else if(title.equals(MarkerType_POINT)) {	// POINT marker
							animateTo(marker.getPosition());
							handled = true;
						}
						else if(title.equals(MarkerType_EventPOINT)) {	// Event point
						}
					}
					return handled;
				}
			});

			onInitialGgMap();
	}
	
	// Markers
	protected Bitmap getVehicleMarkerBitmap(boolean bIsAccOn,double dBearing, String LicenseNo){
		// Renders a marker icon off-screen: it inflates the layout, measures it at its natural
		// size, lays it out at that size and returns the drawing cache as the bitmap.
		int markerResource = getSimpleMarkerResource(bIsAccOn, dBearing);
		View InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
		TextView txtInfoMarker = (TextView)InfoMarker.findViewById(R.id.txtMarkerTitle);
		ImageView imgInfoMarker = (ImageView)InfoMarker.findViewById(R.id.imgMarker);
		txtInfoMarker.setText(LicenseNo);
		// The licence text is set but then hidden, so the bitmap shows only the car icon.
		txtInfoMarker.setVisibility(View.GONE);
		imgInfoMarker.setBackgroundResource(markerResource);
		
		InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		                 .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
		InfoMarker.buildDrawingCache();
		
		return InfoMarker.getDrawingCache();
	}																		
	
	/**
	 * Same rendering as getVehicleMarkerBitmap, but with a fixed drawable instead of an icon
	 * chosen by ignition and bearing.
	 */
	protected Bitmap getCommonVehicleMarkerBitmap(int Resource){
		View InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
		TextView txtInfoMarker = (TextView)InfoMarker.findViewById(R.id.txtMarkerTitle);
		ImageView imgInfoMarker = (ImageView)InfoMarker.findViewById(R.id.imgMarker);
		txtInfoMarker.setText("");
		txtInfoMarker.setVisibility(View.GONE);
		imgInfoMarker.setBackgroundResource(Resource);
		
		InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
		InfoMarker.buildDrawingCache();
		
		return InfoMarker.getDrawingCache();
	}
	
	/**
	 * With ignition on, the bearing picks one of eight 45° sectors centred on the compass points.
	 * For example, 100° falls in (67.5, 112.5] and gets the east-facing icon, while 350° and -10°
	 * both get north. A NaN bearing matches no sector and returns -1. With ignition off, one icon
	 * is used for every bearing.
	 */
	protected int getSimpleMarkerResource(boolean bIsAccOn, double dBearing) {
		return (bIsAccOn ?
		((dBearing > 337.5 || dBearing <= 22.5) ? R.drawable.carmarkeracconn : 
			(dBearing > 22.5 && dBearing <= 67.5) ? R.drawable.carmarkeracconne : 
				(dBearing > 67.5 && dBearing <= 112.5) ? R.drawable.carmarkeraccone : 
					(dBearing > 112.5 && dBearing <= 157.5) ? R.drawable.carmarkeracconse :
						(dBearing > 157.5 && dBearing <= 202.5) ? R.drawable.carmarkeraccons : 
							(dBearing > 202.5 && dBearing <= 247.5) ? R.drawable.carmarkeracconsw : 
								(dBearing > 247.5 && dBearing <= 292.5) ? R.drawable.carmarkeracconw : 
									(dBearing > 292.5 && dBearing <= 337.5) ? R.drawable.carmarkeracconnw : -1)
					: 
					R.drawable.carmarkeraccoff);
	}
	
	/**
	 * Wraps a point under the ltgLocation key that addMarkerGg reads for START, END and POINT
	 * markers.
	 */
	protected Map<String, ?> createPointItem(LatLng ltgPoint) {
		Map<String, Object> point = new HashMap<String, Object>();
		point.put("ltgLocation", ltgPoint);
		return point;
	}

	/**
	 * Builds the info-window rows for a vehicle in the fixed order that createMarkerWindow shows
	 * them. A null entry keeps its place but hides its row, while a field missing from the map
	 * adds no row at all and moves the later rows up.
	 */
	static public List<String> createVehicleMarkerWindowList(Map<String, ?> vehicle)
	{
		List<String> content = new ArrayList<String>();
		// The driver section puts the driver name first. Other sections start with the licence,
		// and list the driver (only when bShowDriver is on) and the temperature after the speed.
		if (JWorker.isDriverSection())
		{
			if(vehicle.get("szDriverName") != null) {
				// Names of one character or less keep their row slot as null, so the row is
				// hidden.
				if(vehicle.get("szDriverName").toString().length() > 1)
					content.add(vehicle.get("szDriverName").toString());
				else
					content.add(null);
			}
			if(vehicle.get("szLicenseNo") != null) {
				if(vehicle.get("szLicenseNo2") != null)
					content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
				else
					content.add(vehicle.get("szLicenseNo").toString());
			}
			if(vehicle.get("szLocation") != null && vehicle.get("szLocation").toString().length() > 0) {
				content.add(vehicle.get("szLocation").toString());
			}
			if(vehicle.get("szExBldgName") != null && vehicle.get("szExBldgName").toString().length() > 0  && JWorker.Configuration.bShowExBldg) {
				content.add(vehicle.get("szExBldgName").toString());
			}
			if(vehicle.get("szNeBldgRec") != null && vehicle.get("szNeBldgRec").toString().length() > 2  && JWorker.Configuration.bShowNeBldg) {
				content.add("(" + vehicle.get("szNeBldgRec").toString() + ")");
			}
			if(vehicle.get("szSpeedKmHr") != null) {
				if(vehicle.get("szSpeedKmHr").toString().length() > 1)
				{
					String endmark = ")";
					// The speed text is reformatted: ">" is dropped and "/" becomes " (" with a
					// closing ")". So "60/55" shows as "60 (55) km/h" and ">80" shows as "80
					// km/h".
					if(vehicle.get("szSpeedKmHr").toString().indexOf("/")<=-1) endmark = "";
					content.add(vehicle.get("szSpeedKmHr").toString().replace(">", "").replace("/", " (") + endmark + " km/h");
				}
				
				else
					content.add(null);
			}
			}
			else
			{
				if(vehicle.get("szLicenseNo") != null) {
					if(vehicle.get("szLicenseNo2") != null)
						content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
					else
						content.add(vehicle.get("szLicenseNo").toString());
				}
				if(vehicle.get("szLocation") != null && vehicle.get("szLocation").toString().length() > 0) {
					content.add(vehicle.get("szLocation").toString());
				}
				if(vehicle.get("szExBldgName") != null && vehicle.get("szExBldgName").toString().length() > 0  && JWorker.Configuration.bShowExBldg) {
					content.add(vehicle.get("szExBldgName").toString());
				}
				if(vehicle.get("szNeBldgRec") != null && vehicle.get("szNeBldgRec").toString().length() > 2  && JWorker.Configuration.bShowNeBldg) {
					content.add("(" + vehicle.get("szNeBldgRec").toString() + ")");
				}
				if(vehicle.get("szSpeedKmHr") != null) {
					if(vehicle.get("szSpeedKmHr").toString().length() > 1)
					{
						String endmark = ")";
						if(vehicle.get("szSpeedKmHr").toString().indexOf("/")<=-1) endmark = "";
						content.add(vehicle.get("szSpeedKmHr").toString().replace(">", "").replace("/", " (") + endmark + " km/h");
					}
					
					else
						content.add(null);
				}
				if(vehicle.get("szDriverName") != null) {
					if(vehicle.get("szDriverName").toString().length() > 1 && JWorker.Configuration.bShowDriver)
						content.add(vehicle.get("szDriverName").toString());
					else
						content.add(null);
				}
				if(vehicle.get("szDisplayTemp") != null) {
					if(vehicle.get("szDisplayTemp").toString().length() > 1)
						content.add(vehicle.get("szDisplayTemp").toString());
					else
						content.add(null);
				}
				
			}
	    	// The display time is always appended last, whenever it is present.
	    	if(vehicle.get("szDisplayDtTm") != null)
				content.add(vehicle.get("szDisplayDtTm").toString());
		
		return content;
	}

	/**
	 * The nested checks only log the first missing field. The lines after them still read Time,
	 * szDisplayLocation, Speed, bAccOn and bIsValidPos, so callers must supply all five.
	 */
	static public List<String> createRoutePointMarkerWindowList(Context context, Map<String, ?> pos) {
		List<String> content = new ArrayList<String>();
		
		// log only the first missing field
		if(pos.get("Time") != null && pos.get("Time").toString().length() != 0) {
			if(pos.get("szDisplayLocation") != null && pos.get("szDisplayLocation").toString().length() != 0) {
				if(pos.get("bAccOn") != null && pos.get("bAccOn").toString().length() != 0) {
					if(pos.get("bIsValidPos") != null && pos.get("bIsValidPos").toString().length() != 0) {
						if(pos.get("Speed") == null || pos.get("Speed").toString().length() == 0) {
							CUtil.loge("createEventEnquiryMarkerWindowList: Speed");
						}
					} else {
						CUtil.loge("createEventEnquiryMarkerWindowList: bIsValidPos");
					}
				} else {
					CUtil.loge("createEventEnquiryMarkerWindowList: bAccOn");
				}
			} else {
				CUtil.loge("createEventEnquiryMarkerWindowList: szDisplayLocation");
			}
		} else {
			CUtil.loge("createEventEnquiryMarkerWindowList: Time");
		}

		content.add(pos.get("Time").toString() + "            ");//space to enlarge the window
		content.add(pos.get("szDisplayLocation").toString());

		String endmark = ")";
		if(pos.get("Speed").toString().indexOf("/")<=-1) endmark = "";
		// The speed row is shown only when both bAccOn and bIsValidPos are Boolean true. Otherwise
		// the window has just the time and location rows.
		if(pos.get("bAccOn").equals(true ) && pos.get("bIsValidPos").equals(true))
		{
			content.add(pos.get("Speed").toString().replace(">", "").replace("/", " (") + endmark + " km/h");		
		}
		
		

		return content;
	}
	
	public static List<String> createEventEnquiryMarkerWindowList(Context context, Map<String, ?> vehicle) {	  
		List<String> content = new ArrayList<String>();
		
		// log only the first missing field
		if(vehicle.get("szEventDate") != null && vehicle.get("szEventDate").toString().length() != 0) {
			if(vehicle.get("eEventType") != null && vehicle.get("eEventType").toString().length() != 0) {
				if(vehicle.get("Street") != null && vehicle.get("Street").toString().length() != 0) {
					if(vehicle.get("Time") != null && vehicle.get("Time").toString().length() != 0) {
						if(vehicle.get("EventTypeResult") == null || vehicle.get("EventTypeResult").toString().length() == 0) {
							CUtil.loge("createEventEnquiryMarkerWindowList: EventTypeResult");
						}
					} else {
						CUtil.loge("createEventEnquiryMarkerWindowList: Time");
					}
				} else {
					CUtil.loge("createEventEnquiryMarkerWindowList: Street");
				}
			} else {
				CUtil.loge("createEventEnquiryMarkerWindowList: eEventType");
			}
		} else {
			CUtil.loge("createEventEnquiryMarkerWindowList: szEventDate");
		}

		// Date and time share the first row, and the street is the second. Every key checked above
		// is read here regardless of what was logged.
		content.add(vehicle.get("szEventDate").toString() + " " + vehicle.get("Time").toString());
		content.add(vehicle.get("Street").toString());
		
		// eEventType must hold an EventEnquiryActivity.Action_EventType value, since the cast
		// fails for anything else. The event type decides how EventTypeResult is labelled in the
		// third row.
		EventEnquiryActivity.Action_EventType curEventType = (EventEnquiryActivity.Action_EventType)vehicle.get("eEventType");
		switch(curEventType) {
		case Action_ZoneInOut:
			// The "In Zone" comparison ignores case. Any other result text is labelled as out of
			// zone.
			content.add(context.getString(R.string.EventResultType) + ": " + (vehicle.get("EventTypeResult").toString().equalsIgnoreCase("In Zone") ? context.getString(R.string.InZone) : context.getString(R.string.OutZone)));
			break; // In zone / out of zone
			
		case Action_OverSpeed:
		{
			String endmark = ")";
			if(vehicle.get("EventTypeResult").toString().indexOf("/")<=-1) endmark = "";
			content.add(context.getString(R.string.EventResultSpeed) + ": " + vehicle.get("EventTypeResult").toString().replace(">", "").replace("/", " (") + endmark);
		}
			break; // speed event
			
		case Action_IdleTracking:
			content.add(context.getString(R.string.EventResultIdle) + ": " + vehicle.get("EventTypeResult"));
			break; // e.g. [10:42:07 - 11:44:51] --> showing time interval
			
		case Action_Parking:
			content.add(context.getString(R.string.EventResultParkingDuration) + ": " + vehicle.get("EventTypeResult"));
			break; // 10 minute(s)
			
		default: CUtil.loge("Unknown Type: " + curEventType); break;
		}
		
		return content;
	}
	
	public static List<String> createAlertMarkerWindowList(Context context, Map<String, ?> vehicle) {	  
		List<String> content = new ArrayList<String>();
		
		// log only the first missing field
		if(vehicle.get("szAlertTime") != null && vehicle.get("szAlertTime").toString().length() != 0) {
			if(vehicle.get("szLicenseNo") != null && vehicle.get("szLicenseNo").toString().length() != 0) {
				if(vehicle.get("szStreet") != null && vehicle.get("szStreet").toString().length() != 0) {
					if(vehicle.get("nZoneID") != null && vehicle.get("nZoneID").toString().length() != 0) {
						if(vehicle.get("szDisplayZoneName") == null || vehicle.get("szDisplayZoneName").toString().length() == 0) {
							CUtil.loge("createEventEnquiryMarkerWindowList: szDisplayZoneName");
						}
					} else {
						CUtil.loge("createEventEnquiryMarkerWindowList: nZoneID");
					}
				} else {
					CUtil.loge("createEventEnquiryMarkerWindowList: szStreet");
				}
			} else {
				CUtil.loge("createEventEnquiryMarkerWindowList: szLicenseNo");
			}
		} else {
			CUtil.loge("createEventEnquiryMarkerWindowList: szAlertTime");
		}

		content.add(vehicle.get("szAlertTime").toString() + "            ");//space to enlarge the window
		// szLicenseNo2 is appended only when the first licence is non-empty.
		if(!vehicle.get("szLicenseNo").toString().equals("") && vehicle.get("szLicenseNo2") != null) {
			content.add(vehicle.get("szLicenseNo").toString() + vehicle.get("szLicenseNo2").toString());
		} else {
			content.add(vehicle.get("szLicenseNo").toString());
		}
		content.add(vehicle.get("szStreet").toString());
		// The zone-name row is added only for a non-zero nZoneID. The ID must parse as an int.
		if(Integer.parseInt(vehicle.get("nZoneID").toString()) != 0) {
			content.add(vehicle.get("szDisplayZoneName").toString());
		}
		if(vehicle.get("szDisplaySpeed") != null) {
			if(vehicle.get("szDisplaySpeed").toString().length() > 0)
			{
				String endmark = ")";
				if(vehicle.get("szDisplaySpeed").toString().indexOf("/")<=-1) endmark = "";
				// Uses the same speed reformatting as the vehicle window, but without the " km/h"
				// suffix.
				content.add(vehicle.get("szDisplaySpeed").toString().replace(">", "").replace("/", " (") + endmark);
			}
		}
		
		return content;
	}
	
	/**
	 * Fills the layout's TextView rows in order from content. Rows past the end of content, or
	 * with a null entry, are hidden, and content entries beyond the number of rows are dropped.
	 */
	public static View createMarkerWindow(Context context, List<String> content) {
		View markerWindow = LayoutInflater.from(context).inflate(R.layout.infowindow_eightline, null);
		LinearLayout infoWindowFive = (LinearLayout)markerWindow.findViewById(R.id.infoWindowFive);
		// Every child of infoWindowFive is cast to TextView, so the layout must contain only
		// TextViews there.
		TextView[] row = new TextView[infoWindowFive.getChildCount()];
		for(int i = 0; i < row.length; i++) {
			row[i] = (TextView)infoWindowFive.getChildAt(i);
			if(i < content.size() && content.get(i) != null) {
				row[i].setText(content.get(i));
			}
			else {
				row[i].setVisibility(View.GONE);
			}
		}
		// The first row is made bold even if it is hidden.
		row[0].getPaint().setFakeBoldText(true);
		return markerWindow;
	}
}
