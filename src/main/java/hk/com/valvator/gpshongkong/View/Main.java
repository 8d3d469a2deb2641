/*
 * Entry activity that prepares the shared JWorker and hands over to LoginView, finishing itself on
 * both paths. A launch while the app is already started just finishes. Otherwise it loads the
 * saved configuration, picks the web service endpoint, starts JWorker and opens the login screen.
 * Notification taps from GCMIntentService also land here.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;

public class Main extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (CUtil.isApplicationAlreadyStarted(this))
		{
			finish();
		}else
		{
			CheckRegion();
			JWorker.Configuration = SharePrefAgent.GetConfig(this);
			// The saved URL and address are used only when both are non-empty; otherwise the
			// built-in AppCfg.wsTarget is set.
			if (SharePrefAgent.GetWebSerURL(getApplicationContext()).equals("") || SharePrefAgent.GetWebSerAdr(getApplicationContext()).equals("")){
			 JWorker.WebService.SetwsTarget(AppCfg.wsTarget);
			}
			else{
			  JWorker.WebService.SetCurrentURL(SharePrefAgent.GetWebSerURL(getApplicationContext()));
			  JWorker.WebService.SetCurrentWebSerAdr(SharePrefAgent.GetWebSerAdr(getApplicationContext())); 
			}
			// Applied after the saved values, so with bGSHK on the address is GSHK_URL whatever
			// was saved.
			if(AppCfg.bGSHK) JWorker.WebService.SetCurrentWebSerAdr(AppCfg.GSHK_URL);



			JWorker.Start(this);	
			try {
				getIntent();
				
			}catch (Exception ex)
			{
				CUtil.loge("Please clean me up if not used");
			}
			Intent it = new Intent(getApplicationContext(), LoginView.class);
			startActivity(it);		
					
			// Finishing removes Main from the back stack, so Back from LoginView does not return
			// here.
			finish();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	private void CheckRegion(){
	}

}
