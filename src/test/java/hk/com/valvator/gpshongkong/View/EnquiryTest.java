/*
 * Robolectric tests of route search, event enquiry and group event enquiry, checked against the
 * gateway's history for one Hong Kong day. Every test signs in as alice of company demo and works
 * out that day from Data.clock(). The helpers drive each screen through its own controls: open
 * uses the enquiry menu, and pickDate and pickTime go through the real picker dialogs. load
 * presses a button and waits for _bIsUpdating to clear, and rows reads each row's texts from views
 * the adapter builds. What the map draws is read back through GgMap or map_gee as polylines,
 * markers and polygons.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Route search, event enquiry and group event enquiry, each opened from the enquiry menu after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {
    private VehicleListView list;
    /** The Hong Kong day before the gateway's "now": the day its history holds. */
    private LocalDate day;

    @Before
    public void signIn() throws Exception {
        list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        TestApp.waitFor("vehicle positions", () -> JWorker.jarrVehiclePos != null);
        // Data.clock() is taken as epoch milliseconds and moved to UTC+8; one day back is the day
        // the history holds.
        day = Instant.ofEpochMilli(Data.clock()).atOffset(ZoneOffset.ofHours(8)).toLocalDate().minusDays(1);
    }

    @Test
    public void routeSearchDrawsTheRouteAppendsForwardAndFiltersTrips() {
        RouteSearchActivity rs = open(0, RouteSearchActivity.class);
        pickVehicle(rs, "AB1234");
        pickDate(rs, R.id.BtnPickDate_rs);
        // Starts the route at 08:00, and the spinner below makes it one hour.
        pickTime(rs, 8);
        ((Spinner) rs.findViewById(R.id.SprDuration_rs)).setSelection(1); // 1 hour
        load(rs, R.id.btnRouteOK_rs);

        ListView path = rs.findViewById(R.id.CtlPathList_rs);
        // The hour holds nine points, and the first comes at 08:10:00.
        assertEquals(9, path.getAdapter().getCount());
        assertEquals("08:10:00", rows(path, R.id.txtPointTime).get(0));
        assertEquals("104/70", rows(path, R.id.txtPointSpeed).get(4));
        Set<Integer> colours = new HashSet<>();
        // Collects the colour of every drawn polyline.
        for (Polyline line : rs.GgMap.getPolylines()) colours.add(line.getColor());
        // the five speed bands, each line over a half-transparent outline
        assertEquals(new HashSet<>(Arrays.asList(0x80000000, Color.rgb(102, 51, 0), Color.rgb(58, 77, 243),
                Color.rgb(48, 191, 0), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0))), colours);
        // The route is marked with two markers.
        assertEquals(2, rs.GgMap.getMarkers().size());

        load(rs, R.id.btnForward_rs);  // 09:00-10:00: one more trip, parked from 09:30
        assertEquals(14, path.getAdapter().getCount());
        load(rs, R.id.btnForward_rs);  // 10:00-11:00: still parked, no trip
        assertEquals(14, path.getAdapter().getCount());

        rs.findViewById(R.id.btnTrip).performClick();
        // The trip list has two trips: the one in the first hour and the one that the first
        // forward step added.
        rs.findViewById(R.id.btnRouteTripOK_rs).performClick();
        ListView trips = rs.findViewById(R.id.CtlTripList_rs);
        assertEquals(2, trips.getAdapter().getCount());
        assertEquals("09:05:00-09:25:00", ((Map<?, ?>) trips.getAdapter().getItem(1)).get("TimeRange"));
        ((Spinner) rs.findViewById(R.id.SprTripPeriod_rs)).setSelection(13); // 30 mins and more
        rs.findViewById(R.id.btnTrip).performClick();
        rs.findViewById(R.id.btnRouteTripOK_rs).performClick();
        assertEquals(1, trips.getAdapter().getCount());
        // Tapping the only long trip shows its own nine points in the path list.
        trips.performItemClick(null, 0, 0);
        assertEquals(9, path.getAdapter().getCount());
    }

    @Test
    public void routeSearchSaysWhenThePeriodHasNoData() {
        RouteSearchActivity rs = open(0, RouteSearchActivity.class);
        pickVehicle(rs, "AB1234");
        pickDate(rs, R.id.BtnPickDate_rs);
        // No data was recorded from 06:00, so the route search ends in the ErrPeriodNoData toast.
        pickTime(rs, 6);
        load(rs, R.id.btnRouteOK_rs);
        assertEquals(rs.getString(R.string.ErrPeriodNoData), ShadowToast.getTextOfLatestToast());
        // Nothing is drawn when the period has no data.
        assertTrue(rs.GgMap.getPolylines().isEmpty());
    }

    @Test
    public void overSpeedEventsAreListedAndShownOnTheMap() {
        // Kind 0 is the over-speed enquiry.
        EventEnquiryActivity ee = event("AB1234", 0);
        select(ee, R.id.sprOSEDuration, 3); // over 80 km/h
        load(ee, R.id.btnEventSearch);
        ListView results = ee.findViewById(R.id.lstResultList_ee);
        // Each row reads time, place and result.
        assertEquals(Arrays.asList("08:35 Tsing Yi North Coastal Road, Tsing Yi 104 (70)",
                "08:40 Kwai Tsing Road, Kwai Chung 84 (70)"), rows(results));
        assertEquals("AB1234 - Truck 1 - " + ee.getString(R.string.OverSpeedEvent) + " - >=80 km/h",
                ((TextView) ee.findViewById(R.id.txtHeader_Vicee)).getText().toString());
        // Tapping the second event puts its position in the first marker of the map.
        tap(results, 1);
        Marker marker = ee.GgMap.getMarkers().get(0);
        assertEquals(22.3710, marker.getPosition().latitude, 1e-9);
        assertEquals(114.1330, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void idleEvents() {
        EventEnquiryActivity ee = event("AB1234", 1);
        select(ee, R.id.sprITEIdleRange, 0);    // within 50 m
        select(ee, R.id.sprITEIdleDuration, 5); // 20 min or more, ACC on only (checked)
        load(ee, R.id.btnEventSearch);
        assertEquals(Arrays.asList("08:55 Container Port Road, Kwai Chung 25"), rows(ee.findViewById(R.id.lstResultList_ee)));
    }

    @Test
    public void parkingEvents() {
        EventEnquiryActivity ee = event("AB1234", 2);
        select(ee, R.id.sprPEDuration, 4); // 60 min or more
        load(ee, R.id.btnEventSearch);
        assertEquals(Arrays.asList("09:30 Terminal 9, Tsing Yi 105"), rows(ee.findViewById(R.id.lstResultList_ee)));
    }

    @Test
    public void zoneInOutEventsWithTheZoneOnTheMap() {
        EventEnquiryActivity ee = event("AB1234", 3);
        // The zone names load in the background, so the test waits for JWorker.ArrLstUserZoneName
        // before switching to user zones.
        TestApp.waitForService("user zones", () -> JWorker.ArrLstUserZoneName != null);
        ((RadioGroup) ee.findViewById(R.id.RadGrpZoneType)).getChildAt(1).performClick(); // user zones
        // The first user zone is selected by default.
        assertEquals("Kwai Chung Depot", ((Spinner) ee.findViewById(R.id.sprZIOZoneName)).getSelectedItem());
        load(ee, R.id.btnEventSearch);
        assertEquals(Arrays.asList("08:50 Container Port Road, Kwai Chung " + ee.getString(R.string.InZone),
                "09:20 Container Port Road, Kwai Chung " + ee.getString(R.string.OutZone)),
                rows(ee.findViewById(R.id.lstResultList_ee)));
        // The zone itself is drawn as one polygon.
        assertEquals(1, ee.GgMap.getPolygons().size());
    }

    @Test
    public void temperatureEvents() {
        EventEnquiryActivity ee = event("GH3456", 4);
        select(ee, R.id.sprTemp1, 2); // 0 to
        select(ee, R.id.sprTemp2, 3); // 5 degrees, any door, 5 min or more
        load(ee, R.id.btnEventSearch);
        // The result text ends in a space.
        assertEquals(Arrays.asList("08:20 Harcourt Road, Admiralty 9.5\u2103 "), rows(ee.findViewById(R.id.lstResultList_ee)));
    }

    @Test
    public void drivingBehaviourAsTheFirstQuery() {
        EventEnquiryActivity ee = event("AB1234", 5);
        // Driving behaviour needs no settings beyond vehicle and date.
        load(ee, R.id.btnEventSearch);
        ListView counts = ee.findViewById(R.id.DrivingBehaviorList);
        // Seven counters, each a label string followed by its count.
        assertEquals(7, counts.getAdapter().getCount());
        assertEquals(ee.getString(R.string.InSpeedLow) + "2", counts.getAdapter().getItem(0));
        assertEquals(ee.getString(R.string.DirectionNormal) + "1", counts.getAdapter().getItem(5));
        assertEquals(ee.getString(R.string.DirectionHigh) + "2", counts.getAdapter().getItem(6));
        assertEquals("AB1234 - Truck 1 - " + ee.getString(R.string.DrivingBehavior),
                ((TextView) ee.findViewById(R.id.txtHeader_Vicee)).getText().toString());
    }

    @Test
    public void eventEnquirySaysWhenNothingHappened() {
        EventEnquiryActivity ee = event("AB1234", 0);
        select(ee, R.id.sprOSEDuration, 7); // over 120 km/h
        load(ee, R.id.btnEventSearch);
        assertEquals(ee.getString(R.string.ErrNoData), ShadowToast.getTextOfLatestToast());
        // The result area is hidden when the search finds nothing.
        assertEquals(View.INVISIBLE, ee.findViewById(R.id.ResultListLayout).getVisibility());
    }

    @Test
    public void groupIdleAndZoneInOutEvents() {
        GroupEventEnquiryActivity ge = open(4, GroupEventEnquiryActivity.class);
        Spinner zones = ge.findViewById(R.id.sprZIOZoneName_gee);
        // Waits until the zone lists have loaded into the spinner.
        TestApp.waitFor("zone lists", () -> zones.getAdapter() != null);
        ge.findViewById(R.id.rabtnGroup).performClick();
        // Choosing groups selects the first group, North.
        assertEquals("North", ((Spinner) ge.findViewById(R.id.sprSectionParam)).getSelectedItem());
        select(ge, R.id.sprITEIdleRange_gee, 0);    // within 50 m
        select(ge, R.id.sprITEIdleDuration_gee, 3); // 10 min or more
        // Clicking the checkbox toggles the ACC-on-only filter.
        ge.findViewById(R.id.chbDisplayAccOnOnly_gee).performClick();
        pickDate(ge, R.id.btnPickDate_gee);
        load(ge, R.id.btnGroupEventSearch);
        ListView vehicles = ge.findViewById(R.id.lstMasterList);
        // One row per vehicle with its event count.
        assertEquals(Arrays.asList("AB1234 2", "CD5678 1"), rows(vehicles, R.id.txtLicenseNo, R.id.txtCount));
        // Tapping a vehicle fills the detail list with its events.
        tap(vehicles, 0);
        ListView events = ge.findViewById(R.id.lstDetailList);
        assertEquals(Arrays.asList("08:10 Tsing Yi Road, Tsing Yi 15", "08:55 Container Port Road, Kwai Chung 25"), rows(events));
        // Tapping the second event shows the map, with the event's position in the first marker.
        tap(events, 1);
        assertEquals(View.VISIBLE, ge.findViewById(R.id.mapLayout_gee).getVisibility());
        assertEquals(22.3570, ge.map_gee.getMarkers().get(0).getPosition().latitude, 1e-9);

        // its own menu entry brings the setup back: zone in/out of all vehicles
        ge.findViewById(R.id.btnGeneralEvent).performClick();
        ((ViewGroup) ge.findViewById(R.id.linlaEnquiryMenu)).getChildAt(4).performClick();
        assertEquals(View.VISIBLE, ge.findViewById(R.id.ctlGroupEventSetup).getVisibility());
        ((RadioGroup) ge.findViewById(R.id.RadGrpSection)).getChildAt(0).performClick();
        // Event type 1 is zone in/out.
        select(ge, R.id.sprGroupEventType, 1);
        ((RadioGroup) ge.findViewById(R.id.RadGrpZoneType_gee)).getChildAt(1).performClick(); // user zones
        assertEquals("Kwai Chung Depot", zones.getSelectedItem());
        pickDate(ge, R.id.btnPickDate_gee);
        load(ge, R.id.btnGroupEventSearch);
        assertEquals(Arrays.asList("AB1234 2", "CD5678 2"), rows(vehicles, R.id.txtLicenseNo, R.id.txtCount));
        tap(vehicles, 1);
        assertEquals(Arrays.asList("07:50 Container Port Road, Kwai Chung " + ge.getString(R.string.InZone),
                "09:50 Kwai Chung Road, Kwai Chung " + ge.getString(R.string.OutZone)), rows(events));
    }

    @Test
    public void groupEventAllAfterGroupQueriesEveryVehicle() {
        GroupEventEnquiryActivity ge = open(4, GroupEventEnquiryActivity.class);
        ge.findViewById(R.id.rabtnGroup).performClick();
        ge.findViewById(R.id.rabtnAll).performClick();
        // Picking all clears the group radio button.
        assertFalse(((RadioButton) ge.findViewById(R.id.rabtnGroup)).isChecked());
        // The label changes to SortBy, and the first sort option is the licence number.
        assertEquals(ge.getString(R.string.SortBy), ((TextView) ge.findViewById(R.id.lblSectionParam)).getText().toString());
        assertEquals("Licence number", ((Spinner) ge.findViewById(R.id.sprSectionParam)).getSelectedItem());
        select(ge, R.id.sprITEIdleDuration_gee, 3); // 10 min or more
        pickDate(ge, R.id.btnPickDate_gee);
        load(ge, R.id.btnGroupEventSearch);
        // GH3456 is in no group: only the query for vehicle id 0 finds it
        assertTrue(rows(ge.findViewById(R.id.lstMasterList), R.id.txtLicenseNo).contains("GH3456"));
    }

    @Test
    public void groupEventEnquirySaysWhenNothingHappened() {
        GroupEventEnquiryActivity ge = open(4, GroupEventEnquiryActivity.class);
        pickDate(ge, R.id.btnPickDate_gee);
        load(ge, R.id.btnGroupEventSearch);
        ListView vehicles = ge.findViewById(R.id.lstMasterList);
        // The default query finds at least one vehicle.
        assertTrue(vehicles.getAdapter().getCount() > 0);

        // the setup again: zone in/out of a border crossing no vehicle passed
        ge.findViewById(R.id.btnGeneralEvent).performClick();
        ((ViewGroup) ge.findViewById(R.id.linlaEnquiryMenu)).getChildAt(4).performClick();
        select(ge, R.id.sprGroupEventType, 1);
        // The first zone that the zone in/out type offers is selected by default.
        assertEquals("Lok Ma Chau Control Point", ((Spinner) ge.findViewById(R.id.sprZIOZoneName_gee)).getSelectedItem());
        pickDate(ge, R.id.btnPickDate_gee);
        load(ge, R.id.btnGroupEventSearch);
        assertEquals(ge.getString(R.string.ErrNoData), ShadowToast.getTextOfLatestToast());
        // A search with no results removes the vehicle list's adapter.
        assertNull(vehicles.getAdapter());
        // The search button is enabled again after a search that finds nothing.
        assertTrue(ge.findViewById(R.id.btnGroupEventSearch).isEnabled());
    }

    // ----------------------------------------------------------------- helpers

    /** Opens the enquiry menu entry (0 route, 1 event, 4 group event) from the vehicle list. */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        // btnGeneralEvent shows the enquiry menu, whose child at entry starts the screen.
        list.findViewById(R.id.btnGeneralEvent).performClick();
        ((ViewGroup) list.findViewById(R.id.linlaEnquiryMenu)).getChildAt(entry).performClick();
        return TestApp.next(list, screen).get();
    }

    private static void pickVehicle(Activity a, String licence) {
        ListView vehicles = a.findViewById(R.id.CtlVehicleListf);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if (licence.equals(((Map<?, ?>) vehicles.getAdapter().getItem(i)).get("szLicenseNo"))) {
                // Clicks only the first match and returns.
                vehicles.performItemClick(null, i, i);
                return;
            }
        }
        // The error names the licence when it is not in the list.
        throw new AssertionError("no vehicle " + licence);
    }

    /** The date button opens the picker (android:onClick in the layout); the history's day is set. */
    private void pickDate(Activity a, int button) {
        DatePickerDialog picker = (DatePickerDialog) picker(a, button);
        // DatePickerDialog counts months from 0, so getMonthValue() is reduced by 1; March, month
        // 3, becomes 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok(picker);
    }

    /** The time button opens the picker (android:onClick in the layout); the hour is set. */
    private static void pickTime(Activity a, int hour) {
        TimePickerDialog picker = (TimePickerDialog) picker(a, R.id.BtnPickTime_rs);
        // Always sets minute 0, so pickTime(rs, 8) gives 08:00.
        picker.updateTime(hour, 0);
        ok(picker);
    }

    private static Dialog picker(Activity a, int button) {
        a.findViewById(button).performClick();
        // Waits until the picker is both recorded and showing.
        TestApp.waitFor("picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog picker) {
        // Pressing OK applies the picked value to the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so the next step sees the applied value.
        TestApp.waitFor("picker closed", () -> !picker.isShowing());
    }

    /** Clicks a button that loads from the gateway and waits until the answer is handled. */
    private static void load(BaseNavigationBar a, int button) {
        a.findViewById(button).performClick();
        // Works for any screen whose loads set _bIsUpdating.
        TestApp.waitFor("load", () -> !a._bIsUpdating);
    }

    /** The event enquiry for the history's day, with a vehicle and an event kind (sprEventType position) picked. */
    private EventEnquiryActivity event(String licence, int kind) {
        // Entry 1 of the enquiry menu is the event enquiry.
        EventEnquiryActivity ee = open(1, EventEnquiryActivity.class);
        // The steps run in order: vehicle, event kind, then date.
        pickVehicle(ee, licence);
        select(ee, R.id.sprEventType, kind);
        pickDate(ee, R.id.BtnPickDate_ee);
        return ee;
    }

    /** Selects a spinner entry; its listener runs from the main looper. */
    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        TestApp.waitFor("selection", () -> true);
    }

    private static void tap(ListView lv, int row) {
        // The click gets a row view newly built by the adapter and passes row as both position and
        // id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        TestApp.waitFor("tap", () -> true);
    }

    /** Each row's texts in the given views (default: time, place, result), joined by spaces. */
    private static List<String> rows(ListView lv, int... ids) {
        // With no ids given, the time, place and event result of each row are read.
        if (ids.length == 0) ids = new int[] {R.id.txtEventTime, R.id.txtEventPos, R.id.lblEventTypeResult};
        List<String> result = new ArrayList<>();
        for (int row = 0; row < lv.getAdapter().getCount(); row++) {
            View v = lv.getAdapter().getView(row, null, lv);
            StringBuilder sb = new StringBuilder();
            // A space goes before each text except while the builder is still empty, so an empty
            // first text gets no space after it. For example, "08:35", a place and "104 (70)" join
            // into one line with two spaces.
            for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
            result.add(sb.toString());
        }
        return result;
    }
}
