package hk.com.valvator.common.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.SimpleException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Sends actions to the server as multipart POST requests. The server URL comes from shared
 * preferences, and every request carries the stored extra parameters plus the action name.
 */
public class CommonConnector {

    /**
     * Milliseconds. Used as the connect timeout, and plus 2000 as the read timeout: 100000 gives
     * 100 s to connect and 102 s to read.
     */
    public static final int REQUEST_TIMEOUT = 100000;

    public static final String PREFERENCE_SERVER_URL = "CommonConnector-ServerUrl";

    public static final String PREFERENCE_COMPANY_ID = "CommonConnector-CompanyId";
    public static final String PREFERENCE_USER_ID = "CommonConnector-UserId";
    public static final String PREFERENCE_USER_PASSWORD = "CommonConnector-UserPassword";

    public static final String PREFERENCE_EXTRA_PARAM_NAME = "CommonConnector-ExtraParamName";
    public static final String PREFERENCE_EXTRA_PARAM_VALUE = "CommonConnector-ExtraParamValue";

    public static final String VALUE_NAME_DEVICE_ID = "DeviceId";

    public static final String PARAM_NAME_DEVICE_ID = "__deviceId";
    public static final String PARAM_NAME_BUFFER_TIME = "__bufferTime";

    /**
     * Returns a JSON Object that represents the return result of the request. <br>
     * Please check your server to make sure the CASE of the parameter
     * 
     * @param action
     *            The Action method that you want to request. ( i.e., Action
     *            method of MVC pattern)
     * @param lsParams
     *            A list of your parameters. Can be null.
     * @param params
     *            Additional parameters, added after lsParams.
     * @return A JSON that represent the receiving object.
     * @throws Exception
     *             Connection or Calling Problems
     */
    public JSONObject requestForObject(String action, List<SubmitParameter> lsParams,
            SubmitParameter... params) throws Exception {
        return requestForObject(action, false, lsParams, params);
    }

    /**
     * Returns a JSON Object that represents the return result of the request. <br>
     * Please check your server to make sure the CASE of the parameter
     * 
     * @param action
     *            The Action method that you want to request. ( i.e., Action
     *            method of MVC pattern)
     * @param canBuffer
     *            If true, a buffer time parameter is added to the package when
     *            the request fails.
     * @param lsParams
     *            A list of your parameters. Can be null.
     * @param params
     *            Additional parameters, added after lsParams.
     * @return A JSON that represent the receiving object.
     * @throws Exception
     *             Connection or Calling Problems
     */
    public JSONObject requestForObject(String action, boolean canBuffer,
            List<SubmitParameter> lsParams, SubmitParameter... params) throws Exception {
        // Parameters go in this order: stored extras, the action, lsParams, then params.
        SubmitPackage requstData = createSubmitPackage(action);
        if (lsParams != null) {
            requstData.addParameters(lsParams);
        }
        if (params != null) {
            requstData.addParameters(params);
        }
        // The whole body must be the text of one JSON object, or the JSONObject constructor
        // throws.
        String response = requestForString(requstData, canBuffer);
        return new JSONObject(response);
    }

    /**
     * Returns a String that indicate the return result of the request.
     * 
     * @param action
     *            The Action method that you want to request. ( i.e., Action
     *            method of MVC pattern)
     * @param params
     *            A list of parameters
     * @return The received text
     * @throws Exception
     *             Connection or Calling Problems
     */
    public String requestForString(String action, SubmitParameter... params) throws Exception {
        return requestForString(action, false, params);
    }

    /**
     * Returns a String that indicate the return result of the request.
     * 
     * @param action
     *            The Action method that you want to request. ( i.e., Action
     *            method of MVC pattern)
     * @param canBuffer
     *            If true, a buffer time parameter is added to the package when
     *            the request fails.
     * @param params
     *            A list of parameters
     * @return The received text
     * @throws Exception
     *             Connection or Calling Problems
     */
    public String requestForString(String action, boolean canBuffer, SubmitParameter... params)
            throws Exception {
        SubmitPackage requstData = createSubmitPackage(action);
        if (params != null) {
            requstData.addParameters(params);
        }
        return requestForString(requstData, canBuffer);
    }

