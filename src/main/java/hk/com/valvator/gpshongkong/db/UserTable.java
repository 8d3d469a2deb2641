package hk.com.valvator.gpshongkong.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hk.com.valvator.common.CUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class of UserTable to store the user Config, e.g. last used compID, for next time login usage
 */
public class UserTable 
{
	private			String			TABLE_NAME = "EMPTY";
	private static	String			PKs = "CompID=? AND UserID=?";

    public UserTable(String Table_Name)
    {
		TABLE_NAME = Table_Name;
    }
    
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE " + TABLE_NAME 
				+ " (bIsCurrent INTEGER, CompID INTEGER, UserID INTEGER, Password INTEGER," + 
                " ShowSOS INTEGER, bShowZone INTEGER," +
                " AutoLogin INTEGER, AutoRefresh INTEGER, " +
                "VehicleListRefreshRate INTEGER," +
                " SavePassword INTEGER," +
                " RealTimeTrackRefreshRate INTEGER," +
                " bShowSwitchMap INTEGER, bIsGoogleMap INTEGER, bShowExBldg INTEGER, bShowNeBldg INTEGER, bShowDriver INTEGER," +

                            // User configuration
                            " hasZone INTEGER, hasComZone INTEGER, hasVehGroup INTEGER, hasPOI INTEGER, hasDriver INTEGER, hasAlertCfg INTEGER, hasCardReader INTEGER," +
                            " ActRealTimeTrack INTEGER, ActRouteSearch INTEGER, ActEventEnquiry INTEGER, ActAlertEnquiry INTEGER" +

                ")";
		db.execSQL(sql);
		
	}

	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// Drop the table; the caller recreates it
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		
	}
	
    /**
     * Create the new record 
     * @return '-1' if DB is null, '0' if the insert failed, otherwise the new row ID
     */
	public long CreateRecord( BaseDataBase mJSQLite, UserStruct oUserStruct )
	{
        long ID = 0;
        
        if ( (mJSQLite!=null) && (oUserStruct != null) )
        {
			ID = insert(mJSQLite,oUserStruct);
			if ( ID<=0 )
			{
				CUtil.loge( "MMT-db", "CreateRecord: ID<1" );
				ID = 0;	// Error occurs
			}
        }
        else
        {
        	CUtil.loge( "MMT-db", "DB null" );
        	ID = -1;
        }
        
        return ID;
	}
	
	public long UpdateRecordByPK( BaseDataBase mJSQLite, UserStruct oUserStruct )
	{
		long RecordCount = 0;
		
		if ( (mJSQLite!=null) && (oUserStruct != null) )
        {
			String CompID = oUserStruct.CompID;
			String UserID = oUserStruct.UserID;
			
			try
			{
				SQLiteDatabase db = mJSQLite.getWritableDatabase();
				ContentValues values = oUserStruct.toContentValues();
	
				// String whereClause, String[] whereArgs
				RecordCount = db.update( TABLE_NAME, values, PKs, new String[] {String.valueOf(CompID), String.valueOf(UserID) } );
			}
			catch (Exception e)
			{
				CUtil.loge( "MMT-db", "UpdateRecord" );
			}
        }
        else
        {
        	CUtil.loge( "MMT-db", "DB null" );
        	RecordCount = -1;
        }
		
		return RecordCount;
	}
	
	public List<UserStruct> GetRecordDetailList(BaseDataBase mJSQLite)
    {
		List<UserStruct> oList = null;
        
        try
        {
        	oList = GetRecords(mJSQLite, "SELECT " + UserStruct.toParamString() + " FROM " + TABLE_NAME, null);
        }
        catch (Exception e)
        {
            CUtil.loge("MMT-db", "GetRecordDetailList");
        }

        return oList;
    }
    
    
    public UserStruct GetRecordByPK( BaseDataBase mJSQLite, String CompID, String UserID )
    {
    	UserStruct oUserStruct = null;
        
        if( CompID.isEmpty()||UserID.isEmpty() )
        {
            CUtil.loge( "MMT-db", "GetRecordDetail" );
        }
        else
        {
	        try
	        {
	        	oUserStruct = GetRecord(mJSQLite, "SELECT " + UserStruct.toParamString() + " FROM " + TABLE_NAME + " WHERE " +
	        			PKs,
	        			new String[] {String.valueOf(CompID), String.valueOf(UserID)});
	        }
	        catch( Exception e )
	        {
	        	CUtil.loge( "MMT-db", "GetRecordByID" );
	        }
        }
        
        return oUserStruct;
    }

    public List<UserStruct> GetRecordByStatus( BaseDataBase mJSQLite, int Status)
    {
    	List<UserStruct> oList = null;

    	try
        {
    		oList = GetRecords(mJSQLite,
        		"SELECT " + UserStruct.toParamString() + " FROM " + TABLE_NAME + " WHERE Status=?",
                new String[] { String.valueOf(Status) });
        }
        catch (Exception e)
        {
            CUtil.loge( "MMT-db", "GetRecordByStatus" );
        }
        
        return oList;
    }
	
	/**
	 * Remove the record with the given CompID and UserID
	 * @return		affected Rows, or -1 on error
	 */
	public int RemoveRecordByPK( BaseDataBase mJSQLite, String CompID, String UserID )
	{
		int RecordCount = -1;
		
		if( CompID.isEmpty()||UserID.isEmpty() )
        {
            CUtil.loge( "MMT-db", "RemoveRecordByID" );
        }
        else
        {
	        try
	        {
	        	RecordCount = delete(mJSQLite, PKs, new String[] { String.valueOf(CompID), String.valueOf(UserID)});
	        }
	        catch( Exception e)
	        {
	            CUtil.loge( "MMT-db", "RemoveRecordByID" );
	        }
        }
		
		return RecordCount;
	}
	
	public int removeAll( BaseDataBase mJSQLite )
	{
		int RecordCount = -1;
		
		try
		{
			RecordCount = delete(mJSQLite, null, null );
		}
		catch( Exception e )
		{
			CUtil.loge( TABLE_NAME + " - RemoveRecordByID" );
		}
		
		return RecordCount;
	}
	
	/**
	 * Get the number of rows in the table
	 * @return the row count, or -1 on error
	 */
	public long getSize( BaseDataBase mJSQLite )
	{
		long RecordCount = -1;
		
	    try
	    {
	        if (mJSQLite == null)
	        {
	            CUtil.loge( TABLE_NAME + " - DB null");
	        }
	        else
	        {
	            SQLiteDatabase db = mJSQLite.getReadableDatabase();
	            SQLiteStatement statement = db.compileStatement("SELECT count(*) FROM " + TABLE_NAME);

	            try
	            {
	                RecordCount = statement.simpleQueryForLong();
	            }
	            finally
	            {
	                statement.close();
	            }
	        }
	    }
	    catch (Exception e)
	    {
	    	CUtil.loge(TABLE_NAME + " - Size");
	    }
	    
	    return RecordCount;
	}

