/*
 * Converts an XML response, read event by event by a SAX parser, into one org.json JSONObject.
 * startElement opens a fresh record object when a known result or record tag begins. characters
 * stores the text of each child tag in that record as a string, keyed by the child's local name.
 * endElement then either makes the record the whole result, or fills typed defaults for absent
 * fields and appends it to a named array in the result. The callbacks share the current and
 * previous tag names and the pending record, so they rely on SAX's start, text, end order;
 * GetResult returns the object once parsing ends.
 */
package hk.com.valvator.common.web;

import hk.com.valvator.common.CUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields with no synchronization, so one instance can follow
 * only one parse at a time.
 */
public class JSAXHandler extends DefaultHandler{
	/**
	 * The built result, null until the first recognized end tag. A single-value tag replaces it
	 * with that tag's record. A list record tag creates it if still null and appends the record to
	 * an array inside it, so two GtZone records yield {"GtZone":[{...},{...}]}.
	 */
	private JSONObject _oResult= null;
	/**
	 * The record being filled. Recognized start tags replace it with an empty object, characters()
	 * writes each child tag's text into it, and the matching end tag adds defaults and hands it to
	 * _oResult. It is null before the first recognized start tag.
	 */
	private JSONObject _oTempObject=null;
	/**
	 * Holds one GtStatusIcon or EScreen entry. It is kept apart from _oTempObject so the enclosing
	 * record keeps collecting its own fields while the entry is open; the entry's end tag appends
	 * it to an array inside _oTempObject.
	 */
	private JSONObject _oTempInnerObject=null;	
	/**
	 * Local name of the last start tag seen, emptied at each end tag. characters() uses it as the
	 * JSON key.
	 */
	private String _szCurrElement="";
	/**
	 * The tag whose text the previous characters() call stored, or empty after any end tag. When
	 * it equals _szCurrElement, the next call is a further chunk of the same element, and its text
	 * is joined to szLastValue instead of replacing it.
	 */
	private String _szLastElement="";
	/**
	 * The text gathered so far for the current element, used only to join split text of it.
	 */
	private String szLastValue="";
	/**
	 * Running text of a GetVehicleThumbnailImageResult element. It is emptied when that tag starts
	 * and grown by each chunk in characters(), so a long value split into many chunks is stored
	 * whole.
	 */
	private String GetVehicleThumbnailImageResult="";
	/**
	 * Package-private, so only classes in this package can create the handler; every field starts
	 * from its initializer.
	 */
	JSAXHandler()
	{
		
	}
	/**
	 * Returns the field itself, not a copy, so later changes by the caller show in it. It is null
	 * when the response held no recognized end tag.
	 */
	public JSONObject GetResult()
	{
		return _oResult;
	}
	/**
	 * Does nothing, so no field is reset when a document starts. Parsing a second document with
	 * the same instance keeps the previous _oResult and either adds to its arrays or replaces it.
	 */
	@Override
	public void startDocument() throws SAXException {
		
		
	}
	/**
	 * Also does nothing; the result is already complete once the last recognized end tag has been
	 * handled.
	 */
	@Override
	public void endDocument() throws SAXException {
		
		
	}
	/**
	 * Only decides where text will go: it records the tag name for characters() and, for
	 * recognized record tags, starts a new empty record. Tags not listed here, such as the field
	 * tags inside a record, change _szCurrElement and nothing else.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
		// Any exception raised while creating a record is caught and logged below, so a failure
		// here does not stop the SAX parse.
		try{
			//Create partial result object
			_szCurrElement=localName;
			// Names are compared case-insensitively against localName. SAX fills localName only
			// when the parser is namespace-aware; with namespace processing off it may be empty,
			// and then no branch here or in endElement matches. The first matching branch wins.
			if (localName.equalsIgnoreCase("ConnectResult")) {
				 _oTempObject=new JSONObject();
			}

			else if (localName.equalsIgnoreCase("UploadFileResult")) {
				// Like every record tag, this drops the previous _oTempObject reference; that
				// object survives only if its own end tag already placed it in _oResult.
				_oTempObject=new JSONObject();
		 	}
			else if (localName.equalsIgnoreCase("GetVehicleThumbnailImageResult")) {
				_oTempObject=new JSONObject();
				// Emptying the accumulator here keeps an earlier thumbnail's text from prefixing
				// this one.
				GetVehicleThumbnailImageResult="";
			}
	
			else if (localName.equalsIgnoreCase("AuthenticateResult")) {
				// A single-value tag gets a record that ends up holding the tag's own text under
				// its own name: <AuthenticateResult>true</AuthenticateResult> becomes
				// {"AuthenticateResult":"true"}.
				_oTempObject=new JSONObject();
			}

			else if (localName.equalsIgnoreCase("Authenticate_MaintainResult")) {
				_oTempObject=new JSONObject();
			}
			else if (localName.equalsIgnoreCase("GetAppVersionResult")) {
				_oTempObject=new JSONObject();
				
			}		
			else if (localName.equalsIgnoreCase("GtAppVersion")) {
				// GtAppVersion is a record tag: its child tags fill this object through
				// characters(), and endElement defaults Version and Content when they are absent.
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GetUserCfgResult")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("GtVehicleCfg")) {
				// Each GtVehicleCfg item gets a new object. The previous item was already appended
				// to the result array at its own end tag, so replacing this reference loses
				// nothing.
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtOption")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtRTPosDetail")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("SocketSendResult")) {
				_oTempObject=new JSONObject(); 
				
			}						

			else if (localName.equalsIgnoreCase("SetCommandResult")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("HasGroupHasZoneResult")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("DevCommand")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("GtZone")) {
				_oTempObject=new JSONObject(); 
				
			}	

			else if (localName.equalsIgnoreCase("GtDriver")) {
				_oTempObject=new JSONObject(); 
				
			}	

			else if (localName.equalsIgnoreCase("GtZonePoint")) {
				_oTempObject=new JSONObject(); 
				
			}	

			else if (localName.equalsIgnoreCase("CloseSessionResult")) {
				_oTempObject=new JSONObject(); 				
			}			
			
			else if (localName.equalsIgnoreCase("GtPosDetail")) {
				_oTempObject=new JSONObject(); 
				
			}	
			
			else if (localName.equalsIgnoreCase("GtPosDetailV2")) {
				_oTempObject=new JSONObject(); 
				
			}	
			
			else if (localName.equalsIgnoreCase("GtPosDetailV3")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDResult")) {
				// Position-by-vehicle results start a record just as list tags do, but endElement
				// makes that record the whole result instead of appending it.
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDV2Result")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDV3Result")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtZoneStatus")) {
				_oTempObject=new JSONObject(); 
				
			}				
			else if (localName.equalsIgnoreCase("GtZoneStatusSimp")) {
				_oTempObject=new JSONObject(); 
				
			}				
			else if (localName.equalsIgnoreCase("GtPosSimple")) {
				_oTempObject=new JSONObject(); 
				
			}				
			else if (localName.equalsIgnoreCase("EventEnquiryGridItem")) {
				// Event grid items, alert records and the other list tags that follow all reset
				// _oTempObject the same way; only endElement decides which array each one goes to.
				_oTempObject=new JSONObject(); 
				
			}				
			
			else if (localName.equalsIgnoreCase("EventEnquiryGroupGridItem")) {
				_oTempObject=new JSONObject(); 
				
			}				
	
			else if (localName.equalsIgnoreCase("CAlertCfgV2")) {
				_oTempObject=new JSONObject(); 				
			}	
	
			else if (localName.equalsIgnoreCase("CAlertCfgDeviceV2")) {
				_oTempObject=new JSONObject(); 
				
			}	
	
			else if (localName.equalsIgnoreCase("CAlertData")) {
				_oTempObject=new JSONObject(); 
				
			}	
	
											
			else if (localName.equalsIgnoreCase("SetGcmRegIDResult")) {
				// This tag and the next four return one value each; the record holding that text
				// becomes the result at the end tag.
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("SetFcmRegIDResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GetGcmRegIDResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("SetDeviceMileageResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("SetPosDataMileageResult")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtDeviceMileage")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("SetDailyStatusResult")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtDailyStatus")) {
				_oTempObject=new JSONObject(); 
			}	
			
			else if (localName.equalsIgnoreCase("CVehicleLicense")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("CSeqZoStatusSimple")) {
				_oTempObject=new JSONObject(); 				
			}	
			else if (localName.equalsIgnoreCase("GtSeqZoneCfgSimple")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("UploadDriverCheckLogResult")) {
				_oTempObject=new JSONObject(); 
				
			}	
			else if (localName.equalsIgnoreCase("DriverCheckInTerminalResult")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtDriverSimp")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtSeqZoRoute")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtSeqZoRoutePt")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("GtLastData")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("LogSheetDeviceResult")) {
				_oTempObject=new JSONObject(); 
			}	
			else if (localName.equalsIgnoreCase("COptionItem")) {
				// COptionItem shares field names with GtOption, but endElement puts it in a
				// different array.
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("CRouteFare")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("SetCreateLogSheetResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("CWifiSetting")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("AuthenticateResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("ActivateResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("updateGCMResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("DeviceDetailResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("ActivateEmailStatusResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtDevCfgCmd")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtCoUsr")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtStatusIcon")) {
				// Opens a nested entry instead of a new record and leaves _oTempObject untouched,
				// so the enclosing record and this entry are collected at the same time. Only text
				// placed directly inside the GtStatusIcon tag reaches the entry, keyed by the tag
				// name; text of its child tags goes to _oTempObject.
				_oTempInnerObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("EScreen")) {
				// Nested the same way as GtStatusIcon: <EScreen>Map</EScreen> gives the entry
				// {"EScreen":"Map"}, which endElement appends to the AvaiblScreens array of the
				// enclosing record.
				_oTempInnerObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtBuildingLoc")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("CVehicleBasicDetail")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("AddVehicleAllocationByLicenseNoResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("RemoveVehicleAllocationByLicenseNoResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtCompMessage")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtJobDetail")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtJobHeader")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("SetJobDetailResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtTroubleTicket")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("CreateTroubleTicketResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("UpdateTroubleTicketResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtTroubleTicketSelections")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtVehicleSearch")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("GtAlertCfgAdHoc")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("AddAdHocAlertResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("UpdateAdHocAlertResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("DeleteAdHocAlertResult")) {
				_oTempObject=new JSONObject(); 
			}
			else if (localName.equalsIgnoreCase("AlertDataCountByUserResult")) {
				_oTempObject=new JSONObject(); 
			}
		}
		catch(Exception x)
		{
			// Logs the tag name with the exception text and returns normally, so the parser goes
			// on to the next event.
			CUtil.logd("Error in startElement", localName + ": " + x.toString());
		}
		 
	}

	/**
	 * Finishes what startElement began. A single-value tag makes the record the whole result. A
	 * list record tag fills each absent field with a typed default and appends the record to a
	 * named array in _oResult. GtStatusIcon and EScreen append their nested entry to the current
	 * record. Other tags only clear the tag-name state.
	 */
	@Override
	public void endElement(String namespaceURI, String localName,
            String qName) throws SAXException {
		try
		{	
			// Clearing the previous tag here keeps a later element with the same name from being
			// joined to this one's text: <ZoneID>1</ZoneID><ZoneID>2</ZoneID> stores "2", not
			// "12".
			_szLastElement="";
			// _szCurrElement stays empty until the next start tag. Any text that arrives in
			// between, including whitespace between tags, is therefore skipped in characters().
			_szCurrElement="";
			// The record becomes the result as it is, with no defaults added; an empty element
			// leaves it as an empty object.
			if (localName.equalsIgnoreCase("ConnectResult")) {
				_oResult=_oTempObject;
			}
	
			else if (localName.equalsIgnoreCase("UploadFileResult")) {
				_oResult=_oTempObject;
	 		}
			else if (localName.equalsIgnoreCase("GetVehicleThumbnailImageResult")) {
				_oResult=_oTempObject;
			}
	
			else if (localName.equalsIgnoreCase("AuthenticateResult")) {
				_oResult=_oTempObject;
			}
	
			else if (localName.equalsIgnoreCase("Authenticate_MaintainResult")) {
				_oResult=_oTempObject;
			}
	
	
			else if (localName.equalsIgnoreCase("GetAppVersionResult")) {
				_oResult=_oTempObject;
			}
			else if (localName.equalsIgnoreCase("GtAppVersion")) {
	
				if (_oResult==null)
					_oResult=new JSONObject();
	
				// Fields present in the XML stay as the strings characters() stored; only absent
				// ones get these defaults, so Version may come from the XML text or from the "0"
				// set here.
				if (!_oTempObject.has("Version"))
					_oTempObject.put("Version","0");
	
				if (!_oTempObject.has("Content"))
					_oTempObject.put("Content","");									
	
				// The record replaces any earlier result instead of being appended.
				_oResult=_oTempObject;	

	}	
	else if (localName.equalsIgnoreCase("GetUserCfgResult")) {
		//Define result
		if (_oResult==null)
			_oResult=new JSONObject(); 

	
		
		// Each flag defaults to the boolean false, but a flag present in the XML holds the string
		// characters() stored, such as "true", so a caller reading it must handle both forms.
		if (!_oTempObject.has("hasZone"))
				_oTempObject.put("hasZone",false);								

		if (!_oTempObject.has("hasComZone"))
				_oTempObject.put("hasComZone",false);
		
		if (!_oTempObject.has("hasVehGroup"))
				_oTempObject.put("hasVehGroup",false);
		
		if (!_oTempObject.has("hasDriver"))
				_oTempObject.put("hasDriver",false);
		
		if (!_oTempObject.has("hasPOI"))
				_oTempObject.put("hasPOI",false);
		
		if (!_oTempObject.has("hasAlertCfg"))
				_oTempObject.put("hasAlertCfg",false);

		//Video
		if (!_oTempObject.has("DvrSvrIp"))
				_oTempObject.put("DvrSvrIp","");
		
		// DvrPort defaults to a string while DVRTypeInt defaults to the number 0, so the two fields
		// differ in type when absent.
		if (!_oTempObject.has("DvrPort"))
				_oTempObject.put("DvrPort","");
		
		if (!_oTempObject.has("DvrPwd"))
				_oTempObject.put("DvrPwd","");
		
		if (!_oTempObject.has("DVRTypeInt"))
				_oTempObject.put("DVRTypeInt",0);

		// EScreen entries closed inside this record have already created and filled AvaiblScreens.
		// The empty array is added only when none arrived, so callers find an array even for a
		// user with no screens.
		if (!_oTempObject.has("AvaiblScreens"))
				_oTempObject.put("AvaiblScreens",new JSONArray());
		
		// Replaces any earlier _oResult outright rather than merging into it.
		_oResult=_oTempObject; 
		
	}		
	else if (localName.equalsIgnoreCase("GtVehicleCfg")) {
		// The list record pattern: the result container is created on the first item, each absent
		// field gets a default, and the item is appended to an array whose key is the call's
		// result name, not the tag name.
		if (_oResult==null)
			_oResult=new JSONObject(); 
			if (!_oTempObject.has("VID"))
					_oTempObject.put("VID",0);

			if (!_oTempObject.has("Lic1"))
					_oTempObject.put("Lic1","");
			if (!_oTempObject.has("Lic2"))
					_oTempObject.put("Lic2","");
			if (!_oTempObject.has("VID"))
					_oTempObject.put("VID",0);
			if (!_oTempObject.has("DevSensor1"))
					_oTempObject.put("DevSensor1","");
			if (!_oTempObject.has("DevSensor2"))
					_oTempObject.put("DevSensor2","");
			if (!_oTempObject.has("DevSensor3"))
					_oTempObject.put("DevSensor3","");
			if (!_oTempObject.has("DevSensor4"))
					_oTempObject.put("DevSensor4","");
			if (!_oTempObject.has("SimNo"))
					_oTempObject.put("SimNo","");
			if (!_oTempObject.has("DevID"))
					_oTempObject.put("DevID","");
			if (!_oTempObject.has("VerNo"))
					_oTempObject.put("VerNo","");
			if (!_oTempObject.has("GpID"))
					_oTempObject.put("GpID","");
			if (!_oTempObject.has("GpName"))
					_oTempObject.put("GpName","");

			//Add to array
			if (!_oResult.has("GetVehicleCfgResult")){
					_oResult.put("GetVehicleCfgResult",new JSONArray());

			}
			// Items are appended in document order, so the array keeps the XML order; a response
			// with three GtVehicleCfg items yields GetVehicleCfgResult holding three objects.
			_oResult.getJSONArray("GetVehicleCfgResult").put(_oTempObject);
}	
else if (localName.equalsIgnoreCase("GtOption")) {
// Option records go to the GetFMOptionListResult array. COptionItem carries Seq instead of SeqNo
// and goes to OptionListResult.
if (_oResult==null)
	_oResult=new JSONObject(); 
if (!_oTempObject.has("Cat"))
		_oTempObject.put("Cat","");
if (!_oTempObject.has("TypeID"))
		_oTempObject.put("TypeID",0);

if (!_oTempObject.has("TypeNm"))
		_oTempObject.put("TypeNm","");
if (!_oTempObject.has("TypeNmChi"))
		_oTempObject.put("TypeNmChi","");
if (!_oTempObject.has("SeqNo"))
		_oTempObject.put("SeqNo",0);




//Add to array
if (!_oResult.has("GetFMOptionListResult")){
		_oResult.put("GetFMOptionListResult",new JSONArray());

}
_oResult.getJSONArray("GetFMOptionListResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("GtRTPosDetail")) {
//Define result
if (_oResult==null)
	_oResult=new JSONObject(); 

// Real-time position records: numeric fields such as Lat and Spd default to 0, and text and time
// fields such as StNm and GDtTm default to empty strings.
if (!_oTempObject.has("VID"))
		_oTempObject.put("VID",0);
if (!_oTempObject.has("GDtTm"))
		_oTempObject.put("GDtTm","");
if (!_oTempObject.has("Lat"))
		_oTempObject.put("Lat",0);

if (!_oTempObject.has("Lng"))
		_oTempObject.put("Lng",0);
if (!_oTempObject.has("Spd"))
		_oTempObject.put("Spd",0);
if (!_oTempObject.has("Bearing"))
		_oTempObject.put("Bearing",0);
if (!_oTempObject.has("StNm"))
		_oTempObject.put("StNm","");
if (!_oTempObject.has("RgNm"))
		_oTempObject.put("RgNm","");
if (!_oTempObject.has("eDevStatus"))
		_oTempObject.put("eDevStatus",0);

if (!_oTempObject.has("CardData"))
		_oTempObject.put("CardData","");
if (!_oTempObject.has("SensorIp"))
		_oTempObject.put("SensorIp","");
if (!_oTempObject.has("AccChange"))
		_oTempObject.put("AccChange","");
if (!_oTempObject.has("AccChangeHr"))
		_oTempObject.put("AccChangeHr",0);

if (!_oTempObject.has("MaxSpd"))
		_oTempObject.put("MaxSpd",0);

if (!_oTempObject.has("Temp"))
		_oTempObject.put("Temp",0);
// Temp2 to Temp4 default to -99 rather than the 0 used for Temp; the V3 position records use the
// same pair of defaults.
if (!_oTempObject.has("Temp2"))
		_oTempObject.put("Temp2",-99);
if (!_oTempObject.has("Temp3"))
		_oTempObject.put("Temp3",-99);
if (!_oTempObject.has("Temp4"))
		_oTempObject.put("Temp4",-99);

if (!_oTempObject.has("ExBldgName"))
		_oTempObject.put("ExBldgName","");
if (!_oTempObject.has("ExBldgNo"))
		_oTempObject.put("ExBldgNo","");
if (!_oTempObject.has("NeBldgRec"))
		_oTempObject.put("NeBldgRec","");

if (!_oTempObject.has("AccStatus"))
		_oTempObject.put("AccStatus",0);

if (!_oTempObject.has("IdleStart"))
		_oTempObject.put("IdleStart","");			

if (!_oTempObject.has("Mileage"))
		_oTempObject.put("Mileage",0);							
//Add to array
if (!_oResult.has("RealTimePosDetailResult")){
		_oResult.put("RealTimePosDetailResult",new JSONArray());

}
// The array key differs from the tag name: GtRTPosDetail items are collected under
// RealTimePosDetailResult.
_oResult.getJSONArray("RealTimePosDetailResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("SocketSendResult")) {
	// Single-value result: the record holding the tag's own text becomes the result.
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("SetCommandResult")) {
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("HasGroupHasZoneResult")) {
if (_oResult==null)
	_oResult=new JSONObject(); 

// Uses the same flags as GetUserCfgResult, except that this record has hasGroup where that one has
// hasVehGroup; each absent flag becomes false.
if (!_oTempObject.has("hasZone"))
		_oTempObject.put("hasZone",false);
if (!_oTempObject.has("hasComZone"))
		_oTempObject.put("hasComZone",false);
if (!_oTempObject.has("hasGroup"))
		_oTempObject.put("hasGroup",false);
if (!_oTempObject.has("hasDriver"))
		_oTempObject.put("hasDriver",false);
if (!_oTempObject.has("hasPOI"))
		_oTempObject.put("hasPOI",false);
if (!_oTempObject.has("hasAlertCfg"))
		_oTempObject.put("hasAlertCfg",false);

// HasGroupHasZoneResult is a single record, so it replaces the result instead of going into an
// array.
_oResult=_oTempObject; 
	
}	

else if (localName.equalsIgnoreCase("DevCommand")) {
// Device commands are listed under GetCommandResult, and all four fields default to empty strings.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("DevID"))
		_oTempObject.put("DevID","");
if (!_oTempObject.has("Command"))
		_oTempObject.put("Command","");
if (!_oTempObject.has("Status"))
		_oTempObject.put("Status","");
if (!_oTempObject.has("SvrDtTm"))
		_oTempObject.put("SvrDtTm","");



//Add to array
if (!_oResult.has("GetCommandResult")){
		_oResult.put("GetCommandResult",new JSONArray());

}
_oResult.getJSONArray("GetCommandResult").put(_oTempObject);	
	
}	


else if (localName.equalsIgnoreCase("GtZone")) {
// Here the array key equals the tag name, GtZone, unlike many list records.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("ZoneID"))
		_oTempObject.put("ZoneID",0);
if (!_oTempObject.has("ZoneName"))
		_oTempObject.put("ZoneName","");
if (!_oTempObject.has("ZoneDescription"))
		_oTempObject.put("ZoneDescription","");

//Add to array
if (!_oResult.has("GtZone")){
		_oResult.put("GtZone",new JSONArray());

}
_oResult.getJSONArray("GtZone").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("GtDriver")) {
// Drivers are collected under GtDriver; DriverID defaults to a string, as it does in GtDriverSimp.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("DriverID"))
		_oTempObject.put("DriverID","");
if (!_oTempObject.has("Name"))
		_oTempObject.put("Name","");
if (!_oTempObject.has("Tel1"))
		_oTempObject.put("Tel1","");

//Add to array
if (!_oResult.has("GtDriver")){
		_oResult.put("GtDriver",new JSONArray());

}
_oResult.getJSONArray("GtDriver").put(_oTempObject);	
	
}	






else if (localName.equalsIgnoreCase("GtZonePoint")) {
// Zone points go to GetZoneLATLONResult; Radius defaults to 0 when absent, as the coordinates do.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("ZoneType"))
		_oTempObject.put("ZoneType","");
if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);
if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);
if (!_oTempObject.has("Radius"))
		_oTempObject.put("Radius",0);

//Add to array
if (!_oResult.has("GetZoneLATLONResult")){
		_oResult.put("GetZoneLATLONResult",new JSONArray());

}
_oResult.getJSONArray("GetZoneLATLONResult").put(_oTempObject);	
	
}		
else if (localName.equalsIgnoreCase("CloseSessionResult")) {
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("GtPosDetail")) {
// IsAccOn, IsValidPos and IsLowBattery default to empty strings here, while GtPosSimple defaults
// IsValidPos and IsAccOn to false, so a caller must not expect one type for these keys across
// record kinds.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID",0);
if (!_oTempObject.has("LicenseNo1"))
		_oTempObject.put("LicenseNo1","");
if (!_oTempObject.has("LicenseNo2"))
		_oTempObject.put("LicenseNo2","");
if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);
if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);
if (!_oTempObject.has("StreetName"))
		_oTempObject.put("StreetName","");
if (!_oTempObject.has("RegionName"))
		_oTempObject.put("RegionName","");
if (!_oTempObject.has("IsAccOn"))
		_oTempObject.put("IsAccOn","");
if (!_oTempObject.has("IsValidPos"))
		_oTempObject.put("IsValidPos","");
if (!_oTempObject.has("IsLowBattery"))
		_oTempObject.put("IsLowBattery","");
if (!_oTempObject.has("GpsDtTmUTC"))
		_oTempObject.put("GpsDtTmUTC","");
if (!_oTempObject.has("AccChangeHour"))
		_oTempObject.put("AccChangeHour","");

//Add to array
if (!_oResult.has("GtPosDetail")){
		_oResult.put("GtPosDetail",new JSONArray());

}
_oResult.getJSONArray("GtPosDetail").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("GtPosDetailV2")) {
//Define result
if (_oResult==null)
	_oResult=new JSONObject(); 

// The V2 record starts with the GtPosDetail defaults and adds speed, bearing, equipment, card,
// driver and group fields.
if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID",0);
if (!_oTempObject.has("LicenseNo1"))
		_oTempObject.put("LicenseNo1","");
if (!_oTempObject.has("LicenseNo2"))
		_oTempObject.put("LicenseNo2","");
if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);
if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);
if (!_oTempObject.has("StreetName"))
		_oTempObject.put("StreetName","");
