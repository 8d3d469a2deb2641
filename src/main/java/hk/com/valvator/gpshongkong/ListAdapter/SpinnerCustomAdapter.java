/*
 * Adapts a list of string maps to a spinner, one TextView per map showing its "vid". The text is
 * black when "online" is "1" and gray otherwise. getView and getDropDownView share createView and
 * differ only in the layout they inflate, so the closed spinner and its drop-down rows look
 * different but carry the same text and colour.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DVR vehicle picker. One row per map, in list order, showing its "vid"; vehicles whose "online"
 * is not "1" are greyed.
 */
public class SpinnerCustomAdapter extends BaseAdapter {

    protected Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is kept, not copied, so changes made to it show in the spinner after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> mData;

    public SpinnerCustomAdapter(Context context, ArrayList<HashMap<String, String>> inputdata) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = inputdata;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, R.layout.spinner2);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, R.layout.spinner3);
    }

    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        // spinner2 and spinner3 are the TextView rows the channel spinner's ArrayAdapter uses.
        TextView text;
        if (convertView == null) {
            // Inflated against parent so it gets layout params, but not attached, as the spinner
            // adds the row itself.
            text = (TextView) mLayoutInflater.inflate(resource, parent, false);
        } else {
            // A recycled view was made by this method, so it is already a TextView.
            text = (TextView) convertView;
        }
        text.setText(mData.get(position).get("vid"));
        // "1".equals gives false for a missing or null "online", so such a vehicle shows gray
        // instead of throwing.
        text.setTextColor("1".equals(mData.get(position).get("online")) ? Color.BLACK : Color.GRAY);
        return text;
    }
}
