/*
 * Receives push broadcasts and passes the same intent on to GCMIntentService as a service start.
 * It also holds one static GcmRevListener that other code can register or clear.
 */
package hk.com.valvator.gpshongkong.Component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import hk.com.valvator.gpshongkong.View.GCMIntentService;

public class GCMReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener is shared across the process. Setting it replaces the old one, and
     * clearing sets it to null.
     */
    public static GcmRevListener mGcmRevListener = null;

    // Forwards the received broadcast to GCMIntentService
    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMIntentService.class.getName());
        // Sets RESULT_OK as the broadcast result before the intent is retargeted to the service
        // class.
        setResultCode(Activity.RESULT_OK);
        intent.setComponent(comp);
        context.startService(intent);
    }

    //---------------------------------------------------
    //              For Listener Register
    //---------------------------------------------------
    public static void setmGcmRevListener(GcmRevListener listener){
        mGcmRevListener = listener;
    }

    public static void clearmGcmRevListener(){
        mGcmRevListener = null;
    }

    /**
     * Callback with no arguments for a received push.
     */
    public interface GcmRevListener{
        void OnGcmReceive();
    }
}