    /**
     * Returns a String that indicate the return result of the request.
     * 
     * @param requestPackage
     *            The pre-initialized submit package
     * @param canBuffer
     *            If true, a buffer time parameter is added to the package when the request
     *            fails.
     * @return The received text
     * @throws Exception
     *             Connection or Calling Problems
     */
    public String requestForString(SubmitPackage requestPackage, boolean canBuffer)
            throws Exception {
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        HttpClient httpclient = null;
        try {

            try {
                // Fails with code 101 before any client is built when there is no connection.
                if (!CUtil.hasActiveConnection(mCaller)) {
                    throw new SimpleException(101, "No Active Connection");
                } else {
                    HttpParams reqParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(reqParams, sTimeout);
                    // Read timeout is 2000 ms longer than the connect timeout, e.g. 100000 becomes
                    // 102000.
                    HttpConnectionParams.setSoTimeout(reqParams, sTimeout + 2000);
                    httpclient = new DefaultHttpClient(reqParams);

                    HttpPost postRequest = new HttpPost(requestPackage.getUrl());
                    postRequest.setEntity(requestPackage.toEntity());
                    HttpResponse response = httpclient.execute(postRequest);

                    // Status code
                    int httpStatusCode = response.getStatusLine().getStatusCode();
                    // Only 200 counts as success. Any other code, other 2xx included, throws code
                    // 102 with the code as text.
                    if (httpStatusCode == 200) {
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        // With no charset given, InputStreamReader decodes using the platform
                        // default charset.
                        br = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        // readLine() strips line breaks, so a body with several lines comes back
                        // joined into one line.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        return sb.toString();
                    } else {
                        throw new SimpleException(102, "Invalid Status Code: ", String
                                .valueOf(httpStatusCode));
                    }
                }
            } catch (Exception e) {
                // Added to the same package, so a retry with it carries the failure time. Each
                // failure appends another entry with the same name.
                if (canBuffer) {
                    requestPackage.addParameter(PARAM_NAME_BUFFER_TIME, CUtil.getNowString());
                }
                // The original exception reaches the caller unchanged.
                throw e;
            }
        } finally {
            // Close errors are ignored so they cannot replace the returned text or the exception
            // in flight.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
            }
        }
    }

    //
    // Members
    //
    protected Context mCaller;

    public CommonConnector(Context caller) {
        this(caller, "");
    }
    /*
     * Initializing the class
     */
    public CommonConnector(Context caller, String SPName) {
        // A null context is rejected here rather than at the first preferences or network call.
        if (caller == null) {
            throw new NullPointerException();
        }
        this.mCaller = caller;
        // Each instance keeps its own server URL preference file; "" means default preferences.
        this.SPName = SPName;
    }

    public SubmitPackage createSubmitPackage(String action) {
        // The URL is "" until setServerUrl has been called for the current preference file.
        SubmitPackage requstData = new SubmitPackage(getServerUrl());
        requstData.addParameters(loadExtraParameters());
        requstData.addParameter(PARAM_NAME_ACTION, action);
        return requstData;
    }

    private static int sTimeout = REQUEST_TIMEOUT;
    private static String sDeviceId = null;
    private String SPName = "";

    public String getDeviceId() {
        return getDeviceId(mCaller);
    }

    public static String getDeviceId(Context caller) {
        // Cached for the whole process after the first successful read. On failure it stays null,
        // so the next call tries again.
        if (sDeviceId == null) {
            try {
                String deviceId = Settings.Secure.getString(
                        caller.getContentResolver(), Settings.Secure.ANDROID_ID);
                sDeviceId = deviceId.toUpperCase(Locale.getDefault());
            } catch (Exception e) {
                sDeviceId = null;
            }
        }
        return sDeviceId;
    }

    // --------------------------------------------- EXTRA ---------------------------------------

    public Context getContext() {
        return this.mCaller;
    }

    public void setServerUrl(String url) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCaller);
        // An empty SPName means default preferences. Otherwise a private named file is used. Only
        // the server URL follows SPName.
        if (!SPName.equals("")) {
            sp = this.mCaller.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor et = sp.edit();
        et.putString(PREFERENCE_SERVER_URL, url);
        et.commit();
    }

    public String getServerUrl() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCaller);
        if (!SPName.equals("")) {
            sp = this.mCaller.getSharedPreferences(SPName, Context.MODE_PRIVATE);
        }

        return sp.getString(PREFERENCE_SERVER_URL, "");
    }

    public void setLoggedIn(String companyId, String userId, String password) {
        // Login data always goes to default preferences, whatever SPName is.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCaller)
                .edit();
        editor.putString(PREFERENCE_COMPANY_ID, companyId).putString(PREFERENCE_USER_ID, userId)
                .putString(PREFERENCE_USER_PASSWORD, password).commit();
    }

    public void setLoggedOut(boolean clearExtraParameters) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCaller)
                .edit();
        editor.remove(PREFERENCE_COMPANY_ID).remove(PREFERENCE_USER_ID)
                .remove(PREFERENCE_USER_PASSWORD);
        if (clearExtraParameters) {
            editor.remove(PREFERENCE_EXTRA_PARAM_NAME).remove(PREFERENCE_EXTRA_PARAM_VALUE);
        }
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty user id is stored.
        return !CUtil.isEmpty(PreferenceManager.getDefaultSharedPreferences(mCaller).getString(
                PREFERENCE_USER_ID, null));
    }

    /**
     * Merges params into the stored extras, with a new value replacing an old one of the same
     * name. Names and values are saved as two strings joined by PARAMETER_SEPARATOR in the same
     * key order, e.g. {a=1,b=2} becomes "a", sep, "b" and "1", sep, "2". Nothing is written when
     * the merged map is empty.
     */
    public void addExtraParameters(SubmitParameter... params) {
        boolean isEmptyList = true;
        HashMap<String, String> result = loadExtraParameters();
        StringBuffer allName = new StringBuffer();
        StringBuffer allValue = new StringBuffer();
        for (int z = 0; z < params.length; z++) {
            if (result.containsKey(params[z].getName())) {
                result.remove(params[z].getName());
            }
            result.put(params[z].getName(), params[z].getValue());
        }
        if (!result.isEmpty()) {
            for (String key : result.keySet()) {
                if (isEmptyList) {
                    isEmptyList = false;
                } else {
                    allName.append(PARAMETER_SEPARATOR);
                    allValue.append(PARAMETER_SEPARATOR);
                }
                allName.append(key);
                allValue.append(result.get(key));
            }
        }
        if (!isEmptyList) {
            SharedPreferences.Editor et = PreferenceManager.getDefaultSharedPreferences(mCaller).edit();
            et.putString(PREFERENCE_EXTRA_PARAM_NAME, allName.toString());
            et.putString(PREFERENCE_EXTRA_PARAM_VALUE, allValue.toString());
            et.commit();

        }
    }

    /**
     * If the name and value lists split into different lengths, every extra is dropped and an
     * empty map is returned.
     */
    private HashMap<String, String> loadExtraParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCaller);
        String allName = sp.getString(PREFERENCE_EXTRA_PARAM_NAME, null);
        String allValue = sp.getString(PREFERENCE_EXTRA_PARAM_VALUE, null);
        if (allName != null && allValue != null) {
            // split() takes a regex. This separator is not a regex metacharacter, so it is matched
            // literally.
            String[] nameList = allName.split(String.valueOf(PARAMETER_SEPARATOR), -1);
            String[] valueList = allValue.split(String.valueOf(PARAMETER_SEPARATOR), -1);
            if (nameList.length == valueList.length) {
                for (int z = 0; z < nameList.length; z++) {
                    if (params.containsKey(nameList[z])) {
                        params.remove(nameList[z]);
                    }
                    params.put(nameList[z], valueList[z]);
                }
            }
        }
        return params;
    }

    /*
     * --------------------------------------------------------------------------------------------
     * CONSTANT
     */
    public static final int REQUEST_RESULT_SUCCESS = 1;
    public static final int REQUEST_RESULT_FAILED = -1;
    public static final int REQUEST_RESULT_EXCEPTION = -9;

    public static final String VALUE_NAME_SUCCESS = "Success";
    public static final String VALUE_NAME_MESSAGE = "Message";

    public static final String REQUEST_ENCODING = "utf-8";
    public static final String PARAM_NAME_REQUEST_ID = "__requestId";
    public static final String PARAM_NAME_ACTION = "__action";
    /**
     * Joins stored extra parameter names and values. Names and values must not contain it, or they
     * split into extra entries on load.
     */
    public static final char PARAMETER_SEPARATOR = (char) 30;
}
