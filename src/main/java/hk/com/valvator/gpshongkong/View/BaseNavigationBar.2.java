package hk.com.valvator.gpshongkong.View;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for the navigation screens. It binds the service while visible, handles back for the
 * settings and enquiry panels, and loads and saves the settings panel.
 */
public abstract class BaseNavigationBar extends CommonActivity {

  protected ImageButton btnSwitchMap;
  private boolean mIsBind;
  private MediaPlayer mediaPlayer;
  private boolean bOriginAlertOnOff;
  private RelativeLayout CtlSetup;
  private boolean bIsSkipAutoRefresh_onFirstLogin;

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onPause() {
    // commit() writes synchronously, so the "not running" flag is on disk before 7002 is sent to
    // the service.
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("Pref_ActivityRunning", false).commit();
    sendEmptyMsgToService(7002);
    Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
    messageTopDetailButton.setSelected(false);
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Set before binding and messaging the service, so the flag already reads true when the
    // service handles 7001.
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("Pref_ActivityRunning", true).commit();

    doBindService();

    boolean bSubNotUpdt = (isSubSectionUpdated()==false);
    if (bSubNotUpdt) {
      CUtil.loge("SubSection -> Finish");
      CUtil.logdS("DVRSearch", "DVRSearch:kill1");
      // finish() only schedules the close. The rest of onResume, including the service requests
      // and the delayed focus task, still runs.
      finish();
    }

    if (BaseNavigationBar.this.getActivityName() == ActivityName.AlertEnquiry) {
      SharePrefAgent.SaveBoolean(getApplicationContext(), "Pref_Alerted", false);
    }

    if (isRealTime()) {
      // Skips the 2003 refresh for one resume only. The flag is cleared here, so every later
      // resume refreshes.
      if (bIsSkipAutoRefresh_onFirstLogin) {
        bIsSkipAutoRefresh_onFirstLogin = false;
      } else {
        requestServiceProcess(2003);
      }

      sendEmptyMsgToService(7001);
    }

    // 延遲3秒鐘後再為messageTopDetailButton上設置有焦點
    Handler handler = new Handler();
    Runnable delayedTask = new Runnable() {
      @Override
      public void run() {
        BaseNavigationBar.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
            messageTopDetailButton.requestFocus();
            messageTopDetailButton.setSelected(true);
          }
        });
      }
    };
    handler.postDelayed(delayedTask, 3000);

    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Unbinds only when a bind was recorded, so a destroy without a successful bind does not
    // unbind.
    if (mIsBind) {
      doUnbindService();
    }
    super.onDestroy();
  }

  /**
   * Returns true when back was consumed. The settings panel is closed before the enquiry menu is
   * considered.
   */
  public boolean onBaseBackPressed() {
    boolean result = false;
    if (GetSettingVisible()) {
      OnSettingBack();
      result = true;
    } else if (isEnquiryVisible()) {
      showEnquiryMenu(false);
      result = true;
    }
    return result;
  }

  /**
   * Skips any onBackPressed override in subclasses and runs the parent handling directly.
   */
  protected void originalBackPressed() {
    super.onBackPressed();
  }

  protected void Exit() {
    Dialog dialog = new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_3_button);

    // Not cancelable, so the dialog closes only through one of its three buttons.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    // Log Off
    Button one = (Button)dialog.findViewById(R.id.ThreeButtonN);
    one.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createSwitchUserListDialog();
        dialog.dismiss();
      }
    });
    // Abort
    Button two = (Button)dialog.findViewById(R.id.ThreeButtonP);
    two.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Exit App
    Button three = (Button)dialog.findViewById(R.id.ThreeButtonT);
    three.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Set before finishing so the quit flag is already visible when the activities shut down.
        // JWorker is stopped only from the real-time list screen.
        JWorker.bIsDirectQuit = true;
        if (BaseNavigationBar.this.getActivityName() == ActivityName.RealTimeList) {
          JWorker.Stop(getApplicationContext());
        }
        finishAffinity();
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * getActivityName() is compared against these: AlertEnquiry clears Pref_Alerted on resume, and
   * RealTimeList stops JWorker on exit.
   */
  public enum ActivityName {
    RealTimeList, RealTimeTracking,
    RouteSearch, EventEnquiry, AlertEnquiry, MileageAdjust, DailyStatus,
    RemoteList, DvrSearch, DvrStatus,
    AlertDetail, AlertTempSetting,
  }

  //Open To Request Config
  protected void GetCurrentConfiguration() {
    CtlSetup.setVisibility(View.INVISIBLE);

    //If No Zone Disable Zone
    if (JWorker.mUserCfg.hasZone == false) {
      // Without the zone feature, bShowZone is forced off so a stale true is not saved back by
      // UpdateConfiguration.
      JWorker.Configuration.bShowZone = false;
      findViewById(R.id.CtlZoneDisplay).setVisibility(View.GONE);

      CheckBox oCtlZoneDisplay = (CheckBox) findViewById(R.id.CtlZoneDisplay);
      oCtlZoneDisplay.setChecked(false);
    } else {
      findViewById(R.id.CtlZoneDisplay).setVisibility(View.VISIBLE);

      CheckBox oCtlZoneDisplay = (CheckBox) findViewById(R.id.CtlZoneDisplay);
      oCtlZoneDisplay.setChecked(JWorker.Configuration.bShowZone);
    }

    TableRow dvrVideoPreviewSettingLayout = (TableRow) findViewById(R.id.dvrVideoPreviewSettingLayout);
    if (JWorker.mUserCfg.hasDVRRealTime) {
      dvrVideoPreviewSettingLayout.setVisibility(View.VISIBLE);
    } else {
      dvrVideoPreviewSettingLayout.setVisibility(View.GONE);
    }

    CheckBox oCtlAutoLogin = (CheckBox) findViewById(R.id.CtlAutoLogin);
    Spinner sprAutoTrackRefreshRate = (Spinner)findViewById(R.id.sprAutoTrackRefreshRate);
    Spinner CtlRefreshRate = (Spinner) findViewById(R.id.CtlRefreshRate);
    Spinner sprPreviewTimieLimit = (Spinner) findViewById(R.id.sprPreviewTimieLimit);
    CheckBox ckbShowBDMap = (CheckBox) findViewById(R.id.ckbShowBDMap);
    TextView lblAppVersion = (TextView) findViewById(R.id.lblAppVersion);
    CheckBox ckbActivateAlert = (CheckBox) findViewById(R.id.ckbActivateAlert);
    CheckBox ckbAlertPopUp = (CheckBox) findViewById(R.id.ckbAlertPopUp);
    CheckBox ckbRptSound = (CheckBox) findViewById(R.id.ckbRptSound);
      CheckBox ckbExBuilding = (CheckBox) findViewById(R.id.ckbExBuilding);
      CheckBox ckbNeBuilding = (CheckBox) findViewById(R.id.ckbNeBuilding);
    CheckBox ckbShowDriver = (CheckBox) findViewById(R.id.ckbShowDriver);
    CheckBox ckbShowVehGp = (CheckBox) findViewById(R.id.ckbShowVehGp);
    CheckBox ckbShowDisplayTime = (CheckBox) findViewById(R.id.ckbShowDisplayTime);
    CheckBox ckbShowMileage = (CheckBox) findViewById(R.id.ckbShowMileage);

    final RelativeLayout AlertSoundOptionLayout = (RelativeLayout) findViewById(R.id.AlertSoundOptionLayout);

    CheckBox ckbIsRptNotification = (CheckBox) findViewById(R.id.ckbIsRptNotification);

    // Registered before the checkbox is set from preferences, so later toggles keep the sound
    // options shown only while alerts are active.
    ckbActivateAlert.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AlertSoundOptionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });

    oCtlAutoLogin.setChecked(JWorker.Configuration.AutoLogin);
    ckbShowBDMap.setChecked(!JWorker.Configuration.bIsGoogleMap);
    ckbExBuilding.setChecked(JWorker.Configuration.bShowExBldg);
    ckbNeBuilding.setChecked(JWorker.Configuration.bShowNeBldg);
    ckbShowDisplayTime.setChecked(JWorker.Configuration.bShowDisplayTime);
    ckbShowMileage.setChecked(JWorker.Configuration.bShowMileage);
    CtlRefreshRate.setSelection(GetSelectedRefreshRatePos(JWorker.Configuration.VehicleListRefreshRate));

    if (JWorker.mUserCfg.hasDriver) {
      ckbShowDriver.setChecked(JWorker.Configuration.bShowDriver);
      ckbShowDriver.setVisibility(View.VISIBLE);
    } else {
      ckbShowVehGp.setChecked(false);
      JWorker.Configuration.bShowDriver = false;

      ckbShowDriver.setVisibility(View.GONE);
    }

    if (JWorker.mUserCfg.hasVehGroup) {
      ckbShowVehGp.setChecked(JWorker.Configuration.bShowVehGp);
      ckbShowVehGp.setVisibility(View.VISIBLE);
    } else {
      JWorker.Configuration.bShowVehGp = false;
      ckbShowVehGp.setChecked(false);

      ckbShowVehGp.setVisibility(View.GONE);
    }

    if (JWorker.mUserCfg.hasAlertCfg) {
      TableLayout pnlAlertOption = (TableLayout) findViewById(R.id.pnlAlertOption);
      pnlAlertOption.setVisibility(View.VISIBLE);

      bOriginAlertOnOff = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false);
      boolean bAlertPopUp = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_AlertPopUp", false);
      // Repeat sound is stored as an int: 2 means on, 1 (the default) means off.
      boolean bAlertRptSound = (SharePrefAgent.GetInt(getApplicationContext(), "UserSetting_RptSound", 1) == 2);
      boolean bAlertRptNotification = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_RptNotification", false);

      ckbActivateAlert.setChecked(bOriginAlertOnOff);
      ckbAlertPopUp.setChecked(bAlertPopUp);
      ckbRptSound.setChecked(bAlertRptSound);
      ckbIsRptNotification.setChecked(bAlertRptNotification);

      AlertSoundOptionLayout.setVisibility(bOriginAlertOnOff ?
              View.VISIBLE : View.GONE);
    } else {
      TableLayout pnlAlertOption = (TableLayout) findViewById(R.id.pnlAlertOption);
      pnlAlertOption.setVisibility(View.GONE);
    }

    if (JWorker.mUserCfg.hasDVRRealTime) {
      sprPreviewTimieLimit.setSelection(JWorker.Configuration.DvrPreviewTimeSelected);
    }

    final List<RadioButton> soundRadioButtonList = new ArrayList<>();
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton01));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton02));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton03));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton04));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton05));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton06));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton07));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton08));
    // SoundType is 1-based and must be 1 to 8; any other stored value makes get() throw
    // IndexOutOfBoundsException. Button i pairs with soundList entry i, so SoundType n plays
    // gpsfm_alert_n_1.
    soundRadioButtonList.get(JWorker.Configuration.SoundType - 1).setChecked(true);

    final List<RadioButton> soundLRadioButtonList = new ArrayList<>();
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton01));
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton02));
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton03));
    // SoundLength is 1-based and must be 1 to 3, or get() throws.
    soundLRadioButtonList.get(JWorker.Configuration.SoundLength - 1).setChecked(true);

    final List<Integer> soundList = new ArrayList<>();
    soundList.add(R.raw.gpsfm_alert_1_1);
    soundList.add(R.raw.gpsfm_alert_2_1);
    soundList.add(R.raw.gpsfm_alert_3_1);
    soundList.add(R.raw.gpsfm_alert_4_1);
    soundList.add(R.raw.gpsfm_alert_5_1);
    soundList.add(R.raw.gpsfm_alert_6_1);
    soundList.add(R.raw.gpsfm_alert_7_1);
    soundList.add(R.raw.gpsfm_alert_8_1);

    // Selecting a sound unchecks the others and plays a preview of it
    final int soundRadioButtonListLenght = soundRadioButtonList.size();
    for (int i = 0; i < soundRadioButtonListLenght; i++) {
      final int finalI = i;
      soundRadioButtonList.get(i).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Enforces a single checked sound by hand, so exactly one choice is found when saving.
          for (int j = 0; j < soundRadioButtonListLenght; j++) {
            if (finalI != j) {
              soundRadioButtonList.get(j).setChecked(false);
            }
          }

          // Stops the previous preview before replacing the player, so two samples never play at
          // once.
          if (mediaPlayer != null) mediaPlayer.stop();
          mediaPlayer = MediaPlayer.create(getApplicationContext(), soundList.get(finalI));
          mediaPlayer.start();
        }
      });
    }

    // Any failure here is only logged, and the spinner keeps its current selection.
    try {
      int nAutoTrackRefreshRate = GetSelectedAutoTrackRefreshRatePos(JWorker.Configuration.RealTimeTrackRefreshRate);
      sprAutoTrackRefreshRate.setSelection(nAutoTrackRefreshRate);
    } catch (Exception e) {
      CUtil.loge("MMT", "Auto TrackRefreshRate not set selection ");
    }

    lblAppVersion.setText(String.format("v%s", JWorker.AppVersion));
  }

  /**
   * Reads the settings panel back into JWorker.Configuration and preferences, then applies timers,
   * the map switch button and the service alert state.
   */
  private void UpdateConfiguration() throws Exception {
    // Snapshot taken before any field changes, so the map-provider check below compares against
    // the values the user started with.
    JConfiguration originConfig = JWorker.Configuration.clone();

    //Only Update If Function Enabled
    if (JWorker.mUserCfg.hasZone) {
      CheckBox oCtlZoneDisplay = (CheckBox) findViewById(R.id.CtlZoneDisplay);
      JWorker.Configuration.bShowZone = oCtlZoneDisplay.isChecked();
    }

    final CheckBox oCtlAutoLogin = (CheckBox) findViewById(R.id.CtlAutoLogin);
    final Spinner oCtlRefreshRate = (Spinner) findViewById(R.id.CtlRefreshRate);
    final Spinner sprAutoTrackRefreshRate = (Spinner)findViewById(R.id.sprAutoTrackRefreshRate);
    final Spinner sprPreviewTimieLimit = (Spinner) findViewById(R.id.sprPreviewTimieLimit);
    final CheckBox ckbShowBDMap = (CheckBox) findViewById(R.id.ckbShowBDMap);
    final CheckBox ckbActivateAlert = (CheckBox) findViewById(R.id.ckbActivateAlert);
    final CheckBox ckbAlertPopUp = (CheckBox) findViewById(R.id.ckbAlertPopUp);
    final CheckBox ckbRptSound = (CheckBox) findViewById(R.id.ckbRptSound);
      final CheckBox ckbExBuilding = (CheckBox) findViewById(R.id.ckbExBuilding);
      final CheckBox ckbNeBuilding = (CheckBox) findViewById(R.id.ckbNeBuilding);
    final CheckBox ckbShowDriver = (CheckBox) findViewById(R.id.ckbShowDriver);
    final CheckBox ckbShowVehGp = (CheckBox) findViewById(R.id.ckbShowVehGp);
    final CheckBox ckbShowDisplayTime = (CheckBox) findViewById(R.id.ckbShowDisplayTime);
    final CheckBox ckbShowMileage = (CheckBox) findViewById(R.id.ckbShowMileage);
    CheckBox ckbIsRptNotification = (CheckBox) findViewById(R.id.ckbIsRptNotification);

    final RadioButton soundRadioButton01 = (RadioButton) findViewById(R.id.soundRadioButton01);
    final RadioButton soundRadioButton02 = (RadioButton) findViewById(R.id.soundRadioButton02);
    final RadioButton soundRadioButton03 = (RadioButton) findViewById(R.id.soundRadioButton03);
    final RadioButton soundRadioButton04 = (RadioButton) findViewById(R.id.soundRadioButton04);
    final RadioButton soundRadioButton05 = (RadioButton) findViewById(R.id.soundRadioButton05);
    final RadioButton soundRadioButton06 = (RadioButton) findViewById(R.id.soundRadioButton06);
    final RadioButton soundRadioButton07 = (RadioButton) findViewById(R.id.soundRadioButton07);
    final RadioButton soundRadioButton08 = (RadioButton) findViewById(R.id.soundRadioButton08);

    RadioButton soundLRadioButton01 = (RadioButton) findViewById(R.id.soundLRadioButton01);
    RadioButton soundLRadioButton02 = (RadioButton) findViewById(R.id.soundLRadioButton02);
    RadioButton soundLRadioButton03 = (RadioButton) findViewById(R.id.soundLRadioButton03);

    // Falls back to sound 1 and length 1 when no button is checked.
    int soundType = 1;
    int soundLength = 1;
    if (soundRadioButton01.isChecked()) {
      soundType = 1;
    } else if (soundRadioButton02.isChecked()) {
      soundType = 2;
    } else if (soundRadioButton03.isChecked()) {
      soundType = 3;
    } else if (soundRadioButton04.isChecked()) {
      soundType = 4;
    } else if (soundRadioButton05.isChecked()) {
      soundType = 5;
    } else if (soundRadioButton06.isChecked()) {
      soundType = 6;
    } else if (soundRadioButton07.isChecked()) {
      soundType = 7;
    } else if (soundRadioButton08.isChecked()) {
      soundType = 8;
    }
    if (soundLRadioButton01.isChecked()) {
      soundLength = 1;
    } else if (soundLRadioButton02.isChecked()) {
      soundLength = 2;
    } else if (soundLRadioButton03.isChecked()) {
      soundLength = 3;
    }

    JWorker.Configuration.AutoLogin = oCtlAutoLogin.isChecked();
    JWorker.Configuration.bShowExBldg = ckbExBuilding.isChecked();
    JWorker.Configuration.bShowNeBldg = ckbNeBuilding.isChecked();
    JWorker.Configuration.bShowDriver = ckbShowDriver.isChecked();
    JWorker.Configuration.bShowVehGp = ckbShowVehGp.isChecked();
    JWorker.Configuration.bShowDisplayTime = ckbShowDisplayTime.isChecked();
    JWorker.Configuration.bShowMileage = ckbShowMileage.isChecked();
    // Spinner position 0 means auto refresh is off. In that case VehicleListRefreshRate keeps its
    // previous value.
    JWorker.Configuration.AutoRefresh = oCtlRefreshRate.getSelectedItemPosition() != 0;
    if (JWorker.Configuration.AutoRefresh) {
      // Entries other than position 0 must be integer strings, or parseInt throws out of this
      // method before SaveConfig, so nothing is persisted.
      JWorker.Configuration.VehicleListRefreshRate = Integer.parseInt(oCtlRefreshRate.getSelectedItem().toString());
    }
    JWorker.Configuration.RealTimeTrackRefreshRate = Integer.parseInt(sprAutoTrackRefreshRate.getSelectedItem().toString());

    JWorker.Configuration.bIsGoogleMap = !ckbShowBDMap.isChecked();
    JWorker.Configuration.SoundType = soundType;
    JWorker.Configuration.SoundLength = soundLength;

    if (JWorker.mUserCfg.hasDVRRealTime) {
      JWorker.Configuration.DvrPreviewTimeSelected = sprPreviewTimieLimit.getSelectedItemPosition();
    }

    SharePrefAgent.SaveConfig(this, JWorker.Configuration);

    SharePrefAgent.SaveBoolean(this, "UserSetting_ActivateAlert", ckbActivateAlert.isChecked());
    // Built from the same 1-based soundType as the raw resource names, so soundType 3 gives
    // "gpsfm_alert_3_1", the sound previewed by the third button.
    final String alertSoundString = "gpsfm_alert_" + soundType + "_1";
    // Register the FCM token and alert settings with the web service in the background
    Runnable fcmTask = new Runnable() {
        @Override
        public void run() {
            int nStatus = (ckbActivateAlert.isChecked()) ? 1 : 0;
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            try {
                    JWorker.WebService.SetFcmRegID(JWorker.AndroidID, nStatus, refreshedToken, alertSoundString);
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    };
    // Upload errors are only printed, and the local settings below are saved whatever the upload
    // outcome is. The task reads ckbActivateAlert when it runs, not when it is created.
    new Thread(fcmTask).start();
    SharePrefAgent.SaveBoolean(this, "UserSetting_AlertPopUp", ckbAlertPopUp.isChecked());
    SharePrefAgent.SaveInt(this, "UserSetting_RptSound", ckbRptSound.isChecked() ? 2 : 1);

    SharePrefAgent.SaveBoolean(this, "UserSetting_RptNotification", ckbIsRptNotification.isChecked());

    // The switch-map button is updated only on map-list screens and not when menu index 1 is
    // selected.
    if (isMapList() && getMenuIndex() != 1)
      btnSwitchMap.setVisibility(JWorker.Configuration.bShowSwitchMap ? View.VISIBLE : View.GONE);

    // Keeps the service timer consistent with the AutoRefresh setting just saved.
    if (JWorker.Configuration.AutoRefresh) startServiceTimer();
    else stopServiceTimer();

    int flag = 0;
    // Bit 1: the map provider was changed
    if (originConfig.bIsGoogleMap != JWorker.Configuration.bIsGoogleMap)
      flag |= 1;
    OnConfigurationUpdated(flag);

    Toast.makeText(getApplicationContext(), R.string.Updated, Toast.LENGTH_SHORT).show();

    // bOriginAlertOnOff holds the value loaded when the panel was opened, so 2009 is requested
    // only when the alert switch actually changed.
    if (bOriginAlertOnOff != ckbActivateAlert.isChecked()) {
      requestServiceProcess(2009, true);
    }
  }

  private int GetSelectedRefreshRatePos(int nValue) {
    if (JWorker.Configuration.AutoRefresh) {
      String[] szRefreshRateArr = getResources().getStringArray(R.array.refreshrate);
      int nRefreshRateLen = szRefreshRateArr.length;
      // Starts at 1 because entry 0 is the "off" choice. Every later entry must parse as an
      // integer.
      for (int i = 1; i < nRefreshRateLen; i++) {
        if (Integer.parseInt(szRefreshRateArr[i]) == nValue) {
          return i;
        }
      }
    }

    // Position 0 ("off") is also the result when auto refresh is disabled or nValue is not in the
    // array. For example, nValue matching entry 2 returns 2.
    return 0;
  }

}
