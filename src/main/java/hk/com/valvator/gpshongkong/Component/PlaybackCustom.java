package hk.com.valvator.gpshongkong.Component;

import android.content.Context;

import net.babelstar.common.play.Playback;
import net.babelstar.common.play.VideoView;

/**
 * Plays a part of one DVR recording into a VideoView, with its sound on or off, through the video
 * SDK's Playback, which keeps the playing state.
 */
public class PlaybackCustom {

    private Playback mPlayback;

    public PlaybackCustom(Context context) {
        mPlayback = new Playback(context);
    }

    public void setVideoView(VideoView videoView) {
        mPlayback.setVideoView(videoView);
    }

    /**
     * Starts the recording file (the raw search record and its length) on channel nChannel, from
     * nStart to nEnd, both milliseconds from the start of the file.
     */
    public void StartVod(byte[] file, int nLength, int nChannel, int nStart, int nEnd) {
        mPlayback.StartVod(file, nLength, nChannel, nStart, nEnd);
    }

    public void StopVod() {
        mPlayback.StopVod();
    }

    public boolean isSounding() {
        return mPlayback.isSounding();
    }

    public void playSound() {
        mPlayback.playSound();
    }

    public void stopSound() {
        mPlayback.stopSound();
    }
}
