/*
 * Runs the login screen of a vehicle-tracking app and, when AppCfg.isMaintain is set, a group of
 * maintenance panels for device sign-in, job sheets and trouble tickets. createUI wires the
 * credential fields, the switch-user spinner and a password-protected web-service menu, then
 * starts whichever background loads the current mode needs. Network calls go through
 * JWorker.WebService on worker threads and report back either with runOnUiThread or through
 * _oHandler, which turns SUCCESS, FAIL and EXCEPTION codes into opening VehicleListView or showing
 * a toast. Cached credentials, the switch-user list, and the job and trouble arrays live in static
 * fields of JWorker and AppCfg, with SharePrefAgent preferences as the persistent copy. onResume
 * offers an app update and can replay a login requested by a switch-user action from the map
 * screen.
 */
package hk.com.valvator.gpshongkong.View;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.sample.CustomSpinner;
import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the login screen. All UI setup starts from onCreate through createUI, and every
 * later action is a listener or worker thread registered there.
 */
public class LoginView extends CommonActivity {


    /**
     * Message codes for _oHandler. SUCCESS opens the vehicle list, FAIL shows the
     * authentication-failed toast, and any other value, EXCEPTION included, shows the
     * network-failure toast.
     */
    private final int    SUCCESS     = 0;
    private final int    FAIL        = 1;
    private final int    EXCEPTION   = 2;
    
    /**
     * Text that the hidden web-service menu compares with its password field; until they match,
     * UpdateUI keeps the address entry hidden.
     */
    private final String WEBSERPASSWORD = "<WEBSERVICE_MENU_PASSWORD>";
    
    /**
     * Set by the menu's OK button when the password matches, and reset to false by every long
     * press that opens the menu, so the password has to be entered again each time the menu is
     * opened.
     */
    private boolean      bIsWSPCorrect  = false; //web service password correct
    
    /**
     * Authentication progress dialog, built in createUI and shared by Authenticate,
     * AuthenticateAsAdmin and the maintenance sign-in; _oHandler dismisses it after every login
     * outcome.
     */
    private ProgressDialog _oProgressDialog = null;
    /**
     * Download progress dialog, created on the UI thread inside GetApk for each download attempt.
     */
    private ProgressDialog _oProgressDialog2 = null;
    /**
     * Loading dialog for the trouble-ticket panels, created in initialTroublesheet and shown
     * around each ticket fetch, search and save.
     */
    private ProgressDialog _oProgressDialog3 = null;
    /**
     * Becomes true only when checkpermission finds every permission already granted and is not
     * reset afterwards; onResume needs it before running the version check.
     */
    Boolean isCheckedPermission=false;

    /**
     * Main-thread handler; the sign-in click removes any pending h_r callback from it once
     * authentication has started.
     */
    final Handler h = new Handler();
    Runnable h_r;

    /**
     * JSON rows from the last vehicle search. The result spinner's position indexes straight into
     * this array, so it has to stay in the same order as vehicleResultList.
     */
    JSONArray vehicleResultFullList;
    
    public LoginView() {

    }

    /**
     * Login form fields, looked up in createUI and read again by autoLogin, onResume and
     * switchCompBackGround.
     */
    EditText oCtlUserID, oCtlCompID, oCtlPassword;
    TextView lblCompID;
    private Button btnSignIn;
    RelativeLayout relayBackGround;
    /**
     * Rows of the trouble-ticket list. The sort buttons reorder this list in place and
     * setTroubleListAdapter rebinds it, so list positions always match what is on screen.
     */
    List<HashMap<String, Object>> jobList;

    /**
     * Company IDs in the same order as the sprCompany entries, built by bindCompanySpinner; code
     * that calls size() on it relies on that method having already run.
     */
    List<String> lsCompany;
    CustomSpinner sprCompany;
    /**
     * Raw GtCoUsr array returned by the maintenance company-list request.
     */
    JSONArray lsCoUser = null;


    /**
     * The layout has to be inflated before createUI, because every step there looks views up by
     * id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginview);

        createUI();

    }

    float x = 0, y = 0, x2 = 0, y2 = 0;
    int centerX = 0, centerY = 0;

    /**
     * Rebuilt on each getNews run with one "date\ncontent" string per company message read.
     */
    List adapterList = new ArrayList();
    /**
     * At most one notification sound is held: the previous player is stopped and released before a
     * new one is created, and onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer = null;



    /**
     * Builds the screen in two phases. The first, inside the try, configures mode, the progress
     * dialog, form fields, switch-user spinner, web-service menu and cached credentials; an
     * exception there is logged and the second phase still runs. The second sets up the company
     * spinner, the maintenance login, company news, the build date and the maintenance-only job
     * and trouble panels.
     */
    public void createUI() {

        try {

            // finish() only schedules the close, so unlike the check below, setup carries on past
            // this point.
            if (JWorker.bIsDirectQuit) {
                finish();
            }

            // When another instance is already running, this one closes and returns before any
            // view is wired.
            if (CUtil.isApplicationAlreadyStarted(this)) {
                finish();
                return;
            }

            // AppID depends on the mode; it later serves as the FileProvider authority for
            // installing a downloaded APK and, with a suffix, as the key for the version lookup in
            // _getAppVersion.
            if (!AppCfg.isMaintain) {
                AppCfg.AppID = "hk.com.valvator.gpshongkong";
                AppCfg.isAdmin=false;
            } else {
                AppCfg.AppID = "hk.com.valvator.gpshongkongmaintain";
                AppCfg.isAdmin=true;
            }


            // The message is enlarged 1.2 times over its full length. The dialog cannot be
            // cancelled by the user, so it stays up until _oHandler or the maintenance code
            // dismisses it.
            SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Authenticating));
            ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
            _oProgressDialog = new ProgressDialog(this);
            _oProgressDialog.setTitle("");
            _oProgressDialog.setMessage(ssmsg);
            _oProgressDialog.setCancelable(false);
            _oProgressDialog.setCanceledOnTouchOutside(false);

            // Called early so any missing permissions are requested at start; the result is
            // ignored here because the sign-in button checks again before it proceeds.
            checkpermission();

            lblCompID = (TextView) findViewById(R.id.lblCompID);
            oCtlCompID = (EditText) findViewById(R.id.CtlCompID);
            // In maintenance mode the company, user and password fields are locked because the
            // company spinner listener fills them.
            if (AppCfg.isMaintain) {
                oCtlCompID.setEnabled(false);
            }

            oCtlUserID = (EditText) findViewById(R.id.CtlUserID);
            if (AppCfg.isMaintain) {
                oCtlUserID.setEnabled(false);
            }

            oCtlPassword = (EditText) findViewById(R.id.CtlPassword);
            if (AppCfg.isMaintain) {
                oCtlPassword.setEnabled(false);
            }


            final Spinner sprSwitchUser = (Spinner) findViewById(R.id.sprSwitchUser);
            final CheckBox oCtlSavePassword = (CheckBox) findViewById(R.id.CtlSavePassword);

            btnSignIn = (Button) findViewById(R.id.btnSignIn);

            TextView oCtlAppVersion = (TextView) findViewById(R.id.CtlAppVersion);

            relayBackGround = (RelativeLayout) findViewById(R.id.relayBackGround);

            final ImageButton oBtnWebSerSetup = (ImageButton) findViewById(R.id.BtnWebSerSetup);
            final RelativeLayout oCtlWebSerSetup = (RelativeLayout) findViewById(R.id.CtlWebSerMenu);
            final EditText mtxtWebSerPassword = (EditText) findViewById(R.id.txtWebSerPassword);
            final TextView oTxtCurrentWebSer = (TextView) findViewById(R.id.TxtCurrentWebSer);
            final EditText oEdtWebSer = (EditText) findViewById(R.id.CtlWebSerURL);
            final Button oBtnWebSerOK = (Button) findViewById(R.id.BtnWebSerOK);



            final ImageButton btnSprSwitchUser = (ImageButton) findViewById(R.id.btnSprSwitchUser);
            // Maintenance mode hides the switch-user button, so only the spinner itself remains.
            if (AppCfg.isMaintain) {
                btnSprSwitchUser.setVisibility(View.INVISIBLE);
            }


            // Shows AppCfg.versionName with a "v." prefix.
            oCtlAppVersion.setText("v." + AppCfg.versionName);


            // The web-service menu and its inputs start hidden; a long press on the setup button
            // shows them.
            oCtlWebSerSetup.setVisibility(View.INVISIBLE);
            mtxtWebSerPassword.setVisibility(View.INVISIBLE);
            oEdtWebSer.setVisibility(View.INVISIBLE);


            // Normal accounts always reload the saved switch-user list. Custom accounts reload it
            // only when the list already held two or more entries, otherwise keeping whatever is
            // in memory, and their company and user fields are locked.
            if (!AppCfg.isCustomAccount) {
                JWorker.switchUserList = SharePrefAgent.getSwitchUserList(getApplicationContext());
            } else {
                if (JWorker.switchUserList == null ||
                        JWorker.switchUserList.size() < 2) {
                } else {
                    JWorker.switchUserList = SharePrefAgent.getSwitchUserList(getApplicationContext());
                }

                //switch user function
                oCtlCompID.setEnabled(false);
                oCtlUserID.setEnabled(false);


            }

            // The adapter puts a "please select" entry at position 0, so list index i sits at
            // spinner position i + 1; the loop preselects the entry matching the cached company
            // and user.
            if (JWorker.switchUserList != null) {
                createArrayAdapter(sprSwitchUser, JWorker.switchUserList, "szUserID", "szCompanyID");

                for (int i = 0; i < JWorker.switchUserList.size(); i++) {
                    if (JWorker.switchUserList.get(i).get("szCompanyID").equals(JWorker.Configuration.CachedCompID)
                            && JWorker.switchUserList.get(i).get("szUserID").equals(JWorker.Configuration.CachedUserID)) {
                        // position 0 of the spinner is the "please select" entry
                        sprSwitchUser.setSelection(i + 1);
                        break;
                    }
                }

            } else {
                // Without a saved list there is nothing to switch to, so the spinner is disabled.
                sprSwitchUser.setEnabled(false);
            }




