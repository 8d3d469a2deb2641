/*
 * Shows a map screen that follows the selected vehicle from shared JWorker state. It can switch to
 * markers for every vehicle in the list, and in tracking mode it polls once a second through
 * _oAutoRefreshProcess, which counts down the configured refresh rate and then requests the
 * tracked vehicle. Each redraw in TrackMap grows a path and a list of timestamped positions. A DVR
 * panel streams up to eight camera channels through RealPlayCustom players, shown as a grid or as
 * one enlarged channel. A capture panel asks the DVR web service for snapshots, shows them with
 * Picasso and saves them to Downloads with a progress notification. Request results come back
 * through onProgressSucc, onProgressFail and onProgressExcp, which rebind the list fragment and
 * call TrackMap.
 */
package hk.com.valvator.gpshongkong.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.babelstar.gviewer.NetClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.OnSwipeTouchListener;
import hk.com.valvator.gpshongkong.Component.RealPlayCustom;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.babelstar.common.play.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeTrackingActivity extends BaseMap
{
    private ProgressDialog _oProgressDialog = null;
    /**
     * Used only to schedule _oAutoRefreshProcess. Every post is preceded by removeCallbacks, so at
     * most one tick is queued, and the tick reschedules itself each second while tracking.
     */
    private Handler _oTimer = new Handler();
    /**
     * True while tracking mode is on. The tracking button's handler flips it first and flips it
     * back if validation fails. DvrButtonClick and onBackPressed set it, or rely on its value,
     * before calling performClick so that the click lands in the wanted state.
     */
    private boolean _bIsTrack = false;
    /**
     * Created in onCreate but first acquired when tracking starts or on resume. It is held while
     * tracking and, when the AutoRefresh setting is on, outside tracking too. onPause releases it
     * and onResume takes it again, each checking isHeld first.
     */
    private PowerManager.WakeLock _oWakeLock = null;
    private ImageButton btnTracking;
    private ImageButton btnDvr;
    private ImageButton btnCapDvr;
    private ImageButton btnOneVehView;
    /**
     * Eight touch targets, one per channel. They get the same layout params as the matching video
     * views, so swipes and double taps over a channel reach the listener set in onCreate. In the
     * enlarged view every one but the selected button gets zero size.
     */
    private Button DvrViewButton1, DvrViewButton2, DvrViewButton3, DvrViewButton4, DvrViewButton5, DvrViewButton6, DvrViewButton7, DvrViewButton8;
    DecimalFormat      df               = new DecimalFormat("#.##");
    /**
     * Set when the Google map zoom reaches 15 or more. Together with bIsAllVeh it decides whether
     * vehicle markers carry a licence label (see isInfoMarker and getVehicleMarkerBitmap).
     */
    private boolean    bIsInfoMarker    = false; // Display all Vehicles Icon
    /**
     * True when the map shows every vehicle of the current list rather than the one selected
     * vehicle. Starting tracking forces it false, and a building search forces it true.
     */
    private boolean    bIsAllVeh        = false;
    /**
     * Start of the current tracking countdown. _oAutoRefreshProcess subtracts the seconds since
     * this time from the refresh rate. It is reset when tracking starts, when a refresh fires,
     * when a single-vehicle reload succeeds and when a request fails.
     */
    protected Date     dtLastUpdate = new Date();
    /**
     * Cleared when a vehicle search starts. Set again when a vehicle is picked or Back leaves the
     * search. TrackMap draws the vehicle, its status icons and its tracking rows only while it is
     * true, and starting tracking requires it.
     */
    private boolean bIsVehSelected = true;
    /**
     * All-vehicle flag that Back restores when it leaves a vehicle search.
     */
    private boolean bIsAllVehBeforeSearch = false;
    /**
     * Holds the list state captured when tracking starts, together with the fields after it up to
     * TrackingSectionName. Each due refresh writes TrackingVid, TrackingGroup, TrackingFilter,
     * TrackingSearch, TrackingAllVeh and TrackingSectionName back, so the request is for the
     * tracked vehicle even if the user browsed the list meanwhile.
     */
    private int TrackingVid = 0;
    private boolean TrackingAllVeh = false;
    private DataStruct.EListGroup TrackingGroup = DataStruct.EListGroup.AllVehicle;
    private DataStruct.EListFilter TrackingFilter = DataStruct.EListFilter.AllVehicle;
    private DataStruct.EListSearch TrackingSearch = DataStruct.EListSearch.Empty;
    private String TrackingSearchKey = "";
    private Object TrackingSectionName;
    /**
     * Path of the tracked vehicle, oldest point first, and null outside tracking. TrackMap appends
     * a point only when the position changed, and drops the oldest once the size exceeds
     * AppCfg.trackingLineLimit.
     */
    private ArrayList<LatLng> trackingLine = null;
    /**
     * Rows of the tracking list, newest first, built by createTrackingListItem. TrackMap inserts
     * at index 0 when the fix time changes, and trims the tail to the same limit as the path.
     */
    private ArrayList<Map<String, ?>> alstTrackingList = null;
    private RelativeLayout TrackingListLayout;
    private ListView lstTrackingList;
    private String RefreshSection="";
    private boolean bIsAutoRefresh = false;
    /**
     * Request codes that RequestWebService dispatches and onProgressSucc answers. The literal 1002
     * is another code handled only in onProgressSucc.
     */
    private final int doProcess_RTPDbyVid = 1003;
    private final int doProcess_ZoneLatLng = 1004;
    private RealPlayCustom mRealPlayBig;
    private VideoView mVideoImageBig;

    private Map<String, ?> markerSelectedVehicle = null;
    /**
     * Parsed fields of the current vehicle (licence, location, time, speed, flags), rebuilt by
     * TrackMap from JWorker.jVehiclePos. Tracking start, capture titles and download file names
     * all read it, so they rely on TrackMap having run at least once.
     */
    private Map<String, ?> mVehicle = null;
    /**
     * True until the first request result or failure is handled. While it is true, TrackMap zooms
     * to level 15 on the vehicle and the zone result draws the vehicle marker itself.
     */
    private boolean bIsFirstLogin = true;
    /**
     * Set when a list pick or leaving a search should pan the map to the vehicle. TrackMap clears
     * it after drawing, and the zone result passes it to drawZone.
     */
    private boolean bIsFragSelecting = false;
    /**
     * In all-vehicle view, records whether a vehicle was picked from the list since the view was
     * entered. Tracking from that view is refused until one is.
     */
    private boolean bIsVehicleSelectedInAllVeh = false;
    /**
     * Eight players, index i serving channel CH(i+1). onCreate binds each one to the video view of
     * the same index. Its order matches mVideoImageList and DvrViewButtonList.
     */
    private RealPlayCustom mRealPlay1, mRealPlay2, mRealPlay3, mRealPlay4, mRealPlay5, mRealPlay6, mRealPlay7, mRealPlay8;
    private VideoView mVideoImage1,mVideoImage2,mVideoImage3,mVideoImage4,mVideoImage5,mVideoImage6,mVideoImage7,mVideoImage8;
    private List<VideoView> mVideoImageList = new ArrayList<VideoView>();
    private List<RealPlayCustom> mRealPlayList = new ArrayList<RealPlayCustom>();
    private List<Button> DvrViewButtonList = new ArrayList<Button>();
    /**
     * Sound choice for the enlarged channel. It is kept across channel changes so setDvrOn can
     * turn sound on for the new channel, and it goes back to off when the panel closes or the
     * vehicle changes.
     */
    private boolean          isOpenSound          = false;
    /**
     * True while the live DVR panel is open. DvrButtonClick sets it only at its end.
     */
    private boolean isDvr = false;
    /**
     * True while one channel is enlarged, false while the grid shows.
     */
    private boolean isBigDvr = false;
    /**
     * Zero-based index of the enlarged channel; a channel named CHn maps to n-1.
     */
    private int slelectedDvr =0;
    /**
     * Device ID the players were last configured for. When TrackMap sees a different
     * SelectedDeviceID it stops the streams and, with the panel open, restarts them for the new
     * device.
     */
    private String preSelectedDeviceID = "";
    private Button changeMapButton = null;
    /**
     * Maps a GPS device ID to its DVR device ID through the vehicle's Lic1 licence. A device whose
     * licence has no DVR entry maps to null.
     */
    private HashMap<String, String> DevIDToDvrID = new HashMap<String, String>();
    private int ImgCaptureCount = 0;
    RelativeLayout dialog_cap_camera_view;
    TextView CapDvrTitle;
    String CapDvrLink = "";
    TextView CapDvrTitle2;
    ImageView CapDvrImage;
    /**
     * Mode of the capture panel: true for the all-channel grid filled by btnCapDvrAll, false for a
     * single channel. getScreen reads it when a picture arrives to decide where the picture goes.
     */
    boolean isShowAll = false;
    List<ImageButton> btnDvrList = new ArrayList<ImageButton>();
    List<ImageButton> btnCapDvrList = new ArrayList<ImageButton>();
    ArrayList<RelativeLayout> CapDvrContainerList = new ArrayList<RelativeLayout>();
    ArrayList<ImageView> CapDvrImageList = new ArrayList<ImageView>();
    ImageView btnCapDvrDown;
    /**
     * Slots for each of the eight channels, holding the save name and download link of the latest
     * all-channel capture. An empty string marks a slot without an image, and the download skips
     * it.
     */
    ArrayList<String> CapDvrfileNameList=new ArrayList<String>();
    ArrayList<String> CapDvrCallLinkList=new ArrayList<String>();
    /**
     * Drives the DVR preview limit. dvrCounterRunnable counts dvrCounterSecond down once a second
     * and closes the panel at zero. 10 is the fallback when the configured limit can't be read.
     */
    Handler dvrCounterHandler = new Handler();
    Runnable dvrCounterRunnable = null;
    int dvrCounterSecond = 10;

    @Override
    public DataStruct.PageDefinition getPage()
    {
        // Five section flags, all on, handed to the page definition together with this activity's
        // name.
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);

        return new DataStruct.PageDefinition(BaseNavigationBar.ActivityName.RealTimeTracking, lsPageSection, true, true);
    }
    @Override
    public BaseNavigationBar.ActivityName getActivityName()
    {
        return BaseNavigationBar.ActivityName.RealTimeTracking;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // All setup that needs login data sits inside this try. An exception is logged and,
        // outside debug builds, finishes the activity, but the DVR wiring after the catch still
        // runs unless the early return below was taken.
        try
        {
            // Each instance starts in single-vehicle view and uses a static flag to tell the
            // shared list fragment that the tracking screen hosts it.
            this.bIsAllVeh = false;
            this.TrackingAllVeh = false;
            VehicleListFragment.isRealTimeTrack = true;

            // The device-to-DVR map is filled before super.onCreate from JWorker's vehicle lists,
            // matching each DevID to a DVR ID through its Lic1. After the process lost its memory
            // there is no list, and BaseMap.setContentView closes the screen for want of a login.
            if (JWorker.lsVehicleCfg != null)
            for (DataStruct.VehicleCfg tempCfg : JWorker.lsVehicleCfg)
            {
                DevIDToDvrID.put(tempCfg.DevID, JWorker.DVR_vehicleList.get(tempCfg.Lic1));
            }

            super.onCreate(savedInstanceState);
            CUtil.logi("MMT", "map onCreate");
            PowerManager oPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Dim-screen lock for tracking. ON_AFTER_RELEASE lets the screen stay on a little
            // after release. It is only created here, not acquired.
            _oWakeLock = oPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Map");
            super.setContentView(R.layout.activity_realtimetracking);
            // BaseMap.setContentView may close the screen when there is no login. Returning here
            // skips all further wiring, DVR views included.
            if (isFinishing())
                return;
            changeMapButton = (Button) findViewById(R.id.changeMapButton);


            btnTracking = (ImageButton) findViewById(R.id.BtnTracking);
            btnOneVehView = (ImageButton) findViewById(R.id.BtnOneVehicleView);

            TextView txtUpdateDT = (TextView) findViewById(R.id.txtUpdateDT);
            ImageButton btnDistrictSearch = (ImageButton) findViewById(R.id.btnDistrictSearch);
            final RelativeLayout DistrictSearchLayout = (RelativeLayout) findViewById(R.id.DistrictSearchLayout);
            TrackingListLayout = (RelativeLayout) findViewById(R.id.TrackingListLayout);
            lstTrackingList = (ListView) findViewById(R.id.lstTrackingList);

            // The countdown label, the district panel and the tracking list start hidden, and the
            // vehicle list shows rather than the full map.
            txtUpdateDT.setVisibility(android.view.View.GONE);
            DistrictSearchLayout.setVisibility(android.view.View.GONE);
            TrackingListLayout.setVisibility(android.view.View.GONE);
            super.showMap(false);

            // Sections that list vehicles directly are never section-only, so the list shows
            // vehicles at once.
            if (JWorker.isAllVehicleSection() || JWorker.isGroupSection() || JWorker.isVehicleSelectionSection())
            {
                JWorker.bIsSectionOnly = false;
                bIsVehSelected = true;
            }

            if (JWorker.isZoneSection())
            {
                JWorker.bIsSectionOnly = false;
            }

            // Toggles the district panel and swaps the arrow drawable. Showing the panel slides in
            // both it and the button.
            btnDistrictSearch.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    if (DistrictSearchLayout.getVisibility() == android.view.View.VISIBLE)
                    {
                        DistrictSearchLayout.setVisibility(android.view.View.GONE);
                        btnDistrictSearch.setBackgroundResource(R.drawable.btnshowtop);
                    } else
                    {
                        DistrictSearchLayout.setAnimation((Animation) AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.transenquirymenudown));
                        DistrictSearchLayout.setVisibility(android.view.View.VISIBLE);
                        btnDistrictSearch.setAnimation((Animation) AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.transenquirymenudown));
                        btnDistrictSearch.setBackgroundResource(R.drawable.btnhidetop);
                    }
                }
            });
            if (AppCfg.isHongKong)
            {
                DistrictSpinner sprDistrictSearch = (DistrictSpinner) findViewById(R.id.sprDistrictSearch);


                // This listener variant fires even when the same item is picked again, so choosing
                // the current district re-centres the map.
                sprDistrictSearch.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener()
                {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id)
                    {
                        // An item was selected. You can retrieve the selected item using
                        // parent.getItemAtPosition(pos)
                        LatLng districtCenter = null;
                        // Item 0 means the phone's own position. Any other position indexes the
                        // parallel DistrictLat and DistrictLng string arrays; position 3, for
                        // example, uses element 3 of each.
                        if (pos == 0)
                        {
                            LocationManager mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                            // With both providers off there is nothing to ask, so a toast shows
                            // and the map stays put.
                            if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                            {
                                Toast.makeText(getApplicationContext(), R.string.ErrNoLocationManager, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Tries the last known GPS fix first and the network fix second. If
                            // both are null, only the toast shows and the panel stays open.
                            Location location = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location == null)
                            {
                                location = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }

                            if (location != null)
                            {
                                districtCenter = new LatLng(location.getLatitude(), location.getLongitude());
                            } else
                            {
                                Toast.makeText(getApplicationContext(), R.string.ErrNoUserLocation, Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            String[] szDistrictLatList = getResources().getStringArray(R.array.DistrictLat);
                            String[] szDistrictLngList = getResources().getStringArray(R.array.DistrictLng);

                            districtCenter = new LatLng(Double.parseDouble(szDistrictLatList[pos]), Double.parseDouble(szDistrictLngList[pos]));
                            CUtil.logd(Double.parseDouble(szDistrictLatList[pos]) + " " + Double.parseDouble(szDistrictLngList[pos]));
                        }

                        // Only a centre that was found moves the camera to the configured district
                        // zoom and closes the panel.
                        if (districtCenter != null)
                        {
                            animateTo(districtCenter, AppCfg.DEFAULT_DISTRICTZOOMLEVEL);
                            DistrictSearchLayout.setVisibility(android.view.View.GONE);
                            btnDistrictSearch.setBackgroundResource(R.drawable.btnshowtop);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }


            // Tracking toggle. The flag flips first, and the selection checks undo the flip when
            // nothing trackable is chosen. Otherwise starting takes a snapshot of the list state,
            // seeds a row and a path point, takes the wake lock and starts the one-second tick.
            // Stopping clears the path, reloads the overview and restarts the service timer.
            btnTracking.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(android.view.View v)
                {
                    int nTrackingNowIcon = R.drawable.buttontrackingnow;
                    // Disabled at once so a double tap can't toggle twice. Each early return
                    // re-enables it; otherwise UpdateUI or the next refresh tick does.
                    btnTracking.setEnabled(false);
                    _bIsTrack = !_bIsTrack;
                    // The checks apply only outside DVR mode. They refuse to start when the list
                    // shows only groups or zones, when no vehicle is selected or a search cleared
                    // the selection, or when the all-vehicle view has no vehicle picked since it
                    // was entered.
                    if(isDvr==false) {
                        if (_bIsTrack)
                        {
                            if (JWorker.bIsSectionOnly)
                            {
                                CUtil.logw("No Selected Section Name");
                                if (JWorker.isGroupSection())
                                {
                                    ShowNeutralDialog(R.string.TitleNoSelectedGroup, R.string.MsgNoSelectedGroup);
                                } else
                                {
                                    ShowNeutralDialog(R.string.TitleNoSelectedZone, R.string.MsgNoSelectedZone);
                                }
                                _bIsTrack = !_bIsTrack;
                                btnTracking.setEnabled(true);
                                return;
                            } else if (!bIsVehSelected || JWorker.SelectedVehicleID == 0)
                            {
                                // No Vehicle selected
                                CUtil.logw("No Selected Section Name");
                                ShowNeutralDialog(R.string.TitleNoSelectedVehicle, R.string.MsgNoSelectedVehicle);
                                _bIsTrack = !_bIsTrack;
                                btnTracking.setEnabled(true);
                                return;
                            } else if (bIsAllVeh && bIsVehicleSelectedInAllVeh == false)
                            {
                                ShowNeutralDialog(R.string.TitleNoSelectedVehicle, R.string.MsgNoSelectedVehicle);
                                _bIsTrack = !_bIsTrack;
                                btnTracking.setEnabled(true);
                                return;
                            }
                        }
                    }
                    btnTracking.setBackgroundResource(_bIsTrack ? nTrackingNowIcon : R.drawable.buttontracking);

                    dtLastUpdate = new Date();
                    if (_bIsTrack)
                    {
                        // Start Tracking
                        if (bIsAllVeh)
                        {
                            bIsAllVeh = false;
                            btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
                        }
                        btnTracking.setBackgroundResource(_bIsTrack ? nTrackingNowIcon : R.drawable.buttontracking);
                        Toast.makeText(getApplicationContext(), _bIsTrack ? R.string.TrackStart : R.string.TrackEnd, Toast.LENGTH_SHORT).show();
                        // This snapshot is restored before each refresh by _oAutoRefreshProcess.
                        // When no section name is selected now, the one from an earlier snapshot
                        // is kept.
                        TrackingVid = JWorker.SelectedVehicleID;
                        TrackingGroup = JWorker.listGroup;
                        TrackingFilter = JWorker.listFilter;
                        TrackingSearch = JWorker.listSearch;
                        TrackingSearchKey = JWorker.szSearchLicenseNo;
                        TrackingAllVeh = bIsAllVeh;
                        if (JWorker.SelectedSectionName != null)
                            TrackingSectionName = JWorker.SelectedSectionName;

                        TextView bgTrackingListHeader = (TextView) findViewById(R.id.bgTrackingListHeader);
                        bgTrackingListHeader.setText(getString(R.string.TrackingListHeader) + " - " + JWorker.SelectedVehicleLicenseNo1);

                        // The path and the list are seeded from mVehicle, which the last TrackMap
                        // call parsed.
                        trackingLine = new ArrayList<LatLng>();
                        trackingLine.add((LatLng) mVehicle.get("ltgLocation"));

                        // substring(11) drops a ten-character date and the space after it, leaving
                        // the time of day. TrackMap later compares rows using this same cut.
                        String szTrackingTime = mVehicle.get("szLocalDtTm").toString().substring(11);
                        String szLocation = mVehicle.get("szLocation").toString();

                        boolean bIsAccOn = mVehicle.get("bIsAccOn").toString().equalsIgnoreCase("true");
                        // Speed stays blank when bIsAccOn is false.
                        String szTrackingSpeed = bIsAccOn ? mVehicle.get("szSpeedKmHr").toString() : "";

                        boolean bIsValPos = Boolean.parseBoolean(mVehicle.get("bIsValidPos").toString());

                        alstTrackingList = new ArrayList<Map<String, ?>>();
                        alstTrackingList.add(createTrackingListItem(szTrackingTime, szLocation, szTrackingSpeed, bIsAccOn, bIsValPos));

                        // A new adapter is set each time the rows change; the old one is not
                        // notified.
                        lstTrackingList.setAdapter(new RealTimeTrackingListAdapter(getApplicationContext(), alstTrackingList));

                        if (_oWakeLock != null)
                        {
                            if (!_oWakeLock.isHeld())
                            {
                                _oWakeLock.acquire();
                            }
                        }
                        // Removing before posting keeps a single pending tick, and the first tick
                        // comes after one second.
                        _oTimer.removeCallbacks(_oAutoRefreshProcess);
                        _oTimer.postDelayed(_oAutoRefreshProcess, 1000);

                        // With AutoRefresh on, the base service timer is paused while tracking
                        // lasts, so the countdown is the only source of refresh requests. Ending
                        // tracking starts it again.
                        if(JWorker.Configuration.AutoRefresh)
                            stopServiceTimer();
                        // Outside DVR mode the vehicle fragment is swapped for the tracking list,
                        // which slides in.
                        if (isDvr==false) {
                            switchTrackingList(true);
                            showTrackingList(true);
                            showMap(false);
                        }
                    }else
                    {
                        // End Tracking
                        if(!JWorker.Configuration.AutoRefresh)
                            _oWakeLock.release();
                        switchTrackingList(false);
                        showVehList(true);

                        // back to overview page
                        trackingLine = null;
                        alstTrackingList = null;

                        // Requests fresh overview data through the base class with code 2003.
                        requestServiceProcess(2003);
                        if(JWorker.Configuration.AutoRefresh)
                            startServiceTimer();

                    }
                    // For the whole tracking session the all/one toggle stays hidden and the
                    // countdown label shows.
                    btnOneVehView.setVisibility(_bIsTrack ? android.view.View.GONE : android.view.View.VISIBLE);
                    txtUpdateDT.setVisibility(_bIsTrack ? android.view.View.VISIBLE : android.view.View.GONE);
                    UpdateUI();

                    // Re-run after the flag changes, so section switching is disabled while
                    // tracking (see updateMainSection).
                    updateMainSection();
                    TrackMap();
                }
            });


            btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
            // Switches between the single vehicle and every vehicle in the current list. Entering
            // all view draws the list's markers and forgets any earlier pick; leaving it redraws
            // the selected vehicle through TrackMap. Nothing happens in the driver section. The
            // switch is refused while only sections are listed, or when leaving all view with no
            // vehicle selected.
            btnOneVehView.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(android.view.View v)
                {
                    // nothing to do in the driver section
                    if (JWorker.isDriverSection())
                    {
                        return;
                    } else
                    {
                        btnOneVehView.setEnabled(false);
                        if (JWorker.bIsSectionOnly)
                        {
                            CUtil.logw("No Selected Section Name");
                            if (JWorker.isGroupSection())
                            {
                                ShowNeutralDialog(R.string.TitleNoSelectedGroup, R.string.MsgNoSelectedGroup);
                            } else
                            {
                                ShowNeutralDialog(R.string.TitleNoSelectedZone, R.string.MsgNoSelectedZone);
                            }
                            btnOneVehView.setEnabled(true);
                            return;
                        } else if (bIsAllVeh && JWorker.SelectedVehicleID == 0)
                        {
                            // No Vehicle selected
                            ShowNeutralDialog(R.string.TitleNoSelectedVehicle, R.string.MsgNoSelectedVehicle);
                            btnOneVehView.setEnabled(true);
                            return;
                        }

                        if (AppCfg.isGoogleMap)
                        {
                            // The current zoom is sampled before markers are rebuilt so the labels
                            // match it. With the other map type the last value stays.
                            bIsInfoMarker = GgMap.getCameraPosition().zoom >= 15;
                        }

                        if (!bIsAllVeh)
                        {
                            // bIsInfoMakrer: Vehicle License No, Vehicle Icon
                            // bIsAllVeh + !bIsInfoMarker: Vehicle Icon
                            bIsAllVeh = true;
                            addVehMarkerList();
                            bIsVehicleSelectedInAllVeh = false;
                        } else
                        {
                            // bIsAllVeh + bIsInfoMarker: Vehicle License No, Vehicle Image Icon
                            // !bIsAllVeh: Slect One Vehicle
                            if (markerSelectedVehicle == null)
                            {
                                markerSelectedVehicle = mVehicle;
                            }
                            bIsAllVeh = false;
                            // The whole list's markers are removed before TrackMap draws the
                            // single vehicle.
                            clearMarkers();
                            TrackMap();
                        }

                        btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
                        btnOneVehView.setEnabled(true);
                        UpdateUI();
                    }
                }
            });


            ImageButton btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);
            // The base class toggles street view. After 500 ms the map is redrawn and the button
            // re-enabled, which also blocks rapid repeat taps.
            btnStreetView.setOnClickListener(new android.view.View.OnClickListener()
            {
                @SuppressLint("DefaultLocale")
                public void onClick(android.view.View v)
                {
                    btnStreetView.setEnabled(false);
                    btnSV();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TrackMap();
                            btnStreetView.setEnabled(true);
                        }
                    }, 500);
                }
            });


            // The first load runs only with stored credentials. In a zone section the selected
            // vehicle is taken from the cached array and drawn at once, and then the zone outline
            // loads. Otherwise the selected vehicle's position is requested.
            if (!JWorker.LoginID.equals("") && !JWorker.Password.equals(""))
            {
                if (!JWorker.isZoneSection() && !JWorker.isGroupSection() || bIsAllVeh || !bIsAllVeh)
                {
                }
                if (JWorker.isZoneSection())
                {
                    setHeader();
                    // The loop has no break, so if the VID appears twice the last match wins. With
                    // no match, jVehiclePos keeps its previous value.
                    for (int i = 0; i < JWorker.jarrVehiclePos.length(); i++)
                    {
                        if (JWorker.jarrVehiclePos.getJSONObject(i).getInt("VID") == JWorker.SelectedVehicleID)
                        {
                            JWorker.jVehiclePos = JWorker.jarrVehiclePos.getJSONObject(i);
                        }

                    }
                    TrackMap();
                    requestLoadProcess(doProcess_ZoneLatLng, R.string.LoadingZoneDetails);
                } else
                {
                    requestLoadProcess(doProcess_RTPDbyVid, R.string.LoadingMap);
                }
            }

        } catch (Exception ie)
        {
            CUtil.loge("A_RealTime: " + ie.getMessage());
            if (!CUtil.isDebug())
                finish();
        }

        // Runs after the try even if setup failed. List order gives channel indices 0 to 7.
        mVideoImage1 = (VideoView) findViewById(R.id.DvrView1);
        mVideoImage2 = (VideoView) findViewById(R.id.DvrView2);
        mVideoImage3 = (VideoView) findViewById(R.id.DvrView3);
        mVideoImage4 = (VideoView) findViewById(R.id.DvrView4);
        mVideoImage5 = (VideoView) findViewById(R.id.DvrView5);
        mVideoImage6 = (VideoView) findViewById(R.id.DvrView6);
        mVideoImage7 = (VideoView) findViewById(R.id.DvrView7);
        mVideoImage8 = (VideoView) findViewById(R.id.DvrView8);
        mVideoImageList.add(mVideoImage1);
        mVideoImageList.add(mVideoImage2);
        mVideoImageList.add(mVideoImage3);
        mVideoImageList.add(mVideoImage4);
        mVideoImageList.add(mVideoImage5);
        mVideoImageList.add(mVideoImage6);
        mVideoImageList.add(mVideoImage7);
        mVideoImageList.add(mVideoImage8);

        mVideoImageBig = (VideoView) findViewById(R.id.DvrViewBig);


        // Each player is bound to the video view of the same index. The order of mRealPlayList
        // must stay in step with mVideoImageList and with the channel numbers.
        mRealPlay1 = new RealPlayCustom(this);
        mRealPlay2 = new RealPlayCustom(this);
        mRealPlay3 = new RealPlayCustom(this);
        mRealPlay4 = new RealPlayCustom(this);
        mRealPlay5 = new RealPlayCustom(this);
        mRealPlay6 = new RealPlayCustom(this);
        mRealPlay7 = new RealPlayCustom(this);
        mRealPlay8 = new RealPlayCustom(this);
        mRealPlayList.add(mRealPlay1);
        mRealPlayList.add(mRealPlay2);
        mRealPlayList.add(mRealPlay3);
        mRealPlayList.add(mRealPlay4);
        mRealPlayList.add(mRealPlay5);
        mRealPlayList.add(mRealPlay6);
        mRealPlayList.add(mRealPlay7);
        mRealPlayList.add(mRealPlay8);
        mRealPlay1.setVideoView(mVideoImage1);
        mRealPlay2.setVideoView(mVideoImage2);
        mRealPlay3.setVideoView(mVideoImage3);
        mRealPlay4.setVideoView(mVideoImage4);
        mRealPlay5.setVideoView(mVideoImage5);
        mRealPlay6.setVideoView(mVideoImage6);
        mRealPlay7.setVideoView(mVideoImage7);
        mRealPlay8.setVideoView(mVideoImage8);

        DvrViewButton1 = (Button) findViewById(R.id.DvrView1Button);
        DvrViewButton2 = (Button) findViewById(R.id.DvrView2Button);
        DvrViewButton3 = (Button) findViewById(R.id.DvrView3Button);
        DvrViewButton4 = (Button) findViewById(R.id.DvrView4Button);
        DvrViewButton5 = (Button) findViewById(R.id.DvrView5Button);
        DvrViewButton6 = (Button) findViewById(R.id.DvrView6Button);
        DvrViewButton7 = (Button) findViewById(R.id.DvrView7Button);
        DvrViewButton8 = (Button) findViewById(R.id.DvrView8Button);
        DvrViewButtonList.add(DvrViewButton1);
        DvrViewButtonList.add(DvrViewButton2);
        DvrViewButtonList.add(DvrViewButton3);
        DvrViewButtonList.add(DvrViewButton4);
        DvrViewButtonList.add(DvrViewButton5);
        DvrViewButtonList.add(DvrViewButton6);
        DvrViewButtonList.add(DvrViewButton7);
        DvrViewButtonList.add(DvrViewButton8);

        TextView VicHeader = (TextView) findViewById(R.id.txtHeader_Vic);
        VicHeader.setVisibility(android.view.View.VISIBLE);

        //DVR LAYOUT EVENT
                final RelativeLayout DvrView = (RelativeLayout) findViewById(R.id.DVRViewGroup);

                btnDvr = (ImageButton) findViewById(R.id.btnDvrView);
                btnCapDvr = (ImageButton) findViewById(R.id.btnCapDvr);

                // Capture panel with a single-picture area and a scrollable grid of eight slots,
                // each slot a container holding an image.
                dialog_cap_camera_view = (RelativeLayout) findViewById(R.id.dialog_cap_camera_view);//camera screen layout;

                //DVR Cap Screen Layout Init
                CapDvrTitle = (TextView) findViewById(R.id.CapDvrTitle);
                CapDvrTitle2 = (TextView) findViewById(R.id.CapDvrTitle2);
                CapDvrImage = (ImageView) findViewById(R.id.CapDvrImage);
                CapDvrImageList.add((ImageView) findViewById(R.id.capDvrImage01));
                CapDvrImageList.add((ImageView) findViewById(R.id.capDvrImage02));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage03));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage04));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage05));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage06));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage07));
                CapDvrImageList.add((ImageView)findViewById(R.id.capDvrImage08));

                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer01));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer02));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer03));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer04));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer05));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer06));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer07));
                CapDvrContainerList.add((RelativeLayout)findViewById(R.id.capDvrContainer08));
                // The slot lists start with eight empty strings so getScreen can set any channel
                // index.
                for(int i=0;i<8;i++) {
                    CapDvrfileNameList.add("");
                }
                for(int i=0;i<8;i++) {
                    CapDvrCallLinkList.add("");
                }
                btnCapDvrDown = (ImageView)findViewById(R.id.btnCapDvrDown);


                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr01));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr02));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr03));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr04));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr05));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr06));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr07));
                btnDvrList.add((ImageButton) findViewById(R.id.btnDvr08));


                // The second DVR button is always hidden here.
                ImageButton btnDvr2 = (ImageButton) findViewById(R.id.btnDvrView2);
                btnDvr2.setVisibility(android.view.View.GONE);

                // Visibility is decided in two passes: first the build flag, then the user's DVR
                // server setting and rights, which can only hide more. TrackMap applies the same
                // rules again for each vehicle.
                if (AppCfg.isNoDvr)
                {
                    btnDvr.setVisibility(android.view.View.GONE);
                    btnCapDvr.setVisibility(android.view.View.GONE);
                } else
                {
                    btnDvr.setVisibility(android.view.View.VISIBLE);
                    btnCapDvr.setVisibility(android.view.View.VISIBLE);
                }

                // Toggles the live panel on and off.
                btnDvr.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @SuppressLint("DefaultLocale")
                    public void onClick(android.view.View v)
                    {
                        DvrButtonClick(!isDvr);
                    }
                });

                //DVR LAYOUT EVENT
                btnCapDvr.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @SuppressLint("DefaultLocale")
                    public void onClick(android.view.View v)
                    {
                        // Live streams are closed before the capture panel opens.
                        DvrButtonClick(false);
                        CapDvrButtonClick();
                    }
                });

                // Cancel hides the panel and resets its title, picture and download arrow.
                Button CapCancelButton = (Button) findViewById(R.id.CapCancelButton);
                CapCancelButton.setOnClickListener(new android.view.View.OnClickListener()
                {
                    public void onClick(android.view.View v)
                    {
                        btnCapDvrDown.setVisibility(View.GONE);
                        CapDvrTitle2.setText(getString(R.string.camCapTilteMessage));
                        CapDvrImage.setImageResource(0);
                        dialog_cap_camera_view.setVisibility(android.view.View.GONE);
                    }
                });

                if (JWorker.mUserCfg.DvrSvrIp.equals(""))
                {
                    btnDvr.setVisibility(android.view.View.GONE);
                    btnCapDvr.setVisibility(android.view.View.GONE);
                } else
                {
                    if (!JWorker.mUserCfg.hasDVRRealTime)
                        btnDvr.setVisibility(android.view.View.GONE);
                    if (!JWorker.mUserCfg.hasDVRAccess)
                        btnCapDvr.setVisibility(android.view.View.GONE);
                }

        ImageButton btnDvrAll = (ImageButton) findViewById(R.id.btnDvrAll);
        btnDvrAll.setOnClickListener(new android.view.View.OnClickListener()
        {
            @SuppressLint("DefaultLocale")
            public void onClick(android.view.View v)
            {
                // Returns to the grid of every channel the vehicle has.
                setDvrOff();
            }
        });


        // Tapping a channel button enlarges that channel.
        for(int i=0;i<8;i++) {
            final int indexI =i;
            btnDvrList.get(i).setOnClickListener(new android.view.View.OnClickListener() {
                @SuppressLint("DefaultLocale")
                public void onClick(android.view.View v) {
                    slelectedDvr = indexI;
                    setDvrOn(slelectedDvr);
                }
            });
        }

        for(int i=0;i<8;i++) {
            final int indexI =i;
            DvrViewButtonList.get(i).setOnTouchListener(new OnSwipeTouchListener(RealTimeTrackingActivity.this) {
                @Override
                public void onSwipeTop() {
                }

                // Swipe right steps to the previous channel, only while a channel is enlarged and
                // not already at index 0.
                @Override
                public void onSwipeRight() {
                    if ((isBigDvr) && (slelectedDvr>0)) {
                        slelectedDvr--;
                        setDvrOn(slelectedDvr);
                    }
                }

                @Override
                public void onSwipeLeft() {
                    // Swipe left steps to the next channel while enlarged, taking the last entry
                    // of the vehicle's channel list as its highest channel. For a last entry CH4,
                    // 4 minus 2 gives 2, so indices up to 2 may step forward and index 3 (CH4) is
                    // the last one reachable. A vehicle with no DVR entry ignores the swipe.
                    if (slelectedDvr < 8) {
                        String[] DvrCH = JWorker.DVR.get(DevIDToDvrID.get(JWorker.SelectedDeviceID));
                        if (DvrCH != null) {
                            Integer DvrNum = DvrCH.length;
                            String DvrCam = DvrCH[DvrNum - 1]; // e.g. CH1
                            if ((isBigDvr) && (Integer.parseInt(DvrCam.substring(2)) - 2 >= slelectedDvr)) {
                                slelectedDvr++;
                                setDvrOn(slelectedDvr);
                            }
                        }
                    }
                }

                @Override
                public void onSwipeBottom() {
                }

                @Override
                public void onDoubleTapped() {
                    slelectedDvr = indexI;
                    setDvrViewOnOff(slelectedDvr);
                }
            });
        }

        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr01));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr02));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr03));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr04));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr05));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr06));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr07));
        btnCapDvrList.add((ImageButton) findViewById(R.id.btnCapDvr08));

        for(int i=0;i<8;i++) {
            final int indexI =i;
            // Single-channel capture. It hides the grid, titles the panel with licence and
            // channel, and starts ImgCapture for that index on a new thread with 10 retries. The
            // picture and the download arrow appear once getScreen finishes.
            btnCapDvrList.get(i).setOnClickListener(new android.view.View.OnClickListener()
            {
                @SuppressLint("DefaultLocale")
                public void onClick(android.view.View v)
                {
                    isShowAll = false;
                    ScrollView capDvrImageScroll = (ScrollView) findViewById(R.id.capDvrImageScroll);
                    if(isShowAll){
                        capDvrImageScroll.setVisibility(android.view.View.VISIBLE);
                    }else{
                        capDvrImageScroll.setVisibility(android.view.View.GONE);
                    }

                    CapDvrTitle.setText(mVehicle.get("szLicenseNo").toString()+" CH"+(indexI+1));
                    Thread     getImage     = new Thread(
                            ImgCapture(JWorker.SSID, DevIDToDvrID.get(JWorker.SelectedDeviceID), indexI, 10));
                    getImage.start();

                    TextView CapDvrTitle2 = (TextView) findViewById(R.id.CapDvrTitle2);
                    CapDvrTitle2.setText(getString(R.string.Loading));
                    CapDvrImage.setImageResource(0);
                    btnCapDvrDown.setVisibility(View.GONE);
                }
            });
        }
        ScrollView capDvrImageScroll = (ScrollView) findViewById(R.id.capDvrImageScroll);
        if(isShowAll){
            capDvrImageScroll.setVisibility(android.view.View.VISIBLE);
        }else{
            capDvrImageScroll.setVisibility(android.view.View.GONE);
        }

        // Countdown tick on the main thread. It is first posted with a 10 ms delay and decrements
        // before showing, so a 10-second limit shows 9 almost at once, then 8 a second later, and
        // closes the panel at 0 about nine seconds in. The xxx placeholder in the label text is
        // replaced by the count. setDvrOn and setDvrOff reset the count, so changing channels
        // restarts the limit.
        dvrCounterRunnable = new Runnable() {

            @Override
            public void run() {
                dvrCounterSecond--;
                TextView dvrCountdownLabel = (TextView) findViewById(R.id.dvrCountdownLabel);
                dvrCountdownLabel.setVisibility(android.view.View.VISIBLE);
                dvrCountdownLabel.setText(getString(R.string.autoStopDvrStream).replace("xxx",dvrCounterSecond+""));

                if(dvrCounterSecond>0)
                    dvrCounterHandler.postDelayed(this, 1000);
                else
                    DvrButtonClick(false);
            }
        };
    }

    public void DvrButtonClick(Boolean isDVR) {
        // Any running countdown stops first, and opening starts a new one. A call with the current
        // state does nothing beyond this.
        if(dvrCounterRunnable!=null)
            dvrCounterHandler.removeCallbacks(dvrCounterRunnable);

        RelativeLayout DvrView = (RelativeLayout) findViewById(R.id.DVRViewGroup);
        ImageButton btnHideList = (ImageButton) findViewById(R.id.btnHideList);

        if(isDVR!=isDvr){
            if (isDVR) {

                // Selected index 0 starts no countdown. Any other index takes the seconds from
                // PreviewTimeLimit, falling back to 10 when the entry isn't a number.
                if (JWorker.Configuration.DvrPreviewTimeSelected != 0) {
                    String[] timelimit = getResources().getStringArray(R.array.PreviewTimeLimit);
                    try {
                        dvrCounterSecond = Integer.parseInt(timelimit[JWorker.Configuration.DvrPreviewTimeSelected]);
                    } catch (Exception e) {
                        dvrCounterSecond = 10;
                    }
                    dvrCounterHandler.postDelayed(dvrCounterRunnable, 10);
                }


                // Map zoom controls are hidden while the panel is open.
                if (AppCfg.isGoogleMap)
                {
                    GgMap.getUiSettings().setZoomControlsEnabled(false);
                } else
                {
                    BDMap.getBDMapView().showZoomControls(false);
                }
                // Setting the flag false makes the next click start tracking. isDvr still holds
                // false here, since it changes only at the end of this method, so the click runs
                // its selection checks and shows the tracking list.
                _bIsTrack = false;
                btnTracking.performClick();
                btnTracking.setVisibility(android.view.View.GONE);
                btnOneVehView.setVisibility(android.view.View.GONE);
                changeMapButton.setVisibility(android.view.View.GONE);
                btnHideList.setVisibility(android.view.View.GONE);
                btnDvr.setBackgroundResource(R.drawable.pmap);
                showMapDVR(true);

                // The DVR host is the text after the first '/'. A value with no slash is used
                // whole, because indexOf returns -1 and substring(0) keeps everything.
                String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
                String DvrPort = JWorker.mUserCfg.DvrPort;
                if (!DvrPort.equals(""))
                    Integer.parseInt(DvrPort);
                CUtil.logdS("DVRIP", "DVRIP:" + DvrIp);
                // The directory server is set to the DVR host for both address arguments.
                NetClient.Initialize();
                NetClient.SetDirSvr(DvrIp, DvrIp, 6605, 0);

                // All eight players are pointed at the selected vehicle's DVR and started,
                // whatever its number of channels. setDvrOff then shows only the views of listed
                // channels.
                for (int i = 0; i < 8; i++) {
                    mRealPlayList.get(i).setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID), DevIDToDvrID.get(JWorker.SelectedDeviceID), i, "CH"+(i+1));
                }
                for (int i = 0; i < 8; i++) {
                    mRealPlayList.get(i).StartAV(false, true);
                }
                DvrView.setAnimation((Animation) AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.translate));
                DvrView.setVisibility(android.view.View.VISIBLE);
                DvrView.setVisibility(android.view.View.GONE);
                DvrView.setVisibility(android.view.View.VISIBLE);

                String[] DvrCH = JWorker.DVR.get(DevIDToDvrID.get(JWorker.SelectedDeviceID));
                Integer DvrNum = 0;
                if (DvrCH != null) {
                    DvrNum = DvrCH.length;
                }
                // A vehicle with one channel skips the grid. For CH3 the index is 2, and that
                // channel is enlarged 500 ms later on the UI thread, after the grid has been set
                // up.
                if (DvrNum == 1) {
                    setDvrOff();
                    String DvrCam = DvrCH[0];
                    slelectedDvr = Integer.parseInt(DvrCam.substring(2)) - 1;
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setDvrOn(slelectedDvr);
                                }
                            });
                        }
                    }, 500);
                } else {
                    setDvrOff();
                }

            } else {

                // Closing hides the countdown label and brings the zoom controls back. Setting the
                // flag true makes the click stop tracking, which also restores the vehicle list.
                TextView dvrCountdownLabel = (TextView) findViewById(R.id.dvrCountdownLabel);
                dvrCountdownLabel.setVisibility(android.view.View.INVISIBLE);

                if (AppCfg.isGoogleMap)
                {
                    GgMap.getUiSettings().setZoomControlsEnabled(true);
                } else
                {
                    BDMap.getBDMapView().showZoomControls(true);
                }
                _bIsTrack = true;
                btnTracking.performClick();
                btnTracking.setVisibility(android.view.View.VISIBLE);
                btnOneVehView.setVisibility(android.view.View.VISIBLE);
                changeMapButton.setVisibility(android.view.View.VISIBLE);
                btnHideList.setVisibility(android.view.View.VISIBLE);
                btnDvr.setBackgroundResource(R.drawable.pcam);


                showMapDVR(false);
                showMap(false);
                showVehList(true);
                ImageView playSound = (ImageView) findViewById(R.id.btnDvrplaySound);
                playSound.setVisibility(View.INVISIBLE);
                playSound.setImageResource(R.drawable.volumeoff);
                isOpenSound = false;

                // Sound and streams stop on all eight players.
                for (int i = 0; i < 8; i++) {
                    mRealPlayList.get(i).stopSound();
                    mRealPlayList.get(i).StopAV();
                }
                Animation animation = AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.translatedisapear);
                DvrView.setAnimation(animation);
                DvrView.setVisibility(android.view.View.GONE);
                isBigDvr = false;
            }
        }
        // Set last so the tracking click above still sees the previous mode.
        isDvr=isDVR;
    }

    public void CapDvrButtonClick() {
                // Opens the capture panel in single-channel mode and wires its all-channels
                // button. For a one-channel vehicle the channel index comes from its name, so CH2
                // gives 1.
                isShowAll = false;
                ScrollView capDvrImageScroll = (ScrollView) findViewById(R.id.capDvrImageScroll);
                if(isShowAll){
                    capDvrImageScroll.setVisibility(android.view.View.VISIBLE);
                }else{
                    capDvrImageScroll.setVisibility(android.view.View.GONE);
                }
                dialog_cap_camera_view.setVisibility(android.view.View.VISIBLE);

        String[] DvrCH = JWorker.DVR.get(DevIDToDvrID.get(JWorker.SelectedDeviceID));
        Integer DvrNum = 0;
        if (DvrCH != null) {
            DvrNum = DvrCH.length;
        }
        if (DvrNum == 1) {
            String DvrCam = DvrCH[0];
            slelectedDvr = Integer.parseInt(DvrCam.substring(2)) - 1;
        }

        // The channel count is captured for the listeners. It is 0 when the device has no DVR
        // entry.
        final Integer finalDvrNum = DvrNum;
        ImageButton btnCapDvrAll = (ImageButton) findViewById(R.id.btnCapDvrAll);
        btnCapDvrAll.setOnClickListener(new android.view.View.OnClickListener()
        {
            // All-channels mode clears the eight slots and wires the download arrow to save every
            // filled slot. It requests captures for indices 0 up to the channel count minus one,
            // one second apart; three channels are requested at 0, 1 and 2 seconds. Slots past the
            // count are hidden.
            public void onClick(android.view.View v)
            {
                isShowAll = true;
                ScrollView capDvrImageScroll = (ScrollView) findViewById(R.id.capDvrImageScroll);
                if(isShowAll){
                    capDvrImageScroll.setVisibility(android.view.View.VISIBLE);
                }else{
                    capDvrImageScroll.setVisibility(android.view.View.GONE);
                }
                if(isShowAll) {
                    capDvrImageScroll.scrollTo(0, 0);
                    CapDvrTitle.setText(mVehicle.get("szLicenseNo").toString());
                    for(int i=0;i<8;i++) {
                        CapDvrfileNameList.set(i,"");
                    }
                    for(int i=0;i<8;i++) {
                        CapDvrCallLinkList.set(i,"");

                    }
                    btnCapDvrDown.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(android.view.View v) {
                            createYesNoDialog(RealTimeTrackingActivity.this,
                                    getString(R.string.downloadfile2)+"\n"+mVehicle.get("szLicenseNo").toString(),
                                    new android.view.View.OnClickListener() {

                                        public void onClick(android.view.View v) {
                                            // Only slots in which getScreen stored both a file
                                            // name and a link are downloaded, each on its own
                                            // thread.
                                            for(int i=0;i<finalDvrNum;i++) {
                                                if(!CapDvrfileNameList.get(i).equals("") && !CapDvrCallLinkList.get(i).equals("")) {
                                                    Thread DownloadImage = new Thread(
                                                            DownVideoWithNotification(CapDvrfileNameList.get(i), mVehicle.get("szLicenseNo").toString(), CapDvrCallLinkList.get(i)));
                                                    DownloadImage.start();
                                                }
                                            }
                                            createOneButtonDialog(RealTimeTrackingActivity.this, getString(R.string.downlaodmessage2), null).show();
                                        }
                                    }).show();
                        }
                    });
                    for(int i=0;i<8;i++) {
                        CapDvrImageList.get(i).setImageResource(0);
                        if(i<finalDvrNum){
                            CapDvrContainerList.get(i).setVisibility(android.view.View.VISIBLE);
                            CapDvrImageList.get(i).setVisibility(android.view.View.VISIBLE);

                            // Each request waits i seconds on the main thread and then runs on a
                            // thread of its own.
                            Handler h2 = new Handler();
                            final int finalI = i;
                            h2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Thread     getImage     = new Thread(
                                            ImgCapture(JWorker.SSID, DevIDToDvrID.get(JWorker.SelectedDeviceID), finalI, 10));
                                    getImage.start();
                                }
                            }, i*1000);
                        }else{
                            CapDvrContainerList.get(i).setVisibility(android.view.View.GONE);
                            CapDvrImageList.get(i).setVisibility(android.view.View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Enlarges one channel (index 0 to 7). It resets the preview limit, stops the scroll view
     * scrolling and rewinds it, hides every video view and collapses every overlay button. It then
     * gives the chosen view and its button the full panel size and applies the sound choice to
     * that player.
     */
    public void setDvrOn(final int Cam) {
        // Re-reading the limit restarts the auto-stop count each time the view changes. The
        // countdown keeps running if it was started.
        String[] timelimit = getResources().getStringArray(R.array.PreviewTimeLimit);
        try {
            dvrCounterSecond =  Integer.parseInt(timelimit[JWorker.Configuration.DvrPreviewTimeSelected]);
        } catch (Exception e) {
            dvrCounterSecond = 10;
        }

        final ScrollView scrollDvrView = (ScrollView) findViewById(R.id.scrollDvrView);
        // Returning true consumes every touch, so the scroll view can't scroll while one channel
        // fills it.
        scrollDvrView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollDvrView.scrollTo(0,0);
                                mVideoImage1.setVisibility(android.view.View.GONE);
                                mVideoImage2.setVisibility(android.view.View.GONE);
                                mVideoImage3.setVisibility(android.view.View.GONE);
                                mVideoImage4.setVisibility(android.view.View.GONE);
                                mVideoImage5.setVisibility(android.view.View.GONE);
                                mVideoImage6.setVisibility(android.view.View.GONE);
                                mVideoImage7.setVisibility(android.view.View.GONE);
                                mVideoImage8.setVisibility(android.view.View.GONE);

                                RelativeLayout DVRViewGroup = (RelativeLayout) findViewById(R.id.DVRViewGroup);
                                // Full panel size. The height is the base class's DVR area height
                                // minus its top and bottom margins and one DVRMargin. The width is
                                // the group's current width, which is 0 if the group has not been
                                // laid out yet.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
                                layoutParams.height =  MapDVRMargin_dp-MapDVRMargin_V_dp-MapDVRBottomMargin_V_dp-(int)getResources().getDimension(R.dimen.DVRMargin);
                                layoutParams.width = DVRViewGroup.getWidth();

                                // Zero-size params hide every touch overlay; the chosen channel's
                                // button gets the full size back below.
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
                                layoutParams1.height =  0;
                                layoutParams1.width = 0;
                                for(Button button : DvrViewButtonList){
                                    button.setLayoutParams(layoutParams1);
                                }

                                // Only the enlarged channel may play sound, so all the others are
                                // silenced first.
                                for(RealPlayCustom realPlay : mRealPlayList){
                                    realPlay.stopSound();
                                }

                                final ImageView playSound = (ImageView) findViewById(R.id.btnDvrplaySound);
                                playSound.setVisibility(View.VISIBLE);
                                // The sound toggle is bound to this Cam; the next setDvrOn call
                                // replaces it with one for the new channel.
                                playSound.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        RealPlayCustom temp = mRealPlayList.get(Cam);
                                        if (temp.isSounding()) {
                                            temp.stopSound();
                                            playSound.setImageResource(R.drawable.volumeoff);
                                            isOpenSound = false;
                                        } else {
                                            temp.playSound();
                                            playSound.setImageResource(R.drawable.volumeon);
                                            isOpenSound = true;
                                        }
                                    }
                                });
                                if(isOpenSound){
                                    RealPlayCustom temp = mRealPlayList.get(Cam);
                                    temp.playSound();
                                }else{
                                    RealPlayCustom temp = mRealPlayList.get(Cam);
                                    temp.stopSound();
                                }
                                // Maps the index to its views. A value outside 0–7 leaves every
                                // view hidden but still marks the panel as enlarged.
                                switch(Cam) {
                                    case 0:
                                        DvrViewButton1.setLayoutParams(layoutParams);
                                        mVideoImage1.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage1.setLayoutParams(layoutParams);
                                        break;
                                    case 1:
                                        DvrViewButton2.setLayoutParams(layoutParams);
                                        mVideoImage2.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage2.setLayoutParams(layoutParams);
                                        break;
                                    case 2:
                                        DvrViewButton3.setLayoutParams(layoutParams);
                                        mVideoImage3.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage3.setLayoutParams(layoutParams);
                                        break;
                                    case 3:
                                        DvrViewButton4.setLayoutParams(layoutParams);
                                        mVideoImage4.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage4.setLayoutParams(layoutParams);
                                        break;
                                    case 4:
                                        DvrViewButton5.setLayoutParams(layoutParams);
                                        mVideoImage5.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage5.setLayoutParams(layoutParams);
                                        break;
                                    case 5:
                                        DvrViewButton6.setLayoutParams(layoutParams);
                                        mVideoImage6.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage6.setLayoutParams(layoutParams);
                                        break;
                                    case 6:
                                        DvrViewButton7.setLayoutParams(layoutParams);
                                        mVideoImage7.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage7.setLayoutParams(layoutParams);
                                        break;
                                    case 7:
                                        DvrViewButton8.setLayoutParams(layoutParams);
                                        mVideoImage8.setVisibility(android.view.View.VISIBLE);
                                        mVideoImage8.setLayoutParams(layoutParams);
                                        break;
                                }
        isBigDvr = true;
    }

    /**
     * Shows the grid of the channels the vehicle has. Nothing changes when its highest channel
     * number is 1, so a one-channel vehicle stays enlarged.
     */
    public void setDvrOff() {
        String[] timelimit = getResources().getStringArray(R.array.PreviewTimeLimit);
        try {
            dvrCounterSecond =  Integer.parseInt(timelimit[JWorker.Configuration.DvrPreviewTimeSelected]);
        } catch (Exception e) {
            dvrCounterSecond = 10;
        }
        // Finds the highest channel number among the names; CH1 and CH3 give 3.
        String[] DvrCH = JWorker.DVR.get(DevIDToDvrID.get(JWorker.SelectedDeviceID));
        int maxNum = 0;
        for (String temp : DvrCH)
        {
            int tempNum = Integer.parseInt(temp.substring(2));
            if (tempNum > maxNum)
            {
                maxNum = tempNum;
            }
        }
        if(maxNum>1) {
            ImageView playSound = (ImageView) findViewById(R.id.btnDvrplaySound);
            playSound.setVisibility(View.INVISIBLE);
            for(int i = 0; i<8; i++){
                mRealPlayList.get(i).stopSound();
            }
            for (VideoView temp : mVideoImageList)
            {
                                temp.setVisibility(android.view.View.GONE);
            }

            RelativeLayout DVRViewGroup = (RelativeLayout) findViewById(R.id.mapLayout_rt);
            // Lays out two columns by four rows, each cell half the DVR area height and half the
            // map layout width. With 800 px of area and a 1080 px layout, cells are 400 by 540,
            // rows start at 0, 400, 800 and 1200, and the right column is shifted by 540 plus
            // twice DVRMargin.
            int DVRViewGroupHeight = (MapDVRMargin_dp-MapDVRMargin_V_dp-MapDVRBottomMargin_V_dp)/2;
            int DVRViewGroupWidth = DVRViewGroup.getWidth()/2;
            int DVRViewGroupHeight_Margin = (MapDVRMargin_dp-MapDVRMargin_V_dp-MapDVRBottomMargin_V_dp)/2;
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(   android.view.ViewGroup.LayoutParams.FILL_PARENT,  android.view.ViewGroup.LayoutParams.FILL_PARENT);
            layoutParams1.height =  DVRViewGroupHeight;
            layoutParams1.width = DVRViewGroupWidth;
            layoutParams2.height =  DVRViewGroupHeight;
            layoutParams2.width = DVRViewGroupWidth;
            layoutParams2.leftMargin = (int)getResources().getDimension(R.dimen.DVRMargin)*2+DVRViewGroupWidth;
            layoutParams3.height =  DVRViewGroupHeight;
            layoutParams3.width = DVRViewGroupWidth;
            layoutParams3.topMargin = DVRViewGroupHeight_Margin;
            layoutParams4.height =  DVRViewGroupHeight;
            layoutParams4.width = DVRViewGroupWidth;
            layoutParams4.leftMargin = (int)getResources().getDimension(R.dimen.DVRMargin)*2+DVRViewGroupWidth;
            layoutParams4.topMargin = DVRViewGroupHeight_Margin;
            layoutParams5.height =  DVRViewGroupHeight;
            layoutParams5.width = DVRViewGroupWidth;
            layoutParams5.topMargin = DVRViewGroupHeight_Margin*2;
            layoutParams6.height =  DVRViewGroupHeight;
            layoutParams6.width = DVRViewGroupWidth;
            layoutParams6.leftMargin = (int)getResources().getDimension(R.dimen.DVRMargin)*2+DVRViewGroupWidth;
            layoutParams6.topMargin = DVRViewGroupHeight_Margin*2;
            layoutParams7.height =  DVRViewGroupHeight;
            layoutParams7.width = DVRViewGroupWidth;
            layoutParams7.topMargin = DVRViewGroupHeight_Margin*3;
            layoutParams8.height =  DVRViewGroupHeight;
            layoutParams8.width = DVRViewGroupWidth;
            layoutParams8.leftMargin = (int)getResources().getDimension(R.dimen.DVRMargin)*2+DVRViewGroupWidth;
            layoutParams8.topMargin = DVRViewGroupHeight_Margin*3;
            // Views and their touch buttons share params, so each button covers its view.
            mVideoImage1.setLayoutParams(layoutParams1);
            mVideoImage2.setLayoutParams(layoutParams2);
            mVideoImage3.setLayoutParams(layoutParams3);
            mVideoImage4.setLayoutParams(layoutParams4);
            mVideoImage5.setLayoutParams(layoutParams5);
            mVideoImage6.setLayoutParams(layoutParams6);
            mVideoImage7.setLayoutParams(layoutParams7);
            mVideoImage8.setLayoutParams(layoutParams8);

            DvrViewButton1.setLayoutParams(layoutParams1);
            DvrViewButton2.setLayoutParams(layoutParams2);
            DvrViewButton3.setLayoutParams(layoutParams3);
            DvrViewButton4.setLayoutParams(layoutParams4);
            DvrViewButton5.setLayoutParams(layoutParams5);
            DvrViewButton6.setLayoutParams(layoutParams6);
            DvrViewButton7.setLayoutParams(layoutParams7);
            DvrViewButton8.setLayoutParams(layoutParams8);


            // Only the vehicle's channels are shown, CHn at index n-1.
            if (DvrCH != null && DvrCH.length > 0) {
                Integer DvrNum = DvrCH.length;
                for (int i = 0; i < DvrNum; i++) {
                    String DvrCam = DvrCH[i]; // e.g. CH1
                    mVideoImageList.get(Integer.parseInt(DvrCam.substring(2)) - 1).setVisibility(android.view.View.VISIBLE);
                }
            }

            ScrollView scrollDvrView = (ScrollView) findViewById(R.id.scrollDvrView);

            // Scrolling is allowed only when a channel above 4 exists and the lower rows are in
            // use. Otherwise touches are consumed to keep the grid still.
            if(maxNum>4) {
                scrollDvrView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }else{
                scrollDvrView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            isBigDvr=false;
        }
    }

    /**
     * Double-tap toggle between the enlarged channel and the grid.
     */
    private void setDvrViewOnOff(int Cam) {
        if(isBigDvr==false) {
            setDvrOn(Cam);
        }else{
            setDvrOff();
        }
        return;
    }

    /**
     * Once the base class has had its turn, Back steps out of one mode at a time: first the DVR
     * panel, then tracking, then a vehicle search, then a group's or zone's vehicles back to the
     * section list. Only when none of these applies does the screen close.
     */
    @Override
    public void onBackPressed()
    {
        if (!super.onBaseBackPressed())
        {
            if(isDvr){
                DvrButtonClick(false);
            }else
            if(_bIsTrack)
            {
                // The list scrolls back to the top on each of these steps.
                JWorker.setListPosition(0);
                btnTracking.performClick();
                btnTracking.invalidate();
            } else if (isVehicleSearch())
            {
                JWorker.setListPosition(0);
                setVehicleSearch();
                // The vehicle and the view shown before the search come back, and the map pans to it.
                bIsVehSelected = true;
                bIsFragSelecting = true;
                bIsAllVeh = bIsAllVehBeforeSearch;
                btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
                BindFrag();
                setHeader();
            } else if (JWorker.isGroupSection() || JWorker.isZoneSection())
            {
                // With only sections listed, Back leaves the screen. With a section's vehicles
                // listed it returns to the section list, and for zones it also switches the filter
                // to all zones.
                if (JWorker.bIsSectionOnly)
                {
                    super.originalBackPressed();
                } else
                {
                    JWorker.setListPosition(0);
                    if (JWorker.isZoneSection())
                    {
                        JWorker.bIsSectionOnly = true;
                        JWorker.listFilter = DataStruct.EListFilter.AllZone;
                    } else
                    {
                        JWorker.bIsSectionOnly = true;
                    }
                    // In full-map mode the sub section stays hidden.
                    updateSubSection();
                    if (isFullMap())
                    {
                        hideSubSection();
                    }
                    setHeader();
                    setSubHeader();
                    try
                    {
                        BindFrag();
                    } catch (Exception ex)
                    {
                        CUtil.loge("Back to GROUP SECTION: " + ex.getMessage());
                    }
                }
            } else
            {
                super.originalBackPressed();
            }
        }
        // Runs after every branch, even when the screen is closing, redrawing the map and showing
        // both buttons.
        TrackMap();
        btnTracking.setVisibility(android.view.View.VISIBLE);
        btnOneVehView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        CUtil.logi("MMT", "List onResume");
        // While tracking, the lock is taken again and the tick posted with no delay, so the
        // countdown label is current at once. With AutoRefresh on, only the lock is taken. An open
        // DVR panel restarts all eight streams.
        if(_bIsTrack) {
            if (_oWakeLock != null)
            {
                if (!_oWakeLock.isHeld())
                {
                    _oWakeLock.acquire();
                }
            }
            _oTimer.removeCallbacks(_oAutoRefreshProcess);
            _oTimer.postDelayed(_oAutoRefreshProcess, 0);
        }else if(JWorker.Configuration.AutoRefresh){
            if (_oWakeLock != null)
            {
                if (!_oWakeLock.isHeld())
                {
                    _oWakeLock.acquire();
                }
            }
        }
        if(isDvr) {
            mRealPlay1.StartAV(false,true);
            mRealPlay2.StartAV(false,true);
            mRealPlay3.StartAV(false,true);
            mRealPlay4.StartAV(false,true);
            mRealPlay5.StartAV(false,true);
            mRealPlay6.StartAV(false,true);
            mRealPlay7.StartAV(false,true);
            mRealPlay8.StartAV(false,true);
        }
        if(isDvr&&isBigDvr) {

        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        CUtil.logi("MMT", "map onPause");
        // Mirrors onResume: ticking stops and the lock is released, so no refresh runs while the
        // screen is hidden, and open streams stop.
        if(_bIsTrack) {
            if (_oWakeLock != null)
            {
                if (_oWakeLock.isHeld())
                {
                    _oWakeLock.release();
                }
            }
            _oTimer.removeCallbacks(_oAutoRefreshProcess);
        }else if(JWorker.Configuration.AutoRefresh){
            if (_oWakeLock != null)
            {
                if (_oWakeLock.isHeld())
                {
                    _oWakeLock.release();
                }
            }
        }
        if(isDvr) {
            mRealPlay1.StopAV();
            mRealPlay2.StopAV();
            mRealPlay3.StopAV();
            mRealPlay4.StopAV();
            mRealPlay5.StopAV();
            mRealPlay6.StopAV();
            mRealPlay7.StopAV();
            mRealPlay8.StopAV();
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        CUtil.logi("MMT", "map onStop");
        // Closes any progress dialog. A null dialog throws, and that is only logged.
        try
        {
            _oProgressDialog.cancel();
            _oProgressDialog.dismiss();
        } catch (Exception ex)
        {
            CUtil.logi("MMT", "no dialog running");
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending DVR countdown so it can't fire on a destroyed screen.
        if(dvrCounterRunnable!=null)
            dvrCounterHandler.removeCallbacks(dvrCounterRunnable);
        super.onDestroy();
    }

    /**
     * Redraws the map from shared state. It clears the map, handles the building-search view,
     * parses the selected vehicle into mVehicle and sets the vehicle's DVR controls and streams.
     * It then draws the zone, status icons, tracking rows and path, moves the camera and adds
     * markers. Any exception is logged, and only the sub header is still updated.
     */
    private void TrackMap()
    {
        CUtil.logi("MMT", "TrackMap");
        try
        {
            clearMap();
            // A building search shows every vehicle around the search point with its radius
            // circle. The tracking button and the all/one toggle are hidden.
            if(JWorker.listSearch==DataStruct.EListSearch.Building){
                bIsAllVeh = true;
                btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
                addAllVehMarkerList();
                bIsVehicleSelectedInAllVeh = false;
                btnTracking.setVisibility(android.view.View.INVISIBLE);
                btnOneVehView.setVisibility(android.view.View.INVISIBLE);
                addSingleMarker(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng);
                drawCircle(new LatLng(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng), VehicleListFragment.RadiusOfSearch,
                        VehicleListFragment.strokeColor,
                        3, VehicleListFragment.fillColor);
                // Zoom follows the search radius: a larger radius zooms out. A radius of 300 is
                // above 200, giving 15 on Google and 17 on the other map; 50 falls to the last
                // case, giving 17 and 19.
                int zoom;
                if(AppCfg.isGoogleMap){
                    if (VehicleListFragment.RadiusOfSearch > 800)
                    {
                        zoom = 14;
                    } else if (VehicleListFragment.RadiusOfSearch > 500)
                    {
                        zoom = 14;
                    } else if (VehicleListFragment.RadiusOfSearch > 200)
                    {
                        zoom = 15;
                    } else if (VehicleListFragment.RadiusOfSearch > 100)
                    {
                        zoom = 16;
                    } else
                    {
                        zoom = 17;
                    }
                }else{
                    if (VehicleListFragment.RadiusOfSearch > 800)
                    {
                        zoom = 16;
                    } else if (VehicleListFragment.RadiusOfSearch > 500)
                    {
                        zoom = 17;
                    } else if (VehicleListFragment.RadiusOfSearch > 200)
                    {
                        zoom = 17;
                    } else if (VehicleListFragment.RadiusOfSearch > 100)
                    {
                        zoom = 18;
                    } else
                    {
                        zoom = 19;
                    }
                }
                animateTo(new LatLng(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng), zoom);
            }else{
                btnTracking.setVisibility(android.view.View.VISIBLE);
                btnOneVehView.setVisibility(android.view.View.VISIBLE);
            }
            ImageView oimgIsPositionValid = (ImageView) findViewById(R.id.imgIsPositionValid);
            ImageView imgSOS = (ImageView) findViewById(R.id.imgSOS);
            ImageView imgPWD = (ImageView) findViewById(R.id.imgPWD);
            ImageView[] arrImgView = new ImageView[4];
            arrImgView[0] = (ImageView) findViewById(R.id.imgSensor0);
            arrImgView[1] = (ImageView) findViewById(R.id.imgSensor1);
            arrImgView[2] = (ImageView) findViewById(R.id.imgSensor2);
            arrImgView[3] = (ImageView) findViewById(R.id.imgSensor3);
            setHeader();
            // When jVehiclePos is unset it is looked up in the cached array by the selected VID. A
            // failed lookup is only logged.
            if (JWorker.jVehiclePos == null && JWorker.SelectedVehicleID != 0 && JWorker.jarrVehiclePos != null)
            {
                int nIndex = AppUtil.BinarySearchVehiclePos(JWorker.SelectedVehicleID);
                if (nIndex >= 0)
                {
                    JWorker.jVehiclePos = JWorker.jarrVehiclePos.getJSONObject(nIndex);
                } else
                {
                    CUtil.loge("jVehiclePos == null");
                }
            }
            // If jVehiclePos is still null this throws, the catch logs it, and nothing below is
            // drawn.
            int VID = JWorker.jVehiclePos.getInt("VID");
            int nIndexVehicleList = AppUtil.BinarySearchVehicleCfg(VID);
            mVehicle = ListParser.parseVehicle(getApplicationContext(), JWorker.jVehiclePos, nIndexVehicleList);
            TextView VicHeader = (TextView) findViewById(R.id.txtHeader_Vic);
            try{
                // If either licence field is missing, the header keeps its old text.
                VicHeader.setText(mVehicle.get("szLicenseNo").toString() + mVehicle.get("szLicenseNo2").toString());
            }catch(Exception e) {
            }
            ImageButton btnDvrAll = (ImageButton) findViewById(R.id.btnDvrAll);

                // All eight channel buttons, and the capture buttons below, start hidden and show
                // again only for the vehicle's listed channels.
                ImageButton btnDvr01 = (ImageButton) findViewById(R.id.btnDvr01);
                ImageButton btnDvr02 = (ImageButton) findViewById(R.id.btnDvr02);
                ImageButton btnDvr03 = (ImageButton) findViewById(R.id.btnDvr03);
                ImageButton btnDvr04 = (ImageButton) findViewById(R.id.btnDvr04);
                ImageButton btnDvr05 = (ImageButton) findViewById(R.id.btnDvr05);
                ImageButton btnDvr06 = (ImageButton) findViewById(R.id.btnDvr06);
                ImageButton btnDvr07 = (ImageButton) findViewById(R.id.btnDvr07);
                ImageButton btnDvr08 = (ImageButton) findViewById(R.id.btnDvr08);
                List<ImageButton> btnDvrList = new ArrayList<ImageButton>();
                btnDvrList.add(btnDvr01);
                btnDvrList.add(btnDvr02);
                btnDvrList.add(btnDvr03);
                btnDvrList.add(btnDvr04);
                btnDvrList.add(btnDvr05);
                btnDvrList.add(btnDvr06);
                btnDvrList.add(btnDvr07);
                btnDvrList.add(btnDvr08);
                int ListDvrSize = btnDvrList.size();
                for(int i=0;i<ListDvrSize;i++) {
                    btnDvrList.get(i).setVisibility(android.view.View.GONE);
                }

            final ImageButton btnCapDvr01 = (ImageButton) findViewById(R.id.btnCapDvr01);
            final ImageButton btnCapDvr02 = (ImageButton) findViewById(R.id.btnCapDvr02);
            final ImageButton btnCapDvr03 = (ImageButton) findViewById(R.id.btnCapDvr03);
            final ImageButton btnCapDvr04 = (ImageButton) findViewById(R.id.btnCapDvr04);
            final ImageButton btnCapDvr05 = (ImageButton) findViewById(R.id.btnCapDvr05);
            final ImageButton btnCapDvr06 = (ImageButton) findViewById(R.id.btnCapDvr06);
            final ImageButton btnCapDvr07 = (ImageButton) findViewById(R.id.btnCapDvr07);
            final ImageButton btnCapDvr08 = (ImageButton) findViewById(R.id.btnCapDvr08);
            List<ImageButton> btnCapDvrList = new ArrayList<ImageButton>();
            btnCapDvrList.add(btnCapDvr01);
            btnCapDvrList.add(btnCapDvr02);
            btnCapDvrList.add(btnCapDvr03);
            btnCapDvrList.add(btnCapDvr04);
            btnCapDvrList.add(btnCapDvr05);
            btnCapDvrList.add(btnCapDvr06);
            btnCapDvrList.add(btnCapDvr07);
            btnCapDvrList.add(btnCapDvr08);
            final int ListCapDvrSize = btnCapDvrList.size();
            for(int i=0;i<ListCapDvrSize;i++) {
                btnCapDvrList.get(i).setVisibility(android.view.View.GONE);
            }
            final ImageButton btnCapDvrAll = (ImageButton) findViewById(R.id.btnCapDvrAll);
            boolean hasDvr = false;
            // The map is rebuilt from JWorker's current lists on every redraw. Entries are added
            // or replaced, never removed.
            for (DataStruct.VehicleCfg tempCfg : JWorker.lsVehicleCfg)
            {
                DevIDToDvrID.put(tempCfg.DevID, JWorker.DVR_vehicleList.get(tempCfg.Lic1));
            }

            String[] DvrCH = JWorker.DVR.get(DevIDToDvrID.get(JWorker.SelectedDeviceID));
            if(DvrCH!=null)
                hasDvr = true;

            if (hasDvr) {//Vehicle have dvr
                Integer DvrNum = DvrCH.length;
                // Several channels: the all buttons and each listed channel's buttons are shown,
                // CH2 at index 1 and so on.
                if ((DvrNum != null) && (DvrNum > 1)) {//more then 1 camera
                    btnDvrAll.setVisibility(android.view.View.VISIBLE);

                    for (int i = 0; i < DvrNum; i++) {
                        btnDvrList.get(Integer.parseInt(DvrCH[i].substring(2)) - 1).setVisibility(android.view.View.VISIBLE);
                    }

                    btnCapDvrAll.setVisibility(android.view.View.VISIBLE);
                    for (int i = 0; i < DvrNum; i++) {
                        btnCapDvrList.get(Integer.parseInt(DvrCH[i].substring(2)) - 1).setVisibility(android.view.View.VISIBLE);
                    }

                } else if (DvrNum == 1) { //only 1 camera
                    btnCapDvrList.get(0).setVisibility(android.view.View.VISIBLE);
                    btnDvrAll.setVisibility(android.view.View.GONE);
                    btnCapDvrAll.setVisibility(android.view.View.INVISIBLE);

                } else {// no camera
                    btnDvrAll.setVisibility(android.view.View.GONE);

                }

                // Applies the same visibility rules as onCreate, here for a vehicle with a DVR.
                if (!JWorker.mUserCfg.DvrSvrIp.equals("")) {
                    if (JWorker.mUserCfg.hasDVRRealTime)
                        btnDvr.setVisibility(android.view.View.VISIBLE);
                    if (JWorker.mUserCfg.hasDVRAccess)
                        btnCapDvr.setVisibility(android.view.View.VISIBLE);
                }

                if (AppCfg.isNoDvr) {
                    btnDvr.setVisibility(android.view.View.GONE);
                    btnCapDvr.setVisibility(android.view.View.GONE);
                }
                // The vehicle changed since the last redraw. With the panel open, every stream and
                // its sound stop, the players are pointed at the new DVR and restarted, and sound
                // goes back to off.
                if(!preSelectedDeviceID.equals(JWorker.SelectedDeviceID)) {//Change vehicle
                    if(isDvr) {
                        ImageView playSound = (ImageView) findViewById(R.id.btnDvrplaySound);
                        playSound.setImageResource(R.drawable.volumeoff);
                        isOpenSound = false;
                        mRealPlay1.stopSound();
                        mRealPlay2.stopSound();
                        mRealPlay3.stopSound();
                        mRealPlay4.stopSound();
                        mRealPlay5.stopSound();
                        mRealPlay6.stopSound();
                        mRealPlay7.stopSound();
                        mRealPlay8.stopSound();
                        mRealPlay1.StopAV();
                        mRealPlay2.StopAV();
                        mRealPlay3.StopAV();
                        mRealPlay4.StopAV();
                        mRealPlay5.StopAV();
                        mRealPlay6.StopAV();
                        mRealPlay7.StopAV();
                        mRealPlay8.StopAV();


                        String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
                        String DvrPort = JWorker.mUserCfg.DvrPort;
                        if(!DvrPort.equals(""))
                            Integer.parseInt(DvrPort);
                        NetClient.SetDirSvr(DvrIp, DvrIp, 6605, 0);
                        mRealPlay1.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID),DevIDToDvrID.get(JWorker.SelectedDeviceID),0,"CH1");
                        mRealPlay2.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID),DevIDToDvrID.get(JWorker.SelectedDeviceID),1,"CH2");
                        mRealPlay3.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID),DevIDToDvrID.get(JWorker.SelectedDeviceID),2,"CH3");
                        mRealPlay4.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID),DevIDToDvrID.get(JWorker.SelectedDeviceID),3,"CH4");
                        mRealPlay5.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID), DevIDToDvrID.get(JWorker.SelectedDeviceID), 4, "CH5");
                        mRealPlay6.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID), DevIDToDvrID.get(JWorker.SelectedDeviceID), 5, "CH6");
                        mRealPlay7.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID), DevIDToDvrID.get(JWorker.SelectedDeviceID), 6, "CH7");
                        mRealPlay8.setViewInfo(DevIDToDvrID.get(JWorker.SelectedDeviceID), DevIDToDvrID.get(JWorker.SelectedDeviceID), 7, "CH8");
                    }
                    if(isDvr) {
                        mRealPlay1.StartAV(false, true);
                        mRealPlay2.StartAV(false, true);
                        mRealPlay3.StartAV(false, true);
                        mRealPlay4.StartAV(false, true);
                        mRealPlay5.StartAV(false, true);
                        mRealPlay6.StartAV(false, true);
                        mRealPlay7.StartAV(false, true);
                        mRealPlay8.StartAV(false, true);

                        List<RealPlayCustom> RealPlayList = new ArrayList<RealPlayCustom>();
                        RealPlayList.add(mRealPlay1);
                        RealPlayList.add(mRealPlay2);
                        RealPlayList.add(mRealPlay3);
                        RealPlayList.add(mRealPlay4);
                        RealPlayList.add(mRealPlay5);
                        RealPlayList.add(mRealPlay6);
                        RealPlayList.add(mRealPlay7);
                        RealPlayList.add(mRealPlay8);

                    }

                    // An enlarged index the new vehicle doesn't have falls back to the grid; index
                    // 5 on a four-channel vehicle does so.
                    if (isDvr && isBigDvr) {
                        if (slelectedDvr >= DvrNum) {
                            setDvrOff();
                        }
                    }
                    // A one-channel vehicle is always shown enlarged while the panel is open.
                    if(isDvr && (DvrNum==1)){
                        slelectedDvr =Integer.parseInt(DvrCH[0].substring(2)) - 1;
                        setDvrOn(slelectedDvr);
                        isBigDvr = true;
                    }

                    // In the grid, refreshes which views show and whether scrolling is allowed, as
                    // setDvrOff does.
                    if (isBigDvr == false) {

                        for (VideoView temp : mVideoImageList) {
                            temp.setVisibility(android.view.View.GONE);
                        }
                        if (DvrCH != null && DvrCH.length > 0) {
                            DvrNum = DvrCH.length;
                            for (int i = 0; i < DvrNum; i++) {
                                String DvrCam = DvrCH[i]; // e.g. CH1
                                mVideoImageList.get(Integer.parseInt(DvrCam.substring(2)) - 1).setVisibility(android.view.View.VISIBLE);
                            }
                        }
                        ScrollView scrollDvrView = (ScrollView) findViewById(R.id.scrollDvrView);
                        int maxNum = 0;
                        for (String temp : DvrCH)
                        {
                            int tempNum = Integer.parseInt(temp.substring(2));
                            if (tempNum > maxNum)
                            {
                                maxNum = tempNum;
                            }
                        }
                        if (maxNum > 4) {
                            scrollDvrView.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });
                        } else {
                            scrollDvrView.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });
                        }
                    }
                }
            }else{//Vehicle doesn't have dvr
                ImageView playSound = (ImageView) findViewById(R.id.btnDvrplaySound);
                playSound.setImageResource(R.drawable.volumeoff);
                isOpenSound = false;
                btnDvr.setVisibility(android.view.View.GONE);
                btnCapDvr.setVisibility(android.view.View.GONE);
                mRealPlay1.stopSound();
                mRealPlay2.stopSound();
                mRealPlay3.stopSound();
                mRealPlay4.stopSound();
                mRealPlay5.stopSound();
                mRealPlay6.stopSound();
                mRealPlay7.stopSound();
                mRealPlay8.stopSound();
                mRealPlay1.StopAV();
                mRealPlay2.StopAV();
                mRealPlay3.StopAV();
                mRealPlay4.StopAV();
                mRealPlay5.StopAV();
                mRealPlay6.StopAV();
                mRealPlay7.StopAV();
                mRealPlay8.StopAV();
                RelativeLayout DvrView = (RelativeLayout) findViewById(R.id.DVRViewGroup);
                DvrView.setVisibility(android.view.View.GONE);
                isDvr = false;
                isBigDvr = false;
            }
            // Remembered so the next redraw can detect a vehicle change.
            preSelectedDeviceID = JWorker.SelectedDeviceID;

            if (JWorker.isZoneSection())
            {
                drawZone(jarrZoneLatLng, false);
            }
            // Vehicle details are drawn only while a vehicle is selected, not during a search.
            if (mVehicle != null && bIsVehSelected)
            {
                LatLng ltgLocation = (LatLng) mVehicle.get("ltgLocation");

                imgSOS.setVisibility(((boolean) mVehicle.get("bIsSOSon")) ? android.view.View.VISIBLE : android.view.View.GONE);
                imgPWD.setVisibility(((boolean) mVehicle.get("bIsLowBattery")) ? android.view.View.VISIBLE : android.view.View.GONE);
                AppUtil.UpdateStatusIcon(null, arrImgView, (Integer[]) mVehicle.get("narrSensorIcon"));

                JWorker.SelectedVehicleLicenseNo1 = mVehicle.get("szLicenseNo").toString();

                if (Boolean.parseBoolean(mVehicle.get("bIsValidPos").toString()))
                    oimgIsPositionValid.setBackgroundResource(R.drawable.imgispositionvalid);
                else
                    oimgIsPositionValid.setBackgroundResource(R.drawable.imgispositionvalidoff);
                // A new row goes on top only when the fix time differs from the newest row, so
                // redraws without new data add nothing. One oldest row is dropped once the size
                // exceeds trackingLineLimit.
                if (_bIsTrack)
                {
                    if (alstTrackingList != null)
                    {
                        String szGpsTmUTC = mVehicle.get("szLocalDtTm").toString();
                        if (!alstTrackingList.get(0).get("szTrackingTime").toString().equals(szGpsTmUTC.substring(11)))
                        {
                            alstTrackingList.add(0, createTrackingListItem(szGpsTmUTC.substring(11), mVehicle.get("szLocation").toString(), mVehicle.get("szSpeedKmHr").toString(),
                                mVehicle.get("bIsAccOn").toString().equalsIgnoreCase("true"), mVehicle.get("bIsValidPos").toString().equalsIgnoreCase("true")));

                            lstTrackingList.setAdapter(new RealTimeTrackingListAdapter(getApplicationContext(), alstTrackingList));
                        }
                        if (alstTrackingList.size() > AppCfg.trackingLineLimit)
                            alstTrackingList.remove(alstTrackingList.size() - 1);
                    }

                    // The path grows only for the vehicle tracking started with. A point equal to
                    // the last one is skipped, the oldest point is dropped past the limit, and the
                    // whole line is redrawn in blue.
                    if (trackingLine != null && TrackingVid == JWorker.SelectedVehicleID)
                    {

                        if (!trackingLine.get(trackingLine.size() - 1).equals(ltgLocation))
                        {
                            trackingLine.add(ltgLocation);
                        }
                        if (trackingLine.size() > AppCfg.trackingLineLimit)
                            trackingLine.remove(0);

                        clearPolyLine();
                        addPolyLine(trackingLine, Color.BLUE);
                    }

                }

                // Tracking follows the vehicle with zoom argument 0, the same value used for list
                // picks. The first display uses 15. Otherwise the camera stays where it is.
                if (_bIsTrack)
                {
                    animateTo(ltgLocation, 0, Float.valueOf(mVehicle.get("dBearing").toString()), mVehicle.get("szLicenseNo").toString() + "\n" + mVehicle.get("szLocation").toString());
                } else if (!JWorker.isZoneSection())
                {
                    if (bIsFirstLogin)
                    {
                        animateTo(ltgLocation, 15, Float.valueOf(mVehicle.get("dBearing").toString()), mVehicle.get("szLicenseNo").toString() + "\n" + mVehicle.get("szLocation").toString());
                    } else if (bIsFragSelecting)
                    {
                        animateTo(ltgLocation, 0, Float.valueOf(mVehicle.get("dBearing").toString()), mVehicle.get("szLicenseNo").toString() + "\n" + mVehicle.get("szLocation").toString());
                    }
                }

                // No vehicle markers are added during a building search, which drew them earlier,
                // or while only sections are listed.
                if(JWorker.listSearch!=DataStruct.EListSearch.Building && !JWorker.bIsSectionOnly) {
                    if (!bIsAllVeh)
                    {
                        addMarker("MarkerType_VEHICLE", mVehicle);
                    } else
                    {
                        addVehMarkerList();
                    }
                }

                bIsFragSelecting = false;
            }
        } catch (Exception ex)
        {
            CUtil.loge("Track Map: " + ex.getMessage());
        }
        setSubHeader();
    }

    /**
     * Replaces the 'T' separator with a space, parses the text with CUtil.DateTimeFormatter, adds
     * eight hours and formats it back; 23:30:00 becomes 07:30:00 of the next day. Throws
     * ParseException when the text doesn't match the formatter.
     */
    private String toUTC(String szGMT) throws ParseException
    {

        String      z1    = szGMT.replace('T', ' ');

        Date a = CUtil.DateTimeFormatter.parse(z1);
        Calendar start = Calendar.getInstance();
        start.setTime(a);
        start.add(java.util.Calendar.HOUR_OF_DAY, 8);
        return CUtil.DateTimeFormatter.format(start.getTime());
    }

    /**
     * Adds markers for the rows the list fragment is showing. It adds nothing while only sections
     * are listed, when the list is null or empty, or when the first row has no szLicenseNo key.
     */
    private void addVehMarkerList()
    {
        if(!JWorker.bIsSectionOnly) {
            CUtil.logi("print All Marker");
            List<Map<String, ?>> tempMarkerList = getDisplayedVehicleList();
            if (tempMarkerList != null && tempMarkerList.size() != 0) {
                if (tempMarkerList.get(0).containsKey("szLicenseNo"))
                    addMarkerList("MarkerType_VEHICLE", tempMarkerList);
            } else {
                CUtil.logw("displayList: null");
            }
        }
    }

    /**
     * Same as addVehMarkerList but over the fragment's full list; the building search uses it.
     */
    private void addAllVehMarkerList()
    {
        if(!JWorker.bIsSectionOnly) {
            CUtil.logi("print All Marker");
            List<Map<String, ?>> tempMarkerList = getAllVehicleList();
            if (tempMarkerList != null && tempMarkerList.size() != 0) {
                if (tempMarkerList.get(0).containsKey("szLicenseNo"))
                    addMarkerList("MarkerType_VEHICLE", tempMarkerList);
            } else {
                CUtil.logw("displayList: null");
            }
        }
    }

    /**
     * Builds the marker image from the infomarker layout. The icon comes from bIsAccOn and the
     * bearing, and the licence label is hidden unless labels are on (all view at zoom 15 or more).
     * The view is measured unconstrained and laid out at that size so its drawing cache can be
     * read as a bitmap.
     */
    @Override
    protected Bitmap getVehicleMarkerBitmap(boolean bIsAccOn, double dBearing, String LicenseNo)
    {
        int         markerResource;

        markerResource = getSimpleMarkerResource(bIsAccOn, dBearing);

        View          InfoMarker    =
            LayoutInflater.from(this).inflate(R.layout.infomarker, null);
        TextView txtInfoMarker =
            (TextView) InfoMarker.findViewById(R.id.txtMarkerTitle);
        ImageView imgInfoMarker =
            (ImageView) InfoMarker.findViewById(R.id.imgMarker);
        txtInfoMarker.setText(LicenseNo);
        if (!(bIsInfoMarker&&bIsAllVeh))
            txtInfoMarker.setVisibility(android.view.View.GONE);
        imgInfoMarker.setBackgroundResource(markerResource);
        InfoMarker.measure(android.view.View.MeasureSpec.makeMeasureSpec(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED));
        InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());

        InfoMarker.buildDrawingCache();
        Bitmap bitmap = InfoMarker.getDrawingCache();

        return bitmap;
    }

    /**
     * Searches the vehicle-zone array linearly by VehicleID and returns InZoneName of the first
     * match. It returns an empty string for no match, a missing array or any parse error.
     */
    private String GetZoneStatus(int nVehicleID)
    {
        JSONArray   oVehicleZoneArr;
        try
        {
            oVehicleZoneArr = JWorker._oVehicleZoneArr;
            int nVehicleZoneArrLen = oVehicleZoneArr.length();
            for (int i = 0; i < nVehicleZoneArrLen; i++)
            {
                if (oVehicleZoneArr.getJSONObject(i).getInt("VehicleID") == nVehicleID)
                {
                    return oVehicleZoneArr.getJSONObject(i).getString("InZoneName");
                }
            }
        } catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Slides the tracking list in or out; the hide-list button uses it during tracking.
     */
    private void showTrackingList(boolean bShow)
    {
        if (bShow)
        {
            TrackingListLayout.setVisibility(android.view.View.VISIBLE);
            TrackingListLayout.setAnimation((Animation) AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.translateup));
        } else
        {
            TrackingListLayout.setVisibility(android.view.View.GONE);
            TrackingListLayout.setAnimation((Animation) AnimationUtils.loadAnimation(RealTimeTrackingActivity.this, R.anim.translatedown_slow));
        }
    }

    /**
     * Swaps the tracking list and the vehicle fragment without animation. The hidden one is
     * INVISIBLE, so it keeps its space in the layout.
     */
    private void switchTrackingList(boolean bShowTrackingList)
    {
        if (bShowTrackingList)
        {
            TrackingListLayout.setVisibility(android.view.View.VISIBLE);
            ListFragLayout.setVisibility(android.view.View.INVISIBLE);
        } else
        {
            TrackingListLayout.setVisibility(android.view.View.INVISIBLE);
            ListFragLayout.setVisibility(android.view.View.VISIBLE);

        }
    }

    /**
     * TrackMap compares each new fix with szTrackingTime of row 0 to decide whether to add a row.
     */
    private Map<String, ?> createTrackingListItem(String szTrackingTime, String szTrackingLocation, String szTrackingSpeed, boolean bIsAccOn, boolean bValid)
    {
        Map<String, Object> tempItem = new HashMap<String, Object>();
        tempItem.put("szTrackingTime", szTrackingTime);
        tempItem.put("szTrackingLocation", szTrackingLocation);
        tempItem.put("szTrackingSpeed", szTrackingSpeed);
        tempItem.put("bIsAccOn", bIsAccOn);
        tempItem.put("bValid", bValid);
        return tempItem;
    }

    /**
     * Rows the list fragment shows now. Returns null, after logging, if the fragment is missing or
     * of another type.
     */
    private List<Map<String, ?>> getDisplayedVehicleList()
    {
        List<Map<String, ?>> displayList = null;
        try
        {
            Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
            displayList = ((VehicleListFragment) oVehicleListFragment).getDisplayList();
        } catch (Exception ex)
        {
            CUtil.loge("getDisplayedVehicleList: " + ex.getMessage());
        }

        return displayList;
    }
    private List<Map<String, ?>> getAllVehicleList()
    {
        List<Map<String, ?>> displayList = null;
        try
        {
            Fragment oVehicleListFragment = getFragmentManager().findFragmentById(R.id.CtlVehicleListFragment);
            displayList = ((VehicleListFragment) oVehicleListFragment).getAllList();
        } catch (Exception ex)
        {
            CUtil.loge("getDisplayedVehicleList: " + ex.getMessage());
        }

        return displayList;
    }
    /**
     * Called when the list fragment reports a pick. A building search redraws the fixed search
     * view. A group or zone picked without a vehicle updates the headers, and a zone also switches
     * to all view and loads its outline. A vehicle pick copies FragSelectedVehicleID and requests
     * its data, with code 1002 in all view or the single-vehicle code otherwise.
     */
    @Override
    public void onFragSelected(boolean IsVehSelected)
    {
        clearMap();
        if(JWorker.listSearch == DataStruct.EListSearch.Building) {
            bIsAllVeh = true;
            btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
            addAllVehMarkerList();
            btnTracking.setVisibility(android.view.View.INVISIBLE);
            btnOneVehView.setVisibility(android.view.View.INVISIBLE);
            bIsVehicleSelectedInAllVeh = false;
            addSingleMarker(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng);
            drawCircle(new LatLng(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng), VehicleListFragment.RadiusOfSearch,
                    VehicleListFragment.strokeColor,
                    3, VehicleListFragment.fillColor);
            // Uses the same radius-to-zoom steps as TrackMap.
            int zoom;
            if(AppCfg.isGoogleMap){
                if (VehicleListFragment.RadiusOfSearch > 800)
                {
                    zoom = 14;
                } else if (VehicleListFragment.RadiusOfSearch > 500)
                {
                    zoom = 14;
                } else if (VehicleListFragment.RadiusOfSearch > 200)
                {
                    zoom = 15;
                } else if (VehicleListFragment.RadiusOfSearch > 100)
                {
                    zoom = 16;
                } else
                {
                    zoom = 17;
                }
            }else{
                if (VehicleListFragment.RadiusOfSearch > 800)
                {
                    zoom = 16;
                } else if (VehicleListFragment.RadiusOfSearch > 500)
                {
                    zoom = 17;
                } else if (VehicleListFragment.RadiusOfSearch > 200)
                {
                    zoom = 17;
                } else if (VehicleListFragment.RadiusOfSearch > 100)
                {
                    zoom = 18;
                } else
                {
                    zoom = 19;
                }
            }
            animateTo(new LatLng(VehicleListFragment.SearchLat, VehicleListFragment.SearchLng), zoom);
        }else{
            btnTracking.setVisibility(android.view.View.VISIBLE);
            btnOneVehView.setVisibility(android.view.View.VISIBLE);
            if ((JWorker.isGroupSection()) && !IsVehSelected)
            {
                setHeader();
                updateSubSection();
                UpdateUI();
                if (bIsAllVeh)
                {
                    clearMap();
                    addVehMarkerList();
                }
            } else if (JWorker.isZoneSection() && !IsVehSelected)
            {
                // A zone without a vehicle clears the selection and clicks the toggle to switch to
                // all vehicles when single view is on.
                JWorker.SelectedVehicleID = 0;
                bIsFragSelecting = true;
                if (bIsAllVeh == false)
                {

                    btnOneVehView.performClick();
                    btnOneVehView.invalidate();
                }
                setHeader();
                updateSubSection();
                UpdateUI();
                requestLoadProcess(doProcess_ZoneLatLng, R.string.LoadingZoneDetails);
            } else
            {
                if (IsVehSelected)
                {
                    bIsFragSelecting = true;
                    bIsVehSelected = IsVehSelected;
                    // The fragment's pick becomes the selection. In all view it also satisfies the
                    // tracking check.
                    JWorker.SelectedVehicleID = JWorker.FragSelectedVehicleID;
                    if (bIsAllVeh)
                    {
                        requestLoadProcess(1002, R.string.LoadingVehicle);
                        bIsVehicleSelectedInAllVeh = true;
                    } else
                    {
                        requestLoadProcess(doProcess_RTPDbyVid, R.string.LoadingMap);
                    }
                }
            }
            setSubHeader();
        }
    }

    @Override
    public void onFragLongPress(String szLicenseNo, String szDriverName, String szPhoneNumber)
    {
        createSendOptionDialog(szLicenseNo, szDriverName, szPhoneNumber);
    }

    @Override
    public void onVehicleSearch()
    {
        // The view Back returns to. A building search forces the all-vehicle view, so a search
        // made during one keeps the view from before it.
        if (JWorker.listSearch != DataStruct.EListSearch.Building)
            bIsAllVehBeforeSearch = bIsAllVeh;
        // The selected vehicle is hidden from the map until one is picked again or Back leaves the
        // search.
        bIsVehSelected = false;
        setHeader();
    }

    /**
     * Returns a runnable for a background thread that asks the DVR web service for a snapshot of
     * channel Chn. On result "0" it starts getScreen with the returned file length, offset and
     * path. A failed or unparsable reply waits 100 ms and retries on a new thread with retry minus
     * one. After the attempt with retry 0 it starts a DVR session refresh instead, so retry 10
     * allows eleven attempts. A negative retry only resets ImgCaptureCount.
     */
    Runnable ImgCapture(final String SSID, final String DevID, final int Chn, final int retry)
    {
        Runnable runnable = new Runnable() {



            @Override
            public void run()
            {
                Boolean success = true;
                if (retry >= 0)
                {
                    try
                    {
                        String  DvrIp   = JWorker.mUserCfg.DvrSvrIp
                            .substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
                        String  DvrPort = JWorker.mUserCfg.DvrPort;

                        HashMap<String, String> para = new HashMap<String, String>();
                        para.put("", "");
                        String JSONStrig = "";
                        // The capture request carries the session, the DVR device and the channel
                        // index; the logged copy leaves the session parameter out.
                        String CallLink = "http://" + DvrIp + ":"+ DvrPort+"/StandardApiAction_capturePicture.action?jsession=" + SSID
                            + "&Type=1&DevIDNO=" + DevID + "&Chn=" + Chn;
                        CUtil.logdS("DvrCapScreen", "Link : " + "http://" + DvrIp + ":" + DvrPort
                            + "/StandardApiAction_capturePicture.action?Type=1&DevIDNO=" + DevID + "&Chn=" + Chn);
                        JSONStrig = JWorker.CallWebService(CallLink, para, 2000, 4000);
                        CUtil.logdS("DvrCapScreen", "JSON : " + JSONStrig);
                        JSONObject j = new JSONObject(JSONStrig);
                        CUtil.logdS("DvrCapScreen", "JSON : " + j);
                        // A missing result key, or any result other than "0", counts as failure.
                        if (j.has("result"))
                        {
                            String isSuccess = j.getString("result");
                            CUtil.logdS("DvrCapScreen", "JSON : " + isSuccess);
                            if (isSuccess.equals("0"))
                            {
                                // FILESTIME is read only to check it exists; a missing key throws
                                // JSONException, which counts as failure like the other fields.
                                j.getString("FILESTIME");
                                String FLENGTH   = j.getString("FLENGTH");
                                String FOFFSET   = j.getString("FOFFSET");
                                String FPATH     = j.getString("FPATH");

                                Thread     getImage = new Thread(getScreen(FLENGTH, FOFFSET, FPATH, Chn));
                                getImage.start();

                                success = true;

                            } else
                            {
                                success = false;
                            }
                        } else
                        {
                            success = false;
                        }

                    } catch (JSONException e)
                    {
                        success = false;
                        CUtil.logdS("DvrCapScreen", "Fail : " + e.toString());
                    }
                    if (success)
                    {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });

                    } else
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        if (retry <= 0)
                        {
                            Thread     getSession = new Thread(JWorker.GetDvrSSID(10));
                            getSession.start();
                        } else
                        {
                            // Retries reuse the same session value. After the last attempt a new
                            // session is requested, and this capture is not repeated.
                            Thread     getImage = new Thread(ImgCapture(SSID, DevID, Chn, retry - 1));
                            getImage.start();
                        }
                    }
                } else
                {
                    ImgCaptureCount = 0;
                }
            }
        };

        return runnable;
    }

    /**
     * Returns a runnable that turns a capture result into a picture. It builds a save name
     * CH<n>_<timestamp>_<licence>.jpg and two links, and loads the picture with Picasso on the UI
     * thread. In all-channel mode the name and link go to slot Chn and the picture to that slot's
     * image. Otherwise the download arrow is wired for this one picture, which loads into the
     * large image.
     */
    Runnable getScreen(final String FLENGTH, final String FOFFSET, final String FPATH, final int Chn)
    {
        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker
                    .mUserCfg.DvrSvrIp.indexOf("/") + 1);
                String dvrPort = JWorker.mUserCfg.DvrPort;
                HashMap<String, String> para = new HashMap<String, String>();
                para.put("", "");


                // The timestamp is taken from the device clock when the result arrives; channel
                // index 1 gives names beginning CH2_.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileName = "CH"+(Chn+1)+"_"+timeStamp+"_"+mVehicle.get("szLicenseNo").toString()+".jpg";
                String fileName2 = "CH"+(Chn+1)+":"+mVehicle.get("szLicenseNo").toString();

                // The download link asks the server to name the file; the display link is the same
                // request without SAVENAME.
                String CallLink = "http://" + DvrIp + ":6611/3/5?Type=3&FLENGTH=" + FLENGTH + "&FOFFSET=" + FOFFSET + "&FPATH=" + FPATH.replace("", "") + "&MTYPE=1&SAVENAME=" + fileName + ".jpg";
                String CallLink2 = "http://" + DvrIp + ":6611/3/5?Type=3&FLENGTH=" + FLENGTH + "&FOFFSET=" + FOFFSET + "&FPATH=" + FPATH.replace("", "") + "&MTYPE=1";
                CUtil.logdS("DvrCapScreen", "getScreenLink : " + CallLink );

                // Slots are filled on the worker thread, and the download handler reads them later
                // on the main thread.
                if(isShowAll) {
                    CapDvrfileNameList.set(Chn, fileName);
                    CapDvrCallLinkList.set(Chn, CallLink);
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {


                                if (isShowAll) {
                                    Picasso.with(RealTimeTrackingActivity.this).load(CallLink2).into(CapDvrImageList.get(Chn));
                                    btnCapDvrDown.setVisibility(android.view.View.VISIBLE);
                                } else {
                                    btnCapDvrDown.setOnClickListener(new android.view.View.OnClickListener() {
                                        public void onClick(android.view.View v) {
                                            createYesNoDialog(RealTimeTrackingActivity.this,
                                                    getString(R.string.downloadfile2) + "\n" + fileName2,
                                                    new android.view.View.OnClickListener() {

                                                        public void onClick(android.view.View v) {

                                                            createOneButtonDialog(RealTimeTrackingActivity.this, getString(R.string.downlaodmessage2), null).show();
                                                            Thread DownloadImage = new Thread(
                                                                    DownVideoWithNotification(fileName, mVehicle.get("szLicenseNo").toString(), CallLink));
                                                            DownloadImage.start();
                                                        }
                                                    }).show();
                                        }
                                    });

                                    btnCapDvrDown.setVisibility(android.view.View.VISIBLE);
                                    Picasso.with(RealTimeTrackingActivity.this).load(CallLink2).into(CapDvrImage);

                                }



                    }
                });


            }
        };

        return runnable;
    }

    /**
     * Returns a runnable that saves the file at URL into Downloads/DVR/<Lic>/Photo/ under
     * filename, showing progress in a notification. The notification id is the current time in
     * milliseconds cast to an int.
     */
    Runnable DownVideoWithNotification(final String filename, final String Lic, final String URL) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                int success = 0;
                NotificationManager mNotifyManager = (NotificationManager) RealTimeTrackingActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(RealTimeTrackingActivity.this);
                mBuilder.setContentTitle(getString(R.string.downloadfile) + "\n")
                        .setContentText(filename + "\n" + getString(R.string.progress))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(filename + "\n" + getString(R.string.progress)))
                        .setSmallIcon(R.drawable.iconnotification);

                int notificatoinId = (int) (new Date().getTime());

                RealTimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                try {

                    // The folder is created with its parents when missing. If it can't be created,
                    // opening the output throws and the download ends without the success
                    // notification.
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/DVR/" + Lic + "/Photo/");
                    if (folder.exists()) {
                        CUtil.logdS("folder", "exists");
                    } else {
                        CUtil.logdS("folder", "not exists");
                        folder.mkdirs();
                    }

                    File target = new File(folder, filename);
                    URL source = new URL(URL);
                    // The content length comes from this first connection; the bytes come from a
                    // second stream opened by openStream.
                    URLConnection conexion = source.openConnection();
                    conexion.connect();
                    int filesize = conexion.getContentLength();
                    InputStream input = new BufferedInputStream(source.openStream());
                    OutputStream output = new FileOutputStream(target.getAbsolutePath());

                    int totalCount = 0;
                    byte buffer[] = new byte[2048];
                    int count;
                    long time1 = Calendar.getInstance().getTime().getTime();
                    long time2;
                    // Copies in 2048-byte chunks. Progress is bytes so far over the content
                    // length, pushed to the notification at most once a second; 51200 of 102400
                    // bytes shows 50%.
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        totalCount += count;
                        final int progress = (int) (((double) totalCount / (double) filesize) * 100);
                        time2 = Calendar.getInstance().getTime().getTime();
                        if (time2 - time1 > 1000) {
                            mBuilder.setProgress(100, progress, false)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(filename + "\n" + getString(R.string.progress) + " " + progress + "%"));
                            mNotifyManager.notify(notificatoinId, mBuilder.build());
                            time1 = time2;
                        }
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Any failure only skips the final notification, and a partial file stays on
                    // disk.
                    success = 1;
                }
                // On success the notification is marked complete at 100%.
                if (success == 0) {
                    mBuilder.setProgress(100, 100, false)
                            .setContentText(getString(R.string.downloadsuccess))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(filename + "\n" + getString(R.string.downloadsuccess)));
                    mNotifyManager.notify(notificatoinId, mBuilder.build());
                }
                final int finalSuccess = success;
                RealTimeTrackingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSuccess == 0) {
                        }
                    }
                });
            }
        };
        return runnable;
    }

    /**
     * Runs the request selected by the base class's doProcess and reports whether data arrived.
     * The zone case fetches an outline only when none is cached and a zone's vehicles are open.
     * The zone ID is taken from the ID list at the index where the selected name matches the name
     * list, or 0 when no name matches. It reports success whenever an outline is present, cached
     * or new.
     */
    @Override
    public boolean RequestWebService() throws Exception
    {
        CUtil.logi("RT RequestWebService");
        boolean bResult = false;
        switch (doProcess)
        {
            case doProcess_RTPDbyVid:
                bResult = AppUtil.requestProcess_RTPDbyVid(getApplicationContext());
                break;
            case doProcess_ZoneLatLng:
                if (jarrZoneLatLng == null && JWorker.ArrLstUserZoneName != null && JWorker.bIsSectionOnly == false && JWorker.isZoneSection())
                {
                    long zoneID = 0;
                    for (int i = 0; i < JWorker.ArrLstUserZoneName.size(); i++)
                    {
                        if (JWorker.ArrLstUserZoneName.get(i).equals(JWorker.SelectedSectionName.toString()))
                        {
                            zoneID = JWorker.ArrLstUserZoneID.get(i);
                            break;
                        }
                    }
                    requestZoneLatLng(zoneID);
                }
                bResult = (jarrZoneLatLng != null);
                break;
            default:
                CUtil.loge("unknown doProcess: " + doProcess);
                break;
        }

        return bResult;
    }

    /**
     * Handles finished requests. The general-service codes set bIsAutoRefresh and fall through to
     * the case below them. A full list reload rebinds the list, re-finds the selected vehicle and
     * redraws. A single-vehicle reload writes the new position into the cached array, then
     * redraws. A zone result redraws markers and the outline. Every result ends the first-login
     * state.
     */
    @Override
    public void onProgressSucc(int doProcess_done)
    {
        switch (doProcess_done)
        {
            case GeneralService.doProcess_RTPD:
                bIsAutoRefresh = true;
            case 1002:
                BindFrag();
                try
                {
                    // Re-picks jVehiclePos from the new array. With no selected vehicle, or no
                    // match, the old object stays.
                    if (JWorker.SelectedVehicleID != 0)
                        for (int i = 0; i < JWorker.jarrVehiclePos.length(); i++)
                        {
                            if (JWorker.jarrVehiclePos.getJSONObject(i).getInt("VID") == JWorker.SelectedVehicleID)
                            {
                                JWorker.jVehiclePos = JWorker.jarrVehiclePos.getJSONObject(i);
                                break;
                            }
                        }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                TrackMap();
                break;
            case GeneralService.doProcess_RTPDbyVid:
                bIsAutoRefresh = true;
            case doProcess_RTPDbyVid:
                dtLastUpdate = new Date();
                try
                {
                    for (int i = 0; i < JWorker.jarrVehiclePos.length(); i++)
                    {
                        if (JWorker.SelectedVehicleID == JWorker.jarrVehiclePos.getJSONObject(i).getInt("VID"))
                        {
                            // Replaces the array entry with the freshly fetched object so list and
                            // map agree. The list is rebound only when the vehicle is found.
                            JWorker.jarrVehiclePos.put(i, JWorker.jVehiclePos);
                            BindFrag();
                            break;
                        }
                    }
                } catch (JSONException e)
                {
                    CUtil.loge("update Array from vehicle JSONObject");
                }
                TrackMap();
                UpdateUI();
                break;
            case doProcess_ZoneLatLng:
                clearMap();
                if (bIsAllVeh)
                {
                    addVehMarkerList();
                }
                // On the first load the vehicle is parsed and its marker drawn here too, and
                // drawZone gets true; later results pass bIsFragSelecting. A parse failure here is
                // ignored.
                if (bIsFirstLogin)
                {
                    try
                    {
                        int     VID                 =
                            JWorker.jVehiclePos.getInt("VID");

                        int nIndexVehicleList = AppUtil.BinarySearchVehicleCfg(VID);
                        mVehicle = ListParser.parseVehicle(getApplicationContext(), JWorker.jVehiclePos,
                            nIndexVehicleList);
                        addMarker("MarkerType_VEHICLE", mVehicle);
                    } catch (Exception ex)
                    {
                    }
                    drawZone(jarrZoneLatLng, true);
                } else
                {
                    drawZone(jarrZoneLatLng, bIsFragSelecting);
                }
                break;
        }

        UpdateUI();

        bIsFirstLogin = false;
    }

    /**
     * A failed request shows a toast. While tracking, the countdown starts over and ticks at once,
     * so the next try comes a full refresh period later.
     */
    @Override
    protected void onProgressFail(int doProcess_done)
    {
        Toast.makeText(getApplicationContext(), R.string.ErrNoData,
            Toast.LENGTH_SHORT).show();
        if (_bIsTrack)
        {
            dtLastUpdate = new Date();
            _oTimer.removeCallbacks(_oAutoRefreshProcess);
            _oTimer.postDelayed(_oAutoRefreshProcess, 0);
        }
        UpdateUI();
        bIsFirstLogin = false;
    }


    /**
     * Same as onProgressFail but with a network-error message.
     */
    @Override
    protected void onProgressExcp(int doProcess_done)
    {
        Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
            Toast.LENGTH_SHORT).show();
        if (_bIsTrack)
        {
            dtLastUpdate = new Date();
            _oTimer.removeCallbacks(_oAutoRefreshProcess);
            _oTimer.postDelayed(_oAutoRefreshProcess, 0);
        }
        UpdateUI();
        bIsFirstLogin = false;
    }

    /**
     * One-second tick while tracking. It re-enables the tracking button and shows the seconds
     * left. At zero it restores the snapshot from tracking start into JWorker and requests the
     * tracked vehicle with code 2004, unless an update is already running. When tracking is off it
     * does nothing and stops rescheduling.
     */
    private Runnable _oAutoRefreshProcess = new Runnable()
    {

        @Override
        public void run()
        {

            try
            {
                if (_bIsTrack)
                {
                    if (!btnTracking.isEnabled())
                    {
                        btnTracking.setEnabled(true);
                    }
                    Date     oNow      = new Date();
                    // Seconds left is the refresh rate minus whole seconds since dtLastUpdate:
                    // rate 30 with 12.7 s elapsed gives 30 - 12 = 18. A late tick can make it
                    // negative, which still counts as due.
                    int      nSecLeft  = JWorker.Configuration.RealTimeTrackRefreshRate - (int) ((oNow.getTime() - dtLastUpdate.getTime()) / 1000);

                    TextView txtUpdateDT = (TextView) findViewById(R.id.txtUpdateDT);
                    txtUpdateDT.setText(getString(R.string.AutoTrackCountDownLabel) + " : " + nSecLeft);
                    CUtil.logd("nSecLeft: " + nSecLeft);
                    if (nSecLeft <= 0)
                    {
                        CUtil.logd("MMT", "_time's up. ");
                        dtLastUpdate = new Date();

                        // A refresh that falls due during an update is skipped; the countdown has
                        // already restarted.
                        if (!_bIsUpdating)
                        {
                            JWorker.SelectedVehicleID = TrackingVid;
                            JWorker.listGroup = TrackingGroup;
                            JWorker.listFilter = TrackingFilter;
                            JWorker.listSearch = TrackingSearch;
                            setVehicleSearch();
                            updateMainSection();
                            bIsAllVeh = TrackingAllVeh;
                            btnOneVehView.setBackgroundResource(bIsAllVeh ? R.drawable.buttononevehicleviewdefaultall : R.drawable.buttononevehicleview);
                            if (JWorker.isGroupSection() || JWorker.isZoneSection())
                            {
                                JWorker.bIsSectionOnly = false;
                                JWorker.SelectedSectionName = TrackingSectionName;
                            }
                            // With no tracked vehicle this returns before rescheduling, so the
                            // ticks stop.
                            if ((JWorker.SelectedVehicleID == 0))
                            {
                                Toast.makeText(getApplicationContext(), getString(R.string.SelectedVehicleIDnull), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            requestServiceProcess(2004);
                        }
                    }
                    // Reset
                    _oTimer.removeCallbacks(this);
                    // Reschedules itself; removeCallbacks first keeps a single pending tick.
                    _oTimer.postDelayed(this, 1 * 1000);
                }
            } catch (Exception ex)
            {
                // An exception also skips the reschedule, so ticking stops until onResume or a
                // failed request posts the runnable again.
                CUtil.loge("AutoRefresh Exception " + ex.getMessage());
            }
        }
    };

    /**
     * After the base class stops, the lock is released and ticking cancelled, but only when the
     * lock was held.
     */
    @Override
    protected void stopAutoRefresh()
    {
        super.stopAutoRefresh();
        if (_oWakeLock != null)
        {
            if (_oWakeLock.isHeld())
            {
                _oWakeLock.release();
                _oTimer.removeCallbacks(_oAutoRefreshProcess);
            }
        }
    }

    /**
     * Re-enables the tracking button and allows the all/one toggle only outside tracking. A
     * building search hides both buttons.
     */
    public void UpdateUI()
    {
        CUtil.logi("RT UpdateUI");
        btnTracking.setEnabled(true);
        btnOneVehView.setEnabled(!_bIsTrack);
        if(JWorker.listSearch != DataStruct.EListSearch.Building) {
            btnTracking.setVisibility(android.view.View.VISIBLE);
            btnOneVehView.setVisibility(_bIsTrack ? android.view.View.GONE : android.view.View.VISIBLE);
        }else{
            btnTracking.setVisibility(android.view.View.INVISIBLE);
            btnOneVehView.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * Dropping the cached outline while only sections are listed makes the next zone request fetch
     * that zone's own outline.
     */
    @Override
    public void onZoneUpdate()
    {

        if (JWorker.bIsSectionOnly)
        {
            jarrZoneLatLng = null;
        }
    }

    @Override
    public void OnRefreshButtonClicked()
    {
        LoadFrag();
    }

    /**
     * Toggles full-map mode. Whichever list is active, tracking rows or vehicles, hides as the map
     * grows and shows as it shrinks.
     */
    @Override
    public void OnbtnHideListClicked()
    {
        if (isFullMap())
        {
            showMap(false);
            if (_bIsTrack)
            {
                showTrackingList(true);
            } else
            {
                super.showVehList(true);
            }
        } else
        {
            showMap(true);
            if (_bIsTrack)
            {
                showTrackingList(false);
            } else
            {
                showVehList(false);
            }
        }
    }

    /**
     * Street view position from the selected vehicle's Lat and Lng. Returns null when there is no
     * vehicle or the fields are missing.
     */
    @Override
    public Location GetStreetViewLocation()
    {
        Location StrtLoc = new Location("");

        try
        {
            StrtLoc.setLatitude(JWorker.jVehiclePos.getDouble("Lat"));
            StrtLoc.setLongitude(JWorker.jVehiclePos.getDouble("Lng"));
        } catch (Exception ex)
        {
            StrtLoc = null;
        }
        return StrtLoc;
    }

    /**
     * View ids of the header, the sub header and the map container, read by the base class.
     */
    @Override
    public int GetHeaderId()
    {
        return R.id.txtHeader_rt;
    }

    @Override
    public int GetSubHeaderId()
    {
        return R.id.txtHeader_Vic;
    }

    @Override
    public int ShowLocalMapLayoutId()
    {
        return R.id.mapLayout_rt;
    }


    /**
     * Bit 0 of actionFlag means the map type changed, so onSwitchMap rebuilds the screen; flag 3
     * gives 3 & 1 = 1 and switches, flag 2 gives 0 and does not. Otherwise the AutoRefresh setting
     * is applied. When on, the lock is taken outside tracking or the service timer stops during
     * it; when off, outside tracking the lock is released and ticks cancelled. The list is then
     * rebound.
     */
    @Override
    public void OnConfigurationUpdated(int actionFlag)
    {
        if ((actionFlag & 1) > 0)
        {
            onSwitchMap();
        } else
        {
            if (JWorker.Configuration.AutoRefresh)
            {
                if (!_bIsTrack)
                {
                    if (_oWakeLock != null)
                    {
                        if (!_oWakeLock.isHeld())
                        {
                            _oWakeLock.acquire();
                        }
                    }
                }else{
                    stopServiceTimer();
                }
            }else{
                if (!_bIsTrack)
                {
                    if (_oWakeLock != null)
                    {
                        if (_oWakeLock.isHeld())
                        {
                            _oWakeLock.release();
                            _oTimer.removeCallbacks(_oAutoRefreshProcess);
                        }
                    }
                }
            }
            BindFrag();
        }

    }

    /**
     * After the base update, the driver section always switches to single view with an empty map.
     * Elsewhere, all view redraws the list markers and single view redraws through TrackMap.
     */
    @Override
    public void onSectionUpdate()
    {
        super.onSectionUpdate();
        if (JWorker.isDriverSection())
        {
            bIsAllVeh = false;
            btnOneVehView.setBackgroundResource(R.drawable.buttononevehicleview);
            clearMap();
        } else
        {
            if (bIsAllVeh)
            {
                clearMap();
                addVehMarkerList();
                btnTracking.setVisibility(android.view.View.VISIBLE);
                btnOneVehView.setVisibility(android.view.View.VISIBLE);
            } else
            {
                TrackMap();
            }
        }
    }

    /**
     * Recreating the activity rebuilds it with the newly chosen map.
     */
    @Override
    protected void onSwitchMapSucc()
    {
        CUtil.logi("onSwitchMapSucc");
        this.recreate();
    }

    /**
     * Google-map hooks: a custom info window, marker rebuilds when the zoom crosses 15, and marker
     * taps that select the matching list row.
     */
    @Override
    protected void onInitialGgMap()
    {
        GgMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }

            // Vehicle markers carry their nVehicleID as snippet, and the window lists the fields
            // of the matching entry in mapMarkerList. Other markers, or a marker with no match,
            // get a window built from an empty list.
            @Override
            public View getInfoWindow(Marker marker) {
                String        title              = marker.getTitle();
                List<String> content        = new ArrayList<String>();
                if (title.equals("MarkerType_VEHICLE")) {
                    String        snippet            = marker.getSnippet();
                    if (mapMarkerList == null) {
                        // bypass
                    } else {
                        Map<String, ?> vehicle;
                        for (int i = 0; i < mapMarkerList.size(); i++) {
                            vehicle = mapMarkerList.get(i);
                            if (snippet.equals(vehicle.get("nVehicleID").toString())) {
                                content =
                                    BaseMap.createVehicleMarkerWindowList(vehicle);
                                onMarkerWindowShow(marker);
                            }
                        }
                    }
                }
                View infoview = BaseMap.createMarkerWindow(
                    getApplicationContext(), content);
                return infoview;

            }
        });

        GgMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            // Markers are rebuilt only when the zoom crosses 15 in all view, so labels appear or
            // vanish: 14.5 to 15.2 rebuilds with labels, while 15.2 to 16 changes nothing.
            @Override public void onCameraChange (CameraPosition position) {
                try {
                    if (bIsAllVeh) {
                        if (position.zoom >= 15 && (bIsInfoMarker == false)) {
                            bIsInfoMarker = true;
                            clearMarkers();
                            if(JWorker.listSearch==DataStruct.EListSearch.Building) {
                                addAllVehMarkerList();
                            }
                            else {
                                addVehMarkerList();
                            }
                        } else if (position.zoom < 15 && (bIsInfoMarker == true)) {
                            bIsInfoMarker = false;
                            clearMarkers();
                            if(JWorker.listSearch==DataStruct.EListSearch.Building) {
                                addAllVehMarkerList();
                            }
                            else {
                                addVehMarkerList();
                            }
                        }
                    }
                } catch (Exception e) {
                    CUtil.loge("On Camera ChangeListener");
                }
            }
        });
        GgMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Selects and clicks the list row whose nVehicleID equals the snippet, so a tap acts
            // like a pick in the list. Returning false keeps the map's default tap handling,
            // moving the camera and opening the info window.
            public boolean onMarkerClick(Marker marker) {
                List<Map<String, ?>> tempMarkerList = getDisplayedVehicleList();
                int
                    size       = tempMarkerList.size();

                for (int i = 0; i < size; i++) {
                    String VehicleID = tempMarkerList.get(i).get("nVehicleID").toString();
                    if (VehicleID.equals(marker.getSnippet())) {
                        ListView
                            lvRTVehicle = (ListView) findViewById(R.id.CtlVehicleListf);
                        lvRTVehicle.setSelection(i);
                        lvRTVehicle.performItemClick(lvRTVehicle.getAdapter()
                            .getView(0, null, null), i, i);
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected boolean onMarkerClicked(Marker marker)
    {
        return true;
    }

    /**
     * Labels show only in all view at zoom 15 or more.
     */
    @Override
    public boolean isInfoMarker()
    {
        return bIsInfoMarker && bIsAllVeh;
    }

    /**
     * Section switching is disabled during tracking.
     */
    @Override
    protected void updateMainSection()
    {
        super.updateMainSection();
        enableMainSection(!_bIsTrack);
    }

    @Override
    public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense, Dialog dialog) {
    }

    private enum Bearing
    {
        N,
        NE,
        E,
        SE,
        S,
        SW,
        W,
        NW
    }
}
