package hk.com.valvator.common.web;

import android.location.Location;

import hk.com.valvator.common.CUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Wrapping the parameters ready to submit to the server. <br>
 * Modifying the parameters is not suggested. Please check again with the server.
 * 
 */
public class SubmitPackage {

    /**
     * Names in the order addLocationParameter appends them.
     */
    public static final String[] LOCATION_PARAMETER_NAMES = {"Time", "FixTime", "Lat", "Lng",
            "Speed", "Bearing", "Accuracy", "Source"};

    private String mUrl = null;
    private ArrayList<SubmitParameter> mParams;

    public SubmitPackage(String url) {
        mUrl = url;
        mParams = new ArrayList<SubmitParameter>();
    }

    public String getUrl() {
        return mUrl;
    }

    public void addParameter(SubmitParameter param) {
        mParams.add(param);
    }

    public void addParameter(String name, String value) {
        mParams.add(new SubmitParameter(name, value));
    }

    public void addParameters(ArrayList<SubmitParameter> params) {
        mParams.addAll(params);
    }

    public void addParameters(List<SubmitParameter> params) {
        mParams.addAll(params);
    }

    public void addParameters(SubmitParameter... params) {
        for (int z = 0; z < params.length; z++) {
            mParams.add(params[z]);
        }
    }

    public void addParameters(HashMap<String, String> params) {
        for (String name : params.keySet()) {
            addParameter(name, params.get(name));
        }
    }

    public void addLocationParameter(Location location) {
        // Time is always the current time, even when there is no location.
        mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[0], CUtil.getNowString()));
        if (location == null) {
            // Without a location, FixTime is empty, so toEntity leaves it out. The other fields
            // are sent as "0".
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[1], ""));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[2], "0"));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[3], "0"));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[4], "0"));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[5], "0"));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[6], "0"));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[7], "0"));
        } else {
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[1], CUtil.formatDateTime(
                    location.getTime(), "yyyy/MM/dd HH:mm:ss")));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[2], CUtil.round(location
                    .getLatitude(), 6)));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[3], CUtil.round(location
                    .getLongitude(), 6)));
            // -1 marks a fix that lacks this value, unlike the "0" sent when there is no location
            // at all.
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[4], location.hasSpeed() ? location
                    .getSpeed() : -1f));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[5], location.hasBearing() ? location
                    .getBearing() : -1f));
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[6], location.hasAccuracy() ? location
                    .getAccuracy() : -1f));
            // Source is 1 for the "gps" provider and 2 for any other. It is 0 only when there is
            // no location.
            mParams.add(new SubmitParameter(LOCATION_PARAMETER_NAMES[7], "gps".equals(location
                    .getProvider()) ? 1 : 2));
        }

    }

    /**
     * Returns the live list, so changes to it change this package.
     */
    public ArrayList<SubmitParameter> getParameters() {
        return mParams;
    }

    public SubmitParameter getParameter(int index) {
        return mParams.get(index);
    }

    /**
     * Get the value of the specified parameter name
     * 
     * @param keyName
     *            The name of the parameter name
     * @return the value of the specified parameter name. NULL when there is no parameter found by
     *         provided name
     */
    public String getParameterValue(String keyName) {
        String value = null;
        for (int z = 0; z < mParams.size(); z++) {
            SubmitParameter item = mParams.get(z);
            // When several parameters share a name, the first one added wins.
            if (item.getName().equals(keyName)) {
                value = item.getValue();
                break;
            }
        }
        return value;
    }

    public int getParameterCount() {
        return mParams.size();
    }

    /**
     * Consolidate all parameters in this package into a multipart entity. Parameters with empty
     * values and files that do not exist are skipped.
     * 
     * @return The multipart entity
     * @throws Exception
     * 
     */
    public MultipartEntity toEntity() throws Exception {
        MultipartEntity entity = new MultipartEntity();
        Charset encoding = Charset.forName(CommonConnector.REQUEST_ENCODING);

        for (int z = 0; z < mParams.size(); z++) {
            SubmitParameter item = mParams.get(z);
            // Parameters with empty values are not sent at all.
            if (!CUtil.isEmpty(item.getValue())) {
                // Only types 1 to 3 produce a part. Any other type is dropped.
                if (item.getType() == SubmitParameter.TYPE_STRING) {
                    entity.addPart(item.getName(), new StringBody(item.getValue(), encoding));
                } else if (item.getType() == SubmitParameter.TYPE_FILE_NOT_DELETE
                        || item.getType() == SubmitParameter.TYPE_FILE_DELETE_WHEN_SUCCESS) {
                    File target = new File(item.getValue());
                    // A missing file is skipped silently, and the request goes out without that
                    // part.
                    if (target.exists()) {
                        entity.addPart(item.getName(), new FileBody(target));
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Delete the files of parameters marked to be deleted when successful. <br>
     * <br>
     * Important: <b>ONLY CALL THIS METHOD WHEN the files are not used in this app anymore and also
     * the server. Otherwise, the file may be lost and cannot be recovered anyway.</b>
     * 
     * @return
     *         True, no error occurred. False, an exception occurred while deleting a file.
     */
    public boolean deleteParameterFiles() {
        boolean result = true;
        for (int z = 0; z < mParams.size(); z++) {
            if (mParams.get(z).getType() == SubmitParameter.TYPE_FILE_DELETE_WHEN_SUCCESS) {
                try {
                    File target = new File(mParams.get(z).getValue());
                    if (target.exists()) {
                        // A false return from delete() is not counted as a failure. Only a thrown
                        // exception makes the result false.
                        target.delete();
                    }
                } catch (Exception ex) {
                    result = false;
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
}
