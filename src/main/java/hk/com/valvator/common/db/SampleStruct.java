/*
 * Holds one check-in record as public fields, one per table column, and converts it both ways. The
 * cursor constructors read a row by position, toContentValues produces named values for insert and
 * update, and toParamString gives the SELECT column list. The cursor constructor and toParamString
 * must keep the same 19 columns in the same order, and toContentValues the same names, or rows
 * load into the wrong fields.
 */
package hk.com.valvator.common.db;

import android.content.ContentValues;
import android.database.Cursor;

public class SampleStruct {
    /**
     * Values for the Status field; new records start at STATUS_EMPTY.
     */
    public static int STATUS_EMPTY = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_UPDATED = 2;

    /**
     * Stays 0 until a row is read back from the table; CreateRecord returns the new ID but does
     * not write it here.
     */
    public long ID = 0;
    public String DeviceID = "";
    public String DriverID = "";
    public String CreateDt = "";
    public String CompleteDt = "";
    public int StartMileage = 0;
    public int EndMileage = 0;
    public int Type = 0;
    public int CheckOption = 0;
    public String LunchStart = "";
    public String LunchEnd = "";
    public String CleanStart = "";
    public String CleanEnd = "";
    public String RepairStart = "";
    public String RepairEnd = "";
    public int RemarkOption = 0;
    public String Remark = "";
    public String HandleDt ="";
    public int Status = STATUS_EMPTY;
    
    public SampleStruct() {
        super();
    }
    
    /**
     * Takes values as given, so null strings stay null and toContentValues writes them as SQL
     * NULL.
     */
    public SampleStruct(long ID, String DeviceID, String DriverID, String CreateDt, String CompleteDt, int StartMileage,
                        int EndMileage, int Type, int CheckOption,
                        String LunchStart, String LunchEnd, String CleanStart, String CleanEnd,
                        String RepairStart, String RepairEnd,
                        int RemarkOption,String Remark,String HandleDt,
                        int Status) {
        super();
        this.ID = ID;
        this.DeviceID = DeviceID;
        this.DriverID = DriverID;
        this.CreateDt = CreateDt;
        this.CompleteDt = CompleteDt;
        this.StartMileage = StartMileage;
        this.EndMileage = EndMileage;
        this.Type = Type;
        this.CheckOption = CheckOption;
        this.LunchStart = LunchStart;
        this.LunchEnd = LunchEnd;
        this.CleanStart = CleanStart;
        this.CleanEnd = CleanEnd;
        this.RepairStart = RepairStart;
        this.RepairEnd = RepairEnd;
        this.RemarkOption = RemarkOption;
        this.Remark = Remark;
        this.HandleDt = HandleDt;

        this.Status = Status;
    }
    
    /**
     * For a new record: ID 0; end mileage, completion, break, repair, remark and handling fields
     * blank or zero; Status STATUS_EMPTY.
     */
    public SampleStruct(String DeviceID, String DriverID, String CreateDt, int StartMileage, int Type, int CheckOption) {
        this(0, DeviceID, DriverID, CreateDt, "", StartMileage, 0, Type, CheckOption,
             "", "", "", "",
             "", "",
             0,"","",
             STATUS_EMPTY);
    }
    
    public SampleStruct(Cursor cur) {
        // Reads from column 0, which fits queries whose SELECT list begins with toParamString.
        this(cur, 0);
    }
    
    // columns are read in the order given by toParamString(), starting at ParamNo
    public SampleStruct(Cursor cur, int ParamNo) {
        // ParamNo shifts every read. For example, ParamNo 2 reads ID from column 2 and Status from
        // column 20, which suits a select list with two leading columns.
        int i = ParamNo;
        long ID = cur.getLong(i++);
        String DeviceID = cur.getString(i++);
        String DriverID = cur.getString(i++);
        String CreateDt = cur.getString(i++);
        String CompleteDt = cur.getString(i++);
        int StartMileage = cur.getInt(i++);
        int EndMileage = cur.getInt(i++);
        int Type = cur.getInt(i++);
        int CheckOption = cur.getInt(i++);
        String LunchStart = cur.getString(i++);
        String LunchEnd = cur.getString(i++);
        String CleanStart = cur.getString(i++);
        String CleanEnd = cur.getString(i++);
        String RepairStart = cur.getString(i++);
        String RepairEnd = cur.getString(i++);
        int RemarkOption = cur.getInt(i++);
        String Remark = cur.getString(i++);
        String HandleDt = cur.getString(i++);
        
        int Status = cur.getInt(i++);

        this.ID = ID;
        this.DeviceID = DeviceID;
        this.DriverID = DriverID;
        this.CreateDt = CreateDt;
        this.CompleteDt = CompleteDt;
        this.StartMileage = StartMileage;
        this.EndMileage = EndMileage;
        this.Type = Type;
        this.CheckOption = CheckOption;
        this.LunchStart = LunchStart;
        this.LunchEnd = LunchEnd;
        this.CleanStart = CleanStart;
        this.CleanEnd = CleanEnd;
        this.RepairStart = RepairStart;
        this.RepairEnd = RepairEnd;
        this.RemarkOption = RemarkOption;
        this.Remark = Remark;
        this.HandleDt = HandleDt;
        
        this.Status = Status;
    }
    
    /**
     * ID is left out, so an insert lets SQLite number the row and UpdateRecordByID keeps the row's
     * ID. Every other column is written, blank strings included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("DeviceID", this.DeviceID);
        values.put("DriverID", this.DriverID);
        values.put("CreateDt", this.CreateDt);
        values.put("CompleteDt", this.CompleteDt);
        values.put("StartMileage", this.StartMileage);
        values.put("EndMileage", this.EndMileage);
        values.put("Type", this.Type);
        values.put("CheckOption", this.CheckOption);
        values.put("LunchStart", this.LunchStart);
        values.put("LunchEnd", this.LunchEnd);
        values.put("CleanStart", this.CleanStart);
        values.put("CleanEnd", this.CleanEnd);
        values.put("RepairStart", this.RepairStart);
        values.put("RepairEnd", this.RepairEnd);
        values.put("RemarkOption", this.RemarkOption);
        values.put("Remark", this.Remark);
        values.put("HandleDt", this.HandleDt);
        values.put("Status", this.Status);
        return values;
    }
    
    /**
     * Lists 19 columns in the order the cursor constructor reads them. Adding a column means
     * changing this, that constructor, toContentValues and the CREATE TABLE together.
     */
    public static String toParamString() {
        return "ID, "+
                "DeviceID, "+
                "DriverID, "+
                "CreateDt, "+
                "CompleteDt, "+
                "StartMileage, "+
                "EndMileage, "+
                "Type, "+
                "CheckOption, "+
                "LunchStart, "+
                "LunchEnd, "+
                "CleanStart, "+
                "CleanEnd, "+
                "RepairStart, "+
                "RepairEnd, "+
                "RemarkOption, "+
                "Remark, "+
                "HandleDt, "+
                "Status";
    }
}
