/*
 * Finds recordings on vehicle DVRs. It loads the online devices, takes a device, channel, date,
 * start time and duration, lists the matching files, plays a chosen span of one file and downloads
 * files. onCreate sets up NetClient and starts GetOnlineDevice, whose success fills the device
 * spinner and opens the search panel. Confirming the panel sets the end time and calls
 * startSearch. That opens a NetClient search, which SearchRunnable polls on a worker thread, and
 * when downloads are enabled it fetches download URLs over HTTP in parallel. The picker fragments
 * and the activity share the static date, time and channel fields.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.babelstar.gviewer.NetClient;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.PlaybackCustom;
import hk.com.valvator.gpshongkong.Component.RecordFile;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.ListAdapter.RecordListAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.SpinnerCustomAdapter;
import hk.com.valvator.gpshongkong.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.babelstar.common.play.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseNavigationBar. _oProgressDialog is read and written here without being declared
 * here, so it comes from that base. Most base hooks are overridden further down with empty bodies.
 */
public class DvrSearchActivity extends BaseNavigationBar {
    /**
     * Device id sent to NetClient and to the HTTP queries. It stays "0" until a device spinner
     * selection maps a vid through JWorker.DVR_vehicleList.
     */
    private String mDevIdno = "0";
    private ListView mLstRecord;
    private Handler mHandler = new Handler();
    /**
     * Rows of the current search. SearchRunnable appends to this list on its worker thread, and
     * the adapter receives it only when the search reports it is finished. Positions here are the
     * positions the row callbacks and DownloadString use.
     */
    private List<RecordFile> mFileList = new ArrayList<RecordFile>();
    /**
     * Handle returned by NetClient.SFOpenSrchFile and passed to every SF call. 0 means no search
     * is open, and startSearch opens a new one only in that state.
     */
    private long mSearchHandle = 0;
    private RecordListAdapter mSearchAdapter;
    private ImageButton btnDvrList;
    private ImageButton btnDvrFurther;
    private ImageButton btnDvrDown;
    private Button mBtnStart;
    private Button mBtnStop;
    private Button mBtnStart2;
    private Button mBtnStop2;
    private Button mBtnSound;
    private Button mBtnStartSearch;
    private TextView mTvStatus;
    /**
     * One Runnable instance, run by a new Thread for each search. It reads mSearchHandle and
     * isStopSearch when it runs, not when it is created.
     */
    private SearchRunnable mSearchRunnable = new SearchRunnable();
    private Handler SearchHandler = new Handler();
    /**
     * Timeout for a search. startSearch posts cancelSearchRunnable here 20 seconds ahead, and when
     * it fires, cancelSearch2 sets isStopSearch so the poll loop ends with the timeout message.
     */
    private Handler cancelSearchHandler = new Handler();
    private Runnable cancelSearchRunnable = null;

    private VideoView mVideoView;
    private Boolean isInSearch = false;
    /**
     * mIsPlaying and isPlaying are set and cleared together in StartPlayback and StopPlayback. The
     * play button tests isPlaying; the sound button tests mIsPlaying.
     */
    private boolean mIsPlaying = false;
    private Boolean isPlaying = false;
    /**
     * The fields from address to recordfile hold the row last chosen through RecordFileItemClick.
     * StartPlayback reads file, nLength and nChannel from them, so a row must be chosen before
     * playback can start.
     */
    String address = "";
    byte file[];
    RecordFile recordfile = null;
    int nChannel;
    int nLength;
    /**
     * start and end are the playback bounds in milliseconds from the file's begin time. startS and
     * endS are the same bounds in seconds of the day while the range dialog edits them.
     */
    int start = 0;
    int end = 0;
    int startS = 0;
    int endS = 0;
    private PlaybackCustom mPlayback;
    private RelativeLayout mDvrSearchLayout;
    private Button mDvrSearchDateButton;
    private Button mDvrSearchStartTimeButton;
    private Button mDvrSearchEndTimeButton;
    private Button mDvrSearchConfirmButton;
    private Button mDvrSearchCancelButton;
    private Spinner mDvrSearchChannelSpinner;
    private Spinner mDvrSearchDeviceSpinner;
    private SpinnerCustomAdapter mDvrSearchDeviceSpinnerAdapter;
    private AdapterView.OnItemSelectedListener mDvrSearchDeviceSpinnerOnItemSelected;
    /**
     * Static so the static picker fragments can read and set them. -1 in startYear or startHour
     * means no value yet, and startMonth is 0-based as Calendar gives it.
     */
    private static int startYear = -1;
    private static int startMonth = 0;
    private static int startDay = 0;
    private static int startHour = -1;
    private static int startMinute = 0;
    private static int endHour = -1;
    private static int endMinute = 0;
    /**
     * Channel to search: -1 means all channels, otherwise the 0-based channel index. It is set
     * from the channel spinner position minus one.
     */
    private static int searchChannel = -1;
    private TextView DvrViewLoading;
    private TextView dvrReSearchLabel;
    private TextView mDvrSearchTitleText;
    private RelativeLayout mDvrLineLayout;
    private TextView mDvrSearchDeviceText;
    private TextView dvrLicLabel;
    /**
     * True after btnDvrList and false after btnDvrFurther. When false, GetOnlineDevice reselects
     * the device and channel stored in selectedpostion and selectedChpostion.
     */
    private boolean isNewSearch = true;
    private int selectedpostion = 0;
    private int selectedChpostion = 0;
    protected ProgressDialog _oProgressDialog2 = null;
    /**
     * Download URLs from the getVideoFileInfo query, read by list position. A row offers a
     * download only if its position is below this list's size. startSearch and the query thread
     * replace the whole list rather than clearing it.
     */
    protected ArrayList<String> DownloadString = new ArrayList<String>();
    /**
     * Position of the row last started from the range dialog; the btnDvrDown handler downloads
     * that row.
     */
    protected int ClickedPosition = -1;

    /**
     * These three fields serve DownVideoTask only. DownVideoWithNotification keeps its own local
     * manager, builder and id.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private int notificatoinId = 0;
    /**
     * Counts failed parses of the download URL response over the activity's whole life. The query
     * thread restarts itself only while this is below 10.
     */
    private int retryGetDVRURL = 0;

    /**
     * vid of the device chosen when the search was confirmed. It appears in the labels, the
     * download file names and the download folder path.
     */
    private String selectedLic="";

    /**
     * Parallel arrays indexed by the duration spinner position. Position 2, for example, shows two
     * hours and adds 7200 seconds to the start.
     */
    private String[] EndTimeDurationString = null;
    private Integer[] EndTimeDurationValue = null;
    private Spinner dvrSearchEndTimeSpinner;
    Thread searchThread = null;
    private Boolean isStopSearch = false;
    /**
     * Output of ListParser.parseEnquiryList, rebuilt on each GetOnlineDevice run.
     */
    private List<Map<String, ?>> lsData = null;
    /**
     * Maps license number to ACC flag text. GetOnlineDevice keeps only those online devices whose
     * vid has an entry here.
     */
    private HashMap<String, String> DvrStatusAccList = new HashMap<String, String>();


