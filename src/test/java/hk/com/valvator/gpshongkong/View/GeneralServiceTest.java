/*
 * Robolectric tests of the service behind the vehicle list. Setup signs in as a demo user and
 * waits for four vehicle rows. One test waits for configuration loading and device registration to
 * finish, checks the loaded zones, drivers, alert settings and options, then lets one refresh
 * period pass and checks that the rows show drivers and locations. The other test keeps a load
 * running while the refresh period passes, and then expects the refresh to run anyway.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** The background service bound by the list: configuration loads, device registration, timed refresh, queued requests. */
@RunWith(RobolectricTestRunner.class)
public class GeneralServiceTest {
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // JWorker's fields are static and shared by every test in the run, so the worker is
        // stopped before each new sign-in.
        JWorker.Stop(RuntimeEnvironment.getApplication());
        list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class).findViewById(R.id.lvRTVehicle);
        // Each test then starts from a filled list: four rows is what the gateway data holds for
        // this login.
        TestApp.waitFor("vehicle rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    @Test
    public void loadsConfigurationThenRefreshesPositionsEveryPeriod() {
        // All three conditions are required: options loaded, the logged-in flag set, and no load
        // still running. Only then are the static lists asserted below complete.
        TestApp.waitForService("configuration and registration",
                () -> JWorker.lsOption != null && JWorker.bIsLogedIn && !TestApp.service.isLoading());
        assertEquals(Arrays.asList("Kwai Chung Depot", "Airport Cargo"), JWorker.ArrLstUserZoneName);
        assertEquals(2, JWorker.ArrLstCommonZoneName.size());
        assertEquals(2, JWorker.jsnArrDriver.length());
        assertEquals(5, JWorker.jsnArrAlertCfg.length());
        assertEquals(3, JWorker.lsOption.size());

        // Advancing the main looper by exactly one refresh period, which is kept in seconds, makes
        // the timed refresh due without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(JWorker.Configuration.VehicleListRefreshRate));
        // The driver name only appears after the refresh. The first row joins the driver's name
        // and phone, as in "Chan Tai Man 91234567".
        TestApp.waitFor("refreshed rows with drivers",
                () -> TestApp.rows(list, R.id.txtDriverName).get(0).equals("Chan Tai Man 91234567"));
        assertEquals("Tsing Yi Road,Tsing Yi", TestApp.rows(list, R.id.CtlLocation).get(0));
        // the device registration succeeded once: no session renewed for retries
        assertEquals(1, Data.sessionCount());
    }

    @Test
    public void refreshDueDuringALoadRunsAfterIt() {
        // the gateway holds the service's first load while the refresh period passes
        synchronized (Data.class) {
            // The load must already be running before the period passes. Otherwise the refresh
            // could fall due with no load in progress, and the overlap would not be exercised.
            TestApp.waitForService("a load running", () -> TestApp.service.isLoading());
            // The looper advances while the gateway monitor is still held, so the refresh falls
            // due in the middle of the held load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(JWorker.Configuration.VehicleListRefreshRate));
        }
        // the refresh runs once the configuration is loaded, so the rows show the drivers
        TestApp.waitForService("refreshed rows with drivers",
                () -> TestApp.rows(list, R.id.txtDriverName).get(0).equals("Chan Tai Man 91234567"));
    }
}
