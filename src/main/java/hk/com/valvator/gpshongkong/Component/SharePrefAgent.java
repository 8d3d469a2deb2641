/*
 * Persists the app's settings across several SharedPreferences files. Generic values, the
 * user-right flags and the alert timestamp go to the SharePref file, mostly through CUtil helpers.
 * JConfiguration goes to PrefConfig, and the web-service URL and address go to PrefWebSerURL. The
 * default preferences hold two lists packed into strings: switch users as "user,company:password/"
 * entries, parsed and rebuilt by UserCollection, and vehicle IDs as "id/id/". Each save method
 * writes the same key names its matching get method reads.
 */
package hk.com.valvator.gpshongkong.Component;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hk.com.valvator.common.CUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

/*Share Setting Preference*/
public class SharePrefAgent {

	/**
	 * All CUtil-backed get and save methods and the "UserCfg_" keys share this file, so a caller's
	 * own key must not reuse one of those names.
	 */
	private static final String SharePref		= "hk.com.valvator.gpshongkong";
	/**
	 * JConfiguration has its own file, so its short keys such as "RefreshRate" cannot clash with
	 * keys in the shared file.
	 */
	private static final String PrefConfig		= "hk.com.valvator.gpshongkongPrefConfig";
	private static final String PrefWebSerURL	= "hk.com.valvator.gpshongkongPrefWebSerURL";
	private static final String PrefArmLatLng	= "hk.com.valvator.gpshongkongPrefArmLatLng"; 
	private static final String PrefPhoneList	= "hk.com.valvator.gpshongkongPrefPhoneList"; 
	private static final String PrefFunction	= "hk.com.valvator.gpshongkongPrefFunction"; 
	private static final String PhoneNumber		= "hk.com.valvator.gpshongkongPhoneNumber"; 
	
	/**
	 * Opens the SharePref file directly; setGcmLastRec and getGcmLastRec use it.
	 */
	public static SharedPreferences getSharePref(Context context){
		SharedPreferences sp = context.getSharedPreferences(SharePref, Context.MODE_PRIVATE);
		return sp;
	}
	
	public static void SaveBoolean(Context context, String KEY, boolean Value){
		CUtil.SavePref(context, SharePref, KEY, Value);
	}
	
	public static boolean GetBoolean(Context context, String KEY, boolean defvalue){
		return CUtil.GetBoolean(context, SharePref, KEY, defvalue);
	}
	
	public static void SaveInt(Context context, String KEY, int Value){
		CUtil.SavePref(context, SharePref, KEY, Value);
	}
	
	public static int GetInt(Context context, String KEY, int defvalue){
		return CUtil.GetInt(context, SharePref, KEY, defvalue);
	}
	
	public static void SaveString(Context context, String KEY, String Value){
		CUtil.SavePref(context, SharePref, KEY, Value);
	}
	
	public static String GetString(Context context, String KEY, String defvalue){
		return CUtil.GetString(context, SharePref, KEY, defvalue);
	}
	
	/**
	 * Each field goes under its own "UserCfg_" key, and getUserCfg reads those exact keys, so
	 * renaming one here needs the same rename there. The method returns true whatever the writes
	 * do.
	 */
	public static boolean SaveUserCfg(Context context, DataStruct.UserCfg oUserCfg){
		SharedPreferences sp = CUtil.getSharePref(context, SharePref);
		CUtil.SavePref(context, sp, "UserCfg_HasVehGroup", oUserCfg.hasVehGroup);
		CUtil.SavePref(context, sp, "UserCfg_HasZone", oUserCfg.hasZone);
		CUtil.SavePref(context, sp, "UserCfg_HasComZone", oUserCfg.hasComZone);
		CUtil.SavePref(context, sp, "UserCfg_HasDriver", oUserCfg.hasDriver);
		CUtil.SavePref(context, sp, "UserCfg_HasPOI", oUserCfg.hasPOI);
		CUtil.SavePref(context, sp, "UserCfg_HasAlertCfg", oUserCfg.hasAlertCfg);	
		
		CUtil.SavePref(context, sp, "UserCfg_HasCardReader", oUserCfg.hasCardReader);
	
		CUtil.SavePref(context, sp, "UserCfg_ActRealTimeTrack", oUserCfg.ActRealTimeTrack);
		CUtil.SavePref(context, sp, "UserCfg_ActRouteSearch", oUserCfg.ActRouteSearch);
		CUtil.SavePref(context, sp, "UserCfg_ActEventEnquiry", oUserCfg.ActEventEnquiry);
		CUtil.SavePref(context, sp, "UserCfg_ActAlertEnquiry", oUserCfg.ActAlertEnquiry);
		
		CUtil.SavePref(context, sp, "UserCfg_DvrSvrIp", oUserCfg.DvrSvrIp);
		CUtil.SavePref(context, sp, "UserCfg_DvrPort", oUserCfg.DvrPort);
		CUtil.SavePref(context, sp, "UserCfg_DvrPwd", oUserCfg.DvrPwd);
		CUtil.SavePref(context, sp, "UserCfg_DvrHasDVR", oUserCfg.hasDVRAccess);
		
		CUtil.SavePref(context, sp, "UserCfg_Remote", oUserCfg.RemoteOnOffRight);
		
		return true;
	}
	
