/*
 * Robolectric tests of the DVR features: the session that JWorker opens with DvrServer at sign-in,
 * the DVR buttons on the tracking map, live video, snapshots, recording search with playback and
 * download, and the status board. The users differ in rights: carol has all of them, dan has
 * snapshots only, eve's DVR login is refused, and sid of sftest has no devices. DvrServer.reset()
 * makes the server forget its sessions so that session renewal can be checked, and
 * DvrServer.logins() lists the login results seen, such as "demo_GPS 0" and "demo_GPS 3". Picasso
 * and the handlers run on the paused main looper, so tests advance its clock explicitly. Downloads
 * land under the public Downloads folder in DVR/<licence>/Photo or Video.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.babelstar.gviewer.NetClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.babelstar.common.play.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.DvrServer;

/** DVR jobs on the stand-in DVR server: carol@demo has all DVR rights, dan@demo snapshots only. */
@RunWith(RobolectricTestRunner.class)
public class DvrTest {
    private VehicleListView list;

    /** Signs in and waits for the DVR session and its vehicle list (JWorker). */
    private void signIn(String company, String user, String password) throws Exception {
        // Stores the vehicle list screen for the menu and tracking helpers.
        list = TestApp.signIn(company, user, password, VehicleListView.class);
        // JWorker.DVR fills only after the DVR login succeeds, so this wait fails for eve and sid.
        // Their tests wait on other signals.
        TestApp.waitFor("DVR vehicle list", () -> !JWorker.DVR.isEmpty());
    }

    /** The tracking map of vehicle AB1234 (the first row), with its DVR buttons drawn. */
    private ActivityController<RealTimeTrackingActivity> trackFirstVehicle() {
        ListView rows = (ListView) list.findViewById(R.id.lvRTVehicle);
        // The rows arrive from a load, so the adapter may be null or empty at first.
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Builds the list's child views so that the row can be clicked.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        ActivityController<RealTimeTrackingActivity> map = TestApp.next(list, RealTimeTrackingActivity.class);
        // btnDvrView turning visible marks that the map has drawn its DVR buttons.
        TestApp.waitFor("DVR buttons", () -> map.get().findViewById(R.id.btnDvrView).getVisibility() == View.VISIBLE);
        return map;
    }

    /** Opens entry of the navigation bar's sub-menu (1 enquiry, 2 tools) and returns the screen it starts. */
    private <T extends Activity> ActivityController<T> menu(int subMenu, int menuId, int entry, Class<T> screen) {
        // The menu entries need the vehicle positions loaded first.
        TestApp.waitFor("positions", () -> JWorker.jarrVehiclePos != null);
        ((ViewGroup) list.findViewById(R.id.pnlMenuButton)).getChildAt(subMenu).performClick();
        View button = ((ViewGroup) list.findViewById(menuId)).getChildAt(entry);
        // Fails here if the user's rights hide this entry.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return TestApp.next(list, screen);
    }

