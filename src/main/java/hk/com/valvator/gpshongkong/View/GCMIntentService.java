/*
 * Receives Google Cloud Messaging pushes on the IntentService worker thread and turns them into an
 * alert tone, a system notification and, optionally, a pop-up DialogActivity. onHandleIntent
 * records the receipt and stops when alerts are switched off in shared preferences. Otherwise it
 * branches on the message type, and every branch calls sendNotification to play the tone and post
 * the notification. The mediaPlayer field is shared: sendNotification creates and starts it, and
 * in the data-message path onHandleIntent waits for it to finish and then releases it.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;

import java.util.Date;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
    /**
     * Assigned and started by sendNotification; the data-message path in onHandleIntent releases
     * it and sets it back to null.
     */
    MediaPlayer mediaPlayer=null;

	public GCMIntentService() 
	{
	  super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		try{
			// Runs before the activation check, so the receipt is recorded even when alerts are
			// turned off.
			SharePrefAgent.setGcmLastRec(this);


            // The preference defaults to false, so nothing is shown or played until the user turns
            // alerts on.
            if (!SharePrefAgent.GetBoolean(getApplicationContext(),"UserSetting_ActivateAlert",false))
            {
                CUtil.logd("Alert is NOT Activated");
                return;
            }

			
			Bundle extras = intent.getExtras();

			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			String messageType = gcm.getMessageType(intent);


			if (!extras.isEmpty())  // has effect of unparcelling Bundle
			{
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
				{
					sendNotification("Send error: " + extras.toString());
				}
				else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
				{
					sendNotification("Deleted messages on server: " + extras.toString());
				}
				else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
				{
                   // convert to real Values

                    String nAlertCfgID = extras.getString("nAlertCfgID","");
                    String nVeID = extras.getString("nVeID","");
                    String dLat = extras.getString("dLat","");
                    String dLng = extras.getString("dLng","");
                    String szStrtName = extras.getString("szStrtName","");
                    String szLicenseNo = extras.getString("szLicenseNo","");
                    String szAlertType = extras.getString("szAlertType","");
                    String szAlertName = extras.getString("szAlertName","");
                    String szZoneName = extras.getString("szZoneName","");
                    String szTimeOut = extras.getString("nTimeOut","");
                    String szTriggerTime = extras.getString("szTriggerTime","");
                    extras.getString("from","");

                    boolean bAlertPopUp = SharePrefAgent.GetBoolean(getApplicationContext(),"UserSetting_AlertPopUp",false);


                    CUtil.flog("GCM: "+szAlertType+",AltID: "+nAlertCfgID+",VID: "+nVeID);
					
					// A "0" alert config ID or vehicle ID ends handling before the Pref_Alerted
					// flag, tone or notification are touched.
					if (nAlertCfgID.equals("0") || nVeID.equals("0"))
					{
						return;
					}

                    SharePrefAgent.SaveBoolean(this, "Pref_Alerted", true);

                    AlertEnquiryActivity.AlertType alertType = AlertEnquiryActivity.AlertType.Empty;
                    try{
                        // valueOf throws for any name that is not an AlertType constant, including
                        // an empty string, so alertType stays Empty in those cases.
                        alertType = AlertEnquiryActivity.AlertType.valueOf(szAlertType);
                    }  catch (Exception ex)
                    {
                        CUtil.logw("Unknown Alert Type");
                    }

                    String szDisplayAlertType="";
					// An empty type leaves the display text empty instead of asking AppUtil for a
					// string for Empty.
					if (!szAlertType.isEmpty())
                        szDisplayAlertType = AppUtil.getAlertResourceString(getApplicationContext(),alertType);

						
					// Example: licence X1, display type T and street S give the notification text
					// "X1-T-S".
					sendNotification(szLicenseNo+"-"+szDisplayAlertType+"-"+szStrtName);
					
					if (bAlertPopUp==true)//defaultly NOT pop up...
					{
						String szAlertPopUp = szTriggerTime+"-"+szDisplayAlertType+"-"+szAlertName;

                        String DisplayTime="";
                        try {
                            // Reparses the server time, read as yyyy/MM/dd HH:mm:ss, into
                            // CUtil.DatePattern_ymdhms. If parsing fails, DisplayTime stays empty
                            // and the dialog gets an empty date.
                            DisplayTime = CUtil.getDateFormat(CUtil.DatePattern_ymdhms).format(CUtil.getDateFormat("yyyy/MM/dd HH:mm:ss").parse(szTriggerTime));

                        } catch (Exception ex){
                            CUtil.loge("PopUp display time"+ ex.getMessage());
                        }


						if (szTimeOut.length()>1)
							szAlertPopUp = "Time Out: " +szTimeOut;
						else if (szZoneName.length()>1)
							szAlertPopUp = "Zone: " +szZoneName;
						
						Intent iDialog = new Intent(this, DialogActivity.class);

                        Bundle b = new Bundle();

                        // Carries the parsed enum value, which is Empty when the pushed type was
                        // not recognised.
                        b.putString("szAlertType", alertType.toString());
                        b.putString("szDisplayAlertType", ""+szDisplayAlertType);
                        b.putString("szLicenseNo", ""+szLicenseNo);
                        b.putString("szDisplayDate", ""+DisplayTime);
                        b.putString("szAlertName", ""+szAlertName);
                        b.putString("szLocation", ""+szStrtName);
                        b.putString("szZoneName", ""+szZoneName);
                        b.putString("szTimeOut", ""+szTimeOut);
                        b.putString("dLat", ""+dLat);
                        b.putString("dLng", ""+dLng);

                        iDialog.putExtras(b);
                        iDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        iDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start a new activity from outside of an Activity context
                        // setFlags replaces the whole flag set rather than adding to it, so the
                        // intent ends with exactly MULTIPLE_TASK and NEW_TASK.
                        iDialog.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

						
						getApplication().startActivity(iDialog);





                        // Reset to false each time a pop-up is launched.
                        SharePrefAgent.SaveBoolean(getApplicationContext(),"AlertPopUpAutoHide",false);

					}
					// keep the service alive until the alert tone has finished
					while (mediaPlayer.isPlaying()){}
					// mediaPlayer is non-null here because sendNotification assigned and started
					// it just above. Setting it to null after release stops the next
					// sendNotification from releasing it a second time.
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}

		}
        catch (Exception ex)
        {
            // Any failure, including an intent with no extras bundle, ends handling of this
            // message after logging.
            CUtil.loge("GCMIntent: "+ ex.getMessage());
        }		
		
	}

	/**
	 * Plays the alert tone and posts a notification with msg as both the collapsed and expanded
	 * text; tapping it opens Main and dismisses it. Every message type goes through here, so
	 * send-error and deleted-message notices also play the tone.
	 */
	private void sendNotification(String msg) 
	{
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.btnenquiryalertdefault);


            // Releases any player left from an earlier call before creating a new one, so only one
            // tone plays at a time.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, R.raw.gpsfm_alert);


		mediaPlayer.start();


		// Get a handle to the Notification Manager
		mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		//intent to start an activity
		Intent oNoticeIntent = new Intent(this, Main.class);
		// Set the intent that will fire when the user taps the notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, oNoticeIntent, 0);

		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.btnenquiryalertsmall)
				.setLargeIcon(largeIcon)
				.setContentTitle("GPS FM")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);

		// The current time in milliseconds, cut to its low 32 bits by the int cast, gives each
		// notification its own ID, so new alerts stack instead of replacing earlier ones. Two
		// alerts posted in the same millisecond would share an ID.
		int id = (int) (new Date().getTime());  
		mNotificationManager.notify(id, mBuilder.build());
	}

	private void abc() {}
}
