// Stand-in for the DVR video SDK's net.babelstar.common.play.VideoView: a plain View (a renderer,
// so it decodes and draws nothing) that keeps what it is told to show: play(source) / stop(),
// and whether sound is on (playSound / stopSound), so that a caller can read them back.
package net.babelstar.common.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View {
    private String source;
    private boolean sounding = false;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts showing the given stream or file (a name chosen by the caller). */
    public void play(String source) {
        this.source = source;
    }

    /** Stops showing, and the sound with it. */
    public void stop() {
        this.source = null;
        this.sounding = false;
    }

    public boolean isPlaying() { return source != null; }

    /** The stream or file being shown, or null. */
    public String getSource() { return source; }

    /** Sound is on only while something plays; returns whether it is on. */
    public boolean playSound() {
        sounding = isPlaying();
        return sounding;
    }

    public void stopSound() { sounding = false; }

    public boolean isSounding() { return sounding; }
}
