/*
 * Static helpers for an Android app: date formatting, device and network queries, Wi-Fi and
 * hotspot control, typed shared-preference access, dialog and toast builders, level-filtered
 * logging with optional file logs, HTTP downloads, point-in-polygon winding tests, bit-array
 * conversion, distance math and thread forking. Most methods are independent and keep no state.
 * The shared static state is one wake lock, one progress dialog and the logging settings.
 * CreateWakeLock must run before ResumeWakeLock and PauseWakeLock, and cleanWakeLock drops the
 * lock. flog, fprolog, getfprolog and deleteTempFlog all work in the directory built from RootDir
 * and logDir.
 */
package hk.com.valvator.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * All members are static, so the class is used without creating instances.
 */
public class CUtil {
	public static  final String       szSearch = "search"; 
	/**
	 * These are shared formatter instances whose locale is read once, at class load. getDateFormat
	 * and parseDateTime build a fresh SimpleDateFormat on each call instead, while toUTC and
	 * toUTCString reuse DateTimeFormatter.
	 */
	public static SimpleDateFormat DateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat DateTimeFormatteryMdHm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static SimpleDateFormat TimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); 
	public static SimpleDateFormat TimeFormatterHm = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());	
	public static SimpleDateFormat DateFormatterMd = new SimpleDateFormat("MM-dd", Locale.getDefault());	
	public static SimpleDateFormat TimeFormatterSimp = new SimpleDateFormat("HHmmss", Locale.getDefault());
	public static SimpleDateFormat DateFormatterSimp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	
	/**
	 * Pattern strings for getDateFormat. DatePattern_ymdhms matches DateTimeFormatter and is also
	 * the timestamp written in front of every file-log line.
	 */
	public static String DatePattern_ymdhms = "yyyy-MM-dd HH:mm:ss";
	public static String DatePattern_ymdhms_Simp = "yyyyMMddHHmmss";
	
	public static final int margin_listitem_selectionVehicleSelecting_large = 80;
	public static final int margin_listitem_selectionVehicleSelecting = 50;
	public static final int color_listitem_selectionvehicleselectingon = Color.WHITE;
	public static final int color_listitem_selectionvehicleselecting = Color.rgb(217, 217, 217);
	
	/**
	 * 24*60*60*1000 = 86,400,000, which fits in an int.
	 */
	public static final int oneDayInMiliSecond = 24 * 60 * 60 * 1000;
	
	/**
	 * '#' digits drop trailing zeros, so df2 formats 3.10 as "3.1" and 2.0 as "2". df2 keeps at
	 * most two fraction digits and df4 at most four.
	 */
	public static DecimalFormat df2 = new DecimalFormat("#.##");
	public static DecimalFormat df4 = new DecimalFormat("#.####");
	
	/**
	 * Precompiled comma splitter for split(String, Pattern), so repeated splits reuse one compiled
	 * regex.
	 */
	public static Pattern   pattern_comma   = Pattern.compile(",");
	
	
	/**
	 * Casts the platform time format to SimpleDateFormat to read its localized pattern string,
	 * which follows the device's 12/24-hour setting.
	 */
	public static String getSysTimeFormat(Context context) 
	{
		Format timeFormat = DateFormat.getTimeFormat(context);
		return ( (SimpleDateFormat)timeFormat ).toLocalizedPattern();
	}
		
	public static String getNowString() {
		return getDateFormat( DatePattern_ymdhms ).format( new Date ());
	}

	/**
	 * Uses the device's time-only pattern, so the result has no date part.
	 */
	public static String getNowSysTimeFormatString(Context context){
		return formatDateTime( new Date().getTime(), getSysTimeFormat(context) );
	}
	
	/**
	 * Slashes become dashes before parsing, so a slash-separated value parses against a dash
	 * pattern such as yyyy-MM-dd. A value that does not fit the pattern throws ParseException.
	 */
	public static Date parseDateTime(String format, String szDateTime) throws ParseException
	{	
		return ( new SimpleDateFormat( format, Locale.getDefault() )).parse(szDateTime.replace('/', '-'));
	}
	
	/**
	 * This overload only formats, so the ParseException it declares is never raised here, but
	 * callers must still catch it.
	 */
	public static String formatDateTime(String format, Date dt) throws ParseException
	{
		return ( new SimpleDateFormat( format, Locale.getDefault() )).format(dt);
	}

	public static String getDateTimeString(Date date) {
		return getDateFormat( DatePattern_ymdhms ).format( date );
	}

	public static String formatDateTime(Date date, String pattern) {
		return formatDateTime( date.getTime(), pattern );
	}
	
	public static String formatDateTime(long date, String pattern) {
		return getDateFormat( pattern ).format( date );
	}

	/**
	 * Returns a new instance on every call, so no two callers share a formatter.
	 */
	public static SimpleDateFormat getDateFormat( String DatePattern ) {
		return new SimpleDateFormat( DatePattern, Locale.getDefault() );
	}

	/**
	 * True only when the activity is not the root of its task and was started with ACTION_MAIN
	 * plus the LAUNCHER or HOME category. That is a launcher-style start landing on top of an
	 * existing task; every other start returns false.
	 */
	public static boolean isApplicationAlreadyStarted(Activity activity)
	{
		if(!activity.isTaskRoot())
		{
			Intent intent = activity.getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) || intent.hasCategory(Intent.CATEGORY_HOME)) 
			{
				if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the ISO language code of the current default locale, for example "en".
	 */
	public static String getLanguage()
	{
		java.util.Locale.getDefault().getLanguage();
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Prefers the telephony device id and falls back to getAndroidID when that id is null or
	 * empty.
	 */
	public static String getDeviceCode(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String szDeviceCode = tm.getDeviceId();
		if(szDeviceCode == null || szDeviceCode.length() == 0)
			szDeviceCode = getAndroidID(context);
		
		return szDeviceCode;
	}
	
	/**
	 * The secure-settings ANDROID_ID, upper-cased with the default locale.
	 */
	public static String getAndroidID(Context context)
	{
		return Settings.Secure.getString(
	            context.getContentResolver(),
	            Settings.Secure.ANDROID_ID).toUpperCase( Locale.getDefault());
	}
	
	/**
	 * Looks up the package that owns the given component class and returns its versionName. Any
	 * lookup failure, or a null versionName, gives "" instead of an exception.
	 */
	public static String getVersionName(Context context, Class cls)
	{
		String AppVersion = "";
		try
		{
			ComponentName oComponentName = new ComponentName(context, cls);
			PackageInfo oPackageInfo = context.getPackageManager().getPackageInfo(oComponentName.getPackageName(), 0);
			String szAppVersion = oPackageInfo.versionName;
			if(szAppVersion != null)
				AppVersion = szAppVersion;
		}
		catch(Exception ec) 
		{}
		return AppVersion;
	}
	
	/**
	 * Only requests a collection; the runtime decides whether one runs.
	 */
	public static void gc()
	{
		Runtime.getRuntime().gc();
	}

	/**
	 * Counts a network that is still connecting as active. isNetWorkConnected, by contrast, needs
	 * a completed Wi-Fi or mobile connection.
	 */
	public static boolean hasActiveConnection(Context caller) {
        ConnectivityManager cm = (ConnectivityManager)caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Checks Wi-Fi and mobile separately and returns true if either is connected. The mobile entry
	 * is null-checked because a device may have no mobile network.
	 */
	public static boolean isNetWorkConnected(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    
		
		boolean isWifiConn = networkInfo.isConnected();
    	NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	boolean isMobileConn = mobileInfo != null && mobileInfo.isConnected();
    	  	    	
		return isWifiConn || isMobileConn; 
	}
	
	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    
		
		boolean isWifiConn = networkInfo.isConnected();
		return isWifiConn; 
	}
	
	/**
	 * Exact, case-sensitive match against the SSID of the current Wi-Fi connection. Returns false
	 * when Wi-Fi is not connected.
	 */
	public static boolean isSSIDConnected(Context context, String ssid)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    
		String Cssid;
		boolean isWifiConn = networkInfo.isConnected();
		if(isWifiConn)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			Cssid = info.getSSID();
			// The platform reports UTF-8 SSIDs wrapped in double quotes, so "\"Lab\"" is unwrapped
			// to "Lab" before the comparison. An unquoted name is compared as it is.
			if( Cssid.charAt(0) == '"' && Cssid.charAt(Cssid.length() - 1) == '"' )
				Cssid = Cssid.substring(1, Cssid.length() - 1);
			if(ssid.equals(Cssid))
				return true; 
		}
		return false;
	}
	
	/**
	 * Joins the network named ssid, reusing a saved configuration with the same unquoted SSID or
	 * else adding a new PSK configuration. Returns the result of enableNetwork. Returns false if
	 * addNetwork gave -1 or anything threw.
	 */
	public static boolean connectWifi(Context context,String ssid, String key)
	{
		try
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    wifiManager.setWifiEnabled(true);
		    boolean bAlreadyExist = false;
		    String Cssid;
		    int netID = -1;
		    List <WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		    // Stops at the first saved network whose SSID matches after the same quote stripping
		    // as isSSIDConnected.
		    for(WifiConfiguration config: networks) 
		    {
		    	Cssid = config.SSID;
	    		if( Cssid.charAt(0) == '"' && Cssid.charAt(Cssid.length() - 1) == '"' )
	    			Cssid = Cssid.substring(1, Cssid.length() - 1);
	    		if(ssid.equals(Cssid))
	    		{
	    			netID = config.networkId;
	    			bAlreadyExist = true;
	    			break;
	    		}
		    }
		    
		    if(!bAlreadyExist)
		    {
		    	WifiConfiguration wifiConfig = new WifiConfiguration();
				// WifiConfiguration expects the SSID and passphrase inside double quotes, so "Lab"
				// is stored as "\"Lab\"".
				wifiConfig.SSID = String.format("\"%s\"", ssid);
				wifiConfig.preSharedKey = String.format("\"%s\"", key);
				netID = wifiManager.addNetwork(wifiConfig);
		    }
		    if(netID >= 0)
		    {
		    	// Disconnects, enables netID with disableOthers set to true, then reconnects, so
		    	// the device moves off its current network onto the chosen one.
		    	wifiManager.disconnect();
		    	boolean bResult = wifiManager.enableNetwork(netID, true);
		    	wifiManager.reconnect();
		    	return bResult;
		    }
		    
		}
		catch(Exception ec)
		{
			loge("" + ec.getMessage());
		}
	    return false;
	}
	
	/**
	 * Calls the hidden isWifiApEnabled method through reflection. If the method is missing,
	 * inaccessible or throws, the hotspot is reported as off.
	 */
	public static boolean isApOn(Context context) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Method method;
		boolean apOn = false;
		try {
		    method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
		    method.setAccessible(true);
		    apOn = (Boolean) method.invoke(wifimanager);
		} catch (Throwable ignored) {}
	    return apOn;
	}
	
	/**
	 * Returns true without doing anything when the hotspot is already in the requested state.
	 * Otherwise it turns Wi-Fi off and calls the hidden setWifiApEnabled with a null
	 * configuration. Here true only means the reflective call did not throw, not that the state
	 * changed.
	 */
	public static boolean configApState(Context context, boolean bTurnOn) 
	{
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wificonfiguration = null;
        boolean result = true;
        
        if(bTurnOn != isApOn(context)){
	        try {
	            if (wifimanager.isWifiEnabled()) wifimanager.setWifiEnabled(false);
	            
	            Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
	            // !isApOn re-reads the current state, so the call flips it. Since the state was
	            // just shown to differ from bTurnOn, the flip lands on bTurnOn unless the state
	            // changed in between.
	            method.invoke(wifimanager, wificonfiguration, !isApOn(context));
	        } catch (Exception e) {
	            e.printStackTrace();
	            result = false;
	        }
        }
        return result;
    }
			
	/**
	 * Scans up to 15 running tasks for those whose base activity package contains this app's
	 * package name. Tasks whose base activity short class name contains any szFilterOut string are
	 * skipped. The loop does not stop at a match, so the last matching task in the list is brought
	 * to the front; with no match nothing moves.
	 */
	public static void BackToFront(Activity activity, Context applicationContext, String ... szFilterOut)
	{
		ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> listInfo = am.getRunningTasks(15);
		ActivityManager.RunningTaskInfo taskInfo = null;
		for (int i = 0; i < listInfo.size(); i++) 
		{
			if(listInfo.get(i).baseActivity.getPackageName().indexOf(applicationContext.getPackageName()) > -1)
			{
				if( !isEmpty(szFilterOut) )
				{
					boolean bFiltered = false;
					for( String szFilter : szFilterOut )
					{
						if( listInfo.get(i).baseActivity.getShortClassName().indexOf( szFilter ) > -1 )
						{
							bFiltered = true;
							break;
						}
					}
					if( !bFiltered )
						taskInfo = listInfo.get(i);
				}
				else
					taskInfo = listInfo.get(i); 
			}	
		}
		
		if(taskInfo != null)
		{
			am.moveTaskToFront(taskInfo.id, 1);
		}
	}
	
	/**
	 * Places the call directly with ACTION_CALL, not through the dialer. A null number does
	 * nothing, and a failed start, such as a missing call permission, is logged instead of thrown.
	 */
	public static void phoneDialOut(Activity activity, String szPhoneNumber)
	{
		try
    	{
    		if (szPhoneNumber != null)
    		{
    			Uri uri = Uri.parse("tel:" + szPhoneNumber);
    			Intent it = new Intent(Intent.ACTION_CALL, uri);
    			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			activity.startActivity(it);
    		}
    	}
    	catch (Exception ex)
    	{
    		loge( "PhoneDialOut: " + ex.getMessage() );
    	}
	}
	
	public static SharedPreferences getDefaultSharePref(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE, and each name maps to its own preference file.
	 */
	public static SharedPreferences getSharePref(Context context, String PrefName)
	{
		return context.getSharedPreferences(PrefName, 0);
	}
	
	public static void SavePref(Context context, String key, Object value)
	{
		SavePref(context, getDefaultSharePref(context), key, value);
	}
	
	public static void SavePref(Context context, String SP_Name, String key, Object value)
	{
		SavePref(context, getSharePref(context, SP_Name), key, value);
	}
	
	/**
	 * Chooses the typed put from the value's runtime type and commits synchronously. Any other
	 * type, including null and Double, only logs "UnknownType" and stores nothing. A null
	 * sharePref falls back to the default preferences.
	 */
	public static void SavePref(Context context, SharedPreferences sharePref, String key, Object value)
	{
		if(sharePref == null)
			sharePref = getDefaultSharePref(context);		
		
		try
		{
			if(value instanceof Boolean)
				sharePref.edit().putBoolean(key, ((Boolean)value).booleanValue()).commit();
			else if(value instanceof Integer)
				sharePref.edit().putInt(key, ((Integer)value).intValue()).commit();
			else if(value instanceof Long)
				sharePref.edit().putLong(key, ((Long)value).longValue()).commit();
			else if(value instanceof String)
				sharePref.edit().putString(key, value.toString()).commit();
			else if(value instanceof Float)
				sharePref.edit().putFloat(key, ((Float)value).floatValue()).commit();
			else
				logw("UnknownType");
		}
		catch (Exception e) 
		{	
			loge("Cast Exception");
		}
	}
	
	/**
	 * Each Get* family picks the file the same way as SavePref: no name means the default
	 * preferences, and a name means getSharePref(context, name).
	 */
	public static boolean GetBoolean(Context context, String key, boolean defvalue)
	{
		return GetBoolean(context, getDefaultSharePref(context), key, defvalue);
	}
	
	public static boolean GetBoolean(Context context, String SP_Name, String key, boolean defvalue)
	{
		return GetBoolean(context, getSharePref(context, SP_Name), key, defvalue);
	}
	
	/**
	 * Unlike SavePref, these readers do not catch errors: a key stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static boolean GetBoolean(Context context, SharedPreferences sharePref, String key, boolean defvalue)
	{
		return sharePref.getBoolean(key, defvalue);
	}
	
	public static int GetInt(Context context, String key, int defvalue)
	{
		return GetInt(context, getDefaultSharePref(context), key, defvalue);
	}
	
	public static int GetInt(Context context, String SP_Name, String key, int defvalue)
	{
		return GetInt(context, getSharePref(context, SP_Name), key, defvalue);
	}
	
	public static int GetInt(Context context, SharedPreferences sharePref, String key, int defvalue)
	{
		return sharePref.getInt(key, defvalue);
	}
	
	public static long GetLong(Context context, String key, long defvalue)
	{
		return GetLong(context, getDefaultSharePref(context), key, defvalue);
	}
	
	public static long GetLong(Context context, String SP_Name, String key, long defvalue)
	{
		return GetLong(context, getSharePref(context, SP_Name), key, defvalue);
	}
	
	public static long GetLong(Context context, SharedPreferences sharePref, String key, long defvalue)
	{
		return sharePref.getLong(key, defvalue);
	}
	
	public static String GetString(Context context, String key, String defvalue)
	{
		return GetString(context, getDefaultSharePref(context), key, defvalue);
	}
	
	public static String GetString(Context context, String SP_Name, String key, String defvalue)
	{
		return GetString(context, getSharePref(context, SP_Name), key, defvalue);
	}
	
	public static String GetString(Context context, SharedPreferences sharePref, String key, String defvalue)
	{
		return sharePref.getString(key, defvalue);
	}
	
	public static float GetFloat(Context context, String key, float defvalue)
	{
		return GetFloat(context, getDefaultSharePref(context), key, defvalue);
	}
	
	public static float GetFloat(Context context, String SP_Name, String key, float defvalue)
	{
		return GetFloat(context, getSharePref(context, SP_Name), key, defvalue);
	}
	
	public static float GetFloat(Context context, SharedPreferences sharePref, String key, float defvalue)
	{
		return sharePref.getFloat(key, defvalue);
	}
	
	/**
	 * null and "" count the same. hasContent is the exact negation.
	 */
	public static boolean isEmpty(CharSequence value)
	{
		return value == null || value.length() == 0;
	}
	
	public static boolean hasContent(CharSequence value)
	{
		return value != null && value.length() > 0;
	}
	
	public static String noNull(String value)
	{
		if(value == null)
			return "";
		return value;
	}
	
	/**
	 * replacement is returned only for null or ""; a string of spaces counts as content and is
	 * returned as it is.
	 */
	public static String replaceEmpty(String target, String replacement)
	{
		if(!isEmpty(target))
			return target;
		return replacement;
	}
	
	//For List
	public static <T> boolean isEmpty(List<T> array)
	{
		return array == null || array.size() == 0;
	}
	
	//For ArrayList
	public static <T> boolean isEmpty(ArrayList<T> array)
	{
		// An ArrayList argument binds to this more specific overload, which gives the same result
		// as the List version.
		return array == null || array.size() == 0;
	}
	//For arrays
	public static <T> boolean isEmpty(T[] array)
	{
		return array == null || array.length == 0;
	}
	
	public static String[] split(String szSentance, Pattern pattern)
	{
		return pattern.split(szSentance);
	}
	
	/**
	 * pattern is a regular expression, so "." or "|" must be escaped. As with the Pattern version,
	 * trailing empty strings are dropped: "a,b,," gives ["a", "b"].
	 */
	public static String[] split(String szSentance, String pattern)
	{
		return szSentance.split(pattern);
	}
	
	/**
	 * XORs every char of msg into one value and returns it as upper-case hex padded to at least
	 * two digits. Example: "AB" gives 0x41 ^ 0x42 = 0x03, returned as "03". An empty msg gives
	 * "00".
	 */
	public static String calculateCheckSum( String msg )
	{
		int chk = 0;
		for(int i = 0; i < msg.length(); i++) 
	     chk ^= msg.charAt(i); 
		String chk_s = Integer.toHexString(chk).toUpperCase();

		// Pads to two digits only; chars above 0xFF can make the XOR, and so the string, longer.
		while(chk_s.length() < 2){
			chk_s = "0" + chk_s;
		}
		return chk_s;
	}

	/**
	 * Result codes with their string counterparts. The arg1 values 0 and 1 in the Message from
	 * downloadFile(..., Handler, int) are the same numbers as SUCCESS and FAIL.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int EXCEPTION = 2;
	public static final String szSUCCESS = "szSUCCESS";
	public static final String szFAIL = "szFAIL";
	public static final String szEXCEPTION = "szEXCEPTION";
	
	/**
	 * Index of the first entry in string-array resource id that equals szValue exactly, or -1 when
	 * no entry does.
	 */
	public static int GetSelectedRefreshRatePos(Context context, int id, String szValue)
	{
		String[] szRefreshRateArr = context.getResources().getStringArray(id);
		int nRefreshRateLen = szRefreshRateArr.length;
		for(int i=0; i < nRefreshRateLen; i++)
			if(szRefreshRateArr[i].equals(szValue))
				return i;
		return -1;
	}
	
	/**
	 * Does nothing for a null spinner or a null or empty list, so any earlier adapter stays.
	 * Otherwise lsValue becomes the adapter's data, with the given item layout and drop-down
	 * layout.
	 */
	public static void fillSpinner(Context context, Spinner spr, int sprlayout, int ddlitemlayout, List<String> lsValue)
	{
		if(spr != null && !isEmpty(lsValue))
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
			        sprlayout, lsValue);
			adapter.setDropDownViewResource(ddlitemlayout);
			spr.setAdapter(adapter);
		}
	}
	
	public static void fillSpinner(Context context, Spinner spr, List<String> lsValue)
	{
		fillSpinner(context, spr, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, lsValue);
	}
	

	
	/**
	 * Converts dp to pixels by screen density and truncates toward zero: 10 dp at density 1.5 is
	 * 15 px, and 5 dp becomes 7.5 and then 7.
	 */
	public static int topx(Context context, int dp)
	{ 
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Exact match on SCREENLAYOUT_SIZE_LARGE, so small, normal and xlarge screens all return
	 * false.
	 */
	public static boolean isLargeScreen(Context context) 
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	//Create Alarm Sound
	public static MediaPlayer createNoticeMedia(Context context)
	{
		// Prepares the default notification sound on the alarm stream synchronously. On any
		// failure the player is released and null returned, so callers must null-check it and
		// release a returned player themselves.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setDataSource( context, Settings.System.DEFAULT_NOTIFICATION_URI );
			mediaPlayer.prepare();
		}catch(Exception ex)
		{
			loge("mediaPlayer" + ex.getMessage());
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
	
	//Wake Lock
	private static PowerManager.WakeLock _oWakeLock = null;
	
	/**
	 * Creates the shared wake lock once; later calls keep it until cleanWakeLock clears it.
	 * Creating it does not acquire it. ResumeWakeLock does that, and does nothing if this has not
	 * run.
	 */
	public static void CreateWakeLock(Context context)		//Turn off auto light off
	{
		if(_oWakeLock == null)
		   _oWakeLock = ((PowerManager)context.getSystemService( Context.POWER_SERVICE )).newWakeLock(
		     PowerManager.SCREEN_DIM_WAKE_LOCK |
		     PowerManager.ON_AFTER_RELEASE, "VehicleList");
	}

	public static void ResumeWakeLock()
	{
		// The isHeld guards keep repeated Resume or Pause calls from stacking acquire counts on
		// the lock.
		if(_oWakeLock != null && !_oWakeLock.isHeld())
			_oWakeLock.acquire();
	}
	
	public static void PauseWakeLock()
	{
		if(_oWakeLock != null && _oWakeLock.isHeld())
		    _oWakeLock.release();
	}
	
	/**
	 * Releases the lock if held and drops it, so the next CreateWakeLock builds a new one.
	 */
	public static void cleanWakeLock()
	{
		if(_oWakeLock != null)
		{
			if(_oWakeLock.isHeld())
				_oWakeLock.release();
			_oWakeLock = null;
		}
	}
	
	//DateTime
	public static Date toUTC(String szGMT, int UTC) throws ParseException
	{
		// Accepts the "T" form of yyyy-MM-dd HH:mm:ss or the space form, parses with the shared
		// DateTimeFormatter, then adds UTC hours. Example: T20:00:00 with UTC 8 becomes 04:00:00
		// the next day. A negative UTC subtracts hours.
		String szFormatted = szGMT.replace('T', ' ');
		Date date;
		date = DateTimeFormatter.parse(szFormatted);

		Calendar start = Calendar.getInstance();
		start.setTime(date);
		start.add(Calendar.HOUR_OF_DAY, UTC);
		return start.getTime();
	}
	
	/**
	 * Same shift as toUTC, with the result formatted back as yyyy-MM-dd HH:mm:ss.
	 */
	public static String toUTCString(String szGMT, int UTC) throws ParseException
	{
		String szFormatted = szGMT.replace('T', ' ');
		Date date;
		date = DateTimeFormatter.parse(szFormatted);

		Calendar start = Calendar.getInstance();
		start.setTime(date);
		start.add(Calendar.HOUR_OF_DAY, UTC);
		return DateTimeFormatter.format(start.getTime());
	}
	
	public static String toTimeSubString(String szDateTime)
	{
		// Assumes the yyyy-MM-dd HH:mm:ss layout, in which characters 11 to 15 are HH:mm. Strings
		// shorter than 16 chars give "--:--".
		return (szDateTime.length() < 16)?("--:--"): szDateTime.substring(11, 16);
	}
	
	public static String toDateSubString(String szDateTime)
	{
		// Returns the first 10 characters (yyyy-MM-dd). It uses the same 16-character threshold as
		// toTimeSubString, so a 10-char date-only string gets the placeholder.
		return (szDateTime.length() < 16)?("xx-xx-xx"): szDateTime.substring(0, 10);
	}
	
	
	public static Dialog createYesNoDialog(final Context ActivityThisContext, final int stringResId, 
			final View.OnClickListener positiveButtonClicked)
	{
		// These overloads all lead to the four-argument String version. A null negative callback
		// just dismisses the dialog.
		return createYesNoDialog(ActivityThisContext, stringResId, positiveButtonClicked, null);
	}
	
	public static Dialog createYesNoDialog(final Context ActivityThisContext, final String message, 
			final View.OnClickListener positiveButtonClicked)
	{
		return createYesNoDialog(ActivityThisContext, message, positiveButtonClicked, null);
	}
	
	public static Dialog createYesNoDialog(final Context ActivityThisContext, final int stringResId,
		final View.OnClickListener positiveButtonClicked, final View.OnClickListener negativeButtonClicked)
	{
		return createYesNoDialog(ActivityThisContext, ActivityThisContext.getString(stringResId), positiveButtonClicked, negativeButtonClicked);
	}
	
	public static Dialog createYesNoDialog(final Context ActivityThisContext, final String message,
		final View.OnClickListener positiveButtonClicked, final View.OnClickListener negativeButtonClicked)
	{
		// Built from R.layout.dialog_yes_no with a dialog theme and returned unshown. Back and
		// outside touches cannot cancel it, so one of the two buttons has to close it.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView lblMessage2 = ((TextView)dialog.findViewById(R.id.lblMessage2));
		// Height 0 collapses the second message line, which only the message2 overload fills.
		lblMessage2.setHeight(0);		
		((TextView)dialog.findViewById(R.id.lblMessage)).setText(message);	
		
		dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The callback runs first, and the dialog is then dismissed in every case,
				// including when the callback is null.
				if(positiveButtonClicked != null)
					positiveButtonClicked.onClick(v);
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(negativeButtonClicked != null)
					negativeButtonClicked.onClick(v);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	public static Dialog createYesNoDialog(final Context ActivityThisContext, final String message, final String message2,
			final View.OnClickListener positiveButtonClicked, final View.OnClickListener negativeButtonClicked)
	{
		// Same as the four-argument version, except that the second label shows message2 instead
		// of collapsing.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		
		((TextView)dialog.findViewById(R.id.lblMessage2)).setText(message2);
		((TextView)dialog.findViewById(R.id.lblMessage)).setText(message);	
		
		dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(positiveButtonClicked != null)
					positiveButtonClicked.onClick(v);
				dialog.dismiss();
			}
		});
		
		dialog.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(negativeButtonClicked != null)
					negativeButtonClicked.onClick(v);
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	public static Dialog createNeutralDialog(final Context ActivityThisContext, final int msgID)
	{
		return createNeutralDialog(ActivityThisContext, ActivityThisContext.getString(msgID), null);
	}
	
	public static Dialog createNeutralDialog(final Context ActivityThisContext, final String message)
	{
		return createNeutralDialog(ActivityThisContext, message, null);
	}
	
	public static Dialog createNeutralDialog(final Context ActivityThisContext, final String message, 
			final View.OnClickListener positiveButtonClicked)
	{
		// Single-button variant: the negative button is hidden and the positive one is relabelled
		// R.string.ok. Unlike the yes/no dialogs it stays cancellable, so back can close it
		// without the callback running.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		
		((TextView)dialog.findViewById(R.id.lblMessage2)).setHeight(0);		
		((TextView)dialog.findViewById(R.id.lblMessage)).setText(message);
		((TextView)dialog.findViewById(R.id.btnPositive)).setText(R.string.ok);
		dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(positiveButtonClicked != null)
					positiveButtonClicked.onClick(v);
				
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btnNegative).setVisibility(View.GONE);
		
		return dialog;
	}

	public static Dialog createNeutralDialog(final Context ActivityThisContext, final String message, final String message2,
			final View.OnClickListener positiveButtonClicked)
	{
		// Two-message form of the single-button dialog above.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		
		((TextView)dialog.findViewById(R.id.lblMessage2)).setText(message2);
		((TextView)dialog.findViewById(R.id.lblMessage)).setText(message);
		((TextView)dialog.findViewById(R.id.btnPositive)).setText(R.string.ok);
		dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(positiveButtonClicked != null)
					positiveButtonClicked.onClick(v);
				
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btnNegative).setVisibility(View.GONE);
		
		return dialog;
	}
	
	public static Toast createToast(final Context context, final int id)
	{
		return createToast(context, context.getString(id));
	}
	
	public static Toast createToast(final Context context, final String text)
	{
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
	
	public static boolean createProgressDialog(final Context ThisActivity, final int MsgID)
	{
		return createProgressDialog(ThisActivity, ThisActivity.getString(MsgID));
	}
	
	/**
	 * The single shared progress dialog. createProgressDialog shows one only while this is null,
	 * and dismissProgressDialog clears it.
	 */
	private static ProgressDialog _oProgressDialog = null;
	/**
	 * While a dialog is showing, returns false and ignores szMsg, so dismissProgressDialog must
	 * run before the next one can appear. On large screens the message is enlarged 1.2 times with
	 * a span and made non-cancellable; elsewhere ProgressDialog.show builds an indeterminate
	 * dialog.
	 */
	public static boolean createProgressDialog(final Context ThisActivity, String szMsg)
	{
		boolean created = false;
		if(_oProgressDialog == null)
		{
			if((ThisActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				SpannableString ssmsg = new SpannableString(szMsg); 
				ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0); 
				_oProgressDialog = new ProgressDialog(ThisActivity);
				_oProgressDialog.setTitle("");
				_oProgressDialog.setMessage(ssmsg);
				_oProgressDialog.setCancelable(false);
				_oProgressDialog.show();
			}
			else
				_oProgressDialog = ProgressDialog.show(ThisActivity, "", szMsg, true);
			created = true;
		}
		return created;
	}
	
	public static void dismissProgressDialog()
	{
		if(_oProgressDialog != null)
		{
			_oProgressDialog.cancel();
			_oProgressDialog.dismiss();
			// Setting the field to null is what lets the next createProgressDialog call show a
			// dialog again.
			_oProgressDialog = null;
		}	
	}
	
	/**
	 * Passes singleTask = true, which leaves out FLAG_ACTIVITY_MULTIPLE_TASK.
	 */
	public static void startDialogActivity( Context packageContext, Class targetClass, Bundle bundle) {
		startDialogActivity(packageContext, targetClass, bundle, true);
	}
	
	public static void startDialogActivity( Context packageContext, Class targetClass, Bundle bundle, boolean singleTask ) {
		Intent iDialog = new Intent(packageContext, targetClass);
		iDialog.putExtras(bundle);	
		// NEW_TASK lets a non-activity context start the activity. When singleTask is false,
		// MULTIPLE_TASK is added so each call may open another task.
		iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (singleTask? 0: Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
		packageContext.startActivity(iDialog);		
	}
	
	public static void hideSoftKeyBoard(Context context, TextView txt)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the TextView's window token, so the view must be attached to a window for the
		// keyboard to hide.
		imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
	}
	
	public static Toast debugToast(Context context, String msg)
	{
		// Always returns a Toast, so callers can call show() unconditionally. Below debug level
		// its text is empty.
		return isDebug()?Toast.makeText(context, msg, Toast.LENGTH_SHORT):Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
	
	public static Toast Toast(Context context, String msg)
	{
		return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
	}
	
	//Log 等級：Error(6) > Warn(5) > Info(4) > Debug(3) > Verbose(2)
	
	private static int displayLevel = 1;  //Default: Display all (1: ALL, 6: Error only)	


	//OTHERS
	private static String tagName = "MMT_APP";
	/**
	 * With logDir and logFileName this forms the relative path
	 * "sdcard/mmt/FleetManagement/debug.txt" by default. setflog can replace the last two parts.
	 */
	private static String RootDir = "mmt/";
	private static String logDir = "FleetManagement/";
	private static String logFileName = "debug.txt";
	
	/**
	 * printFlog enables flog without the must flag, printFprolog enables fprolog, and ErrFlog
	 * copies every printed loge line into the log file.
	 */
	private static boolean printFlog = false;
	private static boolean printFprolog = false;
	private static boolean ErrFlog = false;
	
	public static boolean setTagName(String tag){
		tagName = tag;
		return true;
	}
	
	public static boolean setDevelopLeve(boolean bisDebug)
	{
		// DEBUG (3) lets debug, info, warn and error through, while ERROR (6) leaves only loge.
		// Until this is called displayLevel is 1, which passes every level, verbose included.
		displayLevel = bisDebug? Log.DEBUG: Log.ERROR;
		return true;
	}
	
	public static boolean isDebug()
	{
		// True at the initial level 1 and after setDevelopLeve(true).
		return Log.DEBUG >= displayLevel;
	}
	
	//Error
	public static void loge( String logMsg){
		loge(tagName, logMsg);
	}	
	
	public static void loge( String Tag, String logMsg)
	{
		if( Log.ERROR >= displayLevel ){
			Log.e(Tag, logMsg);
			// The copy to the file uses must=true, so it is written whenever ErrFlog is set, even
			// when printFlog is off.
			if(ErrFlog)
			    flog(logFileName, Tag + " " + logMsg, true);
		}
	}
	
	//Warn
	public static void logw( String logMsg){
		logw(tagName, logMsg);
	}
	
	public static void logw( String Tag, String logMsg){
		if( Log.WARN >= displayLevel )
			Log.w(Tag, logMsg);
	}
	
	//Info
	public static void logi( String logMsg){
		logi(tagName, logMsg);
	}	
	
	public static void logi( String Tag, String logMsg){
		if( Log.INFO >= displayLevel )
			Log.i(Tag, logMsg);
	}
	
	//Debug
	public static void logd( String logMsg){
		logd(tagName, logMsg);
	}
	
	public static void logd( String Tag, String logMsg){
		if( Log.DEBUG >= displayLevel )
			Log.d(Tag, logMsg);
	}
	
	//Verbose
	public static void logv( String logMsg){
		logv(tagName, logMsg);
	}
	
	public static void logv( String Tag, String logMsg){
		if( Log.VERBOSE >= displayLevel )
			Log.v(Tag, logMsg);
	}
	
	public static void logdS( String Tag, String logMsg){
		// Writes to logcat regardless of displayLevel.
		Log.d(Tag, logMsg);
	}
	
	
	/**
	 * Sets both flags and, when they are non-empty, the directory and file name. The slash and
	 * ".txt" are added here, so pass "logs" and "run", not "logs/" or "run.txt". A null or empty
	 * value keeps the previous one.
	 */
	public static boolean setflog(boolean printFlog, boolean ErrFlog, String logDir, String FileName)
	{
		CUtil.printFlog = printFlog;
		CUtil.ErrFlog = ErrFlog;
		if(logDir != null && logDir.length() > 0)
		    CUtil.logDir = logDir + "/";
		if(FileName != null && FileName.length() > 0)
		    CUtil.logFileName = FileName + ".txt";
		return true;
	}
	
	public static void fdele()
	{
		// Deletes only the current default log file, never pro.txt or temp.txt.
		File logFile = new File("sdcard/"+RootDir+ logDir+ logFileName);
		if(logFile !=null && logFile.exists())
			logFile.delete();
	}
	
	public static void flog(String text)
	{
		flog(logFileName, text, false);
	}
	
	public static void flog(String szFileName, String text)
	{
		flog(szFileName, text, false);
	}
	
	/**
	 * Writes only when must is true or printFlog is set. Creates the directory and file if absent,
	 * then appends one line "yyyy-MM-dd HH:mm:ss text". Every IOException is printed and
	 * swallowed, so logging never throws to the caller.
	 */
	public static void flog(String szFileName, String text, boolean must)
	{
		if(must || printFlog )
		{
			File dir = new File("sdcard/"+RootDir+logDir);
			if(!dir.exists())
				dir.mkdirs();
			File logFile = new File("sdcard/"+RootDir+logDir+szFileName);
			if (!logFile.exists()){
			   try{
			      logFile.createNewFile();
			   }
			   catch (IOException e){
			      e.printStackTrace();
			   }
			}
			try
			{
				// FileWriter in append mode keeps the earlier lines. The writer is closed after
				// each line, so the text reaches the file before the method returns.
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
				try
				{
					buf.append(getDateFormat( DatePattern_ymdhms ).format(new Date()) + " " + text); 
					buf.newLine(); 
				}
				catch (IOException ex)
				{
					// Closes on failure before rethrowing, so the outer catch prints the error.
					buf.close();
					throw ex;
				}
				
				buf.close();
			}
			catch (IOException e){
		      e.printStackTrace();
			}
		}
	}
	
	public static boolean setfprolog(boolean printFprolog){
		CUtil.printFprolog = printFprolog;
		return true;
	}
	
	public static boolean getfprologStatus(){
		return printFprolog;
	}
	
	/**
	 * Same line format as flog, but always written to pro.txt in the log directory, and only while
	 * printFprolog is set; there is no must override.
	 */
	public static void fprolog(String text)
	{
		if(printFprolog )
		{
			File dir = new File("sdcard/"+RootDir+logDir);
			if(!dir.exists())
				dir.mkdirs();
			File logFile = new File("sdcard/"+RootDir+logDir+"pro.txt");
			if (!logFile.exists()){
			   try{
			      logFile.createNewFile();
			   }
			   catch (IOException e){
			      e.printStackTrace();
			   }
			}
			
			try
			{
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
				try
				{
					buf.append(getDateFormat( DatePattern_ymdhms ).format(new Date()) + " " + text); 
					buf.newLine(); 
				}
				catch (IOException ex)
				{
					buf.close();
					throw ex;
				}
				
				buf.close();
			}
			catch (IOException e){
		      e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the text of temp.txt if it exists, otherwise pro.txt, with each line ending in '\n',
	 * or "" when neither exists. After a read, pro.txt is renamed to temp.txt if no temp.txt
	 * exists. New fprolog lines then go to a fresh pro.txt, and repeated calls keep returning
	 * temp.txt until deleteTempFlog removes it.
	 */
	public static String getfprolog()
	{
		String Content = "";
		
		String directory = "sdcard/"+RootDir+logDir;
		File dir = new File(directory);
		if(dir.exists())
		{
			File TempFile = new File(directory+"temp.txt");
			File logFile = new File(directory+"pro.txt");
			File readFile = null;
			
			StringBuilder sb = new StringBuilder();
			
			if(TempFile.exists())
			{
				readFile = TempFile; 
			}
			else if(logFile.exists())
			{
				readFile = logFile; 
			}
			if(readFile != null)
			{
				try
				{
					BufferedReader br = new BufferedReader(new FileReader(readFile));
					String line;
			
		
					try
					{
						while ((line = br.readLine()) != null) 
						{
								sb.append(line);
							sb.append('\n');
						}
					}
					finally
					{
						br.close();
					}
				}
				catch (IOException e)
				{
					loge("getfprolog " + e.getMessage());
				}
				
				// When temp.txt was the file read, pro.txt stays in place and keeps collecting
				// lines.
				if(!TempFile.exists() && logFile.exists())
				{
					logFile.renameTo(TempFile);
				}
				
				Content = sb.toString();
			}
		}
		
		return Content;
	}
	
	public static boolean deleteTempFlog()
	{
		// Returns true whenever temp.txt was found, and false when it or the directory is absent.
		boolean bResult = false;
		
		String directory = "sdcard/"+RootDir+logDir;
		File dir = new File(directory);
		if(dir.exists())
		{
			File TempFile = new File(directory+"temp.txt");
			if(TempFile.exists())
			{
				TempFile.delete();
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	//[Sdcard/..]
	public static boolean createFolder( File mFolder )
	{
		boolean exists = false;
		try{
			// mkdir creates only the last path element, so a missing parent means no folder and a
			// false result. The return value reports whether the folder exists after the attempt,
			// so an existing folder gives true.
			if( !mFolder.exists() )
				mFolder.mkdir();
			exists = mFolder.exists();	
		} catch (Exception ex){ 
			CUtil.loge("createFolder: " + ex.getMessage()); 
		}
		return exists;
	}
	
	public static boolean createFolder( String mAbsoluteFolderPath ){
		// A null or empty path returns false without touching the filesystem.
		return mAbsoluteFolderPath != null && mAbsoluteFolderPath.length() > 0? createFolder( new File( mAbsoluteFolderPath ) ): false;
	}
	
	public static boolean createFolder( File Parent, String mFolderName ){
		// Requires an existing parent and a non-empty name; otherwise returns false.
		return Parent != null && Parent.exists() && mFolderName != null && mFolderName.length() > 0? createFolder( new File( Parent, mFolderName ) ): false;
	}
	
	public static void deleteFile( String FileAbsolutePath ){
		deleteFile( new File( FileAbsolutePath ) );
	}
	
	public static void deleteFile( File file ){
		// Null or missing files are ignored, and the outcome of delete is not reported.
		if ( file != null && file.exists() )
			file.delete();
	}
		
	/**
	 * Blocking HTTP fetch on the calling thread. Returns the decoded bitmap, or null when the body
	 * cannot be decoded, and throws on connection or read errors. The stream is closed and the
	 * connection dropped in every case.
	 */
	public static Bitmap downloadPhoto( String url ) throws Exception  
	{  
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();  
        connection.setDoInput(true);  
        connection.connect();  
                  
          
        InputStream input = connection.getInputStream();  
        try
        {
        	return  BitmapFactory.decodeStream(input);
        }
        finally
        {
        	input.close();
        	connection.disconnect();
        }
		
	}

	/**
	 * Streams url into destination in 2048-byte chunks on the calling thread, then runs runnable
	 * on this same thread if the destination file exists. Failures are printed and swallowed, and
	 * the runnable is then skipped.
	 */
	public static void downloadFile ( String url, String destination, Runnable runnable)
	{
		Bundle data = new Bundle();
		
		BufferedInputStream input = null;
		FileOutputStream output = null;
		try
		{
			URL source = new URL(url);
			URLConnection conexion = source.openConnection();
			conexion.connect();

			input = new BufferedInputStream(source.openStream());
			output = new FileOutputStream(destination);

			int count;
			byte[] buffer = new byte[2048];

			while ( (count = input.read(buffer)) != -1) {
			  output.write(buffer, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			
			data.putString("Path", destination);
			
			File destFile = new File(destination);
			if(destFile != null && destFile.exists())
			{
				if(runnable != null)
					runnable.run();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			data.putString("2", ex.getMessage());
		}
		finally
		{
			// These quiet closes cover the paths that threw before the explicit closes; closing an
			// already closed stream again does no harm.
			closeQuietly(output);
			closeQuietly(input);
		}
	}
	
	/**
	 * Swallows close errors so that cleanup in a finally block cannot replace an earlier
	 * exception.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if(closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch(IOException e)
			{}
		}
	}
	
	/**
	 * Builds a Message but does not send it. On success arg1 is 0 and the data holds "Path" =
	 * destination; on failure arg1 is 1 and the exception message is under key "2". With a handler
	 * the message already targets it, so sendToTarget works; without one the caller must send it
	 * through a handler itself.
	 */
	public static Message downloadFile ( String url, String destination, final Handler mHandler, final int what)
	{
		Message msg;
		Bundle data = new Bundle();
		if(mHandler != null)
			msg = mHandler.obtainMessage(what);
		else
		{
			msg = Message.obtain();
			msg.what = what;
		}
		BufferedInputStream input = null;
		FileOutputStream output = null;
		try 
		{
			URL source = new URL(url);
			URLConnection conexion = source.openConnection();
			conexion.connect();

			input = new BufferedInputStream(source.openStream());
			output = new FileOutputStream(destination);

			int count;
			byte[] buffer = new byte[2048];

			while ( (count = input.read(buffer)) != -1) {
			  output.write(buffer, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			
			msg.arg1 = 0;
			data.putString("Path", destination);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			msg.arg1 = 1;
			data.putString("2", ex.getMessage());
		}
		finally
		{
			// setData runs in finally so both outcomes carry the bundle.
			msg.setData(data);
			closeQuietly(output);
			closeQuietly(input);
		}
		
		return msg;
	}
	
	/**
	 * Hands the file to the package installer through ACTION_VIEW with the APK MIME type. runnable
	 * runs as soon as startActivity returns, before the user has finished or even seen the
	 * install.
	 */
	public static void installApkFile( Activity activity, String fileAbsolutePath, Runnable runnable )
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(new File(fileAbsolutePath)), "application/vnd.android.package-archive");
    	activity.startActivity(intent);
    	
    	if(runnable != null)    	
    		runnable.run();
     }
	
	
    /**
     * Winding-number test with latitude as y and longitude as x. An upward crossing of P's
     * latitude with P left of the edge adds 1, and a downward one with P right of it subtracts 1.
     * A non-zero result means P is inside, and its sign follows vertex order. An empty array or
     * any exception logs and returns 0.
     */
    public static int WindPolygon( Location P, Location[] V )
    {
        int     wn = 0;    
        
    	try
    	{
    		int n = V.length;
    		// loop through all edges of the polygon
            for (int i=0; i<n-1; i++)
            {   // edge from V[i]  to V[i+1]
               if (V[i].getLatitude() <= P.getLatitude()) 
               {          // start y <= P.y
                  if (V[i+1].getLatitude() > P.getLatitude())      // an upward crossing
                       if (isLeft( V[i], V[i+1], P) > 0)  // P left of  edge
                           ++wn;            // have  a valid up intersect
               }
               else 
               {                        // start y > P.y (no test needed)
                   if (V[i+1].getLatitude() <= P.getLatitude())     // a downward crossing
                        if (isLeft( V[i], V[i+1], P) < 0)  // P right of  edge
                            --wn;            // have  a valid down intersect
               }
            }
            
            // Closing edge from the last vertex back to V[0], so the array need not repeat its
            // first point. A repeated first point makes a zero-length edge that can never count as
            // a crossing.
            if (V[n-1].getLatitude() <= P.getLatitude()) 
            {          // start y <= P.y
               if (V[0].getLatitude() > P.getLatitude())      // an upward crossing
                    if (isLeft( V[n-1], V[0], P) > 0)  // P left of  edge
                        ++wn;            // have  a valid up intersect
            }
            else 
            {                        // start y > P.y (no test needed)
                if (V[0].getLatitude() <= P.getLatitude())     // a downward crossing
                     if (isLeft( V[n-1], V[0], P) < 0)  // P right of  edge
                         --wn;            // have  a valid down intersect
            }
            
    	}
    	catch(Exception ec)
    	{
    		CUtil.loge("MMT", "Wind poly ");
    		wn = 0;
    	}
    	
        return wn;
    }
    
    /**
     * Cross product of edge V1→V2 with V1→point: positive when point lies left of the edge,
     * negative when right, zero when on its line.
     */
    private static double isLeft( Location V1, Location V2, Location point )
    {
        return  (V2.getLongitude() - V1.getLongitude()) * (point.getLatitude() - V1.getLatitude())
            -  (point.getLongitude() - V1.getLongitude()) * (V2.getLatitude() - V1.getLatitude());
    }
    
    /**
     * Same test on x/y points. Example: square (0,0),(1,0),(1,1),(0,1) with P (0.5,0.5). Only edge
     * (1,0)→(1,1) crosses upward, with isLeft 0.5 > 0, so wn is 1 and P is inside. Errors,
     * including an empty list, return -1 here instead of 0.
     */
    public static int WindPolygon( CDataStruct.CPointf P, ArrayList <CDataStruct.CPointf> V )
    {
        int     wn = 0;    
        
    	try
    	{
    		int n = V.size();
    		// loop through all edges of the polygon
            for (int i=0; i<n-1; i++)
            {   // edge from V[i]  to V[i+1]
               if (V.get(i).y <= P.y) 
               {          // start y <= P.y
                  if (V.get(i+1).y > P.y)      // an upward crossing
                       if (isLeft( V.get(i), V.get(i+1), P) > 0)  // P left of  edge
                           ++wn;            // have  a valid up intersect
               }
               else 
               {                        // start y > P.y (no test needed)
                   if (V.get(i+1).y <= P.y)     // a downward crossing
                        if (isLeft( V.get(i), V.get(i+1), P) < 0)  // P right of  edge
                            --wn;            // have  a valid down intersect
               }
            }
            
            if (V.get(n-1).y <= P.y) 
            {          // start y <= P.y
               if (V.get(0).y > P.y)      // an upward crossing
                    if (isLeft( V.get(n-1), V.get(0), P) > 0)  // P left of  edge
                        ++wn;            // have  a valid up intersect
            }
            else 
            {                        // start y > P.y (no test needed)
                if (V.get(0).y <= P.y)     // a downward crossing
                     if (isLeft( V.get(n-1), V.get(0), P) < 0)  // P right of  edge
                         --wn;            // have  a valid down intersect
            }
            
    	}
    	catch(Exception ec)
    	{
    		CUtil.loge("MMT", "Wind poly ");
    		wn = -1;
    	}
    	
        return wn;
    }

    
    private static double isLeft( CDataStruct.CPointf V1, CDataStruct.CPointf V2, CDataStruct.CPointf point )
    {
        return  (V2.x - V1.x) * (point.y - V1.y)
            -  (point.x - V1.x) * (V2.y - V1.y);
    }
    
	/**
	 * Stores bit i of value in result[i], least significant first, subtracting powers of two from
	 * the top down. Example: value 5, len 3 gives [true, false, true]. Value 9, len 3 leaves 2
	 * over, so null is returned. A negative value gives all false, and a negative len fails the
	 * allocation and returns null.
	 */
	public static boolean[] DecimaltoBinary(int value, int len)
	{
		
		boolean[] result = null;
		try
		{
			result = new boolean[len];
			for(int i = len -1; i >= 0; i--)
			{
				if((value - Math.pow(2, i)) >= 0)
				{
					value -= Math.pow(2, i);
					result[i] = true;
				}
				else
				{
					result[i] = false;
				}
			}
		}
		catch(Exception ex)
		{
			loge("" + ex.getMessage());
		}
		
		if(value > 0)
			result = null;
		return result;
	}
		
	/**
	 * Inverse of DecimaltoBinary: adds 2^i for each true at index i, so [true, false, true] is 5.
	 * The compound += narrows the double sum back to int. A null array logs and returns 0.
	 */
	public static int BinarytoDecimal(boolean[] binary)
	{
		int result = 0;
		
		try
		{
			for(int i = 0; i < binary.length; i++)
				result += binary[i]? Math.pow(2, i): 0;
		}
		catch(Exception ex)
		{
			loge("" + ex.getMessage());
		}
		return result;
	}
		
	/**
	 * new BigDecimal(double) uses the exact binary value, so round(2.675, 2) gives 2.67 because
	 * 2.675 is stored slightly below itself, while round(2.5, 0) gives 3.0. Negative places throw
	 * IllegalArgumentException.
	 */
	public static double round(double value, int places)
	{
	    if(places < 0)
	    	throw new IllegalArgumentException();
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
	
	/**
	 * Haversine distance rounded to whole metres and returned as a double, with 6367000 as the
	 * multiplier for the central angle c. Example: one degree of latitude along a meridian gives c
	 * ≈ 0.0174533, about 111125 m.
	 */
	public static double calculateDistance(double fromLat, double fromLong, double toLat, double toLong) 
    {
        double degToRad = 0.017453292519943295; //M_PI / 180
        double dLong = (toLong - fromLong) * degToRad;
        double a = Math.pow(Math.sin((toLat - fromLat) * degToRad / 2.0), 2.0) +
                Math.cos(fromLat * degToRad) * Math.cos(toLat * degToRad) * Math.pow(Math.sin(dLong / 2.0), 2.0);
        double c = 2*Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distanceInMeters = 6367000 * c; 
        return Math.round(distanceInMeters);
    }
	
	public static String repeatChar( char c, int count ) {
		StringBuffer text = new StringBuffer();
		// A count of zero or less returns an empty string.
		for( int i = 0; i < count; i++ )
			text.append( c );
		return text.toString();
	}
	
	public static StackTraceElement getCallerStackTraceElement() {		
		return getCallerStackTraceElement(0);
	}
	
	/**
	 * Index 3 counts from the top of the current thread's stack, which starts with the stack-trace
	 * call's own frames and this method. Every extra frame between the real caller and this call
	 * shifts the target, so the wrappers pass offset 1 to step past their own frame. An offset
	 * past the end of the stack throws ArrayIndexOutOfBoundsException.
	 */
	public static StackTraceElement getCallerStackTraceElement(int offset) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stackTrace[3+offset];
		return caller;
	}
	
	public static Thread forkAndStartDelayed( final Runnable runnable, final long delay ) {
		// Names the thread after the caller's class, method and line through getThreadDescSimp.
		return forkAndStartDelayed( runnable, getThreadDescSimp( getCallerStackTraceElement( 1 ) ), delay );
	}
	
	/**
	 * Returns the target thread unstarted. A helper thread named after the calling method sleeps
	 * for delay ms and then starts it, and an interrupted sleep starts it early. Starting the
	 * returned thread yourself makes the helper's later start throw IllegalThreadStateException.
	 */
	public static Thread forkAndStartDelayed( final Runnable runnable, String threadName, final long delay ) {
		final Thread thread = new Thread( runnable, threadName );
		forkAndStart(
			new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep( delay );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					thread.start();
				}
			},
			getCallerStackTraceElement( 0 ).getMethodName()
		);
		return thread;
	}
	
	public static Thread forkAndStart( Runnable runnable ) {
		// Reads frame 3 directly; going through getCallerStackTraceElement would add a frame and
		// shift the index.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
		return forkAndStart( runnable, getThreadDescSimp( caller ) );
	}
	
	public static String getThreadDescSimp( StackTraceElement caller ) {
		// Produces "class-method:line" for use as a thread name.
		return caller.getClassName() + "-" + caller.getMethodName() + ":" + caller.getLineNumber();
	}
	
	public static Thread forkAndStart( Runnable runnable, String threadName ) {
		Thread thread = new Thread( runnable, threadName );
		thread.start();
		return thread;
	}
	
	public static void forkAndWait( Runnable runnable, String threadName, AtomicBoolean canResume, long interval ) {
		forkAndWait( runnable, threadName, canResume, interval, false );
	}
	
	/**
	 * Starts runnable on a new thread, then polls canResume every interval ms and returns only
	 * once it is true, so something must set it or the caller blocks forever. An interrupt ends
	 * the wait only when canInterrupt is true; otherwise it is printed and polling goes on.
	 */
	public static void forkAndWait( Runnable runnable, String threadName, AtomicBoolean canResume, long interval, boolean canInterrupt ) {
		forkAndStart( runnable, threadName );
		while( !canResume.get() ) {
			try {
				Thread.sleep( interval );
			} catch( InterruptedException e ) {
				 e.printStackTrace();
				 if( canInterrupt )
					 break;
			}
		}
	}
	
	public static void forkAndWait( Runnable runnable, AtomicBoolean canResume, long interval ) {
		// Uses the calling method's name as the thread name.
		forkAndWait( runnable, getCallerStackTraceElement( 1 ).getMethodName(), canResume, interval, false );
	}
	
	public static void forkAndWait( Runnable runnable, AtomicBoolean canResume, long interval, boolean canInterrupt ) {
		forkAndWait( runnable, getCallerStackTraceElement( 1 ).getMethodName(), canResume, interval, canInterrupt );
	}
}
