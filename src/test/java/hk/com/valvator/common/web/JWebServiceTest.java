/*
 * Checks sign-in through JWebService on the HK target against the Gateway: a known user gets a
 * non-empty session that the service also keeps, and a wrong password gives an empty string
 * instead of an exception.
 */
package hk.com.valvator.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.gateway.Gateway;

// Robolectric because JWebService logs through android.util.Log, which is native in android-all
@RunWith(RobolectricTestRunner.class)
public class JWebServiceTest {
    /**
     * Runs before each test, so every sign-in starts against a started and reset Gateway.
     */
    @Before
    public void startGateway() throws Exception {
        Gateway.start();
        Gateway.reset();
    }

    @Test
    public void authenticateGivesSessionForKnownUser() throws Exception {
        JWebService ws = new JWebService();
        ws.SetwsTarget(JWebService.WSTarget.HK);
        String sessionId = ws.Authenticate("alice@demo", "alice123");
        assertFalse(sessionId.isEmpty());
        // The returned id must match the one getSessionID reports afterwards.
        assertEquals(sessionId, ws.getSessionID());
    }

    @Test
    public void authenticateRefusesWrongPassword() throws Exception {
        JWebService ws = new JWebService();
        ws.SetwsTarget(JWebService.WSTarget.HK);
        assertEquals("", ws.Authenticate("alice@demo", "wrong"));
    }
}
