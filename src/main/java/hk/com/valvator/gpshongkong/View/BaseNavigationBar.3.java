package hk.com.valvator.gpshongkong.View;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import java.util.ArrayList;

/**
 * Shared base for screens with the bottom navigation bar, the half-circle enquiry and tool pop-up
 * menus, the settings panel and the collapsible left section. Subclasses supply getActivityName(),
 * which every index and highlight lookup here depends on.
 */
public abstract class BaseNavigationBar extends CommonActivity {
    protected ImageButton btnRefresh, btnSetting;
    private ToggleButton[] tgbMenuButton;
    protected DataStruct.PageDefinition page;

    private LinearLayout MainSection;
    private ImageButton btnMainSection;
    private RelativeLayout linlaEnquiryMenu;
    private ToggleButton[] EnquiryMenuBtn;
    private RelativeLayout linlaToolMenu;
    private ToggleButton[] ToolMenuBtn;
    // for setting
    private RelativeLayout CtlSetup;
    private MediaPlayer mediaPlayer;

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
        AlertTempSetting;
    }
    private int GetSelectedAutoTrackRefreshRatePos(int nValue) {
        String[] szRefreshRateArr = getResources().getStringArray(R.array.AutoTrackRefreshRate);
        int nRefreshRateLen = szRefreshRateArr.length;
        int nRet = 0;
        for (int i = 0; i < nRefreshRateLen; i++) {
            // Returns the array position of nValue, or 0 (the first rate) when no entry matches.
            // Every entry must parse as an integer, or parseInt throws.
            if (Integer.parseInt(szRefreshRateArr[i]) == nValue) {
                nRet = i; break;
            }
        }
        return nRet;
    }

    protected void OnSettingBack() {
        SetSettingVisible(false);
        // Refresh and setting are re-enabled on return from settings. Nothing in this class
        // disables them.
        btnRefresh.setEnabled(true);
        btnSetting.setEnabled(true);
    }

    protected boolean GetSettingVisible() {
        return CtlSetup.getVisibility() == View.VISIBLE;
    }

    protected boolean isEnquiryVisible() {
        return linlaEnquiryMenu.getVisibility() == View.VISIBLE;
    }

    protected void SetSettingVisible(boolean bVisible) {
        if (bVisible) {
            CtlSetup.setVisibility(View.VISIBLE);
            CtlSetup.setBackgroundColor(Color.WHITE);
            CtlSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup2));
        } else {
            CtlSetup.setVisibility(View.GONE);
            CtlSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown));
            // Hiding settings also stops any sound that the panel's player started.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    }



    public int getMenuIndex() {
        int menuIndex;
        ActivityName curActivityName = getActivityName();
        // Positions match tgbMenuButton: 0 real-time, 1 enquiry, 2 tools. Screens without a
        // top-level button return -1 and log.
        switch (curActivityName) {
            case RealTimeList:
            case RealTimeTracking:
                menuIndex = 0;
                break;
            case RouteSearch:
            case EventEnquiry:
            case AlertEnquiry:
            case AlertDetail:
                menuIndex = 1;
                break;
            case MileageAdjust:
            case DailyStatus:
                menuIndex = 2;
                break;
            default:
                menuIndex = -1;
                CUtil.loge("getMenuSelectedIndex: default");
                break;
        }
        return menuIndex;
    }

    public int getEnquiryMenuIndex() {
        int menuIndex;
        ActivityName curActivityName = getActivityName();
        switch (curActivityName) {
            case RouteSearch:
                menuIndex = 0;
            break;
            case EventEnquiry:
                menuIndex = 1;
                break;
            case AlertEnquiry:
                menuIndex = 2;
                break;
            case DvrSearch:
                menuIndex = 3;
                break;
            default:
                menuIndex = -1;
                break;
        }
        return menuIndex;
    }

    public int getToolMenuIndex() {
        int menuIndex;
        ActivityName curActivityName = getActivityName();
        // DvrStatus and AlertTempSetting have tool buttons 3 and 4 but return -1 here.
        switch (curActivityName) {
            case MileageAdjust:
                menuIndex = 0;
                break;
            case DailyStatus:
                menuIndex = 1;
                break;
            case RemoteList:
                menuIndex = 2;
                break;
            default:
                menuIndex = -1;
                break;
        }
        return menuIndex;
    }

    protected boolean isRealTime() {
        return getActivityName() == ActivityName.RealTimeList || getActivityName() == ActivityName.RealTimeTracking;
    }

    protected void onLoginProcessSucc(int doProcess) {
    }

    protected void setEnableLayout(boolean enable) {
        if (enable) {
            // A menu index of -1 checks none of the three buttons but still enables them.
            tgbMenuButton[0].setChecked(getMenuIndex() == 0);
            tgbMenuButton[0].setEnabled(true);
            tgbMenuButton[1].setChecked(getMenuIndex() == 1);
            tgbMenuButton[1].setEnabled(true);
            tgbMenuButton[2].setChecked(getMenuIndex() == 2);
            tgbMenuButton[2].setEnabled(true);
        } else {
            for (int i = 0; i < tgbMenuButton.length; i++) {
                tgbMenuButton[i].setEnabled(false);
            }
        }
    }

    protected void setEnquiryMenuEnable(boolean enable ) {
        if (enable) {
            for (int i = 0; i < EnquiryMenuBtn.length; i++) {
                // After each iteration every button ends up unchecked and enabled, because the
                // last two calls set both states again.
                EnquiryMenuBtn[i].setChecked(i == getEnquiryMenuIndex());
                EnquiryMenuBtn[i].setEnabled(i == getEnquiryMenuIndex() ? false : true);
                EnquiryMenuBtn[i].setChecked(false);
                EnquiryMenuBtn[i].setEnabled(true);
            }
        } else {
            for (int i = 0; i < EnquiryMenuBtn.length; i++) {
                EnquiryMenuBtn[i].setEnabled(false);
            }
        }
    }

    protected void setToolMenuEnable(boolean enable) {
        if (enable) {
            for (int i = 0; i < ToolMenuBtn.length; i++) {
                ToolMenuBtn[i].setChecked(false);
                ToolMenuBtn[i].setEnabled(true);
            }
        } else {
            for (int i = 0; i < ToolMenuBtn.length; i++) {
                ToolMenuBtn[i].setEnabled(false);
            }
        }
    }

    protected void showEnquiryMenu(boolean show) {
        if (EnquiryMenuBtn != null) {
            if (show) {
                ArrayList<Integer> showNum = new ArrayList<Integer>();
                // Each button is touched only if the array is long enough. Positions 0 to 3 match
                // the values from getEnquiryMenuIndex.
                if (EnquiryMenuBtn.length >= 1) {
                    EnquiryMenuBtn[0].setVisibility(JWorker.mUserCfg.ActRouteSearch ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActRouteSearch) showNum.add(0);
                    if(getActivityName()== ActivityName.RouteSearch)EnquiryMenuBtn[0].setBackgroundResource(R.drawable.btnenquiryroutesearchfocused);
                }
                if (EnquiryMenuBtn.length >= 2) {
                    EnquiryMenuBtn[1].setVisibility(JWorker.mUserCfg.ActEventEnquiry ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActEventEnquiry) showNum.add(1);
                    if(getActivityName()== ActivityName.EventEnquiry)EnquiryMenuBtn[1].setBackgroundResource(R.drawable.btnenquiryeventfocused);
                }
                if (EnquiryMenuBtn.length >= 3) {
                    EnquiryMenuBtn[2].setVisibility(JWorker.mUserCfg.ActAlertEnquiry ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActAlertEnquiry) showNum.add(2);
                    if(getActivityName()== ActivityName.AlertEnquiry)EnquiryMenuBtn[2].setBackgroundResource(R.drawable.btnenquiryalertfocused);
                }
                if (EnquiryMenuBtn.length >= 4) {
                    EnquiryMenuBtn[3].setVisibility(JWorker.mUserCfg.hasDVRPlayBack ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.hasDVRPlayBack) showNum.add(3);
                    if(getActivityName()==ActivityName.DvrSearch)EnquiryMenuBtn[3].setBackgroundResource(R.drawable.camoff);
                }
                // spread the visible buttons over a half circle
                int degree = 180;
                if (showNum.size() > 1) {
                    // Integer division. Two to five visible buttons give 180, 90, 60 and 45, which
                    // are exact, so the arc always ends at -90. With no visible buttons the loop
                    // below does nothing.
                    degree = 180 / (showNum.size() - 1);
                }
                for (int i = 0; i < showNum.size(); i++) {
                    // Worked example with three visible buttons: degree is 90, so the angles are
                    // 90, 0 and -90. The first visible index sits at the top of the arc, and the
                    // last sits at the bottom.
                    int thisdegree = (showNum.size() - i - 1) * degree - 90;
                    if (showNum.size() == 1) {
                        // A single button would otherwise get -90 (margin 0,0). Forcing 90 puts it
                        // at the top of the arc instead.
                        thisdegree = 90;
                    }
                    RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) EnquiryMenuBtn[showNum.get(i)].getLayoutParams();
                    // With r as subsectionDp, the right margin is r*cos and the bottom margin is
                    // r*(1+sin). For 90, 0 and -90 that gives (0, 2r), (r, r) and (0, 0), a half
                    // circle of radius r centred r above the bottom-right corner.
                    tempLayout.setMargins(0, 0,
                            (int) (getResources().getDimension(R.dimen.subsectionDp) * (0 + Math.cos(Math.toRadians(thisdegree)))),
                            (int) (getResources().getDimension(R.dimen.subsectionDp) * (1 + Math.sin(Math.toRadians(thisdegree)))));
                    EnquiryMenuBtn[showNum.get(i)].setLayoutParams(tempLayout);
                }
            } else {
                for (int i = 0; i < EnquiryMenuBtn.length; i++) {
                    EnquiryMenuBtn[i].setVisibility(View.GONE);
                }
            }
        }

        // The container's visibility is set even when the button array is null.
        if (show)
        {
            linlaEnquiryMenu.setVisibility(View.VISIBLE);
            linlaEnquiryMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.transenquirymenudown));
        }
        else
        {
            linlaEnquiryMenu.setVisibility(View.GONE);
        }
    }

    protected void showToolMenu(boolean show) {
        if (ToolMenuBtn != null) {
            if (show) {
                ArrayList<Integer> showNum = new ArrayList<Integer>();
                if (ToolMenuBtn.length >= 0) {
                    // Indexes 0 to 4 are read directly, so ToolMenuBtn must hold at least five
                    // buttons. Each button's visibility test must match the test that adds it to
                    // showNum, or the arc spacing counts a hidden button.
                    ToolMenuBtn[0].setVisibility(JWorker.mUserCfg.ActMileageAdj || CUtil.isDebug() ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActMileageAdj || CUtil.isDebug()) showNum.add(0);
                    ToolMenuBtn[1].setVisibility(AppCfg.isCustomAccount ? View.GONE : View.VISIBLE);
                    if (!AppCfg.isCustomAccount) showNum.add(1);
                    if (AppCfg.isMaintain) {
                        ToolMenuBtn[2].setVisibility(View.VISIBLE);
                    } else {
                        ToolMenuBtn[2].setVisibility(JWorker.mUserCfg.RemoteOnOffRight ? View.VISIBLE : View.GONE);
                    }
                    // The maintain flag shows the remote button regardless of the user right, and
                    // the same OR is used for the arc list.
                    if (JWorker.mUserCfg.RemoteOnOffRight || AppCfg.isMaintain) showNum.add(2);
                    ToolMenuBtn[3].setVisibility(JWorker.mUserCfg.hasDVRStatus ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.hasDVRStatus) showNum.add(3);
                    Boolean isAhocAlert = false;
                    // Stops at the first entry whose AlertType is either ad hoc type. An entry
                    // that is not an object or has no AlertType is skipped by the empty catch
                    // rather than aborting the scan.
                    if (JWorker.jsnArrAlertCfg != null && JWorker.jsnArrAlertCfg.length() > 0)
                    {
                        for (int i = 0; i < JWorker.jsnArrAlertCfg.length(); i++)
                        {
                            try {
                                if (JWorker.jsnArrAlertCfg.getJSONObject(i).getString("AlertType").equals("CarAlarmAdHoc"))
                                {
                                    isAhocAlert = true;
                                    break;
                                } else if (JWorker.jsnArrAlertCfg.getJSONObject(i).getString("AlertType").equals("AccOnAdHoc"))
                                {
                                    isAhocAlert = true;
                                    break;
                                }
                            } catch (Exception e) {}
                        }
                    }
                    ToolMenuBtn[4].setVisibility(isAhocAlert ? View.VISIBLE : View.GONE);
                    if (isAhocAlert) showNum.add(4);
                    // Only the current screen's button gets its focused drawable. No code here
                    // sets the other drawables back.
                    if(getActivityName() == ActivityName.MileageAdjust)ToolMenuBtn[0].setBackgroundResource(R.drawable.btntoolmileageadjustfocused);
                    else if(getActivityName()== ActivityName.DailyStatus)ToolMenuBtn[1].setBackgroundResource(R.drawable.btntooldailystatusfocused);
                    else if(getActivityName()== ActivityName.RemoteList)ToolMenuBtn[2].setBackgroundResource(R.drawable.buttoncommandfocused);
                    else if(getActivityName()==ActivityName.DvrStatus)ToolMenuBtn[3].setBackgroundResource(R.drawable.dvrstatusoff);
                    else if(getActivityName()==ActivityName.AlertTempSetting)ToolMenuBtn[4].setBackgroundResource(R.drawable.alerttempoff);
                    // spread the visible buttons over a half circle
                    int degree = 180;
                    if (showNum.size() > 1) {
                        degree = 180 / (showNum.size() - 1);
                    }
                    for (int i = 0; i < showNum.size(); i++) {
                        int thisdegree = (showNum.size() - i - 1) * degree - 90;
                        if (showNum.size() == 1 ) {
                            thisdegree = 90;
                        }
                        RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) ToolMenuBtn[showNum.get(i)].getLayoutParams();
                        tempLayout.setMargins(0, 0,
                                (int) (getResources().getDimension(R.dimen.subsectionDp) * (0 + Math.cos(Math.toRadians(thisdegree)))),
                                (int) (getResources().getDimension(R.dimen.subsectionDp) * (1 + Math.sin(Math.toRadians(thisdegree)))));
                        ToolMenuBtn[showNum.get(i)].setLayoutParams(tempLayout);
                    }
                }
            } else {
                for (int i = 0; i < ToolMenuBtn.length; i++) {
                    ToolMenuBtn[i].setVisibility(View.GONE);
                }
            }
        }

        if (show)
        {
            linlaToolMenu.setVisibility(View.VISIBLE);
            linlaToolMenu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.transenquirymenudown));
        }
        else
        {
            linlaToolMenu.setVisibility(View.GONE);
        }
    }

    protected void setSubHeader(int id) {
        // An id of 0 means there is no sub-header. For Group, Zone and Driver lists it is hidden
        // in section-only mode. Every other grouping always shows it.
        if (id != 0) {
            TextView txtHearder = (TextView) findViewById(id);
            switch (JWorker.listGroup) {
                case Group:
                    if (JWorker.bIsSectionOnly) {
                        txtHearder.setVisibility(View.GONE);
                    } else {
                        txtHearder.setVisibility(View.VISIBLE);
                    }
                    break;
                case Zone:
                    if (JWorker.bIsSectionOnly) {
                        txtHearder.setVisibility(View.GONE);
                    } else {
                        txtHearder.setVisibility(View.VISIBLE);
                    }
                    break;
                case Driver:
                    if (JWorker.bIsSectionOnly) {
                        txtHearder.setVisibility(View.GONE);
                    } else {
                        txtHearder.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    txtHearder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    protected void setHeader(int id) {
        TextView txtHearder = (TextView) findViewById(id);
        String szMain = "", szSub = "";
        if (JWorker.bIsVehicleSelecting) {
            szMain = getString(R.string.GroupBySelectingVehicle);
        }
        // Vehicle selection takes priority over the group name. The filter switch below can still
        // replace szMain.
        if (szMain.isEmpty()) {
            switch (JWorker.listGroup) {
                case Group:
                    if (JWorker.bIsSectionOnly) {
                        szMain = getString(R.string.GroupByGroup);
                    } else {
                        szMain = getString(R.string.GroupName) + " - " + JWorker.SelectedSectionName;
                    }
                    break;
                case Zone:
                    if (JWorker.bIsSectionOnly) {
                        szMain = getString(R.string.GroupByZone);
                    } else {
                        szMain = getString(R.string.GroupByZone) + " - " + JWorker.SelectedSectionName;
                    }
                    break;
                case AllVehicle:
                    szMain = getString(R.string.GroupByAZ);
                    break;
                case Selected:
                    if (JWorker.bIsVehicleSelecting) {
                        szMain = getString(R.string.GroupBySelectingVehicle);
                    } else {
                        szMain = getString(R.string.GroupBySelectVehicle);
                    }
                    break;
                default:
                    break;
            }
        }
        // szSub is always empty here, so the filter switch always runs. Example: group Group, not
        // section-only, filter AccOn gives "<GroupName> - <section> [A]".
        if (szSub.isEmpty()) {
            switch (JWorker.listFilter) {
                case AccOn:
                    szSub = "[A]";
                    break;
                case AccOff:
                    szSub = "[P]";
                    break;
                case Idle:
                    szSub = "[I]";
                    break;
                case InZone:
                    szMain = getString(R.string.GroupBySelectVehicle);
                    break;
                case AllDriver:
                    szMain = getString(R.string.GroupByDriver);
                    break;
                case Driving:
                    szMain = getString(R.string.GroupByDriverDriving);
                    break;
                case DriverRest:
                    szMain = getString(R.string.GroupByDriverIdle);
                    break;
                default:
                    break;
            }
        }

        // Any active search overrides every title chosen above, but it keeps the [A]/[P]/[I] tag.
        if (JWorker.listSearch != DataStruct.EListSearch.Empty) {
            szMain = getString(R.string.VehicleSearch);
        }

        // An empty title leaves the current header text unchanged.
        if (!szMain.isEmpty()) {
            txtHearder.setText(szMain + (szSub.isEmpty() ? "" : " " + szSub));
        }
    }

    private void restoreSection() {
        CUtil.logw("restore Section");
        // Group, filter and search are reset together so the header and list never mix old and new
        // state.
        JWorker.listGroup = DataStruct.EListGroup.AllVehicle;
        JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
        JWorker.listSearch = DataStruct.EListSearch.Empty;
    }

    protected void adjustGroupFilter() {
        try {
            for (int i = 0; i < page.lsPageSec.size(); i++) {
                // Page section i corresponds to group i+1, while sub-section i below corresponds
                // to filter i with no offset. If the current group or filter is switched off for
                // this page, all list state is reset.
                if (!page.lsPageSec.get(i) && JWorker.listGroup == DataStruct.EListGroup.get(i + 1)) {
                    restoreSection();
                    break;
                }
            }

            boolean[] pageSubSec = getPageSubSection();
            // With no sub-section flags, the filter is left as it is.
            if (pageSubSec == null) {return;}
            for (int i = 0; i < pageSubSec.length; i++) {
                if (!pageSubSec[i] && JWorker.listFilter == DataStruct.EListFilter.get(i)) {
                    restoreSection(); break;
                }
            }

        } catch (Exception ex) {
            CUtil.loge("adjustGroupFilter: " + ex.getMessage() );
            // Any failure, such as a missing page, also falls back to the default list state.
            restoreSection();
        }
    }

    private void showLMainSection(LinearLayout targetSection, ImageButton targetButton, boolean show)
    {
        // An empty cached company id is treated as lost process memory. The handler runs first,
        // then the toggle still continues.
        if(JWorker.Configuration.CachedCompID.isEmpty()) {
            CUtil.flog("BaseNavigationBar - showLMainSection CachedCompID.isEmpty");
            MemoryLostHandler(getApplicationContext());
        }
        RelativeLayout.LayoutParams targetSectionLayoutparams = (RelativeLayout.LayoutParams) targetSection.getLayoutParams();
        // A width of 0 means collapsed. The section changes only when its current state differs
        // from the requested one, so repeated calls are no-ops.
        if ((targetSectionLayoutparams.width != 0) != show)
        {
            if (targetSectionLayoutparams.width != 0)
            {
                targetSectionLayoutparams.width = 0;
                targetSection.setLayoutParams(targetSectionLayoutparams);
                targetButton.setBackgroundResource( R.drawable.btnshowleft);
            }
            else
            {
                // Only expanding is animated. Collapsing snaps to width 0.
                targetSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateright));
                targetButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateright));
                targetSectionLayoutparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                targetSection.setLayoutParams(targetSectionLayoutparams);
                targetButton.setBackgroundResource(R.drawable.btnhideleft);
            }
        }
    }

    protected void hideLMainSection()
    {
        MainSection.setVisibility(View.GONE);
        btnMainSection.setVisibility(View.GONE);
    }
}
