/*
 * Robolectric tests for the maintenance build, driven mostly through the login and mileage
 * screens. Before each test the maintain flag is set and a listed ANDROID_ID is written. After
 * each test, running updates are waited out and the static AppCfg and JWorker fields are put back.
 * The tests pass the device gate, pick a company and sign in, work a job sheet, create and edit
 * trouble tickets, set a mileage, and upload a vehicle photo. Each result is read back from the
 * gateway's XML data under the demo company.
 */
package hk.com.valvator.gpshongkong.View;

import static hk.com.valvator.gpshongkong.View.DailyStatusTest.shows;
import static hk.com.valvator.gpshongkong.View.DailyStatusTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/**
 * The maintenance build (AppCfg.isMaintain): the device gate, the company list, the job sheet,
 * trouble tickets, and mileage and vehicle photos on the mileage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintainTest {
    /** The device listed in the gateway data (ANDROID_ID as the system gives it). */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private final String appId = AppCfg.AppID;
    private final boolean isAdmin = AppCfg.isAdmin;
    private final int level = AppCfg.maintainAppLevel;
    /**
     * The screens are kept in fields so restore can wait on their updates. A field stays null when
     * a test never reached that screen.
     */
    private LoginView login;
    private VehicleListView list;
    private MileageAdjustActivity ma;

    @Before
    public void maintenanceBuild() {
        // The flag is set before any screen starts, so every screen in the test sees the
        // maintenance build.
        AppCfg.isMaintain = true;
        // The listed id is the default. refusedDeviceStaysAtTheGate overwrites it before starting
        // the app.
        device(DEVICE);
    }

    @After
    public void restore() {
        // Before the shared statics are reset, this waits for any update still running on either
        // screen. A screen that is null counts as done.
        TestApp.waitFor("loads done", () -> (list == null || !list._bIsUpdating) && (ma == null || !ma._bIsUpdating));
        AppCfg.isMaintain = false;
        AppCfg.AppID = appId;
        AppCfg.isAdmin = isAdmin;
        AppCfg.maintainAppLevel = level;
        JWorker.AndroidID = "";
        // The job and failure arrays are set to null so that a later test's wait for a non-null
        // array only passes after that test's own load.
        JWorker.jobHeaderArray = null;
        JWorker.jobHeaderDetailArray = null;
        JWorker.jobTroubleSheetArray = null;
        JWorker.jobTroubleReportFailureArray = null;
        JWorker.jobTroubleExpectFailureArray = null;
    }

    /**
     * This writes the value that Settings.Secure returns for ANDROID_ID under Robolectric. It has
     * to run before the login screen starts.
     */
    private static void device(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    /** Starts the app and waits for the gate's answer and the company list. */
    private void start() throws Exception {
        login = TestApp.startLogin();
        // The gate is passed once its layout is no longer visible;
        // listedDevicePassesTheGateWithItsLevel shows it becomes INVISIBLE. Both gateway companies
        // must also be in the spinner.
        TestApp.waitFor("gate and companies", () -> login.findViewById(R.id.loginMaintainLayout).getVisibility()
                != View.VISIBLE && company().getCount() == 2);
    }

    private Spinner company() {
        return (Spinner) login.findViewById(R.id.sprCompany);
    }

    /**
     * The demo company element is where these tests read back what the app sent to the gateway.
     */
    private static Element demo() {
        return Data.find(Data.root(), "company", "demo");
    }

    @Test
    public void refusedDeviceStaysAtTheGate() throws Exception {
        // This id is not in the gateway data, and it replaces the one @Before wrote.
        device("0000aaaa1111bbbb");
        login = TestApp.startLogin();
        // A refused device is marked two ways: maintainAppLevel becomes -1, and the
        // authentication-failure toast is shown.
        TestApp.waitFor("gate answer", () -> AppCfg.maintainAppLevel == -1
                && ShadowToast.showedToast(login.getString(R.string.ErrAuthFail)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginMaintainLayout).getVisibility());
        // The label shows the id upper-cased, so "0000aaaa1111bbbb" is shown as
        // "0000AAAA1111BBBB".
        assertEquals("0000AAAA1111BBBB", text(login, R.id.MaintainAndroidIDLabel));
        // No companies are loaded for a refused device.
        assertEquals(0, company().getCount());
    }

    @Test
    public void listedDevicePassesTheGateWithItsLevel() throws Exception {
        start();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginMaintainLayout).getVisibility());
        // Level 2 is the level the gateway data gives to DEVICE.
        assertEquals(2, AppCfg.maintainAppLevel);
        assertEquals(DEVICE.toUpperCase(), text(login, R.id.MaintainAndroidIDLabel));
    }

    @Test
    public void signsInAsTheChosenCompany() throws Exception {
        start();
        // Companies are listed in gateway order. Selecting position 0 ("demo") fills the user
        // field with that company's user, "test".
        assertEquals("demo", company().getItemAtPosition(0));
        assertEquals("sftest", company().getItemAtPosition(1));
        company().setSelection(0);
        assertEquals("test", text(login, R.id.CtlUserID));
        login.findViewById(R.id.btnSignIn).performClick();
        list = TestApp.next(login, VehicleListView.class).get();
        // The login id is user@company, so "test" and "demo" give "test@demo".
        assertEquals("test@demo", JWorker.LoginID);
    }

    /** Signs in from the job sheet or as the chosen company, then Tools (the mileage screen in this build). */
    private void mileageScreen(Runnable signIn) throws Exception {
        // The runnable triggers the sign-in, by a job row or the sign-in button, and the vehicle
        // list that follows is captured.
        signIn.run();
        list = TestApp.next(login, VehicleListView.class).get();
        // The test waits for vehicle positions before opening the menu, so the mileage screen is
        // built after the list's first load.
        TestApp.waitFor("positions", () -> JWorker.jarrVehiclePos != null);
        list.findViewById(R.id.openMainMenu).performClick();
        // In this build the Tools button opens MileageAdjustActivity.
        list.findViewById(R.id.btnGeneralTool).performClick();
        ma = TestApp.next(list, MileageAdjustActivity.class).get();
        ListView lv = (ListView) ma.findViewById(R.id.lvEqVehicle);
        // The mileage list must hold all four vehicles and its update must have ended before any
        // test acts on it.
        TestApp.waitFor("mileage list", () -> lv.getCount() == 4 && !ma._bIsUpdating);
    }

    private void signedInMileageScreen() throws Exception {
        start();
        mileageScreen(() -> {
            company().setSelection(0);
            login.findViewById(R.id.btnSignIn).performClick();
        });
    }

    /**
     * Only the newest dialog is searched. Callers must therefore click in the order the app opens
     * its dialogs.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void jobSheetFromThePollShowsTheJobItsPlaceAndItsVehicles() throws Exception {
        start();
        // Advancing one second makes the first poll round due; that round fetches the job headers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first poll round is due
        TestApp.waitFor("job headers", () -> JWorker.jobHeaderArray != null);
        login.findViewById(R.id.jobsheetbutton).performClick();
        ListView jobs = (ListView) login.findViewById(R.id.jobsheetlistview);
        assertEquals(1, jobs.getCount());
        // The row shows the job's date and time, "2024-05-06 10:00".
        assertEquals("2024-05-06 10:00", text(jobs.getAdapter().getView(0, null, jobs), R.id.jobListItemDateLabel));
        mileageScreen(() -> jobs.performItemClick(null, 0, 0)); // signs in as the job's company
        assertEquals("test@demo", JWorker.LoginID);

        ma.findViewById(R.id.jobsheetbutton).performClick();
        ((ListView) ma.findViewById(R.id.jobsheetlistview)).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, ma.findViewById(R.id.jobsheetDetaillayout).getVisibility());
        ma.findViewById(R.id.jobconperbutton).performClick();
        // The message is the contact-person title followed by one name:phone pair per line, in the
        // order the job lists them.
        assertTrue(shows(R.id.lblMessageFM, ma.getString(R.string.jobcontactperson)
                + "\nHo Wai:94567890\nYip Kin:95678901\nOffice:23456789"));
        // The contact dialog is closed before the next dialog is opened, because click only
        // reaches the latest dialog.
        click(R.id.btnPositiveFM);

        ma.findViewById(R.id.joblocbutton).performClick();
        // The place button is labelled with the zone name, and clicking it opens the map screen.
        assertEquals("Kwai Chung Depot", text(ma, R.id.joblocbutton));
        DialogMapNonAlertActivity place = TestApp.next(ma, DialogMapNonAlertActivity.class).get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) place.getFragmentManager().findFragmentById(R.id.GgMap)).getMapAsync(m -> map[0] = m);
        // One marker is expected, at the zone's coordinates, compared to within 1e-9 degrees.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(22.3570, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(114.1280, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);

        ListView vehicles = (ListView) ma.findViewById(R.id.jobvehiclelist);
        // The job's two vehicles load after the detail opens, so the test waits for them.
        TestApp.waitFor("job vehicles", () -> vehicles.getCount() == 2);
        View first = vehicles.getAdapter().getView(0, null, vehicles);
        assertEquals("AB1234", text(first, R.id.jobListItemVehicleLabel));
        // Clicking the detail label of the first vehicle loads its reported problem into the
        // detail fields.
        first.findViewById(R.id.jobListItemVehicleDetailLabel).performClick();
        assertEquals("GPS drops out in the tunnel", text(ma, R.id.jobProblemField));
        ((EditText) ma.findViewById(R.id.jobRemarkByWorkerEdit)).setText("Antenna replaced\nTested");
        ((CheckBox) ma.findViewById(R.id.jobStatusCompleteButton)).setChecked(true);
        // After the update, the list row's status label has to change to the completed text.
        ma.findViewById(R.id.jobDetailUpdateButton).performClick();
        TestApp.waitFor("job vehicle completed", () -> ma.getString(R.string.jobCompleted).equals(
                text(vehicles.getAdapter().getView(0, null, vehicles), R.id.jobListItemJobStatusLabel)));

        Element done = Data.list(Data.find(demo(), "job", "7001"), "jobVehicle").get(0);
        // The stored remark has its line break turned into ';': "Antenna replaced\nTested" becomes
        // "Antenna replaced;Tested". The checked box is stored as status 2.
        assertEquals("Antenna replaced;Tested 2", Data.attr(done, "workRemark") + " " + Data.attr(done, "status"));
    }

    @Test
    public void troubleTicketCreatedForASearchedVehicle() throws Exception {
        start();
        // The report and expect spinners pick from these failure arrays, so both must be loaded
        // first.
        TestApp.waitFor("failure texts", () -> JWorker.jobTroubleReportFailureArray != null
                && JWorker.jobTroubleExpectFailureArray != null);
        login.findViewById(R.id.jobAddButton).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.jobAddLayout).getVisibility());
        ((EditText) login.findViewById(R.id.jobaddLicEdit)).setText("ab12");
        // The partial, lower-case licence "ab12" is enough. The search fills the device id D101,
        // the full licence "AB1234" and the company "demo".
        login.findViewById(R.id.jobaddLicSearchButton).performClick();
        TestApp.waitFor("vehicle found", () -> text(login, R.id.jobaddDeviceIDLabel).equals("D101"));
        assertEquals("AB1234 demo", text(login, R.id.jobaddLicEdit) + " " + text(login, R.id.jobAddCpyEdit));
        ((Spinner) login.findViewById(R.id.jobAddReportSpinner)).setSelection(1);
        ((Spinner) login.findViewById(R.id.jobAddExpectSpinner)).setSelection(2);
        // Each spinner choice appends its failure text plus a newline to its edit box, so position
        // 2 gives "Power cable cut\n".
        TestApp.waitFor("failure texts picked", () -> text(login, R.id.jobAddExpectEdit).equals("Power cable cut\n"));
        assertEquals("No GPS position\n", text(login, R.id.jobAddReportEdit));
        ((EditText) login.findViewById(R.id.jobAddRemarkEdit)).setText("Seen on route 3");
        ((Spinner) login.findViewById(R.id.jobAddStatusSpinner)).setSelection(1);
        login.findViewById(R.id.jobAddOkButton).performClick();
        // The OK button only opens a confirmation. The ticket is sent after the positive button is
        // clicked.
        click(R.id.btnUpdatePositive);
        TestApp.waitFor("created", () -> shows(R.id.lblMessageFM, login.getString(R.string.jobTroubleCreateTitle)
                + login.getString(R.string.jobTroubleSuccess)));

        // The new ticket gets id "2", since "1" already exists in the gateway data.
        Element t = Data.find(demo(), "troubleTicket", "2");
        // Status spinner position 1 is stored as status 1; in the update test, position 2 gives 2.
        // createdBy holds the device id as written, in lower case.
        assertEquals("AB1234 D101 GPS No GPS position\n Power cable cut\n Seen on route 3 1 " + DEVICE,
                Data.attr(t, "lic") + " " + Data.attr(t, "devId") + " " + Data.attr(t, "type") + " "
                + Data.attr(t, "report") + " " + Data.attr(t, "expect") + " " + Data.attr(t, "remark") + " "
                + Data.attr(t, "status") + " " + Data.attr(t, "createdBy"));
    }

    @Test
    public void troubleTicketOpenedFromTheListAndUpdated() throws Exception {
        start();
        login.findViewById(R.id.jobViewTroubleButton).performClick();
        ListView tickets = (ListView) login.findViewById(R.id.jobTroubleListView);
        // The gateway data holds one ticket, CD5678.
        TestApp.waitFor("tickets", () -> tickets.getCount() == 1);
        View row = tickets.getAdapter().getView(0, null, tickets);
        assertEquals("CD5678 2024-05-02 09:30 Device offline", text(row, R.id.troubleListItemLicLabel) + " "
                + text(row, R.id.troubleListItemReportDateLabel) + " " + text(row, R.id.troubleListItemReportLabel));
        // Opening a ticket switches the form to edit mode: the title changes to the edit text and
        // the saved remark fills the remark box.
        tickets.performItemClick(row, 0, 0);
        assertEquals(login.getString(R.string.jobAddTroubleEdit), text(login, R.id.jobAddTroubleTitleLabel));
        assertEquals("Parked at depot", text(login, R.id.jobAddRemarkEdit));
        ((EditText) login.findViewById(R.id.jobAddRemarkEdit)).setText("Cable replaced");
        ((Spinner) login.findViewById(R.id.jobAddStatusSpinner)).setSelection(2);
        login.findViewById(R.id.jobAddOkButton).performClick();
        click(R.id.btnUpdatePositive);
        TestApp.waitFor("updated", () -> shows(R.id.lblMessageFM, login.getString(R.string.jobTroubleEditTitle)
                + login.getString(R.string.jobTroubleSuccess)));
        click(R.id.btnPositiveFM); // shows the list again
        // After the dialog closes the list is reloaded, and its row shows the new remark.
        TestApp.waitFor("list again", () -> text(tickets.getAdapter().getView(0, null, tickets),
                R.id.troubleListItemRemarkLabel).equals("Cable replaced"));

        Element t = Data.find(demo(), "troubleTicket", "1");
        // Status and remark are updated while the licence stays CD5678.
        assertEquals("2 Cable replaced CD5678", Data.attr(t, "status") + " " + Data.attr(t, "remark") + " " + Data.attr(t, "lic"));
    }

    @Test
    public void mileageSetFromTheLicenceDialog() throws Exception {
        signedInMileageScreen();
        // A licence dialog opens first, here given the lower-case "gh3456". A second dialog takes
        // the mileage, and a final positive click confirms.
        ma.findViewById(R.id.changeMileage).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.SelectEdit)).setText("gh3456");
        click(R.id.btnSelectPositive);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.SelectEdit)).setText("2500");
        click(R.id.btnSelectPositive);
        click(R.id.btnPositive);
        TestApp.waitFor("success", () -> shows(R.id.lblMessage, ma.getString(R.string.msg_mileagesuccess)));
        // The value reaches vehicle 104 in the gateway data as "2500".
        assertEquals("2500", Data.attr(Data.find(demo(), "vehicle", "104"), "mileage"));
    }

    @Test
    public void vehiclePhotoTakenUploadedAndShownAsThumbnail() throws Exception {
        signedInMileageScreen();
        PackageManager pm = ma.getPackageManager();
        // The fake camera activity is registered with an ACTION_IMAGE_CAPTURE filter in the
        // DEFAULT category, so the package manager can resolve the capture intent.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, capturing);

        ma.findViewById(R.id.startTakePhoto).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.SelectEdit)).setText("ef9012");
        click(R.id.btnSelectPositive);
        // Photo mode is ready when the large photo layout is visible and the progress dialog has
        // been cleared.
        TestApp.waitFor("photo mode", () -> ma.findViewById(R.id.largePhotoLayout).getVisibility() == View.VISIBLE
                && ma._oProgressDialog == null);
        // The licence entered as "ef9012" is shown upper-cased.
        assertEquals("EF9012", text(ma, R.id.LicForUpload));
        ma.findViewById(R.id.ChangePhoto1).performClick();
        // Photo slot 1 starts the capture for a result, and the test takes that intent to find
        // where the image should go.
        Intent capture = shadowOf(ma).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://" + AppCfg.AppID + "/pictures/", output.toString().replace(output.getLastPathSegment(), ""));
        // A 1600x1200 JPEG is written into the app's external pictures folder, under the name the
        // capture intent asked for.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "jpg", new File(ma.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The RESULT_OK delivery is what makes the upload button appear.
        shadowOf(ma).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, ma.findViewById(R.id.SubmitUpload).getVisibility());
        ma.findViewById(R.id.SubmitUpload).performClick();
        click(R.id.btnPositive);
        TestApp.waitFor("uploaded", () -> shows(R.id.lblMessage, ma.getString(R.string.uploadsuccess)));
        java.awt.image.BufferedImage stored = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                java.util.Base64.getDecoder().decode(Data.attr(Data.find(Data.root(), "photo", "103_0"), "image"))));
        // The stored photo for key "103_0" is base64 JPEG. It is scaled to 1024x768, which is
        // 1600x1200 times 0.64 with the 4:3 shape kept.
        assertEquals(1024 + "x" + 768, stored.getWidth() + "x" + stored.getHeight());

        ListView lv = (ListView) ma.findViewById(R.id.lvEqVehicle);
        // The test clicks the row whose licence is EF9012, so the screen loads that vehicle's
        // photos.
        for (int i = 0; i < lv.getCount(); i++) {
            if (((Map<?, ?>) lv.getItemAtPosition(i)).get("szLicenseNo").equals("EF9012")) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        ImageView slot1 = (ImageView) ma.findViewById(R.id.UploadPhoto1);
        TestApp.waitFor("thumbnail", () -> slot1.getDrawable() instanceof BitmapDrawable && ma._oProgressDialog == null);
        Bitmap thumbnail = ((BitmapDrawable) slot1.getDrawable()).getBitmap();
        // The thumbnail is 256x192, a quarter of the stored 1024x768 on each side.
        assertEquals(256 + "x" + 192, thumbnail.getWidth() + "x" + thumbnail.getHeight());
    }
}
