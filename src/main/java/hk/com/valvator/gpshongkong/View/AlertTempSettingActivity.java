/*
 * Lists the account's vehicles, except licenses containing "dism", and shows the temporary alert
 * state of the selected one for two alert kinds. onCreate builds the vehicle list once, then
 * refreshAlertData fetches every ad hoc alert on a worker thread, sorts the records into three
 * maps keyed by license and rebuilds the list on the UI thread. A handler repeats that refresh
 * every 30 seconds until onDestroy. Two top buttons open a settings dialog whose confirm button
 * adds, updates or deletes an alert for the selected row, and each row's cancel button opens a
 * delete dialog. ClickPosition and clickAdHocAlertType carry the selected row and alert type from
 * the screen into those dialogs.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.AlertTempSettingStatusAdapter;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for setting temporary alerts. All web calls run on plain threads and report back through
 * runOnUiThread, so list and dialog updates happen on the main thread.
 */
public class AlertTempSettingActivity extends BaseNavigationBar {

    @Override
    public ActivityName getActivityName() {
        return ActivityName.AlertTempSetting;
    }
    /**
     * A new adapter is built by every setListView call. clickListItem and changeClickBackground
     * use it, so they work only once setListView has run.
     */
    private AlertTempSettingStatusAdapter AlertStatusListViewAdapter;
    /**
     * The first visible row, recorded by the scroll listener. setListView scrolls back to it after
     * swapping in a new adapter, so the 30-second refresh doesn't throw the user back to the top.
     */
    int scrollitem = 0;
    /**
     * One map per listed vehicle, holding "Lic" and "DevID". List positions, ClickPosition and the
     * dialogs' position arguments all index into it. It is filled only in onCreate.
     */
    ArrayList<HashMap<String, String>> AlertSettingList = new ArrayList<>();
    /**
     * Alert records whose AlertType is "16384", keyed by license (VeLicNo1). If the server returns
     * the same license twice for one type, the later row replaces the earlier one.
     */
    HashMap<String, HashMap<String, String>> AlertAntiTheft = new HashMap<>();
    /**
     * Alert records whose AlertType is "4096", keyed by license, and rebuilt by each refresh like
     * the other two maps.
     */
    HashMap<String, HashMap<String, String>> AlertAbnormalAccOn = new HashMap<>();
    /**
     * Records with any other AlertType. The confirm handler uses this map as the lookup when the
     * clicked type has no entry of its own.
     */
    HashMap<String, HashMap<String, String>> AlertNoneAlert = new HashMap<>();
    /**
     * Index of the row whose details are shown. It starts at 0, so the first row counts as
     * selected before any tap. clickListItem sets it, and the confirm handler and AddUpdateAlert
     * read it.
     */
    int ClickPosition = 0;
    /**
     * Alert type code sent with add, update and delete requests. Each top button sets it just
     * before opening the dialog, and the confirm handler reads it at click time. "16384" goes with
     * AlertAntiTheft and "4096" with AlertAbnormalAccOn.
     */
    String clickAdHocAlertType = "16384";
    /**
     * The activity is created on the main thread, so this handler runs its posted runnables there.
     */
    Handler h = new Handler();
    /**
     * The first runnable does nothing. onCreate replaces it with the refresh loop, and onDestroy
     * removes whatever this field holds, so the field must keep pointing at the posted runnable.
     */
    Runnable h_r = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Both listeners are created in setListView and handed to each new adapter. This one opens the
     * delete dialog for a row's DevID.
     */
    AlertTempSettingStatusAdapter.customButtonListener ListCancelButton = null;
    /**
     * Listener for a row's main button, which selects the row through clickListItem.
     */
    AlertTempSettingStatusAdapter.customButtonListener ListOnClickButton = null;

    /**
     * The header, filter and vehicle-search hooks of the base class are left empty; the screen
     * hides its search button in onCreate.
     */
    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSubHeader() {

    }

    @Override
    protected void BindFromGroup() {

    }

    @Override
    protected void BindFromFilter() {

    }

