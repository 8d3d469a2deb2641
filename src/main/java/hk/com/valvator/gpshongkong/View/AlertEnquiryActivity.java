/*
 * Shows alert records on a list and a map. The enquiry form picks an alert type, an optional alert
 * configuration and a day, and prepareEnquiryParam turns these into curAlertType, curEnquiryType,
 * curAlertCfgID and a one-day time range. requestLoadProcess then runs RequestWebService, and the
 * outcome arrives in onProgressSucc, onProgressFail or onProgressExcp. On success BindResultList
 * groups the returned JSON rows into mAlertData by section key, and createAdapter picks one of
 * three list layouts from curAlertType and bSectionOnly. Tapping a row marks it on the map, loads
 * a common zone outline for zone alerts, and sets selectedLisPos, which feeds both the marker info
 * window and the street view location.
 */
package hk.com.valvator.gpshongkong.View;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertEnquiryActivity extends BaseMap
{
    /**
     * Request codes passed to requestLoadProcess, compared against doProcess in RequestWebService
     * and against the code handed to the onProgress callbacks, to tell the alert list load from
     * the common zone outline load.
     */
    private final int doProcess_AlertEnquiry = 1003;
    private final int doProcess_CommonZoneLatLng = 1004 ;

    public BaseNavigationBar.ActivityName getActivityName()
    {
        return BaseNavigationBar.ActivityName.AlertEnquiry;
    }

    @Override
    public DataStruct.PageDefinition getPage() {
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        return (new DataStruct.PageDefinition(BaseNavigationBar.ActivityName.AlertEnquiry, lsPageSection, false, false));
    }

    /**
     * Used when there is nothing to list: it clears arylstResultList, attaches an adapter with no
     * sections so the list shows empty, and shows the no-data toast.
     */
    protected void createBlankAdapter()
    {
        arylstResultList = null;
        AlertEnquiryListAdapter oAdapter = new AlertEnquiryListAdapter(this, false,
                mAdapterListener, curAlertType);
        ListView lstResultList = ((ListView)findViewById(R.id.lstResultList_ae));
        lstResultList.setAdapter(oAdapter);
        int MsgID = R.string.ErrNoData;
        Toast.makeText(getApplicationContext(), MsgID,
                Toast.LENGTH_SHORT).show();
    }
    //region Variable Declaration
    private static int startYear = -1;
    /**
     * These fields hold the day picked for the next enquiry, together with startYear above. They
     * are static so the static DatePickerFragment can write them, and they are shared by every
     * instance of this screen. startMonth is zero-based like Calendar.MONTH. showEnquiryForm
     * resets all three to today each time the form opens.
     */
    private static int startMonth = 0;
    private static int startDay = 0;

    private RelativeLayout EnquiryFormLayout;
    private RelativeLayout MapLayout;
    private RelativeLayout ResultListLayout;

    private Button btnEnquiryConfirm;

    private TextView txtHearder;
    private TextView txtSubHearder;

    private ListView lstResultList;

    //region Parameters
    private ArrayList<AlertType> mCfgAlertTypeList = null;
    /**
     * Maps each configuration spinner position after the leading all-alerts entry to that
     * configuration's index in JWorker.jsnArrAlertCfg. initsprAlertCfgInput rebuilds it for every
     * type except AllType.
     */
    private ArrayList<Integer> TypeNameListIDpos = null; //alert name pos
    //save current input
    private AlertType preAlertType = null;
    //current using param
    private AlertType curAlertType = AlertType.DefaultAllAlert;
    /**
     * preAlertType holds the type chosen on the form. It is copied into curAlertType only when
     * prepareEnquiryParam runs, so closing the form without confirming leaves the applied enquiry
     * as it was. The defaults DefaultAllAlert and AllType make the first load fetch today's alerts
     * as one section.
     */
    private EnquiryType curEnquiryType = EnquiryType.AllType;
    /**
     * -2 means no single configuration is chosen, which prepareEnquiryParam turns into a by-type
     * enquiry. Any other value is the CfgID of the picked configuration and gives a
     * by-configuration enquiry.
     */
    private long curAlertCfgID = -2;

    private String szStartDT = "";
    private String szEndDT = "";
    private boolean bIsFavourEnquiry = false;
    //endregion
    //region data
    private JSONArray jaAlertData = null;
    /**
     * jaAlertData holds the raw CAlertDataResult array from the last successful enquiry.
     * mAlertData groups its rows by section key, an AlertType name, and keeps first-seen key order
     * because it is a LinkedHashMap. arylstResultList is the list currently bound to the ListView,
     * and every row position is looked up in it.
     */
    private Map<String, ArrayList<Map<String, ?>>> mAlertData = null;
    private ArrayList<Map<String, ?>> arylstResultList = null;

    private AlertType selectedType = null;
    /**
     * True while an AllType enquiry shows one header row per alert type instead of alert rows.
     * selectedType holds the type of the opened section or of the row last tapped.
     */
    private boolean bSectionOnly = false;
    /**
     * listPosition follows the first visible row and the last tapped row. selectedLisPos, just
     * below, is the tapped row read by the info window and street view; it is -1 whenever
     * createAdapter rebuilds the list.
     */
    private int listPosition = -1;  //current list   item  pos
    //endregion
    private int selectedLisPos = -1;

    /**
     * Set after the first successful enquiry; OnRefreshButtonClicked repeats an enquiry only once
     * this is true.
     */
    private boolean bHasResult = false;

    /**
     * Row view last highlighted by a tap; its background is set back to white before the next
     * tapped row is tinted.
     */
    private View LastResultListSelectedItemView=null;
    //endregion

    //region Common Zone
    private long selectedZoneID = -1;
    //end region

    //endregion
    //region private class
    public enum EnquiryType{
        /**
         * AllType sends the type filter "0" to AlertDataDetailByUser, ByType sends the chosen type
         * name, and ByCfgID asks AlertDataByCfgIDByUser for one configuration.
         */
        AllType,
        ByType,
        ByCfgID
    }

    /**
     * Constant names are matched against the AlertType strings in alert configurations and alert
     * records, and they serve as the section keys of mAlertData, so renaming a constant changes
     * how server data maps. DefaultAllAlert marks the default one-day view, and Empty replaces any
     * record type that has no constant.
     */
    public enum AlertType{
        AllType,
        ZoneIn,
        ZoneOut,
        ZoneInOverdue,
        ZoneOutOverdue,
        AccOn,
        Idle,
        DefaultAllAlert,
        Empty,
        SOS,
        MovementAlert,
        LowBattery,
        CarAlarm,
        OverSpeed,
        TemperatureChecker,
        DriverCardChecker,
        DoorSensorChecker
    }

    private enum SortBy{
        AlertType,
        VehicleID,
        AlertCfgID,
        Time
    }
    //endregion

    //region Override
    public void onBackPressed() {
        // Runs when the base class does not handle back. An open form is closed. Otherwise, from
        // the alert rows of one type in an AllType enquiry, back returns to the per-type header
        // list and drops the drawn zone. In any other state back does nothing here.
        if(!super.onBaseBackPressed()) {
            if (EnquiryFormLayout.getVisibility() == View.VISIBLE) {
                showEnquiryForm(false);
            }
            else {
                if (!bSectionOnly && curAlertType == AlertType.AllType) {
                    bSectionOnly = true;
                    clearMap();
                    selectedZoneID = -1;
                    bIsFavourEnquiry = false;
                    createAdapter();
                }
            }
        }
    }
    //endregion

    //region Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            CUtil.logi("MMT", "AEonCreate");
            super.setContentView(R.layout.activity_alertenquiry);
            showVehList(false);


            EnquiryFormLayout = (RelativeLayout) findViewById(R.id.EnquiryFormLayout);
            ImageButton btnEnquiryForm = (ImageButton) findViewById(R.id.btnEnquiryForm);

            txtHearder = (TextView)findViewById(R.id.txtHearder_ae);
            txtSubHearder = (TextView)findViewById(R.id.txtHeader_Vicae);

            EnquiryFormLayout = (RelativeLayout) findViewById(R.id.EnquiryFormLayout);
            final Spinner sprAlertTypeInput = (Spinner) findViewById(R.id.sprAlertTypeInput);
            final Spinner sprAlertCfgInput = (Spinner) findViewById(R.id.sprAlertCfgInput);
            final TextView txtAlertCfgDescVehicle = (TextView) findViewById(R.id.txtAlertCfgDescVehicle);
            btnEnquiryConfirm = (Button) findViewById(R.id.btnEnquiryConfirm);
            ResultListLayout = (RelativeLayout) findViewById(R.id.ResultListLayout);
            lstResultList = (ListView) findViewById(R.id.lstResultList_ae);

            //region OnCreate
            EnquiryFormLayout.setVisibility(View.INVISIBLE);
            // The type spinner lists only types that have at least one alert configuration; the
            // configuration spinner starts with the single all-alerts entry.
            initsprAlertTypeInput(sprAlertTypeInput);

            initsprAlertCfgInput(sprAlertCfgInput, AlertType.AllType);
            txtAlertCfgDescVehicle.setMovementMethod(new ScrollingMovementMethod());
            //endregion

            //region Button "Form form"
            btnEnquiryForm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showEnquiryForm(true);
                }
            });

            // Picking a type records it as the pending preAlertType and rebuilds the configuration
            // spinner for it. mCfgAlertTypeList runs parallel to this spinner's rows, so pos
            // indexes it directly.
            sprAlertTypeInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    preAlertType = mCfgAlertTypeList.get(pos);
                    initsprAlertCfgInput(sprAlertCfgInput,preAlertType);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

            sprAlertCfgInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    JSONObject selectedAlertCfg;
                    // Each selection first resets to no specific configuration, so a failed JSON
                    // lookup below still leaves a by-type enquiry.
                    curAlertCfgID = -2;
                    if (pos == 0) {
                        selectedAlertCfg = null;
                    }
                    else{
                        // Position 0 is the all-alerts entry, so configuration rows are shifted by
                        // one. For example, pos 2 becomes 1, and TypeNameListIDpos.get(1) gives
                        // the index of the second matching configuration in
                        // JWorker.jsnArrAlertCfg.
                        pos--;
                        selectedAlertCfg = null;
                        try {
                            selectedAlertCfg = JWorker.jsnArrAlertCfg.getJSONObject(TypeNameListIDpos.get(pos));
                            curAlertCfgID = selectedAlertCfg.getLong("CfgID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    updateAlertDesc(selectedAlertCfg);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

            btnEnquiryConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the list position and disables the button until the request finishes.
                    // onProgressFail and onProgressExcp re-enable it; on success it stays disabled
                    // until showEnquiryForm opens the form again.
                    setCurrentListPos(0);
                    btnEnquiryConfirm.setEnabled(false);
                    // prepareEnquiryParam returns false when no type has been picked or the picked
                    // day is after now; the form then stays open with an error toast.
                    if (prepareEnquiryParam()) {
                        requestLoadProcess(doProcess_AlertEnquiry, R.string.LoadingAlertData);
                    }
                    else {
                        btnEnquiryConfirm.setEnabled(true);
                        Toast.makeText(getApplicationContext(), R.string.ErrAlertForm,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lstResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount ) {
                    // Keeps listPosition on the first visible row while the list scrolls.
                    setCurrentListPos(firstVisibleItem);
                }
            });
            lstResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View ResultListview, int pos, long id) {
                    try {
                        setStreetViewButtonVisible(true);
                        Log.d("AlertIndex", "bSectionOnly:" + bSectionOnly);
                        // In the per-type header list, a tap opens that type: the header row's
                        // szAlertType key becomes selectedType, and createAdapter rebuilds the
                        // list with that type's alert rows.
                        if (bSectionOnly) {
                            String temp = arylstResultList.get(pos).get("szAlertType").toString();
                            selectedType = AlertType.valueOf(temp);
                            bSectionOnly = false;
                            bIsFavourEnquiry = false;
                            createAdapter();
                        } else {
                            // In an alert row, the record's own type drives the zone check through
                            // typeHasZone. selectedLisPos tells the info window and street view
                            // which row to read.
                            selectedType = (AlertType) arylstResultList.get(pos).get("oAlertType");
                            selectedLisPos = pos;
                            if (typeHasZone()) {
                                // For zone alerts the outline is fetched only when the row's zone
                                // ID differs from the one already drawn, so two taps on rows
                                // sharing zone ID 5 load it once. A row of another type clears any
                                // drawn zone.
                                if (preCommonZoneLatLng(pos)) {
                                    clearMap();
                                    requestLoadProcess(doProcess_CommonZoneLatLng, R.string.LoadingCommonZone);
                                }
                            } else if (selectedZoneID != -1) {
                                clearMap();
                                selectedZoneID = -1;
                            }
                            HashMap<String, Object> typeProp = new HashMap<String, Object>();
                            listPosition = pos;
                            LatLng tar = (LatLng) arylstResultList.get(pos).get("ltgLocation");
                            // Every type goes through the default branch. The map keeps only this
                            // row's marker and zooms to level 15 with the licence number and
                            // street as caption. The row is tinted green, and the previously
                            // tinted row returns to white.
                            switch (curAlertType) {
                                default:
                                    typeProp.put("ltgLocation", tar);
                                    clearMarkers();
                                    addMarker("MarkerType_AlertPoint", arylstResultList.get(pos));
                                    animateTo(tar, 15, 999, arylstResultList.get(pos).get("szLicenseNo").toString() +
                                            "\n" + arylstResultList.get(pos).get("szStreet").toString());
                                    try{

                                        if(LastResultListSelectedItemView != null)
                                            LastResultListSelectedItemView.setBackgroundColor(Color.WHITE);
                                    }
                                    catch(Exception e)
                                    {
                                        CUtil.loge("MMT", "PathList Click Exception");
                                    }
                                    LastResultListSelectedItemView =  ResultListview;
                                    ResultListview.setBackgroundColor(Color.rgb(216,255,176));
                                    break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        CUtil.loge( "Result List: " + ex.getMessage());
                    }
                }
            });
            //end region

            //region Button Listener
            final ImageButton btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);
            btnStreetView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("DefaultLocale")
                public void onClick(View v) {
                    // The button stays disabled for 500 ms after each press, so quick repeated
                    // taps start btnSV only once.
                    btnStreetView.setEnabled(false);
                    btnSV();
                    //disable the button for a moment
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnStreetView.setEnabled(true);
                        }
                    },500);
                }
            });

            // Initial load: with the default curAlertType DefaultAllAlert and curEnquiryType
            // AllType, RequestWebService queries the current day.
            requestLoadProcess(doProcess_AlertEnquiry, R.string.LoadingAlertData);
        }
        catch (Exception ex) {
            CUtil.loge( "AEA-C: " + ex.getMessage());
        }
    }
    //endregion

    //region private methods
    //region Domain
    private void BindResultList()
    {
        // With no alert array loaded, it only logs and leaves the current list as it is.
        if (jaAlertData == null) {
            CUtil.loge( "AE - BindResultList: null");
            return;
        }
        try {
            JSONObject oAlertData;
            long nCfgID;
            long nZoneID;
            long nVehicleID;
            AlertType oAlertType;
            LatLng ltgLocation;

            // Rebuilt from scratch on each call, so rows from an earlier enquiry never mix with
            // the new result.
            mAlertData = new LinkedHashMap<>();
            for (int i = 0; i < jaAlertData.length(); i++) {
                oAlertData = jaAlertData.getJSONObject(i);
                nCfgID = oAlertData.getLong("CfgID");
                // A record type with no matching constant is kept under Empty instead of failing
                // the whole bind.
                oAlertType = AlertType.Empty;
                try {
                    oAlertType = AlertType.valueOf(oAlertData.getString("AlertType"));
                }
                catch (Exception e){
                    CUtil.logw( "no this alert type");
                }
                nZoneID = oAlertData.getLong("ZoneID");
                // The server time has a T between date and time. It is replaced by a space here,
                // and CreateItem later cuts the HH:mm part from it.
                String szTriggerTm = oAlertData.getString("TriggerTm").replace('T', ' ');
                nVehicleID = oAlertData.getLong("VehicleID");
                String szStreet = oAlertData.getString("StreetName") + ", "
                        + oAlertData.getString("RegionName");
                String szDisplaySpeed = "";
                if(oAlertType == AlertType.OverSpeed){
                    BigDecimal b = new BigDecimal(oAlertData.getString("SpeedKmHr"));
                    // SpeedKmHr is rounded half up to one decimal place. For example, "60" becomes
                    // "60.0" and "72.35" becomes "72.4", or "72.4/70.0" when HasMaxSpd is true.
                    szDisplaySpeed = b.setScale(1, BigDecimal.ROUND_HALF_UP) + (oAlertData.getBoolean("HasMaxSpd") ? "/" + oAlertData.getDouble("MaxSpeedKmHr") : "");
                }

                ltgLocation = new LatLng(oAlertData.getDouble("Latitude"),oAlertData.getDouble("Longitude"));

                String szLicenseNo = oAlertData.getString("LicenseNo1");
                // getAlertCfgTimeout gives 0 when no configuration list is loaded, the configured
                // Timeout when the CfgID is found, and -1 otherwise. Only 0 is hidden, so a
                // timeout of 30 shows as [30] and an unfound CfgID as [-1].
                int timeout = getAlertCfgTimeout(nCfgID);
                String szTimeout;
                if (timeout == 0)  {
                    szTimeout = "";
                } else {
                    szTimeout = "[" + timeout + "]";
                }
                String szZoneName;
                // A ZoneID of 0 means the alert has no zone, so no name is looked up.
                if(nZoneID == 0)
                    szZoneName = "";
                else
                    szZoneName = JWorker.getCommonZoneName(nZoneID);

                String szSectionBy = "";
                // Chooses the section key. The default one-day view puts every row under
                // DefaultAllAlert, an all-types enquiry groups rows by their own type, and by-type
                // or by-configuration enquiries put all rows under the chosen type.
                switch (curEnquiryType)
                {
                    case AllType:
                        if(curAlertType == AlertType.DefaultAllAlert)
                            szSectionBy = curAlertType.toString();
                        else szSectionBy = oAlertType.toString();
                        break;
                    case ByType:
                    case ByCfgID:
                        szSectionBy = curAlertType.toString();
                        break;
                }

                if(szSectionBy.equals(""))
                    continue;

                // A section is created only as its first row arrives, so every key in mAlertData
                // has at least one row and header counts are never zero.
                if (!mAlertData.containsKey(szSectionBy))
                {
                    mAlertData.put(szSectionBy, new ArrayList<Map<String, ?>>());
                }
                String szLicenseNo2 = "";
                // Finds the secondary licence number of the configured vehicle whose first licence
                // matches the record. The first match wins, and no match leaves it empty.
                for(DataStruct.VehicleCfg a :JWorker.lsVehicleCfg){
                    if(a.Lic1.equals(szLicenseNo)){
                        szLicenseNo2 = a.Lic2;
                        break;
                    }
                }
                mAlertData.get(szSectionBy).add(
                        CreateItem(nCfgID, oAlertType, nZoneID, szZoneName, szTimeout
                                , szTriggerTm, nVehicleID, szLicenseNo, szStreet, ltgLocation,szDisplaySpeed, szLicenseNo2)
                );
            }
            // A fresh result always goes to the enquiry adapter, not the favourites one.
            bIsFavourEnquiry = false;
            createAdapter();
        }
        catch (Exception ex)
        {
            CUtil.loge( "BindResultList: " + ex.getMessage());
        }
    }

    /**
     * Packs one alert record into the map that SimpleAdapter binds by key and that row taps,
     * markers and the info window read back.
     */
    public Map<String, ?> CreateItem(long nCfgID, AlertType oAlertType,
                                     long nZoneID, String szZoneName, String zsTimeout,
                                     String szTriggerTm, long nVehicleID, String szLicenseNo,
                                     String szStreet, LatLng ltgLocation, String szDisplaySpeed, String szLicenseNo2){
        Map<String, Object> oItem = new HashMap<>();

        oItem.put( "nCfgID", nCfgID);
        oItem.put( "oAlertType", oAlertType);
        oItem.put( "nZoneID", nZoneID);
        oItem.put( "szZoneName", szZoneName);
        oItem.put( "zsTimeout", zsTimeout);
        // The displayed zone text appends the timeout tag, for example the zone name followed by
        // [30].
        oItem.put( "szDisplayZoneName", szZoneName +zsTimeout);
        // Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss time are HH:mm, so the list shows only the
        // hour and minute. A time shorter than 16 characters throws here, and BindResultList's
        // catch then abandons the whole bind.
        oItem.put( "szAlertTime", szTriggerTm.substring(11, 16));
        oItem.put( "nVehicleID", nVehicleID);
        oItem.put( "szLicenseNo", szLicenseNo);
        // A second licence number gets a " - " prefix so it reads after the first, for example X -
        // Y.
        if(szLicenseNo2.equals(""))
            oItem.put( "szLicenseNo2", szLicenseNo2);
        else
            oItem.put( "szLicenseNo2", " - " + szLicenseNo2);
        oItem.put( "szStreet", szStreet);
        oItem.put( "ltgLocation", ltgLocation);
        oItem.put("szDisplaySpeed", szDisplaySpeed);

        return oItem;
    }
    //endregion Domain

    //region Display
    public AlertEnquiryListAdapter.AdapterListener mAdapterListener = new AlertEnquiryListAdapter.AdapterListener() {
        // Tapping a row's accessory image opens the send-option dialog for that vehicle's licence,
        // driver name and phone number.
        @Override
        public void onImgAccClick(String DialogLicense, String szDriverName, String szPhoneNumber)
        {
            createSendOptionDialog(DialogLicense, szDriverName, szPhoneNumber);
        }
    };
    //region Adaptor
    public void createAdapter(){
        //region Adaptor
        Log.d("AlertIndex", "bIsFavourEnquirymm:" + bIsFavourEnquiry);
        // Any rebuild drops the tapped-row selection, so the info window and street view have no
        // row until the next tap.
        selectedLisPos = -1;
        // Each call site in this class sets bIsFavourEnquiry to false first, so those calls build
        // the enquiry adapter.
        if(bIsFavourEnquiry)
            createFavourAdapter();
        else
            createEnquiryAdapter();
        // Headers are set after the adapter because setListHeader reads the new arylstResultList
        // to decide on the No Data label.
        setAlertEnquiryHeader();
        setListHeader();
        //endregion

    }

    public void createFavourAdapter()
    {

    }

    public void createFavourAdapterList()
    {

    }
    /**
     * Builds the list for one of three modes: the default one-day view, the per-type header list
     * of an AllType enquiry, or the alert rows of one type.
     */
    public void createEnquiryAdapter()
    {
        if(mAlertData==null)
        {
            createBlankAdapter();
            CUtil.loge( "mAlertData == null");
        }
        else{
            SimpleAdapter oSimpleAdapter;
            AlertEnquiryListAdapter oAdapter;
            String szheader = null;

            String[] szColArr;
            int[] nColArr;
            int nListItemLayoutID;

            if(curAlertType == AlertType.DefaultAllAlert)
            {
                oAdapter = new AlertEnquiryListAdapter(this, false,
                        mAdapterListener, curAlertType);
                szColArr = new String[] {"szAlertTime", "szLicenseNo","szLicenseNo2"};
                nColArr = new int[] {R.id.txtAlertTime
                        ,R.id.txtLicenseNo
                        ,R.id.txtLicenseNo2};
                nListItemLayoutID = R.layout.listitem_alertenquiry;
                // Reverses the server order in place, on the same list object that mAlertData
                // holds.
                arylstResultList = mAlertData.get(curAlertType.toString());
                if (arylstResultList != null)
                    Collections.reverse(arylstResultList);
            }
            else if(curAlertType == AlertType.AllType && bSectionOnly){
                // AllType enquiries open on one header row per alert type, built by
                // createHeaderAdapterList and shown with the section header layout.
                oAdapter = new AlertEnquiryListAdapter(this, true,
                        mAdapterListener, curAlertType);
                szColArr = new String[] {"szDisplayAlertType"};
                nColArr = new int[] {R.id.txtHeadItem};
                nListItemLayoutID = R.layout.listitem_alertsectionheader;
                arylstResultList = createHeaderAdapterList();
            }
            else{
                oAdapter = new AlertEnquiryListAdapter(this, false,
                        mAdapterListener, curAlertType);
                szColArr = new String[] {"szAlertTime", "szLicenseNo", "szDisplayZoneName","szStreet","szLicenseNo2"};
                nColArr = new int[] {R.id.txtAlertTime
                        ,R.id.txtLicenseNo
                        ,R.id.txtLocationZone
                        ,R.id.txtZone
                        ,R.id.txtLicenseNo2};
                nListItemLayoutID = R.layout.listitem_alertenquiry;

                ArrayList<Map<String, ?>> arylstResultListTemp;
                if(curAlertType == AlertType.AllType)
                {
                    // In an opened AllType section, the rows come from the section of the header
                    // that was tapped, so selectedType must already be set.
                    arylstResultListTemp = mAlertData.get(selectedType.toString());
                }
                else{
                    arylstResultListTemp = mAlertData.get(curAlertType
                            .toString());
                }

                // Copies the rows in reverse into a new list and leaves mAlertData in server
                // order; for example, rows a, b, c show as c, b, a. A missing section, or one with
                // a single row, is used as is.
                arylstResultList = new ArrayList<>();
                if(arylstResultListTemp != null && arylstResultListTemp.size() > 1){
                    int index = arylstResultListTemp.size()-1;
                    for(int j = 0; j <= index;j++){
                        arylstResultList.add(arylstResultListTemp.get(index-j));
                    }
                }
                else{
                    arylstResultList = arylstResultListTemp;
                }
            }

            // No section for the requested key falls back to the blank adapter and its toast.
            if(arylstResultList == null){
                createBlankAdapter();
            }else{
                // An empty but present list still gets an adapter, which replaces the old rows,
                // and a no-data toast is shown.
                if (arylstResultList.size() < 1) {
                    int MsgID = R.string.ErrNoData;
                    Toast.makeText(getApplicationContext(), MsgID,
                            Toast.LENGTH_SHORT).show();
                }
                if (arylstResultList.size() > 0) {
                    Log.d("AlertIndex", "size:" + arylstResultList.size());
                }
                //region Adaptor

                ListView oCtlVehicleList = (ListView)findViewById(R.id.lstResultList_ae);

                oSimpleAdapter = new SimpleAdapter(this, arylstResultList, nListItemLayoutID, szColArr, nColArr);
                // The whole list is added as one section with a null title.
                oAdapter.addSection(szheader, oSimpleAdapter);
                oCtlVehicleList.setAdapter(oAdapter);
            }
        }
    }

    /**
     * Builds one header row per section key, sorted by key name, each showing the localized type
     * label and its row count. For example, keys ZoneIn with 3 rows and Idle with 2 give Idle [2]
     * then ZoneIn [3]. Returns null when nothing has been bound yet.
     */
    private ArrayList<Map<String, ?>> createHeaderAdapterList()
    {
        Map<String, Object> oItem;
        ArrayList<Map<String, ?>> tempDisplayList = null;
        Object[] szTriggeredAlertType;
        if (mAlertData == null) {
            tempDisplayList = null;
        }
        else {
            tempDisplayList = new ArrayList<Map<String, ?>>();
            szTriggeredAlertType = mAlertData.keySet().toArray();
            Arrays.sort(szTriggeredAlertType);
            for (Object szAlertType : szTriggeredAlertType) {
                oItem = new HashMap<>();
                oItem.put("szAlertType", szAlertType);
                // valueOf succeeds because every key is an AlertType constant name; the
                // szAlertType value is what a tap on the header reads back.
                oItem.put("szDisplayAlertType",
                        AppUtil.getAlertResourceString(getApplicationContext(),
                                        AlertType.valueOf(szAlertType.toString()))
                                + " [" + mAlertData.get(szAlertType).size() + "]");
                tempDisplayList.add(oItem);
            }
        }
        return tempDisplayList;
    }

    //endregion Adaptor

    //endregion Display

    //region VehicleList/Frag event
    public void onFragSelected(boolean IsVehSelected) {
        //do not need to handle
    }

    /**
     * Vehicle list fragment events are ignored on this screen.
     */
    public void onFragLongPress(String szLicenseNo, String szDriverName, String szPhoneNumber) {
        //do not need to handle
    }

    public void onVehicleSearch(){
        //do not need to handle
    }
    //endregion VehicleList/Frag event

    //region Override handling
    public boolean RequestWebService() throws Exception {
        // Sends the request for the current process code and stores the alert list in jaAlertData.
        // The method returns true only when a response came back and its result array was read.
        boolean bSucc = false;
        JSONObject jsnResult = null;
        //AlertEnquiry
        if (doProcess == doProcess_AlertEnquiry) {
            switch (curEnquiryType)
            {
                case AllType:
                    // The default view always queries the current day, recomputed on every load,
                    // so a refresh covers today even if szStartDT held an earlier day.
                    if(curAlertType == AlertType.DefaultAllAlert)
                    {
                        szStartDT = CUtil.DateFormatter.format(new Date()) + "T00:00:00";
                        szEndDT = CUtil.DateFormatter.format(new Date()) + "T23:59:59";
                    }
                    jsnResult = JWorker.WebService.AlertDataDetailByUser(szStartDT, szEndDT, "0");
                    break;
                case ByType:
                    // ByType sends the chosen type's constant name as the filter, with the day
                    // range set by prepareEnquiryParam.
                    jsnResult = JWorker.WebService.AlertDataDetailByUser(szStartDT, szEndDT, curAlertType.toString());
                    break;
                case ByCfgID:
                    // ByCfgID queries the single configuration picked on the form.
                    jsnResult = JWorker.WebService.AlertDataByCfgIDByUser(szStartDT, szEndDT, curAlertCfgID);
                    break;
            }

        }
        else if(doProcess == doProcess_CommonZoneLatLng){
            // The zone load returns its own result directly and never touches jaAlertData.
            return requestCommonZoneLatLng(true, selectedZoneID);
        }
        if (jsnResult != null) {
            // getJSONArray throws JSONException when the key is missing or not an array, and this
            // method lets the exception pass to its caller.
            jaAlertData = jsnResult.getJSONArray("CAlertDataResult");
            bSucc = jaAlertData != null;
        }

        return bSucc;
    }

    public void onProgressSucc(int doProcess_done) {
        switch (doProcess_done){
            case doProcess_AlertEnquiry:
                // A fresh AllType result opens on the header list; every other type shows its rows
                // directly.
                bSectionOnly = curAlertType == AlertType.AllType;
                //set that this page already has valid result
                bHasResult = true;
                // The previous zone and its ID are dropped, so the next tap on a zone row always
                // reloads an outline.
                clearMap();
                selectedZoneID = -1;
                // listPosition is reset to -1. The info window is built from the clicked row in
                // selectedLisPos, which createAdapter resets, so no custom window is built until a
                // row is clicked.
                setCurrentListPos(-1);
                showEnquiryForm(false);
                BindResultList();
                break;
            case doProcess_CommonZoneLatLng:
                // Draws the fetched common zone outline held in jarrCommonZoneLatLng for the
                // tapped row.
                drawZone(jarrCommonZoneLatLng,false,false);
                break;
        }
        UpdateUI();
    }

    public void onProgressFail(int doProcess_done) {
        // A failed alert request leaves the previous list and map untouched; it only re-enables
        // the confirm button and shows the no-data toast.
        switch (doProcess_done) {
            case doProcess_AlertEnquiry:
                //let user can do enquiry again
                btnEnquiryConfirm.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.ErrNoData,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        UpdateUI();
    }

    public void onProgressExcp(int doProcess_done) {
        switch (doProcess_done) {
            case doProcess_AlertEnquiry:
                //let user can do enquiry again
                btnEnquiryConfirm.setEnabled(true);
                // A thrown request error is reported with the connection-failure toast, separate
                // from the empty-result toast of onProgressFail.
                Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        UpdateUI();
    }

    public int ShowLocalMapLayoutId()
    {
        return R.id.mapLayout_ae;
    }

    public int GetHeaderId()
    {
        return R.id.txtHearder_ae;
    }

    public void OnbtnHideListClicked()
    {
        // Toggles between the full map and the map with the result list slid back in.
        if (isFullMap())
        {
            showMap(false);
            ShowResultList(true);
        }
        else
        {
            showMap(true);
            ShowResultList(false);
        }
    }

    public void OnRefreshButtonClicked()
    {
        CUtil.loge( "Refresh");
        // Refresh only repeats a completed enquiry and is ignored while the form is open. It
        // reuses the applied parameters, so the default view re-queries today and other enquiries
        // re-query the chosen day.
        if (bHasResult &&
                EnquiryFormLayout.getVisibility() == View.INVISIBLE) {
            requestLoadProcess(doProcess_AlertEnquiry, R.string.LoadingAlertData);
        }
    }

    public void OnConfigurationUpdated(int actionFlag)
    {
        // Bit 0 of actionFlag requests a map switch; for example, flags 1 and 3 both switch, and 2
        // does not.
        if ((actionFlag & 1) > 0)
            onSwitchMap();

    }


    public Location GetStreetViewLocation() {

        Location StrtLoc  = new Location("");
        try {
            // Returns the tapped row's coordinates for street view, or null when no row is
            // selected or reading the row throws.
            if(selectedLisPos == -1)
                StrtLoc = null;
            else{
                StrtLoc.setLatitude(((LatLng) arylstResultList.get(selectedLisPos).get("ltgLocation")).latitude);
                StrtLoc.setLongitude(((LatLng) arylstResultList.get(selectedLisPos).get("ltgLocation")).longitude);
            }

        }catch (Exception e){
            StrtLoc = null;
        }
        return StrtLoc;
    }
    //endregion Override handling

    //region Map button listener
    protected void onInitialGgMap()
    {
        // getInfoContents returning null makes Google Maps use its default window whenever
        // getInfoWindow also returns null. A custom window is built from the row in
        // selectedLisPos, and any failure, including no row selected (-1), falls back to the
        // default.
        GgMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker arg0) {
                View view = null;
                try {
                    List<String> lsInfo = BaseMap.createAlertMarkerWindowList(getApplicationContext(),
                            arylstResultList.get(selectedLisPos));
                    view = BaseMap.createMarkerWindow(getApplicationContext(), lsInfo);
                }
                catch(Exception e)
                {

                }
                return view;
            }
        });
    }

    protected void onSwitchMapSucc()
    {
        // After a map switch, this screen is started again as a fresh activity and the current one
        // is finished.
        Intent intent = new Intent(this, AlertEnquiryActivity.class);
        startActivity(intent);
        finish();
    }
    //endregion Map button listener

    protected void onLoginProcessSucc(int doProcess)
    {
        // For process code 2005, both form spinners are rebuilt from the current alert
        // configurations. A JSON error in the type spinner is ignored, and the configuration
        // spinner is still reset.
        if (doProcess == 2005)
        {
            Spinner sprAlertTypeInput = (Spinner) findViewById(R.id.sprAlertTypeInput);
            Spinner sprAlertCfgInput = (Spinner) findViewById(R.id.sprAlertCfgInput);
            try {
                initsprAlertTypeInput(sprAlertTypeInput);
            } catch (JSONException e) {
            }
            initsprAlertCfgInput(sprAlertCfgInput, AlertType.AllType);
        }
    }

    public void showDatePickerDialog(View v) {
        Button oBtnDatePicker = (Button) findViewById(R.id.BtnPickDate_ae);
        // The date button is disabled here and enabled again in DatePickerFragment.onCreateDialog
        // once the dialog is being built.
        oBtnDatePicker.setEnabled(false);
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker always opens on the current date, not on the day already chosen.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DAY_OF_MONTH);
            Button oBtnDatePicker = (Button) getActivity().findViewById(R.id.BtnPickDate_ae);
            oBtnDatePicker.setEnabled(true);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, y, m, d);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stores the chosen day in the screen's static date fields read by
            // prepareEnquiryParam. The label shows month + 1 because DatePicker months start at 0,
            // so month 0 day 5 displays as 1 / 5.
            startYear = year;
            startMonth = month;
            startDay = day;
            Button oBtnDatePicker = (Button) getActivity().findViewById(R.id.BtnPickDate_ae);
            oBtnDatePicker.setText("( " + getString(R.string.year) + "/"
                        + getString(R.string.month) + "/" + getString(R.string.day) + " ) :  "
                        + startYear + " / " + (startMonth + 1) + " / " + startDay);

        }
    }

    //endregion private methods

    public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense,
                            Dialog dialog) {

    }

    protected int GetSubHeaderId() {
        return 0;
    }

    //region other methods
    private void setDatePicker(int y, int m, int d) {
        Button oBtnDatePicker = (Button) findViewById(R.id.BtnPickDate_ae);
        startYear = y;
        startMonth = m;
        startDay = d;
        // Uses the same label format as DatePickerFragment.onDateSet, so the button text matches
        // whichever path set the date.
        oBtnDatePicker.setText(
            "( " + getString(R.string.year) + "/" + getString(R.string.month) + "/"
                + getString(R.string.day) + " ) :  " + startYear + " / "
                + (startMonth + 1) + " / " + startDay);
    }

    /**
     * Applies the form: copies the pending type, builds a full-day range for the picked day and
     * chooses the enquiry kind. It returns false with nothing changed when no type was picked. It
     * also returns false for a future day, after curAlertType has already been updated.
     */
    private boolean prepareEnquiryParam() {
        boolean bSucc = false;
        Calendar start;
        Calendar slimit;

        if (preAlertType != null) {
            curAlertType = preAlertType;
        }
        else{
            return bSucc;
        }
        start = Calendar.getInstance();
        slimit = Calendar.getInstance();
        // The start is midnight of the picked day in local time. Today is never after now, so only
        // later days are refused.
        start.set(startYear, startMonth, startDay, 0, 0, 0);
        slimit.setTime(new Date());
        if (!start.after(slimit)) {
            //	limit to the same day
            szStartDT = CUtil.DateFormatter.format(start.getTime()) + "T00:00:00";
            // szStartDT and szEndDT are read later by RequestWebService, and the sub-header shows
            // the first ten characters of szStartDT.
            szEndDT = CUtil.DateFormatter.format(start.getTime()) + "T23:59:59";

            // No choose
            if(curAlertType == AlertType.AllType)
                curEnquiryType = EnquiryType.AllType;
            // Choose a type
            else{
                //by type or specific alert
                curEnquiryType = curAlertCfgID == -2 ? EnquiryType.ByType : EnquiryType.ByCfgID;
            }

            bSucc = true;
        }
        return bSucc;
    }

    /**
     * Counts configurations for a type. AllType counts all of them, so it appears on the type
     * spinner whenever any configuration exists. A missing configuration list gives 0 for every
     * type.
     */
    private int getAlertCfgCountByType(AlertType oAlertType) throws JSONException {
        int nCount = 0;
        if (JWorker.jsnArrAlertCfg == null)
            nCount = 0;
        else {
            if (oAlertType == AlertType.AllType)
                nCount = JWorker.jsnArrAlertCfg.length();
            else {
                for (int i = 0; i < JWorker.jsnArrAlertCfg.length(); i++) {
                    if (JWorker.jsnArrAlertCfg.getJSONObject(i).getString("AlertType")
                            .equals(oAlertType.toString()))
                        nCount++;
                }
            }
        }
        return nCount;
    }

    /**
     * Finds the configuration with this CfgID by a linear scan of JWorker.jsnArrAlertCfg.
     */
    private int getAlertCfgTimeout(long nCfgID) throws JSONException {
        if (JWorker.jsnArrAlertCfg != null) {
            for (int i = 0; i < JWorker.jsnArrAlertCfg.length(); i++) {
                if (JWorker.jsnArrAlertCfg.getJSONObject(i).getLong("CfgID") == nCfgID)
                    return JWorker.jsnArrAlertCfg.getJSONObject(i).getInt("Timeout");
            }
            return -1;
        }
        else
            return 0;

    }

    /**
     * Records the tapped row's zone as selectedZoneID and returns whether it differs from the
     * previous one. RequestWebService then loads the outline for selectedZoneID.
     */
    private boolean preCommonZoneLatLng(int pos) {
        long newZoneID = (long) arylstResultList.get(pos).get("nZoneID");
        boolean bIsChanged = newZoneID != selectedZoneID;
        selectedZoneID = newZoneID;
        return bIsChanged;
    }

    private void setCurrentListPos(int nPos) {

        listPosition = nPos;
    }

    /**
     * The sub-header shows the applied type's label plus the enquiry day. In an opened AllType
     * section it names selectedType instead, so selectedType must be set there.
     */
    private void setAlertEnquiryHeader(){
        String szHeader = AppUtil.getAlertResourceString(getApplicationContext(),curAlertType);
        String szDate = " (" + szStartDT.substring(0,10) + ")";
        if(curAlertType == AlertType.AllType && !bSectionOnly)
        {
            szHeader = AppUtil.getAlertResourceString(getApplicationContext(), selectedType);
        }
        txtSubHearder.setText(szHeader + szDate);

    }

    /**
     * Column labels follow the same three modes as createEnquiryAdapter. The default view shows
     * all labels. The header list hides the time and licence labels. Single-type rows set the
     * third and fourth labels by whether the type has zones or timeouts.
     */
    private void setListHeader(){
        TextView lblTime_ae = (TextView) findViewById(R.id.lblTime_ae);
        TextView lblLicense_ae = (TextView) findViewById(R.id.lblLicense_ae);
        TextView lblLocation_ae = (TextView) findViewById(R.id.lblLocation_ae);
        TextView lblZone_ae = (TextView) findViewById(R.id.lblZone_ae);

        if(curAlertType == AlertType.DefaultAllAlert){
            lblTime_ae.setVisibility(View.VISIBLE);
            lblLicense_ae.setVisibility(View.VISIBLE);
            lblLocation_ae.setText(R.string.AlertType);
            lblZone_ae.setText(getString(R.string.Zone) + "/" + getString(R.string.Location));
        }else if(curAlertType == AlertType.AllType && bSectionOnly){
            lblTime_ae.setVisibility(View.GONE);
            lblLicense_ae.setVisibility(View.GONE);
            lblLocation_ae.setText("");
            lblZone_ae.setText("");
        }
        else {
            lblTime_ae.setVisibility(View.VISIBLE);
            lblLicense_ae.setVisibility(View.VISIBLE);
            if (typeHasZone()) {
                lblLocation_ae.setText(getString(R.string.Zone));
                lblZone_ae.setText(getString(R.string.Location));
            } else {
                String szLocationText = typeHasTimeout() ? getString(R.string.TimeoutSetting) : "";
                lblLocation_ae.setText(szLocationText);
                lblZone_ae.setText(getString(R.string.Location));
            }
        }
        // An empty or missing list overrides the third label with the literal No Data, whatever
        // the mode.
        if(arylstResultList == null || arylstResultList.size() == 0){
            lblLocation_ae.setText("No Data");
        }
    }

    /**
     * Zone types are checked on curAlertType first. For the AllType and DefaultAllAlert views,
     * they are then checked on selectedType, the type of the opened section or tapped row.
     */
    private boolean typeHasZone() {
        boolean bHasZone = false;
        //have ZoneID data
        if (hasZone(curAlertType))
            bHasZone = true;
        else if (curAlertType == AlertType.AllType || curAlertType == AlertType.DefaultAllAlert){
            if (hasZone(selectedType)) bHasZone = true;}
        return bHasZone;
    }

    private boolean hasZone(AlertType oAlertType) {
        return oAlertType == AlertType.ZoneIn
                || oAlertType == AlertType.ZoneOut
                || oAlertType == AlertType.ZoneInOverdue
                || oAlertType == AlertType.ZoneOutOverdue;
    }

    /**
     * The selectedType fallback here applies only to AllType, not to DefaultAllAlert as in
     * typeHasZone.
     */
    private boolean typeHasTimeout(){
        boolean bHasTimeout = false;

        if(hasTimeout(curAlertType)) bHasTimeout = true;
        else if (curAlertType == AlertType.AllType){
            if(hasTimeout(selectedType)) bHasTimeout = true;
        }
        return bHasTimeout;
    }

    /**
     * Only the two overdue zone types and Idle carry a timeout.
     */
    private boolean hasTimeout(AlertType oAlertType){
        return oAlertType == AlertType.ZoneInOverdue
                || oAlertType == AlertType.ZoneOutOverdue
                || oAlertType == AlertType.Idle;
    }

    public void UpdateUI()
    {

    }

    /**
     * Shows or hides the result panel with a slide-up or slow slide-down animation.
     */
    private void ShowResultList(boolean bIsShowResult)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ResultListLayout.getLayoutParams();
        if (bIsShowResult)
        {
            ResultListLayout.setVisibility(View.VISIBLE);

            ResultListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
        }
        else
        {
            ResultListLayout.setVisibility(View.INVISIBLE);
            ResultListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
        }
    }

    private void showEnquiryForm(boolean bShow){
        EnquiryFormLayout.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        // Opening the form resets the picked day to today and re-enables the confirm button;
        // closing it only hides the form.
        if (bShow){
            Calendar c = Calendar.getInstance();
            setDatePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            btnEnquiryConfirm.setEnabled(true);
        }
    }

    /**
     * Walks every AlertType constant in declaration order and keeps those with at least one
     * configuration, labelled with the localized name and count, for example Idle [2].
     * mCfgAlertTypeList receives the kept types in the same order, so spinner positions index it.
     */
    private void initsprAlertTypeInput(Spinner sprAlertTypeInput) throws JSONException {

        AlertType curOption;
        AlertType[] avaAlertType = AlertType.values();
        ArrayList<String> szOptionList = new ArrayList<String>();
        mCfgAlertTypeList = new ArrayList<>();

        for (int i = 0; i < avaAlertType.length; i++) {
            curOption = avaAlertType[i];
            if (getAlertCfgCountByType(curOption) > 0) {
                mCfgAlertTypeList.add(curOption);
                szOptionList.add(AppUtil.getAlertResourceString(getApplicationContext(), curOption) + " ["
                        + getAlertCfgCountByType(curOption) + "]");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, szOptionList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprAlertTypeInput.setAdapter(adapter);
    }

    private void initsprAlertCfgInput(Spinner sprAlertCfgInput, AlertType oAlertType) {
        // AllType offers only the all-alerts entry and leaves TypeNameListIDpos as it was.
        if(oAlertType == AlertType.AllType){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    new String[]{getString(R.string.AllAlert)});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprAlertCfgInput.setAdapter(adapter);
        }
        else {
            // For other types, the first entry is all alerts, followed by each matching
            // configuration's CfgName, and TypeNameListIDpos records each one's index. For
            // example, configurations Idle, ZoneIn, Idle give indices 0 and 2 for Idle.
            TypeNameListIDpos = new ArrayList<>();
            ArrayList<String> szNamList = new ArrayList<>();
            String szType = oAlertType.toString();
            JSONObject curAlertCfg;
            szNamList.add(getString(R.string.AllAlert));
            try {
                for (int i = 0; i < JWorker.jsnArrAlertCfg.length(); i++) {
                    curAlertCfg = JWorker.jsnArrAlertCfg.getJSONObject(i);
                    if (curAlertCfg.getString("AlertType").equals(szType)) {
                        szNamList.add(curAlertCfg.getString("CfgName"));
                        TypeNameListIDpos.add(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    szNamList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprAlertCfgInput.setAdapter(adapter);
            // Clears the configuration description because no specific configuration is selected
            // yet.
            updateAlertDesc(null);
        }

    }

    /**
     * Fills the configuration description on the form from one configuration JSON object. Null
     * hides the zone, timeout, range and ACC lines and blanks the vehicle line.
     */
    private void updateAlertDesc(JSONObject oData){
        AlertType oAlertType = AlertType.AllType;
        if(oData != null) {
            try {
                oAlertType = AlertType.valueOf(oData.getString("AlertType"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        TextView txtAlertCfgDescZone = (TextView) findViewById(R.id.txtAlertCfgDescZone);
        TextView txtAlertCfgDescTimeout = (TextView) findViewById(R.id.txtAlertCfgDescTimeout);
        TextView txtAlertCfgDescRange = (TextView) findViewById(R.id.txtAlertCfgDescRange);
        TextView txtAlertCfgDescAccOn = (TextView) findViewById(R.id.txtAlertCfgDescAccOn);
        TextView txtAlertCfgDescVehicle = (TextView) findViewById(R.id.txtAlertCfgDescVehicle);

        // The zone name shows for ZoneIn, ZoneOut and ZoneInOverdue, the timeout for ZoneInOverdue
        // and Idle, range and ACC only for Idle, and the vehicle line for any picked
        // configuration.
        boolean bShowZone = (oAlertType == AlertType.ZoneIn
                || oAlertType == AlertType.ZoneOut
                || oAlertType == AlertType.ZoneInOverdue),
                bShowTimeout = (oAlertType == AlertType.ZoneInOverdue
                        || oAlertType == AlertType.Idle),
                bShowIdle = (oAlertType == AlertType.Idle),
                bShowVehLic = (oAlertType != AlertType.AllType);
        txtAlertCfgDescZone.setVisibility(bShowZone ? View.VISIBLE:View.GONE);
        txtAlertCfgDescTimeout.setVisibility(bShowTimeout ? View.VISIBLE:View.GONE);
        txtAlertCfgDescRange.setVisibility(bShowIdle ? View.VISIBLE:View.GONE);
        txtAlertCfgDescAccOn.setVisibility(bShowIdle ? View.VISIBLE:View.GONE);
        // A missing field logs the error and skips the rest of this block, so the later lines keep
        // their earlier text.
        try {
            if (bShowZone) {
                long nZoneID = 0;
                String szZoneName = "";
                nZoneID = oData.getLong("ZoneID");
                // The zone name is found by position in the parallel JWorker.ArrLstCommonZoneID
                // and ArrLstCommonZoneName lists; an unknown ID shows an empty name.
                for(int i=0;i<JWorker.ArrLstCommonZoneID.size();i++){
                    if(nZoneID == JWorker.ArrLstCommonZoneID.get(i)){
                        szZoneName = JWorker.ArrLstCommonZoneName.get(i);
                        break;
                    }
                }
                txtAlertCfgDescZone.setText(getString(R.string.CommonZone) + ": " + szZoneName);
            }
            if (bShowTimeout) {
                txtAlertCfgDescTimeout.setText(getString(R.string.Timeout) + ": " + oData.getInt("Timeout"));
            }
            if (bShowIdle) {
                txtAlertCfgDescRange.setText(getString(R.string.Range) + ": " + oData.getString("Distance"));
                txtAlertCfgDescAccOn.setText(getString(R.string.AccOn) + ": " + oData.getString("AccOnOnly"));
            }
        } catch (JSONException e) {
            CUtil.loge( "updateAlertDesc");
            e.printStackTrace();
        }

        if (bShowVehLic) {
            String curLic;
            StringBuilder sbVehLic = new StringBuilder();
            sbVehLic.append(getString(R.string.Vehicle) + ": ");
            try {
                // Collects the licence number of every device bound to this CfgID in
                // JWorker.jsnArrAlertDevice, each followed by a comma and a space.
                long AlertCfgID = oData.getLong("CfgID");
                for (int i = 0; i < JWorker.jsnArrAlertDevice.length(); i++) {
                    JSONObject oCfgVid=JWorker.jsnArrAlertDevice.getJSONObject(i);
                    if (oCfgVid.getLong("CfgID") == AlertCfgID) {
                        curLic = AppUtil.getLicenseNoByVid(oCfgVid.getLong("VehicleID"));
                        sbVehLic.append(curLic + ", ");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Drops the final two characters, the trailing comma and space, so A, B, becomes A, B.
            // With no bound device, the label's colon and space are dropped instead, leaving the
            // label alone.
            txtAlertCfgDescVehicle.setText(sbVehLic.substring(0, sbVehLic.length() - 2));
        }
        else
            txtAlertCfgDescVehicle.setText("");
    }
}
