/*
 * Runs a group event enquiry: the user picks a date within the last 30 days, an event type (idle
 * tracking or zone in/out) and either one vehicle group or all vehicles, and the matching rows
 * come back as a JSON array. A search click fills the parameter fields and calls
 * requestLoadProcess; RequestWebService fills _oEventResultArr, and onProgressSucc hands it to
 * BindMasterList. BindMasterList splits the rows into one master item per vehicle, filed under a
 * section key that is either the licence's first character or the vehicle's group name. Tapping a
 * master row binds that vehicle's event rows to the detail list, and tapping a detail row puts a
 * marker with a three-line info window on the map. Zone names and IDs load on a background thread
 * at creation and reach the zone spinner through a Handler and JWorker's shared lists. The date
 * lives in static fields so that the static date picker fragment can write it and the search can
 * read it.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupEventEnquiryActivity extends BaseNavigationBar {

    //UI
    private static Button btnGroupEventSearch;
    /**
     * Holds -1 until a date is picked, and onProgressSucc sets it back to -1 after each successful
     * search, so the picker then opens on today again. The three date fields are static because
     * DatePickerFragment is a static class with no reference to this activity; startMonth is
     * zero-based, as Calendar uses it.
     */
    private static int startYear = -1;
    private static int startMonth = 0;
    private static int startDay = 0;
    private RelativeLayout MasterListLayout;
    private RelativeLayout DetailListLayout;
    private ListView lstMasterList;
    private ListView lstDetailList;
    private RelativeLayout ctlGroupEventSetup;
    private TextView txtHearder_gee;
    private TextView lblResultListHeaderResultTypeParam_ee;
    private RelativeLayout mapLayout_gee;
    private ImageButton btnXList_gee;
    protected GoogleMap map_gee;

    /**
     * Stays null until the event type spinner reports a selection; the search click falls back to
     * idle tracking in that case.
     */
    private Action_GroupEventType curEventType = null;
    /**
     * Written by CheckStartEndDT in yyyy-MM-dd form and passed to both web service calls.
     */
    private String szEventDate = "";
    private SimpleDateFormat DateTimeFormatterYMD = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set from JWorker.ArrLstUserGroupName when a group is chosen, and set to 0 for the
     * all-vehicles choice and on every change of the section radio.
     */
    private long nVehicleGroupID = 0;
    private int nIdleRangeParam = 0;
    private int nIdleTimeParam = 0;
    private boolean bEngineOnParam = false;
    /**
     * 1 for a common zone and 2 for a user zone, the same codes the zone loader passes to
     * ZoneDetails for each list.
     */
    private int nZIObyZoneTypeParam = 0;
    private long lZIOZoneIDParam = 0;
    private String SelectedZoneName = "";
    protected boolean bIsSatellite = false;
    /**
     * Taken from the section radio at search time: true for any choice other than the group radio.
     */
    private boolean bIsAllEnquiry = false;
    /**
     * True when the all-vehicles sort spinner is at position 1. BindMasterList then files vehicles
     * by group name instead of by the licence's first character.
     */
    private boolean bIsSortByGroup = false;
    /**
     * True while the master list shows only group names. A group tap clears it to show that
     * group's vehicles, and back sets it again.
     */
    private boolean bIsSectionOnly = false;
    /**
     * Set by a tap on the group-name list, from the keys sorted in the same order
     * CreateMasterAdaptors uses. Both the vehicle list build and the header read it.
     */
    private Object SelectedGroupName = null;
    private String SelectedVehicleLicense = "";

    /**
     * Index into SelectedVehDetail of the tapped detail row. The info window and street view read
     * it, so it must be set before showInfoWindow is called.
     */
    private int SelectedDetailIndex = 0;

    //Variable
    private JSONArray _oEventResultArr = null;
    private ArrayList<Map<String, ?>> arylstResultList = null;
    /**
     * Maps each section key to its master items. Each item holds LicenseNo, Count and Detail, as
     * built by CreateMasterItem. Every reader sorts the keys, so the insertion order of this
     * LinkedHashMap does not decide the display order.
     */
    private Map<String, List<Map<String, ?>>> oSectionedVehicleList = null;
    /**
     * The Detail list of the tapped vehicle: one CreateDetailItem map per event row.
     */
    private ArrayList<Map<String, ?>> SelectedVehDetail = null;
    private int CurEventPos = 0;
    private Date _oLastUpdateDT = new Date();
    /**
     * Becomes true after the first successful search. From then on, back can hide the setup panel
     * instead of leaving the screen.
     */
    private boolean bHasResult = false;
    /**
     * The single event marker on the map; it is removed before the next one is added.
     */
    private Marker EventLocationMarker = null;
    /**
     * The detail row painted as selected; it is painted white again when another row is tapped.
     */
    private View LastDetailListSelectedItemView = null;

    // Zone
    private ProgressDialog _oZoneProgressDialog = null;
    /**
     * Used as the what codes for the zone loader's messages. SUCCESS is also the process code
     * passed to requestLoadProcess.
     */
    protected final int SUCCESS = 0;
    protected final int FAIL = 1;
    protected final int EXCEPTION = 2;

    @Override
    public ActivityName getActivityName() {
        return ActivityName.GroupEventEnquiry;
    }

    /**
     * Picked from the event type spinner position. It decides which web service call is made and
     * which JSON field (Idle or Type) becomes EventTypeResult.
     */
    enum Action_GroupEventType {
        Action_IdleTracking,
        Action_ZoneInOut,
    }

    /**
     * Builds the page definition for the base navigation bar: five sections all switched on,
     * ActivityName.RealTimeList as the page name, and both trailing flags false.
     */
    @Override
    public DataStruct.PageDefinition getPage() {
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);
        lsPageSection.add(true);
        return new DataStruct.PageDefinition(ActivityName.RealTimeList, lsPageSection, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_groupeventenquiry);

            MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.GgMap));

            //Bind Layout UI
            ctlGroupEventSetup = (RelativeLayout) this.findViewById(R.id.ctlGroupEventSetup);
            mapLayout_gee = (RelativeLayout) this.findViewById(R.id.mapLayout_gee);
            MasterListLayout = (RelativeLayout) this.findViewById(R.id.MasterListLayout);
            DetailListLayout = (RelativeLayout) this.findViewById(R.id.DetailListLayout);
            btnGroupEventSearch = (Button) this.findViewById(R.id.btnGroupEventSearch);
            lstMasterList = (ListView) this.findViewById(R.id.lstMasterList);
            lstDetailList = (ListView) this.findViewById(R.id.lstDetailList);

            //Bind Functional UI
            final ImageButton btnSatelliteView = (ImageButton) this.findViewById(R.id.btnSatelliteView_gee);
            final ImageButton btnStreetView = (ImageButton) this.findViewById(R.id.btnStreetView_gee);

            final RadioGroup RadGrpSection = (RadioGroup) this.findViewById(R.id.RadGrpSection);
            final RadioButton rabtnGroup = (RadioButton) this.findViewById(R.id.rabtnGroup);
            final Spinner sprSectionParam = (Spinner) this.findViewById(R.id.sprSectionParam);
            final Spinner sprGroupEventType = (Spinner) this.findViewById(R.id.sprGroupEventType);
            final RadioGroup RadGrpZoneType = (RadioGroup) findViewById(R.id.RadGrpZoneType_gee);

            // Without vehicle groups, only the all-vehicles radio can be chosen.
            if (!JWorker.mUserCfg.hasVehGroup) {
                rabtnGroup.setEnabled(false);
            }

            // Street view stays hidden until a detail row is tapped, because it needs
            // SelectedVehDetail and SelectedDetailIndex.
            btnStreetView.setVisibility(View.INVISIBLE);
            // Because getInfoWindow returns a full view, the map uses it as the whole window
            // frame. getInfoContents returns null, so when getInfoWindow also returns null the map
            // draws its default window.
            final GoogleMap.InfoWindowAdapter oInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
                // Use default InfoWindow frame
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoWindow(Marker marker) {
                    try {
                        View view = getLayoutInflater().inflate(R.layout.infowindow_threeline, null);
                        TextView FirstLine = (TextView) view.findViewById(R.id.txtFirstLine_3);
                        TextView SecondLine = (TextView) view.findViewById(R.id.txtSecondLine_3);
                        TextView ThirdLine = (TextView) view.findViewById(R.id.txtThirdLine_3);

                        // The marker argument is ignored: the lines come from the detail row at
                        // SelectedDetailIndex, which the detail click sets before calling
                        // showInfoWindow.
                        String szFirstLine = (String) SelectedVehDetail.get(SelectedDetailIndex).get("Time");
                        String szSecondLine = (String) SelectedVehDetail.get(SelectedDetailIndex).get("Street");


                        String szThirdLine = "";

                        switch (curEventType) {
                            //IdleTracking
                            case Action_IdleTracking:
                                szThirdLine = getString(R.string.EventResultIdle) + ": " + SelectedVehDetail.get(SelectedDetailIndex).get("EventTypeResult");
                                break;
                            case Action_ZoneInOut:
                                // Any EventTypeResult other than "In Zone" (case ignored) is shown
                                // with the out-zone label.
                                szThirdLine = getString(R.string.EventResultType) + ": " + (SelectedVehDetail.get(SelectedDetailIndex).get("EventTypeResult").toString().equalsIgnoreCase("In Zone") ? getString(R.string.InZone) : getString(R.string.OutZone));
                                break;
                        }

                        FirstLine.setText(szFirstLine);

                        SecondLine.setText(szSecondLine);

                        ThirdLine.setText(szThirdLine);
                        return view;
                    } catch (Exception ex) {
                        // Falling through to return null after a failure lets the map show its
                        // default window instead of this layout.
                        CUtil.loge("infowindow exception: " + ex.getMessage());
                    }
                    return null;
                }
            };
            // The map is used only once getMapAsync has delivered it.
            try {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map_gee = googleMap;
                        // The camera starts on AppCfg.DEFAULT_LatLng at zoom 10 until an event is
                        // shown at zoom 15.
                        map_gee.moveCamera(CameraUpdateFactory.newLatLngZoom(AppCfg.DEFAULT_LatLng, 10));
                        map_gee.setInfoWindowAdapter(oInfoWindowAdapter);
                    }
                });
            } catch (Exception e) {
                // Returning here skips every listener registered below and LoadZoneDetails, so the
                // screen only shows the no-map dialog.
                Toast.makeText(getApplicationContext(), getString(R.string.ErrNoMap), Toast.LENGTH_SHORT).show();
                JWorker.bHasGoogleMap = false;
                NoMapDialog();
                return;
            }


            // The group radio fills the section spinner with sorted group names; any other radio
            // fills it with the sort options. The group ID is cleared because the spinner's
            // contents change under it.
            RadGrpSection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == rabtnGroup.getId()) {
                            UpdateEventSection(false);
                        } else {
                            UpdateEventSection(true);
                        }
                        nVehicleGroupID = 0;
                    } catch (Exception e1) {
                        CUtil.loge("MMT", "RadGrp Exce");
                    }
                }
            });

            // Positions 0 and 1 must match the order of the event type spinner's entries. The zone
            // in/out choice also rebuilds the zone name spinner from the current zone lists.
            sprGroupEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // An item was selected. You can retrieve the selected item using
                    // parent.getItemAtPosition(pos)
                    switch (pos) {
                        //IdleTracking
                        case 0:
                            curEventType = Action_GroupEventType.Action_IdleTracking;
                            break;
                        //ZoneInOut
                        case 1:
                            curEventType = Action_GroupEventType.Action_ZoneInOut;
                            UpdateRadioGroupUI();
                            break;
                    }
                    UpdateGroupEventTypeUI();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            // Switching between common and user zones swaps the zone name spinner to the matching
            // name list.
            RadGrpZoneType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        UpdateRadioGroupUI();
                    } catch (Exception e1) {
                        CUtil.loge("MMT", "RadGrp Exce");
                    }
                }
            });

            btnGroupEventSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // When button is not enabled means no date selected,not go search every time!
                        btnGroupEventSearch.setEnabled(false);
                        // On failure, setEnabled(true) is never reached, so the button stays
                        // disabled until onDateSet runs for a new date.
                        if (CheckStartEndDT()) {
                            bIsAllEnquiry = RadGrpSection.getCheckedRadioButtonId() != rabtnGroup.getId();
                            if (!bIsAllEnquiry) {
                                // The group is found by comparing the spinner's text with each
                                // key's toString. If no key matches, nVehicleGroupID keeps its
                                // previous value.
                                for (Object Group : JWorker.ArrLstUserGroupName.keySet()) {
                                    if (sprSectionParam.getSelectedItem().equals(Group.toString())) {
                                        nVehicleGroupID = JWorker.ArrLstUserGroupName.get(Group);
                                        break;
                                    }
                                }
                                bIsSectionOnly = bIsSortByGroup = false;
                            } else {
                                nVehicleGroupID = 0;
                                // Sort position 1 means by group, and the master list then opens
                                // on the group-name list (bIsSectionOnly). Position 0 gives letter
                                // sections.
                                bIsSortByGroup = sprSectionParam.getSelectedItemPosition() == 1;
                                bIsSectionOnly = bIsSortByGroup;
                            }


                            if (curEventType == null) {
                                curEventType = Action_GroupEventType.Action_IdleTracking;
                            }

                            boolean bIsZoneOK = true;
                            switch (curEventType) {
                                case Action_IdleTracking:
                                    Spinner sprITEIdleRange = (Spinner) findViewById(R.id.sprITEIdleRange_gee);
                                    Spinner sprITEIdleDuration = (Spinner) findViewById(R.id.sprITEIdleDuration_gee);
                                    CheckBox chbDisplayAccOnOnly = (CheckBox) findViewById(R.id.chbDisplayAccOnOnly_gee);

                                    // The spinner entries are parsed as integers. A non-numeric
                                    // entry throws, the catch below logs it, and the button stays
                                    // disabled.
                                    nIdleRangeParam = Integer.parseInt(sprITEIdleRange.getSelectedItem().toString());
                                    nIdleTimeParam = Integer.parseInt(sprITEIdleDuration.getSelectedItem().toString());
                                    bEngineOnParam = chbDisplayAccOnOnly.isChecked();
                                    break;

                                case Action_ZoneInOut:
                                    Spinner sprZIOZoneName = (Spinner) findViewById(R.id.sprZIOZoneName_gee);
                                    RadioButton RadBtnCommonZone = (RadioButton) findViewById(R.id.RadBtnCommonZone_gee);

                                    SelectedZoneName = sprZIOZoneName.getSelectedItem().toString();

                                    // The placeholder entry means no zone exists for the chosen
                                    // type. The button is re-enabled here because no request is
                                    // made.
                                    if (SelectedZoneName.equalsIgnoreCase(getString(R.string.NoZone))) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.ErrNoZone), Toast.LENGTH_SHORT).show();
                                        btnGroupEventSearch.setEnabled(true);
                                        bIsZoneOK = false;
                                        break;
                                    }

                                    // The zone ID is looked up by spinner position. This works
                                    // because the spinner is built from the name list that
                                    // BindZoneList fills in step with the ID list. For example,
                                    // position 2 gives the third ID of the same type.
                                    nZIObyZoneTypeParam = RadGrpZoneType.getCheckedRadioButtonId() == RadBtnCommonZone.getId() ? 1 : 2;
                                    if (nZIObyZoneTypeParam == 1) {
                                        lZIOZoneIDParam = JWorker.ArrLstCommonZoneID.get(sprZIOZoneName.getSelectedItemPosition());
                                    } else {
                                        lZIOZoneIDParam = JWorker.ArrLstUserZoneID.get(sprZIOZoneName.getSelectedItemPosition());
                                    }
                                    break;
                            }

                            if (bIsZoneOK) {
                                JWorker.SelectedVehicleID = JWorker.FragSelectedVehicleID;
                                JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;

                                // From this call on, RequestWebService and the onProgress
                                // callbacks carry the search. The list is shown now so the results
                                // bind into a visible master list.
                                requestLoadProcess(SUCCESS, R.string.LoadingEvent);

                                ShowMapHideList(false);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.SelectDTOutOfRange), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e1) {
                        CUtil.loge("MMT", "at OK button");
                    }

                }
            });

            btnSatelliteView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        // Toggles between the hybrid and normal map types. Before onMapReady,
                        // map_gee is null and the toggle only logs an error.
                        bIsSatellite = !bIsSatellite;
                        map_gee.setMapType(bIsSatellite ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                        btnSatelliteView.setBackgroundResource(bIsSatellite ? R.drawable.buttonsatelliteviewpressed : R.drawable.buttonsatelliteviewdefault);
                    } catch (Exception e) {
                        CUtil.loge("BtnSatelliteView");
                    }
                }
            });

            btnStreetView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        // The event's coordinates come from the selected detail row's
                        // EventLocation.
                        Location StrtLoc = new Location("");
                        StrtLoc.setLatitude(((LatLng) (SelectedVehDetail.get(SelectedDetailIndex).get("EventLocation"))).latitude);
                        StrtLoc.setLongitude(((LatLng) (SelectedVehDetail.get(SelectedDetailIndex).get("EventLocation"))).longitude);
                        if (StrtLoc != null) {
                            // Builds a google.streetview URI that holds the latitude and longitude
                            // in cbll, followed by fixed camera values in cbp.
                            String szUri = String.format("google.streetview:cbll=%1$f,%2$f&cbp=1,180,,0,1.0", StrtLoc.getLatitude(), StrtLoc.getLongitude());

                            Intent oStreetViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUri));
                            startActivity(oStreetViewIntent);
                        }
                    } catch (Exception e) {
                        // This catch also covers the case where no installed app handles the
                        // street view intent.
                        Toast.makeText(getApplicationContext(), getString(R.string.NoStreetView), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lstMasterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Three cases follow: the group-name list, one group's vehicles, and flat
                        // sections (letter sections, or the sections of a single-group enquiry).
                        if (bIsAllEnquiry) {
                            if (bIsSortByGroup) {
                                // Only the selected group's section was put in the adapter, so
                                // position indexes that group's list directly.
                                if (!bIsSectionOnly) {
                                    for (Object oSectionName : oSectionedVehicleList.keySet().toArray()) {
                                        if (SelectedGroupName.equals(oSectionName)) {
                                            List<Map<String, ?>> oList = oSectionedVehicleList.get(oSectionName.toString());
                                            SelectedVehDetail = (ArrayList<Map<String, ?>>) oList.get(position).get("Detail");
                                            SelectedVehicleLicense = (String) oList.get(position).get("LicenseNo");
                                            BindDetailList();
                                            UpdatetxtHeader();
                                            break;
                                        }
                                    }
                                } else {
                                    // The keys are sorted the same way CreateMasterAdaptors sorts
                                    // them, so position maps to the group name that was shown.
                                    // Clearing bIsSectionOnly and rebuilding then lists that
                                    // group's vehicles.
                                    Object[] SectionNameList = oSectionedVehicleList.keySet().toArray();
                                    Arrays.sort(SectionNameList);
                                    SelectedGroupName = SectionNameList[position];
                                    UpdatetxtHeader();
                                    bIsSectionOnly = false;
                                    CreateMasterAdaptors();
                                }
                            } else {
                                // Flat position is turned into a section and an index by
                                // subtracting each section's size in sorted key order, as in
                                // CreateMasterAdaptors. With sections of 3
                                // and 2 rows, position 4 gives index 1 of the second section.
                                int nIdx = position;
                                Object[] SortedSectionArr = oSectionedVehicleList.keySet().toArray();
                                Arrays.sort(SortedSectionArr);
                                for (Object oSectionName : SortedSectionArr) {
                                    List<Map<String, ?>> oList = oSectionedVehicleList.get(oSectionName.toString());
                                    // Empty sections are skipped without changing nIdx, since
                                    // CreateMasterAdaptors adds no rows for them.
                                    if (oList.size() > 0) {
                                        //Not Sorted
                                        if (nIdx < oList.size()) {
                                            SelectedVehDetail = (ArrayList<Map<String, ?>>) oList.get(nIdx).get("Detail");
                                            SelectedVehicleLicense = (String) oList.get(nIdx).get("LicenseNo");
                                            BindDetailList();
                                            UpdatetxtHeader();
                                            break;

                                        } else {
                                            nIdx -= oList.size();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A single-group enquiry is filed by licence letter, so the same flat
                            // mapping used for letter sections applies here.
                            int nIdx = position;
                            Object[] SortedSectionArr = oSectionedVehicleList.keySet().toArray();
                            Arrays.sort(SortedSectionArr);
                            for (Object oSectionName : SortedSectionArr) {
                                List<Map<String, ?>> oList = oSectionedVehicleList.get(oSectionName.toString());
                                if (oList.size() > 0) {
                                    //Not Sorted
                                    if (nIdx < oList.size()) {
                                        SelectedVehDetail = (ArrayList<Map<String, ?>>) oList.get(nIdx).get("Detail");
                                        SelectedVehicleLicense = (String) oList.get(nIdx).get("LicenseNo");
                                        BindDetailList();
                                        UpdatetxtHeader();
                                        break;

                                    } else {
                                        nIdx -= oList.size();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        CUtil.loge("OnListClick" + ex.getMessage());
                    }

                }

            });

            lstDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        try {
                            // On the first tap there is no marker yet; the resulting exception is
                            // only logged.
                            EventLocationMarker.remove();
                        } catch (Exception e) {
                            CUtil.logd("MMT", "marker not exists");
                        }
                        try {
                            btnStreetView.setVisibility(View.VISIBLE);
                            ShowMapHideList(true);

                            // Set before the marker is added, because showInfoWindow below makes
                            // the info window adapter read this index.
                            SelectedDetailIndex = position;
                            LatLng location = (LatLng) SelectedVehDetail.get(position).get("EventLocation");
                            EventLocationMarker = map_gee.addMarker(
                                    new MarkerOptions()
                                            .position(location)
                                            .anchor(0.5f, 0.5f)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pointmarker)));

                            // Zoom 15 frames the single event much closer than the initial zoom
                            // 10.
                            map_gee.animateCamera(CameraUpdateFactory.newLatLngZoom(location, (float) 15));
                            EventLocationMarker.showInfoWindow();
                            try {
                                if (LastDetailListSelectedItemView != null) //handle first click
                                {
                                    LastDetailListSelectedItemView.setBackgroundColor(Color.WHITE);
                                }

                            } catch (Exception ex) {
                                CUtil.loge("MMT", "PathList Click Exception");
                            }
                            LastDetailListSelectedItemView = view;
                            // Marks the tapped row in a light green; the previous row was painted
                            // white above.
                            view.setBackgroundColor(Color.rgb(216, 255, 176));
                        } catch (Exception ex) {
                            CUtil.loge("OnListClick" + ex.getMessage());
                        }

                    } catch (Exception ex) {
                        CUtil.loge("OnListClick" + ex.getMessage());
                    }

                }

            });

            // Called last so that the handler's UpdateRadioGroupUI finds the zone views and all
            // listeners already in place.
            LoadZoneDetails();
        } catch (Exception ex) {
            CUtil.loge("List-C: " + ex.getMessage());
        }


    }

    /**
     * The pick button is disabled here and enabled again in the fragment's onCreateDialog, so taps
     * before the dialog exists do not open a second picker.
     */
    public void showDatePickerDialog(View v) {
        ((Button) findViewById(R.id.btnPickDate_gee)).setEnabled(false);
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * A static fragment: it reaches the activity's views through getActivity and shares the date
     * through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year;
            int month;
            int day;

            final Calendar c = Calendar.getInstance();
            // With no date picked, the dialog opens on today; otherwise it opens on the last
            // picked date.
            if (startYear == -1) {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                year = startYear;
                month = startMonth;
                day = startDay;
            }
            Button btnPickDate_gee = (Button) getActivity().findViewById(R.id.btnPickDate_gee);
            btnPickDate_gee.setEnabled(true);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Stores the picked date and enables the search button, which is the only way the button
         * comes back after a search that passed the date check. The label adds 1 to the zero-based
         * month, so month 2 is shown as 3.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Button btnPickDate_gee = (Button) getActivity().findViewById(R.id.btnPickDate_gee);
            btnPickDate_gee.setText("( " + getString(R.string.year) + "/" + getString(R.string.month) + "/" + getString(R.string.day) + " ) :  " + year + " / " + (month + 1) + " / " + day);

            startYear = year;
            startMonth = month;
            startDay = day;
            btnGroupEventSearch.setEnabled(true);
        }

    }

    @Override
    public void OnRefreshButtonClicked() {


    }

    @Override
    public void OnConfigurationUpdated(int actionFlag) {


    }

    /**
     * Each back press undoes one level, in this order: whatever the base class handles, the
     * settings panel, the setup panel once a result exists, one group's vehicle list back to the
     * group names, and finally the map back to the list. Only at the bare list does the default
     * back run.
     */
    @Override
    public void onBackPressed() {
        if (!super.onBaseBackPressed()) {
            if (GetSettingVisible()) {
                OnSettingBack();
            } else if (ctlGroupEventSetup.getVisibility() == View.VISIBLE && bHasResult) {
                ctlGroupEventSetup.setVisibility(View.INVISIBLE);
                ctlGroupEventSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown));
                UpdateUI();
            } else if (MasterListLayout.getVisibility() == View.VISIBLE) {

                TextView txtMasterListHeader_gee = (TextView) findViewById(R.id.txtMasterListHeader_gee);
                // Going from one group's vehicles back to the group names needs only the flag and
                // a rebuild, since oSectionedVehicleList already holds every group.
                if (bIsAllEnquiry && bIsSortByGroup && !bIsSectionOnly) {
                    bIsSectionOnly = true;
                    txtMasterListHeader_gee.setText(getString(R.string.GroupName));
                    CreateMasterAdaptors();
                } else {
                    super.onBackPressed();
                }

            } else {
                ShowMapHideList(false);
            }
        }

    }

    /**
     * Chooses the idle or zone in/out group call from curEventType and keeps the
     * EventEnquiryGroupGridItem array. It returns false only when the call returns null; a missing
     * key or any other error is rethrown as a plain Exception with no message.
     */
    @Override
    protected boolean RequestWebService() throws Exception {
        try {
            JSONObject result = null;
            switch (curEventType) {
                case Action_IdleTracking:
                    result = JWorker.WebService.EventEnqiryIdleSearchGroup(nVehicleGroupID, szEventDate, nIdleRangeParam, nIdleTimeParam, bEngineOnParam);
                    break;
                case Action_ZoneInOut:
                    result = JWorker.WebService.EventEnquiryGroupZoneInOut(nVehicleGroupID, szEventDate, nZIObyZoneTypeParam, lZIOZoneIDParam);
                    break;
            }
            _oEventResultArr = (result != null) ? result.getJSONArray("EventEnquiryGroupGridItem") : null;
            return _oEventResultArr != null;
        } catch (Exception e) {
            throw new Exception();
        }
    }


    /**
     * Hides the setup panel and resets the date button text and startYear, so the next search
     * needs a freshly picked date. Then it binds the rows that RequestWebService stored.
     */
    @Override
    protected void onProgressSucc(int doProcess_done) {
        _oLastUpdateDT = new Date();
        final Button btnPickDate_gee = (Button) findViewById(R.id.btnPickDate_gee);
        if (ctlGroupEventSetup.getVisibility() == View.VISIBLE) {
            ctlGroupEventSetup.setVisibility(View.INVISIBLE);
            ctlGroupEventSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown));
            btnPickDate_gee.setText(getString(R.string.pick_date));
            startYear = -1;
        }

        if (nVehicleGroupID == 0) {

        }

        bHasResult = true;
        BindMasterList();
    }

    /**
     * The search button comes back, and both lists are cleared so no earlier results stay on
     * screen.
     */
    @Override
    protected void onProgressFail(int doProcess_done) {
        btnGroupEventSearch.setEnabled(true);
        lstMasterList.setAdapter(null);
        lstDetailList.setAdapter(null);
        Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the failure path, this path leaves the lists as they were.
     */
    @Override
    protected void onProgressExcp(int doProcess_done) {
        btnGroupEventSearch.setEnabled(true);
        Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
    }

    protected void UpdateUI() {

    }

    /**
     * Relies on rows for the same licence arriving next to each other. Each change of licence
     * closes the previous vehicle's detail list into one master item. For rows A, A, B: at i=2, B
     * differs from A, so A gets an item with Count 2; i=2 is also the last row, so B then gets an
     * item with Count 1. If one licence appears in two separate runs, it becomes two items.
     */
    @SuppressWarnings("unchecked")
    private void BindMasterList() {
        try {
            oSectionedVehicleList = new LinkedHashMap<String, List<Map<String, ?>>>();

            arylstResultList = new ArrayList<Map<String, ?>>();

            ArrayList<Map<String, ?>> DetailList = new ArrayList<Map<String, ?>>();

            String PreLic = "";

            CUtil.logi("BindMasterList");
            String szMasterHeader = "";
            // The header follows the same three modes that CreateMasterAdaptors uses for its
            // layout.
            if (bIsAllEnquiry) {
                if (bIsSectionOnly) {
                    szMasterHeader = getString(R.string.GroupName);
                } else if (bIsSortByGroup) {
                    szMasterHeader = getString(R.string.GroupName) + " - " + SelectedGroupName;
                } else {
                    szMasterHeader = "Vehicle List";
                }
            } else {
                szMasterHeader = getString(R.string.VehList);
            }
            TextView txtMasterListHeader_gee = (TextView) findViewById(R.id.txtMasterListHeader_gee);
            txtMasterListHeader_gee.setText(szMasterHeader);


            // An empty array skips the loop, and CreateMasterAdaptors then sets an adapter with no
            // sections.
            for (int i = 0; i < _oEventResultArr.length(); i++) {
                JSONObject oVehicle = _oEventResultArr.getJSONObject(i);
                String License = oVehicle.getString("Lic");
                LatLng ltgEventPoint = new LatLng(oVehicle.getDouble("Latitude"), oVehicle.getDouble("Longitude"));
                String szEventStreet = oVehicle.getString("Street");
                String szSpeed = oVehicle.getString("Speed");
                // Convert UTC to Hong Kong Standard time (GMT +8)
                Calendar cPointTime = Calendar.getInstance();
                // A fixed date and ":00" are added only so that the formatter can parse the HH:mm
                // time. substring(11, 16) keeps the time part when the formatter puts a
                // 10-character date and a space first. For example, 23:30 becomes 07:30, and the
                // day rollover is dropped.
                cPointTime.setTime(CUtil.DateTimeFormatter.parse("2013-07-30" + " " + oVehicle.getString("Time") + ":00"));
                cPointTime.add(Calendar.HOUR_OF_DAY, 8);
                String szGpsDtTmUTCreal = CUtil.DateTimeFormatter.format(cPointTime.getTime()).substring(11, 16);

                String szEventTypeResult = "";
                switch (curEventType) {
                    case Action_IdleTracking:
                        szEventTypeResult = oVehicle.getString("Idle");
                        break;
                    case Action_ZoneInOut:
                        szEventTypeResult = oVehicle.getString("Type");
                        break;
                    default:
                        CUtil.loge("curEvent is not prepared in Switch");
                        break;
                }


                // The section key is computed for PreLic, the vehicle whose rows have just ended,
                // not for the current row.
                if (i != 0 && !License.equals(PreLic)) {
                    String szSectionBy = "";
                    //UI render, sort by alpha or group
                    if (bIsAllEnquiry) {
                        if (bIsSectionOnly) {
                            // Scans JWorker.jarrVehiclePos linearly for the licence's group name.
                            // Vehicles that are not found go under "zNotInGroup", whose lowercase
                            // z sorts after keys that start with an uppercase letter.
                            for (int j = 0; j < JWorker.jarrVehiclePos.length(); j++) {
                                if ((PreLic).equals(JWorker.jarrVehiclePos.getJSONObject(j).getString("LicenseNo1").toString())) {
                                    szSectionBy = JWorker.jarrVehiclePos.getJSONObject(j).getString("GpName");
                                    break;
                                }
                            }
                            if (szSectionBy.equals("")) {
                                szSectionBy = "zNotInGroup";
                            }
                        } else {
                            // The first character of the licence is the key; an empty licence
                            // makes substring throw, and the catch below abandons the whole bind.
                            szSectionBy = PreLic.substring(0, 1);
                        }
                    } else {
                        szSectionBy = PreLic.substring(0, 1);
                    }

                    if (!szSectionBy.equals("")) {
                        if (!oSectionedVehicleList.containsKey(szSectionBy)) {
                            oSectionedVehicleList.put(szSectionBy, new LinkedList<Map<String, ?>>());
                        }
                        oSectionedVehicleList.get(szSectionBy).add(CreateMasterItem(PreLic, DetailList.size(), DetailList));
                        DetailList = new ArrayList<Map<String, ?>>();
                    }
                }
                // The current row is added after any close above, so it starts the new vehicle's
                // detail list.
                DetailList.add(CreateDetailItem(ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szSpeed, szEventTypeResult));

                PreLic = License;
                // Closes the last vehicle, which no later licence change will close. With a single
                // row, this is the only place its item is made.
                if (i == _oEventResultArr.length() - 1) {
                    String szSectionBy = "";
                    //UI render, sort by alpha or group
                    if (bIsAllEnquiry) {
                        if (bIsSectionOnly) {
                            for (int j = 0; j < JWorker.jarrVehiclePos.length(); j++) {
                                if ((PreLic).equals(JWorker.jarrVehiclePos.getJSONObject(j).getString("LicenseNo1"))) {
                                    szSectionBy = JWorker.jarrVehiclePos.getJSONObject(j).getString("GpName");
                                    break;
                                }
                            }
                            if (szSectionBy.equals("")) {
                                szSectionBy = "zNotInGroup";
                            }
                        } else {
                            szSectionBy = PreLic.substring(0, 1);
                        }

                    } else {
                        szSectionBy = PreLic.substring(0, 1);
                    }

                    if (!szSectionBy.equals("")) {
                        if (!oSectionedVehicleList.containsKey(szSectionBy)) {
                            oSectionedVehicleList.put(szSectionBy, new LinkedList<Map<String, ?>>());
                        }
                        oSectionedVehicleList.get(szSectionBy).add(CreateMasterItem(PreLic, DetailList.size(), DetailList));
                        DetailList = new ArrayList<Map<String, ?>>();
                    }
                }
            }
            CreateMasterAdaptors();

        } catch (Exception ex) {
            CUtil.loge("BindList: ");
            CUtil.logd("" + ex.getMessage());
        }

    }

    /**
     * Builds the master adapter from the section keys in sorted order. The master click handler
     * repeats this sort to turn positions back into items, so the two must stay in step.
     */
    private void CreateMasterAdaptors() {
        try {
            Object[] szSortedSectionArr = oSectionedVehicleList.keySet().toArray();
            Arrays.sort(szSortedSectionArr);
            GroupEventEnquiryAdapter oAdapter;
            SimpleAdapter ChildSAdapter;
            String[] szColArr = null;
            int[] nColArr = null;
            int nListItemLayoutID = -1;
            if (bIsAllEnquiry && bIsSortByGroup) {
                // Only the selected group's section is added, so the list shows that group's
                // vehicles alone.
                if (!bIsSectionOnly) {
                    oAdapter = new GroupEventEnquiryAdapter(this, bIsSectionOnly);
                    szColArr = new String[]{"LicenseNo", "Count"};
                    nColArr = new int[]{R.id.txtLicenseNo, R.id.txtCount};
                    nListItemLayoutID = R.layout.listitem_groupeventenquirymaster;

                    for (Object oZoneName : szSortedSectionArr) {
                        if (SelectedGroupName.equals(oZoneName)) {
                            ChildSAdapter = new SimpleAdapter(this, oSectionedVehicleList.get(oZoneName.toString()), nListItemLayoutID, szColArr, nColArr);
                            oAdapter.addSection(oZoneName.toString(), ChildSAdapter);
                            break;
                        }
                    }
                } else {
                    oAdapter = new GroupEventEnquiryAdapter(this, bIsSectionOnly);
                    szColArr = new String[]{"HeadName"};
                    nColArr = new int[]{R.id.txtHeadItem};
                    nListItemLayoutID = R.layout.vehiclelistheaditem;

                    // Every group name becomes one row of a single section, titled by the zone or
                    // group name string depending on JWorker.isZoneSection().
                    List<Map<String, ?>> temp = new LinkedList<Map<String, ?>>();
                    for (Object oZoneName : szSortedSectionArr) {
                        Map<String, Object> oItem = new HashMap<String, Object>();
                        oItem.put("HeadName", oZoneName);
                        temp.add(oItem);
                    }

                    ChildSAdapter = new SimpleAdapter(this, temp, nListItemLayoutID, szColArr, nColArr);
                    oAdapter.addSection(JWorker.isZoneSection() ? getString(R.string.ZoneName) : getString(R.string.GroupName), ChildSAdapter);
                }
            } else {
                // Letter sections, or a single group's letter sections, each list their vehicles
                // with a licence and count.
                oAdapter = new GroupEventEnquiryAdapter(this, false);
                szColArr = new String[]{"LicenseNo", "Count"};
                nColArr = new int[]{R.id.txtLicenseNo, R.id.txtCount};
                nListItemLayoutID = R.layout.listitem_groupeventenquirymaster;
                for (Object oZoneName : szSortedSectionArr) {
                    ChildSAdapter = new SimpleAdapter(this, oSectionedVehicleList.get(oZoneName.toString()), nListItemLayoutID, szColArr, nColArr);
                    oAdapter.addSection(oZoneName.toString(), ChildSAdapter);
                }
            }

            lstMasterList.setAdapter(oAdapter);
        } catch (Exception e) {
            CUtil.loge("CreateMasterAdaptors" + e.getMessage());
        }
    }

    /**
     * Count is the number of event rows for the licence, and Detail is the list that
     * BindDetailList shows.
     */
    private Map<String, ?> CreateMasterItem(String szLic, int nCount, ArrayList<Map<String, ?>> aylstDetailList) {
        Map<String, Object> oItem = new HashMap<String, Object>();
        oItem.put("LicenseNo", szLic);
        oItem.put("Count", nCount);
        oItem.put("Detail", aylstDetailList);
        return oItem;
    }

    /**
     * Shows the event rows of the vehicle chosen in the master list.
     */
    private void BindDetailList() {
        CUtil.logi("Binding D");
        GroupEventEnquiryDetailAdapter oAdapter = new GroupEventEnquiryDetailAdapter(getApplicationContext(), SelectedVehDetail);
        lstDetailList.setAdapter(oAdapter);
    }

    /**
     * The five keys are read by the detail adapter, the info window, the detail click and street
     * view.
     */
    public Map<String, ?> CreateDetailItem(LatLng ltgEventLocation, String szTime, String szStreet, String szSpeed, String szEventTypeResult) {
        Map<String, Object> oItem = new HashMap<String, Object>();
        oItem.put("EventLocation", ltgEventLocation);
        oItem.put("Time", szTime);
        oItem.put("Street", szStreet);
        oItem.put("Speed", szSpeed);
        oItem.put("EventTypeResult", szEventTypeResult);
        return oItem;
    }

    /**
     * Shows the parameter panel for the chosen event type and removes the other from the layout.
     */
    private void UpdateGroupEventTypeUI() {
        RelativeLayout ctlIdleTrackingEvent_gee = (RelativeLayout) findViewById(R.id.ctlIdleTrackingEvent_gee);
        RelativeLayout ctlZoneInOutEvent_gee = (RelativeLayout) findViewById(R.id.ctlZoneInOutEvent_gee);
        switch (curEventType) {
            //IdleTracking
            case Action_IdleTracking:
                ctlIdleTrackingEvent_gee.setVisibility(View.VISIBLE);
                ctlZoneInOutEvent_gee.setVisibility(View.GONE);
                break;

            //ZoneInOut
            case Action_ZoneInOut:
                ctlIdleTrackingEvent_gee.setVisibility(View.GONE);
                ctlZoneInOutEvent_gee.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * true fills the section spinner with the sort options from SectionAllVehParam. false fills it
     * with the group names sorted alphabetically, which the search click maps back to IDs by
     * matching the text.
     */
    private void UpdateEventSection(boolean IsAllVehicle) {
        try {
            TextView lblSectionParam = (TextView) findViewById(R.id.lblSectionParam);
            Spinner sprSectionParam = (Spinner) findViewById(R.id.sprSectionParam);
            if (IsAllVehicle) {
                lblSectionParam.setText(getString(R.string.SortBy));
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.SectionAllVehParam, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sprSectionParam.setAdapter(adapter);
            } else {
                int i = 0;
                Object[] SortedGroupArr = JWorker.ArrLstUserGroupName.keySet().toArray();
                String[] szSortedGroupArr = new String[SortedGroupArr.length];
                for (Object oGroupName : SortedGroupArr) {
                    szSortedGroupArr[i++] = oGroupName.toString();
                }
                Arrays.sort(szSortedGroupArr);
                lblSectionParam.setText(getString(R.string.Group));
                ArrayAdapter<String> adapter;
                if (JWorker.ArrLstUserGroupName != null && JWorker.ArrLstUserGroupName.size() > 0) {
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, szSortedGroupArr);

                } else {
                    // With no groups, the spinner shows the NoZone placeholder string; no group
                    // key will match it at search time.
                    ArrayList<String> NullZoneName = new ArrayList<String>();
                    NullZoneName.add(getString(R.string.NoZone));
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NullZoneName);
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sprSectionParam.setAdapter(adapter);


            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.ErrNoZoneRefresh), Toast.LENGTH_SHORT).show();
            CUtil.loge("MMT", "RadioGroupUI");
        }
    }

    //Zone
    private JSONArray _oCommonZoneArr = null;
    private JSONArray _oUserZoneArr = null;

    /**
     * Dismisses any dialog left from an earlier load (on the first call it is null and the
     * exception is only logged), shows a new one and starts the loader thread.
     */
    private void LoadZoneDetails() {
        CUtil.logi("MMT", "loadVehicleList");
        try {
            _oZoneProgressDialog.cancel();
            _oZoneProgressDialog.dismiss();
            CUtil.logw("MMT", "progress dialog dismissed");
        } catch (Exception e) {
            CUtil.logi("MMT", "ZoneProgressDialog exception");
        }
        // On large screens, the message is enlarged 1.2 times with a span instead of using the
        // plain show helper.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            SpannableString szBigmsg = new SpannableString(getResources().getString(R.string.LoadingZoneDetails));
            szBigmsg.setSpan(new RelativeSizeSpan(1.2f), 0, szBigmsg.length(), 0);
            _oZoneProgressDialog = new ProgressDialog(this);
            _oZoneProgressDialog.setTitle("");
            _oZoneProgressDialog.setMessage(szBigmsg);
            _oZoneProgressDialog.show();
        } else {
            _oZoneProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.LoadingZoneDetails), true);
        }

        Thread oThread = new Thread(_oLoadZoneDetails);
        oThread.start();
    }

    /**
     * Loads common zones (type 1) and then user zones (type 2). Each load is tried once, and again
     * after JWorker.RenewSession if it fails. A second failure throws to the outer catch, so that
     * type's list stays as it was before.
     */
    private Runnable _oLoadZoneDetails = new Runnable() {

        boolean bHasCommonZone = false;
        boolean bHasUserZone = false;

        public void run() {

            try {
                try {
                    _oCommonZoneArr = JWorker.WebService.ZoneDetails(1).getJSONArray("GtZone");
                    bHasCommonZone = true;
                } catch (Exception e) {
                    try {
                        CUtil.logd("MMT", "RenewSession");
                        JWorker.RenewSession();
                        _oCommonZoneArr = JWorker.WebService.ZoneDetails(1).getJSONArray("GtZone");
                        bHasCommonZone = true;
                    } catch (Exception e2) {
                        throw new Exception();
                    }

                }

                try {
                    _oUserZoneArr = JWorker.WebService.ZoneDetails(2).getJSONArray("GtZone");
                    bHasUserZone = true;
                } catch (Exception e) {
                    try {
                        CUtil.logd("MMT", "RenewSession");
                        JWorker.RenewSession();
                        _oUserZoneArr = JWorker.WebService.ZoneDetails(2).getJSONArray("GtZone");
                        bHasUserZone = true;
                    } catch (Exception e2) {
                        throw new Exception();
                    }

                }

                if (!bHasCommonZone && !bHasUserZone) {
                    _oZoneHandler.sendEmptyMessage(FAIL);
                    return;
                }

                _oZoneHandler.sendEmptyMessage(SUCCESS);
            } catch (Exception e) {
                // The error is queued at the front so the handler sees it before any other waiting
                // message. The handler shows the generic network toast and does not read obj.
                Message oMessage = new Message();
                oMessage.what = EXCEPTION;
                oMessage.obj = "Error: " + e.getMessage();

                _oZoneHandler.sendMessageAtFrontOfQueue(oMessage);
            }

        }

    };

    /**
     * Created without a Looper argument while the activity is constructed, so it runs
     * handleMessage on the main thread, where the views can be touched.
     */
    private Handler _oZoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dialog is cleared in onDestroy, so a result that arrives afterwards is dropped.
            if (_oZoneProgressDialog == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case SUCCESS:
                        BindZoneList();
                        break;
                    case FAIL:

                        Toast.makeText(getApplicationContext(), R.string.ErrNoZone, Toast.LENGTH_SHORT).show();
                        break;
                    default:

                        Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception ex) {

            } finally {
                // Whatever the result, the dialog closes and the zone spinner is rebuilt from
                // whatever lists exist, showing the placeholder when they are empty.
                _oZoneProgressDialog.cancel();
                _oZoneProgressDialog.dismiss();
                UpdateRadioGroupUI();
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Replaces the four shared JWorker zone lists. IDs and names are added in pairs, so index i of
     * an ID list belongs to index i of its name list. The search click depends on this when it
     * maps the spinner position to a zone ID.
     */
    private void BindZoneList() {
        try {
            JWorker.ArrLstCommonZoneID = new ArrayList<Long>();
            JWorker.ArrLstCommonZoneName = new ArrayList<String>();
            JWorker.ArrLstUserZoneID = new ArrayList<Long>();
            JWorker.ArrLstUserZoneName = new ArrayList<String>();

            long lZoneID;
            String szZoneName;
            if (_oCommonZoneArr != null) {
                for (int i = 0; i < _oCommonZoneArr.length(); i++) {
                    // Going through toString and parseLong accepts ZoneID whether the JSON holds
                    // it as a number or as a numeric string.
                    lZoneID = Long.parseLong(_oCommonZoneArr.getJSONObject(i).get("ZoneID").toString());
                    szZoneName = _oCommonZoneArr.getJSONObject(i).get("ZoneName").toString();
                    JWorker.ArrLstCommonZoneID.add(lZoneID);
                    JWorker.ArrLstCommonZoneName.add(szZoneName);
                }
            }

            if (_oUserZoneArr != null) {
                for (int i = 0; i < _oUserZoneArr.length(); i++) {
                    lZoneID = Long.parseLong(_oUserZoneArr.getJSONObject(i).get("ZoneID").toString());
                    szZoneName = _oUserZoneArr.getJSONObject(i).get("ZoneName").toString();
                    JWorker.ArrLstUserZoneID.add(lZoneID);
                    JWorker.ArrLstUserZoneName.add(szZoneName);
                }
            }
        } catch (Exception e) {
            CUtil.loge("MMT", "BindZoneList Exce");
        }
    }

    /**
     * Sets the zone type label and fills the zone name spinner from the shared list of the checked
     * type. The NoZone placeholder stands in for an empty or null list, and the search click
     * checks for it.
     */
    private void UpdateRadioGroupUI() {
        try {
            final RadioGroup RadGrpZoneType = (RadioGroup) findViewById(R.id.RadGrpZoneType_gee);
            final RadioButton RadBtnCommonZone = (RadioButton) findViewById(R.id.RadBtnCommonZone_gee);
            TextView lblZIOZoneType = (TextView) findViewById(R.id.lblZIOZoneType_gee);
            Spinner sprZIOZoneName = (Spinner) findViewById(R.id.sprZIOZoneName_gee);
            ArrayAdapter<String> adapter;
            if (RadGrpZoneType.getCheckedRadioButtonId() == RadBtnCommonZone.getId()) {
                lblZIOZoneType.setText(getString(R.string.CommonZone));
                if (JWorker.ArrLstCommonZoneName != null && JWorker.ArrLstCommonZoneName.size() > 0) {
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, JWorker.ArrLstCommonZoneName);

                } else {
                    ArrayList<String> NullZoneName = new ArrayList<String>();
                    NullZoneName.add(getString(R.string.NoZone));
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NullZoneName);
                }
            } else {
                lblZIOZoneType.setText(getString(R.string.UserZone));
                if (JWorker.ArrLstUserZoneName != null && JWorker.ArrLstUserZoneName.size() > 0) {
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, JWorker.ArrLstUserZoneName);

                } else {
                    ArrayList<String> NullZoneName = new ArrayList<String>();
                    NullZoneName.add(getString(R.string.NoZone));
                    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NullZoneName);
                }
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprZIOZoneName.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.ErrNoZoneRefresh), Toast.LENGTH_SHORT).show();
            CUtil.loge("MMT", "RadioGroupUI");
        } finally {
            // The base class's refresh button is enabled here on every path, including failures.
            btnRefresh.setEnabled(true);
        }
    }

    /**
     * Writes the master header for the current mode: the group name, the group name with the
     * chosen licence, or the licence alone.
     */
    private void UpdatetxtHeader() {
        String szMasterHeader = "";
        if (bIsAllEnquiry) {
            if (bIsSortByGroup) {
                if (bIsSectionOnly) {
                    szMasterHeader = getString(R.string.GroupName) + ": " + SelectedGroupName;
                } else {
                    szMasterHeader = getString(R.string.GroupName) + ": " + SelectedGroupName + " - " + SelectedVehicleLicense;
                }
            } else {
                szMasterHeader = SelectedVehicleLicense;
            }
        } else {
            szMasterHeader = SelectedVehicleLicense;
        }

        TextView txtMasterListHeader_gee = (TextView) findViewById(R.id.txtMasterListHeader_gee);
        txtMasterListHeader_gee.setText(szMasterHeader);
    }


    /**
     * Switches between the map and the master list; DetailListLayout is not touched.
     */
    private void ShowMapHideList(boolean IsShowMap) {
        if (IsShowMap) {
            mapLayout_gee.setVisibility(View.VISIBLE);
            MasterListLayout.setVisibility(View.GONE);
        } else {
            mapLayout_gee.setVisibility(View.GONE);
            MasterListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the setup panel again with the slide-up animation, unless it is already visible.
     */
    @Override
    protected void OnSelfTabClicked() {
        if (ctlGroupEventSetup.getVisibility() != View.VISIBLE) {
            ctlGroupEventSetup.setVisibility(View.VISIBLE);
            ctlGroupEventSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
        }

    }

    /**
     * The master header is written by BindMasterList, UpdatetxtHeader and onBackPressed, not by
     * this hook.
     */
    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSubHeader() {

    }

    @Override
    protected void onSectionUpdate() {

    }

    @Override
    protected void BindFromGroup() {

    }

    @Override
    protected void BindFromFilter() {

    }

    /**
     * Accepts a picked date whose midnight lies between now minus 30 days and now, both taken with
     * the current time of day. Today's midnight is before now, so today passes. The date 30 days
     * back is rejected unless the check runs exactly at midnight, because its midnight falls
     * before now minus 30 days. That leaves today and the 29 days before it. On success,
     * szEventDate is set for the request.
     */
    private boolean CheckStartEndDT() {

        boolean blnStartEndTime = false;
        Calendar start = Calendar.getInstance();
        Calendar slimit = Calendar.getInstance();
        start.set(startYear, startMonth, startDay, 0, 0, 0);
        slimit.setTime(new Date());
        slimit.add(Calendar.DATE, -30);
        if (start.before(slimit)) {
        } else {
            // Adding the 30 days back moves slimit to the current moment, so any date after today
            // is rejected.
            slimit.add(Calendar.DATE, 30);
            if (start.after(slimit)) {
            } else {
                start.set(startYear, startMonth, startDay, 0, 0, 0);
                szEventDate = DateTimeFormatterYMD.format(start.getTime());
                CUtil.logd("MMT", "start time " + szEventDate);
                blnStartEndTime = true;
            }
        }
        return blnStartEndTime;
    }

    /**
     * Shown only when getMapAsync fails in onCreate, just after bHasGoogleMap is cleared.
     */
    private void NoMapDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.ErrNoMap)
                .setMessage(R.string.UpdateMap)
                .setNeutralButton(R.string.OK, null)
                .show();
    }

    @Override
    public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense, Dialog dialog) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Nulling the dialog makes any zone message that arrives later return early in
        // handleMessage. removeCallbacksAndMessages drops the messages already queued.
        if (_oZoneProgressDialog != null) {
            _oZoneProgressDialog.dismiss();
            _oZoneProgressDialog = null;
        }
        _oZoneHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
