/*
 * Checks the live vehicle list after signing in as alice on the demo company. setUp stops any
 * running worker, signs in and waits until the list adapter holds the four demo vehicles. row
 * builds a fresh row view from the adapter, icon reads which drawable resource a view's background
 * was created from, and press clicks a numbered child of a button panel. Tests combine these
 * helpers to check row text and icons, the section and filter panels, selection, refresh and
 * opening a vehicle's tracking.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;

/** The live vehicle list after sign-in: rows, status icons, sections, filters, selection, tracking, refresh. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    private VehicleListView screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JWorker.Stop(RuntimeEnvironment.getApplication());
        screen = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        list = screen.findViewById(R.id.lvRTVehicle);
        // Rows arrive after the data loads, so without this wait a test could see a null adapter
        // or fewer than four rows.
        TestApp.waitFor("vehicle rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row, so its contents always reflect the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        return icon(row, R.id.CtlAccOn);
    }

    private static int icon(View row, int id) {
        // Robolectric records the resource a drawable was created from, so tests compare resource
        // ids rather than images.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void press(int panel, int button) {
        ((ViewGroup) screen.findViewById(panel)).getChildAt(button).performClick();
    }

    @Test
    public void rowsShowPositionsStatusAndLastUpdate() {
        assertEquals(Arrays.asList("Tsing Yi Road,Tsing Yi", "Container Port Road,Kwai Chung",
                "Cargo Road,Chek Lap Kok", "Connaught Road Central,Central"), TestApp.rows(list, R.id.CtlLocation));
        // The ACC field of row 0, whose ACC is on, shows a decimal value, while row 2, with ACC
        // off, shows a bracketed duration such as "[8h]" in the same field.
        assertEquals("42.0", ((TextView) row(0).findViewById(R.id.txtAccOn)).getText().toString());
        assertEquals(R.drawable.imgaccon_validt_phonef, icon(row(0)));
        assertEquals(R.drawable.icons_seatbelt_on, icon(row(0), R.id.imgSensor0));
        assertEquals(R.drawable.icons_pto_off, icon(row(0), R.id.imgSensor1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.txtIdle).getVisibility());
        // idle for 900 s in the data, read in the device's Hong Kong zone
        assertEquals("{15}", ((TextView) row(1).findViewById(R.id.txtIdle)).getText().toString());
        assertEquals("[8h]", ((TextView) row(2).findViewById(R.id.txtAccOn)).getText().toString());
        assertEquals(R.drawable.imgaccoff_validt_phonef, icon(row(2)));
        String updated = ((TextView) screen.findViewById(R.id.CtlUpdateDT)).getText().toString();
        // The time of the load varies, so only its HH:mm:ss shape after the label is checked.
        assertTrue(updated, updated.matches("Last update: \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void refreshButtonLoadsNewPositions() {
        // The refresh loads in the background, so the test polls row 3 until its icon changes
        // instead of asserting at once.
        screen.findViewById(R.id.btnRefresh).performClick();
        // GH3456 switches its ACC on at its next position
        TestApp.waitFor("GH3456 ACC on", () -> icon(row(3)) == R.drawable.imgaccon_validt_phonef);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void temperatureShowsOnADeviceWithCommaDecimals() {
        assertEquals("T: 4.5 -- -- --", ((TextView) row(3).findViewById(R.id.txtTemperature)).getText().toString());
    }

    @Test
    public void groupZoneAndFilterSections() {
        // The zone section needs zone names, so the test waits until JWorker.ArrLstUserZoneName
        // has been loaded.
        TestApp.waitForService("zones", () -> JWorker.ArrLstUserZoneName != null);

        // Panel button 1 groups the list under the headers North and South, each with its vehicle
        // count in brackets.
        press(R.id.MainSection, 1);
        assertEquals(Arrays.asList("North  [2]", "South  [2]"), TestApp.rows(list, R.id.txtHeadItem));
        // Tapping header 1 (South) shows its two vehicles in place of the headers.
        list.performItemClick(row(1), 1, 1);
        assertEquals(Arrays.asList("CD5678", "EF9012"), TestApp.rows(list, R.id.CtlLicenseNo));

        // Button 2 gives one header per zone, each holding one vehicle.
        press(R.id.MainSection, 2);
        assertEquals(Arrays.asList("Kwai Chung Depot  [1]", "Airport Cargo  [1]"), TestApp.rows(list, R.id.txtHeadItem));

        press(R.id.MainSection, 0);
        // After going back to button 0, filter 2 of the sub-section panel leaves EF9012 and
        // GH3456.
        press(R.id.pnlSubSection, 2);
        assertEquals(Arrays.asList("EF9012", "GH3456"), TestApp.rows(list, R.id.CtlLicenseNo));
    }

    @Test
    public void selectedVehiclesBecomeTheirOwnSection() {
        // The first press of button 4 lets taps mark rows instead of opening tracking. The second
        // press then lists only the marked rows 0 and 2.
        press(R.id.MainSection, 4);
        list.performItemClick(row(0), 0, 0);
        list.performItemClick(row(2), 2, 2);
        press(R.id.MainSection, 4);

        assertEquals(Arrays.asList("AB1234", "EF9012"), TestApp.rows(list, R.id.CtlLicenseNo));
    }

    @Test
    public void tappingAVehicleOpensItsTracking() {
        // Row 1 is CD5678; tapping it opens RealTimeTrackingActivity and stores its vehicle id 102
        // in JWorker.SelectedVehicleID.
        list.performItemClick(row(1), 1, 1);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RealTimeTrackingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, JWorker.SelectedVehicleID);
    }
}
