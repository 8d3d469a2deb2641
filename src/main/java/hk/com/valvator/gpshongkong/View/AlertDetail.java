/*
 * Shows one day's vehicle alerts as a list beside a map, reloads that day on a timer, and lets the
 * user pick another day. onCreate wires the date form and starts a Handler loop that runs
 * callAlertDetail. callAlertDetail fetches and parses the alerts on a worker thread, then rebuilds
 * the list adapter on the UI thread. Tapping a row calls onButtonClickListner, which records the
 * alert in clickednum, places a marker, opens an info window and draws the alert's zone if it has
 * one. The static DateString is the shared query day: the picker fragment writes it, and the
 * confirm button and the timer read it.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.ListAdapter.AlertDetail_adpater;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDetail extends BaseMapWithoutVehicleList implements AlertDetail_adpater.customButtonListener {

	/**
	 * The Handler and Runnable drive the periodic reload, and onDestroy removes main_run from h.
	 */
	Handler h = null;
	Runnable main_run = null;
	/**
	 * Holds the alert records shown in the list, one map per alert keyed by field names such as
	 * "Latitude" and "ZoneID". Each load points this field at a fresh list.
	 */
	ArrayList<HashMap<String, Object>> alert_base = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> alert_base_temp = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds the first visible row, kept by the list's scroll listener so that a reload can restore
	 * the scroll position.
	 */
	int scrollnum = 0;
	/**
	 * Holds the index in alert_base of the alert last tapped; both the Google info window adapter
	 * and the zone request read it.
	 */
	int clickednum = 0;
	/**
	 * Holds the day to query as a date string. It is static so that the nested date picker
	 * fragment can set it.
	 */
	static String DateString = "";
	RelativeLayout EnquiryFormLayout_AD = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertdetail);

		// The dialog created here is shown on confirm and dismissed after each load, whether the
		// load succeeds or fails.
		createProgressDialog(R.string.Loading);

		// Hide the vehicle search button
		final ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
		btnVehicleSearch.setVisibility(View.INVISIBLE);

		// Date enquiry form
		EnquiryFormLayout_AD = (RelativeLayout) findViewById(R.id.EnquiryFormLayout_AD);
		final ImageButton btnEnquiryDate = (ImageButton) findViewById(R.id.btnEnquiryDate);
		btnEnquiryDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Vw) {
				EnquiryFormLayout_AD.setVisibility(View.VISIBLE);
			}
		});

		// The initial query day is today, formatted by CUtil.DateFormatter, and the header shows
		// it.
		DateString = CUtil.DateFormatter.format(Calendar.getInstance()
				.getTime());
		TextView txtHearder = (TextView) findViewById(R.id.txtHearder);
		txtHearder.setText(DateString);

		// Date picker button, initially showing today's date
		final Button BtnPickDate_ad = (Button) findViewById(R.id.BtnPickDate_ad);
		// Calendar.MONTH is zero-based, hence the +1; for example, month index 2 is shown as "03".
		BtnPickDate_ad.setText("( "
				+ getString(R.string.year)
				+ "/"
				+ getString(R.string.month)
				+ "/"
				+ getString(R.string.day)
				+ " ) :  "
				+ String.format(
						"%02d",
						java.util.Calendar.getInstance().get(
								java.util.Calendar.YEAR))
				+ " / "
				+ String.format(
						"%02d",
						(java.util.Calendar.getInstance().get(
								java.util.Calendar.MONTH) + 1))
				+ " / "
				+ String.format(
						"%02d",
						java.util.Calendar.getInstance().get(
								java.util.Calendar.DATE)));

		BtnPickDate_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Vw) {
				showDatePickerDialog();
			}
		});

		Button btnEnquiryADConfirm = (Button) findViewById(R.id.btnEnquiryADConfirm);
		btnEnquiryADConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View Vw) {
				// The header and the query both use DateString as last set by the picker. The load
				// runs in the background, so hiding the form does not wait for it.
				_oProgressDialog.show();
				TextView txtHearder = (TextView) findViewById(R.id.txtHearder);
				txtHearder.setText(DateString);
				callAlertDetail();

				EnquiryFormLayout_AD.setVisibility(View.GONE);
			}
		});

		// Reload the alerts every 30 seconds, starting after 2 seconds
		h = new Handler();
		// Each run starts one background load and queues itself again 30000 ms later. The first
		// run is delayed 2000 ms, so the list stays empty until then.
		main_run = new Runnable() {
			@Override
			public void run() {
				callAlertDetail();
				h.postDelayed(this, 30000);
			}
		};
		h.postDelayed(main_run, 2000);

	}

	@Override
	protected void onDestroy() {
		// Stops the 30 second reload when the screen closes.
		h.removeCallbacks(main_run);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only hides the date form; super.onBackPressed is not called, so the back key does
		// not leave this screen.
		EnquiryFormLayout_AD.setVisibility(View.GONE);
	}

	/**
	 * Loads the alerts for DateString from 00:00:00 to 23:59:59 on a new thread, so each timer
	 * tick or confirm starts its own request.
	 */
	void callAlertDetail() {

		Thread call = new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> alert_base_temp = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jobj = JWorker.WebService.AlertDataDetailByUser(
							DateString + "T00:00:00", DateString
									+ "T23:59:59", "0");
					try {
						// A null response is treated as an empty array, so the list is cleared
						// rather than left unchanged.
						JSONArray lsRTPosDetail = jobj == null ? new JSONArray() : jobj
								.getJSONArray("CAlertDataResult");
						alert_base_temp = new ArrayList<HashMap<String, Object>>();
						int nCount = lsRTPosDetail.length();

						for (int i = 0; i < nCount; i++) {
							HashMap<String, Object> eachEffectiveRecord = new HashMap<String, Object>();

							JSONObject ObjectEffectiveJob = lsRTPosDetail
									.getJSONObject(i);

							// CfgID has no fallback: if it is missing, the JSONException jumps to
							// the catch below, and only the records parsed before it are kept.
							eachEffectiveRecord.put("CfgID",
									ObjectEffectiveJob.getString("CfgID"));
							// Object Type
							try {
								eachEffectiveRecord.put("AlertType",
										ObjectEffectiveJob
												.getString("AlertType"));
							} catch (Exception e) {
								eachEffectiveRecord.put("AlertType", "");
							}

							// ZoneName is looked up by matching index in the parallel lists
							// ArrLstCommonZoneID and ArrLstCommonZoneName. An ID that is not found
							// keeps the single-space name, while a missing ZoneID stores -999 and
							// an empty name, so no zone is drawn for it on tap.
							try {
								String zone_name=" ";
								int zone_id=ObjectEffectiveJob.getInt("ZoneID");
								eachEffectiveRecord.put("ZoneID", ObjectEffectiveJob.getInt("ZoneID"));
								for (int j = 0; j < JWorker.ArrLstCommonZoneID
										.size(); j++) {
									if ( zone_id== JWorker.ArrLstCommonZoneID.get(j)) {
										zone_name = JWorker.ArrLstCommonZoneName
												.get(j);
										break;
									}
								}
								eachEffectiveRecord.put("ZoneName", zone_name);
							} catch (Exception e) {
								eachEffectiveRecord.put("ZoneID", -999);
								eachEffectiveRecord.put("ZoneName", "");
							}
							// Fields in one try block fall back together: if Longitude is missing,
							// TriggerTm, VehicleID and the others already stored are overwritten
							// with their defaults too. The "T" separator in TriggerTm becomes a
							// space for display.
							try {
								eachEffectiveRecord.put("TriggerTm",ObjectEffectiveJob.getString("TriggerTm").replace("T", " "));
								
								eachEffectiveRecord.put("VehicleID",ObjectEffectiveJob.getInt("VehicleID"));
								// Vehicle Info
								eachEffectiveRecord.put("LicenseNo1",ObjectEffectiveJob.getString("LicenseNo1"));
								eachEffectiveRecord.put("Latitude",ObjectEffectiveJob.getDouble("Latitude"));
								eachEffectiveRecord.put("Longitude",ObjectEffectiveJob.getDouble("Longitude"));
							} catch (Exception e) {
								eachEffectiveRecord.put("TriggerTm", "");
								eachEffectiveRecord.put("VehicleID", 0);
								eachEffectiveRecord.put("LicenseNo1", "");
								eachEffectiveRecord.put("Latitude", 0.0);
								eachEffectiveRecord.put("Longitude", 0.0);
							}
							// Name related
							try {
								eachEffectiveRecord.put("StreetName",ObjectEffectiveJob.getString("StreetName"));
								eachEffectiveRecord.put("RegionName",ObjectEffectiveJob.getString("RegionName"));
							} catch (Exception e) {
								eachEffectiveRecord.put("StreetName", "");
								eachEffectiveRecord.put("RegionName", "");
							}
							// Speed related
							try {
								eachEffectiveRecord.put("SpeedKmHr",ObjectEffectiveJob.getDouble("SpeedKmHr"));
								eachEffectiveRecord.put("HasMaxSpd",ObjectEffectiveJob.getString("HasMaxSpd"));
								eachEffectiveRecord.put("MaxSpeedKmHr",ObjectEffectiveJob.getDouble("MaxSpeedKmHr"));
							} catch (Exception e) {
								// These defaults store empty strings where parsed values would be
								// doubles, so the value type of these keys varies between Double
								// and String.
								eachEffectiveRecord.put("SpeedKmHr", "");
								eachEffectiveRecord.put("HasMaxSpd", "");
								eachEffectiveRecord.put("MaxSpeedKmHr", "");
							}
							
							alert_base_temp.add(eachEffectiveRecord);
						}

					} catch (JSONException je) {
						Log.d("Alert_error", je.toString());
					}
					// The old list is cleared and the field is pointed at the new list. This also
					// runs after a parse error, so a partial result replaces the previous one.
					alert_base.clear();
					alert_base = alert_base_temp;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ListView Carstatus = (ListView) findViewById(R.id.lstResultAlertList);
							Carstatus
									.setOnScrollListener(new AbsListView.OnScrollListener() {

										@Override
										public void onScrollStateChanged(
												AbsListView view, int scrollState) {
										}

										@Override
										public void onScroll(
												AbsListView view,
												int firstVisibleItem,
												int visibleItemCount,
												int totalItemCount) {
											scrollnum = firstVisibleItem;
										}
									});

							Carstatus.setScrollingCacheEnabled(false);

							// A new adapter is built on every load, and setSelection restores the
							// saved scrollnum so that the periodic reload does not jump back to
							// the top.
							AlertDetail_adpater alertap = new AlertDetail_adpater(
									AlertDetail.this, alert_base);

							alertap.setCustomButtonListner(AlertDetail.this);
							Carstatus.setAdapter(alertap);
							Carstatus.setSelection(scrollnum);

							if (_oProgressDialog != null)
								_oProgressDialog.dismiss();

							// record previous alert date
							SharePrefAgent.SaveString(AlertDetail.this,
									"alertDate",
									AlertDetail.this.DateString);
							SharePrefAgent.SaveInt(AlertDetail.this, "alertNum",
									AlertDetail.this.alert_base.size());
						}
					});
				} catch (Exception e) {
					// On failure only the progress dialog is dismissed; the adapter is not
					// rebuilt, so the list shows what it showed before.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_oProgressDialog != null)
								_oProgressDialog.dismiss();
						}
					});

					e.printStackTrace();
				}
			}
		});
		call.start();
	}

	@Override
	public BaseNavigationBar.ActivityName getActivityName() {
		return BaseNavigationBar.ActivityName.AlertDetail;
	}

	@Override
	public DataStruct.PageDefinition getPage() {
		// All five page section flags are false.
		ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();

		// Defines the visibility of each page section
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);
		lsPageSection.add(false);

		return new DataStruct.PageDefinition(BaseNavigationBar.ActivityName.AlertDetail, lsPageSection,
				false, false);
	}

	@Override
	protected int ShowLocalMapLayoutId() {
		return R.id.MapLayout2;
	}

	@Override
	protected void onInitialGgMap() {
		// Google markers use this adapter. It ignores the tapped marker and builds the window from
		// alert_base at clickednum: plate, alert type, street and region, and trigger time. If the
		// lookup throws, for example on an empty list, it logs and returns null, so Google Maps
		// falls back to getInfoContents, which also returns null and gives the default window.
		GgMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker arg0) {
				try {
					ArrayList<String> infoLines = new ArrayList<String>();
					infoLines.add(
							alert_base.get(clickednum).get("LicenseNo1").toString());
					infoLines.add(alert_base.get(clickednum).get("AlertType").toString());
					infoLines.add(
							alert_base.get(clickednum).get("StreetName").toString()
									+ ","
									+ alert_base.get(clickednum).get("RegionName")
											.toString());
					infoLines.add(
							alert_base.get(clickednum).get("TriggerTm").toString());
					
					View MarkerWindow = BaseMap.createMarkerWindow(getApplicationContext(), infoLines); 

					return MarkerWindow;

				} catch (Exception e) {
					CUtil.loge("iniGGM");
				}
				return null;
			}
		});
	}

	@Override
	public void OnRefreshButtonClicked() {
	}
 
	@Override
	protected void onSectionUpdate() {
	}

	@Override
	protected int GetHeaderId() {
		return 0;
	}

	@Override
	protected int GetSubHeaderId() {
		return 0;
	}

	/**
	 * Maps the row to an alert by mirroring the position: the index is size - position, where size
	 * is the last index. For example, with 5 alerts, row 0 maps to index 4 and row 4 to index 0.
	 * When the list is empty, the method only clears the map.
	 */
	@Override
	public void onButtonClickListner(int position, String value,
			String selected, String type, String LicenseNo, String Spd, int id) {
		clearMap();
		int size = this.alert_base.size()-1;
		if (size >= 0) {
			clickednum = size - position;
			this.addSingleMarker(
					(Double) alert_base.get(size - position).get("Latitude"),
					(Double) alert_base.get(size - position).get("Longitude"));

			LatLng tempLL = new LatLng(
					(Double) alert_base.get(size - position).get("Latitude"),
					(Double) alert_base.get(size - position).get("Longitude"));
			
			this.animateTo(tempLL, 15, 0,"");
			
			// show bmap window
			if (!AppCfg.isGoogleMap && BDMap.getBDMapView() != null) {
				com.baidu.mapapi.model.LatLng tempLL2 = BDMap
						.createBaiduLatLngFromCommon(
								(Double) alert_base.get(size - position).get(
										"Latitude"),
								(Double) alert_base.get(size - position).get(
										"Longitude"));

				ArrayList<String> infoLines = new ArrayList<String>();
				infoLines.add(
						alert_base.get(clickednum).get("LicenseNo1").toString());
				infoLines.add(alert_base.get(clickednum).get("AlertType").toString());
				infoLines.add(
						alert_base.get(clickednum).get("StreetName").toString()
								+ ","
								+ alert_base.get(clickednum).get("RegionName")
										.toString());
				infoLines.add(
						alert_base.get(clickednum).get("TriggerTm").toString());
				View view = BaseMap.createMarkerWindow(this, infoLines); 

				// create an InfoWindow with marker
				InfoWindow mInfoWindow = new InfoWindow(view, tempLL2,
						BDMap.markerWindowAdj);

				// show the info window for the marker
				BDMap.getBDMapView().getMap()
						.showInfoWindow(mInfoWindow);
			}

			// Common zone data (none for ZoneID 0 or -999) is requested on a worker thread, and the
			// drawing is posted back to the UI thread.
			if ((int) alert_base.get(clickednum).get("ZoneID") > 0) {
				Thread call = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							requestCommonZoneLatLng(true,
									new Long(
											(int) alert_base.get(
													clickednum).get(
													"ZoneID")));
							Log.d("ZoneLatLng", "ZoneLatLng"
									+ jarrCommonZoneLatLng.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									drawZoneNoZoomNoCenter(jarrCommonZoneLatLng);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				call.start();

			}
		}
	}

	// Date picker
	public void showDatePickerDialog() {
		// The button stays disabled until the fragment builds its dialog, which turns it back on,
		// so taps in between do nothing.
		Button BtnPickDate_ad = (Button) findViewById(R.id.BtnPickDate_ad);
		BtnPickDate_ad.setEnabled(false);

		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	/**
	 * The fragment is a static nested class, so it reaches the button through getActivity and
	 * stores the picked day in the static DateString. The dialog always opens on today's date, not
	 * on the last picked day.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);

			Button BtnPickDate_ad = (Button) getActivity().findViewById(
					R.id.BtnPickDate_ad);
			BtnPickDate_ad.setEnabled(true);

			return new DatePickerDialog(getActivity(), this, y, m, d);
		}

		/**
		 * Only DateString and the button label change here. The header and the list update on
		 * Confirm, though the next timer run already queries the new day; for example, month index
		 * 11 becomes "12".
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DateString MUST enter in this format : yyyy-mm-dd
			DateString = year + "-"
					+ String.format("%02d", (month + 1)) + "-"
					+ String.format("%02d", day);
			Button BtnPickDate_ad = (Button) getActivity().findViewById(
					R.id.BtnPickDate_ad);
			BtnPickDate_ad.setText("( "
					+ getString(R.string.year)
					+ "/"
					+ getString(R.string.month)
					+ "/"
					+ getString(R.string.day)
					+ " ) :  "
					+ String.format("%02d", year)
					+ " / "
					+ String.format("%02d", (month + 1))
					+ " / "
					+ String.format("%02d", day));
		}
	}

	@Override
	public void ClickSearch(RadioButton rbtnSearchVehicle,
			EditText txtVehicleSearchLicense, Dialog dialog) {
	}

	@Override
	protected void onProgressSucc(int iProgressType) {
	}

	@Override
	protected void onProgressFail(int iProgressType) {
	}

	@Override
	protected void onProgressExcp(int iProgressType) {
	}

	@Override
	protected void setHeader() {
	}

	@Override
	protected void setSubHeader() {
	}

	@Override
	public void OnConfigurationUpdated(int requestCode) {
	}

	@Override
	protected Location GetStreetViewLocation() {
		return null;
	}

	@Override
	protected void BindFromGroup() {
		// do nth
	}

	@Override
	protected void BindFromFilter() {
		// do nth
	}

	@Override
	protected void onSwitchMapSucc() {
		// recreate restarts the activity after a map switch: onDestroy removes the old timer and
		// onCreate starts a new one.
		recreate();
	}

	@Override
	protected boolean RequestWebService() throws Exception {
		return false;
	}

	@Override
	protected void OnbtnHideListClicked() {
		// Toggles between showing only the map and showing only the list, based on isFullMap.
		if (this.isFullMap()) { // Full Map
			this.showMap(false);
			this.showVehList(true);
		} else { // Full List
			this.showMap(true);
			this.showVehList(false);
		}
	}
}
