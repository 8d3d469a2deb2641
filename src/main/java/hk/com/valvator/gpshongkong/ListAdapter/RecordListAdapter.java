/*
 * Shows DVR search results in a ListView and builds each row in code: a label with the channel and
 * time span, then a play button and a download button. The caller hands a List of RecordFile to
 * setData. getView binds each row by position. Each button passes the row position it last showed
 * to the matching callback given to the constructor, which looks the recording up itself.
 */
package hk.com.valvator.gpshongkong.ListAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.valvator.gpshongkong.Component.RecordFile;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DVR search results: one row per recording with its channel and time, a play button and a
 * download button. The buttons report the row position to the listeners given.
 */
public class RecordListAdapter extends BaseAdapter {

    /**
     * Called with the row position when that row's play button is clicked; the position indexes
     * the list last given to setData.
     */
    public interface PlaybackItemClick {
        void onPlaybackItemClick(int position);
    }

    /**
     * Same as PlaybackItemClick, but for the download button.
     */
    public interface PlaybackItemClickDown {
        void onPlaybackItemClickDown(int position);
    }

    protected Context mContext;
    private PlaybackItemClick mPlaybackItemClick;
    private PlaybackItemClickDown mPlaybackItemClickDown;
    /**
     * Starts empty, so getCount returns 0 and nothing is drawn before setData is first called.
     */
    private List<RecordFile> mData = new ArrayList<RecordFile>();

    public RecordListAdapter(Context context, PlaybackItemClick playbackItemClick, PlaybackItemClickDown playbackItemClickDown) {
        mContext = context;
        mPlaybackItemClick = playbackItemClick;
        mPlaybackItemClickDown = playbackItemClickDown;
    }

    /**
     * The list is kept, not copied; call notifyDataSetChanged after.
     */
    public void setData(List<RecordFile> data) {
        mData = data;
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
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a full row with its listeners is
        // built once; recycled rows only get their text and tags bound again below.
        if (convertView == null) {
            // The row is built here, as no layout file belongs to it.
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            holder = new ViewHolder();
            holder.text = new TextView(mContext);
            // A width of 0 with weight 1 lets the label take whatever width the two buttons leave.
            row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.play = new ImageButton(mContext);
            holder.play.setBackgroundResource(R.drawable.play);
            row.addView(holder.play);
            holder.down = new ImageButton(mContext);
            holder.down.setBackgroundResource(R.drawable.download);
            row.addView(holder.down);
            // Focusable buttons would keep the list from getting row clicks.
            holder.play.setFocusable(false);
            holder.down.setFocusable(false);
            // The listeners read the position from the button tag at click time rather than
            // capturing it, so a recycled row reports the position it shows now.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlaybackItemClick.onPlaybackItemClick((Integer) v.getTag());
                }
            });
            holder.down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlaybackItemClickDown.onPlaybackItemClickDown((Integer) v.getTag());
                }
            });
            convertView = row;
            // The holder rides on the row's tag, so a recycled row gives its views back without
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecordFile file = mData.get(position);
        // Channels are stored zero-based, so one is added: chn 2 with beginTime 3661 and endTime
        // 7322 gives "CH3 ", then the date, then "01:01:01-02:02:02".
        holder.text.setText("CH" + (file.getChn() + 1) + " " + file.getFileTime());
        // Both tags are set again on every bind, because a reused row may last have shown another
        // position.
        holder.play.setTag(position);
        holder.down.setTag(position);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageButton play;
        ImageButton down;
    }
}
