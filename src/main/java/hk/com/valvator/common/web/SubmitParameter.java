package hk.com.valvator.common.web;

import hk.com.valvator.common.CUtil;

import java.io.File;
import java.util.Date;

/**
 * One named value to submit. For the file types, the value is a local file path.
 */
public class SubmitParameter {

    // type with actual String data not temp File
    public static final int TYPE_STRING = 1;

    // type with a File that is kept after submission
    public static final int TYPE_FILE_NOT_DELETE = 2;

    // type with a File that is deleted by SubmitPackage.deleteParameterFiles
    public static final int TYPE_FILE_DELETE_WHEN_SUCCESS = 3;

    // name
    private String mName;
    // value in string or local file path. Determined by the value of mType
    private String mValue = null;
    // refer to static constants
    private int mType = 0;

    /**
     * Stores the absolute path, so upload must not be null. The flag decides whether
     * deleteParameterFiles removes the file.
     */
    public SubmitParameter(String name, File upload, boolean deleteWhenSuccess) {
        this.mName = name;
        this.mValue = upload.getAbsolutePath();
        this.mType = deleteWhenSuccess ? TYPE_FILE_DELETE_WHEN_SUCCESS : TYPE_FILE_NOT_DELETE;
    }

    public SubmitParameter(String name, String value) {
        this.mName = name;
        this.mValue = value;
        this.mType = TYPE_STRING;
    }

    /**
     * Sent as decimal text, e.g. 42 becomes "42".
     */
    public SubmitParameter(String name, long value) {
        this(name, String.valueOf(value));
    }

    /**
     * Uses String.valueOf, e.g. 1.5 becomes "1.5".
     */
    public SubmitParameter(String name, double value) {
        this(name, String.valueOf(value));
    }

    public SubmitParameter(String name, Date value) {
        this(name, CUtil.formatDateTime(value, "yyyy/MM/dd HH:mm:ss"));
    }

    public SubmitParameter(String name, File upload) {
        this(name, upload, false);
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public int getType() {
        return this.mType;
    }
}
