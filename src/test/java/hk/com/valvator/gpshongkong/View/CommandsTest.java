/*
 * Robolectric tests that sign into the app, tap through its lists, spinners and dialogs, and then
 * check what reached the outside. The stub gateway's XML tree (`Data`) both answers the app and
 * records the messages, commands and allocations it received. The shadowed SMS manager, the
 * started intents and the toasts are checked as well. Several tests change `AppCfg` and
 * `AdminUtil` statics, so the field initializers capture them and `tearDown` puts them back.
 * Background work is awaited with the `TestApp` helpers or by advancing the main looper's clock.
 * The private helpers find rows by licence number and dialogs by a text they show.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import hk.com.valvator.gpshongkong.Component.AdminUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;

/** Contacting drivers and devices, remote control, admin commands, news and the self-update check. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    /**
     * Set before each test; used to read started activities and services from its shadow and to
     * resolve string resources.
     */
    private Application app;

    /**
     * Captured when the instance is built; JUnit makes a new instance for each test method, so
     * these hold the values from before that test ran.
     */
    private final boolean isAdmin = AppCfg.isAdmin;
    private final int maintainAppLevel = AppCfg.maintainAppLevel;
    private final int versoin = AppCfg.versoin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The builds' flags and the command list loaded for them are app statics. */
    @After
    public void tearDown() {
        // `isMaintain` is always reset to false rather than restored. Clearing `lsCfgCmd` means a
        // later sign-in must load it again, which the admin test waits for.
        AppCfg.isMaintain = false;
        AppCfg.isAdmin = isAdmin;
        AppCfg.maintainAppLevel = maintainAppLevel;
        AdminUtil.lsCfgCmd = null;
        AppCfg.versoin = versoin;
    }

    @Test
    public void contactDriverByCallSmsAndRemoteMessage() throws Exception {
        // The helper returns only once the refreshed rows carry driver names, so the call option
        // has a number to dial.
        VehicleListView list = signIn();
        ListView rows = list.findViewById(R.id.lvRTVehicle);

        // call: the driver of AB1234 (card D001) is Chan Tai Man
        contact(rows, "AB1234", 0);
        // Pops the earliest activity intent recorded by the shadow application since the last pop.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:91234567", call.getDataString());

        // SMS, then the radio reports it sent and delivered
        contact(rows, "AB1234", 1);
        // Option 1 opens the SMS input dialog, the most recent dialog shown.
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.edtInputMsg)).setText("Please call the office.");
        sms.findViewById(R.id.btnConfirm).performClick();
        // The shadow keeps the arguments of the last `sendTextMessage`, including the sent and
        // delivery pending intents the app passed.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("91234567", sent.getDestinationAddress());
        assertEquals("Please call the office.", sent.getText());
        // Firing the sent intent with `RESULT_OK` plays the radio's report. The app's receiver
        // answers with a toast, which appears asynchronously and so is waited for.
        sent.getSentIntent().send(Activity.RESULT_OK);
        TestApp.waitFor("sent toast", () -> "SMS sent.".equals(ShadowToast.getTextOfLatestToast()));
        sent.getDeliveryIntent().send(Activity.RESULT_OK);
        TestApp.waitFor("delivered toast", () -> "SMS delivered.".equals(ShadowToast.getTextOfLatestToast()));

        // remote message to the device of AB1234 (vehicle 101)
        contact(rows, "AB1234", 2);
        Dialog msg = ShadowDialog.getLatestDialog();
        assertEquals("AB1234", ((TextView) msg.findViewById(R.id.lblVehicleLicense)).getText().toString());
        ((EditText) msg.findViewById(R.id.txtMsgSendContent)).setText("Please return to base.");
        msg.findViewById(R.id.btnMsgSendOK).performClick();
        TestApp.waitFor("send toast", () -> list.getString(R.string.MsgSendSucc).equals(ShadowToast.getTextOfLatestToast()));
        // The stub appends a `deviceMessage` element under the vehicle for each message it
        // accepts; this is the first.
        Element sentMsg = Data.list(vehicle("101"), "deviceMessage").get(0);
        assertEquals("Please return to base.", Data.attr(sentMsg, "text"));
        assertEquals("true", Data.attr(sentMsg, "ack"));
        // Both spinners are left at their initial selection, so the wait and retry values sent
        // must equal those defaults.
        assertEquals(((Spinner) msg.findViewById(R.id.sprWaitForAck)).getSelectedItem(), Data.attr(sentMsg, "wait"));
        assertEquals(((Spinner) msg.findViewById(R.id.sprNumOfRetry)).getSelectedItem(), Data.attr(sentMsg, "retries"));
    }

    @Test
    public void remoteCommandTakesEffectAndShowsItsTime() throws Exception {
        ListView rows = openRemoteList();
        // Before any command has been sent, the row's time column is empty.
        assertEquals("", ((TextView) row(rows, "AB1234").findViewById(R.id.txtDisplayTime)).getText().toString());

        // switch output 1 of AB1234's device on, without delay; the polls read its sensor state
        sendCommand(rows, "AB1234", 3, 0);
        pollFor("The command took effect.");
        Element cmd = Data.list(vehicle("101"), "command").get(0);
        assertEquals("$OUT1=1,0", Data.attr(cmd, "text"));
        // `sensorIp` is the stub's device state that the polls read; it changes once the stub
        // applies the command.
        assertEquals("1100", Data.attr(vehicle("101"), "sensorIp"));

        // its OK reloads the list with the device's last command time
        dialog("The command took effect.").findViewById(hk.com.valvator.common.R.id.btnPositive).performClick();
        // The row shows the stub's recorded command time with the ISO `T` separator replaced by a
        // space.
        String time = Data.attr(cmd, "at").replace("T", " ");
        TestApp.waitFor("command time", () -> time.equals(
                ((TextView) row(rows, "AB1234").findViewById(R.id.txtDisplayTime)).getText().toString()));
    }

    @Test
    public void remoteCommandFailsWhenThePollsRunOut() throws Exception {
        ListView rows = openRemoteList();
        // a 120 s delay: the device has not switched when the six polls (about 66 s) are done
        sendCommand(rows, "CD5678", 1, 12);
        pollFor("The command did not take effect.");
        assertEquals("$OUT0=1,120", Data.attr(Data.list(vehicle("102"), "command").get(0), "text"));
        // The stub never applied the delayed command, so its state still reads all zeros.
        assertEquals("0000", Data.attr(vehicle("102"), "sensorIp"));
    }

    @Test
    public void commandsInARowAreEachPolledFromTheFirstCheck() throws Exception {
        ListView rows = openRemoteList();
        // CD5678's output 0 after 120 s; the device applies it early, between the fifth and sixth checks
        TestApp.settle(() -> sendCommand(rows, "CD5678", 1, 12));
        // Sixty simulated seconds pass in one-second steps, so several polls run before the
        // command's due time is moved.
        for (int s = 0; s < 60; s++) {
            TestApp.settle(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        }
        // Edits to the stub's tree in this class are made while holding the `Data` class lock.
        synchronized (Data.class) {
            // Moving the delayed command's due time to now lets the stub apply it at the next
            // check, within the same polling round.
            Data.list(vehicle("102"), "command").get(0).setAttribute("due", String.valueOf(System.currentTimeMillis()));
        }
        pollFor("The command took effect.");
        dialog("The command took effect.").findViewById(hk.com.valvator.common.R.id.btnPositive).performClick();
        String time = Data.attr(Data.list(vehicle("102"), "command").get(0), "at").replace("T", " ");
        TestApp.waitFor("list reloaded", () -> time.equals(
                ((TextView) row(rows, "CD5678").findViewById(R.id.txtDisplayTime)).getText().toString()));

        // the next command on the screen gets its own six checks: the first one confirms it
        sendCommand(rows, "AB1234", 3, 0);
        pollFor("The command took effect.");
        assertEquals("1100", Data.attr(vehicle("101"), "sensorIp"));
    }

    @Test
    public void remoteMessageFromTheRemoteScreenIsSentOrRefused() throws Exception {
        ListView rows = openRemoteList();
        ((RemoteListView) rows.getContext()).HTTPMsgDialog("AB1234"); // the driver section's contact option
        Dialog msg = ShadowDialog.getLatestDialog();
        // With an empty content field, OK only shows a toast and sends nothing.
        msg.findViewById(R.id.btnMsgSendOK).performClick();
        assertEquals(app.getString(R.string.ErrNoInput), ShadowToast.getTextOfLatestToast());

        ((EditText) msg.findViewById(R.id.txtMsgSendContent)).setText("Please return to base.");
        msg.findViewById(R.id.btnMsgSendOK).performClick();
        TestApp.waitFor("sent", () -> app.getString(R.string.MsgSendSucc).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please return to base.", Data.attr(Data.list(vehicle("101"), "deviceMessage").get(0), "text"));

        synchronized (Data.class) {
            // The vehicle's id no longer matches what the app sends, so the stub refuses the next
            // message.
            vehicle("101").setAttribute("id", "901"); // the gateway no longer knows vehicle 101
        }
        // The dialog is still open and still holds the text typed above, so this send differs only
        // in the gateway's answer.
        msg.findViewById(R.id.btnMsgSendOK).performClick();
        TestApp.waitFor("refusal", () -> app.getString(R.string.ErrMsgNotSend).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedRemoteCommandSaysSoAndClosesTheLoadingDialog() throws Exception {
        ListView rows = openRemoteList();
        synchronized (Data.class) {
            vehicle("102").setAttribute("devId", "D902"); // the gateway now knows CD5678's device by another id
        }
        sendCommand(rows, "CD5678", 1, 0);
        TestApp.waitFor("refusal", () -> app.getString(R.string.msg_commandfail).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal path must dismiss the loading dialog as well as show the toast. The stub
        // records no command for a refused request.
        assertFalse(((RemoteListView) rows.getContext())._oProgressDialog1.isShowing());
        assertTrue(Data.list(vehicle("102"), "command").isEmpty());
    }

    @Test
    public void adminCommandSmsBulkCommandsAndAllocation() throws Exception {
        // the maintenance build: maintain (and so admin) from the start, level 4 from its sign-in
        LoginView login = TestApp.startLogin();
        // The flags are set after the login screen starts but before sign-in, so the sign-in runs
        // with the maintenance settings.
        AppCfg.isMaintain = true;
        AppCfg.isAdmin = true;
        AppCfg.maintainAppLevel = 4;
        TestApp.fill(login, "demo", "alice", "alice123");
        login.findViewById(R.id.btnSignIn).performClick();
        VehicleListView list = TestApp.next(login, VehicleListView.class).get();
        TestApp.waitForService("service start", () -> !shadowOf(app).getAllStartedServices().isEmpty());
        // The command spinner is filled from `lsCfgCmd`, which is loaded in the background after
        // sign-in.
        TestApp.waitFor("device commands", () -> AdminUtil.lsCfgCmd != null);
        ListView rows = list.findViewById(R.id.lvRTVehicle);
        // The admin view of the list is ready once all four of the company's vehicles are rows.
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());

        // the command SMS of one vehicle, picked from the gateway's device command list
        row(rows, "AB1234").findViewById(R.id.btnSysAdminFunction).performClick();
        Dialog sms = ShadowDialog.getLatestDialog();
        Spinner cmds = sms.findViewById(R.id.sprCmd);
        // Entry 2 of the gateway's command list is named Status and is sent as `$S0?`.
        assertEquals("Status", cmds.getItemAtPosition(2));
        cmds.setSelection(2);
        // Advancing the looper lets the spinner's selection callback run before Send reads the
        // chosen command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sms.findViewById(R.id.btnSend).performClick();
        // The command SMS goes to the device SIM of the selected row.
        assertEquals("85291110001", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("$S0?", radio.getLastSentTextMessageParams().getText());

        // $INF to rows 2 to 3 of the list, one SMS to each device SIM
        list.findViewById(R.id.AllINFButton).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((EditText) range.findViewById(R.id.SMSStartIndexEdit)).setText("2");
        ((EditText) range.findViewById(R.id.SMSEndIndexEdit)).setText("3");
        range.findViewById(R.id.btnPositiveFMSMS).performClick();
        dialog("Send $INF from 2 to 3?").findViewById(R.id.btnPositiveFM).performClick();
        Set<String> sims = new HashSet<>();
        // Only the last sent SMS can be read. Each check adds its destination when the text is
        // `$INF`, and the wait ends once two distinct SIMs have been seen.
        TestApp.waitFor("bulk SMS", () -> {
            ShadowSmsManager.TextSmsParams p = radio.getLastSentTextMessageParams();
            if (p.getText().equals("$INF")) {
                sims.add(p.getDestinationAddress());
            }
            return sims.size() == 2;
        });
        assertEquals(new HashSet<>(Arrays.asList(item(rows, 1).get("szSimNo"), item(rows, 2).get("szSimNo"))), sims);

        // GH3456 leaves alice's allocation, then comes back; the refreshed list shows it
        allocate(list, R.id.removeCarButton, "Vehicle remove succeeded.\nGH3456");
        // The stub rewrote the user's vehicle allocation, leaving the ids 101 to 103 without the
        // removed vehicle.
        assertEquals("101,102,103", Data.attr(Data.find(Data.find(Data.root(), "company", "demo"), "user", "alice"), "vehicles"));
        list.findViewById(R.id.btnRefresh).performClick();
        // The list changes only after the refresh, and the wait needs three rows with GH3456
        // absent.
        TestApp.waitFor("GH3456 gone", () -> licences(rows).size() == 3 && !licences(rows).contains("GH3456"));
        allocate(list, R.id.addCarButton, "Vehicle add succeeded.\nGH3456");
        list.findViewById(R.id.btnRefresh).performClick();
        TestApp.waitFor("GH3456 back", () -> licences(rows).contains("GH3456"));
    }

    @Test
    public void newsPopsUpOnceOnLoginThenOnTheNavigationScreens() throws Exception {
        LoginView login = TestApp.startLogin();
        // One simulated second lets the login screen's news request start before its layout is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View loginNews = login.findViewById(R.id.LoginMessageLayout);
        TestApp.waitFor("login news", () -> loginNews.getVisibility() == View.VISIBLE);
        // The first label holds the message's date and the second its text.
        assertEquals("2024-05-10", text(login, R.id.lblNewsMessageFM01));
        assertEquals("Please update to the latest app version", text(login, R.id.lblNewsMessageFM02));
        // The positive button hides the news layout.
        login.findViewById(R.id.btnMsgPositiveFM).performClick();
        assertEquals(View.GONE, loginNews.getVisibility());

        // on the list the common message has been shown; the company's newer one pops up and heads the banner
        TestApp.fill(login, "demo", "alice", "alice123");
        login.findViewById(R.id.btnSignIn).performClick();
        VehicleListView list = TestApp.next(login, VehicleListView.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView banner = list.findViewById(R.id.messageTopDetailButton);
        TestApp.waitFor("banner", () -> banner.getText().toString().equals("2024-05-12 New depot opening hours from Monday")
                && list.findViewById(R.id.VehicleListMessageLayout).getVisibility() == View.VISIBLE);
        assertEquals("New depot opening hours from Monday", text(list, R.id.lblNewsMessageFM02));

        // the banner opens both feeds
        banner.performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.messageDialogView).getVisibility());
        ListAdapter common = ((ListView) list.findViewById(R.id.messageListView)).getAdapter();
        // The common feed has three entries; the second one's `content` is checked.
        assertEquals(3, common.getCount());
        assertEquals("Gateway maintenance on Sunday 02:00-04:00", ((Map<?, ?>) common.getItem(1)).get("content"));
        ListAdapter company = ((ListView) list.findViewById(R.id.messageCoListView)).getAdapter();
        // The company feed is listed from the message that popped up, as the existing note says,
        // so it has two entries.
        assertEquals(2, company.getCount()); // the popped-up message and the one after it
        assertEquals("New depot opening hours from Monday", ((Map<?, ?>) company.getItem(0)).get("content"));
        assertEquals("Depot closed on public holidays", ((Map<?, ?>) company.getItem(1)).get("content"));
    }

    @Test
    public void updateIsRefusedWhenItsSignerDiffersAndInstalledWhenItMatches() throws Exception {
        // an older build is installed; the gateway announces version 33
        AppCfg.versoin = 32;
        PackageManager pm = app.getPackageManager();
        // The installed package's signatures are replaced with a single known value, which the
        // downloaded file's signer is compared against.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        // as on a device, the public folders sit in the external storage (the FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestApp.startLogin();
        TestApp.waitFor("update offer", () -> dialog("A new version is available.") != null);
        Dialog offer = dialog("A new version is available.");
        assertTrue(shows(offer.getWindow().getDecorView(), "Faster map loading\nBug fixes"));

        // the downloaded package, as the package manager reads it, has another signer
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GPSHK.apk");
        // From now on, reading archive info for this path returns a package signed differently
        // from the installed one.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), signedBy("0c0d"));
        offer.findViewById(R.id.btnUpdatePositive).performClick();
        TestApp.waitFor("refusal", () -> dialog("Download failed.") != null);
        // A refused download is deleted from storage.
        assertFalse(apk.exists());

        // the retry gets one signed like the installed app: handed to the installer
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), signedBy("0a0b"));
        // The failure dialog's positive button starts the download again.
        dialog("Download failed.").findViewById(R.id.btnUpdatePositive).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand the intent out of the wait.
        TestApp.waitFor("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer receives a content URI from the file provider, not a file path.
        assertEquals("content://hk.com.valvator.gpshongkong/download/GPSHK.apk", install[0].getDataString());
        // The saved file must be a real archive with a manifest entry, not an empty file.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("AndroidManifest.xml"));
        }
    }

    /**
     * Builds the archive info that the shadow package manager returns: the app's package name with
     * exactly one signature.
     */
    private static PackageInfo signedBy(String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = "hk.com.valvator.gpshongkong";
        info.signatures = new Signature[] {new Signature(signature)};
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the vehicle dialog with the given button and types GH3456. It then waits for the
     * result dialog with the given text and closes it with its positive button.
     */
    private static void allocate(VehicleListView list, int button, String result) {
        list.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.InputVehicleEdit)).setText("GH3456");
        d.findViewById(R.id.btnPositiveSelectVehicle).performClick();
        TestApp.waitFor(result, () -> dialog(result) != null);
        dialog(result).findViewById(R.id.btnPositiveFM).performClick();
    }

    /** Alice opens the remote control list from the tool menu (her user configuration grants it). */
    private static ListView openRemoteList() throws Exception {
        // After sign-in, the remote list can only open once the vehicle positions have loaded in
        // the background.
        VehicleListView list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        TestApp.waitFor("vehicle rows", () -> JWorker.jarrVehiclePos != null);
        list.findViewById(R.id.openMainMenu).performClick();
        list.findViewById(R.id.btnGeneralTool).performClick();
        // Child 2 of the tool menu is the remote control entry. It must be visible, since the
        // user's configuration is what grants it.
        View entry = ((ViewGroup) list.findViewById(R.id.linlaToolMenu)).getChildAt(2);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        RemoteListView remote = TestApp.next(list, RemoteListView.class).get();
        ListView rows = remote.findViewById(R.id.lvRTVehicle);
        // Four rows means every vehicle of the company is listed.
        TestApp.waitFor("remote rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        return rows;
    }

    /** Taps the licence's row, picks the command and delay entries and confirms. */
    private static void sendCommand(ListView rows, String lic, int command, int delay) {
        // Clicks by position with no view and id 0; the list's item listener opens the command
        // dialog.
        rows.performItemClick(null, position(rows, lic), 0);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.remoteSpinner1)).setSelection(command);
        ((Spinner) d.findViewById(R.id.remoteSpinner2)).setSelection(delay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        d.findViewById(R.id.btnRemote2Positive).performClick();
        // A confirmation dialog follows the command dialog, and its positive button sends the
        // command.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositiveFM).performClick();
    }

    /** Lets the list's one-second poll timer run until a dialog shows the text. */
    private static void pollFor(String text) throws InterruptedException {
        // Each step advances one simulated second and fires the poll timer. The real 100 ms sleep
        // gives background threads time to answer, and the idle then runs what they posted to the
        // main thread. After 90 steps without the dialog it fails.
        for (int s = 0; s < 90; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (dialog(text) != null) {
                return;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    /** The showing dialog with a text view of that text, or null. */
    private static Dialog dialog(String text) {
        // The shown list keeps dismissed dialogs too, so only those still showing count; the first
        // match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Searches the view tree depth first for a text view whose text equals the given text exactly.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Non-group views skip the loop because the condition checks the type before each child.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alice's vehicle list once the background service, started by the list, has loaded the
     * drivers; refreshed with the refresh button.
     */
    private VehicleListView signIn() throws Exception {
        VehicleListView list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);
        TestApp.waitForService("service start", () -> !shadowOf(app).getAllStartedServices().isEmpty());
        TestApp.waitFor("drivers", () -> JWorker.jsnArrDriver != null);
        // The refresh rebuilds the rows now that the drivers are loaded.
        list.findViewById(R.id.btnRefresh).performClick();
        ListView rows = list.findViewById(R.id.lvRTVehicle);
        // Readiness is judged by the first row's driver name, which appears only after the refresh
        // has joined the drivers in.
        TestApp.waitFor("vehicle rows with drivers", () -> rows.getAdapter() != null
                && "Chan Tai Man".equals(((Map<?, ?>) rows.getAdapter().getItem(0)).get("szDriverName")));
        return list;
    }

    /** Taps the phone icon of the licence's row and confirms the contact option. */
    private static void contact(ListView rows, String lic, int option) {
        row(rows, lic).findViewById(R.id.CtlAccOn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.sprMsgOption)).setSelection(option);
        d.findViewById(R.id.btnMsgOptionConfirm).performClick();
        // Runs whatever the chosen option posted, such as starting the call activity, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView rows, String lic) {
        // A fresh row view built by the adapter from its current data, with no recycled view; it
        // is not the view on screen.
        return rows.getAdapter().getView(position(rows, lic), null, rows);
    }

    private static Map<?, ?> item(ListView rows, int position) {
        return (Map<?, ?>) rows.getAdapter().getItem(position);
    }

    private static int position(ListView rows, String lic) {
        // The first row with that licence; the test fails with the licence named if there is none.
        int i = licences(rows).indexOf(lic);
        assertTrue("no row " + lic, i >= 0);
        return i;
    }

    /**
     * The `szLicenseNo` value of each adapter item, in list order.
     */
    private static List<Object> licences(ListView rows) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            result.add(item(rows, i).get("szLicenseNo"));
        }
        return result;
    }

    private static Element vehicle(String id) {
        // The stub's vehicle element with that id under the demo company.
        return Data.find(Data.find(Data.root(), "company", "demo"), "vehicle", id);
    }
}
