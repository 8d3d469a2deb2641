/*
 * Lists vehicles by the Lic value of each record in mData01 and marks which of them have ad hoc
 * alert settings. Each row's Lic value is looked up in mData02 and mData03. A match whose
 * AdHocCfgName or AdHocType is non-empty shows the anti-theft icon for mData02 or the abnormal
 * icon for mData03, and a match in either map shows the cancel button. On API 23 and above, the
 * row at selectedIndex gets a green background. Cancel-button taps go to the listener from
 * setCustomButtonListner and row taps to the one from setCustomButtonListner2, each with the row
 * position.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertTempSettingStatusAdapter extends BaseAdapter {
    // Inflater
    private LayoutInflater mLayoutInflater;
    /**
     * Row source: its size is the row count, and each record's Lic value is the key into the maps
     * below.
     */
    private ArrayList<HashMap<String, String>> mData01;
    /**
     * Maps Lic to an ad hoc setting and drives StatusIcon00; when null, no row shows that icon.
     */
    private HashMap<String, HashMap<String, String>> mData02;
    /**
     * Maps Lic to an ad hoc setting and drives StatusIcon01; when null, no row shows that icon.
     */
    private HashMap<String, HashMap<String, String>> mData03;
    private HashMap<String, HashMap<String, String>> mData04;
    /**
     * Index of the highlighted row, where -1 matches no row; it is set from the constructor
     * argument or from setSelected.
     */
    protected int selectedIndex = -1;
    protected Context mContext;
    customButtonListener customListner;
    /**
     * Both listeners are called without a null check, so each must be set before its view can be
     * tapped.
     */
    customButtonListener customListner2;

    public interface customButtonListener {
        void onButtonClickListner(int position);
    }

    public AlertTempSettingStatusAdapter(Context _oContext, ArrayList<HashMap<String, String>> _oData, HashMap<String, HashMap<String, String>> _oData2, HashMap<String, HashMap<String, String>> _oData3, HashMap<String, HashMap<String, String>> _oData4, int Clicked) {
        this.mContext = _oContext;
        // Create the LayoutInflater
        this.mLayoutInflater = (LayoutInflater) _oContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mData01 = _oData;
        this.mData02 = _oData2;
        this.mData03 = _oData3;
        this.mData04 = _oData4;
        selectedIndex = Clicked;
    }

    static class ViewHolder {
        TextView Lic;
        ImageView StatusIcon00;
        ImageView StatusIcon01;
        ImageView StatusIcon02;
        ImageView StatusIcon03;
        ImageView StatusIcon04;
        Button alertTempSettingCancelButton;
        RelativeLayout alertTempSettingListElementLayout;
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    public void setCustomButtonListner2(customButtonListener listener) {
        this.customListner2 = listener;
    }

    @Override
    public int getCount() {
        return mData01.size();
    }

    @Override
    public Object getItem(int position) {
        return mData01.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);
    }

    /**
     * Drop-down rows use the same layout and binding as list rows.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);
    }

    /**
     * Only stores the index; the highlight changes once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int _index) {
        selectedIndex = _index;
    }

    public View createView(final int position, View convertView, ViewGroup parent) {

        // An out-of-range position or an empty list gives a null view instead of a row.
        if (position >= mData01.size() || mData01.size() == 0)
            return null;

        final ViewHolder holder;

        if (convertView == null) {
            Log.d("convertView == null()", "position= " + position);
            convertView = mLayoutInflater.inflate(R.layout.listitem_alert_setting, null);
            holder = new ViewHolder();
            holder.Lic = (TextView) convertView.findViewById(R.id.alertTempSetting_text);
            holder.StatusIcon00 = (ImageView) convertView.findViewById(R.id.alertTempSettingIcon00);
            holder.StatusIcon01 = (ImageView) convertView.findViewById(R.id.alertTempSettingIcon01);
            holder.StatusIcon02 = (ImageView) convertView.findViewById(R.id.alertTempSettingIcon02);
            holder.StatusIcon03 = (ImageView) convertView.findViewById(R.id.alertTempSettingIcon03);
            holder.StatusIcon04 = (ImageView) convertView.findViewById(R.id.alertTempSettingIcon04);
            holder.alertTempSettingCancelButton = (Button) convertView.findViewById(R.id.alertTempSettingCancelButton);
            holder.alertTempSettingListElementLayout = (RelativeLayout) convertView.findViewById(R.id.alertTempSettingListElementLayout);
            convertView.setTag(holder);
        } else {
            Log.d("convertView != null()", "position= " + position);
            holder = (ViewHolder) convertView.getTag();
        }
        holder.Lic.setText(mData01.get(position).get("Lic"));

        // Visibility is reset on every bind because a recycled row may still show the icons or
        // cancel button of a vehicle bound to it earlier.
        holder.StatusIcon00.setVisibility(View.INVISIBLE);
        holder.StatusIcon01.setVisibility(View.INVISIBLE);
        holder.StatusIcon02.setVisibility(View.INVISIBLE);

        holder.StatusIcon00.setImageResource(R.drawable.icons_antitheft);
        holder.StatusIcon01.setImageResource(R.drawable.icons_abnormal);
        holder.StatusIcon02.setImageResource(R.drawable.icons_antitheft_ah);
        holder.StatusIcon03.setImageResource(R.drawable.icons_abnormal_ah);
        holder.alertTempSettingCancelButton.setVisibility(View.INVISIBLE);

        if (mData02 != null && mData02.containsKey(mData01.get(position).get("Lic"))) {
            // The inner map must hold AdHocCfgName, and AdHocType as well when the name is empty,
            // since both are compared with equals. A record with name "" and type "" leaves the
            // row unmarked.
            if (!(mData02.get(mData01.get(position).get("Lic")).get("AdHocCfgName").equals("")) || !(mData02.get(mData01.get(position).get("Lic")).get("AdHocType").equals(""))) {
                // set icon....
                holder.StatusIcon00.setVisibility(View.VISIBLE);
                holder.alertTempSettingCancelButton.setVisibility(View.VISIBLE);
            }
        }

        if (mData03 != null && mData03.containsKey(mData01.get(position).get("Lic"))) {
            if (!(mData03.get(mData01.get(position).get("Lic")).get("AdHocCfgName").equals("")) || !(mData03.get(mData01.get(position).get("Lic")).get("AdHocType").equals(""))) {
                // set icon....
                holder.StatusIcon01.setVisibility(View.VISIBLE);
                holder.alertTempSettingCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // Context.getColor exists only from API 23, so on older devices the background stays as
        // the layout or the recycled row left it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (selectedIndex == position)
                holder.alertTempSettingListElementLayout.setBackgroundColor(mContext.getColor(R.color.green3));
            else
                holder.alertTempSettingListElementLayout.setBackgroundColor(mContext.getColor(R.color.P_wihte));
        }

        // Listeners are replaced on each bind so that a recycled row reports its current position.
        holder.alertTempSettingCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner.onButtonClickListner(position);
            }
        });

        holder.alertTempSettingListElementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customListner2.onButtonClickListner(position);
            }
        });

        return convertView;
    }
}
