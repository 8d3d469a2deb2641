/*
 * Holds the plain data types the app passes around: a view that cycles through background
 * drawables, page settings, vehicle and vehicle-group records, user permission flags, and
 * integer-backed enums. VehicleCfg.set and UserCfg.set fill their objects from a server
 * JSONObject. They return false when the object is null or a required key is missing, and any
 * fields assigned before the failing key keep their new values. EAppDeviceStatus, EDeviceEquipment
 * and the DVR bits in UserCfg are bit flags tested with masks. The other enums map one integer to
 * one constant through a linear get lookup that falls back to a default.
 */
package hk.com.valvator.gpshongkong.Component;

import android.view.View;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.View.BaseNavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStruct {
    /**
     * Pairs a view with a list of drawable IDs and steps its background through them on each
     * setNext call. The id is the view's toString text, so two widgets on the same view get the
     * same id.
     */
    public static class FlashWidget{
        public String id = "";
        public View view = null;
        /**
         * Kept apart from the cycle list: the two-drawable constructor sets it to the first entry,
         * while the array constructor takes any value.
         */
        public int respectiveDrawId = 0;

        /**
         * Position in lsDrawId of the drawable last shown. It starts at 0, so the first setNext
         * shows entry 1, not entry 0.
         */
        int index = 0;
        int[] lsDrawId = null;

        public FlashWidget(View oView, int iDraw1, int iDraw2){
            id = oView.toString();
            view = oView;
            respectiveDrawId = iDraw1;
            int[] l = {iDraw1, iDraw2};
            // Cycle order is iDraw1 then iDraw2.
            lsDrawId = l;
        }
        public FlashWidget(View oView, int iRespectiveDrawId, int[] ls){
            id = oView.toString();
            view = oView;
            respectiveDrawId = iRespectiveDrawId;
            // The array is kept by reference, so later changes by the caller alter the cycle.
            lsDrawId = ls;
        }

        public int[] getDrawResource(){
            return lsDrawId;
        }

        /**
         * Advances and wraps before drawing. With two IDs, index 0 becomes 1 and shows iDraw2; the
         * next call reaches 2, wraps to 0 and shows iDraw1. With an empty array the wrap sets 0
         * and the lookup throws ArrayIndexOutOfBoundsException.
         */
        public void setNext(){
            index++;
            if(index >= lsDrawId.length){
                index = 0;
            }
            view.setBackgroundResource(lsDrawId[index]);
        }
    }

    // ------------------
    // My Class
    // ------------------
    public static class PageDefinition{
        /**
         * Bundles a page's activity name with its per-section flags and with whether it refreshes
         * automatically and shows a real-time list. The constructor stores the list by reference.
         */
        public BaseNavigationBar.ActivityName name;

        public List<Boolean> lsPageSec = null;
        public boolean bAutoRefresh = false;
        public boolean bRealTimeList = false;

        public PageDefinition(BaseNavigationBar.ActivityName eName, List<Boolean> ls, boolean bRef, boolean isRealTimeList){
            name = eName;
            lsPageSec = ls;
            bAutoRefresh = bRef;
            bRealTimeList = isRealTimeList;
        }
    }

    /**
     * One vehicle group. The default constructor leaves GpID at 0 and the name empty.
     */
    public static class VehGroup {
        public int GpID = 0;
        public String GpName = "";
        public VehGroup(){
        }
        public VehGroup(int iGpID, String szGpName){
            GpID = iGpID;
            GpName = szGpName;
        }
    }
    /**
     * Configuration of one vehicle. It is built empty and then filled by set from a server JSON
     * object.
     */
    public static class VehicleCfg{
        public int VID = 0;
        public String Lic1 = "";
        public String Lic2 = "";
        public int eDevEqpt = 0;
        /**
         * Four sensor slots, filled from DevSensor1 through DevSensor4 by set.
         */
        public String[] lsDevSensor = null;

        public String SimNo = "";
        public String DevID = "";
        public String VerNo = "";
        public String DeviceModel = "";


        /**
         * Groups the vehicle belongs to. set replaces the list with a new one before parsing the
         * group fields.
         */
        public List<VehGroup> lsVehGp = null;

        /**
         * Starts with four null sensor slots and no groups, so callers can read both before set
         * runs.
         */
        public VehicleCfg(){
            lsDevSensor = new String[4];
            lsVehGp = new ArrayList<>();
        }

        /**
         * Reads every key with getInt or getString, which throw JSONException when a key is
         * missing or has the wrong type. The catch prints the trace and returns false, but fields
         * assigned before that key keep their new values. Returns true only after all keys,
         * including the group fields, were read.
         */
        public boolean set(JSONObject oJObj){
            boolean result = false;
            if(oJObj != null){
                try {
                    VID = oJObj.getInt("VID");
                    Lic1 = oJObj.getString("Lic1");
                    Lic2 = oJObj.getString("Lic2");
                    eDevEqpt = oJObj.getInt("eDevEqpt");

                    lsDevSensor = new String[4];
                    lsDevSensor[0] = oJObj.getString("DevSensor1");
                    lsDevSensor[1] = oJObj.getString("DevSensor2");
                    lsDevSensor[2] = oJObj.getString("DevSensor3");
                    lsDevSensor[3] = oJObj.getString("DevSensor4");

                    SimNo = oJObj.getString("SimNo");
                    DevID = oJObj.getString("DevID");
                    VerNo = oJObj.getString("VerNo");
                    // DeviceModel is required only when AppCfg.isMaintain is set; otherwise it
                    // keeps its previous value.
                    if(AppCfg.isMaintain){
                        DeviceModel = oJObj.getString("DeviceModel");
                    }

                    lsVehGp = new ArrayList<>();

                    // GpID and GpName arrive as parallel strings separated by comma-space. An
                    // empty GpID means no groups.
                    String szGpID = oJObj.getString("GpID");
                    String szGpName = oJObj.getString("GpName");
                    if(szGpID.length() > 0){
                        String[] aGpID = CUtil.split(szGpID, ", ");
                        String[] aGpName = CUtil.split(szGpName, ", ");
                        // On a count mismatch only a log line is written, lsVehGp stays empty, and
                        // set still returns true.
                        if(aGpID.length != aGpName.length){
                            CUtil.loge("VehicleCfg: GpID.len != GpName.len");
                        }else{
                            for(int i=0; i<aGpID.length; i++){
                                // Pairs the i-th ID with the i-th name. A non-numeric ID throws
                                // NumberFormatException, which the JSONException catch does not
                                // handle, so it reaches the caller.
                                lsVehGp.add(new VehGroup(Integer.parseInt(aGpID[i]), aGpName[i]));
                            }
                        }
                    }

                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Tests eDevEqpt against one bit. With eDevEqpt 10 (8 + 2), Odometer gives 10 & 8 = 8,
         * which is true, and Octopus gives 10 & 4 = 0, which is false. Empty always gives false.
         */
        public boolean hasEqpt(EDeviceEquipment Type){
            return (eDevEqpt & Type.getValue()) > 0;
        }

    }
    /**
     * Per-user feature and DVR permissions parsed by set. The Act flags say which screens the user
     * may open.
     */
    public static class UserCfg{
        public boolean hasZone = false;
        public boolean hasComZone = false;
        public boolean hasVehGroup = false;
        public boolean hasPOI = false;
        public boolean hasDriver = false;
        public boolean hasAlertCfg = false;
        public boolean hasCardReader = false;
        public boolean ActRealTimeTrack = false;
        public boolean ActRouteSearch = false;
        public boolean ActEventEnquiry= false;
        public boolean ActAlertEnquiry= false;
        public boolean ActMileageAdj= false;

        /**
         * DVR server address, port and password, copied as strings from the JSON.
         */
        public String DvrSvrIp = "";
        public String DvrPort = "";
        public String DvrPwd = "";
        public boolean hasDVRAccess = false;
        public boolean hasDVRRealTime = false;
        public boolean hasDVRPlayBack = false;
        public boolean hasDVRDownload = false;
        public boolean hasDVRStatus= false;

        public boolean RemoteOnOffRight= false;

        /**
         * Returns false on null input or a missing key. hasCardReader and ActMileageAdj are not
         * read here and keep their current values; RemoteOnOffRight is false when not sent.
         */
        public boolean set(JSONObject oJObj){
            boolean result = false;
            if(oJObj != null){
                try {
                    hasZone = oJObj.getBoolean("hasZone");
                    hasComZone= oJObj.getBoolean("hasComZone");
                    hasVehGroup = oJObj.getBoolean("hasVehGroup");
                    hasPOI = oJObj.getBoolean("hasPOI");
                    hasDriver = oJObj.getBoolean("hasDriver");
                    hasAlertCfg= oJObj.getBoolean("hasAlertCfg");
                    RemoteOnOffRight = oJObj.optBoolean("RemoteOnOffRight");

                    DvrSvrIp = oJObj.getString("DvrSvrIp");
                    DvrPort = oJObj.getString("DvrPort");
                    DvrPwd = oJObj.getString("DvrPwd");
                    // All five DVR flags are cleared first, so a value from an earlier call cannot
                    // survive when its bit is now off.
                    hasDVRAccess = false;
                    hasDVRRealTime = false;
                    hasDVRPlayBack = false;
                    hasDVRDownload = false;
                    hasDVRStatus = false;
                    // The boxed value is unboxed for each mask below. A missing or non-numeric
                    // DVRTypeInt throws JSONException.
                    Integer DvrPermission2 = oJObj.getInt("DVRTypeInt");

                    CUtil.logdS("GetUserCfg"  ,"DvrPermission2:"+DvrPermission2 +":"+(DvrPermission2 & 1)+":"+(DvrPermission2&2)+":"+(DvrPermission2&4)+":"+(DvrPermission2&8));
                    // Bit 1 gates the rest, and the other bits are ignored without it. With 13 (1
                    // + 4 + 8), access, playback and download become true while real-time and
                    // status stay false. With 6, every DVR flag stays false.
                    if((DvrPermission2 & 1) >= 1)
                    {
                        hasDVRAccess = true;
                        if((DvrPermission2&2) >= 2 )
                        {
                            hasDVRRealTime = true;
                        }
                        if((DvrPermission2&4) >= 4)
                        {
                            hasDVRPlayBack = true;
                        }
                        if((DvrPermission2&8) >= 8)
                        {
                            hasDVRDownload = true;
                        }
                        if((DvrPermission2&16) >= 16)
                        {
                            hasDVRStatus= true;
                        }
                        CUtil.logdS("GetUserCfg"  ,"DvrPermission2:"+DvrPermission2 +":"+(DvrPermission2 & 1)+":"+(DvrPermission2&2)+":"+(DvrPermission2&4)+":"+(DvrPermission2&8));
                    }

                    // Each entry's EScreen names one screen, and unknown names are ignored. These
                    // three Act flags are only ever set to true here, so a true value from an
                    // earlier call stays true.
                    JSONArray jArray = oJObj.getJSONArray("AvaiblScreens");
                    if(jArray!=null){
                        for (int i=0;i<jArray.length();i++)
                        {
                            if((jArray.getJSONObject(i).getString("EScreen")).equals("RealTimeTrack"))
                            {
                                ActRealTimeTrack = true;
                            }
                            else if((jArray.getJSONObject(i).getString("EScreen")).equals("HistoricalReplay"))
                            {
                                ActRouteSearch = true;
                            }
                            else  if((jArray.getJSONObject(i).getString("EScreen")).equals("EventEnquiry"))
                            {
                                ActEventEnquiry = true;
                            }

                        }
                        // Alert enquiry access follows hasAlertCfg rather than the screen list.
                        ActAlertEnquiry = hasAlertCfg;
                    }
                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

    }



    // ------------------
    // My Enum
    // ------------------
    public enum EWebRequest {
        /**
         * Request kinds keyed by integer code. get returns Empty for any code not listed.
         */
        Empty(0),
        SetDeviceMileage(1),
        DeviceMileage(2);


        private final int value;
        private EWebRequest(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static EWebRequest get(int iValue) {
            for (EWebRequest e : EWebRequest.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
    }
    public enum EListSearch {
        /**
         * Search modes. get falls back to Empty for an unknown code.
         */
        Empty(0),
        LicNo(1),
        CardErr(2),
        Building(3);

        private final int value;
        private EListSearch(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static EListSearch get(int iValue) {
            for (EListSearch e : EListSearch.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
    }
    public enum EListFilter {
        /**
         * Filter codes run from 0 to 11 with no Empty constant, so get falls back to AllVehicle
         * (0) for an unknown code.
         */
        AllVehicle(0),
        AccOn(1),
        AccOff(2),
        Idle(3),
        AllZone(4),
        InZone(5),
        AllDriver(6),
        Driving(7),
        DriverRest(8),
        AdjToday(9),
        AdjMonth(10),
        Trip(11);

        private final int value;
        private EListFilter(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static EListFilter get(int iValue) {
            for (EListFilter e : EListFilter.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return AllVehicle;
        }
    }
    public enum EListGroup {
        /**
         * List grouping modes. Unknown codes map to Empty.
         */
        Empty(0),
        AllVehicle(1),
        Group(2),
        Zone(3),
        Driver(4),
        Selected(5);
        private final int value;
        private EListGroup(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static EListGroup get(int iValue) {
            for (EListGroup e : EListGroup.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
    }
    public enum ECompany {
        /**
         * Company codes. Unknown codes map to Empty.
         */
        Empty(0),
        SF(1);
        private final int value;
        private ECompany(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static ECompany get(int iValue) {
            for (ECompany e : ECompany.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
    }
    public enum EAppDeviceStatus {
        /**
         * Status bits, each a power of two, so one device status integer can carry several at
         * once.
         */
        Empty(0),
        IsOnline(1),
        IsAccOn(2),
        IsSosOn(4),
        IsValidPos(8),
        IsLowBattery(16),
        IsOverSpeed(32),
        IsMovingAlertDetected(64),
        IsArm(128),
        VibAlert(256);
        private final int value;
        private EAppDeviceStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Matches only a single exact value. A combined status such as 3 (IsOnline + IsAccOn)
         * returns Empty, so test combined values with contain.
         */
        public static EAppDeviceStatus get(int iValue) {
            for (EAppDeviceStatus e : EAppDeviceStatus.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
        /**
         * True when any bit of Type is set in iValue. contain(10, IsAccOn) computes 10 & 2 = 2,
         * which is true; Empty is always false.
         */
        public static boolean contain(int iValue, EAppDeviceStatus Type) {
            return (Type.getValue() & iValue) > 0;
        }
    }
    public enum EDeviceEquipment {
        /**
         * Equipment bits in the same power-of-two scheme, tested by VehicleCfg.hasEqpt.
         */
        Empty(0),
        DriverCardReader(1),
        Speaker(2),
        Octopus(4),
        Odometer(8),
        DriveRecorder(16),
        TemperatureSensor(32);

        private final int value;
        private EDeviceEquipment(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * As in EAppDeviceStatus.get, only a single exact bit value matches, and combined masks
         * return Empty.
         */
        public static EDeviceEquipment get(int iValue) {
            for (EDeviceEquipment e : EDeviceEquipment.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
        public static boolean contain(int iValue, EDeviceEquipment Type) {
            return (Type.getValue() & iValue) > 0;
        }
    }
    public enum EAccStatus {
        /**
         * Plain codes 1 to 3, not bits: Idle (3) is its own state, not AccOn plus AccOff.
         */
        Empty(0),
        AccOn(1),
        AccOff(2),
        Idle(3);

        private final int value;
        private EAccStatus(int value) {
            this.value = value;
        }
        public int getValue() { return value; }

        public static EAccStatus get(int iValue) {
            for (EAccStatus e : EAccStatus.values()) {
                if (e.getValue() == iValue){
                    return e;
                }
            }
            return Empty;
        }
    }
}
