/*
 * Shows one row per job in a JSONArray with the vehicle licence, a job type label, a job status
 * label and a detail button. The button is enabled only for incomplete or completed jobs. Rows are
 * recycled through a ViewHolder stored as the view tag. Pressing an enabled button passes the row
 * position to the listener set through setCustomButtonListner. That listener is checked at click
 * time, so it may be set after rows are bound.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobVehicleListAdpater extends BaseAdapter{

	private final Context context;
	private LayoutInflater mInflater;

	/**
	 * Job objects read by index; each is expected to hold VeLicNo1, JobType and Status as strings.
	 */
	private JSONArray data;
	
	public interface customButtonListener {
		public void onButtonClickListner(int position);
	}

	customButtonListener	customListner;

	public void setCustomButtonListner(customButtonListener listener) {
		this.customListner = listener;
	}


	public JobVehicleListAdpater(Context context, JSONArray inputdata) {
		this.context=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = inputdata;
	}
	@Override
	public int getCount() {
		return data.length();
	}
	/**
	 * Returns the JSONObject at position, or null when it cannot be read, for example when
	 * position is past the end.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject itemObject = null;
		try{
			itemObject = data.getJSONObject(position);
		}catch(JSONException e){
			e.printStackTrace();
		}

		return itemObject;
	}
	@Override
	public long getItemId(final int position) {

		return position;
	}

	static class ViewHolder {
		TextView jobListItemVehicleLabel;
		TextView jobListItemJobTypeLabel;
		TextView jobListItemJobStatusLabel;
		Button jobListItemVehicleDetailLabel;
		LinearLayout jobListItemBg;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			Log.d("convertView == null()","position= " + position);
			convertView = mInflater.inflate(R.layout.listitem_joblist_vehicle, null);
			holder = new ViewHolder();
			holder.jobListItemVehicleLabel = (TextView) convertView.findViewById(R.id.jobListItemVehicleLabel);
			holder.jobListItemJobTypeLabel = (TextView) convertView.findViewById(R.id.jobListItemJobTypeLabel);
			holder.jobListItemJobStatusLabel = (TextView) convertView.findViewById(R.id.jobListItemJobStatusLabel);
			holder.jobListItemVehicleDetailLabel = (Button) convertView.findViewById(R.id.jobListItemVehicleDetailLabel);
			holder.jobListItemBg = (LinearLayout) convertView.findViewById(R.id.jobListItemBg);

			convertView.setTag(holder);
		} else {
			Log.d("convertView != null()","position= " + position);
			holder = (JobVehicleListAdpater.ViewHolder) convertView.getTag();
		}
		try {
			// A missing VeLicNo1 only logs the exception, leaving whatever text the view already
			// had.
			holder.jobListItemVehicleLabel.setText(data.getJSONObject(position).getString( "VeLicNo1" ));
		}catch (JSONException e){
			e.printStackTrace();
		}

		String jobType = "";
		try {
			// JobType codes "0" to "4" map to localised labels; any other code, or a missing
			// field, leaves the label empty.
			switch(data.getJSONObject(position).getString( "JobType" )){
				case "0" :
					jobType = context.getString(R.string.otherWork);
					break;
				case "1" :
					jobType = context.getString(R.string.installDeivce);
					break;
				case "2" :
					jobType = context.getString(R.string.removeDevice);
					break;
				case "3" :
					jobType = context.getString(R.string.changeDevice);
					break;
				case "4" :
					jobType = context.getString(R.string.maintainDevice);
					break;
				default:
					break;
				}
		}catch (JSONException e){
			e.printStackTrace();
		}

		String JobStatus = "";
		Boolean canRead = false;
		try {
			// Status "0" is cancelled and keeps the button disabled, "1" and "2" also set canRead,
			// and other codes give an empty label.
			switch(data.getJSONObject(position).getString( "Status" )){
				case "0" :
					JobStatus = context.getString(R.string.jobCancel);
					break;
				case "1" :
					JobStatus = context.getString(R.string.jobIncomplete);
					canRead = true;
					break;
				case "2" :
					JobStatus = context.getString(R.string.jobCompleted);
					canRead = true;
					break;
				default:
					break;
				}
		}catch (JSONException e){
			e.printStackTrace();
		}

		holder.jobListItemJobTypeLabel.setText(jobType);
		holder.jobListItemJobStatusLabel.setText(JobStatus);
		if(canRead){
			holder.jobListItemVehicleDetailLabel.setEnabled(true);
			// The listener is reattached on every enabled bind so a recycled button reports the
			// current position, not the one it was first bound to.
			holder.jobListItemVehicleDetailLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (customListner != null) {
						customListner.onButtonClickListner(position);
					}
				}
			});
		}else{
			// Disabling blocks clicks even if an earlier bind left a listener on the recycled
			// button.
			holder.jobListItemVehicleDetailLabel.setEnabled(false);
		}

		return convertView;
	}

}
