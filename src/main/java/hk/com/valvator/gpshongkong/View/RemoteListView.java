/*
 * Shows the user's vehicles in a grouped, filterable and searchable list, and lets the user send a
 * remote command to one vehicle's device, then confirms the command by polling that vehicle's
 * status. Loading starts with the GetCommand request. Its device-to-time map feeds the list
 * adapters, and it then requests code 1002, whose success rebinds the list through
 * BindVehicleList, BindFromGroup, BindFromFilter, BindFromSearch and createAdapter, in that order.
 * Tapping a row opens the command dialog. Confirming the dialog stores Command and requests
 * SendCommand, and that request's success starts the h_r poll, which compares one SensorIp
 * character with the value chosen for the command. Request results arrive in onProgressSucc,
 * onProgressFail or onProgressExcp, keyed by request code, and much of the screen state lives in
 * static JWorker and BaseNavigationBar fields.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.DataStruct.EListFilter;
import hk.com.valvator.gpshongkong.Component.DataStruct.EListGroup;
import hk.com.valvator.gpshongkong.Component.DataStruct.EListSearch;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.ListAdapter.DriverAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.ListAdapter.SectionHeaderAdapter;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on BaseNavigationBar's request hooks: it answers RequestWebService for each
 * request code it issues and reacts to the results in the onProgress callbacks.
 */
public class RemoteListView extends BaseNavigationBar {
	private final String szDriving = "szDriving";
	private final int UTC = 28800;

	/**
	 * h runs h_r on the main thread; onDestroy removes any pending h_r so polling stops with the
	 * activity.
	 */
	private Handler h;
	private Runnable h_r;
	private Handler _oTimer = new Handler();
	/**
	 * Dim-screen wake lock held while auto refresh is on and the screen is in the foreground;
	 * acquired in onCreate, onResume and OnConfigurationUpdated, released in onPause or when auto
	 * refresh is turned off.
	 */
	private PowerManager.WakeLock _oWakeLock = null;
	
	private ImageButton btnVehicleSearch;

	/**
	 * Rows grouped by section name for the current listGroup and listFilter; rebuilt by
	 * BindFromGroup and read by the filter step, the search precheck and section clicks.
	 */
	private Map<String, List<Map<String, ?>>> oSectionList = null;
	/**
	 * Rows currently shown, in list order, so a list position indexes straight into it; replaced
	 * on every bind.
	 */
	private List<Map<String, ?>> lsDisplay = null;
	private ListView lvRTVehicle;

	/**
	 * Values for the socket-send request, filled by the message dialog just before
	 * doProcess_SocketSend is requested.
	 */
	private int nSendOptionVid = 0;
	private String szCommand = "00";
	private boolean bAckRequired = false;
	private String szSendMsg = "";
	private int nWaitForAck = 0;
	private int nNumOfRetry = 0;
	/**
	 * Request codes matched in RequestWebService and the onProgress callbacks; they must stay
	 * distinct from 1002 and GeneralService.doProcess_RTPD, which share the onProgressSucc switch,
	 * or the switch will not compile.
	 */
	private final int doProcess_SocketSend = 1003;
	private final int doProcess_SendCommand = 1004;
	private final int doProcess_RealTimePoByVid = 1005;
	private final int doProcess_GetCommand = 1006;
	
	/**
	 * Text sent by SetCommand, built as "<choice>,<delay>" from tempCommand1 and tempCommand2, and
	 * only when the user confirms the command dialog.
	 */
	private String Command = "";
	private String tempCommand1 = ""; 
	private String tempCommand2 = "";
	/**
	 * Which SensorIp character to check, and the value it must have for the sent command to count
	 * as done; set by the command-choice spinner.
	 */
	private int compareSensor = 0;
	private String compareSensorString = "0";
	/**
	 * Device id mapped to server time from the last GetCommand reply, handed to each
	 * VehicleListAdapter. A new map is assigned on each reply, so only adapters built afterwards
	 * see it.
	 */
	private HashMap<String, String> UpdateTime = new HashMap<String, String>();

	/**
	 * requestcount counts the status requests sent in the current poll; requesttimecount counts
	 * one-second ticks since the last request.
	 */
	private int requestcount = 0;
	private int requesttimecount = 0;
	
	/**
	 * Latest RealTimePosDetailByVid reply, read by the doProcess_RealTimePoByVid success branch.
	 */
	private JSONObject RealTimeStatus;
	
	/**
	 * Array from the last GetCommand reply; onProgressSucc turns it into UpdateTime.
	 */
	private JSONArray RealTimeStatusUpdateTime;

	/**
	 * Routes the service's doProcess callback to RequestWebService; the what argument is not used.
	 */
	private GeneralService.WebServiceProcess process = new GeneralService.WebServiceProcess() {
		@Override
		public boolean doProcess(short what) throws Exception {
			return RemoteListView.this.RequestWebService();
		}
	};

	@Override
	public BaseNavigationBar.ActivityName getActivityName() {
		return BaseNavigationBar.ActivityName.RemoteList;
	}

	@Override
	public DataStruct.PageDefinition getPage() {
		// Five section flags for the page definition, all of them enabled.
		List<Boolean> lsPageSection = new ArrayList<Boolean>();
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		return new DataStruct.PageDefinition(ActivityName.RealTimeList,
				lsPageSection, true, true);
	}
	
	/**
	 * Progress dialog shown while a remote command is sent and polled; it is dismissed on success,
	 * on send failure or exception, and when polling gives up.
	 */
	protected ProgressDialog _oProgressDialog1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Marks the user as logged in before anything else runs; onDestroy sets the flag back to
		// false.
		SharePrefAgent.SaveBoolean(getApplicationContext(), "Pref_LogedIn",
				true);
		try {
			super.onCreate(savedInstanceState);

			PowerManager oPowerMgr = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the lock is held;
			// ON_AFTER_RELEASE resets the user-activity timer on release, so the screen does not
			// turn off at once.
			_oWakeLock = oPowerMgr.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "VehicleList");

			setContentView(R.layout.vehiclelistview);

			// recover the memory
			if (JWorker.LoginID.isEmpty() || JWorker.Password.isEmpty()
					|| JWorker.Configuration.CachedCompID.isEmpty()
					|| JWorker.Configuration.CachedUserID.isEmpty()
					|| JWorker.Configuration.CachedPassword.isEmpty()) {
				// If any cached credential is empty, state is rebuilt and code 1001 is requested
				// with the login message.
				MemoryLostHandler(this);
				requestLoadProcess(1001, R.string.UserLogin);
			}

