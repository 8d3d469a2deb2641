/*
 * Opens the SQLite file that holds saved user settings and hands all table work to a UserTable for
 * the UserCfg table. SQLiteOpenHelper runs onCreate or onUpgrade lazily, the first time UserTable
 * asks this helper for a readable or writable database. Each public method logs, then passes this
 * helper along so UserTable can open the database itself.
 */
package hk.com.valvator.gpshongkong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hk.com.valvator.common.CUtil;

import java.util.List;

/**
 * This class helps open, create a database on the first open
 */
public class BaseDataBase extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "fmfleetmanagement.db";
    private static final int DATABASE_VERSION = 1;

    private static String TABLE_USER = "UserCfg";

    private UserTable mCommonTable = null;

    private Context mCaller = null;


    public BaseDataBase(Context context, String name)
    {
        // No cursor factory is given; raising DATABASE_VERSION makes the next open run onUpgrade.
        super(context, name, null, DATABASE_VERSION);

        mCaller = context;

        mCommonTable = new UserTable(TABLE_USER);
    }

    public BaseDataBase(Context context)
    {
        this(context, DATABASE_NAME);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        mCommonTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Dropping first lets the CREATE TABLE in onCreate succeed, so every stored row is lost on
        // a version change.
        mCommonTable.onUpgrade(db, oldVersion, newVersion);

        // recreate all tables
        onCreate(db);
    }


    public long insert(UserStruct oUserStruct)
    {
        CUtil.logd("DB insert: " + oUserStruct.CompID);

        // Gives the new row ID, 0 if the insert failed, or -1 if the record is null.
        return mCommonTable.CreateRecord(this, oUserStruct);
    }

    public List<UserStruct> getRecordByStatus(int Status)
    {
        CUtil.logd("DB getRecordByStatus " + Status);

        return mCommonTable.GetRecordByStatus(this, Status);
    }

    public long updateRecordByID(UserStruct oUserStruct)
    {
        CUtil.logd("DB updateRecordByID " + oUserStruct.CompID);

        return mCommonTable.UpdateRecordByPK(this, oUserStruct);
    }

}
