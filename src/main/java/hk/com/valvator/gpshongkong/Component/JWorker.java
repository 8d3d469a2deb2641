/*
 * Keeps the app's whole login session in static fields, shared by every screen and by background
 * threads: credentials, the signed-in user's configuration, cached vehicle, zone, alert and driver
 * data, list and selection state, and the DVR session. Start and recoverFromSP fill in the device
 * identity and the credentials. LoginAuthenticate signs in through the shared WebService and loads
 * the user configuration. Outside debug builds it then starts a thread chain that logs into the
 * DVR server and fills the DVR maps. StopForSwitch clears the per-session view and data state, and
 * Stop also drops credentials and DVR data. The CallWebService overloads send form-encoded HTTP
 * requests and return the response body, or an empty string on failure.
 */
package hk.com.valvator.gpshongkong.Component;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.ListView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.db.OptionStruct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so values last as long as the process and change only when overwritten
 * or when Stop/StopForSwitch reset them.
 */
public class JWorker {

    private static int DvrLoginRetry = 0;
    private static int DvrStatusRetry = 0;

    public static int DvrOnlineRetry = 0;

    /**
     * Stays the empty string if Settings.Secure returns null in Start.
     */
    public static String AndroidID="";
    /**
     * Kept as the fallback when CUtil.getVersionName throws in Start, because that exception is
     * swallowed.
     */
    public static String AppVersion="2.5.3";
    public static String LoginUser="";
    public static String LoginCpy="";
    /**
     * Built as "userId@compId" from the cached Configuration by recoverFromSP and SwitchStart;
     * RenewSession signs in again with this and Password.
     */
    public static String LoginID="";
    public static String Password="";
    /**
     * Replaced wholesale by recoverFromSP and persisted by SaveConfiguration and after a
     * successful login.
     */
    public static JConfiguration Configuration=new JConfiguration();
    public static JWebService WebService=new JWebService();
    public static GCMAgent mGCMAgent=null;
    public static boolean bIsDirectQuit=false;

    public static Date _oLastUpdateDT=null;
    public static ArrayList<Map<String, String>> switchUserList=null;

    /**
     * Replaced on every successful login; the DVR threads read DvrSvrIp, DvrPort, DvrPwd and
     * hasDVRAccess from it, and a null value makes GetDvrSSID do nothing.
     */
    public static DataStruct.UserCfg mUserCfg=null;
    public static List< DataStruct.VehicleCfg > lsVehicleCfg=null;
	public static JSONArray lsAllVehicleID=null;

    public static List<Map<String, ?>> lsData=null;
    public static List<OptionStruct > lsOption=null;

    /**
     * StopForSwitch restores these three defaults; the isXxxSection predicates test listGroup.
     */
    public static DataStruct.EListGroup listGroup=DataStruct.EListGroup.AllVehicle;
    public static DataStruct.EListFilter listFilter=DataStruct.EListFilter.AllVehicle;
    public static DataStruct.EListSearch listSearch=DataStruct.EListSearch.Empty;
    public static boolean bIsSectionOnly=false;

    public static boolean bIsLogedIn=false;
	/**
	 * Saved list scroll position, applied by setListViewPosition.
	 */
	public static int nListPosition=0;
    public static int SelectedVehicleID=0;
    public static String SelectedDeviceID = "";
    public static String SelectedVehicleLicenseNo1 = "";
	public static String SelectedVehicleLicenseNo2 = "";
	public static int FragSelectedVehicleID=0;
	public static String FragSelectedVehicleLicenseNo1 = "";
    /**
     * Maps a DVR device id to the comma-split "cn" values of that device, filled by GetDvrStatus.
     */
    public static HashMap< String, String[] > DVR=new HashMap<String, String[]>();
    /**
     * Maps each vehicle's "nm" value to the id of its first DVR device.
     */
    public static HashMap< String, String > DVR_vehicleList=new HashMap<String, String>();
    /**
     * "nm" values in server order; a duplicate name appears twice here but only once in
     * DVR_vehicleList.
     */
    public static ArrayList<String> DVR_vehicle=new ArrayList<String>();
    public static ArrayList<HashMap<String, String>> DVR_OnlineVehicle=new ArrayList<HashMap<String, String>>();