    /** Waits for Picasso's picture in view; Picasso's dispatcher runs on the looper clock. */
    private static void waitForPicture(ImageView view) {
        // Each poll moves the looper clock 100 ms so that Picasso's queued work can finish.
        TestApp.waitFor("picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable;
        });
        // The served picture is 64 pixels wide. This checks that the bitmap decoded, not just that
        // some drawable was set.
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    private static File downloads(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        // Throws if no dialog has been shown yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositiveFM).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dvrSessionGivesTheVehicleListAndIsRenewedOnFailure() throws Exception {
        signIn("demo", "carol", "carol123");
        RealTimeTrackingActivity map = trackFirstVehicle().get();
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnCapDvr).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnDvr02).getVisibility());
        // Channel 3 stays hidden because the first vehicle has two channels.
        assertEquals(View.GONE, map.findViewById(R.id.btnDvr03).getVisibility());
        // Reads the DVR password back from the saved user configuration.
        assertEquals("dvr+24#68", AppUtil.GetUserCfg(map).DvrPwd); // the saved DVR settings read back

        // the DVR server forgets its sessions: the capture fails, the session is renewed, the next one works
        String before = JWorker.SSID;
        DvrServer.reset();
        map.findViewById(R.id.btnCapDvr).performClick();
        // This capture fails on the forgotten session and starts a new login.
        map.findViewById(R.id.btnCapDvr01).performClick();
        // Waits for both a new SSID and a logged login result of "demo_GPS 0".
        TestApp.waitFor("new DVR session", () -> !JWorker.SSID.equals(before) && DvrServer.logins().contains("demo_GPS 0"));
        // The second capture uses the renewed session, and btnCapDvrDown appears once it succeeds.
        map.findViewById(R.id.btnCapDvr01).performClick();
        TestApp.waitFor("capture", () -> map.findViewById(R.id.btnCapDvrDown).getVisibility() == View.VISIBLE);
    }

    @Test
    public void liveVideoShowsTheChannelsEnlargesOneWithSoundAndStopsOnLeaving() throws Exception {
        signIn("demo", "carol", "carol123");
        ActivityController<RealTimeTrackingActivity> controller = trackFirstVehicle();
        RealTimeTrackingActivity map = controller.get();
        // With NetClient uninitialized, the btnDvrView click has to initialize it on its own.
        NetClient.UnInitialize(); // as a DVR screen leaves it when it closes
        map.findViewById(R.id.btnDvrView).performClick();
        assertTrue(NetClient.isInitialized());
        VideoView ch1 = (VideoView) map.findViewById(R.id.DvrView1);
        VideoView ch2 = (VideoView) map.findViewById(R.id.DvrView2);
        assertEquals(View.VISIBLE, map.findViewById(R.id.DVRViewGroup).getVisibility());
        // The source ends in the channel index counted from 0, so channel 2's view plays
        // "70101/1".
        assertEquals("70101/0", ch1.getSource());
        assertEquals("70101/1", ch2.getSource());
        assertTrue(ch1.isShown() && ch2.isShown());
        assertEquals(View.GONE, map.findViewById(R.id.DvrView3).getVisibility());

        // Enlarging channel 2 hides channel 1.
        map.findViewById(R.id.btnDvr02).performClick();
        assertEquals(View.GONE, ch1.getVisibility());
        assertTrue(ch2.isShown());
        // The sound button toggles channel 2's audio on and off.
        View sound = map.findViewById(R.id.btnDvrplaySound);
        sound.performClick();
        assertTrue(ch2.isSounding());
        sound.performClick();
        assertFalse(ch2.isSounding());
        // A third press leaves the sound on, so the check after destroy covers a channel that is
        // still sounding.
        sound.performClick();

        // Running the full lifecycle to destroy must stop every channel's video and sound.
        controller.pause().stop().destroy();
        assertFalse(ch1.isPlaying() || ch2.isPlaying() || ch2.isSounding());
    }

    @Test
    public void snapshotOnTheMapIsShownAndSavedToDownloads() throws Exception {
        signIn("demo", "carol", "carol123");
        RealTimeTrackingActivity map = trackFirstVehicle().get();
        map.findViewById(R.id.btnCapDvr).performClick();
        // btnCapDvr02 captures channel 2, and the title names the licence and channel.
        map.findViewById(R.id.btnCapDvr02).performClick();
        assertEquals("AB1234 CH2", text(map, R.id.CapDvrTitle));
        waitForPicture((ImageView) map.findViewById(R.id.CapDvrImage));

        map.findViewById(R.id.btnCapDvrDown).performClick();
        // The download asks for confirmation first.
        confirm();
        NotificationManager notifications = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification marks that the download has finished.
        TestApp.waitFor("download", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        File[] saved = downloads("DVR/AB1234/Photo").listFiles();
        assertEquals(1, saved.length);
        // Name pattern: channel, 8-digit date, 6-digit time, licence, .jpg.
        assertTrue(saved[0].getName().matches("CH2_\\d{8}_\\d{6}_AB1234\\.jpg"));
        // Bytes 1 to 3 of a PNG file read "PNG", so the saved file holds the PNG data as served
        // even though its name ends in .jpg.
        assertEquals("PNG", new String(Files.readAllBytes(saved[0].toPath()), 1, 3, "US-ASCII"));
        assertEquals(map.getString(R.string.downloadsuccess),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void snapshotScreenOpensFromTheEnquiryMenuWithoutPlaybackRight() throws Exception {
        signIn("demo", "dan", "dan123");
        DvrServer.reset(); // the device list is asked for with a session the DVR server has forgotten
        // Entry 3 of the enquiry menu starts DvrSearchActivity for carol. For dan, who lacks the
        // playback right, it starts the snapshot screen.
        DvrCapScreenActivity screen = menu(1, R.id.linlaEnquiryMenu, 3, DvrCapScreenActivity.class).get();
        Spinner devices = (Spinner) screen.findViewById(R.id.dvrSearchCapDeviceSpinner);
        // The devices load with the renewed session, and there are three.
        TestApp.waitFor("DVR devices", () -> devices.getAdapter() != null && devices.getAdapter().getCount() == 3);
        // Runs the device spinner's pending listener, which fills the channel spinner, before a
        // channel is picked.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.dvrSearchCapChannelSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.dvrSearchCapConfirmButton).performClick();
        assertEquals("AB1234 CH2", text(screen, R.id.dvrCapLicLabel));
        // The loading view stays visible until the picture arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.DvrViewLoading).getVisibility());
        waitForPicture((ImageView) screen.findViewById(R.id.imageView1));
        // The loading view is hidden again once the picture has arrived.
        assertEquals(View.GONE, screen.findViewById(R.id.DvrViewLoading).getVisibility());

        // the DVR server forgets its sessions: after eight failures the session is renewed and the capture goes on
        DvrServer.reset();
        // The capture retries on the forgotten session and still ends with a picture.
        screen.findViewById(R.id.dvrSearchCapConfirmButton).performClick();
        waitForPicture((ImageView) screen.findViewById(R.id.imageView1));
        assertEquals(View.GONE, screen.findViewById(R.id.DvrViewLoading).getVisibility());
    }

    @Test
    public void recordingsAreSearchedPlayedAndDownloaded() throws Exception {
        signIn("demo", "carol", "carol123");
        DvrSearchActivity search = menu(1, R.id.linlaEnquiryMenu, 3, DvrSearchActivity.class).get();
        // The search panel appears once the device list has loaded.
        TestApp.waitFor("search panel", () -> search.findViewById(R.id.dvrSearchLayout).getVisibility() == View.VISIBLE);
        assertEquals(3, ((Spinner) search.findViewById(R.id.dvrSearchDeviceSpinner)).getAdapter().getCount());
        // Lets the device spinner's listener fill the channel spinner before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner channels = (Spinner) search.findViewById(R.id.dvrSearchChannelSpinner);
        assertEquals(3, channels.getAdapter().getCount());
        search.findViewById(R.id.dvrSearchConfirmButton).performClick();
        ListView rows = (ListView) search.findViewById(R.id.lv_record);
        // The search loads three recordings.
        TestApp.waitFor("recordings", () -> rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();
        // %tF formats the date as yyyy-MM-dd. The file names use the same date with the dashes
        // removed.
        String today = String.format("%tF", System.currentTimeMillis());
        String date = today.replace("-", "");
        // Each row's first child is its label, with channel, date and time range.
        assertEquals("CH2 " + today + " 06:00:00-06:30:00", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText());

        // a range of the first recording plays in the page, with sound
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // pickerAdd2 moves the start from 06:00 to 06:01, as the label below shows. The source is
        // still the whole file.
        ShadowDialog.getLatestDialog().findViewById(R.id.pickerAdd2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDvrPlaybackStart).performClick();
        // File name: device, date, start time, channel.
        String first = "70101_" + date + "_060000_CH1.avi";
        VideoView video = (VideoView) search.findViewById(R.id.imageView1);
        assertEquals(first, video.getSource());
        assertEquals("AB1234 CH1 06:01 - 06:30", text(search, R.id.dvrLicLabel));
        search.findViewById(R.id.btnSound).performClick();
        assertTrue(video.isSounding());

        // the second recording (CH2) in the player screen
        shadowOf(rows).performItemClick(1);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("Channel", -1));
        // The player is built from the intent the search screen started, because Robolectric does
        // not launch it on its own.
        DvrPlayBackMainActivity player = Robolectric.buildActivity(DvrPlayBackMainActivity.class, started).setup().get();
        player.findViewById(R.id.btnStart).performClick();
        assertEquals(first.replace("CH1", "CH2"), ((VideoView) player.findViewById(R.id.imageView1)).getSource());

        // each row downloads its own channel's file
        for (int row = 0; row < 2; row++) {
            ((ViewGroup) rows.getChildAt(row)).getChildAt(2).performClick();
            confirm();
        }
        File folder = downloads("DVR/AB1234/Video");
        for (int chn = 1; chn <= 2; chn++) {
            // Downloaded video is named channel, date with dashes, start and end as HHmm, licence.
            File file = new File(folder, "CH" + chn + "_" + today + "_0600_0630_AB1234.avi");
            // The file is complete at 3000 bytes. It is polled because the download runs in the
            // background.
            TestApp.waitFor(file.getName(), () -> file.length() == 3000);
            // Each file begins with the request path of its own channel's recording, which shows
            // the rows did not share a file.
            assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("/record/70101_" + date + "_060000_CH" + chn));
        }
    }

    @Test
    public void statusBoardShowsEachDeviceRefreshesAndStopsWhenClosed() throws Exception {
        signIn("demo", "carol", "carol123");
        // Child 3 of the tools sub-menu opens the status board.
        ActivityController<DvrStatusActivity> controller = menu(2, R.id.linlaToolMenu, 3, DvrStatusActivity.class);
        DvrStatusActivity board = controller.get();
        ListView rows = (ListView) board.findViewById(R.id.DvrStatusListView);
        // Advances the looper by one second so the board's first device request can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.waitFor("devices", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        shadowOf(rows).populateItems();
        assertEquals("AB1234", ((TextView) rows.getChildAt(0).findViewById(R.id.dvrstatus_text)).getText());
        // The click is repeated until the status content holds the device's version text.
        TestApp.waitFor("device status", () -> {
            shadowOf(rows).performItemClick(0);
            return text(board, R.id.DvrStatusContent).contains("V3.1.5");
        });
        String content = text(board, R.id.DvrStatusContent);
        assertTrue(content, content.contains(board.getString(R.string.deviceOnline)));
        assertTrue(content, content.contains(board.getString(R.string.lostSignal) + " : CH2"));
        assertTrue(content, content.contains(board.getString(R.string.volume) + "1 : 512/1024 GB"));
        assertEquals("AB1234", text(board, R.id.DvrStatusTitle));
        // Advances five seconds, after which the row shows dvrStatusIcon04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(rows).populateItems();
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.dvrStatusIcon04).getVisibility());

        // The adapter is kept so that the refresh can be seen as a new adapter object.
        Object shown = rows.getAdapter();
        // Advancing twenty seconds lets the board's periodic refresh replace the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        TestApp.waitFor("refresh", () -> rows.getAdapter() != shown);
        // While the board is open, both handlers have what-0 messages pending.
        assertTrue(board.h1.hasMessages(0) && board.h2.hasMessages(0));
        controller.pause().stop().destroy();
        // Destroying the board removes the pending messages of both handlers.
        assertFalse(board.h1.hasMessages(0) || board.h2.hasMessages(0));
    }

    @Test
    public void statusBoardOfAUserWithoutDvrDevicesShowsTheEmptyRow() throws Exception {
        list = TestApp.signIn("sftest", "sid", "sid123", VehicleListView.class);
        // sid has no DVR devices, so the test waits for the session id instead of the DVR list.
        TestApp.waitFor("DVR session", () -> !JWorker.SSID.isEmpty());
        DvrStatusActivity board = menu(2, R.id.linlaToolMenu, 3, DvrStatusActivity.class).get();
        ListView rows = (ListView) board.findViewById(R.id.DvrStatusListView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The board shows a single noDevice row in place of devices.
        TestApp.waitFor("empty row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        assertEquals(board.getString(R.string.noDevice), ((TextView) rows.getChildAt(0).findViewById(R.id.dvrstatus_text)).getText());
        assertEquals(board.getString(R.string.deviceNotAssigned),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessageFM)).getText().toString());
        confirm();
        // Confirming the deviceNotAssigned dialog closes the board.
        assertTrue(board.isFinishing());
    }

    @Test
    public void dvrLoginRefusedLeavesNoDvrOnTheMap() throws Exception {
        list = TestApp.signIn("demo", "eve", "eve123", VehicleListView.class);
        // The refused login is logged as "demo_GPS 3".
        TestApp.waitFor("DVR login refused", () -> DvrServer.logins().contains("demo_GPS 3"));
        // The refusal leaves the session id empty and the DVR list empty.
        assertEquals("", JWorker.SSID);
        assertTrue(JWorker.DVR.isEmpty());
        ListView rows = (ListView) list.findViewById(R.id.lvRTVehicle);
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        RealTimeTrackingActivity map = TestApp.next(list, RealTimeTrackingActivity.class).get();
        // The map hides both the live view and capture buttons when there is no DVR.
        TestApp.waitFor("map drawn", () -> map.findViewById(R.id.btnDvrView).getVisibility() == View.GONE);
        assertEquals(View.GONE, map.findViewById(R.id.btnCapDvr).getVisibility());
    }
}
