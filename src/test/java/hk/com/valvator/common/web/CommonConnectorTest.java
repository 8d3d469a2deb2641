/*
 * Tests that CommonConnector posts a named action, with its own parameters and any extra
 * parameters, to the server URL it stores, and reads the JSON answer. The requests go to the
 * Gateway, which the test expects to echo the action and parameters and to keep each submission
 * for inspection. A second test checks that a connector on a named preferences file keeps its own
 * URL.
 */
package hk.com.valvator.common.web;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.gateway.Data;
import stub.gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class CommonConnectorTest {
    @Test
    public void postsPackageToStoredServerAndReadsJson() throws Exception {
        Gateway.start();
        Gateway.reset();
        CommonConnector connector = new CommonConnector(RuntimeEnvironment.getApplication());
        connector.setServerUrl(Gateway.CONNECTOR_URL);
        // Extra parameters are expected on every later request, as the second submission shows.
        connector.addExtraParameters(new SubmitParameter("CompanyId", "demo"));
        // GregorianCalendar counts months from zero, so the 2 is the third month, written 03 in
        // the expected yyyy/MM/dd HH:mm:ss text.
        GregorianCalendar at = new GregorianCalendar(2024, 2, 5, 14, 7, 9);

        JSONObject answer = connector.requestForObject("CheckIn",
                Arrays.asList(new SubmitParameter("At", at.getTime())), new SubmitParameter("Mileage", 1288));
        assertEquals(CommonConnector.REQUEST_RESULT_SUCCESS, answer.getInt(CommonConnector.VALUE_NAME_SUCCESS));
        assertEquals("CheckIn", answer.getString("Action"));
        assertEquals("2024/03/05 14:07:09", answer.getJSONObject("Parameters").getString("At"));

        SubmitPackage fix = connector.createSubmitPackage("Track");
        Location location = new Location("gps");
        location.setTime(at.getTimeInMillis());
        location.setLatitude(22.3);
        fix.addLocationParameter(location);
        // The reply is only parsed, to check that it is JSON.
        new JSONObject(connector.requestForString(fix, false));
        // Index 1 is the Track package, the second post since reset; the CheckIn post is index 0.
        Map<String, String> posted = Data.submissions().get(1);
        assertEquals("demo", posted.get("CompanyId"));
        assertEquals("Track", posted.get("__action"));
        assertEquals("2024/03/05 14:07:09", posted.get("FixTime"));
        // addLocationParameter is expected to send the location time as FixTime and a Source of
        // "1".
        assertEquals("1", posted.get("Source"));
    }

    @Test
    public void aNamedPreferenceFileStaysWithItsConnector() {
        CommonConnector named = new CommonConnector(RuntimeEnvironment.getApplication(), "fleet");
        named.setServerUrl(Gateway.CONNECTOR_URL);
        // Creating a default connector afterwards must not change the URL kept in the "fleet"
        // preferences.
        new CommonConnector(RuntimeEnvironment.getApplication());
        assertEquals(Gateway.CONNECTOR_URL, named.getServerUrl());
    }
}
