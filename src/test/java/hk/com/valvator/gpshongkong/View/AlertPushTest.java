/*
 * Delivers one zone-in alert to the app through each push path and checks what comes out. A
 * Firebase message goes to FCMmessageService, and a GCM RECEIVE broadcast is forwarded to
 * GCMIntentService; each posts a notification and, when the pop-up setting is on, starts
 * DialogActivity. Two more tests cover GcmHeartBeatService. GeneralService starts it while alerts
 * are on and stops it on destroy. Its timed check signs in to the gateway with the saved account
 * while no push has been recorded, and asks nothing once one has. Every test starts from alertsOn.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;

import hk.com.valvator.gpshongkong.Component.FCMmessageService;
import hk.com.valvator.gpshongkong.Component.GcmHeartBeatService;
import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;
import stub.gateway.Gateway;

/** Push alerts as the push stand-ins deliver them (Firebase message, GCM broadcast) and the GCM heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class AlertPushTest {
    /**
     * Robolectric's application, fetched again before each test by alertsOn.
     */
    private Application app;

    /** Alerts switched on in the user's settings; the alert tones last half a second. */
    @Before
    public void alertsOn() {
        app = RuntimeEnvironment.getApplication();
        // Granted so that code checking ACCESS_FINE_LOCATION finds it allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SharePrefAgent.SaveBoolean(app, "UserSetting_ActivateAlert", true);
        // MediaInfo(500, 0) gives every media source a 500 ms duration and no preparation delay.
        // The GCM worker blocks until playback completes, so main-looper time has to pass 500 ms
        // before it can finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The data of a zone-in alert, as the gateway pushes it. */
    private static Map<String, String> alert() {
        Map<String, String> data = new HashMap<>();
        // Keys and values sit side by side in one array, so the loop below steps i by 2. fields[0]
        // "nAlertCfgID" maps to fields[1] "301", and so on for eleven entries.
        String[] fields = {"nAlertCfgID", "301", "nVeID", "101", "dLat", "22.5141", "dLng", "114.0662",
                "szStrtName", "Lok Ma Chau Road", "szLicenseNo", "AB1234", "szAlertType", "ZoneIn",
                "szAlertName", "Border entry", "szZoneName", "Lok Ma Chau Control Point", "nTimeOut", "0",
                "szTriggerTime", "2024/05/03 08:05:00"};
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        return data;
    }

    /**
     * All notifications the app has posted, read through Robolectric's shadow of
     * NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void firebasePushNotifiesAndPopsUpTheAlertWithItsMap() {
        // First confirms that the manifest routes the Firebase MESSAGING_EVENT action in this
        // package to FCMmessageService, so the direct onMessageReceived calls below match what the
        // platform would dispatch.
        assertEquals(FCMmessageService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        FCMmessageService service = Robolectric.setupService(FCMmessageService.class);
        service.onMessageReceived(new RemoteMessage(alert()));
        // The notification text joins the licence number, a readable form of the ZoneIn type and
        // the street name with hyphens.
        assertEquals("AB1234-Zone in-Lok Ma Chau Road", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // UserSetting_AlertPopUp has not been saved yet, so only the notification appears and no
        // activity is started.
        assertNull("no pop-up unless chosen", shadowOf(app).getNextStartedActivity());

        // With the pop-up setting on, the same message again adds a second notification and now
        // also starts DialogActivity.
        SharePrefAgent.SaveBoolean(app, "UserSetting_AlertPopUp", true);
        service.onMessageReceived(new RemoteMessage(alert()));
        assertEquals(2, notifications().size());
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popUp.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, popUp).setup().get();
        // The labels come from string resources rather than literals, so the expected text follows
        // whatever strings the build has.
        assertEquals("Zone in AB1234 Border entry " + dialog.getString(R.string.Location) + ": Lok Ma Chau Road "
                        + dialog.getString(R.string.Zone) + ": Lok Ma Chau Control Point",
                String.join(" ", text(dialog, R.id.lblTitle), text(dialog, R.id.txtLicenseNo), text(dialog, R.id.txtAlertName),
                        text(dialog, R.id.txtLocation), text(dialog, R.id.txtZoneName)));

        // The map button swaps the text panel for the map panel, hiding the text with GONE.
        dialog.findViewById(R.id.btnMap).performClick();
        assertTrue(dialog.findViewById(R.id.pnlGgMap).isShown());
        assertEquals(View.GONE, dialog.findViewById(R.id.pnlTextContent).getVisibility());
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) dialog.getFragmentManager().findFragmentById(R.id.GgMap)).getMapAsync(m -> map[0] = m);
        // The single marker sits at the alert's dLat/dLng to within 1e-6, and its info window is
        // already open.
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(22.5141, marker.getPosition().latitude, 1e-6);
        assertEquals(114.0662, marker.getPosition().longitude, 1e-6);
        assertTrue(marker.isInfoWindowShown());

        // Close finishes the dialog's activity.
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void gcmPushBroadcastNotifiesAndPopsUpTheAlert() {
        // The pop-up is on from the start, so the forwarded service also starts DialogActivity.
        SharePrefAgent.SaveBoolean(app, "UserSetting_AlertPopUp", true);
        // The broadcast carries the app's package as its category and each alert field as a string
        // extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        for (Map.Entry<String, String> e : alert().entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        app.sendBroadcast(push);
        // Idling delivers the broadcast. The receiver's request to start GCMIntentService is only
        // recorded by the shadow, so the test creates the service and runs it by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), forwarded.getComponent().getClassName());

        // the service's worker thread, which waits for the alert tone to end
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, forwarded).create().get();
        // onHandleIntent runs on its own thread because it blocks until the tone ends, and the
        // tone only ends when this thread advances the main looper's clock.
        Thread worker = new Thread(() -> service.onHandleIntent(forwarded));
        worker.start();
        TestApp.waitFor("alert handled", () -> {
            // Each poll advances looper time by 100 ms, so the 500 ms tone completes after about
            // five polls and the worker returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !worker.isAlive();
        });
        assertEquals("AB1234-Zone in-Lok Ma Chau Road", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The service stores the time of the last received push; a positive value shows that it
        // was stored.
        assertTrue(SharePrefAgent.getGcmLastRec(app) > 0);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popUp.getComponent().getClassName());
        // The pop-up intent carries the alert fields as extras, such as szZoneName.
        assertEquals("Lok Ma Chau Control Point", popUp.getStringExtra("szZoneName"));
    }

    @Test
    public void heartbeatRunsWhileAlertsAreOn() {
        // With alerts on, a start command on GeneralService requests GcmHeartBeatService. The
        // shadow only records that request, so the test builds and starts the heartbeat itself.
        ServiceController<GeneralService> general = Robolectric.buildService(GeneralService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmHeartBeatService.class.getName(), started.getComponent().getClassName());
        ServiceController<GcmHeartBeatService> heartbeat = Robolectric.buildService(GcmHeartBeatService.class, started)
                .create().startCommand(0, 1);
        // A started heartbeat marks itself as running in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Pref_HeartBeatServiceRunning", false));

        general.startCommand(0, 2);
        // A second start command makes no further request for the heartbeat.
        assertNull("started once", shadowOf(app).getNextStartedService());

        // With alerts switched off, destroying GeneralService stops the heartbeat.
        SharePrefAgent.SaveBoolean(app, "UserSetting_ActivateAlert", false);
        general.destroy();
        assertEquals(GcmHeartBeatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        heartbeat.destroy();
        // Destroying the heartbeat clears its running flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Pref_HeartBeatServiceRunning", false));
    }

    @Test
    public void heartbeatRenewsTheRegistrationOnceWithoutARecentPush() throws Exception {
        // Starts the gateway and reloads its data, so the session count and registrations start
        // from the data file.
        Gateway.start();
        Gateway.reset();
        // The configuration the heartbeat reads the account from when it signs in.
        JConfiguration saved = new JConfiguration();
        saved.CachedCompID = "demo";
        saved.CachedUserID = "alice";
        saved.CachedPassword = "alice123";
        SharePrefAgent.SaveConfig(app, saved);
        // Started on its own, without GeneralService; its checks run as looper time passes.
        Robolectric.buildService(GcmHeartBeatService.class).create().startCommand(0, 1);

        // no push received yet: the check at 30 minutes signs in with the saved account and renews the registration
        TestApp.settle(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30)));
        // idleFor fires the check, and settle waits for the threads it started, so exactly one
        // sign-in session exists.
        assertEquals(1, Data.sessionCount());
        Element alice = Data.find(Data.find(Data.root(), "company", "demo"), "user", "alice");
        // The renewal leaves the user's first registration with status "1".
        assertEquals("1", Data.list(alice, "registration").get(0).getAttribute("status"));

        // a push came: the next check, 40 minutes on, asks nothing
        SharePrefAgent.setGcmLastRec(app);
        // Another 40 minutes of looper time runs the next check; with a push recorded it opens no
        // session, so the count stays at 1.
        TestApp.settle(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(40)));
        assertEquals(1, Data.sessionCount());
    }

    /**
     * The shown text of a TextView in the dialog activity.
     */
    private static String text(DialogActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