			// Selected Section Name
			JWorker.SelectedSectionName = null;

			TextView txtLoginUserID = (TextView) findViewById(R.id.txtLoginUserID);
			txtLoginUserID.setText("[ " + JWorker.Configuration.CachedUserID + " ]");

			btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
			lvRTVehicle = (ListView) findViewById(R.id.lvRTVehicle);

			// remember the first visible row of the list
			lvRTVehicle
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Stored in JWorker so that createAdapter can restore this row after
							// the list is rebound.
							JWorker.setListPosition(firstVisibleItem);
						}
					});

			
			
			lvRTVehicle.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, final int position,
						long id) {
					try {
						int tempVid = 0;
						String tempDid = "";
						// Cases fall through without break. A Zone list in section-only mode picks
						// the section by position; if that name has no rows, the code leaves
						// section-only mode with the AllVehicle filter and breaks with vehicle id
						// 0, otherwise it drops into Group, which opens the section and returns.
						// Driver rows whose bIsAccOn is not true are ignored. Every other path
						// reads nVehicleID, and reads the device id only for non-Driver groups.
						switch (JWorker.listGroup) {
						case Zone:
							if (JWorker.bIsSectionOnly) {
								JWorker.SelectedSectionName = (String) JWorker.SectionArray[position];
								if (oSectionList
										.get(JWorker.SelectedSectionName) == null) {
									JWorker.bIsSectionOnly = false;
									JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
									break;
								}
							}
						case Group:
							if (JWorker.bIsSectionOnly) {
								JWorker.SelectedSectionName = (String) JWorker.SectionArray[position];

								// no need list, change section
								JWorker.bIsSectionOnly = false;
								JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
								BindFromFilter();
								setHeader();
								updateSubSection();
								return;
							}
						case Driver:
							if (JWorker.listGroup == DataStruct.EListGroup.Driver
									&& !lsDisplay.get(position).get("bIsAccOn")
											.equals(true))
								return; // do not action for unknown driver
						default:
							tempVid = Integer.parseInt(lsDisplay.get(position)
									.get("nVehicleID").toString());
							if (JWorker.listGroup != DataStruct.EListGroup.Driver)
								tempDid = lsDisplay.get(position).get("szDeviceId").toString();
							break;
						}
						// In selection mode a tap toggles the row: contentDescription marks the
						// row as selected under the current group, the background shows the state,
						// and the vehicle id is added to or removed from tempSelectVehicleList.
						if (JWorker.bIsVehicleSelecting) {
							if (v.getContentDescription() == null) {
								JWorker.tempSelectVehicleList.add(tempVid);
								v.setBackgroundColor(Color.WHITE);
								v.setContentDescription(JWorker.listGroup.toString());
							} else if (v.getContentDescription().equals(JWorker.listGroup.toString())) {
								// Integer.valueOf makes this call remove(Object), so the id is
								// removed by value rather than the element at index tempVid being
								// removed.
								JWorker.tempSelectVehicleList.remove(Integer.valueOf(tempVid));
								v.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
								v.setContentDescription(null);
							} else {
								CUtil.loge("unknown description");
							}
						} else {
							if (JWorker.isDriverSection()) {
								JWorker.listFilter = EListFilter.Driving;
							}
							// Stored globally because the SendCommand request reads
							// SelectedDeviceID when it runs.
							JWorker.SelectedVehicleID = tempVid;
							JWorker.SelectedDeviceID = tempDid;
							
							try{
								// Opens the command dialog. Its confirm path sets Command, then
								// this listener shows the progress dialog and requests
								// SendCommand.
								createRemoteDialog2(RemoteListView.this,
									getString(R.string.choosefunction)
											+ "\n\n"
											+ lsDisplay
													.get(position)
													.get("szLicenseNo")
													.toString(),
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
							                	ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
							                	
							                	_oProgressDialog1 = new ProgressDialog(RemoteListView.this);
							                	_oProgressDialog1.setTitle("");
							                	_oProgressDialog1.setMessage(ssmsg);
							                	
							                	_oProgressDialog1.show();
												requestLoadProcess(doProcess_SendCommand);
											}
								}, null).show();
								}catch(Exception ex)
								{
									CUtil.loge("Submit Click: "+ex.getMessage());
								}
						}

					} catch (Exception ex) {
						CUtil.loge("OnListClick: " + ex.getMessage());
					}
				}
			});
			
			// Search is only offered while a vehicle list is showing; in section-only mode a
			// message asks the user to pick a group or zone first.
			btnVehicleSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						
						
						if(JWorker.bIsSectionOnly)
						{
							if(JWorker.isGroupSection())
								ShowNeutralDialog(R.string.TitleNoSelectedGroup, R.string.MsgNoSelectedGroup);
							else
								ShowNeutralDialog(R.string.TitleNoSelectedZone, R.string.MsgNoSelectedZone);
						}
						else
						{
							final Dialog dialog = new Dialog(RemoteListView.this, R.style.PauseDialog);
							dialog.setContentView(R.layout.dialog_vehiclesearch);
							dialog.setTitle(getString(R.string.VehicleSearch));
							dialog.show();
			
							final RadioGroup rgrpSearachOption = (RadioGroup) dialog.findViewById(R.id.rgrpSearachOption);
							final RadioButton rbtnSearchVehicle = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
							final RadioButton rbtnSearchBuilding = (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
							RadioButton rbtnSearchErrCard = (RadioButton) dialog.findViewById(R.id.rbtnSearchErrCard);
							Spinner spnRange = (Spinner) dialog.findViewById(R.id.spnRange);
							final EditText txtVehicleSearchLicense = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
							final Button btnSearchOK = (Button)dialog.findViewById(R.id.btnVehicleSearchOK);
							final Button voiceInput = (Button)dialog.findViewById(R.id.voiceInput);
			
							// OK stays disabled until the text box has input, or until a search
							// option that needs no text is picked.
							btnSearchOK.setEnabled(false);
							rbtnSearchErrCard.setVisibility(JWorker.mUserCfg.hasCardReader ? View.VISIBLE : View.GONE);
							String[] rangeList = getResources().getStringArray(R.array.SearchRange);
							ArrayAdapter range = new ArrayAdapter<String>(RemoteListView.this, R.layout.spinner, rangeList);
							range.setDropDownViewResource(R.layout.spinner_cus);
							spnRange.setAdapter(range);
			
							
								// These widgets are published through static BaseNavigationBar
								// fields so the voice-input result and ClickSearch can reach this
								// dialog; they are set again on OK so they refer to the dialog
								// being confirmed.
								BaseNavigationBar.Building_Spinner= (Spinner) dialog.findViewById(R.id.spnRange);
								BaseNavigationBar.Building_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
								BaseNavigationBar.voiceInput_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
								BaseNavigationBar. voiceInput_text = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
								BaseNavigationBar.Search_dialog = dialog;
			
							rgrpSearachOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									// Text and voice input apply only to vehicle and building
									// searches. For those two options OK needs non-empty text; for
									// any other option OK is enabled.
									txtVehicleSearchLicense.setEnabled(checkedId == rbtnSearchVehicle.getId() || checkedId == rbtnSearchBuilding.getId());
									voiceInput.setEnabled(checkedId == rbtnSearchVehicle.getId() || checkedId == rbtnSearchBuilding.getId());
			
									if (checkedId == rbtnSearchVehicle.getId() || checkedId == rbtnSearchBuilding.getId()) {
										String temptxtSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
										btnSearchOK.setEnabled(!(temptxtSearchLicenseNo.equals("") || temptxtSearchLicenseNo == null || temptxtSearchLicenseNo.length() < 1));
									} else {
										btnSearchOK.setEnabled(true);
									}
								}
							});
			
							txtVehicleSearchLicense.addTextChangedListener(new TextWatcher() {
								@Override
								public void afterTextChanged(Editable s) {
									// Any text enables OK, whichever option is checked.
									btnSearchOK.setEnabled(s.length() > 0);
								}
			
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
								}
			
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
			
								}
							});
							
							voiceInput.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startVoiceRecognitionActivity();
								}
							});
			
							btnSearchOK.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									BaseNavigationBar.Building_Spinner= (Spinner) dialog.findViewById(R.id.spnRange);
									BaseNavigationBar.Building_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
									BaseNavigationBar.voiceInput_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
									BaseNavigationBar. voiceInput_text = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
									BaseNavigationBar.Search_dialog = dialog;
									ClickSearch(rbtnSearchVehicle, txtVehicleSearchLicense, dialog);
								}
							});
							
			
						}
					} catch (Exception ex) {
						CUtil.loge("Search VehicleDialog: " + ex.getMessage());
					}
				}
			});
		
			

			// First load: GetCommand runs, then on its success code 1002 reloads the list.
			requestLoadProcess(doProcess_GetCommand, R.string.LoadingVehicle);
			
			// polls the vehicle status once per second until the command takes effect or retries run out
			h = new Handler();
			h_r = new Runnable() {
			 
			 public void run() {
			 
				 // Worked timing: the poll starts 1 s after SendCommand succeeds, and each tick
				 // reposts itself after one second. A status request goes out when
				 // requesttimecount reaches 10, which happens on ticks 11, 22 and so on up to 66.
				 // After the sixth request requestcount is 6, so tick 67 dismisses the progress
				 // dialog, shows the failure message and stops reposting.
				 if(requestcount > 5)	
				{
					if(_oProgressDialog1!=null)
					{
						_oProgressDialog1.dismiss();
					}
					
					View.OnClickListener positive = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							h.removeCallbacks(h_r);
						}
					
				
					};
					
					CUtil.createNeutralDialog(RemoteListView.this, getString(R.string.msg_commandfail), positive).show();
					
					requestcount = 0;
					requesttimecount = 0;
					
				}
				
				else{

					if(requesttimecount > 9)
					{
						requestLoadProcess(doProcess_RealTimePoByVid);
						
						requesttimecount = 0;
						requestcount++;
					}
					
					else
						requesttimecount++;
					h.postDelayed(this, 1000);
					
				}
			 
			 }
			};
				
			// The wake lock is taken only when auto refresh is enabled in the saved configuration.
			if (JWorker.Configuration.AutoRefresh) {
				if (_oWakeLock != null && !_oWakeLock.isHeld()) {
					_oWakeLock.acquire();
				}
			}
			
			ToggleButton btnGeneralTool = (ToggleButton) findViewById(R.id.btnGeneralTool);
			btnGeneralTool.setBackgroundResource(R.drawable.btnmenutoolfocused);

		} catch (Exception ex) {
			CUtil.loge("List-C: " + ex.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// The base class handles back first. Otherwise back unwinds one layer at a time: first an
		// active search, then vehicle selection mode, then an opened group or zone (returning to
		// its section list), and only after those does it close the activity.
		if (!super.onBaseBackPressed()) {
			if (JWorker.listSearch != EListSearch.Empty) {
				JWorker.setListPosition(0);
				JWorker.listSearch = EListSearch.Empty;
				JWorker.szSearchLicenseNo = "";
				BindFromFilter(oSectionList);
				setHeader();
			} else if (JWorker.bIsVehicleSelecting) {
				JWorker.setListPosition(0);
				JWorker.bIsVehicleSelecting = false;
				JWorker.tempSelectVehicleList = null;
				setHeader();
				updateMainSection();
				BindVehicleList();
			} else if (JWorker.isGroupSection() || JWorker.isZoneSection()) {
				if (!JWorker.bIsSectionOnly) {
					JWorker.setListPosition(0);
					JWorker.bIsSectionOnly = true;
					updateSubSection();
					setHeader();
					BindFromFilter(oSectionList);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		CUtil.logi("List onRestart");
		// bIsDirectQuit ends the session: JWorker is stopped and the activity closes instead of
		// reloading.
		if (JWorker.bIsDirectQuit) {
			JWorker.Stop(this);
			finish();
		} else {
			// Unless the user is returning from a user switch on the map, the list is regrouped
			// and rebuilt from the stored vehicle data.
			if (!JWorker.bIsSwitchUserFromMap) {
				try {
					adjustGroupFilter();
					BindVehicleList();
					updateMainSection();
					setHeader();
				} catch (Exception ex) {
					CUtil.loge("List onRestart: " + ex.getMessage());
				}
			}
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		CUtil.logi("List onResume");

		if (JWorker.Configuration.AutoRefresh && _oWakeLock != null
				&& !_oWakeLock.isHeld()) {
			_oWakeLock.acquire();
			 CUtil.logd("wakeLock: " + _oWakeLock.isHeld());
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		CUtil.logi("MMT", "List onPause");
		if (_oWakeLock.isHeld()) {
			_oWakeLock.release();
			 CUtil.logd("wakeLock: " + _oWakeLock.isHeld());
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SharePrefAgent.SaveBoolean(getApplicationContext(), "Pref_LogedIn",
				false);
		JWorker.SaveConfiguration(this);
		// Stops the status poll so h_r cannot run against a destroyed activity.
		if (h != null)
			h.removeCallbacks(h_r);
		super.onDestroy();
		CUtil.logi("MMT", "List onDestroy");
		// Unbinds from GeneralService and stops it after the base teardown.
		doUnbindMessenegerConnection();
		this.stopService(new Intent(this, GeneralService.class));
	}

	@Override
	protected void setHeader() {
		super.setHeader(R.id.txtSectionHeader);
	}

	@SuppressWarnings("unchecked")
	private void BindVehicleList() {
		try {
			// When no vehicle data has been loaded, nothing is rebound and the current list stays
			// as it is.
			JSONArray oVehiclePosArr = JWorker.jarrVehiclePos;
			if (oVehiclePosArr == null) {
				CUtil.loge("oVehiclePosArr == null");
			} else {
				TextView oCtlUpdateDT = (TextView) findViewById(R.id.CtlUpdateDT);
				// Stamps the current time when no update time exists yet, so the label never shows
				// an empty time.
				if (JWorker._oLastUpdateDT == null)
					JWorker._oLastUpdateDT = new Date();
				oCtlUpdateDT.setText(String.format("%s %s", getResources()
						.getString(R.string.LastUpdate),
						CUtil.TimeFormatter.format(JWorker._oLastUpdateDT)));

				// Parses the raw array into row maps kept in JWorker.lsData, which BindFromGroup()
				// later rebinds from without parsing again.
				JWorker.lsData = ListParser.parseVehicleList(
						getApplicationContext(), JWorker.jarrVehiclePos);
				BindFromGroup(JWorker.lsData);
			}
		} catch (Exception ex) {
			CUtil.loge("BindResultList: " + ex.getMessage());
		}
	}

	private void BindFromGroup(List<Map<String, ?>> lsData) {
		// Grouping uses the current listGroup and listFilter, so a change to either needs a
		// regroup through this method.
		oSectionList = ListParser.GroupBy(lsData, JWorker.listGroup, JWorker.listFilter);
		BindFromFilter(oSectionList);
	}

	private void BindFromFilter(Map<String, List<Map<String, ?>>> oSectionList) {
		// Filter picks the rows for the current section or filter. They are then copied into a new
		// list, so later steps reassign lsDisplay without touching the list Filter returned; the
		// row maps themselves stay shared.
		lsDisplay = ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter);
        List<Map<String, ?>> tempDisplayList = new ArrayList();

        int lenght = lsDisplay.size();
        for(int i = 0 ; i < lenght ; i++)
        {
        	tempDisplayList.add(lsDisplay.get(i));
        }
        lsDisplay = tempDisplayList;
        
		this.BindFromSearch();
	}

	private void BindFromSearch() {
		// A building search passes the chosen building's LAT and LON, with RadiusOfSearch, to
		// ListParser.pointAndRange; selectBuilding indexes BuildingResult, and both are set when a
		// building is picked in createListViewDialog. Any other search mode, including Empty, goes
		// through ListParser.Search with the stored licence text.
		if (JWorker.listSearch == DataStruct.EListSearch.Building) {

			Double lat = Double.parseDouble(BuildingResult.get(selectBuilding)
					.get("LAT").toString());
			Double lng = Double.parseDouble(BuildingResult.get(selectBuilding)
					.get("LON").toString());
			lsDisplay = ListParser.pointAndRange(getApplicationContext(),
					lsDisplay, lat, lng, RadiusOfSearch);
		} else {
			lsDisplay = ListParser.Search(getApplicationContext(), lsDisplay,
					JWorker.listSearch, JWorker.szSearchLicenseNo);
		}
		createAdapter(lsDisplay);
	}

	public void createAdapter(List<Map<String, ?>> lsDisplay) {
		// An empty list (as from createBlankAdapter) still takes the normal path below, and that
		// resets the saved position to 0.
		if (lsDisplay == null) {
			createBlankAdapter();
		} else {
			switch (JWorker.listGroup) {

			// Zone and Group lists show section headers while only sections are listed; once a
			// section is open they fall through to the vehicle adapter.
			case Zone:
			case Group:
				if (JWorker.bIsSectionOnly) {
					SectionHeaderAdapter oSecAdapter = new SectionHeaderAdapter(getApplicationContext(), lsDisplay);
					lvRTVehicle.setAdapter(oSecAdapter);
					break;
				}
				// a selected section lists its vehicles
			case AllVehicle:
			case Selected:

				// UpdateTime is passed as it is at this moment; the next GetCommand reply replaces
				// the field, which is why a rebind follows that reply.
				VehicleListAdapter oAdapter = new VehicleListAdapter(getApplicationContext(), false, mAdapterListener, UpdateTime, true);

				int nListItemLayoutID = R.layout.listitem_vehicle;
				// The keys in szColArr map one-to-one, in order, to the view ids below, so the two
				// arrays must keep the same length and order.
				String[] szColArr = new String[] { "szLicenseNo", "szLocation",
						"szAccOn", "szZoneName", "szDriverName",
						"szLicenseNo2" };
				oAdapter.addSection(
						"",
						new SimpleAdapter(this, lsDisplay, nListItemLayoutID, szColArr,
								new int[] { R.id.CtlLicenseNo, R.id.CtlLocation, R.id.txtAccOn,
										R.id.CtlZone, R.id.txtDriverName, R.id.CtlLicenseNo2 }));
				lvRTVehicle.setAdapter(oAdapter);
				break;

			case Driver:
				DriverAdapter oDriverAdapter = new DriverAdapter(getApplicationContext(), lsDisplay, mAdapterListener);
				lvRTVehicle.setAdapter(oDriverAdapter);
				break;

			default:
				CUtil.loge("createAdapter: default");
				break;

			}

			// Restores the remembered first visible row. If the new list is shorter, the saved
			// position resets to 0; for example, position 12 with 5 rows gives 0.
			if (JWorker.nListPosition < lsDisplay.size()) {
				lvRTVehicle.setSelection(JWorker.nListPosition);
			} else {
				JWorker.nListPosition = 0;
			}
		}
	}

	@Override
	protected void createBlankAdapter() {
		createAdapter(new ArrayList<Map<String, ?>>());
	}

	/**
	 * Row callbacks for the vehicle and driver adapters; onImgAccClick opens the send-option
	 * dialog for that row's licence, driver and phone number.
	 */
	public VehicleListAdapter.AdapterListener mAdapterListener = new VehicleListAdapter.AdapterListener() {

		@Override
		public void onSysAdminFunctionClick(Map<String, ?> map, String Lic,
				int position) {
		}

		@Override
		public void onScroll(int position) {
			CUtil.logd("position: " + position);
		}

		@Override
		public void onImgAccClick(String DialogLicense, String szDriverName, String szPhoneNumber) {
			createSendOptionDialog(DialogLicense, szDriverName, szPhoneNumber);
		}
	};

	@Override
	protected void BindFromGroup() {
		BindFromGroup(JWorker.lsData);
	}

	@Override
	protected void BindFromFilter() {
		BindFromFilter(oSectionList);
	}

	/**
	 * Refresh repeats the first-load chain: GetCommand, then code 1002.
	 */
	@Override
	public void OnRefreshButtonClicked() {
		requestLoadProcess(doProcess_GetCommand, R.string.LoadingVehicle);
	}

	@Override
	public void OnConfigurationUpdated(int actionFlag) {
		try {
			// A settings change rebinds from the stored data, then acquires or releases the wake
			// lock to match AutoRefresh.
			BindVehicleList();

			if (JWorker.Configuration.AutoRefresh) {
				if (_oWakeLock != null && !_oWakeLock.isHeld()) {
					_oWakeLock.acquire();
				}
			} else {
				if (_oWakeLock.isHeld()) {
					_oWakeLock.release();
				}
			}
		} catch (Exception e) {
			CUtil.loge("List-OnUpdateSetting");
		}
	}

	@Override
	protected boolean RequestWebService() throws Exception {
		CUtil.logi("VehiclList RequestWebService");
		// Dispatches on the inherited doProcess code; each branch's boolean is the success flag
		// for that request.
		if (doProcess == doProcess_SocketSend) {
			return JWorker.WebService.SocketSend(nSendOptionVid, szCommand,
					bAckRequired, szSendMsg, nWaitForAck, nNumOfRetry);
		} else if (doProcess == doProcess_SendCommand) {		
			// Sends the command built in the dialog to the device id stored when the row was
			// tapped.
			return JWorker.WebService.SetCommand(JWorker.SelectedDeviceID, Command);
		} else if (doProcess == doProcess_GetCommand) {
			// GetCommand is called with an empty argument, and only its GetCommandResult array is
			// kept; a missing key throws JSONException rather than yielding null.
			RealTimeStatusUpdateTime = JWorker.WebService.GetCommand("").getJSONArray("GetCommandResult");
			
			return RealTimeStatusUpdateTime != null;			
		} else if (doProcess == doProcess_RealTimePoByVid) {	
			// The whole reply is kept here and checked in onProgressSucc.
			RealTimeStatus = JWorker.WebService.RealTimePosDetailByVid(JWorker.SelectedVehicleID);
 						
			return RealTimeStatus != null; 
		} else {
			CUtil.loge("wrong doProcess: " + doProcess);
			return false;
		}
	}

	@Override
	protected void onProgressSucc(int doProcess_result) {
		switch (doProcess_result) {
		// Both list-reload codes end in a full rebind from JWorker.jarrVehiclePos.
		case 1002:
		case GeneralService.doProcess_RTPD:
			BindVehicleList();
			break;
		case doProcess_SocketSend:
			Toast.makeText(getApplicationContext(), R.string.MsgSendSucc,
					Toast.LENGTH_SHORT).show();
			break;
		case doProcess_SendCommand:
			// start polling the vehicle status, its poll count from 0
			requestcount = 0;
			requesttimecount = 0;
			// Removing any pending h_r first keeps a single poll chain, even if a command is sent
			// again while a poll is running.
			h.removeCallbacks(h_r);
			h.postDelayed(h_r, 1000);
			
			break;
			
		case doProcess_RealTimePoByVid:
				 
			if(RealTimeStatus!=null)
			{
				try {
					//get detail string and compare with the command
					String tempArray = RealTimeStatus
							.getJSONArray("RealTimePosDetailResult")
							.getJSONObject(0).getString("SensorIp");
					
					// Checks a single SensorIp character. For example, choice position 3 sets
					// index 1 and value "1", so a SensorIp starting "01" matches. A mismatch does
					// nothing here and the poll keeps running; a match stops the poll and closes
					// the progress dialog.
					if (tempArray.substring(compareSensor, compareSensor + 1).equals(compareSensorString)) {
						
						View.OnClickListener positive = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// OK on the success message reloads the list with fresh device
								// times.
								requestLoadProcess(doProcess_GetCommand, R.string.LoadingVehicle);
							}
						
					
						};
						
						CUtil.createNeutralDialog(RemoteListView.this, getString(R.string.msg_commandsuccess), positive).show();
						
						h.removeCallbacks(h_r);
						
						if(_oProgressDialog1!=null)
						{
							_oProgressDialog1.dismiss();
						}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			break;
		case doProcess_GetCommand:
			
			// Builds a fresh DevID-to-SvrDtTm map. An entry with a missing key is skipped on its
			// own, and a repeated DevID keeps the later time.
			int lenght = RealTimeStatusUpdateTime.length();
			UpdateTime = new HashMap<String, String>();
			for (int i = 0; i < lenght; i++) {
				try {
					JSONObject temp = RealTimeStatusUpdateTime.getJSONObject(i);
					UpdateTime.put(temp.getString("DevID"),
							temp.getString("SvrDtTm"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Then reloads the list, so the new map reaches a newly built adapter.
			requestLoadProcess(1002, R.string.LoadingVehicle);
			break;
		default:
			CUtil.loge("unknown doProcess: " + doProcess);
		}
	}

	@Override
	protected void onProgressFail(int doProcess_done) {
		// Failure feedback per request: SendCommand also closes the progress dialog that was
		// opened before the request, and every other code except SocketSend gets the generic
		// no-data message.
		if (doProcess_done == doProcess_SocketSend) {
			Toast.makeText(getApplicationContext(), R.string.ErrMsgNotSend,
					Toast.LENGTH_SHORT).show();
		} else if (doProcess_done == doProcess_SendCommand) {
			_oProgressDialog1.dismiss();
			Toast.makeText(getApplicationContext(), R.string.msg_commandfail,
					Toast.LENGTH_SHORT).show();
		} else{
			Toast.makeText(getApplicationContext(), R.string.ErrNoData,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onProgressExcp(int doProcess_done) {
		// Same handling for exceptions: only SendCommand has a progress dialog of its own to close
		// here.
		if (doProcess_done == doProcess_SendCommand)
			_oProgressDialog1.dismiss();
		Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSectionUpdate() {
		this.BindFromGroup();
	}

	@Override
	protected void HTTPMsgDialog(String DialogLicense) {
		try {
			// The vehicle id for this licence is kept for the socket-send request.
			nSendOptionVid = getVehicleID(DialogLicense);
			final Dialog dialog = new Dialog(this, R.style.PauseDialog);
			dialog.setContentView(R.layout.dialog_sendmessage);
			dialog.setTitle(getString(R.string.SendMsgTitle));

			TextView lblVehicleLicense = (TextView) dialog
					.findViewById(R.id.lblVehicleLicense);
			final Spinner sprMsgCommand = (Spinner) dialog
					.findViewById(R.id.sprMsgCommand);
			final CheckBox chbAckRequired = (CheckBox) dialog
					.findViewById(R.id.chbAckRequired);
			final Spinner sprWaitForAck = (Spinner) dialog
					.findViewById(R.id.sprWaitForAck);
			final Spinner sprNumOfRetry = (Spinner) dialog
					.findViewById(R.id.sprNumOfRetry);
			final AutoCompleteTextView txtMsgSendContent = (AutoCompleteTextView) dialog
					.findViewById(R.id.txtMsgSendContent);
			Button btnMsgSendOK = (Button) dialog.findViewById(R.id.btnMsgSendOK);

			try {
				// Defaults are wait and retry spinners at positions 3 and 5, with acknowledgement
				// on; a spinner with too few items makes the selection throw, and that is caught
				// and logged.
				sprWaitForAck.setSelection(3);
				sprNumOfRetry.setSelection(5);
				chbAckRequired.setChecked(true);
			} catch (Exception ex) {
				CUtil.loge("SetSelection: " + ex.getMessage());
			}

			String[] szszMsgSample = getResources().getStringArray(
					R.array.MsgSample);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.listitem_simpleblack,
					szszMsgSample);
			txtMsgSendContent.setAdapter(adapter);

			lblVehicleLicense.setText(DialogLicense);

			dialog.show();

			btnMsgSendOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (txtMsgSendContent.getText() == null
							|| txtMsgSendContent.getText().length() == 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.ErrNoInput),
								Toast.LENGTH_SHORT).show();
					} else {
						// The command code is the message spinner position padded to two digits;
						// for example, position 3 gives "03" and position 12 gives "12".
						szCommand = String.valueOf(sprMsgCommand
								.getSelectedItemPosition());
						if (szCommand.length() < 2)
							szCommand = "0" + szCommand;
						// Wait and retry spinner items must be plain integers, because they are
						// parsed directly.
						nWaitForAck = Integer.parseInt(sprWaitForAck
								.getSelectedItem().toString());
						nNumOfRetry = Integer.parseInt(sprNumOfRetry
								.getSelectedItem().toString());
						bAckRequired = chbAckRequired.isChecked();
						szSendMsg = txtMsgSendContent.getText().toString();
						requestLoadProcess(doProcess_SocketSend,
								R.string.SendingMsg);
					}
				}
			});

		} catch (Exception ex) {
			CUtil.loge("Search VehicleDialog: " + ex.getMessage());
		}
	}

	@Override
	public void ClickSearch(RadioButton rbtnSearchVehicle,
			EditText txtVehicleSearchLicense, Dialog dialog) {
		EListSearch etempSearch;
		Context context = getApplicationContext();

		// The building option takes precedence over the others; with neither building nor vehicle
		// checked, the search is CardErr.
		if (Building_radioButton.isChecked()) {
			etempSearch = EListSearch.Building;
		} else if (rbtnSearchVehicle.isChecked()) {
			etempSearch = EListSearch.LicNo;
		} else {
			etempSearch = EListSearch.CardErr;
		}

		// A vehicle search needs text, which becomes the stored licence search string; empty input
		// shows the no-result dialog and a toast and stops the search.
		if (rbtnSearchVehicle.isChecked()) {
			if (txtVehicleSearchLicense.getText() == null
					|| txtVehicleSearchLicense.getText().length() == 0) {
				Dialog popup = NoResult();
				popup.show();
				Toast.makeText(context, getString(R.string.ErrNoInput), Toast.LENGTH_SHORT).show();
				return;
			} else {
				JWorker.szSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
			}
		}

		if (Building_radioButton.isChecked()) {
			if (txtVehicleSearchLicense.getText() == null
					|| txtVehicleSearchLicense.getText().length() == 0) {
				Dialog popup = NoResult();
				popup.show();
				
				Toast.makeText(context, getString(R.string.ErrNoInput),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				BuildingName = txtVehicleSearchLicense.getText()
						.toString();
				// the range item ends with a one-character unit
				String a = (String) Building_Spinner
						.getSelectedItem();
				// Example: an item of "500" followed by one unit character parses to 500. This
				// radius is committed only when a building is picked.
				tempRadiusOfSearch = Integer.parseInt(a.substring(0,
						a.length() - 1));
				// The building lookup runs off the main thread, and the result list dialog opens
				// from onPostExecute.
				new SearchBuilding().execute("");

			}
		} else {
			// Licence and card-error searches are checked first against the grouped rows; only a
			// match sets listSearch, closes the dialog and rebinds. A card-error search passes the
			// licence text left from any earlier search.
			if (ListParser.checkSearch(getApplicationContext(), oSectionList, JWorker.listGroup, JWorker.listFilter, etempSearch, JWorker.szSearchLicenseNo)) {
				JWorker.listSearch = etempSearch;
				CUtil.hideSoftKeyBoard(context, txtVehicleSearchLicense);
				setHeader();
				dialog.dismiss();
				BindFromFilter();
				// A single matching row is opened straight away, as if it had been tapped.
				if(lsDisplay.size() == 1)
				{
					autoClickItem();
				}
			} else {
				Dialog popup = NoResult();
				popup.show();
				Toast.makeText(context,
						getString(R.string.NoMatchedResult),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the no-match popup without showing it; its button just closes it.
	 */
	public Dialog NoResult() {

		final Dialog popup = new Dialog(RemoteListView.this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult));
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	
	
	/**
	 * Same popup with "_1" added to its title; NoResult2 adds "_2".
	 */
	public Dialog NoResult1() {

		final Dialog popup = new Dialog(RemoteListView.this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult) + "_1");
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	
	public Dialog NoResult2() {

		final Dialog popup = new Dialog(RemoteListView.this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult) + "_2");
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	/**
	 * Acts like a tap on row 0, with the same fall-through over listGroup, but in normal mode it
	 * opens RealTimeTrackingActivity instead of the command dialog. In selection mode only the
	 * section state can change.
	 */
	public void autoClickItem() {
		try {
			int position = 0;
			int tempVid = 0;
			String tempDid = "";
			switch (JWorker.listGroup) {
			case Zone:
				if (JWorker.bIsSectionOnly) {
					JWorker.SelectedSectionName = JWorker.SectionArray[position];
					if (oSectionList.get(JWorker.SelectedSectionName) == null) {
						JWorker.bIsSectionOnly = false;
						JWorker.listFilter = EListFilter.AllVehicle;
						break;
					}
				}
			case Group:
				if (JWorker.bIsSectionOnly) {
					JWorker.SelectedSectionName = JWorker.SectionArray[position];

					// no need list, change section
					JWorker.bIsSectionOnly = false;
					JWorker.listFilter = EListFilter.AllVehicle;
					BindFromFilter();
					setHeader();
					updateSubSection();
					return;
				}
			case Driver:
				if (JWorker.listGroup == EListGroup.Driver
						&& !lsDisplay.get(position).get("bIsAccOn")
								.equals(true))
					return; // do not action for unknown driver
			default:
				tempVid = Integer.parseInt(lsDisplay.get(position)
						.get("nVehicleID").toString());
				if (JWorker.listGroup != EListGroup.Driver)
					tempDid = lsDisplay.get(position).get("szDeviceId")
							.toString();
				break;
			}
			if (!JWorker.bIsVehicleSelecting) {
				if (JWorker.isDriverSection()) {
					JWorker.listFilter = EListFilter.Driving;
				}
				JWorker.SelectedVehicleID = tempVid;
				JWorker.SelectedDeviceID = tempDid;
				startActivity(new Intent(getApplicationContext(),
						RealTimeTrackingActivity.class));
				
			}

		} catch (Exception ex) {
			CUtil.loge("OnListClick: " + ex.getMessage());
		}
	}

	/**
	 * Lists BuildingResult by Chinese and English name; picking a building tests the radius
	 * against the filtered rows before the search is committed.
	 */
	public Dialog createListViewDialog(Context ActivityThisContext,
			String title) {
		Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext,
				android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_building);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		final String[] formate = { "BdNameChi", "BdNameEng" };
		ListView BuildingListView = (ListView) dialog
				.findViewById(R.id.listView);
		SimpleAdapter List1 = new SimpleAdapter(
				this,
				BuildingResult,
				R.layout.list,
				formate,
				new int[] { R.id.textView4, R.id.textView5 });
		BuildingListView.setAdapter(List1);

		BuildingListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Double lat = Double
								.parseDouble(BuildingResult.get(position)
										.get("LAT").toString());
						Double lng = Double
								.parseDouble(BuildingResult.get(position)
										.get("LON").toString());
						// Tests the filtered rows before any search is applied, so a previous
						// search does not hide vehicles near the new building.
						boolean isResuilt = ListParser.tempPointAndRange(
								RemoteListView.this.getApplicationContext(),
								ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter),
								lat, lng, tempRadiusOfSearch);
						if (isResuilt) {
							try {
								// On a match, commits the building search, copies the point,
								// radius, index and results into VehicleListFragment's static
								// fields, rebinds, and opens the first row when any row is listed.
								JWorker.listSearch = EListSearch.Building;
								selectBuilding = position;
								RadiusOfSearch = tempRadiusOfSearch;
								VehicleListFragment.SearchLat = Double
										.parseDouble(BuildingResult.get(
												selectBuilding).get("LAT")
												.toString());
								VehicleListFragment.SearchLng = Double
										.parseDouble(BuildingResult.get(
												selectBuilding).get("LON")
												.toString());

								VehicleListFragment.RadiusOfSearch = RadiusOfSearch;
								VehicleListFragment.selectBuilding = selectBuilding;
								VehicleListFragment.BuildingResult = BuildingResult;
								
								BindFromGroup();
								if(lsDisplay.size() >= 1)
								{
									autoClickItem();
								}
								
							} catch (Exception e) {
								Log.d("ErrorResult", "ErrorResult : "
										+ e.toString());
							}

						} else {

							try {

								// With no match, the building search is committed anyway, so the
								// list rebinds to the empty result before the no-result popup
								// shows.
								JWorker.listSearch = EListSearch.Building;
								selectBuilding = position;
								RadiusOfSearch = tempRadiusOfSearch;
								VehicleListFragment.BuildingResult = BuildingResult;
								BindFromGroup();
								
								Dialog popup = NoResult();
						
								popup.show();
								
							} catch (Exception e) {
								Log.d("ErrorResult", "ErrorResult : "
										+ e.toString());
							}

						}
						// Whichever branch ran, both the building list and the search dialog
						// close; Search_dialog is the dialog stored when the search was opened.
						dialog.dismiss();
						Search_dialog.dismiss();
					}
				});

		return dialog;
	}

	@Override
	protected void setSubHeader() {

	}
	
	/**
	 * Three-button variant: each button runs its listener when that listener is not null, then
	 * dismisses; back and outside touches cannot cancel the dialog.
	 */
	public Dialog createRemoteDialog(Context ActivityThisContext,
			String message, String button1title, String button2title, OnClickListener positiveButtonClicked1, OnClickListener positiveButtonClicked2, OnClickListener negativeButtonClicked) {

		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_remote);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		((TextView) dialog.findViewById(R.id.lblRemoteMessage)).setText(message);
		
		Button function1 = (Button)dialog.findViewById(R.id.btnRemotePositive1);
		function1.setText(button1title);
		function1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveButtonClicked1 != null) {
					positiveButtonClicked1.onClick(v);
				}
				dialog.dismiss();
			}
		});
		
		Button function2 = (Button)dialog.findViewById(R.id.btnRemotePositive2);
		function2.setText(button2title);
		dialog.findViewById(R.id.btnRemotePositive2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClicked2 != null) {
							positiveButtonClicked2.onClick(v);
						}
						dialog.dismiss();
					}
				});
		
		dialog.findViewById(R.id.btnRemoteNegative).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClicked != null) {
							negativeButtonClicked.onClick(v);
						}
						dialog.dismiss();
					}
		});

		return dialog;
	}

	/**
	 * Command dialog: one spinner picks the command and sets the SensorIp check, the other picks a
	 * delay. Confirm asks yes or no, and only yes builds Command and calls the positive listener;
	 * Cancel runs the negative listener. Both command parts are reset each time the dialog opens.
	 */
	public Dialog createRemoteDialog2(Context ActivityThisContext, final String message,
			OnClickListener positiveButtonClicked, OnClickListener negativeButtonClicked) {

		final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_remote2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		((TextView) dialog.findViewById(R.id.lblRemote2Message)).setText(message);
		
		// Delay values by position in the commanddelay spinner; the spinner and this array must
		// have the same number of items in the same order, because the position indexes this array
		// directly.
		final String[] commandPart2 = { "0", "1", "2", "3", "5", "10", "15", "20", "30", "40", "50", "60", "120", "180", "240" };
		tempCommand1 = "";
		tempCommand2 = "";
		
		final Spinner remoteSpinner1 = (Spinner) dialog.findViewById(R.id.remoteSpinner1);
		ArrayAdapter remoteAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner, getResources().getStringArray(R.array.commandchoice));
		remoteAdapter1.setDropDownViewResource(R.layout.spinner_cus);
		remoteSpinner1.setAdapter(remoteAdapter1);
		remoteSpinner1.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// sensor bit index and expected value that confirm the chosen command
				if(position == 0){
					compareSensor = 0;
					compareSensorString = "0";
				}else if(position == 1){
					compareSensor = 0;
					compareSensorString = "1";
				}else if(position == 2){
					compareSensor = 1;
					compareSensorString = "0";
				}else if(position == 3){
					compareSensor = 1;
					compareSensorString = "1";
				} 
				
				// Positions past 3 leave the previous sensor check in place.
				tempCommand1 = remoteSpinner1.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		final Spinner remoteSpinner2 = (Spinner) dialog.findViewById(R.id.remoteSpinner2);
		ArrayAdapter remoteAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner, getResources().getStringArray(R.array.commanddelay));
		remoteAdapter2.setDropDownViewResource(R.layout.spinner_cus);
		remoteSpinner2.setAdapter(remoteAdapter2);
		remoteSpinner2.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				tempCommand2 = commandPart2[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		dialog.findViewById(R.id.btnRemote2Positive).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm opens a yes/no dialog first, and the command dialog stays open
						// until yes is pressed.
						createYesNoDialog(ActivityThisContext, getString(R.string.msg_commandsend), new OnClickListener() { 
							@Override
							public void onClick(View v) {
								// Built from the latest spinner picks; for example, choice text C
								// with delay position 4 gives "C,5".
								Command = tempCommand1 + "," + tempCommand2;
								if (positiveButtonClicked != null) {
									positiveButtonClicked.onClick(v);
								}
								dialog.dismiss();
							}
						}).show();
						
					}
				});
		
		dialog.findViewById(R.id.btnRemote2Negative).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClicked != null) {
							negativeButtonClicked.onClick(v);
						}
						dialog.dismiss();
					}
		});

		return dialog;
	}
	
	/**
	 * Looks up buildings by name on a worker thread and returns the result count as a string.
	 */
	class SearchBuilding extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			// This uses the shared inherited _oProgressDialog, not _oProgressDialog1.
			SpannableString ssmsg = new SpannableString(getResources()
					.getString(R.string.Loading));
			ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
			_oProgressDialog = new ProgressDialog(RemoteListView.this);
			_oProgressDialog.setTitle("");
			_oProgressDialog.setMessage(ssmsg);
			
			_oProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... L_NO) {
			Integer length = 0;
			try {
				String location;
				 
					// The region code for the lookup follows AppCfg.isHongKong.
					if (AppCfg.isHongKong) {
						location = "HK";
					} else {
						location = "MACAU";
					}
				 
				// Credentials are sent as user@company, together with the cached password.
				JSONObject vec_cfg = JWorker.WebService.SearchBulidingByLocation(
						JWorker.Configuration.CachedUserID+"@"+JWorker.Configuration.CachedCompID, JWorker.Configuration.CachedPassword, BaseNavigationBar.BuildingName,location);

				if (vec_cfg != null) {
					try {

						// BuildingResult is replaced only when the service answers. Otherwise it
						// keeps the previous search's entries. An active building filter is
						// dropped, as its index would point into the new list.
						if (JWorker.listSearch == EListSearch.Building)
							JWorker.listSearch = EListSearch.Empty;
						BuildingResult = new ArrayList<>();
						// Each building keeps seven string fields; LAT and LON are parsed to
						// doubles later, when a building is picked.
						JSONArray vec_cfg_list = vec_cfg.getJSONArray("GtBuildingLoc");
						length = vec_cfg_list.length();
						for (int i = 0; i < length; i++) {
							JSONObject VecCfg = vec_cfg_list.getJSONObject(i);

							HashMap<String, Object> temp = new HashMap<String, Object>();
							temp.put("BuildingID", VecCfg.getString("BuildingID"));
							temp.put("BdNameChi",
									VecCfg.getString("BdNameChi"));
							temp.put("BdNameEng",
									VecCfg.getString("BdNameEng"));
							temp.put("LAT", VecCfg.getString("LAT"));
							temp.put("LON", VecCfg.getString("LON"));
							temp.put("DistNameChi",
									VecCfg.getString("DistNameChi"));
							temp.put("DistNameEng",
									VecCfg.getString("DistNameEng"));

							BuildingResult.add(temp);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The count stays "0" when the service returns null or throws before the array length
			// is read.
			return length.toString();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {

			_oProgressDialog.dismiss();
		
			// Any count other than 0 opens the building list; a count of 0 shows the no-result
			// popup.
			if (!result.equals("0")) {
				try {
					createListViewDialog(RemoteListView.this, "Result:").show();
				} catch (Exception e) {
				}
			} else {
				Dialog popup = NoResult();
				popup.show();
			}
		}
	}


	
}
