/*
 * Shows a dialog-style screen that can appear over the lock screen and displays one stored
 * position on a Google map. onCreate inflates the layout, parses the latitude and longitude from
 * string extras into Lat and Lng, and asks the map fragment for its map asynchronously. When the
 * map arrives, the callback keeps it in GgMap and adds a marker at the position, drawn from an
 * inflated layout. It then switches the screen from the text panel to the map panel. The close
 * button and the back key both finish the activity, and onDestroy stops any media player.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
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
import hk.com.valvator.gpshongkong.R;

public class DialogMapNonAlertActivity extends Activity {
    public DialogListener mDialogListener = null;

    private PowerManager.WakeLock _oWakeLock = null;

    private final int RepeatSoundInterval = 15000;

    //region Default value
    private final int RepeatSoundLimit = 50;
    private final int DefaultZoomLevel = 15;
    private final int RequestCode_ReplyDialog = 1;
    private final double CenterAdjust = 0.001;

    //endregion

    // region Location Declare
    private final int Local_Disappear = 1;
    private final int Local_Sound = 2;
    String szAlertType = "", szLicenseNo = "", szDate = "", szAlertName = "", szLocation = ""
            , ZoneName = "", szTimeOut = "";
    /**
     * Parsed in onCreate from the dLat and dLng extras; both stay 0 if parsing fails, and they
     * feed the marker and every camera move.
     */
    double Lat = 0, Lng = 0;
    //endregion

    private GoogleMap GgMap = null;
    private Marker marker = null;
    LinearLayout pnlTextContent = null;
    RelativeLayout pnlGgMap = null;

    Button btnMap = null;

    private int VeID = -1;
    private int RpyType = -1;
    private int FadeoutDelay = 0;
    private int RptSound = 0;
    private static long MsgID = 0;
    private boolean bQuit = false;
    private int RepeatSoundCnt = 0;
    private MediaPlayer mediaPlayer = null;

    boolean bRptSoundThis = false;

    public interface DialogListener {
        void OnAck();
    }



    /**
     * Runs once the window is attached, so its flags can be set here; together they let the dialog
     * show above the lock screen, switch the display on and dismiss a non-secure keyguard.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED /*Required*/
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CUtil.logi("Dialog OnCreate");
        try {
            super.onCreate(savedInstanceState);
            // Touching outside the window does not close it, so only the close button or the back
            // key ends the dialog.
            setFinishOnTouchOutside(false);
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_messagedialog);

            TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
            TextView txtLicenseNo = (TextView) findViewById(R.id.txtLicenseNo);
            TextView txtDate = (TextView) findViewById(R.id.txtDate);
            TextView txtAlertName = (TextView) findViewById(R.id.txtAlertName);
            TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
            TextView txtZoneName = (TextView) findViewById(R.id.txtZoneName);
            TextView txtTimeout = (TextView) findViewById(R.id.txtTimeout);
            btnMap = (Button) findViewById(R.id.btnMap);
            Button btnClose = (Button) findViewById(R.id.btnClose);
            pnlTextContent = (LinearLayout) findViewById(R.id.pnlTextContent);
            pnlGgMap = (RelativeLayout) findViewById(R.id.pnlGgMap);

            try {
                Bundle b = getIntent().getExtras();

                // A missing extra gives null and a non-numeric one a NumberFormatException; either
                // way the inner catch logs it, and the map, the button listeners and the wake lock
                // are all skipped.
                Lat = Double.parseDouble(b.getString("dLat"));
                Lng = Double.parseDouble(b.getString("dLng"));

                createGoogleMap();

                btnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes true while the text panel is visible, so each press flips to the
                        // other panel.
                        boolean b = (pnlTextContent.getVisibility() == View.VISIBLE);

                        SwitchTextMap(b);
                    }
                });

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quit();
                    }
                });

                // With the toggle hidden, the map panel is reached only through the map callback,
                // which calls SwitchTextMap(true).
                btnMap.setVisibility(View.GONE);

                //region Wake lock
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                // Creates a dim-screen wake lock whose release keeps the screen lit a little
                // longer (ON_AFTER_RELEASE); it is released here only if it is already held.
                _oWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, "VehicleList");
                if (_oWakeLock.isHeld()) {
                    _oWakeLock.release();
                }
                //endregion
            } catch (Exception ex) {
                CUtil.logdS("onCreate", "DA Get Extras Error:" + ex.toString());
            }
        } catch (Exception oEx) {
            CUtil.logdS("onCreate", "DialogMsg: " + oEx.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // mediaPlayer is null unless something has created it, and the check keeps stop from being
        // called on null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        bQuit = true;
        super.onDestroy();
    }

    private void SwitchTextMap(boolean bShowMap) {
        // The button label names the panel that is not shown: with the map up it reads the Text
        // string. Showing the map needs GgMap, which is set only in the map callback.
        btnMap.setText(getString(bShowMap ? R.string.Text : R.string.Map));
        pnlTextContent.setVisibility(bShowMap ? View.GONE : View.VISIBLE);
        pnlGgMap.setVisibility(bShowMap ? View.VISIBLE : View.GONE);

        //region Centering Map
        if (bShowMap) {
            // The camera target sits CenterAdjust degrees north of the point, e.g. Lat 22.3 is
            // viewed at 22.301, so on a north-up map the marker is drawn below the middle.
            GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat + CenterAdjust, Lng), DefaultZoomLevel));
        }
        //endregion
    }

    /**
     * Returns true once the callback is registered, not when the map is ready. A missing fragment
     * makes getMapAsync throw on null, which shows a short toast and returns false. The caller
     * ignores the result.
     */
    private boolean createGoogleMap() {
        boolean result;

        MapFragment mapFragment = (MapFragment) getFragmentManager().
                findFragmentById(R.id.GgMap);


        try {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Keep Google map object
                    GgMap = googleMap;

                    // 初始化谷歌地圖
                    GgMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppCfg.DEFAULT_LatLng, 10.0f));
                    // The camera first jumps to the app's default point at zoom 10, so
                    // initialGgMap's animation then moves from there to the stored position at
                    // zoom 15.
                    initialGgMap();

                    SwitchTextMap(true);
                }
            });
            result = true;
        } catch (Exception ggmapex) {
            result = false;
            Toast.makeText(getApplicationContext(), "no map", Toast.LENGTH_SHORT).show();
            Log.d("ggmap", "" + ggmapex);
        }

        return result;
    }

    private void initialGgMap() {
        // Without either location permission, the my-location layer is not enabled; the marker
        // and camera are still set for the stored position.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GgMap.setMyLocationEnabled(true);
        }
        // Turns off the toolbar and the my-location button, so tapping the marker opens no
        // navigation shortcuts and the view cannot be re-centred on the device.
        GgMap.getUiSettings().setMapToolbarEnabled(false);
        GgMap.getUiSettings().setMyLocationButtonEnabled(false);

        BitmapDescriptorFactory.
                fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon));

        // The marker stays on the exact position while the camera uses the offset target; its icon
        // is the bitmap rendered from the info-marker layout.
        marker = GgMap.addMarker(new MarkerOptions()
                .position(new LatLng(Lat, Lng))
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(getCommonVehicleMarkerBitmap(R.drawable.buildingicon))));

        GgMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Lat + CenterAdjust,
                Lng), DefaultZoomLevel));

        marker.showInfoWindow();
    }

    /**
     * Renders the info-marker layout off screen into a bitmap. The title is hidden, the image
     * takes the given drawable as background, and measuring with UNSPECIFIED lets the view take
     * its natural size. Without the measure and layout steps the view would be zero-sized and its
     * drawing cache would hold nothing.
     */
    protected Bitmap getCommonVehicleMarkerBitmap(int Resource) {
        View InfoMarker = LayoutInflater.from(this).inflate(R.layout.infomarker, null);
        TextView txtInfoMarker = (TextView) InfoMarker.findViewById(R.id.txtMarkerTitle);
        ImageView imgInfoMarker = (ImageView) InfoMarker.findViewById(R.id.imgMarker);
        txtInfoMarker.setText("");
        txtInfoMarker.setVisibility(View.GONE);
        imgInfoMarker.setBackgroundResource(Resource);
        InfoMarker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        InfoMarker.layout(0, 0, InfoMarker.getMeasuredWidth(), InfoMarker.getMeasuredHeight());
        InfoMarker.buildDrawingCache();

        return InfoMarker.getDrawingCache();
    }

    /**
     * Finishing leads to onDestroy, which stops any sound and sets bQuit.
     */
    private void quit() {
        finish();
    }
}
