/*
 * Holds process-wide settings as static fields that other classes read and write. They cover
 * version data, feature and maintenance flags, map defaults, timing constants, SharedPreferences
 * key names and drawable arrays for status icons. Non-final fields can change at runtime; for
 * example, maintainAppLevel decides which commands AdminUtil.createSmsDialog offers. The CUtil
 * calls in the initialisers run when the class is initialised, which reading a compile-time
 * constant such as Pref_LogedIn does not trigger. The icon arrays are final references, but their
 * elements can still be written.
 */
package hk.com.valvator.gpshongkong.Component;

import com.google.android.gms.maps.model.LatLng;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.R;

//APP GLOBAL CONFIG
public final class AppCfg {
    //Common Setting
    public static int versoin = 33;
    public static String versionName = "4.5.1";
    public static String finalupdate = "";
    public static final String GcmSenderID = "YOUR_GCM_SENDER_ID";
    public static String AppID = "hk.com.valvator.gpshongkong";
    public static boolean isHongKong = true;
    public static boolean isAllUpload = true;

    //COMPANY SETTING
    public static boolean isDebug = false;
    public static boolean isStreetView = false;
    public static boolean isAdmin = true;
    /**
     * A boxed Boolean, unlike its neighbours, so it can hold null, and unboxing a null would
     * throw.
     */
    public static Boolean isMaintain = false;
    public static boolean isCustomAccount = false;
    /**
     * 1 and 2 give four preset commands, 3 adds an update command, and 4 lists lsCfgCmd. 0 or
     * values above 4 give none.
     */
    public static int maintainAppLevel = 1;
    public static boolean isNoDvr = false;

    public static String maintain = "MAINTAIN_PASSWORD";
    public static String test = "test";
    public static String testpass = "TEST_PASSWORD";

    public static boolean isReloadConfig = true;
    public static boolean isGoogleMap = true;

    public static DataStruct.ECompany eCOMPANYID = DataStruct.ECompany.Empty;
    public static String COMPANYID = "";

	//COMMON SETTING
	// Pref value
	public static final String Pref_LogedIn = "Pref_LogedIn";
	/**
	 * These strings are the stored preference keys. Changing one loses values already saved under
	 * the old name.
	 */
	public static final String Pref_ServiceRunning = "Pref_ServiceRunning";
	public static final String Pref_HBServiceRunning = "Pref_HeartBeatServiceRunning";
	public static final String Pref_ActivityRunning = "Pref_ActivityRunning";

	public static final String Pref_Alerted = "Pref_Alerted";
	public static final String Pref_AlertDt = "Pref_AlertDt";


    public static boolean bGSHK = false;
    public static String GSHK_URL =
            "http://gps-service.example:8745/Desktopwidget.asmx";

    /**
     * Runs during class initialisation, before the flog initialiser below, in declaration order.
     */
    public static boolean debug = CUtil.setDevelopLeve(false);
    public static boolean flog = CUtil.setflog(false,
                                                  false,
                                                  "FleetManagement",
                                                  "Debug");

    public static JWebService.WSTarget wsTarget = JWebService.WSTarget.HK;
    /**
     * The same point is used for Google and Baidu map types, so either map starts at 22.25,
     * 114.1667.
     */
    public static final LatLng DEFAULT_LatLng = new LatLng(22.25, 114.1667);
    public static final com.baidu.mapapi.model.LatLng DEFAULT_LatLng_B = new com.baidu.mapapi.model.LatLng(22.25, 114.1667);
    /**
     * Larger zoom is closer: country 10, district 13, then street 15.
     */
    public static final int DEFAULT_COUNTROYZOOMLEVEL = 10;

    public final static int DEFAULT_ZOOMLEVEL = 15;
    /**
     * Float form of the same level, for map calls that take a float zoom.
     */
    public final static float DEFAULT_INFOMARKER_ZOOMLEVEL = 15;
    /**
     * Not final, unlike the other zoom levels, so it can be changed at runtime.
     */
    public static int DEFAULT_DISTRICTZOOMLEVEL = 13;

