/*
 * Shows a regularly refreshed list of DVR-equipped vehicles with online, ignition and camera
 * status, plus a detail panel for the tapped row. A handler task starts a background thread every
 * 20 seconds that builds per-licence maps from the enquiry list, asks the DVR server which devices
 * are online, and starts per-device threads that store device info and GPS status in shared maps
 * the list adapter reads. A second handler redraws the list each second while no online poll is
 * running. Failed requests sleep one second and retry on a fresh thread, and once retries run out
 * they start JWorker.GetDvrSSID instead.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.DvrStatusAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DvrStatusActivity extends BaseNavigationBar {

	/**
	 * Raw "devstaus" JSON text keyed by device id (not licence); written on the UI thread by
	 * GetDeviceInfo and read by the adapter and the row click listener.
	 */
	private HashMap <String, String> DvrStatusInfoList = new HashMap <String, String>();
	/**
	 * Raw "status" JSON text keyed by device id, filled by GetDeviceStatusGPS and passed to the
	 * adapter.
	 */
	private HashMap <String, String> DvrStatusGPSList = new HashMap <String, String>();
	/**
	 * bIsAccOn as text keyed by licence number; GetOnlineDevice also uses it as a filter, since an
	 * online vid with no entry here is left out of the list.
	 */
	private HashMap <String, String> DvrStatusAccList = new HashMap <String, String>();
	/**
	 * bIsServerConnect as text keyed by licence number, copied into each row's map.
	 */
	private HashMap <String, String> DvrStatusOnlineList = new HashMap <String, String>();
	/**
	 * "true" or "false" per licence number, depending on whether the sensor flag at the DVR sensor
	 * slot is '1'.
	 */
	private HashMap <String, String> DvrStatusSenser1List = new HashMap <String, String>();

	/**
	 * Rows behind the list view, each with vid, online, bIsAccOn, sensorDVR and bIsServerConnect;
	 * replaced as a whole on the UI thread after each successful poll.
	 */
	private ArrayList <HashMap <String, String>> DvrDeviceList = new ArrayList <HashMap <String, String>>();

	private DvrStatusAdapter mDvrSearchDeviceSpinnerAdapter;
	private AdapterView.OnItemClickListener mDvrSearchDeviceSpinnerOnItemSelected;

	private ListView DvrStatusListView;

	private TextView DvrStatusTitle;
	private TextView DvrStatusContent;

	/**
	 * h1 drives the 20-second online poll and h2 the one-second redraw; both post to the thread
	 * that created the activity.
	 */
	Handler h1 = new Handler();
	Handler h2 = new Handler();

	/**
	 * Placeholder that onCreate replaces; onDestroy removes h1_runnbale by reference, so the
	 * instance posted to h1 must be the one held in this field.
	 */
	Runnable h1_runnbale = new Runnable() {
		@Override
		public void run() {

		}
	};

	Runnable h2_runnbale = new Runnable() {
		@Override
		public void run() {

		}
	};

	/**
	 * First visible row, updated on scroll and restored after each adapter rebuild so a refresh
	 * keeps the user's place.
	 */
	int scrollitem = 0;

	/**
	 * Set while a poll's online request is being handled; while true, h2 skips
	 * notifyDataSetChanged.
	 */
	boolean isGetOnlineDevice = false;

	private List <Map <String, ?>> lsData = null;
	private Map <String, List <Map <String, ?>>> oSectionList = null;
	private List <Map <String, ?>> lsDisplay = null;

	/**
	 * Created once and reshown on later empty polls, so repeated polls never stack several
	 * dialogs.
	 */
	private Dialog message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvr_status);

		ImageButton btnVehicleSearch = (ImageButton)findViewById(R.id.btnVehicleSearch);
		btnVehicleSearch.setVisibility(View.INVISIBLE);

		DvrStatusTitle = (TextView)findViewById(R.id.DvrStatusTitle);
		DvrStatusContent = (TextView)findViewById(R.id.DvrStatusContent);

		// The progress dialog stays up until a worker reports success and calls dismissSearch.
		showSearching();

		h1_runnbale = new Runnable() {
			@Override
			public void run() {
				// Reads JWorker.SSID at each tick, so a session renewed by GetDvrSSID is picked up
				// on the next poll; each poll gets a budget of 10 retries.
				Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID, 10));
				GetOnlineDeviceThread.start();
				// Reschedules itself: first poll after 1 s, then one every 20 s until onDestroy
				// removes the callback.
				h1.postDelayed(this, 20000);
			}
		};
		h1.postDelayed(h1_runnbale, 1000);

		h2_runnbale = new Runnable() {
			@Override
			public void run() {
				// The adapter stays null until the first successful poll, so there is nothing to
				// redraw before then.
				if (mDvrSearchDeviceSpinnerAdapter != null) {
					if (!isGetOnlineDevice) {
						mDvrSearchDeviceSpinnerAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		// This outer runnable is anonymous and not stored, which is why onDestroy clears h2 with
		// removeCallbacksAndMessages(null) rather than removeCallbacks.
		h2.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(h2_runnbale);
				h2.postDelayed(this, 1000);
			}
		}, 5000);

		DvrStatusListView = (ListView)findViewById(R.id.DvrStatusListView);
		DvrStatusListView.setVerticalScrollBarEnabled(false);
		DvrStatusListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				scrollitem = firstVisibleItem;
			}
		});

		mDvrSearchDeviceSpinnerOnItemSelected = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
				// Guards against clicks on positions past the current row list, which can be
				// replaced between polls.
				if (position < DvrDeviceList.size()) {
					// Row vids are licence numbers; DVR_vehicleList maps them to the device ids
					// that key DvrStatusInfoList.
					String mDevIdno = JWorker.DVR_vehicleList.get(DvrDeviceList.get(position).get("vid"));

					if (DvrStatusInfoList.get(mDevIdno) != null) {
						try {
							JSONObject Status = new JSONObject(DvrStatusInfoList.get(mDevIdno));
							// Channel count is the length of the JWorker.DVR entry for this device
							// and bounds the VideoLost bit loop below.
							int ChnNum = JWorker.DVR.get(JWorker.DVR_vehicleList.get(DvrDeviceList.get(position).get("vid"))).length;
							int VideoLost = Status.getInt("VideoLost");
							String Version = Status.getString("Version");

							String ShowContent0 = getString(R.string.deviceStatus) + " : ";
							// "1" means online; otherwise sensorDVR "false" picks the offline text
							// and anything else picks the off text.
							if (DvrDeviceList.get(position).get("online").equals("1")) {
								ShowContent0 = ShowContent0 + getString(R.string.deviceOnline);
							} else {

								if (DvrDeviceList.get(position).get("sensorDVR").equals("false")) {
									ShowContent0 = ShowContent0 + getString(R.string.deviceOffline);
								} else {
									ShowContent0 = ShowContent0 + getString(R.string.deviceOff);
								}
							}

							String ShowContent1 = getString(R.string.camStatus) + " : ";

							String ShowContent1_1 = "\t*" + getString(R.string.normalSignal) + " : ";
							String ShowContent1_2 = "\t*" + getString(R.string.lostSignal) + " : ";

							// Each bit of VideoLost marks a channel without video signal
							for (int i = 0; i < ChnNum; i++) {
								// Bit i set means channel i+1 has lost video. Example: VideoLost 5
								// (binary 101) with 4 channels lists CH2,CH4 as normal and CH1,CH3
								// as lost.
								int tempResult = VideoLost & (int)Math.pow(2, i);

								if (tempResult == 0) {
									ShowContent1_1 = ShowContent1_1 + "CH" + (i + 1) + ",";

								}
								if (tempResult != 0) {
									ShowContent1_2 = ShowContent1_2 + "CH" + (i + 1) + ",";

								}
							}
							// Appending "]" and then removing ",]" strips the trailing comma, e.g.
							// "...: CH2,CH4,]" becomes "...: CH2,CH4"; the second replace removes
							// a lone "]" when no channel was added.
							ShowContent1_1 = ShowContent1_1 + "]";
							ShowContent1_1 = ShowContent1_1.replace(",]", "");
							ShowContent1_1 = ShowContent1_1.replace("]", "");
							ShowContent1_2 = ShowContent1_2 + "]";
							ShowContent1_2 = ShowContent1_2.replace(",]", "");
							ShowContent1_2 = ShowContent1_2.replace("]", "");

							ShowContent1 = ShowContent0 + "\n" + ShowContent1 + "\n" + ShowContent1_1
									+ "\n" + ShowContent1_2;

							// At most two disks are shown, fewer if DiskInfo is shorter.
							int diskNum = 2;
							JSONArray DiskInfo = Status.getJSONArray("DiskInfo");
							String ShowContent2 = "";
							for (int i = 0; i < diskNum && i < DiskInfo.length(); i++) {
								JSONObject tempDisk = DiskInfo.getJSONObject(i);
								// Volumes are divided by 100 with integer division, so the
								// remainder is dropped, e.g. 12345 shows as 123.
								ShowContent2 = ShowContent2 + getString(R.string.volume) + (i + 1) + " : "
										+ tempDisk.getInt("LeftVolume") / 100 + "/"
										+ tempDisk.getInt("AllVolume") / 100 + " GB" + "\n";

							}

							String ShowContent3 = getString(R.string.version) + " : ";

							ShowContent3 = ShowContent3 + Version;

							DvrStatusTitle.setText(DvrDeviceList.get(position).get("vid"));
							DvrStatusContent.setText(ShowContent1 + "\n" + ShowContent2 + ShowContent3);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Looked up by licence (vid); when ignition is "false" the formatted
						// status is replaced with the no-status text.
						if (DvrStatusAccList.get(DvrDeviceList.get(position).get("vid")).toString() != null
								&& DvrStatusAccList.get(DvrDeviceList.get(position).get("vid")).toString().equals("false")) {
							DvrStatusContent.setText(getString(R.string.noStatus));
						}
					} else {
						// With no cached device status yet, only the online line and the no-status
						// text are shown.
						String ShowContent0 = getString(R.string.deviceStatus) + " : ";
						if (DvrDeviceList.get(position).get("online").toString().equals("1")) {
							ShowContent0 = ShowContent0 + getString(R.string.deviceOnline);
						} else {

							if (DvrDeviceList.get(position).get("sensorDVR").equals("false")) {
								ShowContent0 = ShowContent0 + getString(R.string.deviceOffline);
							} else {
								ShowContent0 = ShowContent0 + getString(R.string.deviceOff);
							}

						}
						DvrStatusContent.setText(ShowContent0 + "\n" + getString(R.string.noStatus));
					}
				}
			}
		};


	}

	@Override
	protected void onDestroy() {
		h1.removeCallbacks(h1_runnbale);
		h2.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * Builds _oProgressDialog once and reuses it. It is non-cancelable, so only dismissSearch
	 * hides it, and it must be called on the UI thread.
	 */
	protected void showSearching() {
		if (_oProgressDialog == null) {
			SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
			ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
			_oProgressDialog = new ProgressDialog(this);
			_oProgressDialog.setTitle("");
			_oProgressDialog.setMessage(ssmsg);
			_oProgressDialog.setCancelable(false);
			_oProgressDialog.show();
		} else {
			_oProgressDialog.show();
		}
	}

	/**
	 * Posts to the UI thread, so worker threads can call it directly.
	 */
	protected void dismissSearch() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_oProgressDialog != null) {
					if (_oProgressDialog.isShowing()) {
						_oProgressDialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Builds the poll task: it refreshes the per-licence maps from JWorker's cached vehicle data,
	 * asks the DVR server for online devices, starts info and GPS fetches for each one, and
	 * publishes the sorted rows on the UI thread.
	 */
	Runnable GetOnlineDevice(String SSID, int retry) {
		Runnable task = new Runnable() {
			@Override
			public void run() {

				// Parsed from JWorker's cached vehicle config and positions, without a network
				// request.
				lsData = ListParser.parseEnquiryList(getApplicationContext(), JWorker.lsVehicleCfg,
						null, JWorker.jarrVehiclePos, getActivityName());
				int lsDataSize = lsData.size();

				for (int i = 0; i < lsDataSize; i++) {
					DvrStatusAccList.put(
							lsData.get(i).get("szLicenseNo").toString(),
							lsData.get(i).get("bIsAccOn").toString());
					
					// Defaults to slot 0 when none of the four sensor descriptions mentions
					// DriveRecorderPwd.
					int checkSensor = 0;
					
					// The first of slots 0 to 3 whose text contains DriveRecorderPwd wins.
					if(lsData.get(i).get("lsDevSensor0").toString().contains("DriveRecorderPwd")){
						checkSensor = 0;
					}else if(lsData.get(i).get("lsDevSensor1").toString().contains("DriveRecorderPwd")){
						checkSensor = 1;
					}else if(lsData.get(i).get("lsDevSensor2").toString().contains("DriveRecorderPwd")){
						checkSensor = 2;
					}else if(lsData.get(i).get("lsDevSensor3").toString().contains("DriveRecorderPwd")){
						checkSensor = 3;
					}
					
					
					String isDvrSensor;
					// The chosen slot indexes into the sensor string, e.g. sensor "0100" with slot
					// 1 gives '1', so "true".
					if(lsData.get(i).get("sensor").toString().charAt(checkSensor) == '1'){
						isDvrSensor = "true";
					}else{
						isDvrSensor = "false";
					}
					 
					DvrStatusSenser1List.put(
							lsData.get(i).get("szLicenseNo").toString(),
							isDvrSensor);
					DvrStatusOnlineList.put(
							lsData.get(i).get("szLicenseNo").toString(),
							lsData.get(i).get("bIsServerConnect").toString());
				}
				// Retries only count down while positive, so retry stays at zero or above here.
				if (retry >= 0) {
					isGetOnlineDevice = true;
					Boolean success = false;
					final ArrayList <HashMap <String, String>> newDeviceList = new ArrayList <HashMap <String, String>>();
					try {
						// Drops everything up to and including the first '/'; with no '/', indexOf
						// gives -1 and the whole string is kept.
						String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp
								.indexOf("/") + 1);
						String DvrPort = JWorker.mUserCfg.DvrPort;

						HashMap <String, String> para = new HashMap <String, String>();
						// The request carries a single entry with an empty key and value, as the
						// other calls in this file do.
						para.put("", "");
						JSONObject json = new JSONObject(JWorker.CallWebService("http://" + DvrIp
								+ ":" + DvrPort + "/StandardApiAction_getDeviceOlStatus.action?"
								+ "jsession=" + SSID, para));

						// Success needs result "0" and an "onlines" array; any other reply, or a
						// parse error, falls through to the retry path.
						if (json.has("result")) {
							String isSuccess = json.getString("result");
							if (isSuccess.equals("0")) {
								if (json.has("onlines")) {

									JSONArray DVR = json.getJSONArray("onlines");
									int DVRSize = DVR.length();

									newDeviceList.clear();

									for (int i = 0; i < DVRSize; i++) {
										JSONObject temp = DVR.getJSONObject(i);
										CUtil.logdS("JSON", "JSON : " + temp.getString("vid"));
										HashMap <String, String> tempMap = new HashMap <String, String>();
										tempMap.put("vid", temp.getString("vid"));
										tempMap.put("online", temp.getString("online"));
										// Devices with no ignition entry get no row but still get
										// info and GPS fetches below.
										if (DvrStatusAccList.get(temp.getString("vid")) != null) {
											tempMap.put("bIsAccOn", DvrStatusAccList.get(temp.getString("vid")).toString());
											tempMap.put("sensorDVR", DvrStatusSenser1List.get(temp.getString("vid")).toString());
											tempMap.put("bIsServerConnect", DvrStatusOnlineList.get(temp.getString("vid")).toString());
											newDeviceList.add(tempMap);
										}

										// Each online device starts two threads per poll, each
										// with a budget of 5 retries.
										Thread GetDeviceInfoThread = new Thread(GetDeviceInfo(JWorker.SSID,
												JWorker.DVR_vehicleList.get(temp.getString("vid")), 5));
										GetDeviceInfoThread.start();

										Thread GetDeviceStatusGPSThread = new Thread(
												GetDeviceStatusGPS(JWorker.SSID,
														JWorker.DVR_vehicleList.get(temp
																.getString("vid")), 5));
										GetDeviceStatusGPSThread.start();
									}

									if (newDeviceList != null) {
										// Collections.sort is stable, so sorting by vid first and
										// then by bIsAccOn with the arguments swapped (descending)
										// keeps vid order inside each ignition group.
										Collections.sort(newDeviceList,
												new Comparator <HashMap <String, String>>() {
													@Override
													public int compare(HashMap <String, String> o1,
															HashMap <String, String> o2) {
														return stringCompare(o1.get("vid"),
																o2.get("vid"));
													}
												});

										Collections.sort(newDeviceList,
												new Comparator <HashMap <String, String>>() {
													@Override
													public int compare(HashMap <String, String> o1,
															HashMap <String, String> o2) {
														return stringCompare(o2.get("bIsAccOn"), o1.get("bIsAccOn"));
													}
												});
									}

									success = true;

								}
							}

						}

					} catch (JSONException e) {
						success = false;
						CUtil.logdS("JSON", "Fail : " + e.toString());
					}

					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissSearch();

								// Swapped on the UI thread, where the click listener and adapter
								// read it; a new adapter is built each poll.
								DvrDeviceList = newDeviceList;
								if (DvrDeviceList.size() > 0) {
									mDvrSearchDeviceSpinnerAdapter = new DvrStatusAdapter(DvrStatusActivity.this,
											DvrDeviceList, DvrStatusInfoList, DvrStatusGPSList);
									DvrStatusListView.setAdapter(mDvrSearchDeviceSpinnerAdapter);
									DvrStatusListView.setOnItemClickListener(mDvrSearchDeviceSpinnerOnItemSelected);
									// Restores the row the user had scrolled to before the
									// rebuild.
									DvrStatusListView.setSelection(scrollitem);
								} else {
									// With no rows, a placeholder row shows the no-device text,
									// and a dialog explains it and finishes the activity on click.
									HashMap <String, String> tempMap = new HashMap <String, String>();
									tempMap.put("vid", getString(R.string.noDevice));
									tempMap.put("online", "1");
									tempMap.put("bIsAccOn", "false");
									tempMap.put("sensorDVR", "true");
									tempMap.put("bIsServerConnect", "true");
									DvrDeviceList.add(tempMap);
									mDvrSearchDeviceSpinnerAdapter = new DvrStatusAdapter(DvrStatusActivity.this,
											DvrDeviceList, DvrStatusInfoList, DvrStatusGPSList);
									DvrStatusListView.setAdapter(mDvrSearchDeviceSpinnerAdapter);

									if (message == null) {
										message = createOneButtonDialog(DvrStatusActivity.this,
												getString(R.string.deviceNotAssigned), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														finish();
													}
												});
										message.show();
									} else {
										if (!message.isShowing()) {
											message.show();
										}
									}
								}
							}
						});
					} else {

						// On failure it waits 1 s and retries on a new thread with the same SSID.
						// At zero it requests a new session instead, e.g. a budget of 10 allows 10
						// retries before GetDvrSSID.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (retry <= 0) {
							Thread getDvrStatus = new Thread(JWorker.GetDvrSSID(10));
							getDvrStatus.start();
						} else {
							Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(SSID, retry - 1));
							GetOnlineDeviceThread.start();
						}
					}


					// Cleared once the success update is posted or the retry thread is started;
					// the posted UI update may run after this.
					isGetOnlineDevice = false;
				} else {
					dismissSearch();
				}
			}
		};
		return task;
	}

	/**
	 * Fetches one device's status JSON into DvrStatusInfoList, retrying like GetOnlineDevice.
	 */
	Runnable GetDeviceInfo(String SSID, String mDevIdno, int retry) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (retry >= 0) {
					Boolean success = false;
					try {
						String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp
								.indexOf("/") + 1);
						String DvrPort = JWorker.mUserCfg.DvrPort;

						HashMap <String, String> para = new HashMap <String, String>();
						para.put("", "");
						JSONObject json = new JSONObject(
								JWorker.CallWebService("http://" + DvrIp + ":" + DvrPort
										+ "/StandardApiAction_getLoadDeviceInfo.action?" + "jsession="
										+ SSID + "&devIdno=" + mDevIdno, para, "GET"));

						if (json.has("result")) {
							// Any reply with a result field counts as success, even a non-zero
							// one, so those replies are not retried and store nothing.
							success = true;
							String isSuccess = json.getString("result");

							if (isSuccess.equals("0")) {
								if (json.has("devstaus")) {
									final String devStatus = json.getString("devstaus");
									// The map is written on the UI thread, where the adapter and
									// click listener read it.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DvrStatusInfoList.put(mDevIdno, devStatus);
										}
									});
								}
							}
						}

					} catch (JSONException e) {
						success = false;
						CUtil.logdS("JSON", "Fail : " + e.toString());
					}

					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissSearch();
							}
						});
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (retry <= 0) {
							Thread getDvrStatus = new Thread(JWorker.GetDvrSSID(10));
							getDvrStatus.start();
						} else {
							Thread GetDeviceInfoThread = new Thread(GetDeviceInfo(SSID, mDevIdno, retry - 1));
							GetDeviceInfoThread.start();
						}
					}
				} else {
					dismissSearch();
				}
			}
		};
		return task;
	}

	/**
	 * Fetches one device's status JSON into DvrStatusGPSList, with the same retry and
	 * session-renewal rules as GetDeviceInfo.
	 */
	Runnable GetDeviceStatusGPS(String SSID, String mDevIdno, int retry) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (retry >= 0) {
					Boolean success = false;
					try {
						String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp
								.indexOf("/") + 1);
						String DvrPort = JWorker.mUserCfg.DvrPort;

						HashMap <String, String> para = new HashMap <String, String>();
						para.put("", "");
						JSONObject json = new JSONObject(JWorker.CallWebService("http://" + DvrIp
								+ ":" + DvrPort + "/StandardApiAction_getDeviceStatus.action?"
								+ "jsession=" + SSID + "&devIdno=" + mDevIdno
								+ "&toMap=1&driver=0&language=zh", para, "GET"));

						if (json.has("result")) {
							// As in GetDeviceInfo, any reply with a result counts as success; only
							// a result of "0" with a status field stores data.
							success = true;
							String isSuccess = json.getString("result");

							if (isSuccess.equals("0")) {
								if (json.has("status")) {
									final String gpsStatus = json.getString("status");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DvrStatusGPSList.put(mDevIdno, gpsStatus);
										}
									});
								}
							}
						}

					} catch (JSONException e) {
						success = false;
						CUtil.logdS("JSON", "Fail : " + e.toString());
					}

					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissSearch();
							}
						});
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (retry <= 0) {
							Thread getDvrStatus = new Thread(JWorker.GetDvrSSID(10));
							getDvrStatus.start();
						} else {
							Thread GetDeviceStatusGPSThread = new Thread(GetDeviceStatusGPS(SSID, mDevIdno, retry - 1));
							GetDeviceStatusGPSThread.start();
						}
					}
				} else {
					dismissSearch();
				}
			}
		};
		return task;
	}

	@Override
	protected void setHeader() {

	}

	@Override
	protected void setSubHeader() {

	}

	@Override
	public ActivityName getActivityName() {
		return ActivityName.DvrStatus;
	}

	@Override
	protected void BindFromGroup(){
	}

	@Override
	protected void BindFromFilter(){
	}

	/**
	 * Five false section flags; this page uses none of the base class's sections.
	 */
	@Override
	public DataStruct.PageDefinition getPage() {
		ArrayList <Boolean> lsPageSection = new ArrayList <Boolean>();
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);

		return new DataStruct.PageDefinition(ActivityName.DvrStatus, lsPageSection, false, false);
	}

	@Override
	protected void onSectionUpdate() {

	}

	/**
	 * Returning false means the base class's request path does nothing here; data comes from this
	 * activity's own threads.
	 */
	@Override
	protected boolean RequestWebService() throws Exception {
		return false;
	}

	@Override
	protected void onProgressSucc(int doProcess) {

	}

	@Override
	protected void onProgressFail(int doProcess) {

	}

	@Override
	protected void onProgressExcp(int doProcess) {

	}

	@Override
	public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense,
			Dialog dialog) {

	}

	@Override
	public void OnConfigurationUpdated(int actionFlag) {

	}

	@Override
	public void OnRefreshButtonClicked() {

	}
}