    public static  JSONArray jarrVehiclePos = null;
    public static  JSONObject jVehiclePos = null;
    public static  JSONArray _oVehicleZoneArr = null;
    public static  Map<String, Long> ArrLstUserGroupName = null;
    public static  JSONArray jsnArrDriver = null;

    /**
     * The ID and name lists are parallel: entry i of the name list belongs to entry i of the ID
     * list, and getCommonZoneName relies on this.
     */
    public static ArrayList<Long>  ArrLstCommonZoneID = null;
    public static  ArrayList<String> ArrLstCommonZoneName = null;
    public static  ArrayList<Long> ArrLstUserZoneID = null;
    public static  ArrayList<String> ArrLstUserZoneName = null;
    public static  JSONArray jsnArrAlertCfg = null;
    public static  JSONArray jsnArrAlertDevice = null;
    public static  JSONArray jArrOption = null;
    // Job sheets and trouble tickets (maintain mode)
    public static  JSONArray jobHeaderArray = null;
    public static  JSONArray jobHeaderDetailArray = null;
    public static  JSONArray jobTroubleSheetArray = null;
    public static  JSONArray jobTroubleReportFailureArray = null;
    public static  JSONArray jobTroubleExpectFailureArray = null;

    public  static  boolean bHasGoogleMap = true;
    public  static  boolean bHasBDMap = true;

	public static  String szSearchLicenseNo = "";
	public static	boolean bIsVehicleSelecting = false;
	public static	ArrayList<Integer> tempSelectVehicleList=null;
	public static	ArrayList<Integer> alstSelectVehicleList=null;
	public static	Object SelectedSectionName = null;
	public static  Object [] SectionArray = null;
	public static	boolean bIsSwitchUserFromMap = false;
    /**
     * DVR session token taken from the "jsession" field of the DVR login reply; emptied by Stop
     * and before each login starts the DVR chain.
     */
    public static String SSID = "";

    /**
     * Forms the DVR account name as cachedCompany followed by "_GPS" in the DVR login request.
     */
    public static String cachedCompany = "";

	public static void Start(Context cont)
    {
        // Settings.Secure.getString may return null, hence the check before overwriting AndroidID.
        String szAndroidID = Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(null != szAndroidID)
        {
            AndroidID = szAndroidID;
        }

        try
        {
            AppVersion= CUtil.getVersionName(cont, JWorker.class);
        }
        catch (Exception e)
        {
        }

        // Resets the quit flag only when no GCM agent exists yet.
        if (mGCMAgent==null)
            bIsDirectQuit=false;
    }
	
	/**
	 * Restores web service endpoints, user config and settings from shared preferences, then
	 * rebuilds LoginID and Password. Configuration must be loaded before the credentials are built
	 * from its cached fields.
	 */
	public static void recoverFromSP(Context cont)
    {
        WebService.SetCurrentURL( SharePrefAgent.GetWebSerURL(cont) );
        WebService.SetCurrentWebSerAdr(SharePrefAgent.GetWebSerAdr(cont));

        mUserCfg= AppUtil.GetUserCfg(cont);
        Configuration= AppUtil.GetUserSetting(cont);

        LoginID=Configuration.CachedUserID+"@"+Configuration.CachedCompID;
        Password=Configuration.CachedPassword;
    }

    /**
     * Rebuilds credentials from the current Configuration without reloading preferences, so a
     * switched user takes effect only if the cached fields were updated beforehand.
     */
    public static void SwitchStart(Context cont)
    {
        LoginID=Configuration.CachedUserID+"@"+Configuration.CachedCompID;
        Password=Configuration.CachedPassword;
    }

