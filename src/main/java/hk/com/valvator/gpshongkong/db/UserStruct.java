/*
 * Carries one user's saved login and display settings, together with permission and activity
 * flags, as one row of the UserCfg table. An instance is built from explicit values, from a
 * JConfiguration plus a DataStruct.UserCfg, or from a Cursor row, and UserTable stores it through
 * toContentValues. The positional constructor, the Cursor constructor, toParamString and the
 * CREATE TABLE in UserTable all list the same 27 columns in the same order. Adding or moving a
 * field therefore means changing every one of them together.
 */
package hk.com.valvator.gpshongkong.db;

import android.content.ContentValues;
import android.database.Cursor;

import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JConfiguration;

/**
 * This is the class of UserOptions
 */

public class UserStruct
{
    public boolean bIsCurrent = false;

	/**
	 * CompID with UserID is the pair that UserTable matches in each update, lookup and delete
	 * (CompID=? AND UserID=?); the table declaration has no key constraint, so the pair is only
	 * matched by those WHERE clauses.
	 */
	public String CompID = "";   // PK
    public String UserID = "";   // PK
    public String Password = "";
    public boolean ShowSOS = false;
    public boolean AutoLogin = false;
    public boolean AutoRefresh = false;
    /**
     * This default holds unless the value is loaded from config or from a row; it is stored and
     * read back as a plain integer in column 8.
     */
    public int VehicleListRefreshRate = 120;
    public boolean SavePassword = false;
    /**
     * Default 15; column 10, the only other non-boolean number in the row.
     */
    public int RealTimeTrackRefreshRate = 15;

    /**
     * Display switches; the JConfiguration constructor copies them from the config fields of the
     * same names.
     */
    public boolean bShowSwitchMap = false;
    public boolean bIsGoogleMap = false;
    public boolean bShowExBldg = false;
    public boolean bShowNeBldg = false;
    public boolean bShowDriver = false;
    public boolean bShowZone = false;
    
	// *******************
	// User configuration
	// *******************
	public boolean hasZone = false;
    /**
     * With hasZone above, these flags come from DataStruct.UserCfg rather than JConfiguration in
     * the config constructor, and fill columns 16 to 22.
     */
    public boolean hasComZone = false;
    public boolean hasVehGroup = false;
    public boolean hasPOI = false;
    public boolean hasDriver = false;
    public boolean hasAlertCfg = false;
    public boolean hasCardReader = false;
    
    // *******************
    // User activity configuration
    // *******************
    public boolean ActRealTimeTrack = false;
    /**
     * With ActRealTimeTrack above, the activity flags fill the last four columns, 23 to 26.
     */
    public boolean ActRouteSearch = false;
    public boolean ActEventEnquiry = false;
    public boolean ActAlertEnquiry = false;

    public UserStruct()
    {
    }

    /**
     * Arguments follow the column order of toParamString; many booleans sit side by side, so a
     * swapped pair still compiles but stores the wrong flag.
     */
    public UserStruct( boolean bIsCurrent,
                       String CompID, String UserID, String Password, boolean ShowSOS, boolean bShowZone,
                       boolean AutoLogin, boolean AutoRefresh,
                       int VehicleListRefreshRate,
                       boolean SavePassword,
                       int RealTimeTrackRefreshRate,
                       boolean bShowSwitchMap, boolean bIsGoogleMap, boolean bShowExBldg, boolean bShowNeBldg, boolean bShowDriver,

                       boolean hasZone, boolean hasComZone, boolean hasVehGroup, boolean hasPOI, boolean hasDriver, boolean hasAlertCfg, boolean hasCardReader,

                       boolean ActRealTimeTrack, boolean ActRouteSearch, boolean ActEventEnquiry, boolean ActAlertEnquiry )
    {
        this.bIsCurrent = bIsCurrent;
        this.CompID = CompID;
        this.UserID = UserID;
        this.Password = Password;
        this.ShowSOS = ShowSOS;
        this.bShowZone = bShowZone;
        this.AutoLogin = AutoLogin;
        this.AutoRefresh = AutoRefresh;
        this.VehicleListRefreshRate = VehicleListRefreshRate;
        this.SavePassword = SavePassword;
        this.RealTimeTrackRefreshRate = RealTimeTrackRefreshRate;
        this.bShowSwitchMap = bShowSwitchMap;
        this.bIsGoogleMap = bIsGoogleMap;
        this.bShowExBldg = bShowExBldg;
        this.bShowNeBldg = bShowNeBldg;
        this.bShowDriver = bShowDriver;
        
        this.hasZone = hasZone;
        this.hasComZone = hasComZone;
        this.hasVehGroup = hasVehGroup;
        this.hasPOI = hasPOI;
        this.hasDriver = hasDriver;
        this.hasAlertCfg = hasAlertCfg;
        this.hasCardReader = hasCardReader;

        this.ActRealTimeTrack = ActRealTimeTrack;
        this.ActRouteSearch = ActRouteSearch;
        this.ActEventEnquiry = ActEventEnquiry;
        this.ActAlertEnquiry = ActAlertEnquiry;
    }

