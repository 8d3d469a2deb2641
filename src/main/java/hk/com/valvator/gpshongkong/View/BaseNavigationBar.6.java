package hk.com.valvator.gpshongkong.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SMSAgent;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseNavigationBar extends CommonActivity {
	// Dialogs
    protected ProgressDialog _oProgressDialog;
    // Voice Input
    public static EditText voiceInput_text;
    public static RadioButton voiceInput_radioButton;
    public static RadioButton Building_radioButton;
    public static Dialog Search_dialog;

    // Switch User
    private String restoreSessionID;
    private boolean mIsBind;
    Messenger mServiceMessenger;
    final Messenger mMessenger;
    private GeneralService mService;
    private ServiceConnection mConnection;
	protected DataStruct.PageDefinition page;
    public enum ActivityName {
		RealTimeList,
		RealTimeTracking,
		RouteSearch,
		EventEnquiry,
		AlertEnquiry,
		MileageAdjust,
		DailyStatus,
		RemoteList,
		DvrSearch,
		DvrStatus,
		AlertDetail,
		AlertTempSetting
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    //          Handle Response
    ////////////////////////////////////////////////////////////////////////////////////////////
    private void onBaseProcessExcp(int doProcess_result) {
        switch (doProcess_result) {
            case 1001: // login
                CUtil.loge("A doProcess_Login: excp");
                restoreSwitchUser();
                Toast.makeText(getApplicationContext(),
                        R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                break;
            case 1002: // vehicle list
                CUtil.loge("A doProcess_VehicleList: excp");
                if (JWorker.jarrVehiclePos == null) {
                	createBlankAdapter();
                }
                Toast.makeText(getApplicationContext(),
                        R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                break;
            default:
                onProgressExcp(doProcess_result);
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //          Dialog
    ///////////////////////////////////////////////////////////////////////
    private void createSwitchUserListDialog() {
        try {
            final Dialog dialog = new Dialog(BaseNavigationBar.this, R.style.PauseDialog);
            dialog.setContentView(R.layout.dialog_switchuserlist);
            dialog.setTitle(getString(R.string.SwitchUserTitle));

            ListView lstSwitchUserList = (ListView) dialog
                    .findViewById(R.id.lstSwitchUserList);
            lstSwitchUserList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // when user click the listview, return the result
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                View v, int position, long id) {
                            Map<String, ?> user = JWorker.switchUserList.get(position);
                            Log.d("SwitchUser", "1:" + JWorker.LoginUser + ":" + JWorker.LoginCpy+" 1:"+user.get("szUserID")+":"+user.get("szCompanyID"));
                            if(JWorker.LoginUser.equals(user.get("szUserID")) && JWorker.LoginCpy.equals(user.get("szCompanyID"))){
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.AlreadyLogin, Toast.LENGTH_SHORT).show();
                            }else{
                                if(position >= 0) {
                                    prepareSwitchUser(user.get("szCompanyID").toString(),user.get("szUserID").toString(),user.get("szPassword").toString());
                                }
                                dialog.dismiss();
                            }
                        }
                    });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

            ArrayList<String> switchUserList = new ArrayList<String>();
            for(int i = 0; i < JWorker.switchUserList.size(); i++)
                switchUserList.add(JWorker.switchUserList.get(i).get("szUserID").toString() + "@" + JWorker.switchUserList.get(i).get("szCompanyID").toString());

            ListAdapter adapter = new ArrayAdapter<String>(
                    getApplicationContext(), R.layout.listitem_switchuserlist,
                    switchUserList);
            lstSwitchUserList.setBackgroundColor(Color.WHITE);
            lstSwitchUserList.setAdapter(adapter);

            dialog.show();
        } catch (Exception ex) {
            CUtil.loge("SMS Dialog: " + ex.getMessage());
        }
    }
    protected boolean prepareSwitchUser(String companyID, String userID, String password) {
    	stopAutoRefresh();
        restoreSessionID = JWorker.WebService.getSessionID();
    	JWorker.Configuration.CachedUserID = userID;
        JWorker.Configuration.CachedCompID = companyID;
        JWorker.Configuration.CachedPassword = password;
        JWorker.LoginUser = "";
        JWorker.LoginCpy = "";
        JWorker.LoginID =userID + "@" + companyID;
        JWorker.Password =password;
        JWorker.bIsSwitchUserFromMap = true;
        finishAffinity();
        return false;
    }
    private void restoreSwitchUser() {
        JWorker.recoverFromSP(getApplicationContext());
        JWorker.WebService.setSessionID(restoreSessionID);
        requestServiceProcess(7001);
    }

	protected void stopAutoRefresh() {
        sendEmptyMsgToService(7003);
	}

    protected void doUserLogin() {
        restoreSessionID = "";

        if(!JWorker.mUserCfg.hasZone) {
            JWorker.Configuration.bShowZone = false;
        }
        JWorker.StopForSwitch(mService);
        JWorker.SwitchStart(mService);

        TextView txtLoginUserID = (TextView) findViewById(R.id.txtLoginUserID);
        txtLoginUserID.setText("[ "+ JWorker.Configuration.CachedUserID +" ]");
        
        initialMainSection();
        updateMainSection();
    }
    private boolean requestProcess_Login() throws Exception {
        if(JWorker.LoginID.toLowerCase().contains("sftest")) {
                                JWorker.WebService.SetwsTarget(JWebService.WSTarget.Stg, "http://www.fleet-portal.example/");
                                JWorker.WebService.SetCurrentWebSerAdr("http://gateway.example:8028/SFAppGateway/DesktopWidget.asmx");
            SharePrefAgent.UpdateWebSerAdr(getApplicationContext(),"http://gateway.example:8028/SFAppGateway/DesktopWidget.asmx");
            SharePrefAgent.UpdateWebSerURL(getApplicationContext(),"www.fleet-portal.example");
        } else {
                                JWorker.WebService.SetwsTarget(JWebService.WSTarget.Stg, "http://www.fleet-portal.example/");
                                JWorker.WebService.SetCurrentWebSerAdr("http://gateway.example:8745/Desktopwidget.asmx");
            SharePrefAgent.UpdateWebSerAdr(getApplicationContext(),"http://gateway.example:8745/Desktopwidget.asmx");
            SharePrefAgent.UpdateWebSerURL(getApplicationContext(),"www.fleet-portal.example");
        }
        return JWorker.LoginAuthenticate(getApplicationContext(),JWorker.LoginID, JWorker.Password);
    	
    }
    private boolean requestProcess_VehicleList() throws Exception {

        return AppUtil.requestProcess_RTPD(getApplicationContext());
    }

    protected void temponSwitchUser() {

    }

    protected void createBlankAdapter() {

    }

    protected void OnSelfTabClicked() {

    }


    protected boolean isMapList(){
    	
    	return page.name == ActivityName.RealTimeTracking||page.name ==ActivityName.RouteSearch||page.name ==ActivityName.EventEnquiry||page.name==ActivityName.AlertEnquiry||page.name==ActivityName.AlertDetail;
    }

    protected boolean onSwitchMap() {
        return false;
    }
    protected void setVehicleSearch(){
    	JWorker.listSearch = DataStruct.EListSearch.Empty;
    }
    ///////////////////////////////////////////////////////////////////////////////////
    //          Dialog utility
    //////////////////////////////////////////////////////////////////////////////////

    protected boolean createProgressDialog(int MsgID) {
        if (_oProgressDialog == null) {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                SpannableString ssmsg = new SpannableString(
                        getResources().getString(MsgID));
                ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
                _oProgressDialog = new ProgressDialog(this);
                _oProgressDialog.setTitle("");
                _oProgressDialog.setMessage(ssmsg);
                _oProgressDialog.show();
            } else {
                _oProgressDialog = ProgressDialog.show(this, "",
                        getResources().getString(MsgID), true);
            }
            return true;
        }
        return false;
    }


    protected void dismissProgressDialog() {
        if (_oProgressDialog != null) {
            _oProgressDialog.cancel();
            _oProgressDialog.dismiss();
            _oProgressDialog = null;
        }
    }
    protected void createSendOptionDialog(final String DialogLicense,final String szDriverName, final String szPhoneNumber) {

        final Dialog dialog = new Dialog(this,R.style.PauseDialog);
        dialog.setContentView(R.layout.dialog_sendoption);
        dialog.setTitle(getString(R.string.SendOptionTitle) + " - " + szDriverName);

        final Spinner sprMsgOption = (Spinner) dialog.findViewById(R.id.sprMsgOption);

        Button btnMsgOptionConfirm = (Button) dialog.findViewById(R.id.btnMsgOptionConfirm);
        Button btnMsgOptionCancel = (Button) dialog.findViewById(R.id.btnMsgOptionCancel);
        // set default value
        sprMsgOption.setSelection(0);

        dialog.show();

        btnMsgOptionConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int option = sprMsgOption.getSelectedItemPosition();

                switch (option) {
                    case 0: // Phone
                        if(szPhoneNumber != null && !szPhoneNumber.equals(""))
                            PhoneDialOut(szPhoneNumber);
                        else {
                            Toast.makeText(getApplicationContext(), R.string.ErrNoPhoneNo, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 1: // SMS
                        if(szPhoneNumber != null && !szPhoneNumber.equals(""))
                            createSMSDialog(szPhoneNumber, szDriverName);
                        else {
                            Toast.makeText(getApplicationContext(), R.string.ErrNoPhoneNo, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 2: // Remote Message
                        HTTPMsgDialog(DialogLicense);
                        break;
                }

                dialog.dismiss();
            }
        });

        btnMsgOptionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void PhoneDialOut(String szPhoneNumber) {
        try {
            if(szPhoneNumber != null) {
                Uri uri = Uri.parse("tel:" + szPhoneNumber);
                Intent it = new Intent(Intent.ACTION_CALL, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(it);
            }
        }catch (Exception ex){
            CUtil.loge("PhoneDialOut: " + ex.getMessage());
        }
    }

    private void createSMSDialog(final String szPhoneNumber, String SubTitle) {
        try {
            final Dialog dialog = new Dialog(this, R.style.PauseDialog);
            dialog.setContentView(R.layout.dialog_inputmsg);
            dialog.setTitle(getString(R.string.SendSMSTitle));

            final TextView lblSubTitle = (TextView) dialog.findViewById(R.id.lblSubTitle);
            final EditText edtInputMsg = (EditText) dialog.findViewById(R.id.edtInputMsg);
            Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            lblSubTitle.setText(SubTitle);

            dialog.show();

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edtInputMsg.getText() != null && edtInputMsg.getText().length() != 0) {
                        sendSMS(szPhoneNumber, edtInputMsg.getText().toString());
                        dialog.dismiss();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrNoInput), Toast.LENGTH_SHORT).show();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }catch (Exception ex){
            CUtil.loge("SMS Dialog: " + ex.getMessage());
        }
    }

    private SMSAgent mSMSAgent;
    private void sendSMS(String szPhoneNumber, String szMsgContent){
        mSMSAgent = new SMSAgent(getApplicationContext(), new SMSAgent.SMSAgentListener() {
            @Override
            public void OnSMSSend(boolean bIsSucc, int result) {
                if(bIsSucc)
                    Toast.makeText(getApplicationContext(), R.string.SmsSendSucc, Toast.LENGTH_SHORT).show();
                else {
                    switch (result){
                        default:
                            break;
                    }
                }
                dismissProgressDialog();
            }
            @Override
            public void OnSMSDeliver(boolean bIsSucc, int result) {
                if(bIsSucc)
                    Toast.makeText(getApplicationContext(), R.string.SmsDeliverSucc, Toast.LENGTH_SHORT).show();
                mSMSAgent.close();
            }
        });
        mSMSAgent.sendProgress(szPhoneNumber, szMsgContent);
        createProgressDialog(R.string.sendingSMS);
    }

    protected void HTTPMsgDialog(String DialogLicense) {

    }

    protected void ShowNeutralDialog(int TitleID, int MsgID) {
        try {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(TitleID)
                    .setMessage(MsgID)
                    .setNeutralButton(R.string.OK, null)
                    .show();
        } catch (Exception ex) {
            CUtil.loge("Dialog: " + ex.getMessage());
        }
    }

    protected void MemoryLostHandler(Context context) {
        CUtil.debugToast(getApplicationContext(), "Memory Handler");
        CUtil.loge("memory Handler");
        JWorker.Start(context);
        JWorker.recoverFromSP(context);
        CUtil.loge("memory Handler complete");
    }
    ///////////////////////////////////////////////////////////////////////////////////
    //          Service Utility
    ///////////////////////////////////////////////////////////////////////////////////
    void doBindService() {
    	
        CUtil.logd("doBindService "  + getMenuIndex());
        if (!mIsBind) {
            bindService(new Intent(BaseNavigationBar.this, GeneralService.class), mConnection, Context.BIND_AUTO_CREATE);
        }

        if(mIsBind)
            doBindMessengerConnection();

    }

    void doBindMessengerConnection() {
        try{
            // register this client with the service
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);

            mIsBind = true;
        }
        catch (Exception e){
            CUtil.loge("mServiceMessenger. get control");
        }
    }

    void doUnbindService() {
        if (mIsBind) {
    		CUtil.logd("doUnbindService: " +getMenuIndex());
    		
            sendEmptyMsgToService(7006);
            if(!isMapList()&&getMenuIndex() == 0) {
            	doUnbindMessenegerConnection();
            }
            unbindService(mConnection);
           
            mIsBind = false;
          
        }
    }

    void doUnbindMessenegerConnection() {
        if (mServiceMessenger != null) {
            try {
                // unregister this client from the service
                mServiceMessenger.send(Message.obtain(null, 2, 0));
            } catch (Exception e) {
                CUtil.loge("MMT", "doUnbindService excp: " + e.getMessage());
            }
        }

    }

    private void sendEmptyMsgToService(int action){
        if(mIsBind && mServiceMessenger != null) {
            try {
                CUtil.logd("MMT", "Activity->Service:" + action);
                Message msg = Message.obtain(null, action);
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                CUtil.loge("MMT", "sendEmptyMsgToService: " + e.getMessage());
            }
        } else{
            CUtil.logw("cannot send empty Msg cuz not bind");
        }
    }

    private void sendIntegerMsgToUI(int action, int value){
        if(mIsBind && mServiceMessenger != null) {
            try {
                CUtil.logd("MMT", "Activity->Service:" + action + " "  + value);
                Message msg = Message.obtain(null, action);
                msg.arg1 = value;
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                CUtil.loge("MMT", "sendIntegerMsgToUI: " + e.getMessage());
            }
        }
    }

    private void sendStringMsgToService(int action, String Key, String value){
        if(mIsBind) {
            try {
                CUtil.logd("MMT", "Activity->Service:" + action + " "  + value);
                Bundle b = new Bundle();
                b.putString(Key, value);
                Message msg = Message.obtain(null, action);
                msg.setData(b);
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                CUtil.loge("MMT", "sendStringMsgToService: " + e.getMessage());
            }
        } else{
            CUtil.logw("cannot send empty Msg cuz not bind");
        }
    }

    private void sendBooleanMsgToService(int action, String bKey, boolean bValue){
        if(mIsBind) {
            try {
                CUtil.logd("MMT", "Activity->Service:" + action + " "  + bValue);
                Bundle b = new Bundle();
                b.putBoolean(bKey, bValue);
                Message msg = Message.obtain(null, action);
                msg.setData(b);
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                CUtil.loge("MMT", "sendBooleanMsgToService: " + e.getMessage());
            }
        } else{
            CUtil.logw("cannot send empty Msg cuz not bind");
        }
    }

    private void sendStringBooleanMsgToService(int action, String Key, String Value, String bKey, boolean bValue){
        if(mIsBind) {
            try {
                CUtil.logd("MMT", "Activity->Service:" + action + " "  + Value);
                Bundle b = new Bundle();
                b.putString(Key, Value);
                b.putBoolean(bKey,bValue);
                Message msg = Message.obtain(null, action);
                msg.setData(b);
                mServiceMessenger.send(msg);
            } catch (Exception e) {
                CUtil.loge("MMT", "sendStringMsgToUI excp: " + e.getMessage());
            }
        } else{
            CUtil.logw("cannot send empty Msg cuz not bind");
        }

    }

    protected void startServiceTimer(){
        sendEmptyMsgToService(7001);
    }

    protected void stopServiceTimer(){
        sendEmptyMsgToService(7002);
    }

    protected void requestServiceProcess(int doProcess) {
        requestServiceProcess(doProcess,false);
    }
    protected void requestServiceProcess(int doProcess,boolean Must) {
    	if(Must)
    		sendIntegerMsgToUI(7007,doProcess);
    	else
    		sendIntegerMsgToUI(7004,doProcess);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                  Voice Recognition
    //////////////////////////////////////////////////////////////////////////////////////
	 protected static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	 
	 /**
     * Fire an intent to start the voice recognition activity.
     */
	 public void startVoiceRecognitionActivity() {
		    try{
		        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
		        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getResources().getString(R.string.voiceinput));
		        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		    }catch (Exception e) {
		        e.printStackTrace();
		        Context context = getApplicationContext();
		        CharSequence text = "No Text";
		        int duration = Toast.LENGTH_SHORT;

		        Toast toast = Toast.makeText(context, text, duration);
		        toast.show();
		    }

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Check which request we're responding to
		    if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
		        // Make sure the request was successful
		        if (resultCode == RESULT_OK) {
		            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		            String voice_str=matches.get(0).toString()+" ";	            
		            if(voiceInput_text!=null) {
			            if(!Building_radioButton.isChecked()){
			            	voice_str=EngNumToArabic(voice_str);  
			            	voiceInput_text.setText(voice_str.replaceAll("[^a-zA-Z0-9]", ""));
			            } else {
			            	voiceInput_text.setText(voice_str.substring(0, voice_str.length()-1));
			            }
			            ClickSearch(voiceInput_radioButton,voiceInput_text,Search_dialog);
		            }
		        }
		    }
		    super.onActivityResult(requestCode, resultCode, data);
		}
		   public String EngNumToArabic(String Eng){
			   return Eng.toLowerCase().replace("zero", "0").replace("one", "1")
						   .replace("two", "2").replace("three", "3")
						   .replace("four", "4").replace("five", "5")
						   .replace("six", "6").replace("seven", "7")
						   .replace("eight", "8").replace("nine", "9")
						   .replace("零", "0").replace("一", "1")
						   .replace("二", "2").replace("三", "3")
						   .replace("四", "4").replace("五", "5")
						   .replace("六", "6").replace("七", "7")
						   .replace("八", "8").replace("九", "9")
						   .replace("凌", "0").replace("壹", "1")
						   .replace("貳", "2").replace("參", "3")
						   .replace("肆", "4").replace("伍", "5")
						   .replace("陸", "6").replace("柒", "7")
						   .replace("漆", "7").replace("捌", "8")
						   .replace("玖", "9");
		   }
	    public Dialog createYesNoDialog(Context ActivityThisContext,String message,final android.view.View.OnClickListener positiveButtonClicked) {
			final Dialog dialog=new Dialog(new android.view.ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_yes_no1);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			TextView Message= (TextView)dialog.findViewById(R.id.lblMessageFM);
			Message.setText(message);
			View btnPositive=dialog.findViewById(R.id.btnPositiveFM);
			btnPositive.setOnClickListener(new android.view.View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(positiveButtonClicked!=null){
						positiveButtonClicked.onClick(v);
					}
					dialog.dismiss();	
				}
			});
			View btnNegative=dialog.findViewById(R.id.btnNegativeFM);
			btnNegative.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			return dialog;
		}
}