    /**
     * Clears per-user list state, selections and zone, alert and driver data. It keeps LoginID,
     * Password, mUserCfg, lsVehicleCfg, lsData and the DVR data, which Stop clears afterwards.
     */
    public static void StopForSwitch(Context cont)
    {
        mGCMAgent=null;
        bIsLogedIn=false;

        listGroup= DataStruct.EListGroup.AllVehicle;
        listFilter=DataStruct.EListFilter.AllVehicle;
        listSearch=DataStruct.EListSearch.Empty;
        bIsSectionOnly=false;

        lsOption=null;
        // Also wipes the persisted section vehicle selection, so the next user does not inherit
        // it.
        SharePrefAgent.clearSectionVehicleSelectionList(cont);
        jVehiclePos=null;
        nListPosition=0;
        SelectedVehicleID=0;
		FragSelectedVehicleID=0;
        FragSelectedVehicleLicenseNo1 = "";
        SelectedVehicleLicenseNo1 = "";

        jarrVehiclePos=null;
        _oVehicleZoneArr=null;

        jsnArrDriver=null;
        ArrLstCommonZoneID=null;
        ArrLstCommonZoneName=null;
        ArrLstUserZoneID=null;
        ArrLstUserZoneName=null;
        jsnArrAlertCfg=null;
        jsnArrAlertDevice=null;
        AdminUtil.lsCfgCmd=null;
		szSearchLicenseNo = "";
		bIsVehicleSelecting = false;
		tempSelectVehicleList=null;
		alstSelectVehicleList=null;
		SelectedSectionName = null;
		SectionArray = null;
    }

    /**
     * Full logout: runs StopForSwitch first, then drops credentials, user config, vehicle data and
     * all DVR state.
     */
    public static void Stop(Context cont)
    {
        StopForSwitch(cont);
        LoginID="";
        Password="";
        mUserCfg=null;
        lsVehicleCfg=null;
        lsData=null;
        lsOption=null;
        // Reset DVR variables
        DvrLoginRetry = 0;
        DvrStatusRetry = 0;
        DvrOnlineRetry = 0;
        SSID = "";
        // New instances are assigned instead of clearing, so any code still holding the old map or
        // list keeps its old contents.
        DVR = new HashMap<String, String[]>();
        DVR_vehicleList = new HashMap<String, String>();
        DVR_vehicle = new ArrayList<String>();
        DVR_OnlineVehicle = new ArrayList<HashMap<String, String>>();
        ArrLstUserGroupName = null;
        CUtil.flog("EXIT");
    }

    /**
     * The string returned by Authenticate is discarded, so a failed renewal shows up only if
     * Authenticate throws.
     */
    public static void RenewSession() throws Exception
    {
        CUtil.logd("RenewSession ");
        JWorker.WebService.Authenticate( LoginID, Password );
    }
	
    /**
     * The LoginID parameter shadows the static field, so this method does not store the
     * credentials it checks.
     */
    public static boolean LoginAuthenticate(Context context, String LoginID, String Pwd) throws Exception
    {
        CUtil.logd("Login");
        boolean succ=false;

        // Reset DVR variables
        resetDvrRetryCounter();
        // An empty string from Authenticate counts as failure; a second attempt is made only when
        // the first returns "".
        if (!JWorker.WebService.Authenticate( LoginID, Pwd ).equals(""))
            succ=true;
        if (succ==false)
        {
            if (!JWorker.WebService.Authenticate( LoginID, Pwd ).equals(""))
                succ=true;
        }

        if (succ==true) {
            // mUserCfg is replaced before set(j) is checked, so when set fails the method returns
            // false with the new, unset object still in place and Configuration not saved.
            mUserCfg = new DataStruct.UserCfg();
            JSONObject j = JWorker.WebService.GetUserCfg();
            if ( !mUserCfg.set(j) )
                return false;

            // Vehicle config and vehicle ids are requested first, then the user config is merged
            // into Configuration before it is saved below.
            AppUtil.requestVehicleCfg(context);
            AppUtil.requestAllVehicleVID(context);
            AppUtil.UpdateUserSetting(context, mUserCfg, Configuration);

            // Outside debug builds the DVR state is reset and GetDvrSSID starts on its own thread
            // with 10 retries. Login returns without waiting, so the DVR maps fill in later.
            if (!AppCfg.isDebug) {
                DvrLoginRetry = 0;
                DvrStatusRetry = 0;
                DvrOnlineRetry = 0;
                SSID = "";
                DVR = new HashMap<String, String[]>();
                DVR_vehicleList = new HashMap<String, String>();
                DVR_vehicle = new ArrayList<String>();
                DVR_OnlineVehicle = new ArrayList<HashMap<String, String>>();

                Thread getDvrStatus = new Thread(JWorker.GetDvrSSID(10));
                getDvrStatus.start();
            }
        }//login ok
        CUtil.logi("HasGrpHasZone OK!");

        // Configuration is persisted only after a successful login.
        if (succ==true)
            SharePrefAgent.SaveConfig(context, Configuration);
        CUtil.logdS("Login", "Login123:" + succ);
        return succ;
    }

