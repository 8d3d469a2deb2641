package hk.com.valvator.gpshongkong.Component;

import android.content.Context;

import net.babelstar.common.play.RealPlay;
import net.babelstar.common.play.VideoView;

/**
 * Live view of one DVR channel in a VideoView, with its sound on or off, through the video SDK's
 * RealPlay, which keeps the device, channel and playing state.
 */
public class RealPlayCustom {

    private RealPlay mRealPlay;

    public RealPlayCustom(Context context) {
        mRealPlay = new RealPlay(context);
    }

    public void setVideoView(VideoView videoView) {
        mRealPlay.setVideoView(videoView);
    }

    /**
     * Chooses what StartAV shows: channel nChannel (zero-based) of device devIdno, titled title.
     */
    public void setViewInfo(String devIdno, String devName, int nChannel, String title) {
        mRealPlay.setViewInfo(devIdno, devName, nChannel, title);
    }

    /**
     * Starts the live stream of the channel set by setViewInfo. The two flags go to the SDK as
     * given.
     */
    public void StartAV(boolean bFlag1, boolean bFlag2) {
        mRealPlay.StartAV(bFlag1, bFlag2);
    }

    public void StopAV() {
        mRealPlay.StopAV();
    }

    public boolean isSounding() {
        return mRealPlay.isSounding();
    }

    public void playSound() {
        mRealPlay.playSound();
    }

    public void stopSound() {
        mRealPlay.stopSound();
    }
}
