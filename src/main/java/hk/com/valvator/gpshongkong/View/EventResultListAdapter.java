/*
 * Turns a list of event records, each a map keyed by "Time", "Street" and "EventTypeResult", into
 * rows for a list view. The list view asks getCount for the row total and getView for each row.
 * getView inflates eventresultlistitem and fills its three text views from the map at that
 * position. Zone in and zone out results become localized strings, and any other result text is
 * reshaped before display.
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

public class EventResultListAdapter extends  BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * getCount or getView.
     */
    private ArrayList<Map<String, ?>> oResultList = null;
    private Context context = null;

    public EventResultListAdapter(Context context, ArrayList<Map<String, ?>> oResultList) {
        this.context = context;
        this.oResultList = oResultList;
    }
    @Override
    public int getCount() {
        return oResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return oResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
       return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater oInflater = LayoutInflater.from(context);
       // A new row is inflated on every call and convertView is not reused, so each row starts
       // from the layout's defaults.
       convertView = oInflater.inflate(R.layout.eventresultlistitem, null);
        TextView txtEventTime;
        TextView txtEventPos;
        TextView lblEventTypeResult;

        txtEventTime = (TextView) convertView.findViewById(R.id.txtEventTime);
        txtEventPos = (TextView) convertView.findViewById(R.id.txtEventPos);
        lblEventTypeResult = (TextView) convertView.findViewById(R.id.lblEventTypeResult);

        // A record without "EventTypeResult" makes toString throw here. A missing Time or Street
        // shows as the text null, because of the "" concatenation.
        String EventTypeResult = oResultList.get(position).get("EventTypeResult").toString();
        txtEventTime.setText(""+oResultList.get(position).get("Time"));
        txtEventPos.setText(""+oResultList.get(position).get("Street"));

        // The match ignores case, so "in zone" also maps to the InZone string.
        if (EventTypeResult.equalsIgnoreCase("In Zone"))
            lblEventTypeResult.setText(parent.getContext().getString(R.string.InZone));
        else if (EventTypeResult.equalsIgnoreCase("Zone Out"))
            lblEventTypeResult.setText(parent.getContext().getString(R.string.OutZone));
        else
        {
            String endmark=")";
            if (EventTypeResult.indexOf("/")<=-1) {
               endmark="";
            }
            // Example: "A>B/C" has ">" removed and "/" turned into " (", with ")" appended, giving
            // "AB (C)". "A>B" has no slash, so it becomes "AB" with no bracket.
            lblEventTypeResult.setText(EventTypeResult.replace(">", "").replace("/", " (") +endmark);
        }

        convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        return convertView;

    }
}
