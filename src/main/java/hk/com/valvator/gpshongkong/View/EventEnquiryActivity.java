/*
 * Lets a user pick a vehicle from the list fragment, choose a day and one of six event kinds with
 * their thresholds, then fetches that vehicle's events for the day and shows them as a list and as
 * map markers. Picking a vehicle opens the setup panel. The search button checks the day, copies
 * the spinner values into fields and starts the load process, which uses RequestWebService and
 * reports back through onProgressSucc, onProgressFail or onProgressExcp. On success,
 * BindResultList fills the list. UpdateUI reads curEventType and the flags bIsShowingResult and
 * bHasResult to decide which panels show.
 */
package hk.com.valvator.gpshongkong.View;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventEnquiryActivity extends BaseMap
{
	// Class pages
	private RelativeLayout			CtlEventSetup;
	/**
	 * UpdateUI and the back handling read this layout's bottom margin to tell the split layout,
	 * which has a margin of 0, from the full map.
	 */
	private RelativeLayout			mapLayout_ee;
	private RelativeLayout			ResultListLayout;
	private Button			btnEventCancel;
	private Button			btnEventSearch;

	// Header and subsection control
	private TextView				txtHearder_ee;
	private TextView				txtSubHearder_ee;
	private TextView				lblResultListHeaderResultTypeParam_ee;

	// Action button
	private ImageButton				btnNextEvent_ee;
	/**
	 * Shows or hides the result list. It only opens the list after a query has succeeded, which
	 * sets bHasResult.
	 */
	private ImageButton				btnXList_ee;
	private ImageButton				btnNextDay_ee;

	// Handling list variable
	private ListView				lstResultList_ee;

	// Enum: Current action type
	public enum Action_EventType
	{
		/**
		 * Spinner positions 0 to 5 map onto these values in order, without Action_ZoneIn.
		 * Action_ZoneIn shares the zone query with Action_ZoneInOut, but BindResultList keeps only
		 * its "In Zone" rows. None is never assigned in this file.
		 */
		Action_OverSpeed, Action_IdleTracking, Action_Parking, Action_ZoneInOut, Action_ZoneIn, Action_Temperature, Driving_Behavior, None
	}

	@Override
	public BaseNavigationBar.ActivityName getActivityName()
	{
		return BaseNavigationBar.ActivityName.EventEnquiry;
	}

	@Override
	public DataStruct.PageDefinition getPage()
	{

		ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
		lsPageSection.add(true);
		lsPageSection.add(true);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);

		return new DataStruct.PageDefinition(BaseNavigationBar.ActivityName.EventEnquiry, lsPageSection, false, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			CUtil.logi("EEC");
			setContentView(R.layout.activity_eventenquiryview);

			// The layout stays disabled until the end of onCreate. It is re-enabled there only
			// when JWorker reports a Google map.
			setEnableLayout(false);
			VehicleListFragment.isRealTimeTrack = false;

			// Create current main view version
			CtlEventSetup = (RelativeLayout) findViewById(R.id.CtlEventSetup);
			final Spinner sprEventType = (Spinner) findViewById(R.id.sprEventType);
			btnEventSearch = (Button) findViewById(R.id.btnEventSearch);
			btnEventCancel = (Button) findViewById(R.id.btnEventCancel);
			final RelativeLayout CtlOverSpeedEvent_ee = (RelativeLayout) findViewById(R.id.CtlOverSpeedEvent_ee);
			final Spinner sprOSEDuration = (Spinner) findViewById(R.id.sprOSEDuration);
			final RelativeLayout CtlIdleTrackingEvent_ee = (RelativeLayout) findViewById(R.id.CtlIdleTrackingEvent_ee);
			final Spinner sprITEIdleRange = (Spinner) findViewById(R.id.sprITEIdleRange);
			final Spinner sprITEIdleDuration = (Spinner) findViewById(R.id.sprITEIdleDuration);
			final CheckBox chbEnquireAccOnOnly = (CheckBox) findViewById(R.id.chbEnquireAccOnOnly);
			final RelativeLayout CtlParkingEvent_ee = (RelativeLayout) findViewById(R.id.CtlParkingEvent_ee);
			final Spinner sprPEDuration = (Spinner) findViewById(R.id.sprPEDuration);

			final RelativeLayout CtlZoneInOutEvent_ee = (RelativeLayout) findViewById(R.id.CtlZoneInOutEvent_ee);

			// ZoneInOut UI
			final RadioGroup RadGrpZoneType = (RadioGroup) findViewById(R.id.RadGrpZoneType);
			final RadioButton RadBtnCommonZone = (RadioButton) findViewById(R.id.RadBtnCommonZone);
			final Spinner sprZIOZoneName = (Spinner) findViewById(R.id.sprZIOZoneName);
			
			// Temperature UI
			final RelativeLayout CtlTemperature_ee = (RelativeLayout) findViewById(R.id.CtlTemperature_ee);
			final Spinner sprTemp1 = (Spinner) findViewById(R.id.sprTemp1);
			final Spinner sprTemp2 = (Spinner) findViewById(R.id.sprTemp2);
			final Spinner sprDoor = (Spinner) findViewById(R.id.sprDoor);
			final Spinner sprTempDur = (Spinner) findViewById(R.id.sprTempDur);
			
			// Result list
			mapLayout_ee = (RelativeLayout) findViewById(R.id.mapLayout_ee);
			txtHearder_ee = (TextView) findViewById(R.id.txtHearder_ee);
			txtSubHearder_ee = (TextView) findViewById(R.id.txtHeader_Vicee);
			lblResultListHeaderResultTypeParam_ee = (TextView) findViewById(R.id.lblResultListHeaderResultTypeParam_ee);
			btnNextEvent_ee = (ImageButton) findViewById(R.id.btnNextEvent_ee);
			btnXList_ee = (ImageButton) findViewById(R.id.btnXList_ee);
			btnNextDay_ee = (ImageButton) findViewById(R.id.BtnNextDay_ee);
			ResultListLayout = (RelativeLayout) findViewById(R.id.ResultListLayout);
			lstResultList_ee = (ListView) findViewById(R.id.lstResultList_ee);

			txtHearder_ee.setText(getString(R.string.EventEnquiry));

			// Page control
			CtlEventSetup.setVisibility(View.INVISIBLE);
			btnEventSearch.setVisibility(View.INVISIBLE);
			CtlOverSpeedEvent_ee.setVisibility(View.INVISIBLE);
			CtlIdleTrackingEvent_ee.setVisibility(View.INVISIBLE);
			chbEnquireAccOnOnly.setChecked(true);
			// Preselects the fifth entry of the idle-duration spinner as its default.
			sprITEIdleDuration.setSelection(4);
			CtlParkingEvent_ee.setVisibility(View.INVISIBLE);
			CtlZoneInOutEvent_ee.setVisibility(View.INVISIBLE);
			CtlTemperature_ee.setVisibility(View.INVISIBLE);

			// The next-event button starts disabled. UpdateUI enables it only while a result list
			// is showing.
			btnNextEvent_ee.setEnabled(false);
			btnNextDay_ee.setVisibility(View.INVISIBLE);

			ResultListLayout.setVisibility(View.INVISIBLE);

			// Initial default dt & tm
			setDefaultDtTm();

			// Event dropdown menu
			sprEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				// Turns the spinner position into curEventType, and any position outside 0 to 5
				// leaves the previous type in place. Zone in/out first refills the zone-name
				// spinner so it matches the checked zone kind. UpdateUI then shows the parameter
				// panel for the new type.
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					// Different parameter
					switch (pos)
					{
					case 0:
						curEventType = Action_EventType.Action_OverSpeed;
						break;
					case 1:
						curEventType = Action_EventType.Action_IdleTracking;
						break;
					case 2:
						curEventType = Action_EventType.Action_Parking;
						break;
					case 3:
						curEventType = Action_EventType.Action_ZoneInOut;
						UpdateRadioGroupUI();
						break;
					case 4:
						curEventType = Action_EventType.Action_Temperature;
						break;
					case 5:
						curEventType = Action_EventType.Driving_Behavior;
						break;
					}
					UpdateUI();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			// Back to main view
			btnEventCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes the setup panel without running a query, and the earlier result state
					// is left untouched.
					CtlEventSetup.setVisibility(View.INVISIBLE);
					CtlEventSetup.setAnimation(AnimationUtils.loadAnimation(EventEnquiryActivity.this, R.anim.translatedown));
				}
			});

			// Accept to search
			btnEventSearch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Disabled so a second tap cannot start a second query. It is enabled
						// again on the zone error below, by onProgressFail or onProgressExcp, or
						// by setDefaultDtTm after a success.
						btnEventSearch.setEnabled(false);

						boolean bIsZoneOK = true;

						// Besides checking that the day is not in the future, CheckStartEndDT
						// stores szEventDate and copies the vehicle chosen in the fragment into
						// the selected vehicle.
						if (CheckStartEndDT())
						{
							switch (curEventType)
							{
							case Action_OverSpeed:
								// Each threshold is the spinner's item text parsed as an integer.
								// Text that is not a number throws, and the catch below only logs
								// it.
								nOverSpeedParam = Integer.parseInt(sprOSEDuration.getSelectedItem().toString());
								break;
							case Action_IdleTracking:
								nIdleRangeParam = Integer.parseInt(sprITEIdleRange.getSelectedItem().toString());
								nIdleTimeParam = Integer.parseInt(sprITEIdleDuration.getSelectedItem().toString());
								bEngineOnParam = chbEnquireAccOnOnly.isChecked();
								break;
							case Action_Parking:
								nParkingDurationParam = Integer.parseInt(sprPEDuration.getSelectedItem().toString());
								break;
							case Action_ZoneInOut:
							case Action_ZoneIn:
								SelectedZoneName = sprZIOZoneName.getSelectedItem().toString();
								
								// When a zone list is empty, UpdateRadioGroupUI leaves the single
								// NoZone placeholder in the spinner. Stopping here keeps the code
								// from reading an ID list by a position it does not have.
								if (SelectedZoneName.equalsIgnoreCase(getString(R.string.NoZone)) == true)
								{
									Toast.makeText(getApplicationContext(), getString(R.string.ErrNoZone), Toast.LENGTH_SHORT).show();
									bIsZoneOK = false;
									btnEventSearch.setEnabled(true);
								}
								else
								{
									// Type: 1= Common Zone. 2 = User Zone
									nZIObyZoneTypeParam = (RadGrpZoneType.getCheckedRadioButtonId() == RadBtnCommonZone.getId()) ? 1 : 2;
									
									if (nZIObyZoneTypeParam != 1) // user zone
									{
										// The ID lists are read by the spinner position, so they
										// must stay parallel to the name lists. For example, the
										// third zone name shown is looked up with index 2.
										lZIOZoneIDParam = JWorker.ArrLstUserZoneID.get( sprZIOZoneName.getSelectedItemPosition() );
									}
									else
									{
										lZIOZoneIDParam = JWorker.ArrLstCommonZoneID.get( sprZIOZoneName.getSelectedItemPosition() );
									}
								}
								break;
							case Action_Temperature:
								nTemp1Param = sprTemp1.getSelectedItem().toString();
								nTemp2Param = sprTemp2.getSelectedItem().toString();
								// The door parameter sends the selected row id as text, not the
								// label shown.
								nDoorParam = ""+sprDoor.getSelectedItemId();
								nTempDurParam = sprTempDur.getSelectedItem().toString();
								break;
							}
							
							// Only a query with a valid zone, or one of the other event types,
							// reaches the load process.
							if (bIsZoneOK)
							{
								JWorker.SelectedVehicleID = JWorker.FragSelectedVehicleID;
								JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;
								// The load process shows the LoadingEvent message. Its outcome
								// comes back through the onProgress callbacks, tagged with
								// doProcess_EventEnquiry.
								requestLoadProcess(doProcess_EventEnquiry, R.string.LoadingEvent);
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.SelectDTOutOfRange), Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						CUtil.loge("MMT", "at OK button");
					}
				}
			});
			
			// ZoneInOut Radio Group
			RadGrpZoneType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					try
					{
						// Switching between common and user zones refills the zone-name spinner
						// from the matching list.
						UpdateRadioGroupUI();
					}
					catch (Exception e)
					{
						CUtil.loge("MMT", "RadGrp Exce");
					}
				}
			});

			// Hide / Show result list
			btnXList_ee.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// There are three cases: hide the visible list, show a list left by an earlier
					// successful query, or tell the user that no query has returned yet.
					if (bIsShowingResult) // hide list
					{
						bIsShowingResult = false;
						UpdateUI();
					}
					else if (bHasResult) // show list
					{
						bIsShowingResult = true;
						UpdateUI();
					}
					else // Cannot open because have no result
					{
						Toast.makeText(getApplicationContext(), getString(R.string.ErrEventResultListData), Toast.LENGTH_SHORT).show();
						Toast.makeText(getApplicationContext(), getString(R.string.SelectVehicleforEvent), Toast.LENGTH_SHORT).show();
					}
					updateSubSection();
				}
			});

			// Show conditional page
			btnNextEvent_ee.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reopens setup for another query. It copies the last queried vehicle back
					// into the fragment fields, the reverse of the copy made at search time, so
					// the panel shows that vehicle.
					btnNextEvent_ee.setEnabled(false);
					// Initialize list
					JWorker.FragSelectedVehicleLicenseNo1 = JWorker.SelectedVehicleLicenseNo1;
					JWorker.FragSelectedVehicleID = JWorker.SelectedVehicleID;
					CtlEventSetup.setVisibility(View.VISIBLE);
					CtlEventSetup.setAnimation(AnimationUtils.loadAnimation(EventEnquiryActivity.this, R.anim.translateup));
					UpdateUI();
				}
			});

			// List click with map animation
			lstResultList_ee.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View ResultListview, int pos, long id)
				{
					try
					{
						// CurEventPos remembers the row. GetStreetViewLocation and the map's info
						// window both read the item at that position.
						setStreetViewButtonVisible(true);
						CurEventPos = pos;
						final LatLng tar = (LatLng) arylstResultList.get(pos).get("ltgLocation");
						// Clearing the markers first leaves exactly one event marker on the map.
						clearMarkers();
						addMarker("MarkerType_EventPOINT", arylstResultList.get(pos));

						// The marker title is the licence number, a line break, then the street
						// stored by CreateItem.
						animateTo(tar, 15, 999.0F, JWorker.SelectedVehicleLicenseNo1 + "\n" + arylstResultList.get(pos).get("Street").toString());

						try
						{
							// The previously highlighted row is reset to white before the new one
							// is coloured. This way only the row last tapped stays highlighted.
							if (LastResultListSelectedItemView != null)
							{
								LastResultListSelectedItemView.setBackgroundColor(Color.WHITE);
							}
						}
						catch (Exception e)
						{
							CUtil.loge("MMT", "PathList Click Exception");
						}

						LastResultListSelectedItemView = ResultListview;
						// pos, hightlight color
						ResultListview.setBackgroundColor(Color.rgb(216, 255, 176));

						// Restores the sub-header built in BindResultList.
						txtSubHearder_ee.setText(EventTypeHeader);
					}
					catch (Exception ex)
					{
						CUtil.loge("Result List: " + ex.getMessage());
					}
				}

			});

			//Street view button setting
			final ImageButton btnStreetView = (ImageButton) findViewById(R.id.btnStreetView);
			btnStreetView.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("DefaultLocale")
				@Override
				public void onClick(View v)
				{
					// The button is disabled for 500 ms after a tap so rapid taps do not open
					// street view twice.
					btnStreetView.setEnabled(false);
					btnSV();
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							btnStreetView.setEnabled(true);
						}
					}, 500);
				}
			});

			// Driving Behavior button setting
			final Button DrivingBehaviorOK = (Button) findViewById(R.id.DrivingButton);
			final RelativeLayout DrivingBehaviorLayout = (RelativeLayout) findViewById(R.id.DrivingBehaviorLayout);
			DrivingBehaviorOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closes the driving-behaviour popup that BindResultList opened.
					DrivingBehaviorLayout.setVisibility(View.GONE);
				}
			});
			// With no stored login ID or password the activity closes at once.
			if (JWorker.LoginID.equals("") || JWorker.Password.equals(""))
			{
				this.finish();
			}
			else
			{
				// Without a Google map, UpdateUI is not run here and the layout stays disabled.
				if (JWorker.bHasGoogleMap)
				{
					UpdateUI();
					setEnableLayout(true);
				}
			}
		}
		catch (Exception ex)
		{
			CUtil.loge("EEA-C: " + ex.getMessage());
		}
	}

	@Override
	public void onBackPressed()
	{
		final RelativeLayout CtlEventSetup = (RelativeLayout) findViewById(R.id.CtlEventSetup);

		txtHearder_ee.setText(getString(R.string.EventEnquiry));

		// The base class gets the first chance. Otherwise each press undoes one step, in this
		// order: close setup, leave vehicle search, hide results, then return from a vehicle list
		// to its group or zone sections. If no step applies, this method does nothing more.
		if (!this.onBaseBackPressed())
		{
			// clear control
			if (CtlEventSetup.getVisibility() == View.VISIBLE)
			{
				CtlEventSetup.setVisibility(View.INVISIBLE);
				CtlEventSetup.setAnimation(AnimationUtils.loadAnimation(EventEnquiryActivity.this, R.anim.translatedown));

				UpdateUI();
			}
			else if (this.isVehicleSearch())
			{
				JWorker.setListPosition(0);
				this.setVehicleSearch();
				this.setHeader();
				this.BindFrag();
			}
			else if (bIsShowingResult)
			{
				// hide result list
				bIsShowingResult = false;
				this.updateSubSection();
				UpdateUI();
			}
			else if (JWorker.isZoneSection() || JWorker.isGroupSection())
			{
				//return to group section
				if (!JWorker.bIsSectionOnly)
				{
					JWorker.setListPosition(0);
					JWorker.bIsSectionOnly = true;
					this.updateSubSection();
					this.setHeader();
					try
					{
						this.BindFrag();
					}
					catch (Exception ex)
					{
						CUtil.loge("Back to GROUP SECTION: " + ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Builds the rows for the result list and the sub-header from the array that RequestWebService
	 * stored for the current type. Driving behaviour instead fills its own popup list. Every
	 * exception is caught and only logged.
	 */
	private void BindResultList()
	{
		try
		{
			if (curEventType == Action_EventType.Driving_Behavior)
			{

				final RelativeLayout DrivingBehaviorLayout = (RelativeLayout) findViewById(R.id.DrivingBehaviorLayout);
				final ListView DrivingBehaviorList = (ListView) findViewById(R.id.DrivingBehaviorList);
				DrivingBehaviorLayout.setVisibility(View.VISIBLE);
				// The popup expects at least seven rows, and each row's Street field is shown
				// after a fixed label in array order. With fewer rows it shows a single no-result
				// line, and rows past the seventh are ignored.
				if (_oEventResultArr_Driving.length() >= 7)
				{
					final String[] content = { getResources().getString(R.string.InSpeedLow) + _oEventResultArr_Driving.getJSONObject(0).getString("Street"),
							getResources().getString(R.string.InSpeedHigh) + _oEventResultArr_Driving.getJSONObject(1).getString("Street"),
							getResources().getString(R.string.DisSpeedLow) + _oEventResultArr_Driving.getJSONObject(2).getString("Street"),
							getResources().getString(R.string.DisSpeedHigh) + _oEventResultArr_Driving.getJSONObject(3).getString("Street"),
							getResources().getString(R.string.DirectionLow) + _oEventResultArr_Driving.getJSONObject(4).getString("Street"),
							getResources().getString(R.string.DirectionNormal) + _oEventResultArr_Driving.getJSONObject(5).getString("Street"),
							getResources().getString(R.string.DirectionHigh) + _oEventResultArr_Driving.getJSONObject(6).getString("Street"), };
					final ArrayAdapter<String> DrivingArray = new ArrayAdapter<String>(this, R.layout.listitem_dropdown, content);
					DrivingBehaviorList.setAdapter(DrivingArray);
				}
				else
				{
					final String[] content = { getResources().getString(R.string.noResultDriving) };
					final ArrayAdapter<String> DrivingArray = new ArrayAdapter<String>(this, R.layout.listitem_dropdown, content);
					DrivingBehaviorList.setAdapter(DrivingArray);
				}
			}

			// A new list on every bind drops the rows of the previous query.
			arylstResultList = new ArrayList<Map<String, ?>>();
			// The array of this query: an earlier query's array may be left in the other one.
			JSONArray oResultArr = (curEventType == Action_EventType.Driving_Behavior) ? _oEventResultArr_Driving : _oEventResultArr;
			CUtil.logd("MMT", "_oVehiclePosArr size " + oResultArr.length());

			// An array of 2000 rows or more skips both the rows and the header and shows
			// TooMuchData. For example, 2500 rows still pass the check below, so the list gets an
			// empty adapter.
			if (oResultArr.length() < 2000)
			{
				// Driving-behaviour rows never enter the result list; they appear only in the
				// popup above.
				if (curEventType != Action_EventType.Driving_Behavior)
				{
					if (_oEventResultArr != null)
					{
						JSONObject oVehicle;
						LatLng ltgEventPoint;
						String szEventStreet;
						String szEventTypeResult = "";
						Calendar cPointTime;
						String szGpsDtTmUTCreal = "";

						for (int i = 0; i < _oEventResultArr.length(); i++)
						{
							// Running grid get data
							oVehicle = _oEventResultArr.getJSONObject(i);
							ltgEventPoint = new LatLng(oVehicle.getDouble("Latitude"), oVehicle.getDouble("Longitude"));
							// Swaps every occurrence of that two-character sequence in the street
							// text for the degree Celsius sign.
							szEventStreet = oVehicle.getString("Street").replace("\u00a2J", "\u2103");
							szEventTypeResult = "";
							cPointTime = Calendar.getInstance();

							// Only the "Time" field, as hours and minutes, comes from the row. The
							// fixed date is just a carrier so the formatter can parse it. Adding 8
							// hours can roll past midnight, and the substring keeps only the time
							// part, so 23:15 becomes 07:15.
							cPointTime.setTime(CUtil.DateTimeFormatter.parse("2013-07-30 " + oVehicle.getString("Time") + ":00"));
							cPointTime.add(Calendar.HOUR_OF_DAY, 8);

							szGpsDtTmUTCreal = CUtil.DateTimeFormatter.format(cPointTime.getTime()).substring(11, 16);

							//Get different result and add into the list
							switch (curEventType)
							{
							case Action_OverSpeed:
								// Speed text, followed by a slash and the formatted maximum when
								// HasMaxSpd is true; otherwise the speed alone.
								szEventTypeResult = oVehicle.getString("Speed") + (oVehicle.getBoolean("HasMaxSpd") ? "/" + df.format(oVehicle.getDouble("MaxSpeedKmHr")) : "");
								arylstResultList.add(CreateItem(curEventType, ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szEventTypeResult));
								break;
							case Action_IdleTracking:
							case Action_Parking:
								// Idle and parking rows both show the "Idle" field.
								szEventTypeResult = oVehicle.getString("Idle");
								arylstResultList.add(CreateItem(curEventType, ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szEventTypeResult));
								break;
							case Action_ZoneInOut:
								szEventTypeResult = oVehicle.getString("Type");
								arylstResultList.add(CreateItem(curEventType, ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szEventTypeResult));
								break;
							case Action_ZoneIn:
								szEventTypeResult = oVehicle.getString("Type");
								// Action_ZoneIn keeps only rows whose type matches "In Zone",
								// ignoring case, and drops the rest.
								if (szEventTypeResult.equalsIgnoreCase("In Zone"))
								{
									arylstResultList.add(CreateItem(curEventType, ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szEventTypeResult));
								}
								break;
							case Action_Temperature:
								// Temperature rows carry an empty result text, so the row shows
								// only time and street.
								arylstResultList.add(CreateItem(curEventType, ltgEventPoint, szGpsDtTmUTCreal, szEventStreet, szEventTypeResult));
								break;
							}
						}
					}
				}
				
				String subtitle = "";
				EventTypeHeader = "";
				// The subtitle is the Lic2 of the first vehicle configuration whose Lic1 matches
				// the selected licence. It stays empty if none matches.
				if (JWorker.lsVehicleCfg != null)
				{
					for (DataStruct.VehicleCfg temp : JWorker.lsVehicleCfg)
					{
						if (temp.Lic1.equals(JWorker.SelectedVehicleLicenseNo1))
						{
							subtitle = temp.Lic2;
							break;
						}
					}
				}
				
				switch (curEventType)
				{
				case Action_OverSpeed: // (Speed/Max)
					// For example, licence AB1, subtitle X and threshold 60 give "AB1 - X - "
					// followed by the over-speed label and " - >=60 km/h".
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.OverSpeedEvent) + " - " + ">=" + nOverSpeedParam + " km/h";
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultSpeed));
					break;
				case Action_IdleTracking: // (Idle)
					// "[S]" is appended only when the query was limited to engine-on periods.
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.IdleTrackingEvent) + " - " + "R: " + nIdleRangeParam + " / " + "D: " + nIdleTimeParam + " " + (bEngineOnParam ? "[S]" : "");
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultIdle));
					break;
				case Action_Parking: // (Idle)
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.ParkingEvent) + " - " + ">= " + nParkingDurationParam + " min";
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultParkingDuration));
					break;
				case Action_ZoneInOut: // (Type)
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.ZoneInOutEvent) + " - " + SelectedZoneName;
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultType));
					break;
				case Action_ZoneIn: // (Type)
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.ZoneInOutEvent) + " - " + SelectedZoneName;
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultType));
					break;
				case Action_Temperature:
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.TemperatureAlert);
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultType));
					break;
				case Driving_Behavior:
					EventTypeHeader = JWorker.SelectedVehicleLicenseNo1 + " - " + subtitle + " - " + getString(R.string.DrivingBehavior);
					lblResultListHeaderResultTypeParam_ee.setText(getString(R.string.EventResultType));
					break;
				}

				txtSubHearder_ee.setText(EventTypeHeader);
				CUtil.logi("MMT", "map for loop done");
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.TooMuchData, Toast.LENGTH_SHORT).show();
			}

			// With an empty array the toast appears and the list keeps whatever adapter it had
			// before.
			if (oResultArr.length() > 0)
			{
				if (arylstResultList.size() <= 0)
				{
					CUtil.loge("MMT", "oPathList == 0");
				}
				EventResultListAdapter adapter = new EventResultListAdapter(getApplicationContext(), arylstResultList);
				lstResultList_ee.setAdapter(adapter);
			}
			else
			{
				CUtil.logd("MMT", "_oVehiclePosArr.length()==1");
				Toast.makeText(getApplicationContext(), R.string.ErrPeriodNoData, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception ex)
		{
			// A failure midway can leave arylstResultList only partly filled. The click handler
			// and the info window read that list.
			CUtil.logdS("Driving", "Driving:" + ex.getMessage());
			CUtil.loge("BindResultList: " + ex.getMessage());
		}
	}

	/**
	 * Packs one result row into the map that the rows of lstResultList_ee are built from.
	 * "ltgLocation" is read by the click handler, GetStreetViewLocation and the info window. The
	 * date is szEventDate, last set by CheckStartEndDT.
	 */
	public Map<String, ?> CreateItem(Action_EventType eEventType, LatLng ltgEventLocation, String szTime, String szStreet, String szEventTypeResult)
	{
		Map<String, Object> oItem = new HashMap<String, Object>();

		oItem.put("eEventType", eEventType);
		oItem.put("szEventDate", szEventDate);
		oItem.put("ltgLocation", ltgEventLocation);
		oItem.put("Time", szTime);
		oItem.put("Street", szStreet);
		oItem.put("EventTypeResult", szEventTypeResult);

		return oItem;
	}

	/**
	 * Refills the zone-name spinner for the checked zone kind. When that kind has no zones, it
	 * shows a single NoZone entry, which the search button rejects.
	 */
	private void UpdateRadioGroupUI()
	{
		try
		{
			final RadioGroup RadGrpZoneType = (RadioGroup) findViewById(R.id.RadGrpZoneType);
			final RadioButton RadBtnCommonZone = (RadioButton) findViewById(R.id.RadBtnCommonZone);
			final TextView lblZIOZoneType = (TextView) findViewById(R.id.lblZIOZoneType);
			final Spinner sprZIOZoneName = (Spinner) findViewById(R.id.sprZIOZoneName);
			ArrayAdapter<String> adapter;

			if (RadGrpZoneType.getCheckedRadioButtonId() == RadBtnCommonZone.getId())
			{
				lblZIOZoneType.setText(getString(R.string.CommonZone));

				if (JWorker.ArrLstCommonZoneID != null && JWorker.ArrLstCommonZoneID.size() > 0)
				{
					// The spinner shows the name list while the search reads the ID list by the
					// same position, so both lists need matching order and length.
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, JWorker.ArrLstCommonZoneName);
				}
				else
				{
					ArrayList<String> NullZoneName = new ArrayList<String>();
					NullZoneName.add(getString(R.string.NoZone));
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NullZoneName);
				}
			}
			else
			{
				lblZIOZoneType.setText(getString(R.string.UserZone));

				if (JWorker.ArrLstUserZoneName != null && JWorker.ArrLstUserZoneName.size() > 0)
				{
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, JWorker.ArrLstUserZoneName);
				}
				else
				{
					ArrayList<String> NullZoneName = new ArrayList<String>();
					NullZoneName.add(getString(R.string.NoZone));
					adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, NullZoneName);
				}
			}
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sprZIOZoneName.setAdapter(adapter);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), getString(R.string.ErrNoZoneRefresh), Toast.LENGTH_SHORT).show();
			CUtil.loge("MMT", "RadioGroupUI");
		}
		finally
		{
			// The refresh button is re-enabled even when filling the spinner fails.
			btnRefresh.setEnabled(true);
		}
	}
	
	/**
	 * Resets the chosen day to today, writes it on the date button and enables search.
	 * onProgressSucc calls this too, so each new setup starts on today.
	 */
	public void setDefaultDtTm()
	{
		Button oBtnPickDate = (Button) findViewById(R.id.BtnPickDate_ee);

		final Calendar now = Calendar.getInstance();
		startYear = now.get(Calendar.YEAR);
		startMonth = now.get(Calendar.MONTH);
		startDay = now.get(Calendar.DAY_OF_MONTH);
		oBtnPickDate.setText("( " + getString(R.string.year) + "/" + getString(R.string.month) + "/" + getString(R.string.day) + " )" + " :  " + startYear + " / " + (startMonth + 1) + " / " + startDay);
		
		btnEventSearch.setEnabled(true);
	}
	
	/**
	 * These are static so the static DatePickerFragment can read and write them. The value -1
	 * means no day has been chosen, and the month is zero-based as in Calendar. The values outlast
	 * any one activity instance.
	 */
	private static int startYear = -1;
	private static int startMonth = 0;
	private static int startDay = 0;

	public void showDatePickerDialog(View v)
	{
		Button oBT = (Button) findViewById(R.id.BtnPickDate_ee);
		// The date button stays disabled until the dialog is built, so a double tap cannot open
		// two pickers.
		oBT.setEnabled(false);
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * A static nested fragment with no reference to the activity instance. It shares the chosen
	 * day through the static fields and reaches views through getActivity.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			int year, month, day;
			Calendar calendar = Calendar.getInstance();

			// Opens on the stored day when one exists, otherwise on today.
			if (startYear == -1)
			{
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
			else
			{
				year = startYear;
				month = startMonth;
				day = startDay;
			}

			Button oBT = (Button) getActivity().findViewById(R.id.BtnPickDate_ee);
			// Re-enables the date button that showDatePickerDialog disabled.
			oBT.setEnabled(true);

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

			return (dialog);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			final Button oBtnPickDate = (Button) getActivity().findViewById(R.id.BtnPickDate_ee);
			// Calendar months are zero-based, so a picked month of 2 is shown as 3.
			oBtnPickDate.setText("( " + getString(R.string.year) + "/" + getString(R.string.month) + "/" + getString(R.string.day) + " )" + " :  " + year + " / " + (month + 1) + " / " + day);

			startYear = year;
			startMonth = month;
			startDay = day;
			((Button) getActivity().findViewById(R.id.btnEventSearch)).setEnabled(true);
		}
	}

	/**
	 * Sets the start to midnight of the chosen day and accepts it when that is not after the
	 * current time. Today always passes and tomorrow fails. On success it also stores szEventDate
	 * as yyyy-MM-dd and copies the vehicle chosen in the fragment into the selected vehicle, both
	 * of which RequestWebService reads.
	 */
	private boolean CheckStartEndDT()
	{
		boolean isValid = false;
		Calendar start = Calendar.getInstance();
		Calendar limit = Calendar.getInstance();

		start.set(startYear, startMonth, startDay, 0, 0, 0);

		// The selected day must not be in the future
		if (!start.after(limit))
		{
			szEventDate = DateTimeFormatterYMD.format(start.getTime());
			CUtil.logd("MMT", "start time " + szEventDate);

			//Copy vehicleID to selectedVehicle
			JWorker.SelectedVehicleID = JWorker.FragSelectedVehicleID;
			JWorker.SelectedVehicleLicenseNo1 = JWorker.FragSelectedVehicleLicenseNo1;
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onFragSelected(boolean IsVehSelected)
	{
		super.updateSubSection();
		// Picking a vehicle opens the setup panel; clearing the selection only refreshes the
		// header.
		if (IsVehSelected)
		{
			RelativeLayout CtlEventSetup = (RelativeLayout) findViewById(R.id.CtlEventSetup);
			CtlEventSetup.setVisibility(View.VISIBLE);
			CtlEventSetup.setAnimation(AnimationUtils.loadAnimation(EventEnquiryActivity.this, R.anim.translateup));

			UpdateUI();
		}
		else
		{
			setHeader();
		}
	}

	@Override
	public void onFragLongPress(String szLicenseNo, String szDriverName, String szPhoneNumber)
	{
	}

	@Override
	public void onVehicleSearch()
	{
		setHeader();
	}

	/**
	 * The parameters are captured at search time. OnRefreshButtonClicked reruns the query with
	 * them unchanged.
	 */
	private int nOverSpeedParam = 0;
	private int nIdleRangeParam = 0;
	private int nIdleTimeParam = 0;
	private boolean bEngineOnParam = false;
	private int nParkingDurationParam = 0;
	private int nZIObyZoneTypeParam = 0;
	private long lZIOZoneIDParam = 0;
	private String nTemp1Param = "";
	private String nTemp2Param = "";
	private String nDoorParam = "";
	private String nTempDurParam = "";
	/**
	 * Driving behaviour has its own array, so its query does not overwrite the other events'
	 * array. Readers pick the array that matches curEventType.
	 */
	private JSONArray _oEventResultArr = null;
	private JSONArray _oEventResultArr_Driving = null;

	/**
	 * Sends the query for curEventType with the selected vehicle, szEventDate and the stored
	 * parameters. The result's grid array goes into the matching field. It returns false when the
	 * service gives no result.
	 */
	@Override
	public boolean RequestWebService() throws Exception
	{
		JSONObject result = null;
		boolean hasData = false;
		switch (curEventType)
		{
		case Action_OverSpeed:
			result = JWorker.WebService.EventEnquiryOverSpeed(JWorker.SelectedVehicleID, szEventDate, nOverSpeedParam);
			break;
		case Action_IdleTracking:
			result = JWorker.WebService.EventEnqiryIdleSearch(JWorker.SelectedVehicleID, szEventDate, nIdleRangeParam, nIdleTimeParam, bEngineOnParam);
			break;
		case Action_Parking:
			result = JWorker.WebService.EventEnquiryAccOff(JWorker.SelectedVehicleID, szEventDate, nParkingDurationParam);
			break;
		case Action_ZoneInOut:
		case Action_ZoneIn:
			result = JWorker.WebService.EventEnquiryZoneInOut(JWorker.SelectedVehicleID, szEventDate, nZIObyZoneTypeParam, lZIOZoneIDParam);
			// A zone query also requests the zone's outline, by user or common zone according to
			// the stored zone kind.
			if (nZIObyZoneTypeParam != 1)
				requestZoneLatLng(true, lZIOZoneIDParam);
			else // common zone
				requestCommonZoneLatLng(true, lZIOZoneIDParam);
			break;
		case Action_Temperature:
			result = JWorker.WebService.EventEnquiryTemperature(JWorker.SelectedVehicleID, szEventDate,nTemp1Param, nTemp2Param, nDoorParam,nTempDurParam);
			break;
		case Driving_Behavior:
			result = JWorker.WebService.EventEnquiryDrivingBehavior(JWorker.SelectedVehicleID, szEventDate);
			break;
		}

		if (result != null)
		{
			if (curEventType != Action_EventType.Driving_Behavior)
			{
				// An org.json lookup throws when the key is missing or not an array. So once a
				// result exists, the array is stored unless the call throws.
				_oEventResultArr = result.getJSONArray("EventEnquiryGridItem");
			}
			else
			{
				_oEventResultArr_Driving = result.getJSONArray("EventEnquiryGridItem");
			}
			// Only the array of this query counts; the other may be left from an earlier query.
			hasData = (curEventType != Action_EventType.Driving_Behavior) ? (_oEventResultArr != null) : (_oEventResultArr_Driving != null);
		}
		return hasData;
	}

	@Override
	public void onProgressSucc(int doProcess_done)
	{
		// Only the event enquiry is handled here; UpdateUI runs after any code.
		switch (doProcess_done)
		{
		case doProcess_EventEnquiry:
			clearMap();

			final Button oBtnPickDate = (Button) findViewById(R.id.BtnPickDate_ee);

			// Closes setup and resets the chosen day to today.
			if (CtlEventSetup.getVisibility() == View.VISIBLE)
			{
				CtlEventSetup.setVisibility(View.INVISIBLE);
				CtlEventSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown));

				setDefaultDtTm();
			}
			
			// Only user-zone in/out queries draw a zone outline here.
			if(curEventType == Action_EventType.Action_ZoneInOut && nZIObyZoneTypeParam != 1)
			{
				drawZone(jarrZoneLatLng);
			}

			// Both flags are set before BindResultList and UpdateUI so the result list is shown,
			// even when it holds no rows.
			bIsShowingResult = true;
			bHasResult = true;
			BindResultList();
			updateSubSection();
			break;
		}
		UpdateUI();
	}

	@Override
	public void onProgressFail(int doProcess_done)
	{
		switch (doProcess_done)
		{
		case doProcess_EventEnquiry:
			// The search button is re-enabled and the setup panel stays open, so the user can
			// retry with the same choices.
			btnEventSearch.setEnabled( true );
			Toast.makeText( getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT ).show();
			break;
		default:
			break;
		}
		UpdateUI();
	}

	@Override
	public void onProgressExcp(int doProcess_done)
	{
		switch (doProcess_done)
		{
		case doProcess_EventEnquiry:
			btnEventSearch.setEnabled( true );
			Toast.makeText( getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT ).show();
			break;
		default:
			break;
		}
		UpdateUI();
	}

	private boolean bIsShowingResult = false;
	private boolean bHasResult = false;
	/**
	 * Applies the current state to the screen. With setup open it shows only the parameter panel
	 * for curEventType. Otherwise it shows either the vehicle list or the result list, depending
	 * on bIsShowingResult and the map mode.
	 */
	public void UpdateUI()
	{
		final RelativeLayout.LayoutParams mapLayout_eeparams = (RelativeLayout.LayoutParams) mapLayout_ee.getLayoutParams();
		final TextView txtVehicleLicense_Rsetup_ee = (TextView) findViewById(R.id.txtVehicleLicense_Rsetup_ee);
		final RelativeLayout CtlOverSpeedEvent_ee = (RelativeLayout) findViewById(R.id.CtlOverSpeedEvent_ee);
		final RelativeLayout CtlIdleTrackingEvent_ee = (RelativeLayout) findViewById(R.id.CtlIdleTrackingEvent_ee);
		final RelativeLayout CtlParkingEvent_ee = (RelativeLayout) findViewById(R.id.CtlParkingEvent_ee);
		final RelativeLayout CtlZoneInOutEvent_ee = (RelativeLayout) findViewById(R.id.CtlZoneInOutEvent_ee);
		final RelativeLayout CtlTemperature_ee = (RelativeLayout) findViewById(R.id.CtlTemperature_ee);
		// Every call enables refresh and hides the street-view button. A row click shows the
		// button again.
		btnRefresh.setEnabled(true);
		setStreetViewButtonVisible(false);

		if (CtlEventSetup.getVisibility() == View.VISIBLE)
		{
			txtVehicleLicense_Rsetup_ee.setText(JWorker.FragSelectedVehicleLicenseNo1);
			// Search is enabled only when a day has been chosen (startYear is not -1).
			btnEventSearch.setEnabled( (startYear == -1) ? false : true );

			//Show diff layout for an event
			switch (curEventType)
			{
			case Action_OverSpeed:
				CtlOverSpeedEvent_ee.setVisibility(View.VISIBLE);
				CtlIdleTrackingEvent_ee.setVisibility(View.GONE);
				CtlParkingEvent_ee.setVisibility(View.GONE);
				CtlZoneInOutEvent_ee.setVisibility(View.GONE);
				CtlTemperature_ee.setVisibility(View.GONE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			case Action_IdleTracking:
				CtlOverSpeedEvent_ee.setVisibility(View.GONE);
				CtlIdleTrackingEvent_ee.setVisibility(View.VISIBLE);
				CtlParkingEvent_ee.setVisibility(View.GONE);
				CtlZoneInOutEvent_ee.setVisibility(View.GONE);
				CtlTemperature_ee.setVisibility(View.GONE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			case Action_Parking:
				CtlOverSpeedEvent_ee.setVisibility(View.GONE);
				CtlIdleTrackingEvent_ee.setVisibility(View.GONE);
				CtlParkingEvent_ee.setVisibility(View.VISIBLE);
				CtlZoneInOutEvent_ee.setVisibility(View.GONE);
				CtlTemperature_ee.setVisibility(View.GONE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			case Action_ZoneInOut:
				CtlOverSpeedEvent_ee.setVisibility(View.GONE);
				CtlIdleTrackingEvent_ee.setVisibility(View.GONE);
				CtlParkingEvent_ee.setVisibility(View.GONE);
				CtlZoneInOutEvent_ee.setVisibility(View.VISIBLE);
				CtlTemperature_ee.setVisibility(View.GONE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			case Action_Temperature:
				CtlOverSpeedEvent_ee.setVisibility(View.GONE);
				CtlIdleTrackingEvent_ee.setVisibility(View.GONE);
				CtlParkingEvent_ee.setVisibility(View.GONE);
				CtlZoneInOutEvent_ee.setVisibility(View.GONE);
				CtlTemperature_ee.setVisibility(View.VISIBLE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			case Driving_Behavior:
				CtlOverSpeedEvent_ee.setVisibility(View.GONE);
				CtlIdleTrackingEvent_ee.setVisibility(View.GONE);
				CtlParkingEvent_ee.setVisibility(View.GONE);
				CtlZoneInOutEvent_ee.setVisibility(View.GONE);
				CtlTemperature_ee.setVisibility(View.GONE);

				btnEventSearch.setVisibility(View.VISIBLE);
				break;
			}
		}
		else
		{
			btnXList_ee.setVisibility(View.VISIBLE);
			btnXList_ee.setEnabled(true);
			if (!bIsShowingResult)
			{
				btnNextEvent_ee.setBackgroundResource(R.drawable.buttonnexteventoff);
				btnNextEvent_ee.setEnabled(false);

				// A bottom margin of 0 means the split layout, so the map shrinks and the vehicle
				// list slides in. In full-map mode only the fragment layout is made visible.
				if (mapLayout_eeparams.bottomMargin == 0) // show map
				{
					showMap(false);
					showVehList( true );
				}
				else
				{
					ListFragLayout.setVisibility(View.VISIBLE);
				}
				ResultListLayout.setVisibility(View.INVISIBLE);
				// This toast appears on each call made while no result is showing.
				Toast.makeText(getApplicationContext(), getString(R.string.SelectVehicleforEvent), Toast.LENGTH_SHORT).show();
			}
			else // (bIsShowingResult)
			{
				btnNextEvent_ee.setBackgroundResource(R.drawable.buttonnextevent);
				btnNextEvent_ee.setEnabled(true);

				// The same margin test as above, but it shows the result list in place of the
				// vehicle list.
				if (mapLayout_eeparams.bottomMargin == 0) // show map
				{
					showMap(false);
					ShowResultList(true);
				}
				else //full map
				{
					ResultListLayout.setVisibility(View.VISIBLE);
				}
				ListFragLayout.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Shows or hides the result list, sliding it up or down.
	 */
	private void ShowResultList(boolean bIsShowResult)
	{
		if (bIsShowResult)
		{
			ResultListLayout.setVisibility(View.VISIBLE);
			ResultListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup));
		}
		else
		{
			ResultListLayout.setVisibility(View.INVISIBLE);
			ResultListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown_slow));
		}
	}

	/**
	 * Toggles full-map mode. Leaving full map restores whichever list is active, results or
	 * vehicles, and entering full map hides it.
	 */
	@Override
	public void OnbtnHideListClicked()
	{
		if (isFullMap())
		{
			showMap(false);

			if (bIsShowingResult)
			{
				ShowResultList(true);
			}
			else
			{
				showVehList( true );
			}
		}
		else
		{
			showMap(true);

			if (bIsShowingResult)
			{
				ShowResultList( false );
			}
			else
			{
				showVehList( false );
			}
		}
		updateSubSection();
	}
	
	@Override
	public void ClickSearch( RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense, Dialog popup )
	{
	}

	@Override
	public int ShowLocalMapLayoutId()
	{
		return R.id.mapLayout_ee;
	}

	/**
	 * Returns the location of the last tapped result row. It returns null when there is no list
	 * yet or CurEventPos is outside it, because that case throws and is caught.
	 */
	@Override
	public Location GetStreetViewLocation()
	{
		Location StrtLoc = new Location("");
		try
		{
			StrtLoc.setLatitude(((LatLng) arylstResultList.get(CurEventPos).get("ltgLocation")).latitude);
			StrtLoc.setLongitude(((LatLng) arylstResultList.get(CurEventPos).get("ltgLocation")).longitude);
		}
		catch(Exception e)
		{
			StrtLoc = null;
		}
		return StrtLoc;
	}

	@Override
	protected int GetSubHeaderId()
	{
		return 0;
	}

	@Override
	public int GetHeaderId()
	{
		return R.id.txtHearder_ee;
	}

	@Override
	public void OnRefreshButtonClicked()
	{
		final RelativeLayout ResultListLayout = (RelativeLayout) findViewById(R.id.ResultListLayout);
		CUtil.loge("MMT", "Refresh");

		// While setup is open, refresh does nothing.
		if (CtlEventSetup.getVisibility() != View.VISIBLE)
		{
			if (ResultListLayout.getVisibility() == View.VISIBLE)
			{
				// With results showing, it reruns the last query using the stored parameters and
				// szEventDate.
				requestLoadProcess(doProcess_EventEnquiry, R.string.LoadingEvent);
			}
			else
			{
				// Otherwise it reloads the vehicle list fragment.
				this.LoadFrag();
			}
		}
	}

	private int CurEventPos = 0;
	private ArrayList<Map<String, ?>> arylstResultList = null;
	private View LastResultListSelectedItemView = null;
	private String SelectedZoneName = "";
	protected final int SUCCESS = 0;
	protected final int FAIL = 1;
	protected final int EXCEPTION = 2;
	/**
	 * Tags this screen's load process; the onProgress callbacks switch on it.
	 */
	private static final int	doProcess_EventEnquiry = 1003;
	/**
	 * Stays null until the event-type spinner reports a selection.
	 */
	private Action_EventType curEventType = null;
	private String szEventDate = "";
	private SimpleDateFormat DateTimeFormatterYMD = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Built by BindResultList and written back to the sub-header on each row click.
	 */
	String EventTypeHeader = "";
	
	/**
	 * For example, a flag of 3 has bit 1 set and switches the map, while 2 only rebinds the
	 * vehicle list fragment.
	 */
	@Override
	public void OnConfigurationUpdated( int actionFlag )
	{
		// Bit 1: map provider changed
		if ( ( actionFlag & 1 ) > 0 )
		{
			onSwitchMap();
		}
		else
		{
			BindFrag();
		}
	}

	/**
	 * Gives event markers a custom info window built from the selected result row.
	 */
	@Override
	protected void onInitialGgMap()
	{
		GgMap.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter()
		{
			@Override
			public View getInfoContents( Marker marker )
			{
				return null;
			}

			@Override
			public View getInfoWindow( Marker marker )
			{
				View infoWindow = null;
				try
				{
					// The content always comes from the row at CurEventPos, not from the tapped
					// marker. After a row click the map holds only that row's marker, so the two
					// match.
					List<String> lsContent = BaseMap.createEventEnquiryMarkerWindowList( EventEnquiryActivity.this.getApplicationContext(), arylstResultList.get( CurEventPos ) );
					infoWindow = BaseMap.createMarkerWindow( EventEnquiryActivity.this.getApplicationContext(), lsContent );
				}
				catch ( Exception e )
				{
					CUtil.loge( "iniGGM" );
				}
				
				// A null window, as after an exception, makes the map call getInfoContents. That
				// also returns null, so the map falls back to its default window.
				return infoWindow;
			}
		} );
	}

	@Override
	protected void onSwitchMapSucc()
	{
		// Starts a fresh instance of this activity and finishes the current one, so the screen is
		// rebuilt after the map provider changes.
		Intent intent = new Intent( this, EventEnquiryActivity.class );
		startActivity( intent );
		finish();
	}
}
