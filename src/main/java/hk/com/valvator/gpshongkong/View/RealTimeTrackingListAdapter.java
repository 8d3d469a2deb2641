/*
 * Shows real-time tracking points as rows of listitem_trackinglist. Each row comes from a map
 * holding time, location and speed strings plus the bIsAccOn and bValid flags. getView inflates a
 * new row per call, copies the three texts, and picks one of four icon drawables from the two
 * flags.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Map;

public class RealTimeTrackingListAdapter extends BaseAdapter{

    private ArrayList<Map<String, ?>> alstTrackingList = null;
    private Context context = null;

    public RealTimeTrackingListAdapter(Context context, ArrayList<Map<String, ?>> alstTrackingData) {
        this.context = context;
        // The caller's list replaces the empty one made just above and is kept by reference, not
        // copied.
        this.alstTrackingList = new ArrayList<Map<String, ?>>();
        this.alstTrackingList = alstTrackingData;
    }
    @Override
    public int getCount() {
        return alstTrackingList.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the tracking map.
        return position;
    }
    @Override
    public long getItemId(int position) {
       return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater oInflater = LayoutInflater.from(context);
       convertView = oInflater.inflate(R.layout.listitem_trackinglist, null);
        TextView txtTrackingTime , txtTrackingLocation, txtTrackingSpeed;
        ImageView imgTrackingAcc ;

        txtTrackingTime = (TextView) convertView.findViewById(R.id.txtTrackingTime);
        txtTrackingLocation = (TextView) convertView.findViewById(R.id.txtTrackingLocation);
        txtTrackingSpeed = (TextView) convertView.findViewById(R.id.txtTrackingSpeed);
        imgTrackingAcc = (ImageView) convertView.findViewById(R.id.imgTrackingAcc);

        // toString throws if any of the three text keys is missing, and getView then ends with
        // that exception.
        txtTrackingTime.setText(alstTrackingList.get(position).get("szTrackingTime").toString());
        txtTrackingLocation.setText(alstTrackingList.get(position).get("szTrackingLocation").toString());
        txtTrackingSpeed.setText(alstTrackingList.get(position).get("szTrackingSpeed").toString());

        try{
            // equals(true) compares against Boolean.TRUE, so only a stored Boolean true counts and
            // a String "true" reads as false. A missing flag throws, which the catch below
            // absorbs.
            boolean bIsAccOn = alstTrackingList.get(position).get("bIsAccOn").equals(true);
            boolean bValid = alstTrackingList.get(position).get("bValid").equals(true);
            if(bIsAccOn) {
                // bValid chooses between the two bIsAccOn variants here and between the two off
                // variants below.
                imgTrackingAcc.setBackgroundResource(bValid == true ? R.drawable.imgaccon_validt_phonef : R.drawable.imgaccon_validf_phonef);
                // Only rows with bIsAccOn true are painted white; the other rows keep the layout's
                // background.
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else {
                imgTrackingAcc.setBackgroundResource(bValid == true ? R.drawable.imgaccoff_validt_phonef : R.drawable.imgaccoff_validf_phonef);
            }
        }
        catch (Exception ex){
            // With a missing flag the row gets no icon and keeps its default background.
            CUtil.logd("MMT", "Double exception");
        }

        return convertView;

    }


}