if (!_oTempObject.has("RegionName"))
		_oTempObject.put("RegionName","");
if (!_oTempObject.has("IsAccOn"))
		_oTempObject.put("IsAccOn","");
if (!_oTempObject.has("IsValidPos"))
		_oTempObject.put("IsValidPos","");
if (!_oTempObject.has("IsLowBattery"))
		_oTempObject.put("IsLowBattery","");
if (!_oTempObject.has("GpsDtTmUTC"))
		_oTempObject.put("GpsDtTmUTC","");
if (!_oTempObject.has("AccChangeHour"))
		_oTempObject.put("AccChangeHour","");

if (!_oTempObject.has("SpeedKmHr"))
		_oTempObject.put("SpeedKmHr",0);
if (!_oTempObject.has("Bearing"))
		_oTempObject.put("Bearing",0);
// DeviceEquipment and CardData get non-empty string defaults, and DriverID gets "0" as a string,
// not a number.
if (!_oTempObject.has("DeviceEquipment"))
		_oTempObject.put("DeviceEquipment","Empty");
//CardData
if (!_oTempObject.has("CardData"))
		_oTempObject.put("CardData","0000");

if (!_oTempObject.has("DriverID"))
		_oTempObject.put("DriverID","0");					
if (!_oTempObject.has("Driver"))
		_oTempObject.put("Driver","");
