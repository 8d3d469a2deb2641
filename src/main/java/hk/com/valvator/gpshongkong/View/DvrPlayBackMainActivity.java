/*
 * Plays back a recording whose bytes, length and channel arrive as Intent extras, using the
 * babelstar Playback class to draw into a VideoView. onCreate points NetClient at the DVR host on
 * port 6605 and wires one listener to both buttons. mIsPlaying keeps StartVod and StopVod paired:
 * a second start does nothing, stop only acts while playing, and onDestroy always stops.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.babelstar.gviewer.NetClient;

import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import net.babelstar.common.play.Playback;
import net.babelstar.common.play.VideoView;

public class DvrPlayBackMainActivity extends Activity
{
    private VideoView mVideoView; 
    
    private Button mBtnStart; 
    private Button mBtnStop;
    
    private Playback mPlayback;
    private boolean mIsPlaying = false;
    /**
     * Filled from the "File", "Length" and "Channel" extras; both ints default to 0, and file is
     * null when the extra is absent.
     */
    byte[] file;
    int nLength;
    int nChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_play_back_main);
        
        String DvrIp = JWorker.mUserCfg.DvrSvrIp;
		DvrIp = DvrIp.substring(DvrIp.indexOf("/")+1);
    	String DvrPort = JWorker.mUserCfg.DvrPort;
    	int DvrSvrPort = 0;
    	if(!DvrPort.equals("")){
    		DvrSvrPort = Integer.parseInt(DvrPort);
    	}			              
		
		Log.d("DVRIP", "DVRIP:"+DvrIp);
		// The same host is passed for both address arguments.
		NetClient.SetDirSvr(DvrIp, DvrIp, 6605, 0);
		
		Intent intent = getIntent();
		file = intent.getByteArrayExtra("File");
		nLength = intent.getIntExtra("Length",0);
		nChannel = intent.getIntExtra("Channel",0);
		
        mVideoView = (VideoView) findViewById(R.id.imageView1);
        
        mBtnStart = (Button)findViewById(R.id.btnStart);
        mBtnStop = (Button)findViewById(R.id.btnStop); 
        
        // 设置回放按钮响应事件
        PlayClickListener playClickListen = new PlayClickListener();  
        mBtnStart.setOnClickListener(playClickListen);  
        mBtnStop.setOnClickListener(playClickListen);
        
        // 实例化播放类
        mPlayback = new Playback(this);
        mPlayback.setVideoView(mVideoView);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        StopPlayback();
        super.onDestroy();
    }
    protected void StartPlayback() {
        if (!mIsPlaying) {
            // The flag is set only after StartVod returns, so a throw leaves the state as not
            // playing.
            mPlayback.StartVod(file, nLength, nChannel);
            mIsPlaying = true;
        } 
    }
    
    protected void StopPlayback() {
        if (mIsPlaying) {
            mPlayback.StopVod();
            mIsPlaying = false;
        }
    }
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(mBtnStart)) { // 开始回放
                StartPlayback();
            } else if (v.equals(mBtnStop)) { // 停止回放
                StopPlayback();
            } 
        }

    }
}
