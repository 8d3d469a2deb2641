/*
 * Manages one SQLite table of check-in records: it creates and drops the schema, inserts, updates,
 * queries and deletes rows held as SampleStruct. Each operation takes the CommonDataBase helper,
 * opens a database from it and closes it in a finally block. Reads build a SELECT from
 * SampleStruct.toParamString and map each cursor row through the SampleStruct cursor constructor,
 * while writes use toContentValues. The private helpers rethrow failures as a plain Exception,
 * which the public methods log and turn into null, 0 or -1 results.
 */
package hk.com.valvator.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.com.valvator.common.CUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonTable {
    /**
     * Static, so there is one value for the whole process. The named constructor replaces it for
     * every existing instance, and the no-argument constructor keeps LogSheet or whatever name was
     * set last.
     */
    private static String TABLE_NAME = "LogSheet";

    public CommonTable() {
        super();
    }
    
    public CommonTable(String Table_Name) {
        super();
        TABLE_NAME = Table_Name;
    }
    
    public void onCreate(SQLiteDatabase db) {
        // Column order matches toParamString and the SampleStruct cursor constructor. ID is
        // numbered by SQLite because toContentValues never supplies it.
        String sql = "CREATE TABLE " + TABLE_NAME + " (" +
                "ID INTEGER PRIMARY KEY autoincrement, " +
                "DeviceID TEXT, " +
                "DriverID TEXT, " +
                "CreateDt TEXT, " +
                "CompleteDt TEXT, " +
                "StartMileage INTEGER, " +
                "EndMileage INTEGER, " +
                "Type INTEGER, " +
                "CheckOption INTEGER, " +
                "LunchStart TEXT, " +
                "LunchEnd TEXT, " +
                "CleanStart TEXT, " +
                "CleanEnd TEXT, " +
                "RepairStart TEXT, " +
                "RepairEnd TEXT, " +
                "RemarkOption INTEGER, " +
                "Remark TEXT, "+
                "HandleDt TEXT, "+
                "Status INTEGER)";
        db.execSQL(sql);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only drops the table; CommonDataBase calls onCreate afterwards to rebuild it.
        String sql = "DROP TABLE IF EXISTS "
                + TABLE_NAME;
        db.execSQL(sql);
    }
    /**
     * Returns the new row ID when positive. It returns 0 when the insert failed (db.insert gave
     * -1, or insert caught an exception and left 0), and -1 when either argument is null.
     */
    public long CreateRecord(CommonDataBase mJSQLite, SampleStruct oSampleStruct) {
        long ID = -1;
        //check DB
        if ((mJSQLite != null)&&(oSampleStruct != null)) {
            ID = insert(mJSQLite, oSampleStruct);
            if(ID<=0)
            {
                ID = 0;
                CUtil.loge("MMT-db","CreateRecord: ID<1");
            }
        } else {
            CUtil.loge("MMT-db","DB null");
        }
        return ID;
    }
    private long insert(CommonDataBase mJSQLite, SampleStruct oSampleStruct){
        long ret = 0;
        SQLiteDatabase db = null;
        try {
            db = mJSQLite.getWritableDatabase();
            ContentValues values = oSampleStruct.toContentValues();
            ret = db.insert(TABLE_NAME, null, values); 
        }catch(Exception e)
        {
            CUtil.loge("MMT-db","insertRecord");
        }finally {
            if (db != null) db.close();
        }
        return ret;
    }

    /**
     * Matches the row by the struct's ID and rewrites every other column from it. Returns the
     * number of rows changed, 0 when none matched or the update threw, and -1 for a null argument.
     * An ID of 0, as left by the short SampleStruct constructor, matches no row SQLite numbered
     * itself, since those start at 1.
     */
    public long UpdateRecordByID(CommonDataBase mJSQLite, SampleStruct oSampleStruct) {
        long ret = 0;
        //check DB
        if ((mJSQLite != null)&&(oSampleStruct != null)) {
            long ID = oSampleStruct.ID;
            SQLiteDatabase db = null;
            long ID_Return = 0;
            try {
                db = mJSQLite.getWritableDatabase();
                ContentValues values = oSampleStruct.toContentValues();
                ID_Return = db.update(TABLE_NAME, values, "ID=?", new String[] {
                    String.valueOf(ID)
                });
                ret = ID_Return;
            }catch(Exception e)
            {
                CUtil.loge("MMT-db","UpdateRecord");
            }
            finally {
                if (db != null) db.close();
            }
        } else {
            CUtil.loge("MMT-db","DB null");
            ret = -1;
        }
        return ret;
    }
    /**
     * Reads every row; returns an empty list for an empty table and null when the query failed or
     * the helper was null.
     */
    public List<SampleStruct> GetRecordDetailList(CommonDataBase mJSQLite) {
        List<SampleStruct> Data = null;
        try {
            String Query = "SELECT ";
            String[] QueryParam = null;
            Query += SampleStruct.toParamString();
            Query += " FROM " + TABLE_NAME;
            Data = GetRecords(mJSQLite, Query, QueryParam);
        }catch(Exception e)
        {
            CUtil.loge("MMT-db","GetRecordDetailList");
        }
        return Data;
    }
    public SampleStruct GetRecordByID(CommonDataBase mJSQLite, long ID) {
        SampleStruct Data = null;
        // Non-positive IDs return null without touching the database, the same result as no match
        // or a failed query.
        if (ID <= 0) {
            CUtil.loge("MMT-db","GetRecordDetail");
        } else {
            try {
                String Query = "SELECT ";
                String[] QueryParam = new String[] { String.valueOf(ID) };
                Query += SampleStruct.toParamString();
                Query += " FROM " + TABLE_NAME;
                Query += " WHERE ID=?";
                Data = GetRecord(mJSQLite, Query, QueryParam);
            }catch(Exception e)
            {
                CUtil.loge("MMT-db","GetRecordByID");
            }
        }
        return Data;
    }
    /**
     * Status is bound as text, e.g. 1 becomes "1", and SQLite still matches it because the INTEGER
     * column applies numeric affinity to the parameter. Returns null on failure.
     */
    public List<SampleStruct> GetRecordByStatus(CommonDataBase mJSQLite, int Status) {
        List<SampleStruct> Data;
        try {
            String Query = "SELECT ";
            String[] QueryParam = new String[] { String.valueOf(Status) };
            Query += SampleStruct.toParamString();
            Query += " FROM " + TABLE_NAME;
            Query += " WHERE Status=?";
            Data = GetRecords(mJSQLite, Query, QueryParam);
        }catch(Exception e)
        {
            CUtil.loge("MMT-db","GetRecordByStatus");
            Data = null;
        }
        return Data;
    }

    /**
     * Runs the query and maps rows into one SampleStruct. Returns null for no rows or a null
     * helper. Any failure becomes a new plain Exception, thrown only after the cursor and database
     * are closed.
     */
    private SampleStruct GetRecord(CommonDataBase mJSQLite, String Query, String[] QueryParam) throws Exception {
        if (mJSQLite == null) {
            CUtil.loge("MMT-db","DB null");
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isException = false;
        SampleStruct Data = null;
        try {
            db = mJSQLite.getReadableDatabase();
            cur = db.rawQuery(Query, QueryParam);
            SampleStruct oData = null;
            // the last matching row wins
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                oData = new SampleStruct(cur);
                
                Data = oData;
            }
        } catch (Exception e) {
            isException = true;
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
        }
        
        if (isException)
            throw new Exception();
        
        return Data;
    }
    /**
     * Same flow as GetRecord, but it collects every row in cursor order, so no match gives an
     * empty list rather than null.
     */
    private List<SampleStruct> GetRecords(CommonDataBase mJSQLite, String Query, String[] QueryParam) throws Exception {
        if (mJSQLite == null) {
            CUtil.loge("MMT-db","DB null");
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isException = false;
        List<SampleStruct> Data = new ArrayList<SampleStruct>();
        try {
            db = mJSQLite.getReadableDatabase();
            cur = db.rawQuery(Query, QueryParam);
            SampleStruct oData = null;
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                oData = new SampleStruct(cur);
                Data.add(oData);
            }
        } catch (Exception e) {
            isException = true;
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
        }
        
        if (isException)
            throw new Exception();
        
        return Data;
    }

    /**
     * Returns rows deleted, or -1 when the ID is not positive or the delete threw.
     */
    public int RemoveRecordByID( CommonDataBase mJSQLite, long ID) {
        int Ret = -1;
        if (ID <= 0) {
            CUtil.loge("MMT-db","RemoveRecordByID");
        } else {
            try {
                String strSql = "ID=?";
                String[] strValue = new String[]{
                String.valueOf(ID)
                };
                Ret = delete(mJSQLite, strSql, strValue);
            } catch (Exception e) {
                CUtil.loge("MMT-db","RemoveRecordByID");
            }
        }
        return Ret;
    }
    public int RemoveRecordByDateStatus(CommonDataBase mJSQLite,String Date,int Status) {
        int ret;
        try {
            // CreateDt is TEXT, so < compares strings character by character. It removes older
            // records only when both values share one fixed-width format with the largest unit
            // first. A null Date becomes the string "null" through String.valueOf.
            String strSql = "CreateDt<? and Status=?";
            String[] strValue = new String[]{
                String.valueOf(Date),
                String.valueOf(Status)
            };
            ret = delete(mJSQLite, strSql, strValue);
        } catch (Exception e) {
            CUtil.loge("MMT-db","RemoveRecordByDate");
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns -1 for a null helper and otherwise the count of rows removed. A failure is rethrown
     * as a plain Exception after the database is closed.
     */
    private int delete(CommonDataBase mJSQLite, String whereClause,String[] whereArgs) throws Exception {
        int ret = -1;
        if (mJSQLite == null) {
            CUtil.loge("MMT-db","DB null");
            return -1;
        }
        
        SQLiteDatabase db = null;
        ret = 0;
        boolean isException = false;
        try {
            db = mJSQLite.getWritableDatabase();
            ret = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            isException = true;
        } finally {
            if (db != null)
                db.close();
        }
        
        if (isException)
            throw new Exception();
        
        return ret;
    }
}
