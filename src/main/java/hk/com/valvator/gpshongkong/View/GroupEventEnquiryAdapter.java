/*
 * Joins several child adapters, one per named section, into a single list by laying their rows end
 * to end in the order the sections were added. getItem and getView find a global position's
 * section by subtracting each section's row count in turn, then delegate to that section's
 * adapter. Section names go into a header adapter but are not counted or shown as rows here.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import hk.com.valvator.gpshongkong.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class GroupEventEnquiryAdapter extends BaseAdapter{

    private final static int TYPE_HEADER = 0;

    /**
     * LinkedHashMap keeps insertion order, which fixes the order in which sections' rows appear.
     */
    private Map<String, Adapter> _oSectionItemList = null;
    private ArrayAdapter<String> _oSectionHeaderList = null;

    /**
     * When true, rows get alternating grey and white backgrounds in getView.
     */
    private boolean bIsSectionHead = false;

    public GroupEventEnquiryAdapter(Context context, boolean bIsBigHeader) {
        this.bIsSectionHead = bIsBigHeader;
        this._oSectionItemList = new LinkedHashMap<String, Adapter>();
        this._oSectionHeaderList = new ArrayAdapter<String>(context, R.layout.vehiclelistheader);
    }
    /**
     * Adding an existing name again appends a second header entry. It also replaces that section's
     * adapter while the section keeps its original place in the order.
     */
    public void addSection(String section, Adapter adapter) {
        this._oSectionHeaderList.add(section);
        this._oSectionItemList.put(section, adapter);
    }
    @Override
    public int getCount() {
        int nCount = 0;
        for (Adapter oAdapter : this._oSectionItemList.values()) {
            nCount += oAdapter.getCount();
        }
        return nCount;
    }
    @Override
    public Object getItem(int position) {
        // Example: with sections of 3 and 2 rows, position 4 is past the first section and becomes
        // 1, so item 1 of the second section is returned. Positions beyond the total return null.
        for (Object oSection : this._oSectionItemList.keySet()) {
            Adapter oAdapter = _oSectionItemList.get(oSection);
            int nCount = oAdapter.getCount();//child item
            if (position < nCount) {//append list item
                return oAdapter.getItem(position);
            }
            position -= nCount;
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
       return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View oView = null;
        for (Object oSection : this._oSectionItemList.keySet()) {
            Adapter oAdapter = _oSectionItemList.get(oSection);
            int nCount = oAdapter.getCount();
            if (position < nCount)
            {
                oView = oAdapter.getView(position, convertView, parent);
                  if (bIsSectionHead==true)
                     oView.setBackgroundColor((position % 2 == 0) ? Color.rgb(217, 217, 217) : Color.WHITE);
                break;
            }
            position -= nCount;
        }
        // Null when the position lies beyond every section.
        return oView;
    }
}
