/*
 * Shows the live list of tracked vehicles and lets the user drill into sections, search, select
 * and open one for tracking. Raw positions in JWorker.jarrVehiclePos flow through BindVehicleList,
 * BindFromGroup, BindFromFilter and BindFromSearch into createAdapter. Each stage feeds the next,
 * with the grouped map kept in oSectionList and the shown rows in lsDisplay. Nearly all list state
 * (grouping, filter, search, section mode, scroll position, selection) lives in static JWorker
 * fields, and click handlers, back presses and search dialogs change those fields and then rerun
 * part of the chain. Loads are requested from the base class by process code and land in
 * onProgressSucc, and a screen wake lock is held while auto refresh is on. In maintenance mode,
 * extra buttons send a fixed SMS text to a range of listed SIM numbers or add and remove vehicle
 * allocations through the web service.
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
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AdminUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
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
 * Fills the hooks of BaseNavigationBar (header, adapters, rebinding, load results), so the base
 * class can drive this list through them.
 */
public class VehicleListView extends BaseNavigationBar {

	/**
	 * Set to the licence passed with each admin-function click. Being static, it is shared by all
	 * instances and outlives this activity.
	 */
	static String ClickedLic = "";

	final private String szDriving = "szDriving";

	private final int UTC = 28800;

	private Handler _oTimer = new Handler();

	/**
	 * Created in onCreate, acquired only while auto refresh is enabled, and released in onPause
	 * and when a configuration update turns auto refresh off.
	 */
	private PowerManager.WakeLock _oWakeLock = null;

	/**
	 * Section name to rows, as built by ListParser.GroupBy. Filtering and the search checks reuse
	 * it without regrouping, so it must be rebuilt through BindFromGroup whenever JWorker.lsData
	 * or the grouping changes.
	 */
	private Map<String, List<Map<String, ?>>> oSectionList = null;

	/**
	 * The rows currently bound to the list. The item click, autoClickItem and the SMS range sender
	 * index into it by list position, so it must stay in step with the adapter.
	 */
	private List<Map<String, ?>> lsDisplay = null;

	private ListView lvRTVehicle;

	private ImageButton btnVehicleSearch;

	@Override
	public ActivityName getActivityName() {
		return ActivityName.RealTimeList;
	}

