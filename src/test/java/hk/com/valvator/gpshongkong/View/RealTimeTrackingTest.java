/*
 * Tests the real-time tracking map screen against the stub gateway. Setup signs in, waits for the
 * four vehicle rows and a started service, and open taps a licence, then waits until the Google
 * map shows that vehicle's marker at the gateway's current track point. Helpers find markers by
 * vehicle id (the snippet on Google, the nVehicleID extra on Baidu), read track points from the
 * shared gateway data while holding the Data class lock, and step the main looper for timers.
 * Tests cover refresh, follow mode, the all-vehicle view, layers, side-list sections, zones,
 * remote messages, building search and switching map engines. Afterwards, reset restores the
 * static AppCfg and JWorker settings that tests change.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;
import stub.gateway.Track;

/** The real-time tracking map, opened by a tap on a row of the vehicle list after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTrackingTest {
    private VehicleListView list;
    /**
     * Holds the controller of the map screen last opened, so switchEngine can fetch the activity
     * recreated on the other engine.
     */
    private ActivityController<RealTimeTrackingActivity> screen;

    @Before
    public void signIn() throws Exception {
        list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        ListView rows = (ListView) list.findViewById(R.id.lvRTVehicle);
        // Four rows means the demo company's vehicles have loaded.
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        // Waits until the application has started at least one service.
        TestApp.waitForService("startService", () -> !shadowOf(list.getApplication()).getAllStartedServices().isEmpty());
    }

    @After
    public void reset() {
        // These are static fields, so they outlive every activity; left unreset, a test that
        // switches engine, groups or searches would carry its choice into the next test.
        AppCfg.isGoogleMap = true;
        AppCfg.isReloadConfig = true;
        JWorker.listGroup = DataStruct.EListGroup.AllVehicle;
        JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
        JWorker.listSearch = DataStruct.EListSearch.Empty;
        JWorker.bIsSectionOnly = false;
    }

    /** Taps the vehicle list's row of that licence and returns the map screen it opens. */
    private RealTimeTrackingActivity open(String licence) {
        // The loop does not stop at a match, so every row carrying the licence gets clicked.
        ListView rows = (ListView) list.findViewById(R.id.lvRTVehicle);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (licence.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("szLicenseNo"))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // TestApp.next returns the controller for the activity the tap started.
        screen = TestApp.next(list, RealTimeTrackingActivity.class);
        RealTimeTrackingActivity map = screen.get();
        // Waits until the marker whose snippet is the selected vehicle id sits exactly on the
        // gateway's track point, so later assertions compare against a settled map.
        TestApp.waitFor("the vehicle's marker where the gateway has it", () -> marker(map.GgMap, JWorker.SelectedVehicleID) != null
                && marker(map.GgMap, JWorker.SelectedVehicleID).getPosition().equals(at(track("" + JWorker.SelectedVehicleID))));
        return map;
    }

    private static Marker marker(GoogleMap map, int vid) {
        // Google markers carry the vehicle id as their snippet text. Markers with no snippet, such
        // as the building marker, are skipped, and null is returned when nothing matches.
        for (Marker m : map.getMarkers()) {
            if (m.getSnippet() != null && m.getSnippet().equals("" + vid)) return m;
        }
        return null;
    }

    /** The gateway's current point of a demo vehicle. */
    private static Track track(String vid) {
        // Reads under the same Data class lock that the follow-mode test holds while it advances a
        // track.
        synchronized (Data.class) {
            return Data.track(Data.find(Data.find(Data.root(), "company", "demo"), "vehicle", vid));
        }
    }

    /** The data's track point of a demo vehicle at that position. */
    private static Element point(String vid, LatLng at) {
        // Compares each pos element's lat and lng exactly, with 0 standing in for a missing
        // attribute. It throws so that a marker off every stored point fails with the position it
        // looked for.
        for (Element p : Data.list(Data.find(Data.find(Data.root(), "company", "demo"), "vehicle", vid), "pos")) {
            if (at.equals(new LatLng(Data.dbl(p, "lat", 0), Data.dbl(p, "lng", 0)))) return p;
        }
        throw new AssertionError("no point at " + at);
    }

    private static LatLng at(Track t) {
        return new LatLng(t.lat(), t.lng());
    }

    /** Lets the app's clock run (timers on the main looper, wall-clock countdowns) until the condition holds. */
    private static void run(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 500 ms main-looper time plus 100 ms of real sleep: about 50 s
        // for looper timers and 10 s of wall time for countdowns. TestApp.waitFor then does a last
        // wait and gives the failure message.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        TestApp.waitFor(what, condition);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void liveMapShowsTheChosenVehicleAndRefreshMovesIt() throws Exception {
        RealTimeTrackingActivity map = open("AB1234");
        // Vehicle id 101 belongs to AB1234, the licence that was opened.
        Marker m = marker(map.GgMap, 101);
        assertEquals(at(track("101")), m.getPosition());
        assertEquals(m.getPosition(), map.GgMap.getCameraPosition().target);
        // Opening a vehicle centres the camera on its marker at zoom 15 and shows that marker's
        // info window.
        assertEquals(15f, map.GgMap.getCameraPosition().zoom, 0);
        assertEquals(m, map.GgMap.getInfoWindowMarker());
        Element p = point("101", m.getPosition());
        // Expected text: the header, then the point's st and rg joined by a comma, then the speed
        // with ".0 km/h", then a timestamp that is checked only for its digit shape.
        assertTrue(shownText(map.GgMap.getInfoWindowView()).matches("AB1234 - Truck 1" + Data.attr(p, "st") + "," + Data.attr(p, "rg")
                + Data.attr(p, "spd") + ".0 km/h\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("AB1234 - Truck 1", text(map, R.id.txtHeader_Vic));
        // getCreatedFromResId shows which drawable resource the background was loaded from, so
        // this checks the valid-position icon and the seat-belt-on sensor icon.
        assertEquals(R.drawable.imgispositionvalid,
                shadowOf(map.findViewById(R.id.imgIsPositionValid).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, map.findViewById(R.id.imgSOS).getVisibility());
        assertEquals(R.drawable.icons_seatbelt_on,
                shadowOf(map.findViewById(R.id.imgSensor0).getBackground()).getCreatedFromResId());

        map.findViewById(R.id.btnRefresh).performClick();
        // A manual refresh must move the marker off its first position, and it then has to match
        // the gateway's current point.
        TestApp.waitFor("the marker moved on", () -> !marker(map.GgMap, 101).getPosition().equals(m.getPosition()));
        LatLng refreshed = marker(map.GgMap, 101).getPosition();
        assertEquals(at(track("101")), refreshed);

        // Nothing is tapped here; run advances the looper until the screen's periodic refresh
        // moves the marker again.
        run("the marker moved by the periodic refresh", () -> !marker(map.GgMap, 101).getPosition().equals(refreshed));
        assertEquals(at(track("101")), marker(map.GgMap, 101).getPosition());
    }

    @Test
    public void followModeCountsDownAndDrawsTheTrail() throws Exception {
        RealTimeTrackingActivity map = open("AB1234");
        LatLng first = marker(map.GgMap, 101).getPosition();
        // A refresh rate of 2 keeps the follow-mode countdown short, so it reaches ": 1" within a
        // few looper steps.
        JWorker.Configuration.RealTimeTrackRefreshRate = 2;
        map.findViewById(R.id.BtnTracking).performClick();
        ListView trackingList = (ListView) map.findViewById(R.id.lstTrackingList);
        assertEquals(View.VISIBLE, map.findViewById(R.id.TrackingListLayout).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.ListFragLayout).getVisibility());
        assertTrue(text(map, R.id.bgTrackingListHeader).endsWith(" - AB1234"));
        // Follow mode starts its trail list with one row for the current point, and it holds a
        // wake lock while active.
        assertEquals(1, trackingList.getAdapter().getCount());
        assertTrue(shadowOf(map.getSystemService(PowerManager.class)).getLatestWakeLock().isHeld());
        run("the countdown", () -> text(map, R.id.txtUpdateDT).endsWith(": 1"));

        synchronized (Data.class) {
            // Holds the same lock as track(), so the map's next fetch returns the new point.
            track("101").advance(); // the vehicle drives on to its next point
        }
        // Once the countdown ends, the fetch of the moved point adds a second trail row.
        run("the trail", () -> trackingList.getAdapter().getCount() == 2);
        LatLng second = marker(map.GgMap, 101).getPosition();
        assertEquals(at(track("101")), second);
        assertNotEquals(first, second);
        assertEquals(second, map.GgMap.getCameraPosition().target);
        // The trail is the map's second polyline and runs from the first point to the second.
        assertEquals(Arrays.asList(first, second), map.GgMap.getPolylines().get(1).getPoints());

        // Tapping again leaves follow mode: all polylines are removed and the side list comes
        // back.
        map.findViewById(R.id.BtnTracking).performClick();
        assertTrue(map.GgMap.getPolylines().isEmpty());
        assertEquals(View.VISIBLE, map.findViewById(R.id.ListFragLayout).getVisibility());
    }

    @Test
    public void allVehiclesMarkerTapAndInfoWindowWithoutLocationPermission() {
        // Denying both location permissions checks that the map still opens and works without the
        // device's own location.
        shadowOf(list.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        RealTimeTrackingActivity map = open("AB1234");
        // This button switches from the one-vehicle view to all four markers.
        map.findViewById(R.id.BtnOneVehicleView).performClick();
        assertEquals(4, map.GgMap.getMarkers().size());

        // clickMarker is Robolectric's tap on a Google marker. Choosing 102 switches the header to
        // CD5678 and moves the info window there, while all four markers stay.
        map.GgMap.clickMarker(marker(map.GgMap, 102));
        TestApp.waitFor("CD5678 chosen", () -> text(map, R.id.txtHeader_Vic).equals("CD5678")
                && map.GgMap.getInfoWindowMarker() != null && map.GgMap.getInfoWindowMarker().getSnippet().equals("102"));
        assertEquals(4, map.GgMap.getMarkers().size());
        TextView firstLine = (TextView) ((ViewGroup) map.GgMap.getInfoWindowView()
                .findViewById(R.id.infoWindowFive)).getChildAt(0);
        assertEquals("CD5678", firstLine.getText().toString());

        map.findViewById(R.id.BtnOneVehicleView).performClick();
        // Toggling back leaves only the newly chosen vehicle, 102, at its gateway point.
        assertEquals(1, map.GgMap.getMarkers().size());
        assertEquals(at(track("102")), marker(map.GgMap, 102).getPosition());
    }

    @Test
    public void layersHiddenListAndDistrictJump() {
        RealTimeTrackingActivity map = open("AB1234");
        map.findViewById(R.id.btnSatelliteView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.GgMap.getMapType());
        map.findViewById(R.id.btnTrafficView).performClick();
        assertTrue(map.GgMap.isTrafficEnabled());

        map.findViewById(R.id.btnHideList).performClick();
        assertEquals(View.INVISIBLE, map.findViewById(R.id.ListFragLayout).getVisibility());
        // Hiding the list sets the map's bottom margin to 0, so the map fills the freed space.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) map.findViewById(R.id.MapLayout).getLayoutParams()).bottomMargin);
        map.findViewById(R.id.btnHideList).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.ListFragLayout).getVisibility());

        map.findViewById(R.id.btnDistrictSearch).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.DistrictSearchLayout).getVisibility());
        ((DistrictSpinner) map.findViewById(R.id.sprDistrictSearch)).setSelection(2);
        // Choosing district index 2 moves the camera to the third entries of DistrictLat and
        // DistrictLng at AppCfg.DEFAULT_DISTRICTZOOMLEVEL and closes the picker.
        String[] lat = map.getResources().getStringArray(R.array.DistrictLat);
        String[] lng = map.getResources().getStringArray(R.array.DistrictLng);
        assertEquals(new LatLng(Double.parseDouble(lat[2]), Double.parseDouble(lng[2])), map.GgMap.getCameraPosition().target);
        assertEquals(AppCfg.DEFAULT_DISTRICTZOOMLEVEL, map.GgMap.getCameraPosition().zoom, 0);
        assertEquals(View.GONE, map.findViewById(R.id.DistrictSearchLayout).getVisibility());
    }

    /** Taps the side list's row whose text (licence or section name) starts with the given text. */
    private static void tapSideRow(RealTimeTrackingActivity map, String text) {
        // Only the first row whose text starts with the given text is tapped. If none matches it
        // throws, naming the text it looked for.
        ListView rows = (ListView) map.findViewById(R.id.CtlVehicleListf);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (shownText(row).startsWith(text)) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no side-list row " + text);
    }

    private static String shownText(View v) {
        // Joins every TextView's text depth-first with no separators; a view that is neither a
        // TextView nor a ViewGroup adds nothing.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shownText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void sideListSectionsSearchAndTapMoveTheMap() {
        RealTimeTrackingActivity map = open("AB1234");
        ((ViewGroup) map.findViewById(R.id.MainSection)).getChildAt(1).performClick(); // groups
        ListView side = (ListView) map.findViewById(R.id.CtlVehicleListf);
        // Child 1 of MainSection switched the side list to groups, of which the demo data has two.
        // Tapping South opens a group that also has two rows.
        assertEquals(2, side.getAdapter().getCount());
        tapSideRow(map, "South");
        assertEquals(2, side.getAdapter().getCount());
        // Tapping a vehicle inside the group selects 103 (EF9012), adds its marker and centres the
        // camera on it.
        tapSideRow(map, "EF9012");
        TestApp.waitFor("EF9012 on the map", () -> marker(map.GgMap, 103) != null);
        assertEquals(at(track("103")), map.GgMap.getCameraPosition().target);
        assertEquals("EF9012", text(map, R.id.txtHeader_Vic));

        map.findViewById(R.id.btnSearchV).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.txtVehicleSearchLicense)).setText("CD56");
        // The licence search CD56 narrows the side list to its one match and selects CD5678 on the
        // map.
        search.findViewById(R.id.btnVehicleSearchOK).performClick();
        TestApp.waitFor("CD5678 on the map", () -> marker(map.GgMap, 102) != null);
        assertEquals(1, side.getAdapter().getCount());
        assertEquals(at(track("102")), map.GgMap.getCameraPosition().target);
        assertEquals("CD5678", text(map, R.id.txtHeader_Vic));

        // Back leaves one level per press: first the search, then the open group, then the groups
        // list, after which the screen finishes.
        map.onBackPressed(); // clears the search
        assertEquals(2, side.getAdapter().getCount());
        map.onBackPressed(); // back to the groups
        assertTrue(shownText(side.getAdapter().getView(0, null, side)).startsWith("North"));
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void zoneOutlineWhenAZoneSectionOpens() {
        RealTimeTrackingActivity map = open("AB1234");
        ((ViewGroup) map.findViewById(R.id.MainSection)).getChildAt(2).performClick(); // zones
        // Child 2 of MainSection switched to zones. Opening this zone draws its outline as one
        // four-point polygon and moves the camera to the point checked below.
        tapSideRow(map, "Kwai Chung Depot");
        TestApp.waitFor("the zone outline", () -> map.GgMap.getPolygons().size() == 1);
        List<LatLng> outline = map.GgMap.getPolygons().get(0).getPoints();
        assertEquals(4, outline.size());
        assertEquals(22.3540, outline.get(0).latitude, 1e-4);
        assertEquals(114.1320, outline.get(1).longitude, 1e-4);
        assertEquals(22.3570, map.GgMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(114.1280, map.GgMap.getCameraPosition().target.longitude, 1e-4);
        assertTrue(text(map, R.id.txtHeader_rt).endsWith(" - Kwai Chung Depot"));
        // Vehicle 102 is inside the zone, so its marker is drawn alongside the outline.
        assertTrue(marker(map.GgMap, 102) != null); // parked inside the zone
    }

    @Test
    public void remoteMessageFromTheSideListReachesTheVehicle() {
        // Waits until the service has loaded the driver list into JWorker before the map opens.
        TestApp.waitForService("drivers", () -> JWorker.jsnArrDriver != null);
        RealTimeTrackingActivity map = open("AB1234");
        ListView side = (ListView) map.findViewById(R.id.CtlVehicleListf);
        // Row 0 of the side list is AB1234; its imgAccOnf icon opens the message options dialog.
        side.getAdapter().getView(0, null, side).findViewById(R.id.imgAccOnf).performClick(); // AB1234's driver icon
        Dialog options = ShadowDialog.getLatestDialog();
        ((Spinner) options.findViewById(R.id.sprMsgOption)).setSelection(2); // remote message
        // Option 2 leads to the send dialog, which is already filled with the vehicle's licence.
        options.findViewById(R.id.btnMsgOptionConfirm).performClick();
        Dialog msg = ShadowDialog.getLatestDialog();
        assertEquals("AB1234", ((TextView) msg.findViewById(R.id.lblVehicleLicense)).getText().toString());
        ((TextView) msg.findViewById(R.id.txtMsgSendContent)).setText("Please return to base.");
        msg.findViewById(R.id.btnMsgSendOK).performClick();
        // The send succeeds when the MsgSendSucc toast appears.
        TestApp.waitFor("sent", () -> map.getString(R.string.MsgSendSucc).equals(ShadowToast.getTextOfLatestToast()));
        // The text arrives as the first deviceMessage under vehicle 101 in the gateway data.
        assertEquals("Please return to base.", Data.attr(Data.list(Data.find(Data.find(Data.root(), "company", "demo"),
                "vehicle", "101"), "deviceMessage").get(0), "text"));
    }

    /** Taps the map-engine button (enabled 200 ms after the screen opens) and returns the screen recreated on the other engine. */
    private RealTimeTrackingActivity switchEngine(RealTimeTrackingActivity map) {
        // Idles 200 ms so the button's delayed enabling has run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        map.findViewById(R.id.changeMapButton).performClick();
        // Idling lets the recreation finish. assertNotSame then shows the controller now holds a
        // new activity, not the old one changed in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(map, screen.get());
        return screen.get();
    }

    private static com.baidu.mapapi.map.Marker baiduMarker(BaiduMap map, int vid) {
        for (com.baidu.mapapi.map.Marker m : map.getMarkers()) {
            // Baidu markers keep the vehicle id as a string under nVehicleID in their extra-info
            // bundle.
            if (m.getExtraInfo() != null && ("" + vid).equals(m.getExtraInfo().getString("nVehicleID"))) return m;
        }
        return null;
    }

    @Test
    public void engineSwitchDrawsTheSameVehicleAndZoneOnBaidu() {
        // The application object must already have initialised the Baidu map manager.
        assertTrue(((baiduInitial) list.getApplication()).mBMapManager.isInitialized());
        RealTimeTrackingActivity map = switchEngine(open("AB1234"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.pnlBDMap).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.pnlGgMap).getVisibility());
        BaiduMap bd = map.BDMap.getBDMapView().getMap();
        TestApp.waitFor("AB1234 on the Baidu map", () -> baiduMarker(bd, 101) != null);
        com.baidu.mapapi.model.LatLng p = baiduMarker(bd, 101).getPosition();
        // The Baidu position is turned into a Google LatLng so it can be compared with the same
        // gateway point. The info window sits at the marker's latitude.
        assertEquals(at(track("101")), new LatLng(p.latitude, p.longitude));
        assertEquals(p.latitude, bd.getInfoWindow().getPosition().latitude, 0);
        assertEquals("AB1234 - Truck 1", text(map, R.id.txtHeader_Vic));

        // A second switch returns to Google with the vehicle's marker restored at its gateway
        // point.
        RealTimeTrackingActivity google = switchEngine(map);
        TestApp.waitFor("AB1234 back on Google", () -> marker(google.GgMap, 101) != null);
        assertEquals(at(track("101")), marker(google.GgMap, 101).getPosition());

        RealTimeTrackingActivity baidu = switchEngine(google);
        BaiduMap bd2 = baidu.BDMap.getBDMapView().getMap();
        ((ViewGroup) baidu.findViewById(R.id.MainSection)).getChildAt(2).performClick(); // zones
        // On Baidu this zone is drawn as a single circle, with its centre and a radius of 1000
        // checked below.
        tapSideRow(baidu, "Airport Cargo");
        TestApp.waitFor("the zone circle on Baidu", () -> bd2.getCircles().size() == 1);
        assertEquals(22.3080, bd2.getCircles().get(0).getCenter().latitude, 1e-4);
        assertEquals(113.9185, bd2.getCircles().get(0).getCenter().longitude, 1e-4);
        assertEquals(1000, bd2.getCircles().get(0).getRadius());
    }

    /** Searches the map's list for the Airport building within 1000 m and picks it. */
    private static void searchAirport(RealTimeTrackingActivity map) {
        // Switches the search to buildings, types Airport and picks spinner position 5 (1000 m).
        // It then waits for a new dialog, the building list, to replace the search dialog, taps
        // its only entry and waits for the range circle.
        map.findViewById(R.id.btnSearchV).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((RadioButton) search.findViewById(R.id.rbtnSearchBuilding)).setChecked(true);
        ((TextView) search.findViewById(R.id.txtVehicleSearchLicense)).setText("Airport");
        ((Spinner) search.findViewById(R.id.spnRange)).setSelection(5); // 1000m
        search.findViewById(R.id.btnVehicleSearchOK).performClick();
        TestApp.waitFor("the building list", () -> ShadowDialog.getLatestDialog() != search);
        ListView buildings = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, buildings.getAdapter().getCount());
        buildings.performItemClick(buildings.getAdapter().getView(0, null, buildings), 0, 0);
        TestApp.waitFor("the range circle", () -> map.GgMap.getCircles().size() == 1);
    }

    @Test
    public void buildingSearchDrawsMarkerAndRangeCircle() {
        RealTimeTrackingActivity map = open("AB1234");
        searchAirport(map);
        LatLng airport = new LatLng(22.3080, 113.9185);
        assertEquals(airport, map.GgMap.getCircles().get(0).getCenter());
        assertEquals(1000, map.GgMap.getCircles().get(0).getRadius(), 0);
        // Five markers: the four vehicles plus the building, which is told apart by having no
        // snippet.
        assertEquals(5, map.GgMap.getMarkers().size()); // every vehicle and the building
        assertTrue(map.GgMap.getMarkers().stream().anyMatch(m -> m.getSnippet() == null && m.getPosition().equals(airport)));
        assertEquals(airport, map.GgMap.getCameraPosition().target);
        // Only EF9012 lies within range, so the side list has one row. The follow-mode button is
        // hidden during a building search.
        assertEquals(1, ((ListView) map.findViewById(R.id.CtlVehicleListf)).getAdapter().getCount()); // EF9012, in range
        assertEquals(View.INVISIBLE, map.findViewById(R.id.BtnTracking).getVisibility());

        BaiduMap bd = switchEngine(map).BDMap.getBDMapView().getMap();
        TestApp.waitFor("the range circle on Baidu", () -> bd.getCircles().size() == 1);
        // On Baidu the building marker is the one with no title. Tapping it leaves the 1000 m
        // circle in place.
        com.baidu.mapapi.map.Marker building = bd.getMarkers().stream().filter(m -> m.getTitle() == null).findFirst().get();
        assertEquals(airport.latitude, building.getPosition().latitude, 0);
        bd.clickMarker(building);
        assertEquals(1000, bd.getCircles().get(0).getRadius());
    }

    @Test
    public void backAfterBuildingSearchShowsTheVehicleAgain() {
        RealTimeTrackingActivity map = open("AB1234");
        LatLng before = marker(map.GgMap, 101).getPosition();
        searchAirport(map);

        // Back after a building search removes the circle and the building. It returns to the
        // single vehicle at its earlier position and camera target, and follow mode works again.
        map.onBackPressed();
        assertTrue(map.GgMap.getCircles().isEmpty());
        assertEquals(1, map.GgMap.getMarkers().size());
        assertEquals(before, marker(map.GgMap, 101).getPosition());
        assertEquals(before, map.GgMap.getCameraPosition().target);
        map.findViewById(R.id.BtnTracking).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.TrackingListLayout).getVisibility());
    }

    @Test
    public void engineChoiceHoldsOnTheNextMapScreenAndInSettings() {
        RealTimeTrackingActivity map = switchEngine(open("AB1234"));
        // The engine switch is saved in SharePrefAgent's config, so a later map screen also opens
        // on Baidu and its settings checkbox is ticked.
        assertFalse(SharePrefAgent.GetConfig(map).bIsGoogleMap);
        map.findViewById(R.id.btnGeneralEvent).performClick();
        ((ViewGroup) map.findViewById(R.id.linlaEnquiryMenu)).getChildAt(0).performClick(); // route search
        // Child 0 of the enquiry menu opens route search.
        RouteSearchActivity route = TestApp.next(map, RouteSearchActivity.class).get();
        assertEquals(View.VISIBLE, route.findViewById(R.id.pnlBDMap).getVisibility());
        route.findViewById(R.id.btnSetting).performClick();
        assertTrue(((CheckBox) route.findViewById(R.id.ckbShowBDMap)).isChecked());
    }
}
