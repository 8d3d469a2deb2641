/*
 * Exercises account switching under Robolectric. Each test starts with the worker stopped and bob
 * saved as a switch user, so every screen has one known saved account before any sign-in.
 * signInSaved signs in as alice with Save Password checked, which adds her as a second account,
 * and listed reads the names a dialog's list adapter holds. Tests drive the login spinner, the
 * switch-user button and the exit dialog. They then check the fields, the dialog lists, whether
 * the screen is finishing and JWorker's static flags, which tearDown resets so a quit or switch
 * cannot carry into the next test.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;

/** Saved accounts on LoginView, and the navigation bar's switch-user list, Log Off and Exit. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUserTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // JWorker is used through static members, so it is stopped first to keep a previous test's
        // worker from touching this test's preferences and screens.
        JWorker.Stop(app);
        // With only bob saved, the login picker holds 2 entries and bob is at position 1, as
        // savedAccountPickerFillsTheFields asserts.
        SharePrefAgent.saveSwitchUser(app, "demo", "bob", "bob456");
    }

    @After
    public void tearDown() {
        // Both flags are static and are set by the exit and switch flows, so without this reset a
        // later test would start as if the app were quitting or switching.
        JWorker.bIsDirectQuit = false;
        JWorker.bIsSwitchUserFromMap = false;
    }

    /** The accounts a dialog's list shows. */
    private static List<String> listed(Dialog dialog) {
        ListView users = dialog.findViewById(R.id.lstSwitchUserList);
        List<String> names = new ArrayList<>();
        // Each entry is the item's toString, which shows accounts as user@company, for example
        // "bob@demo".
        for (int i = 0; i < users.getAdapter().getCount(); i++) names.add(users.getAdapter().getItem(i).toString());
        return names;
    }

    /** Signs in as alice with her password saved, and returns the list screen. */
    private ActivityController<VehicleListView> signInSaved(LoginView login) {
        TestApp.fill(login, "demo", "alice", "alice123");
        ((CheckBox) login.findViewById(R.id.CtlSavePassword)).setChecked(true);
        login.findViewById(R.id.btnSignIn).performClick();
        // Returns the controller rather than the activity so a test can drive its lifecycle, as
        // the switch test does with pause, stop and destroy.
        return TestApp.next(login, VehicleListView.class);
    }

    @Test
    public void savedAccountPickerFillsTheFields() throws Exception {
        LoginView login = TestApp.startLogin();
        Spinner picker = login.findViewById(R.id.sprSwitchUser);
        assertEquals(2, picker.getAdapter().getCount());

        picker.setSelection(1);
        // A Spinner reports a selection through a posted callback, so the main looper is idled
        // before the fields are read.
        ShadowLooper.idleMainLooper();

        assertEquals("demo", ((EditText) login.findViewById(R.id.CtlCompID)).getText().toString());
        assertEquals("bob", ((EditText) login.findViewById(R.id.CtlUserID)).getText().toString());
        assertEquals("bob456", ((EditText) login.findViewById(R.id.CtlPassword)).getText().toString());
        // Picking an account with a saved password also ticks Save Password, so signing in again
        // keeps it stored.
        assertTrue(((CheckBox) login.findViewById(R.id.CtlSavePassword)).isChecked());
    }

    @Test
    public void savedPasswordMayHoldSlashesAndColons() throws Exception {
        // carl becomes the third saved account, after the picker's first entry and bob, hence the
        // count of 3 and position 2.
        SharePrefAgent.saveSwitchUser(app, "demo", "carl", "c/a:rl");
        LoginView login = TestApp.startLogin();
        Spinner picker = login.findViewById(R.id.sprSwitchUser);
        assertEquals(3, picker.getAdapter().getCount());
        picker.setSelection(2);
        ShadowLooper.idleMainLooper();

        assertEquals("carl", ((EditText) login.findViewById(R.id.CtlUserID)).getText().toString());
        assertEquals("c/a:rl", ((EditText) login.findViewById(R.id.CtlPassword)).getText().toString());
    }

    @Test
    public void switchUserListSignsInAsTheChosenAccount() throws Exception {
        LoginView login = TestApp.startLogin();
        ActivityController<VehicleListView> list = signInSaved(login);

        list.get().findViewById(R.id.btnSwitchUser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // bob, saved in setUp, comes before alice, saved by the sign-in.
        assertEquals(Arrays.asList("bob@demo", "alice@demo"), listed(dialog));
        ListView users = dialog.findViewById(R.id.lstSwitchUserList);
        // performItemClick needs the row view, so row 0 (bob) is built from the adapter and
        // clicked.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertTrue(list.get().isFinishing());

        // the app closed; started again, it signs in as the chosen account
        list.pause().stop().destroy();
        VehicleListView bob = TestApp.next(TestApp.startLogin(), VehicleListView.class).get();
        // The header shows the signed-in user id in brackets, so "[ bob ]" proves the switch took
        // effect.
        assertEquals("[ bob ]", ((TextView) bob.findViewById(R.id.txtLoginUserID)).getText().toString());
    }

    @Test
    public void exitDialogLogsOffToTheAccountListOrClosesTheApp() throws Exception {
        ActivityController<VehicleListView> list = signInSaved(TestApp.startLogin());

        list.get().findViewById(R.id.btnExit).performClick();
        // ThreeButtonN logs off and opens the switch-user list with both saved accounts instead of
        // closing the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ThreeButtonN).performClick();
        assertEquals(Arrays.asList("bob@demo", "alice@demo"), listed(ShadowDialog.getLatestDialog()));

        list.get().findViewById(R.id.btnExit).performClick();
        // ThreeButtonT exits: the screen finishes, the direct-quit flag is set and the login id is
        // cleared to "".
        ShadowDialog.getLatestDialog().findViewById(R.id.ThreeButtonT).performClick();
        assertTrue(list.get().isFinishing());
        assertTrue(JWorker.bIsDirectQuit);
        assertEquals("", JWorker.LoginID);
    }
}