    public static void SaveConfiguration(Context cont)
    {
        SharePrefAgent.SaveConfig(cont, Configuration);
    }

    /**
     * Each predicate compares listGroup with one enum value, so at most one of them is true at a
     * time.
     */
    public static boolean isAllVehicleSection()
    {
        return(listGroup==DataStruct.EListGroup.AllVehicle);
    }

    public static boolean isGroupSection()
    {
        return(listGroup==DataStruct.EListGroup.Group);
    }

    public static boolean isZoneSection()
    {
        return(listGroup==DataStruct.EListGroup.Zone);
    }

    public static boolean isDriverSection()
    {
        return(listGroup==DataStruct.EListGroup.Driver);
    }

	public static boolean isVehicleSelectionSection()
	{
		return(listGroup==DataStruct.EListGroup.Selected);
	}

	public static void setListPosition(int position)
	{
		nListPosition = position;
	}

	/**
	 * A null list only logs a warning and leaves nListPosition unchanged. With a saved position of
	 * 12 and 10 rows displayed, nListPosition becomes 0 and the list is not scrolled.
	 */
	public static void setListViewPosition(ListView lvRTVehicle, int lsDisplaySize)
	{
		if( lvRTVehicle == null )
		{
			CUtil.logw("setListViewPosition lv == null");
			return;
		}
		
		if( nListPosition < lsDisplaySize )
		{
			lvRTVehicle.setSelection(nListPosition);
		}
		else
		{
			nListPosition = 0;
		}
	}

	/**
	 * Linear search over the parallel common-zone lists; returns "" when the ID list is null or no
	 * ID matches.
	 */
	public static String getCommonZoneName( long nZoneID )
	{
		if(ArrLstCommonZoneID != null)
		{
			for( int i=0 ; i<ArrLstCommonZoneID.size() ; i++ )
			{
				// The Long from the list is unboxed for the == against a primitive long, so IDs
				// are compared by value.
				if( ArrLstCommonZoneID.get(i) == nZoneID )
				{
					return ArrLstCommonZoneName.get(i);
				}
			}
		}
		else
		{
			return "";
		}
		return "";
	}

    /**
     * POSTs the form-encoded para with a 10 s read timeout and a 15 s connect timeout. It returns
     * the body only on HTTP 200 and "" on any other status or exception, after printing the
     * exception message. The finally block disconnects in every case.
     */
    public static String CallWebService(String urlString, HashMap<String, String> para){
        String response = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Encoding", "UTF-8");

            // Set to POST

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Opening the output stream connects the request, so the later connect() call adds
            // nothing.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(para));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                // readLine strips line terminators, so a body of "{\"a\":" and "1}" comes back as
                // "{\"a\":1}".
                while ((line = br.readLine()) != null){
                    response += line;
                }
                br.close();
            } else {
                response = "";

            }

            // Disconnect your connection once you received result