if (!_oTempObject.has("DriverTel"))
		_oTempObject.put("DriverTel","");

if (!_oTempObject.has("GpName"))
		_oTempObject.put("GpName","");
if (!_oTempObject.has("GpID"))
		_oTempObject.put("GpID","");

if (!_oTempObject.has("AccChangeTime"))
		_oTempObject.put("AccChangeTime","");

if (!_oTempObject.has("MaxSpeedKmHr"))
		_oTempObject.put("MaxSpeedKmHr",0);


//Add to array
if (!_oResult.has("GtPosDetailV2")){
		_oResult.put("GtPosDetailV2",new JSONArray());

}
_oResult.getJSONArray("GtPosDetailV2").put(_oTempObject);	
	
}

else if (localName.equalsIgnoreCase("GtPosDetailV3")) {
	//Define result
	if (_oResult==null)
		_oResult=new JSONObject(); 

	// The V3 record repeats the V2 defaults and adds building, IsOverSpeed, IdleStart,
	// temperature, BatteryLevel, Mileage and AccStatus fields.
	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID",0);
	if (!_oTempObject.has("LicenseNo1"))
			_oTempObject.put("LicenseNo1","");
	if (!_oTempObject.has("LicenseNo2"))
			_oTempObject.put("LicenseNo2","");
	if (!_oTempObject.has("Latitude"))
			_oTempObject.put("Latitude",0);
	if (!_oTempObject.has("Longitude"))
			_oTempObject.put("Longitude",0);
	if (!_oTempObject.has("StreetName"))
			_oTempObject.put("StreetName","");
	if (!_oTempObject.has("RegionName"))
			_oTempObject.put("RegionName","");
	if (!_oTempObject.has("IsAccOn"))
			_oTempObject.put("IsAccOn","");
	if (!_oTempObject.has("IsValidPos"))
			_oTempObject.put("IsValidPos","");
	if (!_oTempObject.has("IsLowBattery"))
			_oTempObject.put("IsLowBattery","");
	if (!_oTempObject.has("GpsDtTmUTC"))
			_oTempObject.put("GpsDtTmUTC","");
	if (!_oTempObject.has("AccChangeHour"))
			_oTempObject.put("AccChangeHour","");

	if (!_oTempObject.has("SpeedKmHr"))
			_oTempObject.put("SpeedKmHr",0);
	if (!_oTempObject.has("Bearing"))
			_oTempObject.put("Bearing",0);
	if (!_oTempObject.has("DeviceEquipment"))
			_oTempObject.put("DeviceEquipment","Empty");
	//CardData
	if (!_oTempObject.has("CardData"))
			_oTempObject.put("CardData","0000");

	if (!_oTempObject.has("DriverID"))
			_oTempObject.put("DriverID","0");					
	if (!_oTempObject.has("Driver"))
			_oTempObject.put("Driver","");
	if (!_oTempObject.has("DriverTel"))
			_oTempObject.put("DriverTel","");

	if (!_oTempObject.has("GpName"))
			_oTempObject.put("GpName","");
	if (!_oTempObject.has("GpID"))
			_oTempObject.put("GpID","");

	if (!_oTempObject.has("AccChangeTime"))
			_oTempObject.put("AccChangeTime","");

	if (!_oTempObject.has("MaxSpeedKmHr"))
			_oTempObject.put("MaxSpeedKmHr",0);

	if (!_oTempObject.has("ExBldgName"))
			_oTempObject.put("ExBldgName","");
	if (!_oTempObject.has("ExBldgNo"))
			_oTempObject.put("ExBldgNo","");
	if (!_oTempObject.has("NeBldgRec"))
		_oTempObject.put("NeBldgRec","");	
	
	// IsOverSpeed is the only boolean default in this record; IsAccOn, IsValidPos and IsLowBattery
	// above default to empty strings.
	if (!_oTempObject.has("IsOverSpeed"))
		_oTempObject.put("IsOverSpeed",false);
	if (!_oTempObject.has("IdleStart"))
		_oTempObject.put("IdleStart","");
	if (!_oTempObject.has("Temperature"))
		_oTempObject.put("Temperature",0);
	if (!_oTempObject.has("Temperature2"))
		_oTempObject.put("Temperature2",-99);
	if (!_oTempObject.has("Temperature3"))
		_oTempObject.put("Temperature3",-99);
	if (!_oTempObject.has("Temperature4"))
		_oTempObject.put("Temperature4",-99);
	if (!_oTempObject.has("BatteryLevel"))
		_oTempObject.put("BatteryLevel",0);
	
	if (!_oTempObject.has("Mileage"))
		_oTempObject.put("Mileage",0);								
	if (!_oTempObject.has("AccStatus"))
		_oTempObject.put("AccStatus",0);			


	//Add to array
	if (!_oResult.has("GtPosDetailV3")){
			_oResult.put("GtPosDetailV3",new JSONArray());

	}
	_oResult.getJSONArray("GtPosDetailV3").put(_oTempObject);	
		
}	
else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDResult")) {

	// No null check on _oResult is needed, because the record replaces it outright at the end of
	// this branch. The defaults are the GtPosDetail set plus SpeedKmHr, Bearing and AccChangeTime.
	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID",0);
	if (!_oTempObject.has("LicenseNo1"))
			_oTempObject.put("LicenseNo1","");
	if (!_oTempObject.has("LicenseNo2"))
			_oTempObject.put("LicenseNo2","");
	if (!_oTempObject.has("Latitude"))
			_oTempObject.put("Latitude",0);
	if (!_oTempObject.has("Longitude"))
			_oTempObject.put("Longitude",0);
	if (!_oTempObject.has("StreetName"))
			_oTempObject.put("StreetName","");
	if (!_oTempObject.has("RegionName"))
			_oTempObject.put("RegionName","");
	if (!_oTempObject.has("IsAccOn"))
			_oTempObject.put("IsAccOn","");
	if (!_oTempObject.has("IsValidPos"))
			_oTempObject.put("IsValidPos","");
	if (!_oTempObject.has("IsLowBattery"))
			_oTempObject.put("IsLowBattery","");
	if (!_oTempObject.has("GpsDtTmUTC"))
			_oTempObject.put("GpsDtTmUTC","");
	if (!_oTempObject.has("AccChangeHour"))
			_oTempObject.put("AccChangeHour","");

	if (!_oTempObject.has("SpeedKmHr"))
			_oTempObject.put("SpeedKmHr",0);
	if (!_oTempObject.has("Bearing"))
			_oTempObject.put("Bearing",0);
	if (!_oTempObject.has("AccChangeTime"))
			_oTempObject.put("AccChangeTime","");

		// A single vehicle's position comes back as the result object itself, not wrapped in an
		// array.
		_oResult=_oTempObject; 
}	