    public static int trackingLineLimit = 120;
    public static final int ServerDisconnectLength = 900;
    /**
     * For example, 00:00 UTC is 08:00 local.
     */
    public static final int UTC = 8; // HK by 8
    public static final int statusIconFlashInterval = 400;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes and well within int range.
     */
    public static final int gcmPulling_interval = 30 * 60 * 1000;
    /**
     * 10 × 60 × 1000 = 600,000 ms, which is 10 minutes.
     */
    public static final int legalDelay_interval = 10 * 60 * 1000;

    public static final String Unit_Speed = "km/h";
    /**
     * SharedPreferences key names. Renaming a constant is harmless, but changing its string
     * orphans saved data.
     */
    public static final String SP_Key_alertNum = "alertNum";
    public static final String SP_Key_alertDate = "alertDate";
    public static final String SP_Key_maintainSelected = "Maintain_Selected";

    public static final int VehicleSensorMaxNo = 4;

    /**
     * Per-user feature flags, all stored under the "UserCfg_" prefix.
     */
    public static final String SP_Key_UserCfg_HasDriver = "UserCfg_HasDriver";
    public static final String SP_Key_UserCfg_HasPOI = "UserCfg_HasPOI";
    public static final String SP_Key_UserCfg_HasZone = "UserCfg_HasZone";
    public static final String SP_Key_UserCfg_HasAlertCfg = "UserCfg_HasAlertCfg";
    public static final String SP_Key_UserCfg_HasCardReader = "UserCfg_HasCardReader";
    public static final String SP_Key_UserCfg_HasComZone = "UserCfg_HasComZone";
    public static final String SP_Key_UserCfg_HasVehGroup = "UserCfg_HasVehGroup";
    public static final String SP_Key_UserCfg_Remote = "UserCfg_Remote";

    public static final String SP_Key_UserCfg_ActRealTimeTrack = "UserCfg_ActRealTimeTrack";
    public static final String SP_Key_UserCfg_ActEventEnquiry = "UserCfg_ActEventEnquiry";
    public static final String SP_Key_UserCfg_ActAlertEnquiry = "UserCfg_ActAlertEnquiry";
    public static final String SP_Key_UserCfg_ActRouteSearch = "UserCfg_ActRouteSearch";

    /**
     * DVR connection settings are saved under these keys.
     */
    public static final String SP_Key_UserCfg_DvrPort = "UserCfg_DvrPort";
    public static final String SP_Key_UserCfg_DvrPwd = "UserCfg_DvrPwd";
    public static final String SP_Key_UserCfg_DvrSvrIp = "UserCfg_DvrSvrIp";
    public static final String SP_Key_UserCfg_DvrHasDVR = "UserCfg_DvrHasDVR";

    /** USER SETTING **/
    public static final String SP_Key_UserSetting_RptSound = "UserSetting_RptSound";
    public static final String SP_Key_UserSetting_RptNotification = "UserSetting_RptNotification";
    public static final String SP_Key_UserSetting_AlertPopUp = "UserSetting_AlertPopUp";
    public static final String SP_Key_UserSetting_ActivateAlert = "UserSetting_ActivateAlert";
    public static final String SP_Key_AlertPopUpAutoHide = "AlertPopUpAutoHide";
    /**
     * The stored key includes the "SP_Key_" prefix itself, unlike the other keys.
     */
    public static final String SP_Key_AlertPopUpAlreadySound = "SP_Key_AlertPopUpAlreadySound";

    //Driver Alert Status Icon
    public static final  int[] lsAlertStatusIcon = {
    };
    //Passenger Concern Status Icon
    public static final int[] lsConcernStatusIcon = {
            R.drawable.icons_passengerfull_on,
            R.drawable.icons_passenger_on,
            R.drawable.icons_passenger_off
    };
    //DVR Status Icon
    public static final int[] lsDvrStatusIcon = {
            R.drawable.icons_recorderpwd_normal,
            R.drawable.icons_recorderpwd_on,
            R.drawable.icons_recorderpwd_unknown
    };
}
