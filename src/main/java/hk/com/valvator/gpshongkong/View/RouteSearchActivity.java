/*
 * Shows a vehicle's recorded route for a chosen start time and duration. The user picks a vehicle,
 * a date, a time and a duration; the web service returns GPS positions, and RouteMap turns them
 * into speed-coloured polylines, start and end markers and a tappable point list. Forward moves
 * the window on by one more duration and appends the new positions to the loaded ones. Trip data
 * read from the last position is kept in TripData, can be filtered by minimum duration and length,
 * and draws one trip by its position indexes. The flags bIsRouting, bIsRouted, bIsTripList and
 * bIsTripRoute are shared by the click handlers, back handling and UpdateUI, and decide which
 * panel is shown.
 */
package hk.com.valvator.gpshongkong.View;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteSearchActivity extends BaseMap {
    /**
     * Load codes passed to requestLoadProcess or set in doProcess. RequestWebService and the
     * onProgress callbacks branch on them. The route and trip codes fetch a fresh window that
     * replaces the loaded positions; the period code appends the next window to them.
     */
    private final int doProcess_RouteSearch = 1003, doProcess_RouteSearchTrip = 1004, doProcess_RouteSearchPeriod = 1005;
    private RelativeLayout mapLayout_rs, PathListLayout, oCtlRouteSetup, CtlRouteTripSetup_rs;
    private TextView txtVehicleLicense_Rsetup, txtVehicleLicense_RTsetup_rs, lblPathListHeader;
    /**
     * The picked start date and time are static so the static picker fragments below can read and
     * write them. -1 in startYear or startHour means that part has not been picked, and the OK
     * button stays disabled until both are set. Month is zero-based, as Calendar uses it.
     */
    private static int startYear = -1, startMonth = 0, startDay = 0, startHour = -1, startMinute = 0;
    /**
     * Static so the picker fragments can enable the OK button once both date and time are known.
     */
    private static Button btnRouteCancel, btnRouteOK;
    private ImageButton btnFurtherRoute, btnForward, btnTrip, btnXList;
    private ImageView imglblSpeedColor;
    /**
     * Start and end of the current query window, in CUtil.DateTimeFormatter layout and shifted
     * back 8 hours from the picked time. szDuration holds the minutes string chosen in the
     * duration spinner.
     */
    private String szStartDateTime = "", szEndDateTime = "", szTempDateTime = "", szDuration = "",szOldStartDT = "", szOldEndDT = "";
    private String szRoutingLicense = "";
    /**
     * bIsRouting selects the route view over the vehicle list. bIsRouted is true once a path with
     * at least one point has been built. bIsLongPark carries state across the point loop.
     * bIsTripList and bIsTripRoute track the trip list and a single drawn trip for back handling.
     */
    private boolean bIsRouting = false, bIsForward = false, bIsRouted = false, bIsLongPark = false, bIsTripRoute = false, bIsTripList = false;
    /**
     * Number of positions held before the last fetch. The period load adds it to the trip indexes
     * of newly appended positions so they point into the merged array.
     */
    private int previousRouteListlenght = 0;
    /**
     * Speed bands used to colour the path. RouteMap picks the band and GetColor maps it to a
     * colour.
     */
    enum SpdLevel {
        VERYSLOW, SLOW, MODERATE,FAST,VERYFAST
    };
    private TextView txtHeader, txtSubHeader;
    private ListView CtlTripList_rs;

    /**
     * Location of the point last tapped in the path list. It is used for the map animation and the
     * street-view location, and stays null until a point is tapped.
     */
    private LatLng ltgPathPoint = null;
    /**
     * Index into oPathList of the tapped point. The info window for the route-point marker reads
     * this entry.
     */
    private int selectedPos = 0;
    /**
     * _oVehiclePosArr holds every loaded position, and forward loads grow it. _oVehiclePosArr_pre
     * keeps the array that a fresh search replaced. _oVehiclePosArr_result holds the raw result of
     * the last period load.
     */
    private JSONArray _oVehiclePosArr = null, _oVehiclePosArr_pre = null, _oVehiclePosArr_result = null;
    /**
     * Row highlighted in the path list. It is reset to white when another row is tapped.
     */
    private View LastPathListSelectedItemView = null;
    boolean bIsLastPathListAccOn = false;
    /**
     * Count of points kept in the path list. Each kept point gets it as its "No" value, so "No"
     * follows oPathList order, not the index in the JSON array.
     */
    private int nForwardListLength = 0;

    /**
     * Path points built by CreateItem, in time order, after ACC-off runs are collapsed. It feeds
     * the list adapter, PrintRoute, the markers and the info window.
     */
    private ArrayList<Map<String, ?>> oPathList = null;
    /**
     * Holds exactly two entries after a route is drawn: index 0 is the start point and index 1 the
     * end point. The path-list click reuses them to redraw the start and end markers.
     */
    private List<Map<String, ?>> markerSEList = null;

    @Override
    public BaseNavigationBar.ActivityName getActivityName() {
        return BaseNavigationBar.ActivityName.RouteSearch;
    }
    /**
     * Minimum trip lengths, indexed by the trip-range spinner position. They are compared with the
     * trip's length field multiplied by 1000.
     */
    private Double[] TripMileageRange = {0.0, 50.0, 100.0, 200.0, 300.0, 400.0, 500.0, 600.0, 700.0, 800.0, 900.0, 1000.0};
    /**
     * Minimum trip durations, indexed by the trip-period spinner position. They are compared with
     * the trip's fourth field, which is shown divided by 60 as minutes, so these values are
     * seconds.
     */
    private Double[] TripPeriodRange = {0.0, 60.0, 120.0, 180.0, 240.0, 300.0, 360.0, 420.0, 480.0, 540.0, 600.0, 900.0, 1200.0, 1800.0};
    /**
     * Each row is one trip split on "-": start field, end field, length, duration. The start and
     * end fields carry a position index as the third piece when split on "|" and "T".
     */
    private List<String[]> TripData = new ArrayList<String[]>();
    /**
     * Trips that passed the last filter. They stay index-aligned with TripSpinner, so a tap at
     * list position n routes FiltedTripData[n].
     */
    private List<String[]> FiltedTripData = new ArrayList<String[]>();
    private List<HashMap<String, String>> TripSpinner = new ArrayList<HashMap<String, String>>();
    private String szTempStartDateTime = "",szTempEndDateTime = "";

    @Override
    public DataStruct.PageDefinition getPage() {
        // Five section flags for the page definition, with only the first two turned on.
        ArrayList<Boolean> lsPageSection=new ArrayList<Boolean>();
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        return new DataStruct.PageDefinition(BaseNavigationBar.ActivityName.RouteSearch,lsPageSection,false,true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate runs, so the base setup already sees tracking as off.
            VehicleListFragment.isRealTimeTrack = false;
            super.onCreate(savedInstanceState);
            CUtil.logi("MMT", "RS onCreate");
            super.setContentView(R.layout.activity_routesearch);
            setEnableLayout(false);
            mapLayout_rs = (RelativeLayout) findViewById(R.id.mapLayout_rs);
            txtHeader = (TextView) findViewById(GetHeaderId());
            txtSubHeader = (TextView) findViewById(GetSubHeaderId());
            btnFurtherRoute = (ImageButton) findViewById(R.id.btnFurtherRoute_rs);
            btnForward = (ImageButton) findViewById(R.id.btnForward_rs);
            btnTrip = (ImageButton) findViewById(R.id.btnTrip);
            btnXList = (ImageButton) findViewById(R.id.btnXList_rs);
            imglblSpeedColor = (ImageView) findViewById(R.id.imglblSpeedColor_rs);
            PathListLayout = (RelativeLayout) findViewById(R.id.PathListLayout_rs);
            lblPathListHeader = (TextView) findViewById(R.id.lblPathListHeader_rs);
            final ListView oCtlPathList = (ListView) findViewById(R.id.CtlPathList_rs);
            CtlTripList_rs = (ListView) findViewById(R.id.CtlTripList_rs);

            oCtlRouteSetup = (RelativeLayout) findViewById(R.id.CtlRouteSetup_rs);
            CtlRouteTripSetup_rs = (RelativeLayout) findViewById(R.id.CtlRouteTripSetup_rs);
            btnRouteOK = (Button) findViewById(R.id.btnRouteOK_rs);
            btnRouteCancel = (Button) findViewById(R.id.btnRouteCancel_rs);
            txtVehicleLicense_Rsetup = (TextView) findViewById(R.id.txtVehicleLicense_Rsetup_rs);
            txtVehicleLicense_RTsetup_rs = (TextView) findViewById(R.id.txtVehicleLicense_RTsetup_rs);
            // Duration Spinner settings
            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            Spinner oSprDuration = (Spinner) findViewById(R.id.SprDuration_rs);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.duration,
                    android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            oSprDuration.setAdapter(adapter);
            CUtil.logi("MMT", "szDuration at onCreate");
            // OK stays disabled until setDefaultDtTm below fills in the date and time.
            btnRouteOK.setEnabled(false);
            oCtlRouteSetup.setVisibility(View.INVISIBLE);

            setDefaultDtTm();

            // The value array is parallel to the display array R.array.duration. The chosen
            // position selects the minutes string that the OK and Forward handlers parse with
            // Integer.parseInt.
            final String[] interval = getResources().getStringArray(R.array.durationValue);
            oSprDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    szDuration = interval[pos];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            btnRouteCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oCtlRouteSetup.setVisibility(View.INVISIBLE);
                    oCtlRouteSetup.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this,
                            R.anim.translatedown));
                }
            });

            // Builds the query window from the pick. Example: a pick of 10:00 with duration "30"
            // gives a start of 02:00 and an end of 02:30, after the 8-hour backward shift. The
            // vehicle chosen in the list becomes the routed vehicle before the load starts.
            btnRouteOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        btnRouteOK.setEnabled(false);
                        bIsForward = false;
                        Calendar start = Calendar.getInstance();
                        start.set(startYear, startMonth, startDay, startHour, startMinute, 0);
                        // The inverse of the +8 hours that RouteStartEndTime and the point times
                        // add back for display, so the two shifts must stay in step.
                        start.add(Calendar.HOUR_OF_DAY, -8);
                        szStartDateTime = CUtil.DateTimeFormatter.format(start.getTime());
                        start.add(Calendar.MINUTE, Integer.parseInt(szDuration));
                        szEndDateTime = CUtil.DateTimeFormatter.format(start.getTime());
                        CUtil.logd("MMT", "start time " + szStartDateTime);
                        CUtil.logd("MMT", "end time   " + szEndDateTime);
                        JWorker.SelectedVehicleID = JWorker.FragSelectedVehicleID;
                        JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;
                        // CheckStartEndDT rejects a picked start later than now. Such a pick only
                        // shows a toast and starts no load, and OK stays disabled.
                        if (CheckStartEndDT())
                            requestLoadProcess(doProcess_RouteSearch, R.string.LoadingVehicle);
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.SelectDTOutOfRange), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        CUtil.loge("MMT", "at OK button");
                    }
                }
            });

            // Toggles between the path list and the vehicle list. Without a built route (bIsRouted
            // false) there is nothing to show, so a toast is shown instead.
            btnXList.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bIsRouting) {
                        bIsRouting = false;
                        UpdateUI();
                        lblPathListHeader.setText(getString(R.string.PathListHeader));
                    } else if (bIsRouted) {
                        // Going back to the path restores its header with the window times. The
                        // subheader shows the routed licence, plus its secondary label when that
                        // label is neither empty nor a single space.
                        bIsRouting = true;
                        UpdateUI();
                        String subtitle = "";
                        lblPathListHeader.setText(getString(R.string.PathListHeader) + RouteStartEndTime());
                        if (JWorker.lsVehicleCfg != null) {
                            for (DataStruct.VehicleCfg temp : JWorker.lsVehicleCfg) {
                                if (temp.Lic1.equals(szRoutingLicense)) {
                                    subtitle = temp.Lic2;
                                    break;
                                }
                            }
                        }
                        if (!subtitle.equals("") && !subtitle.equals(" "))
                            txtSubHeader.setText(szRoutingLicense + " - " + subtitle + " - " + getString(R.string.RouteSearch));
                        else
                            txtSubHeader.setText(szRoutingLicense + " - " + getString(R.string.RouteSearch));
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrNoPathListData), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Copies the routed vehicle back into the list selection so the setup panel shows the
            // same licence. It then opens the setup panel for a new window.
            btnFurtherRoute.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnFurtherRoute.setEnabled(false);
                    JWorker.FragSelectedVehicleLicenseNo1 = JWorker.SelectedVehicleLicenseNo1;
                    JWorker.FragSelectedVehicleID = JWorker.SelectedVehicleID;
                    oCtlRouteSetup.setVisibility(View.VISIBLE);
                    oCtlRouteSetup.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this, R.anim.translateup));
                    UpdateUI();
                }
            });

            // Moves the window forward: the old end becomes the new start, and the new end is one
            // duration later. Example: end 02:30 with duration "30" gives 02:30–03:00. doProcess
            // is set directly and LoadProcess runs with its own progress dialog, which takes the
            // period path that appends positions.
            btnForward.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CUtil.logi("MMT", "Forward");
                    btnForward.setEnabled(false);
                    try {
                        _oProgressDialog = ProgressDialog.show(RouteSearchActivity.this, "",
                                getResources().getString(R.string.LoadingMap), true);
                        bIsForward = true;
                        szStartDateTime = szEndDateTime;
                        szTempDateTime = szStartDateTime;
                        Calendar cStart = Calendar.getInstance();
                        cStart.setTime(CUtil.DateTimeFormatter.parse(szEndDateTime));
                        cStart.add(Calendar.MINUTE, Integer.parseInt(szDuration));
                        szEndDateTime = CUtil.DateTimeFormatter.format(cStart.getTime());
                        szOldStartDT = szStartDateTime;
                        szOldEndDT = szEndDateTime;
                        doProcess = doProcess_RouteSearchPeriod;
                        LoadProcess();
                    } catch (Exception e) {
                        CUtil.loge("Forward");
                    }
                }
            });

            // The list is disabled for 500 ms after each tap, so repeated taps are ignored while
            // markers are redrawn. The start and end markers come from markerSEList, so a route
            // must already be drawn; otherwise the inner catch only logs.
            oCtlPathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View PathListview, int position, long id) {
                    final ListView oCtlPathList_Ref = oCtlPathList;
                    oCtlPathList_Ref.setEnabled(false);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            oCtlPathList_Ref.setEnabled(true);
                        }
                    }, 500);
                    try {
                        clearMarkers();
                        addMarker("MarkerType_START", markerSEList.get(0));
                        addMarker("MarkerType_END", markerSEList.get(1));
                        setStreetViewButtonVisible(true);
                        selectedPos = position;
                        LatLng tar = (LatLng) oPathList.get(position).get("ltgLocation");
                        ltgPathPoint = tar;
                        addMarker("MarkerType_RouteSearchPOINT", oPathList.get(position));

                        final int position_final = position;
                        Handler h2 = new Handler();
                        // The camera moves 200 ms later, after the point marker has been added,
                        // and titles the view with the licence and the point's display location.
                        h2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateTo(ltgPathPoint, 0, 999, szRoutingLicense + "\n" + oPathList.get(position_final).get("szDisplayLocation").toString());
                            }
                        }, 200);

                        try {
                            if (LastPathListSelectedItemView != null)
                                LastPathListSelectedItemView.setBackgroundColor(Color.WHITE);
                        } catch (Exception e) {
                            CUtil.loge("MMT", "PathList Click Exception");
                        }
                        LastPathListSelectedItemView = PathListview;
                        // Records whether the tapped point had ACC on. The stored value is a
                        // Boolean, compared here through its string form.
                        bIsLastPathListAccOn = oPathList.get(position).get("bAccOn").toString().equals("true") ? true : false;
                        PathListview.setBackgroundColor(Color.rgb(216, 255, 176));
                        String subtitle = "";
                        if (JWorker.lsVehicleCfg != null) {
                            for (DataStruct.VehicleCfg temp : JWorker.lsVehicleCfg) {
                                if (temp.Lic1.equals(JWorker.SelectedVehicleLicenseNo1)) {
                                    subtitle = temp.Lic2;
                                    break;
                                }
                            }
                        }
                        if (!subtitle.equals("") && !subtitle.equals(" "))
                            txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - "
                                    + getString(R.string.RouteSearch));
                        else
                            txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + getString(R.string.RouteSearch));
                    } catch (Exception ex) {
                        CUtil.loge("PathList: " + ex.getMessage());
                    }
                }

            });

            final ImageButton btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);
            btnStreetView.setOnClickListener(new Button.OnClickListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(View v) {
                    btnStreetView.setEnabled(false);
                    btnSV();
                    // Street view is disabled for 500 ms after a click, so repeated clicks do not
                    // open it twice.
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnStreetView.setEnabled(true);
                        }
                    }, 500);
                }
            });

            // Without stored login credentials the activity closes. The rest of onCreate still
            // runs before finish takes effect.
            if (!JWorker.LoginID.equals("") && !JWorker.Password.equals("")) {
                UpdateUI();
                txtHeader.setText(getString(R.string.RouteSearch));
                if (JWorker.bHasGoogleMap)
                    setEnableLayout(true);
                CUtil.logd("End of OnCreate");
            } else {
                finish();
            }
            markerSEList = new LinkedList<Map<String, ?>>();
            // Shows the trip filter panel if hidden, otherwise hides it.
            btnTrip.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CtlRouteTripSetup_rs.getVisibility() != View.VISIBLE) {
                        CtlRouteTripSetup_rs.setVisibility(View.VISIBLE);
                        CtlRouteTripSetup_rs.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this,
                                R.anim.translateup));
                    } else {
                        CtlRouteTripSetup_rs.setVisibility(View.GONE);
                    }
                }
            });

            final Spinner SprTripPeriod_rs = (Spinner) findViewById(R.id.SprTripPeriod_rs);
            SprTripPeriod_rs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            final Spinner SprTripRange_rs = (Spinner) findViewById(R.id.SprTripRange_rs);
            SprTripPeriod_rs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            Button btnRouteTripCancel_rs = (Button) findViewById(R.id.btnRouteTripCancel_rs);
            btnRouteTripCancel_rs.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtlRouteTripSetup_rs.setVisibility(View.INVISIBLE);
                    CtlRouteTripSetup_rs.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this,
                            R.anim.translatedown));
                }
            });
            Button btnRouteTripOK_rs = (Button) findViewById(R.id.btnRouteTripOK_rs);
            // Rebuilds the filtered trip list from TripData using the two spinner minimums, then
            // shows it in place of the setup panel. A failure anywhere, such as a missing field,
            // ends in a single toast.
            btnRouteTripOK_rs.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Double tempPeriod = TripPeriodRange[SprTripPeriod_rs.getSelectedItemPosition()];
                        Double tempMileage = TripMileageRange[SprTripRange_rs.getSelectedItemPosition()];
                        FiltedTripData = new ArrayList<String[]>();
                        TripSpinner = new ArrayList<HashMap<String, String>>();
                        int lenght = TripData.size();

                        for (int i = 0; i < lenght; i++) {
                            HashMap<String, String> tempSpinnerData = new HashMap<String, String>();
                            Double tempComparePeriod = Double.parseDouble(TripData.get(i)[3]);
                            // The length field is multiplied by 1000 for comparison, and divided
                            // by 1000 again for the "km" label.
                            Double tempCompareMileage = Double.parseDouble(TripData.get(i)[2]) * 1000;
                            // Both minimums are inclusive. Example: period index 2 gives 120 and
                            // range index 1 gives 50. A trip with length "0.3" and duration "600"
                            // passes, since 300 ≥ 50 and 600 ≥ 120, and is listed as "10" plus the
                            // minutes label and "0.3km".
                            if (tempComparePeriod >= tempPeriod && tempCompareMileage >= tempMileage) {

                                DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                                try {
                                    Date date1 = null;
                                    // The text after the first "|" is parsed as HH:mm:ss.
                                    // DateFormat.parse stops after the pattern, so any trailing
                                    // "|index" is ignored.
                                    date1 = dateFormat.parse(TripData.get(i)[0].substring(TripData.get(i)[0].indexOf("|") + 1));

                                    Date date2 = null;
                                    date2 = dateFormat.parse(TripData.get(i)[1].substring(TripData.get(i)[1].indexOf("|") + 1));

                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date1);
                                    // Start and end times get the same +8 hours as the route
                                    // display. Example: "01:05:00" shows as "09:05:00".
                                    cal.add(Calendar.HOUR_OF_DAY, 8);
                                    String aa = dateFormat.format(cal.getTime());

                                    cal = Calendar.getInstance();
                                    cal.setTime(date2);
                                    cal.add(Calendar.HOUR_OF_DAY, 8);
                                    String bb = dateFormat.format(cal.getTime());

                                    tempSpinnerData.put("TimeRange", aa + "-" + bb);
                                    tempSpinnerData.put("Period", Math.round(tempComparePeriod / 60)
                                            + (String) getString(R.string.mins));
                                    tempSpinnerData.put("Mileage", String.format("%.1f", tempCompareMileage / 1000) + "km");

                                    // Both lists are appended only after every step above
                                    // succeeds. A trip with an unparseable time is dropped from
                                    // both, which keeps them index-aligned.
                                    TripSpinner.add(tempSpinnerData);
                                    FiltedTripData.add(TripData.get(i));
                                } catch (Exception pe) {
                                }
                            }

                        }
                        String[] key = {"TimeRange", "Period", "Mileage"};
                        SimpleAdapter simpleAdapter = new SimpleAdapter(RouteSearchActivity.this, TripSpinner,
                                R.layout.list_simple, key, new int[]{R.id.tripListTitle, R.id.tripListPeriod, R.id.tripListMileage});
                        CtlTripList_rs.setAdapter(simpleAdapter);
                        CtlTripList_rs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The start and end fields are split on "|" and "T", and the third
                                // piece is taken as the index into _oVehiclePosArr. That slice is
                                // then drawn alone.
                                Integer startIndex = Integer.parseInt(FiltedTripData.get(position)[0].replace("|", "T")
                                        .split("T")[2]);
                                Integer endIndex = Integer.parseInt(FiltedTripData.get(position)[1].replace("|", "T").split("T")[2]);
                                RouteMapByIndex(startIndex, endIndex);
                                CtlTripList_rs.setVisibility(View.INVISIBLE);
                                bIsTripRoute = true;

                            }
                        });
                        // Marks the trip list as open so the back button closes it and redraws the
                        // full route.
                        bIsTripList = true;
                        CtlTripList_rs.setVisibility(View.VISIBLE);
                        CtlRouteTripSetup_rs.setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.tripfail, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            updateSubSection_gone(DataStruct.EListFilter.Trip);
        } catch (Exception ex) {
            CUtil.loge("RSC: " + ex.getMessage());
        }
    }

    // end of onCreate()

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer, in this order: the trip setup panel, the route setup
        // panel, a single drawn trip (back to the trip list), the trip list (back to the full
        // route), vehicle search, the route view, then a group or zone list. The base class gets
        // the first chance to consume the press.
        if (!super.onBaseBackPressed()) {
            if (CtlRouteTripSetup_rs.getVisibility() == View.VISIBLE) {
                CtlRouteTripSetup_rs.setVisibility(View.INVISIBLE);
                CtlRouteTripSetup_rs.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this,
                        R.anim.translatedown));
            } else if (oCtlRouteSetup.getVisibility() == View.VISIBLE) {
                oCtlRouteSetup.setVisibility(View.INVISIBLE);
                oCtlRouteSetup.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this, R.anim.translatedown));
                UpdateUI();
            } else if (bIsTripRoute) {
                CtlTripList_rs.setVisibility(View.VISIBLE);
                bIsTripRoute = false;
            } else if (bIsTripList) {
                CtlTripList_rs.setVisibility(View.INVISIBLE);
                RouteMap();
                bIsTripList = false;

            } else if (isVehicleSearch()) {
                JWorker.setListPosition(0);
                setVehicleSearch();
                BindFrag();
                setHeader();
                UpdateUI();
            } else if (bIsRouting) {
                bIsRouting = false;
                UpdateUI();
            }
            else if (JWorker.isGroupSection() || JWorker.isZoneSection()) {
            	// Already at the section-only level, so nothing further is undone.
            	if(JWorker.bIsSectionOnly)
            		return;
                JWorker.setListPosition(0);
                JWorker.bIsSectionOnly = true;                
                updateSubSection();
                setHeader();
                try {
                    BindFrag();
                } catch (Exception ex) {
                    CUtil.loge("Back to GROUP SECTION: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Rebuilds the whole path from every loaded position. It clears the map and list, builds
     * oPathList, places start and end markers, zooms from the start–end distance, and draws
     * coloured polylines. bIsRouted becomes true only when at least one point is kept.
     */
    private void RouteMap() {
        CUtil.logd("MMT", "RouteMap");
        try {

            clearMap();
            // The SimpleAdapter is attached to the empty list first, so the old path disappears
            // even if building fails. RouteSearchListAdapter replaces it below.
            oPathList = new ArrayList<Map<String, ?>>();
            bIsRouted = false;
            final SimpleAdapter adapter = new SimpleAdapter(this, oPathList, R.layout.listitem_routesearch, new String[] { "Speed",
                    "Time" }, new int[] { R.id.txtPointSpeed, R.id.txtPointTime });
            ListView oCtlPathList = (ListView) findViewById(R.id.CtlPathList_rs);
            oCtlPathList.setAdapter(adapter);

            String szGpsDtTmUTCreal, szDisplayLocation ;
            LatLng ltgPoint;
            SpdLevel curSpdLevel;
            // Reset per build, because both values carry state through the loop.
            nForwardListLength = 0;
            bIsLongPark = false;
            CUtil.logi("MMT", "map new done");
            JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;
            szRoutingLicense = JWorker.FragSelectedVehicleLicenseNo1;
            boolean bIsAccOnPath;
			boolean bIsValidPos;
            String subtitle = "";
            ListView oCtlPathList_rs = (ListView) findViewById(R.id.CtlPathList_rs);
            // Reads the shared array, which after a forward load also holds the appended
            // positions.
            JSONArray oVehiclePosArr = _oVehiclePosArr;
            
            if (JWorker.lsVehicleCfg != null) {
                for (DataStruct.VehicleCfg temp : JWorker.lsVehicleCfg) {
                    if (temp.Lic1.equals(JWorker.SelectedVehicleLicenseNo1)) {
                        subtitle = temp.Lic2;
                        break;
                    }
                }
            }
            if (!subtitle.equals("") && !subtitle.equals(" "))
                txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.RouteSearch));
            else
                txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + getString(R.string.RouteSearch));
            lblPathListHeader.setText(getString(R.string.PathListHeader) + (String) RouteStartEndTime());

            CUtil.logd("MMT", "_oVehiclePosArr size " + oVehiclePosArr.length());
            // A window with 2000 or more positions draws nothing and shows a toast. The path list
            // then stays empty and bIsRouted stays false.
            if (oVehiclePosArr.length() < 2000) {
                for (int i = 0; i < _oVehiclePosArr.length(); i++) {
                    JSONObject oVehicle = oVehiclePosArr.getJSONObject(i);
                    double dSpeed = oVehicle.getDouble("SpeedKmHr");
                    bIsAccOnPath = oVehicle.getBoolean("IsAccOn");
                    bIsValidPos = oVehicle.getBoolean("IsValidPos");
                    String szRegionName = oVehicle.getString("RegionName");
                    String szStreetName = oVehicle.getString("StreetName");
                    String szExBldgNo = oVehicle.getString("ExBldgNo");
                    // Joins the building number, the street and the region. Example: building
                    // "12", street "S", region "R" gives "12 S, R"; an empty building number gives
                    // "S, R".
                    szDisplayLocation = ( szExBldgNo.isEmpty()?"":(szExBldgNo+" ") ) + szStreetName + ", " + szRegionName;
                    // Shows the speed, followed by "/" and the maximum speed when HasMaxSpd is
                    // true.
                    String szDisplaySpeed = df.format(dSpeed) + 
                    		(oVehicle.getBoolean("HasMaxSpd")?("/"+df.format(oVehicle.getDouble("MaxSpeedKmHr"))):"");
                    String Direction = oVehicle.getString("Direction");
                    String TripList = oVehicle.getString("TripList");
                    // consecutive ACC-off points are collapsed into one
                    if (bIsAccOnPath)
                        bIsLongPark = false;
                    else if (bIsLongPark)
                        continue;
                    else {
                        bIsLongPark = true;
                    }
                    Calendar cPointTime = Calendar.getInstance();
                    // A fixed date is prefixed only so the formatter can parse the last eight
                    // characters (HH:mm:ss) of GpsDtTmUTC. After +8 hours, only the time from
                    // character 11 on is kept. Example: "...T01:15:30" becomes "09:15:30"; the
                    // date is dropped.
                    cPointTime.setTime(CUtil.DateTimeFormatter.parse("2013-07-30 "
                            + oVehicle.getString("GpsDtTmUTC").substring(oVehicle.getString("GpsDtTmUTC").length() - 8)));
                    cPointTime.add(Calendar.HOUR_OF_DAY, 8);
                    szGpsDtTmUTCreal = CUtil.DateTimeFormatter.format(cPointTime.getTime()).substring(11);
                    ltgPoint = new LatLng(oVehicle.getDouble("Latitude"), oVehicle.getDouble("Longitude"));
                    // Bands have exclusive upper bounds. Example: 29.9 is VERYSLOW, 30 is SLOW,
                    // 79.9 is MODERATE, 100 is VERYFAST.
                    if (dSpeed < 30.0) {
                        curSpdLevel = SpdLevel.VERYSLOW;
                    } else if (dSpeed < 50.0) {
                        curSpdLevel = SpdLevel.SLOW;
                    } else if (dSpeed < 80.0) {
                        curSpdLevel = SpdLevel.MODERATE;
                    } else if (dSpeed < 100.0) {
                        curSpdLevel = SpdLevel.FAST;
                    } else {
                        curSpdLevel = SpdLevel.VERYFAST;
                    }
                    oPathList.add(CreateItem(nForwardListLength, szGpsDtTmUTCreal, szDisplaySpeed, ltgPoint, curSpdLevel, bIsAccOnPath, bIsValidPos,
                            szRegionName, szStreetName, szDisplayLocation, Direction,TripList));
                    nForwardListLength++;
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.TooMuchData, Toast.LENGTH_SHORT).show();
            }
            // An empty position array skips markers, the list adapter and the polylines.
            if (_oVehiclePosArr.length() > 0) {
                if (oPathList.size() > 0) { // update success
                    bIsRouted = true;
                    clearMarkers();
                    // Clears both entries, so the start is always at index 0 and the end at index
                    // 1.
                    markerSEList.removeAll(markerSEList);
                    LatLng ltgStart = (LatLng) oPathList.get(0).get("ltgLocation");
                    markerSEList.add(createPointItem(ltgStart));
                    addMarker("MarkerType_START", markerSEList.get(0));
                    LatLng ltgEND = (LatLng) oPathList.get(oPathList.size() - 1).get("ltgLocation");
                    markerSEList.add(createPointItem(ltgEND));
                    addMarker("MarkerType_END", markerSEList.get(1));
                    try {
                        Location startLocation = new Location("startpoint");
                        startLocation.setLatitude(ltgStart.latitude);
                        startLocation.setLongitude(ltgStart.longitude);
                        Location endLocation = new Location("endpoint");
                        endLocation.setLatitude(ltgEND.latitude);
                        endLocation.setLongitude(ltgEND.longitude);

                        // The zoom comes from ZoomLevel applied to the straight-line distance in
                        // metres between the first and last kept points, and the camera centres on
                        // the start.
                        animateTo(ltgStart, ZoomLevel((int) startLocation.distanceTo(endLocation)));
                        CUtil.logd("MMT",
                                "distance: " + (int) startLocation.distanceTo(endLocation) + " zoomlevel: "
                                        + ZoomLevel((int) startLocation.distanceTo(endLocation)));
                    } catch (Exception e) {
                        CUtil.loge("MMT", "RouteMap Location Zoom");
                    }
                } else
                    CUtil.logi("MMT", "oPathList == 0");

                // Set Adapters
                RouteSearchListAdapter adapter1 = new RouteSearchListAdapter(getApplicationContext(), oPathList);
                oCtlPathList_rs.setAdapter(adapter1);

                // PrintRoute needs at least two points to form a line.
                if (oPathList.size() > 1)
                    PrintRoute(oPathList);
            } else{
                CUtil.logd("MMT", "length > 2000");
            }
        } catch (Exception ex) {
            CUtil.loge("MMT", "Route Map Exception: " + ex.getMessage());
        }
    }
    /**
     * Same build as RouteMap, but limited to positions start through end inclusive, as given by a
     * trip's indexes. The header uses those two positions' GPS times. Both indexes must lie inside
     * _oVehiclePosArr; otherwise the JSON lookup throws and the catch only logs.
     */
    private void RouteMapByIndex(final Integer start,final Integer end) {
        CUtil.logd("MMT", "RouteMap");
        try {

        	clearMap();
            oPathList = new ArrayList<Map<String, ?>>();
            bIsRouted = false;
            final SimpleAdapter adapter = new SimpleAdapter(this, oPathList, R.layout.listitem_routesearch, new String[] { "Speed",
                    "Time" }, new int[] { R.id.txtPointSpeed, R.id.txtPointTime });
            final ListView oCtlPathList_rs = (ListView) findViewById(R.id.CtlPathList_rs);
            oCtlPathList_rs.setAdapter(adapter);

            String szGpsDtTmUTCreal, szDisplayLocation;
            LatLng ltgPoint;
            SpdLevel curSpdLevel;
            nForwardListLength = 0;
            bIsLongPark = false;
            CUtil.logi("MMT", "map new done");
            JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;
            szRoutingLicense = JWorker.FragSelectedVehicleLicenseNo1;
            boolean bIsAccOnPath;
            String subtitle = "";
            boolean bIsValidPos;
            JSONArray oVehiclePosArr = _oVehiclePosArr;
            
            if (JWorker.lsVehicleCfg != null) {
                for (DataStruct.VehicleCfg temp : JWorker.lsVehicleCfg) {
                    if (temp.Lic1.equals(JWorker.SelectedVehicleLicenseNo1)) {
                        subtitle = temp.Lic2;
                        break;
                    }
                }
            }
            if (!subtitle.equals("") && !subtitle.equals(" "))
                txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.RouteSearch));
            else
                txtSubHeader.setText(JWorker.SelectedVehicleLicenseNo1 + " - " + getString(R.string.RouteSearch));
            // "T" is replaced by a space so the service timestamps match the formatter layout
            // before the +8-hour display shift.
            lblPathListHeader.setText(getString(R.string.PathListHeader)
                    + RouteStartEndTimeString(
                    		oVehiclePosArr.getJSONObject(start).getString("GpsDtTmUTC").replace("T", " ")
                    		,oVehiclePosArr.getJSONObject(end).getString("GpsDtTmUTC").replace("T", " ")
                    		));

            CUtil.logd("MMT", "_oVehiclePosArr size " + oVehiclePosArr.length());
            // The slice size is counted inclusively. Example: start 10 and end 2008 make 1999
            // positions, which is under the limit.
            if (end + 1 - start < 2000) {
                for (int i = start; i < end+1; i++) {
                    JSONObject oVehicle = oVehiclePosArr.getJSONObject(i);
                    double dSpeed = oVehicle.getDouble("SpeedKmHr");
                    bIsAccOnPath = oVehicle.getBoolean("IsAccOn");
                    bIsValidPos = oVehicle.getBoolean("IsValidPos");
                    String szRegionName = oVehicle.getString("RegionName");
                    String szStreetName = oVehicle.getString("StreetName");
                    String szExBldgNo = oVehicle.getString("ExBldgNo");
                    szDisplayLocation = ( szExBldgNo.isEmpty()?"":(szExBldgNo+" ") ) + szStreetName + ", " + szRegionName;

                    String szDisplaySpeed = df.format(dSpeed) + 
                    		(oVehicle.getBoolean("HasMaxSpd")?("/"+df.format(oVehicle.getDouble("MaxSpeedKmHr"))):"");
                    String Direction = oVehicle.getString("Direction");
                    String TripList = oVehicle.getString("TripList");

                    // As in RouteMap, only the first position of each ACC-off run is kept.
                    if (bIsAccOnPath)
                        bIsLongPark = false;
                    else if (bIsLongPark)
                        continue;
                    else {
                        bIsLongPark = true;
                    }
                    Calendar cPointTime = Calendar.getInstance();
                    cPointTime.setTime(CUtil.DateTimeFormatter.parse("2013-07-30 "
                            + oVehicle.getString("GpsDtTmUTC").substring(oVehicle.getString("GpsDtTmUTC").length() - 8)));
                    cPointTime.add(Calendar.HOUR_OF_DAY, 8);
                    szGpsDtTmUTCreal = CUtil.DateTimeFormatter.format(cPointTime.getTime()).substring(11);
                    ltgPoint = new LatLng(oVehicle.getDouble("Latitude"), oVehicle.getDouble("Longitude"));
                    if (dSpeed < 30.0) {
                        curSpdLevel = SpdLevel.VERYSLOW;
                    } else if (dSpeed < 50.0) {
                        curSpdLevel = SpdLevel.SLOW;
                    } else if (dSpeed < 80.0) {
                        curSpdLevel = SpdLevel.MODERATE;
                    } else if (dSpeed < 100.0) {
                        curSpdLevel = SpdLevel.FAST;
                    } else {
                        curSpdLevel = SpdLevel.VERYFAST;
                    }
                    oPathList
                            .add(CreateItem(nForwardListLength, szGpsDtTmUTCreal, szDisplaySpeed, ltgPoint, curSpdLevel, bIsAccOnPath,bIsValidPos, szRegionName, szStreetName, szDisplayLocation, Direction,TripList));
                    nForwardListLength++;
                }

            } else {
                Toast.makeText(getApplicationContext(), R.string.TooMuchData, Toast.LENGTH_SHORT).show();
            }
            if (_oVehiclePosArr.length() > 0) {
                if (oPathList.size() > 0) { // update success
                    bIsRouted = true;
                    clearMarkers();
                    markerSEList.removeAll(markerSEList);
                    LatLng ltgStart = (LatLng) oPathList.get(0).get("ltgLocation");
                    markerSEList.add(createPointItem(ltgStart));
                    addMarker("MarkerType_START", markerSEList.get(0));
                    LatLng ltgEND = (LatLng) oPathList.get(oPathList.size() - 1).get("ltgLocation");
                    markerSEList.add(createPointItem(ltgEND));
                    addMarker("MarkerType_END", markerSEList.get(1));
                    try {
                        Location startLocation = new Location("startpoint");
                        startLocation.setLatitude(ltgStart.latitude);
                        startLocation.setLongitude(ltgStart.longitude);
                        Location endLocation = new Location("endpoint");
                        endLocation.setLatitude(ltgEND.latitude);
                        endLocation.setLongitude(ltgEND.longitude);

                        animateTo(ltgStart, ZoomLevel((int) startLocation.distanceTo(endLocation)));
                        CUtil.logd("MMT",
                                "distance: " + (int) startLocation.distanceTo(endLocation) + " zoomlevel: "
                                        + ZoomLevel((int) startLocation.distanceTo(endLocation)));
                    } catch (Exception e) {
                        CUtil.loge("MMT", "RouteMap Location Zoom");
                    }
                } else
                    CUtil.logi("MMT", "oPathList == 0");

                // Set Adapters
                RouteSearchListAdapter adapter1 = new RouteSearchListAdapter(getApplicationContext(), oPathList);
                oCtlPathList_rs.setAdapter(adapter1);

                if (oPathList.size() > 1)
                    PrintRoute(oPathList);
            } else
                CUtil.logd("MMT", "length > 2000");
        } catch (Exception ex) {
            CUtil.loge("MMT", "Route Map Exception: " + ex.getMessage());
        }
    }
    
    
    /**
     * Packs one path point into a map. PrintRoute reads "Color" as a SpdLevel, markers and street
     * view read "ltgLocation" as a LatLng, the path click reads "bAccOn" and "szDisplayLocation",
     * and the list adapters show "Speed" and "Time".
     */
    public Map<String, ?> CreateItem(int i, String sztime, String szSpeed, LatLng latlng, SpdLevel spdLevel, boolean bIsAccOnPath,boolean bIsValidPos,
            String szRegionName, String szStreetName, String szDisplayLocation, String dBearing,String TripList) {
        Map<String, Object> oItem = new HashMap<String, Object>();
        oItem.put("No", i);
        oItem.put("Time", sztime);
        oItem.put("Speed", szSpeed);
        oItem.put("ltgLocation", latlng);
        oItem.put("Color", spdLevel);
        oItem.put("bAccOn", bIsAccOnPath);
        oItem.put("bIsValidPos", bIsValidPos);
        oItem.put("szRegionName", szRegionName);
        oItem.put("szStreetName", szStreetName);
        oItem.put("szDisplayLocation", szDisplayLocation);
        oItem.put("dBearing", dBearing);
        oItem.put("TripList",TripList);
        return oItem;
    }

    /**
     * Draws consecutive runs of the same speed level as one polyline each. Example: levels A, A, B
     * give the line p0–p1 in A's colour and p1–p2 in B's colour. The point where the level changes
     * ends one run and starts the next, so the lines join.
     */
    private void PrintRoute(ArrayList<Map<String, ?>> oPathList) {
        try {
            if (oPathList == null) {
                CUtil.loge("oPathList: null");
            } else {
                CUtil.logd("MMT", "Print Time Start");
                ArrayList<LatLng> pathSection = new ArrayList<LatLng>();
                // split the path into polylines wherever the speed level changes
                for (int i = 0; i < oPathList.size() - 1; i++) {
                    pathSection.add((LatLng) oPathList.get(i).get("ltgLocation"));
                    if (!oPathList.get(i).get("Color").equals(oPathList.get(i + 1).get("Color"))) {
                        addPolyLine(pathSection, GetColor((SpdLevel) oPathList.get(i).get("Color")));
                        pathSection = new ArrayList<LatLng>();
                        pathSection.add((LatLng) oPathList.get(i).get("ltgLocation"));
                    }
                }
                // The last point closes the final run, which takes the colour of the last point.
                pathSection.add((LatLng) oPathList.get(oPathList.size() - 1).get("ltgLocation"));
                addPolyLine(pathSection, GetColor((SpdLevel) oPathList.get(oPathList.size() - 1).get("Color")));
                CUtil.logd("MMT", "Print Time end");
            }
        } catch (Exception ex) {
            CUtil.loge("Printing Route: " + ex.getMessage());
        }
    }

    /**
     * All five levels have a case, so the -1 start value is never returned for a non-null level.
     */
    private int GetColor(SpdLevel spdLevel) {
        int curColor = -1;
        switch (spdLevel) {
        case VERYSLOW:
            curColor = Color.rgb(102, 51, 0);
            break;
        case SLOW:
            curColor = Color.rgb(58, 77, 243);
            break;
        case MODERATE:
            curColor = Color.rgb(48, 191, 0);
            break;
        case FAST:
            curColor = Color.rgb(255, 0, 255);
            break;
        case VERYFAST:
            curColor = Color.rgb(255, 0, 0);
            break;
        }
        return curColor;
    }

    /**
     * Shows or hides the path list panel, sliding up when shown and down, more slowly, when
     * hidden.
     */
    private void ShowPathList(final boolean IsShowPathList) {
        if (IsShowPathList) {
            PathListLayout.setVisibility(View.VISIBLE);
            PathListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
        } else {
            PathListLayout.setVisibility(View.INVISIBLE);
            PathListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
        }
    }

    /**
     * Resets the pick to the current date and time and updates both button labels. Because
     * startYear is then set, OK is enabled. A successful search calls it again to clear the last
     * pick.
     */
    public void setDefaultDtTm() {
        Calendar now = Calendar.getInstance();
        Button oBtnPickDate = (Button) findViewById(R.id.BtnPickDate_rs);
        Button oBtnPickTime = (Button) findViewById(R.id.BtnPickTime_rs);
        oBtnPickDate.setText("( " + getString(R.string.year) + " / " + getString(R.string.month) + " / " + getString(R.string.day) + " ) :  " + now.get(Calendar.YEAR) + " / "
                + (now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.DATE));
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
        startDay = now.get(Calendar.DATE);
        startHour = now.get(Calendar.HOUR_OF_DAY);
        startMinute = now.get(Calendar.MINUTE);
        // Hours and minutes below 10 get a leading zero. Example: 7:5 shows as "07:05".
        oBtnPickTime.setText((startHour / 10 == 0 ? ("0" + startHour) : startHour) + ":"
                + (startMinute / 10 == 0 ? ("0" + startMinute) : startMinute));
        if (startYear != -1)
            btnRouteOK.setEnabled(true);
    }

    /**
     * Takes a View so it can act as a click handler. The button stays disabled until the
     * fragment's onCreateDialog re-enables it, so a second tap before the dialog is built does
     * nothing.
     */
    public void showDatePickerDialog(View v) {
        Button oBtnDatePicker = (Button) findViewById(R.id.BtnPickDate_rs);
        oBtnDatePicker.setEnabled(false);
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v) {
        Button oBtnTimePicker = (Button) findViewById(R.id.BtnPickTime_rs);
        oBtnTimePicker.setEnabled(false);
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Time picker that opens on the stored start time, or on the current time if none is stored
     * yet. It writes the chosen time back into the shared static fields and the button label, in
     * 24-hour format.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            int hour;
            int minute;
            final Calendar c = Calendar.getInstance();
            if (startHour == -1) {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                hour = startHour;
                minute = startMinute;
            }
            Button oBtnTimePicker = (Button) getActivity().findViewById(R.id.BtnPickTime_rs);
            oBtnTimePicker.setEnabled(true);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Button oBtnPickTime = (Button) getActivity().findViewById(R.id.BtnPickTime_rs);
            startHour = hourOfDay;
            startMinute = minute;
            oBtnPickTime.setText((hourOfDay / 10 == 0 ? "0" + hourOfDay : hourOfDay) + ":"
                    + (minute / 10 == 0 ? "0" + minute : minute));
            // OK is enabled only once a date has also been picked.
            if (startYear != -1)
                btnRouteOK.setEnabled(true);
        }
    }

    /**
     * Date picker that opens on the stored start date, or on today if none is stored. It writes
     * the chosen date back into the shared static fields; the label shows the month plus one
     * because Calendar months are zero-based.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year;
            int month;
            int day;
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            if (startYear == -1) {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DATE);
            } else {
                year = startYear;
                month = startMonth;
                day = startDay;
            }
            Button oBtnDatePicker = (Button) getActivity().findViewById(R.id.BtnPickDate_rs);
            oBtnDatePicker.setEnabled(true);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Button oBtnPickDate = (Button) getActivity().findViewById(R.id.BtnPickDate_rs);
            oBtnPickDate.setText("( " + getString(R.string.year) + " / " + getString(R.string.month) + " / " + getString(R.string.day) + " ) :  " + year + " / " + (month + 1) + " / " + day);
            startYear = year;
            startMonth = month;
            startDay = day;
            if (startHour != -1)
                btnRouteOK.setEnabled(true);
        }
    }

    /**
     * Accepts the pick when its local start is not after the current time. The 8-hour shift is
     * applied only later, in the OK handler.
     */
    private boolean CheckStartEndDT() {
        final Calendar start = Calendar.getInstance();
        final Calendar slimit = Calendar.getInstance();
        start.set(startYear, startMonth, startDay, startHour, startMinute, 0);
        slimit.setTime(new Date());
        return (start.after(slimit) ? false : true);
    }

    /**
     * Called when a list row is chosen. Selecting a vehicle opens the route setup panel for it;
     * otherwise only the header is refreshed.
     */
    @Override
    public void onFragSelected(boolean IsVehSelected) {
        updateSubSection();
        if(!bIsRouting)
            hideSubSection();
        if (IsVehSelected) {
            final RelativeLayout oCtlRouteSetup = (RelativeLayout) findViewById(R.id.CtlRouteSetup_rs);
            oCtlRouteSetup.setVisibility(View.VISIBLE);
            oCtlRouteSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
            UpdateUI();
        } else {
            setHeader();
        }
    }

    @Override
    public void onFragLongPress(String szLicenseNo, String szDriverName, String szPhoneNumber) {
    }

    @Override
    public void onVehicleSearch() {
        setHeader();
    }
    
    /**
     * Fetches positions for szStartDateTime–szEndDateTime, with spaces turned into "T", for the
     * selected vehicle ID. The route and trip codes replace _oVehiclePosArr; the period code
     * appends to it. It returns false only when the service returns null.
     */
    @Override
    public boolean RequestWebService() throws Exception {
        boolean result = false;

        if (doProcess == doProcess_RouteSearch || doProcess == doProcess_RouteSearchTrip) {
            if (_oVehiclePosArr != null) {
                // The old length is recorded before the array is replaced.
                previousRouteListlenght = _oVehiclePosArr.length();
                _oVehiclePosArr_pre = _oVehiclePosArr;
            }

            String s = szStartDateTime.replace(' ', 'T');
            String e = szEndDateTime.replace(' ', 'T');
            int i = JWorker.SelectedVehicleID;
            JSONObject oResult = JWorker.WebService.LocationHistorySimpleWithBldg(i, s, e);
            if (oResult != null) {
                _oVehiclePosArr = oResult.getJSONArray("GtPosSimple");
                result = _oVehiclePosArr == null ? false : true;
            }
        } else if (doProcess == doProcess_RouteSearchPeriod) {
            // The length before appending is the offset of the first new position. onProgressSucc
            // adds it to the new trip indexes.
            if (_oVehiclePosArr != null) {
                previousRouteListlenght = _oVehiclePosArr.length();
            }
            String s = szStartDateTime.replace(' ', 'T');
            String e = szEndDateTime.replace(' ', 'T');
            int i = JWorker.SelectedVehicleID;
            JSONObject oResult = JWorker.WebService.LocationHistorySimpleWithBldg(i, s, e);
            if (oResult != null) {
                _oVehiclePosArr_result = oResult.getJSONArray("GtPosSimple");
                int length = _oVehiclePosArr_result.length();
                // append the next period to the already loaded positions
                for (int j = 0; j < length; j++) {
                    _oVehiclePosArr.put(_oVehiclePosArr_result.getJSONObject(j));
                }
                result = _oVehiclePosArr == null ? false : true;
            }
        } else
            CUtil.loge("unknown doProcess: " + doProcess);
        return result;
    }
    
    /**
     * Runs after a successful load. The route-search code rebuilds TripData from the "TripList"
     * string of the last position, then routes the whole window. The period and trip codes append
     * offset trip rows instead of rebuilding.
     */
    @Override
	public void onProgressSucc(int doProcess_done) {
		RelativeLayout oCtlRouteSetup = (RelativeLayout) findViewById(R.id.CtlRouteSetup_rs);
		Button oBtnStartDate = (Button) findViewById(R.id.BtnPickDate_rs);
		Button oBtnStartTime = (Button) findViewById(R.id.BtnPickTime_rs);
		switch (doProcess_done) {
		case 1002:
		case GeneralService.doProcess_RTPD:
			BindFrag();
			UpdateUI();
			break;
		case doProcess_RouteSearch:
			Boolean isValid = true;
			CtlTripList_rs.setVisibility(View.INVISIBLE);
			try {
				TripData = new ArrayList<String[]>();
				TripSpinner = new ArrayList<HashMap<String, String>>();
				// "TripList" is read only from the last position. Trips are separated by ";" and
				// their fields by "-".
				String[] TempSplitString = _oVehiclePosArr.getJSONObject(_oVehiclePosArr.length() - 1).getString("TripList").split(";");
				int lenght = TempSplitString.length;

				// An empty TripList splits into one empty string, which means no trips.
				if (lenght != 0 && TempSplitString[0].equals("")) {

				} else {
					for (int i = 0; i < lenght; i++) {
						String[] TempSplitSplitString = TempSplitString[i].split("-");
						// A trip with fewer than four fields marks the load as invalid.
						if (TempSplitSplitString.length < 4) {
							// Bad data need reload
							isValid = false;
							TripData.add(TempSplitSplitString);
							break;
						}
						TripData.add(TempSplitSplitString);
					}
				}
			}
			catch (Exception e) {
				TripData = new ArrayList<String[]>();
			}

			// An invalid trip list skips drawing and requests the same search again, through the
			// branch below.
			if (isValid) {
				if (oCtlRouteSetup.getVisibility() == View.VISIBLE) {
					oCtlRouteSetup.setVisibility(View.INVISIBLE);

					// The setup panel closes, and the pick resets to now for the next search.
					setDefaultDtTm();
				}
				bIsRouting = true;
				bIsTripRoute = false;
				bIsTripList = false;
				RouteMap();
				UpdateUI();
			}
			else {
				requestLoadProcess(doProcess_RouteSearch, R.string.LoadingVehicle);
			}
			break;
		case doProcess_RouteSearchTrip:
		case doProcess_RouteSearchPeriod:
			CtlTripList_rs.setVisibility(View.INVISIBLE);
			try {
				TripSpinner = new ArrayList<HashMap<String, String>>();
				String[] TempSplitString = _oVehiclePosArr.getJSONObject(_oVehiclePosArr.length() - 1)
						.getString("TripList").split(";");
				int lenght = TempSplitString.length;
				// Unlike the first load, TripData is not cleared here, so trips from each Forward
				// window accumulate. An empty TripList gives one empty entry and adds no trip.
				if (lenght > 0 && !TempSplitString[0].equals("")) {
					// shift the trip indexes past the positions loaded before
					for (int i = 0; i < lenght; i++) {
						String[] TempSplitSplitString = TempSplitString[i].split("-");

						// Example: with previousRouteListlenght 120, a field "A|B|5" becomes
						// "A|B|125". It then indexes the merged position array.
						String[] tempArray1 = TempSplitSplitString[0].replace("|", "T").split("T");
						String[] tempArray2 = TempSplitSplitString[1].replace("|", "T").split("T");
						String[] newArray = { tempArray1[0] + "|" + tempArray1[1] + "|"
								+ (Integer.parseInt(tempArray1[2]) + previousRouteListlenght),
								tempArray2[0] + "|" + tempArray2[1] + "|"
										+ (Integer.parseInt(tempArray2[2]) + previousRouteListlenght),
								TempSplitSplitString[2], TempSplitSplitString[3] };

						TripData.add(newArray);
					}
				}
			}
			catch (Exception e) {
				TripData = new ArrayList<String[]>();
			}
			// Same finishing steps as a fresh search: close the setup panel, switch to the route
			// view, and redraw the whole merged path.
			if (oCtlRouteSetup.getVisibility() == View.VISIBLE) {
				oCtlRouteSetup.setVisibility(View.INVISIBLE);
				setDefaultDtTm();
			}
			bIsRouting = true;
			bIsTripRoute = false;
			bIsTripList = false;
			RouteMap();
			UpdateUI();
			break;
		default:
			CUtil.loge("unknown doProcess: " + doProcess);
			break;
		}
	}
    
    /**
     * A load that returns no data shows the no-data toast and re-enables OK, which the OK handler
     * had disabled.
     */
    @Override
    protected void onProgressFail(int doProcess_done) {
        switch (doProcess_done) {
        case doProcess_RouteSearch:
        case doProcess_RouteSearchTrip:
        case doProcess_RouteSearchPeriod:
            Toast.makeText(getApplicationContext(), R.string.ErrPeriodNoData, Toast.LENGTH_SHORT).show();
            btnRouteOK.setEnabled(true);
            UpdateUI();
            break;
        default:
            CUtil.loge("unknown doProcess: " + doProcess);
        }
    }
    /**
     * A load that threw shows the connection toast and re-enables OK.
     */
    @Override
    protected void onProgressExcp(int doProcess_done) {
        switch (doProcess_done) {
        case doProcess_RouteSearch:
        case doProcess_RouteSearchTrip:
            Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
            btnRouteOK.setEnabled(true);
            UpdateUI();
            break;
        default:
            CUtil.loge("unknown doProcess: " + doProcess);
        }
    }
    
    /**
     * Syncs the buttons and panels with the current state. An open setup panel hides the action
     * buttons. The route view enables route, forward and trip and shows the path list. The vehicle
     * view disables them and shows the vehicle list with a hint toast. Street view is hidden on
     * every call until a point is tapped.
     */
    public void UpdateUI() {
        try {
            final RelativeLayout.LayoutParams mapLayoutparams = (RelativeLayout.LayoutParams) mapLayout_rs.getLayoutParams();
            setStreetViewButtonVisible(false);
            if (oCtlRouteSetup.getVisibility() == View.VISIBLE) {
                btnRefresh.setVisibility(View.INVISIBLE);
                btnForward.setVisibility(View.INVISIBLE);
                btnFurtherRoute.setVisibility(View.INVISIBLE);
                btnXList.setVisibility(View.INVISIBLE);
                txtVehicleLicense_Rsetup.setText(JWorker.FragSelectedVehicleLicenseNo1);
                txtVehicleLicense_RTsetup_rs.setText(JWorker.FragSelectedVehicleLicenseNo1);
            } else {
                btnRefresh.setVisibility(View.VISIBLE);
                btnRefresh.setEnabled(true);
                btnFurtherRoute.setVisibility(View.VISIBLE);
                btnForward.setVisibility(View.VISIBLE);
                
                btnXList.setVisibility(View.VISIBLE);
                if (bIsRouting) {

                    btnFurtherRoute.setBackgroundResource(R.drawable.buttonroutemap);
                    btnFurtherRoute.setEnabled(true);
                    btnForward.setBackgroundResource(R.drawable.buttonforward);
                    btnForward.setEnabled(true);
                    btnTrip.setEnabled(true);
                    imglblSpeedColor.setVisibility(View.VISIBLE);
                    // The same zero-bottom-margin test used in OnbtnHideListClicked decides
                    // whether the panel must be brought in with showMap(false) or only made
                    // visible.
                    if (mapLayoutparams.bottomMargin == 0) {
                        showMap(false);
                        ShowPathList(true);
                    } else {
                        PathListLayout.setVisibility(View.VISIBLE);
                    }
                    ListFragLayout.setVisibility(View.INVISIBLE);
                } else {
                    btnFurtherRoute.setBackgroundResource(R.drawable.buttonroutemapoff);
                    btnFurtherRoute.setEnabled(false);
                    btnForward.setBackgroundResource(R.drawable.buttonforwardoff);
                    btnForward.setEnabled(false);
                    btnTrip.setEnabled(false);
                    imglblSpeedColor.setVisibility(View.INVISIBLE);

                    if (mapLayoutparams.bottomMargin == 0) {
                        showMap(false);
                        showVehList(true);
                    } else {
                        ListFragLayout.setVisibility(View.VISIBLE);
                    }
                    PathListLayout.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), getString(R.string.SelectVehicleforRoute), Toast.LENGTH_SHORT).show();
                }

                if (!bIsRouting)
                	hideSubSection();
                else
                	showSubSection(false);
            }
        } catch (Exception ex) {
            CUtil.loge("MMT", "UpdateUI exception: " + ex.getMessage());
        }
    }

    /**
     * Toggles between map and list. The list shown is the path list while routing and the vehicle
     * list otherwise.
     */
    @Override
    public void OnbtnHideListClicked() {    	
        final RelativeLayout.LayoutParams mapLayoutparams = (RelativeLayout.LayoutParams) mapLayout_rs.getLayoutParams();
        if (mapLayoutparams.bottomMargin == 0) {
            showMap(false);
            if (bIsRouting)
                ShowPathList(true);
            else
            	showVehList(true);
        } else {
            showMap(true);
            if (bIsRouting)
                ShowPathList(false);
            else
                showVehList(false);
        }
    }

    /**
     * Returns null until a path point has been tapped, because ltgPathPoint is null until then.
     */
    @Override
    public Location GetStreetViewLocation() {
        Location StrtLoc = new Location("");
        try{
    	StrtLoc.setLatitude(ltgPathPoint.latitude);
    	StrtLoc.setLongitude(ltgPathPoint.longitude);
        }catch(Exception e){
        	StrtLoc=null;
        }
        return StrtLoc;
    }

    /**
     * While routing, reloads the current window as a fresh search; otherwise reloads the vehicle
     * list.
     */
    @Override
    public void OnRefreshButtonClicked() {
        bIsForward = false;
        if (bIsRouting) {
            btnForward.setEnabled(false);
            btnTrip.setEnabled(false);
            requestLoadProcess(doProcess_RouteSearch, R.string.LoadingRoute);
        } else
            LoadFrag();
    }

    @Override
    public int GetHeaderId() {
        return R.id.txtHearder_rs;
    }

    @Override
    public int GetSubHeaderId() {
        return R.id.txtHeader_Vicrs;
    }

    @Override
    public int ShowLocalMapLayoutId() {
        return R.id.mapLayout_rs;
    }

    @Override
    public void OnConfigurationUpdated(int actionFlag) {
        if ((actionFlag & 1) > 0) {// map changed require restart
            onSwitchMap();
            return;
        }
        BindFrag();
    }

    /**
     * Info windows are built from the marker title. START and END get a label followed by four
     * null entries. The route-point marker shows the details of oPathList at selectedPos, which
     * the path-list click sets before adding that marker.
     */
    @Override
    protected void onInitialGgMap() {
        GgMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                final String title = marker.getTitle();
                List<String> content = new ArrayList<String>();
                if (title.equals("MarkerType_START")) {
                    content.add("START");
                    content.add(null);
                    content.add(null);
                    content.add(null);
                    content.add(null);
                } else if (title.equals("MarkerType_END")) {
                    content.add("END");
                    content.add(null);
                    content.add(null);
                    content.add(null);
                    content.add(null);
                } else if (title.equals("MarkerType_RouteSearchPOINT")) {
                    final Map<String, ?> sPoint = oPathList.get(selectedPos);
                    content = BaseMap.createRoutePointMarkerWindowList(getApplicationContext(), sPoint);
                }

                View markerWindow = BaseMap.createMarkerWindow(getApplicationContext(), content);
                return markerWindow;
            }

        });
    }

    /**
     * Restarts this activity after a map switch, then closes the current instance.
     */
    @Override
    protected void onSwitchMapSucc() {
        final Intent intent = new Intent(this, RouteSearchActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Formats the query window for display. Both ends get +8 hours; the start keeps its date and
     * the end keeps only the time part from character 11. Example: 02:00–02:30 shows as "( <date>
     * 10:00:00 ~ 10:30:00 )". A parse failure gives an empty string.
     */
    private String RouteStartEndTime() {
        String szRouteStartEndTime;
        try {
            Calendar cStart = Calendar.getInstance();
            cStart.setTime(CUtil.DateTimeFormatter.parse(szStartDateTime));
            cStart.add(Calendar.HOUR_OF_DAY, 8);
            final String szLocalStartDT = CUtil.DateTimeFormatter.format(cStart.getTime());
            cStart.setTime(CUtil.DateTimeFormatter.parse(szEndDateTime));
            cStart.add(Calendar.HOUR_OF_DAY, 8);
            final String szLocalEndDT = CUtil.DateTimeFormatter.format(cStart.getTime());
            szRouteStartEndTime = "( " + szLocalStartDT + " ~ " + szLocalEndDT.substring(11) + " )";
        } catch (Exception ex) {
            CUtil.loge("RouteStartEndTime: " + ex.getMessage());
            szRouteStartEndTime = "";
        }
        return szRouteStartEndTime;
    }
    
    /**
     * Same formatting as RouteStartEndTime, but for the two given timestamps, which must already
     * use the formatter's space-separated layout.
     */
    private String RouteStartEndTimeString(String start,String end) {
        String szRouteStartEndTime;
        try {
            Calendar cStart = Calendar.getInstance();
            cStart.setTime(CUtil.DateTimeFormatter.parse(start));
            cStart.add(Calendar.HOUR_OF_DAY, 8);
            final String szLocalStartDT = CUtil.DateTimeFormatter.format(cStart.getTime());
            cStart.setTime(CUtil.DateTimeFormatter.parse(end));
            cStart.add(Calendar.HOUR_OF_DAY, 8);
            final String szLocalEndDT = CUtil.DateTimeFormatter.format(cStart.getTime());
            szRouteStartEndTime = "( " + szLocalStartDT + " ~ " + szLocalEndDT.substring(11) + " )";
        } catch (Exception ex) {
            CUtil.loge("RouteStartEndTime: " + ex.getMessage());
            szRouteStartEndTime = "";
        }
        return szRouteStartEndTime;
    }

	@Override
	public void ClickSearch(RadioButton rbtnSearchVehicle,
			EditText txtVehicleSearchLicense, Dialog dialog) {
	}
	
    /**
     * With the Trip filter, the trip setup panel is toggled, but only while a route is shown. With
     * the AllVehicle filter, and when the base class does not consume it, the same undo chain as
     * onBackPressed runs; a group or zone list here goes back only when not already section-only.
     * The base filter binding always runs last.
     */
    @Override
    protected void BindFromFilter() {
    	if(JWorker.listFilter==DataStruct.EListFilter.Trip){
    		if(bIsRouting){
				if (CtlRouteTripSetup_rs.getVisibility() != View.VISIBLE) {
					CtlRouteTripSetup_rs.setVisibility(View.VISIBLE);
					CtlRouteTripSetup_rs.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
				} else {
					CtlRouteTripSetup_rs.setVisibility(View.GONE);
				}
    		}
    	}
    	else if (JWorker.listFilter == DataStruct.EListFilter.AllVehicle && !super.onBaseBackPressed()) {
            if (CtlRouteTripSetup_rs.getVisibility() == View.VISIBLE) {
                CtlRouteTripSetup_rs.setVisibility(View.INVISIBLE);
                CtlRouteTripSetup_rs.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this, R.anim.translatedown));
            } else if (oCtlRouteSetup.getVisibility() == View.VISIBLE) {
                oCtlRouteSetup.setVisibility(View.INVISIBLE);
                oCtlRouteSetup.setAnimation(AnimationUtils.loadAnimation(RouteSearchActivity.this, R.anim.translatedown));
                UpdateUI();
            } else if (bIsTripRoute) {
                CtlTripList_rs.setVisibility(View.VISIBLE);
                bIsTripRoute = false;
            } else if (bIsTripList) {
                CtlTripList_rs.setVisibility(View.INVISIBLE);
                RouteMap();
                bIsTripList = false;

            } else if (isVehicleSearch()) {
                JWorker.setListPosition(0);
                setVehicleSearch();
                BindFrag();
                setHeader();
                UpdateUI();
            } else if (bIsRouting) {
                bIsRouting = false;
                UpdateUI();
            } else if ((JWorker.isGroupSection() || JWorker.isZoneSection()) && !JWorker.bIsSectionOnly) {
                JWorker.setListPosition(0);
                JWorker.bIsSectionOnly = true;
                updateSubSection();
                setHeader();
                try {
                    BindFrag();
                } catch (Exception ex) {
                    CUtil.loge("Back to GROUP SECTION: " + ex.getMessage());
                }
            }
        }   
        // Runs for every filter value, after the route-specific handling above.
        super.BindFromFilter();
    }
}
