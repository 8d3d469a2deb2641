/*
 * Presents several section adapters as one flat list of vehicle rows and restyles each row those
 * adapters build from its HashMap item of status flags and display strings. Sections are kept in
 * the order they are added: getCount adds up their sizes, and getItem and getView subtract each
 * section's size in turn until the flat position falls inside one section. getView then picks one
 * of three row styles. Driver rows are used when JWorker.isDriverSection() is set. Striped rows
 * are used when the big-header flag is set. Otherwise a full vehicle row is built, with a reduced
 * form when remote mode is on. The full row reads global settings from JWorker and AppCfg, starts
 * blinking animations on alarm icons, and sends ignition-icon taps to an AdapterListener.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.valvator.common.CColor;
import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no row views of its own: every row view comes from a section adapter's getView and is then
 * changed in place, so every setting made here must be reset on each bind because views are
 * recycled.
 */
public class VehicleListAdapter2 extends BaseAdapter {

    /**
     * Zero, used as the remaining position that picks the first non-empty section reached and as
     * the starting value of the section counter in getView.
     */
    private static final int TYPE_HEADER = 0;
    /**
     * Maps section name to its adapter. The LinkedHashMap keeps insertion order, so flat positions
     * follow the order of addSection calls, and re-adding a name keeps its old place.
     */
    private Map<String, Adapter> _oSectionItemList = null;
    /**
     * Collects section header strings through an ArrayAdapter bound to the vehiclelistheader
     * layout; addSection appends one entry per call, including calls that repeat a name.
     */
    private ArrayAdapter<String> _oSectionHeaderList = null;
    /**
     * When true and the driver section is not active, rows get alternating grey and white
     * backgrounds and sub-license lines instead of the full vehicle layout.
     */
    private boolean bIsSectionHead = false;

    /**
     * Receives ignition-icon taps. It may be null; each click handler checks it at click time, so
     * a tap with no listener does nothing.
     */
    private AdapterListener mAdapterListener = null;
    private Context context = null;
    /**
     * Selects the remote-management branch of the full vehicle row, which hides most optional
     * lines. It stays false when the first constructor is used.
     */
    private boolean isRemote = false;

    /**
     * Builds an adapter with no sections; addSection must be called before any rows appear,
     * because getCount returns 0 on an empty map.
     */
    public VehicleListAdapter2(Context context, boolean bIsBigHeader, AdapterListener oAdapterListener) {
        this.context = context;
        bIsSectionHead = bIsBigHeader;
        _oSectionItemList = new LinkedHashMap<String, Adapter>();
        _oSectionHeaderList = new ArrayAdapter<String>(context, R.layout.vehiclelistheader);
        mAdapterListener = oAdapterListener;
    }

    /**
     * Same as the first constructor, plus the remote-management flag that getView reads on every
     * bind of a full vehicle row.
     */
    public VehicleListAdapter2(Context context, boolean bIsBigHeader, AdapterListener oAdapterListener, boolean isremote) {
        this.context = context;
        bIsSectionHead = bIsBigHeader;
        _oSectionItemList = new LinkedHashMap<String, Adapter>();
        _oSectionHeaderList = new ArrayAdapter<String>(context, R.layout.vehiclelistheader);
        mAdapterListener = oAdapterListener;
        isRemote = isremote;
    }

    /**
     * The total is the plain sum of section sizes, so section headers take no flat positions.
     * Example: sections of 3 and 2 items give 5; an empty adapter list gives 0.
     */
    @Override
    public int getCount() {

        // Accumulated as an int, so the total is only correct while the combined section sizes fit
        // in an int.
        int nCount = 0;
        for (Adapter oAdapter : _oSectionItemList.values())
            nCount += oAdapter.getCount();
        return nCount;
    }

    @Override
    public Object getItem(int position) {

        Object oItem = null;

        // Walks sections in insertion order. If the position is at or past the total, every
        // section is skipped and null is returned.
        for (Object oSection : _oSectionItemList.keySet()) {

            Adapter oAdapter = _oSectionItemList.get(oSection);
            int nCount = oAdapter.getCount();

            // A remaining position of 0 is taken from the section reached at that point only when
            // that section has items. Example: with counts 3 and 2, position 4 becomes 4-3=1 and
            // gives item 1 of the second section.
            if (position == TYPE_HEADER && nCount > 0) {
                oItem = oAdapter.getItem(position);
                break;
            } else if (position < nCount) {
                // Here the position has already been reduced by all earlier section sizes, so it
                // is an index local to this section's adapter.
                oItem = oAdapter.getItem(position);
                break;
            } else {
                // Skips this whole section. An empty section subtracts 0 and is never chosen, even
                // for a remaining position of 0.
                position -= nCount;
            }
        }
        return oItem;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position itself, so ids are not tied to the vehicle and change when
        // earlier sections grow or shrink.
        return position;
    }

