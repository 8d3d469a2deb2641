/*
 * Turns vehicle-position JSON from the server, together with the per-vehicle configuration cached
 * in JWorker.lsVehicleCfg, into string-keyed maps of display fields, one map per vehicle or per
 * driver or section header. parseVehicleList and the two parseEnquiryList overloads build the
 * rows. GroupBy sorts them into named sections, Filter and its helpers pick rows or section
 * headers from those sections, and Search, checkSearch and the distance methods narrow a row list
 * further. All methods are static and keep no state of their own, but they read and write JWorker
 * static fields such as lsVehicleCfg, jsnArrDriver, bIsSectionOnly, SelectedSectionName and
 * SectionArray. The output of GroupBy is the input that Filter and checkSearch expect.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.BaseNavigationBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the maps it produces are read back by key name in later methods here,
 * so a key renamed in createItem or createEnquiryItem must also be renamed in GroupBy,
 * filterVehicle, filterSection and the search methods.
 */
public class ListParser {
    /**
     * Returns null, not an empty list, when the position array is empty, when the config list is
     * missing or empty, or when there are more positions than configs. parseVehicle is given the
     * loop index and reads JWorker.lsVehicleCfg at that same index, which is why the size check
     * comes first.
     */
    public static List<Map<String, ?>> parseVehicleList(Context content, JSONArray jVehicleList) {
        List<Map<String, ?>> oResult = null;
        if (jVehicleList == null || jVehicleList.length() == 0 || JWorker.lsVehicleCfg == null || JWorker.lsVehicleCfg.size() == 0) {
            CUtil.logw("jVehicleList == null || jVehicleList.length() == 0 || JWorker.lsVehicleCfg == null || JWorker.lsVehicleCfg.size() ==0 ");
        } else if (jVehicleList.length() > JWorker.lsVehicleCfg.size()) {
            CUtil.logw("jVehicleList.length() > JWorker.lsVehicleCfg.size()");
        } else {
            oResult = new ArrayList<>();
            try {
                for (int i = 0; i < jVehicleList.length(); i++) {
                    JSONObject pos = jVehicleList.getJSONObject(i);
                    oResult.add(parseVehicle(content, pos, i));
                }
            } catch (Exception ex) {
                CUtil.loge("parseVehicleList1: " + ex.getMessage());
                oResult = null;
            }
        }
        return oResult;
    }

