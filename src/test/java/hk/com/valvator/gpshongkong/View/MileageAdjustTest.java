/*
 * Drives the mileage-adjust screen under Robolectric against the stub gateway's demo data. Setup
 * signs in, opens the first tool-menu entry and waits until the four-vehicle mileage list has
 * loaded; teardown waits until neither screen is loading. The tests find rows by licence through
 * row and mileage, submit a new mileage through the confirm dialogs and check it in the gateway's
 * data, and also cover the search and a closed screen.
 */
package hk.com.valvator.gpshongkong.View;

import static hk.com.valvator.gpshongkong.View.DailyStatusTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Mileage adjust: reached from the tool menu after sign-in (MileageAdjustActivity). */
@RunWith(RobolectricTestRunner.class)
public class MileageAdjustTest {
    private VehicleListView list;
    private ActivityController<MileageAdjustActivity> controller;
    private MileageAdjustActivity ma;

    @Before
    public void open() throws Exception {
        // Sign-in returns the vehicle list screen, which is kept so teardown can also wait on its
        // loads.
        list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        // The tool screen is opened only after JWorker holds the vehicle positions.
        TestApp.waitFor("positions", () -> JWorker.jarrVehiclePos != null);
        // Index 0 of the tool menu leads to MileageAdjustActivity, as the next line expects.
        DailyStatusTest.tool(list, 0);
        controller = TestApp.next(list, MileageAdjustActivity.class);
        ma = controller.get();
        // Waits for both four rows and no update in flight, so the assertions never read a
        // half-built list.
        TestApp.waitFor("mileage list", () -> lv().getCount() == 4 && !ma._bIsUpdating);
    }

    @After
    public void settle() {
        // Loads still running at the end could change shared state that the next test sets up.
        TestApp.waitFor("loads done", () -> !list._bIsUpdating && !ma._bIsUpdating);
    }

    private ListView lv() {
        return (ListView) ma.findViewById(R.id.lvEqVehicle);
    }

    /** Position of the vehicle's row. */
    private int row(String licence) {
        // Each lv() call looks the view up again. Returns -1 when no row carries the licence,
        // which makes mileage fail in getView rather than read a wrong row.
        for (int i = 0; i < lv().getCount(); i++) {
            if (((Map<?, ?>) lv().getItemAtPosition(i)).get("szLicenseNo").equals(licence)) {
                return i;
            }
        }
        return -1;
    }

    private String mileage(String licence) {
        // Builds a fresh row view from the adapter instead of using an on-screen child, so it
        // works whether or not the row has been laid out.
        return text(lv().getAdapter().getView(row(licence), null, lv()), R.id.txtMileage);
    }

    @Test
    public void listShowsEachVehiclesMileage() {
        assertEquals("45010", mileage("EF9012"));
        assertEquals("80400", mileage("CD5678"));
        assertEquals("AB1234", text(ma, R.id.txtLicenseNo)); // the first row is selected
    }

    @Test
    public void listIsNoLongerRebuiltOnceClosed() {
        Object adapter = lv().getAdapter();
        // Destroys the screen, then lets 11 seconds of main-looper time pass so any pending
        // refresh timer would fire. If the adapter is still the same object afterwards, nothing
        // rebuilt the list.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertSame(adapter, lv().getAdapter());
    }

    @Test
    public void mileageSetFromTheTappedRow() {
        int pos = row("EF9012");
        // Tapping the row loads its current mileage, 45010 for EF9012, into the old-mileage field.
        lv().performItemClick(lv().getAdapter().getView(pos, null, lv()), pos, pos);
        assertEquals("45010", text(ma, R.id.txtOldMileage));
        ((EditText) ma.findViewById(R.id.txtNewMileage)).setText("45100");
        // Submit opens a confirmation dialog, and its positive button sends the update.
        ma.findViewById(R.id.btnSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestApp.waitFor("success", () -> DailyStatusTest.shows(R.id.lblMessage, ma.getString(R.string.msg_mileagesuccess)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick(); // reloads the list
        // After the success dialog is dismissed, the reloaded list must show 45100 for EF9012.
        TestApp.waitFor("new mileage", () -> mileage("EF9012").equals("45100"));

        // In the gateway data, vehicle 103 holds the new mileage while vehicle 101 keeps 12500, so
        // only the tapped vehicle changed.
        assertEquals("45100", Data.attr(Data.find(Data.find(Data.root(), "company", "demo"), "vehicle", "103"), "mileage"));
        assertEquals("12500", Data.attr(Data.find(Data.find(Data.root(), "company", "demo"), "vehicle", "101"), "mileage"));
    }

    @Test
    public void vehicleSearchNarrowsTheList() {
        ma.findViewById(R.id.btnVehicleSearch).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtVehicleSearchLicense)).setText("cd56");
        // The partial, lower-case text cd56 matches only CD5678, leaving one row at position 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVehicleSearchOK).performClick();
        assertEquals(1, lv().getCount());
        assertEquals(0, row("CD5678"));
        ma.onBackPressed(); // back clears the search
        assertEquals(4, lv().getCount());
    }
}
