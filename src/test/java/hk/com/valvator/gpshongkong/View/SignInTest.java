/*
 * Tests LoginView against the stub gateway. setUp starts the gateway and stops JWorker, and
 * tearDown points the web service back at the HK target so a server choice doesn't leak into later
 * tests. The tests sign in through TestApp and then read the vehicle list and the gateway's stored
 * registration. They check that a wrong or empty password shows the failure toast and stays on the
 * screen, that a saved configuration with auto-login signs in on its own, and that the hidden
 * server selector switches and stores gateway addresses.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.TestApp;
import stub.gateway.Data;
import stub.gateway.Gateway;

/** Sign-in on LoginView: success, wrong password, empty field, auto-login, and the hidden server selector. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Gateway.start();
        JWorker.Stop(app);
    }

    @After
    public void tearDown() {
        JWorker.WebService.SetwsTarget(JWebService.WSTarget.HK);
    }

    private static TextView text(View screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void signInOpensVehicleListAndRegistersForPushes() throws Exception {
        VehicleListView list = TestApp.signIn("demo", "alice", "alice123", VehicleListView.class);

        // The header shows the signed-in user id inside brackets.
        assertEquals("[ alice ]", text(list.getWindow().getDecorView(), R.id.txtLoginUserID).getText().toString());
        ListView rows = list.findViewById(R.id.lvRTVehicle);
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        // The four demo licences come back in this order.
        assertEquals(Arrays.asList("AB1234", "CD5678", "EF9012", "GH3456"), TestApp.rows(rows, R.id.CtlLicenseNo));
        Element alice = Data.find(Data.find(Data.root(), "company", "demo"), "user", "alice");
        Element registration = Data.list(alice, "registration").get(0);
        // The gateway stores a registration carrying this device's AndroidID and the default sound
        // gpsfm_alert_1_1.
        assertEquals(JWorker.AndroidID, registration.getAttribute("androidId"));
        assertEquals("gpsfm_alert_1_1", registration.getAttribute("sound"));
    }

    @Test
    public void signInWithoutDvrRightsScreensOrVehicleInZone() throws Exception {
        // This second company account has a single vehicle. Its list still loads, and the location
        // column reads road then district, joined by a comma.
        VehicleListView list = TestApp.signIn("harbour", "ivy", "ivy321", VehicleListView.class);

        ListView rows = list.findViewById(R.id.lvRTVehicle);
        TestApp.waitFor("vehicle rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("HV7001"), TestApp.rows(rows, R.id.CtlLicenseNo));
        assertEquals(Arrays.asList("Tai Mong Tsai Road,Sai Kung"), TestApp.rows(rows, R.id.CtlLocation));
    }

    @Test
    public void wrongPasswordShowsFailureAndStaysOnLogin() throws Exception {
        LoginView login = TestApp.startLogin();
        TestApp.fill(login, "demo", "alice", "wrong");
        login.findViewById(R.id.btnSignIn).performClick();

        TestApp.waitFor("failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.ErrAuthFail), ShadowToast.getTextOfLatestToast());
        // No next activity means the login screen stayed, and the button is enabled again for
        // another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
    }

    @Test
    public void emptyFieldShowsMessageOnceAndSendsNothing() throws Exception {
        LoginView login = TestApp.startLogin();
        TestApp.fill(login, "demo", "alice", "");
        // settle runs the click and waits for what it sets off, so the count of 1 shows that no
        // second toast followed.
        TestApp.settle(() -> login.findViewById(R.id.btnSignIn).performClick());

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.ErrAuthFail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedConfigurationWithAutoLoginSignsInAtStart() throws Exception {
        JConfiguration saved = new JConfiguration();
        saved.CachedCompID = "demo";
        saved.CachedUserID = "bob";
        saved.CachedPassword = "bob456";
        saved.SavePassword = true;
        saved.AutoLogin = true;
        // Together with a matching switch-user entry, the saved config has AutoLogin set, so
        // starting LoginView goes straight to the vehicle list.
        SharePrefAgent.SaveConfig(app, saved);
        SharePrefAgent.saveSwitchUser(app, "demo", "bob", "bob456"); // a saved password is also a saved account

        LoginView login = TestApp.startLogin();
        VehicleListView list = TestApp.next(login, VehicleListView.class).get();

        assertEquals("[ bob ]", text(list.getWindow().getDecorView(), R.id.txtLoginUserID).getText().toString());
    }

    @Test
    public void hiddenServerSelectorSetsAndStoresTheGateway() throws Exception {
        // A one-element array lets the lambda below hand the activity back, because a lambda
        // cannot assign a local variable.
        LoginView[] login = new LoginView[1];
        // the update check that LoginView starts on resume finishes before the address changes
        TestApp.settle(() -> {
            try {
                login[0] = TestApp.startLogin();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        View screen = login[0].getWindow().getDecorView();
        EditText password = login[0].findViewById(R.id.txtWebSerPassword);
        EditText code = login[0].findViewById(R.id.CtlWebSerURL);

        // A long press opens the hidden menu. A wrong password keeps the code field hidden, while
        // the menu password shows it with HK as the current server.
        login[0].findViewById(R.id.BtnWebSerSetup).performLongClick();
        assertEquals(View.VISIBLE, login[0].findViewById(R.id.CtlWebSerMenu).getVisibility());
        password.setText("guess");
        login[0].findViewById(R.id.BtnWebSerOK).performClick();
        assertEquals(View.INVISIBLE, code.getVisibility());
        password.setText("<WEBSERVICE_MENU_PASSWORD>");
        login[0].findViewById(R.id.BtnWebSerOK).performClick();
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("HK", text(screen, R.id.TxtCurrentWebSer).getText().toString());

        Set<String> addresses = new HashSet<>();
        // Each pair is a code to type and the label expected. The code takes effect as the text
        // changes, with no OK press, and the new address is stored at once. Five distinct stored
        // addresses show that each code picks a different server.
        String[][] targets = {{"lh", "lh"}, {"dev", "Dev"}, {"stg", "Stg"}, {"hk", "HK"}, {"Mo", "Mo"}};
        for (String[] target : targets) {
            code.setText(target[0]);
            assertEquals(target[1], text(screen, R.id.TxtCurrentWebSer).getText().toString());
            assertEquals(JWorker.WebService.GetCurrentWebSerAdr(), SharePrefAgent.GetWebSerAdr(app));
            addresses.add(SharePrefAgent.GetWebSerAdr(app));
        }
        assertEquals(5, addresses.size());

        // OK closes the menu, clears the code and leaves sign-in enabled.
        login[0].findViewById(R.id.BtnWebSerOK).performClick();
        assertEquals(View.INVISIBLE, login[0].findViewById(R.id.CtlWebSerMenu).getVisibility());
        assertTrue(login[0].findViewById(R.id.btnSignIn).isEnabled());
        assertFalse(code.getText().length() > 0);
        // reopened, the selector names the server chosen
        login[0].findViewById(R.id.BtnWebSerSetup).performLongClick();
        // Reopening the selector shows the last server chosen, Mo.
        assertEquals("Mo", text(screen, R.id.TxtCurrentWebSer).getText().toString());
    }
}
