/*
 * Runs one background fetch at a time against the GPS web service and coordinates it with a bound
 * activity through Messengers. A request code picks the fetch: LoadProcess stores it in doProcess,
 * sets bIsUpdating and starts _oLoadProcess on a new thread, which calls requestBaseWebService and
 * posts the outcome to _oProcessHandler. Requests that arrive while a fetch runs wait in jobList.
 * On success the code is removed, the activity is notified, checkConfigProcess loads the next
 * missing configuration item in a fixed order, and then jobList is drained. On failure the code is
 * re-queued and a retry is posted after failRetryTime. Results land in static fields of JWorker
 * and AdminUtil, and shared-preference flags record whether this service and the activity are
 * running.
 */
package hk.com.valvator.gpshongkong.View;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AdminUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.GcmHeartBeatService;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.db.OptionStruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralService extends Service {
	/**
	 * Message.what codes exchanged with the bound activity: 1 to 3 manage registration, 8xxx go to
	 * the activity and 7xxx come from it.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_CONNECTED_TOACTIVITY = 3;
	// Service to Activity
	static final int MSG_TOACTIVITY_doProcessSUCC = 8001;
	static final int MSG_TOACTIVITY_doLoginComplete = 8002;
	// Activity to Service
	static final int MSG_TOSERVICE_LoginSettingProcess = 7000;
	static final int MSG_TOSERVICE_StartTimer = 7001;
	static final int MSG_TOSERVICE_StopTimer = 7002;
	static final int MSG_TOSERVICE_StopAllBackground = 7003;
	static final int MSG_TOSERVICE_doProcess = 7004;
	static final int MSG_TOSERVICE_RequestVehicleList = 7005;
	static final int MSG_TOSERVICE_StopJobList = 7006;
	static final int MSG_TOSERVICE_doProcess_must = 7007;
	static final String KEY_PhoneNumber = "KEY_PhoneNumber";

	/**
	 * Outcome codes returned by requestBaseWebService and reused as Message.what on
	 * _oProcessHandler, which sends FAIL to onProgressFail and any other non-SUCCESS value to
	 * onProgressExcp.
	 */
	protected final int SUCCESS = 0;
	protected final int FAIL = 1;
	protected final int EXCEPTION = 2;

	/**
	 * Request codes stored in doProcess and queued in jobList; requestBaseWebService sends
	 * doProcess_GetAndrDev and any code it does not list to RequestWebService.
	 */
	public static final int doProcess_UserZone = 2001;
	public static final int doProcess_DriverList = 2002;
	public static final int doProcess_RTPD = 2003;
	public static final int doProcess_RTPDbyVid = 2004;
	public static final int doProcess_AlertCfgDetail = 2005;
	public static final int doProcess_CommonZone = 2006;
	public final int doProcess_SetAndrDev = 2007;
	public final int doProcess_GetAndrDev = 2008;
	public static final int doProcess_SetAndrDevSimple = 2009;
	public static final int doProcess_OptionList = 2010;
	public static final int doProcess_GetDeviceCmd = 2011;

	/**
	 * Code of the fetch running or last run. onProgressSucc resets it to -1, while the failure
	 * paths keep it so _rescheduleLoadProcess can retry the same code.
	 */
	private int doProcess;

	/**
	 * Delay in milliseconds before a failed fetch is retried.
	 */
	protected final int failRetryTime = 5000;

	/**
	 * Carries both the periodic vehicle-list refresh and the delayed retry; stopTimer cancels
	 * both.
	 */
	private android.os.Handler _oTimer = new Handler();

	/**
	 * Set from the moment LoadProcess starts a fetch until _oProcessHandler handles its outcome;
	 * while set, new requests are queued instead of started.
	 */
	private boolean bIsUpdating = false;

	/**
	 * Pending request codes in arrival order, with no duplicates. A code stays here until its
	 * fetch succeeds or until LoadProcess drops it because the activity is not running.
	 */
	private ArrayList<Integer> jobList = null;

	/**
	 * Gives a bound client either the Messenger binder for message passing or this service
	 * instance for direct calls such as requestProcess and isLoading.
	 */
	public class LocalBinder extends Binder {
		public IBinder getServiceMessenger() {
			return mMessenger.getBinder();
		}

		public GeneralService getService() {
			// Return this instance so clients can call public methods
			return GeneralService.this;
		}
	}

	/**
	 * Posted by the failure handlers. After a success doProcess is -1, and while another fetch
	 * runs a direct retry would only be queued, so both cases fall back to the queue. Otherwise
	 * the failed code is retried unforced, so it runs only while the activity is running.
	 */
	private Runnable _rescheduleLoadProcess = new Runnable() {
		public void run() {
			if (doProcess == -1 || bIsUpdating)
				doJobList();
			else
				LoadProcess(doProcess, false);
		}
	};

	/**
	 * Runs once per post and does not repost itself. The next post comes from checkConfigProcess
	 * after a later successful fetch, or from onStartCommand or startTimer.
	 */
	private Runnable _RegularGetVehicleList = new Runnable() {
		public void run() {
			LoadProcess(doProcess_RTPD, false);
		}
	};

	/**
	 * Body of the worker thread; its outcome reaches the main thread only through
	 * _oProcessHandler, which is where bIsUpdating is cleared.
	 */
	private Runnable _oLoadProcess = new Runnable() {
		public void run() {
			bIsUpdating = true;
			try {
				int Succ = requestBaseWebService();
				// FAIL and EXCEPTION both lead here; whatever the second attempt returns is
				// reported, with no further attempt in this thread.
				if (Succ != SUCCESS) {
					// Renew the session and retry once
					JWorker.RenewSession();
					Succ = requestBaseWebService();
				}
				if (Succ == SUCCESS)
					_oProcessHandler.sendEmptyMessage(SUCCESS);
				else if (Succ == FAIL)
					_oProcessHandler.sendEmptyMessage(FAIL);
				else {
					// EXCEPTION is posted at the front of the queue, so it is handled before other
					// messages already waiting on the main thread.
					Message oMessage = new Message();
					oMessage.what = EXCEPTION;
					_oProcessHandler.sendMessageAtFrontOfQueue(oMessage);
				}
			} catch (Exception ex) {
				CUtil.loge("GeneralService renewSession: ");
				CUtil.logw("GeneralService renewSession: " + ex.getMessage());
				// A throw from RenewSession or from either attempt lands here and is reported as
				// EXCEPTION with the error text in obj, which the handler does not read.
				Message oMessage = new Message();
				oMessage.what = EXCEPTION;
				oMessage.obj = "Error: LoadProcess" + ex.getMessage();
				_oProcessHandler.sendMessageAtFrontOfQueue(oMessage);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the service, so the outcome callbacks run
	 * there. Clearing bIsUpdating first lets onProgressSucc and the retry logic start the next
	 * fetch instead of queuing it.
	 */
	private Handler _oProcessHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			bIsUpdating = false;
			try {
				switch (msg.what) {
				case SUCCESS:
					onProgressSucc();
					break;
				case FAIL:
					onProgressFail();
					break;
				default:
					onProgressExcp();
					break;
				}
			} catch (Exception ex) {
				CUtil.loge("GeneralService_Handler: " + ex.getMessage());
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		CUtil.logi("Service OnStart");
		try {

			// The refresh rate is in seconds, so a VehicleListRefreshRate of 30 posts the refresh
			// after 30000 ms; removing first keeps at most one refresh pending.
			if (JWorker.Configuration != null && JWorker.Configuration.AutoRefresh) {
				_oTimer.removeCallbacks(_RegularGetVehicleList);
				_oTimer.postDelayed(_RegularGetVehicleList, JWorker.Configuration.VehicleListRefreshRate * 1000);
			}
			// Starts the first missing configuration fetch, if any. With everything loaded, it
			// reposts the refresh timer and may start device registration.
			checkConfigProcess();
			startAlerter();
			// addJobList and doJobList also create jobList lazily, but removeJobListItem does not,
			// so it relies on one of these having run first.
			if (jobList == null)
				jobList = new ArrayList<Integer>();

			// The heartbeat service is started only when alerts are enabled and the preference
			// does not already mark it as running.
			if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
					"Pref_HeartBeatServiceRunning", false)
					&& SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false))
				startService(new Intent(this, GcmHeartBeatService.class));

		} catch (Exception ex) {
			CUtil.loge("Service OnStart: " + ex.getMessage());
		}
		// Written even when the steps above threw.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putBoolean("Pref_ServiceRunning", true).commit();
		// The system does not recreate the service after killing it; a new startService call is
		// needed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		CUtil.logi("Service OnDestroy");
		CUtil.flog("G-Service onDestory");
		// With alerts enabled, the heartbeat service keeps running after this service stops.
		if (!SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false))
			stopService(new Intent(this, GcmHeartBeatService.class));
		// Cancels pending refresh and retry posts so they do not run after destruction; a worker
		// thread already started is not stopped.
		stopTimer();
		stopAlerter();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putBoolean("Pref_ServiceRunning", false).commit();
		super.onDestroy();
	}

	public GeneralService() {
		CUtil.logi("Service Constructor");
	}

	/***********************
	 * Service Stage
	 *************************/
	private void LoadProcess(int doProcessRuquest, boolean bAlsoLoadInPause) {
		// While a fetch runs, the request waits in jobList. Otherwise, bAlsoLoadInPause true
		// starts it at once, and false starts it only when the activity is running; if it is not
		// running, the code is dropped from jobList and the next queued job is tried. Example:
		// with jobList [2003, 2001] and the activity stopped, LoadProcess(2003, false) removes
		// 2003, then doJobList calls LoadProcess(2001, true), which starts.
		if (bIsUpdating == true) {
			addJobList(doProcessRuquest);
		} else {
			// Set before the thread starts, because requestBaseWebService and the outcome handlers
			// read it.
			doProcess = doProcessRuquest;
			if (bAlsoLoadInPause == true) {
				bIsUpdating = true;
				new Thread(_oLoadProcess).start();
			} else {
				if (isActivityRunning()) {
					bIsUpdating = true;
					new Thread(_oLoadProcess).start();
				} else {
					removeJobListItem(doProcess);
					doJobList();
				}
			}
		}
	}

	/**
	 * Dispatches on doProcess and maps each fetcher's boolean to SUCCESS or FAIL; an exception
	 * from any fetcher becomes EXCEPTION.
	 */
	private int requestBaseWebService() {
		int i = SUCCESS;
		boolean temp = false;
		try {
			switch (doProcess) {
			case GeneralService.doProcess_UserZone:
				temp = requestProcess_UserZone();
				if (!temp) {
					i = FAIL;
				}
				break;
			case GeneralService.doProcess_CommonZone:
				temp = requestProcess_CommonZone();
				if (!temp) {
					i = FAIL;
				}
				break;
			case GeneralService.doProcess_DriverList:
				temp = requestProcess_DriverList();
				if (!temp) {
					i = FAIL;
				}
				break;
			case doProcess_RTPD:
				temp = requestProcess_RTPD();
				if (!temp)
					i = FAIL;
				break;
			case doProcess_RTPDbyVid:
				temp = requestProcess_RTPDbyVid();
				if (!temp)
					i = FAIL;
				break;
			case doProcess_AlertCfgDetail:
				temp = requestProcess_AlertCfgDetail();
				if (!temp)
					i = FAIL;
				break;
			case doProcess_SetAndrDev:
				temp = requestProcess_SetAndrDev(getApplicationContext());
				if (!temp)
					i = FAIL;
				break;
			case doProcess_SetAndrDevSimple:
				temp = requestProcess_SetAndrDevSimple();
				if (!temp)
					i = FAIL;
				break;
			case doProcess_OptionList:
				temp = requestProcess_OptionList();
				if (!temp)
					i = FAIL;
				break;
			case doProcess_GetDeviceCmd:
				temp = requestdoProcess_GetDeviceCmd();
				if (!temp)
					i = FAIL;
				break;
			default:
				// doProcess_GetAndrDev and any unlisted code end here.
				temp = RequestWebService();
				if (!temp)
					i = FAIL;
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CUtil.loge("GeneralService requestBaseWebSer: " + doProcess);
			CUtil.logd("GeneralService requestBaseWebSer:" + ex.getMessage());
			i = EXCEPTION;
		}
		return i;
	}

	/** Request Web Service via API, Base Part */
	protected boolean RequestWebService() throws Exception {
		// This version reports success without making a request, so such codes complete
		// immediately unless a subclass overrides it.
		return true;
	}

	protected void onProgressSucc() {
		// Removing the code before the switch matters for doProcess_GetAndrDev, whose early return
		// skips everything after it.
		removeJobListItem(doProcess);
		switch (doProcess) {
		case GeneralService.doProcess_UserZone:// Finish GET user Zone
		case GeneralService.doProcess_CommonZone:// Finish GET common Zone
		case GeneralService.doProcess_DriverList:
		case GeneralService.doProcess_AlertCfgDetail:
			// Configuration fetches report to the activity with the finished code in arg1.
			sendIntegerMsgToUI(MSG_TOACTIVITY_doLoginComplete, doProcess);
			CUtil.logi("S " + doProcess + ": succ");
			break;
		case doProcess_RTPD:
		case doProcess_RTPDbyVid:
			sendIntegerMsgToUI(MSG_TOACTIVITY_doProcessSUCC, doProcess);
			break;
		case doProcess_SetAndrDev:
			JWorker.bIsLogedIn = true;
			break;
		case doProcess_GetAndrDev:
			JWorker.bIsLogedIn = true;
			// Registration follows at once and is forced. The return skips resetting doProcess and
			// calling checkConfigProcess; both run after the doProcess_SetAndrDev fetch succeeds.
			LoadProcess(doProcess_SetAndrDev, true);
			return;
		case doProcess_SetAndrDevSimple: {
			// Starts or stops the heartbeat service to match the current alert switch.
			if (SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false)) {
				startService(new Intent(this, GcmHeartBeatService.class));
			} else {
				stopService(new Intent(this, GcmHeartBeatService.class));
			}
			break;
		}
		case doProcess_OptionList:
			// Converts the fetched array once. Each entry becomes an OptionStruct built from Cat,
			// TypeID, TypeNm, TypeNmChi and SeqNo, an entry missing a field is skipped, and the
			// array is then cleared.
			if (JWorker.lsOption == null && JWorker.jArrOption != null) {
				// Convert the option JSON array into the option list
				JWorker.lsOption = new ArrayList<OptionStruct>();
				for (int i = 0; i < JWorker.jArrOption.length(); i++) {
					try {
						JWorker.lsOption.add(new OptionStruct(JWorker.jArrOption.getJSONObject(i).getString("Cat"),
								JWorker.jArrOption.getJSONObject(i).getInt("TypeID"), JWorker.jArrOption
										.getJSONObject(i).getString("TypeNm"), JWorker.jArrOption.getJSONObject(i)
										.getString("TypeNmChi"), JWorker.jArrOption.getJSONObject(i).getInt("SeqNo")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JWorker.jArrOption = null;
			}
			break;
		case doProcess_GetDeviceCmd:
			break;
		default:
			CUtil.logd("S Activity's doProcess: " + doProcess);
			CUtil.logd("ActivityRunning: " + isActivityRunning());
			// IncomingHandler sets bIsListView on any message from the activity, so only a client
			// that has messaged the service gets this notice.
			if (bIsListView == true) {
				sendEmptyMsgToActivity(MSG_TOACTIVITY_doProcessSUCC);
			}
			bIsTrackingVid = false;
			break;
		}
		// Marks that no fetch is active, which makes a pending _rescheduleLoadProcess drain the
		// queue instead of retrying.
		doProcess = -1;
		// A false result means no configuration fetch was started, so the queue is drained; this
		// chain is what loads each missing item in turn, one success after another.
		if (!checkConfigProcess()) {
			doJobList();
		}

	}

	protected void onProgressFail() {
		// The failed code goes back into jobList (a no-op if it is still there), and doProcess
		// keeps it, so the retry posted below runs that same code.
		CUtil.logw("ServiceOnProgressFail: Retry");
		addJobList(doProcess);
		switch (doProcess) {
		case GeneralService.doProcess_UserZone:// Finish GET user Zone
		case GeneralService.doProcess_DriverList:
		case GeneralService.doProcess_AlertCfgDetail:
		// Configuration fetches always get a retry after failRetryTime.
		case GeneralService.doProcess_GetDeviceCmd:
			CUtil.logw("doProcess_UserZone_DriverList: fail");
			_oTimer.removeCallbacks(_rescheduleLoadProcess);
			_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			break;
		case doProcess_RTPD:
			// Live vehicle fetches are retried only while the activity is running; otherwise
			// nothing is posted and the code just waits in jobList.
			if (isActivityRunning()) {
				_oTimer.removeCallbacks(_rescheduleLoadProcess);
				_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			}
			break;
		case doProcess_RTPDbyVid:
			if (isActivityRunning()) {
				_oTimer.removeCallbacks(_rescheduleLoadProcess);
				_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			}
			break;
		case doProcess_OptionList:
			// This case posts no retry. If the array was stored, the options are converted as on
			// success; otherwise the code just waits in jobList.
			if (JWorker.lsOption == null && JWorker.jArrOption != null) {
				// Convert the option JSON array into the option list
				JWorker.lsOption = new ArrayList<OptionStruct>();
				for (int i = 0; i < JWorker.jArrOption.length(); i++) {
					try {
						JWorker.lsOption.add(new OptionStruct(JWorker.jArrOption.getJSONObject(i).getString("Cat"),
								JWorker.jArrOption.getJSONObject(i).getInt("TypeID"), JWorker.jArrOption
										.getJSONObject(i).getString("TypeNm"), JWorker.jArrOption.getJSONObject(i)
										.getString("TypeNmChi"), JWorker.jArrOption.getJSONObject(i).getInt("SeqNo")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JWorker.jArrOption = null;
				return;
			}
			break;
		default:
			_oTimer.removeCallbacks(_rescheduleLoadProcess);
			_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			break;
		}
	}

	protected void onProgressExcp() {
		CUtil.logw("ServiceOnProgressExcp: Retry");
		// Handled like onProgressFail, except there is no option-list case, so
		// doProcess_OptionList falls to the default retry.
		addJobList(doProcess);
		switch (doProcess) {
		case GeneralService.doProcess_UserZone:// Finish GET user Zone
		case GeneralService.doProcess_DriverList:
		case GeneralService.doProcess_AlertCfgDetail:
		case GeneralService.doProcess_GetDeviceCmd:
			CUtil.logw("doProcess_UserZone_DriverList: excp");
			_oTimer.removeCallbacks(_rescheduleLoadProcess);
			_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			break;
		case doProcess_RTPD:
			if (isActivityRunning()) {
				_oTimer.removeCallbacks(_rescheduleLoadProcess);
				_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			}
			break;
		case doProcess_RTPDbyVid:
			if (isActivityRunning()) {
				_oTimer.removeCallbacks(_rescheduleLoadProcess);
				_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			}
			break;
		default:
			_oTimer.removeCallbacks(_rescheduleLoadProcess);
			_oTimer.postDelayed(_rescheduleLoadProcess, failRetryTime);
			break;
		}
	}

	/** Get user zone data *************************************************** */
	private boolean requestProcess_UserZone() throws Exception {
		boolean result = true;
		// The lists are cleared first, so a failure leaves them null and checkConfigProcess asks
		// for them again. A user without zones returns true with null lists, which
		// checkConfigProcess accepts.
		JWorker.ArrLstUserZoneID = null;
		JWorker.ArrLstUserZoneName = null;
		if (JWorker.mUserCfg.hasZone) {
			JSONObject _TempObj = JWorker.WebService.ZoneDetails(2);
			if (_TempObj == null) {
				result = false;
			} else {
				JSONArray _oUserZoneArr = _TempObj.getJSONArray("GtZone");
				if (_oUserZoneArr != null) {
					JWorker.ArrLstUserZoneID = new ArrayList<Long>();
					JWorker.ArrLstUserZoneName = new ArrayList<String>();
					for (int i = 0; i < _oUserZoneArr.length(); i++) {
						long lZoneID = Long.parseLong(_oUserZoneArr.getJSONObject(i).get("ZoneID").toString());
						String szZoneName = _oUserZoneArr.getJSONObject(i).get("ZoneName").toString();
						JWorker.ArrLstUserZoneID.add(lZoneID);
						JWorker.ArrLstUserZoneName.add(szZoneName);
					}
					// An empty zone array counts as failure, although the empty lists stay
					// assigned.
					if (JWorker.ArrLstUserZoneName.size() <= 0)
						result = false;
				} else
					result = false;
			}
		}
		return result;
	}

	/** Get common zone data ****************************************************** */
	private boolean requestProcess_CommonZone() throws Exception {
		boolean result = true;
		JWorker.ArrLstCommonZoneID = null;
		JWorker.ArrLstCommonZoneName = null;
		if (JWorker.mUserCfg.hasComZone) {
			JSONObject _TempObj = JWorker.WebService.ZoneDetails(1);
			// A null response throws on this call, which requestBaseWebService turns into
			// EXCEPTION.
			JSONArray _oUserZoneArr = _TempObj.getJSONArray("GtZone");
			if (_oUserZoneArr != null) {
				JWorker.ArrLstCommonZoneID = new ArrayList<Long>();
				JWorker.ArrLstCommonZoneName = new ArrayList<String>();
				for (int i = 0; i < _oUserZoneArr.length(); i++) {
					long lZoneID = Long.parseLong(_oUserZoneArr.getJSONObject(i).get("ZoneID").toString());
					String szZoneName = _oUserZoneArr.getJSONObject(i).get("ZoneName").toString();
					JWorker.ArrLstCommonZoneID.add(lZoneID);
					JWorker.ArrLstCommonZoneName.add(szZoneName);
				}
				if (JWorker.ArrLstCommonZoneName.size() <= 0)
					result = false;
			} else
				result = false;
		}
		return result;
	}

	/** Registers this device for alert pushes, with the current alert switch and sound (also the push heartbeat's renewal) */
	public static boolean requestProcess_SetAndrDev(Context context) throws Exception {
		// Static, so other components can renew the registration with only a Context. The flag is
		// 1 when alerts are on and 0 otherwise, and the sound name comes from SoundType, so
		// SoundType 3 gives gpsfm_alert_3_1.
		int alertFlag = SharePrefAgent.GetBoolean(context, "UserSetting_ActivateAlert", false) ? 1 : 0;
		return JWorker.WebService.SetFcmRegID(JWorker.AndroidID, alertFlag, FirebaseInstanceId.getInstance().getToken(),
				"gpsfm_alert_" + JWorker.Configuration.SoundType + "_1");
	}

	/** Same registration, after the alert switch changed */
	private boolean requestProcess_SetAndrDevSimple() throws Exception {
		return requestProcess_SetAndrDev(getApplicationContext());
	}

	/** Request Option list */
	private boolean requestProcess_OptionList() throws Exception {
		boolean result = false;
		// Returns false once lsOption exists, so a repeated request reports FAIL instead of
		// fetching again.
		if (JWorker.lsOption == null) {
			JSONObject temp = JWorker.WebService.FMOptionList("");
			if (temp != null) {
				JWorker.jArrOption = temp.getJSONArray("GetFMOptionListResult");
				if (JWorker.jArrOption != null) {
					result = true;
				}
			}
		}
		return result;
	}

	/** Request device config command list */
	private boolean requestdoProcess_GetDeviceCmd() throws Exception {
		boolean result = false;
		// Returns false once lsCfgCmd exists, so a repeated request reports FAIL instead of
		// fetching again.
		if (AdminUtil.lsCfgCmd == null) {
			JSONObject temp = JWorker.WebService.GetDeviceCommand();
			if (temp != null) {
				AdminUtil.lsCfgCmd = temp.getJSONArray("GtDevCfgCmd");
				if (AdminUtil.lsCfgCmd != null) {
					result = true;
				}
			}
		}
		return result;
	}

	/** Get driver data ************************************************************** */
	private boolean requestProcess_DriverList() throws Exception {
		boolean result = true;
		// Cleared first like the zone lists. An empty driver array counts as failure but leaves a
		// non-null array, which checkConfigProcess does not request again.
		JWorker.jsnArrDriver = null;
		if (JWorker.mUserCfg.hasDriver) {
			JSONObject _ObjReturn = JWorker.WebService.DriverList();
			JWorker.jsnArrDriver = _ObjReturn.getJSONArray("GtDriver");
			if (JWorker.jsnArrDriver.length() <= 0)
				result = false;
		}
		return result;
	}

	private boolean bIsTrackingVid = false;

	/** Request Live Vehicle List (Real time check)** */
	private boolean requestProcess_RTPD() throws Exception {
		boolean result = false;
		CUtil.logi("Service RequestWebService");
		result = AppUtil.requestProcess_RTPD(getApplicationContext());
		return result;
	}

	/** Request Update Vehicle Detail by VehicleID** */
	private boolean requestProcess_RTPDbyVid() throws Exception {
		boolean result = false;
		result = AppUtil.requestProcess_RTPDbyVid(getApplicationContext());
		return result;
	}

	/** Request Alert */
	private boolean requestProcess_AlertCfgDetail() throws Exception {
		boolean result = false;
		CUtil.logd("AlertCfgDetail");
		// Succeeds only when both the alert configuration call and the per-device detail call
		// return a response. Each null step shows a debug toast and returns false, and by then the
		// configuration array may already be stored.
		JSONObject temp = JWorker.WebService.AlertCfgDetailByUser();
		if (temp == null) {
			CUtil.debugToast(getApplicationContext(), "temp_check GetAlertCfgDetail temp == null").show();
		} else {

			JWorker.jsnArrAlertCfg = temp.getJSONArray("GetAlertCfgDetailResult");
			if (JWorker.jsnArrAlertCfg == null) {
				CUtil.debugToast(getApplicationContext(), "temp_check JWorker.jsnArrAlertCfg == null").show();
			} else {
				temp = JWorker.WebService.AlertCfgDeviceDetailByUser(0);
				if (temp == null) {
					CUtil.debugToast(getApplicationContext(), "temp_check sum List Not complete").show();
				} else {
					JWorker.jsnArrAlertDevice = temp.getJSONArray("GetAlertCfgDeviceDetailResult");
					if (JWorker.jsnArrAlertCfg != null) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	private void startAlerter() {
	}

	private void stopAlerter() {
	}

	private void startTimer() {
		// Restarts the periodic refresh at VehicleListRefreshRate seconds when AutoRefresh is on.
		if (JWorker.Configuration.AutoRefresh) {
			_oTimer.removeCallbacks(_RegularGetVehicleList);
			_oTimer.postDelayed(_RegularGetVehicleList, JWorker.Configuration.VehicleListRefreshRate * 1000);
		}
	}

	private void doJobList() {
		if (jobList == null)
			jobList = new ArrayList<Integer>();
		// The head job is read but not removed; LoadProcess removes it only when it drops it, and
		// onProgressSucc removes it when it completes.
		if (jobList.size() > 0) {
			int todoProcess = jobList.get(0).intValue();
			CUtil.logd("jobList: " + todoProcess + " / " + jobList.size());
			switch (todoProcess) {
			// Zones, drivers and options are forced so they load even when the activity is not
			// running; all other codes need the activity running.
			case doProcess_UserZone:
			case doProcess_DriverList:
			case doProcess_OptionList:
				LoadProcess(todoProcess, true);
				break;
			case doProcess_RTPD:
			case doProcess_RTPDbyVid:
				LoadProcess(todoProcess, false);
				break;
			default:
				LoadProcess(todoProcess, false);
				break;
			}
		}
	}

	private void addJobList(int doProcess) {
		if (jobList == null)
			jobList = new ArrayList<Integer>();
		// Duplicates are ignored, so a code is queued at most once.
		if (!jobList.contains(doProcess)) {
			jobList.add(doProcess);
		}
	}

	private void removeJobListItem(int doProcess) {
		if (jobList.contains(doProcess)) {
			// The Integer cast selects List.remove(Object); with a plain int, remove would treat
			// 2003 as an index.
			jobList.remove((Integer) doProcess);
		}
	}

	private void stopTimer() {
		_oTimer.removeCallbacks(_RegularGetVehicleList);
		_oTimer.removeCallbacks(_rescheduleLoadProcess);
	}

	/**
	 * Starts at most one missing configuration fetch per call, in this order: user zones, common
	 * zones, drivers, alert configuration, options, then device commands for admins. It returns
	 * true only when it started one of these. With everything present, it starts device
	 * registration if needed and reposts the refresh timer.
	 */
	private boolean checkConfigProcess() {
		boolean doingLoadProcess = false;
		if (JWorker.mUserCfg == null) {
			CUtil.loge("Ser checkCfgProcess: UserCfg == null");
		} else if (JWorker.mUserCfg.hasZone && JWorker.ArrLstUserZoneName == null) {
			LoadProcess(doProcess_UserZone, true);
			doingLoadProcess = true;
		} else if (JWorker.mUserCfg.hasComZone && JWorker.ArrLstCommonZoneName == null) { // Common Zone
			LoadProcess(doProcess_CommonZone, true);
			doingLoadProcess = true;
		} else if (JWorker.mUserCfg.hasDriver && JWorker.jsnArrDriver == null) { // Driver
			LoadProcess(doProcess_DriverList, true);
			doingLoadProcess = true;
		} else if (JWorker.mUserCfg.hasAlertCfg && JWorker.jsnArrAlertCfg == null && JWorker.jsnArrAlertDevice == null) { // Alert Cfg detail
			LoadProcess(doProcess_AlertCfgDetail, true);
			doingLoadProcess = true;
		} else if (JWorker.lsOption == null) {// Option List
			LoadProcess(doProcess_OptionList, true);
			doingLoadProcess = true;
		} else if (AdminUtil.lsCfgCmd == null && AppCfg.isAdmin) {
			LoadProcess(doProcess_GetDeviceCmd, true);
			doingLoadProcess = true;
		} else {
			// Starts the forced registration chain without counting it as configuration work, so
			// the caller still drains the queue, which meanwhile only re-queues because a fetch is
			// running.
			if (!JWorker.bIsLogedIn)
				LoadProcess(doProcess_GetAndrDev, true);
			if (JWorker.Configuration.AutoRefresh) {
				_oTimer.removeCallbacks(_RegularGetVehicleList);
				_oTimer.postDelayed(_RegularGetVehicleList, JWorker.Configuration.VehicleListRefreshRate * 1000);
			}

		}

		return doingLoadProcess;
	}

	private boolean isActivityRunning() {

		// An absent preference counts as not running.
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("Pref_ActivityRunning", false);
	}

	/********************************************************
	 * messenager
	 ************************************************/
	// Binder for IPC
	LocalBinder mBinder = new LocalBinder();
	/** Messenger for communicating with service. */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	// Used to notify activity.
	Messenger mActivityMessenger = null;

	/**
	 * Every bind gets the same LocalBinder.
	 */
	@Override
	public LocalBinder onBind(Intent arg0) {
		return mBinder;
	}

	/** Service Handler */
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any incoming message sets this, and nothing in this class clears it again, not
				// even on unregister.
				bIsListView = true;// Activity is Running
				switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					// replyTo becomes the only activity channel; a second register replaces the
					// first.
					mActivityMessenger = msg.replyTo;
					sendStringMsgToUI(MSG_CONNECTED_TOACTIVITY, "", "");
					break;
				case MSG_UNREGISTER_CLIENT:
					mActivityMessenger = null;
					break;
				// Activity to Service
				case MSG_TOSERVICE_LoginSettingProcess:// Activity login success
					// Forced live fetch. Clearing bIsLogedIn makes the next idle
					// checkConfigProcess run registration again.
					LoadProcess(doProcess_RTPD, true);
					JWorker.bIsLogedIn = false;
					break;
				case MSG_TOSERVICE_StartTimer:
					startTimer();
					break;
				case MSG_TOSERVICE_StopTimer:
					stopTimer();
					break;
				case MSG_TOSERVICE_StopAllBackground:
					stopTimer();
					stopAlerter();
					break;
				case MSG_TOSERVICE_doProcess:// Add Job to tracking
					// arg1 carries the request code; unforced, so it runs only while the activity
					// is running.
					LoadProcess(msg.arg1, false);
					break;
				case MSG_TOSERVICE_RequestVehicleList: // Request vehicle list
					CUtil.logi("MSG_TOSERVICE_RequestVehicleList");
					// Starts a live fetch when idle, otherwise queues it.
					if (bIsUpdating == false) {
						CUtil.loge("doProcess_RTPD during Serivice UPdating");
						LoadProcess(doProcess_RTPD, false);
					} else {
						addJobList(doProcess_RTPD);
					}
					break;
				case MSG_TOSERVICE_StopJobList:
					// Removes queued live fetches only; a running fetch or a retry already posted
					// on _oTimer is not cancelled.
					removeJobListItem(doProcess_RTPD);
					removeJobListItem(doProcess_RTPDbyVid);
					break;
				case MSG_TOSERVICE_doProcess_must:
					// Same as MSG_TOSERVICE_doProcess, but forced, so it runs even when the
					// activity is not running.
					LoadProcess(msg.arg1, true);
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				CUtil.loge("MMT", "IncomingHandler_Service: " + ex.getMessage());
			}
		}
	}

	private boolean bIsListView = false;

	private boolean mIsRunning = false;

	// send Messages

	private void sendEmptyMsgToActivity(int action) {
		// Without a registered activity the message is dropped; send failures are logged and
		// dropped too.
		if (mActivityMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action);
				Message msg = Message.obtain(null, action);
				mActivityMessenger.send(msg);
			} catch (Exception e) {
				CUtil.loge("MMT", "sendStringMsgToActivity excp: " + e.getMessage());
			}
		}
	}

	private void sendStringMsgToUI(int action, String Key, String value) {
		if (mActivityMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action + " " + value);
				Bundle b = new Bundle();
				b.putString(Key, value);
				Message msg = Message.obtain(null, action);
				msg.setData(b);
				mActivityMessenger.send(msg);
			} catch (Exception e) {
				CUtil.loge("MMT", "sendStringMsgToUI excp: " + e.getMessage());
			}
		}
	}

	private void sendBooleanMsgToUI(int action, String Key, boolean value) {
		if (mActivityMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action + " " + value);
				Bundle b = new Bundle();
				b.putBoolean(Key, value);
				Message msg = Message.obtain(null, action);
				msg.setData(b);
				mActivityMessenger.send(msg);
			} catch (Exception e) {
				CUtil.loge("MMT", "sendBooleanMsgToUI excp: " + e.getMessage());
			}
		}
	}

	private void sendIntegerMsgToUI(int action, int value) {
		if (mActivityMessenger != null) {
			try {
				CUtil.logd("MMT", "Service->Activity:" + action + " " + value);
				Message msg = Message.obtain(null, action);
				// The request code travels in arg1.
				msg.arg1 = value;
				mActivityMessenger.send(msg);
			} catch (Exception e) {
				CUtil.loge("MMT", "sendStringMsgToUI excp: " + e.getMessage());
			}
		}
	}

	/** Runs the given process on a background thread. */
	public void requestProcess(final WebServiceProcess mProcess, final short what) {
		// Runs outside the doProcess queue: bIsUpdating and jobList are untouched, the boolean
		// result is discarded and exceptions are only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mProcess.doProcess(what);
				} catch (Exception e) {
					CUtil.loge("service call do process exception");
				}
			}
		}).start();
	}

	public boolean isLoading() {
		// Reflects only fetches started through LoadProcess, not those started by requestProcess.
		return bIsUpdating;
	}

	/**
	 * Callback that requestProcess runs on its own thread, with what passed through unchanged.
	 */
	public interface WebServiceProcess {
		public boolean doProcess(short what) throws Exception;
	}
}