    @Override
    public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense, Dialog dialog) {

    }

    /**
     * The vehicle list must exist before setListView runs, because the adapter and every row
     * position index into it. The alert maps are still empty on the first list build, so the first
     * rows show no alert until the first refresh returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempalertsetting);
        // Hide the vehicle search button
        ((ImageButton)this.findViewById(R.id.btnVehicleSearch)).setVisibility(View.GONE);
        // If no vehicle config is loaded, AlertSettingList stays as its empty initial list and the
        // screen shows no rows.
        if (JWorker.lsVehicleCfg != null) {
            int size = JWorker.lsVehicleCfg.size();
            AlertSettingList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> tempMap = new HashMap<String, String>();
                // Licenses containing "dism" get no row. The skipped entries leave no gaps, so
                // positions match the filtered list rather than lsVehicleCfg.
                if (!JWorker.lsVehicleCfg.get(i).Lic1.contains("dism")) {

                    tempMap.put("Lic", JWorker.lsVehicleCfg.get(i).Lic1);
                    tempMap.put("DevID", JWorker.lsVehicleCfg.get(i).DevID);
                    AlertSettingList.add(tempMap);
                }
            }
        }
        // true makes this first build attach the scroll and item listeners. Later refreshes call
        // it with false.
        setListView(true);
        Button AlertTempSettingButton01 = (Button) this.findViewById(R.id.AlertTempSettingButton01);
        AlertTempSettingButton01.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The type is set before the dialog is built, and the confirm handler reads the
                // field when it is clicked.
                clickAdHocAlertType = "16384";
                AlertTempSettingActivity.this
                        .createAlertSettingDialog(
                                AlertTempSettingActivity.this,
                                getString(R.string.AlertTempDialogTitle01), new View.OnClickListener() {

                                    // This callback does nothing, but it must not be null: the
                                    // confirm handler sends a request only when
                                    // positiveButtonClicked is non-null.
                                    public void onClick(View v) {

                                    }
                                }).show();
            }
        });
        Button AlertTempSettingButton02 = (Button) this.findViewById(R.id.AlertTempSettingButton02);
        AlertTempSettingButton02.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Same flow as the first button, with the "4096" type and the second dialog title.
                clickAdHocAlertType = "4096";
                AlertTempSettingActivity.this
                        .createAlertSettingDialog(
                                AlertTempSettingActivity.this,
                                getString(R.string.AlertTempDialogTitle02), new View.OnClickListener() {

                                    public void onClick(View v) {

                                    }
                                }).show();
            }
        });
        // Only this first load shows the loading dialog; the timed reloads run silently.
        refreshAlertData(true);
        // The runnable reposts itself after each refresh, so one post in onCreate keeps a 30000 ms
        // (1000 × 30) loop going until onDestroy removes it.
        h_r = new Runnable() {
            @Override
            public void run() {
                refreshAlertData(false);
                h.postDelayed(this, 1000 * 30); //refresh every 30 seconds
            }
        };
        // The first timed refresh comes 30 seconds after onCreate, since the initial load has just
        // started.
        h.postDelayed(h_r, 1000 * 30);
    }

    /**
     * Marks clickPos as the adapter's selected row and redraws the list. It needs the adapter from
     * setListView.
     */
    private void changeClickBackground(View clickView, int clickPos) {
     AlertStatusListViewAdapter.setSelected(clickPos);
        AlertStatusListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Describes the page to the base class with five false section flags and two further false
     * flags.
     */
    @Override
    public DataStruct.PageDefinition getPage() {
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        DataStruct.PageDefinition pgdef = new DataStruct.PageDefinition(ActivityName.AlertTempSetting, lsPageSection, false, false);
        return pgdef;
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
    protected void onSectionUpdate() {


    }

    @Override
    public void OnRefreshButtonClicked() {

    }

    /**
     * Returns false and makes no call. This screen's web calls are made by refreshAlertData,
     * AddUpdateAlert and DeleteAlert on their own threads.
     */
    @Override
    protected boolean RequestWebService() throws Exception {
        return false;
    }

    @Override
    public void OnConfigurationUpdated(int actionFlag) {

    }

    /**
     * The message becomes the dialog title text. positiveButtonClicked runs first when the user
     * confirms, and it must be non-null for any request to be sent. Back and outside touches are
     * disabled, so only the dialog's buttons close it.
     */
    public Dialog createAlertSettingDialog(Context ActivityThisContext, String message, android.view.View.OnClickListener positiveButtonClicked) {
        Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_temp_setting);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView lblMessage = (TextView) dialog.findViewById(R.id.lblAlertTempSettingMessage);
        lblMessage.setText(message);
        final RadioButton AlertTempRadio01 = (RadioButton) dialog.findViewById(R.id.AlertTempRadio01);
        final RadioButton AlertTempRadio02 = (RadioButton) dialog.findViewById(R.id.AlertTempRadio02);
        final RadioButton AlertTempRadio03 = (RadioButton) dialog.findViewById(R.id.AlertTempRadio03);


        // The first radio ("AdHoc") starts checked and the third is hidden and disabled. The
        // confirm handler maps the first radio to "AdHoc" and the second to "Disable"; only when
        // neither is checked does confirm delete instead.
        AlertTempRadio01.setChecked(true);
        AlertTempRadio03.setVisibility(View.GONE);
        AlertTempRadio03.setEnabled(false);
        AlertTempRadio01.setChecked(true);

        //Number picker
        final NumberPicker AlertTempHourPicker = (NumberPicker)dialog.findViewById(R.id.AlertTempHourPicker) ;
        // The hour range 0–23 and minute range 0–59 feed the start time built on confirm.
        AlertTempHourPicker.setMinValue(0);
        AlertTempHourPicker.setMaxValue(23);

        final NumberPicker AlertTempMinPicker = (NumberPicker)dialog.findViewById(R.id.AlertTempMinPicker) ;
        AlertTempMinPicker.setMinValue(0);
        AlertTempMinPicker.setMaxValue(59);

        // Both pickers start at the current local time, so confirming without changes starts the
        // alert at the current minute.
        Calendar Now = Calendar.getInstance();
        AlertTempHourPicker.setValue(Now.get(Calendar.HOUR_OF_DAY));
        AlertTempMinPicker.setValue(Now.get(Calendar.MINUTE));

        final Spinner AlertTempDurationSpinner = (Spinner)dialog.findViewById(R.id.AlertTempDurationSpinner);
        String[] Hour = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        ArrayAdapter<String> AlertTempDurationAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_alerttemp, Hour);
        AlertTempDurationSpinner.setAdapter(AlertTempDurationAdapter);

        Button AlertTempDurationButton01 = (Button) dialog.findViewById(R.id.AlertTempDurationButton01);
        Button AlertTempDurationButton02 = (Button) dialog.findViewById(R.id.AlertTempDurationButton02);

        final EditText AlertTempDurationEdit = (EditText) dialog.findViewById(R.id.AlertTempDurationEdit);
        // Caps typed durations at 24 hours: entering "30" is rewritten to "24". That setText fires
        // this watcher again, which then sees 24 and stops. Empty or non-numeric text fails to
        // parse, is caught, and is left as typed.
        AlertTempDurationEdit.addTextChangedListener(new TextWatcher() {
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
            public void  afterTextChanged (Editable s){
                try{
                    Integer Num = Integer.parseInt(AlertTempDurationEdit.getText().toString());
                    if(Num > 24) {
                        AlertTempDurationEdit.setText("24");
                    }
                }
                catch (Exception e){}
            }
        });

        // Minus button: it steps the duration down with a floor of 1. "5" becomes "4", while "1",
        // "0" or an empty box become "1".
        AlertTempDurationButton01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AlertTempDurationEdit.getText().toString().equals("")) {
                    Integer Num = Integer.parseInt(AlertTempDurationEdit.getText().toString());
                    if (Num != null && Num > 1) {
                        AlertTempDurationEdit.setText("" + (Num - 1));
                    } else {
                        AlertTempDurationEdit.setText("1");
                    }

                } else {
                    AlertTempDurationEdit.setText("1");
                }
            }
        });

        // Plus button: it steps the duration up to the cap of 24. "23" becomes "24", "24" stays,
        // and an empty box becomes "1".
        AlertTempDurationButton02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!AlertTempDurationEdit.getText().toString().equals("")) {
                    Integer Num = Integer.parseInt(AlertTempDurationEdit.getText().toString());
                    if (Num != null) {
                        if (Num < 24) {
                            AlertTempDurationEdit.setText("" + (Num + 1));
                        }
                    } else {
                        AlertTempDurationEdit.setText("1");
                    }

                } else {
                    AlertTempDurationEdit.setText("1");
                }
            }
        });

        // Confirm: runs the caller's callback, looks up the vehicle's existing alert record, then
        // sends an add, update or delete request. The dialog is dismissed at the end in every
        // case.
        Button positive = (Button) dialog.findViewById(R.id.btnAlertTempSettingPositive01);
        positive.setText(R.string.AlertTempButtonText05);
        positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (positiveButtonClicked != null) {
                    positiveButtonClicked.onClick(v);
                    if (ClickPosition != -1) {
                        String AdHocType = "";
                        HashMap<String, String> tempObject = null;
                        if (AlertTempRadio01.isChecked()) {
                            AdHocType = "AdHoc";
                        } else if (AlertTempRadio02.isChecked()) {
                            AdHocType = "Disable";
                        }

                        // The first lookup depends on the clicked type: "16384" uses
                        // AlertAntiTheft and "4096" uses AlertAbnormalAccOn. Either one is used
                        // only if the license has an entry there; otherwise the lookup goes to
                        // AlertNoneAlert, which may return null.
                        if (clickAdHocAlertType.equals("16384") && AlertAntiTheft.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAntiTheft.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        } else if (clickAdHocAlertType.equals("4096") && AlertAbnormalAccOn.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAbnormalAccOn.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }
                        else {
                            tempObject = AlertNoneAlert.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }
                        //Fall back to any existing alert entry for this vehicle
                        if (tempObject == null && AlertAntiTheft.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAntiTheft.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }

                        if (tempObject == null && AlertAbnormalAccOn.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAbnormalAccOn.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }
                        if (!AdHocType.equals("") && tempObject != null) {
                            Boolean isUpdate = false;
                            // The request is an update only when the record already has the
                            // clicked type and a non-empty AdHocType. The update passes the
                            // record's AdHocCfgID; otherwise a new alert is added.
                            if (clickAdHocAlertType.equals(tempObject.get("AlertType")) && !tempObject.get("AdHocType").equals("")) {
                                isUpdate = true;
                            }

                            CUtil.logdS("AddRe", clickAdHocAlertType + ":" + tempObject.get("AlertType"));

                            // Start is the DateNowString2 value plus the picked time, zero-padded,
                            // with seconds :00. A picker showing 9 and 5 gives "... 09:05:00".
                            String StartDate = DateNowString2() + " " + String.format("%02d", AlertTempHourPicker.getValue()) + ":" + String.format("%02d", AlertTempMinPicker.getValue()) + ":00";
                            // The start string is parsed back into a Date so the duration can be
                            // added with Calendar. Calendar rolls past midnight: 23:00 plus 2
                            // hours ends at 01:00 on the next day.
                            Date EndDate = StringToDate(StartDate);
                            Calendar EndCal = Calendar.getInstance();
                            EndCal.setTime(EndDate);
                            // An empty duration box counts as 1 hour, as the minus and plus buttons
                            // take it.
                            EndCal.add(Calendar.HOUR_OF_DAY, AlertTempDurationEdit.getText().toString().equals("") ? 1 : Integer.parseInt(AlertTempDurationEdit.getText().toString()));
                            // The end keeps the start minute and sets seconds to 59. A 09:05:00
                            // start with a 3-hour duration ends at 12:05:59.
                            EndCal.set(Calendar.SECOND, 59);
                            CUtil.logdS("AddRe", tempObject.get("DevID") + ":" + AdHocType + ":" + tempObject.get("ScheduledCfgID") + ":" + clickAdHocAlertType + ":" + tempObject.get("AdHocCfgID") + ":" + StartDate + ":" + DateToString(EndCal.getTime()) + ":" + ClickPosition + ":" + isUpdate);
                            AddUpdateAlert(tempObject.get("DevID"), AdHocType, tempObject.get("ScheduledCfgID"), clickAdHocAlertType, tempObject.get("AdHocCfgID"), StartDate, DateToString(EndCal.getTime()), ClickPosition, isUpdate);
                        } else if (AdHocType.equals("") && tempObject != null) {
                            //Delete
                            DeleteAlert(tempObject.get("DevID"), clickAdHocAlertType, ClickPosition);
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // The second positive button gets its label, but its click handler does nothing.
        positive = (Button) dialog.findViewById(R.id.btnAlertTempSettingPositive02);
        positive.setText(R.string.AlertTempButtonText03);
        positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            }
        });
        Button negative = (Button) dialog.findViewById(R.id.btnAlertTempSettingNegative);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }




    /**
     * Opened from a row's cancel button. The user picks which alert type to delete for that row's
     * DevID. As in the settings dialog, back and outside touches can't close it.
     */
    public Dialog createAlertDeleteDialog(Context ActivityThisContext, final String DevID, final int position) {
        Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert_temp_delete);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final RadioButton AlertTempRadio01 = (RadioButton) dialog.findViewById(R.id.AlertTempDeleteRadio01);
        final RadioButton AlertTempRadio02 = (RadioButton) dialog.findViewById(R.id.AlertTempDeleteRadio02);

        AlertTempRadio01.setChecked(true);


        Button positive = (Button) dialog.findViewById(R.id.btnAlertTempDeletePositive01);
        positive.setText(R.string.AlertTempButtonText05);
        positive.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Defaults to "16384", and switches to "4096" only when the second radio is
                // checked.
                String AlertType = "16384";
                if (AlertTempRadio02.isChecked()) {
                    AlertType = "4096";
                }
                DeleteAlert(DevID, AlertType, position);
                dialog.dismiss();
            }
        });

        Button negative = (Button) dialog.findViewById(R.id.btnAlertTempDeleteNegative);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }



    // For get Alert;
    private void refreshAlertData(Boolean showdialog)
    {
        // Only the first load passes true. All other calls, including the one after each add,
        // update or delete, refresh without the loading dialog.
        if(showdialog)
        {
            callLoadingDialog();
        }
        Thread t_getData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches all ad hoc alerts for the session. A null reply becomes an empty
                    // array, so all three maps are rebuilt empty.
                    JSONObject result  = JWorker.WebService.GetAllAdHocAlert(JWorker.WebService.SessionID);
                    // A reply without rows parses to null: the maps and list are rebuilt empty.
                    JSONArray tempArray = result == null ? new JSONArray() : result.getJSONArray("GetAllAdHocAlertResult");
                CUtil.logdS("AdHocAlert", tempArray.toString());
                    int size = tempArray.length();

                    // The maps are replaced rather than cleared. The adapter already on screen
                    // keeps the old maps until setListView(false) below builds a new adapter from
                    // these.
                    AlertAntiTheft = new HashMap<String, HashMap<String, String>>();
                    AlertAbnormalAccOn = new HashMap<String, HashMap<String, String>>();
                    AlertNoneAlert = new HashMap<String, HashMap<String, String>>();
                    for (int i = 0; i < size; i++) {
                        JSONObject tempAlertObject = tempArray.getJSONObject(i);
                        HashMap<String, String> LicMap = new HashMap<String, String>();
                        // A row missing any key read here makes getString throw, which jumps to
                        // the catch. The failure toast is shown and the list isn't rebuilt, while
                        // the new maps keep the rows read so far.
                        LicMap.put("Lic", tempAlertObject.getString("VeLicNo1"));

                        HashMap<String, String> tempMap = new HashMap<String, String>();
                        tempMap.put("Lic", tempAlertObject.getString("VeLicNo1"));
                        tempMap.put("DevID", tempAlertObject.getString("DevID"));
                        tempMap.put("CoID", tempAlertObject.getString("CoID"));
                        tempMap.put("AdHocType", tempAlertObject.getString("AdHocType"));
                        tempMap.put("AdHocCfgID", tempAlertObject.getString("AdHocCfgID"));
                        tempMap.put("AdHocCfgName", tempAlertObject.getString("AdHocCfgName"));
                        tempMap.put("ScheduledCfgID", tempAlertObject.getString("ScheduledCfgID"));
                        tempMap.put("ScheduledCfgName", tempAlertObject.getString("ScheduledCfgName"));
                        tempMap.put("AlertType", tempAlertObject.getString("AlertType"));

                        tempMap.put("StartDt", tempAlertObject.getString("StartDt"));
                        tempMap.put("EndDt", tempAlertObject.getString("EndDt"));

                        // Each record goes into exactly one map by its AlertType. Any type other
                        // than the two codes lands in AlertNoneAlert.
                        if (tempAlertObject.getString("AlertType").equals("16384")) {
                            AlertAntiTheft.put(tempAlertObject.getString("VeLicNo1"), tempMap);
                        } else if (tempAlertObject.getString("AlertType").equals("4096")) {
                            AlertAbnormalAccOn.put(tempAlertObject.getString("VeLicNo1"), tempMap);
                        } else {
                            AlertNoneAlert.put(tempAlertObject.getString("VeLicNo1"), tempMap);
                        }
                    }
                    // List rebuild and dialog close are posted to the UI thread, since this runs
                    // on the worker. The return skips the failure toast below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setListView(false);
                            closeLoadingDialog();
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an exception: it closes the loading dialog and shows
                // ErrInternetFail, leaving the list as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoadingDialog();
                        Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
        t_getData.start();
    }

    /**
     * Sends the add or update on a worker thread, then reloads the alerts and reports the result
     * in a one-button dialog. The ClickPosition parameter shadows the field with the value
     * captured at confirm time. iScheduledCfgID only appears in the log, and iAdHocCfgID is sent
     * only with an update.
     */
    private void AddUpdateAlert(final String szDeviceID,final String szAdHocType, final String iScheduledCfgID, final String iAlertType,final String iAdHocCfgID, final String dtStartDt,final String dtEndDt,final  int ClickPosition , final Boolean isUpdate){
        callLoadingDialog();
        CUtil.logdS("AdHocAlert", ":1");
        Thread temp = new Thread(new Runnable() {

            @Override
            public void run() {
                Boolean isSuccess = false;

                try {
                    CUtil.logdS("AdHocAlert", ":" + szDeviceID + ":" + szAdHocType + ":" + iScheduledCfgID + ":" + iAlertType + ":" + iAdHocCfgID + ":" + dtStartDt + ":" + dtEndDt);
                    String resultName;
                    JSONObject result;
                    // The response key follows the call: AddAdHocAlertResult for an add,
                    // UpdateAdHocAlertResult for an update.
                    if (isUpdate == false) {
                        resultName = "AddAdHocAlertResult";
                        CUtil.logdS("AdHocAlert", ":" + resultName);
                        result = JWorker.WebService.AddAdHocAlert(JWorker.WebService.SessionID, szDeviceID, szAdHocType, iAlertType, dtStartDt, dtEndDt);
                    } else {
                        resultName = "UpdateAdHocAlertResult";
                        CUtil.logdS("AdHocAlert", ":" + resultName);
                        result = JWorker.WebService.UpdateAdHocAlert(JWorker.WebService.SessionID, szDeviceID, szAdHocType, iAlertType, iAdHocCfgID, dtStartDt, dtEndDt);
                    }

                    if (result != null) {
                        // Success means the result value is anything but "-1". A null reply, or a
                        // reply missing the key, leaves isSuccess false.
                        if (!result.getString(resultName).equals("-1")) {
                            isSuccess = true;
                        }

                        // This lookup reads the maps as they were before the reload below; its
                        // record is only used for the log line.
                        HashMap<String, String> tempObject = null;
                        if (AlertAntiTheft.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAntiTheft.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        } else if (AlertAbnormalAccOn.containsKey(AlertSettingList.get(ClickPosition).get("Lic"))) {
                            tempObject = AlertAbnormalAccOn.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }
                        else {
                            tempObject = AlertNoneAlert.get(AlertSettingList.get(ClickPosition).get("Lic"));
                        }

                        if (tempObject != null) {
                            if (isUpdate == false) {
                            }

                            CUtil.logdS("AdHocAlert", tempObject.get("AdHocCfgID") + ":" + tempObject.get("AdHocCfgName"));
                        }
                    } else {
                        CUtil.logdS("AdHocAlert", ":no result");
                    }
                } catch (Exception e) {
                    CUtil.logdS("AdHocAlert", ":" + e.toString());
                }

                // Copied into a final local so the UI runnable can read it.
                final Boolean finalIsSuccess = isSuccess;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The reload runs whether or not the call succeeded, so the list shows the
                        // server's current state.
                        refreshAlertData(false);
                        String message = getString(R.string.AlertTempSetSuccess);
                        if (!finalIsSuccess) {
                            message = getString(R.string.AlertTempSetFail);
                        }

                        // The result dialog is skipped once the activity is finishing.
                        if (!isFinishing())
                            createOneButtonDialog(AlertTempSettingActivity.this, message, null).show();
                    }
                });
            }
        });
        temp.start();
    }

    /**
     * Deletes the alert of the given type for a device on a worker thread, then reloads and
     * reports. Unlike AddUpdateAlert, any non-null reply counts as success; the
     * DeleteAdHocAlertResult value is logged but not compared with "-1".
     */
    private void DeleteAlert(final String szDeviceID,final String iAlertType, final int ClickPosition){
        callLoadingDialog();
        Thread temp = new Thread(new Runnable() {

            @Override
            public void run() {
                Boolean isSuccess = false;
                try {
                    JSONObject result = JWorker.WebService.DeleteAdHocAlert(JWorker.WebService.SessionID, szDeviceID, iAlertType);
                    if (result != null) {
                        isSuccess = true;
                        String resultString = result.getString("DeleteAdHocAlertResult");
                        CUtil.logdS("AdHocAlert", ":" + resultString);
                    } else {
                        CUtil.logdS("AdHocAlert", ":no result");
                    }
                } catch (Exception e) {
                    CUtil.logdS("AdHocAlert", ":" + e.toString());
                }

                final Boolean finalIsSuccess = isSuccess;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAlertData(false);
                        String message = getString(R.string.AlertTempDeleteSuccess);
                        if (!finalIsSuccess) {
                            message = getString(R.string.AlertTempDeleteFail);
                        }

                        if (!isFinishing())
                            createOneButtonDialog(AlertTempSettingActivity.this, message, null).show();
                    }
                });
            }
        });
        temp.start();
    }
        // For set the ListView:
    private void setListView(Boolean isNew){
        // Each call resets both top buttons to disabled, shows the "_d_" icon set and hides both
        // status layouts. The loop below then re-enables what the alert config allows. The
        // language string "Eng" selects the _eng icons; any other value selects the _chi icons.
        Button AlertTempSettingButton01 = (Button) this.findViewById(R.id.AlertTempSettingButton01);
        AlertTempSettingButton01.setEnabled(false);
        Button AlertTempSettingButton02 = (Button) this.findViewById(R.id.AlertTempSettingButton02);
        AlertTempSettingButton02.setEnabled(false);

        ImageView AlertTempSetting01Icon01 = (ImageView) this.findViewById(R.id.AlertTempSetting01Icon01);
        if (getString(R.string.Lang).equals("Eng")) {
            AlertTempSetting01Icon01.setImageResource(R.drawable.icons_antitheft_d_eng);
        } else {
            AlertTempSetting01Icon01.setImageResource(R.drawable.icons_antitheft_d_chi);
        }
        ImageView AlertTempSetting02Icon01 = (ImageView) this.findViewById(R.id.AlertTempSetting02Icon01);
        if (getString(R.string.Lang).equals("Eng")) {
            AlertTempSetting02Icon01.setImageResource(R.drawable.icons_abnormal_d_eng);
        } else {
            AlertTempSetting02Icon01.setImageResource(R.drawable.icons_abnormal_d_chi);
        }

        RelativeLayout AlertTempSettingButton01Layout01 = (RelativeLayout) this.findViewById(R.id.AlertTempSettingButton01Layout01);
        AlertTempSettingButton01Layout01.setVisibility(View.INVISIBLE);
        RelativeLayout AlertTempSettingButton02Layout01 = (RelativeLayout) this.findViewById(R.id.AlertTempSettingButton02Layout01);
        AlertTempSettingButton02Layout01.setVisibility(View.INVISIBLE);
        // With no alert config loaded, or an empty one, both buttons stay disabled and both
        // layouts stay hidden.
        if (JWorker.jsnArrAlertCfg != null && JWorker.jsnArrAlertCfg.length() > 0) {
            for (int i = 0; i < JWorker.jsnArrAlertCfg.length(); i++) {
                // Each entry has its own try, so one malformed entry is skipped without stopping
                // the check of the rest. "CarAlarmAdHoc" enables the first button and "AccOnAdHoc"
                // the second.
                try {
                    if (JWorker.jsnArrAlertCfg.getJSONObject(i).getString("AlertType").equals("CarAlarmAdHoc")) {
                        AlertTempSettingButton01.setEnabled(true);
                        if (getString(R.string.Lang).equals("Eng")) {
                            AlertTempSetting01Icon01.setImageResource(R.drawable.icons_antitheft_e_eng);
                        } else {
                            AlertTempSetting01Icon01.setImageResource(R.drawable.icons_antitheft_e_chi);
                        }
                        AlertTempSettingButton01Layout01.setVisibility(View.VISIBLE);
                    }
                    if (JWorker.jsnArrAlertCfg.getJSONObject(i).getString("AlertType").equals("AccOnAdHoc")) {
                        AlertTempSettingButton02.setEnabled(true);
                        if (getString(R.string.Lang).equals("Eng")) {
                            AlertTempSetting02Icon01.setImageResource(R.drawable.icons_abnormal_e_eng);
                        } else {
                            AlertTempSetting02Icon01.setImageResource(R.drawable.icons_abnormal_e_chi);
                        }
                        AlertTempSettingButton02Layout01.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e1) {

                }
            }
        }
        final ListView AlertStatusListView = (ListView) this.findViewById(R.id.AlertStatusListView);
        // A new adapter is built from the current list, the three maps and ClickPosition, which is
        // how a refresh reaches the screen.
        AlertStatusListViewAdapter = new AlertTempSettingStatusAdapter(this, AlertSettingList,AlertAntiTheft,AlertAbnormalAccOn, AlertNoneAlert, ClickPosition);


        ListCancelButton = new AlertTempSettingStatusAdapter.customButtonListener() {

            public void onButtonClickListner(int position) {
                // The row's DevID and position go to the delete dialog; the alert type is chosen
                // there.
                createAlertDeleteDialog(AlertTempSettingActivity.this, AlertSettingList.get(position).get("DevID"), position).show();
            }
        };

        ListOnClickButton = new AlertTempSettingStatusAdapter.customButtonListener() {

            public void onButtonClickListner(int position) {
                clickListItem(position);
            }
        };

        AlertStatusListViewAdapter.setCustomButtonListner(ListCancelButton);
        AlertStatusListViewAdapter.setCustomButtonListner2(ListOnClickButton);
        AlertStatusListView.setAdapter(AlertStatusListViewAdapter);

        // Listeners set on the ListView itself outlive adapter swaps, so they are attached only on
        // the first build.
        if (isNew) {
            AlertStatusListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Only the first visible row is kept, for the setSelection call below.
                    scrollitem = firstVisibleItem;
                }
            });
            // This item listener does nothing; row selection goes through the adapter's
            // ListOnClickButton instead.
            mAlertVehicleListOnItemSelected = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {


                }


            };

            AlertStatusListView.setOnItemClickListener(mAlertVehicleListOnItemSelected);

        }
        // Restores the scroll position saved by the scroll listener after the new adapter is set.
        AlertStatusListView.setSelection(scrollitem);

        //After re create the listView, Using ClickPosition to make the detail still keep.
        if(!isNew && ClickPosition > -1 && ClickPosition < AlertSettingList.size()){
            // ClickPosition indexes AlertSettingList, which isn't rebuilt after onCreate; an
            // empty list has no row to show.
            clickListItem(ClickPosition);
        }
    }


    /**
     * Shows one vehicle's alert details in two panels: anti-theft (the AlertAntiTheft map) and
     * abnormal (the AlertAbnormalAccOn map). position must be a valid AlertSettingList index, and
     * setListView must have created the adapter. The call also makes position the current
     * ClickPosition.
     */
    protected void clickListItem(int position) {
        ClickPosition = position;
        TextView AlertStatusTitle = (TextView) this.findViewById(R.id.AlertStatusTitle);
        AlertStatusTitle.setText(AlertSettingList.get(position).get("Lic"));
        //Antitheft
        TextView view = (TextView) this.findViewById(R.id.AlertTempSetting01Content00);
        TextView AlertTempSetting01Content01 = (TextView) this.findViewById(R.id.AlertTempSetting01Content01);
        TextView AlertTempSetting01Content02 = (TextView) this.findViewById(R.id.AlertTempSetting01Content02);
        TextView AlertTempSetting01Content03 = (TextView) this.findViewById(R.id.AlertTempSetting01Content03);
        TextView AlertTempSetting01Content04 = (TextView) this.findViewById(R.id.AlertTempSetting01Content04);
        //Abnormal
        TextView view1 = (TextView) this.findViewById(R.id.AlertTempSetting02Content00);
        TextView AlertTempSetting02Content01 = (TextView) this.findViewById(R.id.AlertTempSetting02Content01);
        TextView AlertTempSetting02Content02 = (TextView) this.findViewById(R.id.AlertTempSetting02Content02);
        TextView AlertTempSetting02Content03 = (TextView) this.findViewById(R.id.AlertTempSetting02Content03);
        TextView AlertTempSetting02Content04 = (TextView) this.findViewById(R.id.AlertTempSetting02Content04);

        //Anti theft


        if (AlertAntiTheft.containsKey(AlertSettingList.get(position).get("Lic"))) {

            AlertTempSetting01Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent11));

            HashMap<String, String> AlertAntiTheftObject = AlertAntiTheft.get(AlertSettingList.get(position).get("Lic"));
            if (AlertAntiTheftObject.containsKey("AdHocType")) {
                if (AlertAntiTheftObject.containsKey("StartDt") && AlertAntiTheftObject.containsKey("EndDt")) {
                    AlertTempSetting01Content03.setText(getString(R.string.AlertTempContent04) + ":\n\n" + getString(R.string.AlertTempContent05) + ":");
                    // Every "T" in the start and end values becomes a line break, so each value
                    // spans several lines under the start and end labels set above.
                    AlertTempSetting01Content04.setText(AlertAntiTheftObject.get("StartDt").replace("T", "\n") + "\n" + AlertAntiTheftObject.get("EndDt").replace("T", "\n"));
                }

                if (AlertAntiTheftObject.get("AdHocType").equals("AdHoc")) {
                    AlertTempSetting01Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent10));
                    AlertTempSetting01Content02.setText(getString(R.string.AlertTempRadio01));
                } else if (AlertAntiTheftObject.get("AdHocType").equals("Disable")) {
                    AlertTempSetting01Content02.setText(getString(R.string.AlertTempRadio02));
                } else {
                    AlertTempSetting01Content02.setText("");
                    AlertTempSetting01Content03.setText("");
                    AlertTempSetting01Content04.setText("");
                }
            }
        } else {
            AlertTempSetting01Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent11));
            AlertTempSetting01Content02.setText("");
            AlertTempSetting01Content03.setText("");
            AlertTempSetting01Content04.setText("");

        }
        //Abnormal
        if (AlertAbnormalAccOn.containsKey(AlertSettingList.get(position).get("Lic"))) {
            AlertTempSetting02Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent11));

            HashMap<String, String> AlertAbnormalAccOnObject = AlertAbnormalAccOn.get(AlertSettingList.get(position).get("Lic"));
            if (AlertAbnormalAccOnObject.containsKey("StartDt") && AlertAbnormalAccOnObject.containsKey("EndDt")) {
                AlertTempSetting02Content03.setText(getString(R.string.AlertTempContent04) + ":\n\n" + getString(R.string.AlertTempContent05) + ":");
                AlertTempSetting02Content04.setText(AlertAbnormalAccOnObject.get("StartDt").replace("T", "\n") + "\n" + AlertAbnormalAccOnObject.get("EndDt").replace("T", "\n"));

            }

            if (AlertAbnormalAccOnObject.containsKey("AdHocType")) {
                if (AlertAbnormalAccOnObject.get("AdHocType").equals("AdHoc")) {
                    AlertTempSetting02Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent10));
                    AlertTempSetting02Content02.setText(getString(R.string.AlertTempRadio01));
                } else if (AlertAbnormalAccOnObject.get("AdHocType").equals("Disable")) {
                    AlertTempSetting02Content02.setText(getString(R.string.AlertTempRadio02));
                } else {
                    AlertTempSetting02Content02.setText("");
                    AlertTempSetting02Content03.setText("");
                    AlertTempSetting02Content04.setText("");
                }
            }
        } else {
            AlertTempSetting02Content01.setText(getString(R.string.AlertTempContent01) + ":" + getString(R.string.AlertTempContent11));
            AlertTempSetting02Content02.setText("");
            AlertTempSetting02Content03.setText("");
            AlertTempSetting02Content04.setText("");
        }

        //Set background of the selected item
        AlertStatusListViewAdapter.setSelected(ClickPosition);
        AlertStatusListViewAdapter.notifyDataSetChanged();

    }

    /**
     * Set on the first setListView build and attached to the ListView there.
     */
    private AdapterView.OnItemClickListener mAlertVehicleListOnItemSelected;

    @Override
    protected void onDestroy() {
        // Stops the 30-second refresh loop. Worker threads already running still post their UI
        // updates afterwards, and their result dialogs are skipped through the isFinishing checks.
        h.removeCallbacks(h_r);
        super.onDestroy();
    }
}
