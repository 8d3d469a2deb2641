/*
 * Builds SOAP 1.1 requests for a fleet-tracking gateway, posts them over HTTP and turns each XML
 * reply into a JSONObject through a SAX handler. Every public wrapper packs its arguments into a
 * name-to-value map, usually with the current SessionID, and passes it to Request or RequestAdmin.
 * Those two write the envelope, pick timeouts, send the POST and parse the reply. The endpoint URL
 * and body namespace are static fields, so constructors and setters on any instance retarget all
 * instances at once. A session is normally opened first with Authenticate, which stores the
 * returned token in SessionID; without a token, Request sends only a fixed list of calls and
 * returns null for the rest.
 */
package hk.com.valvator.common.web;

import android.util.Log;

import hk.com.valvator.common.CUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds the session token per instance, while the endpoint URL and namespace are class-wide and
 * shared by every instance.
 */
public class JWebService {
	/**
	 * Timeout selector passed by the three-argument Request overload. It starts at 0 and is not
	 * assigned anywhere else in this class, so those calls get the 60-second timeouts.
	 */
	private short timeout = 0;
	private final short Socket_ShortTimeout = 100;
	private final short Socket_LongTimeout = 200; 
	
	/**
	 * The prefix and the path suffix are wrapped around a bare host name by
	 * SetCurrentWebSerwithPrefix.
	 */
	private static final String URLPreFix = "http://";
	private static final String URLPostFix = "/gps.macau.gateway/desktopwidget.asmx";
	private static String WebServiceURL_lh = "http://192.168.8.15/Projects/AppGateway/DesktopWidget.asmx";
	public static final String NAMESPACE_GPSHK = "http://hk.fleet-maps.example/";
	public static final String NAMESPACE_GPSFM = "http://fm.fleet-maps.example/";
	public static final String NAMESPACE_GPSMO = "http://mo.fleet-maps.example/";
	public static final String NAMESPACE_GEOTRAC = "http://www.fleet-tracker.example/";
	private static String WebServiceURL_Dev = "http://203.0.113.10/Gateway/DesktopWidget.asmx";
	private static String WebServiceURL_Stg = "http://gateway-hk.example:6745/Desktopwidget.asmx";
	private static String WebServiceURL_HK = "http://gateway-hk.example:8745/Desktopwidget.asmx";
	private static String WebServiceURL_Mo = "http://gateway-mo.example:8645/Desktopwidget.asmx";
	/**
	 * Endpoint that every Request posts to, starting at the HK preset. It is static, so a change
	 * through any instance or constructor applies to all instances.
	 */
	public static String WEBSERVICE_URL = WebServiceURL_HK;
	private static String URL_hk = "gateway-hk.example";
	private static String URL_mo = "gateway-mo.example";
	/**
	 * Host name kept only for GetCurrentURL and SetCurrentURL; no request in this class reads it.
	 */
	private static String URL = URL_hk;
	/**
	 * Written as the xmlns of the method element in Request bodies, and used by the wrappers as
	 * the start of the soapaction header. It is static like WEBSERVICE_URL, so the last
	 * constructor or setter to run decides it for everyone.
	 */
	public static String WEBSERVICE_NAMESPACE = NAMESPACE_GEOTRAC;
	/**
	 * Timeouts are in milliseconds, as HttpConnectionParams expects. 60000 is one minute for
	 * connecting and one minute of silence while reading; the SHORT pair below gives six seconds.
	 */
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int HTTP_TIMEOUT = 60000;  
	private static final int SOCKET_TIMEOUT_LONG = 60000;
	private static final int HTTP_TIMEOUT_LONG = 60000; 
	private static final int SOCKET_TIMEOUT_SHORT = 6000;
	private static final int HTTP_TIMEOUT_SHORT = 6000;
	
	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String SOAP_XSD = "http://www.w3.org/2001/XMLSchema";
	
	private static final String SOAP_REQ_METHOD = "POST";
	private static final String SOAP_REQ_CONTENTTYPE = "text/xml; charset=utf-8";
	private static final String SOAP_REQ_CONTENTTYPE2 = "application/json; charset=utf-8";
	private static final String SOAP_STRINGENTITY_CHARSET = "UTF-8";
	
	/**
	 * Session token returned by Authenticate. An empty string means no session, and Request uses
	 * that to block most calls. The field is public, so callers may also set it directly.
	 */
	public String SessionID = "";
	/**
	 * When a Request timeout argument equals this value, the six-second pair is chosen; GetUserCfg
	 * passes it as (short)100.
	 */
	private static final int SOAP_REQ_TIMEOUT = 100;
	private static final int SOAP_REQ_TIMEOUT_LONG = 300;

	/**
	 * Selects a preset endpoint in SetwsTarget. Devdls and lhdls have no case there and fall
	 * through to the lh URL.
	 */
	public enum WSTarget
	{
		Dev,Stg,HK,lh,Devdls,lhdls,Mo	
	}
	
	/**
	 * Resets the session and sets the shared namespace; WEBSERVICE_URL keeps whatever value it
	 * already had from earlier instances.
	 */
	public JWebService(String namespace)
	{
		SessionID = "";
		WEBSERVICE_NAMESPACE = namespace;
	}
	/**
	 * Also replaces the shared endpoint URL, which affects every other instance as well.
	 */
	public JWebService(String namespace,String url)
	{
		SessionID = "";
		WEBSERVICE_NAMESPACE = namespace;
	WEBSERVICE_URL = url;
	}
	/**
	 * Delegates with the GEOTRAC namespace, which is also the initial value of the static field.
	 */
	public JWebService()
	{
		this(NAMESPACE_GEOTRAC);
	}
	
	/**
	 * Maps the enum to one of the preset URLs and leaves the namespace unchanged.
	 */
	public void SetwsTarget(WSTarget wsurl){
		switch (wsurl)
		{	
			case Dev:
				WEBSERVICE_URL = WebServiceURL_Dev; break;
			case Stg:
				WEBSERVICE_URL = WebServiceURL_Stg; break;
			case HK:
				WEBSERVICE_URL = WebServiceURL_HK; break;
			case Mo:
				WEBSERVICE_URL = WebServiceURL_Mo; break;
			case lh:
				WEBSERVICE_URL = WebServiceURL_lh; break;
			default:
				WEBSERVICE_URL = WebServiceURL_lh; break; 
		}
	}
	/**
	 * Uses the same URL mapping as the one-argument form, then stores the second argument as the
	 * shared namespace, not as a URL.
	 */
	public void SetwsTarget(WSTarget wsurl,String url){
		switch (wsurl)
		{	
			case Dev:
				WEBSERVICE_URL = WebServiceURL_Dev; break;
			case Stg:
				WEBSERVICE_URL = WebServiceURL_Stg; break;
			case HK:
				WEBSERVICE_URL = WebServiceURL_HK; break;
			case Mo:
				WEBSERVICE_URL = WebServiceURL_Mo; break;
			case lh:
				WEBSERVICE_URL = WebServiceURL_lh; break;
			default:
				WEBSERVICE_URL = WebServiceURL_lh; break; 
		}
	WEBSERVICE_NAMESPACE = url;
	}
	/**
	 * Reverse lookup by string equality. Any URL that is not equal to the Dev, Stg, HK or Mo
	 * preset reports lh, including one set through SetCurrentWebSerAdr or
	 * SetCurrentWebSerwithPrefix.
	 */
	public WSTarget GetwsTarget(){
		
		if (WEBSERVICE_URL.equals(WebServiceURL_Dev))
			return WSTarget.Dev;
		if (WEBSERVICE_URL.equals(WebServiceURL_Stg))
			return WSTarget.Stg;
		if (WEBSERVICE_URL.equals(WebServiceURL_HK))
			return WSTarget.HK;
		if (WEBSERVICE_URL.equals(WebServiceURL_Mo))
			return WSTarget.Mo;
		return WSTarget.lh;
		
	}
	/**
	 * Replaces the shared endpoint with any string; nothing checks it until the next HttpPost is
	 * built from it.
	 */
	public void SetCurrentWebSerAdr(String szNewAdr){
		WEBSERVICE_URL = szNewAdr ;
	}
	public String GetCurrentWebSerAdr(){
		return WEBSERVICE_URL;
	}
	/**
	 * Builds the endpoint as the scheme prefix, then the given host with an optional port, then
	 * the fixed service path. szURL therefore must not carry a scheme or a path of its own.
	 */
	public void SetCurrentWebSerwithPrefix(String szURL){
		WEBSERVICE_URL = URLPreFix + szURL + URLPostFix;
	}
	public void SetCurrentURL(String szNewURL){
		URL = szNewURL;
	}
	public String GetCurrentURL(){
		return URL;
	}
	
