/*
 * Lets the user pick an online DVR vehicle and one of its channels, asks the DVR server's web API
 * to capture a picture, and shows that picture on screen. onCreate starts a background thread
 * running GetOnlineDevice, which fetches the online list, sorts it by vid and fills the device
 * spinner on the UI thread. Picking a device fills the channel spinner from JWorker.DVR. The
 * confirm button starts ImgCapture, which on success starts getScreen, and getScreen has Picasso
 * load the image. The spinner listeners write mDevIdno, mLic, searchChannel and selectedChpostion
 * on the UI thread, and the worker threads read them; each failed request sleeps one second and
 * starts a fresh thread, with the session renewed at the 8th retry.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.babelstar.gviewer.NetClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.RealPlayCustom;
import hk.com.valvator.gpshongkong.ListAdapter.SpinnerCustomAdapter;
import hk.com.valvator.gpshongkong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import net.babelstar.common.play.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the BaseNavigationBar hooks below are left empty; the screen's behaviour lives in
 * onCreate and the Runnable factories.
 */
public class DvrCapScreenActivity extends BaseNavigationBar
{

	private Spinner mDvrSearchDeviceSpinner;
	private Spinner mDvrSearchChannelSpinner;
	private AdapterView.OnItemSelectedListener mDvrSearchDeviceSpinnerOnItemSelected;
	private SpinnerCustomAdapter mDvrSearchDeviceSpinnerAdapter;
	