	@Override
	public DataStruct.PageDefinition getPage() {
		// Builds a page definition with five section flags, all set to true.
		List<Boolean> lsPageSection = new ArrayList<>();
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(true);
		return new DataStruct.PageDefinition(ActivityName.RealTimeList, lsPageSection, true, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps maintenance mode on only when it was already on and the level is positive. For
		// example, a level of 0 turns it off, so every later check sees one consistent flag.
		AppCfg.isMaintain = AppCfg.isMaintain
				&& AppCfg.maintainAppLevel > 0
				? true : false;

		// onDestroy writes this flag back to false.
		SharePrefAgent.SaveBoolean(getApplicationContext(),
				"Pref_LogedIn", true);
		try {
			super.onCreate(savedInstanceState);
			// SCREEN_DIM_WAKE_LOCK keeps the screen from turning fully off while the lock is held.
			// ON_AFTER_RELEASE restarts the user-activity timer when the lock is released, so the
			// screen does not go dark at once.
			_oWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "VehicleList");

			// cached login data lost: log in again
			if (JWorker.LoginID.isEmpty() || JWorker.Password.isEmpty()
					|| JWorker.Configuration.CachedCompID.isEmpty()
					|| JWorker.Configuration.CachedUserID.isEmpty()
					|| JWorker.Configuration.CachedPassword.isEmpty()) {
				// Restores the lost state first, then asks the base loader for process 1001 to log
				// in again before the layout is set.
				MemoryLostHandler(this);
				requestLoadProcess(1001, R.string.UserLogin);
			}

			// The navigation bar needs the user configuration, restored above when memory was lost.
			super.setContentView(R.layout.vehiclelistview);

			// Clears any section chosen earlier, so the header starts with no section selected.
			JWorker.SelectedSectionName = null;

			TextView txtLoginUserID = (TextView) findViewById(R.id.txtLoginUserID);
			txtLoginUserID
					.setText("[ " + JWorker.Configuration.CachedUserID + " ]");

			btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);

			lvRTVehicle = (ListView) findViewById(R.id.lvRTVehicle);

			// Records the first visible row in JWorker on every scroll, so createAdapter can
			// restore the position after the list is rebuilt.
			lvRTVehicle.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(android.widget.AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					JWorker.setListPosition(firstVisibleItem);
				}

				@Override
				public void onScrollStateChanged(
						android.widget.AbsListView view, int scrollState) {
				}

			});

			// Opens the tapped vehicle for tracking. It enters a section when only section headers
			// are shown, or toggles the row when vehicle selection mode is on.
			lvRTVehicle.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v,
										int position, long id) {
					try {
						int tempVid;
						String tempDid;
						AppCfg.isReloadConfig = true;

						// The cases fall through on purpose: Zone into Group into Driver into
						// default. A Zone tap in section mode on an empty section sets vehicle 0
						// and breaks, so the tap goes on to the tracking screen. A non-empty zone
						// falls into the Group branch and enters the section. A Group tap outside
						// section mode skips the Driver check and reads the row in default.
						switch (JWorker.listGroup) {
							case Zone:
								// zone enter into title view first
								if (JWorker.bIsSectionOnly) {
									// In section mode the list shows one header per section, so
									// the position indexes SectionArray rather than lsDisplay.
									JWorker.SelectedSectionName = JWorker.SectionArray[position];

									if (null == oSectionList.get(JWorker.SelectedSectionName)) {
										tempVid = 0;
										tempDid = "";
										JWorker.bIsSectionOnly = false; // item click on empty section
										JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
										break;
									}
								}
							case Group:
								// group enter into title view first
								if (JWorker.bIsSectionOnly) {
									JWorker.SelectedSectionName = JWorker.SectionArray[position];
									JWorker.bIsSectionOnly = false;
									JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
									BindFromFilter();
									VehicleListView.this.setHeader();
									updateSubSection();
									return;
								}
							case Driver:
								if (JWorker.listGroup == DataStruct.EListGroup.Driver) {
									// In the Driver grouping, rows whose bIsAccOn value is not
									// true ignore the tap.
									if (!lsDisplay.get(position).get("bIsAccOn").equals(true)) {
										return; // not acc on (not driving)
									}
								}
							default:
								tempVid = Integer.parseInt(lsDisplay
										.get(position).get("nVehicleID")
										.toString());
								// Driver rows take no device ID, so it is left blank.
								if (JWorker.listGroup != DataStruct.EListGroup.Driver) {
									tempDid = lsDisplay.get(position).get(
											"szDeviceId").toString();
								} else
									tempDid = "";
								break;
						}

						// In selection mode the row's content description marks it as chosen and
						// holds the grouping name. A tap adds the ID and marks the row, a second
						// tap in the same grouping removes both, and any other description is only
						// logged.
						if (JWorker.bIsVehicleSelecting) {
							if (v.getContentDescription() == null) {
								JWorker.tempSelectVehicleList.add(tempVid);
								v.setBackgroundColor(Color.WHITE);
								v.setContentDescription(JWorker.listGroup.toString());
							} else if (v.getContentDescription().equals(JWorker.listGroup.toString())) {
								// The boxed cast makes remove match the vehicle ID value instead
								// of treating it as a position.
								JWorker.tempSelectVehicleList
										.remove((Integer) tempVid);
								v.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
								v.setContentDescription(null);
							} else {
								CUtil.loge("unknown description");
							}
							return;
						}

						// A driver section switches the filter to Driving before the tracking
						// screen opens.
						if (JWorker.isDriverSection())
							JWorker.listFilter = DataStruct.EListFilter.Driving;

						JWorker.SelectedVehicleID = tempVid;
						JWorker.SelectedDeviceID = tempDid;
						Intent intent = new Intent(getApplicationContext(),
								RealTimeTrackingActivity.class);
						// The tracking screen reads the vehicle and device just stored in JWorker.
						startActivity(intent);
					} catch (Exception ex) {
						CUtil.loge("OnListClick: " + ex.getMessage());
					}
				}
			});

			btnVehicleSearch.setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A search needs a concrete vehicle list. While only section headers are
						// shown, a notice is shown and no dialog opens; its wording depends on
						// whether the sections are groups.
						if (JWorker.bIsSectionOnly) {
							if (JWorker.isGroupSection()) {
								ShowNeutralDialog(R.string.TitleNoSelectedGroup, R.string.MsgNoSelectedGroup);
							} else {
								ShowNeutralDialog(R.string.TitleNoSelectedZone, R.string.MsgNoSelectedZone);
							}
							return;
						}
						final Dialog dialog = new Dialog(VehicleListView.this, R.style.PauseDialog);
						dialog.setContentView(R.layout.dialog_vehiclesearch);
						dialog.setTitle(getString(R.string.VehicleSearch));
						dialog.show();

						final RadioGroup rgrpSearachOption
								= (RadioGroup) dialog.findViewById(R.id.rgrpSearachOption);
						final RadioButton rbtnSearchVehicle
								= (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
						final RadioButton rbtnSearchBuilding
								= (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
						final RadioButton rbtnSearchErrCard
								= (RadioButton) dialog.findViewById(R.id.rbtnSearchErrCard);
						Spinner spnRange
								= (Spinner) dialog.findViewById(R.id.spnRange);
						final EditText txtVehicleSearchLicense
								= (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
						final Button btnSearchOK = (Button) dialog.findViewById(R.id.btnVehicleSearchOK);
						Button btnSearchCancel = (Button) dialog.findViewById(R.id.btnVehicleSearchCancel);
						final Button voiceInput = (Button) dialog.findViewById(R.id.voiceInput);

						// OK starts disabled and is enabled by the radio and text listeners below.
						btnSearchOK.setEnabled(false);
						// The card-error option appears only when the user configuration reports a
						// card reader.
						rbtnSearchErrCard.setVisibility(JWorker.mUserCfg.hasCardReader ? View.VISIBLE : View.GONE);

						// Each range entry is parsed in ClickSearch by dropping its last
						// character, so the entries must be numbers followed by one unit
						// character.
						String[] rangeList = getResources().getStringArray(R.array.SearchRange);
						ArrayAdapter range = new ArrayAdapter<>(
								VehicleListView.this, R.layout.spinner, rangeList);
						range.setDropDownViewResource(R.layout.spinner_cus);
						spnRange.setAdapter(range);
						// These widgets are kept in shared fields so that ClickSearch and
						// createListViewDialog can reach the open dialog outside this listener.
						Building_Spinner = (Spinner) dialog.findViewById(R.id.spnRange);
						Building_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
						voiceInput_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
						voiceInput_text = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
						Search_dialog = dialog;

						rgrpSearachOption
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(RadioGroup group,
																 int checkedId) {
										// Text entry and voice input make sense only for the
										// vehicle and building options, so they are disabled for
										// the others.
										txtVehicleSearchLicense
												.setEnabled(checkedId == rbtnSearchVehicle.getId()
														|| checkedId == rbtnSearchBuilding.getId());
										voiceInput.setEnabled(checkedId == rbtnSearchVehicle.getId()
												|| checkedId == rbtnSearchBuilding.getId());

										// for no-Text operation
										if (checkedId != rbtnSearchVehicle.getId()
												&& checkedId != rbtnSearchBuilding.getId())
											btnSearchOK.setEnabled(true);
										else {
											// for HasText operation if has previous check
											String temptxtSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
											// Returning to a text option keeps OK enabled only if
											// text was typed before. For example, the text "AB"
											// keeps it enabled, and an empty box disables it.
											btnSearchOK.setEnabled(temptxtSearchLicenseNo.equals("")
													|| temptxtSearchLicenseNo == null
													|| temptxtSearchLicenseNo.length() < 1 ? false : true);
										}
									}
								});

						txtVehicleSearchLicense
								.addTextChangedListener(new TextWatcher() {
									@Override
									public void afterTextChanged(
											Editable s) {
										// Any non-empty text enables OK, whatever option is
										// checked.
										btnSearchOK
												.setEnabled(s
														.length() > 0 ? true
														: false);
									}

									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {
									}

									@Override
									public void onTextChanged(CharSequence s,
															  int start, int before, int count) {
									}
								});

						voiceInput.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								startVoiceRecognitionActivity();
							}
						});

						btnSearchCancel.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						btnSearchOK.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The shared fields are pointed at this dialog's widgets again
								// just before the search, in case another dialog replaced them
								// after this one opened.
								Building_Spinner = (Spinner) dialog.findViewById(R.id.spnRange);
								Building_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchBuilding);
								voiceInput_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
								voiceInput_text = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
								Search_dialog = dialog;
								ClickSearch(rbtnSearchVehicle, txtVehicleSearchLicense, dialog);
							}
						});
					} catch (Exception ex) {
						CUtil.loge("Search VehicleDialog: "
								+ ex.getMessage());
					}
				}
			});

			// The toggle shows or hides the sub menu and always closes and disables the tool and
			// enquiry menus.
			final ToggleButton btnRealTimeTracking = (ToggleButton) findViewById(R.id.btnRealTimeTracking);
			btnRealTimeTracking.setOnClickListener(new ToggleButton.OnClickListener() {
				@Override
				public void onClick(View v) {
					CUtil.logdS("Navigation Bar Clicked", ",");
					btnRealTimeTracking
							.setBackgroundResource(R.drawable.buttonrealtimetrackingfocused);

					RelativeLayout mainmenu_sub = (RelativeLayout) findViewById(R.id.mainmenu_sub);
					// Flips between VISIBLE and GONE. A menu that was INVISIBLE becomes VISIBLE.
					mainmenu_sub
							.setVisibility(mainmenu_sub.getVisibility() == View.VISIBLE
									? View.GONE
									: View.VISIBLE);
					showToolMenu(false);
					setToolMenuEnable(false);
					showEnquiryMenu(false);
					setEnquiryMenuEnable(false);
				}
			});

			// load the vehicle list
			requestLoadProcess(1002, R.string.LoadingVehicle);

			// Holding the lock only under auto refresh keeps the screen on while the list is
			// refreshed on its own.
			if (JWorker.Configuration.AutoRefresh) {
				if (_oWakeLock != null && !_oWakeLock.isHeld())
					_oWakeLock.acquire();
			}

		} catch (Exception ex) {
			CUtil.loge("List-C: " + ex.getMessage());
		}

		// --------Maintain--------
		Button AllINFButton = (Button) findViewById(R.id.AllINFButton);
		// These lookups run outside the try block, so they still run if the setup above threw part
		// way.
		Button AllS0Button = (Button) findViewById(R.id.AllS0Button);
		Button AllOutButton = (Button) findViewById(R.id.AllOutButton);
		Button AllBuzOffButton = (Button) findViewById(R.id.AllBuzOffButton);
		Button addCarButton = (Button) findViewById(R.id.addCarButton);
		Button rmoveCarButton = (Button) findViewById(R.id.removeCarButton);
		// These two start hidden in every mode and are shown only at level 4 or above.
		AllOutButton.setVisibility(View.GONE);
		AllBuzOffButton.setVisibility(View.GONE);

		// Visibility by level in maintenance mode: level 1 shows only add and remove; levels 2 and
		// 3 also show INF and S0; level 4 and above shows all six buttons.
		if (AppCfg.isMaintain && AppCfg.maintainAppLevel > 0) {
			addCarButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAddRemove(VehicleListView.this, true).show();
				}
			});

			rmoveCarButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAddRemove(VehicleListView.this, false).show();
				}
			});

			AllINFButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each maintenance button passes one fixed text, which becomes the SMS body
					// for every chosen row.
					createSendSMSStartEnd(VehicleListView.this, "$INF").show();
				}
			});
			AllS0Button.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					createSendSMSStartEnd(VehicleListView.this, "$S0?").show();
				}
			});

			AllOutButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					createSendSMSStartEnd(VehicleListView.this, "$OUT=2,0").show();
				}
			});

			AllBuzOffButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					createSendSMSStartEnd(VehicleListView.this, "$BUZOFF=1").show();
				}
			});

			if (AppCfg.maintainAppLevel >= 4) {
				AllOutButton.setVisibility(View.VISIBLE);
				AllBuzOffButton.setVisibility(View.VISIBLE);
			}
			if (AppCfg.maintainAppLevel <= 1) {
				AllINFButton.setVisibility(View.GONE);
				AllS0Button.setVisibility(View.GONE);
			}
		} else {
			addCarButton.setVisibility(View.GONE);
			rmoveCarButton.setVisibility(View.GONE);
			AllINFButton.setVisibility(View.GONE);
			AllS0Button.setVisibility(View.GONE);
			AllOutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Any progress dialog still showing is closed first, so a new one never stacks on top of it.
	 */
	public void setLoadingDialog() {
		if (_oProgressDialog != null
				&& _oProgressDialog.isShowing())
			_oProgressDialog.dismiss();

		SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
		// Enlarges the whole message to 1.2 times the normal text size.
		ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
		_oProgressDialog = new ProgressDialog(VehicleListView.this);
		_oProgressDialog.setTitle("");
		_oProgressDialog.setMessage(ssmsg);
		_oProgressDialog.show();
	}

	public void dismissLoadingDialog() {
		if (_oProgressDialog != null
				&& _oProgressDialog.isShowing()) {
			_oProgressDialog.dismiss();
		}
	}

	/**
	 * Builds, but does not show, a dialog that asks for a 1-based, inclusive row range. Its
	 * defaults cover every displayed row; for example, 12 rows give 1 to 12.
	 */
	public Dialog createSendSMSStartEnd(final Context ActivityThisContext, final String message) {
		final Dialog dialog =
				new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView SMSStartEndTile2 = (TextView) dialog
				.findViewById(R.id.SMSStartEndTile2);
		SMSStartEndTile2.setText(message);
		final EditText SMSStartIndexEdit = (EditText) dialog
				.findViewById(R.id.SMSStartIndexEdit);
		final EditText SMSEndIndexEdit = (EditText) dialog
				.findViewById(R.id.SMSEndIndexEdit);
		SMSStartIndexEdit.setText("1");
		SMSEndIndexEdit.setText(lsDisplay.size() + "");

		View btnPositiveFMSMS = dialog
				.findViewById(R.id.btnPositiveFMSMS);
		btnPositiveFMSMS.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must hold whole numbers, because parseInt throws on empty or other
				// text. The range is checked only later, in sendAllMessage.
				int start = Integer.parseInt(SMSStartIndexEdit.getText().toString());
				int end = Integer.parseInt(SMSEndIndexEdit.getText().toString());
				sendAllMessage(message, start, end);
				dialog.dismiss();
			}
		});

		View btnNegativeFMSMS = dialog.findViewById(R.id.btnNegativeFMSMS);
		btnNegativeFMSMS.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Builds, but does not show, a dialog that takes a licence number. On confirm it asks the web
	 * service to add it to or remove it from the user's allocation.
	 */
	public Dialog createAddRemove(final Context ActivityThisContext, final boolean isAdd) {
		final Dialog dialog =
				new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no3);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView SelectVehicleTitle = (TextView) dialog
				.findViewById(R.id.SelectVehicleTitle);
		if (isAdd) {
			SelectVehicleTitle.setText(getString(R.string.inputLicForAdd));
		} else {
			SelectVehicleTitle.setText(getString(R.string.inputLicForMinus));
		}
		final EditText LicEdit = (EditText) dialog
				.findViewById(R.id.InputVehicleEdit);

		Button addRemove = (Button) dialog
				.findViewById(R.id.btnPositiveSelectVehicle);
		if (isAdd) {
			addRemove.setText(getString(R.string.AddCar));
		} else {
			addRemove.setText(getString(R.string.RemoveCar));
		}
		addRemove.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAdd) {
					boolean isExist = false;
					String VID = "";
					// Removal looks the licence up among the configured vehicles, ignoring case,
					// and takes the first match's VID. An unknown licence shows the no-car message
					// and makes no call.
					for (DataStruct.VehicleCfg vehicleCfg : JWorker.lsVehicleCfg) {
						if (vehicleCfg.Lic1.toLowerCase().equals(LicEdit.getText().toString().toLowerCase())) {
							VID = vehicleCfg.VID + "";
							isExist = true;
							break;
						}
					}
					if (isExist) {
						setLoadingDialog();
						final String finalVID = VID;
						// The web call runs on its own thread, and the loading dialog and result
						// dialog are handled back on the UI thread through runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject vec_cfg = JWorker.WebService.RemoveVehicleAllocationByLicenseNo(JWorker.Configuration.CachedUserID, finalVID);
									// A result of "1" is reported as success and any other value
									// as failure. An exception, such as a missing key, goes to the
									// failure dialog in the catch below.
									final String resultString = vec_cfg.getString("RemoveVehicleAllocationByLicenseNoResult");
									Log.d("RemoveV", ":" + resultString);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();
											String addRemove = getString(R.string.removecar);
											String callbackmessage = null;
											if (resultString.equals("1")) {
												// The xxx placeholder in the message is replaced by
												// the action word, and the licence is appended on a
												// new line.
												callbackmessage = getString(R.string.addRemoveCarSuccess).replace("xxx", addRemove)
														+ "\n" + LicEdit.getText().toString();
											} else {
												callbackmessage = getString(R.string.addRemoveCarFail).replace("xxx", addRemove)
														+ "\n" + LicEdit.getText().toString();
											}
											createOneButtonDialog(VehicleListView.this,
													callbackmessage, null).show();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();
											createOneButtonDialog(VehicleListView.this,
													getString(R.string.addRemoveCarFail).replace("xxx", getString(R.string.removecar))
															+ "\n" + LicEdit.getText().toString(), null).show();
										}
									});
								}
							}
						}).start();
						// The input dialog closes at once while the call is still running. The
						// callbacks still read LicEdit, whose view object stays reachable.
						dialog.dismiss();
					} else {
						createOneButtonDialog(VehicleListView.this,
								getString(R.string.addRemoveNoCar), null).show();
					}
				} else {
					boolean isExist = false;
					String VID = "";
					// Adding searches the JSON list of all vehicles instead, matching LicenseNo
					// without regard to case.
					int size = JWorker.lsAllVehicleID.length();
					if (size > 0) {
						// Entries that lack the expected keys throw and are passed over by the
						// empty catch, so the loop moves on to the next one.
						for (int i = 0; i < size; i++) {
							try {
								JSONObject temp = JWorker.lsAllVehicleID.getJSONObject(i);
								if (temp.getString("LicenseNo").toLowerCase().equals(LicEdit.getText().toString().toLowerCase())) {
									VID = temp.getString("VehicleID") + "";
									isExist = true;
									break;
								}
							} catch (Exception e) {

							}
						}

					}
					if (isExist) {
						setLoadingDialog();
						final String finalVID = VID;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject vec_cfg = JWorker.WebService.AddVehicleAllocationByLicenseNo(JWorker.Configuration.CachedUserID, finalVID);
									final String resultString = vec_cfg.getString("AddVehicleAllocationByLicenseNoResult");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();
											String addRemove = getString(R.string.addcar);
											String callbackmessage = null;
											if (resultString.equals("1")) {
												callbackmessage = getString(R.string.addRemoveCarSuccess).replace("xxx", addRemove)
														+ "\n" + LicEdit.getText().toString();
											} else {
												callbackmessage = getString(R.string.addRemoveCarFail).replace("xxx", addRemove)
														+ "\n" + LicEdit.getText().toString();
											}
											createOneButtonDialog(VehicleListView.this,
													callbackmessage, null).show();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();
											createOneButtonDialog(VehicleListView.this,
													getString(R.string.addRemoveCarFail).replace("xxx", getString(R.string.addcar))
															+ "\n" + LicEdit.getText().toString(), null).show();
										}
									});
								}
							}
						}).start();
						dialog.dismiss();

					} else {
						createOneButtonDialog(VehicleListView.this,
								getString(R.string.addRemoveNoCar), null).show();
					}

				}
			}
		});

		Button addRmoveBack = (Button) dialog
				.findViewById(R.id.btnNegativeSelectVehicle);
		addRmoveBack.setText(getString(R.string.addRemoveBack));
		addRmoveBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Asks for confirmation, then sends the message by SMS to each row in the range on a
	 * background thread, pausing between sends.
	 */
	public void sendAllMessage(final String message, final int start, final int end) {

		createYesNoDialog(VehicleListView.this, "Send " + message + " from " + start + " to " + end + "?",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A progress dialog that already exists is shown again; otherwise a new
						// one is created.
						if (_oProgressDialog != null)
							_oProgressDialog.show();
						else
							setLoadingDialog();

						// Start must be at least 1 and end at most the row count. The loop runs
						// from start - 1 to end - 1. For example, start 2 and end 4 send to rows
						// 1, 2 and 3, about nine seconds with the pauses. A start above the end
						// sends nothing and simply closes the progress dialog.
						if (start > 0 && end <= lsDisplay.size()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									for (int i = start - 1; i < end; i++) {
										SmsManager smsManager = SmsManager.getDefault();
										// Rows with no SIM number, or an empty one, are skipped
										// and still get the pause.
										if (lsDisplay.get(i).containsKey("szSimNo") && !lsDisplay.get(i).get("szSimNo").equals("")) {
											smsManager.sendTextMessage(lsDisplay.get(i).get("szSimNo").toString(), null, message, null, null);
										}
										try {
											// Three seconds pass after each row before the next
											// send.
											Thread.sleep(3000L);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dismissLoadingDialog();

										}
									});

								}
							}).start();
						} else {
							createOneButtonDialog(VehicleListView.this, "Wrong index", null).show();
							dismissLoadingDialog();
						}
					}
				}).show();
	}

	/**
	 * Once the base class declines the back press, each press undoes one level in this order: an
	 * active search, selection mode, then an opened group or zone section. Only when none applies
	 * does the screen exit.
	 */
	@Override
	public void onBackPressed() {
		if (!super.onBaseBackPressed()) {
			if (JWorker.listSearch != DataStruct.EListSearch.Empty) {
				JWorker.setListPosition(0);
				JWorker.listSearch = DataStruct.EListSearch.Empty;
				JWorker.szSearchLicenseNo = "";
				// Clearing the search needs only refiltering, because the grouped map is
				// unchanged.
				BindFromFilter(oSectionList);
				VehicleListView.this.setHeader();
				return;
			}

			// exit selection vehicle mode
			if (JWorker.bIsVehicleSelecting) {
				JWorker.setListPosition(0);
				JWorker.bIsVehicleSelecting = false;
				// The selection list is dropped, so the item click must not be in selection mode
				// when it is next used.
				JWorker.tempSelectVehicleList = null;
				VehicleListView.this.setHeader();
				updateMainSection();
				BindVehicleList();
				return;
			}

			// Back from an opened group or zone returns to the list of section headers.
			if ((JWorker.isGroupSection() || JWorker.isZoneSection())
					&& !JWorker.bIsSectionOnly) {
				JWorker.setListPosition(0);
				JWorker.bIsSectionOnly = true;
				updateSubSection();
				VehicleListView.this.setHeader();
				BindFromFilter(oSectionList);
				return;
			}

			Exit();
		}
	}

	/**
	 * When a direct quit is set, the worker is stopped and the activity finishes. Otherwise the
	 * list is rebuilt from cached data, unless the user was switched from the map screen.
	 */
	@Override
	protected void onRestart() {
		CUtil.logi("List onRestart");

		if (JWorker.bIsDirectQuit) {
			JWorker.Stop(this);
			finish();
		} else {
			if (!JWorker.bIsSwitchUserFromMap) {
				try {
					adjustGroupFilter();
					BindVehicleList();
					updateMainSection();
					VehicleListView.this.setHeader();
				} catch (Exception ex) {
					CUtil.loge("List onRestart: " + ex.getMessage());
				}
			}
		}
		super.onRestart();
	}

	/**
	 * Each resume sets the upload flag, takes the wake lock again (onPause released it) and
	 * requests a fresh list load.
	 */
	@Override
	protected void onResume() {
		CUtil.logi("List onResume");
		AppCfg.isAllUpload = true;

		if (JWorker.Configuration.AutoRefresh) {
			if (_oWakeLock != null && !_oWakeLock.isHeld()) {
				_oWakeLock.acquire();
				CUtil.logd("wakeLock: " + _oWakeLock.isHeld());
			}
		}
		requestLoadProcess(1002, R.string.LoadingVehicle);
		super.onResume();
	}

	/**
	 * Releasing on pause keeps the screen lock from outliving the visible screen.
	 */
	@Override
	protected void onPause() {
		CUtil.logi("MMT", "List onPause");
		if (_oWakeLock.isHeld()) {
			_oWakeLock.release();
			CUtil.logd("wakeLock: " + _oWakeLock.isHeld());
		}
		super.onPause();
	}

	/**
	 * The login flag is cleared and the configuration saved before teardown, then the messenger
	 * connection is unbound and GeneralService is stopped.
	 */
	@Override
	protected void onDestroy() {
		// service close
		// save config setting
		SharePrefAgent.SaveBoolean(getApplicationContext(),
				"Pref_LogedIn", false);
		JWorker.SaveConfiguration(this);
		super.onDestroy();
		CUtil.logi("MMT", "List onDestroy");
		doUnbindMessenegerConnection();
		stopService(new Intent(this, GeneralService.class));
	}

	@Override
	protected void setHeader() {
		super.setHeader(R.id.txtSectionHeader);
	}

	@Override
	protected void setSubHeader() {
	}

	/**
	 * Rebuilds the whole chain from the cached position array. A null array leaves the current
	 * list untouched, and an exception is only logged.
	 */
	private void BindVehicleList() {
		try {
			JSONArray oVehiclePosArr = JWorker.jarrVehiclePos;
			if (oVehiclePosArr == null) {
				CUtil.loge("oVehiclePosArr == null");
				return;
			}

			TextView oCtlUpdateDT = (TextView) findViewById(R.id.CtlUpdateDT);
			// With no time recorded yet, the label shows the current time.
			if (JWorker._oLastUpdateDT == null)
				JWorker._oLastUpdateDT = new Date();
			oCtlUpdateDT.setText(String.format("%s %s", getResources()
							.getString(R.string.LastUpdate),
					CUtil.TimeFormatter.format(JWorker._oLastUpdateDT)));

			// The parsed rows are kept in JWorker.lsData so the no-argument BindFromGroup can
			// regroup later without reparsing.
			JWorker.lsData = ListParser.parseVehicleList(getApplicationContext(), JWorker.jarrVehiclePos);

			BindFromGroup(JWorker.lsData);
		} catch (Exception ex) {
			CUtil.loge("BindResultList: " + ex.getMessage());
		}
	}

	/**
	 * Groups by the current grouping and filter, stores the map in oSectionList, then filters and
	 * searches it.
	 */
	private void BindFromGroup(List<Map<String, ?>> lsData) {
		oSectionList = ListParser.GroupBy(lsData, JWorker.listGroup, JWorker.listFilter);

		BindFromFilter(oSectionList);
	}

	/**
	 * The parameter hides the field of the same name, and every caller here passes oSectionList.
	 */
	private void BindFromFilter(Map<String, List<Map<String, ?>>> oSectionList) {
		lsDisplay = ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter);
		BindFromSearch();
	}

	/**
	 * A building search keeps the rows within RadiusOfSearch of the chosen building. This needs
	 * BuildingResult and selectBuilding to be set, as createListViewDialog does before it rebinds.
	 * Any other mode goes to ListParser.Search with the stored licence text.
	 */
	private void BindFromSearch() {
		if (JWorker.listSearch == DataStruct.EListSearch.Building) {
			Double lat = Double.parseDouble(BuildingResult.get(selectBuilding).get("LAT").toString());
			Double lng = Double.parseDouble(BuildingResult.get(selectBuilding).get("LON").toString());
			lsDisplay = ListParser.pointAndRange(getApplicationContext(),
					lsDisplay, lat, lng, RadiusOfSearch);
		} else {
			lsDisplay = ListParser.Search(getApplicationContext(), lsDisplay, JWorker.listSearch,
					JWorker.szSearchLicenseNo);
		}

		createAdapter(lsDisplay);
	}

	/**
	 * Picks an adapter by grouping. Driver rows use DriverAdapter. Group and Zone use the section
	 * header adapter while only headers are shown, and otherwise fall through to the vehicle
	 * adapter. A null list becomes an empty one.
	 */
	public void createAdapter(List<Map<String, ?>> lsDisplay) {
		if (lsDisplay == null) {
			createBlankAdapter();
			return;
		}

		switch (JWorker.listGroup) {
			case Driver:
				DriverAdapter oDriverAdapter = new DriverAdapter(this
						.getApplicationContext(), lsDisplay, mAdapterListener);
				lvRTVehicle.setAdapter(oDriverAdapter);
				break;
			case Zone:
			case Group:
				if (JWorker.bIsSectionOnly) {
					SectionHeaderAdapter oSecAdapter = new SectionHeaderAdapter(
							this.getApplicationContext(), lsDisplay);
					lvRTVehicle.setAdapter(oSecAdapter);
					break;
				}
			case AllVehicle:
			case Selected:
				VehicleListAdapter oAdapter = new VehicleListAdapter(
						this.getApplicationContext(), false, mAdapterListener);

				int nListItemLayoutID = R.layout.listitem_vehicle;

				// These keys map in order to the six view IDs below, so both arrays must keep the
				// same order and length.
				String[] szColArr = new String[]{"szLicenseNo", "szLocation", "szAccOn", "szZoneName", "szDriverName", "szLicenseNo2"};

				oAdapter.addSection("", new SimpleAdapter(this, lsDisplay,
						nListItemLayoutID, szColArr, new int[]{
						R.id.CtlLicenseNo, R.id.CtlLocation,
						R.id.txtAccOn, R.id.CtlZone,
						R.id.txtDriverName, R.id.CtlLicenseNo2}));

				lvRTVehicle.setAdapter(oAdapter);
				break;
			default:
				CUtil.loge("createAdapter: default");
		}

		// Restores the saved scroll position when it still fits the new list; otherwise it resets
		// to 0. For example, position 15 with 10 rows resets.
		if (JWorker.nListPosition < lsDisplay.size()) {
			lvRTVehicle.setSelection(JWorker.nListPosition);
		} else
			JWorker.nListPosition = 0;
	}

	@Override
	protected void createBlankAdapter() {
		// Binding an empty list still sets an adapter, which clears the view, and resets the saved
		// position, because 0 < 0 is false.
		createAdapter(new ArrayList<Map<String, ?>>());
	}

	@Override
	protected void BindFromGroup() {
		BindFromGroup(JWorker.lsData);
	}

	@Override
	protected void BindFromFilter() {
		BindFromFilter(oSectionList);
	}

	@Override
	public void OnRefreshButtonClicked() {
		requestLoadProcess(1002, R.string.LoadingVehicle);
	}

	/**
	 * After a settings change, the list is rebuilt and the wake lock is brought in line with the
	 * auto refresh setting.
	 */
	@Override
	public void OnConfigurationUpdated(int actionFlag) {
		try {
			BindVehicleList();
			if (JWorker.Configuration.AutoRefresh) {
				if (_oWakeLock != null && !_oWakeLock.isHeld())
					_oWakeLock.acquire();
			} else {
				if (_oWakeLock.isHeld())
					_oWakeLock.release();
			}
		} catch (Exception e) {
			CUtil.loge("List-OnUpdateSetting");
		}
	}

	@Override
	protected boolean RequestWebService() throws Exception {
		CUtil.logi("VehiclList RequestWebService");
		// Nothing is sent here (the remote message is process 1007 of the base). Any code is
		// logged and reported as failure (false).
		CUtil.loge("wrong doProcess: " + doProcess);
		return false;
	}

	@Override
	protected void onProgressSucc(int doProcess_result) {
		// A plain refresh (1002) and a real-time position result both rebuild the list from
		// JWorker's cached data. Other codes are only logged.
		switch (doProcess_result) {
			case 1002: // just refresh
			case GeneralService.doProcess_RTPD:
				BindVehicleList();
				break;
			default:
				CUtil.loge("unknown doProcess: " + doProcess);
		}
	}

	@Override
	protected void onProgressFail(int doProcess_done) {
	}

	/**
	 * An exception during a load shows a short internet error toast, and the list keeps its
	 * current rows.
	 */
	@Override
	protected void onProgressExcp(int doProcess_done) {
		Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSectionUpdate() {
		// A section change regroups from the cached rows, which also refilters and reapplies the
		// search.
		BindFromGroup();
	}

	/**
	 * Works out the search mode from the radio buttons, with building taking precedence, then
	 * licence, then card error, which needs no text. A building search starts the remote lookup;
	 * the other modes are dry-run against the current sections and committed only on a match.
	 */
	@Override
	public void ClickSearch(final RadioButton rbtnSearchVehicle,
							final EditText txtVehicleSearchLicense, Dialog dialog) {
		Context context = getApplicationContext();
		DataStruct.EListSearch etempSearch;

		// Building_radioButton is the shared field set when the search dialog opened or when OK
		// was pressed.
		if (Building_radioButton.isChecked()) {
			etempSearch = DataStruct.EListSearch.Building;
		} else if (rbtnSearchVehicle.isChecked()) {
			etempSearch = DataStruct.EListSearch.LicNo;

			// Empty licence text shows the no-result popup and a toast, and the dialog stays open.
			if (txtVehicleSearchLicense.getText() == null
					|| txtVehicleSearchLicense.getText().length() == 0) {
				Dialog popup = NoResult();
				popup.show();
				Toast.makeText(context, getString(R.string.ErrNoInput),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The text is stored globally before the check, because checkSearch and the later
			// ListParser.Search both read it from JWorker.
			JWorker.szSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
		} else {
			etempSearch = DataStruct.EListSearch.CardErr;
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
				BuildingName = txtVehicleSearchLicense.getText().toString();
				// range item text ends with a one-character unit suffix
				String range = (String) Building_Spinner.getSelectedItem();
				// For an entry of 300 followed by one unit character, the radius is 300. An entry
				// with no leading number makes parseInt throw.
				tempRadiusOfSearch = Integer.parseInt(range.substring(0, range.length() - 1));
				// The radius is held in tempRadiusOfSearch until a building is picked, so an
				// abandoned search leaves the active radius unchanged.
				new SearchBuilding().execute("");
			}
		} else if (ListParser.checkSearch(getApplicationContext(), oSectionList,
				JWorker.listGroup, JWorker.listFilter, etempSearch, JWorker.szSearchLicenseNo)) {
			// Only after a match is the search mode committed, the keyboard hidden and the dialog
			// closed before the list is refiltered.
			JWorker.listSearch = etempSearch;
			CUtil.hideSoftKeyBoard(context, txtVehicleSearchLicense);
			VehicleListView.this.setHeader();
			dialog.dismiss();
			BindFromFilter();
			// A single matching row is opened at once, as if it had been tapped.
			if (lsDisplay.size() == 1)
				autoClickItem();
		} else {
			// With no match, the search dialog stays open behind the popup so the input can be
			// changed.
			Dialog popup = NoResult();
			popup.show();
			Toast.makeText(context, getString(R.string.NoMatchedResult),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the building search off the UI thread. The results go into the shared BuildingResult
	 * list, and the count is returned as text to onPostExecute.
	 */
	class SearchBuilding extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Shows the same loading message as setLoadingDialog, but does not first close a
			// dialog that is already showing.
			SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
			ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
			_oProgressDialog = new ProgressDialog(VehicleListView.this);
			_oProgressDialog.setTitle("");
			_oProgressDialog.setMessage(ssmsg);
			_oProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... L_NO) {
			Integer length = 0;
			try {
				String location;
				// The region sent with the query follows AppCfg.isHongKong.
				if(AppCfg.isHongKong){
					location = "HK";
				}else {
					location = "MACAU";
				}
				// The login is sent as the user ID and company ID joined by an at sign, together
				// with the cached password.
				JSONObject vec_cfg = JWorker.WebService
						.SearchBulidingByLocation(JWorker.Configuration.CachedUserID + "@" + JWorker.Configuration.CachedCompID, JWorker.Configuration.CachedPassword,
								BuildingName,location);
				if (vec_cfg != null) {
					try {
						// The list is replaced only when a response arrives, so a null response
						// keeps the earlier results and reports 0.
						BuildingResult = new ArrayList<HashMap<String, Object>>();
						JSONArray vec_cfg_list = vec_cfg
								.getJSONArray("GtBuildingLoc");
						// The count is taken before the loop, so a JSON error on one entry still
						// reports the full count while the list holds only the entries read before
						// it.
						length = vec_cfg_list.length();
						for (int i = 0; i < length; i++) {
							JSONObject VecCfg = vec_cfg_list.getJSONObject(i);
							HashMap<String, Object> temp = new HashMap<String, Object>();
							temp.put("BuildingID", VecCfg.getString("BuildingID"));
							temp.put("BdNameChi", VecCfg.getString("BdNameChi"));
							temp.put("BdNameEng", VecCfg.getString("BdNameEng"));
							temp.put("LAT", VecCfg.getString("LAT"));
							temp.put("LON", VecCfg.getString("LON"));
							temp.put("DistNameChi", VecCfg.getString("DistNameChi"));
							temp.put("DistNameEng", VecCfg.getString("DistNameEng"));
							BuildingResult.add(temp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// "0" tells onPostExecute that nothing was found, including when the call threw.
			return length.toString();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the progress dialog opened in onPreExecute.
			dismissProgressDialog();
			if (!result.equals("0")) {
				try {
					Dialog popup = createListViewDialog(VehicleListView.this, "Result:");
					popup.show();

				} catch (Exception e) {
				}
			} else {
				Dialog popup = NoResult();
				popup.show();
			}
		}
	}

	/**
	 * Lists the found buildings by Chinese and English name. A tap commits that building and the
	 * pending radius as the active search and rebuilds the list; if no vehicle lies in range, a
	 * no-result popup is shown.
	 */
	public Dialog createListViewDialog(final Context ActivityThisContext, final String title) {
		final Dialog dialog = new Dialog(new ContextThemeWrapper(
				ActivityThisContext, android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_building);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		String[] formate = new String[]{"BdNameChi", "BdNameEng"};
		ListView BuildingListView = (ListView) dialog.findViewById(R.id.listView);
		SimpleAdapter List1 = new SimpleAdapter(this, BuildingResult,
				R.layout.list, formate, new int[]{R.id.textView4,
				R.id.textView5});
		BuildingListView.setAdapter(List1);
		BuildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				boolean isResuilt = false;
				// The building's coordinates are stored as text and parsed here; a value that is
				// not a number throws out of the click handler.
				Double lat = Double.parseDouble(BuildingResult.get(position).get("LAT").toString());
				Double lng = Double.parseDouble(BuildingResult.get(position).get("LON").toString());
				// The radius test runs on the filtered list before anything is committed. Both
				// branches commit selectBuilding and RadiusOfSearch, so the list follows this search.
				isResuilt = ListParser.tempPointAndRange(getApplicationContext(),
						ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter),
						lat, lng, tempRadiusOfSearch);

				if (isResuilt) {
					try {
						JWorker.listSearch = DataStruct.EListSearch.Building;
						selectBuilding = position;
						RadiusOfSearch = tempRadiusOfSearch;
						// The same search values are copied into VehicleListFragment's static
						// fields.
						VehicleListFragment.SearchLat = Double.parseDouble(BuildingResult.get(selectBuilding).get("LAT").toString());
						VehicleListFragment.SearchLng = Double.parseDouble(BuildingResult.get(selectBuilding).get("LON").toString());
						VehicleListFragment.RadiusOfSearch = RadiusOfSearch;
						VehicleListFragment.selectBuilding = selectBuilding;
						VehicleListFragment.BuildingResult = BuildingResult;
						// Regrouping reruns the filter and then BindFromSearch, which now applies
						// the new building point and radius.
						BindFromGroup();
						// Unlike ClickSearch, which needs exactly one match, any match opens the
						// first row.
						if (lsDisplay.size() >= 1) {
							autoClickItem();
						}
					} catch (Exception e) {
						CUtil.logdS("ErrorResult", "ErrorResult : "
								+ e.toString());
					}
				} else {

					try {
						// With no vehicle in range the search is still committed, so the list
						// shows the empty result until the search is cleared with back.
						JWorker.listSearch = DataStruct.EListSearch.Building;
						selectBuilding = position;
						RadiusOfSearch = tempRadiusOfSearch;
						VehicleListFragment.BuildingResult = BuildingResult;
						BindFromGroup();

						Dialog popup = NoResult();
						popup.show();
					} catch (Exception e) {
						CUtil.logdS("ErrorResult", "ErrorResult : "
								+ e.toString());
					}
				}
				// Both the building list and the search dialog stored in Search_dialog are closed.
				dialog.dismiss();
				Search_dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Returns the no-result popup without showing it; each caller calls show.
	 */
	public Dialog NoResult() {
		final Dialog popup = new Dialog(this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult));
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		return popup;
	}

	public Dialog NoResult1() {
		final Dialog popup = new Dialog(this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult) + "_1");
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		return popup;
	}

	public Dialog NoResult2() {
		final Dialog popup = new Dialog(this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult) + "_2");
		Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		return popup;
	}


	/**
	 * Acts like a tap on row 0, without toggling selection. In maintenance mode it only stores the
	 * chosen vehicle and device and does not open the tracking screen.
	 */
	public void autoClickItem() {
		try {
			int tempVid;
			String tempDid;
			int position = 0;

			switch (JWorker.listGroup) {
				case Zone:
					// zone enter into title view first
					if (JWorker.bIsSectionOnly) {
						// In section mode, row 0 means the first entry of SectionArray.
						JWorker.SelectedSectionName = JWorker.SectionArray[position];

						if (null == oSectionList.get(JWorker.SelectedSectionName)) {
							tempVid = 0;
							tempDid = "";
							JWorker.bIsSectionOnly = false; // item click on empty section
							JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
							break;
						}
					}
				case Group:
					// group enter into title view first
					if (JWorker.bIsSectionOnly) {
						JWorker.SelectedSectionName = JWorker.SectionArray[position];
						JWorker.bIsSectionOnly = false;
						JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
						BindFromFilter();
						VehicleListView.this.setHeader();
						updateSubSection();
						return;
					}
				case Driver:
					if (JWorker.listGroup == DataStruct.EListGroup.Driver) {
						if (!lsDisplay.get(position).get("bIsAccOn").equals(true)) {
							return; // not acc on (not driving)
						}
					}
				default:
					tempVid = Integer.parseInt(lsDisplay.get(position).get("nVehicleID").toString());
					if (JWorker.listGroup != DataStruct.EListGroup.Driver) {
						tempDid = lsDisplay.get(position).get("szDeviceId").toString();
					} else
						tempDid = "";
					break;
			}

			// In selection mode, nothing is recorded beyond what the switch did.
			if (!JWorker.bIsVehicleSelecting) {
				if (JWorker.isDriverSection())
					JWorker.listFilter = DataStruct.EListFilter.Driving;

				JWorker.SelectedVehicleID = tempVid;
				JWorker.SelectedDeviceID = tempDid;
				if (!AppCfg.isMaintain) {
					Intent intent = new Intent(getApplicationContext(),
							RealTimeTrackingActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception ex) {
			CUtil.loge("OnListClick: " + ex.getMessage());
		}
	}

	/**
	 * Passed to both the vehicle and driver adapters, so row buttons call back into this activity.
	 */
	public VehicleListAdapter.AdapterListener mAdapterListener = new VehicleListAdapter.AdapterListener() {
		@Override
		public void onSysAdminFunctionClick(Map<String, ?> oData, String Lic, int position) {
			ClickedLic = Lic;
			// AdminUtil may return null, and that case is reported with a toast instead of a
			// dialog.
			Dialog dialog = AdminUtil.createSmsDialog(VehicleListView.this, oData, position);
			if (dialog != null) {
				dialog.show();
			} else {
				CUtil.Toast(getApplicationContext(), "Cmd List is Empty");
			}
		}

		@Override
		public void onImgAccClick(String DialogLicense, String szDriverName, String szPhoneNumber) {
			// Hands the row's licence, driver name and phone number to the base class's
			// send-option dialog.
			createSendOptionDialog(DialogLicense, szDriverName, szPhoneNumber);
		}

		@Override
		public void onScroll(int position) {
			CUtil.logd("position: " + position);
		}
	};

	/**
	 * The service runs RequestWebService through this process.
	 */
	private GeneralService.WebServiceProcess process = new GeneralService.WebServiceProcess() {
		// The what code is ignored, and the result is whatever RequestWebService returns.
		@Override
		public boolean doProcess(short what) throws Exception {
			return RequestWebService();
		}
	};
}
