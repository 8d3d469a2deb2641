/*
 * Checks that JSAXHandler turns the leaf elements of a web service reply into JSON string fields
 * keyed by element name, with entities decoded and the whitespace between tags left out.
 */
package hk.com.valvator.common.web;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// Robolectric because JSAXHandler logs through android.util.Log, which is native in android-all
@RunWith(RobolectricTestRunner.class)
public class JSAXHandlerTest {
    @Test
    public void valuesKeepEntitiesAndIgnoreTheSpaceBetweenTags() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        JSAXHandler handler = new JSAXHandler();
        reader.setContentHandler(handler);
        // The newlines and spaces around Name and Count must not end up in either value. "&amp;",
        // "&lt;" and "&gt;" must come back as &, < and >, and Count is read as the string "3", not
        // a number.
        reader.parse(new InputSource(new StringReader("<AlertDataCountByUserResponse><AlertDataCountByUserResult>\n"
                + "  <Name>Tom &amp; Jerry &lt;HK&gt;</Name>\n  <Count>3</Count>\n"
                + "</AlertDataCountByUserResult></AlertDataCountByUserResponse>")));

        JSONObject result = handler.GetResult();
        assertEquals("Tom & Jerry <HK>", result.getString("Name"));
        assertEquals("3", result.getString("Count"));
    }
}