    /**
     * Maps the flat list position to its section and styles that section's row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when the position lies beyond every section, and is then returned as null.
        View oView = null;
        // Counts the sections skipped before the one that holds the position; it starts at
        // TYPE_HEADER, which is 0.
        int nSectionID = TYPE_HEADER;

        for (Object oSection : _oSectionItemList.keySet()) {

            Adapter oAdapter = _oSectionItemList.get(oSection);
            // Uses the same section walk as getItem, so both methods map a given flat position to
            // the same item.
            int nCount = oAdapter.getCount();
            // Check if position belongs to this section
            if ((position == TYPE_HEADER && nCount > 0) || position < nCount) {
                // The section adapter builds or recycles the base row with the local position;
                // everything below only restyles that returned view.
                oView = oAdapter.getView(position, convertView, parent);
                // The global driver-section check comes first, so driver rows win over the
                // big-header style whatever bIsSectionHead holds.
                if (JWorker.isDriverSection()) {
                    // Items must be HashMap<String, Object>; any other type throws
                    // ClassCastException here, and this branch has no try block.
                    @SuppressWarnings("unchecked")
                    final HashMap<String, Object> oItem = (HashMap<String, Object>) oAdapter.getItem(position);

                    ImageView oImgAccOn = (ImageView) oView.findViewById(R.id.imgAccOn);
                    TextView txtDriverName = (TextView) oView.findViewById(R.id.txtDriverName);

                    // Only a Boolean true counts as on. A missing key makes get return null, and
                    // the equals call then throws NullPointerException, so bIsAccOn must be
                    // present.
                    boolean bIsAccOn = oItem.get("bIsAccOn").equals(true);

                    // Copied into a final local so the click handler below can use it after
                    // getView returns.
                    final String DriverTel = oItem.get("szDriverTel").toString();
                    // A new listener is set on every bind so a recycled row never keeps the phone
                    // number of the item it showed before.
                    oImgAccOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on a row without a phone number are ignored, so the listener
                            // only ever receives a non-empty phone.
                            if (DriverTel.equals("")) return;
                            if (mAdapterListener != null) {
                                mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(), oItem.get("szDriverName").toString(), DriverTel);
                            }
                        }
                    });
                    // Four icons cover ignition on or off crossed with phone present or absent.
                    // Example: ignition on with an empty phone selects
                    // imgdriverdriving_validt_phonef.
                    if (bIsAccOn) {//有开关狀态
                        if (!DriverTel.equals("")) {//有電話
                            oImgAccOn.setBackgroundResource(R.drawable.imgdriverdriving_validt_phonet);
                        } else {//没电话
                            oImgAccOn.setBackgroundResource(R.drawable.imgdriverdriving_validt_phonef);
                        }
                    } else {//无开关狀态
                        if (!DriverTel.equals("")) {//有電話
                            oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonet);
                        } else {//没电话
                            oImgAccOn.setBackgroundResource(R.drawable.imgdriveridle_validf_phonef);
                        }
                    }

                    txtDriverName.getPaint().setFakeBoldText(true);
                    // White is set on every driver row so a recycled view loses any grey or
                    // selection colour it had before.
                    oView.setBackgroundColor(Color.WHITE);
                } else if (bIsSectionHead) {
                    // Even local positions get grey 217,217,217 and odd ones white. Because the
                    // position is local, striping restarts in each section: with sizes 3 and 2,
                    // flat rows 2 and 3 are local 2 and 0 and are both grey.
                    oView.setBackgroundColor((position % 2 == 0) ? Color.rgb(217, 217, 217) : Color.WHITE);
                    TextView txtSubItem1 = (TextView) oView.findViewById(R.id.txtSubItem1);
                    TextView txtSubItem2 = (TextView) oView.findViewById(R.id.txtSubItem2);
                    @SuppressWarnings("unchecked")
                    final HashMap<String, Object> oItem = (HashMap<String, Object>) oAdapter.getItem(position);
                    // Each sub-license string must be present. A non-empty value shows its line;
                    // the lines are checked on their own, so one of them can show alone.
                    boolean HasAccOn = oItem.get("AccOnSubLicenseNo").toString().length() > 0;
                    boolean HasAccOff = oItem.get("AccOffSubLicenseNo").toString().length() > 0;
                    if (HasAccOn == true || HasAccOff == true) {
                        txtSubItem1.setVisibility(HasAccOn == true ? View.VISIBLE : View.GONE);
                        txtSubItem2.setVisibility(HasAccOff == true ? View.VISIBLE : View.GONE);
                    } else {
                        // When neither sub-license exists, the first line is emptied instead of
                        // hidden and the second line is hidden.
                        txtSubItem1.setText("");
                        txtSubItem2.setVisibility(View.GONE);
                    }
                } else {

                    // Collects the views that should blink; SOS, low battery and sensor icons are
                    // added to it further down.
                    List<DataStruct.FlashWidget> lsTempFlash = new ArrayList<DataStruct.FlashWidget>();

                    @SuppressWarnings("unchecked")
                    final HashMap<String, Object> oItem = (HashMap<String, Object>) oAdapter.getItem(position);

                    // nVehicleID must hold a parseable integer or NumberFormatException is thrown
                    // outside any try; the value is later matched against
                    // JWorker.tempSelectVehicleList.
                    int vehicleID = Integer.parseInt(oItem.get("nVehicleID").toString());
                    // Each status flag must be present in the item, and only a Boolean true counts
                    // as set; a String "true" would read as false.
                    boolean bIsAccOn = oItem.get("bIsAccOn").equals(true) ? true : false;
                    boolean bIsValidPos = oItem.get("bIsValidPos").equals(true) ? true : false;
                    boolean bIsSOSon = oItem.get("bIsSOSon").equals(true) ? true : false;
                    boolean bIsLowBattery = oItem.get("bIsLowBattery").equals(true) ? true : false;
                    boolean bIsOverSpeed = oItem.get("bIsOverSpeed").equals(true) ? true : false;
                    boolean bIsServerConnect = oItem.get("bIsServerConnect").equals(true) ? true : false;
                    boolean bIsCarAlarm = oItem.get("bIsCarAlarm").equals(true) ? true : false;

                    // Every one of these keys must be present, since toString on a missing value
                    // throws NullPointerException; empty strings are valid and mean the data is
                    // absent.
                    final String szSimNo = oItem.get("szSimNo").toString();
                    final String szDeviceId = oItem.get("szDeviceId").toString();
                    final String szDriverName = oItem.get("szDriverName").toString();
                    final String szDriverTel = oItem.get("szDriverTel").toString();
                    final String szExBldgName = oItem.get("szExBldgName").toString();
                    final String szNeBldgRec = oItem.get("szNeBldgRec").toString();
                    final String szZoneName = oItem.get("szZoneName").toString();
                    final String szDisplayDtTm = oItem.get("szDisplayDtTm").toString();
                    final String szDisplayIdle = oItem.get("szDisplayIdle").toString();
                    final String szDisplayMileage = oItem.get("szDisplayMileage").toString();
                    final String szDisplayTemp = oItem.get("szDisplayTemp").toString();
                    final String szDisplayVGp = oItem.get("szDisplayVGp").toString();

                    ImageView oImgAccOn = (ImageView) oView.findViewById(R.id.CtlAccOn);
                    TextView txtAccOn = (TextView) oView.findViewById(R.id.txtAccOn);
                    TextView CtlLocation = (TextView) oView.findViewById(R.id.CtlLocation);
                    TextView CtlLicenseNo = (TextView) oView.findViewById(R.id.CtlLicenseNo);
                    TextView CtlZone = (TextView) oView.findViewById(R.id.CtlZone);
                    TextView txtDriverName = (TextView) oView.findViewById(R.id.txtDriverName);
                    TextView txtExactBuilding =
                            (TextView) oView.findViewById(R.id.txtExactBuilding);
                    TextView txtBuilding = (TextView) oView.findViewById(R.id.txtBuilding);
                    TextView txtIdle = (TextView) oView.findViewById(R.id.txtIdle);
                    TextView txtVGp = (TextView) oView.findViewById(R.id.txtVGp);
                    TextView txtDisplayTime = (TextView) oView.findViewById(R.id.txtDisplayTime);

                    TextView txtDeviceId = (TextView) oView.findViewById(R.id.txtDeviceId);
                    TextView txtSimNo = (TextView) oView.findViewById(R.id.txtSimNo);

                    // The four sensor slots passed to AppUtil.UpdateStatusIcon, which sets their
                    // icons from narrSensorIcon and may return some of them for blinking.
                    ImageView[] arrImgView = new ImageView[]{
                            (ImageView) oView.findViewById(R.id.imgSensor0),
                            (ImageView) oView.findViewById(R.id.imgSensor1),
                            (ImageView) oView.findViewById(R.id.imgSensor2),
                            (ImageView) oView.findViewById(R.id.imgSensor3),};

                    TextView txtTemperature = (TextView) oView.findViewById(R.id.txtTemperature);
                    TextView txtMileage = (TextView) oView.findViewById(R.id.txtMileage);

                    ImageView imgSOS = (ImageView) oView.findViewById(R.id.imgSOS);
                    ImageView imgPowerDown = (ImageView) oView.findViewById(R.id.imgPowerDown);

                    //是否為在遠程管理

                    if (!isRemote) {
                        // Animations left from an earlier bind are cleared first; they repeat
                        // forever, so a recycled row would otherwise keep blinking for a vehicle
                        // that has no alarm.
                        for (ImageView view : arrImgView) view.clearAnimation();
                        imgSOS.clearAnimation();
                        imgPowerDown.clearAnimation();
                        // Same tap rule as driver rows: no callback without a phone number. The
                        // license number and driver name are read from the item at click time.
                        oImgAccOn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (szDriverTel.equals("")) return;
                                if (mAdapterListener != null) {
                                    mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(),
                                            oItem.get("szDriverName").toString(), szDriverTel);
                                }
                            }

                        });

                        // Device id and SIM number appear only for admins, and each appears only
                        // when it is non-empty.
                        if (AppCfg.isAdmin) {
                            txtDeviceId.setVisibility(szDeviceId.length() > 0 ? View.VISIBLE : View.GONE);
                            if (szDeviceId.length() > 0)
                                txtDeviceId.setText(szDeviceId);
                            txtSimNo.setVisibility(szSimNo.length() > 0 ? View.VISIBLE : View.GONE);
                            if (szSimNo.length() > 0)
                                txtSimNo.setText(szSimNo);
                        }
                        else {
                            txtDeviceId.setVisibility(View.GONE);
                            txtSimNo.setVisibility(View.GONE);
                        }
                        if (JWorker.Configuration.bShowExBldg) {
                            // Names of two characters or fewer count as missing. Example: "AB"
                            // shows the NoExBuildingData text, light grey when connected and
                            // darker grey when not.
                            if (!szExBldgName.isEmpty() && szExBldgName.length() > 2) {
                                txtExactBuilding.setText(szExBldgName);
                                txtExactBuilding.setTextColor(CColor.IndigoLight);
                            } else {
                                txtExactBuilding
                                        .setText(context.getString(R.string.NoExBuildingData));
                                if (bIsServerConnect)
                                    txtExactBuilding.setTextColor(Color.rgb(180, 180, 180));
                                else
                                    txtExactBuilding.setTextColor(Color.rgb(105, 105, 105));
                            }
                        } else {
                            // With the setting off the line is hidden; the code in this branch
                            // never sets it back to visible.
                            txtExactBuilding.setVisibility(View.GONE);
                        }

                        if (JWorker.Configuration.bShowNeBldg) {
                            // The nearby-building record is shown in parentheses; example: "Pier"
                            // shows as "(Pier)". Records of two characters or fewer show the
                            // NoNrBuildingData text in parentheses.
                            if (!szNeBldgRec.isEmpty() && szNeBldgRec.length() > 2) {
                                txtBuilding.setText("(" + szNeBldgRec + ")");
                                txtBuilding.setTextColor(CColor.GreenGrey);
                            } else {
                                txtBuilding
                                        .setText("(" + context.getString(R.string.NoNrBuildingData) + ")");
                                if (bIsServerConnect)
                                    txtBuilding.setTextColor(Color.rgb(180, 180, 180));
                                else
                                    txtBuilding.setTextColor(Color.rgb(105, 105, 105));
                            }
                        } else {
                            txtBuilding.setVisibility(View.GONE);
                        }

                        // The optional row lines are null-checked, so a row layout without them is
                        // tolerated; txtAccOn, txtIdle and the building lines are used elsewhere
                        // without such checks.
                        if (txtDriverName != null) {
                            if (JWorker.jsnArrDriver == null) {
                                txtDriverName.setText("---");
                            }

                            txtDriverName.setVisibility(JWorker.Configuration.bShowDriver ? View.VISIBLE
                                    : View.GONE);
                            // Shows the name, then a space and the phone when the phone is
                            // non-empty; example: name "ABC" with phone "123" shows "ABC 123", and
                            // with no phone it shows "ABC".
                            txtDriverName
                                    .setText(szDriverName + (szDriverTel.isEmpty() ? "" : (" " + szDriverTel)));
                        }
                        if (txtVGp != null) {
                            if (JWorker.Configuration.bShowVehGp) {
                                txtVGp.setVisibility(View.VISIBLE);
                                // Uses an opaque ARGB colour literal for the vehicle group text.
                                txtVGp.setTextColor(0xFFCD5C5C);
                                txtVGp.setText(szDisplayVGp);
                            } else
                                txtVGp.setVisibility(View.GONE);
                        }
                        if (CtlZone != null) {
                            CtlZone.setVisibility(JWorker.Configuration.bShowZone ? View.VISIBLE : View.GONE);
                            // Shows the localized Zone label, ": " and the zone name, or nothing
                            // when the item has no zone.
                            CtlZone.setText(szZoneName.isEmpty() ? "" : (context.getString(R.string.Zone)
                                    + ": " + szZoneName));
                        }
                        if (txtDisplayTime != null) {
                            txtDisplayTime.setVisibility(JWorker.Configuration.bShowDisplayTime ? View.VISIBLE
                                    : View.GONE);
                            txtDisplayTime.setText(
                                    (szDisplayDtTm.isEmpty() ? "" : szDisplayDtTm));
                        }
                        if (txtIdle != null) {
                            // The idle line and the ignition text take turns: a non-empty idle
                            // string shows txtIdle and hides txtAccOn, and an empty one does the
                            // reverse.
                            if (!szDisplayIdle.isEmpty()) {
                                txtIdle.setVisibility(View.VISIBLE);
                                txtIdle.setTextColor(0xFFC926FF);
                                txtIdle.setText("" + szDisplayIdle);
                                txtAccOn.setVisibility(View.GONE);
                            } else {
                                txtIdle.setVisibility(View.GONE);
                                txtAccOn.setVisibility(View.VISIBLE);
                            }
                        }
                        // An SOS or low-battery alarm takes the place of temperature and mileage.
                        // Example: SOS on with temperature "25" hides the temperature and shows
                        // the SOS icon.
                        boolean bShowImage = (bIsLowBattery) || bIsSOSon;

                        CtlLicenseNo.setTextColor(bIsSOSon ? Color.RED : Color.BLACK);
                        imgSOS.setVisibility(bIsSOSon ? View.VISIBLE : View.GONE);
                        imgPowerDown.setVisibility(bIsLowBattery ? View.VISIBLE : View.GONE);
                        txtTemperature.setVisibility(
                                bShowImage == true ? View.GONE : szDisplayTemp.length() > 0 ? View.VISIBLE : View.GONE);
                        txtMileage.setVisibility(bShowImage == true ? View.GONE
                                : szDisplayMileage.length() > 0 && JWorker.Configuration.bShowMileage ? View.VISIBLE : View.GONE);

                        if (bShowImage == true) {// SOS/BATTARY IMAGE
                            if (bIsSOSon == true) {
                                imgSOS.setBackgroundResource(R.drawable.icons_sos_on);
                                // FlashWidget pairs the view with two drawables; only its view is
                                // used by the animation loop below.
                                lsTempFlash.add(new DataStruct.FlashWidget(imgSOS, R.drawable.icons_sos_on, R.drawable.icons_sos_off));
                            }
                            if (bIsLowBattery == true) {
                                imgPowerDown.setBackgroundResource(R.drawable.icons_pwdloss_on);
                                lsTempFlash.add(new DataStruct.FlashWidget(imgPowerDown, R.drawable.icons_pwdloss_on,
                                        R.drawable.icons_sos_off));
                            }
                        } else {// 溫度計湈程錶
                            if (szDisplayTemp.length() > 0)
                                txtTemperature.setText(szDisplayTemp);
                            if (szDisplayMileage.length() > 0 && JWorker.Configuration.bShowMileage)
                                txtMileage.setText(szDisplayMileage);
                        }
                        // Ignition on gives orange text and rewrites the text the section adapter
                        // put in txtAccOn: ">" is removed and "/" becomes " (", with ")" added
                        // only when a slash was present. Example: "ON>/12km" becomes "ON (12km)"
                        // and "ON>" becomes "ON".
                        if (bIsAccOn) {
                            txtAccOn.setTextColor(Color.rgb(217, 109, 0));
                            String endmark = ")";
                            if (txtAccOn.getText().toString().indexOf("/") <= -1) endmark = "";
                            txtAccOn.setText(txtAccOn.getText().toString().replace(">", "").replace("/", " (") + endmark);

                            // Icon choice mirrors the driver row, here crossed with position
                            // validity: valid position with a phone selects
                            // imgaccon_validt_phonet.
                            if (bIsValidPos) {
                                if (!szDriverTel.equals("")) {//有電話
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validt_phonet);
                                } else {//没电话
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validt_phonef);
                                }
                            } else {
                                if (!szDriverTel.equals("")) {//有電話
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validf_phonet);
                                } else {//没电话
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validf_phonef);
                                }
                            }
                            // Over-speed adds "**" after the rewritten text, so "ON (12km)"
                            // becomes "ON (12km)**".
                            if (bIsOverSpeed)
                                txtAccOn.setText(txtAccOn.getText().toString() + "**");
                        } else {
                            // Ignition off gives blue text, and the icon depends only on position
                            // validity; both off icons are the no-phone variants.
                            txtAccOn.setTextColor(Color.rgb(0, 0, 178));

                            if (bIsValidPos) {
                                oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validt_phonef);
                            } else {
                                oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validf_phonef);
                            }
                        }
                        // A missing or wrongly typed narrSensorIcon, or any failure inside
                        // UpdateStatusIcon, is caught and logged, so the rest of the row is still
                        // styled.
                        try {
                            Integer[] StatusArrayList =
                                    (Integer[]) oItem.get("narrSensorIcon");

                            List<DataStruct.FlashWidget> lsCurFlash =
                                    AppUtil.UpdateStatusIcon(oView, arrImgView, StatusArrayList);
                            if (lsCurFlash != null) {
                                for (DataStruct.FlashWidget flash : lsCurFlash) {
                                    if (lsTempFlash == null)
                                        lsTempFlash = new ArrayList<DataStruct.FlashWidget>();
                                    lsTempFlash.add(flash);
                                }
                            }
                        } catch (Exception e) {
                            CUtil.loge("MMT", "Sensor Adapter Exception");
                        }
                        // Decides whether the row gets the red border, from the alarm state and
                        // the collected blinking views.
                        boolean bShowRedFrame = AppUtil.showRedFrame((bIsSOSon || bIsLowBattery), lsTempFlash);
                        // Drops any drawable from a previous bind, such as the red border, before
                        // a background colour is set below.
                        oView.setBackgroundResource(0);
                        // An exception from here on, such as a view whose layout params are not
                        // RelativeLayout.LayoutParams, is logged and skips the remaining
                        // background, location colour and blinking steps.
                        try {
                            if (JWorker.bIsVehicleSelecting) {
                                oView.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
                                // The indent is 80 units on large screens and 50 otherwise,
                                // converted by CUtil.topx; it shifts the text lines right while
                                // vehicles are being selected.
                                int px = CUtil.topx(context, (CUtil.isLargeScreen(context) == true) ? 80 : 50);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) CtlLicenseNo.getLayoutParams();
                                params.setMargins(px, 0, 0, 0);
                                CtlLicenseNo.setLayoutParams(params);

                                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) CtlLocation.getLayoutParams();
                                // The location line is also indented on the right by the same
                                // amount.
                                params2.setMargins(px, 0, px, 0);
                                CtlLocation.setLayoutParams(params2);

                                if (txtDriverName != null) {
                                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) txtDriverName.getLayoutParams();
                                    params3.setMargins(px, 0, 0, 0);
                                    txtDriverName.setLayoutParams(params3);
                                }
                                if (CtlZone != null) {
                                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) CtlZone.getLayoutParams();
                                    params4.setMargins(px, 0, 0, 0);
                                    CtlZone.setLayoutParams(params4);
                                }
                                if (txtExactBuilding != null) {
                                    RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) txtExactBuilding.getLayoutParams();
                                    params5.setMargins(px, 0, 0, 0);
                                    txtExactBuilding.setLayoutParams(params5);
                                }

                                if (txtBuilding != null) {
                                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) txtBuilding.getLayoutParams();
                                    params6.setMargins(px, 0, 0, 0);
                                    txtBuilding.setLayoutParams(params6);
                                }

                                // Outside the vehicle-selection section, vehicles already in the
                                // temporary selection turn white and get the current list group as
                                // content description; the loop stops at the first match.
                                if (!JWorker.isVehicleSelectionSection() && JWorker.tempSelectVehicleList != null) {
                                    for (int j = 0; j < JWorker.tempSelectVehicleList.size(); j++) {
                                        if (vehicleID == JWorker.tempSelectVehicleList.get(j)) {
                                            oView.setBackgroundColor(Color.WHITE);
                                            oView.setContentDescription(JWorker.listGroup.toString());
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Without vehicle selection, a disconnected vehicle is grey
                                // whatever its alarms; the red border is only shown for connected
                                // ones.
                                if (!bIsServerConnect)
                                    oView.setBackgroundColor(Color.rgb(217, 217, 217));
                                else if (bShowRedFrame) {
                                    oView.setBackgroundColor(Color.WHITE);//0xFFFFFFFF
                                    // The drawable replaces the white colour set just before it as
                                    // the row background.
                                    oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);
                                }
                                else
                                    oView.setBackgroundColor(Color.WHITE);//0xFFFFFFFF
                            }
                            // Location text is black only when the vehicle is connected and its
                            // position is valid, light grey when connected without a valid
                            // position, and dark grey when disconnected.
                            if (bIsServerConnect && bIsValidPos) {
                                CtlLocation.setTextColor(Color.BLACK);
                            } else if (bIsServerConnect) {
                                CtlLocation.setTextColor(Color.rgb(180, 180, 180));
                            } else {
                                CtlLocation.setTextColor(Color.rgb(105, 105, 105));
                            }
                            // Blinking runs only for connected vehicles. Each view gets its own
                            // alpha animation from invisible to opaque, lasting 20 ms after a 400
                            // ms start offset, reversing and repeating forever until cleared on
                            // the next bind.
                            if (bIsServerConnect && lsTempFlash.size() > 0) {
                                for (DataStruct.FlashWidget w : lsTempFlash) {
                                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(20);
                                    anim.setStartOffset(400);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);
                                    w.view.startAnimation(anim);
                                }
                            }
                        } catch (Exception ex) {
                            CUtil.loge("MMT", "Adapter: " + ex.getMessage());
                        }
                    } else {
                        // Remote-management rows hide location, device and SIM, buildings, driver,
                        // group, zone, idle, ignition text, temperature, mileage and alarm icons;
                        // display time is the only optional line made visible.
                        CtlLocation.setVisibility(View.GONE);

                        for (ImageView view : arrImgView) view.clearAnimation();
                        imgSOS.clearAnimation();
                        imgPowerDown.clearAnimation();
                        // Same tap handling as the local branch, so the ignition icon still
                        // reports the driver phone in remote mode.
                        oImgAccOn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (szDriverTel.equals("")) return;
                                if (mAdapterListener != null) {
                                    mAdapterListener.onImgAccClick(oItem.get("szLicenseNo").toString(),
                                            oItem.get("szDriverName").toString(), szDriverTel);
                                }
                            }

                        });
                        txtDeviceId.setVisibility(View.GONE);
                        txtSimNo.setVisibility(View.GONE);
                        txtExactBuilding.setVisibility(View.GONE);
                        txtBuilding.setVisibility(View.GONE);

                        if (txtDriverName != null) {
                            if (JWorker.jsnArrDriver == null) {
                                txtDriverName.setText("---");
                            }

                            txtDriverName.setVisibility(View.GONE);
                            // The driver text is still filled in although the line was just
                            // hidden.
                            txtDriverName
                                    .setText(szDriverName + (szDriverTel.isEmpty() ? "" : (" " + szDriverTel)));
                        }
                        if (txtVGp != null) {
                            txtVGp.setVisibility(View.GONE);
                        }

                        if (CtlZone != null) {
                            CtlZone.setVisibility(View.GONE);
                            // The zone text is kept up to date while the line stays hidden.
                            CtlZone.setText(szZoneName.isEmpty() ? "" : (context.getString(R.string.Zone)
                                    + ": " + szZoneName));
                        }

                        if (txtDisplayTime != null) {
                            txtDisplayTime.setVisibility(View.VISIBLE);
                        }
                        // txtIdle and txtAccOn are used without null checks, so the row layout
                        // must contain both.
                        txtIdle.setVisibility(View.GONE);
                        txtAccOn.setVisibility(View.GONE);

                        // The alarm icons are hidden in this branch, but their drawables are still
                        // set and they are still added to the blinking list.
                        boolean bShowImage = (bIsLowBattery) || bIsSOSon;

                        CtlLicenseNo.setTextColor(bIsSOSon ? Color.RED : Color.BLACK);
                        imgSOS.setVisibility(View.GONE);
                        imgPowerDown.setVisibility(View.GONE);
                        txtTemperature.setVisibility(View.GONE);
                        txtMileage.setVisibility(View.GONE);
                        if (bShowImage == true) {// SOS/BATTARY IMAGE
                            if (bIsSOSon == true) {
                                imgSOS.setBackgroundResource(R.drawable.icons_sos_on);
                                lsTempFlash.add(new DataStruct.FlashWidget(imgSOS, R.drawable.icons_sos_on, R.drawable.icons_sos_off));
                            }
                            if (bIsLowBattery == true) {
                                imgPowerDown.setBackgroundResource(R.drawable.icons_pwdloss_on);
                                lsTempFlash.add(new DataStruct.FlashWidget(imgPowerDown, R.drawable.icons_pwdloss_on,
                                        R.drawable.icons_sos_off));
                            }
                        }
                        if (bIsAccOn) {
                            txtAccOn.setTextColor(Color.rgb(217, 109, 0));
                            String endmark = ")";
                            if (txtAccOn.getText().toString().indexOf("/") <= -1) endmark = "";
                            // Same ignition text rewrite as the local branch, applied although
                            // txtAccOn is hidden here.
                            txtAccOn.setText(txtAccOn.getText().toString().replace(">", "").replace("/", " (") + endmark);

                            if (bIsValidPos) {
                                if (!szDriverTel.equals("")) {//有電話
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validt_phonet);
                                } else {//没电话
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validt_phonef);
                                }
                            } else {
                                if (!szDriverTel.equals("")) {//有電話
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validf_phonet);
                                } else {//没电话
                                    oImgAccOn.setBackgroundResource(R.drawable.imgaccon_validf_phonef);
                                }
                            }

                            if (bIsOverSpeed)
                                txtAccOn.setText(txtAccOn.getText().toString() + "**");
                        } else {
                            txtAccOn.setTextColor(Color.rgb(0, 0, 178));

                            if (bIsValidPos) {
                                oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validt_phonef);
                            } else {
                                oImgAccOn.setBackgroundResource(R.drawable.imgaccoff_validf_phonef);
                            }
                        }
                        // Sensor icons are updated as in the local branch; failures are caught and
                        // logged the same way.
                        try {
                            Integer[] StatusArrayList =
                                    (Integer[]) oItem.get("narrSensorIcon");

                            List<DataStruct.FlashWidget> lsCurFlash =
                                    AppUtil.UpdateStatusIcon(oView, arrImgView, StatusArrayList);
                            if (lsCurFlash != null) {
                                for (DataStruct.FlashWidget flash : lsCurFlash) {
                                    if (lsTempFlash == null)
                                        lsTempFlash = new ArrayList<DataStruct.FlashWidget>();
                                    lsTempFlash.add(flash);
                                }
                            }
                        } catch (Exception e) {
                            CUtil.loge("MMT", "Sensor Adapter Exception");
                        }
                        boolean bShowRedFrame =
                                AppUtil.showRedFrame((bIsSOSon || bIsLowBattery), lsTempFlash);
                        // Clears any earlier background drawable so a red border from a previous
                        // bind does not stay.
                        oView.setBackgroundResource(0);
                        // The selection styling, background rules, location colour and blinking
                        // below match the local branch step for step; an exception skips the
                        // remaining steps.
                        try {
                            if (JWorker.bIsVehicleSelecting) {
                                oView.setBackgroundColor(AppUtil.color_listitem_selectionvehicleselecting);
                                // Same 80 or 50 unit indent as the local branch, chosen by
                                // CUtil.isLargeScreen.
                                int px = CUtil.topx(context, (CUtil.isLargeScreen(context) == true) ? 80 : 50);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) CtlLicenseNo.getLayoutParams();
                                params.setMargins(px, 0, 0, 0);
                                CtlLicenseNo.setLayoutParams(params);

                                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) CtlLocation.getLayoutParams();
                                params2.setMargins(px, 0, px, 0);
                                CtlLocation.setLayoutParams(params2);

                                if (txtDriverName != null) {
                                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) txtDriverName.getLayoutParams();
                                    params3.setMargins(px, 0, 0, 0);
                                    txtDriverName.setLayoutParams(params3);
                                }
                                if (CtlZone != null) {
                                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) CtlZone.getLayoutParams();
                                    params4.setMargins(px, 0, 0, 0);
                                    CtlZone.setLayoutParams(params4);
                                }
                                if (txtExactBuilding != null) {
                                    RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) txtExactBuilding.getLayoutParams();
                                    params5.setMargins(px, 0, 0, 0);
                                    txtExactBuilding.setLayoutParams(params5);
                                }

                                if (txtBuilding != null) {
                                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) txtBuilding.getLayoutParams();
                                    params6.setMargins(px, 0, 0, 0);
                                    txtBuilding.setLayoutParams(params6);
                                }

                                // Marks vehicles already in the temporary selection white, as in
                                // the local branch.
                                if (!JWorker.isVehicleSelectionSection() && JWorker.tempSelectVehicleList != null) {
                                    for (int j = 0; j < JWorker.tempSelectVehicleList.size(); j++) {
                                        if (vehicleID == JWorker.tempSelectVehicleList.get(j)) {
                                            oView.setBackgroundColor(Color.WHITE);
                                            oView.setContentDescription(JWorker.listGroup.toString());
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Disconnected rows are grey; connected ones get the red-bordered
                                // or plain white background.
                                if (!bIsServerConnect)
                                    oView.setBackgroundColor(Color.rgb(217, 217, 217));
                                else if (bShowRedFrame) {
                                    oView.setBackgroundColor(Color.WHITE);//0xFFFFFFFF
                                    oView.setBackgroundResource(R.drawable.bg_sharp_solid_white_stroke_red);
                                }
                                else
                                    oView.setBackgroundColor(Color.WHITE);//0xFFFFFFFF
                            }
                            if (bIsServerConnect && bIsValidPos) {
                                CtlLocation.setTextColor(Color.BLACK);
                            } else if (bIsServerConnect) {
                                CtlLocation.setTextColor(Color.rgb(180, 180, 180));
                            } else {
                                CtlLocation.setTextColor(Color.rgb(105, 105, 105));
                            }
                            // Blinking starts only for connected vehicles, with the same timing as
                            // the local branch.
                            if (bIsServerConnect && lsTempFlash.size() > 0) {
                                for (DataStruct.FlashWidget w : lsTempFlash) {
                                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(20);
                                    anim.setStartOffset(400);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);
                                    w.view.startAnimation(anim);
                                }
                            }

                        } catch (Exception ex) {
                            CUtil.loge("MMT", "Adapter: " + ex.getMessage());
                        }
                    }
                }
                // The matching section has been styled, so the walk stops and later sections are
                // not visited.
                break;
            }
            // eliminate item count for this section
            else {
                // Skips this section by its size. Example: sizes 3 and 2 with flat position 4
                // leave 1, which is item 1 of the second section.
                position -= nCount;
                nSectionID++;
                continue;
            }
        }

        // The restyled row, or null when no section holds the position.
        return oView;
    }

    /**
     * Sections appear in the order of their first call. Repeating a name replaces that section's
     * adapter in place but appends another header string; the caller must refresh the list for the
     * change to show.
     */
    public void addSection(String section, Adapter adapter) {

        // add date (or any section header) for following adapter items
        _oSectionHeaderList.add(section);

        _oSectionItemList.put(section, adapter);
    }

    /**
     * Callbacks to the screen hosting the list; the ignition-icon handlers in getView call
     * onImgAccClick.
     */
    public interface AdapterListener {
        void onScroll(int item);

        /**
         * Receives the tapped row's license number, driver name and phone; the phone is never
         * empty, because empty-phone taps are dropped before this call.
         */
        void onImgAccClick(String sLicenseNo, String sDriverName, String sDriverPhoneNo);
    }
}