	/**
	 * The flag fields, the DVR settings and the remote right are read back.
	 */
	public static DataStruct.UserCfg getUserCfg(Context context) {
		// A key that was never saved reads back as false or "", so with nothing stored every right
		// is off and the DVR fields are empty.
		DataStruct.UserCfg temp = new DataStruct.UserCfg();
		SharedPreferences sp = CUtil.getSharePref(context, SharePref);
		temp.hasVehGroup = CUtil.GetBoolean(context, sp, "UserCfg_HasVehGroup", false);
		temp.hasZone = CUtil.GetBoolean(context, sp, "UserCfg_HasZone", false);
		temp.hasComZone = CUtil.GetBoolean(context, sp, "UserCfg_HasComZone", false);
		temp.hasDriver = CUtil.GetBoolean(context, sp, "UserCfg_HasDriver", false);
		temp.hasPOI = CUtil.GetBoolean(context, sp, "UserCfg_HasPOI", false);
		temp.hasAlertCfg = CUtil.GetBoolean(context, sp, "UserCfg_HasAlertCfg", false);
		temp.hasCardReader = CUtil.GetBoolean(context, sp, "UserCfg_HasCardReader", false);
	
		temp.ActRealTimeTrack = CUtil.GetBoolean(context, sp, "UserCfg_ActRealTimeTrack", false);
		temp.ActRouteSearch = CUtil.GetBoolean(context, sp, "UserCfg_ActRouteSearch", false);
		temp.ActEventEnquiry = CUtil.GetBoolean(context, sp, "UserCfg_ActEventEnquiry", false);
		temp.ActAlertEnquiry = CUtil.GetBoolean(context, sp, "UserCfg_ActAlertEnquiry", false);
		temp.DvrSvrIp = CUtil.GetString(context, sp, "UserCfg_DvrSvrIp", "");
		temp.DvrPort = CUtil.GetString(context, sp, "UserCfg_DvrPort", "");
		temp.DvrPwd = CUtil.GetString(context, sp, "UserCfg_DvrPwd", "");
		temp.hasDVRAccess = CUtil.GetBoolean(context, sp, "UserCfg_DvrHasDVR", false);
		temp.RemoteOnOffRight = CUtil.GetBoolean(context, sp, "UserCfg_Remote", false);
		return temp;
	}
	
