/*
 * Full-screen alert popup that wakes the screen and shows over the lock screen, displays alert
 * details from intent extras, plays an alert sound and can switch its text panel for a Google map
 * marking the alert position. onCreate copies the extras into fields read by both the text views
 * and the map's info window. The map loads asynchronously, and onMapReady calls initialGgMap to
 * add the marker and info window. Leaving goes through quit, which stores preference flags;
 * onResume reads one of them and finishes at once when it is set. Back presses and outside touches
 * are swallowed.
 */
package hk.com.valvator.gpshongkong.View;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import hk.com.valvator.gpshongkong.View.AlertEnquiryActivity.AlertType;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends Activity
{
    //region [CONST]
    private final int RepeatSoundInterval = 15000;
    /**
     * quit writes this value into RepeatSoundCnt.
     */
    private final int RepeatSoundLimit    = 50;
    private final int DefaultZoomLevel = 15;
    private final int RequestCode_ReplyDialog = 1;
    private final double CenterAdjust = 0.001;
    /**
     * Message codes for mHandler: Local_Disappear calls quit, Local_Sound only logs the sound
     * count.
     */
    private final int Local_Disappear = 1,
    Local_Sound = 2;
    //endregion


    public DialogActivity()
    {
        super();
    }

    public DialogListener mDialogListener = null;

    @Override
    public void onAttachedToWindow()
    {
        // When the window attaches, these flags turn the screen on, show the window above the lock
        // screen and dismiss a keyguard that needs no credentials.
        super.onAttachedToWindow();        // 在显示的时候“亮屏”。
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private PowerManager.WakeLock _oWakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CUtil.logi("Dialog OnCreate");
        try
        {
            super.onCreate(savedInstanceState);
            // Touches outside the window do not finish the activity.
            this.setFinishOnTouchOutside(false);

            // Stays Empty when the extra is missing or not an AlertType constant name, in which
            // case the timeout text gets no label.
            AlertType alertType = AlertType.Empty;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_messagedialog);
            final TextView lblTitle = (TextView)findViewById(R.id.lblTitle);
            final TextView txtLicenseNo = (TextView) findViewById(R.id.txtLicenseNo);
            final TextView txtDate = (TextView) findViewById(R.id.txtDate);
            final TextView txtAlertName = (TextView) findViewById(R.id.txtAlertName);
            final TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
            final TextView txtZoneName = (TextView) findViewById(R.id.txtZoneName);
            final TextView txtTimeout = (TextView) findViewById(R.id.txtTimeout);

            btnMap = (Button) findViewById(R.id.btnMap);
            final Button btnClose = (Button) findViewById(R.id.btnClose);
            pnlTextContent = (LinearLayout) findViewById(R.id.pnlTextContent);
            pnlGgMap = (RelativeLayout) findViewById(R.id.pnlGgMap);

            try
            {
                // Any failure in this block, such as no extras, a null string or non-numeric
                // coordinates, is logged and skips the rest of it, including map setup and button
                // listeners, while the sound below still plays.
                Bundle b = getIntent().getExtras();
                String szAlertType = b.getString("szAlertType");
                try
                {
                    alertType = AlertType.valueOf(szAlertType);
                }
                catch (Exception e)
                {
                    CUtil.logw("Unknown Alert Type");
                }
                // szAlertType is reused here for the display title, separate from the enum parsed
                // above.
                szAlertType = b.getString("szDisplayAlertType");
                szLicenseNo = b.getString("szLicenseNo");
                szDate = b.getString("szDisplayDate");
                szAlertName= b.getString("szAlertName");
                szLocation = this.getString(R.string.Location) + ": " + b.getString("szLocation");
                ZoneName = b.getString("szZoneName");
                szTimeOut = b.getString("szTimeOut");


                // Double.parseDouble throws on null or non-numeric text, which lands in the catch
                // below.
                Lat = Double.parseDouble(b.getString("dLat"));
                Lng = Double.parseDouble(b.getString("dLng"));


                lblTitle.setText(szAlertType);
                txtLicenseNo.setText(szLicenseNo);
                txtDate.setText(szDate);
                txtAlertName.setText(szAlertName);
                txtLocation.setText(szLocation);

                txtZoneName.setVisibility((ZoneName.length() != 0) ? View.VISIBLE : View.GONE);
                if (ZoneName.length() != 0)
                {
                    // The label is stored into ZoneName itself, so the map info window shows the
                    // labelled form too.
                    ZoneName =  this.getString(R.string.Zone) + ": " + ZoneName;
                    txtZoneName.setText(ZoneName);
                }

                // Hidden when empty or "0". Example: an Idle alert with "12" shows the Idle label,
                // ": 12" and the mins label; alert types other than Idle and the two overdue types
                // show just "12".
                txtTimeout.setVisibility((szTimeOut.length() != 0 && !szTimeOut.equals("0")) ? View.VISIBLE : View.GONE);
                if (szTimeOut.length() != 0 && !szTimeOut.equals("0"))
                {

                    if (alertType == AlertType.Idle)
                        szTimeOut = this.getString(R.string.Idle) + ": " + szTimeOut + " "  + this.getString(R.string.mins);
                    else if (alertType == AlertType.ZoneInOverdue || alertType == AlertType.ZoneOutOverdue)
                        szTimeOut = this.getString(R.string.Overdue) + ": " + szTimeOut + " "  + this.getString(R.string.mins);

                    txtTimeout.setText(szTimeOut);
                }

                // The dialog opens on the text panel with the map hidden.
                SwitchTextMap(false);
                createGoogleMap();

                btnMap.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Text currently visible means switch to the map, and vice versa.
                        boolean bShowMap = pnlTextContent.getVisibility() == View.VISIBLE;
                        SwitchTextMap(bShowMap);
                    }
                });


                btnClose.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        quit();
                    }
                });

                final PowerManager oPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
                _oWakeLock = oPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VehicleList");
                if ( _oWakeLock.isHeld())
                     _oWakeLock.release();


            }
            catch (Exception e)
            {
                CUtil.loge("DA Get Extras Error");
            }

            boolean bRptSound = SharePrefAgent.GetBoolean(this.getApplicationContext(), "SP_Key_AlertPopUpAlreadySound", false);
            int nActiveRptSound = SharePrefAgent.GetInt(this.getApplicationContext(), "UserSetting_RptSound", 1);
            boolean bRptSoundThis = false;

            // UserSetting_RptSound defaults to 1; the flag is false only for setting 2 while the
            // already-sounded preference is false, and it is held in a local that shadows the
            // field of the same name.
            if (nActiveRptSound == 2 && !bRptSound)
            {
                bRptSoundThis = false;

            }
            else
            {
                bRptSoundThis = true;
            }

            // Example: SoundType 3 names raw resource gpsfm_alert_3_1; if no such resource exists
            // getIdentifier returns 0 and creating or starting the player fails into the outer
            // catch.
            String alertSoundString = "gpsfm_alert_" + JWorker.Configuration.SoundType  + "_1";
            int mSoundAlert = getResources().getIdentifier(alertSoundString, "raw",
                    getPackageName());

            CUtil.logd("Sound: "+ RepeatSoundCnt);
            // Stops and releases any earlier player so only one sound plays.
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            mediaPlayer = MediaPlayer.create(this.getApplicationContext(), mSoundAlert);
            mediaPlayer.start();

        }
        catch (Exception ex)
        {
            CUtil.loge("DialogMsg: " + ex.getMessage());
        }

    }

    @Override
    public void onBackPressed ()
    {
        //Do Nothing
    }

    @Override
    protected void onResume()
    {

        boolean bAutoHide = SharePrefAgent.GetBoolean(this.getApplicationContext(), "AlertPopUpAutoHide", false);
        // quit stores true under this key, so while it stays true every resumed popup finishes at
        // once.
        if (bAutoHide)
        {
            quit();
        }

        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Releasing the player stops the sound when the popup goes, and removing queued messages
        // keeps the handler from calling quit on a destroyed activity.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        bQuit = true;


        try {
            mHandler.removeMessages(Local_Disappear );
            mHandler.removeMessages(Local_Sound);
        } catch (Exception ex) {
            CUtil.loge("DA onDestroy: " + ex.getLocalizedMessage() + " " + false);
        }
        super.onDestroy();
    }

    private void SwitchTextMap(boolean bShowMap)
    {
        // Moving the camera needs GgMap, which is set only once onMapReady has run.
        btnMap.setText(this.getString(bShowMap ? R.string.Text : R.string.Map));
        // Showing the map labels the button Text; showing the text labels it Map.
        pnlTextContent.setVisibility(bShowMap ? View.GONE : View.VISIBLE);
        pnlGgMap.setVisibility(bShowMap ? View.VISIBLE : View.GONE);
        if (bShowMap && GgMap != null)
        {
            // CenterAdjust raises the camera centre 0.001 degrees of latitude above the marker, so
            // the marker sits below the screen centre with its info window above it.
            GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat + CenterAdjust, Lng), DefaultZoomLevel));
        }
    }

    /**
     * Both stay 0 until parsed from dLat and dLng in onCreate.
     */
    double Lat  = 0;
    double Lng = 0;

    private GoogleMap GgMap = null;
    private Marker marker = null;

    private boolean createGoogleMap()
    {
        boolean bSucc = false;
        // A missing fragment makes getMapAsync throw inside the try, giving the no-map toast and a
        // false result.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GgMap);
        try
        {

            mapFragment.getMapAsync(
                            new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {

                                    GgMap = googleMap;
                                    // The camera starts at the app's default position at zoom 10
                                    // before initialGgMap animates to the alert.
                                    GgMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppCfg.DEFAULT_LatLng, 10.0f));
                                    initialGgMap();
                                }
                            });
          bSucc = true;

        }catch (Exception ex)
        {
            Toast.makeText(this.getApplicationContext(), "no map", Toast.LENGTH_SHORT).show();
            Log.d("ggmap", ""+ex);
        }
        return bSucc;
    }


    private void initialGgMap()
    {

        // The location layer, info window and marker are all set up only when fine or coarse
        // location permission is granted; without either the map stays on the default view.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GgMap.setMyLocationEnabled(true);
            GgMap.getUiSettings().setMapToolbarEnabled(false);
            GgMap.getUiSettings().setMyLocationButtonEnabled(false);

            GgMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            List <String> content = new ArrayList <String>();
                            content.add(szLicenseNo);
                            content.add(szDate);
                            content.add(szAlertName);
                            content.add(szLocation);
                            if (ZoneName.length() != 0)
                                content.add(ZoneName);
                            if (szTimeOut.length() != 0 && !szTimeOut.equals("0"))
                                content.add(szTimeOut);


                            View markerWindow = BaseMap.createMarkerWindow(DialogActivity.this.getApplicationContext(), content);
                            // Returning the view containing InfoWindow contents
                            return markerWindow;
                        }

                        @Override
                        public View getInfoContents(Marker oMarker) {
                            // Returns null because getInfoWindow already supplies the whole
                            // window.
                            return null;
                        }
                    }
            );

            BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon));
            marker = GgMap.addMarker(new MarkerOptions().position(new LatLng(Lat, Lng)).title ("").snippet("" ).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));
            GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat + CenterAdjust, Lng), DefaultZoomLevel));
            // Opens the info window at once rather than waiting for a marker tap.
            marker.showInfoWindow();
        }
    }


    public interface DialogListener
    {
         void OnAck();

    }

    LinearLayout pnlTextContent = null;
    RelativeLayout pnlGgMap = null;

    Button btnMap = null;

    //variables
    boolean bRptSoundThis = false;
    String  szAlertType = "" , szLicenseNo= "", szDate= "", szAlertName= "", szLocation= "", ZoneName= "", szTimeOut= "";

    private static long MsgID = 0;
    private int VeID =-1;
    private int RpyType = -1;
    private int FadeoutDelay = 0;
    private int RptSound = 0;
    private boolean bQuit = false;
    private int RepeatSoundCnt = 0;
    private MediaPlayer mediaPlayer = null;

    private void quit()
    {
        // Sets the auto-hide flag read by onResume and clears the already-sounded flag read in
        // onCreate.
        SharePrefAgent.SaveBoolean(this.getApplicationContext(), "AlertPopUpAutoHide", true);
        SharePrefAgent.SaveBoolean(this.getApplicationContext(), "SP_Key_AlertPopUpAlreadySound", false);
        bQuit = true;
        RepeatSoundCnt = RepeatSoundLimit;
        this.finish();
    }

    //region [ LOCAL HANDLER]
    Handler  mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                int action = -1;

                try
                {
                    action = msg.what;

                    if (action == Local_Disappear)
                    {
                        CUtil.logd("quit");
                        quit();
                    }
                    else if (action == Local_Sound)
                    {
                        CUtil.logd("Sound: "+ RepeatSoundCnt);
                    }
                }
                catch (Exception ex)
                {
                    CUtil.loge("Local Handler: " + "action-" + action + " " + ex.getMessage());
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
            super.handleMessage(msg);
        }
    };

    private void sendMsgToHandler(int Action, int Delay)
    {
        // Removing first keeps at most one queued message per code; the delay is in milliseconds.
        mHandler.removeMessages(Action);
        mHandler.sendEmptyMessageDelayed(Action, Delay);
    }

    public boolean onTouchEvent(MotionEvent event) {

        // swallow touches outside the dialog window
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Renders the infomarker layout to a bitmap with the title hidden and the given drawable as
     * image background.
     */
    protected Bitmap getCommonVehicleMarkerBitmap(int Resource) {
        View InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
        TextView txtInfoMarker = (TextView) InfoMarker.findViewById(R.id.txtMarkerTitle);
        ImageView imgInfoMarker = (ImageView) InfoMarker.findViewById(R.id.imgMarker);
        txtInfoMarker.setText("");
        txtInfoMarker.setVisibility(View.GONE);
        imgInfoMarker.setBackgroundResource(Resource);

        // Unspecified measure specs give the layout its natural size, and the layout call is
        // needed before the drawing cache has content to capture.
        InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());

        InfoMarker.buildDrawingCache();
        return InfoMarker.getDrawingCache();
    }

    //endregion
}