    /**
     * Wires every view and listener, points NetClient at the DVR server and starts the
     * online-device fetch. The search panel becomes visible only after that fetch succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr);
        EndTimeDurationString = new String[]{"30" + getString(R.string.mins), "1" + getString(R.string.hour), "2" + getString(R.string.hour), "3" + getString(R.string.hour), "4" + getString(R.string.hour), "5" + getString(R.string.hour)};
        // Must keep the same length and order as EndTimeDurationString, because one spinner
        // position indexes both arrays.
        EndTimeDurationValue = new Integer[]{1800, 3600 * 1, 3600 * 2, 3600 * 3, 3600 * 4, 3600 * 5};

        // Timeout action for startSearch. It is created here before any search can start, so the
        // null checks in startSearch and cancelSearch2 always find it set.
        cancelSearchRunnable = new Runnable() {
            public void run() {

                cancelSearch2();
            }

        };

        ((ImageButton) findViewById(R.id.btnVehicleSearch)).setVisibility(View.INVISIBLE);

        // Keeps the text after the first slash of the configured address. With no slash, indexOf
        // gives -1, so substring(0) keeps the whole string. The same derivation recurs wherever
        // the server host is needed.
        String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
        String DvrPort = JWorker.mUserCfg.DvrPort;

        if (!DvrPort.equals("")) {
            Integer.parseInt(DvrPort);
        }

        // Initialize is called before SetDirSvr, and onDestroy calls UnInitialize after closing
        // any open search. DvrIp fills both of the first two arguments with the fixed port 6605;
        // DvrPort takes no part here.
        NetClient.Initialize();
        NetClient.SetDirSvr(DvrIp, DvrIp, 6605, 0);

        dvrLicLabel = (TextView) findViewById(R.id.dvrLicLabel);

        mLstRecord = (ListView) findViewById(R.id.lv_record);

        // Tapping a row opens DvrPlayBackMainActivity with the row's raw file info, its length and
        // its 0-based channel. The adapter's own play and download callbacks are separate.
        mLstRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.putExtra("DevIDNO", mDevIdno);
                intent.putExtra("File", mFileList.get(arg2).getOrginalFile());
                intent.putExtra("Length", mFileList.get(arg2).getOrginalLen());
                intent.putExtra("Channel", mFileList.get(arg2).getChn());

                intent.setClass(DvrSearchActivity.this, DvrPlayBackMainActivity.class);
                startActivityForResult(intent, 0);
            }
        });


        // The adapter receives two callbacks: RecordFileItemClick opens the time-range dialog, and
        // RecordFileItemClickDown offers a download for that row.
        mSearchAdapter = new RecordListAdapter(this, new RecordFileItemClick(), new RecordFileItemClickDown());
        mLstRecord.setAdapter(mSearchAdapter);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnStop = (Button) findViewById(R.id.btnStop);
        mBtnStartSearch = (Button) findViewById(R.id.btnStartSearch);
        mTvStatus = (TextView) findViewById(R.id.tvStatus);
        // One listener serves these buttons and the list buttons below; it tells them apart by
        // comparing the clicked view.
        PlayClickListener playClickListen = new PlayClickListener();
        mBtnStart.setOnClickListener(playClickListen);
        mBtnStop.setOnClickListener(playClickListen);
        mBtnStartSearch.setOnClickListener(playClickListen);


        btnDvrList = (ImageButton) findViewById(R.id.btnDvrList);
        btnDvrList.setOnClickListener(playClickListen);
        btnDvrFurther = (ImageButton) findViewById(R.id.btnDvrFurther);
        btnDvrFurther.setOnClickListener(playClickListen);
        // Stays disabled until a search is confirmed, because refining reuses the device chosen
        // for that search.
        btnDvrFurther.setEnabled(false);

        btnDvrDown = (ImageButton) findViewById(R.id.btnDvrDown);
        // Downloads the row last played from the range dialog. The guard skips the tap when the
        // URL list is not longer than that position, for example before the query has filled it or
        // when downloads are off.
        btnDvrDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickedPosition < DownloadString.size()) {

                    final int f_position = ClickedPosition;
                    // Converts seconds of the day to HH:MM and drops the seconds. For example,
                    // 3725 gives 3725 / 3600 = 1 and (3725 % 3600) / 60 = 2, so "01:02".
                    String StartTime =
                            String.format("%02d", mFileList.get(f_position).getBeginTime() / 3600)
                                    + ":" +
                                    String.format("%02d", (mFileList.get(f_position).getBeginTime() % 3600) / 60);
                    String EndTime =
                            String.format("%02d", mFileList.get(f_position).getEndTime() / 3600)
                                    + ":" +
                                    String.format("%02d", (mFileList.get(f_position).getEndTime() % 3600) / 60);
                    // Saved file name with colons removed. Channel 0, begin 3600 and end 7200 give
                    // CH1_, the first ten characters of the file time, _0100_0200_ and the vid.
                    // Channels are shown 1-based.
                    final String fileName =
                            ("CH" + (mFileList.get(f_position).getChn() + 1)
                                    + "_" + mFileList.get(f_position).getFileTime().substring(0, 10) + "_"
                                    + StartTime
                                    + "_" + EndTime + "_" + selectedLic).replace(":", "");
                    // The same parts laid out for the confirmation dialog, with the vid on a line
                    // of its own.
                    String fileName2 = ("CH" + (mFileList.get(f_position).getChn() + 1)
                            + " " + mFileList.get(f_position).getFileTime().substring(0, 10) + " "
                            + StartTime
                            + "-" + EndTime + "\n" + selectedLic).replace(":", "");
                    createYesNoDialog(DvrSearchActivity.this, getString(R.string.downloadfile) + "\n" + fileName2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            createOneButtonDialog(DvrSearchActivity.this, getString(R.string.downlaodmessage), null).show();
                            // Runs on a plain thread. The URL is taken from DownloadString at the
                            // same position as the row.
                            new Thread(DownVideoWithNotification(fileName + ".avi", selectedLic, DownloadString.get(f_position))).start();
                        }
                    }).show();

                }

            }
        });


        // The video view is handed to PlaybackCustom, which StartPlayback and StopPlayback drive.
        mVideoView = (VideoView) findViewById(R.id.imageView1);
        mBtnStart2 = (Button) findViewById(R.id.btnStart2);
        mBtnStop2 = (Button) findViewById(R.id.btnStop2);
        PlayBackClickListener PlayBackClickListen = new PlayBackClickListener();
        mBtnStart2.setOnClickListener(PlayBackClickListen);
        mBtnStop2.setOnClickListener(PlayBackClickListen);
        mBtnSound = (Button) findViewById(R.id.btnSound);
        mBtnSound.setOnClickListener(PlayBackClickListen);
        mPlayback = new PlaybackCustom(this);
        mPlayback.setVideoView(mVideoView);

        mDvrSearchLayout = (RelativeLayout) findViewById(R.id.dvrSearchLayout);
        mDvrSearchChannelSpinner = (Spinner) findViewById(R.id.dvrSearchChannelSpinner);
        mDvrSearchDeviceSpinner = (Spinner) findViewById(R.id.dvrSearchDeviceSpinner);
        mDvrSearchTitleText = (TextView) findViewById(R.id.dvrSearchTitleText);
        mDvrLineLayout = (RelativeLayout) findViewById(R.id.dvrLineLayout);
        mDvrSearchDeviceText = (TextView) findViewById(R.id.dvrSearchDeviceText);

        // Starts with whatever JWorker.DVR_OnlineVehicle holds now. GetOnlineDevice later installs
        // a new adapter and listener over the refreshed list.
        mDvrSearchDeviceSpinnerAdapter = new SpinnerCustomAdapter(this, JWorker.DVR_OnlineVehicle);
        mDvrSearchDeviceSpinner.setAdapter(mDvrSearchDeviceSpinnerAdapter);

        mDvrSearchDeviceSpinnerOnItemSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen row's vid to a device id, then looks up that device's channel
                // names in JWorker.DVR under the same id.
                mDevIdno = JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid"));
                int JSONLenght = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid"))).length;
                // Channel entries with "All" first, so spinner position p means channel p - 1. A
                // device with four channels gives five entries, and picking the third entry sets
                // searchChannel to 1.
                String[] DVRCH = new String[JSONLenght + 1];
                DVRCH[0] = getString(R.string.All);
                if (JSONLenght >= 1) {
                    for (int i = 1; i <= JSONLenght; i++) {
                        DVRCH[i] = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid")))[i - 1];
                    }
                }
                ArrayAdapter<String> mDvrSearchChannelSpinnerAdapter = new ArrayAdapter<String>(DvrSearchActivity.this, R.layout.spinner2, DVRCH);
                mDvrSearchChannelSpinnerAdapter.setDropDownViewResource(R.layout.spinner3);
                mDvrSearchChannelSpinner.setAdapter(mDvrSearchChannelSpinnerAdapter);
                mDvrSearchChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0, "All", gives -1, which SearchRunnable's row filter treats as
                        // every channel.
                        searchChannel = i - 1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        mDvrSearchDeviceSpinner.setOnItemSelectedListener(mDvrSearchDeviceSpinnerOnItemSelected);


        mDvrSearchDateButton = (Button) findViewById(R.id.dvrSearchDateButton);
        mDvrSearchStartTimeButton = (Button) findViewById(R.id.dvrSearchStartTimeButton);
        mDvrSearchEndTimeButton = (Button) findViewById(R.id.dvrSearchEndTimeButton);
        mDvrSearchConfirmButton = (Button) findViewById(R.id.dvrSearchConfirmButton);
        mDvrSearchCancelButton = (Button) findViewById(R.id.dvrSearchCancelButton);
        SearchClickListener SearchClickListen = new SearchClickListener();
        mDvrSearchDateButton.setOnClickListener(SearchClickListen);
        mDvrSearchStartTimeButton.setOnClickListener(SearchClickListen);
        mDvrSearchEndTimeButton.setOnClickListener(SearchClickListen);
        mDvrSearchConfirmButton.setOnClickListener(SearchClickListen);
        mDvrSearchCancelButton.setOnClickListener(SearchClickListen);

        // Cancel stays disabled until a first search has been confirmed.
        mDvrSearchCancelButton.setEnabled(false);

        // Puts today's date and a 06:00 to 07:00 window into the shared static fields and onto the
        // buttons before any picker opens.
        setDefaultDtTm();

        DvrViewLoading = (TextView) findViewById(R.id.DvrViewLoading);
        // Shown only once playback has been started.
        DvrViewLoading.setVisibility(View.GONE);

        dvrReSearchLabel = (TextView) findViewById(R.id.dvrReSearchLabel);

        // Its selected position indexes EndTimeDurationValue whenever the end of the search window
        // is computed.
        dvrSearchEndTimeSpinner = (Spinner) findViewById(R.id.dvrSearchEndTimeSpinner);
        SpinnerAdapter endtimeAdapter = new ArrayAdapter<String>(this, R.layout.spinner2, EndTimeDurationString);
        dvrSearchEndTimeSpinner.setAdapter(endtimeAdapter);

        //Get Online
        Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID, 10));
        // Loads the online devices with 10 retries; the search panel opens when this succeeds.
        GetOnlineDeviceThread.start();


    }


    /**
     * Inflates the main menu; returning true lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * stopSearch and StopPlayback come before NetClient.UnInitialize, because closing a search
     * still calls NetClient with the open handle.
     */
    @Override
    protected void onDestroy() {
        stopSearch();
        StopPlayback();
        NetClient.UnInitialize();
        Log.d("DVRSearch", "DVRSearch:Destroy");
        super.onDestroy();
    }


