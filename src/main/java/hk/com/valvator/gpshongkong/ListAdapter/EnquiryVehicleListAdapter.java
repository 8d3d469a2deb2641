/*
 * Fills enquiry list rows with two license numbers, a mileage and a display time taken from the
 * row maps in lsData, hiding mileage or time when its string is empty. A fresh row view is
 * inflated on every getView call. The row at selectedIndex is coloured by the AdapterListener and
 * other rows are painted white. In mileage mode the text colour follows the row's bIsAccOn value.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.sample.CustomAdapter;
import hk.com.valvator.gpshongkong.R;

import java.util.List;
import java.util.Map;

public class EnquiryVehicleListAdapter extends CustomAdapter {

	/**
	 * -1 means no row is selected, which paints every row white.
	 */
	public int selectedIndex = -1;
	public boolean forMileage = false;
	public interface AdapterListener { 
		public void changeColor(View v,int position);
	}; 
	public AdapterListener mAdapterListener = null;
	
	/**
	 * Only stores the index; the highlight appears when getView next runs for the rows.
	 */
	public void setSelected(int index){
		selectedIndex = index;
	}
	public EnquiryVehicleListAdapter(Context peContext, List<Map<String, ?>> oResultList,AdapterListener e) {
		super(peContext, oResultList);
		mAdapterListener = e;
	}
	public EnquiryVehicleListAdapter(Context peContext, List<Map<String, ?>> oResultList,AdapterListener e,boolean isForMileage) {
		super(peContext, oResultList);
		forMileage = isForMileage;
		mAdapterListener = e;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data the passed convertView is returned unchanged, and it may be null.
		if(lsData.isEmpty()) {
			return convertView;
		}	
		
		try {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_enquiry, null);
			// Each of these keys must be present, since toString on a missing value throws and the
			// catch below returns the row as filled so far.
			String szLicenseNo = lsData.get(position).get("szLicenseNo").toString();
			String szLicenseNo2 = lsData.get(position).get("szLicenseNo2").toString();
			String szMileage = lsData.get(position).get("szDisplayMileage").toString();
			String szDisplayDt = lsData.get(position).get("szDisplayDt").toString();
			String szbIsAccOn = lsData.get(position).get("bIsAccOn").toString();
			
			TextView txtLicenseNo = (TextView) convertView.findViewById(R.id.txtLicenseNo);
			TextView txtLicenseNo2 = (TextView)convertView.findViewById(R.id.txtLicenseNo2);
			TextView txtMileage = (TextView)convertView.findViewById(R.id.txtMileage);
			TextView txtDisplayDt = (TextView)convertView.findViewById(R.id.txtDisplayDt);
			
			if(txtLicenseNo != null) {
				txtLicenseNo.setText(szLicenseNo);
			}
			if(txtLicenseNo2 != null) {
				txtLicenseNo2.setText(szLicenseNo2);
			}
			if(txtMileage != null) {
				if(!szMileage.isEmpty()) {
					txtMileage.setText(szMileage);
					txtMileage.setVisibility(View.VISIBLE);
				}
				else {
					txtMileage.setVisibility(View.INVISIBLE);
				}
			}
			if(txtDisplayDt != null) {
				if(!szDisplayDt.isEmpty()) {
					
					txtDisplayDt.setText(szDisplayDt);
					txtDisplayDt.setVisibility(View.VISIBLE);
				}
				else {
					txtDisplayDt.setVisibility(View.INVISIBLE);
				}
			}
			
			if(selectedIndex>=0){			
				if (position == selectedIndex) {				
					// The listener decides how the selected row looks; this adapter sets no
					// background for it.
					mAdapterListener.changeColor(convertView, position);				
				}
				else{
					convertView.setBackgroundColor(Color.WHITE);
				}	
			}
			else
			{
				convertView.setBackgroundColor(Color.WHITE);
			}
			// Mileage mode colours all four texts orange for "true", blue for "false" and black
			// for any other value; outside mileage mode they are always black.
			if(forMileage){
				if(szbIsAccOn.equals("true")){
					txtLicenseNo.setTextColor(Color.parseColor("#FFA031"));
					txtLicenseNo2.setTextColor(Color.parseColor("#FFA031"));
					txtMileage.setTextColor(Color.parseColor("#FFA031"));
					txtDisplayDt.setTextColor(Color.parseColor("#FFA031"));
				}else if(szbIsAccOn.equals("false")){
					txtLicenseNo.setTextColor(Color.parseColor("#3333FF"));
					txtLicenseNo2.setTextColor(Color.parseColor("#3333FF"));
					txtMileage.setTextColor(Color.parseColor("#3333FF"));
					txtDisplayDt.setTextColor(Color.parseColor("#3333FF"));
				}else{
					txtLicenseNo.setTextColor(Color.BLACK);
					txtLicenseNo2.setTextColor(Color.BLACK);
					txtMileage.setTextColor(Color.BLACK);
					txtDisplayDt.setTextColor(Color.BLACK);
				}
			}else{
				txtLicenseNo.setTextColor(Color.BLACK);
				txtLicenseNo2.setTextColor(Color.BLACK);
				txtMileage.setTextColor(Color.BLACK);
				txtDisplayDt.setTextColor(Color.BLACK);
			}
			
		}
		catch(Exception ex) {
			CUtil.loge("Enquiry Adapter: " + ex.getMessage());
		}

		return convertView;
	}
	

}