	private RealPlayCustom mRealPlay;
	/**
	 * Stays "0" until a device is picked; it is then the device id that JWorker.DVR_vehicleList
	 * maps the chosen vid to.
	 */
	private String mDevIdno = "0";
	/**
	 * Holds the chosen vid, which is used as the label text and as the prefix of the picture file
	 * name.
	 */
	private String mLic = "0";
	/**
	 * Zero-based channel position, -1 until a channel is chosen. It is static, so it keeps its
	 * value across instances of this activity; with -1 the confirm label reads "CH0".
	 */
	private static int searchChannel = -1;
	private TextView DvrViewLoading;
	private VideoView mVideoView; 
	private ImageView ImageView1;
	private TextView dvrCapLicLabel;
	private int selectedpostion = 0;
	private int selectedChpostion = 0;
	/**
	 * Counts failed capture attempts in the current retry chain; it goes back to 0 on success or
	 * after the limit is hit.
	 */
	private int ImgCaptureCount = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvr_cap_screen);
		
		
		mDvrSearchDeviceSpinner = (Spinner) findViewById(R.id.dvrSearchCapDeviceSpinner);
		mDvrSearchChannelSpinner = (Spinner) findViewById(R.id.dvrSearchCapChannelSpinner);
		
		RelativeLayout DvrControlLayout = (RelativeLayout) findViewById(R.id.DvrControlLayout);
		DvrControlLayout.setVisibility(View.GONE);
	       			
		String DvrIp = JWorker.mUserCfg.DvrSvrIp;
		DvrIp = DvrIp.substring(DvrIp.indexOf("/")+1);
    	String DvrPort = JWorker.mUserCfg.DvrPort;
    	if(!DvrPort.equals("")){
    		int DvrSvrPort = Integer.parseInt(DvrPort);
    	}	
    	// Paired with NetClient.UnInitialize in onDestroy.
    	NetClient.Initialize();
    	
        
        DvrViewLoading = (TextView) findViewById(R.id.DvrViewLoading);
        DvrViewLoading.setVisibility(View.GONE);
        
        ImageView1 = (ImageView) findViewById(R.id.imageView1);
        ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
        btnVehicleSearch.setVisibility(View.GONE);
        
        dvrCapLicLabel = (TextView) findViewById(R.id.dvrCapLicLabel);
        Button dvrSearchCapConfirmButton = (Button) findViewById(R.id.dvrSearchCapConfirmButton);
        dvrSearchCapConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resource id 0 clears the previous picture, so a stale image is not shown while
				// the new capture loads.
				ImageView1.setImageResource(0);
				DvrViewLoading.setVisibility(View.VISIBLE);
				// The Runnable captures the session, device and channel as they are at click time;
				// later spinner changes do not affect this request.
				Thread ImgCaptureThread = new Thread(ImgCapture(JWorker.SSID,mDevIdno,searchChannel+""));
				dvrCapLicLabel.setText(mLic+" CH" + (searchChannel+1));
				ImgCaptureThread.start();
			}
		});
        Button dvrSearchCapCancelButton = (Button) findViewById(R.id.dvrSearchCapCancelButton);
        dvrSearchCapCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});
				// Runs on a worker thread because CallWebService does network I/O.
				Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID));
				GetOnlineDeviceThread.start();
		
	}
    
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        NetClient.UnInitialize();
       
        super.onDestroy();
    }
    protected void showSearching() {
        // The dialog is built once on first use and reused after that; it cannot be cancelled by
        // the user and is closed only through dismissSearch.
        if (_oProgressDialog == null) {
        	 SpannableString ssmsg=new SpannableString(getResources().getString(R.string.Loading));
       	     ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
            _oProgressDialog = new ProgressDialog(this);
            _oProgressDialog.setTitle("");
            _oProgressDialog.setMessage(ssmsg);
            
            _oProgressDialog.setCancelable(false);  
            _oProgressDialog.show();
        } else
            _oProgressDialog.show();
    }
    protected void dismissSearch() {
    	// Posts to the UI thread so worker threads can call it directly.
    	runOnUiThread(new Runnable() {
	        public void run() {
		    	if (_oProgressDialog != null) {
		            if (_oProgressDialog.isShowing())
		                _oProgressDialog.dismiss();
		        }
	        }
    	});	        
    }

    // Fetches the online DVR list; retries up to 10 times, renewing the session on the 8th failure
    Runnable GetOnlineDevice(final String SSID){
    	Runnable task = new Runnable(){
    		public void run(){
    			// JWorker.DvrOnlineRetry is shared state, so the limit of 10 covers every attempt
    			// in the chain, not just the current thread.
    			if(JWorker.DvrOnlineRetry<10){
    		    	Boolean success = false;
	    		    try{
	    		    	String DvrIp = JWorker.mUserCfg.DvrSvrIp;
	    		    	DvrIp = DvrIp.substring(DvrIp.indexOf("/")+1);
	    		    	String DvrPort = JWorker.mUserCfg.DvrPort;
	    		    	Log.d("JSON", "JSON : " + DvrIp+":"+DvrPort);
	        			HashMap<String,String> para = new HashMap<String,String>();
	        			// Sends a single empty key/value pair as the request parameters.
	        			para.put("","");
	        		    String response = JWorker.CallWebService("http://"+DvrIp+":"+DvrPort+"/StandardApiAction_getDeviceOlStatus.action?jsession="+SSID, para);
	        		    JSONObject j = new JSONObject(response);
	        
	        			if(j.has("result")){
	    		    		String isSuccess = j.getString("result");
	
	    		    		// Only result "0" with an "onlines" array counts as success; any other
	    		    		// result or a missing field leaves success false and leads to a retry.
	    		    		if(isSuccess.equals("0")){
	    		    			if(j.has("onlines")){
			    					JSONArray DVR = j.getJSONArray("onlines");
			    					int DVRSize = DVR.length();
			    					// Each successful fetch replaces the shared list rather than
			    					// appending to it.
			    					JWorker.DVR_OnlineVehicle  = new ArrayList<HashMap<String,String>>();
			    					for(int i=0; i < DVRSize; i++ ){
			    						JSONObject temp = (JSONObject) DVR.getJSONObject(i);
		
			    						HashMap<String,String> tempMap = new HashMap<String, String>();
			    						
			    						tempMap.put("vid", temp.getString("vid"));
			    						tempMap.put("online", temp.getString("online"));
			    						JWorker.DVR_OnlineVehicle.add(tempMap);
			    						
			    						
			    					}
			    					
			    					// Sorting with stringCompare orders vids by character code, so
			    					// "A10" comes before "A9".
			    					Collections.sort(JWorker.DVR_OnlineVehicle,new Comparator<HashMap<String, String>>(){
			    				    	@Override
			    				    	public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
			    				    		return stringCompare(o1.get("vid"), o2.get("vid"));
			    				    	}
			    				    });
					    			success = true;
	    		    			}
	    		    		}
	        			}
	    				
	    		    }catch(JSONException e){
	    				success = false;
	    		    	Log.d("JSON", "Fail : " + e.toString());
	    		    }
	    		    
	    		    if(success){
	    		    	// Resets the shared counter so the next fetch starts with the full 10
	    		    	// attempts.
	    		    	JWorker.DvrOnlineRetry = 0;
	    		    	runOnUiThread(new Runnable(){
			            	public void run(){
			            		dismissSearch();
			            		mDvrSearchDeviceSpinnerAdapter = new SpinnerCustomAdapter(DvrCapScreenActivity.this,JWorker.DVR_OnlineVehicle);
			    				mDvrSearchDeviceSpinner.setAdapter(mDvrSearchDeviceSpinnerAdapter);
			    				
			    				
			    				
						        mDvrSearchDeviceSpinnerOnItemSelected = new AdapterView.OnItemSelectedListener() {
						   	         public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
						   	        	 Log.d("DvrCapScreen", "mDevIdno:"+mDevIdno);
						   	        	// The spinner position indexes the sorted list. Its vid
						   	        	// maps through DVR_vehicleList to a device id, and
						   	        	// JWorker.DVR uses that id to give the channel names, so 4
						   	        	// names there give channel positions 0 to 3.
						   	        	mDevIdno = JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(pos).get("vid"));
						   	        	mLic = JWorker.DVR_OnlineVehicle.get(pos).get("vid");
						   	        	int JSONLenght = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(pos).get("vid"))).length;
						   	        	String[] DVRCH = new String[JSONLenght];
						   	        	// When the device has no channels, the array stays empty
						   	        	// and the channel spinner shows nothing.
						   	        	if(JSONLenght >= 1){
						   	        		for(int i = 0; i<JSONLenght;i++){
						   	        			DVRCH[i] = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(pos).get("vid")))[i];
						   	        		}
						   	        	}
						   	            ArrayAdapter<String> mDvrSearchChannelSpinnerAdapter = new ArrayAdapter<String>(DvrCapScreenActivity.this, R.layout.spinner2,DVRCH);
						   	            
						   	            mDvrSearchChannelSpinnerAdapter.setDropDownViewResource(R.layout.spinner3);
						   		    	
						   		    	mDvrSearchChannelSpinner.setAdapter(mDvrSearchChannelSpinnerAdapter);
						   		    	mDvrSearchChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						   		    	         public void onItemSelected(
						   		    	             AdapterView<?> parent, View view,
						   		    	             int pos3,
						   		    	             long id) {
						   		    	        	
						   		    	          Log.d("DvrCapScreen","searchChannel:"+selectedChpostion+":"+searchChannel);
						   		              		selectedChpostion = pos3;
						   		              		// Both fields hold the same zero-based position:
						   		              		// searchChannel is sent as Chn, and
						   		              		// selectedChpostion+1 goes into the saved file name.
						   		              		searchChannel = pos3;
						   		    	        	}
						   		    	         
						   		    	         public void onNothingSelected(AdapterView<?> arg0) {
						   		    	          }
						   		    	       });
						   		    	// A device change puts the channel back to the first
						   		    	// entry, so a position from the previous device is not
						   		    	// carried over.
						   		    	selectedChpostion = 0;
						   		    	mDvrSearchChannelSpinner.setSelection(selectedChpostion);
						   	        }
						   	        public void onNothingSelected(AdapterView<?> parent) {
						   	           return;
						   	        }
						   	    };	   
						   	    
						   	    mDvrSearchDeviceSpinner.setOnItemSelectedListener(mDvrSearchDeviceSpinnerOnItemSelected);
	    		    	}

			        });
	    		    	
	    		    	
	    		    }else{
	    		    	try {
							// Waits one second before the next attempt.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    		    	// When the counter is 8, the session is renewed here and the attempts go on
	    		    	// with the new one.
	    		    	if(JWorker.DvrOnlineRetry==8){
	    		    		JWorker.GetDvrSSID(10).run();
		    		    	Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID));
		    				GetOnlineDeviceThread.start();
	    		    	}else{
		    		    	Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(SSID));
		    				GetOnlineDeviceThread.start();
	    		    	}
	    		    	// Incremented after the next thread is started; once the counter reaches
	    		    	// 10, the chain ends in the else branch below.
	    		    	JWorker.DvrOnlineRetry++;
	    		    }
    			}else{
    				// Giving up closes the dialog and resets the counter so a later call starts
    				// fresh.
    				dismissSearch();
    				JWorker.DvrOnlineRetry = 0;
    			}
    		}
    	};
    	return task;
    	
    }
    // Requests a snapshot from the device; retries up to 10 times, renewing the session on the 8th failure
    Runnable ImgCapture(final String SSID,final String DevID,final String Chn){
    	Runnable task = new Runnable(){
    		public void run(){
    			// This counter belongs to this screen and is separate from the device-list
    			// counter. The same limit of 10 applies.
    			if(ImgCaptureCount<10){
    		    	Boolean success = false;
	    		    try{
	    		    	String DvrIp = JWorker.mUserCfg.DvrSvrIp;
	    		    	DvrIp = DvrIp.substring(DvrIp.indexOf("/")+1);
	    		    	String DvrPort = JWorker.mUserCfg.DvrPort;
	        			HashMap<String,String> para = new HashMap<String,String>();
	        			para.put("","");
	        			// Type=1 with the device id and the zero-based channel; the session goes
	        			// in as jsession.
	        			String CallLink = "http://"+DvrIp+":"+DvrPort+"/StandardApiAction_capturePicture.action?jsession="+SSID+"&Type=1&DevIDNO="+DevID+"&Chn="+Chn;
	        			Log.d("DvrCapScreen", "Link : http://"+DvrIp+":"+DvrPort+"/StandardApiAction_capturePicture.action?Type=1&DevIDNO="+DevID+"&Chn="+Chn);
	        		    String response = JWorker.CallWebService(CallLink, para);
	        		    JSONObject j = new JSONObject(response);
	        		    Log.d("DvrCapScreen", "JSON : " + response);
	        			if(j.has("result")){
	    		    		String isSuccess = j.getString("result");
	    		    		Log.d("DvrCapScreen", "JSON : " + isSuccess);
	    		    		
	    		    		if(isSuccess.equals("0")){
	    		    			// getString throws JSONException if any of these four fields is
	    		    			// missing. That is caught below with success still false, so it
	    		    			// counts as a failed attempt.
	    		    			String FILESTIME = j.getString("FILESTIME");
	    		    			String FLENGTH = j.getString("FLENGTH");
	    		    			String FOFFSET = j.getString("FOFFSET");
	    		    			String FPATH = j.getString("FPATH");
	    		    			
	    		    			// The picture is fetched on its own thread; success only means the
	    		    			// capture request was accepted.
	    		    			Thread getScreen = new Thread(getScreen(FLENGTH,FOFFSET,FPATH));
	    		    			getScreen.start();
	    		    			success = true;
	    		    		}
	        			}
	    				
	    		    }catch(JSONException e){
	    				success = false;
	    		    	Log.d("JSON", "Fail : " + e.toString());
	    		    }
	    		    if(success){
	    		    	// A success resets the counter for the next button press.
	    		    	ImgCaptureCount = 0;
	    		    	runOnUiThread(new Runnable(){
			            	public void run(){
			            		dismissSearch();

	    		    		}

			        });
	    		    	
	    		    	
	    		    }else{
	    		    	try {
							 Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    		    	// On the 8th failure the session is renewed here and the attempts go on
	    		    	// with the new one.
	    		    	if(ImgCaptureCount==8){
	    		    		JWorker.GetDvrSSID(10).run();
	    		    		Thread ImgCaptureThread = new Thread(ImgCapture(JWorker.SSID,DevID,Chn));
	    		    		ImgCaptureThread.start();
	    		    	}else{
	    		    		Thread ImgCaptureThread = new Thread(ImgCapture(SSID,DevID,Chn));
	    		    		ImgCaptureThread.start();
	    		    	}
	    		    	ImgCaptureCount ++;
	    		    }
    			}else{
    				dismissSearch();
    				ImgCaptureCount = 0;
    			}
    		}

    	};
    	return task;
    	
    }
    
    Runnable getScreen(final String FLENGTH,final String FOFFSET,final String FPATH){
    	
    	Runnable task = new Runnable(){
    		public void run(){
    			
    			String DvrIp = JWorker.mUserCfg.DvrSvrIp;
		    	DvrIp = DvrIp.substring(DvrIp.indexOf("/")+1);
		    	String DvrPort = JWorker.mUserCfg.DvrPort;
    			HashMap<String,String> para = new HashMap<String,String>();
    			para.put("","");
    			
    	    	// Gives an 8-digit date, an underscore and a 6-digit time, e.g. yyyyMMdd_HHmmss.
    	    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    	    	
    			// With mLic "AB123" and channel position 1 this gives "AB123_CH2_" followed by the
    			// timestamp.
    			String fileName = mLic+"_CH"+ (selectedChpostion+1)+"_"+timeStamp;
    			// Both links use the fixed port 6611, not DvrPort. CallLink adds SAVENAME and is
    			// only written to the log; CallLink2 is the one Picasso loads.
    			final String CallLink = "http://"+DvrIp+":6611/3/5?Type=3&FLENGTH="+FLENGTH+"&FOFFSET="+FOFFSET+"&FPATH="+FPATH.replace("", "")+"&MTYPE=1&SAVENAME="+fileName+".jpg";
    			final String CallLink2 = "http://"+DvrIp+":6611/3/5?Type=3&FLENGTH="+FLENGTH+"&FOFFSET="+FOFFSET+"&FPATH="+FPATH.replace("", "")+"&MTYPE=1";
    			Log.d("DvrCapScreen", "getScreenLink : " + CallLink);
    			// Picasso's into() must be called on the main thread, hence the post.
    			runOnUiThread(new Runnable(){
	            	public void run(){
	            		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
	            		
	            		// Picasso loads asynchronously and replaces the image cleared when the
	            		// button was pressed; the loading text goes once the picture is in.
	            		Picasso.with(DvrCapScreenActivity.this).load(CallLink2).into(imageView, new Callback(){
	            			public void onSuccess(){
	            				DvrViewLoading.setVisibility(View.GONE);
	            			}
	            			// On failure the loading text stays visible and no retry is made.
	            			public void onError(){
	            			}
	            		});
			       	}
	        	});
    			
    		}
    	};
    	return task;
    	
    }
    
    /**
     * Downloads URL into the public Downloads directory as fileName.jpg, showing the progress
     * dialog while it runs.
     */
    Runnable GetJpg(final String fileName, final String URL){
    	Runnable task = new Runnable(){
    		public void run(){
    			runOnUiThread(new Runnable(){
	            	
	    			public void run(){
		            		
		    		    showSearching();
				       	}
		        	});
    			
		    	try
		    	{

	   	    		File target = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), fileName + ".jpg");
	   	    		
	   	    		URL source = new URL(URL);
	   		        URLConnection conexion = source.openConnection();
	   	    	    conexion.connect();
	   		        // download the file
	   		        BufferedInputStream input = new BufferedInputStream(source.openStream());
	   		        FileOutputStream output = new FileOutputStream(target.getAbsolutePath());
	
	   		        // Copies in 2048-byte chunks until read returns -1 at end of stream.
	   		        byte data[] = new byte[2048];
	   		        int count;
	
	   		        while ((count = input.read(data)) != -1) {
	   		            output.write(data, 0, count);
	   		        }
	
	   		        output.flush();
	   		        output.close();
	   		        input.close();
	   		    Log.d("getScreenLink", "DLJPG : Done");
	              
	        }
	        catch(Exception e)
	        {
	        	 // Any failure is only logged; the file may be left partly written.
	        	 Log.d("getScreenLink", "DLJPG : " + e.toString());
	        }
		    	// Runs after both success and failure, so the dialog is always closed.
		    	runOnUiThread(new Runnable(){
	    			public void run(){
	    				dismissSearch();
			       	}
	    		});
	    	}
	    	
		};
		return task;
    }
    
    @Override
    public int stringCompare(String str1, String str2)
    {

        int l1 = str1.length();
        int l2 = str2.length();
        int lmin = Math.min(l1, l2);

        for (int i = 0; i < lmin; i++) {
            int str1_ch = str1.charAt(i);
            int str2_ch = str2.charAt(i);

            if (str1_ch != str2_ch) {
                return str1_ch - str2_ch;
            }
        }
        if (l1 != l2) {
            return l1 - l2;
        } else {
            return 0;
        }

    }

    @Override
    public ActivityName getActivityName()
    {
        return ActivityName.DvrSearch;
    }

    @Override
    public DataStruct.PageDefinition getPage()
    {
        // Five section flags, all off.
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
     
        return new DataStruct.PageDefinition(ActivityName.DvrSearch, lsPageSection,
            false,false);
    }

    @Override
    protected void setHeader()
    {

    }

    @Override
    protected void setSubHeader()
    {

    }

    @Override
    protected void BindFromGroup()
    {

    }

    @Override
    protected void BindFromFilter()
    {
    	
    }

    @Override
    public void OnRefreshButtonClicked()
    {
    	
    }

    @Override
    public void OnConfigurationUpdated(int actionFlag)
    {
   	
    }


    /**
     * Returns false; this screen makes its own calls through JWorker instead.
     */
    @Override
    protected boolean RequestWebService() throws Exception
    {
        return false;
    }

    @Override
    protected void onProgressSucc(int doProcess)
    {

    }

    @Override
    protected void onProgressFail(int doProcess)
    {

    }

    @Override
    protected void onProgressExcp(int doProcess)
    {

    }

    @Override
    public void ClickSearch(RadioButton rbtnSearchVehicle,
        EditText txtVehicleSearchLicense, Dialog dialog)
    {

    }

	@Override
	protected void onSectionUpdate() {
		
	}


}
