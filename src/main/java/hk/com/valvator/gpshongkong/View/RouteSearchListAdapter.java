/*
 * Lists the points of a searched route as rows of listitem_routesearch. Each row comes from a map
 * with time, display location and speed, plus the flags bAccOn and bIsValidPos. getView inflates a
 * new row per call, shows the time and location, and clears the street text. It then uses the
 * flags to show the imgPointAccOff marker, grey out an invalid position, or show the speed.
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

import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Map;

public class RouteSearchListAdapter extends BaseAdapter{

    private ArrayList<Map<String, ?>> oPathList = null;
    private Context context = null;

    public RouteSearchListAdapter(Context context, ArrayList<Map<String, ?>> oPathList) {
        this.context = context;
        this.oPathList = new ArrayList<Map<String, ?>>();
        // The caller's list replaces the empty one made just above and is kept by reference, not
        // copied.
        this.oPathList = oPathList;
    }

    @Override
    public int getCount() {
        return oPathList.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the point map.
        return position;
    }
    @Override
    public long getItemId(int position) {
       return position;
    }

    enum SpdColor{
        BLUE,
        GREEN,
        PURPLE,
        RED;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater oInflater = LayoutInflater.from(context);
        convertView = oInflater.inflate(R.layout.listitem_routesearch, null);
        TextView txtPointTime , txtPointRegionName,txtPointStreetName, txtPointSpeed;
        ImageView imgPointAccOff;

        txtPointTime = (TextView) convertView.findViewById(R.id.txtPointTime);
        txtPointRegionName = (TextView) convertView.findViewById(R.id.txtPointRegionName);
        txtPointStreetName = (TextView) convertView.findViewById(R.id.txtPointStreetName);
        txtPointSpeed = (TextView) convertView.findViewById(R.id.txtPointSpeed);
        imgPointAccOff = (ImageView) convertView.findViewById(R.id.imgPointAccOff);

        txtPointTime.setText(oPathList.get(position).get("Time").toString());
        txtPointRegionName.setText(oPathList.get(position).get("szDisplayLocation").toString());

        txtPointStreetName.setText("");

        // Only a stored Boolean true counts for bAccOn. A missing bAccOn throws, and nothing in
        // this method catches it.
        if (!oPathList.get(position).get("bAccOn").equals(true))
        {
            // Rows whose bAccOn is not true show only the marker, and bIsValidPos and speed are
            // not looked at.
            imgPointAccOff.setVisibility(View.VISIBLE);

        }
        else
        {
            if(!oPathList.get(position).get("bIsValidPos").equals(true))
            {
                // A row whose bAccOn is true but whose position is not valid is greyed and shows
                // no speed.
                txtPointRegionName.setTextColor(Color.rgb(180, 180, 180));
                txtPointStreetName.setTextColor(Color.rgb(180, 180, 180));

            }
            else
            {
                // Speed appears only when both flags are true. The Speed key must then be present,
                // or toString throws.
                txtPointSpeed.setText(oPathList.get(position).get("Speed").toString());
                txtPointSpeed.setVisibility(View.VISIBLE);
            }
        }

        return convertView;

    }

}
