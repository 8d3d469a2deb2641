/*
 * Lets a user pick a vehicle from a grouped, filtered and searchable list and see its daily status
 * records for a chosen number of past days. A form adds a record, or opens an existing one
 * read-only until Edit is pressed, and uploads it. Each server call has a doProcess code:
 * RequestWebService performs it, and onProgressSucc, onProgressFail or onProgressExcp react to the
 * result. The vehicle list is built in stages (parse, group, filter, search, bind), and each
 * intermediate list is kept in a field so later stages can run again on their own. The form date
 * and times are static so the static picker fragments can share them.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.DataStruct.EListSearch;
import hk.com.valvator.gpshongkong.Component.DataStruct.PageDefinition;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.EnquiryVehicleListAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.EnquiryVehicleListAdapter.AdapterListener;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.ListAdapter.SectionHeaderAdapter;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.db.OptionStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyStatusActivity extends BaseNavigationBar {
	private TextView txtLicenseNo;
	private ListView lvEqVehicle;
	private ListView lvRecord;

	private final int nLastTimeType = 2;
	/**
	 * Codes for the server requests this screen makes. RequestWebService and the three progress
	 * callbacks switch on them, together with GeneralService.doProcess_OptionList.
	 */
	private final int doProcess_SetDailyStatus = 1003;
	private final int doProcess_DailyStatus = 1004;
	private final int doProcess_DeviceMileage = 1005;

	/**
	 * Raw records from the last DailyStatus reply; bindRecordList turns them into lsDisplayRecord.
	 */
	private JSONArray jlsRecord = null;
	/**
	 * Per-device mileage from the last DeviceMileage reply, passed to ListParser with the vehicle
	 * configurations when the vehicle list is built.
	 */
	private JSONArray alsMileage = null;
	/**
	 * Row that createAdapter clicks in code after binding. Nothing here changes it from 0, so each
	 * rebind loads the records of the first listed vehicle.
	 */
	private int nSelectedVehiclePos = 0;
	/**
	 * Status options in the same order as the sprStatus entries, so a spinner position indexes
	 * this list directly; built by initStatusSpr.
	 */
	private List<OptionStruct> lsStatusOption = null;
	/**
	 * Special-use options, kept parallel to the sprSpecialUse entries. It stays null when the
	 * option list has no entries of this category; the field is then hidden and uploads send 0.
	 */
	private List<OptionStruct> lsSpecialUse = null;
	// Form component
	private boolean bNewForm = true;
	/**
	 * Vehicle whose records are shown and to which uploads go. It is 0 until a vehicle row is
	 * clicked, so a record load triggered before that asks for vehicle 0.
	 */
	private int nVehicleID = 0;
	/**
	 * Number of past days to fetch records for; replaced by the integer text of the selected
	 * day-range item.
	 */
	private int nDayBefore = 10;
	/**
	 * Range sent with the last record request, computed in RequestWebService and formatted by
	 * CUtil.DateFormatter.
	 */
	private String dtStart = "";
	private String dtEnd = "";
	// Register Fields
	private static String szDate = "";
	/**
	 * Start and end times of the form. Empty means not chosen, loadForm stores a record's HH:mm
	 * text, and the time picker stores HH:mm:00. They are static, like szDate, because the static
	 * picker fragments write them.
	 */
	private static String szStartTm = "";
	private static String szEndTm = "";
	/**
	 * LogID of the record being edited, or 0 for a new record; sent with the upload.
	 */
	private long nLogID = 0;
	/**
	 * Comma-separated upload body built by prepareSubmitForm. RequestWebService sends it with a
	 * checksum from CUtil.calculateCheckSum, and the remark separately.
	 */
	private String szContent = "";
	private String szRemark = "";
	/**
	 * Record rows of the selected vehicle, indexed like the lvRecord rows. The record click
	 * handler and the duplicate-date check read it, and it is cleared when another vehicle is
	 * picked.
	 */
	private List<Map<String, ?>> lsDisplayRecord = null;

	private TextView txtLicenseNo_form;
	private Button btnBack;
	private Button btnEdit;
	private Button btnDate;
	private EditText txtDriverID;
	/**
	 * Set just before a time picker opens, so the static TimePickerFragment knows which field and
	 * which button to update.
	 */
	private static boolean bIsStartTimeFocus = false;
	private Button btnStartTime;
	private EditText txtStartMileage;
	private Button btnEndTime;
	private EditText txtEndMileage;
	private EditText txtTunnelFee;
	private EditText txtParkingFee;
	private EditText txtFuelRefill;
	private EditText txtFuelExpense;
	private EditText txtOtherExpense;
	private Button txtStatus;
	private Spinner sprStatus;
	private Button txtSpecialUse;
	private Spinner sprSpecialUse;
	private TextView txtRemark;
	private Button btnSubmit;
	/**
	 * Form container. onBackPressed checks its visibility to decide between closing the form and
	 * clearing a search.
	 */
	private RelativeLayout formDailyStatus = null;
	private Button btnNewForm;

	// Edit mode
	private boolean bFormEnable = false;

	// Listview
	private View lastClickView = null;
	private OnItemClickListener licListClickListener = null;
	/**
	 * Stages of the vehicle list: lsData holds every parsed row, oSectionList those rows grouped
	 * into sections, and lsDisplay the filtered and searched rows bound to lvEqVehicle. Because
	 * each stage is kept, a search or section change reruns only the later steps.
	 */
	private List<Map<String, ?>> lsData = null;
	private Map<String, List<Map<String, ?>>> oSectionList = null;
	private List<Map<String, ?>> lsDisplay = null;

	/**
	 * Light green highlight for the clicked vehicle row; the row clicked before it goes back to
	 * white.
	 */
	private int cilckBackground = Color.rgb(216, 255, 176);
	private EnquiryVehicleListAdapter oAdapter = null;
	/**
	 * Lets the vehicle adapter call back into changeClickBackground.
	 */
	private EnquiryVehicleListAdapter.AdapterListener mAdapterListener = null;

	@Override
	public ActivityName getActivityName() {
		return ActivityName.DailyStatus;
	}

	@Override
	public PageDefinition getPage() {
		// Builds five section flags, the first two true, for the returned PageDefinition.
		ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);
		return new PageDefinition(ActivityName.MileageAdjust, lsPageSection, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			super.setContentView(R.layout.activity_dailystatus);

			txtLicenseNo = (TextView) findViewById(R.id.txtLicenseNo);
			ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
			Button txtDayRange = (Button) findViewById(R.id.txtDayRange);
			final Spinner sprDayRange = (Spinner) findViewById(R.id.sprDayRange);
			btnNewForm = (Button) findViewById(R.id.btnNewForm);
			lvEqVehicle = (ListView) findViewById(R.id.lvEqVehicle);
			lvRecord = (ListView) findViewById(R.id.lvRecord);

			// The vehicle list, record list and new-form button are looked up before this call
			// because createForm ends with showForm(false), which enables them.
			createForm();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.listitem_dropdown,
					getResources().getStringArray(R.array.DailyStatusDayRange));
			adapter.setDropDownViewResource(R.layout.listitem_dropdown);
			sprDayRange.setAdapter(adapter);
			// Starts at the second range entry. The selection listener below turns the chosen item
			// into nDayBefore and reloads the records.
			sprDayRange.setSelection(1);
			txtDayRange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sprDayRange.performClick();

				}
			});
			sprDayRange.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					txtDayRange.setText(sprDayRange.getSelectedItem()
							.toString() + " " + getString(R.string.day));
					// The item text must be a plain integer: "7" gives nDayBefore 7, and any other
					// text throws NumberFormatException here.
					nDayBefore = Integer.parseInt(sprDayRange.getSelectedItem()
							.toString());
					// Each range change fetches the records of the current nVehicleID again.
					requestLoadProcess(doProcess_DailyStatus,
							R.string.Loading);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			btnVehicleSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// While only section headers are listed, a vehicle search can't run, so
						// the user is told to pick a group or zone first.
						if (JWorker.bIsSectionOnly) {
							if (JWorker.isGroupSection()) {
								ShowNeutralDialog(R.string.TitleNoSelectedGroup,R.string.MsgNoSelectedGroup);
							} else {
								ShowNeutralDialog(R.string.TitleNoSelectedZone,R.string.MsgNoSelectedZone);
							}
						} else {
							final Dialog dialog = new Dialog(
									DailyStatusActivity.this,
									R.style.PauseDialog);
							dialog.setContentView(R.layout.dialog_vehiclesearch);
							dialog.setTitle(getString(R.string.VehicleSearch));
							dialog.show();

							// Only the license-number search is offered here. The range spinner,
							// the option group and the error-card choice are hidden, and OK stays
							// disabled until text is entered.
							dialog.findViewById(R.id.spnRange).setVisibility(
									View.GONE);
							RadioGroup rgrpSearachOption = (RadioGroup) dialog
									.findViewById(R.id.rgrpSearachOption);
							final RadioButton rbtnSearchVehicle = (RadioButton) dialog
									.findViewById(R.id.rbtnSearchVehicle);
							RadioButton rbtnSearchErrCard = (RadioButton) dialog
									.findViewById(R.id.rbtnSearchErrCard);
							final EditText txtVehicleSearchLicense = (EditText) dialog
									.findViewById(R.id.txtVehicleSearchLicense);

							final Button btnSearchOK = (Button) dialog
									.findViewById(R.id.btnVehicleSearchOK);
							Button btnSearchCancel = (Button) dialog
									.findViewById(R.id.btnVehicleSearchCancel);
							btnSearchOK.setEnabled(false);
							rgrpSearachOption.setVisibility(View.GONE);
							rbtnSearchErrCard.setVisibility(View.GONE);
							rgrpSearachOption
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {
											// A vehicle search enables the license field, and then
											// enables OK only when the field holds text; any other
											// choice enables OK at once.
											txtVehicleSearchLicense
													.setEnabled(checkedId == rbtnSearchVehicle
															.getId());
											if (checkedId == rbtnSearchVehicle
													.getId()) {
												String temptxtSearchLicenseNo = txtVehicleSearchLicense
														.getText().toString();
												btnSearchOK
														.setEnabled(!(temptxtSearchLicenseNo
																.equals("")
																|| temptxtSearchLicenseNo == null || temptxtSearchLicenseNo
																.length() < 1));
											} else {
												btnSearchOK.setEnabled(true);
											}
										}
									});

							txtVehicleSearchLicense
									.addTextChangedListener(new TextWatcher() {
										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {
										}

										@Override
										public void afterTextChanged(Editable s) {
											btnSearchOK.setEnabled(s.length() > 0);
										}
									});
							btnSearchCancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							btnSearchOK
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												EListSearch etempSearch;
												// The search kind follows the vehicle radio button.
												// When it is unchecked, the error-card search is
												// used and no license text is needed.
												if (rbtnSearchVehicle
														.isChecked()) {
													etempSearch = EListSearch.LicNo;
												} else {
													etempSearch = EListSearch.CardErr;
												}
												if (rbtnSearchVehicle
														.isChecked()) {
													if (txtVehicleSearchLicense
															.getText() == null
															|| txtVehicleSearchLicense
																	.getText()
																	.length() == 0) {
														Toast.makeText(
																getApplicationContext(),
																getString(R.string.ErrNoInput),
																Toast.LENGTH_SHORT)
																.show();
														return;
													} else {
														JWorker.szSearchLicenseNo = txtVehicleSearchLicense
																.getText()
																.toString();
													}
												}
												// checkSearch tests the search against the grouped
												// sections before anything changes. A search with no
												// match leaves the list and JWorker.listSearch as
												// they were.
												if (ListParser
														.checkSearch(
																getApplicationContext(),
																oSectionList,
																JWorker.listGroup,
																JWorker.listFilter,
																etempSearch,
																JWorker.szSearchLicenseNo)) {
													CUtil.hideSoftKeyBoard(
															getApplicationContext(),
															txtVehicleSearchLicense);
													// Stored in JWorker so BindFromSearch applies it.
													// BindFromFilter then reruns filter and search from
													// oSectionList.
													JWorker.listSearch = etempSearch;
													DailyStatusActivity.this
															.setHeader();
													dialog.dismiss();
													BindFromFilter();
												} else {
													Toast.makeText(
															getApplicationContext(),
															getString(R.string.NoMatchedResult),
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception ex) {
												CUtil.loge("Search Button: "
														+ ex.getMessage());
											}
										}
									});
						}
					} catch (Exception ex) {
						CUtil.loge("Search VehicleDialog: " + ex.getMessage());
					}
				}
			});

			mAdapterListener = new AdapterListener() {
				@Override
				public void changeColor(View v, int pos) {
					changeClickBackground(v, pos);
				}
			};

			lvEqVehicle.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Saved so createAdapter can scroll back to this row after the list is
					// rebound.
					JWorker.nListPosition = firstVisibleItem;
				}
			});

			licListClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long id) {
					try {
						// In Group mode, while only section headers are shown, a tap picks a
						// section. The position indexes JWorker.SectionArray, the flag is cleared,
						// and the list is rebound to that section's vehicles instead of loading
						// records.
						switch (JWorker.listGroup) {
						case Group:
							if (JWorker.bIsSectionOnly) {
								JWorker.SelectedSectionName = JWorker.SectionArray[position];
								JWorker.bIsSectionOnly = false;
								BindFromFilter();
								setHeader();
								updateSubSection();
								return;
							}
							break;
						default:
							break;
						}
						// Any other tap selects the vehicle and loads its records.
						setClickedItemPhoto(v, position);
					} catch (Exception ex) {
						CUtil.loge("OnListClick: " + ex.getMessage());
					}
				}
			};
			lvEqVehicle.setOnItemClickListener(licListClickListener);

			btnNewForm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// initForm resets the fields and sets bNewForm, so showForm opens the form
					// editable.
					initForm();
					showForm(true);
				}
			});

			lvRecord.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long id) {
					try {
						// The row's map comes from lsDisplayRecord at the same position. loadForm
						// clears bNewForm, so the form opens read-only until Edit is pressed.
						loadForm(lsDisplayRecord.get(position));
						showForm(true);
					} catch (Exception ex) {
						CUtil.loge("OnListClick: " + ex.getMessage());
					}
				}
			});

			setHeader();

			// Options are fetched once and cached in JWorker.lsOption. When they are missing, they
			// are requested and the vehicle list is bound at once. Otherwise mileage is requested,
			// and its success binds the list.
			if (JWorker.lsOption == null) {
				requestLoadProcess(GeneralService.doProcess_OptionList, R.string.Loading);
				BindResultList();

			} else {
				requestLoadProcess(doProcess_DeviceMileage, R.string.Loading);
			}
		} catch (Exception ex) {
			CUtil.loge("DSA-C: " + ex.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// The base navigation handles Back first; when it takes the press, nothing below runs.
		if (!super.onBaseBackPressed()) {
			if (formDailyStatus.getVisibility() == View.VISIBLE) {
				// Leaving an editable form asks for confirmation before typed input is dropped; a
				// read-only form just closes.
				if (bFormEnable) {
					CUtil.createYesNoDialog(this, R.string.msg_AbortInput,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showForm(false);
								}
							}).show();
				} else {
					showForm(false);
				}
			} else if (JWorker.listSearch != EListSearch.Empty) {
				JWorker.listSearch = EListSearch.Empty;
				JWorker.szSearchLicenseNo = "";
				BindFromFilter(oSectionList);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Parses the vehicle configurations and mileage into rows, then runs the rest of the stages:
	 * group, filter, search and bind.
	 */
	private void BindResultList() {
		try {
			lsData = ListParser.parseEnquiryList(getApplicationContext(),
					JWorker.lsVehicleCfg, alsMileage, getActivityName());
			BindFromGroup(lsData);
		} catch (Exception ex) {
			CUtil.loge("BindResultList: " + ex.getMessage());
		}
	}

	private void BindFromGroup(List<Map<String, ?>> lsData) {
		// Groups by the current JWorker group and filter settings and keeps the result, so later
		// searches can skip regrouping.
		oSectionList = ListParser.GroupBy(lsData, JWorker.listGroup,
				JWorker.listFilter);
		BindFromFilter(oSectionList);
	}

	private void BindFromFilter(
			Map<String, List<Map<String, ?>>> oSectionList) {
		lsDisplay = ListParser.Filter(oSectionList, JWorker.listGroup,
				JWorker.listFilter);
		BindFromSearch();
	}

	private void BindFromSearch() {
		// Narrows lsDisplay by JWorker.listSearch and szSearchLicenseNo. lsDisplay is overwritten,
		// so the unsearched list is rebuilt from oSectionList when the search is cleared.
		lsDisplay = ListParser.Search(getApplicationContext(), lsDisplay,
				JWorker.listSearch, JWorker.szSearchLicenseNo);
		createAdapter(lsDisplay);
	}

	/**
	 * Chooses the adapter by mode: a section-header list when only sections are shown, otherwise
	 * the vehicle list. The vehicle list then restores the scroll position and clicks row
	 * nSelectedVehiclePos to load its records; an empty list only shows a toast.
	 */
	public void createAdapter(List<Map<String, ?>> lsDisplay) {
		setListHeader();
		if (lsDisplay == null) {
			CUtil.loge("createAdapter: lsDisplay null");
			return;
		}
		switch (JWorker.listGroup) {
		case Group:
			if (JWorker.bIsSectionOnly) {
				SectionHeaderAdapter oSecAdapter = new SectionHeaderAdapter(
						getApplicationContext(), lsDisplay);
				lvEqVehicle.setAdapter(oSecAdapter);
				return;
			}
			break;
		default:
			break;
		}
		oAdapter = new EnquiryVehicleListAdapter(getApplicationContext(),
				lsDisplay, mAdapterListener);
		lvEqVehicle.setAdapter(oAdapter);
		if (lsDisplay.size() > 0) {
			lvEqVehicle.setSelection(JWorker.nListPosition);
			// getView with no recycled view builds a row view for this click, which then goes
			// through licListClickListener as a tap would.
			lvEqVehicle.performItemClick(
					lvEqVehicle.getAdapter().getView(nSelectedVehiclePos, null,
							null), nSelectedVehiclePos, lvEqVehicle.getAdapter()
					.getItemId(nSelectedVehiclePos));
		} else {
			Toast.makeText(getApplicationContext(), R.string.ErrNoData,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Converts each DailyStatus record to a row map and binds lvRecord. Dates keep their first 10
	 * characters, and times keep characters 11 to 15 (hour and minute after a date and a
	 * one-character separator); empty times stay empty. A missing key throws JSONException, which
	 * is logged, and lvRecord keeps its earlier rows.
	 */
	private void bindRecordList() {
		if (jlsRecord == null) {
			CUtil.loge("jlsRecord == null");
			createBlankRecordAdapter();
		}

		try {

			lsDisplayRecord = new ArrayList<Map<String, ?>>();

			for (int i = 0; i < jlsRecord.length(); i++) {
				JSONObject record = jlsRecord.getJSONObject(i);
				long nLogID = record.getLong("LogID");
				int nVehicleID = record.getInt("VID");
				String dtDate = record.getString("Date").substring(0, 10);
				String szDriverID = record.getString("DrvID");
				String dtStartTm = record.getString("StartTm");
				if (dtStartTm.length() > 0)
					dtStartTm = dtStartTm.substring(11, 16);
				String dtEndTm = record.getString("EndTm");
				if (dtEndTm.length() > 0)
					dtEndTm = dtEndTm.substring(11, 16);
				int nStartMileage = record.getInt("SMile");
				int nEndMileage = record.getInt("EMile");
				double dTunnelFee = record.getDouble("TnlFee");
				double dParkingFee = record.getDouble("PkgFee");
				double dFuelRefill = record.getDouble("FuelRefi");
				double dFuelExpense = record.getDouble("FuelExps");
				double dOtherExpense = record.getDouble("OtherExps");
				int nStatus = record.getInt("Status");
				int nSpecialUse = record.getInt("SpcUse");
				String szRemark = record.getString("Remark");

				// Month and day only: characters 5 to 9 of the date.
				String szDisplayDate = dtDate.substring(5, 10);

				lsDisplayRecord.add(createRecordItem(nLogID, nVehicleID,
						dtDate, szDriverID, dtStartTm, dtEndTm, nStartMileage,
						nEndMileage, dTunnelFee, dParkingFee, dFuelRefill,
						dFuelExpense, dOtherExpense, nStatus, nSpecialUse,
						szRemark, szDisplayDate));
			}

			createRecordAdapter(lsDisplayRecord);

		} catch (JSONException e) {
			CUtil.loge("bindRecordList: " + e.getMessage());
		}
	}

	/**
	 * Autoboxing stores nLogID as a Long and the int fields as Integers; loadForm casts them back
	 * with exactly those types.
	 */
	private static Map<String, Object> createRecordItem(long nLogID,
			int nVehicleID, String dtDate, String szDriverID,
			String dtStartTm, String dtEndTm, int nStartMileage,
			int nEndMileage, double dTunnelFee, double dParkingFee,
			double dFuelRefill, double dFuelExpense, double dOtherExpense,
			int nStatus, int nSpecialUse, String szRemark,
			String szDisplayDate) {
		Map<String, Object> oItem = new HashMap<String, Object>();
		oItem.put("nLogID", nLogID);
		oItem.put("nVehicleID", nVehicleID);
		oItem.put("dtDate", dtDate);
		oItem.put("szDriverID", szDriverID);
		oItem.put("dtStartTm", dtStartTm);
		oItem.put("dtEndTm", dtEndTm);
		oItem.put("nStartMileage", nStartMileage);
		oItem.put("nEndMileage", nEndMileage);
		oItem.put("dTunnelFee", dTunnelFee);
		oItem.put("dParkingFee", dParkingFee);
		oItem.put("dFuelRefill", dFuelRefill);
		oItem.put("dFuelExpense", dFuelExpense);
		oItem.put("dOtherExpense", dOtherExpense);
		oItem.put("nStatus", nStatus);
		oItem.put("nSpecialUse", nSpecialUse);
		oItem.put("szRemark", szRemark);
		oItem.put("szDisplayDate", szDisplayDate);
		return oItem;
	}

	/**
	 * Binding an empty adapter clears lvRecord.
	 */
	private void createBlankRecordAdapter() {
		lvRecord.setAdapter(new SimpleAdapter(this,
				new ArrayList<Map<String, ?>>(), R.layout.listitem_record,
				new String[] {}, new int[] {}));
	}

	private void createRecordAdapter(List<Map<String, ?>> lsDisplayRecord) {
		if (lsDisplayRecord.isEmpty()) {
			createBlankRecordAdapter();
		}
		// Each row shows only the date and the start and end mileage; the other keys are read when
		// a row opens the form.
		String[] szColArr = { "dtDate", "nStartMileage", "nEndMileage" };
		lvRecord.setAdapter(new SimpleAdapter(this, lsDisplayRecord,
				R.layout.listitem_record, szColArr, new int[] {
						R.id.txtDate, R.id.txtStartMileage,
						R.id.txtEndMileage }));
	}

	@Override
	public boolean RequestWebService() throws Exception {
		// Upload: nLogID is 0 for a new record, otherwise the LogID of the record being edited.
		if (doProcess == doProcess_SetDailyStatus) {
			return JWorker.WebService.SetDailyStatus(nLogID, nVehicleID,
					szContent, CUtil.calculateCheckSum(szContent), szRemark);
		} else if (doProcess == doProcess_DailyStatus) {
			// The range starts nDayBefore days before now (10 gives ten days back) and ends now.
			// Both ends are formatted with CUtil.DateFormatter and kept in dtStart and dtEnd.
			Calendar oStart = Calendar.getInstance();
			oStart.add(Calendar.DAY_OF_YEAR, nDayBefore * -1);
			dtStart = CUtil.DateFormatter.format(oStart.getTime());
			dtEnd = CUtil.DateFormatter.format(new Date());
			JSONObject temp = JWorker.WebService.DailyStatus(nVehicleID,
					dtStart, dtEnd);
			if (temp != null) {
				jlsRecord = temp.getJSONArray("DailyStatusResult");
				return jlsRecord != null;
			}
		} else if (doProcess == GeneralService.doProcess_OptionList) {
			// When options are already cached, no request is made and false is returned.
			if (JWorker.lsOption == null) {
				JSONObject temp = JWorker.WebService.FMOptionList("");
				if (temp != null) {
					JWorker.jArrOption = temp.getJSONArray("GetFMOptionListResult");
					return JWorker.jArrOption != null;
				}
			}
		} else if (doProcess == doProcess_DeviceMileage) {
			// Success needs a reply that holds DeviceMileageResult.
			JSONObject temp = JWorker.WebService.DeviceMileage(2);
			if (temp != null) {
				alsMileage = temp.getJSONArray("DeviceMileageResult");
				return alsMileage != null;
			}
		}
		// Reached when the reply is null or the code is not handled, which reports failure.
		return false;
	}

	@Override
	public void onProgressSucc(int doProcess_done) {
		switch (doProcess_done) {
		case doProcess_DailyStatus:
			bindRecordList();
			break;
		case GeneralService.doProcess_OptionList:
			// Converts the raw option JSON into OptionStruct entries once. An entry that fails to
			// parse is skipped, and the rest still load.
			if (JWorker.lsOption == null && JWorker.jArrOption != null) {

				JWorker.lsOption = new ArrayList<OptionStruct>();
				for (int i = 0; i < JWorker.jArrOption.length(); i++) {
					try {
						JWorker.lsOption.add(new OptionStruct(JWorker.jArrOption
								.getJSONObject(i).getString("Cat"), JWorker.jArrOption
								.getJSONObject(i).getInt("TypeID"),
								JWorker.jArrOption.getJSONObject(i).getString(
										"TypeNm"), JWorker.jArrOption
										.getJSONObject(i).getString("TypeNmChi"),
								JWorker.jArrOption.getJSONObject(i)
										.getInt("SeqNo")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The raw array is dropped once it has been converted.
				JWorker.jArrOption = null;
				// createForm is run again so the status and special-use spinners can be built from
				// the options that just arrived, replacing the "Default" entry of the first build. It
				// also hides the form.
				lsStatusOption = null;
				createForm();
			}
			break;
		case doProcess_SetDailyStatus:
			createConfirmDialog();
			break;
		case doProcess_DeviceMileage:
			BindResultList();
			break;
		}
		UpdateUI();
	}

	@Override
	public void onProgressFail(int doProcess_done) {
		switch (doProcess_done) {
		case doProcess_SetDailyStatus:
			// Submit is left enabled so the user can send again after a rejected upload.
			btnSubmit.setEnabled(true);
			Toast.makeText(getApplicationContext(), R.string.ErrWrongInput,
					Toast.LENGTH_SHORT).show();
			break;
		case doProcess_DailyStatus:
			Toast.makeText(getApplicationContext(), R.string.ErrNoData,
					Toast.LENGTH_SHORT).show();
			// lvRecord is cleared when records can't be loaded.
			createBlankRecordAdapter();
			break;
		case GeneralService.doProcess_OptionList:
			break;

		case doProcess_DeviceMileage:
			Toast.makeText(getApplicationContext(), R.string.ErrNoData,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			CUtil.loge("unknow doProcess exp: " + doProcess_done);
			break;
		}
		UpdateUI();
	}

	@Override
	public void onProgressExcp(int doProcess_done) {
		switch (doProcess_done) {
		case doProcess_SetDailyStatus:
			btnSubmit.setEnabled(true);
			Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
					Toast.LENGTH_SHORT).show();
			break;
		case doProcess_DailyStatus:
			Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
					Toast.LENGTH_SHORT).show();
			break;
		case doProcess_DeviceMileage:
			Toast.makeText(getApplicationContext(), R.string.ErrInternetFail,
					Toast.LENGTH_SHORT).show();
			break;
		// Option-list errors fall through to the default log, with no toast.
		case GeneralService.doProcess_OptionList:
		default:
			CUtil.loge("unknow doProcess exp: " + doProcess_done);
			break;
		}
		UpdateUI();
	}

	@Override
	protected void onLoginProcessSucc(int doProcess) {
		// The screen closes when the logged-in user's configuration lacks the ActMileageAdj flag.
		if (!JWorker.mUserCfg.ActMileageAdj) {
			finish();
		}
	}

	@Override
	public void OnRefreshButtonClicked() {
		CUtil.logd("Refresh");
		// Refresh reloads mileage; its success rebuilds the vehicle list and clicks its first row
		// again.
		super.requestLoadProcess(doProcess_DeviceMileage, R.string.Loading);
	}

	@Override
	public void OnConfigurationUpdated(int actionFlag) {
	}

	@Override
	protected void onSectionUpdate() {
		// Regroups the kept lsData with the new section settings.
		BindFromGroup();
	}

	@Override
	protected void setHeader() {
		super.setHeader(R.id.txtPageHeader);
	}

	private void setListHeader() {
	}

	public void UpdateUI() {
	}

	/**
	 * Looks up the form views, wires their listeners and builds both spinners, then hides the
	 * form. It runs a second time after options arrive, and that run replaces the listeners on the
	 * same views.
	 */
	private void createForm() {
		formDailyStatus = (RelativeLayout) findViewById(R.id.formDailyStatus);
		txtLicenseNo_form = (TextView) findViewById(R.id.txtLicenseNo_form);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDate = ((Button) findViewById(R.id.btnDate));
		txtDriverID = (EditText) findViewById(R.id.txtDriverID);
		btnStartTime = (Button) findViewById(R.id.btnStartTime);
		txtStartMileage = (EditText) findViewById(R.id.txtStartMileage);
		btnEndTime = (Button) findViewById(R.id.btnEndTime);
		txtEndMileage = (EditText) findViewById(R.id.txtEndMileage);
		txtTunnelFee = (EditText) findViewById(R.id.txtTunnelFee);
		txtParkingFee = (EditText) findViewById(R.id.txtParkingFee);
		txtFuelRefill = (EditText) findViewById(R.id.txtFuelRefill);
		txtFuelExpense = (EditText) findViewById(R.id.txtFuelExpense);
		txtOtherExpense = (EditText) findViewById(R.id.txtOtherExpense);
		txtStatus = (Button) findViewById(R.id.txtStatus);
		sprStatus = (Spinner) findViewById(R.id.sprStatus);
		txtSpecialUse = (Button) findViewById(R.id.txtSpecialUse);
		sprSpecialUse = (Spinner) findViewById(R.id.sprSpecialUse);
		txtRemark = (TextView) findViewById(R.id.txtRemark);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		formDailyStatus.setEnabled(false);

		final TextView[] lsText = { txtDriverID, txtStartMileage,
				txtEndMileage, txtTunnelFee, txtParkingFee, txtFuelRefill,
				txtFuelExpense, txtOtherExpense };
		// Clear a zero placeholder when the field gains focus
		OnFocusChangeListener click = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean bFocus) {
				if (bFocus) {
					int nIndex = -1;
					for (int i = 0; i < lsText.length; i++) {
						if (lsText[i].getId() == v.getId()) {
							nIndex = i;
							break;
						}
					}
					// A new form fills these fields with "0", and a loaded record's fees show as
					// "0.0" from Double.toString, so either is cleared on focus; any other text is
					// kept.
					if (nIndex >= 0
							&& (lsText[nIndex].getText().toString().equals("0") || lsText[nIndex]
									.getText().toString().equals("0.0")))
						lsText[nIndex].setText("");
				}
			}
		};
		for (int i = 0; i < lsText.length; i++) {
			lsText[i].setOnFocusChangeListener(click);
		}

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFormEnable(!bFormEnable);
			}
		});

		OnClickListener TimeClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records which button opened the picker, in the static flag that
				// TimePickerFragment reads.
				bIsStartTimeFocus = (v.getId() == btnStartTime.getId());
				DialogFragment newFragment = new TimePickerFragment();
				newFragment.show(getFragmentManager(), "timePicker");
			}
		};
		btnEndTime.setOnClickListener(TimeClickListener);
		btnStartTime.setOnClickListener(TimeClickListener);

		// Both spinners must be built before loadForm indexes lsStatusOption and lsSpecialUse.
		initStatusSpr();
		initSpecialUseSpr();
		txtStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sprStatus.performClick();
			}
		});
		sprStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The position maps straight into lsStatusOption because the list and the spinner
				// entries were built in the same order.
				if (lsStatusOption != null && lsStatusOption.size() > 0)
				txtStatus.setText(getTypeName(lsStatusOption.get(pos)));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Special-use listeners are wired only when that category exists. The first pass, before
		// options arrive, skips them, and the rebuild in onProgressSucc adds them.
		if (lsSpecialUse != null) {
			txtSpecialUse.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sprSpecialUse.performClick();
				}
			});
			sprSpecialUse.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					if (lsSpecialUse != null && lsSpecialUse.size() > 0)
					txtSpecialUse.setText(getTypeName(lsSpecialUse.get(pos)));
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		txtRemark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while the remark dialog is open; both dialog buttons enable it again.
				txtRemark.setEnabled(false);
				createRemarkDialog(DailyStatusActivity.this, "Remark", null,
						null).show();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In read-only mode this button reads Back and acts as the back button.
				if (bFormEnable) {
					// The upload starts only after validation passes and the user confirms.
					if (prepareSubmitForm()) {
						CUtil.createYesNoDialog(DailyStatusActivity.this,
								R.string.msg_ConfirmUpload,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										requestLoadProcess(
												doProcess_SetDailyStatus,
												R.string.Loading);
									}
								}).show();
					}
				} else {
					btnBack.performClick();
				}
			}
		});
		// The screen starts with the list visible.
		showForm(false);

		formDailyStatus.setEnabled(false);
	}

	/**
	 * Builds lsStatusOption and the spinner from options of category VehicleStatus, in
	 * JWorker.lsOption order; without options it uses one Default entry with TypeID 0. Once
	 * lsStatusOption is set, this does nothing, so it must be set to null, as onProgressSucc does,
	 * to be rebuilt.
	 */
	private void initStatusSpr() {
		if (lsStatusOption == null && JWorker.lsOption != null) {
			OptionStruct cur;
			List<String> lsEntries = new ArrayList<String>();
			if (lsStatusOption == null)
				lsStatusOption = new ArrayList<OptionStruct>();
			if (JWorker.lsOption != null)
				for (int i = 0; i < JWorker.lsOption.size(); i++) {
					cur = JWorker.lsOption.get(i);
					if (JWorker.lsOption.get(i).Category.equals("VehicleStatus")) {
						lsStatusOption.add(cur);
						lsEntries.add(getTypeName(cur));
					}
				}
			if (lsEntries != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.listitem_dropdown, lsEntries);
				adapter.setDropDownViewResource(R.layout.listitem_dropdown);
				sprStatus.setAdapter(adapter);
			}
		} else if (lsStatusOption == null){
			OptionStruct empty = new OptionStruct("VehicleStatus", 0,
            		"Default", getString(R.string.defaultsz), 0);
			List<String> lsEntries = new ArrayList<String>();
			lsStatusOption = new ArrayList<OptionStruct>();
			lsStatusOption.add(empty);
			lsEntries.add(getTypeName(empty));
            if (lsEntries != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.listitem_dropdown, lsEntries);
				adapter.setDropDownViewResource(R.layout.listitem_dropdown);
				sprStatus.setAdapter(adapter);
			}
		}
	}

	/**
	 * Acts only once options are loaded. With no SpecialUse entries, it sets lsSpecialUse back to
	 * null and hides the field and its label; the rest of the form treats null as having no
	 * special use.
	 */
	private void initSpecialUseSpr() {
		if (lsSpecialUse == null && JWorker.lsOption != null) {
			OptionStruct cur;
			List<String> lsEntries = new ArrayList<String>();
			if (lsSpecialUse == null)
				lsSpecialUse = new ArrayList<OptionStruct>();
			if (JWorker.lsOption != null)
				for (int i = 0; i < JWorker.lsOption.size(); i++) {
					cur = JWorker.lsOption.get(i);
					if (JWorker.lsOption.get(i).Category.equals("SpecialUse")) {
						lsSpecialUse.add(cur);
						lsEntries.add(getTypeName(cur));
					}
				}
			if (!lsEntries.isEmpty()) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.listitem_dropdown, lsEntries);
				adapter.setDropDownViewResource(R.layout.listitem_dropdown);
				sprSpecialUse.setAdapter(adapter);
			} else {
				lsSpecialUse = null;
				txtSpecialUse.setVisibility(View.GONE);
				((TextView) findViewById(R.id.lblSpecialUse))
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches every input between editable and read-only and swaps the edit icon. The date is
	 * only toggled for a new form; loadForm keeps it disabled for an existing record.
	 */
	private void setFormEnable(boolean bEnable) {
		btnEdit.setBackgroundResource(bEnable ? R.drawable.btnediton
				: R.drawable.btneditoff);

		bFormEnable = bEnable;
		txtDriverID.setEnabled(bEnable);
		btnStartTime.setEnabled(bEnable);
		btnEndTime.setEnabled(bEnable);
		txtStartMileage.setEnabled(bEnable);
		txtEndMileage.setEnabled(bEnable);
		txtTunnelFee.setEnabled(bEnable);
		txtParkingFee.setEnabled(bEnable);
		txtFuelRefill.setEnabled(bEnable);
		txtFuelExpense.setEnabled(bEnable);
		txtOtherExpense.setEnabled(bEnable);
		txtStatus.setEnabled(bEnable);
		txtSpecialUse.setEnabled(bEnable);

		if (bNewForm)
			btnDate.setEnabled(bEnable);

		// The same button confirms while editing and goes back while read-only; its click handler
		// checks bFormEnable to match.
		btnSubmit.setText(bEnable ? R.string.Confirm : R.string.Back);
	}

	private void initForm() {
		loadForm(null);
	}

	/**
	 * Fills the form from a record map, or with new-record defaults when form is null. A new
	 * record gets nLogID 0, today's date, no times, "0" in the numeric fields and the first
	 * status. An existing record takes its values from the map and its date is locked. An
	 * exception is logged and leaves the form partly filled.
	 */
	private void loadForm(Map<String, ?> form) {
		if(CUtil.isEmpty(lsStatusOption))
			initStatusSpr();

		txtLicenseNo_form.setText(txtLicenseNo.getText().toString());
		if (form == null) {
			// New record item
			bNewForm = true;
			nLogID = 0;
			szDate = CUtil.DateFormatter.format(new Date());
			szStartTm = "";
			szEndTm = "";

			btnDate.setText(szDate);
			txtDriverID.setText("");
			txtStartMileage.setText("0");
			btnStartTime.setText(getString(R.string.SelectTime));
			btnEndTime.setText(getString(R.string.SelectTime));
			txtStartMileage.setText("0");
			txtEndMileage.setText("0");
			txtTunnelFee.setText("0");
			txtParkingFee.setText("0");
			txtFuelRefill.setText("0");
			txtFuelExpense.setText("0");
			txtOtherExpense.setText("0");
			// An empty status list, which happens when no VehicleStatus options arrived, leaves
			// the label blank.
			txtStatus.setText(lsStatusOption.isEmpty() ? "" : getTypeName(lsStatusOption.get(0)));
			sprStatus.setSelection(0);
			if (lsSpecialUse != null){
				txtSpecialUse.setText(lsSpecialUse.isEmpty() ? "" : getTypeName(lsSpecialUse.get(0)));
				sprSpecialUse.setSelection(0);
			}
			txtRemark.setText("");
			btnDate.setEnabled(true);

		} else {
			try {
				bNewForm = false;
				// These casts expect the Long and Integer boxes made by createRecordItem; any
				// other type throws and is logged below.
				nLogID = (long) (Long) form.get("nLogID");
				szDate = form.get("dtDate").toString();
				btnDate.setText(szDate);
				txtDriverID.setText(form.get("szDriverID").toString());
				szStartTm = form.get("dtStartTm").toString();
				btnStartTime.setText(szStartTm.length() > 0 ? szStartTm
						: getString(R.string.SelectTime));
				szEndTm = form.get("dtEndTm").toString();
				btnEndTime.setText(szEndTm.length() > 0 ? szEndTm
						: getString(R.string.SelectTime));
				txtStartMileage.setText(form.get("nStartMileage").toString());
				txtEndMileage.setText(form.get("nEndMileage").toString());
				txtTunnelFee.setText(form.get("dTunnelFee").toString());
				txtParkingFee.setText(form.get("dParkingFee").toString());
				txtFuelRefill.setText(form.get("dFuelRefill").toString());
				txtFuelExpense.setText(form.get("dFuelExpense").toString());
				txtOtherExpense.setText(form.get("dOtherExpense").toString());

				// Finds the option whose TypeID equals the stored status; an unknown ID falls back
				// to the first option.
				int nIndex = BinarySearchStatusOption(lsStatusOption, (int) (Integer) form.get("nStatus"));
				if (nIndex >= 0) {
					txtStatus.setText(getTypeName(lsStatusOption.get(nIndex)));
					sprStatus.setSelection(nIndex);
				} else {
					txtStatus.setText(getTypeName(lsStatusOption.get(0)));
					sprStatus.setSelection(0);
				}

				if (lsSpecialUse != null) {
					nIndex = BinarySearchStatusOption(lsSpecialUse, (int) (Integer) form.get("nSpecialUse"));
					if (nIndex >= 0) {
						txtSpecialUse.setText(getTypeName(lsSpecialUse.get(nIndex)));
						sprSpecialUse.setSelection(nIndex);
					} else {
						txtSpecialUse.setText(getTypeName(lsSpecialUse.get(0)));
						sprSpecialUse.setSelection(0);
					}
				}
				txtRemark.setText(form.get("szRemark").toString());

				btnDate.setEnabled(false);

			} catch (Exception ex) {
				CUtil.loge("loadForm: " + ex.getMessage());
			}
		}
	}

	/**
	 * Checks the date and builds szContent and szRemark for the upload. It returns false with a
	 * toast when the date is already used or in the future, and false on any exception.
	 */
	private boolean prepareSubmitForm() {
		try {
			boolean bContinue = true;
			// For a new record, a date that already appears in this vehicle's loaded records is
			// rejected. Only the records within the current day range are checked.
			if (bNewForm && lsDisplayRecord != null) {
				for (int i = 0; i < lsDisplayRecord.size(); i++) {
					if (lsDisplayRecord.get(i).get("dtDate").toString()
							.equals(szDate)) {
						bContinue = false;
						Toast.makeText(getApplicationContext(),
								R.string.ErrWrongDate, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			// A date later than the current moment is rejected.
			if (CUtil.DateFormatter.parse(szDate).getTime() > new Date()
					.getTime()) {
				bContinue = false;
				Toast.makeText(getApplicationContext(), R.string.ErrWrongDate,
						Toast.LENGTH_SHORT).show();
			}
			if (bContinue) {
				// Thirteen comma-separated fields in fixed order: date, driver ID, start and end
				// time, start and end mileage, then tunnel, parking, fuel refill, fuel expense and
				// other expense. The last two are the status TypeID and the special-use TypeID, or
				// 0 when lsSpecialUse is null. Times are empty, HH:mm from a loaded record, or
				// HH:mm:00 from the picker.
				szContent = szDate
						+ ","
						+ txtDriverID.getText().toString()
						+ ","
						+ szStartTm
						+ ","
						+ szEndTm
						+ ","
						+ txtStartMileage.getText().toString()
						+ ","
						+ txtEndMileage.getText().toString()
						+ ","
						+ txtTunnelFee.getText().toString()
						+ ","
						+ txtParkingFee.getText().toString()
						+ ","
						+ txtFuelRefill.getText().toString()
						+ ","
						+ txtFuelExpense.getText().toString()
						+ ","
						+ txtOtherExpense.getText().toString()
						+ ","
						+ lsStatusOption.get(sprStatus.getSelectedItemPosition()).TypeID
						+ ","
						+ (lsSpecialUse == null ? 0 : lsSpecialUse.get(sprSpecialUse
								.getSelectedItemPosition()).TypeID);
				szRemark = txtRemark.getText().toString();
				return true;
			}
		} catch (Exception ex) {
			CUtil.loge("prepareSubmitForm: " + ex.getMessage());
		}
		return false;
	}

	// bShow: true for showing the form, false for showing the list
	private void showForm(boolean bShow) {
		formDailyStatus.setVisibility(bShow ? View.VISIBLE : View.GONE);

		// New forms open editable and loaded records read-only; this also undoes an Edit toggle
		// when the form closes.
		setFormEnable(bNewForm);

		// Controls behind the form are disabled while it shows; btnRefresh and btnSetting come
		// from the base navigation bar.
		lvEqVehicle.setEnabled(!bShow);
		lvRecord.setEnabled(!bShow);
		btnNewForm.setEnabled(!bShow);

		btnRefresh.setEnabled(!bShow);
		btnSetting.setEnabled(!bShow);
	}

	/**
	 * After a successful upload, the form closes and a notice appears; its button reloads the
	 * records so the new or changed one is listed.
	 */
	private void createConfirmDialog() {
		CUtil.createNeutralDialog(this, getString(R.string.msg_Submitted),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestLoadProcess(doProcess_DailyStatus,
								R.string.Loading);
					}
				}).show();
		showForm(false);
	}

	/**
	 * Moves the highlight: the row clicked before goes back to white, the new row gets
	 * cilckBackground, and the adapter is told the selected position. It is called through
	 * mAdapterListener, so oAdapter is the adapter createAdapter made.
	 */
	private void changeClickBackground(View clickView, int clickPos) {
		if (lastClickView != null)
			lastClickView.setBackgroundColor(Color.WHITE);
		clickView.setBackgroundColor(cilckBackground);
		lastClickView = clickView;
		oAdapter.setSelected(clickPos);
	}

	/**
	 * Opens the date picker for the form date. The button is disabled here, and DatePickerFragment
	 * enables it again when it builds the dialog.
	 */
	public void showDatePickerDialog(View v) {
		((Button) findViewById(R.id.btnDate)).setEnabled(false);
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	protected void BindFromGroup() {
		BindFromGroup(lsData);
	}

	@Override
	protected void BindFromFilter() {
		BindFromFilter(oSectionList);
	}

	/**
	 * Scans lst in order and returns the index of the first option with the given TypeID, or -1
	 * when none matches or lst is null.
	 */
	private int BinarySearchStatusOption(List<OptionStruct> lst, int TypeID) {
		int result = -1;
		if (lst != null)
			for (int i = 0; i < lst.size(); i++) {
				if (lst.get(i).TypeID == TypeID) {
					return i;
				}
			}
		return result;
	}

	/**
	 * Builds a dialog to view or edit the remark, filled from txtRemark; the text can be edited
	 * only while the form is editable. The optional button callbacks run before the dialog's own
	 * handling, and message becomes the dialog's label.
	 */
	public Dialog createRemarkDialog(Context ActivityThisContext,
			String message, OnClickListener positiveButtonClicked,
			OnClickListener negativeButtonClicked) {
		Dialog dialog = new Dialog(
				new ContextThemeWrapper(ActivityThisContext,
						android.R.style.Theme_Dialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_remark);

		((TextView) dialog.findViewById(R.id.lblMessage)).setText(message);
		EditText txtMessage = ((EditText) dialog.findViewById(R.id.txtMessage));
		txtMessage.setText(txtRemark.getText().toString());
		txtMessage.setEnabled(bFormEnable);

		// The dialog can't be cancelled, so only the two buttons close it, and each one enables
		// txtRemark again.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		txtMessage.setBackgroundColor(bFormEnable ? Color.WHITE : Color.LTGRAY);

		Button btnPositive = (Button) dialog.findViewById(R.id.btnPositive);
		Button btnNegative = (Button) dialog.findViewById(R.id.btnNegative);

		// A read-only form shows only the Back button, and its text can't be changed.
		dialog.findViewById(R.id.btnPositive).setVisibility(
				bFormEnable ? View.VISIBLE : View.GONE);
		btnPositive.setText(R.string.Confirm);
		btnNegative.setText(bFormEnable ? R.string.Cancel : R.string.Back);
		dialog.findViewById(R.id.btnPositive).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positiveButtonClicked != null)
							positiveButtonClicked.onClick(v);
						// The edited text becomes both szRemark and the form's remark label.
						szRemark = txtMessage.getText().toString();
						txtRemark.setText(szRemark);
						txtRemark.setEnabled(true);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btnNegative).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClicked != null)
							negativeButtonClicked.onClick(v);
						txtRemark.setEnabled(true);
						dialog.dismiss();
					}
				});
		return dialog;
	}

	/**
	 * Returns the Chinese or the English option name according to AppUtil.bIsChi; spinner entries
	 * and labels both use it, so they match.
	 */
	private String getTypeName(OptionStruct opt) {
		return AppUtil.bIsChi ? opt.TypeNameChi : opt.TypeName;
	}

	/**
	 * Base-class search hook with the same logic as the dialog's OK handler in onCreate, except
	 * that empty input or no match also opens the NoResult popup beside the toast.
	 */
	@Override
	public void ClickSearch(RadioButton rbtnSearchVehicle,
			EditText txtVehicleSearchLicense, Dialog dialog) {
		Context context = getApplicationContext();
		EListSearch etempSearch;

		if (rbtnSearchVehicle
				.isChecked()) {
			etempSearch = EListSearch.LicNo;
		} else {
			etempSearch = EListSearch.CardErr;
		}
		if (rbtnSearchVehicle
				.isChecked()) {
			if (txtVehicleSearchLicense
					.getText() == null
					|| txtVehicleSearchLicense
							.getText()
							.length() == 0) {
				Dialog popup = NoResult();
				popup.show();
				Toast.makeText(
						context,
						getString(R.string.ErrNoInput),
						Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				JWorker.szSearchLicenseNo = txtVehicleSearchLicense
						.getText().toString();
			}
		}
		if (ListParser.checkSearch(
				context, oSectionList,
				JWorker.listGroup,
				JWorker.listFilter,
				etempSearch,
				JWorker.szSearchLicenseNo)) {
			CUtil.hideSoftKeyBoard(
					context,
					txtVehicleSearchLicense);
			JWorker.listSearch = etempSearch;
			setHeader();
			dialog.dismiss();
			BindFromFilter();
		} else {
			Dialog popup = NoResult();
			popup.show();
			Toast.makeText(
					context,
					getString(R.string.NoMatchedResult),
					Toast.LENGTH_SHORT)
					.show();
		}

	}
	/**
	 * Builds, without showing it, a popup titled with the no-match message; its single button
	 * closes it.
	 */
	public Dialog NoResult(){
		Dialog popup = new Dialog(this, R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult));
		Button OK= (Button)popup.findViewById(R.id.popupmessage_button);
		
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	@Override
	protected void setSubHeader() {
		
	}
	/**
	 * position must index lsDisplay, the rows currently bound to lvEqVehicle.
	 */
	private void setClickedItemPhoto(View v, int position) {
		boolean isUploaded = true;
		if (isUploaded) {
			// Clearing the previous vehicle's records stops the duplicate-date check from
			// comparing against another vehicle's dates. nVehicleID set below is the ID sent by
			// both the record request and the upload; the new vehicle's records are then asked for.
			lsDisplayRecord = null;
			txtLicenseNo.setText(lsDisplay.get(position).get("szLicenseNo")
					.toString());
			nVehicleID = (Integer) lsDisplay.get(position).get("nVehicleID");
			requestLoadProcess(doProcess_DailyStatus, R.string.Loading);
		}
	}

	/**
	 * Static, so it can't reach the activity's instance fields. It shares state through the static
	 * bIsStartTimeFocus, szStartTm and szEndTm and finds the time buttons through getActivity().
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();

			try {
				// The start time opens at its chosen value when there is one. The end time, or a
				// start time that fails to parse, opens at the current time.
				if (bIsStartTimeFocus && szStartTm.length() > 0) {
					c.setTime(CUtil.TimeFormatterHm.parse(szStartTm));
				}
			} catch (Exception e) {
				CUtil.loge("TimePicker format");
			}

			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// true selects the 24-hour picker.
			return new TimePickerDialog(getActivity(), this, hour, minute,
					true);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads both parts to two digits: hour 9 and minute 5 give "09:05". That text is shown
			// on the button and stored with ":00" appended.
			String selectedTime = ((hourOfDay < 10) ? "0" + hourOfDay
					: hourOfDay)
					+ ":"
					+ ((minute < 10) ? "0" + minute : minute);
			if (bIsStartTimeFocus) {
				szStartTm = selectedTime + ":00";
				Button oBtnPickTime = (Button) getActivity().findViewById(
						R.id.btnStartTime);
				oBtnPickTime.setText(selectedTime);
			} else {
				szEndTm = selectedTime + ":00";
				Button oBtnPickTime = (Button) getActivity().findViewById(
						R.id.btnEndTime);
				oBtnPickTime.setText(selectedTime);
			}
		}
	}

	/**
	 * Static like TimePickerFragment; it reads and writes the static szDate and finds btnDate
	 * through getActivity().
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			// Opens at szDate when it is set and parses, otherwise at today.
			if (!szDate.isEmpty())
				try {
					c.setTime(CUtil.DateFormatter.parse(szDate));
				} catch (Exception e) {
					CUtil.loge("DatePicker format");
				}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			Button btnDate = (Button) getActivity().findViewById(R.id.btnDate);
			// Enables the button that showDatePickerDialog disabled.
			btnDate.setEnabled(true);
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Button btnDate = (Button) getActivity().findViewById(R.id.btnDate);
			// Calendar months start at 0, so 1 is added before padding: month index 2 and day 7
			// give "-03-07" after the year.
			String displayMonth = (month + 1 < 10) ? "0" + (month + 1) : ""
					+ (month + 1);
			szDate = year + "-" + displayMonth + "-" + ((day < 10) ? "0" + day
					: "" + day);
			btnDate.setText(szDate);
		}
	}

}