	/**
	 * Replaces the session token. Setting "" makes Request refuse every call that is not on its
	 * allow list.
	 */
	public void setSessionID(String newSessionID)
	{
		SessionID = newSessionID;
	}
	public String getSessionID()
	{
		return SessionID;
	}
	
	/**
	 * Passes the instance timeout field, which stays 0, so these calls get the 60-second connect
	 * and read timeouts.
	 */
	private JSONObject Request(String szSOAPAction, String szFunction, Map<String, Object> oParamList) throws Exception
	{
		return Request(szSOAPAction, szFunction, oParamList,timeout);
	}
	/**
	 * Posts one SOAP call to WEBSERVICE_URL and returns what the SAX handler collected, or null
	 * when the session gate fails. Non-200 replies, network errors and parse errors are logged and
	 * rethrown to the caller.
	 */
	private JSONObject Request(String szSOAPAction, String szFunction, Map<String, Object> oParamList,short timeout) throws Exception
	{
		// Stays null when the gate below fails, so callers get null without any network traffic.
		JSONObject oResult = null;
		// Without a session only these calls are sent; all others return null
		if (!SessionID.equals("") || szFunction.equals("Authenticate") || szFunction.equals("Authenticate_Maintain") ||
			szFunction.equals("GetUserList") || szFunction.equals("GetAppVersion") || szFunction.equals("GetAppVersionContent") || szFunction.equals("UploadFile") ||
			szFunction.equals("GetVehicleThumbnailImage") ||
			szFunction.equals("GetCompanyMessage") || szFunction.equals("GetJobDetail") || szFunction.equals("GetJobHeader") || szFunction.equals("SetJobDetail") ||
			szFunction.equals("CreateTroubleTicket") || szFunction.equals("UpdateTroubleTicket") ||
			szFunction.equals("GetTroubleTicket") || 
			szFunction.equals("GetTroubleTicketSelections") ||
			szFunction.equals("GetVehicleSearch") ||
			szFunction.equals("GetCompanyList_Maintain"))
		{
			CUtil.logd("JWebService", "Request");
			HttpClient oHttpClient = null;
			try 
			{
				HttpParams oHttpParams = new BasicHttpParams();
				// A timeout of 0 maps to 60 s, 100 to 6 s and 200 to 60 s. Any other value sets
				// neither timeout and leaves the defaults of the new HttpParams.
				if (timeout == 0) {
					HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT);
					HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT);
				}
				else {
					if(timeout == SOAP_REQ_TIMEOUT) {
						HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT_SHORT);
						HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT_SHORT);
					}
					if(timeout == Socket_LongTimeout) {
						HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT_LONG);
						HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT_LONG);
					}
				}
				// A fresh client is built for each call, and the finally block shuts its
				// connection manager down, so no connection is reused between calls.
				oHttpClient = new DefaultHttpClient(oHttpParams);
				HttpPost oHttpPost = new HttpPost(WEBSERVICE_URL);
				// The soapaction header carries whatever string the caller built, normally the
				// namespace followed by the method name.
				oHttpPost.setHeader("soapaction", szSOAPAction);
				oHttpPost.setHeader("Content-Type", SOAP_REQ_CONTENTTYPE);
				// Collects the parsed reply. Its result is read even when no body was parsed.
				JSAXHandler oSAXHandler = new JSAXHandler();
				StringBuffer szSOAP = new StringBuffer();
				szSOAP.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				szSOAP.append("<soap:Envelope xmlns:xsi=\"" + SOAP_XSI + "\" xmlns:xsd=\"" + SOAP_XSD + "\" xmlns:soap=\"" + SOAP_ENVELOPE + "\"><soap:Body>");
				// The method element carries the namespace as its default xmlns, so the parameter
				// elements inside it inherit that namespace.
				szSOAP.append("<" + szFunction + " xmlns=\"" + WEBSERVICE_NAMESPACE + "\">");
				// HashMap iteration order is unspecified, so parameter elements may appear in any
				// order. A null map gives an empty method element, which is what Connect sends.
				if (oParamList != null)
					for (String szKey : oParamList.keySet())
					{
						// Only values are escaped. Keys are written unchanged as element names, so
						// each key must already be a valid XML name. A value such as a<b goes out
						// as a&lt;b.
						szSOAP.append("<" + szKey + ">" + escapeXmlText(oParamList.get(szKey)) + "</" + szKey + ">");
					}
				szSOAP.append("</" + szFunction + ">");
				szSOAP.append("</soap:Body></soap:Envelope>");
				// Encoded as UTF-8 to match the charset declared in the Content-Type header and in
				// the XML prolog.
				HttpEntity oSendHttpEntity = new StringEntity(szSOAP.toString(), SOAP_STRINGENTITY_CHARSET);
				oHttpPost.setEntity(oSendHttpEntity);
				HttpResponse oHttpResponse = oHttpClient.execute(oHttpPost);
				CUtil.logd(szSOAPAction + ": " + oHttpResponse.getStatusLine().getStatusCode());
				// Any status other than 200 becomes an Exception whose message is the reason
				// phrase, including a SOAP fault returned with an error status.
				if (oHttpResponse.getStatusLine().getStatusCode() != 200) {
					throw new Exception(oHttpResponse.getStatusLine().getReasonPhrase());
				}
				HttpEntity oRecvHttpEntity = oHttpResponse.getEntity();
				if (oRecvHttpEntity != null)
				{   
					byte[] bs = new byte[(int) Math.max(oRecvHttpEntity.getContentLength(), 0)];
					// The body is parsed only when the entity is streamed; otherwise the handler
					// receives no events and the result comes from its initial state.
					if (oRecvHttpEntity.isStreaming())
						try
						{
							SAXParserFactory oSAXFactory = SAXParserFactory.newInstance();
							// Namespace awareness lets the handler receive local names separately
							// from the soap: prefixes.
							oSAXFactory.setNamespaceAware(true);
							SAXParser oSAXParser = oSAXFactory.newSAXParser();
							XMLReader oXMLReader = oSAXParser.getXMLReader();
							// Keep the parser from resolving external entities
							try
							{
								oXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								oXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (Exception ignored)
							{
							}
							// The handler must be set before parse. Parsing blocks until the body
							// ends or the socket read timeout expires.
							oXMLReader.setContentHandler(oSAXHandler);
							oXMLReader.parse(new InputSource(oRecvHttpEntity.getContent()));
						}
						catch (Exception ex)
						{
							throw ex;
						}
				}
				// Whatever the handler built is returned to the wrapper.
				oResult = oSAXHandler.GetResult();
			} 
			catch (Exception ex)
			{
				// Only the message is logged before the rethrow, so callers still receive the
				// original exception.
				CUtil.logv(ex.getMessage());
				throw ex;
			}
			finally
			{
				// Runs on success and on failure. The client is null only when an exception came
				// before it was created.
				if (oHttpClient != null)
					oHttpClient.getConnectionManager().shutdown();
			}
		}
		return oResult;
	}
	//Request Admin
	private JSONObject RequestAdmin(String szSOAPAction,String szFunction,Map<String, Object> oParamList,int timeout) throws Exception
	{
		// Applies the same session gate, timeout table, envelope and parsing as Request. It
		// differs in posting to a fixed administrative endpoint instead of WEBSERVICE_URL, and it
		// takes the timeout as an int.
		JSONObject oResult = null;
		// These locals shadow the static fields, so SetwsTarget, SetCurrentWebSerAdr and the
		// constructors do not change where admin calls go.
		String WEBSERVICE_URL="http://gateway-hk.example:8745/Sysadmindesktopwidget.asmx";;
		// The body always uses the GEOTRAC namespace, while the soapaction header still comes from
		// the caller's use of the static WEBSERVICE_NAMESPACE, so the two can differ.
		String WEBSERVICE_NAMESPACE = NAMESPACE_GEOTRAC;
		// Without a session only these calls are sent; all others return null
		if (!SessionID.equals("") || szFunction.equals("Authenticate") || szFunction.equals("Authenticate_Maintain") ||
			szFunction.equals("GetUserList") || szFunction.equals("GetAppVersion") || szFunction.equals("GetAppVersionContent") || szFunction.equals("UploadFile") ||
			szFunction.equals("GetVehicleThumbnailImage") ||
			szFunction.equals("GetCompanyMessage") || szFunction.equals("GetJobDetail") || szFunction.equals("GetJobHeader") || szFunction.equals("SetJobDetail") ||
			szFunction.equals("CreateTroubleTicket") || szFunction.equals("UpdateTroubleTicket") ||
			szFunction.equals("GetTroubleTicket") || 
			szFunction.equals("GetTroubleTicketSelections") ||
			szFunction.equals("GetVehicleSearch") ||
			szFunction.equals("GetCompanyList_Maintain"))
		{
			CUtil.logd("JWebService", "Request");
			HttpClient oHttpClient = null;
			try 
			{
				HttpParams oHttpParams = new BasicHttpParams();
				// Every caller in this class passes 0, which gives the 60-second pair.
				if (timeout == 0) {
					HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT);
					HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT);
				}
				else {
					if(timeout == SOAP_REQ_TIMEOUT) {
						HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT_SHORT);
						HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT_SHORT);
					}
					if(timeout == Socket_LongTimeout) {
						HttpConnectionParams.setConnectionTimeout(oHttpParams, SOCKET_TIMEOUT_LONG);
						HttpConnectionParams.setSoTimeout(oHttpParams, HTTP_TIMEOUT_LONG);
					}
				}
				// As in Request, each call gets its own client, which is shut down in the finally
				// block.
				oHttpClient = new DefaultHttpClient(oHttpParams);
				HttpPost oHttpPost = new HttpPost(WEBSERVICE_URL);
				oHttpPost.setHeader("soapaction", szSOAPAction);
				oHttpPost.setHeader("Content-Type", SOAP_REQ_CONTENTTYPE);
				JSAXHandler oSAXHandler = new JSAXHandler();
				StringBuffer szSOAP = new StringBuffer();
				szSOAP.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				szSOAP.append("<soap:Envelope xmlns:xsi=\"" + SOAP_XSI + "\" xmlns:xsd=\"" + SOAP_XSD + "\" xmlns:soap=\"" + SOAP_ENVELOPE + "\"><soap:Body>");
				szSOAP.append("<" + szFunction + " xmlns=\"" + WEBSERVICE_NAMESPACE + "\">");
				if (oParamList != null)
					for (String szKey : oParamList.keySet())
					{
						szSOAP.append("<" + szKey + ">" + escapeXmlText(oParamList.get(szKey)) + "</" + szKey + ">");
					}
				szSOAP.append("</" + szFunction + ">");
				szSOAP.append("</soap:Body></soap:Envelope>");
				HttpEntity oSendHttpEntity = new StringEntity(szSOAP.toString(), SOAP_STRINGENTITY_CHARSET);
				oHttpPost.setEntity(oSendHttpEntity);
				HttpResponse oHttpResponse = oHttpClient.execute(oHttpPost);
				CUtil.logd(szSOAPAction + ": " + oHttpResponse.getStatusLine().getStatusCode());
				// A non-200 status is thrown with its reason phrase, as in Request.
				if (oHttpResponse.getStatusLine().getStatusCode() != 200) {
					throw new Exception(oHttpResponse.getStatusLine().getReasonPhrase());
				}
				HttpEntity oRecvHttpEntity = oHttpResponse.getEntity();
				if (oRecvHttpEntity != null)
				{   
					byte[] bs = new byte[(int) Math.max(oRecvHttpEntity.getContentLength(), 0)];
					if (oRecvHttpEntity.isStreaming())
						try
						{
							SAXParserFactory oSAXFactory = SAXParserFactory.newInstance();
							oSAXFactory.setNamespaceAware(true);
							SAXParser oSAXParser = oSAXFactory.newSAXParser();
							XMLReader oXMLReader = oSAXParser.getXMLReader();
							// Keep the parser from resolving external entities
							try
							{
								oXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								oXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (Exception ignored)
							{
							}
							oXMLReader.setContentHandler(oSAXHandler);
							oXMLReader.parse(new InputSource(oRecvHttpEntity.getContent()));
						}
						catch (Exception ex)
						{
							throw ex;
						}
				}
				// Returns whatever the handler collected, or its initial result when no streamed
				// body was parsed.
				oResult = oSAXHandler.GetResult();
			} 
			catch (Exception ex)
			{
				CUtil.logv(ex.getMessage());
				throw ex;
			}
			finally
			{
				if (oHttpClient != null)
					oHttpClient.getConnectionManager().shutdown();
			}
		}
		return oResult;
	}
	
	/**
	 * Replaces the five XML special characters with entities, so a value cannot open or close an
	 * element. String.valueOf turns null into the text null and turns numbers and booleans into
	 * their usual text. Example: Tom & 'Jo' becomes Tom &amp; &apos;Jo&apos;.
	 */
	private static String escapeXmlText(Object value)
	{
		String szValue = String.valueOf(value);
		// Sized to the input length, which is the output size when nothing needs escaping; the
		// builder grows when entities are added.
		StringBuilder sb = new StringBuilder(szValue.length());
		for (int i = 0; i < szValue.length(); i++)
		{
			char c = szValue.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Connect is not on the allow list, so it is sent only while SessionID is set. A null result,
	 * or a ConnectResult of 0 or less, gives false.
	 */
	public boolean Connect() throws Exception
	{
		boolean bIsConnected = false;
		JSONObject oResult = Request(WEBSERVICE_NAMESPACE + "Connect", "Connect", null);
		if (oResult != null && oResult.getInt("ConnectResult") > 0)
			bIsConnected = true;
		return bIsConnected;
	}
	
	/**
	 * Sends the current token and then clears it. If Request throws, the clearing line is skipped
	 * and the old token stays. The call needs a non-empty SessionID, because Request returns null
	 * without one.
	 */
	public boolean CloseSession() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// getBoolean reads the CloseSessionResult key; JSONObject throws JSONException if that key
		// is missing or not a boolean.
		boolean bIsClosed = Request(WEBSERVICE_NAMESPACE + "CloseSession", "CloseSession", oParamList).getBoolean("CloseSessionResult");
		SessionID = "";
		return bIsClosed;
	}

	/**
	 * Clears SessionID before sending, so a failed or empty login leaves no stale token.
	 * Authenticate is on the allow list, so it goes out even with no session. Returns the new
	 * token, or "" when the result is null.
	 */
	public String Authenticate(String szLoginID, String szPassword) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szLoginID", szLoginID);
		oParamList.put("szPassword", szPassword);
		SessionID = "";
		try
		{
			JSONObject temp = Request(WEBSERVICE_NAMESPACE + "Authenticate", "Authenticate", oParamList);
			if(temp!=null)	
				SessionID = temp.getString("AuthenticateResult");
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return SessionID;
	}

	public JSONObject Authenticate_Maintain(String szLoginID, String szPassword,String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szLoginID", szLoginID);
		oParamList.put("szPassword", szPassword);
		oParamList.put("szAndroidID", szAndroidID);
		// Allow-listed. Returns the raw result and does not touch SessionID, unlike Authenticate.
		return Request(WEBSERVICE_NAMESPACE + "Authenticate_Maintain", "Authenticate_Maintain", oParamList);
	}

	
	/**
	 * Returns "0" when the reply parses to null, and otherwise the GetAppVersionResult string.
	 * GetAppVersion is allow-listed, so this works before login.
	 */
	public String getAppVersion(String AppName) throws Exception
	{
		String Version="0";
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("AppName", AppName);
		CUtil.logdS("version","version:"
				+AppName);
		JSONObject temp = Request(WEBSERVICE_NAMESPACE + "GetAppVersion", "GetAppVersion", oParamList);
		CUtil.logdS("version","version:"+temp);
		if(temp!=null)
			Version=temp.getString("GetAppVersionResult");
		return Version;
	}
	
	public JSONObject getAppVersionContent(String AppName) throws Exception{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("AppName", AppName);
		// Allow-listed. The result is returned as is and may be null.
		JSONObject temp = Request(WEBSERVICE_NAMESPACE + "GetAppVersionContent", "GetAppVersionContent", oParamList);
		CUtil.logdS("version","version:"+temp);
		return 	temp;		
	}
	
	public JSONObject GetUserCfg() throws Exception{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// The value 100 selects the six-second connect and read timeouts in Request.
		JSONObject temp = Request(WEBSERVICE_NAMESPACE + "GetUserCfg", "GetUserCfg", oParamList,(short)100);
		CUtil.logdS("GetUserCfg","GetUserCfg:"+temp);
		return temp;
	}
	
	public JSONObject GetVehicleCfg() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Not on the allow list, so with no session this returns null without contacting the
		// server.
		return Request(WEBSERVICE_NAMESPACE + "GetVehicleCfg", "GetVehicleCfg", oParamList);
	}
	public JSONObject GetVehicleCfg_admin() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Goes through the ordinary Request path and WEBSERVICE_URL, not through RequestAdmin.
		JSONObject temp=Request(WEBSERVICE_NAMESPACE + "GetVehicleCfg_admin", "GetVehicleCfg_admin", oParamList);
		return temp;
	}
	public JSONObject FMOptionList(String cat) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// cat is sent as escaped element text next to the session token.
		oParamList.put("cat", cat);
		return  Request(WEBSERVICE_NAMESPACE + "FMOptionList", "FMOptionList", oParamList);
	}
	public JSONObject RealTimePosDetail() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Socket_LongTimeout, which is 200, selects the 60-second pair.
		return Request(WEBSERVICE_NAMESPACE + "RealTimePosDetail", "RealTimePosDetail", oParamList,Socket_LongTimeout);
	}
	public JSONObject RealTimePosDetailByVid(int VID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("VID", VID);
		JSONObject temp = Request(WEBSERVICE_NAMESPACE + "RealTimePosDetailByVid", "RealTimePosDetailByVid", oParamList);
		CUtil.logdS("RealTimePosDetailByVid","RealTimePosDetailByVid:"+temp);
		
		return Request(WEBSERVICE_NAMESPACE + "RealTimePosDetailByVid", "RealTimePosDetailByVid", oParamList);
	}

	/**
	 * Checks the session itself and returns false without a request when SessionID is empty.
	 * Otherwise it reads SetGcmRegIDResult from the reply.
	 */
	public boolean SetGcmRegID(String szAndrID, int nStatus, String szGcmRegID) throws Exception
	{
		boolean bSucc = false; 
		if (!SessionID.equals(""))
		{
			Map<String, Object> oParamList = new HashMap<String, Object>();
			oParamList.put("szSessionID", SessionID);
			oParamList.put("szAndrID", szAndrID);
			// nStatus is boxed and written as decimal text by escapeXmlText.
			oParamList.put("nStatus", nStatus);
			oParamList.put("szGcmRegID", szGcmRegID);
			bSucc = Request(WEBSERVICE_NAMESPACE + "SetGcmRegID", "SetGcmRegID", oParamList).getBoolean("SetGcmRegIDResult");
		}
		return bSucc;
	}
	
	/**
	 * Follows the same steps as SetGcmRegID and adds szSound. The registration ID is still sent
	 * under the szGcmRegID element name.
	 */
	public boolean SetFcmRegID(String szAndrID, int nStatus, String szGcmRegID,String szSound) throws Exception
	{
		boolean bSucc = false; 
		if (!SessionID.equals(""))
		{
			Map<String, Object> oParamList = new HashMap<String, Object>();
			oParamList.put("szSessionID", SessionID);
			oParamList.put("szAndrID", szAndrID);
			oParamList.put("nStatus", nStatus);
			oParamList.put("szGcmRegID", szGcmRegID);
			oParamList.put("szSound", szSound);
			bSucc = Request(WEBSERVICE_NAMESPACE + "SetFcmRegID", "SetFcmRegID", oParamList).getBoolean("SetFcmRegIDResult");
		}
		return bSucc;
	}
	
	/**
	 * Has no session check of its own. Because Request returns null without a session, a token
	 * must exist before this call.
	 */
	public boolean GetGcmRegID(String szAndrID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndrID", szAndrID);
		return Request(WEBSERVICE_NAMESPACE + "GetGcmRegID", "GetGcmRegID", oParamList).getBoolean("GetGcmRegIDResult");
	}
	
	
	public JSONObject HasGroupHasZone() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Sends only the token; the parsed reply is returned unchanged.
		return Request(WEBSERVICE_NAMESPACE + "HasGroupHasZone", "HasGroupHasZone", oParamList);
	}
	
	public JSONObject ZoneDetails(int nZoneType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// nZoneType goes out as decimal text; this class gives its values no meaning.
		oParamList.put("nZoneType", nZoneType);
		return Request(WEBSERVICE_NAMESPACE + "ZoneDetails", "ZoneDetails", oParamList);
	}
	
	public JSONObject DriverList() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "DriverList", "DriverList", oParamList);
	}
	
	public JSONObject GetZoneLATLON(long nZoneID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// The long ZoneID is written in full decimal, so values beyond int range pass through
		// unchanged.
		oParamList.put("ZoneID", nZoneID);
		return Request(WEBSERVICE_NAMESPACE + "GetZoneLATLON", "GetZoneLATLON", oParamList);
	}
	
	public JSONObject GetCommonZoneLATLON(long nZoneID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("ZoneID", nZoneID);
		return Request(WEBSERVICE_NAMESPACE + "GetCommonZoneLATLON", "GetCommonZoneLATLON", oParamList);
	}
	
	public JSONObject RealTimePositionDetail() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// The plain, V2 and V3 variants differ only in the method name they call. Each returns the
		// parsed reply, or null without a session.
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetail", "RealTimePositionDetail", oParamList);
	}
	
	public JSONObject RealTimePositionDetailV2() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetailV2", "RealTimePositionDetailV2", oParamList);
	}
	
	public JSONObject RealTimePositionDetailV3() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetailV3", "RealTimePositionDetailV3", oParamList);
	}
	
	public JSONObject RealTimePositionDetailByVehicleID(int nVehicleID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		// Logs the requested vehicle ID before sending, to help match log lines to replies.
		CUtil.logd("Ask RealTimePositionDetail by vehicleID",String.valueOf(nVehicleID));
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetailByVehicleID", "RealTimePositionDetailByVehicleID", oParamList);
	}
	
	public JSONObject RealTimePositionDetailByVehicleIDV2(int nVehicleID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		CUtil.logd("Ask RealTimePositionDetail by vehicleID",String.valueOf(nVehicleID));
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetailByVehicleIDV2", "RealTimePositionDetailByVehicleIDV2", oParamList);
	}
	
	public JSONObject RealTimePositionDetailByVehicleIDV3(int nVehicleID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		CUtil.logd("Ask RealTimePositionDetail by vehicleID",String.valueOf(nVehicleID));
		return Request(WEBSERVICE_NAMESPACE + "RealTimePositionDetailByVehicleIDV3", "RealTimePositionDetailByVehicleIDV3", oParamList);
	}
	
	public JSONObject RealTimeZoneStatus() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "RealTimeZoneStatus", "RealTimeZoneStatus", oParamList);
	}
	
	public JSONObject RealTimeZoneStatusV2(int ZoneType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// The int argument is sent under the element name bUserZone.
		oParamList.put("bUserZone", ZoneType);
		return Request(WEBSERVICE_NAMESPACE + "RealTimeZoneStatusV2", "RealTimeZoneStatusV2", oParamList);
	}
	
	public JSONObject LocationHistorySimple(int nVehicleID, String StartTime, String EndTime) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		// Start and end times are passed through as strings, so the caller must format them as the
		// server expects.
		oParamList.put("dtStartTime", StartTime);
		oParamList.put("dtEndTime", EndTime);
		return Request(WEBSERVICE_NAMESPACE + "LocationHistorySimple", "LocationHistorySimple", oParamList);
	}
	
	public JSONObject LocationHistorySimpleWithBldg(int nVehicleID, String StartTime, String EndTime) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtStartTime", StartTime);
		oParamList.put("dtEndTime", EndTime);
		return Request(WEBSERVICE_NAMESPACE + "LocationHistorySimpleWithBldg", "LocationHistorySimpleWithBldg", oParamList);
	}
	
	public JSONObject EventEnquiryOverSpeed(int nVehicleID, String szEventDate,int limitSpeed) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		// limitSpeed is sent under the name nSpeed.
		oParamList.put("nSpeed", limitSpeed);
		return Request(WEBSERVICE_NAMESPACE + "EventEnquiryOverSpeed", "EventEnquiryOverSpeed", oParamList);
	}

	public JSONObject EventEnqiryIdleSearch(int nVehicleID, String szEventDate,int nIdleRange,int nIdleTime,boolean bEngineOn) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		oParamList.put("nIdleRange", nIdleRange);
		oParamList.put("nIdleTime", nIdleTime);
		// bEngineOn is written as true or false by String.valueOf.
		oParamList.put("bEngineOn", bEngineOn);
		return Request(WEBSERVICE_NAMESPACE + "EventEnqiryIdleSearch", "EventEnqiryIdleSearch", oParamList);
	}

	public JSONObject EventEnquiryAccOff(int nVehicleID, String szEventDate,int nDuration) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		oParamList.put("nDuration", nDuration);
		return Request(WEBSERVICE_NAMESPACE + "EventEnquiryAccOff", "EventEnquiryAccOff", oParamList);
	}

	public JSONObject EventEnquiryTemperature(int nVehicleID, String szEventDate,
			String iTemperatureRange,String iTemperatureRange2,String iDoorSensor,String iTimeout) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		// All four filter values are strings and are sent as given after escaping.
		oParamList.put("iTemperatureRange", iTemperatureRange);
		oParamList.put("iTemperatureRange2", iTemperatureRange2);
		oParamList.put("iDoorSensor", iDoorSensor);
		oParamList.put("iTimeout", iTimeout);
		return Request(WEBSERVICE_NAMESPACE + "EventEnquiryTemperature", "EventEnquiryTemperature", oParamList);
	}

	public JSONObject EventEnquiryDrivingBehavior(int nVehicleID, String szEventDate) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		JSONObject temp=Request(WEBSERVICE_NAMESPACE + "EventEnquiryDrivingBehavior", "EventEnquiryDrivingBehavior", oParamList);
		return temp;
	}

	public JSONObject EventEnquiryZoneInOut(int nVehicleID, String szEventDate,int byZoneType,long nZoneID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtRptDate", szEventDate);
		// byZoneType is an int and nZoneID a long; both are sent as decimal text.
		oParamList.put("byZoneType", byZoneType);
		oParamList.put("nZoneID", nZoneID);
		return Request(WEBSERVICE_NAMESPACE + "EventEnquiryZoneInOut", "EventEnquiryZoneInOut", oParamList);
	}

	public JSONObject EventEnqiryIdleSearchGroup(long nVehicleGroupID, String szEventDate,int nIdleRange,int nIdleTime,boolean bEngineOn) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// In this group variant the group ID goes under nVehicleGroupID.
		oParamList.put("nVehicleGroupID", nVehicleGroupID);
		oParamList.put("dtRptDate", szEventDate);
		oParamList.put("nIdleRange", nIdleRange);
		oParamList.put("nIdleTime", nIdleTime);
		oParamList.put("bEngineOn", bEngineOn);
		return Request(WEBSERVICE_NAMESPACE + "EventEnqiryIdleSearchGroup", "EventEnqiryIdleSearchGroup", oParamList);
	}

	public JSONObject EventEnquiryGroupZoneInOut(long nVehicleGroupID, String szEventDate,int byZoneType,long nZoneID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleGroupID);
		oParamList.put("dtRptDate", szEventDate);
		oParamList.put("byZoneType", byZoneType);
		oParamList.put("nZoneID", nZoneID);
		return Request(WEBSERVICE_NAMESPACE + "EventEnquiryGroupZoneInOut", "EventEnquiryGroupZoneInOut", oParamList);
	}
	
	public boolean SocketSend(int nVehicleID, String szCommand, boolean bAckRequired, String szMsg,int nWaitForAck,int nRetryAmt) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("szCommand", szCommand);
		oParamList.put("bAckRequired", bAckRequired);
		oParamList.put("szMsg", szMsg);
		oParamList.put("nWaitForAck", nWaitForAck);
		oParamList.put("nRetryAmt", nRetryAmt);
		// Returns SocketSendResult. A reply without that key makes getBoolean throw JSONException.
		return Request(WEBSERVICE_NAMESPACE + "SocketSend", "SocketSend", oParamList).getBoolean("SocketSendResult");
	}
	
	public JSONObject GetUserConfig() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "GetUserConfig", "GetUserConfig", oParamList);
	}

	public JSONObject AlertCfgDetailByUser() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Sends only the token and returns the alert configuration reply as parsed.
		return Request(WEBSERVICE_NAMESPACE + "AlertCfgDetailByUser", "AlertCfgDetailByUser", oParamList);
	}
	
	public JSONObject AlertCfgDeviceDetailByUser(int nCfgID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// nCfgID is an int here, while AlertDataByCfgIDByUser takes a long.
		oParamList.put("nCfgID", nCfgID);
		return Request(WEBSERVICE_NAMESPACE + "AlertCfgDeviceDetailByUser", "AlertCfgDeviceDetailByUser", oParamList);
	}

	public JSONObject AlertDataDetailByUser(String szStartTime, String szEndTime, String szAlertType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szStartTime", szStartTime);
		oParamList.put("szEndTime", szEndTime);
		// szAlertType is sent under the name szType.
		oParamList.put("szType", szAlertType);
		return Request(WEBSERVICE_NAMESPACE + "AlertDataDetailByUser", "AlertDataDetailByUser", oParamList);
	}
	
	public JSONObject AlertDataCountByUser(String szStartTime, String szEndTime, String szAlertType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szStartTime", szStartTime);
		oParamList.put("szEndTime", szEndTime);
		oParamList.put("szType", szAlertType);
		return Request(WEBSERVICE_NAMESPACE + "AlertDataCountByUser", "AlertDataCountByUser", oParamList);
	}
	
	public JSONObject AlertDataByCfgIDByUser(String szStartTime, String szEndTime, long nCfgID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szStartTime", szStartTime);
		oParamList.put("szEndTime", szEndTime);
		// The long nCfgID is written as decimal text.
		oParamList.put("nCfgID", nCfgID);
		return Request(WEBSERVICE_NAMESPACE + "AlertDataByCfgIDByUser", "AlertDataByCfgIDByUser", oParamList);
	}
	
	public JSONObject GetAllVehicleByCoID(String iStatus) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("iStatus ", iStatus);
		return Request(WEBSERVICE_NAMESPACE + "GetAllVehicleByCoID", "GetAllVehicleByCoID", oParamList);
	}
	
	public JSONObject AddVehicleAllocationByLicenseNo(String szUserID, String iVeID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Both IDs are passed as strings, exactly as the caller gives them.
		oParamList.put("szUserID", szUserID);
		oParamList.put("iVeID", iVeID);
		
		
		return Request(WEBSERVICE_NAMESPACE + "AddVehicleAllocationByLicenseNo", "AddVehicleAllocationByLicenseNo", oParamList);
	}
	
	public JSONObject RemoveVehicleAllocationByLicenseNo(String szUserID, String iVeID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szUserID", szUserID);
		oParamList.put("iVeID", iVeID);				
		return Request(WEBSERVICE_NAMESPACE + "RemoveVehicleAllocationByLicenseNo", "RemoveVehicleAllocationByLicenseNo", oParamList);
	}
	
	public boolean SetDeviceMileage(int nVehicleID,int nMileage, String dtRptDtTm) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("nMileage", nMileage);
		oParamList.put("dtRptDtTm", dtRptDtTm);
		// Returns SetDeviceMileageResult. dtRptDtTm is passed through as text.
		return Request(WEBSERVICE_NAMESPACE + "SetDeviceMileage", "SetDeviceMileage", oParamList).getBoolean("SetDeviceMileageResult");
	}
	
	public boolean SetPosDataMileage(String DevID,int Mileage,int IsACC,int IsRealTime, String dtTargetTime) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("DevID", DevID);
		oParamList.put("Mileage", Mileage);
		// IsACC and IsRealTime are ints sent as decimal text.
		oParamList.put("IsACC", IsACC);
		oParamList.put("IsRealTime", IsRealTime);
		oParamList.put("dtTargetTime", dtTargetTime);
		return Request(WEBSERVICE_NAMESPACE + "SetPosDataMileage", "SetPosDataMileage", oParamList).getBoolean("SetPosDataMileageResult");
	}
	
	public JSONObject DeviceMileage(int nLastTimeType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// nLastTimeType goes out as decimal text.
		oParamList.put("nLastTimeType", nLastTimeType);
		return Request(WEBSERVICE_NAMESPACE + "DeviceMileage", "DeviceMileage", oParamList);
	}
	
	

	public boolean SetDailyStatus(long nLogID,int nVehicleID,String szContent,String szCheckSum,String szRemark) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nLogID", nLogID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("szContent", szContent);
		oParamList.put("szCheckSum", szCheckSum);
		oParamList.put("szRemark", szRemark);
		// Returns the SetDailyStatusResult flag. The long nLogID is sent in full decimal.
		return Request(WEBSERVICE_NAMESPACE + "SetDailyStatus", "SetDailyStatus", oParamList).getBoolean("SetDailyStatusResult");
	}
	
	public JSONObject DailyStatus(int nVehicleID,String dtStart,String dtEnd) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nVehicleID", nVehicleID);
		oParamList.put("dtStart", dtStart);
		oParamList.put("dtEnd", dtEnd);
		// The date range is passed through as strings.
		return Request(WEBSERVICE_NAMESPACE + "DailyStatus", "DailyStatus", oParamList);
	}
	
	public JSONObject GetVehicleLicense() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "GetVehicleLicense", "GetVehicleLicense", oParamList);
	}
	
	
	public JSONObject GetSeqZoneStatus() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "GetSeqZoneStatus", "GetSeqZoneStatus", oParamList);
	}	
	
	public JSONObject SeqZoneCfg() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "SeqZoneCfg", "SeqZoneCfg", oParamList);
	}	
	
	public JSONObject SeqZoneRoute() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "SeqZoneRoute", "SeqZoneRoute", oParamList);
	}
	
	public JSONObject SeqZoneRoutePt() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "SeqZoneRoutePt", "SeqZoneRoutePt", oParamList);
	}
	
	public JSONObject SeqZoneLastData() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		return Request(WEBSERVICE_NAMESPACE + "SeqZoneLastData", "SeqZoneLastData", oParamList);
	}
	
	public JSONObject SeqZoneLastDataByRouteID(long nRouteID, int nDirection) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("nRouteID", nRouteID);
		oParamList.put("nDirection", nDirection);
		return Request(WEBSERVICE_NAMESPACE + "SeqZoneLastDataByRouteID", "SeqZoneLastDataByRouteID", oParamList);
	}
	
	
	public boolean UploadDriverCheckLog(int TerID,String DriverID,String CheckDt) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("TerID", TerID);
		oParamList.put("DriverID", DriverID);
		oParamList.put("CheckDt", CheckDt);
		JSONObject temp = Request(WEBSERVICE_NAMESPACE + "UploadDriverCheckLog", "UploadDriverCheckLog", oParamList);
		// Unlike most boolean wrappers, this one maps a null result to false instead of reaching
		// getBoolean.
		return temp==null?false:temp.getBoolean("UploadDriverCheckLogResult");
	}
	
	
	public JSONObject DriverCheckInTerminal(String AndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		// Sends the session token together with the device's Android ID.
		oParamList.put("AndroidID", AndroidID);
		return Request(WEBSERVICE_NAMESPACE + "DriverCheckInTerminal", "DriverCheckInTerminal", oParamList);
	}
	
	public JSONObject DriverName() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);		
		return Request(WEBSERVICE_NAMESPACE + "DriverName", "DriverName", oParamList);
	}
	
	public JSONObject LogSheetDevice(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE + "LogSheetDevice", "LogSheetDevice", oParamList);
	}
	
	public JSONObject DriverName(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		// This overload of DriverName adds the device's Android ID to the same server method.
		return Request(WEBSERVICE_NAMESPACE + "DriverName", "DriverName", oParamList);
	}
	
	public JSONObject OptionList(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE + "OptionList", "OptionList", oParamList);
	}
	
	public JSONObject RouteFare(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE + "RouteFare", "RouteFare", oParamList);
	}
	
	public boolean SetCreateLogSheet(String szAndroidID, String szDrvID,String DevID,String szLogCheckSum,String szLogSheet,String szTripCheckSum,String szBatchTrip) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("szDrvID", szDrvID);
		oParamList.put("DevID", DevID);
		oParamList.put("szLogCheckSum", szLogCheckSum);
		oParamList.put("szLogSheet", szLogSheet);
		oParamList.put("szTripCheckSum", szTripCheckSum);
		oParamList.put("szBatchTrip", szBatchTrip);
		// Uses the 60-second selector, and maps a null reply to false.
		JSONObject temp=Request(WEBSERVICE_NAMESPACE + "SetCreateLogSheet", "SetCreateLogSheet", oParamList,Socket_LongTimeout);
		
		return temp!=null?temp.getBoolean("SetCreateLogSheetResult"):false;
	}
	
	public JSONObject WifiSetting(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE + "WifiSetting", "WifiSetting", oParamList);
	}
	
	
	//KidsTrack
	public JSONObject KidsTrackAuthenticate(String szEmail, String szPassword,String szAndrID) throws Exception
	{
		// Sent as the allow-listed Authenticate call with email credentials, so it works without a
		// session. The returned object is not stored in SessionID.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szEmail", szEmail);
		oParamList.put("szPassword", szPassword);
		oParamList.put("szAndrID", szAndrID);
		return Request(WEBSERVICE_NAMESPACE + "Authenticate", "Authenticate", oParamList);
	}

	public JSONObject Activate(String szEmail,String szPassword,String szAndrID,String szDevName,int nType) throws Exception
	{
		// Activate is not on the allow list, so it goes out only while SessionID is set, even
		// though it sends credentials.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szEmail", szEmail);
		oParamList.put("szPassword", szPassword);
		oParamList.put("szAndrID", szAndrID);
		oParamList.put("szDevName", szDevName);
		oParamList.put("nType", nType);
		return Request(WEBSERVICE_NAMESPACE + "Activate", "Activate", oParamList);
	}
	
	public JSONObject updateGCM(long nUserID,String szAndrID,String szGCMID, int nTimeZone) throws Exception
	{
		// Sends no token in the body, but Request still needs SessionID to be non-empty.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("nUserID", nUserID);
		oParamList.put("szAndrID", szAndrID);
		oParamList.put("szGCMID", szGCMID);
		oParamList.put("nTimeZone", nTimeZone);
		return Request(WEBSERVICE_NAMESPACE + "updateGCM", "updateGCM", oParamList);
	}
	public JSONObject DeviceDetail(int nUserID,String szAndrID) throws Exception
	{
		// Like updateGCM, it carries no token in the body yet still depends on the session gate.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("nUserID", nUserID);
		oParamList.put("szAndrID", szAndrID);
		return Request(WEBSERVICE_NAMESPACE + "DeviceDetail", "DeviceDetail", oParamList);
	}
	
	public JSONObject ActivateEmailStatus(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE + "ActivateEmailStatus", "ActivateEmailStatus", oParamList);
	}
	
	
	public JSONObject GetDeviceCommand() throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		
		// Goes through RequestAdmin with timeout 0, which means the fixed admin endpoint and the
		// 60-second timeouts.
		return RequestAdmin(WEBSERVICE_NAMESPACE + "GetDeviceCommand", "GetDeviceCommand", oParamList,0);
	}
	public JSONObject GetUserList(String szPassword) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szPassword", szPassword);
		// Allow-listed, so it reaches the admin endpoint even before login.
		return RequestAdmin(WEBSERVICE_NAMESPACE + "GetUserList", "GetUserList", oParamList,0);
	}
	public JSONObject UploadFile(String encodedImage,String fileName) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// The whole encoded file is placed inline as one escaped element value, so the request
		// body grows with the file. The call is allow-listed and uses the 60-second selector.
		oParamList.put("myBase64String", encodedImage);
		oParamList.put("fileName", fileName);

		return Request(WEBSERVICE_NAMESPACE + "UploadFile", "UploadFile", oParamList,Socket_LongTimeout);		
	
	}
	public JSONObject GetVehicleThumbnailImage(String nVeID,String iPhoto,String Scale) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Allow-listed and uses the 60-second selector. All three arguments are strings, sent as
		// given.
		oParamList.put("nVeID", nVeID);
		oParamList.put("iPhoto", iPhoto);
		oParamList.put("Scale", Scale);

		return Request(WEBSERVICE_NAMESPACE + "GetVehicleThumbnailImage", "GetVehicleThumbnailImage", oParamList,Socket_LongTimeout);		
	
	}
	
	//BuidingSearch
	public JSONObject BuildingSearch(String UserId,String UserPw,String keyword) throws Exception
	{
		// Sends login credentials with each call instead of a token. SearchBuliding is not on the
		// allow list, though, so SessionID must still be set.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szLoginID",UserId);
		oParamList.put("szPassword", UserPw);
		oParamList.put("keyword", keyword);		
		return Request(WEBSERVICE_NAMESPACE+"SearchBuliding","SearchBuliding",oParamList);
	}
	
	public JSONObject SearchBulidingByLocation(String UserId,String UserPw,String keyword,String location) throws Exception
	{
		// Same credentials-per-call form as BuildingSearch, with location added.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szLoginID",UserId);
		oParamList.put("szPassword", UserPw);
		oParamList.put("keyword", keyword);
		oParamList.put("location", location);
		return Request(WEBSERVICE_NAMESPACE+"SearchBulidingByLocation","SearchBulidingByLocation",oParamList);	
	}
	
	public Boolean SetCommand(String DevID,String Command) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("DevID", DevID);
		oParamList.put("Command", Command);
		// Reads SetCommandResult as a string, and the method returns true only when it is exactly
		// "1". It needs SessionID, because Request returns null without one.
		String temp=Request(WEBSERVICE_NAMESPACE+"SetCommand","SetCommand",oParamList).getString("SetCommandResult");
		return temp.equals("1");
	}
	public JSONObject GetCommand(String DevID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("DevID", DevID);
		return Request(WEBSERVICE_NAMESPACE+"GetCommand","GetCommand",oParamList);
	}
	
	public JSONObject GetCompanyMessage(String SessionID,String szType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szType", szType);
		return Request(WEBSERVICE_NAMESPACE+"GetCompanyMessage","GetCompanyMessage",oParamList);
	}
	public JSONObject GetJobHeader(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szAndroidID", szAndroidID);
		// iJobID is fixed at "0". The call is allow-listed and keyed by Android ID rather than by
		// a session.
		oParamList.put("iJobID", "0");
		JSONObject temp=Request(WEBSERVICE_NAMESPACE+"GetJobHeader","GetJobHeader",oParamList);
		Log.d("GetJobHeader",""+temp.toString());
		return temp;
	}
	public JSONObject GetJobDetail(String szAndroidID,String iJobID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szAndroidID", szAndroidID);
		// Allow-listed. It identifies the device by Android ID and the job by the string ID.
		oParamList.put("iJobID", iJobID);
		return Request(WEBSERVICE_NAMESPACE+"GetJobDetail","GetJobDetail",oParamList);
	}
	public JSONObject SetJobDetail(String szAndroidID,String iJobID,String szDevID,String szVeLicNo1,String szRemark,String iStatus) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Allow-listed. Every field, including the status, is a string sent as given.
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("iJobID", iJobID);
		oParamList.put("szDevID", szDevID);
		oParamList.put("szVeLicNo1", szVeLicNo1);
		oParamList.put("szRemark", szRemark);
		oParamList.put("iStatus", iStatus);
		return Request(WEBSERVICE_NAMESPACE+"SetJobDetail","SetJobDetail",oParamList);
	}
	public JSONObject CreateTroubleTicket(String szAndroidID,String dtReportDateTime,String szLicenseNo,String szCompanyID,String szFailureType,String szReportFailure,String szExpectFailure,String szRemark,String iStatus,String dtResolveDateTime,String szDeviceID) throws Exception
	{
		// All eleven fields are strings, including dates and status, so formatting them is the
		// caller's job. The call is allow-listed.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("dtReportDateTime", dtReportDateTime);
		oParamList.put("szLicenseNo", szLicenseNo);
		oParamList.put("szCompanyID", szCompanyID);
		oParamList.put("szFailureType", szFailureType);
		oParamList.put("szReportFailure", szReportFailure);
		oParamList.put("szExpectFailure", szExpectFailure);
		oParamList.put("szRemark", szRemark);
		oParamList.put("iStatus", iStatus);
		oParamList.put("dtResolveDateTime", dtResolveDateTime);
		oParamList.put("szDeviceID", szDeviceID);
		return Request(WEBSERVICE_NAMESPACE+"CreateTroubleTicket","CreateTroubleTicket",oParamList);
	}
	public JSONObject UpdateTroubleTicket(String szAndroidID,String iID,String dtReportDateTime,String szLicenseNo,String szCompanyID,String szFailureType,String szReportFailure,String szExpectFailure,String szRemark,String iStatus,String dtResolveDateTime,String szDeviceID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Sends the same fields as CreateTroubleTicket, plus iID to pick the ticket to change.
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("iID", iID);
		oParamList.put("dtReportDateTime", dtReportDateTime);
		oParamList.put("szLicenseNo", szLicenseNo);
		oParamList.put("szCompanyID", szCompanyID);
		oParamList.put("szFailureType", szFailureType);
		oParamList.put("szReportFailure", szReportFailure);
		oParamList.put("szExpectFailure", szExpectFailure);
		oParamList.put("szRemark", szRemark);
		oParamList.put("iStatus", iStatus);
		oParamList.put("dtResolveDateTime", dtResolveDateTime);
		oParamList.put("szDeviceID", szDeviceID);
		return Request(WEBSERVICE_NAMESPACE+"UpdateTroubleTicket","UpdateTroubleTicket",oParamList);
	}
	
	public JSONObject GetTroubleTicket(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Allow-listed and keyed only by Android ID.
		oParamList.put("szAndroidID", szAndroidID);
		return Request(WEBSERVICE_NAMESPACE+"GetTroubleTicket","GetTroubleTicket",oParamList);
	}
	
	public JSONObject GetTroubleTicketSelections(String szAndroidID,String szType) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Allow-listed. szType chooses which selection list is returned.
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("szType", szType);
		return Request(WEBSERVICE_NAMESPACE+"GetTroubleTicketSelections","GetTroubleTicketSelections",oParamList);
	}
	
	public JSONObject GetVehicleSearch(String szAndroidID,String szCompanyID,String szLicenseNo,String szDeviceID,String iStatus) throws Exception
	{
		// Allow-listed. All search filters are strings, sent as given.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szAndroidID", szAndroidID);
		oParamList.put("szCompanyID", szCompanyID);
		oParamList.put("szLicenseNo", szLicenseNo);
		oParamList.put("szDeviceID", szDeviceID);
		oParamList.put("iStatus", iStatus);
		return Request(WEBSERVICE_NAMESPACE+"GetVehicleSearch","GetVehicleSearch",oParamList);
	}
	
	public JSONObject GetCompanyList_Maintain(String szAndroidID) throws Exception
	{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// Allow-listed and routed through RequestAdmin, so it reaches the admin endpoint without a
		// session.
		oParamList.put("szAndroidID", szAndroidID);
		return RequestAdmin(WEBSERVICE_NAMESPACE+"GetCompanyList_Maintain","GetCompanyList_Maintain",oParamList,0);
	}
	
	public JSONObject GetAllAdHocAlert(String SessionID) throws Exception{
		// The argument shadows the field. The body carries the argument, but GetAllAdHocAlert is
		// not allow-listed, so the field must also be non-empty.
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);		
		return Request(WEBSERVICE_NAMESPACE + "GetAllAdHocAlert", "GetAllAdHocAlert", oParamList);
	}
	
	public JSONObject AddAdHocAlert(String SessionID, String szDeviceID,String szAdHocType,String iAlertType,String dtStartDt,String dtEndDt) throws Exception{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// As in GetAllAdHocAlert, the token sent is the argument, while the gate checks the field.
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szDeviceID", szDeviceID);
		oParamList.put("szAdHocType", szAdHocType);
		oParamList.put("iAlertType", iAlertType);
		oParamList.put("dtStartDt", dtStartDt);
		oParamList.put("dtEndDt", dtEndDt);			
		
		return Request(WEBSERVICE_NAMESPACE + "AddAdHocAlert", "AddAdHocAlert", oParamList);
	}
	public JSONObject UpdateAdHocAlert(String SessionID, String szDeviceID,String szAdHocType,String iAlertType,String iAdHocCfgID,String dtStartDt,String dtEndDt) throws Exception{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szDeviceID", szDeviceID);
		oParamList.put("szAdHocType", szAdHocType);
		// iAdHocCfgID picks the entry to update; the other fields repeat those of AddAdHocAlert.
		oParamList.put("iAdHocCfgID", iAdHocCfgID);
		oParamList.put("iAlertType", iAlertType);
		oParamList.put("dtStartDt", dtStartDt);
		oParamList.put("dtEndDt", dtEndDt);
		return Request(WEBSERVICE_NAMESPACE + "UpdateAdHocAlert", "UpdateAdHocAlert", oParamList);
	}
	public JSONObject DeleteAdHocAlert(String SessionID, String szDeviceID,String iAlertType) throws Exception{
		Map<String, Object> oParamList = new HashMap<String, Object>();
		// This call is also subject to the field-based session gate, whatever token the argument
		// carries.
		oParamList.put("szSessionID", SessionID);
		oParamList.put("szDeviceID", szDeviceID);
		oParamList.put("iAlertType", iAlertType);
		return Request(WEBSERVICE_NAMESPACE + "DeleteAdHocAlert", "DeleteAdHocAlert", oParamList);
	}

}
