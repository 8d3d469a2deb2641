/*
 * Opens the app's SQLite database at schema version 1 and hands schema creation, upgrade and every
 * record operation to one CommonTable built for the CheckIn table. Each call is logged before it
 * is delegated, and the helper passes itself in so the table code can open and close the database.
 */
package hk.com.valvator.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.com.valvator.common.CUtil;

import java.util.List;

public class CommonDataBase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "hk.com.valvator.drivercheckindevice.db";
    private static final int DATABASE_VERSION = 1;
    private static String TABLE_CHECKIN = "CheckIn";
    private CommonTable mCommonTable = null;
    
    private Context mCaller;

    /**
     * DbName picks the database file. Creating the CommonTable here also sets the table name
     * shared by every CommonTable, since that name is static.
     */
    public CommonDataBase(Context context, String DbName) {
        super(context, DbName, null, DATABASE_VERSION);
        mCaller = context;
        mCommonTable = new CommonTable(TABLE_CHECKIN);
    }
    
    public CommonDataBase(Context context) {
        this(context,DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mCommonTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and then recreates it empty, so an upgrade discards all stored records.
        mCommonTable.onUpgrade(db, oldVersion, newVersion);
        onCreate(db);
    }

    public long insert(SampleStruct oSampleStruct) {
        CUtil.logd("DB insert: "+oSampleStruct.DriverID);
        return mCommonTable.CreateRecord(this, oSampleStruct);
    }
    public List<SampleStruct> getRecordByStatus(int Status) {
        CUtil.logd("DB getRecordByStatus "+Status);
        return mCommonTable.GetRecordByStatus(this,Status);
    }
    public long updateRecordByID(SampleStruct oSampleStruct) {
        CUtil.logd("DB updateRecordByID "+oSampleStruct.DriverID);
        return mCommonTable.UpdateRecordByID(this, oSampleStruct);
    }
    public int removeExpireRecord(String Date,int Status) {
        CUtil.logd("DB removeExpireRecord");
        return mCommonTable.RemoveRecordByDateStatus(this, Date,Status);
    }
}