	/**
	 * With nothing stored, VehicleListRefreshRate is 30 and RealTimeTrackRefreshRate is 15.
	 * VehicleListRefreshRate lives under the key "RefreshRate", the same key SaveConfig writes.
	 */
	public static JConfiguration GetConfig(Context context){
    	JConfiguration oConfiguration = new JConfiguration(); 
        SharedPreferences oCursor = context.getSharedPreferences(PrefConfig, Context.MODE_PRIVATE);
        oConfiguration.CachedCompID = oCursor.getString("CachedCompID", "");
    	oConfiguration.CachedUserID = oCursor.getString("CachedUserID", "");
    	oConfiguration.CachedPassword = oCursor.getString("CachedPassword", "");
    	oConfiguration.ShowSOS = oCursor.getBoolean("ShowSOS", false);
    	oConfiguration.bShowZone = oCursor.getBoolean("bShowZone", false);
    	oConfiguration.bShowDisplayTime = oCursor.getBoolean("bShowDisplayTime", true);
    	oConfiguration.AutoLogin = oCursor.getBoolean("AutoLogin", false);
    	oConfiguration.AutoRefresh = oCursor.getBoolean("AutoRefresh", true);
    	oConfiguration.VehicleListRefreshRate = oCursor.getInt("RefreshRate", 30);
    	oConfiguration.SavePassword = oCursor.getBoolean("SavePassword", false);
    	oConfiguration.RealTimeTrackRefreshRate = oCursor.getInt("RealTimeTrackRefreshRate", 15);
    	oConfiguration.bShowSwitchMap = oCursor.getBoolean("bShowSwitchMap", false);
    	oConfiguration.bIsGoogleMap = oCursor.getBoolean("bIsGoogleMap", true);
    	oConfiguration.bShowExBldg = oCursor.getBoolean("bShowExBldg", true);
    	oConfiguration.bShowNeBldg = oCursor.getBoolean("bShowNeBldg", false);
    	oConfiguration.bShowDriver = oCursor.getBoolean("bShowDriver", false);
    	oConfiguration.bShowVehGp = oCursor.getBoolean("bShowVehGp", false);
    	oConfiguration.bShowMileage = oCursor.getBoolean("bShowMileage", false);
    	oConfiguration.SoundType = oCursor.getInt("SoundType", 1);
    	oConfiguration.SoundLength = oCursor.getInt("SoundLength", 1);
    	oConfiguration.DvrPreviewTimeSelected = oCursor.getInt("DvrPreviewTimeSelected", 1);

        return oConfiguration; 
    }
	
