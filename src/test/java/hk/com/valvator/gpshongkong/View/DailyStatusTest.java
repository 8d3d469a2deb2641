/*
 * Robolectric tests that drive the daily status screen with real clicks and check what it shows
 * against the gateway's records, read back through Data. Each test signs in as alice of company
 * demo and then calls open(), which sets ds; tapVehicle, records and submit all read ds, so they
 * only work after open(). Every step that starts a gateway load waits for _bIsUpdating to clear
 * before reading views. The @After wait keeps a load from either screen running past the end of a
 * test. The dialog helpers act on whichever dialog Robolectric recorded last.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Daily status: reached from the tool menu after sign-in (DailyStatusActivity). */
@RunWith(RobolectricTestRunner.class)
public class DailyStatusTest {
    private VehicleListView list;
    private DailyStatusActivity ds;

    /**
     * Waits for JWorker.jarrVehiclePos so the vehicle positions have loaded before any test opens
     * a menu.
     */
    @Before
    public void signIn() throws Exception {
        list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        TestApp.waitFor("positions", () -> JWorker.jarrVehiclePos != null);
    }

    @After
    public void settle() {
        // ds is still null when a test stops before open() sets it, and the null check lets the
        // wait pass in that case.
        TestApp.waitFor("loads done", () -> !list._bIsUpdating && (ds == null || !ds._bIsUpdating));
    }

    /**
     * Tools, Daily, on a first visit (options not cached yet, so the screen asks for them itself);
     * waits for the vehicle list and the status options.
     */
    private void open() {
        // The static is shared across tests, so it is reset before every open, whatever an earlier
        // test left cached.
        JWorker.lsOption = null;
        tool(list, 1);
        // The screen started by the tool click is read from the vehicle list and kept in ds for
        // the helpers.
        ds = TestApp.next(list, DailyStatusActivity.class).get();
        // Both counts match the demo company's data: four vehicles and three status options.
        TestApp.waitFor("vehicles and options", () -> lv(R.id.lvEqVehicle).getCount() == 4
                && ((Spinner) ds.findViewById(R.id.sprStatus)).getCount() == 3 && !ds._bIsUpdating);
    }

    /**
     * The order matters: the main menu opens first, then the general tool button shows
     * linlaToolMenu, and only then does its child at index exist to click.
     */
    static void tool(BaseNavigationBar from, int index) {
        from.findViewById(R.id.openMainMenu).performClick();
        from.findViewById(R.id.btnGeneralTool).performClick();
        ((ViewGroup) from.findViewById(R.id.linlaToolMenu)).getChildAt(index).performClick();
    }

