/*
 * Static helpers fetch vehicle configuration, vehicle IDs, real-time positions and zone status
 * through JWorker.WebService and store them in JWorker's shared static fields. Other helpers then
 * search those fields by linear scan, map sensor names and alert types to drawables or strings,
 * and place status icons on up to four image views. Configuration should be loaded before
 * positions, because requestProcess_RTPD compares the position count with the configuration list
 * and reloads the configuration when positions outnumber it. User settings are adjusted to the
 * account's features and saved through SharePrefAgent.
 */
package hk.com.valvator.gpshongkong.Component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.AlertEnquiryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	public static final int color_listitem_selectionvehicleselectingon = Color.WHITE;
	public static final int color_listitem_selectionvehicleselecting = Color.rgb(0xd9, 0xd9, 0xd9);
	public static final int margin_listitem_selectionVehicleSelecting = 50;
	public static final int margin_listitem_selectionVehicleSelecting_large = 80;
	public static final String szSearch = "search";
	/**
	 * Evaluated once, when the class loads, so a later change of device language does not update
	 * it.
	 */
	public static final boolean bIsChi = CUtil.getLanguage().equals("zh");

	public AppUtil() {
	}

	/**
	 * Returns true only when the reply holds the result array; a null reply leaves the freshly
	 * emptied list empty and returns false.
	 */
	public static boolean requestVehicleCfg(Context activity) throws Exception {
		boolean bRequestSucc = false;
		// The list is replaced before the request, so readers see an empty list, not stale data,
		// if the call fails or throws.
		JWorker.lsVehicleCfg = new ArrayList<DataStruct.VehicleCfg>();
		JSONObject temp = JWorker.WebService.GetVehicleCfg_admin();
		if (temp != null && !temp.equals("")) {
			JSONArray vCfg = temp.getJSONArray("GetVehicleCfgResult");
			if (vCfg != null) {
				// group names are collected across all vehicles
				if (JWorker.mUserCfg.hasVehGroup) {
					// Rebuilt on each call; LinkedHashMap keeps group names in the order they
					// first appear across vehicles.
					JWorker.ArrLstUserGroupName = new LinkedHashMap<String, Long>();
				}
				for (int i = 0; i < vCfg.length(); i++) {
					DataStruct.VehicleCfg cur = new DataStruct.VehicleCfg();
					cur.set(vCfg.getJSONObject(i));
					JWorker.lsVehicleCfg.add(cur);
					if (JWorker.mUserCfg.hasVehGroup) {
						if (!cur.lsVehGp.isEmpty()) {
							for (DataStruct.VehGroup vGp : cur.lsVehGp) {
								// A group name shared by several vehicles keeps the GpID of the
								// first vehicle that listed it.
								if (!JWorker.ArrLstUserGroupName
										.containsKey(vGp.GpName)) {
									JWorker.ArrLstUserGroupName.put(vGp.GpName,
											(long) vGp.GpID);
								}
							}
						}
					}
					// Sticky flag: once any vehicle has a driver card reader it stays true, since
					// this method never clears it.
					if (!JWorker.mUserCfg.hasCardReader
							&& cur.hasEqpt(DataStruct.EDeviceEquipment.DriverCardReader)) {
						JWorker.mUserCfg.hasCardReader = true;
					}
					// Set inside the loop, so it becomes true whenever the reply lists at least
					// one vehicle.
					JWorker.mUserCfg.ActMileageAdj = true;
				}
				bRequestSucc = true;
			}
		}
		return bRequestSucc;
	}

	public static boolean requestAllVehicleVID(Context activity)
			throws Exception {
		boolean bRequestSucc = false;

		// Stores the raw result array; on a null reply the previous lsAllVehicleID is kept and
		// false is returned.
		JSONObject temp = JWorker.WebService.GetAllVehicleByCoID("0");
		if (temp != null && !temp.equals("")) {
			JWorker.lsAllVehicleID = temp.getJSONArray("GetAllVehicleByCoIDResult");
			bRequestSucc = true;
		}

		return bRequestSucc;
	}
	public static boolean requestProcess_RTPD(Context activity)
			throws Exception {
		boolean bRequestSucc = false;
		CUtil.logi("requestProcess_RTPD");
		JSONObject temp = JWorker.WebService.RealTimePosDetail();
		if (temp != null) {
			JWorker.jarrVehiclePos = temp.getJSONArray("RealTimePosDetailResult");
			// More positions than configured vehicles triggers a configuration reload. For
			// example, 12 positions against 10 configurations reloads; if the reload still gives
			// fewer than 12, false is returned even though jarrVehiclePos already holds the new
			// array.
			if (JWorker.jarrVehiclePos.length() >= JWorker.lsVehicleCfg.size()) {
				if (JWorker.jarrVehiclePos.length() > JWorker.lsVehicleCfg.size()) {
					CUtil.loge("Vehicle List >= Vehicle Cfg");
					boolean succ = requestVehicleCfg(activity);
					if (!succ || JWorker.jarrVehiclePos.length() > JWorker.lsVehicleCfg.size()) {
						return bRequestSucc;
					}
				}
			}
			// When zones are off, the previous zone array is kept. No reply means no vehicle is in
			// a zone.
			if (JWorker.mUserCfg.hasZone) {
				JSONObject oZoneStatus = JWorker.WebService.RealTimeZoneStatusV2(1);
				JWorker._oVehicleZoneArr = oZoneStatus == null ? null : oZoneStatus.getJSONArray("GtZoneStatusSimp");
			}
			bRequestSucc = JWorker.jarrVehiclePos != null;
		}
		return bRequestSucc;
	}
	/**
	 * jVehiclePos is replaced only when the reply array is non-empty; otherwise the previous
	 * position stays and the call still succeeds if one existed.
	 */
	public static boolean requestProcess_RTPDbyVid(Context activity)
			throws Exception {
		boolean bRequestSucc = false;

		JSONObject temp = JWorker.WebService
				.RealTimePosDetailByVid(JWorker.SelectedVehicleID);
		if (temp != null) {
			JSONArray temp2 = temp.getJSONArray("RealTimePosDetailResult");
			if (temp2 != null && temp2.length() > 0)
				JWorker.jVehiclePos = temp2.getJSONObject(0);
			if (JWorker.jVehiclePos != null)
				bRequestSucc = true;
		}
		return bRequestSucc;
	}
	/**
	 * Returns InZoneName of the first zone entry whose VehicleID matches, or "" when none matches.
	 * A null zone array throws inside the try, and that error is logged and also yields "".
	 */
	public static String GetZoneStatus(int nVehicleID) {
		String nInZone = "";
		try {
			JSONArray oVehicleZoneArr = JWorker._oVehicleZoneArr;
			int nVehicleZoneArrLen = oVehicleZoneArr.length();
			for (int i = 0; i < nVehicleZoneArrLen; i++) {
				if (oVehicleZoneArr.getJSONObject(i)
						.getInt("VehicleID") == nVehicleID)
					return oVehicleZoneArr.getJSONObject(i).getString("InZoneName");
			}
		} catch (Exception ex) {
			CUtil.loge("GetZoneStatus: " + ex.getMessage());

		}
		return nInZone;
	}

	/**
	 * Scans linearly and returns the index of the first position whose VID matches. It returns -1
	 * for a null or empty array, for no match, or after a JSON error.
	 */
	public static int BinarySearchVehiclePos(int VID) {
		if (JWorker.jarrVehiclePos == null || JWorker.jarrVehiclePos.length() == 0) {
			return -1;
		} else {
			try {
				for(int i=0;i<JWorker.jarrVehiclePos.length();i++){
					if (JWorker.jarrVehiclePos.getJSONObject(i).getInt("VID") == VID) {
						return i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	/**
	 * Linear scan of lsVehicleCfg; returns the first matching index, or -1 when the list is null,
	 * empty or has no match.
	 */
	public static int BinarySearchVehicleCfg(int VID) {
		if (JWorker.lsVehicleCfg == null || JWorker.lsVehicleCfg.size() == 0) {
			return -1;
		} else {
			for(int i=0;i<JWorker.lsVehicleCfg.size();i++){
				if (JWorker.lsVehicleCfg.get(i).VID == VID) {
					return i;
				}
			}
		}

		return -1;
	}
	/**
	 * Compares DriverID with case-sensitive equals and returns the first match. Otherwise it
	 * returns -1, including after a JSON error.
	 */
	public static int BinarySearchDriver(String szDriverID) {
		if (JWorker.jsnArrDriver == null || JWorker.jsnArrDriver.length() == 0) {
			return -1;
		} else {

			try {

				for(int i=0;i<JWorker.jsnArrDriver.length();i++){
					if (JWorker.jsnArrDriver.getJSONObject(i)
							.getString("DriverID").equals(szDriverID)) {
						return i;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	/**
	 * Sensor names match ignoring case, and each sensor shares its icons with its "Invert"
	 * variant, since bOn already carries the resolved state. Unlisted names give R.drawable.empty.
	 */
	public static int SensorIcon(String szVehicleSensor, boolean bOn,
			boolean bIsAccOn){
		int _returnResult = R.drawable.empty;
		if (szVehicleSensor.equalsIgnoreCase("TaxiFlagDown")
				|| szVehicleSensor.equalsIgnoreCase("TaxiFlagUp")
				|| szVehicleSensor.equalsIgnoreCase("TankerLockOpened")
				|| szVehicleSensor.equalsIgnoreCase("TankerLockClosed")) {
			// these sensors have no icon
		} else if (szVehicleSensor.equalsIgnoreCase("SeatBelt")
				|| szVehicleSensor.equalsIgnoreCase("SeatBeltInvert")) {
			_returnResult = bOn ? R.drawable.icons_seatbelt_on
					: R.drawable.icons_seatbelt_off;
		} else if (szVehicleSensor.equalsIgnoreCase("PTO")
				|| szVehicleSensor.equalsIgnoreCase("PTOInvert")) {
			_returnResult = bOn ? R.drawable.icons_pto_on
					: R.drawable.icons_pto_off;
		} else if (szVehicleSensor.equalsIgnoreCase("CarAlarm")
				|| szVehicleSensor.equalsIgnoreCase("CarAlarmInvert")) {
			// Car alarm and emergency exit show an icon only when on; off leaves the empty
			// drawable.
			if (bOn)
				_returnResult = R.drawable.icons_caralarm_on;
		} else if (szVehicleSensor.equalsIgnoreCase("FrontLight")
				|| szVehicleSensor.equalsIgnoreCase("FrontLightInvert")) {
			_returnResult = bOn ? R.drawable.icons_frontlight_on
					: R.drawable.icons_frontlight_off;
		} else if (szVehicleSensor.equalsIgnoreCase("AirConditioner")
				|| szVehicleSensor.equalsIgnoreCase("AirConditionerInvert")) {
			_returnResult = bOn ? R.drawable.icons_aircond_on
					: R.drawable.icons_aircond_off;
		} else if (szVehicleSensor.equalsIgnoreCase("BackDoor")
				|| szVehicleSensor.equalsIgnoreCase("BackDoorInvert")) {
			_returnResult = bOn ? R.drawable.icons_backdoor_open
					: R.drawable.icons_backdoor_close;
		} else if (szVehicleSensor.equalsIgnoreCase("MidDoor")
				|| szVehicleSensor.equalsIgnoreCase("MidDoorInvert")) {
			_returnResult = bOn ? R.drawable.icons_middoor_open
					: R.drawable.icons_middoor_close;

		} else if (szVehicleSensor.equalsIgnoreCase("EmergencyExit")
				|| szVehicleSensor.equalsIgnoreCase("EmergencyExitInvert")) {
			if (bOn)
				_returnResult = R.drawable.icons_emergency_open;
		} else if (szVehicleSensor.equalsIgnoreCase("TailLift")
				|| szVehicleSensor.equalsIgnoreCase("TailLiftInvert")) {
			_returnResult = bOn ? R.drawable.icons_taillift_open
					: R.drawable.icons_taillift_close;
		} else if (szVehicleSensor.equalsIgnoreCase("LuggageStoreDoor")
				|| szVehicleSensor.equalsIgnoreCase("LuggageStoreDoorInvert")) {
			_returnResult = bOn ? R.drawable.icons_lugstoredoor_open
					: R.drawable.icons_lugstoredoor_close;
		} else if (szVehicleSensor.equalsIgnoreCase("DriveRecorderPwd")
				|| szVehicleSensor.equalsIgnoreCase("DriveRecorderPwdInvert")) {
			// With ACC off, the recorder-password icon is the unknown one whatever bOn says.
			if (bIsAccOn)
				_returnResult = bOn ? R.drawable.icons_recorderpwd_on
						: R.drawable.icons_recorderpwd_normal;
			else
				_returnResult = R.drawable.icons_recorderpwd_unknown;
		} else if (szVehicleSensor.equalsIgnoreCase("DriveRecorderRec")
				|| szVehicleSensor.equalsIgnoreCase("DriveRecorderRecInvert")) {
			_returnResult = bOn ? R.drawable.icons_recorderrec_on
					: R.drawable.icons_recorderrec_off;
		} else if (szVehicleSensor.equalsIgnoreCase("PassengerOnBoard")
				|| szVehicleSensor.equalsIgnoreCase("PassengerOnBoardInvert")) {
			_returnResult = bOn ? R.drawable.icons_passenger_on
					: R.drawable.icons_passenger_off;
		} else if (szVehicleSensor.equalsIgnoreCase("Bonnet")
				|| szVehicleSensor.equalsIgnoreCase("BonnetInvert")) {
			_returnResult = bOn ? R.drawable.icons_bonnet_open
					: R.drawable.icons_bonnet_close;
		} else if (szVehicleSensor.equalsIgnoreCase("PassengerFull")
				|| szVehicleSensor.equalsIgnoreCase("PassengerFullInvert")) {
			// The passenger-full icon appears only when both ACC and the sensor are on.
			if (bIsAccOn && bOn)
				_returnResult = R.drawable.icons_passengerfull_on;
		} else if (szVehicleSensor.equalsIgnoreCase("TaxiFlag")
				|| szVehicleSensor.equalsIgnoreCase("TaxiFlagInvert")) {
			// ACC on with the sensor on picks icons_flag_off; every other combination picks
			// icons_flag_on.
			if (bIsAccOn && bOn)
				_returnResult = R.drawable.icons_flag_off;
			else
				_returnResult = R.drawable.icons_flag_on;
		}
		return _returnResult;
	}
	/**
	 * Packs the non-empty icons from the first four entries into views from index 0, then clears
	 * the rest. For example, [empty, seatbelt_on, empty, pto_off] puts seatbelt in view 0 and PTO
	 * in view 1, then clears views 3 and 2. Returns the flashing widgets, or null if there are
	 * none or on any exception.
	 */
	public static List<DataStruct.FlashWidget> UpdateStatusIcon(View parent, ImageView[] arrImgView,
			Integer[] narrSensorIcon) {
		List<DataStruct.FlashWidget> lsFlash = null;
		int nWidgetCount = 4;
		int nSensorPos = 0;
		Exception e = null;
		if (narrSensorIcon != null) {
			for (int i = 0; i < nWidgetCount; i++) {
				try {
					// A null entry fails on unboxing and a short array fails on indexing; either
					// stops the loop and makes the method return null.
					int StatusId = narrSensorIcon[i];
					ImageView imView = arrImgView[nSensorPos];
					if (StatusId != R.drawable.empty) {
						if (imView != null)
							imView.setBackgroundResource(StatusId);
						if (parent != null) {
							// Car alarm, passenger full and recorder-password-on icons are also
							// recorded as flash widgets, alternating with the empty drawable. This
							// happens only when a parent view is given.
							switch (StatusId) {
							case R.drawable.icons_caralarm_on:
							case R.drawable.icons_passengerfull_on:
							case R.drawable.icons_recorderpwd_on:
								if (lsFlash == null)
									lsFlash = new ArrayList<DataStruct.FlashWidget>();
								lsFlash.add(new DataStruct.FlashWidget(imView, StatusId,
										R.drawable.empty));
								break;

							}
						}
						// Advances only for shown icons, so gaps in the input do not leave blank
						// views between icons.
						nSensorPos++;
					}
				} catch (Exception e2) {
					e = e2;
					break;
				}
			}
			// Views left over after packing; with two shown icons, remain is 2.
			int remain = nWidgetCount - nSensorPos;
			if (arrImgView != null && e == null) {
				for (int i = 0; i < remain; i++) {
					try {
						// Clears from the last index backward: i = 0 clears view 3, i = 1 clears
						// view 2.
						if (arrImgView[nWidgetCount - 1 - i] != null)
							arrImgView[nWidgetCount - 1 - i]
									.setBackgroundResource(R.drawable.empty);
					} catch (Exception e2) {
						e = e2;
						break;
					}
				}

			}
		}

		else {
			// With no icon array, all four views are cleared; a null or short view array stops
			// this and makes the method return null.
			int nWidgetLen = nWidgetCount;
			for (int i = 0; i < nWidgetLen; i++) {
				try {
					arrImgView[i].setBackgroundResource(R.drawable.empty);
				} catch (Exception e2) {
					e = e2;
					break;
				}
			}
		}
		if (e != null) {

			CUtil.loge("MMT", "SensorStatus - update JSONArray " + e.getMessage());
			return null;
		}
		return lsFlash;
	}

	/**
	 * Returns true whenever alerts are shown. Otherwise it returns true only if some flash
	 * widget's drawable is listed in AppCfg.lsAlertStatusIcon; a null list gives false.
	 */
	public static boolean showRedFrame(boolean bShowAlert,
			List<DataStruct.FlashWidget> lsTempFlash) {
		boolean showRedFrame = true;
		if (!bShowAlert) {
			if (lsTempFlash != null) {
				for (DataStruct.FlashWidget flash : lsTempFlash) {
					for (int alertDrawId : AppCfg.lsAlertStatusIcon) {
						if (flash.respectiveDrawId == alertDrawId) {
							return showRedFrame;
						}

					}
				}
			}
			showRedFrame = false;
		}
		return showRedFrame;
	}
	/**
	 * Adjusts first so that the saved settings already reflect the account's disabled features.
	 */
	public static void UpdateUserSetting(Context context, DataStruct.UserCfg mUserCfg, JConfiguration mUSetting) {
		AdjustUserSetting(context, mUserCfg, mUSetting);
		SaveUserCfg(context, mUserCfg);
		SaveUserSetting(context, mUSetting);
	}
	/**
	 * Only turns options off, never on, for features the account lacks. The alert switch goes
	 * straight to shared preferences, not into mUSetting.
	 */
	public static void AdjustUserSetting(Context context, DataStruct.UserCfg mUserCfg, JConfiguration mUSetting) {
		if (!mUserCfg.hasAlertCfg)
			SharePrefAgent.SaveBoolean(context, "UserSetting_ActivateAlert", false);
		if (!mUserCfg.hasCardReader)
			mUSetting.bShowDriver = false;
		if (!mUserCfg.hasVehGroup)
			mUSetting.bShowVehGp = false;
		if (!mUserCfg.hasZone)
			mUSetting.bShowZone = false;
	}
	public static void SaveUserSetting(Context context, JConfiguration mUSetting) {
		SharePrefAgent.SaveConfig(context, mUSetting);
	}
	public static JConfiguration GetUserSetting(Context context) {
		return SharePrefAgent.GetConfig(context);
	}
	public static void SaveUserCfg(Context context, DataStruct.UserCfg mUserCfg) {
		SharePrefAgent.SaveUserCfg(context, mUserCfg);
	}
	public static DataStruct.UserCfg GetUserCfg(Context context) {
		return SharePrefAgent.getUserCfg(context);
	}
	/**
	 * Returns Lic1 of the first configuration with a matching VID, or "" when none matches or the
	 * list is null.
	 */
	public static String getLicenseNoByVid(long nVid) throws JSONException {
		if (JWorker.lsVehicleCfg != null) {
			for (int i = 0; i < JWorker.lsVehicleCfg.size(); i++) {
				DataStruct.VehicleCfg oVehicle = JWorker.lsVehicleCfg.get(i);
				if (nVid == oVehicle.VID)
					return oVehicle.Lic1;
			}
		}
		return "";
	}
	public static String getAlertResourceString(Context context, AlertEnquiryActivity.AlertType oAlertType) {
		switch (oAlertType) {
		case AccOn:
			return context.getString(R.string.AccOn);

		case AllType:
			return context.getString(R.string.AllType);

		case CarAlarm:
			return context.getString(R.string.CarAlarm);

		case DefaultAllAlert:
			return context.getString(R.string.DefaultAllAlert);

		case DoorSensorChecker:
			return context.getString(R.string.DoorSensorChecker);

		// Empty shares the OtherAlert string with the default branch.
		case Empty:
			return context.getString(R.string.OtherAlert);

		case Idle:
			return context.getString(R.string.Idle);

		case LowBattery:
			return context.getString(R.string.LowBattery);

		case MovementAlert:
			return context.getString(R.string.MovementAlert);

		case OverSpeed:
			return context.getString(R.string.OverSpeed);

		case SOS:
			return context.getString(R.string.SOS);

		case DriverCardChecker:
			return context.getString(R.string.DriverCardChecker);

		case TemperatureChecker:
			return context.getString(R.string.TemperatureChecker);

		case ZoneIn:
			return context.getString(R.string.ZoneIn);

		case ZoneInOverdue:
			return context.getString(R.string.ZoneInOverdue);

		case ZoneOut:
			return context.getString(R.string.ZoneOut);

		case ZoneOutOverdue:
			return context.getString(R.string.ZoneOutOverdue);

		default:
			return context.getString(R.string.OtherAlert);
		}
	}
	/**
	 * Sorts the section keys, flattens their lists in that order, and keeps only rows whose
	 * szDisplayIdle text is longer than one character. Returns null for a null map, or an empty
	 * list when no row qualifies.
	 */
	public static ArrayList<Map<String, ?>> createAllVehicleIdleAdapterList(
			Map<String, ArrayList<Map<String, ?>>> oSectionedVehicleList)
			throws JSONException {
		ArrayList<Map<String, ?>> tempDisplayList = null;
		if (oSectionedVehicleList != null) {
			tempDisplayList = new ArrayList<Map<String, ?>>();
			Object[] szSortedSectionArr = oSectionedVehicleList.keySet()
					.toArray();
			Arrays.sort(szSortedSectionArr);
			for (Object LicenseInitial : szSortedSectionArr) {
				ArrayList<Map<String, ?>> vehList = oSectionedVehicleList
						.get(LicenseInitial);
				for (int i = 0; i < vehList.size(); i++) {
					// A row without szDisplayIdle throws NullPointerException here.
					if (vehList.get(i).get("szDisplayIdle").toString()
							.length() > 1) {
						tempDisplayList.add(vehList.get(i));
					}
				}
			}
		}
		return tempDisplayList;
	}
	/**
	 * Filters only the selected section. Returns null in section-only mode or when no section is
	 * selected; a selected name absent from the map gives a null list that throws in the loop.
	 */
	public static ArrayList<Map<String, ?>> createGroupIdleAdapterList(
			Map<String, ArrayList<Map<String, ?>>> oSectionedVehicleList)
			throws JSONException {
		ArrayList<Map<String, ?>> tempDisplayList = null;
		if (oSectionedVehicleList != null && !JWorker.bIsSectionOnly
				&& JWorker.SelectedSectionName != null) {
			tempDisplayList = new ArrayList<Map<String, ?>>();
			ArrayList<Map<String, ?>> vehList = oSectionedVehicleList
					.get(JWorker.SelectedSectionName);
			for (int i = 0; i < vehList.size(); i++) {
				if (vehList.get(i).get("szDisplayIdle").toString().length() > 1) {
					tempDisplayList.add(vehList.get(i));
				}
			}
		}
		return tempDisplayList;
	}

}
