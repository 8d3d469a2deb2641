package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for the navigation screens. It adds a one-button dialog, the daily alert
 * indicator, two polled message feeds (common and company) with a scrolling top banner and pop-up,
 * and the abstract hooks each screen must supply.
 */
public abstract class BaseNavigationBar extends CommonActivity {
    /*<+++++++++++++++++++++++++ Static Value +++++++++++++++++++++++++++++++++++++++++>*/
    /**
     * The is new alert.
     */
    public static boolean isNewAlert = false;
    /**
     * The alertDetailButton.
     */
    private Button alertDetailButton;

    @Override
    public Dialog createOneButtonDialog(Context context1, String message, View.OnClickListener positiveButtonClicked) {
        // Wrapping the context in Theme_Dialog gives the dialog that look whatever the activity
        // theme is.
        final Dialog dialog = new Dialog(new ContextThemeWrapper(context1, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no1);
        // Not cancelable by back or outside touch, so OK is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageLabel = (TextView) dialog.findViewById(R.id.lblMessageFM);
        messageLabel.setText(message);

        Button positive = (Button) dialog.findViewById(R.id.btnPositiveFM);
        positive.setText(R.string.OK);
        positive.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The caller's listener runs before dismiss. A null listener just closes the
                // dialog.
                if (positiveButtonClicked != null) positiveButtonClicked.onClick(v);
                dialog.dismiss();
            }
        });

        Button negative = (Button) dialog.findViewById(R.id.btnNegativeFM);
        // The layout has two buttons. Hiding the negative one leaves only OK.
        negative.setVisibility(View.GONE);

        return dialog;
    }


    List adapterList;
    List adapterCoList;

    /**
     * Compares char by char by UTF-16 code, then by length. The sign matches String.compareTo. For
     * example, "b" vs "a" gives 1, and "ab" vs "abc" gives 2 - 3 = -1. Null arguments throw.
     */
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

    void callAlertCount() {
        Thread call = new Thread(new Runnable() {
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // The query window is the whole current day in local time, from 00:00:00 to
                // 23:59:59 of today's formatted date.
                final String DateString = CUtil.DateFormatter.format(calendar.getTime());
                String szStartDT, szEndDT;
                szStartDT = DateString + "T00:00:00";
                szEndDT = DateString + "T23:59:59";

                try {
                    // -1 stays if the result key is missing or not an int. It differs from the
                    // default saved count of 0, so a failed read marks the alert as new.
                    int Num = -1;
                    JSONObject targetJSONObject = JWorker.WebService.AlertDataCountByUser(szStartDT, szEndDT, "0");
                    try {
                        Num = targetJSONObject.getInt("AlertDataCountByUserResult");
                    } catch (
                            JSONException je
                            ) {
                        Log.d("Alert_error", je.toString());
                    }
                    final int finalNum = Num;
                    BaseNavigationBar.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // With no saved date, the default is today's date, so only the count
                            // decides on first use.
                            String date = SharePrefAgent.GetString(BaseNavigationBar.this, "alertDate", DateString);
                            Integer alertNum = SharePrefAgent.GetInt(BaseNavigationBar.this, "alertNum", 0);
                            if ((date.equals(DateString)) && (alertNum == finalNum)) {
                                isNewAlert = false;
                            } else {
                                isNewAlert = true;
                            }
                            Button alertDetailButton = (Button) findViewById(R.id.alertDetailButton);
                            if (isNewAlert) {
                                alertDetailButton.setBackgroundResource(R.drawable.btnalertdetail1);
                            } else {
                                alertDetailButton.setBackgroundResource(R.drawable.btnalertdetail1);
                            }
                        }
                    });

                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }
        });
        // The count is fetched only when the user has alert settings. Otherwise the thread is
        // created but never started.
        if (JWorker.mUserCfg.hasAlertCfg) {
            call.start();
        }
    }

    private MediaPlayer mediaPlayer_m;
    private Date commonMsgDate;
    private Date companyMsgDate;

    public void initialNews() {
        // Wires the message-list panel: two tab buttons switch between the common and company
        // lists, the close button hides the panel, and the top banner opens it.
        final RelativeLayout MesListLayout = (RelativeLayout) findViewById(R.id.MesListLayout);
        final LinearLayout selectComMesLayout = (LinearLayout) findViewById(R.id.selectComMesLayout);
        selectComMesLayout.setVisibility(View.VISIBLE);
        final ListView messageListView = (ListView) findViewById(R.id.messageListView);
        final ListView messageCoListView = (ListView) findViewById(R.id.messageCoListView);
        final ImageButton selectCommonListButton = (ImageButton) findViewById(R.id.selectCommonListButton);
        selectCommonListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab tints the panel background differently so the shown list can be told
                // apart.
                MesListLayout.setBackgroundColor(getResources().getColor(R.color.grey1));
                messageListView.setVisibility(View.VISIBLE);
                messageCoListView.setVisibility(View.INVISIBLE);
            }
        });
        final ImageButton selectCompanyListButton = (ImageButton) findViewById(R.id.selectCompanyListButton);
        selectCompanyListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MesListLayout.setBackgroundColor(getResources().getColor(R.color.grey2));
                messageListView.setVisibility(View.INVISIBLE);
                messageCoListView.setVisibility(View.VISIBLE);
            }
        });
        Button messageListCloseButton = (Button) findViewById(R.id.messageListCloseButton);
        messageListCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout messageDialogView = (RelativeLayout) findViewById(R.id.messageDialogView);
                messageDialogView.setVisibility(View.GONE);
            }
        });
        Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
        messageTopDetailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adapters are rebuilt from the current lists on each press. A feed whose list is
                // empty keeps whatever adapter it had before.
                if (adapterList.size() > 0) {
                    ListView messageListView = (ListView) findViewById(R.id.messageListView);
                    SimpleAdapter s = new SimpleAdapter(BaseNavigationBar.this, adapterList, R.layout.listitem_message,
                            new String[]{"date", "content"},
                            new int[]{R.id.msgItemDateLabel, R.id.msgItemContentLabel});
                    messageListView.setAdapter(s);

                }

                if (adapterCoList.size() > 0) {
                    ListView messageCoListView = (ListView) findViewById(R.id.messageCoListView);
                    SimpleAdapter sCo = new SimpleAdapter(BaseNavigationBar.this, adapterCoList,
                            R.layout.listitem_message, new String[]{"date", "content"},
                            new int[]{R.id.msgItemDateLabel, R.id.msgItemContentLabel});
                    messageCoListView.setAdapter(sCo);
                }
                RelativeLayout messageDialogView = (RelativeLayout) findViewById(R.id.messageDialogView);
                messageDialogView.setVisibility(View.VISIBLE);

            }

        });
    }

    /**
     * Title注意滾動常用消息.
     */
    public void getNews() {
        // The Handler binds to the calling thread's looper. Each tick runs the web call on a new
        // thread, so that looper is never held up by the request, and results come back through
        // runOnUiThread.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                Thread call = new Thread(new Runnable() {
                    public void run() {
                        try {
                            int messageID;
                            JSONObject temp = JWorker.WebService.GetCompanyMessage("", "0");
                            if (temp != null) {
                                JSONArray tempArray = temp.getJSONArray("GetCompanyMessageResult");
                                int tempArraySize = tempArray.length();
                                // A fresh list each poll. The click listener in initialNews reads
                                // whichever list is current when it is pressed.
                                adapterList = new ArrayList();
                                if (tempArraySize > 0) {
                                    boolean isShowNews = false;
                                    int NewsMessageID = 0;
                                    boolean isSound = false;
                                    int skipCount = 0;
                                    String messageContent01 = null;
                                    String messageContent02 = null;
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    // The first item's ActiveDT must match
                                    // "yyyy-MM-dd'T'HH:mm:ss". Otherwise the parse throws, the
                                    // outer catch logs it, and adapterList stays the empty list
                                    // just created.
                                    commonMsgDate = dateFormat.parse(tempArray.getJSONObject(0).getString("ActiveDT"));
                                    for (int i = 0; i < tempArraySize; i++) {
                                        JSONObject tempelement = tempArray.getJSONObject(i);
                                        HashMap tempMap = new HashMap();
                                        // The first 10 characters are the yyyy-MM-dd part. A
                                        // shorter ActiveDT throws, and the outer catch ends this
                                        // poll.
                                        tempMap.put("date", tempelement.getString("ActiveDT").substring(0, 10).replace("T", " "));
                                        tempMap.put("content", tempelement.getString("Content"));
                                        adapterList.add(tempMap);
                                        messageID = SharePrefAgent.GetInt(getApplicationContext(), "MessageID", 0);
                                        Log.d("GetMessage", "Common:" + messageID + ":" + tempelement.getInt("MsgID") + ":" + tempelement.getString("Content"));
                                        // Only a message whose MsgID is above the last shown ID,
                                        // and whose Style is "1" or "2", pops up. Style "2" also
                                        // plays a sound. The break stops at the first match, so at
                                        // most one pop-up appears per poll, and adapterList then
                                        // holds only the items up to and including that one.
                                        if ((messageID < tempelement.getInt("MsgID")) && (skipCount == 0) && ((tempelement.getString("Style").equals("1")) || (tempelement.getString("Style").equals("2")))) {
                                            isShowNews = true;
                                            NewsMessageID = tempelement.getInt("MsgID");
                                            messageContent01 = tempelement.getString("ActiveDT").substring(0, 10).replace("T", " ");
                                            messageContent02 = tempelement.getString("Content");
                                            if (tempelement.getString("Style").equals("2")) {
                                                isSound = true;
                                            }
                                            break;
                                        }
                                    }

                                    if (isShowNews) {
                                        final boolean finalIsSound = isSound;
                                        final int finalMessageID = NewsMessageID;
                                        final String finalMessageContent01 = messageContent01;
                                        final String finalMessageContent02 = messageContent02;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (finalIsSound) {
                                                    if (mediaPlayer_m != null) {
                                                        // Stops any sound still playing, so two notification
                                                        // sounds never overlap.
                                                        mediaPlayer_m.stop();
                                                    }
                                                    mediaPlayer_m = MediaPlayer.create(getApplicationContext(), R.raw.msgnotify);
                                                    mediaPlayer_m.start();
                                                }
                                                showNews(finalMessageContent01, finalMessageContent02);
                                                // Saving the shown MsgID stops the same message from
                                                // popping up again, because the test needs a
                                                // strictly larger ID.
                                                SharePrefAgent.SaveInt(getApplicationContext(), "MessageID", finalMessageID);
                                            }
                                        });
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Index 0 always exists here: tempArraySize > 0, and
                                            // the first loop pass adds its map before any break.
                                            HashMap tempShowMap = (HashMap) adapterList.get(0);
                                            String showString = tempShowMap.get("date").toString() + " " + tempShowMap.get("content").toString();
                                            final Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                            messageTopDetailButton.clearFocus();
                                            // The banner shows whichever feed's first item has the
                                            // later ActiveDT. If the two times are equal, neither
                                            // feed overwrites it. If either date is still null,
                                            // the feed whose result lands last sets the text.
                                            if (companyMsgDate != null && commonMsgDate != null) {
                                                if (commonMsgDate.getTime() > companyMsgDate.getTime()) {
                                                    messageTopDetailButton.setText(showString);
                                                    messageTopDetailButton.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                messageTopDetailButton.setText(showString);
                                                messageTopDetailButton.setVisibility(View.VISIBLE);
                                            }
                                            messageTopDetailButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                            // Selecting the button lets the marquee ellipsize
                                            // scroll. Without it the text only shows as truncated.
                                            messageTopDetailButton.setSelected(true);

                                        }
                                    });
                                } else {
                                    // The banner is hidden only when neither feed has items.
                                    if (adapterList.size() == 0 && adapterCoList.size() == 0) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                                messageTopDetailButton.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                            } else {
                                if (adapterList.size() == 0 && adapterCoList.size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                            messageTopDetailButton.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                call.start();
                // Re-posts this runnable, so polling repeats every 120 s (1000 * 120 = 120000 ms)
                // for as long as the looper runs. The first run happens 1000 ms after getNews is
                // called.
                h.postDelayed(this, 1000 * 120);
            }
        }, 1000);
    }

    /**
     * Title注意滾動公司消息.
     */
    public void getNews_Company() {
        // Same polling scheme as getNews, for the company feed. The first run comes 1000 ms after
        // the call, then it repeats every 120000 ms on this Handler's looper.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                Thread call = new Thread(new Runnable() {
                    public void run() {
                        try {
                            int messageID;
                            // The company feed sends the session ID and "1", while the common feed
                            // sends an empty string and "0". The results fill adapterCoList and
                            // companyMsgDate instead.
                            JSONObject temp = JWorker.WebService.GetCompanyMessage(JWorker.WebService.SessionID, "1");
                            if (temp != null) {
                                JSONArray tempArray = temp.getJSONArray("GetCompanyMessageResult");
                                int tempArraySize = tempArray.length();
                                adapterCoList = new ArrayList();
                                if (tempArraySize > 0) {
                                    boolean isShowNews = false;
                                    int NewsMessageID = 0;
                                    boolean isSound = false;
                                    int skipCount = 0;
                                    String messageContent01 = null;
                                    String messageContent02 = null;
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    companyMsgDate = dateFormat.parse(tempArray.getJSONObject(0).getString("ActiveDT"));
                                    for (int i = 0; i < tempArraySize; i++) {
                                        JSONObject tempelement = tempArray.getJSONObject(i);
                                        HashMap tempMap = new HashMap();
                                        tempMap.put("date", tempelement.getString("ActiveDT").substring(0, 10).replace("T", " "));
                                        tempMap.put("content", tempelement.getString("Content"));
                                        adapterCoList.add(tempMap);
                                        messageID = SharePrefAgent.GetInt(getApplicationContext(), "MessageID", 0);
                                        Log.d("GetMessage", "Company:" + messageID + ":" + tempelement.getInt("MsgID") + ":" + tempelement.getString("Content"));
                                        // Same pop-up rule as the common feed, and it reads and
                                        // writes the same "MessageID" preference. Showing a
                                        // message from either feed raises the stored ID for both,
                                        // so a later message with a lower MsgID in the other feed
                                        // never pops up.
                                        if ((messageID < tempelement.getInt("MsgID")) && (skipCount == 0) && ((tempelement.getString("Style").equals("1")) || (tempelement.getString("Style").equals("2")))) {
                                            isShowNews = true;
                                            Log.d("GetMessage", "Company:" + isShowNews + ":" + NewsMessageID + ":" + messageContent02);
                                            NewsMessageID = tempelement.getInt("MsgID");
                                            messageContent01 = tempelement.getString("ActiveDT").substring(0, 10).replace("T", " ");
                                            messageContent02 = tempelement.getString("Content");
                                            if (tempelement.getString("Style").equals("2")) {
                                                isSound = true;
                                            }
                                            break;
                                        }
                                    }

                                    if (isShowNews) {
                                        final boolean finalIsSound = isSound;
                                        final int finalMessageID = NewsMessageID;
                                        final String finalMessageContent01 = messageContent01;
                                        final String finalMessageContent02 = messageContent02;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (finalIsSound) {
                                                    if (mediaPlayer_m != null) {
                                                        mediaPlayer_m.stop();
                                                    }
                                                    mediaPlayer_m = MediaPlayer.create(getApplicationContext(), R.raw.msgnotify);
                                                    mediaPlayer_m.start();
                                                }
                                                showNews(finalMessageContent01, finalMessageContent02);
                                                SharePrefAgent.SaveInt(getApplicationContext(), "MessageID", finalMessageID);
                                            }
                                        });
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            HashMap tempShowMap = (HashMap) adapterCoList.get(0);
                                            String showString = tempShowMap.get("date").toString() + " " + tempShowMap.get("content").toString();
                                            final Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                            messageTopDetailButton.clearFocus();
                                            if (companyMsgDate != null && commonMsgDate != null) {
                                                // Mirror of the common feed's test: the banner takes
                                                // this feed's newest item only if it is strictly
                                                // later. It also takes it when either date is still
                                                // unknown.
                                                if (companyMsgDate.getTime() > commonMsgDate.getTime()) {
                                                    messageTopDetailButton.setText(showString);
                                                    messageTopDetailButton.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                messageTopDetailButton.setText(showString);
                                                messageTopDetailButton.setVisibility(View.VISIBLE);
                                            }
                                            messageTopDetailButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                            messageTopDetailButton.setSelected(true);

                                        }
                                    });
                                } else {
                                    if (adapterList.size() == 0 && adapterCoList.size() == 0) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                                messageTopDetailButton.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                            } else {
                                if (adapterList.size() == 0 && adapterCoList.size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                            messageTopDetailButton.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                call.start();
                h.postDelayed(this, 1000 * 120);
            }
        }, 1000);
    }

    /**
     * Show news.
     *
     * @param Content01 the content01
     * @param Content02 the content02
     */
    public void showNews(String Content01, String Content02) {
        // Shows the pop-up overlay that is part of the layout, rather than a Dialog, with the date
        // line and content.
        final RelativeLayout LoginMessageLayout = (RelativeLayout) findViewById(R.id.VehicleListMessageLayout);
        LoginMessageLayout.setVisibility(View.VISIBLE);
        // The empty listener makes the overlay consume taps, so they don't reach views underneath
        // while it is shown.
        LoginMessageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        TextView lblMessageFM01 = (TextView) findViewById(R.id.lblNewsMessageFM01);
        lblMessageFM01.setText(Content01);
        TextView lblMessageFM02 = (TextView) findViewById(R.id.lblNewsMessageFM02);
        lblMessageFM02.setText(Content02);

        Button negative = (Button) findViewById(R.id.btnMsgNegativeFM);
        negative.setVisibility(View.GONE);

        Button positive = (Button) findViewById(R.id.btnMsgPositiveFM);
        positive.setText(R.string.OK);
        positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginMessageLayout.setVisibility(View.GONE);
            }
        });
    }

    protected abstract void BindFromFilter();

    protected abstract void BindFromGroup();

    public abstract void ClickSearch(RadioButton radioButton, EditText editText, Dialog dialog);

    public abstract void OnConfigurationUpdated(int config);

    public abstract void OnRefreshButtonClicked();

    protected abstract boolean RequestWebService() throws Exception;

    public abstract ActivityName getActivityName();

    public abstract DataStruct.PageDefinition getPage();

    protected abstract void onProgressExcp(int doProcess);

    protected abstract void onProgressFail(int doProcess);

    protected abstract void onProgressSucc(int doProcess);

    protected abstract void onSectionUpdate();

    protected abstract void setHeader();

    protected abstract void setSubHeader();

    /**
     * Handles messages sent from the service.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Service codes: 3 starts GeneralService; 8001 and 8002 pass arg1 to the base and
            // login success hooks. Any other code goes to the default Handler.
            switch (msg.what) {
                case 3:
                    startService(new Intent(BaseNavigationBar.this, GeneralService.class));
                    break;

                case 8001:
                    onBaseProcessSucc(msg.arg1);
                    break;

                case 8002:
                    onLoginProcessSucc(msg.arg1);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Identifies each screen. Subclasses return theirs from getActivityName.
     */
    public enum ActivityName {
        /**
         * The RealTimeList.
         */
        RealTimeList,
        /**
         * The RealTimeTracking.
         */
        RealTimeTracking,
        /**
         * The RouteSearch.
         */
        RouteSearch,
        /**
         * The EventEnquiry.
         */
        EventEnquiry,
        /**
         * The AlertEnquiry.
         */
        AlertEnquiry,
        /**
         * The MileageAdjust.
         */
        MileageAdjust,
        /**
         * The DailyStatus.
         */
        DailyStatus,
        /**
         * The RemoteList.
         */
        RemoteList,
        /**
         * The DvrSearch.
         */
        DvrSearch,
        /**
         * The DvrStatus.
         */
        DvrStatus,
        /**
         * The AlertDetail.
         */
        AlertDetail,
        /**
         * The AlertTempSetting.
         */
        AlertTempSetting
    }
}