	/**
	 * All fields go through one editor and a single commit, which writes them together and returns
	 * only after the write finishes.
	 */
	public static void SaveConfig(Context context, JConfiguration oConfig){
        SharedPreferences settings =context.getSharedPreferences (PrefConfig, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putString("CachedCompID", oConfig.CachedCompID);
        editor.putString("CachedUserID", oConfig.CachedUserID);
        editor.putString("CachedPassword", oConfig.CachedPassword);
        editor.putBoolean("ShowSOS", oConfig.ShowSOS);
        editor.putBoolean("bShowZone", oConfig.bShowZone);
        editor.putBoolean("bShowDisplayTime", oConfig.bShowDisplayTime);
        editor.putBoolean("AutoLogin", oConfig.AutoLogin);
        editor.putBoolean("AutoRefresh", oConfig.AutoRefresh);
        editor.putInt("RefreshRate", oConfig.VehicleListRefreshRate);
        editor.putBoolean("SavePassword", oConfig.SavePassword);
        editor.putInt("RealTimeTrackRefreshRate", oConfig.RealTimeTrackRefreshRate);
        editor.putBoolean("bShowSwitchMap", oConfig.bShowSwitchMap);
        editor.putBoolean("bIsGoogleMap", oConfig.bIsGoogleMap);
        editor.putBoolean("bShowExBldg", oConfig.bShowExBldg);
        editor.putBoolean("bShowNeBldg", oConfig.bShowNeBldg);
        editor.putBoolean("bShowDriver", oConfig.bShowDriver);
        editor.putBoolean("bShowVehGp", oConfig.bShowVehGp);
        editor.putBoolean("bShowMileage", oConfig.bShowMileage);
        editor.putInt("SoundType", oConfig.SoundType);
        editor.putInt("SoundLength", oConfig.SoundLength);
        editor.putInt("DvrPreviewTimeSelected", oConfig.DvrPreviewTimeSelected);
        editor.commit();   	
	}
	
	/**
	 * URL and address share the PrefWebSerURL file under separate keys, "WebSerURL" and
	 * "WebSerAdr".
	 */
	public static void UpdateWebSerURL(Context context, String szWebSerURL){
        SharedPreferences PreWebSerURL =context.getSharedPreferences(PrefWebSerURL, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = PreWebSerURL.edit(); 
        editor.putString("WebSerURL", szWebSerURL);
        editor.commit();   
	}
	
	/**
	 * Returns "" when no URL was ever saved.
	 */
	public static String GetWebSerURL(Context context){
        SharedPreferences PreWebSerURL =context.getSharedPreferences(PrefWebSerURL, Context.MODE_PRIVATE); 
        String szWebSerURL = PreWebSerURL.getString("WebSerURL", "");
        return szWebSerURL;
	}
	
	public static void UpdateWebSerAdr(Context context, String szWebSerURL){
        SharedPreferences PreWebSerURL =context.getSharedPreferences(PrefWebSerURL, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = PreWebSerURL.edit(); 
        editor.putString("WebSerAdr", szWebSerURL);
        editor.commit();   
	}
	
	public static String GetWebSerAdr(Context context){
        SharedPreferences PreWebSerURL =context.getSharedPreferences(PrefWebSerURL, Context.MODE_PRIVATE); 
        String szWebSerURL = PreWebSerURL.getString("WebSerAdr", "");
        return szWebSerURL;
	}
	
	/*
	 * This is for the purpose of saving switch user.
	 */
	public static void saveSwitchUser(Context context, String szCompanyID, String szUserID, String szPassword){
		// A null or empty ID or password makes the call store nothing, so no entry with a blank
		// field is written.
		if(null== szCompanyID || null == szUserID || null== szPassword ||
				szCompanyID.length()<1 || szUserID.length()<1 || szPassword.length()<1){			
		}
		else{
			UserCollection myUserCollection = new UserCollection();
			// The stored list is loaded first, and addUser replaces any entry with the same user
			// and company. Saving the same pair again therefore updates the password instead of
			// adding a second entry.
			myUserCollection.addAllUser( PreferenceManager.getDefaultSharedPreferences(context).getString("SwitchUserList", "")  );
			myUserCollection.addUser(new UserCollection.User(szUserID,szCompanyID,szPassword));
			// The string is rebuilt in getUserList order: company first, then the newest User
			// within that company.
			String toSave = myUserCollection.toString();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SwitchUserList", toSave).commit();
			logd("saved SwitchUserList");
		}
	}
	
	/*
	 * This is for the purpose of getting switch user list from the stored preference file.
	 * The data stored is an ArrayList of a Map data structure.
	 * Each Map contains 3 mapping :
	 * <"szUserID",szUserID> , 
	 * <"szCompanyID",szCompanyID> , 
	 * <"szPassword",szPassword>
	 */
	@Deprecated
	public static ArrayList<Map<String,String>> getSwitchUserList(Context context){
		// Returns "" when nothing is stored, which parses to an empty list.
		String rawString = PreferenceManager.getDefaultSharedPreferences(context).getString("SwitchUserList", "");
		UserCollection myUserCollection = new UserCollection();
		myUserCollection.addAllUser(rawString);
		return myUserCollection.getStringmapArrayList();
	}
	
	/**
	 * Keyed by "user,company", so the collection holds at most one User per pair. The TreeMap's
	 * own key order is not used for output, because getUserList sorts again.
	 */
	public static class UserCollection{
		public static final String SZ_USER_ID = "szUserID";
		public static final String SZ_COMPANY_ID = "szCompanyID";
		public static final String SZ_PASSWORD = "szPassword";
		private TreeMap<String, User> userMap = new TreeMap<String, User>();
		
		public static class User implements Comparator<User>, Comparable<User>{
			/**
			 * Shared by every User in the process and never reset, so each new instance, parsed
			 * ones included, gets a higher index than all earlier ones.
			 */
			static int indexCount = 0; 
			private static final int INDEX_LENGTH = 3;
			public String userName;
			public String companyname;
			public String password;
			/**
			 * Fixed when the object is built; compare uses it only to order two Users of the same
			 * company.
			 */
			final int index = ++indexCount;
			
			public User(String userName, String companyname,
					String password) {
				super();
				// A null argument throws NullPointerException at intern.
				this.userName = userName.intern();
				this.companyname = companyname.intern();
				this.password = password.intern();
			}

			// Parses "user,company:password/" entries
			public static List<User> getUserList(String switchUserList) {
				List<User> userList = new ArrayList<User>();
				// An input of length 0 or 1, such as "" or "/", gives an empty list.
				if (switchUserList.length()>1){
					// Splits only at a '/' that is followed by a "name,name:" shape or by the end
					// of input. A '/' inside a password therefore survives: "amy,c1:p/w/bob,c2:x/"
					// splits into "amy,c1:p/w" and "bob,c2:x", and split drops the trailing empty
					// piece.
					Pattern patternStrike = Pattern.compile("/(?=[^/,:]*,[^/,:]*:|$)");
					Pattern patternComp = Pattern.compile(",");
					Pattern patternPw = Pattern.compile(":");
					String userArray[] = patternStrike.split(switchUserList);
					for (String anUser:userArray){
						StringBuilder switchUser = new StringBuilder();
						switchUser.append(anUser);
						// Skips pieces of length 0 or 1, such as the empty piece between two
						// adjacent separators.
						if (switchUser.length()>1){
							Map<String, Object> oItem=new HashMap<String, Object>();
							// Example: "amy,c1:pw/bob,c2:/" splits into "amy,c1:pw" and "bob,c2:".
							// The part before ':' is split on ',' into user and company. "bob,c2:"
							// splits on the first ':' into "bob,c2" and "", so the password
							// becomes "".
							String companyUser = patternPw.split(switchUser)[0];
							// Each entry needs a ',' before its ':'. Without one, index [1] below
							// throws, and that throw is not inside the try.
							oItem.put(SZ_USER_ID,patternComp.split(companyUser)[0]);
							oItem.put(SZ_COMPANY_ID,patternComp.split(companyUser)[1]);
							try {
								// The limit of 2 keeps later colons in the password, so
								// "amy,c1:a:b" gives "a:b". With no ':' at all, split returns one
								// element and the catch stores "".
								oItem.put(SZ_PASSWORD,patternPw.split(switchUser, 2)[1]);
							} catch (ArrayIndexOutOfBoundsException e) {
								oItem.put(SZ_PASSWORD,"");
							}
							
							userList.add(new User(oItem));
						}
					}
				}
				return userList;
			}
			
		/**
		 * All three keys must be present, because get(...).toString() on a missing key throws
		 * NullPointerException.
		 */
		public User(Map<String, ?> stringMap){
				this(stringMap.get(SZ_USER_ID).toString(), stringMap.get(SZ_COMPANY_ID).toString(), stringMap.get(SZ_PASSWORD).toString());
			}
			
			/**
			 * Builds a new HashMap on every call, so changing it does not touch this User.
			 */
			public Map<String, String> getStringMap() {
				Map<String, String> stringMap = new HashMap<String, String>();
				stringMap.put(SZ_USER_ID, userName);
				stringMap.put(SZ_COMPANY_ID, companyname);
				stringMap.put(SZ_PASSWORD, password);
				return stringMap;
			}
			
			/**
			 * The key leaves out the password, so two Users that differ only by password collide
			 * and the later one put replaces the earlier.
			 */
			public String getKey(){
				return (userName + "," + companyname).intern();
			}
			
			@Override
			public String toString() {
				StringBuilder tempString = new StringBuilder();
				tempString.append(userName);
				tempString.append(',');
				tempString.append(companyname);
				tempString.append(':');
				tempString.append(password);
				tempString.append('/');
				return tempString.toString();
			}
			
			// Orders by company name, then newest instance first
			@Override
			public int compare(User lhs, User rhs) {
				int result = 0;
				result = lhs.companyname.compareTo(rhs.companyname);
				if (result == 0){
					if (lhs.index > rhs.index){
						result = -1;
					}
					else if(lhs.index == rhs.index){
						result = 0;
					}
					else{
						result = 1;
					}
				}
				return result;
			}
			
			@Override
			public int compareTo(User another) {
				return compare(this, another);
			}
		}
	
		/**
		 * Copies the entries with their given keys, without recomputing them from getKey.
		 */
		public void addAllUser(Map<String, User> userMap){
			this.userMap.putAll(userMap);
		}
		
		/**
		 * Each map becomes a new User, which gets a fresh, higher index.
		 */
		public void addAllUser(ArrayList<Map<String, ?>> SwitchUserList) {
			for ( Map<String, ?> stringMap : SwitchUserList ){
				addUser(stringMap);
			}
		}
		
		public void addUser(User user){
			this.userMap.put(user.getKey(),user);
		}
	
		public void addUser(Map<String, ?> user) {
			addUser(new User(user));
		}
		
		/**
		 * Adds in string order, so a later duplicate of a user and company in the string replaces
		 * the earlier one.
		 */
		public void addAllUser(String switchUserList) {
			List<User> userList = User.getUserList(switchUserList);
			for ( User user : userList){
				addUser(user);
			}
		}

		/**
		 * Only user and company must match, because getKey ignores the password.
		 */
		public void removeUser(User user){
			userMap.remove(user.getKey());
		}
		
		public void removeUser(Map<String, ?> user){
			removeUser(new User(user));
		}
		
		/**
		 * Returns the live map, so changes to it change this collection.
		 */
		public Map<String, User> getUserMap() {
			return userMap;
		}
		
		/**
		 * Copies the values into a Vector and sorts them with compareTo, so the order is company,
		 * then index, not the map's key order.
		 */
		public List<User> getUserList() {
			List<User> userList = new Vector<SharePrefAgent.UserCollection.User>();
			for( Map.Entry<String, User> userEntry :userMap.entrySet() ){
				userList.add(userEntry.getValue());
			}
			Collections.sort(userList);
			return userList;
		}

		@Deprecated
		public ArrayList<Map<String, String>> getStringmapArrayList() {
			ArrayList<Map<String, String>> userArrayList = new ArrayList<Map<String,String>>();
			for( User user : getUserList()){
				userArrayList.add(user.getStringMap());
			}
			return userArrayList;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for(User user: getUserList()){
				sb.append(user.toString());
			}
			return sb.toString();
		}
	}
	
	/**
	 * Every message goes out under one fixed tag.
	 */
	private static void logd(Object temp){
		CUtil.logd("****Debug:SharePrefAgent****", temp.toString());
	}
	
	/*
	 * This is for the purpose of saving vehicleID array.
	 */
	public static void setSectionVehicleSelectionList(Context context, ArrayList<Integer> VehicleSelectionList){
		// A null list leaves the stored value as it was, and an empty list stores "".
		if(null !=VehicleSelectionList){
			StringBuilder switchUserList = new StringBuilder();
			for(int i=0;i<VehicleSelectionList.size();i++){
				if (i==0){
					// On the empty builder, replace(0, 1, ...) clamps its end to length 0 and acts
					// as an insert. For [12, 7] the stored result is "12/7/".
					switchUserList.replace(0, 1 , String.valueOf(VehicleSelectionList.get(i)) + "/");
				}
				else{
					switchUserList.append(String.valueOf(VehicleSelectionList.get(i)) + "/");
				}
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("VehicleSelectionList", switchUserList.toString()).commit();
		}
	}
	
	
	/*
	 * This is for the purpose of getting vehicleID array from the stored preference file.
	 */	
	
	public static ArrayList<Integer> getSectionVehicleSelectionList(Context context){
		ArrayList<Integer> temp= null;
		// A stored value of "" or "/" (the value clear writes) returns null, not an empty list, so
		// callers must check for null.
		String VehicleSelectionList = PreferenceManager.getDefaultSharedPreferences(context).getString("VehicleSelectionList", "");
		if(VehicleSelectionList.length()<=1){
			temp=null;
		}		
		else{
			temp= new ArrayList<Integer>();
			Pattern patternStrike = Pattern.compile("/");
			// Empty segments such as the one from "//" are skipped, and a segment that is not a
			// number throws NumberFormatException.
			String vehicleID[] = patternStrike.split(VehicleSelectionList);
			for (int i=0;i<vehicleID.length;i++){
				if(vehicleID[i].length()<1){}
				else{
					temp.add(Integer.parseInt(vehicleID[i]));
				}
			}
		}
		return temp;
	}
	
	public static void clearSectionVehicleSelectionList(Context context){
				// Stores "/", which getSectionVehicleSelectionList reads back as null.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("VehicleSelectionList", "/").commit();

	}
	
	public static void setGcmLastRec(Context context)
	{
		Date now = new Date();
		// Records the current time in epoch milliseconds under "Pref_AlertDt" in the SharePref
		// file.
		getSharePref(context).edit().putLong("Pref_AlertDt", now.getTime()).commit();
	}
	
	public static long getGcmLastRec(Context context){
		// Returns 0 if no time was ever recorded.
		return getSharePref(context).getLong("Pref_AlertDt", 0);
	}
}
