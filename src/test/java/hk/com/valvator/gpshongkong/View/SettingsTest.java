/*
 * Covers the navigation bar's settings panel end to end. After sign-in and once the service has
 * settled, the test changes the refresh rate, mileage display, alert and sound, and presses
 * update. It then checks the toast, the saved JConfiguration and alert preference, the mileage on
 * the first list row, the gateway's push registration and the started heartbeat service. setUp
 * stops JWorker before each test.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import hk.com.valvator.gpshongkong.Component.GcmHeartBeatService;
import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** The settings panel of the navigation bar: refresh rate, display, alert and sound, saved and applied. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JWorker.Stop(app);
        // the sound preview plays R.raw files, which Robolectric's player only knows when told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void settingsAreSavedAndApplied() throws Exception {
        VehicleListView screen = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        ListView list = screen.findViewById(R.id.lvRTVehicle);
        // All three must hold before the panel opens: options loaded, signed in, and no load in
        // progress.
        TestApp.waitForService("service ready",
                () -> JWorker.lsOption != null && JWorker.bIsLogedIn && !TestApp.service.isLoading());

        screen.findViewById(R.id.btnSetting).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.CtlSetup).getVisibility());
        assertEquals("v4.5.1", ((TextView) screen.findViewById(R.id.lblAppVersion)).getText().toString());
        Spinner refreshRate = screen.findViewById(R.id.CtlRefreshRate);
        // The spinner starts on 30; index 3 is saved below as VehicleListRefreshRate 60.
        assertEquals("30", refreshRate.getSelectedItem());
        refreshRate.setSelection(3);
        ((CheckBox) screen.findViewById(R.id.ckbShowMileage)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.ckbActivateAlert)).setChecked(true);
        // The third sound choice is saved as SoundType 3 and registered with the gateway as
        // gpsfm_alert_3_1, where sign-in alone gives gpsfm_alert_1_1.
        screen.findViewById(R.id.soundRadioButton03).performClick();
        screen.findViewById(R.id.btnUpdate).performClick();

        assertEquals(screen.getString(R.string.Updated), ShadowToast.getTextOfLatestToast());
        // Update shows the Updated toast and hides the panel.
        assertEquals(View.GONE, screen.findViewById(R.id.CtlSetup).getVisibility());
        JConfiguration saved = SharePrefAgent.GetConfig(app);
        assertEquals(60, saved.VehicleListRefreshRate);
        assertTrue(saved.bShowMileage);
        assertEquals(3, saved.SoundType);
        assertTrue(SharePrefAgent.GetBoolean(app, "UserSetting_ActivateAlert", false));
        // With bShowMileage on, the first row shows "M: " followed by vehicle 101's mileage,
        // 12500.
        assertEquals("M: 12500", TestApp.rows(list, R.id.txtMileage).get(0));

        // the push registration follows the alert switch and sound; the service starts the heartbeat
        Element alice = Data.find(Data.find(Data.root(), "company", "demo"), "user", "alice");
        TestApp.waitForService("alert registration and heartbeat", () -> {
            // Only the first registration element is read. Status "1" follows the alert switch
            // being turned on.
            Element registration = Data.list(alice, "registration").get(0);
            return registration.getAttribute("status").equals("1")
                    && registration.getAttribute("sound").equals("gpsfm_alert_3_1")
                    && shadowOf(app).getAllStartedServices().stream().anyMatch(
                            (Intent i) -> i.getComponent().getClassName().equals(GcmHeartBeatService.class.getName()));
        });
    }
}
