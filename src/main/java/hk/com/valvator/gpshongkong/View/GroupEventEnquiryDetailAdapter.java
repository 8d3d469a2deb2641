/*
 * Shows event records, each a map with "Time", "Street" and "EventTypeResult", as rows of the
 * eventresultlistitem layout. getView inflates a new row per call and fills in the time and
 * street. Zone in and zone out results become localized strings, and any other result text is
 * shown unchanged.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Map;

public class GroupEventEnquiryDetailAdapter extends  BaseAdapter {

    private ArrayList<Map<String, ?>> oResultList = null;
    private Context context = null;

    public GroupEventEnquiryDetailAdapter(Context context, ArrayList<Map<String, ?>> oResultList) {
        this.context = context;
        this.oResultList = new ArrayList<Map<String, ?>>();
        // The caller's list replaces the empty one made just above and is kept by reference, not
        // copied.
        this.oResultList = oResultList;
    }
    @Override
    public int getCount() {
        return oResultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the record map.
        return position;
    }

    @Override
    public long getItemId(int position) {
       return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater oInflater = LayoutInflater.from(context);
       // Inflated afresh on each call; convertView is not reused.
       convertView = oInflater.inflate(R.layout.eventresultlistitem, null);
        TextView txtEventTime;
        TextView txtEventPos;
        TextView lblEventTypeResult;

        txtEventTime = (TextView) convertView.findViewById(R.id.txtEventTime);
        txtEventPos = (TextView) convertView.findViewById(R.id.txtEventPos);

        lblEventTypeResult = (TextView) convertView.findViewById(R.id.lblEventTypeResult);

        // A record without EventTypeResult throws here. A missing Time or Street shows as the text
        // null.
        String EventTypeResult = oResultList.get(position).get("EventTypeResult").toString();
        txtEventTime.setText(""+oResultList.get(position).get("Time"));
        txtEventPos.setText(""+oResultList.get(position).get("Street"));
        
        // Matching ignores case, so "zone out" also maps to the OutZone string.
        if (EventTypeResult.equalsIgnoreCase("In Zone"))
            lblEventTypeResult.setText(parent.getContext().getString(R.string.InZone));
        else if (EventTypeResult.equalsIgnoreCase("Zone Out"))
            lblEventTypeResult.setText(parent.getContext().getString(R.string.OutZone));
        else
           lblEventTypeResult.setText(EventTypeResult);

            convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        return convertView;

    }

}