    private ListView lv(int id) {
        return (ListView) ds.findViewById(id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the decor view, so the id is found anywhere in the activity's window.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the vehicle row with the licence, then waits for its records. */
    private void tapVehicle(String licence) {
        ListView lv = lv(R.id.lvEqVehicle);
        // Clicks every row whose licence matches, not only the first.
        for (int i = 0; i < lv.getCount(); i++) {
            if (((Map<?, ?>) lv.getItemAtPosition(i)).get("szLicenseNo").equals(licence)) {
                // The adapter builds a new row view for position i, and the click passes i as both
                // position and id.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        TestApp.waitFor("records", () -> !ds._bIsUpdating);
    }

    /** Date, start and end mileage of each record row. */
    private String records() {
        // One "date start end;" group per row. A row dated one day back with mileages 12380 and
        // 12500 gives daysAgo(1) + " 12380 12500;". An empty list gives "".
        ListView lv = lv(R.id.lvRecord);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(text(row, R.id.txtDate)).append(' ').append(text(row, R.id.txtStartMileage)).append(' ')
                    .append(text(row, R.id.txtEndMileage)).append(';');
        }
        return sb.toString();
    }

    private static String daysAgo(int days) {
        // The long literal keeps days * 86400000 from overflowing int; days = 1 moves 86,400,000
        // ms back. The date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static void click(int id) {
        // Throws a NullPointerException when no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    /** Submits the form, confirms, and waits for the "submitted" dialog; its OK reloads the records. */
    private void submit() {
        ds.findViewById(R.id.btnSubmit).performClick();
        // This first positive button belongs to the confirmation dialog that btnSubmit opened.
        click(R.id.btnPositive);
        TestApp.waitFor("submitted", () -> shows(R.id.lblMessage, ds.getString(R.string.msg_Submitted)));
        // This second press is on the "submitted" dialog, and it starts the reload.
        click(R.id.btnPositive);
        TestApp.waitFor("records", () -> !ds._bIsUpdating);
    }

    /** Whether the latest dialog shows the message (in its label of that id). */
    static boolean shows(int label, String message) {
        // Gives false when there is no dialog or it has no view with that id.
        View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(label);
        return v != null && message.equals(((TextView) v).getText().toString());
    }

    private static Element record(String id) {
        // Finds company demo, then its dailyStatus element with the id. The edit test expects null
        // for an id that is absent.
        return Data.find(Data.find(Data.root(), "company", "demo"), "dailyStatus", id);
    }

    @Test
    public void firstVisitListsVehiclesAndTheGatewayStatusOptions() {
        open();
        assertEquals("AB1234", text(ds, R.id.txtLicenseNo));
        ds.findViewById(R.id.btnNewForm).performClick();
        // A new form starts on the Normal status.
        assertEquals("Normal", text(ds, R.id.txtStatus));
        assertEquals("Repair", ((Spinner) ds.findViewById(R.id.sprStatus)).getItemAtPosition(1));
    }

    @Test
    public void tappedVehicleShowsItsRecordsOfTheLastDays() {
        open();
        tapVehicle("AB1234");
        // AB1234 has two records inside the default range, listed newest first.
        assertEquals(daysAgo(1) + " 12380 12500;" + daysAgo(2) + " 12270 12380;", records());
        tapVehicle("CD5678"); // its record is 20 days old: not within 7 days
        assertEquals("", records());
        // An empty result also shows the ErrNoData toast.
        assertTrue(ShadowToast.showedToast(ds.getString(R.string.ErrNoData)));
        ((Spinner) ds.findViewById(R.id.sprDayRange)).setSelection(3); // 30 days
        // Changing the range starts a reload, so the test polls records() until the older record
        // appears.
        TestApp.waitFor("30 days", () -> records().equals(daysAgo(20) + " 80350 80400;"));
    }

    @Test
    public void newRecordIsUploaded() {
        open();
        tapVehicle("GH3456");
        ds.findViewById(R.id.btnNewForm).performClick();
        ((EditText) ds.findViewById(R.id.txtDriverID)).setText("D002");
        ds.findViewById(R.id.btnStartTime).performClick();
        // The picker fragment is added after the click, so the test waits for its tag before using
        // it.
        TestApp.waitFor("time picker", () -> ds.getFragmentManager().findFragmentByTag("timePicker") != null);
        ((DailyStatusActivity.TimePickerFragment) ds.getFragmentManager().findFragmentByTag("timePicker"))
                .onTimeSet(null, 8, 5);
        ((EditText) ds.findViewById(R.id.txtStartMileage)).setText("2300");
        ((EditText) ds.findViewById(R.id.txtEndMileage)).setText("2388");
        ((EditText) ds.findViewById(R.id.txtParkingFee)).setText("25");
        ((Spinner) ds.findViewById(R.id.sprStatus)).setSelection(2);
        // The status label follows the spinner through its listener, which runs after
        // setSelection.
        TestApp.waitFor("status", () -> text(ds, R.id.txtStatus).equals("Special use"));
        submit();

        // After the reload, the new record for today is the only row.
        assertEquals(daysAgo(0) + " 2300 2388;", records());
        Element r = record("4");
        // The upload is a new element with id 4. It stores the vehicle as 104, and the third
        // status option as "3".
        assertEquals("104 " + daysAgo(0) + " D002 08:05 2388 25 3", Data.attr(r, "vehicle") + " " + Data.attr(r, "date")
                + " " + Data.attr(r, "driver") + " " + Data.attr(r, "start") + " " + Data.attr(r, "eMile") + " "
                + Data.attr(r, "parking") + " " + Data.attr(r, "status"));
    }

    @Test
    public void openedRecordIsEditedAndUploadedAgain() {
        open();
        tapVehicle("AB1234");
        // Opens the second row, which is the record from two days back.
        lv(R.id.lvRecord).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, ds.findViewById(R.id.formDailyStatus).getVisibility());
        assertEquals("D002", text(ds, R.id.txtDriverID));
        assertEquals("Repair", text(ds, R.id.txtStatus));
        // The opened record is read-only until btnEdit is pressed.
        assertTrue(!ds.findViewById(R.id.txtEndMileage).isEnabled());
        ds.findViewById(R.id.btnEdit).performClick();
        ((EditText) ds.findViewById(R.id.txtEndMileage)).setText("12390");
        submit();

        // Only the end mileage of the edited row changes, and the row order stays the same.
        assertEquals(daysAgo(1) + " 12380 12500;" + daysAgo(2) + " 12270 12390;", records());
        // The remark and status that the form showed are kept in the stored record.
        assertEquals("12390 Brake check 2", Data.attr(record("2"), "eMile") + " " + Data.attr(record("2"), "remark")
                + " " + Data.attr(record("2"), "status"));
        // No element with id 4 appears, so the edit updates record 2 rather than adding a new one.
        assertEquals(null, record("4"));
    }

    @Test
    public void licenceSearchNarrowsTheVehicleList() {
        open();
        ds.findViewById(R.id.btnVehicleSearch).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtVehicleSearchLicense)).setText("EF9");
        click(R.id.btnVehicleSearchOK);
        // The text EF9 leaves only EF9012 out of the four vehicles.
        assertEquals(1, lv(R.id.lvEqVehicle).getCount());
        assertEquals("EF9012", ((Map<?, ?>) lv(R.id.lvEqVehicle).getItemAtPosition(0)).get("szLicenseNo"));
        ds.onBackPressed(); // back clears the search
        assertEquals(4, lv(R.id.lvEqVehicle).getCount());
    }
}