    public UserStruct( boolean bIsCurrent,
                       JConfiguration config, DataStruct.UserCfg mUserCfg )
    {
        // Login identity comes from the config's cached CompID, UserID and Password, display
        // settings from the config, and the has and Act flags from mUserCfg.
        this( bIsCurrent,
              config.CachedCompID, config.CachedUserID, config.CachedPassword, config.ShowSOS, config.bShowZone,
              config.AutoLogin, config.AutoRefresh,
              config.VehicleListRefreshRate,
              config.SavePassword,
              config.RealTimeTrackRefreshRate,
              config.bShowSwitchMap, config.bIsGoogleMap, config.bShowExBldg, config.bShowNeBldg, config.bShowDriver,
              mUserCfg.hasZone, mUserCfg.hasComZone, mUserCfg.hasVehGroup, mUserCfg.hasPOI, mUserCfg.hasDriver, mUserCfg.hasAlertCfg, mUserCfg.hasCardReader,
              mUserCfg.ActRealTimeTrack, mUserCfg.ActRouteSearch, mUserCfg.ActEventEnquiry, mUserCfg.ActAlertEnquiry );
    }

    
    /**
     * Assumes the row starts with bIsCurrent, as a SELECT built from toParamString does.
     */
    public UserStruct(Cursor cur)
    {
        this(cur, 0);
    }
    
    /**
     * Reads 27 columns from nCol onward; any boolean column value above 0 counts as true.
     * Positions 1 to 3 are read as strings and 8 and 10 as plain ints; with nCol 5, CompID would
     * come from column 6 and ActAlertEnquiry from column 31.
     */
    public UserStruct(Cursor cur, int nCol)
    {
        // cur.getInt() returns 1 if true, 0 if false
        this ( cur.getInt( nCol + 0 )>0,
        	   cur.getString( nCol + 1 ),
               cur.getString( nCol + 2 ),
               cur.getString( nCol + 3 ),
               cur.getInt( nCol + 4 )>0,
               cur.getInt( nCol + 5 )>0,
               cur.getInt( nCol + 6 )>0,
               cur.getInt( nCol + 7 )>0,
               cur.getInt( nCol + 8 ),
               cur.getInt( nCol + 9 )>0,
               cur.getInt( nCol + 10 ),
			   cur.getInt( nCol + 11 )>0,
               cur.getInt( nCol + 12 )>0,
               cur.getInt( nCol + 13 )>0,
               cur.getInt( nCol + 14 )>0,
               cur.getInt( nCol + 15 )>0,
               cur.getInt( nCol + 16 )>0,
               cur.getInt( nCol + 17 )>0,
               cur.getInt( nCol + 18 )>0,
               cur.getInt( nCol + 19 )>0,
               cur.getInt( nCol + 20 )>0,
               cur.getInt( nCol + 21 )>0,
               cur.getInt( nCol + 22 )>0,
               cur.getInt( nCol + 23 )>0,
               cur.getInt( nCol + 24 )>0,
               cur.getInt( nCol + 25 )>0,
               cur.getInt( nCol + 26 )>0
        );
    }

	/**
	 * Boolean values are stored as 1 or 0, which the Cursor constructor turns back into booleans.
	 * UserTable uses the same values for both insert and update, so an update also rewrites CompID
	 * and UserID with their current values.
	 */
	public ContentValues toContentValues()
    {  
        ContentValues values = new ContentValues();
        values.put("bIsCurrent", bIsCurrent );
        values.put("CompID", CompID );
        values.put("UserID", UserID );
        values.put("Password", Password );

        values.put("ShowSOS", ShowSOS );
        values.put("bShowZone", bShowZone );

        values.put("AutoLogin", AutoLogin );
        values.put("AutoRefresh", AutoRefresh );
        values.put("VehicleListRefreshRate", VehicleListRefreshRate );
        values.put("SavePassword", SavePassword );
        values.put("RealTimeTrackRefreshRate", RealTimeTrackRefreshRate );
        values.put("bShowSwitchMap", bShowSwitchMap );
        values.put("bIsGoogleMap", bIsGoogleMap );
        values.put("bShowExBldg", bShowExBldg );
        values.put("bShowNeBldg", bShowNeBldg );
        values.put("bShowDriver", bShowDriver );

        values.put("hasZone",  hasZone );
        values.put("hasComZone",  	hasComZone );
        values.put("hasVehGroup", hasVehGroup );
        values.put("hasPOI", hasPOI );
        values.put("hasDriver", hasDriver );
        values.put("hasAlertCfg", hasAlertCfg );
        values.put("hasCardReader", hasCardReader );
        
        values.put("ActRealTimeTrack", ActRealTimeTrack );
        values.put("ActRouteSearch", ActRouteSearch );
        values.put("ActEventEnquiry", ActEventEnquiry );
        values.put("ActAlertEnquiry", ActAlertEnquiry );

        return values;  
    }  
	
	public static String toParamString()
	{
		// UserTable puts this list after SELECT, so it fixes the column positions the Cursor
		// constructor reads; the names must also match the keys in toContentValues and the columns
		// in UserTable's CREATE TABLE.
		return "bIsCurrent, CompID, UserID, Password, " +
                "ShowSOS, bShowZone, " +
                "AutoLogin, AutoRefresh, VehicleListRefreshRate, " +
                "SavePassword, " +
                "RealTimeTrackRefreshRate, " +
                "bShowSwitchMap, bIsGoogleMap, bShowExBldg, bShowNeBldg, bShowDriver, " +
		"hasZone, hasComZone, hasVehGroup, hasPOI, hasDriver, hasAlertCfg, hasCardReader, " +
                "ActRealTimeTrack, ActRouteSearch, ActEventEnquiry, ActAlertEnquiry";
	}
}
