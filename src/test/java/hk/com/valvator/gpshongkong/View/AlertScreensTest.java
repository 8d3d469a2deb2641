/*
 * Signs in as a demo user and waits until the alert configuration and vehicle positions are
 * loaded. Then it drives the alert screens reached from VehicleListView against the gateway's
 * data: AlertEnquiryActivity's day list, refresh and enquiry form; AlertDetail's list, map, date
 * choice and filter; the alert button's count and its new-alert drawable; and
 * AlertTempSettingActivity's ad-hoc settings. Tests change the gateway's data directly through
 * Data while holding a lock on Data.class, and they check results by reading that data back.
 * Background work is awaited with TestApp.waitFor and settle, and looper time is moved with
 * idleFor to fire the screens' periodic reloads.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.AlertDetail_adpater;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Alert screens of alice@demo: enquiry, detail, the alert button's count, temporary alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {
    /**
     * The application, set after sign-in.
     */
    private Application app;
    /**
     * The list screen's controller is kept so tests can pause and resume it to make it re-read its
     * state.
     */
    private ActivityController<VehicleListView> listScreen;
    private VehicleListView list;

    /** Signs in; the screen's request to start GeneralService is carried out, which loads the alert configuration. */
    @Before
    public void signIn() throws Exception {
        LoginView login = TestApp.startLogin();
        TestApp.fill(login, "demo", "alice", "alice123");
        login.findViewById(R.id.btnSignIn).performClick();
        listScreen = TestApp.next(login, VehicleListView.class);
        list = listScreen.get();
        app = RuntimeEnvironment.getApplication();
        // GeneralService's device registration (2008/2007) is a stub that fails and renews the
        // session every 5 s, blanking it while it does; counted as done here.
        JWorker.bIsLogedIn = true;
        // Waits for both JWorker static caches; waitForService runs GeneralService's
        // onStartCommand for each start the list screen requested, which is what fills them.
        TestApp.waitForService("alert configuration", () -> JWorker.jsnArrAlertCfg != null && JWorker.jarrVehiclePos != null);
    }

    @After
    public void signOut() {
        // JWorker keeps its state in static fields, so it is stopped after each test to keep that
        // state out of the next one.
        JWorker.Stop(app);
    }

    @Test
    public void enquiryShowsTodaysAlertsAndRefreshes() {
        ((ViewGroup) list.findViewById(R.id.linlaEnquiryMenu)).getChildAt(2).performClick();
        AlertEnquiryActivity enquiry = TestApp.next(list, AlertEnquiryActivity.class).get();
        ListView rows = (ListView) enquiry.findViewById(R.id.lstResultList_ae);
        // The rows arrive from a background request, so the count is polled; the data holds three
        // alerts for today.
        TestApp.waitFor("today's alerts", () -> count(rows) == 3);
        assertTrue(rows.isShown());
        // newest first; the over-speed alert (72.35 km/h) is listed too
        assertEquals("[10:12 GH3456 Over speed Connaught Road Central, Central, "
                + "09:30 CD5678 Idle Container Port Road, Kwai Chung, "
                + "08:05 AB1234 - Truck 1 Zone in Zone: Lok Ma Chau Control Point]", texts(rows).toString());

        // A fourth alert at 11:20 for vehicle 101 under configuration 302; as the newest it comes
        // first after refresh.
        raiseAlert("302", "101", "11:20:00");
        enquiry.findViewById(R.id.btnRefresh).performClick();
        TestApp.waitFor("refreshed list", () -> count(rows) == 4);
        assertEquals("11:20 AB1234 - Truck 1 Idle Tsing Yi Road, Tsing Yi", texts(rows).get(0));
    }

    @Test
    public void enquiryFormFindsAnAlertAndShowsItWithItsZone() {
        ((ViewGroup) list.findViewById(R.id.linlaEnquiryMenu)).getChildAt(2).performClick();
        AlertEnquiryActivity enquiry = TestApp.next(list, AlertEnquiryActivity.class).get();
        ListView rows = (ListView) enquiry.findViewById(R.id.lstResultList_ae);
        TestApp.waitFor("today's alerts", () -> count(rows) == 3);

        enquiry.findViewById(R.id.btnEnquiryForm).performClick();
        assertTrue(enquiry.findViewById(R.id.EnquiryFormLayout).isShown());
        // select matches the item's full text, bracketed suffix included.
        select((Spinner) enquiry.findViewById(R.id.sprAlertTypeInput), enquiry.getString(R.string.ZoneIn) + " [1]");
        select((Spinner) enquiry.findViewById(R.id.sprAlertCfgInput), "Border entry");
        // Choosing the configuration lists the vehicles it covers.
        assertEquals(enquiry.getString(R.string.Vehicle) + ": AB1234, CD5678",
                ((TextView) enquiry.findViewById(R.id.txtAlertCfgDescVehicle)).getText().toString());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(enquiry.findViewById(R.id.BtnPickDate_ae), yesterday);
        enquiry.findViewById(R.id.btnEnquiryConfirm).performClick();
        // The data holds one zone-in alert under this configuration for yesterday.
        TestApp.waitFor("yesterday's zone-in alert", () -> count(rows) == 1);
        assertEquals("17:40 CD5678 Lok Ma Chau Control Point Lok Ma Chau Road, San Tin", texts(rows).get(0));
        // The header joins the type with the chosen date in CUtil.DateFormatter's format, and
        // confirming closes the form.
        assertEquals(enquiry.getString(R.string.ZoneIn) + " (" + CUtil.DateFormatter.format(yesterday.getTime()) + ")",
                ((TextView) enquiry.findViewById(R.id.txtHeader_Vicae)).getText().toString());
        assertTrue(!enquiry.findViewById(R.id.EnquiryFormLayout).isShown());

        // Tapping the row puts a marker at the alert position and a circle for its zone; the
        // circle is waited for rather than read at once.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestApp.waitFor("zone outline", () -> enquiry.GgMap.getCircles().size() == 1);
        Marker marker = enquiry.GgMap.getMarkers().get(0);
        assertEquals(22.5146, marker.getPosition().latitude, 1e-6);
        assertEquals(114.0655, marker.getPosition().longitude, 1e-6);
        Circle zone = enquiry.GgMap.getCircles().get(0);
        // The circle is centred on the zone, not on the alert, so its centre differs from the
        // marker's position.
        assertEquals(22.5143, zone.getCenter().latitude, 1e-5);
        assertEquals(114.0658, zone.getCenter().longitude, 1e-5);
    }

    @Test
    public void alertButtonOpensTheDaysAlertsReloadedWhileShown() {
        list.findViewById(R.id.alertDetailButton).performClick();
        ActivityController<AlertDetail> controller = TestApp.next(list, AlertDetail.class);
        AlertDetail detail = controller.get();
        ListView rows = (ListView) detail.findViewById(R.id.lstResultAlertList);
        // Two seconds of looper time are advanced before the rows are waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor("the day's alerts", () -> count(rows) == 3);
        View first = rows.getAdapter().getView(0, null, rows);
        // Newest first, so row 0 is GH3456's 10:12 over-speed, and content2 is today's date plus
        // the alert time.
        assertEquals("GH3456 OverSpeed", text(first, R.id.alert_title) + " " + text(first, R.id.alert_content1));
        assertEquals(CUtil.DateFormatter.format(Calendar.getInstance().getTime()) + " 10:12:00", text(first, R.id.alert_content2));

        // Tapping a row moves the map marker to that alert's position.
        first.findViewById(R.id.alert_list_content).performClick();
        Marker marker = detail.GgMap.getMarkers().get(0);
        assertEquals(22.2870, marker.getPosition().latitude, 1e-6);
        assertEquals(114.1550, marker.getPosition().longitude, 1e-6);

        raiseAlert("301", "104", "11:30:00");
        // While the screen is shown, 30 s of looper time fires its reload, and the new alert makes
        // four rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestApp.waitFor("reloaded alerts", () -> count(rows) == 4);

        // Once the screen is destroyed, 60 s of looper time and half a second for stray threads
        // still leave four rows, so the reload has stopped with it.
        controller.pause().stop().destroy();
        raiseAlert("302", "103", "11:40:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, count(rows));
    }

    @Test
    public void alertDetailDrawsTheTappedAlertsCommonZoneAndNoneForAnAlertWithout() throws Exception {
        AlertDetail detail = openAlertDetail();
        ListView rows = (ListView) detail.findViewById(R.id.lstResultAlertList);
        // the last row is AB1234's zone-in at Lok Ma Chau Control Point, a common zone
        row(rows, 2).findViewById(R.id.alert_list_content).performClick();
        TestApp.waitFor("zone outline", () -> detail.GgMap.getCircles().size() == 1);
        Circle zone = detail.GgMap.getCircles().get(0);
        assertEquals(22.5143, zone.getCenter().latitude, 1e-5);
        assertEquals(114.0658, zone.getCenter().longitude, 1e-5);

        // the first row, GH3456's over-speed, has no zone (ZoneID 0)
        TestApp.settle(() -> row(rows, 0).findViewById(R.id.alert_list_content).performClick());
        // One marker for the tapped alert and no circle, because this alert has no zone.
        assertEquals(1, detail.GgMap.getMarkers().size());
        assertEquals(0, detail.GgMap.getCircles().size());
    }

    @Test
    public void alertDetailShowsAnEmptyListForADayWithoutAlerts() {
        AlertDetail detail = openAlertDetail();
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        // The date button opens the date form; its own picker button then opens the
        // DatePickerDialog.
        detail.findViewById(R.id.btnEnquiryDate).performClick();
        pickDate(detail.findViewById(R.id.BtnPickDate_ad), weekAgo);
        detail.findViewById(R.id.btnEnquiryADConfirm).performClick();
        TestApp.waitFor("an empty list", () -> count((ListView) detail.findViewById(R.id.lstResultAlertList)) == 0);
        // The header shows the chosen day even though the list is empty.
        assertEquals(CUtil.DateFormatter.format(weekAgo.getTime()), text(detail.getWindow().getDecorView(), R.id.txtHearder));
    }

    @Test
    public void alertButtonShowsTodaysCountMarkedNewUntilSeen() {
        Button button = (Button) list.findViewById(R.id.alertDetailButton);
        // Three alerts today, with btnalertdetail1 marking the count as not yet seen.
        TestApp.waitFor("alert count", () -> button.getText().toString().equals("3"));
        assertEquals(R.drawable.btnalertdetail1, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        AlertDetail detail = TestApp.next(list, AlertDetail.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor("the day's alerts", () -> count((ListView) detail.findViewById(R.id.lstResultAlertList)) == 3);
        // Pausing and resuming the list makes it re-read the count after AlertDetail has shown the
        // alerts, which switches it to the plain drawable.
        listScreen.pause().resume();
        TestApp.waitFor("seen count", () -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btnalertdetail);
        assertEquals("3", button.getText().toString());

        // A new alert raises the count to 4 and brings back the new-alert drawable.
        raiseAlert("302", "104", "11:50:00");
        listScreen.pause().resume();
        TestApp.waitFor("new alert", () -> button.getText().toString().equals("4"));
        assertEquals(R.drawable.btnalertdetail1, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void temporaryAlertsAreSetChangedAndDeleted() {
        // The fifth entry of the tool menu opens the temporary alert settings, and it has to be
        // visible for this user.
        View toolEntry = ((ViewGroup) list.findViewById(R.id.linlaToolMenu)).getChildAt(4);
        assertEquals(View.VISIBLE, toolEntry.getVisibility());
        toolEntry.performClick();
        ActivityController<AlertTempSettingActivity> controller = TestApp.next(list, AlertTempSettingActivity.class);
        AlertTempSettingActivity screen = controller.get();
        ListView rows = (ListView) screen.findViewById(R.id.AlertStatusListView);
        // One row for each of the four configured vehicles.
        TestApp.waitFor("vehicle rows", () -> count(rows) == 4);
        // EF9012 (D103) has an anti-theft alert in the data
        TestApp.waitFor("statuses", () -> row(rows, 2).findViewById(R.id.alertTempSettingIcon00).getVisibility() == View.VISIBLE);
        // AB1234 has no anti-theft setting yet, so its icon is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.alertTempSettingIcon00).getVisibility());

        // AB1234 (D101): set an anti-theft alert for 3 hours from 09:05
        row(rows, 0).findViewById(R.id.alertTempSettingListElementLayout).performClick();
        // Tapping the row selects the vehicle and shows its licence as the title.
        assertEquals("AB1234", text(screen.getWindow().getDecorView(), R.id.AlertStatusTitle));
        setAntiTheft(screen, R.id.AlertTempRadio01, "3");
        String today = CUtil.DateFormatter.format(Calendar.getInstance().getTime());
        // From 09:05 for 3 hours gives an end of 12:05:59, with the end minute's seconds filled up
        // to 59.
        TestApp.waitFor("set", () -> settings("D101").equals("[16384 AdHoc " + today + "T09:05:00 " + today + "T12:05:59]"));
        TestApp.waitFor("set shown", () -> row(rows, 0).findViewById(R.id.alertTempSettingIcon00).getVisibility() == View.VISIBLE);
        // A result dialog reports success and is closed with its positive button.
        assertEquals(screen.getString(R.string.AlertTempSetSuccess), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.lblMessageFM));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositiveFM).performClick();
        // The detail area then shows the chosen mode's label.
        TestApp.waitFor("status", () -> text(screen.getWindow().getDecorView(), R.id.AlertTempSetting01Content02)
                .equals(screen.getString(R.string.AlertTempRadio01)));

        // change it to disabled; an empty duration box counts as 1 hour
        setAntiTheft(screen, R.id.AlertTempRadio02, "");
        // An empty duration gives 09:05 to 10:05:59, one hour, and the same entry is updated in
        // place rather than added.
        TestApp.waitFor("changed", () -> settings("D101").equals("[16384 Disable " + today + "T09:05:00 " + today + "T10:05:59]"));
        TestApp.waitFor("disabled shown", () -> text(screen.getWindow().getDecorView(), R.id.AlertTempSetting01Content02)
                .equals(screen.getString(R.string.AlertTempRadio02)));

        // delete it from the row's cancel button
        row(rows, 0).findViewById(R.id.alertTempSettingCancelButton).performClick();
        // The delete asks for confirmation in a dialog before removing the entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertTempDeletePositive01).performClick();
        TestApp.waitFor("deleted", () -> settings("D101").equals("[]"));
        TestApp.waitFor("deleted shown", () -> row(rows, 0).findViewById(R.id.alertTempSettingIcon00).getVisibility() == View.INVISIBLE);

        // the status is polled: a setting made elsewhere shows within 30 s
        addToGateway("adHoc", "id", "499", "device", "D104", "type", "4096", "mode", "AdHoc", "start", "00:00:00", "end", "23:59:59");
        // 30 s of looper time fires the status poll, which row 3 then reflects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestApp.waitFor("polled", () -> row(rows, 3).findViewById(R.id.alertTempSettingIcon01).getVisibility() == View.VISIBLE);

        // the screen is left while a setting is sent: no result dialog comes up on it
        setAntiTheft(screen, R.id.AlertTempRadio01, "2");
        // The loading dialog shown while the setting is sent. If it is still the latest dialog
        // after the send completes, no result dialog was created for the destroyed screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.finish();
        controller.pause().stop().destroy();
        TestApp.waitFor("set after leaving", () -> settings("D101").contains("16384 AdHoc"));
        // Gives the reply time to arrive and be handled before the dialog is checked.
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void temporaryAlertsWithoutVehicleRowsOrAlertRows() {
        View toolEntry = ((ViewGroup) list.findViewById(R.id.linlaToolMenu)).getChildAt(4);
        // no vehicle listed while the gateway sends rows
        List<DataStruct.VehicleCfg> vehicles = JWorker.lsVehicleCfg;
        // Replaces the vehicle list with an empty one and keeps the original so it can be put
        // back.
        JWorker.lsVehicleCfg = new ArrayList<>();
        toolEntry.performClick();
        AlertTempSettingActivity empty = TestApp.next(list, AlertTempSettingActivity.class).get();
        // Loading is over once the latest dialog, the progress dialog, is no longer showing.
        TestApp.waitFor("loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count((ListView) empty.findViewById(R.id.AlertStatusListView)));

        // vehicles listed, the gateway sends no row
        JWorker.lsVehicleCfg = vehicles;
        // Removes every vehicle element of the company, under the same Data.class lock the helpers
        // below take.
        synchronized (Data.class) {
            for (Element v : Data.list(company(), "vehicle")) company().removeChild(v);
        }
        toolEntry.performClick();
        AlertTempSettingActivity screen = TestApp.next(list, AlertTempSettingActivity.class).get();
        ListView rows = (ListView) screen.findViewById(R.id.AlertStatusListView);
        TestApp.waitFor("loaded without rows", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The rows come from JWorker's four vehicles, and none of them gets a status icon.
        assertEquals(4, count(rows));
        assertEquals(View.INVISIBLE, row(rows, 2).findViewById(R.id.alertTempSettingIcon00).getVisibility());
    }

    @Test
    public void alertDetailFilterNarrowsByLicenceAndShowsABlankRowForNoMatch() {
        AlertDetail detail = openAlertDetail();
        ListView rows = (ListView) detail.findViewById(R.id.lstResultAlertList);
        AlertDetail_adpater adapter = (AlertDetail_adpater) rows.getAdapter();
        // "cd56" matches CD5678, so the filter ignores case when it compares licence numbers.
        adapter.getFilter().filter("cd56");
        TestApp.waitFor("filtered", () -> {
            // The filter publishes its results on the main looper, so each poll idles it first.
            shadowOf(Looper.getMainLooper()).idle();
            return adapter.getCount() == 1;
        });
        assertEquals("CD5678", text(row(rows, 0), R.id.alert_title));
        adapter.getFilter().filter("zz");
        TestApp.waitFor("no match", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            // With no match the adapter keeps one blank row whose LicenseNo1 is empty, rather than
            // having no rows at all.
            return "".equals(((Map<?, ?>) adapter.getData().get(0)).get("LicenseNo1"));
        });
        assertEquals("", text(row(rows, 0), R.id.alert_title));
    }

    @Test
    public void alertDetailMarkerShowsItsWindowWithoutLocationPermission() {
        // Location permissions are denied before the screen opens, so its map is set up without
        // them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AlertDetail detail = openAlertDetail();
        ListView rows = (ListView) detail.findViewById(R.id.lstResultAlertList);
        row(rows, 0).findViewById(R.id.alert_list_content).performClick();
        // Clicking the marker still produces an info window view.
        detail.GgMap.clickMarker(detail.GgMap.getMarkers().get(0));
        assertTrue(detail.GgMap.getInfoWindowView() != null);
    }

    /** AlertDetail opened from the alert button, with today's three alerts loaded. */
    private AlertDetail openAlertDetail() {
        list.findViewById(R.id.alertDetailButton).performClick();
        AlertDetail detail = TestApp.next(list, AlertDetail.class).get();
        // The same two seconds of looper time and the same wait for three rows as in the
        // alert-button test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor("the day's alerts", () -> count((ListView) detail.findViewById(R.id.lstResultAlertList)) == 3);
        return detail;
    }

    /** Opens the date picker from its button and sets the day. */
    private static void pickDate(View button, Calendar day) {
        button.performClick();
        TestApp.waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's month is zero-based, like updateDate's, so it passes through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, such as the label update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the selected vehicle's anti-theft dialog: the mode's radio button, from 09:05 for hours, OK. */
    private static void setAntiTheft(AlertTempSettingActivity screen, int mode, String hours) {
        // Opens the dialog for the vehicle currently selected on the screen.
        screen.findViewById(R.id.AlertTempSettingButton01).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The mode's radio button, then a start of 09:05 and the duration text, which may be
        // empty.
        dialog.findViewById(mode).performClick();
        ((NumberPicker) dialog.findViewById(R.id.AlertTempHourPicker)).setValue(9);
        ((NumberPicker) dialog.findViewById(R.id.AlertTempMinPicker)).setValue(5);
        ((TextView) dialog.findViewById(R.id.AlertTempDurationEdit)).setText(hours);
        dialog.findViewById(R.id.btnAlertTempSettingPositive01).performClick();
    }

    private static Element company() {
        // The demo company's element in the gateway's data.
        return Data.find(Data.root(), "company", "demo");
    }

    /** Adds an element (name/value attribute pairs) to the demo company in the gateway's data. */
    private static void addToGateway(String tag, String... attributes) {
        // The lock on Data.class is held for the whole change, so the new element is added as one
        // step.
        synchronized (Data.class) {
            Element e = company().getOwnerDocument().createElement(tag);
            // Attributes come as name/value pairs, so i steps by 2 and an odd count would throw.
            for (int i = 0; i < attributes.length; i += 2) {
                e.setAttribute(attributes[i], attributes[i + 1]);
            }
            company().appendChild(e);
        }
    }

    /** A new alert of the demo company today at time (HH:mm:ss), at the vehicle's first position. */
    private static void raiseAlert(String cfg, String vehicle, String time) {
        // Copies the vehicle's first stored position, with its st and rg attributes, so the alert
        // shows where that vehicle is.
        Element pos = Data.list(Data.find(company(), "vehicle", vehicle), "pos").get(0);
        addToGateway("alert", "cfg", cfg, "vehicle", vehicle, "time", time, "lat", pos.getAttribute("lat"),
                "lng", pos.getAttribute("lng"), "st", pos.getAttribute("st"), "rg", pos.getAttribute("rg"));
    }

    /** The device's ad-hoc settings in the gateway: type, mode, start and end. */
    private static String settings(String device) {
        // Each matching entry becomes "type mode start end", with the space in each time replaced
        // by T, as the tests compare; no entry gives "[]".
        List<String> result = new ArrayList<>();
        synchronized (Data.class) {
            for (Element s : Data.list(company(), "adHoc")) {
                if (s.getAttribute("device").equals(device)) {
                    result.add(s.getAttribute("type") + " " + s.getAttribute("mode") + " "
                            + s.getAttribute("start").replace(' ', 'T') + " " + s.getAttribute("end").replace(' ', 'T'));
                }
            }
        }
        return result.toString();
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                // Idling lets the spinner's selection listener run before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An item that is missing fails the test instead of leaving the old selection.
        throw new AssertionError(item + " not in spinner");
    }

    private static int count(ListView l) {
        // A list whose adapter has not been set yet counts as empty.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    private static View row(ListView l, int i) {
        // Builds a fresh view for row i without a convertView, so it reflects the adapter's
        // current data.
        return l.getAdapter().getView(i, null, l);
    }

    /** Each row's shown texts, joined by spaces. */
    private static List<String> texts(ListView l) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count(l); i++) {
            StringBuilder sb = new StringBuilder();
            // Each row's texts are collected depth-first in layout order, and the trailing space
            // is trimmed.
            collect(row(l, i), sb);
            result.add(sb.toString().trim());
        }
        return result;
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing; each text is trimmed and followed by one space.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText().toString().trim()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static String text(View parent, int id) {
        // The shown text of a TextView found under the given parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void sleep(long ms) {
        // An interrupt is rethrown unchecked so the test fails instead of carrying on.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
