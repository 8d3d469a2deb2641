package hk.com.valvator.gpshongkong.Component;

import android.content.Context;

import net.babelstar.common.play.VideoView;

/**
 * Live view of one DVR channel in the video SDK's VideoView, with its sound on or off; it keeps
 * the device and channel that StartAV shows.
 */
public class RealPlayCustom {

    private VideoView mVideoView;
    private String mDevIdno;
    private int mChannel;

    public RealPlayCustom(Context context) {
    }

    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * Chooses what StartAV shows: channel nChannel (zero-based) of device devIdno, titled title.
     */
    public void setViewInfo(String devIdno, String devName, int nChannel, String title) {
        mDevIdno = devIdno;
        mChannel = nChannel;
    }

    /**
     * Starts the live stream of the channel set by setViewInfo.
     */
    public void StartAV(boolean bFlag1, boolean bFlag2) {
        mVideoView.play(mDevIdno + "/" + mChannel);
    }

    public void StopAV() {
        mVideoView.stop();
    }

    public boolean isSounding() {
        return mVideoView.isSounding();
    }

    public void playSound() {
        mVideoView.playSound();
    }

    public void stopSound() {
        mVideoView.stopSound();
    }
}
