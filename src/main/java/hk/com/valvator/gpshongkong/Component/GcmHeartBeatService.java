/*
 * Android service that watches for missed push messages and, when they stop arriving, signs the
 * user in again and re-registers the device. Once started with the alert setting on, it posts a
 * check to its handler; each check compares now with the last recorded GCM receipt, renews the
 * session through LoadProcess when 30 minutes or more have passed, and reposts itself. LoadProcess
 * fills JWorker's shared credentials from the saved configuration if needed and runs requestHTTP
 * on a new thread, which reschedules itself through _retryHTTP every minute until no exception is
 * thrown. A running flag in default shared preferences is set on start and cleared on destroy.
 */
package hk.com.valvator.gpshongkong.Component;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.View.GeneralService;

import java.util.Date;

public class GcmHeartBeatService extends Service {

    /**
     * Delay in milliseconds (one minute) before another sign-in attempt after requestHTTP throws.
     */
    private final int failRetry = 60000;
    /**
     * Holds the pending check and retry runnables, so onDestroy can cancel both.
     */
    Handler _oTimer = new Handler();

    // Reschedules itself for the rest of the 30 minutes since the last GCM receipt, plus 10 minutes
    private Runnable _scheduleHBCheck = new Runnable() {
        @Override
        public void run() {

            long lastHBdt = SharePrefAgent.getGcmLastRec(getApplicationContext());

            CUtil.loge("GetGcmLastRec: " + lastHBdt);

            CUtil.debugToast(getApplicationContext(), "GCM HB checking");

            Date now = new Date();
            long oNow = now.getTime();

            long timeDiff = oNow - lastHBdt;

            // No push received within the 30 minutes: renew the push registration
            if (1800000L - timeDiff <= 0L)
                LoadProcess();

            // Removing first keeps at most one check pending, even if checks and onStartCommand
            // overlap.
            _oTimer.removeCallbacks(_scheduleHBCheck);
            // Example: last receipt 20 minutes ago gives timeDiff 1,200,000, so the delay is
            // 600,000 + 600,000 = 20 minutes; at 35 minutes ago the remainder is negative, so the
            // delay is the full 30 minutes plus 10, which is 40 minutes.
            _oTimer.postDelayed(_scheduleHBCheck, ((1800000L - timeDiff <= 0L ? 1800000L : 1800000L - timeDiff) + 600000L));
        }
    };

    // Starts the sign-in and registration again off the main thread after a failed attempt
    private Runnable _retryHTTP = new Runnable() {
        @Override
        public void run() {
            // Network work is moved to a new thread rather than run where the handler delivers it.
            new Thread(requestHTTP).start();
        }
    };

    // Signs in again with the loaded credentials and registers the device through GeneralService
    private Runnable requestHTTP = new Runnable() {
        @Override
        public void run() {
            try {
                JWorker.RenewSession();
                GeneralService.requestProcess_SetAndrDev(getApplicationContext());
            } catch (Exception e) {
                CUtil.loge("GcmHB requestHTTP: " + e.getMessage());
                // Removing first keeps a single retry queued if several attempts fail close
                // together.
                _oTimer.removeCallbacks(_retryHTTP);
                _oTimer.postDelayed(_retryHTTP, failRetry);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public GcmHeartBeatService() {
        super();

        CUtil.logi("GcmHeartBeatService Constructor");
    }



    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // With the alert setting off, nothing is scheduled and the running flag is left unchanged.
        if (SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false)) {

            _oTimer.removeCallbacks(_scheduleHBCheck);
            // First check runs 30 minutes after start.
            _oTimer.postDelayed(_scheduleHBCheck, 1800000L);

            CUtil.flog("GcmHBService onStartCommand");
            CUtil.logd("GcmHBService", "onStartCommand");

            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                    .edit()
                    .putBoolean("Pref_HeartBeatServiceRunning", true)
                    .commit();

        }

        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }










    @Override
    public void onDestroy() {
        _oTimer.removeCallbacks(_scheduleHBCheck);
        _oTimer.removeCallbacks(_retryHTTP);

        CUtil.flog("GcmHBService onDestroy");

        CUtil.logd("GcmHBService", "onStartCommand");

        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                .edit()
                .putBoolean("Pref_HeartBeatServiceRunning", false)
                .commit();

        super.onDestroy();
    }

    /**
     * Reloads the saved configuration only when a cached credential is blank, and rebuilds the
     * login only when either JWorker field is empty; for example, user "u1" and company "c9" give
     * LoginID "u1@c9".
     */
    private void LoadProcess() {
        if (JWorker.Configuration.isEmpty()) {
            JWorker.Configuration = SharePrefAgent.GetConfig(getApplicationContext());
        }

        if (JWorker.LoginID.isEmpty() || JWorker.Password.isEmpty()) {
            JWorker.LoginID = JWorker.Configuration.CachedUserID + "@" + JWorker.Configuration.CachedCompID;
            JWorker.Password = JWorker.Configuration.CachedPassword;
        }

        new Thread(requestHTTP).start();
    }
}
