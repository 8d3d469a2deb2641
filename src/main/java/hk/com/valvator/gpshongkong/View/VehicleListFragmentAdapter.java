/*
 * Presents several section adapters as one flat list. getCount sums the sections' counts, and
 * getItem and getView turn a flat position into a section-relative index by subtracting each
 * section's count in insertion order. getView lets the owning section adapter build the row and
 * then restyles it in one of three modes: driver mode (global JWorker.isDriverSection()), header
 * mode (constructor flag), or full vehicle mode read from a HashMap item. Clicks on the ACC image
 * go to the AdapterListener with licence number, driver name and phone.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

public class VehicleListFragmentAdapter extends BaseAdapter {

	/**
	 * The LinkedHashMap keeps sections in addSection order, which the position arithmetic depends
	 * on. Re-adding an existing name replaces its adapter but keeps its original place.
	 */
	private Map<String,Adapter> _oSectionItemList = null;
	private ArrayAdapter<String> _oSectionHeaderList = null;

	/**
	 * When true, and driver mode is off, rows get alternating shading and sub-item lines instead
	 * of the full vehicle styling.
	 */
	private boolean bIsSectionHead = false;
	private VehicleListAdapter.AdapterListener mAdapterListener = null;
	private static final int TYPE_HEADER = 0;

	private Context context=null;
	
	/**
	 * oAdapterListener may be null, in which case ACC image clicks do nothing.
	 */
	public VehicleListFragmentAdapter( Context context, boolean bIsSection, VehicleListAdapter.AdapterListener oAdapterListener ) {
		_oSectionItemList = new LinkedHashMap< String, Adapter >();
		_oSectionHeaderList = new ArrayAdapter< String >(context, R.layout.vehiclelistheader);
		bIsSectionHead = bIsSection;
		mAdapterListener = oAdapterListener;
		this.context=context;
	}

	/**
	 * Reads the wrapped adapters' counts live on every call, so the total follows their data; with
	 * no sections it is 0.
	 */
	public int getCount(){
		int nCount = 0;

		for( Adapter oAdapter : _oSectionItemList.values() ) {
			nCount += oAdapter.getCount();
		}

		return nCount;
	}

	/**
	 * Subtracts each section's count until the position fits. For sections of 3 and 5 rows,
	 * position 4 becomes index 1 of the second section. Past the end it returns null. Empty
	 * sections are skipped.
	 */
	public Object getItem(int position){
		for( Object oSection : _oSectionItemList.keySet() ) {
			Adapter oAdapter = _oSectionItemList.get(oSection);
			int nCount = oAdapter.getCount();

			if(position < nCount){
				return oAdapter.getItem(position);
			}

			position -= nCount;
		}
		return null;
	}

	/**
	 * The flat position doubles as the id, so ids shift when earlier sections grow or shrink.
	 */
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )	{
		View oView = null;
		int nSectionID = 0;
		boolean bIsAccOn = false;
		boolean bIsValidPos = false;
		boolean bIsSOSon = false;
		boolean bIsLowBattery = false;
		boolean bIsServerConnect = false;
		boolean bIsCarAlarm = false;

		for ( Object oSection : _oSectionItemList.keySet() ){
			Adapter oAdapter = _oSectionItemList.get( oSection );
			int nCount = oAdapter.getCount();

			// check if position inside this section
			if( position < nCount ){
				// Everything below restyles this view, so each section adapter must inflate a
				// layout holding the ids looked up for the active mode.
				oView = oAdapter.getView( position, convertView, parent );
				// Driver mode is checked globally, not per section. This branch has no try, so a
				// missing key or view throws out of getView.
				if( JWorker.isDriverSection() ) {@SuppressWarnings("unchecked")
						final HashMap<String, Object> oItem = (HashMap<String, Object>)oAdapter.getItem(position);
					ImageView oImgAccOn = (ImageView)oView.findViewById( R.id.imgAccOn );
					TextView txtDriverName = (TextView)oView.findViewById(R.id.txtDriverName);

					// equals(true) compares against a boxed Boolean, so only a Boolean true
					// counts; the String "true" gives false.
					bIsAccOn = oItem.get("bIsAccOn").equals(true);
					bIsValidPos = oItem.get("bIsValidPos").equals(true);
					String DriverTel = oItem.get("szDriverTel").toString();
					// A fresh listener is set on every bind, so a recycled row reports the item it
					// currently shows. It fires only when the phone is non-empty.
					oImgAccOn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if( !DriverTel.equals("") ){
								if( mAdapterListener != null ){
									mAdapterListener.onImgAccClick( oItem.get("szLicenseNo").toString(), oItem.get("szDriverName").toString(), DriverTel );
								}
							}
						}
					});

					oImgAccOn.setBackgroundResource( (!DriverTel.equals("")) ? (R.drawable.imgdriverdriving_validt_phonet) : (R.drawable.imgdriverdriving_validt_phonef) );

					txtDriverName.getPaint().setFakeBoldText(true);

					oView.setBackgroundColor( Color.WHITE );
				}else if( bIsSectionHead ){

					// Shading uses the section-relative index, so each section restarts on grey.
					// With sections of 3 and 5, flat position 3 is index 0 of section two and is
					// grey.
					oView.setBackgroundColor( ( position % 2 == 0 ) ? ( Color.rgb( 217, 217, 217 ) ) : ( Color.WHITE ) );

					TextView txtSubItem1 = (TextView)oView.findViewById( R.id.txtSubItem1 );
					TextView txtSubItem2 = (TextView)oView.findViewById( R.id.txtSubItem2 );

					@SuppressWarnings("unchecked")
					HashMap<String ,Object> oItem = (HashMap<String ,Object>)oAdapter.getItem(position);

					boolean HasAccOn = oItem.get("AccOnSubLicenseNo").toString().length() > 0;
					boolean HasAccOff = oItem.get("AccOffSubLicenseNo").toString().length() > 0;

					// When both strings are empty, the first line's text is cleared but its
					// visibility is left as the recycled view had it.
					if( !HasAccOn && !HasAccOff ){
						txtSubItem1.setText("");
						txtSubItem2.setVisibility(View.GONE);
					}else{
						txtSubItem1.setVisibility(HasAccOn ? View.VISIBLE : View.GONE);
						txtSubItem2.setVisibility(HasAccOff ? View.VISIBLE : View.GONE);
					}
				}else{
					// Any missing key, bad cast or absent view lands in the catch below, which
					// logs and returns the row partly styled.
					try{
						// The list is passed empty to AppUtil.showRedFrame.
						List<DataStruct.FlashWidget> lsTempFlash = new ArrayList<>();@SuppressWarnings("unchecked")
					 	final HashMap<String ,Object> oItem = (HashMap<String ,Object>)oAdapter.getItem(position);
						// A non-numeric nVehicleID throws here and skips all styling below.
						Integer nVehicleID = Integer.parseInt(oItem.get("nVehicleID").toString());

						bIsAccOn = oItem.get("bIsAccOn").equals(true);
						bIsValidPos = oItem.get("bIsValidPos").equals(true);
						bIsSOSon = oItem.get("bIsSOSon").equals(true);
						bIsLowBattery = oItem.get("bIsLowBattery").equals(true);
						bIsServerConnect = oItem.get("bIsServerConnect").equals(true);
						bIsCarAlarm = oItem.get("bIsCarAlarm").equals(true);
						final String szDriverTel = oItem.get("szDriverTel").toString();
						final String szExBldgNo = oItem.get("szExBldgNo").toString();

						final String szDisplayIdle = oItem.get("szDisplayIdle").toString();
						final String szZoneName = oItem.get("szZoneName").toString();
						final String szDriverName = oItem.get("szDriverName").toString();

						ImageView oImgAccOn = (ImageView)oView.findViewById(R.id.imgAccOnf);
						TextView txtLicenseNof = (TextView)oView.findViewById(R.id.txtLicenseNof);
						TextView txtAccOn = (TextView)oView.findViewById(R.id.txtAccOnf);
						TextView txtIdlef = (TextView)oView.findViewById(R.id.txtIdlef);
						TextView txtLocationf = (TextView)oView.findViewById(R.id.txtLocationf);
						TextView txtZonef = (TextView)oView.findViewById(R.id.txtZonef);
						TextView txtDriverNamef = (TextView)oView.findViewById(R.id.txtDriverNamef);
						ImageView imgConcernStatusIcon = (ImageView)oView.findViewById(R.id.imgConcernStatusIcon);

						oImgAccOn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if( !szDriverTel.equals("") ){
									if( mAdapterListener != null ){
										mAdapterListener.onImgAccClick( oItem.get("szLicenseNo").toString(), oItem.get("szDriverName").toString(), szDriverTel);
									}
								}
							}
						});

						// Only the zone, driver and idle views are null-checked, so layouts may
						// omit them; the other views are required.
						if( txtZonef != null ){
							// A zone "Central" becomes the localized Zone string, then ":
							// Central".
							txtZonef.setText( szZoneName.isEmpty() ? ( "" ) : new StringBuilder().append(context.getString(R.string.Zone)).append(": ").append(szZoneName).toString() );

							txtZonef.setVisibility( JWorker.Configuration.bShowZone ? View.VISIBLE : View.GONE );
						}
						if( txtDriverNamef != null ){
							txtDriverNamef.setText( szDriverName.isEmpty() ? ( "" ) : ( szDriverName ) );

							txtDriverNamef.setVisibility( szDriverName.isEmpty() ? ( View.GONE ) : ( View.VISIBLE ) );
						}
						if( txtIdlef != null ){
							if( !szDisplayIdle.isEmpty() ){
								txtIdlef.setVisibility(View.VISIBLE);
								txtIdlef.setTextColor(0xffc926ff);
								txtIdlef.setText(szDisplayIdle);
							}else{
								txtIdlef.setVisibility(View.GONE);
							}
						}
						if( bIsAccOn ){
							txtAccOn.setTextColor(Color.rgb(217, 109, 0));

							// Rewrites the text the section adapter put in the view. "ACC>12/34"
							// loses '>' to give "ACC12/34", '/' becomes " (" to give "ACC12 (34",
							// and endmark closes it as "ACC12 (34)".
							String endmark = (txtAccOn.getText().toString().indexOf("/") > -1) ? (")") : ("");

							txtAccOn.setText(new StringBuilder().append(txtAccOn.getText().toString().replace(">", "").replace("/", " (")).append(endmark).toString());

							// Four drawables cover valid position times phone present.
							if( bIsValidPos )
								oImgAccOn.setBackgroundResource( (!szDriverTel.equals("")) ? (R.drawable.imgaccon_validt_phonet) : (R.drawable.imgaccon_validt_phonef) );
							else
								oImgAccOn.setBackgroundResource( (!szDriverTel.equals("")) ? (R.drawable.imgaccon_validf_phonet) : (R.drawable.imgaccon_validf_phonef) );
						}
						else{
							// With ACC off, only the no-phone drawables are used, though a click
							// still reaches the listener when a phone is set.
							txtAccOn.setTextColor(Color.rgb(0, 0, 178));

							if( bIsValidPos ){
								oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validt_phonef);
							}
							else{
								oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validf_phonef);
							}
						}

						txtLicenseNof.setTextColor( ( bIsSOSon ) ? ( Color.RED ) : ( Color.BLACK ) );

						// show the first sensor icon that is one of the concern status icons
						try {
							int nSensorIcon = 0;
							Integer[] StatusArrayList = (Integer[]) oItem.get("narrSensorIcon");
							for (int x : StatusArrayList) {
								if (nSensorIcon != 0) break;
								for (int lsConcernStatusIcon : AppCfg.lsConcernStatusIcon) {
									if (lsConcernStatusIcon == x) {
										nSensorIcon = x;
										break;
									}
								}
							}
							imgConcernStatusIcon.setVisibility(nSensorIcon != 0 ? View.VISIBLE : View.INVISIBLE);
							if (nSensorIcon != 0) {
								imgConcernStatusIcon.setBackgroundResource(nSensorIcon);
							}

						}
						catch (Exception e){
							CUtil.loge("MMT","Sensor Adapter Exception");
						}

						ImageView DvrStatus = (ImageView)oView.findViewById(R.id.imgDvrStatus);
						try {
							String s1 = JWorker.DVR_vehicleList.get(oItem.get("szLicenseNo").toString());

							int dvrStatusId = 0;
							// The same first-match scan runs against the DVR list. With no match,
							// 0 reaches setBackgroundResource, which removes the background.
							Integer[] StatusArrayList = (Integer[]) oItem.get("narrSensorIcon");
							for (int x : StatusArrayList) {
								if (dvrStatusId != 0 ) break;
								for (int lsDvrStatusIcon : AppCfg.lsDvrStatusIcon) {
									if (lsDvrStatusIcon == x) {
										dvrStatusId = x;
										break;
									}

								}
							}

							DvrStatus.setBackgroundResource(dvrStatusId);

						}
						catch (Exception e){}
						// Non-short-circuit | evaluates both flags; either SOS or low battery
						// requests the red frame.
						boolean bShowRedFrame = AppUtil.showRedFrame( ( bIsSOSon | bIsLowBattery ), lsTempFlash);

						// While vehicles are being selected, the background from the section
						// adapter is left alone. A disconnected vehicle is grey even with an
						// alarm. For the red frame, the drawable replaces the white colour set
						// just before it.
						if( !JWorker.bIsVehicleSelecting ){
							if(!bIsServerConnect){
								oView.setBackgroundColor( Color.rgb(217, 217, 217) );
							}else{
								if(bShowRedFrame){
									oView.setBackgroundColor( Color.WHITE );
									oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);

								}else{
									oView.setBackgroundColor( Color.WHITE );
								}
							}
						}
						// Location text is black only when the vehicle is connected and has a
						// valid position, otherwise grey.
						txtLocationf.setTextColor((bIsServerConnect && bIsValidPos) ? (Color.BLACK) : (Color.rgb(105, 105, 105)));

					}catch (Exception e){
						CUtil.loge("ListF adapter ");
					}
				}
				// Stops at the first section that holds the position, so position was reduced only
				// by earlier sections.
				break;
			}

			// otherwise skip past this section
			position -= nCount;
			nSectionID = nSectionID + 1;
		}

		return oView;
	}

	/**
	 * Order of calls sets display order. Nothing here notifies an attached list of the change.
	 */
	public void addSection( String section, Adapter adapter ) {
		_oSectionHeaderList.add(section);
		_oSectionItemList.put(section, adapter);
	}
}
