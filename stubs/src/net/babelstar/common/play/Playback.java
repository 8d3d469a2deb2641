// Stand-in for the DVR video SDK's net.babelstar.common.play.Playback: plays a recording found by
// NetClient's file search into a VideoView. No video is fetched; it keeps the recording (the raw
// search record bytes), channel and range it was given, and shows the recording's file name (the
// first ';' field of the record) on its VideoView, so that a caller can read them back.
package net.babelstar.common.play;

import android.content.Context;

public class Playback {
    private VideoView videoView;
    private byte[] file;
    private int channel;
    private int startMs;
    private int endMs;
    private boolean playing = false;

    public Playback(Context context) {}

    public void setVideoView(VideoView view) { this.videoView = view; }

    public boolean StartVod(byte[] file, int length, int channel) {
        return StartVod(file, length, channel, 0, 0);
    }

    /**
     * startMs/endMs are offsets into the recording; 0 and 0 play it whole. Without a record
     * (null, or a length outside it) nothing starts and false is returned.
     */
    public boolean StartVod(byte[] file, int length, int channel, int startMs, int endMs) {
        if (file == null || length < 0 || length > file.length) {
            return false;
        }
        this.file = new byte[length];
        System.arraycopy(file, 0, this.file, 0, length);
        this.channel = channel;
        this.startMs = startMs;
        this.endMs = endMs;
        this.playing = true;
        if (videoView != null) {
            videoView.play(getFileName());
        }
        return true;
    }

    public void StopVod() {
        playing = false;
        if (videoView != null) {
            videoView.stop();
        }
    }

    public boolean playSound() {
        return playing && videoView != null && videoView.playSound();
    }

    public void stopSound() {
        if (videoView != null) {
            videoView.stopSound();
        }
    }

    public boolean isSounding() {
        return videoView != null && videoView.isSounding();
    }

    /** Test-facing getters. */
    public boolean isPlaying() { return playing; }

    public VideoView getVideoView() { return videoView; }

    /** The recording's file name: the record text up to its first ';', or null before StartVod. */
    public String getFileName() {
        if (file == null) return null;
        String record = new String(file);
        int end = record.indexOf(';');
        return end < 0 ? record : record.substring(0, end);
    }

    public byte[] getFile() { return file; }

    public int getChannel() { return channel; }

    public int getStartMs() { return startMs; }

    public int getEndMs() { return endMs; }
}