else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDV2Result")) {

		// Handled as a single record in the same way, with the same defaults as the GtPosDetailV2
		// list record.
		if (!_oTempObject.has("VehicleID"))
				_oTempObject.put("VehicleID",0);
		if (!_oTempObject.has("LicenseNo1"))
				_oTempObject.put("LicenseNo1","");
		if (!_oTempObject.has("LicenseNo2"))
				_oTempObject.put("LicenseNo2","");
		if (!_oTempObject.has("Latitude"))
				_oTempObject.put("Latitude",0);
		if (!_oTempObject.has("Longitude"))
				_oTempObject.put("Longitude",0);
		if (!_oTempObject.has("StreetName"))
				_oTempObject.put("StreetName","");
		if (!_oTempObject.has("RegionName"))
				_oTempObject.put("RegionName","");
		if (!_oTempObject.has("IsAccOn"))
				_oTempObject.put("IsAccOn","");
		if (!_oTempObject.has("IsValidPos"))
				_oTempObject.put("IsValidPos","");
		if (!_oTempObject.has("IsLowBattery"))
				_oTempObject.put("IsLowBattery","");
		if (!_oTempObject.has("GpsDtTmUTC"))
				_oTempObject.put("GpsDtTmUTC","");
		if (!_oTempObject.has("AccChangeHour"))
				_oTempObject.put("AccChangeHour","");

		if (!_oTempObject.has("SpeedKmHr"))
				_oTempObject.put("SpeedKmHr",0);
		if (!_oTempObject.has("Bearing"))
				_oTempObject.put("Bearing",0);
		if (!_oTempObject.has("AccChangeTime"))
				_oTempObject.put("AccChangeTime","");
		if (!_oTempObject.has("DeviceEquipment"))
				_oTempObject.put("DeviceEquipment","Empty");
		//CardData
		if (!_oTempObject.has("CardData"))
				_oTempObject.put("CardData","0000");

		if (!_oTempObject.has("DriverID"))
				_oTempObject.put("DriverID","0");					
		if (!_oTempObject.has("Driver"))
				_oTempObject.put("Driver","");
		if (!_oTempObject.has("DriverTel"))
				_oTempObject.put("DriverTel","");

		if (!_oTempObject.has("GpName"))
				_oTempObject.put("GpName","");
		if (!_oTempObject.has("GpID"))
				_oTempObject.put("GpID","");

		if (!_oTempObject.has("MaxSpeedKmHr"))
				_oTempObject.put("MaxSpeedKmHr",0);
		_oResult=_oTempObject; 
}	
else if (localName.equalsIgnoreCase("RealTimePositionDetailByVehicleIDV3Result")) {

		// Handled as a single record again, with the GtPosDetailV3 defaults, so the single-vehicle
		// and list forms of V3 get the same key set when fields are missing.
		if (!_oTempObject.has("VehicleID"))
				_oTempObject.put("VehicleID",0);
		if (!_oTempObject.has("LicenseNo1"))
				_oTempObject.put("LicenseNo1","");
		if (!_oTempObject.has("LicenseNo2"))
				_oTempObject.put("LicenseNo2","");
		if (!_oTempObject.has("Latitude"))
				_oTempObject.put("Latitude",0);
		if (!_oTempObject.has("Longitude"))
				_oTempObject.put("Longitude",0);
		if (!_oTempObject.has("StreetName"))
				_oTempObject.put("StreetName","");
		if (!_oTempObject.has("RegionName"))
				_oTempObject.put("RegionName","");
		if (!_oTempObject.has("IsAccOn"))
				_oTempObject.put("IsAccOn","");
		if (!_oTempObject.has("IsValidPos"))
				_oTempObject.put("IsValidPos","");
		if (!_oTempObject.has("IsLowBattery"))
				_oTempObject.put("IsLowBattery","");
		if (!_oTempObject.has("GpsDtTmUTC"))
				_oTempObject.put("GpsDtTmUTC","");
		if (!_oTempObject.has("AccChangeHour"))
				_oTempObject.put("AccChangeHour","");

		if (!_oTempObject.has("SpeedKmHr"))
				_oTempObject.put("SpeedKmHr",0);
		if (!_oTempObject.has("Bearing"))
				_oTempObject.put("Bearing",0);
		if (!_oTempObject.has("AccChangeTime"))
				_oTempObject.put("AccChangeTime","");
		if (!_oTempObject.has("DeviceEquipment"))
				_oTempObject.put("DeviceEquipment","Empty");
		//CardData
		if (!_oTempObject.has("CardData"))
				_oTempObject.put("CardData","0000");

		if (!_oTempObject.has("DriverID"))
				_oTempObject.put("DriverID","0");					
		if (!_oTempObject.has("Driver"))
				_oTempObject.put("Driver","");
		if (!_oTempObject.has("DriverTel"))
				_oTempObject.put("DriverTel","");

		if (!_oTempObject.has("GpName"))
				_oTempObject.put("GpName","");
		if (!_oTempObject.has("GpID"))
				_oTempObject.put("GpID","");

		if (!_oTempObject.has("MaxSpeedKmHr"))
				_oTempObject.put("MaxSpeedKmHr",0);
		if (!_oTempObject.has("ExBldgName"))
				_oTempObject.put("ExBldgName","");
		if (!_oTempObject.has("ExBldgNo"))
				_oTempObject.put("ExBldgNo","");					
		if (!_oTempObject.has("NeBldgRec"))
				_oTempObject.put("NeBldgRec","");
		
		if (!_oTempObject.has("IsOverSpeed"))
			_oTempObject.put("IsOverSpeed",false);
		if (!_oTempObject.has("IdleStart"))
				_oTempObject.put("IdleStart","");
		
		if (!_oTempObject.has("Temperature"))
			_oTempObject.put("Temperature",0);
		if (!_oTempObject.has("Temperature2"))
			_oTempObject.put("Temperature2",-99);
		if (!_oTempObject.has("Temperature3"))
			_oTempObject.put("Temperature3",-99);
		if (!_oTempObject.has("Temperature4"))
			_oTempObject.put("Temperature4",-99);
		if (!_oTempObject.has("BatteryLevel"))
			_oTempObject.put("BatteryLevel",0);
		
		if (!_oTempObject.has("Mileage"))
			_oTempObject.put("Mileage",0);								
		if (!_oTempObject.has("AccStatus"))
			_oTempObject.put("AccStatus",0);							
		
		_oResult=_oTempObject; 
}	

else if (localName.equalsIgnoreCase("GtZoneStatus")) {
// Zone status records get only two defaults; any other child tag is still stored, because
// characters() writes every field name it sees into the record.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID",0);
if (!_oTempObject.has("InZoneName"))
		_oTempObject.put("InZoneName","");


//Add to array
if (!_oResult.has("GtZoneStatus")){
		_oResult.put("GtZoneStatus",new JSONArray());

}
_oResult.getJSONArray("GtZoneStatus").put(_oTempObject);	
	
}


