/*
 * Receives Firebase Cloud Messaging pushes and turns alert data payloads into a system
 * notification and, when the user has enabled it, a DialogActivity popup. onMessageReceived passes
 * any message carrying data to handleNow. handleNow reads the alert fields from the data map,
 * skips alerts whose alert-config or vehicle ID is "0", and records Pref_Alerted through
 * SharePrefAgent. It builds the display text from the license number, the localized alert name and
 * the street name. A timestamped line goes to writedata for each of the two outputs.
 */
package hk.com.valvator.gpshongkong.Component;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.AlertEnquiryActivity;
import hk.com.valvator.gpshongkong.View.DialogActivity;
import hk.com.valvator.gpshongkong.View.Main;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FCMmessageService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Suffixes that mark writedata lines as coming from the notification path or the dialog path.
     */
    private String notificationString = "notification";
    private String dialogString = "dialog";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Messages with only a notification payload never reach handleNow, so they get no
            // alert handling here.
            handleNow(remoteMessage);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());


        }
    }

    private void scheduleJob() {

    }

    /**
     * Each value read from the data map is a String, or null when its key is absent. nAlertCfgID,
     * nVeID and szAlertType are dereferenced directly, so a payload without them throws
     * NullPointerException.
     */
    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");
        if (!remoteMessage.getData().isEmpty()) {
            String nAlertCfgID = remoteMessage.getData().get("nAlertCfgID");
            String nVeID = remoteMessage.getData().get("nVeID");
            String dLat = remoteMessage.getData().get("dLat");
            String dLng = remoteMessage.getData().get("dLng");
            String szStrtName = remoteMessage.getData().get("szStrtName");
            String szLicenseNo = remoteMessage.getData().get("szLicenseNo");
            String szAlertType = remoteMessage.getData().get("szAlertType");
            String szAlertName = remoteMessage.getData().get("szAlertName");
            String szZoneName = remoteMessage.getData().get("szZoneName");
            String szTimeOut = remoteMessage.getData().get("nTimeOut");
            String szTriggerTime = remoteMessage.getData().get("szTriggerTime");
            String szFrom = remoteMessage.getData().get("from");

            boolean isPopupAlert = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_AlertPopUp", false);
            boolean bIsAlert = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false);

            CUtil.flog("GCM: " + szAlertType + ",AltID: " + nAlertCfgID +",VID: "+nVeID);

            // An ID of "0" in either field means nothing is done: no preference is written and no
            // notification or dialog is shown.
            if (nAlertCfgID.equals("0") || nVeID.equals("0")) {

            } else {
                SharePrefAgent.SaveBoolean(this,"Pref_Alerted",true);
                // valueOf needs the exact constant name. An unknown name leaves Empty and logs a
                // warning.
                AlertEnquiryActivity.AlertType aTypePopUP = AlertEnquiryActivity.AlertType.Empty;
                try {
                    aTypePopUP = AlertEnquiryActivity.AlertType.valueOf(szAlertType);
                } catch (Exception ex) {
                    CUtil.logw("Unknown Alert Type");
                }

                String necMsg = "";
                // An empty szAlertType leaves necMsg empty, so the texts read as
                // "license--street".
                if (!szAlertType.isEmpty()) {
                    necMsg = AppUtil.getAlertResourceString(getApplicationContext(), aTypePopUP);
                }
                // The notification is always posted; the dialog needs both
                // UserSetting_ActivateAlert and UserSetting_AlertPopUp.
                sendNotification(szLicenseNo + "-" + necMsg + "-" + szStrtName);
                writedata(DateNowString() + ":" + szLicenseNo + "-" + necMsg + "-" + szStrtName + "-(" + notificationString + ")");

                if (bIsAlert && isPopupAlert) {
                    String szMessage = "";
                    szMessage = szTriggerTime + "-" + necMsg + "-" + szAlertName;

                    String DisplayTime = "";
                    try {
                        // Re-formats the trigger time from yyyy/MM/dd HH:mm:ss into
                        // CUtil.DatePattern_ymdhms. If parsing fails, DisplayTime stays empty and
                        // the dialog gets an empty date.
                        DisplayTime = CUtil.getDateFormat(CUtil.DatePattern_ymdhms).format(CUtil.getDateFormat("yyyy/MM/dd HH:mm:ss").parse(szTriggerTime));
                    } catch (Exception ex) {
                        CUtil.loge("PopUp display time" + ex.getMessage());
                    }
                    if (szTimeOut.length() > 1) {
                        String szPush = "Time Out: " + szTimeOut;
                    } else if (szZoneName.length() > 1) {
                        String szPush = "Zone: " + szZoneName;
                    }
                    Intent iDialog = new Intent(this, DialogActivity.class);
                    Bundle b = new Bundle();
                    b.putString("szAlertType", aTypePopUP.toString());
                    b.putString("szDisplayAlertType", String.valueOf(necMsg));
                    b.putString("szLicenseNo", String.valueOf(szLicenseNo));
                    b.putString("szDisplayDate", DisplayTime);
                    b.putString("szAlertName", szAlertName);
                    b.putString("szLocation", szStrtName);
                    b.putString("szZoneName", szZoneName);
                    b.putString("szTimeOut", szTimeOut);
                    b.putString("dLat", dLat);
                    b.putString("dLng", dLng);

                    // The sound extra is added only for data-only messages. When a notification
                    // payload exists, nothing is added, whatever its sound value.
                    if (remoteMessage.getNotification() != null) {
                        if ("".equals(remoteMessage.getNotification().getSound())) {

                        }
                    } else {
                        b.putString("sound", "gpsfm_alert1_1");

                    }
                    iDialog.putExtras(b);
                    iDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags replaces the earlier flags, so the intent ends with NEW_TASK and
                    // MULTIPLE_TASK. NEW_TASK is needed to start an activity from a service
                    // context.
                    iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    writedata(DateNowString() + ":" + szLicenseNo + "-" + necMsg + "-" + szStrtName + "-(" + dialogString + ")");
                    startActivity(iDialog);
                    // Written as false each time a popup is launched.
                    SharePrefAgent.SaveBoolean(getApplicationContext(), "AlertPopUpAutoHide", false);

                }

            }
        }//!remoteMessage.getData().isEmpty()
        Log.d(TAG, "Short lived task is done2.");
    }

    public void writedata(String data) {

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Tapping the notification opens Main with the Alert extra set to true, and auto-cancel
        // removes the notification.
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent oNoticeIntent = new Intent(this, Main.class);
        oNoticeIntent.putExtra("Alert", true);
        // Request code 0 and flags 0 give every alert notification the same PendingIntent
        // identity, and the extras are the same each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, oNoticeIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.iconnotification)
                        .setContentTitle("GPS FM")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setColor(Color.RED);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        // Casts the current time in milliseconds to int, keeping its low 32 bits. Alerts posted in
        // different milliseconds therefore stack as separate notifications, while two in the same
        // millisecond replace each other.
        int id = (int) (new Date().getTime());
        NotificationManager mNotificationManager2 =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager2.notify(id, mBuilder.build());
    }

    /**
     * Local device time as yyyy-MM-dd HH:mm:ss. A new SimpleDateFormat is made per call, so no
     * instance of that non-thread-safe class is shared.
     */
    public String DateNowString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }
}