            // When checkpermission finds anything missing, it fires a permission request and the
            // click does nothing more; the user has to press again after granting.
            btnSignIn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    if (checkpermission()) {
                        // A fixed test company ID, matched case-insensitively, selects a different
                        // gateway endpoint. Both branches use the staging target and write the
                        // address and portal host to preferences so later starts reuse them.
                        if (oCtlCompID.getText().toString().toLowerCase().equals("sftest")) {

                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.Stg, "http://www.tracking-portal.example/");
                            JWorker.WebService.SetCurrentWebSerAdr("http://service-gw.example:8028/SFAppGateway/DesktopWidget.asmx");
                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), "http://service-gw.example:8028/SFAppGateway/DesktopWidget.asmx");

                            SharePrefAgent.UpdateWebSerURL(LoginView.this.getApplicationContext(), "www.tracking-portal.example");
                        } else {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.Stg, "http://www.tracking-portal.example/");
                            JWorker.WebService.SetCurrentWebSerAdr("http://service-gw.example:8745/Desktopwidget.asmx");

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), "http://service-gw.example:8745/Desktopwidget.asmx");

                            SharePrefAgent.UpdateWebSerURL(LoginView.this.getApplicationContext(), "www.tracking-portal.example");
                        }

                        try {
                            String namescape;
                            namescape = JWorker.WebService.WEBSERVICE_NAMESPACE;
                            CUtil.logdS("Namescape", "namescape:" + namescape + ":" + JWorker.WebService.WEBSERVICE_URL);
                            // Disabling the button blocks double submission while the worker runs;
                            // _oHandler enables it again for every outcome.
                            btnSignIn.setEnabled(false);
                            Authenticate();
                            h.removeCallbacks(h_r);
                        } catch (Exception ex) {
                        } finally {

                        }
                    }
                }
            });
            btnSprSwitchUser.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // The image button just opens the spinner's dropdown.
                    sprSwitchUser.performClick();
                }
            });
            sprSwitchUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Position 0 is the "please select" prompt, so choosing it clears the form and
                    // the save-password box.
                    if (pos == 0) {
                        oCtlCompID.setText("");
                        oCtlUserID.setText("");
                        oCtlPassword.setText("");
                        oCtlSavePassword.setChecked(false);

                    } else {
                        // Subtracting 1 turns the spinner position into a list index. When a fixed
                        // company is configured and the entry belongs to another company, only
                        // user and password are cleared; for example, with COMPANYID "A" and an
                        // entry for "B" the company field keeps "A".
                        pos -= 1;
                        String szSelectedCompID = JWorker.switchUserList.get(pos).get("szCompanyID").toString();
                        if (AppCfg.eCOMPANYID != DataStruct.ECompany.Empty &&
                                !szSelectedCompID.equalsIgnoreCase(AppCfg.COMPANYID)) {
                            oCtlUserID.setText("");
                            oCtlPassword.setText("");
                        } else {
                            oCtlCompID.setText(szSelectedCompID);
                            oCtlUserID.setText(JWorker.switchUserList.get(pos).get("szUserID").toString());
                            oCtlPassword.setText(JWorker.switchUserList.get(pos).get("szPassword").toString());
                            oCtlSavePassword.setChecked(true);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // A long press opens the menu, forgets any earlier password match and lets UpdateUI
            // lock the login controls and show the password prompt.
            oBtnWebSerSetup.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bIsWSPCorrect = false;
                    oCtlWebSerSetup.setVisibility(View.VISIBLE);
                    UpdateUI();
                    return true;
                }
            });

            // The target switches as soon as the text reaches exactly two or three characters
            // matching a known code; each switch writes the resulting address to preferences.
            // Typing "h" then "k" switches to HK on the second key; a third character is checked
            // only against the three-letter codes.
            oEdtWebSer.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if (s.length() == 2) {
                        if (s.toString().equalsIgnoreCase("hk")) {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.HK, "http://www.tracking-portal.example/");
                            oTxtCurrentWebSer.setText(JWebService.WSTarget.HK.toString());

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());
                        } else if (s.toString().equalsIgnoreCase("lh")) {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.lh, "http://www.tracking-portal.example/");
                            oTxtCurrentWebSer.setText(JWebService.WSTarget.lh.toString());

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());
                        } else if (s.toString().equalsIgnoreCase("Mo")) {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.Mo, "http://mo-gw.example/");
                            oTxtCurrentWebSer.setText(JWebService.WSTarget.Mo.toString());

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());
                        }
                    } else if (s.length() == 3) {
                        // "dev" must match in lower case, while "stg" below is compared ignoring
                        // case.
                        if (s.toString().equals("dev")) {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.Dev, "http://dev-gw.example/");
                            oTxtCurrentWebSer.setText(JWebService.WSTarget.Dev.toString());

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());

                        } else if (s.toString().equalsIgnoreCase("stg")) {
                            JWorker.WebService.SetwsTarget(JWebService.WSTarget.Stg, "http://www.tracking-portal.example/");
                            oTxtCurrentWebSer.setText(JWebService.WSTarget.Stg.toString());

                            SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());

                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            // The OK button has two stages. Before the password matches, a press checks it and
            // refreshes the menu. Afterwards, a press with text in the address field closes the
            // menu and clears the field, while an empty field shows the NotUpdated toast and
            // leaves the menu open. The target itself already changed in the text watcher.
            oBtnWebSerOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (bIsWSPCorrect) {
                            if (!oEdtWebSer.getText().toString().equals("")) {
                                oCtlWebSerSetup.setVisibility(View.INVISIBLE);
                                oEdtWebSer.setText("");
                                UpdateUI();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.NotUpdated, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            bIsWSPCorrect = mtxtWebSerPassword.getText().toString().equals(WEBSERPASSWORD) ? true : false;
                            UpdateUI();
                        }

                    } catch (Exception ex) {
                        CUtil.loge("MMT", " exception BtnWebSerOK");
                    }
                }
            });

            // Restores cached credentials; the password is filled only when SavePassword is set.
            // switchCompBackGround runs afterwards, so it can override the company and clear user
            // and password.
            oCtlCompID.setText(JWorker.Configuration.CachedCompID);
            oCtlUserID.setText(JWorker.Configuration.CachedUserID);
            oCtlSavePassword.setChecked(JWorker.Configuration.SavePassword);
            this.switchCompBackGround();

            if (JWorker.Configuration.SavePassword == true) {
                oCtlPassword.setText(JWorker.Configuration.CachedPassword);
            }
            // AutoLogin runs Authenticate directly, without the checkpermission gate that the
            // sign-in button applies.
            if (JWorker.Configuration.AutoLogin) {
                Authenticate();
            }


        }catch (Exception ex) {
            // Any setup exception is only logged, and the code after this block still runs.
            CUtil.loge("Login: " + ex.getMessage());
            CUtil.logdS("Login","Login:"+ex.getMessage());
        } finally {
        }



        // In maintenance mode with a normal account, the listener fires even when the same company
        // is picked again, so re-picking refills the fields. The chosen position is saved under
        // "Maintain_Selected" for AuthenticateAsAdmin to restore; the company list load then
        // starts.
        sprCompany = (CustomSpinner) findViewById(R.id.sprCompany);
        if (AppCfg.isMaintain) {
            if (!AppCfg.isCustomAccount) {
                sprCompany.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        String companyId = sprCompany.getSelectedItem().toString();
                        oCtlCompID.setText(companyId);
                        oCtlUserID.setText(AppCfg.test);
                        oCtlPassword.setText(AppCfg.testpass);





                        // Stores the spinner position, not the company ID, so the restore depends
                        // on the server returning companies in the same order.
                        SharePrefAgent.SaveInt(getApplicationContext(),"Maintain_Selected",position);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });


                AuthenticateAsAdmin(AppCfg.maintain);
            }else{
                // The company spinner is used only in maintenance mode with a normal account; in
                // every other case it is removed from the layout.
                sprCompany.setVisibility(View.GONE);
            }
        }else {
            sprCompany.setVisibility(View.GONE);
        }
        initializeMaintainLogin();

        getNews();

        TextView CtlAppDate = (TextView) findViewById(R.id.CtlAppDate);
        CtlAppDate.setText(AppCfg.finalupdate);

        // The job-sheet and trouble-ticket panels are wired only in maintenance mode; otherwise
        // their entry button is removed.
        if(AppCfg.isMaintain) {
            initializeJobSheet();
            initialTroublesheet();
            activeJoblist();
        }else{
            Button jobsheetbutton = (Button)findViewById(R.id.jobsheetbutton);
            jobsheetbutton.setVisibility(View.GONE);
        }
    }


    /**
     * Refills the form from cached credentials and authenticates when AutoLogin is on. In
     * maintenance mode it first selects the spinner entry matching the cached company, which needs
     * lsCompany to be bound. Both branches end in Authenticate.
     */
    public void autoLogin(){
        if (JWorker.Configuration.AutoLogin) {

            oCtlCompID.setText(JWorker.Configuration.CachedCompID);
            oCtlUserID.setText(JWorker.Configuration.CachedUserID);
            oCtlPassword.setText(JWorker.Configuration.CachedPassword);
            Log.d("SwitchUser", ":");
            Log.d("SwitchUser", "2:"+ JWorker.Configuration.CachedCompID+":"+JWorker.Configuration.CachedUserID);
            Log.d("SwitchUser", ":");

            if (AppCfg.isMaintain) {
                if (!JWorker.Configuration.CachedCompID.equals("")) {
                    // Only an exact, case-sensitive match moves the selection; with no match the
                    // spinner stays where it was.
                    if (lsCompany.size() > 0) {
                        for (int i = 0; i < lsCompany.size(); i++) {
                            if (lsCompany.get(i).equals(JWorker.Configuration.CachedCompID)) {
                                sprCompany.setSelection(i);
                                break;
                            }
                        }
                    }
                }



               Authenticate();
            }else{
                Authenticate();
            }
        }

    }
    /**
     * After a 1000 ms delay on the main thread, fetches company messages on a new thread. It walks
     * the messages in server order and stops at the first one to show: styles 1 and 2 appear only
     * when their MsgID is greater than the stored "MessageID", and style 3 appears every time. For
     * example, with stored ID 5 and messages [style 1 id 4, style 2 id 7], the first is skipped
     * and the second is shown with sound, and 7 is stored.
     */
    public void getNews(){
        Handler h = new Handler();
        h.postDelayed(new Runnable()  {
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject temp = JWorker.WebService.GetCompanyMessage("", "0");
                            if (temp != null) {

                                JSONArray tempArray = temp.getJSONArray("GetCompanyMessageResult");

                                int tempArraySize = tempArray.length();
                                adapterList = new ArrayList();
                                Log.d("GetCompanyMessage", "size:" + tempArraySize);
                                if (tempArraySize > 0) {
                                    boolean isShowNews = false;
                                    boolean isSound = false;
                                    String messageContent01 = null;
                                    String messageContent02 = null;
                                    for (int i = 0; i < tempArraySize; i++) {
                                        JSONObject tempelement = tempArray.getJSONObject(i);

                                        // Keeps the leading ten characters of ActiveDT. Because
                                        // the loop can stop early, adapterList holds messages only
                                        // up to the one chosen for display.
                                        adapterList.add(tempelement.getString("ActiveDT").substring(0, 10)
                                                .replace("T", " ") + "\n" +
                                                tempelement.getString("Content"));

                                        int messageID = SharePrefAgent.GetInt(LoginView.this.getApplicationContext(), "MessageID", 0);
                                        if (tempelement.getString("Style").equals("1") || tempelement.getString("Style").equals("2")) {
                                            // styles 1 and 2 are shown only once per message ID; style 2 plays a sound
                                            if (messageID < tempelement.getInt("MsgID")) {
                                                isShowNews = true;
                                                int NewsMessageID = tempelement.getInt("MsgID");
                                                // The new ID is saved before display, so a style 1
                                                // or 2 message appears once even if the user never
                                                // dismisses it.
                                                SharePrefAgent.SaveInt(LoginView.this.getApplicationContext(), "MessageID", NewsMessageID);
                                                messageContent01 = tempelement.getString("ActiveDT").substring(0, 10)
                                                        .replace("T", " ");
                                                messageContent02 = tempelement.getString("Content");
                                                isSound = false;
                                                if (tempelement.getString("Style").equals("2")) {
                                                    isSound = true;
                                                }
                                                break;
                                            }
                                        } else if (tempelement.getString("Style").equals("3")) {
                                            // style 3 is always shown with a sound
                                            isShowNews = true;
                                            isSound = true;
                                            messageContent01 = tempelement.getString("ActiveDT").substring(0, 10)
                                                    .replace("T", " ");
                                            messageContent02 = tempelement.getString("Content");
                                            break;
                                        }

                                    }
                                    // Copies into final locals so the UI runnable can capture
                                    // them; the sound starts before the panel is filled in.
                                    if (isShowNews) {
                                        final boolean finalIsSound = isSound;
                                        final String finalMessageContent01 = messageContent01;
                                        final String finalMessageContent02 = messageContent02;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (finalIsSound) {
                                                    if (mediaPlayer != null) {
                                                        mediaPlayer.stop();
                                                        mediaPlayer.release();
                                                    }
                                                    mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.msgnotify);
                                                    mediaPlayer.start();
                                                }
                                                showNews(finalMessageContent01, finalMessageContent02);
                                            }
                                        });
                                    }
                                }
                            }
                            Log.d("GetCompanyMessage", ":" + temp);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }, 1000);

    }
    /**
     * Shows the news overlay that is already part of the layout. The empty click listener makes
     * the overlay consume taps so they do not reach the login form underneath. Only the positive
     * button is kept, and it hides the overlay.
     */
    public void showNews(String Content01, String Content02){
        final  RelativeLayout LoginMessageLayout = (RelativeLayout) findViewById(R.id.LoginMessageLayout);
        LoginMessageLayout.setVisibility(View.VISIBLE);
        LoginMessageLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

            }
        });
        TextView lblMessageFM01 = (TextView) findViewById(R.id.lblNewsMessageFM01);
        lblMessageFM01.setText(Content01);

        TextView lblNewsMessageFM02 = (TextView) findViewById(R.id.lblNewsMessageFM02);
        lblNewsMessageFM02.setText(Content02);
        Button btnMsgNegativeFM = (Button) findViewById(R.id.btnMsgNegativeFM);
        btnMsgNegativeFM.setVisibility(View.GONE);

        Button btnMsgPositiveFM = (Button) findViewById(R.id.btnMsgPositiveFM);
        btnMsgPositiveFM.setText(R.string.OK);
        btnMsgPositiveFM.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                LoginMessageLayout.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Collects every listed permission that is not granted and requests them all in one call with
     * request code 0. It does not wait for the answer: it returns false whenever something is
     * missing, so callers abandon the current action. It returns true, and sets
     * isCheckedPermission, only when everything is granted. INTERNET is granted at install, so its
     * check passes whenever it is declared.
     */
    public boolean checkpermission(){

        List<String> permissionList = new ArrayList<>();
        boolean check=true;
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            CUtil.logdS("checkpermission","checkpermission:READ_PHONE_STATE");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            CUtil.logdS("checkpermission","checkpermission:ACCESS_FINE_LOCATION");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            CUtil.logdS("checkpermission","checkpermission:ACCESS_COARSE_LOCATION");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CALL_PHONE);
            CUtil.logdS("checkpermission","checkpermission:CALL_PHONE");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            CUtil.logdS("checkpermission","checkpermission:READ_PHONE_STATE");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            CUtil.logdS("checkpermission","checkpermission:WRITE_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
            CUtil.logdS("checkpermission","checkpermission:CAMERA");
        }
        if (ContextCompat.checkSelfPermission(LoginView.this,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.INTERNET);
            CUtil.logdS("checkpermission","checkpermission:INTERNET");
        }

        if (permissionList.size() != 0) {

            // The array is sized to the list so toArray fills it directly.
            ActivityCompat.requestPermissions(LoginView.this,
                    permissionList.toArray(new String[permissionList.size()]),
                    0);
            CUtil.logdS("checkpermission","checkpermission:>0");
            CUtil.logdS("checkpermission","checkpermission:false");
            check = false;
        } else {
            CUtil.logdS("checkpermission","checkpermission:ture");
            isCheckedPermission = true;
        }
        return check;
    }

    /**
     * The version check runs on every resume once permissions are confirmed, outside maintenance
     * mode, which is why the dialog code avoids stacking a second prompt.
     */
    @Override
    protected void onResume() {
        if (isCheckedPermission && !AppCfg.isMaintain) {
            if (Build.VERSION.SDK_INT >= 26) {
            }
            new Thread(_getAppVersion).start();
        }

        // A switch-user request from the map screen reloads the cached credentials, selects the
        // matching company in maintenance mode, then presses sign in. The flag is cleared before
        // the click so a later resume does not log in again.
        if (JWorker.bIsSwitchUserFromMap) {
            oCtlCompID.setText(JWorker.Configuration.CachedCompID);
            oCtlUserID.setText(JWorker.Configuration.CachedUserID);
            oCtlPassword.setText(JWorker.Configuration.CachedPassword);
            if (AppCfg.isMaintain &&
                    !JWorker.Configuration.CachedCompID.equals("")) {
                if(lsCompany.size()>0){
                    for (int i = 0; i < lsCompany.size(); i++) {
                        if (lsCompany.get(i).equals(JWorker.Configuration.CachedCompID) ) {
                            sprCompany.setSelection(i);
                            break;
                        }
                    }
                }
            }

            JWorker.bIsSwitchUserFromMap = false;
            btnSignIn.performClick();
        }


        super.onResume();
    }

    /**
     * Closes the screen on restart when a direct quit was requested elsewhere.
     */
    protected void onRestart() {
        CUtil.logi("Login onRestart");
        if (JWorker.bIsDirectQuit) {
            finish();
        }

        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Writes the configuration before teardown and frees the sound player.
     */
    public void onDestroy() {
        JWorker.SaveConfiguration(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();

    }

    /**
     * The back key is always consumed. With the web-service menu open it closes the menu and lets
     * UpdateUI restore the login controls; otherwise it does nothing, so back never leaves the
     * login screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RelativeLayout oCtlWebSerMenu = (RelativeLayout) findViewById(R.id.CtlWebSerMenu);
            if (oCtlWebSerMenu.getVisibility() == View.VISIBLE) {
                oCtlWebSerMenu.setVisibility(View.INVISIBLE);
                this.UpdateUI();
            }

            return bRet;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Left empty so no path that reaches onBackPressed closes the login screen.
     */
    public void onBackPressed() {
        // Do Nothing
    }

    /**
     * Looks the views up again into locals and sets them for one of two states. While the
     * web-service menu is visible, all login controls are disabled and the menu shows the address
     * entry if the password matched, or an emptied password prompt if not. When the menu is
     * hidden, every login control is enabled again, including the fields that createUI locked in
     * maintenance and custom-account modes.
     */
    private void UpdateUI() {

        EditText oCtlCompID;
        EditText oCtlUserID;
        EditText oCtlPassword;
        CheckBox oCtlSavePassword;
        ImageButton oBtnWebSerSetup;
        RelativeLayout oCtlWebSerSetup;

        TextView mlblWSPassword;
        EditText mtxtWebSerPassword;
        TextView mlblCurrentWebSer;
        TextView oTxtCurrentWebSer;
        TextView mlblNewWebSer;
        EditText oEdtWebSer;
        Button oBtnWebSerOK;

        try {
            oCtlCompID = (EditText) findViewById(R.id.CtlCompID);
            oCtlUserID = (EditText) findViewById(R.id.CtlUserID);
            oCtlPassword = (EditText) findViewById(R.id.CtlPassword);
            oCtlSavePassword = (CheckBox) findViewById(R.id.CtlSavePassword);
            oBtnWebSerSetup = (ImageButton) findViewById(R.id.BtnWebSerSetup);
            oCtlWebSerSetup = (RelativeLayout) findViewById(R.id.CtlWebSerMenu);

            mlblWSPassword = (TextView) findViewById(R.id.lblWSPassword);
            mtxtWebSerPassword = (EditText) findViewById(R.id.txtWebSerPassword);
            mlblCurrentWebSer = (TextView) findViewById(R.id.lblCurrentWebSer);
            oTxtCurrentWebSer = (TextView) findViewById(R.id.TxtCurrentWebSer);
            mlblNewWebSer = (TextView) findViewById(R.id.lblNewWebSer);
            oEdtWebSer = (EditText) findViewById(R.id.CtlWebSerURL);
            oBtnWebSerOK = (Button) findViewById(R.id.BtnWebSerOK);

            if (oCtlWebSerSetup.getVisibility() == View.VISIBLE) {
                oBtnWebSerSetup.setEnabled(false);
                oCtlCompID.setEnabled(false);
                oCtlUserID.setEnabled(false);
                oCtlPassword.setEnabled(false);
                oCtlSavePassword.setEnabled(false);
                btnSignIn.setEnabled(false);
                if (bIsWSPCorrect) {
                    mlblCurrentWebSer.setVisibility(View.VISIBLE);
                    oTxtCurrentWebSer.setVisibility(View.VISIBLE);
                    oTxtCurrentWebSer.setText(JWorker.WebService.GetwsTarget().toString());
                    mlblNewWebSer.setVisibility(View.VISIBLE);
                    oEdtWebSer.setVisibility(View.VISIBLE);
                    mlblWSPassword.setVisibility(View.INVISIBLE);
                    mtxtWebSerPassword.setVisibility(View.INVISIBLE);

                    oBtnWebSerOK.setEnabled(true);

                } else {
                    mlblCurrentWebSer.setVisibility(View.INVISIBLE);
                    oTxtCurrentWebSer.setVisibility(View.INVISIBLE);
                    mlblNewWebSer.setVisibility(View.INVISIBLE);
                    oEdtWebSer.setVisibility(View.INVISIBLE);
                    mlblWSPassword.setVisibility(View.VISIBLE);
                    mtxtWebSerPassword.setVisibility(View.VISIBLE);
                    mtxtWebSerPassword.setText("");

                    oBtnWebSerOK.setEnabled(true);
                }

            } else {
                oBtnWebSerSetup.setEnabled(true);
                oCtlCompID.setEnabled(true);
                oCtlUserID.setEnabled(true);
                oCtlPassword.setEnabled(true);
                oCtlSavePassword.setEnabled(true);
                btnSignIn.setEnabled(true);
                mlblWSPassword.setVisibility(View.INVISIBLE);
                oTxtCurrentWebSer.setVisibility(View.INVISIBLE);
                oBtnWebSerOK.setEnabled(false);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Must run on the UI thread because it shows the dialog; the login itself runs on a new worker
     * thread, which reports through _oHandler.
     */
    private void Authenticate() {
        _oProgressDialog.show();
        Thread oThread = new Thread(_oAuthenticateProcess);
        oThread.start();
    }


    /**
     * Runs on a worker thread from onResume. It asks the server for the version record under AppID
     * plus ".fm" and compares the server's Version string with AppCfg.versoin written as a decimal
     * string; any difference, higher or lower, triggers the prompt. For example, local 42 and
     * server "43" shows the dialog, while "42" does nothing. A null or incomplete response ends in
     * the catch without a prompt.
     */
    private Runnable _getAppVersion = new Runnable() {

        public void run() {
            JSONObject jsonObject;
            if (!AppCfg.isMaintain) {
                try {
                    jsonObject = JWorker.WebService.getAppVersionContent(AppCfg.AppID + ".fm");


                    int liveVersion = AppCfg.versoin;
                    String updateVersion = jsonObject.getString("Version");
                    // Semicolons in the release notes become line breaks.
                    String content = jsonObject.getString("Content").replace(";", "\n");
                    if (!updateVersion.equals("" + liveVersion)) {
                        String finalContent = content;
                        runOnUiThread(new Runnable() {
                            public void run() {

                                View.OnClickListener positive = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Thread thread = new Thread(GetApk());
                                        thread.start();
                                    }
                                };

                                // A new prompt is built only when no update dialog is showing, so
                                // repeated resumes do not stack dialogs; the positive button
                                // starts the download on its own thread.
                                if (updateDialog != null) {
                                    if (!updateDialog.isShowing()) {
                                        updateDialog = createUpdateDialog(LoginView.this,
                                                getResources().getString(R.string.newVersion),
                                                finalContent,
                                                "",
                                                positive,
                                                null);
                                        updateDialog.show();
                                    }

                                } else {
                                    updateDialog = createUpdateDialog(LoginView.this,
                                            getResources().getString(R.string.newVersion),
                                            finalContent,
                                            "",
                                            positive,
                                            null);
                                    updateDialog.show();
                                }
                            }
                        });


                    }


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Worker-thread login. If any of the three fields is empty it reports FAIL without a network
     * call. Otherwise it logs in with "user@company"; for example, user "u1" and company "c1" give
     * "u1@c1". On success it caches the credentials in JWorker, registers the push token, then
     * posts SUCCESS. Any exception is posted as EXCEPTION.
     */
    private Runnable _oAuthenticateProcess = new Runnable() {
        public void run() {
            EditText oCtlCompID;
            EditText oCtlUserID;
            EditText oCtlPassword;
            CheckBox oCtlSavePassword;

            try {
                oCtlCompID = (EditText) findViewById(R.id.CtlCompID);
                oCtlUserID = (EditText) findViewById(R.id.CtlUserID);
                oCtlPassword = (EditText) findViewById(R.id.CtlPassword);
                oCtlSavePassword = (CheckBox) findViewById(R.id.CtlSavePassword);

                if (oCtlCompID.getText().toString().equalsIgnoreCase("")
                        || oCtlUserID.getText().toString().equalsIgnoreCase("")
                        || oCtlPassword.getText().toString().equalsIgnoreCase("")) {
                    _oProgressDialog.dismiss();
                    _oHandler.sendEmptyMessage(FAIL);
                    return;
                }
                JWorker.cachedCompany = oCtlCompID.getText().toString();
                String szLoginID = oCtlUserID.getText().toString() + "@" + oCtlCompID.getText().toString();
                String szPassword = oCtlPassword.getText().toString();
                Log.d("SwitchUser", "3:"+szLoginID);

                // LoginAuthenticate decides the outcome; only a true result updates the cached
                // credentials, so a failed try leaves the previous cache in place.
                if (JWorker.LoginAuthenticate(getApplicationContext(), szLoginID, szPassword)) {
                    JWorker.Configuration.CachedUserID = oCtlUserID.getText().toString();
                    JWorker.Configuration.CachedCompID = oCtlCompID.getText().toString();
                    JWorker.LoginUser = oCtlUserID.getText().toString();
                    JWorker.LoginCpy = oCtlCompID.getText().toString();
                    Log.d("SwitchUser", "4:"+JWorker.LoginUser+":"+JWorker.LoginCpy);

                    JWorker.Configuration.CachedPassword = oCtlPassword.getText().toString();
                    JWorker.Configuration.SavePassword = oCtlSavePassword.isChecked();
                    JWorker.LoginID = szLoginID;
                    JWorker.Password = szPassword;

                    // The alert preference becomes 1 or 0 for the push registration.
                    int alertFlag = SharePrefAgent.GetBoolean(getApplicationContext(), "UserSetting_ActivateAlert", false) ? 1 : 0;
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    // The sound name embeds the configured SoundType; for example, SoundType 2
                    // gives "gpsfm_alert_2_1".
                    String alertSoundString = "gpsfm_alert_" + JWorker.Configuration.SoundType + "_1";

                    JWorker.WebService.SetFcmRegID(JWorker.AndroidID, alertFlag, refreshedToken, alertSoundString);


                    _oHandler.sendEmptyMessage(SUCCESS);
                } else {
                    _oHandler.sendEmptyMessage(FAIL);
                }

            } catch (Exception ex) {
                Message oMessage;
                oMessage = new Message();
                oMessage.what = EXCEPTION;
                oMessage.obj = "Error: " + ex.getMessage();
                // Posting at the front of the queue puts the error ahead of any messages already
                // waiting.
                _oHandler.sendMessageAtFrontOfQueue(oMessage);
                CUtil.logdS("Login","Login2:"+ex.getMessage());
            }
        }
    };

    /**
     * Built during activity construction, so it is bound to the main looper and handleMessage runs
     * on the UI thread, where starting activities and showing toasts are allowed. Every case
     * enables sign in again and dismisses the progress dialog.
     */
    private Handler _oHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // On success the configuration is saved, the credentials join the switch-user
                    // list only when SavePassword is set, and the current web-service URL and
                    // address are written to preferences before the vehicle list opens.
                    SharePrefAgent.SaveConfig(LoginView.this, JWorker.Configuration);
                    if (JWorker.Configuration.SavePassword) {
                        SharePrefAgent.saveSwitchUser(LoginView.this.getApplicationContext(), JWorker.Configuration.CachedCompID, JWorker.Configuration.CachedUserID, JWorker.Configuration.CachedPassword);
                        JWorker.switchUserList = SharePrefAgent.getSwitchUserList(getApplicationContext());
                    }
                    SharePrefAgent.UpdateWebSerURL(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentURL());
                    SharePrefAgent.UpdateWebSerAdr(LoginView.this.getApplicationContext(), JWorker.WebService.GetCurrentWebSerAdr());
                    startActivity(new Intent(getApplicationContext(), VehicleListView.class));
                    btnSignIn.setEnabled(true);
                    break;

                case FAIL:
                    btnSignIn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.ErrAuthFail, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    btnSignIn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                    break;

            }
            if (_oProgressDialog != null) {
                _oProgressDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows progress, then fetches the maintenance company list for this device on a worker
     * thread. A response binds the company spinner and restores the saved position, falling back
     * to 0 when it is out of range; for example, saved 7 with 5 companies selects 0. A null
     * response shows the invalid toast with no retry. An exception shows the network toast and
     * retries after 5000 ms while the activity is not finishing, and keeps doing so until a call
     * completes; password is passed on unchanged.
     */
    private void AuthenticateAsAdmin(final String password) {

        runOnUiThread(new Runnable() {
            public void run() {
                _oProgressDialog.show();
            }
        });
        Thread oThread = new Thread(new Runnable() {
            public void run() {
                try {
                    CUtil.logdS("maintain", "maintain:");
                    final JSONObject result = JWorker.WebService.GetCompanyList_Maintain(JWorker.AndroidID);
                    CUtil.logdS("maintain", "maintain:" + result);

                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (_oProgressDialog != null) {
                                _oProgressDialog.dismiss();
                            }

                            if (result != null) {
                                try {
                                    lsCoUser = result.getJSONArray("GtCoUsr");

                                    bindCompanySpinner(lsCoUser);


                                    int seletedposition = SharePrefAgent.GetInt(getApplicationContext(), "Maintain_Selected", 0);
                                    // Guards against a saved position left over from a longer
                                    // company list.
                                    if(seletedposition<lsCompany.size()){
                                        sprCompany.setSelection(seletedposition);

                                    }else{
                                        sprCompany.setSelection(0);
                                    }

                                } catch (JSONException e) {

                                    CUtil.loge("UserList: " + e.getMessage());
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.authenticate_invalid, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } catch (Exception ex) {
                    Message oMessage;
                    oMessage = new Message();
                    oMessage.what = EXCEPTION;
                    oMessage.obj = "Error: " + ex.getMessage();
                    _oHandler.sendMessageAtFrontOfQueue(oMessage);
                    // Asked again after 5 seconds while the screen is open.
                    _oHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing())
                                AuthenticateAsAdmin(password);
                        }
                    }, 5000);
                }

            }
        });
        oThread.start();
    }


    /**
     * Builds lsCompany from CoID values, dropping a value only when it repeats the one just before
     * it, so the server rows have to be grouped by company; for example, A, A, B, A gives [A, B,
     * A]. The same list feeds the company spinner and the trouble form's company autocomplete.
     */
    private void bindCompanySpinner(JSONArray lsCoUser) {
        if (lsCoUser != null) {
            CUtil.logd("bindCompany");
            // The list is replaced before the loop, so an exception part way through leaves it
            // partly filled.
            lsCompany = new ArrayList<String>();
            String lastCompanyId = "";
            try {

                for (int i = 0; i < lsCoUser.length(); i++) {
                    String company = lsCoUser.getJSONObject(i).getString("CoID");
                    if (!lastCompanyId.equals(company)) {
                        lsCompany.add(company);
                        lastCompanyId = company;
                    }
                }
                CUtil.fillSpinner(getApplicationContext(), sprCompany, R.layout.listitem_ddl2, R.layout.listitem_ddl, lsCompany);

                AutoCompleteTextView jobAddCpyEdit = (AutoCompleteTextView)findViewById(R.id.jobAddCpyEdit);
                ArrayAdapter autoCompleteCpy = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lsCompany);
                // A threshold of 1 shows suggestions after the first typed character.
                jobAddCpyEdit.setThreshold(1);
                jobAddCpyEdit.setAdapter(autoCompleteCpy);
            } catch (Exception ex) {
                CUtil.loge("bindCompanySpinner: " + ex.getMessage());
            }


        }
    }


    private void LoadLicenseList() {

    }

    /**
     * Builds labels as "key1@ key2" under a leading "please select" entry; for example, {szUserID
     * "u1", szCompanyID "c1"} becomes "u1@ c1". Returns false and leaves the spinner untouched
     * when either argument is null.
     */
    private boolean createArrayAdapter(Spinner spinner, ArrayList<Map<String, String>> spinnerArray, String Key1, String Key2) {
        if ((spinner != null) && (spinnerArray != null)) {
            ArrayList<String> tempSpinnerArray = new ArrayList<String>();
            tempSpinnerArray.add(getString(R.string.PleaseSelect));
            for (int i = 0; i < spinnerArray.size(); i++) {
                tempSpinnerArray.add(spinnerArray.get(i).get(Key1).toString() + "@ " + spinnerArray.get(i).get(Key2).toString());
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, tempSpinnerArray);
            spinner.setAdapter(spinnerArrayAdapter);

            return true;
        } else {
            return false;
        }

    }

    private void createSelectVehicleDialog() {
    }

    /**
     * Hides the company field and label first. For SF it sets the branded background, fixes the
     * company to AppCfg.COMPANYID and clears user and password when the cached company differs,
     * ignoring case; every other value shows the company field again. createUI calls it after
     * restoring cached credentials so this override wins.
     */
    public void switchCompBackGround() {
        oCtlCompID.setVisibility(View.INVISIBLE);
        lblCompID.setVisibility(View.INVISIBLE);
        switch (AppCfg.eCOMPANYID) {
            case SF:
                relayBackGround.setBackgroundResource(R.drawable.welcomescreen_my);
                oCtlCompID.setText(AppCfg.COMPANYID);
                if (!JWorker.Configuration.CachedCompID.equalsIgnoreCase(AppCfg.COMPANYID)) {
                    oCtlUserID.setText("");
                    oCtlPassword.setText("");
                }

                break;
            default:
                oCtlCompID.setVisibility(View.VISIBLE);
                lblCompID.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * One reference shared by the update prompt and the download-failure prompt, so at most one of
     * them is shown at a time.
     */
    Dialog updateDialog = null;

    /**
     * Returns the download task without running it; callers start it on a new Thread. The task
     * shows a progress dialog, streams the APK into the public Downloads folder, deletes it if its
     * signer differs from the installed app, and then either opens the installer or offers a
     * retry.
     */
    Runnable GetApk() {
        Runnable downloader = new Runnable() {
            public void run() {
                // One-element array used as a mutable flag: 0 means ready to install, 1 means
                // failure.
                final int[] update = {0};

        // The dialog is posted, not awaited, so the download may start first; because the later
        // dismiss is posted to the same main queue afterwards, show still happens before dismiss.
        runOnUiThread(new Runnable() {
            public void run() {
                SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Downloading));
                ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
                _oProgressDialog2 = new ProgressDialog(LoginView.this);
                _oProgressDialog2.setCancelable(false);
                _oProgressDialog2.setTitle("");
                _oProgressDialog2.setMessage(ssmsg);
                _oProgressDialog2.show();
            }
        });
        try {

            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "GPSHK.apk");
            URL url = new URL("http://service-gw.example/GpsAppDownload/GpsApp.apk");
            URLConnection conexion = url.openConnection();
            conexion.connect();

            BufferedInputStream input = new BufferedInputStream(conexion.getInputStream());
            try {
                FileOutputStream output = new FileOutputStream(file.getAbsolutePath());
                try {
                    // Reads in 2048-byte chunks and writes exactly count bytes each time, since a
                    // read can return less; a 5000-byte file is written as 2048, 2048 and 904.
                    byte data[] = new byte[2*1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // The nested finally blocks close the output before the input, and each is
                    // closed even when a read or write throws.
                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }

            // A downloaded file whose signer does not match is deleted and counted as a failure,
            // the same as a network error.
            if (!hasSameSigner(file)) {
                file.delete();
                update[0] = 1;
            }



                        CUtil.logdS("DLAPK","DLAPK : Done");

                    } catch (Exception e) {
                        update[0] = 1;

                        CUtil.logdS("DLAPK","DLAPK : " + e.toString());

                    }
                    // Copied into a final local for the UI runnable.
                    final int finalUpdate = update[0];
                    runOnUiThread(new Runnable() {
                        public void run() {
                            _oProgressDialog2.dismiss();
                            if (finalUpdate == 0){

                                // On API 24 and above the installer gets a content URI from
                                // FileProvider under the AppID authority with read permission
                                // granted, because exposing a file URI to another app throws
                                // there; the 26+ and 24+ branches do the same thing. Older
                                // versions use a plain file URI with ACTION_VIEW.
                                if (Build.VERSION.SDK_INT >= 26) {

                                    File file = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS), "GPSHK.apk");
                                    Uri fileUri = FileProvider.getUriForFile(LoginView.this, AppCfg.AppID, file);
                                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                            .setDataAndType(fileUri, "application/vnd.android.package-archive");
                                    startActivity(installIntent);
                                }else
                                if(Build.VERSION.SDK_INT >= 24){
                                    File file = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS), "GPSHK.apk");
                                    Uri fileUri = FileProvider.getUriForFile(LoginView.this, AppCfg.AppID, file);
                                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                            .setDataAndType(fileUri, "application/vnd.android.package-archive");
                                    startActivity(installIntent);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS), "GPSHK.apk")), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                            }else {
                                // On failure the prompt shows DownloadFail, and its button runs a
                                // fresh GetApk; a new prompt is built only when none is showing.
                                View.OnClickListener positive =  new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Thread thread  = new Thread(GetApk());
                                        thread.start();
                                    }
                                };
                            if (updateDialog != null) {
                                if (!updateDialog.isShowing()) {
                                    updateDialog = createUpdateDialog(LoginView.this, getResources().getString(R.string.DownloadFail),
                                            "",
                                            "",
                                            positive,
                                            null);
                                    updateDialog.show();
                                }

                            } else {
                                updateDialog = createUpdateDialog(LoginView.this, getResources().getString(R.string.DownloadFail),
                                        "",
                                        "",
                                        positive,
                                        null);
                                updateDialog.show();
                            }
                            }

                        }
                    });

                }
            };

        return downloader;
    }

    /**
     * Compares the set of signing certificates of the downloaded archive with those of the
     * installed package. Set equality ignores order: {S1} against {S1} is true, {S1, S2} against
     * {S1} is false. An unreadable archive, a missing or empty signature array, or any exception
     * gives false.
     */
    private boolean hasSameSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a two-button dialog that cannot be cancelled; it is used for update prompts and for
     * trouble-ticket confirmation. An empty message2 hides the second line and its divider, and an
     * empty positiveString keeps the layout's own button label.
     */
    public Dialog createUpdateDialog(Context ActivityThisContext,
                                     String message,String message2, String positiveString,
                                     View.OnClickListener positiveButtonClicked,
                                     View.OnClickListener negativeButtonClicked) {

        final Dialog dialog = new Dialog(new android.view.ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView lblMessage;
        TextView lblMessage2;

        lblMessage = (TextView) dialog.findViewById(R.id.lblUpdateMessage);
        lblMessage.setText(message);

        if(message2.equals("")){
            lblMessage2 = (TextView) dialog.findViewById(R.id.lblUpdateMessage2);
            lblMessage2.setVisibility(View.GONE);

            RelativeLayout lblUpdateDvider = (RelativeLayout) dialog.findViewById(R.id.lblUpdateDvider);
            lblUpdateDvider.setVisibility(View.GONE);
        }else {
            lblMessage2 = (TextView) dialog.findViewById((R.id.lblUpdateMessage2));
            lblMessage2.setText(message2);
        }

        Button btnPositive = (Button) dialog.findViewById(R.id.btnUpdatePositive);
        if(!positiveString.equals("")) {
            btnPositive.setText(positiveString);
        }

        // The positive action runs, and the dialog closes, only when checkpermission reports every
        // permission granted; otherwise the permission request appears and the dialog stays open
        // for another try.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkpermission()) {
                    if (positiveButtonClicked != null) {
                        positiveButtonClicked.onClick(v);
                    }
                    dialog.dismiss();
                }


            }

        });

        Button btnNegative = (Button) dialog.findViewById(R.id.btnUpdateNegative);


        // The negative button always closes the dialog, after running its callback if one was
        // given.
        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (negativeButtonClicked != null) {
                    negativeButtonClicked.onClick(v);
                }
                dialog.dismiss();
            }
        });


        return dialog;
    }


    /**
     * In maintenance mode it shows the device's ANDROID_ID in upper case, wires a sign-in that
     * checks this device with the server, and clicks it at once so the check runs on every launch.
     * Outside maintenance mode both maintenance layouts are removed.
     */
    public void initializeMaintainLogin(){
        if (AppCfg.isMaintain) {
            TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String MEID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            TextView MaintainAndroidIDLabel = (TextView) findViewById(R.id.MaintainAndroidIDLabel);
            MaintainAndroidIDLabel.setText(MEID);


            EditText text;
            text = (EditText) findViewById(R.id.MaintainUserIDEdit);
            text = (EditText) findViewById(R.id.MaintainPasswordEdit);
            CheckBox box = (CheckBox) findViewById(R.id.MaintainSavePassword);
            Boolean savedPassword = SharePrefAgent.GetBoolean(getApplicationContext(), "MaintainSavePassword", false);

            Button MaintainSignInButton = (Button) findViewById(R.id.MaintainSignInButton);
            MaintainSignInButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // Uses the login progress dialog, which createUI builds before calling this
                    // method.
                    _oProgressDialog.show();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                String MEID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
                                // The device is identified only by its upper-cased ANDROID_ID; the
                                // first two arguments are fixed values.
                                JSONObject temp = JWorker.WebService.Authenticate_Maintain("a", "a", MEID);
                                Log.d("maintainResult", ":" + temp);

                                final String resultString = temp.getString("Authenticate_MaintainResult");
                                // The result is stored as the maintenance access level; a
                                // non-numeric value throws here and ends in the catch, which
                                // reports FAIL.
                                AppCfg.maintainAppLevel = Integer.parseInt(resultString);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        _oProgressDialog.dismiss();

                                        RelativeLayout loginMaintainLayout = (RelativeLayout) findViewById(R.id.loginMaintainLayout);
                                        // "-1" and "0" count as rejection, so the maintenance
                                        // login layout stays visible over the screen; any other
                                        // level hides it.
                                        if (resultString.equals("-1") || resultString.equals("0")) {
                                            _oHandler.sendEmptyMessage(FAIL);
                                            loginMaintainLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            loginMaintainLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        _oProgressDialog.dismiss();
                                        _oHandler.sendEmptyMessage(FAIL);
                                    }
                                });
                            }

                        }
                    });
                    t.start();
                }
            });
            // sign in

            MaintainSignInButton.performClick();
        } else {
            RelativeLayout loginMaintainLayout = (RelativeLayout) findViewById(R.id.loginMaintainLayout);
            loginMaintainLayout.setVisibility(View.GONE);
            RelativeLayout MaintainanceExtraButtonLayout = (RelativeLayout) findViewById(R.id.MaintainanceExtraButtonLayout);
            MaintainanceExtraButtonLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Wires the job-sheet panel. Opening it builds rows from JWorker.jobHeaderArray, which is
     * filled elsewhere; with no rows the panel opens with nothing new bound. Tapping a row selects
     * that job's company in sprCompany and presses sign in, or shows noSuchCompany when the
     * company is not in lsCompany.
     */
    public void initializeJobSheet(){
        Button jobsheetbutton = (Button)findViewById(R.id.jobsheetbutton);
        jobsheetbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                RelativeLayout jobsheetlistlayout = (RelativeLayout)findViewById(R.id.jobsheetlistlayout);
                jobsheetlistlayout.setVisibility(View.VISIBLE);

                if(JWorker.jobHeaderArray!=null
                        && JWorker.jobHeaderArray.length()>0){
                    int size = JWorker.jobHeaderArray.length();



                    // This local list is separate from the jobList field, so the job sheet does
                    // not disturb the trouble-ticket list.
                    final List<HashMap<String, Object>> jobList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                       JSONObject temp;
                       // A row missing any listed field throws JSONException and is skipped,
                       // leaving the other rows in place.
                       try {
                           temp = JWorker.jobHeaderArray.getJSONObject(i);
                           if (temp != null) {
                               HashMap<String, Object> jobListElement = new HashMap<>();

                               jobListElement.put("JobID", temp.get("JobID"));
                               jobListElement.put("CoID", temp.get("CoID"));
                               jobListElement.put("JobLoc", temp.get("JobLoc"));
                               jobListElement.put("ContactPerson", temp.get("ContactPerson"));
                               jobListElement.put("ContactNumber", temp.get("ContactNumber"));
                               jobListElement.put("ContactPerson2", temp.get("ContactPerson2"));
                               jobListElement.put("ContactNumber2", temp.get("ContactNumber2"));
                               jobListElement.put("ContactPerson3", temp.get("ContactPerson3"));
                               jobListElement.put("ContactNumber3", temp.get("ContactNumber3"));

                               // The display date joins the first ten characters of JobStartDate
                               // with JobStartTime.
                               jobListElement.put("JobStartDate", temp.get("JobStartDate").toString().substring(0, 10)
                               +" "+ temp.get("JobStartTime").toString());
                               jobListElement.put("JobStartTime", temp.get("JobStartTime"));
                               jobListElement.put("PlanJobEndDate", temp.get("PlanJobEndDate"));
                               jobListElement.put("Status", temp.get("Status"));
                               jobListElement.put("IsChargeable", temp.get("IsChargeable"));
                               jobListElement.put("UpdateDT", temp.get("UpdateDT"));
                               jobList.add(jobListElement);
                           }
                       } catch (JSONException e) {

                           e.printStackTrace();
                       }
                    }
                    String[] colString = new String[]{
                            "CoID",
                            "JobStartDate"};
                    SimpleAdapter s = new SimpleAdapter(LoginView.this, jobList, R.layout.listitem_joblist,
                            colString,
                            new int[]{
                                    R.id.jobListItemCompanyLabel,
                                    R.id.jobListItemDateLabel});
                    ListView jobsheetlistview = (ListView)findViewById(R.id.jobsheetlistview);
                    jobsheetlistview.setAdapter(s);
                    jobsheetlistview.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String jobCoID = jobList.get(position).get("CoID").toString();
                                    // With an empty company list the tap does nothing.
                                    if(lsCompany.size()>0) {

                                        int size = lsCompany.size();
                                        int selectedItem=-1;

                                        for (int i = 0; i < size; i++) {
                                            if (jobCoID.equals(lsCompany.get(i))) {
                                                selectedItem = i;
                                                break;
                                            }
                                        }
                                        if(selectedItem>-1){
                                            sprCompany.setSelection(selectedItem);

                                            btnSignIn.performClick();
                                        }else{
                                            Dialog d = createOneButtonDialog(LoginView.this,getString(R.string.noSuchCompany),
                                                    null);
                                            d.show();
                                        }

                                    }

                                }
                            }
                    );
                }
            }
        });

        Button jobsheetcancelbutton = (Button)findViewById(R.id.jobsheetcancelbutton);
        jobsheetcancelbutton.setOnClickListener(new View.OnClickListener() {
            // Cancel only hides the list; the adapter stays bound until the panel is opened again.
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobsheetlistlayout)).setVisibility(View.GONE);
            }
        });
        Button jobsheetDummyButton = (Button)findViewById(R.id.jobsheetDummyButton);
        jobsheetDummyButton.setOnClickListener(new View.OnClickListener() {
            // Opens the job detail layout.
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobsheetDetaillayout)).setVisibility(View.VISIBLE);
            }
        });
        Button jobsheetDetailCancelButton = (Button)findViewById(R.id.jobsheetDetailCancelButton);
        jobsheetDetailCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobsheetDetaillayout)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * License numbers from the last vehicle search, in the same order as vehicleResultFullList.
     */
    ArrayList<String> vehicleResultList=new ArrayList<>();


    /**
     * Sort state per trouble-list column: 0 unsorted, 1 ascending, 2 descending. A click moves 0
     * or 2 to 1 and 1 to 2, and resets the other two columns to 0.
     */
    HashMap<String,Integer> TroubleListFilter = new HashMap<String,Integer>();

    /**
     * Builds the trouble-ticket loading dialog, starts loading the failure selection lists, sets
     * every column to unsorted, and wires the add, view, cancel and sort buttons.
     */
    public void initialTroublesheet(){


        SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
        ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
        _oProgressDialog3 = new ProgressDialog(LoginView.this);
        _oProgressDialog3.setCancelable(false);
        _oProgressDialog3.setTitle("");
        _oProgressDialog3.setMessage(ssmsg);


        initialTroubleLists();
        TroubleListFilter.put("Date",0);
        TroubleListFilter.put("Lic",0);
        TroubleListFilter.put("Cpy",0);
        Button jobAddCancelButton = (Button) findViewById(R.id.jobAddCancelButton);
        jobAddCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobAddLayout)).setVisibility(View.GONE);
            }
        });
        Button jobAddButton = (Button) findViewById(R.id.jobAddButton);
        jobAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new ticket opens an empty form with GPS as the type and an empty status, which
                // selects status index 0.
                initialTroubleAddForm(getString(R.string.jobAddTrouble),"","", "", "", "", "", "", "GPS","");
            }
        });

        // Resets the three column labels, then fetches this device's tickets on a worker thread.
        // With rows, it rebuilds jobList sorted newest first, rebinds it and labels the date
        // column descending before showing the list. With no rows, or on error, it only dismisses
        // the dialog.
        Button jobViewTroubleButton = (Button) findViewById(R.id.jobViewTroubleButton);
        jobViewTroubleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Button jobTroubleSearchButton01 = (Button) findViewById(R.id.jobTroubleSearchButton01);
                jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01));
                Button jobTroubleSearchButton02 = (Button) findViewById(R.id.jobTroubleSearchButton02);
                jobTroubleSearchButton02.setText(getString(R.string.jobTroubleListFilter02));
                Button jobTroubleSearchButton03 = (Button) findViewById(R.id.jobTroubleSearchButton03);
                jobTroubleSearchButton03.setText(getString(R.string.jobTroubleListFilter03));
                _oProgressDialog3.show();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            JSONObject temp = JWorker.WebService.GetTroubleTicket(JWorker.AndroidID);
                            JWorker.jobTroubleSheetArray = temp.getJSONArray("GetTroubleTicketResult");


                            if (JWorker.jobTroubleSheetArray != null && JWorker.jobTroubleSheetArray.length() > 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        _oProgressDialog3.dismiss();
                                        int size = JWorker.jobTroubleSheetArray.length();

                                        jobList = new ArrayList<>();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject temp;
                                            try {
                                                temp = JWorker.jobTroubleSheetArray.getJSONObject(i);
                                                if (temp != null) {
                                                    HashMap<String, Object> jobListElement = new HashMap<>();

                                                    jobListElement.put("ID", temp.get("ID").toString());
                                                    // Keeps the first 16 characters of ReportDateTime
                                                    // with "T" replaced by a space; with a fixed-width
                                                    // timestamp, comparing these strings orders them by
                                                    // time.
                                                    jobListElement.put("ReportDateTime", temp.get("ReportDateTime").toString().substring(0, 16).replace("T", " "));
                                                    jobListElement.put("CreatedBy", temp.get("CreatedBy").toString());
                                                    jobListElement.put("DeviceID", temp.get("DeviceID").toString());
                                                    // License and company are upper-cased here so
                                                    // sorting and the edit form see one case.
                                                    jobListElement.put("LicenseNo", temp.get("LicenseNo").toString().toUpperCase());
                                                    jobListElement.put("CompanyID", temp.get("CompanyID").toString().toUpperCase());
                                                    jobListElement.put("ReportFailure", temp.get("ReportFailure"));
                                                    jobListElement.put("FailureType", temp.get("FailureType").toString());
                                                    jobListElement.put("ExpectFailure", temp.get("ExpectFailure"));
                                                    jobListElement.put("Remark", temp.get("Remark"));
                                                    jobListElement.put("Status", temp.get("Status"));
                                                    String resolveDateTime = temp.get("ResolveDateTime").toString();
                                                    // A ResolveDateTime shorter than 16 characters, such
                                                    // as an empty one, becomes an empty string so
                                                    // substring cannot throw.
                                                    jobListElement.put("ResolveDateTime", resolveDateTime.length() >= 16 ? resolveDateTime.substring(0, 16).replace("T", " ") : "");
                                                    jobListElement.put("HandledBy", temp.get("HandledBy"));
                                                    jobList.add(jobListElement);
                                                }
                                            } catch (JSONException e) {

                                                e.printStackTrace();
                                            }
                                        }
                                        // Comparing object2 with object1 gives descending order,
                                        // newest first.
                                        Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                                            @Override
                                            public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {
                                                return ((String) object2.get("ReportDateTime").toString()).compareTo((String) object1.get("ReportDateTime").toString());
                                            }
                                        });
                                        LoginView.this.setTroubleListAdapter();
                                        Button jobTroubleSearchButton01 = (Button) findViewById(R.id.jobTroubleSearchButton01);
                                        jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01)
                                                + getString(R.string.jobTroubleListFilterDsc));


                                        RelativeLayout jobTroubleListLayout = (RelativeLayout) findViewById(R.id.jobTroubleListLayout);
                                        jobTroubleListLayout.setVisibility(View.VISIBLE);

                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        _oProgressDialog3.dismiss();
                                        // nodata
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    _oProgressDialog3.dismiss();
                                }
                            });
                        }
                    }
                });
                t.start();

            }
        });



        Button jobTroubleCancelButton = (Button)findViewById(R.id.jobTroubleCancelButton);
        jobTroubleCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobTroubleListLayout)).setVisibility(View.GONE);
            }
        });

        Button jobTroubleSearchButton01 = (Button)findViewById(R.id.jobTroubleSearchButton01);
        jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01));

        jobTroubleSearchButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button jobTroubleSearchButton01 = (Button) findViewById(R.id.jobTroubleSearchButton01);
                jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01));
                Button jobTroubleSearchButton02 = (Button) findViewById(R.id.jobTroubleSearchButton02);
                jobTroubleSearchButton02.setText(getString(R.string.jobTroubleListFilter02));
                Button jobTroubleSearchButton03 = (Button) findViewById(R.id.jobTroubleSearchButton03);
                jobTroubleSearchButton03.setText(getString(R.string.jobTroubleListFilter03));

                TroubleListFilter.put("Lic",0);
                TroubleListFilter.put("Cpy",0);
                Button jobTroubleSearchButton = (Button)findViewById(R.id.jobTroubleSearchButton01);

                // The first click on the date column, or a click after descending, sorts oldest
                // first; a click after ascending sorts newest first.
                if(TroubleListFilter.get("Date")==0
                || TroubleListFilter.get("Date")==2){
                    TroubleListFilter.put("Date",1);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {
                            return ((String)object1.get("ReportDateTime").toString()).compareTo((String)object2.get("ReportDateTime").toString());
                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter01)+ getString(R.string.jobTroubleListFilterAsc));
                }else if(TroubleListFilter.get("Date")==1){
                    TroubleListFilter.put("Date",2);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {

                            return ((String)object2.get("ReportDateTime").toString()).compareTo((String)object1.get("ReportDateTime").toString());
                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter01)+ getString(R.string.jobTroubleListFilterDsc));
                }

            }
        });
        Button jobTroubleSearchButton02 = (Button)findViewById(R.id.jobTroubleSearchButton02);
        jobTroubleSearchButton02.setText(getString(R.string.jobTroubleListFilter02));

        jobTroubleSearchButton02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button jobTroubleSearchButton01 = (Button) findViewById(R.id.jobTroubleSearchButton01);
                jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01));
                Button jobTroubleSearchButton02 = (Button) findViewById(R.id.jobTroubleSearchButton02);
                jobTroubleSearchButton02.setText(getString(R.string.jobTroubleListFilter02));
                Button jobTroubleSearchButton03 = (Button) findViewById(R.id.jobTroubleSearchButton03);
                jobTroubleSearchButton03.setText(getString(R.string.jobTroubleListFilter03));
                TroubleListFilter.put("Date",0);

                TroubleListFilter.put("Cpy",0);
                Button jobTroubleSearchButton = (Button)findViewById(R.id.jobTroubleSearchButton02);

                // Same toggle for the license column, in plain string order, so uppercase letters
                // sort before lowercase.
                if(TroubleListFilter.get("Lic")==0
                        || TroubleListFilter.get("Lic")==2){
                    TroubleListFilter.put("Lic",1);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {

                            return ((String)object1.get("LicenseNo").toString()).compareTo((String)object2.get("LicenseNo").toString());


                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter02)+ getString(R.string.jobTroubleListFilterAsc));
                }else if(TroubleListFilter.get("Lic")==1){
                    TroubleListFilter.put("Lic",2);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {

                            return ((String)object2.get("LicenseNo").toString()).compareTo((String)object1.get("LicenseNo").toString());
                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter02)+ getString(R.string.jobTroubleListFilterDsc));
                }

            }
        });

        Button jobTroubleSearchButton03 = (Button)findViewById(R.id.jobTroubleSearchButton03);
        jobTroubleSearchButton03.setText(getString(R.string.jobTroubleListFilter03));

        jobTroubleSearchButton03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button jobTroubleSearchButton01 = (Button) findViewById(R.id.jobTroubleSearchButton01);
                jobTroubleSearchButton01.setText(getString(R.string.jobTroubleListFilter01));
                Button jobTroubleSearchButton02 = (Button) findViewById(R.id.jobTroubleSearchButton02);
                jobTroubleSearchButton02.setText(getString(R.string.jobTroubleListFilter02));
                Button jobTroubleSearchButton03 = (Button) findViewById(R.id.jobTroubleSearchButton03);
                jobTroubleSearchButton03.setText(getString(R.string.jobTroubleListFilter03));
                TroubleListFilter.put("Date",0);
                TroubleListFilter.put("Lic",0);

                Button jobTroubleSearchButton = (Button)findViewById(R.id.jobTroubleSearchButton03);

                // Same toggle for the company column, compared after upper-casing.
                if(TroubleListFilter.get("Cpy")==0
                        || TroubleListFilter.get("Cpy")==2){

                    TroubleListFilter.put("Cpy",1);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {

                            return ((String)object1.get("CompanyID").toString().toUpperCase()).compareTo((String)object2.get("CompanyID").toString().toUpperCase());
                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter03)+ getString(R.string.jobTroubleListFilterAsc));
                }else if(TroubleListFilter.get("Cpy")==1){
                    TroubleListFilter.put("Cpy",2);
                    Collections.sort(jobList, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(final HashMap<String, Object> object1, final HashMap<String, Object> object2) {

                            return ((String)object2.get("CompanyID").toString().toUpperCase()).compareTo((String)object1.get("CompanyID").toString().toUpperCase());
                        }
                    });
                    setTroubleListAdapter();
                    jobTroubleSearchButton.setText(getString(R.string.jobTroubleListFilter03)+ getString(R.string.jobTroubleListFilterDsc));
                }

            }
        });

    }

    /**
     * Maps the twelve keys to the twelve row labels in the same order, so the two arrays must stay
     * aligned. A new adapter is bound after each sort, so a tapped position points to the matching
     * jobList row, and tapping opens that ticket in the edit form.
     */
    public void setTroubleListAdapter(){
        String[] colString = new String[]{
                "ID",
                "CompanyID",
                "DeviceID",
                "LicenseNo",
                "FailureType",
                "ReportFailure",
                "ExpectFailure",
                "Remark",
                "Status",
                "ReportDateTime",
                "ResolveDateTime",
                "HandledBy"};

        SimpleAdapter s = new SimpleAdapter(LoginView.this, jobList,
                R.layout.listitem_troublelist,
                colString,
                new int[]{
                        R.id.troubleListItemIDLabel,
                        R.id.troubleListItemCompanyLabel,
                        R.id.troubleListItemDeviceLabel,
                        R.id.troubleListItemLicLabel,
                        R.id.troubleListItemFailLabel,
                        R.id.troubleListItemReportLabel,
                        R.id.troubleListItemExpectLabel,
                        R.id.troubleListItemRemarkLabel,
                        R.id.troubleListItemStatusLabel,
                        R.id.troubleListItemReportDateLabel,
                        R.id.troubleListItemResolveDateLabel,
                        R.id.troubleListItemHeldByLabel});

        ListView jobsheetlistview = (ListView) findViewById(R.id.jobTroubleListView);
        jobsheetlistview.setAdapter(s);
        jobsheetlistview.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        initialTroubleAddForm(getString(R.string.jobAddTroubleEdit),
                                jobList.get(position).get("ID").toString(),
                                jobList.get(position).get("DeviceID").toString(),
                                jobList.get(position).get("LicenseNo").toString().toUpperCase(),
                                jobList.get(position).get("CompanyID").toString().toUpperCase(),
                                jobList.get(position).get("ReportFailure").toString(),
                                jobList.get(position).get("ExpectFailure").toString(),
                                jobList.get(position).get("Remark").toString(),
                                jobList.get(position).get("FailureType").toString(),
                                jobList.get(position).get("Status").toString());

                    }
                }
        );
    }

    /**
     * Loads the report-failure and expected-failure option lists one after another on one worker
     * thread into JWorker arrays. Each has its own try, so one failing does not stop the other. A
     * form opened before they arrive offers only the prompt entry.
     */
    public void initialTroubleLists(){
        Thread getList = new Thread(new Runnable() {
            public void run() {
                CUtil.logdS("jobHeader", "getFailureList_Start");
                try {
                    JSONObject temp = JWorker.WebService.GetTroubleTicketSelections(JWorker.AndroidID,"ReportFailure");

                    CUtil.logdS("jobHeader", temp.toString());
                    JWorker.jobTroubleReportFailureArray = temp.getJSONArray("GetTroubleTicketSelectionsResult");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject temp = JWorker.WebService.GetTroubleTicketSelections(JWorker.AndroidID,"ExpectFailure");

                    CUtil.logdS("jobHeader", temp.toString());
                    JWorker.jobTroubleExpectFailureArray = temp.getJSONArray("GetTroubleTicketSelectionsResult");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                CUtil.logdS("jobHeader", "getFailureList_End");

            }
        });
        getList.start();
    }

    /**
     * Fills the shared ticket form for a new ticket when jobIDString is empty, or for editing one.
     * It also wires the option spinners, the vehicle search and clear buttons and the OK button,
     * then sets the locked state of the license fields and shows the layout.
     */
    public void initialTroubleAddForm(String jobAddTroubleTitleString,
                                      String jobIDString,
                                String jobaddDeviceIDString,
                                String jobaddLicString,
                                String jobAddCpyString,
                                String jobAddReportString,
                                String jobAddExpectString,
                                String jobAddRemarkString,
                                String Type,
                                String Status ){
        TextView jobAddTroubleTitleLabel = (TextView) findViewById(R.id.jobAddTroubleTitleLabel);
        final TextView jobaddDeviceIDLabel = (TextView)findViewById(R.id.jobaddDeviceIDLabel);
        jobaddDeviceIDLabel.setText(jobaddDeviceIDString);
        final EditText jobaddLicEdit =(EditText)findViewById(R.id.jobaddLicEdit);
        final AutoCompleteTextView jobAddCpyEdit =(AutoCompleteTextView)findViewById(R.id.jobAddCpyEdit);
        final EditText jobAddReportEdit =(EditText)findViewById(R.id.jobAddReportEdit);
        final EditText jobAddExpectEdit =(EditText)findViewById(R.id.jobAddExpectEdit);
        final EditText jobAddRemarkEdit = (EditText)findViewById(R.id.jobAddRemarkEdit);
        jobAddTroubleTitleLabel.setText(jobAddTroubleTitleString);
        jobaddLicEdit.setText(jobaddLicString.toUpperCase());
        jobAddCpyEdit.setText(jobAddCpyString.toUpperCase());
        jobAddReportEdit.setText(jobAddReportString);
        jobAddExpectEdit.setText(jobAddExpectString);
        jobAddRemarkEdit.setText(jobAddRemarkString);
        final RadioButton jobAddTypeRadio1 = (RadioButton)findViewById(R.id.jobAddTypeRadio1);
        final RadioButton jobAddTypeRadio2 = (RadioButton)findViewById(R.id.jobAddTypeRadio2);
        final RadioButton jobAddTypeRadio3 = (RadioButton)findViewById(R.id.jobAddTypeRadio3);
        // Radio 1 is checked first, so a Type other than GPS, DVR or GPS+DVR falls back to GPS.
        jobAddTypeRadio1.setChecked(true);
        if(Type.equals("GPS")){
            jobAddTypeRadio1.setChecked(true);
        }else if(Type.equals("DVR")){
            jobAddTypeRadio2.setChecked(true);
        }else if(Type.equals("GPS+DVR")){
            jobAddTypeRadio3.setChecked(true);
        }

        final Spinner jobAddStatusSpinner = (Spinner)findViewById(R.id.jobAddStatusSpinner);
        final ArrayList<String> jobAddStatusSpinnerList = new ArrayList<>();


        // Status options are the strings "0" to "4"; a Status not in the list selects index 0,
        // while "3" selects index 3.
        jobAddStatusSpinnerList.add("0");
        jobAddStatusSpinnerList.add("1");
        jobAddStatusSpinnerList.add("2");
        jobAddStatusSpinnerList.add("3");
        jobAddStatusSpinnerList.add("4");

        ArrayAdapter jobAddStatusSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, jobAddStatusSpinnerList);
        jobAddStatusSpinner.setAdapter(jobAddStatusSpinnerAdapter);
        int selectedSpinner = 0;
        for(int i = 0;i< jobAddStatusSpinnerList.size();i++){
            if(Status.equals(jobAddStatusSpinnerList.get(i))){
                selectedSpinner = i;
                break;
            }
        }
        jobAddStatusSpinner.setSelection(selectedSpinner);


        // Index 0 is a prompt. Picking an option appends its text and a newline to the report
        // field and resets the spinner to 0, so the same option can be picked again; for example,
        // "A\n" plus "B" gives "A\nB\n".
        final Spinner jobAddReportSpinner = (Spinner)findViewById(R.id.jobAddReportSpinner);
        ArrayList<String> jobAddReportSpinnerList = new ArrayList<String>();
        jobAddReportSpinnerList.add(getString(R.string.jobTroubleSelect));

        if(JWorker.jobTroubleReportFailureArray!=null
                && JWorker.jobTroubleReportFailureArray.length()>0){
            for (int i = 0; i < JWorker.jobTroubleReportFailureArray.length(); i++) {
                try {
                    jobAddReportSpinnerList.add(JWorker.jobTroubleReportFailureArray.getJSONObject(i).getString("Content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        ArrayAdapter jobAddReportSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, jobAddReportSpinnerList);
        jobAddReportSpinner.setAdapter(jobAddReportSpinnerAdapter);

        jobAddReportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position!=0){
                    EditText jobAddReportEdit = (EditText)findViewById(R.id.jobAddReportEdit);
                    jobAddReportEdit.setText(jobAddReportEdit.getText().toString()+jobAddReportSpinnerList.get(position)+"\n");
                    jobAddReportSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        Button jobAddReportSpinnerButton = (Button) findViewById(R.id.jobAddReportSpinnerButton);
        jobAddReportSpinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobAddReportSpinner.performClick();
            }
        });

        // Same append-and-reset behaviour for the expected-failure field.
        final Spinner jobAddExpectSpinner = (Spinner)findViewById(R.id.jobAddExpectSpinner);
        ArrayList<String> jobAddExpectSpinnerList = new ArrayList<String>();
        jobAddExpectSpinnerList.add(getString(R.string.jobTroubleSelect));

        if(JWorker.jobTroubleExpectFailureArray!=null
                && JWorker.jobTroubleExpectFailureArray.length()>0){
            for (int i = 0; i < JWorker.jobTroubleExpectFailureArray.length(); i++) {
                try {
                    jobAddExpectSpinnerList.add(JWorker.jobTroubleExpectFailureArray.getJSONObject(i).getString("Content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        ArrayAdapter jobAddExpectSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, jobAddExpectSpinnerList);
        jobAddExpectSpinner.setAdapter(jobAddExpectSpinnerAdapter);

        jobAddExpectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position!=0){
                    EditText jobAddExpectEdit = (EditText)findViewById(R.id.jobAddExpectEdit);
                    jobAddExpectEdit.setText(jobAddExpectEdit.getText().toString()+jobAddExpectSpinnerList.get(position)+"\n");
                    jobAddExpectSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        Button jobAddExpectSpinnerButton = (Button) findViewById(R.id.jobAddExpectSpinnerButton);
        jobAddExpectSpinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobAddExpectSpinner.performClick();
            }
        });

        // OK proceeds only once the license field is locked, which happens after a vehicle is
        // chosen from a search or when editing; an editable field asks for a license. It then
        // shows a confirmation listing device, license, company, type, report, expectation, remark
        // and status on separate lines, and confirming saves on a worker thread.
        Button jobAddOkButton = (Button) findViewById(R.id.jobAddOkButton);
        jobAddOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(jobaddLicEdit.isEnabled()){
                    Dialog d = createOneButtonDialog(LoginView.this,getString(R.string.jobPleaseInputLic),null);
                    d.show();
                }else {

                    // Type defaults to GPS when no radio button is checked.
                    String Type = "GPS";
                    if (jobAddTypeRadio1.isChecked()) {
                        Type = "GPS";
                    } else if (jobAddTypeRadio2.isChecked()) {
                        Type = "DVR";
                    } else if (jobAddTypeRadio3.isChecked()) {
                        Type = "GPS+DVR";
                    }
                    final String finalType = Type;

                    String DialogTitle = getString(R.string.jobTroubleCreateTitle);
                    if (!jobIDString.equals("")) {
                        DialogTitle = getString(R.string.jobTroubleEditTitle);
                    }

                    Dialog d = createUpdateDialog(LoginView.this, DialogTitle,
                            jobaddDeviceIDLabel.getText().toString() + "\n" +
                                    jobaddLicEdit.getText().toString() + "\n" +
                                    jobAddCpyEdit.getText().toString() + "\n" +
                                    Type + "\n" +
                                    jobAddReportEdit.getText().toString() + "\n" +
                                    jobAddExpectEdit.getText().toString() + "\n" +
                                    jobAddRemarkEdit.getText().toString() + "\n" +
                                    jobAddStatusSpinnerList.get(jobAddStatusSpinner.getSelectedItemPosition()), getString(R.string.OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _oProgressDialog3.show();

                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject temp;
                                        // A non-empty jobIDString updates that ticket; otherwise a
                                        // new ticket is created. Both requests send the same form
                                        // values, including the device ID label.
                                        if (!jobIDString.equals("")) {
                                            // UPDATE
                                            temp = JWorker.WebService.UpdateTroubleTicket(
                                                    JWorker.AndroidID,
                                                    jobIDString,
                                                    DateNowString(),
                                                    jobaddLicEdit.getText().toString(),
                                                    jobAddCpyEdit.getText().toString(),
                                                    finalType,
                                                    jobAddReportEdit.getText().toString(),
                                                    jobAddExpectEdit.getText().toString(),
                                                    jobAddRemarkEdit.getText().toString(),
                                                    jobAddStatusSpinnerList.get(jobAddStatusSpinner.getSelectedItemPosition()),
                                                    "",
                                                    jobaddDeviceIDLabel.getText().toString());
                                        } else {
                                            // CREATE


                                            temp = JWorker.WebService.CreateTroubleTicket(JWorker.AndroidID,
                                                    DateNowString(),
                                                    jobaddLicEdit.getText().toString(),
                                                    jobAddCpyEdit.getText().toString(),
                                                    finalType,
                                                    jobAddReportEdit.getText().toString(),
                                                    jobAddExpectEdit.getText().toString(),
                                                    jobAddRemarkEdit.getText().toString(),
                                                    jobAddStatusSpinnerList.get(jobAddStatusSpinner.getSelectedItemPosition()),
                                                    "",
                                                    jobaddDeviceIDLabel.getText().toString());
                                        }


                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                _oProgressDialog3.dismiss();

                                            }
                                        });
                                        // One-element array so the UI runnables can append the
                                        // success or failure suffix to the title.
                                        final String[] DialogTitle1 = {""};
                                        if (!jobIDString.equals("")) {
                                            DialogTitle1[0] = getString(R.string.jobTroubleEditTitle);
                                        } else {
                                            DialogTitle1[0] = getString(R.string.jobTroubleCreateTitle);
                                        }

                                        // The result key follows the request type, and "-1" is the
                                        // only value treated as failure.
                                        String getJSONValue = "CreateTroubleTicketResult";
                                        if(!jobIDString.equals("")){
                                            getJSONValue="UpdateTroubleTicketResult";
                                        }
                                        if (!temp.getString(getJSONValue).equals("-1")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {

                                                    DialogTitle1[0] =DialogTitle1[0]+ getString(R.string.jobTroubleSuccess);
                                                    Dialog d = createOneButtonDialog(LoginView.this, DialogTitle1[0], new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // After a successful edit, dismissing the dialog
                                                            // presses the view button again so the list reloads
                                                            // with the saved change.
                                                            if (!jobIDString.equals("")) {
                                                                Button jobViewTroubleButton = (Button) findViewById(R.id.jobViewTroubleButton);
                                                                jobViewTroubleButton.performClick();
                                                            }

                                                        }
                                                    });

                                                    d.show();

                                                    ((RelativeLayout) findViewById(R.id.jobAddLayout)).setVisibility(View.GONE);

                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // 失敗訊息
                                                    DialogTitle1[0] =DialogTitle1[0]+ getString(R.string.jobTroubleFail);
                                                    Dialog d = createOneButtonDialog(LoginView.this, DialogTitle1[0], null);
                                                    d.show();

                                                }
                                            });
                                        }
                                    } catch (Exception e) {

                                        CUtil.logdS("CreateEditRecord", ":" + e.toString());
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // 失敗訊息
                                                _oProgressDialog3.dismiss();
                                                Dialog d = createOneButtonDialog(LoginView.this, getString(R.string.jobTroubleFail), null);
                                                d.show();
                                            }
                                        });

                                    }
                                }
                            });
                            t.start();


                        }
                    }, null);
                    d.show();
                }
            }
        });


        Button jobaddLicSearchButton = (Button)findViewById(R.id.jobaddLicSearchButton);
        jobaddLicSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ASCII spaces and ideographic spaces (U+3000) are removed before the
                // emptiness check, so a field holding only those counts as empty.
                if(jobaddLicEdit.getText().toString().replaceAll("[ \u3000]","").equals("")){
                    Dialog d = createOneButtonDialog(LoginView.this,getString(R.string.jobPleaseInputLic),null);
                    d.show();
                }else {
                    // Old results are cleared first, so a failed request leaves the list null and
                    // the tail shows the no-result dialog.
                    vehicleResultFullList = null;
                    vehicleResultList = null;

                    _oProgressDialog3.show();

                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Searches by the current company and license text.
                                JSONObject temp = JWorker.WebService.GetVehicleSearch(JWorker.AndroidID,
                                        jobAddCpyEdit.getText().toString(),
                                        jobaddLicEdit.getText().toString(),
                                        "",
                                        "0");


                                vehicleResultFullList = temp.getJSONArray("GetVehicleSearchResult");
                                vehicleResultList = new ArrayList<>();
                                if (vehicleResultFullList != null && vehicleResultFullList.length() > 0) {
                                    for (int i = 0; i < vehicleResultFullList.length(); i++) {
                                        try {
                                            vehicleResultList.add(vehicleResultFullList.getJSONObject(i).getString("LicenseNo"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                CUtil.logdS("VicSearch", ":" + e.toString());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        _oProgressDialog3.dismiss();
                                    }
                                });


                            }
                            // Runs after success or failure. With results it binds the license
                            // spinner and opens its dropdown; picking an entry locks company and
                            // license, fills them and the device ID from the JSON row at the same
                            // position, and swaps the search button for the clear button.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    _oProgressDialog3.dismiss();
                                    if (vehicleResultList != null && vehicleResultList.size() > 0) {
                                        Spinner jobaddLicSearchSpinner = (Spinner) findViewById(R.id.jobaddLicSearchSpinner);
                                        ArrayAdapter jobaddLicSearchSpinnerAdapter = new ArrayAdapter<String>(LoginView.this, android.R.layout.simple_dropdown_item_1line, vehicleResultList);
                                        jobaddLicSearchSpinner.setAdapter(jobaddLicSearchSpinnerAdapter);
                                        jobaddLicSearchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                try {
                                                    jobAddCpyEdit.setEnabled(false);
                                                    jobaddLicEdit.setEnabled(false);
                                                    jobAddCpyEdit.setText(vehicleResultFullList.getJSONObject(position).getString("CompanyID"));
                                                    jobaddDeviceIDLabel.setText(vehicleResultFullList.getJSONObject(position).getString("DeviceID"));
                                                    jobaddLicEdit.setText(vehicleResultFullList.getJSONObject(position).getString("LicenseNo"));
                                                    Button jobaddLicSearchButton = (Button) findViewById(R.id.jobaddLicSearchButton);
                                                    jobaddLicSearchButton.setVisibility(View.INVISIBLE);
                                                    Button jobaddLicClearButton = (Button) findViewById(R.id.jobaddLicClearButton);
                                                    jobaddLicClearButton.setVisibility(View.VISIBLE);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }

                                        });
                                        jobaddLicSearchSpinner.performClick();
                                    } else {
                                        Dialog d = createOneButtonDialog(LoginView.this, getString(R.string.jobTroubleNoResult), null);
                                        d.show();
                                    }
                                }
                            });
                        }
                    });
                    t.start();
                }

            }
        });


        // Clear unlocks company and license, empties them and the device ID, and brings back the
        // search button, so OK will again ask for a vehicle.
        Button jobaddLicClearButton = (Button)findViewById(R.id.jobaddLicClearButton);
        jobaddLicClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jobAddCpyEdit.setEnabled(true);
                jobaddLicEdit.setEnabled(true);
                jobAddCpyEdit.setText("");
                jobaddDeviceIDLabel.setText("");
                jobaddLicEdit.setText("");
                Button jobaddLicSearchButton =(Button)findViewById(R.id.jobaddLicSearchButton);
                jobaddLicSearchButton.setVisibility(View.VISIBLE);
                jobaddLicClearButton.setVisibility(View.INVISIBLE);

            }
        });

        Button jobAddCancelButton = (Button) findViewById(R.id.jobAddCancelButton);
        jobAddCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.jobAddLayout)).setVisibility(View.GONE);
            }
        });


        // A new ticket starts editable with search available; an existing one starts locked with
        // the clear button shown, so OK can proceed at once.
        if(jobIDString.equals("")){
            jobAddCpyEdit.setEnabled(true);
            jobaddLicEdit.setEnabled(true);
            jobaddLicSearchButton.setVisibility(View.VISIBLE);
            jobaddLicClearButton.setVisibility(View.INVISIBLE);
        }else{
            jobAddCpyEdit.setEnabled(false);
            jobaddLicEdit.setEnabled(false);
            jobaddLicSearchButton.setVisibility(View.INVISIBLE);
            jobaddLicClearButton.setVisibility(View.VISIBLE);
        }
        RelativeLayout jobAddLayout = (RelativeLayout)findViewById(R.id.jobAddLayout);
        jobAddLayout.setVisibility(View.VISIBLE);
    }



}
