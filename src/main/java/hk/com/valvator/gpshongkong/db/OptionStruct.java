/*
 * Holds one option row (category, numeric type, English and Chinese names, sequence number) and
 * moves it between a Cursor and ContentValues. The column order in toParamString must match the
 * order the Cursor constructor reads.
 */
package hk.com.valvator.gpshongkong.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A single option entry (category, type and display names)
 */
public class OptionStruct
{
    public String Category = "";
    public int    TypeID = 0;
    public String TypeName = "";
    public String TypeNameChi = "";
    public int    SeqNo = 0;
    
	public OptionStruct()
	{
	}
	
    public OptionStruct( String Category, int TypeID, String TypeName, String TypeNameChi, int SeqNo )
    {
        this.Category = Category;
        this.TypeID = TypeID;
        this.TypeName = TypeName;
        this.TypeNameChi = TypeNameChi;
        this.SeqNo  = SeqNo;
    }

    public OptionStruct(Cursor cur)
    {
        this(cur, 0);
    }

    /**
     * Reads five adjacent columns starting at nCol, so with nCol 2 it takes columns 2 to 6; the
     * row must come from a SELECT that lists the columns in toParamString order.
     */
    public OptionStruct(Cursor cur, int nCol)
    {
        this (
                cur.getString( nCol ),
                cur.getInt( nCol + 1 ),
                cur.getString( nCol + 2 ),
                cur.getString( nCol + 3 ),
                cur.getInt( nCol + 4 )
        );
    }

	/**
	 * Keys are the column names, so the result can go straight to an insert or update.
	 */
	public ContentValues toContentValues()
    {  
        ContentValues values = new ContentValues();  
        values.put("Category", Category);
        values.put("TypeID", TypeID);
        values.put("TypeName", TypeName);
        values.put("TypeNameChi", TypeNameChi);
        values.put("SeqNo", SeqNo );

        return values;  
    }
	
	public static String toParamString()
	{
		return "Category, TypeID, TypeName, TypeNameChi, SeqNo";
	}
}