/*
 *  The Private Control Line to operate real Database
 */

    /**
     * Insert a new record into the UserCfg database
     * @return the row ID of the newly inserted row, -1 if the insert failed, or 0 on exception
     */
    private long insert( BaseDataBase mJSQLite, UserStruct oUserStruct )
    {  
    	long newRowId = 0;  
    	
    	try
    	{
    		SQLiteDatabase db = mJSQLite.getWritableDatabase();
            ContentValues values = oUserStruct.toContentValues();

    		// Insert the new row, returning the primary key value of the new row
    		newRowId = db.insert( TABLE_NAME, null, values );
    	}
    	catch( Exception ex )
        {
        	CUtil.logw("MMT-db", "insertRecord" + ex.getMessage() );
        }
    	
    	return newRowId;  
    }
    
    /**
     * Delete record from the database
     * @return the number of rows affected if  a whereClause is passed in, 0 otherwise. To remove all rows and get a count pass "1" as the whereClause.
     */
    private int delete( BaseDataBase mJSQLite, String whereClause, String[] whereArgs ) throws Exception
    {
    	int RecordCount = 0;
    	boolean isExcp = false;
    	
		if ( mJSQLite == null )
        {
            CUtil.loge("MMT-db", "DB null");
            RecordCount = -1;
        }
		else
		{
	        try
	        {
	    		SQLiteDatabase db = mJSQLite.getWritableDatabase();
		   		RecordCount = db.delete( TABLE_NAME, whereClause, whereArgs );
	        }
	    	catch( Exception ex )
	        {
		    	isExcp = true;
	        	CUtil.logw( "MMT-db", "insertRecord" + ex.getMessage() );
	        }
	        
	        if (isExcp)
        	{			
        		throw new Exception();
        	}
		}

    	return RecordCount;
    }
    
    /**
     * Run the query and return the last matching record
     * @return the last record, or null if none
     */
    private UserStruct GetRecord( BaseDataBase mJSQLite, String SQLCommands, String[] strings ) throws Exception
    {
    	Cursor cur = null;	// Default for Exception handling
    	boolean isExcp = false;
    	UserStruct oUserStruct = null;
    	
    	if ( mJSQLite == null )
        {
            CUtil.loge("MMT-db", "DB null");
        }
    	else
    	{
	    	try
	    	{        
	    		SQLiteDatabase db = mJSQLite.getReadableDatabase();
	    		cur = db.rawQuery( SQLCommands, strings);
	    		cur.moveToFirst();
	            while (!cur.isAfterLast())
	            {	// Backup the Valid values
	            	oUserStruct = new UserStruct(cur);
	            	cur.moveToNext(); 
	            }  
	    	}
	        catch (Exception e)
	        {
	        	isExcp = true;
	        	CUtil.logw( "MMT-db", "insertRecord" + e.getMessage() );
	        }
	    	finally
	    	{
	    		if(cur!=null)
	    			cur.close();
	    	}
	    	
	    	if (isExcp)
        	{			
        		throw new Exception();
        	}
    	}
    	
    	return oUserStruct;
    }
    
    
    private List<UserStruct> GetRecords( BaseDataBase mJSQLite, String SQLCommands, String[] Params) throws Exception
    {
    	Cursor cur = null;	// Default for Exception handling
    	boolean isExcp = false;
    	List<UserStruct> oList = null;
    	UserStruct oUserStruct = null;
    	
    	if ( mJSQLite == null )
        {
            CUtil.loge("MMT-db", "DB null");
        }
    	else
    	{
	    	oList = new ArrayList<UserStruct>();
	    	
	    	try
	    	{        
	    		SQLiteDatabase db = mJSQLite.getReadableDatabase();
	    		cur = db.rawQuery( SQLCommands, Params);
	    		cur.moveToFirst();
	            while (!cur.isAfterLast())
	            {	// Backup the Valid values
	            	oUserStruct = new UserStruct(cur);
	            	oList.add( oUserStruct );
	            	cur.moveToNext(); 
	            }  
	    	}
	        catch (Exception e)
	        {
	        	isExcp = true;
	        	CUtil.logw( "MMT-db", "insertRecord" + e.getMessage() );
	        }
	    	finally
	    	{
	    		if(cur!=null)
	    			cur.close();
	    	}

	    	if (isExcp)
        	{			
        		throw new Exception();
        	}
    	}
    	return oList;
    }
    
}
