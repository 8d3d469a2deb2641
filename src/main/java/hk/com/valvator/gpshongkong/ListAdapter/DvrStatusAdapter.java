/*
 * Binds rows of DVR vehicle data to list items that show a vehicle id and five status icons. Each
 * row map in mData supplies connection, online, sensor and ACC flags as strings. The device status
 * and GPS status maps hold JSON strings keyed by the id that JWorker.DVR_vehicleList gives for the
 * row's vid. getView and getDropDownView both go through createView. It reuses views through a
 * ViewHolder tag, resets every icon, then hides or switches icons from the parsed JSON, with ACC
 * off overriding everything.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DvrStatusAdapter extends BaseAdapter {

    protected Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> mData;
    /**
     * Status JSON per device key, read for VideoLost, DiskNum and DiskInfo; rows with no entry get
     * icons 01 to 03 hidden.
     */
    private HashMap<String,String> mDataStatus;
    /**
     * GPS status JSON per device key; only the low bit of s1 is read, for icon 04.
     */
    private HashMap<String,String> mDataGPSStatus;

    /**
     * The given collections are kept by reference, so changes the caller makes to them show on the
     * next createView pass.
     */
    public DvrStatusAdapter(Context context, ArrayList<HashMap<String,String>> inputdata, HashMap<String,String> inputdata2, HashMap<String,String> inputdata3) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = inputdata;
        mDataStatus = inputdata2;
        mDataGPSStatus = inputdata3;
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
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    /**
     * Returns null when position is outside mData, including when mData is empty; otherwise it
     * binds convertView, inflating one and attaching a ViewHolder only when none was passed in.
     */
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = null;
        if(position < mData.size() && mData.size() != 0){
            if (convertView == null) {

                Log.d("convertView == null()","position= " + position);
                convertView = mLayoutInflater.inflate(R.layout.listitem_dvrstatus, null);
                holder = new ViewHolder();
                holder.Lic = (TextView) convertView.findViewById(R.id.dvrstatus_text);
                holder.StatusIcon00 = (ImageView) convertView.findViewById(R.id.dvrStatusIcon00);
                holder.StatusIcon01 = (ImageView) convertView.findViewById(R.id.dvrStatusIcon01);
                holder.StatusIcon02 = (ImageView) convertView.findViewById(R.id.dvrStatusIcon02);
                holder.StatusIcon03 = (ImageView) convertView.findViewById(R.id.dvrStatusIcon03);
                holder.StatusIcon04 = (ImageView) convertView.findViewById(R.id.dvrStatusIcon04);
                holder.dvrStatusListElementLayout = (RelativeLayout) convertView.findViewById(R.id.dvrStatusListElementLayout);
                convertView.setTag(holder);
            } else {
                Log.d("convertView != null()","position= " + position);
                holder = (DvrStatusAdapter.ViewHolder) convertView.getTag();
            }

            // Every icon and the background are reset first because a recycled view still carries
            // the previous row's visibility and colour.
            holder.StatusIcon00.setVisibility(View.VISIBLE);
            holder.StatusIcon01.setVisibility(View.VISIBLE);
            holder.StatusIcon02.setVisibility(View.VISIBLE);
            holder.StatusIcon03.setVisibility(View.VISIBLE);
            holder.StatusIcon04.setVisibility(View.VISIBLE);
            holder.dvrStatusListElementLayout.setBackgroundColor(Color.rgb(255, 255, 255));
            // Only the exact string "false" turns the row grey. Each row map must supply
            // bIsServerConnect, online, vid and bIsAccOn, and sensorDVR when online is not "1",
            // because equals is called directly on the looked-up value.
            if(mData.get(position).get("bIsServerConnect").equals("false"))holder.dvrStatusListElementLayout.setBackgroundColor(Color.rgb(217, 217, 217));
            if(mData.get(position).get("online").equals("1")){
                holder.StatusIcon00.setBackgroundResource(R.drawable.dvrdeviceon);
            }else{
                if(mData.get(position).get("sensorDVR").equals("false")){
                    holder.StatusIcon00.setBackgroundResource(R.drawable.dvrdeviceoff2);
                }else{
                    holder.StatusIcon00.setBackgroundResource(R.drawable.dvrdeviceoff);
                }
            }

            holder.Lic.setText(mData.get(position).get("vid"));
            if(mData.get(position).get("bIsAccOn").equals("true")){
                holder.Lic.setTextColor(Color.parseColor("#FFA031"));
            }else{
                holder.Lic.setTextColor(Color.parseColor("#3333FF"));
            }
            // The noDevice placeholder row is drawn in black whatever its ACC flag.
            if(mData.get(position).get("vid").equals(mContext.getString(R.string.noDevice)))holder.Lic.setTextColor(Color.parseColor("#000000"));
            // When no status JSON is found for the row's device key, icons 01 to 03 are hidden in
            // the else branch.
            if(mDataStatus.get(JWorker.DVR_vehicleList.get(mData.get(position).get("vid"))) != null) {
                try{
                    JSONObject Status = new JSONObject(mDataStatus.get(JWorker.DVR_vehicleList.get(mData.get(position).get("vid"))));
                    // ChnNum is the length of the row's entry in JWorker.DVR, so only that many
                    // low bits of VideoLost are checked.
                    int ChnNum = JWorker.DVR.get(JWorker.DVR_vehicleList.get(mData.get(position).get("vid"))).length;
                    //Video Lost
                    int VideoLost = Status.getInt("VideoLost");

                    // Icon 01 starts as on and switches to off at the first set bit among the
                    // first ChnNum bits. With ChnNum 4, VideoLost 4 (binary 100) hits bit 2 and
                    // shows off. VideoLost 16 leaves it on because bit 4 is never tested.
                    holder.StatusIcon01.setBackgroundResource(R.drawable.dvrstatus_icon1_on);
                    for (int i = 0; i < ChnNum; i++) {
                        int tempResult = VideoLost & (int)Math.pow(2, i);
                        if(tempResult != 0){
                            holder.StatusIcon01.setBackgroundResource(R.drawable.dvrstatus_icon1_off);
                            break;
                        }
                    }

                    //Disk Num
                    holder.StatusIcon02.setImageResource(R.drawable.dvrstatus_icon2_error);
                    // Icon 02 starts as the error image and icon 03 hidden; the disk loop only
                    // moves them toward the good state, so one large disk is enough to clear the
                    // error.
                    holder.StatusIcon03.setVisibility(View.INVISIBLE);
                    int DiskNum = Status.getInt("DiskNum");
                    JSONArray DiskInfo = Status.getJSONArray("DiskInfo");
                    for(int i = 0; i < DiskNum; i++){
                        // AllVolume is divided by 100 before the 128 threshold. 25600 gives 256
                        // and sets the normal icon 02, while 12800 gives 128 and shows icon 03
                        // instead; 99 or less gives 0 and changes nothing. Fewer DiskInfo entries
                        // than DiskNum throws into the catch.
                        int diskSize = DiskInfo.getJSONObject(i).getInt("AllVolume") / 100;
                        if(diskSize > 0 && diskSize > 128)holder.StatusIcon02.setImageResource(R.drawable.dvrstatus_icon2);
                        if(diskSize > 0 && diskSize <= 128)holder.StatusIcon03.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    // Any parse or lookup failure, such as a missing field, hides the three video
                    // and disk icons even if some were already set.
                    holder.StatusIcon01.setVisibility(View.INVISIBLE);
                    holder.StatusIcon02.setVisibility(View.INVISIBLE);
                    holder.StatusIcon03.setVisibility(View.INVISIBLE);
                }

            }else{
                holder.StatusIcon01.setVisibility(View.INVISIBLE);
                holder.StatusIcon02.setVisibility(View.INVISIBLE);
                holder.StatusIcon03.setVisibility(View.INVISIBLE);
            }
            if(mDataGPSStatus.get(JWorker.DVR_vehicleList.get(mData.get(position).get("vid"))) != null){
                try{
                    // Every bracket is stripped before parsing, so a single-element array such as
                    // [{"s1":1}] is read as its object; bit 0 of s1 picks the on or off image for
                    // icon 04.
                    JSONObject Status = new JSONObject(mDataGPSStatus.get(JWorker.DVR_vehicleList.get(mData.get(position).get("vid"))).replace("[", "").replace("]", ""));
                    if((Status.getInt("s1") & 1) == 1){
                        holder.StatusIcon04.setBackgroundResource(R.drawable.dvrstatus_icon4_on);
                    }else{
                        holder.StatusIcon04.setBackgroundResource(R.drawable.dvrstatus_icon4_off);
                    }
                    holder.StatusIcon04.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    holder.StatusIcon04.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.StatusIcon04.setVisibility(View.INVISIBLE);
            }
            // ACC off: hide all status icons
            if(mData.get(position).get("bIsAccOn").equals("false")){
                // Only the exact string "false" reaches here, so other values keep the icons
                // chosen above.
                holder.StatusIcon00.setVisibility(View.INVISIBLE);
                holder.StatusIcon01.setVisibility(View.INVISIBLE);
                holder.StatusIcon02.setVisibility(View.INVISIBLE);
                holder.StatusIcon03.setVisibility(View.INVISIBLE);
                holder.StatusIcon04.setVisibility(View.INVISIBLE);
            }

            v=convertView;
        }
        return v;
    }

    /**
     * Caches the row's views in the convertView tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView Lic;
        ImageView StatusIcon00;
        ImageView StatusIcon01;
        ImageView StatusIcon02;
        ImageView StatusIcon03;
        ImageView StatusIcon04;
        RelativeLayout dvrStatusListElementLayout;
    }
}
