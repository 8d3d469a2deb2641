/*
 * Presents several child adapters, each registered under a section name, as one flat scrolling
 * list. Sections live in a LinkedHashMap, so the order of addSection calls is the display order.
 * getCount sums the children's counts, and getItem and getView walk the sections, subtracting each
 * section's size from the position until it falls inside one. getView then adjusts the child's
 * row: in header mode it hides two sub-item views, otherwise it paints the row white and, for the
 * all-alerts type, fills alert type and zone or street text from the item's map.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlertEnquiryListAdapter extends BaseAdapter{

    private AlertEnquiryActivity.AlertType mAlertType = null;
    /**
     * Maps each section name to its child Adapter; iteration order fixes which flat positions
     * belong to which section.
     */
    private Map _oSectionItemList = null;
    /**
     * Receives each section name in addSection, backed by the vehiclelistheader row layout.
     */
    private ArrayAdapter _oSectionHeaderList = null;
    /**
     * Set from bIsBigHeader; when true, every row is treated as a header and its sub-item views
     * are hidden.
     */
    private boolean bIsSectionHead = false;
    private AdapterListener mAdapterListener = null;
    private Context context = null;


    public AlertEnquiryListAdapter(Context context, boolean bIsBigHeader, AdapterListener oAdapterListener, AlertEnquiryActivity.AlertType oAlertType) {

        this.context = context;
        bIsSectionHead = bIsBigHeader;
        _oSectionItemList = new LinkedHashMap();
        _oSectionHeaderList = new ArrayAdapter(context, R.layout.vehiclelistheader);
        mAdapterListener = oAdapterListener;
        mAlertType = oAlertType;
    }

    public int getCount() {
        // total together all sections
        int total = 0;
        // Each value is cast to Adapter, which holds because values enter only through addSection;
        // with no sections the count is 0.
        for (Object adapter : _oSectionItemList.values()) {
            total += ((Adapter) adapter).getCount();
        }

        return total;
    }

    public Object getItem(int position) {
        for (Object section : _oSectionItemList.keySet()) {
            Adapter adapter = (Adapter) _oSectionItemList.get(section);
            int size = adapter.getCount();

            // Example: sections A with 3 items and B with 2, position 4: A fails since 4 is not
            // below 3, position becomes 1, then B returns its item 1; any position at or past 5
            // returns null.
            if (position == 0 && size > 0) return adapter.getItem(position);
            else if (position < size) return adapter.getItem(position);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View oView = null;
        View oCurrentView = convertView;
        int nSectionID = 0;


        // Same walk as getItem; convertView goes to whichever child owns the position, so a row
        // recycled from one section can be handed to another section's adapter.
        for (Object section : _oSectionItemList.keySet())
        {
            Adapter adapter = (Adapter) _oSectionItemList.get(section);
            int size = adapter.getCount();

            Log.d("AlertIndex", "position:" + position + "_length:" + size);

            if (position < size) {
                oView = adapter.getView(position, oCurrentView, parent);

                if (bIsSectionHead)
                {
                    // Header mode requires the child row layout to contain txtSubItem1 and
                    // txtSubItem2, otherwise setVisibility is called on null.
                    TextView txtSubItem1 = (TextView) oView.findViewById(R.id.txtSubItem1);
                    TextView txtSubItem2 = (TextView) oView.findViewById(R.id.txtSubItem2);

                    txtSubItem1.setVisibility(View.GONE);
                    txtSubItem2.setVisibility(View.GONE);
                }
                else
                {
                    oView.setBackgroundColor(Color.WHITE);

                    if (mAlertType == AlertEnquiryActivity.AlertType.DefaultAllAlert)
                    {
                        final TextView txtLocationZone = (TextView) oView.findViewById(R.id.txtLocationZone);
                        final TextView txtZone = (TextView) oView.findViewById(R.id.txtZone);
                        // Child items must be maps holding oAlertType as an AlertType constant
                        // name plus szZoneName, szStreet and zsTimeout; a missing key fails on
                        // toString and an unknown name fails in valueOf.
                        HashMap<String, Object> oItem = (HashMap<String, Object>) adapter.getItem(position);

                        String szAlertType = AppUtil.getAlertResourceString(context, AlertEnquiryActivity.AlertType.valueOf(oItem.get("oAlertType").toString()));
                        String szZoneName = oItem.get("szZoneName").toString();
                        String szStreet = oItem.get("szStreet").toString();
                        String zsTimeout = oItem.get("zsTimeout").toString();

                        txtLocationZone.setText(szAlertType);

                        // Example: zone "North" with timeout text " 10" shows the Zone label, ":
                        // North 10", the timeout appended with no separator; an empty zone shows
                        // the street instead.
                        if (!szZoneName.equals(""))
                            txtZone.setText(context.getString(R.string.Zone) + ": " + szZoneName + zsTimeout);
                        else
                            txtZone.setText(szStreet);

                    }
                }
                break;
            }
            position -= size;
            nSectionID ++;
        }

        // Null when the position is past every section.
        return oView;
    }

    /**
     * Ids are flat positions, so they shift when a section is added ahead of an item.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Re-adding an existing name appends a second header entry, while the map replaces that
     * section's adapter in its original place.
     */
    public void addSection(String section, Adapter adapter) {
        _oSectionHeaderList.add(section);
        _oSectionItemList.put(section, adapter);
    }

    public interface AdapterListener {
        void onImgAccClick(String AlertType, String szShowAlertType, String szLicenseNo);
    }

}