            conn.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    /**
     * Same contract as the first overload, with caller-supplied timeouts in milliseconds.
     */
    public static String CallWebService(String urlString, HashMap<String, String> para, int ReadTimeout, int ConnectTimeout){
        String response = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(ReadTimeout);
            conn.setConnectTimeout(ConnectTimeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Encoding", "UTF-8");

            // Set to POST

            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(para));
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = br.readLine()) != null){
                    response += line;
                }
            } else {
                response = "";

            }

            // Disconnect your connection once you received result

            conn.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return response;
    }

    /**
     * Sends the given HTTP method; para is encoded into a body only for "POST" and is otherwise
     * ignored.
     */
    public static String CallWebService(String urlString, HashMap<String, String> para, String Method){
        String response = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(Method);
            conn.setRequestProperty("Accept-Encoding", "UTF-8");

            conn.setDoInput(true);
            conn.setDoOutput(Method.equals("POST"));
            // Only POST requests carry the form body
            if(Method.equals("POST")) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(para));
                writer.flush();
                writer.close();
                os.close();
            }

            conn.connect();
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                while ((line = br.readLine()) != null){
                    response += line;
                }
            } else {
                response = "";

            }

            // Disconnect your connection once you received result

            conn.disconnect();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return response;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in HashMap iteration order, which is unspecified.
     * For example {"a":"x y"} gives "a=x+y", an empty map gives "", and a null value throws
     * NullPointerException from toString.
     */
    private static String getQuery(HashMap<String, String> para) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> iter = para.keySet().iterator();

        while(iter.hasNext()){
            String key = iter.next();
            if(first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(para.get(key).toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Builds a Runnable for one DVR login attempt. On failure it sleeps 1 s and starts a new
     * thread with retry-1, so 10 gives at most 11 attempts before the run with -1 returns. On
     * success it starts GetDvrStatus with 10 retries.
     */
    public static Runnable GetDvrSSID(int retry){

        Runnable a = new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> para = new HashMap<String, String>();
                JSONObject j = null;
                Boolean success = false;

                if (JWorker.mUserCfg!=null) {
                    // Checked only after mUserCfg, so a null config ends the chain at once
                    // whatever retry is.
                    if (retry < 0)
                        return;

                    if (JWorker.mUserCfg.DvrSvrIp != null) {
                        // indexOf("/") > 0 requires a slash that is not the first character, so
                        // "/host" is rejected. When this check or hasDVRAccess fails, success
                        // stays false and the chain still retries down to -1.
                        if (!JWorker.mUserCfg.DvrSvrIp.equals("") && JWorker.mUserCfg.DvrSvrIp.indexOf("/") > 0 && JWorker.mUserCfg.hasDVRAccess) {

                            // Takes the text after the first slash as the host, e.g. "abc/host"
                            // gives "host".
                            String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);

                            try{
                                String DvrPort = JWorker.mUserCfg.DvrPort;
                                String DvrPwd = JWorker.mUserCfg.DvrPwd;
                                Log.d("JSON", "JSON : " + DvrIp + ":" + DvrPort);

                                // getQuery turns this single empty pair into the body "=".
                                para.put("", "");
                                String a = JWorker.CallWebService("http://" + DvrIp + ":" + DvrPort + "/StandardApiAction_login.action?account=" + JWorker.cachedCompany + "_GPS&password=" + URLEncoder.encode(DvrPwd, "UTF-8"), para);

                                // A network failure makes CallWebService return "", and new
                                // JSONObject("") throws JSONException, so a failed request also
                                // leads to a retry.
                                j = new JSONObject(a);

                                // Success needs both result "0" and a "jsession" field; only then
                                // is SSID overwritten.
                                if (j.has("result") && j.getString("result").equals("0")) {
                                    if (j.has("jsession")) {
                                        JWorker.SSID = j.getString("jsession");
                                        success = true;
                                    }
                                }
                            }catch(JSONException | UnsupportedEncodingException e) {
                                success = false;
                                CUtil.logdS("JSON", "Fail : " + e.toString());
                            }
                        }
                        if(success){
                            // Get Device
                            Thread GetDvrStatusThread = new Thread(GetDvrStatus(JWorker.SSID, 10));
                            GetDvrStatusThread.start();
                        }else{
                            // get ssid fail then retry
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Thread GetDvrStatusThread = new Thread(GetDvrSSID(retry - 1));
                            GetDvrStatusThread.start();
                        }
                    }else{
                        // Wait for the config from server
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // GetDvrStatus returns without a request while cfg.DvrSvrIp is still null,
                        // so this path queries only if the config arrived during the one-second
                        // sleep.
                        Thread GetDvrStatusThread = new Thread(GetDvrStatus(JWorker.SSID, 10));
                        GetDvrStatusThread.start();
                    }
                }
            }
        };

        return a;
    }

    /**
     * Builds a Runnable that queries the DVR vehicle list with the given session and rebuilds the
     * DVR maps. On any failure it retries on a new thread after 1 s with retry-1, until retry
     * drops below 0.
     */
    static Runnable GetDvrStatus(String SSID, int retry){

        final String SSIDPara = SSID;

        Runnable a = new Runnable() {
            @Override
            public void run() {

                if(retry < 0 )
                    return;

                HashMap<String, String> para = new HashMap<String, String>();
                Boolean success = false;
                // mUserCfg is read once into a local, so a concurrent Stop that nulls the field
                // does not affect this run.
                DataStruct.UserCfg cfg = JWorker.mUserCfg;
                if (cfg == null || cfg.DvrSvrIp == null)
                    return;
                try {
                    // There is no slash check here; when DvrSvrIp has no "/", indexOf gives -1 and
                    // the whole string is used as the host.
                    String DvrIp = cfg.DvrSvrIp.substring(cfg.DvrSvrIp.indexOf("/") + 1);
                    String DvrPort = cfg.DvrPort;
                    CUtil.logdS("JSON","JSON : " + DvrIp + ":" + DvrPort);
                    para.put("", "");
                    String a = JWorker.CallWebService("http://" + DvrIp + ":" + DvrPort + "/StandardApiAction_queryUserVehicle.action?jsession=" + SSIDPara, para);

                JSONObject j = new JSONObject(a);

                if (j.has("result")) {
                    String isSuccess = j.getString("result");
                    if (isSuccess.equals("0")) {

                        if( j.has("vehicles")){
                            JSONArray DVR = j.getJSONArray("vehicles");
                            int DVRSize = DVR.length();
                            // Fresh maps are published before the loop, so readers can see them
                            // partly filled. A JSONException mid-loop leaves them partial until a
                            // retry rebuilds them.
                            JWorker.DVR = new HashMap<String, String[]>();
                            JWorker.DVR_vehicleList = new HashMap<String, String>();
                            JWorker.DVR_vehicle = new ArrayList<String>();

                            for ( int i =0; i < DVRSize ; i++) {
                                JSONObject temp = DVR.getJSONObject(i);

                                JSONArray temp2 = temp.getJSONArray("dl");
                                // Only the first "dl" entry of each vehicle is used; an empty "dl"
                                // array throws JSONException and fails the whole query.
                                JSONObject temp3 = temp2.getJSONObject(0);

                                // Splits on commas, e.g. "A,B" gives {"A","B"}.
                                String[] camArray = temp3.getString("cn").split(",");

                                JWorker.DVR.put(temp3.getString("id"),camArray);

                                // A repeated "nm" overwrites the earlier device id in
                                // DVR_vehicleList.
                                JWorker.DVR_vehicleList.put(temp.getString("nm"),temp3.getString("id"));
                                JWorker.DVR_vehicle.add(temp.getString("nm"));
                            }
                            success= true;
                        }
                    }
                }
            }catch(JSONException e){
                success= false;
                CUtil.logdS("JSON", "Fail : " + e.toString());
            }
            // Covers result not "0", a missing "vehicles" field and JSON errors alike.
            if(!success){
                // Retry in 1 sec
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Thread GetDvrStatusThread = new Thread(GetDvrStatus(SSIDPara, retry-1));
                GetDvrStatusThread.start();
            }
            }

        };
        return a;
    };

    /**
     * Resets only the login and status counters; DvrOnlineRetry is left as is.
     */
    public static void resetDvrRetryCounter(){
        DvrLoginRetry=0;
        DvrStatusRetry=0;
    }

}