else if (localName.equalsIgnoreCase("GtZoneStatusSimp")) {
// The simplified zone status uses the same two defaults but its own array key, so both kinds can
// sit side by side in one result.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID",0);
if (!_oTempObject.has("InZoneName"))
		_oTempObject.put("InZoneName","");


//Add to array
if (!_oResult.has("GtZoneStatusSimp")){
		_oResult.put("GtZoneStatusSimp",new JSONArray());

}
_oResult.getJSONArray("GtZoneStatusSimp").put(_oTempObject);	
	
}

else if (localName.equalsIgnoreCase("GtPosSimple")) {
// Track points for GtPosSimple. Unlike the detail records, IsValidPos, IsAccOn and HasMaxSpd
// default to booleans here.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("GpsDtTmUTC"))
		_oTempObject.put("GpsDtTmUTC","");
	
if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);
	
if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);
	
	if (!_oTempObject.has("SpeedKmHr"))
			_oTempObject.put("SpeedKmHr",0);
	
	if (!_oTempObject.has("IsValidPos"))
			_oTempObject.put("IsValidPos",false);
	
	if (!_oTempObject.has("StreetName"))
			_oTempObject.put("StreetName","");

	if (!_oTempObject.has("RegionName"))
			_oTempObject.put("RegionName","");
	
	if (!_oTempObject.has("IsAccOn"))
			_oTempObject.put("IsAccOn",false);
	
	if (!_oTempObject.has("ExBldgNo"))
			_oTempObject.put("ExBldgNo","");

	if (!_oTempObject.has("HasMaxSpd"))
		_oTempObject.put("HasMaxSpd",false);

	if (!_oTempObject.has("MaxSpeedKmHr"))
		_oTempObject.put("MaxSpeedKmHr",0);		

	if (!_oTempObject.has("Direction"))
		_oTempObject.put("Direction",0);		
	// TripList defaults to an empty string. Any child tags inside it would be stored flat in this
	// record under their own names, because only GtStatusIcon and EScreen build nested entries.
	if (!_oTempObject.has("TripList"))
		_oTempObject.put("TripList","");						
		
	//Add to array
	if (!_oResult.has("GtPosSimple")){
			_oResult.put("GtPosSimple",new JSONArray());

	}
	_oResult.getJSONArray("GtPosSimple").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("EventEnquiryGridItem")) {
// Speed and Idle default to strings while Latitude and Longitude default to 0; HasMaxSpd and
// MaxSpeedKmHr are defaulted here but not in EventEnquiryGroupGridItem.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("Time"))
		_oTempObject.put("Time","");				

if (!_oTempObject.has("Street"))
		_oTempObject.put("Street","");

if (!_oTempObject.has("Speed"))
		_oTempObject.put("Speed","");

if (!_oTempObject.has("Idle"))
		_oTempObject.put("Idle","");

if (!_oTempObject.has("Type"))
		_oTempObject.put("Type","");

if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);

if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);

if (!_oTempObject.has("HasMaxSpd"))
		_oTempObject.put("HasMaxSpd",false);

if (!_oTempObject.has("MaxSpeedKmHr"))
		_oTempObject.put("MaxSpeedKmHr",0);

