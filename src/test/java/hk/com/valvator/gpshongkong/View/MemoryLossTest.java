package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Screens brought back after the process lost its memory: the list signs in again from the preferences, the map closes back to it. */
@RunWith(RobolectricTestRunner.class)
public class MemoryLossTest {
    @Test
    public void listScreenSignsInAgainFromPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JWorker.Stop(app);
        TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        // a dying process takes its threads along: the loads after sign-in end first
        TestApp.waitForService("service idle", () -> JWorker.lsOption != null && !TestApp.service.isLoading());

        // the process dies: what was in memory is gone, the preferences stay; the system recreates the screen
        JWorker.Stop(app);
        JWorker.Configuration = new JConfiguration();
        JWorker.WebService.setSessionID("");
        VehicleListView screen;
        synchronized (Data.class) { // the gateway answers the new sign-in after the screen is up and bound
            screen = Robolectric.buildActivity(VehicleListView.class).setup().get();
        }

        ListView list = screen.findViewById(R.id.lvRTVehicle);
        TestApp.waitForService("vehicle rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("[ alice ]", ((TextView) screen.findViewById(R.id.txtLoginUserID)).getText().toString());
        assertEquals("alice@demo", JWorker.LoginID);
    }

    @Test
    public void mapScreenClosesBackToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JWorker.Stop(app);
        TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        // a dying process takes its threads along: the loads after sign-in end first
        TestApp.waitForService("service idle", () -> JWorker.lsOption != null && !TestApp.service.isLoading());

        // the process dies with the map on top; the system recreates the map screen
        JWorker.Stop(app);
        JWorker.Configuration = new JConfiguration();
        ActivityController<RealTimeTrackingActivity> map = Robolectric.buildActivity(RealTimeTrackingActivity.class).create();
        assertTrue(map.get().isFinishing());
        map.destroy();
    }
}
