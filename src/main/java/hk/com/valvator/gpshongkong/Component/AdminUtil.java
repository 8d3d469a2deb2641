/*
 * Builds a modal dialog for sending a text-message command to one vehicle's SIM card. The caller
 * passes the vehicle's field map and a zero-based list index. The dialog fills a spinner with
 * commands chosen by AppCfg.maintainAppLevel, and picking an entry copies its command text, with
 * placeholders filled in, into an editable field. Send texts that field to the SIM number and
 * records it in lastCmdId and lastCmd, while the other buttons dial the SIM or close the dialog.
 * The static lists are shared by every dialog and are rebuilt on each call.
 */
package hk.com.valvator.gpshongkong.Component;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdminUtil {
    /**
     * Token in command texts that is replaced by the vehicle's device id just before a command is
     * shown.
     */
    public static final String CMD_DEVICEID = "__dev";

    /**
     * Command definitions whose entries are read for "CmdId" as the label and "Cmd" as the text.
     * It must be non-null for a dialog to be built at any level.
     */
    public static JSONArray lsCfgCmd = null;
    /**
     * Spinner labels. At levels 1 to 4, index 0 is the "Please Select" prompt.
     */
    public static List<String> lsDispCfgCmd = null;
    /**
     * Keeps its old value when a typed message is sent with the prompt still selected.
     */
    public static String lastCmdId="";
    public static String lastCmd="";

    /**
     * All four vehicle keys read below must map to non-null values, since toString is called on
     * each.
     */
    public static Dialog createSmsDialog(final Activity ActivityThisContext, final Map<String, ?> vehicle, int number){
        Dialog dialogSms=null;
        // Returns before any view work, so callers must handle a null dialog.
        if(lsCfgCmd==null){
            return null;
        }

        dialogSms = new Dialog(new ContextThemeWrapper(ActivityThisContext,
                android.R.style.Theme_Dialog));

        // inflate the layout
        dialogSms.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before the content is set, as Android requires.
        dialogSms.setContentView(R.layout.dialog_admin_sms);
        dialogSms.setCanceledOnTouchOutside(false);

        // bind the data
        final String szDeviceId = vehicle.get("szDeviceId").toString();
        final String szSimNo = vehicle.get("szSimNo").toString();
        final String szDeviceModel = vehicle.get("szDeviceModel").toString();

        // A zero-based number of 0 shows as "1 : ".
        String prefix = (number + 1) + " : ";
        String info = vehicle.get("szLicenseNo").toString() + "(" + szDeviceModel + ")";
        final TextView lblVehicleLicense = (TextView) dialogSms.findViewById(R.id.lblVehicleLicense);
        lblVehicleLicense.setText(prefix + info);

        final TextView lblSimNo = (TextView) dialogSms.findViewById(R.id.lblSimNo);
        // Device id A1 with SIM 5550 gives "A1-5550 ", and an empty SIM gives just "A1".
        lblSimNo.setText((szDeviceId.length() > 0 ? szDeviceId : "") + (szSimNo.length() > 0 ? "-" + szSimNo + " " : ""));
        dialogSms.findViewById(R.id.lblDeviceId).setVisibility(View.GONE);
        final EditText txtCmd = (EditText) dialogSms.findViewById(R.id.txtCmd);
        final Spinner sprCmd = (Spinner) dialogSms.findViewById(R.id.sprCmd);
        // Command texts matched by index to the labels at levels 1 to 3. The listener reads this
        // copy, which belongs to this dialog only.
        final List<String> lsCfgCmdL = new ArrayList<String>();

        if (AppCfg.maintainAppLevel < 4 && AppCfg.maintainAppLevel != 0) {
            lsDispCfgCmd = new ArrayList<String>();
            lsDispCfgCmd.add("Please Select");
            lsDispCfgCmd.add("$INF");
            lsDispCfgCmd.add("$S0?");
            lsDispCfgCmd.add("$REBOOT");

            lsCfgCmdL.add("");
            lsCfgCmdL.add("$INF");
            lsCfgCmdL.add("$S0?");
            lsCfgCmdL.add("$REBOOT");

            if (AppCfg.maintainAppLevel == 3) {
                // Blank separator row: selecting it clears the command field.
                lsDispCfgCmd.add("");
                lsCfgCmdL.add("");
                lsDispCfgCmd.add("$UPDATE");
                // The "portnumber" token is replaced per device model in the listener.
                lsCfgCmdL.add("$UPDATE=203.0.113.10,portnumber");
            }
        } else if (AppCfg.maintainAppLevel == 4) {
            lsDispCfgCmd = new ArrayList<String>();
            lsDispCfgCmd.add("Please Select");

            try {
                for (int i = 0; i < lsCfgCmd.length(); i++) {
                    lsDispCfgCmd.add(lsCfgCmd.getJSONObject(i).getString("CmdId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            lsDispCfgCmd = new ArrayList<String>();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityThisContext, android.R.layout.simple_spinner_item, lsDispCfgCmd);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprCmd.setAdapter(dataAdapter);

        sprCmd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so the initial selection does not overwrite the field.
                if (position != 0) {
                    String strCmd = "";
                    try {
                        if (AppCfg.maintainAppLevel < 4 && AppCfg.maintainAppLevel != 0) {
                            strCmd = lsCfgCmdL.get(position);
                        } else if (AppCfg.maintainAppLevel == 4) {
                            // Minus one because the prompt occupies index 0.
                            strCmd = lsCfgCmd.getJSONObject(position - 1).getString("Cmd");
                        }

                        // A model containing "VT3" turns ",portnumber" into ",1169". A model
                        // matching none of the checks gets an empty command.
                        if (strCmd.contains("portnumber")) {
                            if (szDeviceModel.contains("VT2")) {
                                strCmd = strCmd.replace("portnumber", "2168");
                            } else if (szDeviceModel.contains("VT3") || szDeviceModel.contains("VT4")) {
                                strCmd = strCmd.replace("portnumber", "1169");
                            } else {
                                strCmd = "";
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For example, "X,__dev" becomes "X,A1" for device A1.
                    strCmd = strCmd.replace(CMD_DEVICEID, szDeviceId);
                    txtCmd.setText(strCmd);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A final copy is needed because the inner listeners cannot capture dialogSms, which is
        // reassigned.
        final Dialog dialog1 = dialogSms;
// add button listener
        dialogSms.findViewById(R.id.btnSend)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneNo = szSimNo;
                        String sms = txtCmd.getText().toString();
                        // Nothing is sent and the dialog stays open.
                        if (phoneNo.equals("") || sms.equals("")) {
                            return;
                        }

                        if (sprCmd.getSelectedItemPosition() != 0) {
                            lastCmdId = sprCmd.getSelectedItem().toString();
                        }
                        lastCmd = sms;

                        SmsManager smsManager = SmsManager.getDefault();
                        Log.d("szSimNo", "szSimNo:" + szSimNo);
                        // No sent or delivery intents are passed, so the outcome is not reported
                        // back here.
                        smsManager.sendTextMessage(szSimNo, null, sms, null, null);
                        dialog1.dismiss();
                    }
                });

        dialogSms.findViewById(R.id.btnPhoneCall)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CUtil.phoneDialOut(ActivityThisContext, szSimNo);
                    }
                });

        dialogSms.findViewById(R.id.btnBack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

        // Returned unshown, so the caller must call show().
        return dialogSms;
    }
}
