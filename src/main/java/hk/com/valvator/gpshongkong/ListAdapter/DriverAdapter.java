/*
 * Builds one driver row per call from a record holding bIsAccOn, szDriverTel, szDriverName and
 * szLicenseNo, showing the name in fake bold along with the phone and plate. The icon's background
 * comes from one of four drawables, chosen by whether ACC is on and whether a phone number is
 * present. Tapping the icon sends plate, name and phone to the listener's onImgAccClick, but only
 * when the phone is non-empty. Any exception is logged, and the method returns the view built so
 * far, or the passed-in convertView if inflation failed.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.sample.CustomAdapter;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.VehicleListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverAdapter extends CustomAdapter {

    private VehicleListAdapter.AdapterListener mAdapterListener = null;

    public DriverAdapter(Context context, List<Map<String, ?>> oResultList, VehicleListAdapter.AdapterListener mAdapterListener) {
        super(context, oResultList);
        this.mAdapterListener = mAdapterListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new row is inflated on every call; the passed-in convertView is never reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_driverlist, null);

            ImageView oImgAccOn = (ImageView)convertView.findViewById(R.id.imgAccOn);
            TextView txtDriverName = (TextView)convertView.findViewById(R.id.txtDriverName);
            TextView txtDriverTel = (TextView)convertView.findViewById(R.id.txtDriverTel);
            TextView txtDrivingVehicle = (TextView)convertView.findViewById(R.id.txtDrivingVehicle);

            final HashMap<String, Object> oItem = (HashMap<String, Object>)getItem(position);
            // True only when the stored value equals Boolean true; a String "true" gives false.
            boolean bIsAccOn = oItem.get("bIsAccOn").equals(true);
            final String szDriverTel = oItem.get("szDriverTel").toString();
            String szDriverName = oItem.get("szDriverName").toString();
            String szLicenseNo = oItem.get("szLicenseNo").toString();

            /* Set Style */
            if (txtDriverName != null) {
                txtDriverName.setText(szDriverName);
                txtDriverName.getPaint().setFakeBoldText(true);
            }
            if (txtDriverTel != null)
                txtDriverTel.setText(szDriverTel);
            if (txtDrivingVehicle != null)
                txtDrivingVehicle.setText(szLicenseNo);
			
			/* Set Event Listener */
            oImgAccOn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With an empty phone or no listener, the tap does nothing.
                    if(!szDriverTel.equals("") && mAdapterListener != null) {
                        mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(), oItem.get("szDriverName").toString(), szDriverTel);

                    }
                }
            });
            // Four cases, each with its own drawable: ACC on with a phone, ACC on without one, ACC
            // off with a phone, and ACC off without one.
            if (bIsAccOn) {
                if(!szDriverTel.equals("")) {
                    // switch on TelPhone_Driver_Vehicle
                    oImgAccOn.setBackgroundResource(R.drawable.imgdriverdriving_validt_phonet);
                }
                else{
                    oImgAccOn.setBackgroundResource(R.drawable.imgdriverdriving_validt_phonef);
                }
            } else {
                if(!szDriverTel.equals("")) {
                    // switch on TelPhone_Driver_Car
                    oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonet);
                } else{
                    oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonef);
                }
                //car is idle state
            }
            // Sets the row background to opaque white.
            convertView.setBackgroundColor(0xffffffff);

        } catch(Exception ex) {
            CUtil.loge("SectionHeaderAdapter: " + ex.getMessage());
        }
        return convertView;
    }
}
