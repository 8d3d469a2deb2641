package hk.com.valvator.gpshongkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hk.com.valvator.gpshongkong.View.GeneralService;
import hk.com.valvator.gpshongkong.View.LoginView;
import hk.com.valvator.gpshongkong.View.Main;
import stub.gateway.Gateway;

/** Drives the app as a user would: Main, LoginView, sign-in, on the stand-in gateway. */
public final class TestApp {
    /** The GeneralService instance that prepare() made bindable. */
    public static GeneralService service;
    private static int startsRun;

    private TestApp() {}

    /** Runs the main looper until the condition holds (the app's worker threads post to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As waitFor, and meanwhile runs GeneralService's onStartCommand for each start the app asks for (the system would). */
    public static void waitForService(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            for (; startsRun < started.size(); startsRun++) {
                if (started.get(startsRun).getComponent().getClassName().equals(GeneralService.class.getName())) {
                    service.onStartCommand(started.get(startsRun), 0, startsRun + 1);
                }
            }
            return condition.getAsBoolean();
        });
    }

    /** Runs the action, then waits for the threads it started and handles what they posted. */
    public static void settle(Runnable action) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && !t.isDaemon()) t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view with the given id in each row the list shows. */
    public static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The gateway from its data file, the permissions granted and the service bindable. */
    public static Application prepare() throws Exception {
        Gateway.start();
        Gateway.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.INTERNET);
        service = Robolectric.setupService(GeneralService.class);
        startsRun = shadowOf(app).getAllStartedServices().size();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GeneralService.class), service.onBind(new Intent(app, GeneralService.class)));
        return app;
    }

    /** Main started as the launcher would, then the LoginView it hands over to. */
    public static LoginView startLogin() throws Exception {
        prepare();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LoginView.class, next).setup().get();
    }

    public static void fill(Activity a, String company, String user, String password) {
        ((EditText) a.findViewById(R.id.CtlCompID)).setText(company);
        ((EditText) a.findViewById(R.id.CtlUserID)).setText(user);
        ((EditText) a.findViewById(R.id.CtlPassword)).setText(password);
    }

    /** Waits for the activity to start the given screen, then starts it and returns its controller. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup();
    }

    /** Signs in on LoginView and returns the screen it opens. */
    public static <T extends Activity> T signIn(String company, String user, String password, Class<T> screen)
            throws Exception {
        LoginView login = startLogin();
        fill(login, company, user, password);
        login.findViewById(R.id.btnSignIn).performClick();
        T opened = next(login, screen).get();
        assertNotNull(opened);
        return opened;
    }
}