//Add to array
if (!_oResult.has("EventEnquiryGridItem")){
		_oResult.put("EventEnquiryGridItem",new JSONArray());

}
_oResult.getJSONArray("EventEnquiryGridItem").put(_oTempObject);	
	
}
else if (localName.equalsIgnoreCase("EventEnquiryGroupGridItem")) {
// Group event items add ID and Lic to the single-vehicle event fields.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("ID"))
		_oTempObject.put("ID",0);

if (!_oTempObject.has("Lic"))
		_oTempObject.put("Lic","");

if (!_oTempObject.has("Time"))
		_oTempObject.put("Time","");				

if (!_oTempObject.has("Street"))
		_oTempObject.put("Street","");

if (!_oTempObject.has("Speed"))
		_oTempObject.put("Speed","");

if (!_oTempObject.has("Idle"))
		_oTempObject.put("Idle","");

if (!_oTempObject.has("Type"))
		_oTempObject.put("Type","");

if (!_oTempObject.has("Latitude"))
		_oTempObject.put("Latitude",0);

if (!_oTempObject.has("Longitude"))
		_oTempObject.put("Longitude",0);

//Add to array
if (!_oResult.has("EventEnquiryGroupGridItem")){
		_oResult.put("EventEnquiryGroupGridItem",new JSONArray());

}
_oResult.getJSONArray("EventEnquiryGroupGridItem").put(_oTempObject);	
	
}
else if (localName.equalsIgnoreCase("CAlertCfgV2")) {
	// Alert configurations go to GetAlertCfgDetailResult; numeric settings such as Timeout and
	// Distance default to 0.
	if (_oResult==null)
		_oResult=new JSONObject(); 

	if (!_oTempObject.has("CfgID"))
			_oTempObject.put("CfgID",0);

	if (!_oTempObject.has("CfgName"))
			_oTempObject.put("CfgName","");

	if (!_oTempObject.has("AlertType"))
			_oTempObject.put("AlertType","");

	if (!_oTempObject.has("ZoneID"))
			_oTempObject.put("ZoneID",0);

	if (!_oTempObject.has("Timeout"))
			_oTempObject.put("Timeout",0);

	if (!_oTempObject.has("Distance"))
			_oTempObject.put("Distance",0);

	if (!_oTempObject.has("AccOnOnly"))
			_oTempObject.put("AccOnOnly",0);
	if (!_oTempObject.has("Remarks"))
			_oTempObject.put("Remarks",0);
	//Add to array
	if (!_oResult.has("GetAlertCfgDetailResult")){
			_oResult.put("GetAlertCfgDetailResult",new JSONArray());

	}
	_oResult.getJSONArray("GetAlertCfgDetailResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("CAlertCfgDeviceV2")) {
	// Only CfgID and VehicleID are defaulted for these configuration-to-vehicle records.
	if (_oResult==null)
		_oResult=new JSONObject(); 

	if (!_oTempObject.has("CfgID"))
			_oTempObject.put("CfgID",0);

	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID",0);
	
	//Add to array
	if (!_oResult.has("GetAlertCfgDeviceDetailResult")){
			_oResult.put("GetAlertCfgDeviceDetailResult",new JSONArray());

	}
	_oResult.getJSONArray("GetAlertCfgDeviceDetailResult").put(_oTempObject);	
	
}	
else if (localName.equalsIgnoreCase("CAlertData")) {
	// Triggered alerts, collected under CAlertDataResult, carry AlertType and TriggerTm together
	// with the vehicle's position fields.
	if (_oResult==null)
		_oResult=new JSONObject(); 

	if (!_oTempObject.has("CfgID"))
			_oTempObject.put("CfgID",0);

	if (!_oTempObject.has("AlertType"))
			_oTempObject.put("AlertType","");

	if (!_oTempObject.has("ZoneID"))
			_oTempObject.put("ZoneID",0);

	if (!_oTempObject.has("TriggerTm"))
			_oTempObject.put("TriggerTm","");

	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID",0);

	if (!_oTempObject.has("LicenseNo1"))
			_oTempObject.put("LicenseNo1","");

	if (!_oTempObject.has("Latitude"))
			_oTempObject.put("Latitude",0);

	if (!_oTempObject.has("Longitude"))
			_oTempObject.put("Longitude",0);

	if (!_oTempObject.has("StreetName"))
			_oTempObject.put("StreetName","");

	if (!_oTempObject.has("RegionName"))
			_oTempObject.put("RegionName","");

	if (!_oTempObject.has("SpeedKmHr"))
			_oTempObject.put("SpeedKmHr",0);

	if (!_oTempObject.has("HasMaxSpd"))
			_oTempObject.put("HasMaxSpd",false);

	if (!_oTempObject.has("MaxSpeedKmHr"))
			_oTempObject.put("MaxSpeedKmHr",0);
	
	//Add to array
	if (!_oResult.has("CAlertDataResult")){
			_oResult.put("CAlertDataResult",new JSONArray());

	}
	_oResult.getJSONArray("CAlertDataResult").put(_oTempObject);	
	
}	
	else if (localName.equalsIgnoreCase("SetGcmRegIDResult")) {
	// The record holding this tag's text becomes the result, as it does for the following four
	// single-value tags.
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("SetFcmRegIDResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("GetGcmRegIDResult")) {
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("SetDeviceMileageResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("SetPosDataMileageResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("GtDeviceMileage")) {
// Mileage per device goes to DeviceMileageResult; LastAdjDt defaults to an empty string.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("VID"))
		_oTempObject.put("VID",0);

if (!_oTempObject.has("Mileage"))
		_oTempObject.put("Mileage",0);

if (!_oTempObject.has("LastAdjDt"))
		_oTempObject.put("LastAdjDt","");

//Add to array
if (!_oResult.has("DeviceMileageResult")){
		_oResult.put("DeviceMileageResult",new JSONArray());

}
_oResult.getJSONArray("DeviceMileageResult").put(_oTempObject);	}	


else if (localName.equalsIgnoreCase("SetDailyStatusResult")) {
	_oResult=_oTempObject;
}	


else if (localName.equalsIgnoreCase("GtDailyStatus")) {
// LogID, VID, SMile, EMile, TnlFee, PkgFee, FuelRefi, FuelExps, OtherExps, Status and SpcUse
// default to 0; Date, DrvID, StartTm, EndTm and Remark default to empty strings.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("LogID"))
		_oTempObject.put("LogID",0);

if (!_oTempObject.has("VID"))
		_oTempObject.put("VID",0);

if (!_oTempObject.has("Date"))
		_oTempObject.put("Date","");
	
if (!_oTempObject.has("DrvID"))
		_oTempObject.put("DrvID","");

if (!_oTempObject.has("StartTm"))
		_oTempObject.put("StartTm","");

if (!_oTempObject.has("EndTm"))
		_oTempObject.put("EndTm","");

if (!_oTempObject.has("SMile"))
		_oTempObject.put("SMile",0);

if (!_oTempObject.has("EMile"))
		_oTempObject.put("EMile",0);

if (!_oTempObject.has("TnlFee"))
		_oTempObject.put("TnlFee",0);

if (!_oTempObject.has("PkgFee"))
		_oTempObject.put("PkgFee",0);

if (!_oTempObject.has("FuelRefi"))
		_oTempObject.put("FuelRefi",0);

if (!_oTempObject.has("FuelExps"))
		_oTempObject.put("FuelExps",0);

if (!_oTempObject.has("OtherExps"))
		_oTempObject.put("OtherExps",0);

if (!_oTempObject.has("Status"))
		_oTempObject.put("Status",0);

if (!_oTempObject.has("SpcUse"))
		_oTempObject.put("SpcUse",0);

if (!_oTempObject.has("Remark"))
		_oTempObject.put("Remark","");

//Add to array
if (!_oResult.has("DailyStatusResult")){
		_oResult.put("DailyStatusResult",new JSONArray());

}
_oResult.getJSONArray("DailyStatusResult").put(_oTempObject);	}	


else if (localName.equalsIgnoreCase("CVehicleLicense")) {
// Licence numbers per vehicle are collected under GetVehicleLicenseResult.
if (_oResult==null)
	_oResult=new JSONObject(); 
if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID",0);

if (!_oTempObject.has("LicenseNo1"))
		_oTempObject.put("LicenseNo1","");
if (!_oTempObject.has("LicenseNo2"))
		_oTempObject.put("LicenseNo2","");

//Add to array
if (!_oResult.has("GetVehicleLicenseResult")){
		_oResult.put("GetVehicleLicenseResult",new JSONArray());

}
_oResult.getJSONArray("GetVehicleLicenseResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("CSeqZoStatusSimple")) {
	// VehicleID defaults to an empty string in this record, while the position and alert records
	// default it to 0.
	if (_oResult==null)
		_oResult=new JSONObject(); 
	if (!_oTempObject.has("SeqZoID"))
			_oTempObject.put("SeqZoID",0);

	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID","");

	if (!_oTempObject.has("ZoID"))
			_oTempObject.put("ZoID",0);

	if (!_oTempObject.has("PosID"))
			_oTempObject.put("PosID",0);

	if (!_oTempObject.has("SuccCt"))
			_oTempObject.put("SuccCt",0);

	if (!_oTempObject.has("LastDt"))
			_oTempObject.put("LastDt","");

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status",0);
	//Add to array
	if (!_oResult.has("GetSeqZoneStatusResult")){
			_oResult.put("GetSeqZoneStatusResult",new JSONArray());

	}
	_oResult.getJSONArray("GetSeqZoneStatusResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("GtSeqZoneCfgSimple")) {
// Sequence-zone configurations carry only SeqZoID and Name.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("SeqZoID"))
		_oTempObject.put("SeqZoID",0);

if (!_oTempObject.has("Name"))
		_oTempObject.put("Name","");

//Add to array
if (!_oResult.has("SeqZoneCfgResult")){
		_oResult.put("SeqZoneCfgResult",new JSONArray());

}
_oResult.getJSONArray("SeqZoneCfgResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("UploadDriverCheckLogResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("DriverCheckInTerminalResult")) {
	// A single terminal record: it gets defaults like a list item, but then replaces the result
	// instead of being appended.
	if (!_oTempObject.has("TerminalID"))
			_oTempObject.put("TerminalID",0);

	if (!_oTempObject.has("Name"))
			_oTempObject.put("Name","");

	if (!_oTempObject.has("BTAddr"))
			_oTempObject.put("BTAddr","");

	if (!_oTempObject.has("Lat"))
			_oTempObject.put("Lat",0);

	if (!_oTempObject.has("Lng"))
			_oTempObject.put("Lng",0);

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status",0);

	if (!_oTempObject.has("Remark"))
			_oTempObject.put("Remark","");

	_oResult=_oTempObject;
}	
/*
DriverID string, NameChi string, StaffNo string, Status int*/
else if (localName.equalsIgnoreCase("GtDriverSimp")) {
// Status defaults to 0, and the items go to the DriverNameResult array.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("DriverID"))
		_oTempObject.put("DriverID","");

if (!_oTempObject.has("NameChi"))
		_oTempObject.put("NameChi","");

if (!_oTempObject.has("StaffNo"))
		_oTempObject.put("StaffNo","");

if (!_oTempObject.has("Status"))
		_oTempObject.put("Status",0);
//Add to array
if (!_oResult.has("DriverNameResult")){
		_oResult.put("DriverNameResult",new JSONArray());

}
_oResult.getJSONArray("DriverNameResult").put(_oTempObject);	
	
}
/*CSeqZoneRoute::
RouteID	int	
RouteName	string	
TerName1	string	
TerName2	string	
*/
else if (localName.equalsIgnoreCase("GtSeqZoRoute")) {
// Routes go to SeqZoneRouteResult; TerName1 and TerName2 default to empty strings.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("RouteID"))
		_oTempObject.put("RouteID",0);

if (!_oTempObject.has("RouteName"))
		_oTempObject.put("RouteName","");

if (!_oTempObject.has("TerName1"))
		_oTempObject.put("TerName1","");

if (!_oTempObject.has("TerName2"))
		_oTempObject.put("TerName2","");
//Add to array
if (!_oResult.has("SeqZoneRouteResult")){
		_oResult.put("SeqZoneRouteResult",new JSONArray());

}
_oResult.getJSONArray("SeqZoneRouteResult").put(_oTempObject);	
	
}

else if (localName.equalsIgnoreCase("GtSeqZoRoutePt")) {
// RouteID, Direction, Seq, SeqZoID and SubRouteID default to 0 and Color to an empty string. The
// array keeps XML order, so any ordering by Seq must already be in the response.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("RouteID"))
		_oTempObject.put("RouteID",0);

if (!_oTempObject.has("Direction"))
		_oTempObject.put("Direction",0);

if (!_oTempObject.has("Seq"))
		_oTempObject.put("Seq",0);
if (!_oTempObject.has("SeqZoID"))
		_oTempObject.put("SeqZoID",0);
if (!_oTempObject.has("Name"))
		_oTempObject.put("Name","");
if (!_oTempObject.has("SubRouteID"))
		_oTempObject.put("SubRouteID",0);
if (!_oTempObject.has("Color"))
		_oTempObject.put("Color","");


//Add to array
if (!_oResult.has("SeqZoneRoutePtResult")){
		_oResult.put("SeqZoneRoutePtResult",new JSONArray());

}
_oResult.getJSONArray("SeqZoneRoutePtResult").put(_oTempObject);	
	
}
else if (localName.equalsIgnoreCase("GtLastData")) {
// AccOn and IsPassengerFull default to false; VehicleID defaults to an empty string, as in
// CSeqZoStatusSimple.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("SeqZoID"))
		_oTempObject.put("SeqZoID",0);

if (!_oTempObject.has("VehicleID"))
		_oTempObject.put("VehicleID","");

	if (!_oTempObject.has("LastDt"))
			_oTempObject.put("LastDt","");

	if (!_oTempObject.has("AccOn"))
			_oTempObject.put("AccOn",false);

	if (!_oTempObject.has("IsPassengerFull"))
			_oTempObject.put("IsPassengerFull",false);

//Add to array
if (!_oResult.has("SeqZoneLastDataResult")){
		_oResult.put("SeqZoneLastDataResult",new JSONArray());

}
_oResult.getJSONArray("SeqZoneLastDataResult").put(_oTempObject);	
	
}	

else if (localName.equalsIgnoreCase("LogSheetDeviceResult")) {
	// A single record whose DeviceID and LicenseNo default to empty strings before it becomes the
	// result.
	if (!_oTempObject.has("DeviceID"))
			_oTempObject.put("DeviceID","");

	if (!_oTempObject.has("LicenseNo"))
			_oTempObject.put("LicenseNo","");
	
	_oResult=_oTempObject;	
}	
else if (localName.equalsIgnoreCase("COptionItem")) {
// Option items go to OptionListResult, with Seq rather than GtOption's SeqNo.
if (_oResult==null)
	_oResult=new JSONObject(); 

if (!_oTempObject.has("Cat"))
		_oTempObject.put("Cat","");
if (!_oTempObject.has("TypeID"))
		_oTempObject.put("TypeID",0);

if (!_oTempObject.has("TypeNm"))
		_oTempObject.put("TypeNm","");
if (!_oTempObject.has("Seq"))
		_oTempObject.put("Seq",0);




//Add to array
if (!_oResult.has("OptionListResult")){
		_oResult.put("OptionListResult",new JSONArray());

}
_oResult.getJSONArray("OptionListResult").put(_oTempObject);	
	
}	
else if (localName.equalsIgnoreCase("CRouteFare")) {
	// Route fares: Fare1 to Fare6 each default to 0, and Direction defaults to 0.
	if (_oResult==null)
		_oResult=new JSONObject(); 

	if (!_oTempObject.has("RouteID"))
			_oTempObject.put("RouteID",0);
	if (!_oTempObject.has("RouteName"))
			_oTempObject.put("RouteName","");

	if (!_oTempObject.has("Direction"))
			_oTempObject.put("Direction",0);

	if (!_oTempObject.has("TerName"))
			_oTempObject.put("TerName","");
	if (!_oTempObject.has("Fare1"))
			_oTempObject.put("Fare1",0);
	if (!_oTempObject.has("Fare2"))
			_oTempObject.put("Fare2",0);
	if (!_oTempObject.has("Fare3"))
			_oTempObject.put("Fare3",0);
	if (!_oTempObject.has("Fare4"))
			_oTempObject.put("Fare4",0);
	if (!_oTempObject.has("Fare5"))
			_oTempObject.put("Fare5",0);
	if (!_oTempObject.has("Fare6"))
			_oTempObject.put("Fare6",0);




	//Add to array
	if (!_oResult.has("RouteFareResult")){
			_oResult.put("RouteFareResult",new JSONArray());

	}
	_oResult.getJSONArray("RouteFareResult").put(_oTempObject);	
		
}	
else if (localName.equalsIgnoreCase("SetCreateLogSheetResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("CWifiSetting")) {
// Wi-Fi settings are listed under WifiSettingResult; SSID and Key default to empty strings.
if (_oResult==null)
	_oResult=new JSONObject(); 
if (!_oTempObject.has("SSID"))
		_oTempObject.put("SSID","");

if (!_oTempObject.has("Key"))
		_oTempObject.put("Key","");

//Add to array
if (!_oResult.has("WifiSettingResult")){
		_oResult.put("WifiSettingResult",new JSONArray());

}
_oResult.getJSONArray("WifiSettingResult").put(_oTempObject);	
	
}	
else if (localName.equalsIgnoreCase("ActivateResult")) {
	// Result and RegID default to 0, and the record then becomes the result.
	if (_oResult==null)
			_oResult=new JSONObject(); 
	if (!_oTempObject.has("Result"))
			_oTempObject.put("Result",0);

	if (!_oTempObject.has("RegID"))
			_oTempObject.put("RegID",0);

	
	_oResult=_oTempObject;
}	

else if (localName.equalsIgnoreCase("AuthenticateResult")) {
	_oResult=_oTempObject;
}	

else if (localName.equalsIgnoreCase("updateGCMResult")) {
	_oResult=_oTempObject;
}	 
else if (localName.equalsIgnoreCase("DeviceDetailResult")) {
	// AtUpLIntv and GCMID default to 0 and DevNm and LockPw to empty strings; the record then
	// replaces the result.
	if (_oResult==null)
			_oResult=new JSONObject(); 
	if (!_oTempObject.has("DevNm"))
			_oTempObject.put("DevNm","");

	if (!_oTempObject.has("AtUpLIntv"))
			_oTempObject.put("AtUpLIntv",0);
	if (!_oTempObject.has("LockPw"))
			_oTempObject.put("LockPw","");
	
	if (!_oTempObject.has("GCMID"))
			_oTempObject.put("GCMID",0);

	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("ActivateEmailStatusResult")) {
	_oResult=_oTempObject;
}	 
else if (localName.equalsIgnoreCase("GtDevCfgCmd")) {
	// Configuration commands go to the GtDevCfgCmd array in XML order, with Seq and Status
	// defaulting to 0.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("Seq"))
			_oTempObject.put("Seq",0);

	if (!_oTempObject.has("CmdId"))
			_oTempObject.put("CmdId","");

	if (!_oTempObject.has("Cmd"))
			_oTempObject.put("Cmd","");

	if (!_oTempObject.has("Desc"))
			_oTempObject.put("Desc","");

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status",0);

	//Add to array
	if (!_oResult.has("GtDevCfgCmd")){
			_oResult.put("GtDevCfgCmd",new JSONArray());

	}
	_oResult.getJSONArray("GtDevCfgCmd").put(_oTempObject);	
		
}	


else if (localName.equalsIgnoreCase("GtCoUsr")) {
	// Company-user pairs go to the GtCoUsr array, with CoID and Usr defaulting to empty strings.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("CoID"))
			_oTempObject.put("CoID","");

	if (!_oTempObject.has("Usr"))
			_oTempObject.put("Usr","");

	//Add to array
	if (!_oResult.has("GtCoUsr")){
			_oResult.put("GtCoUsr",new JSONArray());

	}
	_oResult.getJSONArray("GtCoUsr").put(_oTempObject);	
		
}	

else if (localName.equalsIgnoreCase("GtStatusIcon")) {
		// The entry normally closes inside an enclosing record, whose object startElement already
		// made; one is created here only if no record tag was opened first.
		if (_oTempObject==null)
				_oTempObject=new JSONObject(); 
	if (!_oTempObject.has("StatusIcon"))
	{
			_oTempObject.put("StatusIcon",new JSONArray());
	
	}
	
	// Each GtStatusIcon start made a fresh _oTempInnerObject, so entries do not share fields; they
	// are appended in XML order.
	_oTempObject.getJSONArray("StatusIcon").put(_oTempInnerObject);	
		

}		

else if (localName.equalsIgnoreCase("EScreen")) {
	// Appends the screen entry to AvaiblScreens of the open record, which GetUserCfgResult's end
	// tag then returns; if no EScreen arrived, that end tag supplies an empty array.
	if (_oTempObject==null)
			_oTempObject=new JSONObject(); 
if (!_oTempObject.has("AvaiblScreens"))
{
		_oTempObject.put("AvaiblScreens",new JSONArray());
}

//Add to array
_oTempObject.getJSONArray("AvaiblScreens").put(_oTempInnerObject);	
	
}	
else if (localName.equalsIgnoreCase("GtBuildingLoc")) {
	// Building locations: BuildingID, LAT and LON default to 0, and the name fields to empty
	// strings.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("BuildingID"))
			_oTempObject.put("BuildingID",0);

	if (!_oTempObject.has("BdNameChi"))
			_oTempObject.put("BdNameChi","");

	if (!_oTempObject.has("BdNameEng"))
			_oTempObject.put("BdNameEng","");

	if (!_oTempObject.has("LAT"))
			_oTempObject.put("LAT",0);

	if (!_oTempObject.has("LON"))
			_oTempObject.put("LON",0);

	if (!_oTempObject.has("DistNameChi"))
				_oTempObject.put("DistNameChi","");

	if (!_oTempObject.has("DistNameEng"))
				_oTempObject.put("DistNameEng","");	

	//Add to array
	if (!_oResult.has("GtBuildingLoc")){
			_oResult.put("GtBuildingLoc",new JSONArray());

	}
	_oResult.getJSONArray("GtBuildingLoc").put(_oTempObject);	
		
}	
else if (localName.equalsIgnoreCase("CVehicleBasicDetail")) {
	// DeviceID and Status default to 0 here, while CompanyID, VehicleID and LicenseNo default to
	// empty strings.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("CompanyID"))
			_oTempObject.put("CompanyID","");

	if (!_oTempObject.has("VehicleID"))
			_oTempObject.put("VehicleID","");

	if (!_oTempObject.has("LicenseNo"))
			_oTempObject.put("LicenseNo","");

	if (!_oTempObject.has("DeviceID"))
			_oTempObject.put("DeviceID",0);

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status",0);

	//Add to array
	if (!_oResult.has("GetAllVehicleByCoIDResult")){
			_oResult.put("GetAllVehicleByCoIDResult",new JSONArray());

	}
	_oResult.getJSONArray("GetAllVehicleByCoIDResult").put(_oTempObject);	
		
}	

else if (localName.equalsIgnoreCase("AddVehicleAllocationByLicenseNoResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("RemoveVehicleAllocationByLicenseNoResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("GtCompMessage")) {
	// Type defaults to "1" and Style to "0" as strings, unlike the empty defaults of the other
	// message fields.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("MsgID"))
			_oTempObject.put("MsgID","");

	if (!_oTempObject.has("Content"))
			_oTempObject.put("Content","");

	if (!_oTempObject.has("Type"))
			_oTempObject.put("Type","1");

	if (!_oTempObject.has("Style"))
			_oTempObject.put("Style","0");

	if (!_oTempObject.has("ActiveDT"))
			_oTempObject.put("ActiveDT","");

	//Add to array
	if (!_oResult.has("GetCompanyMessageResult")){
			_oResult.put("GetCompanyMessageResult",new JSONArray());

	}
	_oResult.getJSONArray("GetCompanyMessageResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("GtJobDetail")) {
	// Every job detail field defaults to an empty string, including Status and WorkCharge.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("JobID"))
			_oTempObject.put("JobID","");

	if (!_oTempObject.has("DevID"))
			_oTempObject.put("DevID","");

	if (!_oTempObject.has("VeLicNo1"))
			_oTempObject.put("VeLicNo1","");

	if (!_oTempObject.has("JobType"))
			_oTempObject.put("JobType","");

	if (!_oTempObject.has("JobContent"))
			_oTempObject.put("JobContent","");

	if (!_oTempObject.has("JobRemark"))
			_oTempObject.put("JobRemark","");

	if (!_oTempObject.has("WorkRemark"))
			_oTempObject.put("WorkRemark","");

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status","");

	if (!_oTempObject.has("IsChargable"))
			_oTempObject.put("IsChargable","");
	
	if (!_oTempObject.has("ReplaceItems"))
			_oTempObject.put("ReplaceItems","");

	if (!_oTempObject.has("WorkCharge"))
			_oTempObject.put("WorkCharge","");

	if (!_oTempObject.has("RepairParts"))
			_oTempObject.put("RepairParts","");
	
	if (!_oTempObject.has("UpdateDT"))
			_oTempObject.put("UpdateDT","");
	
	//Add to array
	if (!_oResult.has("GtJobDetailResult")){
			_oResult.put("GtJobDetailResult",new JSONArray());

	}
	_oResult.getJSONArray("GtJobDetailResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("GtJobHeader")) {
	// Job headers default the three ContactPerson fields to "1" and every other field, LAT and LON
	// included, to an empty string.
	if (_oResult==null)
		_oResult=new JSONObject(); 

	if (!_oTempObject.has("JobID"))
			_oTempObject.put("JobID","");

	if (!_oTempObject.has("CoID"))
			_oTempObject.put("CoID","");

	if (!_oTempObject.has("JobLoc"))
			_oTempObject.put("JobLoc","");

	if (!_oTempObject.has("ContactPerson"))
			_oTempObject.put("ContactPerson","1");

	if (!_oTempObject.has("ContactNumber"))
			_oTempObject.put("ContactNumber","");
	if (!_oTempObject.has("ContactPerson2"))
		_oTempObject.put("ContactPerson2","1");

	if (!_oTempObject.has("ContactNumber2"))
			_oTempObject.put("ContactNumber2","");
	
	if (!_oTempObject.has("ContactPerson3"))
		_oTempObject.put("ContactPerson3","1");

	if (!_oTempObject.has("ContactNumber3"))
			_oTempObject.put("ContactNumber3","");

	if (!_oTempObject.has("JobStartDate"))
			_oTempObject.put("JobStartDate","");

	if (!_oTempObject.has("JobStartTime"))
			_oTempObject.put("JobStartTime","");

	if (!_oTempObject.has("PlanJobEndDate"))
			_oTempObject.put("PlanJobEndDate","");

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status","");

	if (!_oTempObject.has("IsChargeable"))
			_oTempObject.put("IsChargeable","");
	
	if (!_oTempObject.has("UpdateDT"))
			_oTempObject.put("UpdateDT","");

	if (!_oTempObject.has("LAT"))
			_oTempObject.put("LAT","");

	if (!_oTempObject.has("LON"))
			_oTempObject.put("LON","");
	
	//Add to array
	if (!_oResult.has("GetJobHeaderResult")){
			_oResult.put("GetJobHeaderResult",new JSONArray());

	}
	_oResult.getJSONArray("GetJobHeaderResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("SetJobDetailResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("GtTroubleTicket")) {
	// Every ticket field defaults to an empty string; tickets are collected under
	// GetTroubleTicketResult.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("ID"))
			_oTempObject.put("ID","");

	if (!_oTempObject.has("ReportDateTime"))
			_oTempObject.put("ReportDateTime","");

	if (!_oTempObject.has("CreatedBy"))
			_oTempObject.put("CreatedBy","");

	if (!_oTempObject.has("LicenseNo"))
			_oTempObject.put("LicenseNo","");

	if (!_oTempObject.has("CompanyID"))
			_oTempObject.put("CompanyID","");

	if (!_oTempObject.has("FailureType"))
			_oTempObject.put("FailureType","");

	if (!_oTempObject.has("ReportFailure"))
			_oTempObject.put("ReportFailure","");
	
	if (!_oTempObject.has("ExpectFailure"))
			_oTempObject.put("ExpectFailure","");

	if (!_oTempObject.has("Remark"))
			_oTempObject.put("Remark","");

	if (!_oTempObject.has("Status"))
			_oTempObject.put("Status","");

	if (!_oTempObject.has("ResolveDateTime"))
			_oTempObject.put("ResolveDateTime","");

	if (!_oTempObject.has("HandledBy"))
			_oTempObject.put("HandledBy","");

	if (!_oTempObject.has("DeviceID"))
			_oTempObject.put("DeviceID","");
	
//Add to array
	if (!_oResult.has("GetTroubleTicketResult")){
			_oResult.put("GetTroubleTicketResult",new JSONArray());

	}
	_oResult.getJSONArray("GetTroubleTicketResult").put(_oTempObject);	
	}
else if (localName.equalsIgnoreCase("CreateTroubleTicketResult")) {
	_oResult=_oTempObject;
}	
else if (localName.equalsIgnoreCase("UpdateTroubleTicketResult")) {
	_oResult=_oTempObject;
}	

else if (localName.equalsIgnoreCase("GtTroubleTicketSelections")) {
	// Selection items are Type and Content pairs, collected under
	// GetTroubleTicketSelectionsResult.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("Type"))
			_oTempObject.put("Type","");

	if (!_oTempObject.has("Content"))
			_oTempObject.put("Content","");
	
	//Add to array
	if (!_oResult.has("GetTroubleTicketSelectionsResult")){
			_oResult.put("GetTroubleTicketSelectionsResult",new JSONArray());

	}
	_oResult.getJSONArray("GetTroubleTicketSelectionsResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("GtVehicleSearch")) {
	// Search hits carry CompanyID, LicenseNo and DeviceID, all defaulting to empty strings.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("CompanyID"))
			_oTempObject.put("CompanyID","");

	if (!_oTempObject.has("LicenseNo"))
			_oTempObject.put("LicenseNo","");

	if (!_oTempObject.has("DeviceID"))
			_oTempObject.put("DeviceID","");
	
	//Add to array
	if (!_oResult.has("GetVehicleSearchResult")){
			_oResult.put("GetVehicleSearchResult",new JSONArray());

	}
	_oResult.getJSONArray("GetVehicleSearchResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("GtAlertCfgAdHoc")) {
	// Ad hoc alert items: every field, including the configuration IDs and the dates, defaults to
	// an empty string.
	if (_oResult==null)
			_oResult=new JSONObject(); 

	if (!_oTempObject.has("VeLicNo1"))
			_oTempObject.put("VeLicNo1","");

	if (!_oTempObject.has("DevID"))
			_oTempObject.put("DevID","");

	if (!_oTempObject.has("CoID"))
			_oTempObject.put("CoID","");

	if (!_oTempObject.has("AdHocType"))
			_oTempObject.put("AdHocType","");

	if (!_oTempObject.has("AdHocCfgID"))
			_oTempObject.put("AdHocCfgID","");

	if (!_oTempObject.has("AdHocCfgName"))
			_oTempObject.put("AdHocCfgName","");

	if (!_oTempObject.has("ScheduledCfgID"))
			_oTempObject.put("ScheduledCfgID","");

	if (!_oTempObject.has("ScheduledCfgName"))
			_oTempObject.put("ScheduledCfgName","");

	if (!_oTempObject.has("AlertType"))
			_oTempObject.put("AlertType","");

	if (!_oTempObject.has("StartDt"))
			_oTempObject.put("StartDt","");

	if (!_oTempObject.has("EndDt"))
			_oTempObject.put("EndDt","");

	//Add to array
	if (!_oResult.has("GetAllAdHocAlertResult")){
			_oResult.put("GetAllAdHocAlertResult",new JSONArray());

	}
	_oResult.getJSONArray("GetAllAdHocAlertResult").put(_oTempObject);	
		
}
else if (localName.equalsIgnoreCase("AddAdHocAlertResult")) {
	// Adding, updating and deleting ad hoc alerts, and the alert count, each return one value that
	// becomes the result.
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("UpdateAdHocAlertResult")) {
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("DeleteAdHocAlertResult")) {
	_oResult=_oTempObject;
}
else if (localName.equalsIgnoreCase("AlertDataCountByUserResult")) {
	_oResult=_oTempObject;
}
	}
		catch(JSONException x)
		{
			// Only JSONException is caught, for example from getJSONArray when a key holds
			// something other than an array. It cuts the rest of the branch short, so the record
			// may not be appended. Any other runtime exception is not caught here and reaches the
			// parser.
			CUtil.loge("JSAXHandler" + x.getMessage());
			x.printStackTrace();
		}
}

	/**
	 * Called for every run of text, including whitespace between tags. The key used is the tag
	 * last opened; text after an end tag and before the next start tag is skipped.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		  // Any exception, including the NullPointerException from writing before any record has
		  // been opened, is caught below, so bad text does not stop the parse.
		  try{
			  // The chunk is copied out of the parser's buffer because SAX may reuse that array
			  // after this call returns.
			  String szValue=new String(ch,start,length);	 
			  // Whitespace or text right after an opening tag is stored under that tag's own name;
			  // the line break after <GtZone>, for example, becomes a GtZone key in the record.
			  if (_szCurrElement.length()==0)
				  return;
			  // Element values may hold passwords and keys, so only the element name is logged
			  CUtil.logv("JSAXHandler",_szCurrElement);
			    
			    // Text of one element may arrive in several chunks; join it with the previous chunk
			    if (_szLastElement.equals(_szCurrElement))
			    {
			    			// A repeated call for the same open element means SAX split its text,
			    			// so the stored value is rebuilt from szLastValue plus this chunk
			    			// instead of being overwritten.
			    			CUtil.logw("MMT","Characters Cutoff Handler" + _szCurrElement);
	             if (_szCurrElement.equalsIgnoreCase("GtStatusIcon") || _szCurrElement.equalsIgnoreCase("EScreen"))
	             {
	            	 // GtStatusIcon and EScreen text goes into the nested entry, not into the
	            	 // record.
	            	 _oTempInnerObject.put(_szCurrElement, szLastValue +  szValue);
	             }
	             else{
	            	 _oTempObject.put(_szCurrElement, szLastValue +  szValue);
	             }
	             
	             // For the thumbnail, the accumulator rebuilds the same joined value and
	             // overwrites the put above: chunks "AB" then "CD" store "AB" and then "ABCD".
	             if (_szCurrElement.equalsIgnoreCase("GetVehicleThumbnailImageResult"))
	    		 {
	            	 GetVehicleThumbnailImageResult=GetVehicleThumbnailImageResult + szValue;
	            	 _oTempObject.put(_szCurrElement, GetVehicleThumbnailImageResult);
	    		 }
			    }

			    else
			    {
			    	 // First chunk of an element: its value replaces any earlier value under the
			    	 // same key in the target object, so a repeated field keeps its last
			    	 // occurrence.
			    	 if (_szCurrElement.equalsIgnoreCase("GtStatusIcon") || _szCurrElement.equalsIgnoreCase("EScreen"))
			         {
			        	 _oTempInnerObject.put(_szCurrElement, szValue);
			         }
			         else
			         {
			        	  if (_szCurrElement.equalsIgnoreCase("GetVehicleThumbnailImageResult"))
			    		 {
			        		  // The accumulator also takes the first chunk, so later chunks can be
			        		  // appended to it.
			        		  GetVehicleThumbnailImageResult=GetVehicleThumbnailImageResult + szValue;
			            	 _oTempObject.put(_szCurrElement, szValue);
			    		 }
			    		 else{
			    			
			            	 // Ordinary field text is stored as a String; endElement adds typed
			            	 // defaults later, only for keys still missing. If no record tag has
			            	 // started yet, _oTempObject is null and this throws.
			            	 _oTempObject.put(_szCurrElement, szValue);
			    		 }
			         }
			        
			    }
			     
			     // Keeps the joined text for the next chunk: chunks "12", "34" and "56" of one
			     // element leave szLastValue as "12", "1234" and "123456", matching what was
			     // stored each time. This line must run before _szLastElement is updated, because
			     // it compares against the old value.
			     szLastValue=_szLastElement.equals(_szCurrElement) ? szLastValue + szValue : szValue;
			     // Marks this element as having stored text, so the next call joins to it unless
			     // an end tag clears this first.
			     _szLastElement=_szCurrElement;
			     
		  }
		  catch(Exception x)
		  {
			  // Logs the element name with the exception text. The chunk is dropped, and
			  // szLastValue and _szLastElement keep their earlier values.
			  CUtil.loge("Error in characters", _szCurrElement + ": " + x.toString());
		  }
	}

}
