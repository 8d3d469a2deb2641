/*
 * Flattens several per-section adapters, kept in insertion order, into one scrolling list of
 * vehicle rows, then restyles each row that a section adapter produced. Callers register sections
 * with addSection. getCount, getItem and getView then walk the sections in the same order,
 * subtracting each section's count until the position falls inside one, and hand that adapter a
 * section-local index. getView picks a decoration from shared JWorker and AppCfg state and the
 * isRemote flag: driver rows, summary rows, a full local vehicle row, or a reduced remote row.
 * Taps go to the AdapterListener; admin taps also write VehicleListView.ClickedLic and redraw the
 * list so that licence is highlighted.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.common.CColor;
import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleListAdapter extends BaseAdapter
{
	private static final int TYPE_HEADER = 0;
	
	/**
	 * Maps each section name to its row adapter. LinkedHashMap keeps registration order, which is
	 * both the order rows appear in and the order every position lookup walks.
	 */
	private Map<String, Adapter> _oSectionItemList = null;
	/**
	 * Receives every section name added through addSection, in the same order as the map keys.
	 */
	private ArrayAdapter<String> _oSectionHeaderList = null;
	
	private boolean bIsSectionHead = false; // define section head or item
	private AdapterListener mAdapterListener = null; //  callback function when click AccOn Phone
	
	/**
	 * Used to read localized placeholder strings and to size the selection-mode margins in
	 * getView.
	 */
	private Context context = null;
	/**
	 * When true, getView uses the reduced remote layout, which hides location, building, group and
	 * idle text and shows the time from ChangeTime. Only the second constructor can set it.
	 */
	private boolean isRemote = false;
	/**
	 * Maps device id to a time string and is read only in the remote branch of getView; any
	 * failing lookup leaves the time blank.
	 */
	private Map<String, String> ChangeTime = null;
	
	/**
	 * Local-mode constructor: isRemote stays false and ChangeTime stays null, so the remote branch
	 * never runs.
	 */
	public VehicleListAdapter(Context context, boolean bIsBigHeader, AdapterListener oAdapterListener)
	{
		this.context = context;
		this.bIsSectionHead = bIsBigHeader;
		_oSectionItemList = new LinkedHashMap<String, Adapter>();
		_oSectionHeaderList = new ArrayAdapter<String>(context,R.layout.vehiclelistheader);
		this.mAdapterListener = oAdapterListener;
	}
	
	/**
	 * Remote-capable constructor; Time should map device ids to time strings when isremote is
	 * true.
	 */
	public VehicleListAdapter(Context context, boolean bIsBigHeader, AdapterListener oAdapterListener , Map<String, String> Time  , boolean isremote)
	{
		this.context = context;
		this.bIsSectionHead = bIsBigHeader;
		_oSectionItemList = new LinkedHashMap<String, Adapter>();
		_oSectionHeaderList = new ArrayAdapter<String>(context,R.layout.vehiclelistheader);
		this.mAdapterListener = oAdapterListener;
		this.isRemote = isremote;
		this.ChangeTime = Time;
	}
	
    @Override
    public int getCount()
    {
        // Total rows is the sum of all section counts; header names are not counted as rows. For
        // example, sections of 3 and 5 give 8.
        int nCount = 0;
        for (Adapter oAdapter : _oSectionItemList.values()) nCount += oAdapter.getCount();
        return nCount;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Maps a flat position to a section item by subtracting earlier sections' counts. With
        // counts 3 and 5, position 4 is not below 3, so it becomes 1 and the second section's item
        // 1 is returned. Returns null when the position is at or beyond the total.
        for (Object oSection : _oSectionItemList.keySet())
        {
            Adapter oAdapter = _oSectionItemList.get(oSection);
            int nCount = oAdapter.getCount();
            if (position == 0) return oAdapter.getItem(position);
            if (position < nCount) return oAdapter.getItem(position);
            // Moves on to the next section with the position made relative to it.
            position -= nCount;
        }
        return null;
    }
    
	@Override
    public View getView(int position, View convertView,ViewGroup parent)
    {
        View oView = null;
        int     nSectionID = 0;
        
        // Same walk as getItem. When the loop reaches the matching section, position has already
        // been reduced to the index inside that section, and that index is what the click
        // callbacks and row numbers below receive.
        for (Object oSection : _oSectionItemList.keySet())
        {
            Adapter oAdapter = _oSectionItemList.get(oSection);
            int nCount = oAdapter.getCount();
            if ((position == 0) || (position < nCount)) // to position of item of section
            {
            	// The section adapter builds or refills the row and may reuse convertView. Every
            	// style below is therefore set on both sides of each condition, so a recycled row
            	// does not keep its previous vehicle's look.
            	oView = (View)oAdapter.getView(position, convertView, parent);
            	
            	// Driver rows need the item to hold bIsAccOn, szDriverTel, szLicenseNo and
            	// szDriverName; a missing key makes get return null and the equals or toString
            	// call throw.
            	if(JWorker.isDriverSection())
                {
            		@SuppressWarnings("unchecked")
					final HashMap<String, Object> oItem = (HashMap<String, Object>) oAdapter.getItem(position);
        			ImageView oImgAccOn     = (ImageView) oView.findViewById(R.id.imgAccOn); //Acc On / Phone
        			TextView txtDriverName = (TextView) oView.findViewById(R.id.txtDriverName);
        			// equals(true) is true only for a Boolean TRUE value; any other non-null value
        			// counts as off.
        			boolean bIsAccOn = oItem.get("bIsAccOn").equals(true); // get bIsAccOn value
        			final String DriverTel = oItem.get("szDriverTel").toString();
        			boolean bIsphonenumber = !DriverTel.equals("");
        			
        			// The listener fires only when a phone number exists, so rows without one
        			// ignore taps.
        			oImgAccOn.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					if(!DriverTel.equals(""))
          				  if (mAdapterListener != null) mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(),oItem.get("szDriverName").toString(),DriverTel);
        				}
        			});
        			
        			// Four icons cover each pairing of ignition state with whether a phone number
        			// exists.
        			if (bIsAccOn) 
        				oImgAccOn.setBackgroundResource((bIsphonenumber?R.drawable.imgdriverdriving_validt_phonet:R.drawable.imgdriverdriving_validt_phonef)); // Acc On
        			else  
        				if(bIsphonenumber)
        					oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonet); // Acc Off and phone
        				else
        					oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonef); // Acc Off and no phone
            		
            		txtDriverName.getPaint().setFakeBoldText(true); // set Driver as bold
            		oView.setBackgroundColor(Color.WHITE);
            		
            		// The driver row is finished; leaving the loop skips the vehicle decoration
            		// below.
            		break;
                }
                else if (bIsSectionHead)
                {
                	// Alternates row colours by section-local index: even rows are grey and odd
                	// rows are white.
                	oView.setBackgroundColor((position % 2 == 0)?Color.rgb(217, 217, 217):Color.WHITE);
                	TextView txtSubItem1 = (TextView)oView.findViewById(R.id.txtSubItem1);
        			TextView txtSubItem2 = (TextView)oView.findViewById(R.id.txtSubItem2);
        			@SuppressWarnings("unchecked")
        			HashMap<String, Object> oItem = (HashMap<String, Object>)oAdapter.getItem(position);
        			boolean HasAccOn = false;
        			boolean HasAccOff = false;
        			// Each sub-line is shown only when its licence text is non-empty. When both
        			// are empty, the first line is blanked rather than hidden and the second is
        			// hidden.
        			if(oItem.get("AccOnSubLicenseNo").toString().length() > 0)
        				HasAccOn = true;
        			if(oItem.get("AccOffSubLicenseNo").toString().length() > 0)
        				HasAccOff = true;
        			if(HasAccOn || HasAccOff)
        			{
        				txtSubItem1.setVisibility(HasAccOn?View.VISIBLE:View.GONE);
	        			txtSubItem2.setVisibility(HasAccOff?View.VISIBLE:View.GONE);
        			}
        			else 
        			{
        				txtSubItem1.setText("");
        				txtSubItem2.setVisibility(View.GONE);
        			}
                    break;
                }
                
                // Collects every widget that should blink for this row. The SOS, low-battery and
                // sensor checks fill it, and the animation loop at the end consumes it.
                List<DataStruct.FlashWidget> lsTempFlash = new ArrayList<DataStruct.FlashWidget>();
                
                // Get the item value "Hash Table" 
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> oItem = (HashMap<String, Object>)oAdapter.getItem(position);
				// read the item values
				int     vehicleID          = Integer.parseInt(oItem.get("nVehicleID").toString());
				// Every vehicle key read here must be present, because a missing one throws before
				// any styling; a non-numeric nVehicleID throws NumberFormatException.
				boolean bIsAccOn           = oItem.get("bIsAccOn").equals(true);
				boolean bIsValidPos        = oItem.get("bIsValidPos").equals(true);       
				boolean bIsSOSon           = oItem.get("bIsSOSon").equals(true);
				boolean bIsLowBattery      = oItem.get("bIsLowBattery").equals(true);
				boolean bIsOverSpeed       = oItem.get("bIsOverSpeed").equals(true);
				boolean bIsServerConnect   = oItem.get("bIsServerConnect").equals(true);
				boolean bIsCarAlarm        = oItem.get("bIsCarAlarm").equals(true);
				String szSimNo        = oItem.get("szSimNo").toString();
				String szDeviceId     = oItem.get("szDeviceId").toString();
				String szVerNo        = oItem.get("szVerNo").toString();
				String szDeviceModel  = oItem.get("szDeviceModel").toString();
				String szDriverName   = oItem.get("szDriverName").toString();
				final String szDriverTel	  = oItem.get("szDriverTel").toString();
				String szExBldgName	  = oItem.get("szExBldgName").toString();
				String szNeBldgRec 	  = oItem.get("szNeBldgRec").toString();
				String szZoneName	  = oItem.get("szZoneName").toString();
				String szDisplayDtTm  = oItem.get("szDisplayDtTm").toString();
				String szDisplayIdle  = oItem.get("szDisplayIdle").toString();
				String szDisplayMileage  = oItem.get("szDisplayMileage").toString();
				String szDisplayTemp  = oItem.get("szDisplayTemp").toString();
				String szDisplayVGp	  = oItem.get("szDisplayVGp").toString();
                
				// System Admin button
				ImageView btnSysAdminFunction = (ImageView)oView.findViewById(R.id.btnSysAdminFunction);
				ImageView oImgAccOn        = (ImageView)oView.findViewById(R.id.CtlAccOn); //Acc On / Phone
				TextView txtAccOn          = (TextView)oView.findViewById(R.id.txtAccOn);
				TextView CtlLocation       = (TextView)oView.findViewById(R.id.CtlLocation); 
				TextView CtlLicenseNo      = (TextView)oView.findViewById(R.id.CtlLicenseNo);
	            TextView CtlZone           = (TextView)oView.findViewById(R.id.CtlZone);
	            TextView txtDriverName     = (TextView)oView.findViewById(R.id.txtDriverName);
	            TextView txtExactBuilding  = (TextView)oView.findViewById(R.id.txtExactBuilding);
	            TextView txtBuilding       = (TextView)oView.findViewById(R.id.txtBuilding);
	            TextView txtIdle           = (TextView)oView.findViewById(R.id.txtIdle);
	            TextView txtVGp            = (TextView)oView.findViewById(R.id.txtVGp);
				TextView txtDisplayTime    = (TextView)oView.findViewById(R.id.txtDisplayTime);
                TextView txtDeviceId       = (TextView)oView.findViewById(R.id.txtDeviceId);
                TextView txtSimNo          = (TextView)oView.findViewById(R.id.txtSimNo);
                
				final ImageView[] arrImgView = 
            	{
                	(ImageView)oView.findViewById(R.id.imgSensor0),
                	(ImageView)oView.findViewById(R.id.imgSensor1),
                	(ImageView)oView.findViewById(R.id.imgSensor2),
                	(ImageView)oView.findViewById(R.id.imgSensor3)
                };

				TextView txtTemperature    = (TextView)oView.findViewById(R.id.txtTemperature);
				TextView txtMileage        = (TextView)oView.findViewById(R.id.txtMileage);
				ImageView imgSOS           = (ImageView)oView.findViewById(R.id.imgSOS);
				ImageView imgPowerDown     = (ImageView)oView.findViewById(R.id.imgPowerDown);
				
				// Local mode builds the full row: admin tools, buildings, driver, group, zone,
				// time, idle, alarms and selection styling.
				if(!isRemote){
						
					// Stops any blink left on a recycled row before deciding which widgets should
					// blink for this vehicle.
					imgPowerDown.clearAnimation(); //stop flash at first
					imgSOS.clearAnimation();
					for(ImageView img : arrImgView){
						img.clearAnimation();
					}
					
					//Click: Acc button
					oImgAccOn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!szDriverTel.equals(""))
								if (mAdapterListener != null) mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(),oItem.get("szDriverName").toString(),szDriverTel);
						}
					});
					
					// Device info and the admin button appear only for admin or maintenance users
					// whose maintenance level is positive.
					if((AppCfg.isAdmin || AppCfg.isMaintain) && AppCfg.maintainAppLevel > 0)
					{
						String idSimVerString = "";
						txtDeviceId.setVisibility(szDeviceId.length() > 0 ? View.VISIBLE:View.GONE);
						if (szDeviceId.length() > 0 ) 	idSimVerString += szDeviceId;
						txtSimNo.setVisibility(View.GONE);
						// Builds "id - sim (model)"; id D1, sim S2 and model M3 give "D1 - S2
						// (M3)". Each part is appended only when non-empty, so an empty id leaves
						// the text starting with " - ".
						if (szSimNo.length() > 0 ) 		idSimVerString += " - "+szSimNo;
						if (szDeviceModel.length() > 0) idSimVerString += " ("+szDeviceModel+")";
						txtDeviceId.setText(idSimVerString);

						// position changes as the loop runs, so a final copy is captured for the
						// click handler.
						final int positionF = position;
						
						btnSysAdminFunction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
	            					if (mAdapterListener != null){
	            						// Storing the licence before the redraw lets getView paint
	            						// the matching row green on the refresh that
	            						// notifyDataSetChanged triggers.
	            						VehicleListView.ClickedLic = oItem.get("szLicenseNo").toString();
	            						mAdapterListener.onSysAdminFunctionClick(oItem,oItem.get("szLicenseNo").toString(),positionF);
	            						notifyDataSetChanged();
	            					}
								}
						});
					}
					else
					{
						btnSysAdminFunction.setVisibility(View.INVISIBLE);
						txtDeviceId.setVisibility(View.GONE);
						txtSimNo.setVisibility(View.GONE);
					}
	
					//Ex Building Name
	            	if (JWorker.Configuration.bShowExBldg)
	            	{
	            		// Names of two characters or fewer count as missing and are replaced by a
	            		// placeholder. The placeholder is lighter grey when the device is online
	            		// and darker grey when offline.
	            		if(!szExBldgName.isEmpty() && szExBldgName.length() > 2)
	            		{
	            			txtExactBuilding.setText(szExBldgName);
	            			txtExactBuilding.setTextColor(CColor.IndigoLight);
	            		}
	            		else
	            		{
	            			txtExactBuilding.setText(context.getString(R.string.NoExBuildingData));
	            			if (bIsServerConnect) txtExactBuilding.setTextColor(Color.rgb(180, 180, 180));
	                		else                  txtExactBuilding.setTextColor(Color.rgb(105, 105, 105));
	            		}
	            	}
	            	else
	            	{
	            		txtExactBuilding.setVisibility(View.GONE);
	            	}
	            	
	            	//Nr Building Name
					if (JWorker.Configuration.bShowNeBldg)
	            	{
						// Uses the same rule as the exact building, with the name wrapped in
						// parentheses.
						if(!szNeBldgRec.isEmpty() && szNeBldgRec.length() > 2)
						{
							txtBuilding.setText("("+szNeBldgRec+")");
							txtBuilding.setTextColor(CColor.GreenGrey);
	            		}
	            		else
	            		{
	            			txtBuilding.setText("("+context.getString(R.string.NoNrBuildingData)+")");
	            			if (bIsServerConnect) txtBuilding.setTextColor(Color.rgb(180, 180, 180));
	                		else                  txtBuilding.setTextColor(Color.rgb(105, 105, 105));
	            		}
	            	}
	            	else
	            	{
	            		txtBuilding.setVisibility(View.GONE);
	            	}
					
	            	//Driver Name
					if (txtDriverName != null)
					{
						if(JWorker.jsnArrDriver == null)
							txtDriverName.setText("---");
						
						// Visibility follows the driver setting. The text is the name plus the
						// phone, with a separating space only when a phone exists.
						txtDriverName.setVisibility((JWorker.Configuration.bShowDriver ? View.VISIBLE:View.GONE));
						txtDriverName.setText(szDriverName+(szDriverTel.isEmpty() ? "":" "+szDriverTel));
					}
					
					//Vehicle Group
					if (txtVGp != null)
					{
						if(JWorker.Configuration.bShowVehGp)
						{
					        txtVGp.setVisibility(View.VISIBLE);
					        txtVGp.setTextColor(0xFFCD5C5C);
					        txtVGp.setText(szDisplayVGp);
						}else txtVGp.setVisibility(View.GONE);
					}
					
					//Zoon Name
		            if (CtlZone != null)
					{
		            	CtlZone.setVisibility((JWorker.Configuration.bShowZone ? View.VISIBLE:View.GONE));
						CtlZone.setText(szZoneName.isEmpty() ? "":context.getString(R.string.Zone)+": "+szZoneName);
					}
		            
		            //DisplayTime
		            if (txtDisplayTime != null)
					{
		            	txtDisplayTime.setVisibility((JWorker.Configuration.bShowDisplayTime ? View.VISIBLE:View.GONE));
						if(szDisplayDtTm.isEmpty()) szDisplayDtTm = "";
						txtDisplayTime.setText(szDisplayDtTm);
					}
					
					//Idle
					if (txtIdle != null)
					{
						// Idle text and ignition text share the slot. A non-empty idle string
						// shows idle and hides the ignition text; otherwise the reverse applies.
						if(!szDisplayIdle.isEmpty())
						{
							txtIdle.setVisibility(View.VISIBLE);
					        txtIdle.setTextColor(0xFFC926FF);
					        txtIdle.setText(szDisplayIdle);
					        txtAccOn.setVisibility(View.GONE);
						}
						else
						{
				        	txtIdle.setVisibility(View.GONE);
				        	txtAccOn.setVisibility(View.VISIBLE);
						}
					}
					
					// In maintenance mode the licence is prefixed with its 1-based index within
					// its section; index 0 and licence AB1 give "1 : AB1".
					if(AppCfg.isMaintain)
						CtlLicenseNo.setText((position+1)+" : "+oItem.get("szLicenseNo").toString());
					
					// When SOS or low battery is active, the alarm icons take the place of
					// temperature and mileage, which are hidden.
					boolean bShowImage = (bIsLowBattery || bIsSOSon ? true : false);
					CtlLicenseNo.setTextColor(bIsSOSon ? Color.RED : Color.BLACK);
					imgSOS.setVisibility(bIsSOSon ? View.VISIBLE : View.GONE);
					imgPowerDown.setVisibility(bIsLowBattery ? View.VISIBLE : View.GONE);
					txtTemperature.setVisibility((!bShowImage && szDisplayTemp.length() > 0 ? View.VISIBLE : View.GONE));
					txtMileage.setVisibility((!bShowImage && szDisplayMileage.length() > 0 ? View.VISIBLE : View.GONE));
					
					if (bShowImage)
					{
						if (bIsSOSon)
						{
							imgSOS.setBackgroundResource(R.drawable.icons_sos_on);
							// Queues each active alarm icon to blink; its pair of drawables is
							// stored with the view in the FlashWidget.
							lsTempFlash.add(new DataStruct.FlashWidget(imgSOS, R.drawable.icons_sos_on, R.drawable.icons_sos_off));
						}
						if (bIsLowBattery)
						{
							imgPowerDown.setBackgroundResource(R.drawable.icons_pwdloss_on);
							lsTempFlash.add(new DataStruct.FlashWidget(imgPowerDown, R.drawable.icons_pwdloss_on, R.drawable.icons_sos_off));
						}
					}
					else
					{
						if(szDisplayTemp.length() > 0) txtTemperature.setText(szDisplayTemp);
						if(szDisplayMileage.length() > 0 && JWorker.Configuration.bShowMileage) txtMileage.setText(szDisplayMileage);
					}
					
					if (bIsAccOn) // Acc on
					{
						txtAccOn.setTextColor(Color.rgb(217,109,0));
						// Reformats the ignition text already in the view. For "On/5", "/" becomes
						// " (" and a closing ")" is appended, giving "On (5)"; any ">" is removed.
						String endmark = (txtAccOn.getText().toString().indexOf("/") > -1 ?")":"");
						txtAccOn.setText(txtAccOn.getText().toString().replace(">", "").replace("/", " (") + endmark);
						if (bIsValidPos)
							oImgAccOn.setBackgroundResource((!szDriverTel.equals("")?R.drawable.imgaccon_validt_phonet:R.drawable.imgaccon_validt_phonef));
						else
							oImgAccOn.setBackgroundResource((!szDriverTel.equals("")?R.drawable.imgaccon_validf_phonet:R.drawable.imgaccon_validf_phonef));
						// Overspeed is marked by appending two asterisks after the reformatting.
						if (bIsOverSpeed) txtAccOn.setText(txtAccOn.getText().toString()+"**");
					}
					else // Acc off
					{
						txtAccOn.setTextColor(Color.rgb(0, 0, 178));
						
						// With ignition off, the icon varies only by position validity; the phone
						// state is not shown.
						if (bIsValidPos) // valid position
							oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validt_phonef);
						else
						{
							oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validf_phonef);
						}
					}
					try 
					{
		                // narrSensorIcon must hold an Integer array. A wrong type or any error in
		                // the status update is logged, and the row keeps the alarm blinks already
		                // collected.
		                Integer[] StatusArrayList = (Integer[]) oItem.get("narrSensorIcon");
		                List<DataStruct.FlashWidget> lsCurFlash = AppUtil.UpdateStatusIcon(oView,arrImgView, StatusArrayList);
		                
		                if (lsCurFlash != null)
		                {
		                    for (DataStruct.FlashWidget flash : lsCurFlash)
		                    {
		                        if (lsTempFlash == null) lsTempFlash = new ArrayList<DataStruct.FlashWidget>();
		                        lsTempFlash.add(flash);
		                    }
		                }
					} 
					catch (Exception e)
	                { 
	                	CUtil.loge("MMT","Sensor Adapter Exception"); 
	                }

					// AppUtil.showRedFrame decides from the alarm flags and the collected blink
					// list whether the row gets a red border.
					boolean bShowRedFrame = AppUtil.showRedFrame(bIsSOSon || bIsLowBattery, lsTempFlash);
					
					// Clears any red-border drawable left on a recycled row before the background
					// is chosen.
					oView.setBackgroundResource(0);
					
		            try
					{
						// While vehicles are being picked, rows take the selection colour and are
						// indented: 80 on large screens or 50 otherwise, passed through
						// CUtil.topx. Rows whose vehicle id is in the temporary selection turn
						// white and carry the group list as content description.
						if (JWorker.bIsVehicleSelecting)//車輛選擇時
						{
							oView.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
							int     px = CUtil.topx(context, (CUtil.isLargeScreen(context) ? 80 : 50));
							
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)CtlLicenseNo.getLayoutParams();
							params.setMargins(px, 0, 0, 0);
							CtlLicenseNo.setLayoutParams(params);
							
							params = (RelativeLayout.LayoutParams)CtlLocation.getLayoutParams();
							params.setMargins(px, 0, px, 0);
							CtlLocation.setLayoutParams(params);
							
							if (txtDriverName != null) 
							{
								params = (RelativeLayout.LayoutParams)txtDriverName.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtDriverName.setLayoutParams(params);
							}
							
							if (CtlZone != null)
							{
								params = (RelativeLayout.LayoutParams)CtlZone.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								CtlZone.setLayoutParams(params);
							}
							
							if (txtExactBuilding != null)
							{
								params = (RelativeLayout.LayoutParams)txtExactBuilding.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtExactBuilding.setLayoutParams(params);
							}
							
							if (txtBuilding != null)
							{
								params = (RelativeLayout.LayoutParams)txtBuilding.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtBuilding.setLayoutParams(params);
							}
							
							// The membership check is skipped when the vehicle selection section
							// itself is shown.
							if (!JWorker.isVehicleSelectionSection() && JWorker.tempSelectVehicleList != null) 
							{
								for (int j = 0 ; j <JWorker.tempSelectVehicleList.size() ; j++)
								{
									if (vehicleID == JWorker.tempSelectVehicleList.get(j).intValue())
									{
										oView.setBackgroundColor(Color.WHITE);
										oView.setContentDescription(JWorker.listGroup.toString());
										break;
									}
								}
							}
						}
						else
						{
							// Outside selection mode, offline rows are grey and online rows
							// flagged for a red frame get the bordered drawable; all others are
							// white.
							if(!bIsServerConnect) oView.setBackgroundColor(Color.rgb(217, 217, 217));//設備連線離線時變灰色
							else if (bShowRedFrame)
							{
								oView.setBackgroundColor(Color.WHITE); //設備連線
								oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);
							}
							else oView.setBackgroundColor(Color.WHITE); //設備連線
						}
						
						// This runs after the earlier background choice and sets the final
						// background. The licence last chosen through the admin button turns
						// green, and every other row recomputes the offline, red-frame or white
						// background.
						if(VehicleListView.ClickedLic.equals(oItem.get("szLicenseNo").toString()))
							oView.setBackgroundColor(Color.rgb(122,255,0)); //System admin selected button
						else
						{
							if(!bIsServerConnect) oView.setBackgroundColor(Color.rgb(217, 217, 217));//設備連線離線時變灰色
							else if (bShowRedFrame)
							{
								oView.setBackgroundColor(Color.WHITE); //設備連線
								oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);
							} 
							else oView.setBackgroundColor(Color.WHITE); //設備連線
						}
						
						// Location text is black only when the device is online with a valid
						// position, light grey when online without one, and dark grey when
						// offline.
						if (bIsServerConnect && bIsValidPos) 
							CtlLocation.setTextColor(Color.BLACK); // valid position
		                else if (bIsServerConnect)
		                	CtlLocation.setTextColor(Color.rgb(180, 180, 180));
		                else 
		                	CtlLocation.setTextColor(Color.rgb(105, 105, 105));
		                    
		                // Blinking starts only for online devices.
		                if (bIsServerConnect && lsTempFlash.size() > 0)
		                {
		                    for (DataStruct.FlashWidget w : lsTempFlash)
		                    {
		                        // Alpha rises from 0 to 1 over 20 ms after a 400 ms delay and then
		                        // reverses forever, giving a steady blink.
		                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
		                        anim.setDuration(20); //You can manage the blinking time with this parameter
		                        anim.setStartOffset(400);
		                        anim.setRepeatMode(Animation.REVERSE);
		                        anim.setRepeatCount(Animation.INFINITE);
		                        w.view.startAnimation(anim);
		                    }
		                }
					}
					catch (Exception ex) 
					{ 
						// Any failure in this styling block is logged, and the partly styled row
						// is still returned.
						CUtil.loge("MMT","Adapter: " + ex.getMessage()); 
					}
				}
				else
				{
					// Remote mode applies the same alarm and ignition logic to a reduced row.
					// Location, device info, buildings, driver, group, zone, idle, ignition text,
					// alarm icons, temperature and mileage are hidden.
					CtlLocation.setVisibility(View.GONE);			
					
					imgPowerDown.clearAnimation(); //stop flash at first
					imgSOS.clearAnimation();
					for(ImageView img : arrImgView){
						img.clearAnimation();
					}
					//Click: Acc button
					oImgAccOn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!szDriverTel.equals(""))
								if (mAdapterListener != null) mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(),oItem.get("szDriverName").toString(),szDriverTel);
						}
					});

					try {
						// Looks the time up by device id. A missing entry or the fixed placeholder
						// timestamp leaves the field blank; otherwise the "T" separator becomes a
						// space. A null map or missing key throws, which is caught and also blanks
						// the field.
						String time = ChangeTime.get(oItem.get("szDeviceId").toString());
						if(time == null || time.equals("1900-01-01T00:00:00")){
							txtDisplayTime.setText("");
						}else{
							time = time.replace("T", " ");
							txtDisplayTime.setText(time);
						}
					} catch (Exception e) {
						txtDisplayTime.setText("");
					}
						
					txtDeviceId.setVisibility(View.GONE);
					txtSimNo.setVisibility(View.GONE);

					txtExactBuilding.setVisibility(View.GONE);
					txtBuilding.setVisibility(View.GONE);

					if (txtDriverName != null)
					{
						if(JWorker.jsnArrDriver == null)
							txtDriverName.setText("---");
						
						txtDriverName.setVisibility(View.GONE);
						txtDriverName.setText(szDriverName+(szDriverTel.isEmpty() ? "":" "+szDriverTel));
					}
					
					if (txtVGp != null) txtVGp.setVisibility(View.GONE);
					
		            if (CtlZone != null)
					{
						CtlZone.setVisibility(View.GONE);
						CtlZone.setText(szZoneName.isEmpty() ? "":context.getString(R.string.Zone)+": "+szZoneName);
					}
		            
		            if (txtDisplayTime != null) txtDisplayTime.setVisibility(View.VISIBLE);
		            
		        	txtIdle.setVisibility(View.GONE);
		        	txtAccOn.setVisibility(View.GONE);

					boolean bShowImage = (bIsLowBattery || bIsSOSon ? true : false);
					CtlLicenseNo.setTextColor(bIsSOSon ? Color.RED : Color.BLACK);
					// The alarm icons are hidden here but still queued below, so the blink and
					// red-frame decisions match the local branch.
					imgSOS.setVisibility(View.GONE);
					imgPowerDown.setVisibility(View.GONE);
					txtTemperature.setVisibility(View.GONE);
					txtMileage.setVisibility(View.GONE);
					
					if (bShowImage)
					{
						if (bIsSOSon)
						{
							imgSOS.setBackgroundResource(R.drawable.icons_sos_on);
							lsTempFlash.add(new DataStruct.FlashWidget(imgSOS, R.drawable.icons_sos_on, R.drawable.icons_sos_off));
						}
						if (bIsLowBattery)
						{
							imgPowerDown.setBackgroundResource(R.drawable.icons_pwdloss_on);
							lsTempFlash.add(new DataStruct.FlashWidget(imgPowerDown, R.drawable.icons_pwdloss_on, R.drawable.icons_sos_off));
						}
					}
					
					if (bIsAccOn) // Acc on
					{
						txtAccOn.setTextColor(Color.rgb(217,109,0));
						String endmark = (txtAccOn.getText().toString().indexOf("/") > -1 ?")":"");
						txtAccOn.setText(txtAccOn.getText().toString().replace(">", "").replace("/", " (") + endmark);
						if (bIsValidPos)
							oImgAccOn.setBackgroundResource((!szDriverTel.equals("")?R.drawable.imgaccon_validt_phonet:R.drawable.imgaccon_validt_phonef));
						else
							oImgAccOn.setBackgroundResource((!szDriverTel.equals("")?R.drawable.imgaccon_validf_phonet:R.drawable.imgaccon_validf_phonef));
						if (bIsOverSpeed) txtAccOn.setText(txtAccOn.getText().toString()+"**");
					}
					else // Acc off
					{
						txtAccOn.setTextColor(Color.rgb(0, 0, 178));
						if (bIsValidPos) // valid position
							oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validt_phonef);
						else
							oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validf_phonef);
					}
					
					try 
					{
		                Integer[] StatusArrayList = (Integer[]) oItem.get("narrSensorIcon");
		                List<DataStruct.FlashWidget> lsCurFlash = AppUtil.UpdateStatusIcon(oView,arrImgView, StatusArrayList);
		                
		                if (lsCurFlash != null)
		                {
		                    for (DataStruct.FlashWidget flash : lsCurFlash)
		                    {
		                        if (lsTempFlash == null) lsTempFlash = new ArrayList<DataStruct.FlashWidget>();
		                        lsTempFlash.add(flash);
		                    }
		                }
					} 
					catch (Exception e)
	                { 
	                	CUtil.loge("MMT","Sensor Adapter Exception"); 
	                }

					// Applies the same background rules as the local branch, but without the green
					// highlight for the admin-selected licence.
					boolean bShowRedFrame = AppUtil.showRedFrame(bIsSOSon || bIsLowBattery, lsTempFlash);
					
					oView.setBackgroundResource(0);
					
		            try
					{
						if (JWorker.bIsVehicleSelecting)//車輛選擇時
						{
							oView.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
							int     px = CUtil.topx(context, (CUtil.isLargeScreen(context) ? 80 : 50));
							
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)CtlLicenseNo.getLayoutParams();
							params.setMargins(px, 0, 0, 0);
							CtlLicenseNo.setLayoutParams(params);
							
							params = (RelativeLayout.LayoutParams)CtlLocation.getLayoutParams();
							params.setMargins(px, 0, px, 0);
							CtlLocation.setLayoutParams(params);
							
							if (txtDriverName != null) 
							{
								params = (RelativeLayout.LayoutParams)txtDriverName.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtDriverName.setLayoutParams(params);
							}
							
							if (CtlZone != null)
							{
								params = (RelativeLayout.LayoutParams)CtlZone.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								CtlZone.setLayoutParams(params);
							}
							
							if (txtExactBuilding != null)
							{
								params = (RelativeLayout.LayoutParams)txtExactBuilding.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtExactBuilding.setLayoutParams(params);
							}
							
							if (txtBuilding != null)
							{
								params = (RelativeLayout.LayoutParams)txtBuilding.getLayoutParams();
								params.setMargins(px, 0, 0, 0);
								txtBuilding.setLayoutParams(params);
							}
							
							if (!JWorker.isVehicleSelectionSection() && JWorker.tempSelectVehicleList != null) 
							{
								for (int j = 0 ; j <JWorker.tempSelectVehicleList.size() ; j++)
								{
									if (vehicleID == JWorker.tempSelectVehicleList.get(j).intValue())
									{
										oView.setBackgroundColor(Color.WHITE);
										oView.setContentDescription(JWorker.listGroup.toString());
										break;
									}
								}
							}
						}
						else
						{
							if(!bIsServerConnect) oView.setBackgroundColor(Color.rgb(217, 217, 217));//設備連線離線時變灰色
							else if (bShowRedFrame)
							{
								oView.setBackgroundColor(Color.WHITE); //設備連線
								oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);
							}
							else oView.setBackgroundColor(Color.WHITE); //設備連線
						}

						if (bIsServerConnect && bIsValidPos) CtlLocation.setTextColor(Color.BLACK); // valid position
		                else if (bIsServerConnect) CtlLocation.setTextColor(Color.rgb(180, 180, 180));
		                else  CtlLocation.setTextColor(Color.rgb(105, 105, 105));
		                    
		                if (bIsServerConnect && lsTempFlash.size() > 0)
		                {
		                    for (DataStruct.FlashWidget w : lsTempFlash)
		                    {
		                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
		                        anim.setDuration(20); //You can manage the blinking time with this parameter
		                        anim.setStartOffset(400);
		                        anim.setRepeatMode(Animation.REVERSE);
		                        anim.setRepeatCount(Animation.INFINITE);
		                        w.view.startAnimation(anim);
		                    }
		                }
					}
					catch (Exception ex) 
					{ 
						CUtil.loge("MMT","Adapter: " + ex.getMessage()); 
					}
					
				}
				// The matching section has been handled, so the section walk stops.
				break;
            }
            // Skips this section, making the position relative to the next one.
            position -= nCount;
            nSectionID ++;
        }
        
        
        
        // Null when the position lies past every section.
        return oView; 
    }
 
    @Override
    public long getItemId(int position)
    {
        // The flat position serves as the id, so ids shift whenever sections are added before a
        // row.
        return position;
    }
 
    /**
     * Registers a section. Re-adding an existing name keeps its original place in the map order
     * but replaces its adapter, while the header list gains a second copy.
     */
    public void addSection(String szSection, Adapter oAdapter)
    {
        this._oSectionHeaderList.add(szSection);
        this._oSectionItemList.put(szSection, oAdapter);
    }
    
    /**
     * Callbacks from row taps. The phone icon passes licence, driver name and phone; the admin
     * button passes the whole item map, the licence and the section-local index.
     */
    public static interface AdapterListener
    {
    	public void onImgAccClick(String szLicenseNo ,String DriverName , String DriverTel);
    	public void onScroll(int nSortType);
    	public void onSysAdminFunctionClick(Map<String, ?> DevicesItem, String LicenseNo , int position);
    }
}
