/*
 * Sends one text message at a time through the platform SmsManager and reports the sent result,
 * the delivery result and a local timeout to a single listener. The constructor registers two
 * broadcast receivers for the "SMS_SENT" and "SMS_DELIVERED" actions, and sendSMS attaches
 * PendingIntents with those same actions, so the platform's reports come back into this object.
 * sendProgress sends the message and then arms a timeout Runnable on a Handler, and the sent
 * receiver disarms it. close unregisters both receivers and drops the listener.
 */
package hk.com.valvator.gpshongkong.Component;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;

import hk.com.valvator.common.CUtil;

/*Sends an SMS and reports sent, delivered and timeout results to a listener*/
public class SMSAgent {
	/**
	 * Timeout in milliseconds: 60000 = 60 s after each send without a sent report, the listener gets
	 * OnSMSSend(false, Result_TimeOut). The sent receiver, sendProgress and close remove the pending timeout.
	 */
	private static final int SendTimeOut = 60000;
	/**
	 * Used only by the timeout Runnable as the ResultCode it passes to OnSMSSend, in place of a
	 * code read from a broadcast.
	 */
	public static final int Result_TimeOut = 153; 
	
	/**
	 * isok is true only when the broadcast's result code equals Activity.RESULT_OK. ResultCode is
	 * that raw code, or else Result_TimeOut or SmsManager.RESULT_ERROR_GENERIC_FAILURE from this
	 * class.
	 */
	public interface SMSAgentListener{
		void OnSMSSend(boolean isok, int ResultCode);
		void OnSMSDeliver(boolean isok, int ResultCode);
	}
	SMSAgentListener mSMSAgentListener = null;
	Context context = null;
	private String ARMCMD = null; 
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the agent, so the
	 * timeout runs on that thread.
	 */
	private Handler oTimer = new Handler();  // Timer 
    /**
     * Cancels the timeout before reporting, so one send never yields both a real sent result and a
     * timeout failure.
     */
    private BroadcastReceiver SMSSend = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	oTimer.removeCallbacks(sendProgressTimeOut);
        	mSMSAgentListener.OnSMSSend(getResultCode() == Activity.RESULT_OK, getResultCode());
        } 
    }; 
    
    /**
     * Delivery reports have no timeout of their own and just forward the broadcast's result code.
     */
    private BroadcastReceiver SMSDeliver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            CUtil.logd("OnDeliver Receiver");
            mSMSAgentListener.OnSMSDeliver(getResultCode() == Activity.RESULT_OK, getResultCode());
        } 
    };
    
    private Runnable sendProgressTimeOut = new Runnable() { 
        @Override
        public void run() { 
        	mSMSAgentListener.OnSMSSend(false, Result_TimeOut);
        } 
	}; 

	public SMSAgent(Context context, SMSAgentListener oSMSAgentListener){
		this.context = context;
		mSMSAgentListener = oSMSAgentListener;
        // The receivers stay registered until close, so this Context must outlive every send.
        context.registerReceiver(SMSSend , new IntentFilter("SMS_SENT")); 
        context.registerReceiver(SMSDeliver , new IntentFilter("SMS_DELIVERED"));
	}
	
	public void close(){
		oTimer.removeCallbacks(sendProgressTimeOut);
		context.unregisterReceiver(SMSSend);
		context.unregisterReceiver(SMSDeliver);
		mSMSAgentListener = null;
	}

    public void sendProgress(String szPhoneNumber, String MsgContent){
	    try { 
	    	 CUtil.logd("SendFail PostDelayed");
	         // If sendSMS throws, ARMCMD keeps its previous value, no timeout is scheduled and the
	         // listener gets a generic failure.
	         sendSMS(szPhoneNumber, MsgContent);
	         ARMCMD = MsgContent;
	         // Removing before posting keeps at most one pending timeout, so a second send within
	         // 60 s restarts the 60 s window instead of queuing two timeouts.
	         oTimer.removeCallbacks(sendProgressTimeOut);
	         oTimer.postDelayed(sendProgressTimeOut, SendTimeOut); 
	    } 
	    catch(Exception ex) { 
	    	CUtil.loge("SendSMSFail: " + ex.getMessage());
	    	mSMSAgentListener.OnSMSSend(false, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
	    } 
    }
   
    private void sendSMS(String phoneNumber, String message) 
    {   
    	CUtil.logw("SMS message: " + message + " to " + phoneNumber);
    	// The intent carries only the action string, which matches the filter registered in the
    	// constructor.
    	PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0); 

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0); 
    	SmsManager sms = SmsManager.getDefault();
    	// A null service-centre address makes SmsManager use the device's default.
    	sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }
}
