package hk.com.valvator.common.sample;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Base for list adapters whose rows are maps. Subclasses only supply getView(); they read the
 * rows from lsData and inflate with context.
 */
public abstract class CustomAdapter extends BaseAdapter {

	protected Context context;
	protected List<Map<String, ?>> lsData;

	public CustomAdapter(Context context, List<Map<String, ?>> lsData) {
		this.context = context;
		this.lsData = lsData;
	}

	@Override
	public int getCount() {
		return lsData.size();
	}

	/**
	 * Returns the row map itself.
	 */
	@Override
	public Object getItem(int position) {
		return lsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