    /**
     * Builds the display map for one vehicle. The position object must carry every key read here
     * with getInt, getDouble or getString; org.json throws JSONException for a missing key, and
     * that propagates unless the step sits in one of the local try blocks. The config is taken
     * first by position, nIndexVehicleList, and only when its VID differs is it looked up by
     * vehicle ID.
     */
    public static Map<String, ?> parseVehicle(Context content, JSONObject pos, int nIndexVehicleList) throws JSONException, ParseException {
        int nVehicleID;
        String szGpsDtTm;
        double dBearing;
        String szLocation;
        String szAccChangeDtTm;
        double dMaxSpeedKmHr;
        String szExBldgName;
        String szExBldgNo;
        String szNeBldgRec;
        LatLng ltgLocation;
        boolean bIsServerConnect;
        int nIndex;
        String input;
        String szAccChange = "";
        boolean bIsCarAlarm;
        String szAccOn;
        String szDriverTel;
        String szDriverName;
        String szDriverID;
        String[] arrZoneName;
        String szLicenseNo;
        String szSimNo;
        String szDeviceId;
        String szVerNo;
        String szDeviceModel;
        DataStruct.VehicleCfg vehicleCfg;
        DataStruct.VehicleCfg vehicleCfg2;
        String szLicenseNo22;
        // Captured once so that the connection check and the idle period use the same current
        // time.
        Date oNow = new Date();
        nVehicleID = pos.getInt("VID");
        // The 'T' between date and time is replaced by a space before CUtil.DateTimeFormatter
        // parses the text; AccChange and IdleStart get the same treatment below.
        szGpsDtTm = pos.getString("GDtTm").replace('T', ' ');
        dBearing = pos.getDouble("Bearing");
        // Street and region are joined with a bare comma, for example StNm "A St" and RgNm "B"
        // give "A St,B".
        szLocation = pos.getString("StNm") + "," + pos.getString("RgNm");
        szAccChangeDtTm = pos.getString("AccChange").replace('T', ' ');
        dMaxSpeedKmHr = pos.getDouble("MaxSpd");
        szExBldgName = pos.getString("ExBldgName");
        szExBldgNo = pos.getString("ExBldgNo");
        szNeBldgRec = pos.getString("NeBldgRec");
        ltgLocation = new LatLng(pos.getDouble("Lat"), pos.getDouble("Lng"));
        // A non-empty building number goes in front with one space, so "12" and "A St,B" give "12
        // A St,B".
        if (!szExBldgNo.isEmpty()) {
            szLocation = new StringBuilder().append(szExBldgNo).append(" ").append(szLocation).toString();
        }
        // Starts false and stays false if the GPS time below cannot be parsed.
        bIsServerConnect = false;
        vehicleCfg = JWorker.lsVehicleCfg.get(nIndexVehicleList);
        // The positional config is used directly when its VID matches, which avoids a search for
        // every row when the two lists are in the same order.
        if (vehicleCfg.VID != nVehicleID) {
            nIndex = AppUtil.BinarySearchVehicleCfg(nVehicleID);
            // AppUtil.BinarySearchVehicleCfg reports a miss as -1; on a miss the positional config
            // is used anyway, so the row then shows that other vehicle's license, SIM and sensors,
            // and only an error is logged.
            if (nIndex != -1) {
                vehicleCfg2 = JWorker.lsVehicleCfg.get(nIndex);
            } else {
                vehicleCfg2 = vehicleCfg;
                CUtil.loge(new StringBuilder().append("Can't find this Vehicle Cfg: ").append(nVehicleID).toString());
            }
        } else {
            vehicleCfg2 = vehicleCfg;
        }
        szLicenseNo = vehicleCfg2.Lic1;
        List<DataStruct.VehGroup> lsVGp = vehicleCfg2.lsVehGp;
        szSimNo = vehicleCfg2.SimNo;
        szDeviceId = vehicleCfg2.DevID;
        szVerNo = vehicleCfg2.VerNo;
        szDeviceModel = vehicleCfg2.DeviceModel;
        // One slot per sensor input; slots stay null if the SensorIp step below fails before
        // filling them.
        Integer[] narrSensorIcon = new Integer[4];
        arrZoneName = null;
        bIsCarAlarm = false;
        szAccOn = "";
        String szZoneName = "";
        szDriverName = "";
        szDriverID = "";
        szDriverTel = "";
        String szLocalDtTm = "";
        String szDisplayVGp = "";
        String szDisplayIdle = "";
        String szDisplayTemp = "";
        szLicenseNo22 = vehicleCfg2.Lic2;
        // When groups are shown, the names are joined with ", " after the localized group label,
        // for example groups "X" and "Y" give "<Group>: X, Y"; with no groups the localized
        // no-group text is used instead.
        if (JWorker.Configuration.bShowVehGp) {
            if (lsVGp == null || lsVGp.size() <= 0) {
                szDisplayVGp = content.getString(R.string.Group) + ": " + content.getString(R.string.NoVehGroup);
            } else {
                String tempVGp = lsVGp.get(0).GpName;
                for (int i2 = 1; i2 < lsVGp.size(); i2++) {
                    tempVGp = new StringBuilder().append(tempVGp).append(", ").append(lsVGp.get(i2).GpName).toString();
                }
                szDisplayVGp = new StringBuilder().append(content.getString(R.string.Group)).append(": ").append(tempVGp).toString();
            }
        }
        // One integer carries several device states; each boolean below is read out of it with
        // DataStruct.EAppDeviceStatus.contain.
        int eDevStatus = pos.getInt("eDevStatus");
        boolean bIsAccOn = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsAccOn);
        boolean bIsValidPos = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsValidPos);
        boolean bIsSOSon = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsSosOn);
        boolean bIsLowBattery = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsLowBattery);
        boolean bIsOverSpeed = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsOverSpeed);
        try {
            // GPS time is UTC; shift by 8 hours to local time
            long nUtcDt = CUtil.DateTimeFormatter.parse(szGpsDtTm).getTime() + 28800000;
            szLocalDtTm = CUtil.DateTimeFormatter.format(new Date(nUtcDt));
            // Seconds from the shifted GPS time to now, truncated toward zero by the integer
            // division.
            int nElapsedSec = (int) ((oNow.getTime() - nUtcDt) / 1000);
            // A GPS time later than the phone's clock counts as connected. With ACC on the limit
            // is 900 s (15 minutes), with ACC off it is 7200 s (2 hours); for example 3600 s
            // elapsed is connected with ACC off but not with ACC on.
            if (nElapsedSec < 0) {
                bIsServerConnect = true;
            } else if (bIsAccOn) {
                if (nElapsedSec < 900) {
                    bIsServerConnect = true;
                } else {
                    bIsServerConnect = false;
                }
            } else if (nElapsedSec < 7200) {
                bIsServerConnect = true;
            } else {
                bIsServerConnect = false;
            }

        } catch (Exception ex) {
            CUtil.loge(new StringBuilder().append("parseVehicleList - UTC").append(ex.getMessage()).toString());
        }
        String szSpeedKmHr;
        // Speed uses one decimal and the default locale's number format; the maximum speed is
        // appended in parentheses only when above zero, so Spd 42.36 and MaxSpd 80 give "42.4
        // (80.0)". With ACC off the speed text is empty.
        if (bIsAccOn) {
            szSpeedKmHr = new StringBuilder().append(String.format("%.1f", pos.getDouble("Spd"))).append(dMaxSpeedKmHr > 0.0d ? new StringBuilder().append(" (").append(dMaxSpeedKmHr).append(")").toString() : "").toString();
        } else {
            szSpeedKmHr = "";
        }
        // IdleStart is read only for the Idle status, so a missing IdleStart on other rows does no
        // harm; an unparsable one throws ParseException out of this method.
        DataStruct.EAccStatus eAccStatus = DataStruct.EAccStatus.get(pos.getInt("AccStatus"));
        if (eAccStatus == DataStruct.EAccStatus.Idle) {
            Date idleS = CUtil.DateTimeFormatter.parse(pos.getString("IdleStart").replace('T', ' '));

            // This is the seconds since IdleStart, less 28800 s (8 hours) to match the shift
            // applied to the other timestamps, shown as whole minutes in braces. For example,
            // 30600 s elapsed gives 1800 s and "{30}". IdleStart is parsed only for idle
            // positions, as other positions may come without it.
            int idlePeriod = (int) ((oNow.getTime() - idleS.getTime()) / 1000 - 28800);
            szDisplayIdle = "{" + (idlePeriod / 60) + "}";
        }
        // Read for every row even though it is used only when ACC is off, so a missing AccChangeHr
        // still makes the whole row fail.
        int nAccChangeHr = pos.getInt("AccChangeHr");
        String szDisplayDtTm;
        // With ACC on, szAccOn becomes ">" plus the speed text only when the position is valid and
        // the server is connected, otherwise it stays empty, and the shown date is the local GPS
        // time.
        if (bIsAccOn) {
            if (bIsValidPos && bIsServerConnect) {
                szAccOn = new StringBuilder().append(">").append(szSpeedKmHr).toString();
            }
            szDisplayDtTm = szLocalDtTm;
        } else {
            try {
                // Hours since the ACC change become a short label: under 24 gives hours, as 5
                // gives "5h"; under 720 gives whole days, as 50 gives "2D"; 720 (30 days) or more
                // is capped at "30D".
                if (nAccChangeHr < 24) {
                    szAccChange = String.valueOf(nAccChangeHr) + "h";
                } else if (nAccChangeHr < 720) {
                    szAccChange = String.valueOf((nAccChangeHr / 24) + "D");
                } else {
                    szAccChange = "30D";
                }
                // The ACC change time gets the same 8-hour shift as the GPS time. The label above
                // is already set before this parse, so if the parse fails the bracketed label is
                // still built and only the date falls back to the unshifted text.
                long nAccChangeUtcDt = CUtil.DateTimeFormatter.parse(szAccChangeDtTm).getTime() + 28800000;
                szAccChangeDtTm = CUtil.DateTimeFormatter.format(new Date(nAccChangeUtcDt));
                szDisplayDtTm = szAccChangeDtTm;
            } catch (Exception ex2) {
                CUtil.loge(new StringBuilder().append("AccChange Hour: ").append(ex2.getMessage()).toString());
                szDisplayDtTm = szAccChangeDtTm;
            }
            // Wraps the label in square brackets, for example "[5h]".
            szAccOn = new StringBuilder().append("[").append(szAccChange).append("]").toString();
        }
        // Driver fields are filled only for vehicles fitted with a card reader and with ACC on;
        // all others keep empty driver name, ID and phone.
        if (vehicleCfg2.hasEqpt(DataStruct.EDeviceEquipment.DriverCardReader) && bIsAccOn) {
            // When the driver list is not loaded the name shows "----" and the driver ID stays
            // empty.
            if (JWorker.jsnArrDriver == null) {
                szDriverName = "----";
            } else {
                String szCardData = pos.getString("CardData");
                // The two card values "0000" and "9999" map to the localized no-card and
                // wrong-card messages; checkSearch and Search find those rows by comparing against
                // the same resource strings.
                if (szCardData.equals("0000")) {
                    szDriverName = content.getString(R.string.ErrNoDriverCard);
                } else if (szCardData.equals("9999")) {
                    szDriverName = content.getString(R.string.ErrWrongDriverCard);
                } else {
                    // AppUtil.BinarySearchDriver returns an index into JWorker.jsnArrDriver, or -1
                    // for an unknown card; only a found driver sets szDriverID, which GroupBy
                    // later uses for the Driver section.
                    nIndex = AppUtil.BinarySearchDriver(szCardData);
                    if (nIndex == -1) {
                        szDriverName = content.getString(R.string.ErrUnknowDriver);
                    } else {
                        JSONObject oDriver = JWorker.jsnArrDriver.getJSONObject(nIndex);
                        szDriverTel = oDriver.getString("Tel1");
                        szDriverName = oDriver.getString("Name");
                        szDriverID = oDriver.getString("DriverID");
                    }
                }
            }
        }
        // The mileage is read as an integer, so a fractional value loses its fraction, for example
        // "M: 12345".
        String szDisplayMileage = "M: " + String.valueOf(pos.getInt("Mileage"));
        // Each of the four readings is rounded to one decimal with Locale.US so the text always
        // uses a dot, then parsed back so the comparisons see the rounded value; 98.96 becomes
        // "99.0" and is then skipped. A reading of 99.0 adds nothing, one below -90 adds "--", and
        // others add the number. If the first reading is skipped, later ones still join to "T:"
        // with a space, giving "T: 21.5"; with all four skipped the text is just "T:".
        if (vehicleCfg2.hasEqpt(DataStruct.EDeviceEquipment.TemperatureSensor)) {
            szDisplayTemp = "T:";
            try {
                String szTempe = String.format(Locale.US, "%.1f", pos.getDouble("Temp"));
                double dTempe = Double.parseDouble(szTempe);
                if (dTempe != 99.0d) {
                    if (dTempe >= -90.0d) {
                        szDisplayTemp = new StringBuilder().append("T: ").append(szTempe).toString();
                    } else {
                        szDisplayTemp = "T: --";
                    }
                }
                String szTempe22 = String.format(Locale.US, "%.1f", pos.getDouble("Temp2"));
                double dTempe2 = Double.parseDouble(szTempe22);
                if (dTempe2 != 99.0d) {
                    if (dTempe2 >= -90.0d) {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" ").append(szTempe22).toString();
                    } else {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" --").toString();
                    }
                }
                String szTempe33 = String.format(Locale.US, "%.1f", pos.getDouble("Temp3"));
                double dTempe3 = Double.parseDouble(szTempe33);
                if (dTempe3 != 99.0d) {
                    if (dTempe3 >= -90.0d) {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" ").append(szTempe33).toString();
                    } else {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" --").toString();
                    }
                }
                String szTempe44 = String.format(Locale.US, "%.1f", pos.getDouble("Temp4"));
                double dTempe4 = Double.parseDouble(szTempe44);
                if (dTempe4 != 99.0d) {
                    if (dTempe4 >= -90.0d) {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" ").append(szTempe44).toString();
                    } else {
                        szDisplayTemp = new StringBuilder().append(szDisplayTemp).append(" --").toString();
                    }
                }
            } catch (Exception ex3) {
                CUtil.loge(new StringBuilder().append("DisplayTemp: ").append(ex3.getMessage()).toString());
            }
        }
        // Defaults to "0000" so the map always has a SensorIp value even when the key is missing.
        input = "0000";
        try {
            input = pos.getString("SensorIp");
            // Reads exactly four characters, one per configured sensor, where '1' means the input
            // is active; a shorter string throws inside the loop, so later icon slots stay null.
            // Any sensor whose icon comes back as the car-alarm-on drawable sets bIsCarAlarm.
            for (int j = 0; j < 4; j++) {
                int statusIconIcon = AppUtil.SensorIcon(vehicleCfg2.lsDevSensor[j], input.charAt(j) == '1', bIsAccOn);
                if (statusIconIcon == R.drawable.icons_caralarm_on) {
                    bIsCarAlarm = true;
                }
                narrSensorIcon[j] = Integer.valueOf(statusIconIcon);
            }
        } catch (Exception ex4) {
            CUtil.loge(new StringBuilder().append("Sensor: ").append(ex4.getMessage()).toString());
        }
        int eDevEqpt = vehicleCfg2.eDevEqpt;
        // Zones are looked up only when the user has zones. A non-empty zone text is split on ", "
        // into arrZoneName, which GroupBy reads for the Zone sections; an empty zone text leaves
        // arrZoneName null, so the vehicle joins no zone section.
        if (JWorker.mUserCfg.hasZone) {
            szZoneName = AppUtil.GetZoneStatus(nVehicleID);
            if (szZoneName.length() > 0) {
                arrZoneName = CUtil.split(szZoneName, ", ");
                if (arrZoneName == null) {
                    arrZoneName = new String[0];
                }
            }
        }
        return ListParser.createItem(nVehicleID, szLicenseNo, szSimNo, szDeviceId, szVerNo, szDeviceModel, dBearing, szLocation, szLocalDtTm, szSpeedKmHr, bIsAccOn, bIsValidPos, bIsSOSon, bIsLowBattery, bIsOverSpeed, bIsServerConnect, bIsCarAlarm, szAccOn, szZoneName, szDriverName, szDriverID, szDriverTel, szDisplayDtTm, szDisplayIdle, szDisplayMileage, szDisplayTemp, szExBldgName, szExBldgNo, szNeBldgRec, narrSensorIcon, ltgLocation, lsVGp, szDisplayVGp, arrZoneName, szLicenseNo22, input, eDevEqpt);
    }


    /**
     * Copies every argument into a new map under its parameter name, with one change: a non-empty
     * second license gets a " - " prefix, so "AB123" is stored as " - AB123" while an empty one
     * stays empty. The search methods strip non-alphanumerics before matching, so the prefix does
     * not stop a key from matching.
     */
    public static Map<String, Object> createItem(int nVehicleID, String szLicenseNo, String szSimNo, String szDeviceId, String szVerNo, String szDeviceModel, double dBearing, String szLocation, String szLocalDtTm, String szSpeedKmHr, boolean bIsAccOn, boolean bIsValidPos, boolean bIsSOSon, boolean bIsLowBattery, boolean bIsOverSpeed, boolean bIsServerConnect, boolean bIsCarAlarm, String szAccOn, String szZoneName, String szDriverName, String szDriverID, String szDriverTel, String szDisplayDtTm, String szDisplayIdle, String szDisplayMileage, String szDisplayTemp, String szExBldgName, String szExBldgNo, String szNeBldgRec, Integer[] narrSensorIcon, LatLng ltgLocation, List<DataStruct.VehGroup> lsVGp, String szDisplayVGp, String[] arrZoneName, String szLicenseNo2, String SensorIp, int eDevEqpt) {
        Map<String, Object> oItem = new HashMap<>();
        oItem.put("nVehicleID", Integer.valueOf(nVehicleID));
        oItem.put("szLicenseNo", szLicenseNo);
        if (szLicenseNo2.equals("")) {
            oItem.put("szLicenseNo2", szLicenseNo2);
        } else {
            oItem.put("szLicenseNo2", " - " + szLicenseNo2);
        }
        oItem.put("szSimNo", szSimNo);
        oItem.put("szDeviceId", szDeviceId);
        oItem.put("szVerNo", szVerNo);
        oItem.put("szDeviceModel", szDeviceModel);
        oItem.put("dBearing", Double.valueOf(dBearing));
        oItem.put("szLocation", szLocation);
        oItem.put("szLocalDtTm", szLocalDtTm);
        oItem.put("szSpeedKmHr", szSpeedKmHr);
        oItem.put("bIsAccOn", Boolean.valueOf(bIsAccOn));
        oItem.put("bIsValidPos", Boolean.valueOf(bIsValidPos));
        oItem.put("bIsSOSon", Boolean.valueOf(bIsSOSon));
        oItem.put("bIsLowBattery", Boolean.valueOf(bIsLowBattery));
        oItem.put("bIsOverSpeed", Boolean.valueOf(bIsOverSpeed));
        oItem.put("bIsServerConnect", Boolean.valueOf(bIsServerConnect));
        oItem.put("bIsCarAlarm", Boolean.valueOf(bIsCarAlarm));
        oItem.put("szAccOn", szAccOn);
        oItem.put("szZoneName", szZoneName);
        oItem.put("szDriverName", szDriverName);
        oItem.put("szDriverID", szDriverID);
        oItem.put("szDriverTel", szDriverTel);
        oItem.put("szDisplayDtTm", szDisplayDtTm);
        oItem.put("szDisplayIdle", szDisplayIdle);
        oItem.put("szDisplayMileage", szDisplayMileage);
        oItem.put("szDisplayTemp", szDisplayTemp);
        oItem.put("szExBldgName", szExBldgName);
        oItem.put("szExBldgNo", szExBldgNo);
        oItem.put("szNeBldgRec", szNeBldgRec);
        oItem.put("szDisplayVGp", szDisplayVGp);
        oItem.put("narrSensorIcon", narrSensorIcon);
        oItem.put("ltgLocation", ltgLocation);
        oItem.put("lsVGp", lsVGp);
        oItem.put("arrZoneName", arrZoneName);
        oItem.put("SensorIp", SensorIp);
        oItem.put("eDevEqpt", Integer.valueOf(eDevEqpt));
        return oItem;
    }

    /**
     * Builds one enquiry row per configured vehicle, in config order, with no ACC or connection
     * data; bIsAccOn is always true in these rows. Mileage and last-adjust date are optional and
     * found by a linear scan for the same VID; a size mismatch is only logged. Returns null for an
     * empty config list or when any row throws.
     */
    public static List<Map<String, ?>> parseEnquiryList(Context content, List<DataStruct.VehicleCfg> lsVehicleCfg, JSONArray jarrVehiclePos, BaseNavigationBar.ActivityName eEnquiryFn) {
        List<Map<String, ?>> oResult;
        if (lsVehicleCfg.isEmpty()) {
            CUtil.logw("parseEnquiryList: lsVehicleCfg.isEmpty()");
            oResult = null;
        } else {
            boolean bHasMileage = false;
            if (jarrVehiclePos != null && jarrVehiclePos.length() > 0) {
                bHasMileage = true;
                if (jarrVehiclePos.length() != lsVehicleCfg.size()) {
                    CUtil.logw("lsMileage.len != lsVehicleCfg.sz: " + jarrVehiclePos.length() + ": " + lsVehicleCfg.size());
                }
            }
            oResult = new ArrayList<>();
            try {
                int i = 0;
                for (int nLoop = 0; nLoop < lsVehicleCfg.size(); nLoop++) {
                    DataStruct.VehicleCfg vehicleCfg = lsVehicleCfg.get(nLoop);
                    int nVehicleID = vehicleCfg.VID;
                    String szLicenseNo = vehicleCfg.Lic1;
                    String szLicenseNo2 = vehicleCfg.Lic2;
                    String szDisplayMileage = "";
                    String szDisplayDtTm = "";
                    long nLastAdjDt = 0;
                    boolean bIsAccOn = true;
                    if (bHasMileage) {
                        int lsMileageSize = jarrVehiclePos.length();
                        for (int j = 0; j < lsMileageSize; j++) {
                            JSONObject lastMile = jarrVehiclePos.getJSONObject(j);
                            if (vehicleCfg.VID == lastMile.getInt("VID")) {
                                i++;
                                szDisplayMileage = lastMile.getString("Mileage");
                                String szGMTLastAdjust = lastMile.getString("LastAdjDt").replace('T', ' ');
                                // When LastAdjDt equals the literal tested here, nLastAdjDt stays
                                // 0 and the date text stays empty; a value of 0 is always earlier
                                // than the AdjMonth cutoff in filterVehicle, so such rows always
                                // pass that filter.
                                if (!szGMTLastAdjust.equals("0001-01-01 00:00:00")) {
                                    // Unlike the GPS times, the adjust time gets no 8-hour shift;
                                    // nLastAdjDt is the raw millisecond value that the AdjToday
                                    // and AdjMonth filters compare.
                                    nLastAdjDt = CUtil.DateTimeFormatter.parse(szGMTLastAdjust).getTime();
                                    szDisplayDtTm = CUtil.DateFormatterMd.format(new Date(nLastAdjDt));
                                }
                                break;
                            }
                        }
                    }
                    oResult.add(createEnquiryItem(nVehicleID, szLicenseNo, szDisplayMileage, szDisplayDtTm, nLastAdjDt, bIsAccOn, vehicleCfg.lsVehGp, szLicenseNo2));
                }
            } catch (Exception ex) {
                CUtil.loge("parseEnquiryVehicleList: " + ex.getMessage());

                oResult = null;
            }
        }
        return oResult;
    }

    /**
     * Like the other overload, but also requires real-time positions, returning null if they are
     * missing, and takes ACC state, sensor text and connection state from the first position whose
     * VID matches. A vehicle with no matching position keeps ACC on, sensor "0000" and not
     * connected. Vehicles whose first license contains "dism" get no row. Any exception discards
     * the whole result.
     */
    public static List<Map<String, ?>> parseEnquiryList(Context content, List<DataStruct.VehicleCfg> lsVehicleCfg, JSONArray jarrVehiclePosMileage, JSONArray RealTimePos, BaseNavigationBar.ActivityName eEnquiryFn) {
        List<Map<String, ?>> oResult;
        if (lsVehicleCfg.isEmpty()) {
            CUtil.logw("parseEnquiryList: lsVehicleCfg.isEmpty()");
            oResult = null;
        } else if (RealTimePos == null || RealTimePos.length() <= 0) {
            CUtil.logw("parseEnquiryList: jarrVehiclePos is null");
            oResult = null;
        } else {
            boolean bHasMileage = false;
            if (jarrVehiclePosMileage != null && jarrVehiclePosMileage.length() > 0) {
                bHasMileage = true;
                if (jarrVehiclePosMileage.length() != lsVehicleCfg.size()) {
                    CUtil.logw("lsMileage.len != lsVehicleCfg.sz: " + jarrVehiclePosMileage.length() + ": " + lsVehicleCfg.size());
                }
            }
            int realtimeJsonlenght = RealTimePos.length();
            oResult = new ArrayList<>();
            try {
                for (int nLoop = 0; nLoop < lsVehicleCfg.size(); nLoop++) {
                    DataStruct.VehicleCfg vehicleCfg = lsVehicleCfg.get(nLoop);
                    int nVehicleID = vehicleCfg.VID;
                    String szLicenseNo = vehicleCfg.Lic1;
                    String szLicenseNo2 = vehicleCfg.Lic2;
                    List<DataStruct.VehGroup> lsVGp = vehicleCfg.lsVehGp;
                    String DevId = vehicleCfg.DevID;
                    String szDisplayMileage = "";
                    String szDisplayDtTm = "";
                    long nLastAdjDt = 0;
                    boolean bIsAccOn = true;
                    String input = "0000";
                    boolean bIsServerConnect = false;
                    int init = 0;
                    while (init < realtimeJsonlenght) {
                        JSONObject realtimeObject = RealTimePos.getJSONObject(init);
                        // The VID is compared as text, so a configured VID of 1024 matches a
                        // position whose VID reads as "1024".
                        if (!realtimeObject.getString("VID").equals("" + nVehicleID)) {

                            init++;
                        } else {
                            int eDevStatus = realtimeObject.getInt("eDevStatus");
                            bIsAccOn = DataStruct.EAppDeviceStatus.contain(eDevStatus, DataStruct.EAppDeviceStatus.IsAccOn);
                            try {
                                // The sensor text is stored as received; an empty value is still
                                // stored, and the charAt call only makes that case show up in the
                                // log.
                                input = realtimeObject.getString("SensorIp");
                                char tempChar = input.charAt(0);
                            } catch (Exception ex) {
                                CUtil.loge(new StringBuilder().append("Sensor: ").append(ex.getMessage()).toString());
                            }
                            String szGpsDtTm = realtimeObject.getString("GDtTm").replace('T', ' ');
                            Date oNow = new Date();
                            try {
                                // Uses the same 8-hour shift and the same 900 s ACC-on and 7200 s
                                // ACC-off limits as parseVehicle.
                                long nUtcDt = CUtil.DateTimeFormatter.parse(szGpsDtTm).getTime() + 28800000;
                                String szLocalDtTm = CUtil.DateTimeFormatter.format(new Date(nUtcDt));
                                int nElapsedSec = (int) ((oNow.getTime() - nUtcDt) / 1000);
                                if (nElapsedSec < 0) {
                                    bIsServerConnect = true;
                                } else if (bIsAccOn) {
                                    if (nElapsedSec < 900) {
                                        bIsServerConnect = true;
                                    } else {
                                        bIsServerConnect = false;
                                    }
                                } else if (nElapsedSec < 7200) {
                                    bIsServerConnect = true;
                                } else {
                                    bIsServerConnect = false;
                                }

                            } catch (Exception ex) {
                                CUtil.loge(new StringBuilder().append("parseVehicleList - UTC").append(ex.getMessage()).toString());
                            }
                            // init advances only on a mismatch, so this break is what ends the
                            // while loop after a match; without it the loop would keep testing the
                            // same entry.
                            break;
                        }
                    }

                    if (bHasMileage) {
                        int lsMileageSize = jarrVehiclePosMileage.length();
                        for (int j = 0; j < lsMileageSize; j++) {
                            JSONObject lastMile = jarrVehiclePosMileage.getJSONObject(j);
                            if (vehicleCfg.VID == lastMile.getInt("VID")) {
                                szDisplayMileage = lastMile.getString("Mileage");
                                Log.d("szMileage", nLoop + ":" + szDisplayMileage);
                                String szGMTLastAdjust = lastMile.getString("LastAdjDt").replace('T', ' ');
                                if (!szGMTLastAdjust.equals("0001-01-01 00:00:00")) {
                                    nLastAdjDt = CUtil.DateTimeFormatter.parse(szGMTLastAdjust).getTime();
                                    // This overload formats the adjust date with
                                    // DateTimeFormatteryMdHm, whereas the other overload uses
                                    // DateFormatterMd.
                                    szDisplayDtTm = CUtil.DateTimeFormatteryMdHm.format(new Date(nLastAdjDt));
                                }

                                break;
                            }
                        }
                    }
                    if (!szLicenseNo.contains("dism")) {
                        // The four configured sensor names are passed separately so the enquiry
                        // row can show them beside the sensor text.
                        oResult.add(createEnquiryItem(nVehicleID, szLicenseNo, szDisplayMileage, szDisplayDtTm, nLastAdjDt, bIsAccOn, lsVGp, szLicenseNo2, input, bIsServerConnect, vehicleCfg.lsDevSensor[0], vehicleCfg.lsDevSensor[1], vehicleCfg.lsDevSensor[2], vehicleCfg.lsDevSensor[3], DevId));
                    }
                }
            } catch (Exception ex) {
                CUtil.loge("parseEnquiryVehicleList: " + ex.getMessage());
                oResult = null;
            }
        }
        return oResult;
    }

    /**
     * Builds a full enquiry row; the keys follow the parameter names except "szDisplayDt",
     * "sensor" and the four "lsDevSensorN" keys, and the second license gets the same " - " prefix
     * as in createItem.
     */
    private static Map<String, Object> createEnquiryItem(int nVehicleID, String szLicenseNo, String szDisplayMileage, String szDisplayDt, long nLastAdjDt, boolean bIsAccOn, List<DataStruct.VehGroup> lsVGp, String szLicenseNo2, String sensor, boolean bIsServerConnect, String lsDevSensor0, String lsDevSensor1, String lsDevSensor2, String lsDevSensor3, String szDeviceId) {
        Map<String, Object> oItem = new HashMap<>();
        oItem.put("nVehicleID", Integer.valueOf(nVehicleID));
        oItem.put("szLicenseNo", szLicenseNo);
        if (szLicenseNo2.equals("")) {
            oItem.put("szLicenseNo2", szLicenseNo2);
        } else {
            oItem.put("szLicenseNo2", " - " + szLicenseNo2);
        }
        oItem.put("szDisplayMileage", szDisplayMileage);
        oItem.put("szDisplayDt", szDisplayDt);
        oItem.put("nLastAdjDt", Long.valueOf(nLastAdjDt));
        oItem.put("bIsAccOn", Boolean.valueOf(bIsAccOn));
        oItem.put("lsVGp", lsVGp);
        oItem.put("sensor", sensor);
        oItem.put("bIsServerConnect", Boolean.valueOf(bIsServerConnect));
        oItem.put("lsDevSensor0", lsDevSensor0);
        oItem.put("lsDevSensor1", lsDevSensor1);
        oItem.put("lsDevSensor2", lsDevSensor2);
        oItem.put("lsDevSensor3", lsDevSensor3);
        oItem.put("szDeviceId", szDeviceId);

        return oItem;
    }

    /**
     * Builds a reduced enquiry row without sensor, connection or device ID keys; Search tolerates
     * the missing "szDeviceId" through its null check. None of the enquiry rows has "bIsSOSon", so
     * filterVehicle handles them in its plain branch.
     */
    private static Map<String, Object> createEnquiryItem(int nVehicleID, String szLicenseNo, String szDisplayMileage, String szDisplayDt, long nLastAdjDt, boolean bIsAccOn, List<DataStruct.VehGroup> lsVGp, String szLicenseNo2) {
        Map<String, Object> oItem = new HashMap<>();
        oItem.put("nVehicleID", Integer.valueOf(nVehicleID));
        oItem.put("szLicenseNo", szLicenseNo);
        if (szLicenseNo2.equals("")) {
            oItem.put("szLicenseNo2", szLicenseNo2);
        } else {
            oItem.put("szLicenseNo2", " - " + szLicenseNo2);
        }
        oItem.put("szDisplayMileage", szDisplayMileage);
        oItem.put("szDisplayDt", szDisplayDt);
        oItem.put("nLastAdjDt", Long.valueOf(nLastAdjDt));
        oItem.put("bIsAccOn", Boolean.valueOf(bIsAccOn));
        oItem.put("lsVGp", lsVGp);
        return oItem;
    }

    /**
     * Builds one driver-list row. FilterDriver passes vehicle ID 0, empty licenses and false flags
     * for drivers not on any vehicle.
     */
    private static Map<String, ?> createDriverItem(String szDriverID, String DriverName, String DriverTel, boolean bIsDriving, boolean bIsPosValid, int nVehicleID, String LicenseNo, String szLicenseNo2) {
        Map<String, Object> tempItem = new HashMap<>();
        tempItem.put("szDriverID", szDriverID);
        tempItem.put("szDriverName", DriverName);
        tempItem.put("szDriverTel", DriverTel);
        tempItem.put("bIsAccOn", Boolean.valueOf(bIsDriving));
        tempItem.put("nVehicleID", Integer.valueOf(nVehicleID));
        tempItem.put("szLicenseNo", LicenseNo);
        if (szLicenseNo2.equals("")) {
            tempItem.put("szLicenseNo2", szLicenseNo2);
        } else {
            tempItem.put("szLicenseNo2", " - " + szLicenseNo2);
        }
        tempItem.put("bIsValidPos", Boolean.valueOf(bIsPosValid));
        return tempItem;
    }

    /**
     * Returns sections in the order their names were first met, which LinkedHashMap keeps.
     * AllVehicle keys each row by the first character of its license; Zone and Group add a row
     * once to every non-empty zone or group name it has, so one vehicle can sit in several
     * sections; Driver and Selected put matching rows in one section named after the enum
     * constant. Rows that get no section name are left out. Empty or null input gives an empty
     * map.
     */
    public static Map<String, List<Map<String, ?>>> GroupBy(List<Map<String, ?>> lsData, DataStruct.EListGroup listGroup, DataStruct.EListFilter listFilter) {
        Map<String, List<Map<String, ?>>> oSectionedVehicleList = new LinkedHashMap<>();
        if (lsData == null || lsData.size() == 0) {
            CUtil.logd("lsData.isEmpty");
        } else {
            for (int i = 0; i < lsData.size(); i++) {
                Map<String, ?> data = lsData.get(i);
                String szSectionBy = "";
                if (listGroup == DataStruct.EListGroup.AllVehicle) {
                    szSectionBy = data.get("szLicenseNo").toString().substring(0, 1);
                } else if (listGroup == DataStruct.EListGroup.Zone) {
                    try {
                        // The cast expects the String[] stored by parseVehicle; a failure here is
                        // logged with the license and the rest of the rows are still grouped.
                        String[] arrZoneName = (String[]) data.get("arrZoneName");
                        if (arrZoneName != null && arrZoneName.length > 0) {
                            for (int j = 0; j < arrZoneName.length; j++) {
                                szSectionBy = arrZoneName[j];
                                if (!szSectionBy.equals("")) {
                                    if (!oSectionedVehicleList.containsKey(szSectionBy)) {
                                        oSectionedVehicleList.put(szSectionBy, new ArrayList<>());
                                    }
                                    oSectionedVehicleList.get(szSectionBy).add(data);
                                }
                            }
                        }
                    } catch (Exception e) {
                        CUtil.loge("ListView - Group: " + data.get("szLicenseNo").toString());
                    }
                    // Zone rows were added inside the loop, so continue skips the single-section
                    // add at the end.
                    continue;
                } else if (listGroup == DataStruct.EListGroup.Group) {
                    try {
                        List<DataStruct.VehGroup> lsVGp = (List) data.get("lsVGp");
                        if (lsVGp != null && lsVGp.size() > 0) {
                            for (int j2 = 0; j2 < lsVGp.size(); j2++) {
                                szSectionBy = lsVGp.get(j2).GpName;
                                if (!szSectionBy.equals("")) {
                                    if (!oSectionedVehicleList.containsKey(szSectionBy)) {
                                        oSectionedVehicleList.put(szSectionBy, new ArrayList<>());
                                    }
                                    oSectionedVehicleList.get(szSectionBy).add(data);
                                }
                            }
                        }
                    } catch (Exception e2) {
                        CUtil.loge("ListView - Group: " + data.get("szLicenseNo").toString());
                    }
                    continue;
                } else if (listGroup == DataStruct.EListGroup.Driver) {
                    // Requires at least four characters, so the empty driver ID that parseVehicle
                    // leaves for vehicles without a found driver keeps them out of the Driver
                    // section.
                    if (data.get("szDriverID").toString().length() >= 4) {
                        szSectionBy = DataStruct.EListGroup.Driver.toString();
                    }
                } else if (listGroup == DataStruct.EListGroup.Selected && JWorker.alstSelectVehicleList.size() > 0) {
                    for (int z = 0; z < JWorker.alstSelectVehicleList.size(); z++) {
                        int VID = ((Integer) data.get("nVehicleID")).intValue();
                        int SelectedVID = JWorker.alstSelectVehicleList.get(z).intValue();
                        if (VID == SelectedVID) {
                            szSectionBy = DataStruct.EListGroup.Selected.toString();
                            break;
                        }
                    }
                }
                if (!szSectionBy.equals("")) {
                    if (!oSectionedVehicleList.containsKey(szSectionBy)) {
                        oSectionedVehicleList.put(szSectionBy, new ArrayList<>());
                    }
                    oSectionedVehicleList.get(szSectionBy).add(data);
                }
            }
        }
        return oSectionedVehicleList;
    }

    /**
     * Chooses the filter by grouping mode. Several of the helpers return null, for example when
     * the section map is null, so callers must check for null as checkSearch does.
     */
    public static List<Map<String, ?>> Filter(Map<String, List<Map<String, ?>>> lsData, DataStruct.EListGroup listGroup, DataStruct.EListFilter listFilter) {
        List<Map<String, ?>> lsDisplay = new ArrayList<>();
        switch (listGroup) {
            case AllVehicle:
                lsDisplay = FilterAllVehicle(lsData, listFilter);
                break;
            case Group:
                lsDisplay = FilterGroup(lsData, listFilter);
                break;
            case Zone:
                lsDisplay = FilterZone(lsData, listFilter);
                break;
            case Driver:
                lsDisplay = FilterDriver(lsData, listFilter);
                break;
            case Selected:
                lsDisplay = FilterSelected(lsData, listFilter);
                break;
            default:
                CUtil.loge("Filter: default");
                lsDisplay = FilterAllVehicle(lsData, listFilter);
                break;
        }
        return lsDisplay;
    }

    /**
     * Section keys, which are license initials, are sorted in natural String order and their rows
     * joined, so sections "B" then "A" come out as A's rows first; within a section the grouping
     * order is kept. The joined list then goes through filterVehicle.
     */
    private static List<Map<String, ?>> FilterAllVehicle(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        ArrayList tempDisplayList;
        if (oSectionList == null) {
            tempDisplayList = null;
        } else {
            tempDisplayList = new ArrayList();
            List<Map<String, ?>> vehList = new ArrayList<>();
            Object[] szSortedSectionArr = oSectionList.keySet().toArray();
            Arrays.sort(szSortedSectionArr);
            for (Object LicenseInitial : szSortedSectionArr) {
                vehList.addAll(oSectionList.get(LicenseInitial));
            }
            filterVehicle(tempDisplayList, vehList, listFilter);
        }
        return tempDisplayList;
    }

    /**
     * With JWorker.bIsSectionOnly set, returns one header row per group; otherwise returns the
     * filtered vehicles of JWorker.SelectedSectionName. A name that is not a key gives
     * filterVehicle a null list, which is logged and yields an empty list.
     */
    private static List<Map<String, ?>> FilterGroup(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        List<Map<String, ?>> tempDisplayList;
        if (oSectionList == null) {
            CUtil.logw("FilterGroup == null");
            tempDisplayList = null;
        } else if (JWorker.bIsSectionOnly) {
            tempDisplayList = filterSectionHeaderGroup(oSectionList, listFilter);
        } else {
            tempDisplayList = new ArrayList();
            filterVehicle(tempDisplayList, oSectionList.get(JWorker.SelectedSectionName), listFilter);
        }
        return tempDisplayList;
    }

    /**
     * Same two modes as FilterGroup, using the zone section builder for headers.
     */
    private static List<Map<String, ?>> FilterZone(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        List<Map<String, ?>> tempDisplayList;
        if (oSectionList == null) {
            CUtil.logw("FilterZone == null");
            tempDisplayList = null;
        } else if (JWorker.bIsSectionOnly) {
            tempDisplayList = filterSectionHeaderZone(oSectionList, listFilter);
        } else {
            tempDisplayList = new ArrayList();
            filterVehicle(tempDisplayList, oSectionList.get(JWorker.SelectedSectionName), listFilter);
        }
        return tempDisplayList;
    }

    /**
     * Lists drivers from JWorker.jsnArrDriver rather than vehicles. Filter ordinal 6 shows driving
     * and idle drivers, 7 only driving and 8 only idle; any other ordinal shows neither, giving an
     * empty list. A driver on several vehicles in the Driver section gets one row per vehicle.
     */
    private static List<Map<String, ?>> FilterDriver(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter filterMode) {
        List<Map<String, ?>> displayDriverList;
        if (JWorker.jsnArrDriver == null || oSectionList == null) {
            CUtil.logw("FilterDriver == null");
            displayDriverList = null;
        } else {
            String szDriving = DataStruct.EListGroup.Driver.toString();
            displayDriverList = new ArrayList<>();
            boolean bShowDriving = false;
            boolean bShowIdle = false;
            int i = filterMode.ordinal();
            try {


                switch (i) {

                    case 6:
                        bShowDriving = true;
                        bShowIdle = true;
                        break;
                    case 7:
                        bShowDriving = true;
                        break;
                    case 8:
                        bShowIdle = true;
                        break;
                }
                for (int i1 = 0; i1 < JWorker.jsnArrDriver.length(); i1++) {
                    boolean bIsDriving = false;
                    JSONObject oDriver = JWorker.jsnArrDriver.getJSONObject(i1);
                    String DriverName = oDriver.getString("Name");
                    String DriverTel = oDriver.getString("Tel1");
                    String DriverID = oDriver.getString("DriverID");
                    // An empty section map means no vehicle has a driver, so every driver counts
                    // as not driving.
                    if (oSectionList.size() != 0) {
                        for (int j = 0; j < oSectionList.get(szDriving).size(); j++) {
                            Map<String, ?> oVehicle = oSectionList.get(szDriving).get(j);
                            if (DriverID.equals(oVehicle.get("szDriverID").toString())) {
                                bIsDriving = true;
                                if (bShowDriving) {
                                    displayDriverList.add(createDriverItem(DriverID, DriverName, DriverTel, true, oVehicle.get("bIsValidPos").equals(Boolean.valueOf(true)), ((Integer) oVehicle.get("nVehicleID")).intValue(), oVehicle.get("szLicenseNo").toString(), oVehicle.get("szLicenseNo2").toString()));

                                }
                            }
                        }
                    }
                    if (!bIsDriving && bShowIdle) {
                        displayDriverList.add(createDriverItem(DriverID, DriverName, DriverTel, false, false, 0, "", ""));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return displayDriverList;
    }

    /**
     * Returns the Selected section list itself, not a copy, or null when GroupBy made no such
     * section; the filter value is not used.
     */
    private static List<Map<String, ?>> FilterSelected(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        return (List) oSectionList.get(DataStruct.EListGroup.Selected.toString());
    }

    /**
     * Runs Filter on the sections and reports whether Search would find at least one row, stopping
     * at the first hit. A license matches when its text with non-alphanumerics removed,
     * upper-cased, contains the upper-cased key, or when the raw text contains the raw key. For
     * example "AB 1234" matches "b12" through the stripped form, and "AB 12" through the raw form.
     * Unlike Search, the device ID is tested only when AppCfg.isMaintain is set.
     */
    public static boolean checkSearch(Context context, Map<String, List<Map<String, ?>>> sectionList, DataStruct.EListGroup listGroup, DataStruct.EListFilter listFilter, DataStruct.EListSearch listSearch, String szSearchKey) {
        boolean bResult = false;
        List<Map<String, ?>> lsData = Filter(sectionList, listGroup, listFilter);
        if (lsData != null && !lsData.isEmpty()) {
            if (listSearch == DataStruct.EListSearch.LicNo && szSearchKey.isEmpty()) {
                bResult = false;
            } else if (listSearch == DataStruct.EListSearch.Empty) {
                bResult = false;
            } else {
                for (int i = 0; i < lsData.size(); i++) {
                    Map<String, ?> data = lsData.get(i);
                    switch (listSearch) {
                        case LicNo:
                            if ((data.get("szLicenseNo").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szLicenseNo").toString().contains(szSearchKey))) {
                                return true;
                            }
                            if ((data.get("szLicenseNo2").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szLicenseNo2").toString().contains(szSearchKey))) {
                                return true;
                            }
                            if (AppCfg.isMaintain && data.get("szDeviceId") != null && (data.get("szDeviceId").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szDeviceId").toString().contains(szSearchKey))) {
                                return true;
                            }

                            break;
                        // A row counts as a card error when its driver name is one of the two
                        // localized card error messages and ACC is on.
                        case CardErr:
                            String DriverName2 = lsData.get(i).get("szDriverName").toString();
                            boolean bIsAccOn = lsData.get(i).get("bIsAccOn").equals(true);
                            if ((DriverName2.equals(context.getString(R.string.ErrWrongDriverCard)) || DriverName2.equals(context.getString(R.string.ErrNoDriverCard))) && bIsAccOn) {
                                return true;
                            }
                            break;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Returns matching rows in input order. LicNo with an empty key and Empty search return lsData
     * itself, not a copy. LicNo also tests the second license and, where the row has one, the
     * device ID by the same rule.
     */
    public static List<Map<String, ?>> Search(Context context, List<Map<String, ?>> lsData, DataStruct.EListSearch listSearch, String szSearchKey) {
        List<Map<String, ?>> lsSearch;
        // A new list is built unless the search is LicNo with an empty key or the Empty search;
        // search types with no case below add nothing and so give an empty list.
        if ((listSearch != DataStruct.EListSearch.LicNo || !szSearchKey.isEmpty()) && listSearch != DataStruct.EListSearch.Empty) {
            lsSearch = new ArrayList<>();
            for (int i = 0; i < lsData.size(); i++) {
                Map<String, ?> data = lsData.get(i);
                switch (listSearch) {
                    case LicNo:
                        // The device ID is tested whenever the row has one, without the
                        // AppCfg.isMaintain check that checkSearch applies.
                        if (data.get("szLicenseNo").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szLicenseNo").toString().contains(szSearchKey) || data.get("szLicenseNo2").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szLicenseNo2").toString().contains(szSearchKey) || data.get("szDeviceId") != null && (data.get("szDeviceId").toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase(Locale.getDefault()).contains(szSearchKey.toUpperCase(Locale.getDefault())) || data.get("szDeviceId").toString().contains(szSearchKey))) {
                            lsSearch.add(data);
                        }
                        break;
                    case CardErr:
                        String DriverName = lsData.get(i).get("szDriverName").toString();
                        boolean bIsAccOn = lsData.get(i).get("bIsAccOn").equals(true);
                        if ((DriverName.equals(context.getString(R.string.ErrWrongDriverCard)) || DriverName.equals(context.getString(R.string.ErrNoDriverCard))) && bIsAccOn) {
                            lsSearch.add(data);
                            break;
                        }
                        break;
                }
            }
        } else {
            lsSearch = lsData;
        }
        return lsSearch;
    }

    /**
     * Returns true as soon as any row lies within SearchRadius meters of the given point, the
     * limit included; an empty list gives false. Every row must carry the "ltgLocation" that
     * parseVehicle stores.
     */
    public static boolean tempPointAndRange(Context context, List<Map<String, ?>> lsData, Double lat,
                                            Double lng, Integer SearchRadius) {
        LatLng center = new LatLng(lat, lng);
        boolean bResult;
        for (int i = 0; i < lsData.size(); i++) {
            LatLng VicLatLng = (LatLng) lsData.get(i).get("ltgLocation");
            Double distance = toRadiusMeters(center, VicLatLng);
            if (distance <= SearchRadius) {
                bResult = true;
                return bResult;
            }
        }
        bResult = false;

        return bResult;
    }

    /**
     * Same distance rule as tempPointAndRange, but returns every row within range, in input order.
     */
    public static List<Map<String, ?>> pointAndRange(Context context, List<Map<String, ?>> lsData, Double lat,
                                                     Double lng, Integer SearchRadius) {
        List<Map<String, ?>> lsSearch;
        LatLng center = new LatLng(lat, lng);
        lsSearch = new ArrayList<>();
        for (int i = 0; i < lsData.size(); i++) {
            Map<String, ?> data = lsData.get(i);
            LatLng VicLatLng = (LatLng) data.get("ltgLocation");
            Double distance = toRadiusMeters(center, VicLatLng);
            if (distance <= SearchRadius) {
                lsSearch.add(data);
            }
        }
        return lsSearch;
    }

    /**
     * Location.distanceBetween writes the distance in meters into result[0] as a float, which is
     * widened to double; the second parameter is the other point, not a radius.
     */
    private static double toRadiusMeters(LatLng center, LatLng radius) {
        float[] result = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, radius.latitude, radius.longitude, result);
        return (double) result[0];
    }

    /**
     * Headers follow the map's key order, which is the order GroupBy first met the groups, not a
     * sorted order. JWorker.SectionArray is set to that same key array, so header i matches
     * SectionArray[i].
     */
    private static List<Map<String, ?>> filterSectionHeaderGroup(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        List<Map<String, ?>> temp = new ArrayList<>();
        Object[] szSortedSectionArr = oSectionList.keySet().toArray();
        JWorker.SectionArray = szSortedSectionArr;
        for (Object oZoneName : szSortedSectionArr) {
            ListParser.filterSection(temp, oSectionList.get(oZoneName), oZoneName.toString());
        }
        return temp;
    }

    /**
     * The AllZone filter lists every zone from JWorker.ArrLstUserZoneName, so zones with no
     * vehicles still get a header with a count of 0; other filters list only the zones that have
     * vehicles. Either way SectionArray is set to the names in header order.
     */
    private static List<Map<String, ?>> filterSectionHeaderZone(Map<String, List<Map<String, ?>>> oSectionList, DataStruct.EListFilter listFilter) {
        List<Map<String, ?>> temp = new ArrayList<>();
        if (listFilter == DataStruct.EListFilter.AllZone) {
            Object[] szSortedSectionArr = JWorker.ArrLstUserZoneName.toArray();
            JWorker.SectionArray = szSortedSectionArr;
            for (String szUserZone : JWorker.ArrLstUserZoneName) {
                ListParser.filterSection(temp, oSectionList.get(szUserZone), szUserZone);
            }
        } else {
            Object[] szSortedSectionArr = oSectionList.keySet().toArray();
            JWorker.SectionArray = szSortedSectionArr;
            for (Object oZoneName : szSortedSectionArr) {
                ListParser.filterSection(temp, oSectionList.get(oZoneName), oZoneName.toString());
            }
        }
        return temp;
    }

    /**
     * Appends matching rows to tempDisplayList instead of returning a list. The branch depends on
     * whether the first row has "bIsSOSon": vehicle rows from createItem have it and go through
     * the two-pass SOS ordering, while enquiry rows do not and keep input order. A row that
     * throws, for example an enquiry row under the Idle filter, which lacks "szDisplayIdle", is
     * logged and skipped. Filters without a case of their own keep every row.
     */
    private static void filterVehicle(List<Map<String, ?>> tempDisplayList, List<Map<String, ?>> vehList, DataStruct.EListFilter listFilter) {
        if (vehList == null) {
            CUtil.logw("filterVehicle == null");
        } else if (!vehList.isEmpty() && vehList.get(0).containsKey("bIsSOSon")) {
            // SOS vehicles are listed first, then the rest
            int i;
            for (i = 0; i < vehList.size(); i++) {
                try {
                    if (vehList.get(i).get("bIsSOSon").equals(true)) {
                        switch (listFilter) {
                            case AccOn:
                                if (vehList.get(i).get("bIsAccOn").equals(true)) {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                } else {
                                    break;
                                }
                            case AccOff:
                                if (vehList.get(i).get("bIsAccOn").equals(false)) {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                } else {
                                    break;
                                }
                            case Idle:
                                if (vehList.get(i).get("szDisplayIdle").toString().length() > 0) {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                } else {
                                    break;
                                }
                            // Midnight today in local time: Calendar fields 11, 12 and 13 are
                            // HOUR_OF_DAY, MINUTE and SECOND, while milliseconds keep the current
                            // value. A row is kept only when its last adjust is strictly after
                            // that start and before the start plus 86400000 ms (24 hours). Vehicle
                            // rows have no "nLastAdjDt", so they throw and are skipped.
                            case AdjToday:
                                Calendar today = Calendar.getInstance();
                                today.set(11, 0);
                                today.set(12, 0);
                                today.set(13, 0);
                                long nTodayStart = today.getTimeInMillis();
                                long nLastAdj = ((Long) vehList.get(i).get("nLastAdjDt")).longValue();
                                String szAAA = CUtil.DateTimeFormatter.format(new Date(nTodayStart));
                                String szBBB = CUtil.DateTimeFormatter.format(new Date(nLastAdj));
                                String szCCC = CUtil.DateTimeFormatter.format(new Date(86400000 + nTodayStart));
                                CUtil.logd(szAAA);
                                CUtil.logd(szBBB);
                                CUtil.logd(szCCC);
                                if (nLastAdj <= nTodayStart || nLastAdj >= 86400000 + nTodayStart) {
                                    break;
                                } else {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                            // 108000000 ms is 30 hours, so the cutoff is 18:00 two days ago; a row
                            // is kept only when its last adjust is earlier than that. Rows with
                            // nLastAdjDt 0, which were never adjusted, are always kept.
                            case AdjMonth:
                                Calendar today2 = Calendar.getInstance();
                                today2.set(11, 0);
                                today2.set(12, 0);
                                today2.set(13, 0);
                                long nTodayStart2 = today2.getTimeInMillis();
                                long nLastAdj2 = (Long) vehList.get(i).get("nLastAdjDt");
                                if (nLastAdj2 >= nTodayStart2 - 108000000) {
                                    break;
                                } else {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                            default:
                                tempDisplayList.add(vehList.get(i));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    CUtil.loge(new StringBuilder().append("filterVehicle1: ").append(ex.getMessage()).toString());
                }
            }
            // The second pass takes the rows whose SOS flag is false and applies the same filter
            // rules as the first pass, so every SOS row comes before every other row.
            for (i = 0; i < vehList.size(); i++) {
                try {
                    if (vehList.get(i).get("bIsSOSon").equals(false)) {
                        switch (listFilter) {
                            case AccOn:
                                if (vehList.get(i).get("bIsAccOn").equals(true)) {
                                    tempDisplayList.add(vehList.get(i));
                                }
                                break;
                            case AccOff:
                                if (vehList.get(i).get("bIsAccOn").equals(false)) {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                                break;
                            case Idle:
                                if (vehList.get(i).get("szDisplayIdle").toString().length() > 0) {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                                break;

                            case AdjToday:
                                Calendar today = Calendar.getInstance();
                                today.set(11, 0);
                                today.set(12, 0);
                                today.set(13, 0);
                                long nTodayStart = today.getTimeInMillis();
                                long nLastAdj = ((Long) vehList.get(i).get("nLastAdjDt")).longValue();
                                String szAAA = CUtil.DateTimeFormatter.format(new Date(nTodayStart));
                                String szBBB = CUtil.DateTimeFormatter.format(new Date(nLastAdj));
                                String szCCC = CUtil.DateTimeFormatter.format(new Date(86400000 + nTodayStart));
                                CUtil.logd(szAAA);
                                CUtil.logd(szBBB);
                                CUtil.logd(szCCC);
                                if (nLastAdj <= nTodayStart || nLastAdj >= 86400000 + nTodayStart) {
                                    break;
                                } else {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                            case AdjMonth:
                                Calendar today2 = Calendar.getInstance();
                                today2.set(11, 0);
                                today2.set(12, 0);
                                today2.set(13, 0);
                                long nTodayStart2 = today2.getTimeInMillis();
                                long nLastAdj2 = (Long) vehList.get(i).get("nLastAdjDt");
                                if (nLastAdj2 >= nTodayStart2 - 108000000) {
                                    break;
                                } else {
                                    tempDisplayList.add(vehList.get(i));
                                    break;
                                }
                            default:
                                tempDisplayList.add(vehList.get(i));
                                break;
                        }
                    }
                } catch (Exception ex2) {
                    CUtil.loge(new StringBuilder().append("filterVehicle2: ").append(ex2.getMessage()).toString());
                }
            }
        } else {
            // Rows without an SOS flag get the same filter rules in a single pass.
            for (int i2 = 0; i2 < vehList.size(); i2++) {
                try {
                    switch (listFilter) {
                        case AccOn:
                            if (vehList.get(i2).get("bIsAccOn").equals(true)) {
                                tempDisplayList.add(vehList.get(i2));
                                break;
                            } else {
                                break;
                            }
                        case AccOff:
                            if (vehList.get(i2).get("bIsAccOn").equals(false)) {
                                tempDisplayList.add(vehList.get(i2));
                                break;
                            } else {
                                break;
                            }
                        case Idle:
                            if (vehList.get(i2).get("szDisplayIdle").toString().length() > 0) {
                                tempDisplayList.add(vehList.get(i2));
                                break;
                            } else {
                                break;
                            }
                        case AdjToday:
                            Calendar today = Calendar.getInstance();
                            today.set(11, 0);
                            today.set(12, 0);
                            today.set(13, 0);
                            long nTodayStart = today.getTimeInMillis();
                            long nLastAdj = ((Long) vehList.get(i2).get("nLastAdjDt")).longValue();
                            String szAAA = CUtil.DateTimeFormatter.format(new Date(nTodayStart));
                            String szBBB = CUtil.DateTimeFormatter.format(new Date(nLastAdj));
                            String szCCC = CUtil.DateTimeFormatter.format(new Date(86400000 + nTodayStart));
                            CUtil.logd(szAAA);
                            CUtil.logd(szBBB);
                            CUtil.logd(szCCC);
                            if (nLastAdj <= nTodayStart || nLastAdj >= 86400000 + nTodayStart) {
                                break;
                            } else {
                                tempDisplayList.add(vehList.get(i2));
                                break;
                            }
                        case AdjMonth:
                            Calendar today2 = Calendar.getInstance();
                            today2.set(11, 0);
                            today2.set(12, 0);
                            today2.set(13, 0);
                            long nTodayStart2 = today2.getTimeInMillis();
                            long nLastAdj2 = (Long) vehList.get(i2).get("nLastAdjDt");
                            if (nLastAdj2 >= nTodayStart2 - 108000000) {
                                break;
                            } else {
                                tempDisplayList.add(vehList.get(i2));
                                break;
                            }
                        default:
                            tempDisplayList.add(vehList.get(i2));
                            break;
                    }
                } catch (Exception ex22) {
                    CUtil.loge(new StringBuilder().append("filterVehicle3: ").append(ex22.getMessage()).toString());
                }

            }
        }
    }


    /**
     * Adds one header row for a section. HeadName is the name, two spaces and the row count in
     * brackets, counting every row in the section whatever the filter. The licenses are split by
     * ACC state into comma-separated lists with the trailing ", " removed; for example zone "X"
     * with A on, B off and C on gives "X  [3]", "A, C" and "B". A null list gives a count of 0 and
     * empty lists.
     */
    private static void filterSection(List<Map<String, ?>> tempDisplayList, List<Map<String, ?>> vehList, String szSecName) {
        Map<String, Object> oItem = new HashMap<>();
        oItem.put("SectionName", szSecName);
        if (vehList != null) {
            oItem.put("HeadName", szSecName + "  [" + vehList.size() + "]");
            StringBuilder AccOnSubLicenseNo = new StringBuilder();
            StringBuilder AccOffSubLicenseNo = new StringBuilder();
            for (Map<String, ?> InZoneVehicle : vehList) {
                if (InZoneVehicle.get("bIsAccOn").equals(true)) {
                    AccOnSubLicenseNo.append(InZoneVehicle.get("szLicenseNo"));
                    AccOnSubLicenseNo.append(", ");
                } else {
                    AccOffSubLicenseNo.append(InZoneVehicle.get("szLicenseNo"));
                    AccOffSubLicenseNo.append(", ");
                }
            }
            if (AccOnSubLicenseNo.length() > 0) {
                AccOnSubLicenseNo.delete(AccOnSubLicenseNo.length() - 2, AccOnSubLicenseNo.length());
                oItem.put("AccOnSubLicenseNo", AccOnSubLicenseNo.toString());
            } else {
                oItem.put("AccOnSubLicenseNo", "");
            }
            if (AccOffSubLicenseNo.length() > 0) {
                AccOffSubLicenseNo.delete(AccOffSubLicenseNo.length() - 2, AccOffSubLicenseNo.length());
                oItem.put("AccOffSubLicenseNo", AccOffSubLicenseNo.toString());
            } else {
                oItem.put("AccOffSubLicenseNo", "");
            }
        } else {
            oItem.put("HeadName", szSecName + "  [0]");
            oItem.put("AccOnSubLicenseNo", "");
            oItem.put("AccOffSubLicenseNo", "");
        }
        tempDisplayList.add(oItem);
    }
}
