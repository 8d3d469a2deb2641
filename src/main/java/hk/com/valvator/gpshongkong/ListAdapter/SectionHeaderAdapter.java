/*
 * Builds section rows with a heading and two sub lines, one for ACC-on licence numbers and one for
 * ACC-off, from the item maps that getItem returns. A new view is inflated on every call. Empty
 * sub lines are cleared and removed from layout, and rows alternate grey and white.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.sample.CustomAdapter;
import hk.com.valvator.gpshongkong.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionHeaderAdapter extends CustomAdapter {

	public SectionHeaderAdapter(Context peContext, List<Map<String, ?>> oResultList) {
		super(peContext, oResultList);
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_sectionheader, null);
			TextView txtHeadItem = (TextView) convertView.findViewById(R.id.txtHeadItem);

			TextView txtSubItem1 = (TextView) convertView.findViewById(R.id.txtSubItem1);
			TextView txtSubItem2 = (TextView) convertView.findViewById(R.id.txtSubItem2);

			HashMap<String, Object> oItem = (HashMap<String, Object>) getItem(position);

			String szHeadName ="";
			// HeadName is optional and defaults to empty. Both sub licence keys are required; a
			// missing one throws into the catch, which logs and returns the row as filled so far.
			if (oItem.containsKey("HeadName"))
				szHeadName = oItem.get("HeadName").toString();

			String szAccOnLicNo = oItem.get("AccOnSubLicenseNo").toString();

			String szAccOffLicNo = oItem.get("AccOffSubLicenseNo").toString();

			if (txtHeadItem != null) {
				txtHeadItem.setText(szHeadName);
			}
			if (txtSubItem1 != null) {
				if(szAccOnLicNo != null && szAccOnLicNo.length() > 0) {
					txtSubItem1.setText(szAccOnLicNo);
					txtSubItem1.setVisibility(View.VISIBLE);
				}
				else {
					txtSubItem1.setText("");
					txtSubItem1.setVisibility(View.GONE);
				}
			}
			if (txtSubItem2 != null) {
				if(szAccOffLicNo != null && szAccOffLicNo.length() > 0) {
					txtSubItem2.setText(szAccOffLicNo);
					txtSubItem2.setVisibility(View.VISIBLE);
				}
				else {
					txtSubItem2.setText("");
					txtSubItem2.setVisibility(View.GONE);
				}
			}

			// When both sub lines are empty, the first is made visible again with empty text so
			// the row keeps one sub line of height.
			if (szAccOnLicNo.length() == 0 && szAccOffLicNo.length() == 0) {
				if(txtSubItem2 != null) {
					if(txtSubItem1 != null)
						txtSubItem1.setVisibility(View.VISIBLE);
				}
			}

			// Even positions are grey and odd ones white, so position 0 is grey and position 1 is
			// white.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.rgb(217, 217, 217) : Color.WHITE);
		}
		catch(Exception ex) {
			CUtil.loge("SectionHeaderAdapter: " + ex.getMessage());
		}

		return convertView;
	}

}