    /**
     * Shows the shared loading dialog, building it on first use and reusing it afterwards. It
     * touches views directly, so callers must be on the UI thread, as the click handlers and
     * startSearch are.
     */
    protected void showSearching() {
        if (_oProgressDialog == null) {
            SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
            ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
            _oProgressDialog = new ProgressDialog(DvrSearchActivity.this);
            _oProgressDialog.setTitle("");
            _oProgressDialog.setMessage(ssmsg);
            _oProgressDialog.setCancelable(false);
            _oProgressDialog.show();
        } else {
            _oProgressDialog.show();
        }
        mTvStatus.setText("Searching");
    }

    /**
     * Posts the dismissal to the UI thread, so worker threads such as SearchRunnable and
     * GetOnlineDevice can call it.
     */
    protected void dismissSearch() {
        runOnUiThread(new Runnable() {
            public void run() {
                if ((_oProgressDialog != null) && (_oProgressDialog.isShowing())) {
                    _oProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Hides the dialog and clears the status on the UI thread, while stopSearch runs at once on
     * the calling thread. SearchRunnable uses this when a search finishes or fails.
     */
    protected void cancelSearch() {
        runOnUiThread(new Runnable() {
            public void run() {
                if ((_oProgressDialog != null) && (_oProgressDialog.isShowing())) {
                    _oProgressDialog.dismiss();
                }
                mTvStatus.setText("");
            }
        });
        stopSearch();
    }

    /**
     * Timeout path. Setting isStopSearch makes the poll loop exit and show the timeout message,
     * stopSearch closes the handle, and a still-pending timeout post is removed.
     */
    protected void cancelSearch2() {
        isStopSearch = true;
        stopSearch();
        if (cancelSearchRunnable != null) {
            cancelSearchHandler.removeCallbacks(cancelSearchRunnable);
        }

    }

    /**
     * Opens a NetClient search when none is open, starts SearchRunnable to collect the rows and
     * arms the 20 second timeout. When downloads are enabled it also fetches the URLs on a second
     * thread. If a search is already open, only the URL query runs.
     */
    protected void startSearch() {
        // Cleared first so a new SearchRunnable does not exit on a stop flag left over from an
        // earlier timeout.
        isStopSearch = false;
        if (0 == mSearchHandle) {
            // An empty list is in place before the query thread fills it, so until then no row
            // offers a download.
            DownloadString = new ArrayList<String>();

            if (cancelSearchRunnable != null) {
                cancelSearchHandler.postDelayed(cancelSearchRunnable, 20000);
            }


            showSearching();
            Calendar.getInstance();
            mSearchHandle = NetClient.SFOpenSrchFile(mDevIdno, 1, 2);
            // Cleared before the thread starts, since SearchRunnable only appends to it.
            mFileList.clear();
            // Search end in seconds of the day. A 06:00 start with one hour gives 21600 + 3600 +
            // 59 = 25259, which is 07:00:59. A 23:00 start with two hours gives 90059, which is
            // clamped to 86399, the last second of the day.
            Integer endSecond = startHour * 3600 + startMinute * 60 + EndTimeDurationValue[dvrSearchEndTimeSpinner.getSelectedItemPosition()] + 59;
            if (endSecond > 86399)
                endSecond = 86399;
            // Calendar months are 0-based, hence startMonth + 1. The channel is searchChannel,
            // with -1 meaning all.
            NetClient.SFStartSearchFile(mSearchHandle, startYear, startMonth + 1, startDay, -1, searchChannel, startHour * 3600 + startMinute * 60, endSecond);
            // A new thread for each search, each running the shared SearchRunnable.
            searchThread = new Thread(mSearchRunnable);
            searchThread.start();
        }
        if (JWorker.mUserCfg.hasDVRDownload) {


            // Runs alongside the NetClient search. Its URLs are later read by position against
            // mFileList.
            Thread queryThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
                    String DvrPort = JWorker.mUserCfg.DvrPort;
                    HashMap<String, String> para = new HashMap<String, String>();
                    para.put("", "");
                    // END uses endHour and endMinute, which the confirm handler sets from the
                    // duration spinner before startSearch is called. CHN is the searched channel
                    // (-1 for all), as in the device search, so the URLs follow the rows.
                    String response = JWorker.CallWebService
                            ("http://" + DvrIp + ":" + DvrPort + "/StandardApiAction_getVideoFileInfo.action?jsession=" + JWorker.SSID + "&DevIDNO=" + mDevIdno
                                    + "&LOC=1&CHN=" + searchChannel
                                    + "&YEAR=" + startYear
                                    + "&MON=" + (startMonth + 1)
                                    + "&DAY=" + startDay
                                    + "&RECTYPE=-1&FILEATTR=2&BEG=" + (startHour * 3600 + startMinute * 60)
                                    + "&END=" + (endHour * 3600 + endMinute * 60 + 59) + "&ARM1=0&ARM2=0&RES=0&STREAM=0&STORE=0", para);
                    Log.d("queryVideo", response);


                    try {
                        // A response without a files entry leaves DownloadString as the empty list
                        // startSearch set, so no row offers a download.
                        JSONObject j = new JSONObject(response);
                        if (j.has("files")) {
                            JSONArray files = new JSONArray(j.getString("files"));
                            DownloadString = new ArrayList<String>();
                            for (int i = 0; i < files.length(); i++) {
                                JSONObject temp = files.getJSONObject(i);


                                // A file without a DownUrl adds no entry to the list.
                                if (temp.has("DownUrl")) {
                                    DownloadString.add(temp.getString("DownUrl"));
                                    // Only the first ten URLs are logged.
                                    if (i < 10) {
                                        CUtil.logdS("queryVideo", "" + temp.getString("DownUrl"));
                                    }
                                }

                                if (temp.has("PlaybackUrl")) {
                                }

                            }

                        }
                    } catch (JSONException e) {
                        // On a parse error the same Runnable is started again on a new thread,
                        // with no delay, until the activity has seen ten failures.
                        retryGetDVRURL++;
                        if (retryGetDVRURL < 10) {
                            new Thread(this).start();
                        }
                        CUtil.logdS("queryVideo", e.toString());
                        CUtil.logdS("queryVideo", "retryGetDVRURL:" + retryGetDVRURL);
                    }
                }
            });
            queryThread.start();
        }

    }

    /**
     * Stop comes before close, and the handle goes back to 0 so startSearch can open a new one.
     * The download URLs stay for the rows shown; startSearch drops them.
     */
    protected void stopSearch() {
        if (0 != mSearchHandle) {
            NetClient.SFStopSearchFile(mSearchHandle);
            NetClient.SFCloseSearchFile(mSearchHandle);
            mSearchHandle = 0;
        }
    }


    /**
     * Poll loop for an open search. Each SFGetSearchFile call yields one file record, reports the
     * end (99) or reports failure (100); any other value just loops again at once. The loop exits
     * on 99 or 100, or when isStopSearch is set, and reports the outcome on the UI thread.
     */
    final class SearchRunnable implements Runnable {
        public void run() {

            // If stopSearch closed the handle before this thread ran, nothing is done and the stop
            // flag is left as it is.
            if (0 != mSearchHandle) {
                while (!isStopSearch) {

                    // A fresh 1024-byte buffer for every call.
                    byte[] result = new byte[1024];
                    Arrays.fill(result, (byte) 0);
                    int ret = NetClient.SFGetSearchFile(mSearchHandle, result, 1024);
                    int i;
                    // 0: a file entry was returned
                    if (ret == 0) {
                        // The record is zero-terminated text. i stops at the first zero byte, or
                        // at 1024 if the buffer contains none.
                        for (i = 0; i < result.length; i++) {
                            if (result[i] == 0)
                                break;
                        }
                        byte[] temp = new byte[i];
                        System.arraycopy(result, 0, temp, 0, i);
                        // Decoded with the platform default charset.
                        String fileInfo = new String(temp);
                        Log.d("DvrResult", "DvrResult" + fileInfo);
                        // Fields are separated by ";" in this order: name, year, month, day, begin
                        // and end seconds, one skipped field, channel, length, type, location and
                        // server id. A short or non-numeric record throws here and ends this
                        // thread.
                        String[] info = fileInfo.split(";");
                        RecordFile search = new RecordFile();
                        // The raw bytes and their length are kept because StartVod and
                        // DvrPlayBackMainActivity receive those rather than the parsed fields.
                        search.setOrginalFileInfo(result, i);
                        search.setFileInfo(fileInfo);
                        int index = 0;
                        search.setDevIdno(mDevIdno);
                        search.setName(info[index++]);
                        search.setYear(Integer.parseInt(info[index++]));
                        search.setMonth(Integer.parseInt(info[index++]));
                        search.setDay(Integer.parseInt(info[index++]));
                        search.setBeginTime(Integer.parseInt(info[index++]));
                        search.setEndTime(Integer.parseInt(info[index++]));
                        index++;
                        search.setChn(Integer.parseInt(info[index++]));
                        search.setFileLength(Integer.parseInt(info[index++]));
                        search.setFileType(Integer.parseInt(info[index++]));
                        search.setLocation(Integer.parseInt(info[index++]));

                        search.setSvrId(Integer.parseInt(info[index++]));
                        search.setIsPlaying(false);

                        // Rows are filtered here as well: with -1 every record is kept, otherwise
                        // only records on the searched channel.
                        if (searchChannel == -1)
                            mFileList.add(search);
                        else if (searchChannel == search.getChn())
                            mFileList.add(search);



                    } else if (ret == 99) {
                        // 99: search finished
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The adapter gets the list only at this point, on the UI thread,
                                // so partial results are never drawn.
                                mSearchAdapter.setData(mFileList);
                                mSearchAdapter.notifyDataSetChanged();

                            }
                        });

                        // An empty result closes the search and shows the no-result dialog and
                        // label.
                        if (mFileList.size() == 0) {
                            cancelSearch();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissSearch();
                                    ShowNeutralDialog(R.string.DvrSearchNoRsult, R.string.DvrSearchSpace);
                                    mTvStatus.setText("empty");
                                    TextView dvrNoResultLabel = (TextView) findViewById(R.id.dvrNoResultLabel);
                                    dvrNoResultLabel.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        }
                        // A non-empty result stays in the adapter; only the handle and the loading
                        // dialog are released.
                        cancelSearch();
                        return;


                    } else if (ret == 100) {
                        // 100: search failed
                        cancelSearch();
                        // Failure clears the rows too, so an earlier result does not stay on
                        // screen under the failure message.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mFileList.clear();
                                mSearchAdapter.setData(mFileList);
                                mSearchAdapter.notifyDataSetChanged();
                                dismissSearch();
                                ShowNeutralDialog(R.string.DvrSearchFail, R.string.DvrSearchSpace);
                                mTvStatus.setText("failed");
                                TextView dvrNoResultLabel = (TextView) findViewById(R.id.dvrNoResultLabel);
                                dvrNoResultLabel.setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    }


                }
                // Reached only when isStopSearch ended the loop. cancelSearch2, run by the 20
                // second timeout, is the only place that sets it.
                if (isStopSearch) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if ((_oProgressDialog != null) && (_oProgressDialog.isShowing())) {
                                _oProgressDialog.dismiss();
                            }
                            mFileList.clear();
                            mSearchAdapter.setData(mFileList);
                            mSearchAdapter.notifyDataSetChanged();
                            dismissSearch();
                            ShowNeutralDialog(R.string.DvrSearchTimeout, R.string.DvrSearchSpace);
                            mTvStatus.setText("failed");
                            TextView dvrNoResultLabel = (TextView) findViewById(R.id.dvrNoResultLabel);
                            dvrNoResultLabel.setVisibility(View.VISIBLE);

                        }
                    });

                }
                // Cleared so the flag does not carry over into the next search.
                isStopSearch = false;
            }

        }


    }

    ;

    /**
     * Stores the row's raw info, length, channel and name in the fields StartPlayback reads, then
     * opens the range dialog for that row. Playback itself starts only from that dialog.
     */
    final class RecordFileItemClick implements RecordListAdapter.PlaybackItemClick {
        public void onPlaybackItemClick(int position) {
            file = mFileList.get(position).getOrginalFile();
            nLength = mFileList.get(position).getOrginalLen();
            nChannel = mFileList.get(position).getChn();
            address = mFileList.get(position).getName();
            recordfile = mFileList.get(position);
            createTimeRangeDialog(DvrSearchActivity.this, position).show();

        }
    }

    /**
     * mBtnStart and mBtnStop start or close a search with the current settings. The other three
     * buttons reload the online devices, which reopens the search panel when the load succeeds.
     */
    final class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(mBtnStart)) {
                startSearch();
            } else if (v.equals(mBtnStop)) {
                stopSearch();
            } else if (v.equals(mBtnStartSearch)) {

                showSearching();

                //Get Online
                Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID, 10));
                GetOnlineDeviceThread.start();


            } else if (v.equals(btnDvrList)) {
                // New search: stops any playback and lets GetOnlineDevice show the device choice
                // again.
                if (isPlaying)
                    StopPlayback();
                isNewSearch = true;
                showSearching();

                //Get Online
                Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID, 10));
                GetOnlineDeviceThread.start();

            } else if (v.equals(btnDvrFurther)) {
                // Refine: keeps the last device and channel, which GetOnlineDevice reselects while
                // hiding the device rows.
                if (isPlaying)
                    StopPlayback();
                isNewSearch = false;
                showSearching();
                //Get Online
                Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(JWorker.SSID, 10));
                GetOnlineDeviceThread.start();

            }
        }
    }

    ;


    /**
     * Shows or hides the device selection rows; both branches hide dvrReSearchLabel.
     */
    void searchedLayout(Boolean isShow) {
        if (isShow) {
            dvrReSearchLabel.setVisibility(View.GONE);
            mDvrLineLayout.setVisibility((View.VISIBLE));
            mDvrSearchTitleText.setVisibility(View.VISIBLE);
            mDvrSearchDeviceText.setVisibility(View.VISIBLE);
            mDvrSearchDeviceSpinner.setVisibility(View.VISIBLE);
        } else {
            dvrReSearchLabel.setVisibility(View.GONE);
            mDvrLineLayout.setVisibility((View.GONE));
            mDvrSearchTitleText.setVisibility(View.GONE);
            mDvrSearchDeviceText.setVisibility(View.GONE);
            mDvrSearchDeviceSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The date and time buttons open pickers. Confirm checks the window, sets the labels and end
     * time, then starts the search.
     */
    final class SearchClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(mDvrSearchDateButton)) {
                showDatePickerDialog(v);
            } else if (v.equals(mDvrSearchStartTimeButton)) {
                showTimePickerDialog(v, true);
            } else if (v.equals(mDvrSearchEndTimeButton)) {
                showTimePickerDialog(v, false);
            } else if (v.equals(mDvrSearchConfirmButton)) {
                // Compares against endHour as it stands before this click, set by the defaults, a
                // time picker or the last confirm. endHour is then recomputed from the duration
                // spinner.
                if (startHour <= endHour) {
                    TextView dvrNoResultLabel = (TextView) findViewById(R.id.dvrNoResultLabel);
                    dvrNoResultLabel.setVisibility(View.GONE);
                    TextView tvStatusLabel = (TextView) findViewById(R.id.tvStatusLabel);
                    // The channel spinner position equals the channel index plus one. Position 2
                    // shows CH2 for searchChannel 1, and position 0 shows "All".
                    String CH = " CH" + mDvrSearchChannelSpinner.getSelectedItemPosition();
                    if (mDvrSearchChannelSpinner.getSelectedItemPosition() == 0) {
                        CH = " " + getString(R.string.All);
                    }

                    // The vid of the chosen device is kept for the labels and the download names.
                    selectedLic = JWorker.DVR_OnlineVehicle.get(mDvrSearchDeviceSpinner.getSelectedItemPosition()).get("vid");
                    dvrLicLabel.setText(
                            JWorker.DVR_OnlineVehicle.get(mDvrSearchDeviceSpinner.getSelectedItemPosition()).get("vid")
                    );

                    // Same end computation as in startSearch.
                    Integer endSecond = startHour * 3600 + startMinute * 60 + EndTimeDurationValue[dvrSearchEndTimeSpinner.getSelectedItemPosition()] + 59;
                    if (endSecond > 86399)
                        endSecond = 86399;


                    // 25259 seconds gives endHour 7 and endMinute (25259 % 3600) / 60 = 0, while
                    // the clamped 86399 gives 23:59. These must be set before startSearch, whose
                    // URL query reads them.
                    endHour = endSecond / 3600;
                    endMinute = (endSecond % 3600) / 60;
                    // Values 0 to 9 have hour / 10 == 0 and get a leading zero, so 6 becomes 06.
                    tvStatusLabel.setText("" + CH + " " + startYear + "-" + (startMonth + 1) + "-" + startDay + " " + ((startHour / 10 == 0) ? ("0" + startHour) : startHour) + ":" + ((startMinute / 10 == 0) ? ("0" + startMinute) : startMinute) + " - " + ((endHour / 10 == 0) ? ("0" + endHour) : endHour) + ":" + ((endMinute / 10 == 0) ? ("0" + endMinute) : endMinute));
                    mDvrSearchLayout.setVisibility(View.GONE);
                    startSearch();
                    // Remembered for btnDvrFurther, which reselects this device.
                    selectedpostion = mDvrSearchDeviceSpinner.getSelectedItemPosition();
                    btnDvrFurther.setBackgroundResource(R.drawable.buttontimerange);
                    btnDvrFurther.setEnabled(true);
                    mDvrSearchCancelButton.setEnabled(true);
                    // Hidden until a row is played from the range dialog, which also sets the row
                    // to download.
                    btnDvrDown.setVisibility(View.INVISIBLE);
                } else {
                    ShowNeutralDialog(R.string.DvrSearchError, R.string.DvrSearchTimeError);
                }
            } else if (v.equals(mDvrSearchCancelButton)) {
                mDvrSearchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the shared date to today and the window to 06:00 to 07:00, and updates the three
     * buttons. The local buttons look up the same views as the fields.
     */
    public void setDefaultDtTm() {
        //set now Calendar
        Calendar now = Calendar.getInstance();

        Button mDvrSearchDateButton = (Button) findViewById(R.id.dvrSearchDateButton);
        Button mDvrSearchStartTimeButton = (Button) findViewById(R.id.dvrSearchStartTimeButton);
        Button mDvrSearchEndTimeButton = (Button) findViewById(R.id.dvrSearchEndTimeButton);
        mDvrSearchDateButton.setText(now.get(Calendar.YEAR) + " / " + (now.get(Calendar.MONTH) + 1) + " / " + now.get(Calendar.DATE));
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
        startDay = now.get(Calendar.DATE);

        startHour = 6;
        startMinute = 0;
        endHour = 7;
        endMinute = 0;

        mDvrSearchStartTimeButton.setText(((startHour / 10 == 0) ? ("0" + startHour) : startHour) + ":" + ((startMinute / 10 == 0) ? ("0" + startMinute) : startMinute));
        mDvrSearchEndTimeButton.setText(((endHour / 10 == 0) ? ("0" + endHour) : endHour) + ":" + ((endMinute / 10 == 0) ? ("0" + endMinute) : endMinute));

    }

    /**
     * The button stays disabled until the fragment builds its dialog and enables it again, so a
     * second tap in the meantime cannot open another picker.
     */
    public void showDatePickerDialog(View v) {
        ((Button) findViewById(R.id.dvrSearchDateButton)).setEnabled(false);
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * isStart travels as a fragment argument so the fragment knows which button and which fields
     * it serves.
     */
    public void showTimePickerDialog(View v, Boolean isStart) {
        Button button = null;
        if (isStart)
            button = (Button) findViewById(R.id.dvrSearchStartTimeButton);
        else
            button = (Button) findViewById(R.id.dvrSearchEndTimeButton);
        button.setEnabled(false);

        DialogFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("isStart", isStart);
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Static nested class, so it reaches the activity only through getActivity() and the static
     * date fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = 0;
            int month = 0;
            int day = 0;
            // startYear is -1 only before setDefaultDtTm or onDateSet has run.
            if (startYear == -1) {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DATE);
            } else {
                year = startYear;
                month = startMonth;
                day = startDay;
            }
            Button mDvrSearchDateButton = (Button) getActivity().findViewById(R.id.dvrSearchDateButton);
            mDvrSearchDateButton.setEnabled(true);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Button mDvrSearchDateButton = (Button) getActivity().findViewById(R.id.dvrSearchDateButton);
            // The shown month is 1-based, while startMonth stays 0-based as the picker gives it.
            mDvrSearchDateButton.setText(year + " / " + (month + 1) + " / " + day);

            startYear = year;
            startMonth = month;
            startDay = day;
        }
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        /**
         * Button and mode are set in onCreateDialog and used again in onTimeSet.
         */
        Button button;
        Boolean isStart = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            isStart = getArguments().getBoolean("isStart");
            if (isStart)
                button = (Button) getActivity().findViewById(R.id.dvrSearchStartTimeButton);
            else
                button = (Button) getActivity().findViewById(R.id.dvrSearchEndTimeButton);
            int hour = 0;
            int minute = 0;
            final Calendar c = Calendar.getInstance();
            // With no stored time, the picker opens at the current time.
            if (startHour == -1) {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                if (isStart) {
                    hour = startHour;
                    minute = startMinute;
                } else {
                    // When the stored end comes before the start, the end picker proposes the next
                    // whole hour after the start.
                    if (startHour > endHour) {
                        hour = startHour + 1;
                        minute = 0;
                    } else {
                        hour = endHour;
                        minute = endMinute;
                    }
                }
            }
            button.setEnabled(true);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (isStart) {
                startHour = hourOfDay;
                startMinute = minute;
            } else {
                endHour = hourOfDay;
                endMinute = minute;
            }


            // Setting the start always moves the end to the next whole hour and updates the end
            // button, so a 23:30 start gives 24:00. The search takes its real end from the
            // duration spinner, so this end matters only for the confirm check.
            if (isStart) {
                if (startDay > endHour) {


                }

                endHour = hourOfDay + 1;
                endMinute = 0;
                Button temp = (Button) getActivity().findViewById(R.id.dvrSearchEndTimeButton);
                temp.setText(((endHour / 10 == 0) ? ("0" + endHour) : endHour) + ":" + ((endMinute / 10 == 0) ? ("0" + endMinute) : endMinute));
            }
            // Leading zero for values 0 to 9, as on the other buttons.
            button.setText(((hourOfDay / 10 == 0) ? ("0" + hourOfDay) : hourOfDay) + ":" + ((minute / 10 == 0) ? ("0" + minute) : minute));

        }
    }


    /**
     * The base-class hooks from here to onSectionUpdate have no work on this screen and are left
     * empty, apart from the fixed name and page definition below.
     */
    @Override
    protected void onProgressSucc(int doProcess) {
    }

    @Override
    protected boolean RequestWebService() throws Exception {
        return false;
    }

    @Override
    public void OnConfigurationUpdated(int actionFlag) {

    }

    @Override
    public void OnRefreshButtonClicked() {

    }

    @Override
    public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense, Dialog dialog) {

    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSubHeader() {

    }

    @Override
    protected void BindFromGroup() {

    }

    @Override
    protected void BindFromFilter() {

    }

    @Override
    protected void onProgressFail(int doProcess) {

    }

    @Override
    protected void onProgressExcp(int doProcess) {

    }

    @Override
    public ActivityName getActivityName() {
        return ActivityName.DvrSearch;
    }

    /**
     * Five section flags, all false.
     */
    @Override
    public DataStruct.PageDefinition getPage() {
        ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        lsPageSection.add(false);
        return new DataStruct.PageDefinition(ActivityName.DvrSearch, lsPageSection, false, false);
    }

    @Override
    protected void onSectionUpdate() {

    }

    /**
     * mBtnStart2 toggles playback. Sound toggles only while playing, and its icon follows the
     * state.
     */
    final class PlayBackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(mBtnStart2)) {
                if (isPlaying) {
                    StopPlayback();

                } else {
                    StartPlayback();
                }

            } else if (v.equals(mBtnStop2)) {
                StopPlayback();
            } else if (v.equals(mBtnSound)) {
                if (mIsPlaying) {

                    if (mPlayback.isSounding()) {
                        mPlayback.stopSound();
                        mBtnSound.setBackgroundResource(R.drawable.volumeoff);
                    } else {
                        mPlayback.playSound();
                        mBtnSound.setBackgroundResource(R.drawable.volumeon);
                    }

                }
            }
        }
    }

    ;

    /**
     * Calls mPlayback.StartVod for the stored row between start and end, given in ms from the
     * file's begin. It does nothing if playback is already running or no row has been chosen.
     */
    protected void StartPlayback() {

        if (!mIsPlaying && (null != file)) {
            mPlayback.StartVod(file, nLength, nChannel, start, end);
            mIsPlaying = true;
            DvrViewLoading.setVisibility(View.VISIBLE);
            isPlaying = true;
            mBtnStart2.setBackgroundResource(R.drawable.stop);

            String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
            String DvrPort = JWorker.mUserCfg.DvrPort;
        }
    }

    /**
     * Stops playback and resets the sound and play icons; it does nothing when nothing is playing.
     */
    protected void StopPlayback() {

        if (mIsPlaying) {
            mPlayback.StopVod();
            mIsPlaying = false;
            mBtnSound.setBackgroundResource(R.drawable.volumeoff);

            DvrViewLoading.setVisibility(View.GONE);
            isPlaying = false;
            mBtnStart2.setBackgroundResource(R.drawable.play);
        }
    }

    /**
     * Dialog for narrowing playback to part of one file. The first three +/- pairs move startS by
     * an hour, a minute or a second; the last three move endS. A step is kept only if startS stays
     * between the file begin and endS, and endS stays between startS and the file end.
     */
    public Dialog createTimeRangeDialog(Context ActivityThisContext, final int postion) {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_playback);

        // Not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);

        final Button[] pickerAdd = {
                (Button) dialog.findViewById(R.id.pickerAdd1),//hour
                (Button) dialog.findViewById(R.id.pickerAdd2),//min
                (Button) dialog.findViewById(R.id.pickerAdd3),//sec
                (Button) dialog.findViewById(R.id.pickerAdd4),//hour
                (Button) dialog.findViewById(R.id.pickerAdd5),//min
                (Button) dialog.findViewById(R.id.pickerAdd6)//sec
        };

        final Button[] pickerMinus = {
                (Button) dialog.findViewById(R.id.pickerMinus1),//hour
                (Button) dialog.findViewById(R.id.pickerMinus2),//min
                (Button) dialog.findViewById(R.id.pickerMinus3),//sec
                (Button) dialog.findViewById(R.id.pickerMinus4),//hour
                (Button) dialog.findViewById(R.id.pickerMinus5),//min
                (Button) dialog.findViewById(R.id.pickerMinus6)//sec
        };

        final TextView[] dvrPlaybackST = {
                (TextView) dialog.findViewById(R.id.dvrPlaybackST1),
                (TextView) dialog.findViewById(R.id.dvrPlaybackST2),
                (TextView) dialog.findViewById(R.id.dvrPlaybackST3),
                (TextView) dialog.findViewById(R.id.dvrPlaybackST4),
                (TextView) dialog.findViewById(R.id.dvrPlaybackST5),
                (TextView) dialog.findViewById(R.id.dvrPlaybackST6)
        };

        // The fields show HH, MM and SS of the file's begin and end; a begin of 3725 shows 01, 02
        // and 05.
        dvrPlaybackST[0].setText(String.format("%02d", mFileList.get(postion).getBeginTime() / 3600));
        dvrPlaybackST[1].setText(String.format("%02d", (mFileList.get(postion).getBeginTime() % 3600) / 60));
        dvrPlaybackST[2].setText(String.format("%02d", (mFileList.get(postion).getBeginTime() % 3600) % 60));
        dvrPlaybackST[3].setText(String.format("%02d", mFileList.get(postion).getEndTime() / 3600));
        dvrPlaybackST[4].setText(String.format("%02d", (mFileList.get(postion).getEndTime() % 3600) / 60));
        dvrPlaybackST[5].setText(String.format("%02d", (mFileList.get(postion).getEndTime() % 3600) % 60));

        // The range starts as the whole file.
        startS = mFileList.get(postion).getBeginTime();
        endS = mFileList.get(postion).getEndTime();

        for (int i = 0; i < 3; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int finalI = i;
            pickerAdd[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (finalI == 0) {
                        // For a file from 3600 to 5400 with startS at 3600, +1 hour gives 7200,
                        // which passes endS, so nothing changes. +1 minute gives 3660 and is kept.
                        if ((startS + 3600 <= endS) && (startS + 3600 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS + 3600;
                        }
                    } else if (finalI == 1) {
                        if ((startS + 60 <= endS) && (startS + 60 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS + 60;
                        }
                    } else if (finalI == 2) {
                        if ((startS + 1 <= endS) && (startS + 1 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS + 1;
                        }
                    }
                    dvrPlaybackST[0].setText(String.format("%02d", startS / 3600));
                    dvrPlaybackST[1].setText(String.format("%02d", (startS % 3600) / 60));
                    dvrPlaybackST[2].setText(String.format("%02d", (startS % 3600) % 60));
                }
            });
            pickerMinus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (finalI == 0) {
                        // Decrements of startS are bounded below by the file's begin time.
                        if ((startS - 3600 <= endS) && (startS - 3600 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS - 3600;
                        }
                    } else if (finalI == 1) {
                        if ((startS - 60 <= endS) && (startS - 60 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS - 60;
                        }
                    } else if (finalI == 2) {
                        if ((startS - 1 <= endS) && (startS - 1 >= mFileList.get(postion).getBeginTime())) {
                            startS = startS - 1;
                        }
                    }
                    dvrPlaybackST[0].setText(String.format("%02d", startS / 3600));
                    dvrPlaybackST[1].setText(String.format("%02d", (startS % 3600) / 60));
                    dvrPlaybackST[2].setText(String.format("%02d", (startS % 3600) % 60));
                }
            });

        }
        for (int i = 3; i < 6; i++) {
            final int finalI = i;
            pickerAdd[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (finalI == 3) {
                        // endS may not pass the file's end time or fall below startS.
                        if ((endS + 3600 <= mFileList.get(postion).getEndTime()) && (endS + 3600 >= startS)) {
                            endS = endS + 3600;
                        }
                    } else if (finalI == 4) {
                        if ((endS + 60 <= mFileList.get(postion).getEndTime()) && (endS + 60 >= startS)) {
                            endS = endS + 60;
                        }
                    } else if (finalI == 5) {
                        if ((endS + 1 <= mFileList.get(postion).getEndTime()) && (endS + 1 >= startS)) {
                            endS = endS + 1;
                        }
                    }
                    dvrPlaybackST[3].setText(String.format("%02d", endS / 3600));
                    dvrPlaybackST[4].setText(String.format("%02d", (endS % 3600) / 60));
                    dvrPlaybackST[5].setText(String.format("%02d", (endS % 3600) % 60));
                }
            });
            pickerMinus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (finalI == 3) {
                        if ((endS - 3600 <= mFileList.get(postion).getEndTime()) && (endS - 3600 >= startS)) {
                            endS = endS - 3600;
                        }
                    } else if (finalI == 4) {
                        if ((endS - 60 <= mFileList.get(postion).getEndTime()) && (endS - 60 >= startS)) {
                            endS = endS - 60;
                        }
                    } else if (finalI == 5) {
                        if ((endS - 1 <= mFileList.get(postion).getEndTime()) && (endS - 1 >= startS)) {
                            endS = endS - 1;
                        }
                    }
                    dvrPlaybackST[3].setText(String.format("%02d", endS / 3600));
                    dvrPlaybackST[4].setText(String.format("%02d", (endS % 3600) / 60));
                    dvrPlaybackST[5].setText(String.format("%02d", (endS % 3600) % 60));
                }
            });

        }

        dialog.findViewById(R.id.btnDvrPlaybackStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Converts the chosen span to milliseconds from the file begin. A begin of
                    // 3600, startS of 3660 and endS of 5400 give start 60000 and end 1800000.
                    start = (startS - mFileList.get(postion).getBeginTime()) * 1000;
                    end = (endS - mFileList.get(postion).getBeginTime()) * 1000;
                } catch (Exception e) {
                    start = (startS - mFileList.get(postion).getBeginTime()) * 1000;
                    end = (endS - mFileList.get(postion).getBeginTime()) * 1000;
                }
                // Stop comes first because StartPlayback does nothing while playback runs, so
                // choosing a new span restarts it.
                StopPlayback();
                StartPlayback();

                DvrViewLoading.setVisibility(View.VISIBLE);
                // Marks this row as the one btnDvrDown downloads.
                ClickedPosition = postion;
                if (JWorker.mUserCfg.hasDVRDownload) {
                    btnDvrDown.setVisibility(View.VISIBLE);

                } else {
                    btnDvrDown.setVisibility(View.INVISIBLE);
                }
                // (startS / 60) % 60 is the minute, the same value as (startS % 3600) / 60
                // elsewhere.
                dvrLicLabel.setText(selectedLic + " CH" + (mFileList.get(postion).getChn() + 1) + " " + String.format("%02d", startS / 3600) + ":" + String.format("%02d", (startS / 60) % 60) + " - " + String.format("%02d", endS / 3600) + ":" + String.format("%02d", (endS / 60) % 60));

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btnDvrPlaybackCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Download action for the tapped row: a confirmation, then a download with a notification on a
     * new thread. Rows at or beyond the URL list size do nothing.
     */
    final class RecordFileItemClickDown implements RecordListAdapter.PlaybackItemClickDown {
        public void onPlaybackItemClickDown(int position) {
            CUtil.logdS("DVRSearch", ":1");
            CUtil.logdS("DVRSearch", ":" + DownloadString.size());
            if (position < DownloadString.size()) {
                final int f_position = position;
                String StartTime =
                        String.format("%02d", mFileList.get(f_position).getBeginTime() / 3600)
                                + ":" +
                                String.format("%02d", (mFileList.get(f_position).getBeginTime() % 3600) / 60);
                String EndTime =
                        String.format("%02d", mFileList.get(f_position).getEndTime() / 3600)
                                + ":" +
                                String.format("%02d", (mFileList.get(f_position).getEndTime() % 3600) / 60);
                final String fileName =
                        ("CH" + (mFileList.get(f_position).getChn() + 1)
                                + "_" + mFileList.get(f_position).getFileTime().substring(0, 10) + "_"
                                + StartTime
                                + "_" + EndTime + "_" + selectedLic).replace(":", "");
                ;
                String fileName2 = ("CH" + (mFileList.get(f_position).getChn() + 1)
                        + " " + mFileList.get(f_position).getFileTime().substring(0, 10) + " "
                        + StartTime
                        + "-" + EndTime + "\n" + selectedLic).replace(":", "");
                ;
                createYesNoDialog(DvrSearchActivity.this, getString(R.string.downloadfile) + "\n" + fileName2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        createOneButtonDialog(DvrSearchActivity.this, getString(R.string.downlaodmessage), null).show();
                        new Thread(DownVideoWithNotification(fileName + ".avi", selectedLic, DownloadString.get(f_position))).start();
                    }
                }).show();

            }

        }
    }

    ;

    /**
     * Downloads the URL into the public Downloads folder under a modal progress dialog, then shows
     * a success or failure dialog. success stays 0 unless an exception is caught, which sets it to
     * 1.
     */
    Runnable DownVideo(final String filename, final String URL) {
        Runnable task = new Runnable() {
            public void run() {
                int success = 0;
                runOnUiThread(new Runnable() {
                    public void run() {
                        SpannableString ssmsg = new SpannableString(getResources().getString(R.string.nowLoading));
                        ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
                        _oProgressDialog2 = new ProgressDialog(DvrSearchActivity.this);
                        _oProgressDialog2.setTitle("");
                        _oProgressDialog2.setMessage(ssmsg);
                        _oProgressDialog2.show();
                    }
                });
                try {
                    File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
                    java.net.URL source = new URL(URL);

                    //创建连接
                    URLConnection conexion = source.openConnection();
                    conexion.connect();

                    BufferedInputStream input = new BufferedInputStream(source.openStream());

                    FileOutputStream output = new FileOutputStream(target.getAbsolutePath());

                    int count;
                    byte data[] = new byte[2048];

                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);

                    }

                    output.flush();
                    output.close();
                    input.close();

                    Log.d("DLAPK", "DLAPK : Done");
                } catch (Exception e) {
                    Log.d("DLAPK", "DLAPK : " + e.toString());
                    success = 1
                    ;
                }
                final int finalSuccess = success;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog was created by the runnable posted earlier. Both run on the
                        // UI thread in posting order, so the dialog exists here.
                        _oProgressDialog2.dismiss();
                        if (finalSuccess == 0)
                            ShowNeutralDialog(R.string.downloadsuccess, R.string.DvrSearchSpace);
                        else
                            ShowNeutralDialog(R.string.downloadfail, R.string.DvrSearchSpace);
                    }
                });
            }
        };
        return (task);
    }

    /**
     * Downloads the URL into Downloads/DVR/<Lic>/Video/, creating the folders as needed, and
     * reports progress in a system notification instead of a dialog.
     */
    Runnable DownVideoWithNotification(final String filename, final String Lic, final String URL) {
        Runnable task = new Runnable() {
            public void run() {
                int success = 0;
                NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(DvrSearchActivity.this);
                mBuilder.setContentTitle(getString(R.string.downloadfile) + "\n")
                        .setContentText(filename + "\n" + getString(R.string.progress))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(filename + "\n" + getString(R.string.progress)))
                        .setSmallIcon(R.drawable.iconnotification);
                // The low 32 bits of the current time in milliseconds serve as this download's
                // notification id.
                final int notificatoinId = (int) new Date().getTime();
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                try {

                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + "DVR" + "/" + Lic + "/" + "Video" + "/");
                    if (folder.exists()) {
                        Log.d("folder", "exists");
                    } else {
                        Log.d("folder", "not exists");
                        // mkdirs creates every missing level of the path.
                        folder.mkdirs();
                    }
                    File target = new File(folder, filename);
                    java.net.URL source = new URL(URL);

                    //创建连接
                    URLConnection conexion = source.openConnection();
                    conexion.connect();

                    int filesize = conexion.getContentLength();

                    BufferedInputStream input = new BufferedInputStream(source.openStream());

                    FileOutputStream output = new FileOutputStream(target.getAbsolutePath());

                    int count;
                    int totalCount = 0;
                    byte data[] = new byte[2048];
                    long previousDate = Calendar.getInstance().getTime().getTime();
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        totalCount += count;
                        // Percentage of the declared length; 500000 of 2000000 bytes gives 25.
                        int progress = (int) ((totalCount / (double) filesize) * 100);
                        long nowDate = Calendar.getInstance().getTime().getTime();
                        // Updates the notification at most once per second.
                        if (nowDate - previousDate > 1000) {
                            mBuilder.setProgress(100, progress, false)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(filename + "\n" + getString(R.string.progress) + " " + progress + "%"));
                            ;
                            mNotifyManager.notify(notificatoinId, mBuilder.build());
                            previousDate = nowDate;
                        }

                    }

                    output.flush();
                    output.close();
                    input.close();

                    Log.d("DLAPK", "DLAPK : Done");
                } catch (Exception e) {
                    Log.d("DLAPK", "DLAPK : " + e.toString());
                    success = 1;
                }
                // Only success rewrites the notification, to a full bar and the success text.
                // After an exception, the notification keeps the last progress posted.
                if (success == 0) {
                    mBuilder.setProgress(100, 100, false)
                            .setContentText(getString(R.string.downloadsuccess))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(filename + "\n" + getString(R.string.downloadsuccess)));
                    mNotifyManager.notify(notificatoinId, mBuilder.build());
                }

                final int finalSuccess = success;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (finalSuccess == 0) {
                        }
                    }
                });
            }
        };
        return (task);
    }


    //独立线程下载
    class DownVideoTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            //实例化NotificationManager
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //实例化NotificationCompat.Builde并携带参数
            mBuilder = new NotificationCompat.Builder(DvrSearchActivity.this);
            mBuilder.setContentTitle("File Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.download);
            notificatoinId = (int) new Date().getTime();

        }

        @Override
        protected String doInBackground(String... param) {
            String result = "";
            String filename = param[0];
            String URL = param[1];
            try {
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
                java.net.URL source = new URL(URL);

                //创建连接
                URLConnection conexion = source.openConnection();
                conexion.connect();

                int filesize = conexion.getContentLength();

                BufferedInputStream input = new BufferedInputStream(source.openStream());

                FileOutputStream output = new FileOutputStream(target.getAbsolutePath());

                int count;
                int totalCount = 0;
                byte data[] = new byte[2048];
                long previousDate = Calendar.getInstance().getTime().getTime();
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    totalCount += count;
                    int progress = (int) ((totalCount / (double) filesize) * 100);
                    long nowDate = Calendar.getInstance().getTime().getTime();
                    // Publishes progress at most once per second, while every chunk is still
                    // logged.
                    if (nowDate - previousDate > 1000) {
                        publishProgress((progress));
                        previousDate = nowDate;
                    }
                    Log.d("DLDVR", "DLDVR : progress:" + progress);
                }

                output.flush();
                output.close();
                input.close();

                Log.d("DLDVR", "DLDVR : Done");
            } catch (Exception e) {
                Log.d("DLDVR", "DLDVR : " + e.toString());
            }
            return (result);
        }

        //如果不用publishProgress方法，该方法不会被调用
        protected void onProgressUpdate(Integer... values) {
            // doInBackground publishes one value, so the first branch applies. The other branches
            // join digits; 4 and 2, for example, give 42.
            int valuelenght = 0;
            if (values.length == 1) {
                valuelenght = values[0];
            } else if (values.length == 2) {
                valuelenght = values[0] * 10 + values[1];
            }
            else if (values.length == 3) {
                valuelenght = values[0] * 100+ values[1] * 10 + values[2];
            }
            Log.d("DLDVR", "DLDVR : onProgressUpdate:" + valuelenght);
            mBuilder.setProgress(100, valuelenght, false);
            mNotifyManager.notify(notificatoinId, mBuilder.build());
            super.onProgressUpdate(values);
        }

        /**
         * Runs after doInBackground whether the copy worked or not, because exceptions are caught
         * there and the result is always empty.
         */
        @Override
        protected void onPostExecute(String result) {
            //When the loop is finished, updates the notification
            mBuilder.setProgress(100, 100, false);
            mNotifyManager.notify(notificatoinId, mBuilder.build());
        }
    }

    /**
     * Loads the online DVR devices. It builds the license-to-ACC map, asks the server for online
     * status, keeps and sorts the known vids, then rebuilds the device spinner and shows the
     * search panel on the UI thread. A failed attempt waits one second and retries with retry - 1.
     * A failure at 0 starts JWorker.GetDvrSSID(10) instead, so a start value of 10 allows 11
     * attempts.
     */
    Runnable GetOnlineDevice(final String SSID, final int retry) {// Get Online
        Runnable task = new Runnable() {
            public void run() {
                // Enquiry list built from the cached vehicle config and positions; its entries
                // supply the license number and the ACC flag.
                lsData = ListParser.parseEnquiryList(getApplicationContext(),
                        JWorker.lsVehicleCfg,
                        null,
                        JWorker.jarrVehiclePos,
                        getActivityName());
                int lsDataSize = lsData.size();
                for (int i = 0; i < lsDataSize; i++) {
                    DvrStatusAccList.put(lsData.get(i).get("szLicenseNo").toString(),
                            lsData.get(i).get("bIsAccOn").toString());
                    CUtil.logdS("lsData", "lsData:" + lsData.get(i).get("szLicenseNo").toString());
                }
                // A negative retry makes no request and only dismisses the loading dialog.
                if (retry >= 0) {
                    Boolean success = false;
                    try {
                        String DvrIp = JWorker.mUserCfg.DvrSvrIp.substring(JWorker.mUserCfg.DvrSvrIp.indexOf("/") + 1);
                        String DvrPort = JWorker.mUserCfg.DvrPort;
                        Log.d("JSON", "JSON : " + DvrIp + ":" + DvrPort);
                        HashMap<String, String> para = new HashMap<String, String>();
                        para.put("", "");
                        String response = JWorker.CallWebService("http://" + DvrIp + ":" + DvrPort + "/StandardApiAction_getDeviceOlStatus.action?jsession=" + SSID, para);
                        //{"onlines":[{"vid":"5000","online":"0"},{"vid":"4000","online":"0"}],"result":"0"}
                        JSONObject j = new JSONObject(response);
                        // Success needs result "0" and an onlines array; anything else counts as a
                        // failure and is retried.
                        if (j.has("result")) {
                            String isSuccess = j.getString("result");
                            if (isSuccess.equals("0")) {
                                if (j.has("onlines")) {
                                    JSONArray DVR = j.getJSONArray("onlines");
                                    int DVRSize = DVR.length();
                                    // Replaces the shared list with a new one holding vid, online
                                    // and bIsAccOn for each device.
                                    JWorker.DVR_OnlineVehicle = new ArrayList<HashMap<String, String>>();
                                    for (int i = 0; i < DVRSize; i++) {
                                        JSONObject temp = DVR.getJSONObject(i);
                                        HashMap<String, String> tempMap = new HashMap<String, String>();
                                        tempMap.put("vid", temp.getString("vid"));
                                        tempMap.put("online", temp.getString("online"));
                                        // Devices missing from the enquiry list are left out.
                                        if (DvrStatusAccList.get(temp.getString("vid")) != null) {
                                            tempMap.put("bIsAccOn", DvrStatusAccList.get(temp.getString("vid")).toString());
                                            JWorker.DVR_OnlineVehicle.add(tempMap);
                                        }
                                    }
                                    // Ordered by vid using stringCompare.
                                    Collections.sort(JWorker.DVR_OnlineVehicle, new Comparator<HashMap<String, String>>() {
                                        @Override
                                        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                                            return stringCompare(o1.get("vid"), o2.get("vid"));
                                        }
                                    });
                                    success = true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        success = false;
                        Log.d("JSON", "Fail : " + e.toString());
                    }
                    if (success) {
                        JWorker.DvrOnlineRetry = 0;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dismissSearch();
                                // A new adapter over the new list, since the shared list was
                                // replaced.
                                mDvrSearchDeviceSpinnerAdapter = new SpinnerCustomAdapter(DvrSearchActivity.this, JWorker.DVR_OnlineVehicle);
                                mDvrSearchDeviceSpinner.setAdapter(mDvrSearchDeviceSpinnerAdapter);
                                // Like the listener set in onCreate, but it also shows the vid in
                                // dvrReSearchLabel, remembers the channel position and, when
                                // refining, reselects the earlier channel.
                                mDvrSearchDeviceSpinnerOnItemSelected = new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String Dev = JWorker.DVR_OnlineVehicle.get(position).get("vid");
                                        dvrReSearchLabel.setText(Dev);
                                        mDevIdno = JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid"));
                                        int JSONLenght = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid"))).length;
                                        String[] DVRCH = new String[JSONLenght + 1];
                                        DVRCH[0] = getString(R.string.All);
                                        if (JSONLenght >= 1) {
                                            for (int i = 1; i <= JSONLenght; i++) {
                                                DVRCH[i] = JWorker.DVR.get(JWorker.DVR_vehicleList.get(JWorker.DVR_OnlineVehicle.get(position).get("vid")))[i - 1];
                                            }
                                        }
                                        ArrayAdapter<String> mDvrSearchChannelSpinnerAdapter = new ArrayAdapter<String>(DvrSearchActivity.this, R.layout.spinner2, DVRCH);
                                        mDvrSearchChannelSpinnerAdapter.setDropDownViewResource(R.layout.spinner3);
                                        mDvrSearchChannelSpinner.setAdapter(mDvrSearchChannelSpinnerAdapter);
                                        mDvrSearchChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                selectedChpostion = i;
                                                searchChannel = i - 1;
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });
                                        // Applies only when refining on the previously chosen
                                        // device, and only if that device still has that many
                                        // channel entries.
                                        if (!isNewSearch && position == selectedpostion) {
                                            if (DVRCH.length > selectedChpostion) {
                                                mDvrSearchChannelSpinner.setSelection(selectedChpostion);

                                            }
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                };

                                mDvrSearchDeviceSpinner.setOnItemSelectedListener(mDvrSearchDeviceSpinnerOnItemSelected);
                                // Refine mode reselects the earlier device if it is still in range
                                // and hides the device rows; otherwise the panel opens with the
                                // device rows shown.
                                if (!isNewSearch && JWorker.DVR_OnlineVehicle.size() > selectedpostion) {
                                    mDvrSearchDeviceSpinner.setSelection(selectedpostion);
                                    dvrReSearchLabel.setVisibility(View.VISIBLE);
                                    searchedLayout(false);
                                } else {
                                    dvrReSearchLabel.setVisibility(View.GONE);
                                    searchedLayout(true);
                                }
                                // The search panel opens in both cases.
                                mDvrSearchLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Out of retries: JWorker.GetDvrSSID(10) is started instead of another
                        // attempt.
                        if (retry <= 0) {
                            Thread getDvrStatus = new Thread(JWorker.GetDvrSSID(10));
                            getDvrStatus.start();
                        } else {
                            // Next attempt on a new thread with one retry fewer, after the
                            // one-second pause.
                            Thread GetOnlineDeviceThread = new Thread(GetOnlineDevice(SSID, retry - 1));
                            GetOnlineDeviceThread.start();
                        }
                    }
                } else {
                    dismissSearch();
                }
            }
        };
        return (task);
    }
}
