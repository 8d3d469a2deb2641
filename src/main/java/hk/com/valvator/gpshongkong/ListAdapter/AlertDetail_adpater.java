/*
 * Shows alert records as list rows in reverse order and narrows them by plate text through an
 * Android Filter. The constructor stores the same list as both mdata, the unfiltered source the
 * filter reads, and data, the list that getCount, getView and the row click read. performFiltering
 * builds a new list of matching records. publishResults swaps that list into data and calls
 * notifyDataSetChanged. Each row tap passes that row's zone, time, type, plate and speed to the
 * listener set through setCustomButtonListner.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertDetail_adpater extends BaseAdapter implements Filterable {

    private final Context context;
    private LayoutInflater mInflater;
    private int resultsize = 0;
    /**
     * Records currently shown; each filter result replaces this list, so after a query it can
     * differ from mdata.
     */
    private List<HashMap<String, Object>> data;
    /**
     * Source list the filter searches; it is assigned only in the constructor.
     */
    private List<HashMap<String, Object>> mdata;
    ValueFilter valueFilter;
    /**
     * Receives row taps; the click handler skips the callback while this is null.
     */
    customButtonListener customListner;

    int function = 0;
    int AlertDataDetailByUser = 5;
    int AlertDataByCfgIDByUser = 6;
    int condition = 0;

    /**
     * Written only by setid and otherwise just logged on each row tap.
     */
    private String id = "1,";
    private boolean selection = true;
    String zone_name = "";
    private String click_position = "";


    /**
     * Holds a row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView alert_title;
        TextView alert_content1;
        TextView alert_content2;
        TextView alert_content3;
        RelativeLayout alert_list_content;
    }


    public interface customButtonListener {
        void onButtonClickListner(int position, String zone_name, String touch_time, String alert_type, String license_plate, String speed, int id);
    }

    public AlertDetail_adpater(Context context, List<HashMap<String, Object>> inputdata) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = inputdata;
        this.mdata = inputdata;
    }

    /**
     * Creates the filter on the first call and returns that same instance on every later call.
     */
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        /**
         * Android runs this on a worker thread, so it reads only mdata and leaves data, which the
         * list is drawing, untouched until publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query restores the full source list. Otherwise a source record is
            // kept when its LicenseNo1 text contains the upper-cased query: "ab1" becomes "AB1",
            // which matches plate "XAB123" but not "xab123".
            if (constraint != null && constraint.length() > 0) {
                List<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();


                for (int i = 0; i < mdata.size(); i++) {
                    if ((mdata.get(i).get("LicenseNo1").toString()).contains(constraint.toString().toUpperCase())) {
                        // Each match is copied into a new map holding the keys getView and the
                        // row click read, every value turned into a String.
                        HashMap<String, Object> record = new HashMap<String, Object>();

                        record.put("AlertType", mdata.get(i).get("AlertType").toString());
                        record.put("LicenseNo1", mdata.get(i).get("LicenseNo1").toString());
                        record.put("TriggerTm", mdata.get(i).get("TriggerTm").toString());
                        record.put("ZoneName", mdata.get(i).get("ZoneName").toString());
                        record.put("StreetName", mdata.get(i).get("StreetName").toString());
                        record.put("RegionName", mdata.get(i).get("RegionName").toString());
                        record.put("MaxSpeedKmHr", mdata.get(i).get("MaxSpeedKmHr").toString());

                        filterList.add(record);

                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mdata.size();
                results.values = mdata;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. With no match, getCount then returns 1, so the list shows one
            // row of empty strings instead of none, and tapping that row still calls the listener
            // with empty values.
            if (results.count == 0) {
                // no match: show a single blank placeholder record
                List<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
                HashMap<String, Object> record = new HashMap<String, Object>();


                record.put("AlertType", "");
                record.put("LicenseNo1", "");
                record.put("TriggerTm", "");
                record.put("ZoneName", "");
                record.put("StreetName", "");
                record.put("RegionName", "");
                record.put("MaxSpeedKmHr", "");

                filterList.add(record);
                data = filterList;
            } else {
                data = (ArrayList<HashMap<String, Object>>) results.values;
            }

            resultsize = data.size();
            notifyDataSetChanged();
        }
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }


    /**
     * Also overwritten with the tapped position on each row tap.
     */
    public void setClick_position(String click_position) {
        this.click_position = click_position;
    }


    public void setid(String id) {
        this.id = id;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            Log.d("convertView == null()", "position= " + position);
            convertView = mInflater.inflate(R.layout.alert_list, null);
            holder = new ViewHolder();
            holder.alert_title = (TextView) convertView.findViewById(R.id.alert_title);
            holder.alert_content1 = (TextView) convertView.findViewById(R.id.alert_content1);
            holder.alert_content2 = (TextView) convertView.findViewById(R.id.alert_content2);
            holder.alert_content3 = (TextView) convertView.findViewById(R.id.alert_content3);
            holder.alert_list_content = (RelativeLayout) convertView.findViewById(R.id.alert_list_content);
            convertView.setTag(holder);
        } else {
            Log.d(" != null()", "position= " + position);
            holder = (ViewHolder) convertView.getTag();
        }

        // list is shown in reverse order
        final int anti_posi =  data.size() - 1 - position;

        // With 5 records, row position 0 shows data index 4 and position 4 shows index 0, so the
        // last record appears at the top. Street and region are joined with a comma.
        holder.alert_content1.setText(data.get(anti_posi).get("AlertType").toString());
        holder.alert_title.setText(data.get(anti_posi).get("LicenseNo1").toString());
        holder.alert_content2.setText(data.get(anti_posi).get("TriggerTm").toString());
        holder.alert_content3.setText(data.get(anti_posi).get("StreetName").toString()+","+data.get(anti_posi).get("RegionName").toString());


        // A new listener is set on every bind, so it captures this row's position and reversed
        // index rather than those of the record the view showed before.
        holder.alert_list_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) {
                    if (data.size() == 0) {

                    } else {
                        // The listener gets the displayed position but the fields of the reversed
                        // record, plus the id of the tapped layout view.
                        click_position = position + "";
                        customListner.onButtonClickListner(position, data.get(anti_posi).get("ZoneName").toString(), data.get(anti_posi).get("TriggerTm").toString(),
                        data.get(anti_posi).get("AlertType").toString(),data.get(anti_posi).get("LicenseNo1").toString(),
                        data.get(anti_posi).get("MaxSpeedKmHr").toString(), v.getId());
                        Log.d("zone_name_from_adapter2", "+" + zone_name);
                    }
                    Log.d("selected", "" + id);
                }
            }
        });


        return convertView;
    }


    /**
     * Returns the displayed list itself, so the caller sees whatever the last filter result put
     * there.
     */
    public List getData() {
        return data;
    }
}
