/*
 * Drives the list screen's search dialog after the same sign-in and four-row wait as the list
 * tests. search opens the dialog, checks one option, types the text, sets the range spinner and
 * presses OK. pickBuilding then waits for the building results dialog and taps its single entry.
 * Tests check the filtered rows and that a single match opens RealTimeTrackingActivity for that
 * vehicle. They also check that Back restores all four rows and that no match shows the
 * NoMatchedResult text.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;

/** The vehicle search dialog of the list: licence, driver card, building with its range, Back, no match. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSearchTest {
    private VehicleListView screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JWorker.Stop(RuntimeEnvironment.getApplication());
        screen = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        list = screen.findViewById(R.id.lvRTVehicle);
        TestApp.waitFor("vehicle rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }

    /** Opens the search dialog, picks the option, types the text and presses OK. */
    private void search(int option, String text) {
        // Licence and driver-card searches ignore the range, but the spinner is still set to
        // position 0.
        search(option, text, 0);
    }

    /** As search, with the building range at that position of the range spinner (0 = 100m). */
    private void search(int option, String text, int range) {
        screen.findViewById(R.id.btnVehicleSearch).performClick();
        // The dialog the button just opened is the latest one Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(option)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.txtVehicleSearchLicense)).setText(text);
        ((Spinner) dialog.findViewById(R.id.spnRange)).setSelection(range);
        dialog.findViewById(R.id.btnVehicleSearchOK).performClick();
    }

    /** Picks the only building the search found. */
    private static void pickBuilding() {
        // The building list shows up only after the lookup completes, so the test polls for a
        // dialog that contains it.
        TestApp.waitFor("building list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        ListView buildings = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Each search text used here matches a single building, so any other count means the
        // lookup changed.
        assertEquals(1, buildings.getAdapter().getCount());
        buildings.performItemClick(buildings.getAdapter().getView(0, null, buildings), 0, 0);
    }

    private void assertTrackingOpened(int vehicleId) {
        assertEquals(RealTimeTrackingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(vehicleId, JWorker.SelectedVehicleID);
    }

    @Test
    public void licenceSearchThenBackClearsIt() {
        // "56" matches part of a licence, so both CD5678 and GH3456 are kept.
        search(R.id.rbtnSearchVehicle, "56");
        assertEquals(Arrays.asList("CD5678", "GH3456"), TestApp.rows(list, R.id.CtlLicenseNo));

        // Back clears the search and keeps the screen open, so all four rows come back.
        screen.onBackPressed();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void driverCardSearchFindsTheVehicleWithoutACard() {
        // Driver names need JWorker.jsnArrDriver loaded, and a refresh then puts them on the rows.
        TestApp.waitForService("drivers", () -> JWorker.jsnArrDriver != null);
        screen.findViewById(R.id.btnRefresh).performClick();
        TestApp.waitFor("driver names", () -> TestApp.rows(list, R.id.txtDriverName).get(1).equals("No driver card"));
        assertEquals("Chan Tai Man 91234567", TestApp.rows(list, R.id.txtDriverName).get(0));

        // The driver-card option with empty text keeps only the vehicle without a card. With that
        // single match, tracking opens for id 102.
        search(R.id.rbtnSearchErrCard, "");

        assertEquals(Arrays.asList("CD5678"), TestApp.rows(list, R.id.CtlLicenseNo));
        assertTrackingOpened(102);
    }

    @Test
    public void buildingSearchWithinRangeThenBackAndLoadsGoOn() {
        // At range position 0 (100m), only EF9012 lies near the one "Airport" building, so
        // tracking opens for id 103.
        search(R.id.rbtnSearchBuilding, "Airport");
        pickBuilding();

        assertEquals(Arrays.asList("EF9012"), TestApp.rows(list, R.id.CtlLicenseNo));
        assertTrackingOpened(103);

        screen.onBackPressed();
        assertEquals(4, list.getAdapter().getCount());
        // the search left no progress dialog behind: a refresh loads again (GH3456 then idles)
        screen.findViewById(R.id.btnRefresh).performClick();
        // Row 3 showing an idle time proves new positions arrived, so the search left nothing that
        // blocks the next load.
        TestApp.waitFor("new positions",
                () -> list.getAdapter().getView(3, null, list).findViewById(R.id.txtIdle).getVisibility() == View.VISIBLE);
    }

    @Test
    public void buildingSearchWithNoVehicleInRangeEmptiesTheList() {
        search(R.id.rbtnSearchBuilding, "Airfreight", 3); // 500m: EF9012, about 410m away
        pickBuilding();
        assertEquals(Arrays.asList("EF9012"), TestApp.rows(list, R.id.CtlLicenseNo));

        // At 300m, EF9012 at about 410m is out of range. This building search empties the list,
        // whereas a licence search with no match keeps all four rows.
        search(R.id.rbtnSearchBuilding, "Airfreight", 2); // 300m
        pickBuilding();
        assertEquals(screen.getString(R.string.NoMatchedResult), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void searchWithoutMatchShowsNoResult() {
        search(R.id.rbtnSearchVehicle, "ZZ9");

        assertEquals(screen.getString(R.string.NoMatchedResult), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // A licence search with no match shows both a titled dialog and a toast with the same
        // text.
        assertEquals(screen.getString(R.string.NoMatchedResult), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getAdapter().getCount());
    }
}
