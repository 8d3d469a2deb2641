/*
 * Builds and runs the navigation controls shared by every screen that extends it. setContentView
 * inflates the layout, places the menu buttons on half-circle arcs, wires their listeners and
 * starts the two news polls, so a subclass gets all of this by calling setContentView. Navigation
 * state such as group, filter, search and vehicle selection lives in JWorker statics: each click
 * writes there and then redraws through updateMainSection, setHeader and the subclass hooks. Web
 * requests run on a worker thread started by requestLoadProcess, and their result code returns on
 * the UI thread to onBaseProcessSucc, onBaseProcessFail or onBaseProcessExcp, which handle login
 * and vehicle-list codes and pass the rest to the subclass. From onResume until onDestroy the
 * screen is bound to GeneralService and exchanges numeric Messenger codes with it. getPage and
 * getActivityName must be able to answer when setContentView runs, because nearly every method
 * reads page or branches on the screen name.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.firebase.iid.FirebaseInstanceId;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.common.web.JWebService;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.AppUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JConfiguration;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SMSAgent;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for screens that carry the radial main menu, the section arc, the enquiry and tool
 * sub-menus and the settings panel. Subclasses supply the page through getPage() and the current
 * screen through getActivityName(). That value decides which sub-menu reopens and which menu
 * entries skip relaunching the screen already shown.
 *
 * Shared base for the navigation screens. It binds the service while visible, handles back for the
 * settings and enquiry panels, and loads and saves the settings panel.
 *
 * Shared base for screens with the bottom navigation bar, the half-circle enquiry and tool pop-up
 * menus, the settings panel and the collapsible left section. Subclasses supply getActivityName(),
 * which every index and highlight lookup here depends on.
 *
 * Activity base with a collapsible main section of section buttons and a sub section of filter
 * buttons. Section, filter and selection state is kept in JWorker statics, so it is shared across
 * activities.
 *
 * Base activity for the navigation screens. It adds a one-button dialog, the daily alert
 * indicator, two polled message feeds (common and company) with a scrolling top banner and pop-up,
 * and the abstract hooks each screen must supply.
 */
public abstract class BaseNavigationBar extends CommonActivity {

    /**
     * Page definition from the subclass, fetched once near the start of setContentView. Its
     * lsPageSec list is read by index 0 to 4 (all vehicles, group, zone, driver, vehicle
     * selection) to enable section buttons and choose sub filters, so any method that reads it
     * must run after setContentView.
     */
    protected DataStruct.PageDefinition page;

    /**
     * Left panel of section buttons. It is collapsed when its layout width is 0 and open when the
     * width is WRAP_CONTENT, and every open or closed test in this class compares that width with
     * 0.
     */
    private LinearLayout MainSection;
    private ImageButton btnMainSection;
    /**
     * Children of MainSection in layout order. The click listener treats index 0 as all vehicles,
     * 1 as group, 2 as zone, 3 as driver, 4 as vehicle selection, 5 as switch user and 6 as exit,
     * so the layout order must keep these positions.
     */
    private ImageButton[] MainSecBtn;

    /**
     * Right panel of filter buttons. It opens and closes through the same width-0 rule as
     * MainSection.
     */
    private LinearLayout SubSection;
    private ImageButton btnSubSection;

    /**
     * Container for the enquiry pop-up. Its child count fixes the length of EnquiryMenuBtn, and
     * child positions must match the indices used by getEnquiryMenuIndex and the enquiry click
     * listener.
     */
    private RelativeLayout linlaEnquiryMenu;
    private ToggleButton[] EnquiryMenuBtn;

    /**
     * Container for the tool pop-up. showToolMenu reads entries 0 to 4 directly, so it needs at
     * least five children.
     */
    private RelativeLayout linlaToolMenu;
    private ToggleButton[] ToolMenuBtn;

    /**
     * Protected so that subclasses can reach the refresh, settings and map-switch buttons. The
     * listeners for all three are attached in setContentView.
     */
    protected ImageButton btnRefresh;
    protected ImageButton btnSetting;
    protected ImageButton btnSwitchMap;
    /**
     * Settings panel. GetSettingVisible treats it as open only when it is VISIBLE, and back
     * handling closes it before anything else.
     */
    private RelativeLayout CtlSetup;
    private Button btnUpdate;
    private Button btnUpdate2;

    /**
     * Bottom tab row. setEnableLayout addresses toggles 0, 1 and 2 by index, so the row needs at
     * least three children.
     */
    private RelativeLayout pnlMenuButton;
    private ToggleButton[] tgbMenuButton;

    /**
     * Holds the open main menu. GONE means closed, and the openMainMenu button switches between
     * the two states and its own icon.
     */
    private RelativeLayout pnlMenuLayout;
    private ImageButton openMainMenu;
    /**
     * Second set of section buttons shown on the arc under the main menu. Their clicks are
     * forwarded to MainSecBtn, so both sets run the same section logic.
     */
    private ImageButton btnSectionAllVeh2;
    private ImageButton btnSectionGroup2;
    private ImageButton btnSectionZone2;
    private ImageButton btnSectionDriver2;
    private Button alertDetailButton;
    private RelativeLayout mainmenu_sub;

    /**
     * Player for the alert-sound preview in the settings panel. A new one replaces the old on each
     * choice, and it is stopped when the panel closes or saves.
     */
    private MediaPlayer mediaPlayer;


    /**
     * Overridden so that setting the layout also builds all the shared menus. requestWindowFeature
     * must come before super.setContentView, because Android throws once content has been added.
     * Any exception from a view the layout lacks is logged as "Master" and skips the rest of the
     * wiring.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(layoutResID);

            // page is read first because adjustGroupFilter, initialMainSection, updateMainSection
            // and isMapList all dereference it.
            page = getPage();
            // 7001 is the code startServiceTimer sends and 7002 the one stopServiceTimer sends.
            // Auto refresh runs only when both the page and the user configuration allow it. The
            // message is dropped with a warning if the service is not bound yet.
            if (page.bAutoRefresh && JWorker.Configuration.AutoRefresh) {
                sendEmptyMsgToService(7001);
            } else {
                sendEmptyMsgToService(7002);
            }


            // Main menu buttons are laid out on a half circle
            ArrayList<View> mainMenuList = new ArrayList<View>();
            // List order sets the position on the arc: the first entry gets the largest angle
            // (top) and the last the smallest (bottom).
            mainMenuList.add(findViewById(R.id.btnSetting));
            mainMenuList.add(findViewById(R.id.btnRealTimeTracking));

            mainMenuList.add(findViewById(R.id.btnGeneralEvent));

            mainMenuList.add(findViewById(R.id.btnGeneralTool));

            mainMenuList.add(findViewById(R.id.btnRefresh));
            mainMenuList.add(findViewById(R.id.btnExit));

            // Resource offsets subtracted from the right margin and added to the bottom margin of
            // every main-menu button. They shift the whole arc without changing its shape.
            int offset1 = (int) getResources().getDimension(R.dimen.mainMenuDpOffset1);
            int offset2 = (int) getResources().getDimension(R.dimen.mainMenuDpOffset2);


            // Angle step between neighbouring buttons, using integer division. With these six
            // buttons it is 180 / 5 = 36, so the angles run 90, 54, 18, -18, -54 and -90. When 180
            // is not a multiple of n - 1 (for example 8 buttons gives 25), the arc spans slightly
            // less than 180 degrees.
            int degree = 180;
            if (mainMenuList.size() > 1) {
                degree = 180 / (mainMenuList.size() - 1);
            }
            for (int i = 0; i < mainMenuList.size(); i++) {
                int thisdegree = ((mainMenuList.size() - i - 1) * degree) - 90;
                // A lone button would get (1 - 0 - 1) * 180 - 90 = -90, the bottom, so it is
                // forced to 90, the top.
                if (mainMenuList.size() == 1) {
                    thisdegree = 90;
                }
                RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) mainMenuList.get(i).getLayoutParams();
                // Right margin is radius2 * cos(angle) - offset1 and bottom margin is radius * (1
                // + sin(angle)) + offset2. At 90 degrees this gives about -offset1 and 2 * radius
                // + offset2, the top of the arc. At -90 degrees the bottom margin is just offset2.
                tempLayout.setMargins(0, 0, (int) ((getResources().getDimension(R.dimen.mainMenuDp2) * (0 + Math.cos(Math.toRadians(thisdegree)))) - offset1), (int) (getResources().getDimension(R.dimen.mainMenuDp) * (1 + Math.sin(Math.toRadians(thisdegree)))) + offset2);
                mainMenuList.get(i).setLayoutParams(tempLayout);
            }


            ImageButton exit = (ImageButton) findViewById(R.id.btnExit);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Exit();
                }
            });

            //Switch User
            ImageButton btnSwitchUser = (ImageButton) findViewById(R.id.btnSwitchUser);
            // The switch-user button opens the same account list that the Log Off choice of the
            // exit dialog opens.
            btnSwitchUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createSwitchUserListDialog();
                }
            });


            /////////////////////////////////////////////////////////////////////////////////////////
            ArrayList<View> mainMenuSubList = new ArrayList<View>();
            btnSectionAllVeh2 = (ImageButton) findViewById(R.id.btnSectionAllVeh2);
            btnSectionGroup2 = (ImageButton) findViewById(R.id.btnSectionGroup2);
            btnSectionZone2 = (ImageButton) findViewById(R.id.btnSectionZone2);
            btnSectionDriver2 = (ImageButton) findViewById(R.id.btnSectionDriver2);

            // All vehicles is always on the sub arc. The other three sections join only if the
            // user has them, and absent ones are made INVISIBLE rather than placed.
            mainMenuSubList.add(btnSectionAllVeh2);

            if (JWorker.mUserCfg.hasVehGroup) {
                mainMenuSubList.add(btnSectionGroup2);
            } else {
                btnSectionGroup2.setVisibility(View.INVISIBLE);
            }

            if (JWorker.mUserCfg.hasZone) {
                mainMenuSubList.add(btnSectionZone2);
            } else {
                btnSectionZone2.setVisibility(View.INVISIBLE);
            }

            if (JWorker.mUserCfg.hasDriver) {
                mainMenuSubList.add(btnSectionDriver2);
            } else {
                btnSectionDriver2.setVisibility(View.INVISIBLE);
            }


            // Same arc formula as the main menu, counted over the visible section buttons only.
            // With all four it steps 60 degrees: 90, 30, -30, -90. With one it sits at 90.
            int degree2 = 180;
            if (mainMenuSubList.size() > 1) {
                degree2 = 180 / (mainMenuSubList.size() - 1);
            }
            for (int i = 0; i < mainMenuSubList.size(); i++) {
                int thisdegree = ((mainMenuSubList.size() - i - 1) * degree2) - 90;
                if (mainMenuSubList.size() == 1) {
                    thisdegree = 90;
                }
                RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) mainMenuSubList.get(i).getLayoutParams();
                // One radius, subsectionDp, is used for both axes here, and there are no offsets,
                // unlike the main arc.
                tempLayout.setMargins(0, 0, (int) ((getResources().getDimension(R.dimen.subsectionDp) * (0 + Math.cos(Math.toRadians(thisdegree))))), (int) (getResources().getDimension(R.dimen.subsectionDp) * (1 + Math.sin(Math.toRadians(thisdegree)))));
                mainMenuSubList.get(i).setLayoutParams(tempLayout);
            }

            // Each arc button clicks the matching MainSecBtn, so it needs createMainSection to
            // have filled MainSecBtn. That happens later in this method but before any click can
            // arrive.
            btnSectionAllVeh2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainSecBtn[0].performClick();
                }
            });

            btnSectionGroup2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user right is checked again before forwarding, so an arc button can only
                    // select a section the user has.
                    if (JWorker.mUserCfg.hasVehGroup) {
                        MainSecBtn[1].performClick();
                    }
                }
            });

            btnSectionZone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JWorker.mUserCfg.hasZone) {
                        MainSecBtn[2].performClick();
                    }
                }
            });

            btnSectionDriver2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JWorker.mUserCfg.hasDriver) {
                        MainSecBtn[3].performClick();
                    }
                }
            });

            /////////////////////////////////////////////////////////////////////////////////////////
            mainmenu_sub = (RelativeLayout) findViewById(R.id.mainmenu_sub);

            btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
            btnSetting = (ImageButton) findViewById(R.id.btnSetting);
            btnSwitchMap = (ImageButton) findViewById(R.id.btnSwitchMap);

            // Hidden at start. UpdateConfiguration may show it again on map screens when
            // bShowSwitchMap is set.
            btnSwitchMap.setVisibility(View.GONE);


            // Each screen starts outside vehicle-selection mode, whatever the previous screen left
            // in the static flag.
            JWorker.bIsVehicleSelecting = false;

            CtlSetup = (RelativeLayout) findViewById(R.id.CtlSetup);

            btnUpdate = (Button) findViewById(R.id.btnUpdate);

            btnUpdate2 = (Button) findViewById(R.id.btnUpdate2);

            //init event menu group section

            btnMainSection = (ImageButton) findViewById(R.id.btnMainSection);


            MainSection = (LinearLayout) findViewById(R.id.MainSection);
            btnSubSection = (ImageButton) findViewById(R.id.btnSubSection);

            SubSection = (LinearLayout) findViewById(R.id.pnlSubSection);//subsection layout

            linlaEnquiryMenu = (RelativeLayout) findViewById(R.id.linlaEnquiryMenu);
            // The arrays are only sized here. They are filled from the container children further
            // down, before any listener can run.
            EnquiryMenuBtn = new ToggleButton[linlaEnquiryMenu.getChildCount()];

            linlaToolMenu = (RelativeLayout) findViewById(R.id.linlaToolMenu);
            ToolMenuBtn = new ToggleButton[linlaToolMenu.getChildCount()];

            // All three pop-ups start closed. openMainMenu and the tab listener open them later.
            linlaEnquiryMenu.setVisibility(View.GONE);
            linlaToolMenu.setVisibility(View.GONE);
            mainmenu_sub.setVisibility(View.GONE);


            // Order matters. createMainSection and createSubSection fill MainSecBtn and SubSecBtn.
            // adjustGroupFilter needs SubSecBtn through getPageSubSection. initialMainSection
            // needs MainSecBtn, and updateMainSection needs both.
            createMainSection();
            createSubSection();
            adjustGroupFilter();


            initialMainSection();

            // Wrapped on its own so that a failure while drawing section state is only logged and
            // the menu wiring below still runs.
            try {
                updateMainSection();
            } catch (Exception ex) {
                CUtil.logdS("DVRSearch", "DVRSearch:" + ex.toString());
            }

            // Shared listener for the bottom tabs. It acts only once JWorker.jarrVehiclePos is
            // loaded, and otherwise just re-enables the tabs. All tabs are disabled while the tap
            // is handled.
            View.OnClickListener menuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CUtil.logdS("Navigation Bar Clicked", ",");
                    if (JWorker.jarrVehiclePos != null) {
                        CUtil.logd("Navigation Bar Clicked");
                        setEnableLayout(false);

                        int index = -1;
                        boolean bStartup = false;
                        Intent intent = null;


                        // The tapped view is found by identity in tgbMenuButton, so index is its
                        // child position in pnlMenuButton.
                        for (int z = 0; z < tgbMenuButton.length; z++) {
                            if (tgbMenuButton[z] == v) {
                                index = z;
                                break;
                            }
                        }

                        if (index == 0) {
                            // 0: Real Time Tracking
                            if (BaseNavigationBar.this instanceof RealTimeTrackingActivity) {
                            }
                            // Tab 0 only leaves selection mode here. Whether the screen closes is
                            // decided after the toggles are redrawn.
                            JWorker.bIsVehicleSelecting = false;
                        } else if (index == 1) {
                            // The enquiry tab opens the enquiry pop-up if it was closed and closes
                            // it if it was open, and it always closes the tool pop-up and the
                            // section arc.
                            showEnquiryMenu(linlaEnquiryMenu.getVisibility() != View.VISIBLE);
                            setEnquiryMenuEnable(true);

                            showToolMenu(false);
                            setToolMenuEnable(false);
                            mainmenu_sub.setVisibility(View.GONE);

                        } else if (index == 2) {

                            // In maintenance mode the tool tab skips the pop-up and opens the
                            // first tool entry directly, unless the current screen is already
                            // MileageAdjust, then closes every pop-up.
                            if (AppCfg.isMaintain) {
                                if (getActivityName() != ActivityName.MileageAdjust) {
                                    ToolMenuBtn[0].performClick();
                                }
                                showToolMenu(false);
                                setToolMenuEnable(false);
                                showEnquiryMenu(false);
                                setEnquiryMenuEnable(false);
                                mainmenu_sub.setVisibility(View.GONE);

                            } else {
                                showToolMenu(linlaToolMenu.getVisibility() != View.VISIBLE);
                                setToolMenuEnable(true);

                                showEnquiryMenu(false);
                                setEnquiryMenuEnable(false);

                                mainmenu_sub.setVisibility(View.GONE);
                            }

                        }

                        // A view that is not one of the toggles leaves index at -1, and the check
                        // state then falls back to the tab of the current screen.
                        if (index == -1) {
                            index = getMenuIndex();
                        }
                        // Exactly one toggle ends checked, or none when the index is still -1
                        // because getMenuIndex has no tab for this screen.
                        for (int z = 0; z < tgbMenuButton.length; z++) {
                            tgbMenuButton[z].setChecked(z == index);
                        }

                        if (bStartup) {
                            startActivity(intent);

                            overridePendingTransition(0, 0);
                            if ((BaseNavigationBar.this instanceof VehicleListView)) {
                                setEnableLayout(true);
                            } else {
                                finish();
                            }
                        } else {
                            // VehicleListView stays open and re-enables its tabs. Any other screen
                            // closes itself when tab 0 was chosen and otherwise re-enables the
                            // tabs.
                            if ((BaseNavigationBar.this instanceof VehicleListView)) {
                                setEnableLayout(true);
                            } else {
                                if (index == 0)
                                    finish();
                                else
                                    setEnableLayout(true);
                            }
                        }
                    } else {
                        setEnableLayout(true);
                    }
                }
            };

            pnlMenuButton = (RelativeLayout) findViewById(R.id.pnlMenuButton);
            pnlMenuLayout = (RelativeLayout) findViewById(R.id.pnlMenuLayout);
            openMainMenu = (ImageButton) findViewById(R.id.openMainMenu);
            // Opens or closes the whole menu. On opening it also reopens the pop-up that contains
            // the current screen: the enquiry pop-up for the five enquiry screens, the tool pop-up
            // for the five tool screens, and the section arc for the two real-time screens.
            openMainMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pnlMenuLayout.getVisibility() == View.GONE) {
                        pnlMenuLayout.setVisibility(View.VISIBLE);
                        openMainMenu.setBackgroundResource(R.drawable.openmenu1);
                        if (getActivityName() == ActivityName.RouteSearch
                                || getActivityName() == ActivityName.EventEnquiry
                                || getActivityName() == ActivityName.AlertEnquiry
                                || getActivityName() == ActivityName.DvrSearch
                                || getActivityName() == ActivityName.GroupEventEnquiry
                                ) {
                            showEnquiryMenu(true);
                        }

                        if (getActivityName() == ActivityName.MileageAdjust
                                || getActivityName() == ActivityName.DailyStatus
                                || getActivityName() == ActivityName.RemoteList
                                || getActivityName() == ActivityName.DvrStatus
                                || getActivityName() == ActivityName.AlertTempSetting
                                ) {
                            showToolMenu(true);
                        }

                        if (getActivityName() == ActivityName.RealTimeList
                                || getActivityName() == ActivityName.RealTimeTracking) {
                            mainmenu_sub.setAnimation(AnimationUtils.loadAnimation(BaseNavigationBar.this, R.anim.transenquirymenudown));
                            mainmenu_sub.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Closing the menu closes every pop-up as well, so none stays open under a
                        // hidden menu.
                        pnlMenuLayout.setVisibility(View.GONE);
                        showEnquiryMenu(false);
                        showToolMenu(false);

                        mainmenu_sub.setVisibility(View.GONE);

                        openMainMenu.setBackgroundResource(R.drawable.openmenu);
                    }
                }
            });

            // Toggles come from pnlMenuButton children in layout order, and all of them share
            // menuClickListener.
            tgbMenuButton = new ToggleButton[pnlMenuButton.getChildCount()];
            for (int z = 0; z < tgbMenuButton.length; z++) {
                tgbMenuButton[z] = (ToggleButton) pnlMenuButton.getChildAt(z);
                tgbMenuButton[z].setOnClickListener(menuClickListener);
            }
            // Sets the checked tab to the current screen before the user touches anything.
            setEnableLayout(true);

            // Entries map by child index to RouteSearch, EventEnquiry, AlertEnquiry, DvrSearch
            // (DvrCapScreen, the DVR snapshot screen, for users without the playback right) and
            // GroupEventEnquiry. Choosing the screen already shown gives no intent, so nothing starts,
            // the menu is re-enabled and the screen is told its own tab was clicked.
            View.OnClickListener EnquiryMenuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All entries are disabled first so that a second tap cannot start another
                    // screen while this one is being handled.
                    setEnquiryMenuEnable(false);

                    int index = -1;
                    Intent intent = null;
                    for (int z = 0; z < EnquiryMenuBtn.length; z++) {
                        if (EnquiryMenuBtn[z] == v) {
                            index = z;
                            break;
                        }
                    }

                    if (index == 0) {
                        // Each branch builds an intent only when it names a different screen, so
                        // choosing the current screen leaves intent null.
                        if (getActivityName() != ActivityName.RouteSearch) {
                            intent = new Intent(BaseNavigationBar.this, RouteSearchActivity.class);
                        }
                    } else if (index == 1) {
                        if (getActivityName() != ActivityName.EventEnquiry) {
                            intent = new Intent(BaseNavigationBar.this, EventEnquiryActivity.class);
                        }
                    } else if (index == 2) {
                        if (getActivityName() != ActivityName.AlertEnquiry) {
                            intent = new Intent(BaseNavigationBar.this, AlertEnquiryActivity.class);
                        }
                    } else if (index == 3) {
                        if (getActivityName() != ActivityName.DvrSearch) {
                            intent = new Intent(BaseNavigationBar.this, JWorker.mUserCfg.hasDVRPlayBack ? DvrSearchActivity.class : DvrCapScreenActivity.class);
                        }
                    } else if (index == 4) {
                        if (getActivityName() != ActivityName.GroupEventEnquiry) {
                            intent = new Intent(BaseNavigationBar.this, GroupEventEnquiryActivity.class);
                        }
                    }


                    // An unmatched view, or an index above 4, also leaves intent null and takes
                    // the same path as choosing the current screen.
                    if (index == -1) {
                        index = getEnquiryMenuIndex();
                    }
                    for (int z = 0; z < EnquiryMenuBtn.length; z++) {
                        EnquiryMenuBtn[z].setChecked(z == index);
                    }

                    if (intent != null) {
                        // Raised before every launch from these menus and from the alert button,
                        // ahead of startActivity.
                        AppCfg.isReloadConfig = true;

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        // VehicleListView stays under the new screen and only closes its pop-up.
                        // Other screens finish so the new screen takes their place, with the
                        // transition animation turned off.
                        if ((BaseNavigationBar.this instanceof VehicleListView)) {
                            setEnquiryMenuEnable(false);

                            showEnquiryMenu(false);
                        } else {
                            finish();
                        }
                    } else {
                        CUtil.loge("EnquiryMenuClickListener: intent == null");
                        setEnquiryMenuEnable(true);
                        OnSelfTabClicked();
                    }

                    // Runs whether or not a screen was started, so the menu is always closed after
                    // a choice.
                    showToolMenu(false);
                    showEnquiryMenu(false);
                    pnlMenuLayout.setVisibility(View.GONE);
                    openMainMenu.setBackgroundResource(R.drawable.openmenu);
                }
            };

            for (int z = 0; z < EnquiryMenuBtn.length; z++) {
                EnquiryMenuBtn[z] = (ToggleButton) linlaEnquiryMenu.getChildAt(z);
                EnquiryMenuBtn[z].setOnClickListener(EnquiryMenuClickListener);
            }
            setEnquiryMenuEnable(true);


            // Entries 0 to 4 open MileageAdjust, DailyStatus, RemoteListView, DvrStatus and
            // AlertTempSetting. Unlike the enquiry menu, choosing the current screen only
            // re-enables the entries and does not call OnSelfTabClicked.
            View.OnClickListener ToolMenuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToolMenuEnable(false);

                    int index = -1;
                    Intent intent = null;
                    for (int z = 0; z < ToolMenuBtn.length; z++) {
                        if (ToolMenuBtn[z] == v) {
                            index = z;
                            break;
                        }
                    }

                    if (index == 0) {
                        if (getActivityName() != ActivityName.MileageAdjust) {
                            intent = new Intent(BaseNavigationBar.this, MileageAdjustActivity.class);
                        }
                    } else if (index == 1) {
                        if (getActivityName() != ActivityName.DailyStatus) {
                            intent = new Intent(BaseNavigationBar.this, DailyStatusActivity.class);
                        }
                    } else if (index == 2) {
                        if (getActivityName() != ActivityName.RemoteList) {
                            intent = new Intent(BaseNavigationBar.this, RemoteListView.class);
                        }
                    } else if (index == 3) {
                        if (getActivityName() != ActivityName.DvrStatus) {
                            intent = new Intent(BaseNavigationBar.this, DvrStatusActivity.class);
                        }
                    } else if (index == 4) {
                        if (getActivityName() != ActivityName.AlertTempSetting) {
                            intent = new Intent(BaseNavigationBar.this, AlertTempSettingActivity.class);
                        }
                    }


                    // getToolMenuIndex knows only the first three tools, so on DvrStatus or
                    // AlertTempSetting this fallback is -1 and no entry stays checked.
                    if (index == -1) {
                        index = getToolMenuIndex();
                    }
                    for (int z = 0; z < ToolMenuBtn.length; z++) {
                        ToolMenuBtn[z].setChecked(z == index);
                    }

                    if (intent != null) {
                        AppCfg.isReloadConfig = true;

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        if ((BaseNavigationBar.this instanceof VehicleListView)) {
                            setToolMenuEnable(false);

                            showToolMenu(false);
                        } else {
                            finish();
                        }
                    } else {
                        CUtil.loge("ToolMenuClickListener: intent == null");
                        setToolMenuEnable(true);
                    }

                    showToolMenu(false);
                    showEnquiryMenu(false);
                    pnlMenuLayout.setVisibility(View.GONE);
                    openMainMenu.setBackgroundResource(R.drawable.openmenu);
                }
            };

            for (int z = 0; z < ToolMenuBtn.length; z++) {
                ToolMenuBtn[z] = (ToggleButton) linlaToolMenu.getChildAt(z);
                ToolMenuBtn[z].setOnClickListener(ToolMenuClickListener);
            }
            setToolMenuEnable(true);


            // The button is disabled only while OnRefreshButtonClicked runs on the UI thread. Any
            // background work that call starts is not covered.
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnRefresh.setEnabled(false);
                    OnRefreshButtonClicked();
                    btnRefresh.setEnabled(true);

                    showEnquiryMenu(false);
                    showToolMenu(false);
                    mainmenu_sub.setVisibility(View.GONE);

                    pnlMenuLayout.setVisibility(View.GONE);
                    openMainMenu.setBackgroundResource(R.drawable.openmenu);
                }
            });


            // The panel is filled with current values before it is shown. Refresh and Settings
            // stay disabled until OnSettingBack or an update button re-enables them.
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnRefresh.setEnabled(false);
                    btnSetting.setEnabled(false);
                    GetCurrentConfiguration();

                    SetSettingVisible(true);

                    showToolMenu(false);
                    showEnquiryMenu(false);
                    mainmenu_sub.setVisibility(View.GONE);
                    pnlMenuLayout.setVisibility(View.GONE);
                    openMainMenu.setBackgroundResource(R.drawable.openmenu);
                }
            });

            btnSwitchMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled after a successful switch and shows the icon of
                    // the new provider. When onSwitchMap returns false, as the base version does,
                    // it is enabled again.
                    btnSwitchMap.setEnabled(false);
                    if (onSwitchMap()) {
                        btnSwitchMap.setBackgroundResource(JWorker.Configuration.bIsGoogleMap ? R.drawable.btnswitchmap_google : R.drawable.btnswitchmap_baidu);
                    } else {
                        btnSwitchMap.setEnabled(true);
                    }
                }
            });

            // Saves and closes the panel. An exception from UpdateConfiguration is only printed;
            // the panel still closes and the steps after the throw point inside
            // UpdateConfiguration are skipped.
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCfg.isReloadConfig = true;
                    btnUpdate.setEnabled(false);
                    try {
                        UpdateConfiguration();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SetSettingVisible(false);
                    btnUpdate.setEnabled(true);
                    btnRefresh.setEnabled(true);
                    btnSetting.setEnabled(true);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }


                }
            });

            // Saves like btnUpdate, but hides CtlSetup directly, without SetSettingVisible's
            // animation and preview stop, and does not raise isReloadConfig. It disables
            // btnUpdate, not itself, during the save.
            btnUpdate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnUpdate.setEnabled(false);
                    try {
                        UpdateConfiguration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CtlSetup.setVisibility(View.GONE);

                    btnUpdate.setEnabled(true);
                    btnRefresh.setEnabled(true);
                    btnSetting.setEnabled(true);
                }
            });

            alertDetailButton = (Button) findViewById(R.id.alertDetailButton);

            // Users without alert configuration get an INVISIBLE button, which keeps its layout
            // space. callAlertCount also checks the same flag before polling.
            if (JWorker.mUserCfg.hasAlertCfg) {
                alertDetailButton.setVisibility(View.VISIBLE);
            } else {
                alertDetailButton.setVisibility(View.INVISIBLE);
            }

            alertDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;

                    // Opens the alert detail screen unless the current screen reports
                    // AlertDetail. It follows the same finish rules as the menu entries.
                    if (getActivityName() != ActivityName.AlertDetail) {
                        intent = new Intent(BaseNavigationBar.this, AlertDetail.class);
                    }

                    if (intent != null) {
                        AppCfg.isReloadConfig = true;

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        if ((BaseNavigationBar.this instanceof VehicleListView)) {
                            setToolMenuEnable(false);

                            showToolMenu(false);
                        } else {
                            finish();
                        }
                    }

                }
            });

            // initialNews wires the message-list views, and the two get calls each schedule a
            // self-repeating poll on newsHandler. onDestroy removes both polls.
            initialNews();
            getNews();
            getNews_Company();

        } catch (Exception ex) {
            CUtil.loge("Master: " + ex.getMessage());
        }

    }


  /**
   * True only after doBindMessengerConnection has sent the registration message. Every send helper
   * checks it.
   */
  private boolean mIsBind;
  /**
   * True once bindService has returned true, including before onServiceConnected runs. onDestroy
   * uses it to unbind a connection that mIsBind does not yet record.
   */
  private boolean mBindRequested;
  /**
   * Alert on/off value stored when the settings panel was filled. UpdateConfiguration compares it
   * with the checkbox to decide whether the service must be told.
   */
  private boolean bOriginAlertOnOff;
  /**
   * When true, the next onResume on a real-time screen skips its 2003 request once and clears the
   * flag. The service timer is still started.
   */
  private boolean bIsSkipAutoRefresh_onFirstLogin;

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Marks the app as not in the foreground in default shared preferences (commit writes
   * synchronously), stops the service timer, and deselects the banner so its marquee stops.
   */
  @Override
  protected void onPause() {
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("Pref_ActivityRunning", false).commit();
    sendEmptyMsgToService(7002);
    Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
    messageTopDetailButton.setSelected(false);
    super.onPause();
  }

  /**
   * Marks the app as running again and binds to the service. Binding is asynchronous, so messages
   * sent later in this method reach the service only if an earlier bind already set mIsBind.
   */
  @Override
  protected void onResume() {
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("Pref_ActivityRunning", true).commit();

    doBindService();

    // isSubSectionUpdated returns false when the filter buttons or panel were never set up. The
    // screen then finishes; finish() only schedules the close, so the rest of onResume still runs.
    boolean bSubNotUpdt = (isSubSectionUpdated()==false);
    if (bSubNotUpdt) {
      CUtil.loge("SubSection -> Finish");
      CUtil.logdS("DVRSearch", "DVRSearch:kill1");
      finish();
    }

    // Opening the alert enquiry screen clears the stored Pref_Alerted flag.
    if (BaseNavigationBar.this.getActivityName() == ActivityName.AlertEnquiry) {
      SharePrefAgent.SaveBoolean(getApplicationContext(), "Pref_Alerted", false);
    }

    // The alert button, shown to users with alert settings, shows today's alert count, marked
    // new when it differs from the count AlertDetail last showed.
    if (alertDetailButton != null && alertDetailButton.getVisibility() == View.VISIBLE) {
      callAlertCount();
    }

    // Real-time screens ask the service for process 2003 without forcing it (code 7004), then
    // restart the timer that onPause stopped.
    if (isRealTime()) {
      if (bIsSkipAutoRefresh_onFirstLogin) {
        bIsSkipAutoRefresh_onFirstLogin = false;
      } else {
        requestServiceProcess(2003);
      }

      sendEmptyMsgToService(7001);
    }

    // 延遲3秒鐘後再為messageTopDetailButton上設置有焦點
    Handler handler = new Handler();
    // The delayed task is posted on a Handler created on the UI thread, so run() is already on
    // that thread, and runOnUiThread then runs the inner block at once. Focus and selection let
    // the banner's marquee scroll.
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

  /**
   * Removing every newsHandler callback stops both news polls, which would otherwise repost
   * themselves every 120 s. Threads that have already started still finish and may post results
   * afterwards.
   */
  @Override
  protected void onDestroy() {
    // Unbinds when a bind was recorded, or when a bind was requested but has not connected yet.
    newsHandler.removeCallbacksAndMessages(null);
    if (mIsBind) {
      doUnbindService();
    } else if (mBindRequested) {
      unbindService(mConnection);
      mBindRequested = false;
    }
    super.onDestroy();
  }

  /**
   * Returns true when back was used to close something: first the settings panel, then the enquiry
   * pop-up. False leaves back to the caller, which can reach the default behaviour through
   * originalBackPressed.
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
   * Calls the Activity default directly, skipping any onBackPressed override a subclass adds.
   */
  protected void originalBackPressed() {
    super.onBackPressed();
  }

  /**
   * Shows a three-choice dialog that cannot be dismissed by back or by tapping outside: log off
   * opens the account list, abort closes the dialog, and exit quits.
   */
  protected void Exit() {
    Dialog dialog = new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_3_button);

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
        // bIsDirectQuit is set before finishing. JWorker.Stop runs only when exiting from
        // RealTimeList; finishAffinity then closes every activity of this task below this one.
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

  //Open To Request Config
  protected void GetCurrentConfiguration() {
    CtlSetup.setVisibility(View.INVISIBLE);

    //If No Zone Disable Zone
    if (JWorker.mUserCfg.hasZone == false) {
      // Without the zone right, bShowZone is forced to false in the configuration itself, not only
      // on screen, so it stays false after the next save.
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

    // The listener is attached before the checkbox value is loaded, so loading a new value also
    // updates the sound-options row. The explicit setVisibility below covers the case where the
    // value does not change.
    ckbActivateAlert.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AlertSoundOptionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
      }
    });

    oCtlAutoLogin.setChecked(JWorker.Configuration.AutoLogin);
    // The checkbox means the Baidu map, so it is the inverse of bIsGoogleMap, and
    // UpdateConfiguration inverts it back.
    ckbShowBDMap.setChecked(!JWorker.Configuration.bIsGoogleMap);
    ckbExBuilding.setChecked(JWorker.Configuration.bShowExBldg);
    ckbNeBuilding.setChecked(JWorker.Configuration.bShowNeBldg);
    ckbShowDisplayTime.setChecked(JWorker.Configuration.bShowDisplayTime);
    ckbShowMileage.setChecked(JWorker.Configuration.bShowMileage);
    // Position 0 of the refresh-rate spinner stands for auto refresh off.
    // GetSelectedRefreshRatePos returns it whenever auto refresh is off or the stored rate is not
    // in the list.
    CtlRefreshRate.setSelection(GetSelectedRefreshRatePos(JWorker.Configuration.VehicleListRefreshRate));

    if (JWorker.mUserCfg.hasDriver) {
      ckbShowDriver.setChecked(JWorker.Configuration.bShowDriver);
      ckbShowDriver.setVisibility(View.VISIBLE);
    } else {
      ckbShowDriver.setChecked(false);
      // Without the driver right, bShowDriver is cleared in the configuration as well, as is done
      // for zones.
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
      // Repeat sound is stored as an int: 2 means checked and 1, also the default, means
      // unchecked. UpdateConfiguration writes it back with the same encoding.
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

    // Only users with the real-time DVR right see the preview-time row, so the stored choice is
    // loaded only for them.
    if (JWorker.mUserCfg.hasDVRRealTime) {
      sprPreviewTimieLimit.setSelection(JWorker.Configuration.DvrPreviewTimeSelected);
    }

    // Buttons are listed in SoundType order 1 to 8, so SoundType - 1 picks the radio button.
    // SoundType must be 1 to 8, and SoundLength 1 to 3 below, or get() throws out of this method.
    final List<RadioButton> soundRadioButtonList = new ArrayList<>();
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton01));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton02));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton03));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton04));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton05));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton06));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton07));
    soundRadioButtonList.add((RadioButton) findViewById(R.id.soundRadioButton08));
    soundRadioButtonList.get(JWorker.Configuration.SoundType - 1).setChecked(true);

    final List<RadioButton> soundLRadioButtonList = new ArrayList<>();
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton01));
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton02));
    soundLRadioButtonList.add((RadioButton) findViewById(R.id.soundLRadioButton03));
    soundLRadioButtonList.get(JWorker.Configuration.SoundLength - 1).setChecked(true);

    // Raw sounds in the same order as the radio buttons, so a button's index selects its preview
    // sound.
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
          for (int j = 0; j < soundRadioButtonListLenght; j++) {
            if (finalI != j) {
              soundRadioButtonList.get(j).setChecked(false);
            }
          }

          // The previous player is stopped and released before a new one is created, so only one
          // preview plays and each old player is released.
          if (mediaPlayer != null) { mediaPlayer.stop(); mediaPlayer.release(); }
          mediaPlayer = MediaPlayer.create(getApplicationContext(), soundList.get(finalI));
          mediaPlayer.start();
        }
      });
    }

    // A non-numeric entry in the track-rate array throws NumberFormatException. It is caught here
    // so the rest of the panel still loads.
    try {
      int nAutoTrackRefreshRate = GetSelectedAutoTrackRefreshRatePos(JWorker.Configuration.RealTimeTrackRefreshRate);
      sprAutoTrackRefreshRate.setSelection(nAutoTrackRefreshRate);
    } catch (Exception e) {
      CUtil.loge("MMT", "Auto TrackRefreshRate not set selection ");
    }

    // Shows the app version read from JWorker.AppVersion with a leading "v".
    lblAppVersion.setText(String.format("v%s", JWorker.AppVersion));
  }

  /**
   * Writes the panel back into JWorker.Configuration, saves it and the alert preferences, updates
   * the service timer and map button, and informs the subclass. The clone taken first holds the
   * old values for comparing.
   */
  private void UpdateConfiguration() throws Exception {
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

    // If no sound radio button is checked, the defaults of 1 remain, which is the first sound and
    // the first length.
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
    // Spinner position 0 turns auto refresh off, and only then is the rate left unparsed, so the
    // first entry need not be a number. For example, position 0 keeps the previous
    // VehicleListRefreshRate and sets AutoRefresh to false.
    JWorker.Configuration.AutoRefresh = oCtlRefreshRate.getSelectedItemPosition() != 0;
    if (JWorker.Configuration.AutoRefresh) {
      JWorker.Configuration.VehicleListRefreshRate = Integer.parseInt(oCtlRefreshRate.getSelectedItem().toString());
    }
    // Parsed without a guard. A non-numeric entry throws out of this method after the fields above
    // were changed in memory but before SaveConfig runs.
    JWorker.Configuration.RealTimeTrackRefreshRate = Integer.parseInt(sprAutoTrackRefreshRate.getSelectedItem().toString());

    JWorker.Configuration.bIsGoogleMap = !ckbShowBDMap.isChecked();
    JWorker.Configuration.SoundType = soundType;
    JWorker.Configuration.SoundLength = soundLength;

    if (JWorker.mUserCfg.hasDVRRealTime) {
      JWorker.Configuration.DvrPreviewTimeSelected = sprPreviewTimieLimit.getSelectedItemPosition();
    }

    // Saved before the separate alert preferences, so the configuration is on disk even if a later
    // step throws.
    SharePrefAgent.SaveConfig(this, JWorker.Configuration);

    SharePrefAgent.SaveBoolean(this, "UserSetting_ActivateAlert", ckbActivateAlert.isChecked());
    // Sound name sent to the web service, built from the chosen type. For example, type 3 gives
    // "gpsfm_alert_3_1", the same pattern as the raw preview files.
    final String alertSoundString = "gpsfm_alert_" + soundType + "_1";
    // Register the FCM token and alert settings with the web service in the background
    Runnable fcmTask = new Runnable() {
        @Override
        public void run() {
            // The token is read and the web call made on a new thread, because both can block.
            // Status is 1 for alerts on and 0 for off, and failures are only printed.
            int nStatus = (ckbActivateAlert.isChecked()) ? 1 : 0;
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            try {
                    JWorker.WebService.SetFcmRegID(JWorker.AndroidID, nStatus, refreshedToken, alertSoundString);
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    };
    new Thread(fcmTask).start();
    SharePrefAgent.SaveBoolean(this, "UserSetting_AlertPopUp", ckbAlertPopUp.isChecked());
    SharePrefAgent.SaveInt(this, "UserSetting_RptSound", ckbRptSound.isChecked() ? 2 : 1);

    SharePrefAgent.SaveBoolean(this, "UserSetting_RptNotification", ckbIsRptNotification.isChecked());

    // The map-switch button is shown only on map screens outside the enquiry tab, and then only
    // when bShowSwitchMap is set.
    if (isMapList() && getMenuIndex() != 1)
      btnSwitchMap.setVisibility(JWorker.Configuration.bShowSwitchMap ? View.VISIBLE : View.GONE);

    // Matches the service timer to the new auto-refresh value through codes 7001 and 7002.
    if (JWorker.Configuration.AutoRefresh) startServiceTimer();
    else stopServiceTimer();

    int flag = 0;
    // Bit 1: the map provider was changed
    if (originConfig.bIsGoogleMap != JWorker.Configuration.bIsGoogleMap)
      flag |= 1;
    // Bit 1 is the only bit set here, so the subclass receives 0 when the map provider did not
    // change.
    OnConfigurationUpdated(flag);

    Toast.makeText(getApplicationContext(), R.string.Updated, Toast.LENGTH_SHORT).show();

    // A change of the alert switch forces service process 2009 through code 7007, so the service
    // does not skip it.
    if (bOriginAlertOnOff != ckbActivateAlert.isChecked()) {
      requestServiceProcess(2009, true);
    }
  }

  /**
   * Returns the spinner position of nValue in the refreshrate array. The search starts at 1
   * because entry 0 is the off choice, and 0 comes back when auto refresh is off or nothing
   * matches. For example, if entries 1 and 2 were 30 and 60, then 60 gives 2 and 45 gives 0.
   */
  private int GetSelectedRefreshRatePos(int nValue) {
    if (JWorker.Configuration.AutoRefresh) {
      String[] szRefreshRateArr = getResources().getStringArray(R.array.refreshrate);
      int nRefreshRateLen = szRefreshRateArr.length;
      for (int i = 1; i < nRefreshRateLen; i++) {
        if (Integer.parseInt(szRefreshRateArr[i]) == nValue) {
          return i;
        }
      }
    }

    return 0;
  }


    /**
     * Same search over AutoTrackRefreshRate, but from index 0, so every entry must parse as an
     * int. An unmatched value falls back to position 0.
     */
    private int GetSelectedAutoTrackRefreshRatePos(int nValue) {
        String[] szRefreshRateArr = getResources().getStringArray(R.array.AutoTrackRefreshRate);
        int nRefreshRateLen = szRefreshRateArr.length;
        int nRet = 0;
        for (int i = 0; i < nRefreshRateLen; i++) {
            if (Integer.parseInt(szRefreshRateArr[i]) == nValue) {
                nRet = i; break;
            }
        }
        return nRet;
    }

    /**
     * Closes the panel without saving and re-enables the two buttons that the settings click
     * disabled.
     */
    protected void OnSettingBack() {
        SetSettingVisible(false);
        btnRefresh.setEnabled(true);
        btnSetting.setEnabled(true);
    }

    protected boolean GetSettingVisible() {
        return CtlSetup.getVisibility() == View.VISIBLE;
    }

    protected boolean isEnquiryVisible() {
        return linlaEnquiryMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening paints the panel white and slides it up. Closing slides it down and stops any sound
     * preview, which otherwise keeps playing after the panel closes.
     */
    protected void SetSettingVisible(boolean bVisible) {
        if (bVisible) {
            CtlSetup.setVisibility(View.VISIBLE);
            CtlSetup.setBackgroundColor(Color.WHITE);
            CtlSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateup2));
        } else {
            CtlSetup.setVisibility(View.GONE);
            CtlSetup.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translatedown));
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    }



    /**
     * Maps the screen to its bottom tab: 0 for real time, 1 for enquiries (AlertDetail included),
     * 2 for mileage and daily status. DvrSearch, RemoteList, DvrStatus and AlertTempSetting fall
     * to -1, which checks no tab and is logged.
     */
    public int getMenuIndex() {
        int menuIndex;
        ActivityName curActivityName = getActivityName();
        switch (curActivityName) {
            case RealTimeList:
            case RealTimeTracking:
                menuIndex = 0;
                break;
            case RouteSearch:
            case EventEnquiry:
            case AlertEnquiry:
            case AlertDetail:
            case GroupEventEnquiry:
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

    /**
     * Position of the current screen in the enquiry pop-up, in the same order as the enquiry
     * listener's branches. Every other screen gives -1.
     */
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
            case GroupEventEnquiry:
                menuIndex = 4;
                break;
            default:
                menuIndex = -1;
                break;
        }
        return menuIndex;
    }

    /**
     * Position of the current screen in the tool pop-up for the first three tools only. DvrStatus
     * and AlertTempSetting give -1 even though they have entries 3 and 4.
     */
    public int getToolMenuIndex() {
        int menuIndex;
        ActivityName curActivityName = getActivityName();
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

    /**
     * Hook run when the service sends code 8002, with the process code from arg1. The base version
     * does nothing.
     */
    protected void onLoginProcessSucc(int doProcess) {
    }

    /**
     * Enabling also re-checks tabs 0 to 2 to match the current screen, so a tab toggled by the tap
     * itself is corrected. Disabling covers every tab.
     */
    protected void setEnableLayout(boolean enable) {
        if (enable) {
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

    /**
     * Enabling leaves every entry unchecked and enabled, because the last two calls in the loop
     * body overwrite the first two. Disabling only disables.
     */
    protected void setEnquiryMenuEnable(boolean enable ) {
        if (enable) {
            for (int i = 0; i < EnquiryMenuBtn.length; i++) {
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

    /**
     * Visibility of each entry follows the user's rights, and showNum collects the visible
     * positions in order. Those are then spread on an arc with the main-menu formula. For example,
     * entries 0, 1 and 3 visible give a 90-degree step: entry 0 at 90, 1 at 0 and 3 at -90.
     */
    protected void showEnquiryMenu(boolean show) {
        if (EnquiryMenuBtn != null) {
            if (show) {
                ArrayList<Integer> showNum = new ArrayList<Integer>();
                // Each button is touched only if the array is long enough. Positions 0 to 4 match
                // the values from getEnquiryMenuIndex.
                if (EnquiryMenuBtn.length >= 1) {
                    EnquiryMenuBtn[0].setVisibility(JWorker.mUserCfg.ActRouteSearch ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActRouteSearch) showNum.add(0);
                    // Only the current screen's entry is given its focused background; the others
                    // keep the background they already have.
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
                    EnquiryMenuBtn[3].setVisibility(JWorker.mUserCfg.hasDVRAccess ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.hasDVRAccess) showNum.add(3);
                    if(getActivityName()==ActivityName.DvrSearch)EnquiryMenuBtn[3].setBackgroundResource(R.drawable.camoff);
                }
                if (EnquiryMenuBtn.length >= 5) {
                    // The last entry uses the event-enquiry right as well, so it appears exactly
                    // when entry 1 does.
                    EnquiryMenuBtn[4].setVisibility(JWorker.mUserCfg.ActEventEnquiry ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActEventEnquiry) showNum.add(4);
                }
                // spread the visible buttons over a half circle
                int degree = 180;
                if (showNum.size() > 1) {
                    degree = 180 / (showNum.size() - 1);
                }
                for (int i = 0; i < showNum.size(); i++) {
                    int thisdegree = (showNum.size() - i - 1) * degree - 90;
                    if (showNum.size() == 1) {
                        thisdegree = 90;
                    }
                    RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) EnquiryMenuBtn[showNum.get(i)].getLayoutParams();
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

        // The container is shown or hidden even when EnquiryMenuBtn is null.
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

    /**
     * Reads entries 0 to 4 directly, so the tool container needs at least five children. Visible
     * entries are spread on the arc like the enquiry ones.
     */
    protected void showToolMenu(boolean show) {
        if (ToolMenuBtn != null) {
            if (show) {
                ArrayList<Integer> showNum = new ArrayList<Integer>();
                if (ToolMenuBtn.length >= 0) {
                    // Mileage adjust shows with the user right or in a debug build. Daily status
                    // shows unless the account is a custom one. Remote list shows in maintenance
                    // mode or with the remote on/off right.
                    ToolMenuBtn[0].setVisibility(JWorker.mUserCfg.ActMileageAdj || CUtil.isDebug() ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.ActMileageAdj || CUtil.isDebug()) showNum.add(0);
                    ToolMenuBtn[1].setVisibility(AppCfg.isCustomAccount ? View.GONE : View.VISIBLE);
                    if (!AppCfg.isCustomAccount) showNum.add(1);
                    if (AppCfg.isMaintain) {
                        ToolMenuBtn[2].setVisibility(View.VISIBLE);
                    } else {
                        ToolMenuBtn[2].setVisibility(JWorker.mUserCfg.RemoteOnOffRight ? View.VISIBLE : View.GONE);
                    }
                    if (JWorker.mUserCfg.RemoteOnOffRight || AppCfg.isMaintain) showNum.add(2);
                    ToolMenuBtn[3].setVisibility(JWorker.mUserCfg.hasDVRStatus ? View.VISIBLE : View.GONE);
                    if (JWorker.mUserCfg.hasDVRStatus) showNum.add(3);
                    // The alert-template entry appears only if the alert configuration holds a
                    // CarAlarmAdHoc or AccOnAdHoc type. The scan stops at the first hit, and an
                    // item without AlertType throws and is skipped by the empty catch.
                    Boolean isAhocAlert = false;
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
                    // Only one entry, the current screen's, gets its focused background.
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

    /**
     * An id of 0 skips the method. For group, zone and driver lists the header is hidden in
     * section-only mode and shown otherwise; every other group shows it.
     */
    protected void setSubHeader(int id) {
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

    /**
     * Builds the header from the main text and an optional bracketed status. For example, group
     * list, not section-only, section "A", filter AccOn gives the GroupName text + " - A [A]". If
     * the main text ends empty, the header keeps its previous text.
     */
    protected void setHeader(int id) {
        TextView txtHearder = (TextView) findViewById(id);
        String szMain = "", szSub = "";
        // Selection mode sets the main text first, so the group switch below is skipped.
        if (JWorker.bIsVehicleSelecting) {
            szMain = getString(R.string.GroupBySelectingVehicle);
        }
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
        // szSub is still empty here, so this switch always runs. The four zone and driver filters
        // replace the main text and add no status suffix.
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

        // An active vehicle search replaces the main text, while a status suffix such as "[A]" is
        // kept.
        if (JWorker.listSearch != DataStruct.EListSearch.Empty) {
            szMain = getString(R.string.VehicleSearch);
        }

        if (!szMain.isEmpty()) {
            txtHearder.setText(szMain + (szSub.isEmpty() ? "" : " " + szSub));
        }
    }

    /**
     * Resets to the whole fleet, no filter and no search. It is used when the page cannot show the
     * stored group or filter.
     */
    private void restoreSection() {
        CUtil.logw("restore Section");
        JWorker.listGroup = DataStruct.EListGroup.AllVehicle;
        JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
        JWorker.listSearch = DataStruct.EListSearch.Empty;
    }

    /**
     * Entry i of page.lsPageSec is compared with EListGroup.get(i + 1). If the page switches off
     * the section of the current group, or any filter that is current, the state resets. A null
     * sub-section result skips the filter check, and any exception also resets.
     */
    protected void adjustGroupFilter() {
        try {
            for (int i = 0; i < page.lsPageSec.size(); i++) {
                if (!page.lsPageSec.get(i) && JWorker.listGroup == DataStruct.EListGroup.get(i + 1)) {
                    restoreSection();
                    break;
                }
            }

            boolean[] pageSubSec = getPageSubSection();
            if (pageSubSec == null) {return;}
            for (int i = 0; i < pageSubSec.length; i++) {
                if (!pageSubSec[i] && JWorker.listFilter == DataStruct.EListFilter.get(i)) {
                    restoreSection(); break;
                }
            }

        } catch (Exception ex) {
            CUtil.loge("adjustGroupFilter: " + ex.getMessage() );
            restoreSection();
        }
    }

    /**
     * If CachedCompID is empty, MemoryLostHandler first rebuilds JWorker from shared preferences.
     * The panel then changes only when its current state differs from show. For example, width 0
     * with show true opens it with a slide to the right; closing sets width 0 without an
     * animation.
     */
    private void showLMainSection(LinearLayout targetSection, ImageButton targetButton, boolean show)
    {
        if(JWorker.Configuration.CachedCompID.isEmpty()) {
            CUtil.flog("BaseNavigationBar - showLMainSection CachedCompID.isEmpty");
            MemoryLostHandler(getApplicationContext());
        }
        RelativeLayout.LayoutParams targetSectionLayoutparams = (RelativeLayout.LayoutParams) targetSection.getLayoutParams();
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
                targetSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateright));
                targetButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translateright));
                targetSectionLayoutparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                targetSection.setLayoutParams(targetSectionLayoutparams);
                targetButton.setBackgroundResource(R.drawable.btnhideleft);
            }
        }
    }

    /**
     * Hides both the panel and its toggle button, unlike showLMainSection, which only collapses
     * the panel.
     */
    protected void hideLMainSection()
    {
        MainSection.setVisibility(View.GONE);
        btnMainSection.setVisibility(View.GONE);
    }

	/**
	 * True when the current group has no filter panel on this page. showSubSection then does
	 * nothing, so the panel cannot be reopened.
	 */
	protected boolean bHideSubSec;

	//--Function

	private void createMainSection(){
		// Sets up the left panel only when both views exist; otherwise it logs, and MainSecBtn
		// stays null for later code.
		if(btnMainSection!=null && MainSection!=null){
			final RelativeLayout.LayoutParams MainSectionparams = (RelativeLayout.LayoutParams) MainSection.getLayoutParams();
			btnMainSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The params object is captured once, and its width at click time decides the
					// direction: 0 opens, anything else closes.
					showLMainSection(MainSection, btnMainSection, MainSectionparams.width == 0);
				}
			});
			
			View.OnClickListener MainSecBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index=-1;
					for(int k=0; k<MainSecBtn.length; k++){
						if(MainSecBtn[k]==v){
							index=k;
							break;
						}
					}
					// Every section except selection runs setVehicleSearch (which subclasses may
					// override), then the search, selected vehicle ID and licence are cleared.
					// These stay cleared even when a branch below returns early.
					if(index!=4)setVehicleSearch();
					JWorker.listSearch = DataStruct.EListSearch.Empty;
					JWorker.SelectedVehicleID = 0;
					JWorker.SelectedVehicleLicenseNo1 = "";
					switch (index) {
						case 0:
							JWorker.listGroup = DataStruct.EListGroup.AllVehicle;						
							JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
							break;

						case 1:
							// Group, zone and driver need their lists loaded. Without them a toast
							// appears and the method returns before the group changes, though the
							// search was already cleared.
							if(JWorker.ArrLstUserGroupName == null){
								Toast.makeText(getApplicationContext(), R.string.ErrNoGroup, Toast.LENGTH_SHORT).show();
								return;
							}
							JWorker.listGroup = DataStruct.EListGroup.Group;
							JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
							setSubHeader();
							break;

						case 2:
							if(JWorker.ArrLstUserZoneName == null){
								Toast.makeText(getApplicationContext(), R.string.ErrNoZone, Toast.LENGTH_SHORT).show();
								return;
							}
							JWorker.listGroup = DataStruct.EListGroup.Zone;							
							JWorker.listFilter = DataStruct.EListFilter.AllZone;
							setSubHeader();
							break;

						case 3:
							if(JWorker.jsnArrDriver == null){
								Toast.makeText(getApplicationContext(), R.string.ErrNoDriver, Toast.LENGTH_SHORT).show();
								return;
							}
							JWorker.listGroup = DataStruct.EListGroup.Driver;
							//Outside RealTimeList the driver section shows driving by default
							if(getActivityName()==ActivityName.RealTimeList){
								JWorker.listFilter = DataStruct.EListFilter.AllDriver;
							}else{
	                            JWorker.listFilter = DataStruct.EListFilter.Driving;
	                        } 							
							setSubHeader();
							break;

						case 4:
							//Section-only and driver sections don't support vehicle selection
							if(JWorker.bIsSectionOnly || JWorker.isDriverSection()){
								return;
							}
							// The first press turns selection on. If a saved selection exists, the
							// user is asked whether to reuse it: Yes with a non-empty list ends
							// selection and shows that list, No starts an empty list, and cancel
							// turns selection off again. The method returns before the common
							// tail.
							JWorker.bIsVehicleSelecting = !JWorker.bIsVehicleSelecting;
							if(JWorker.bIsVehicleSelecting){
								final ArrayList<Integer> storedVehicleSelectionList = SharePrefAgent.getSectionVehicleSelectionList(getApplicationContext());
								if(storedVehicleSelectionList!=null){
									DialogInterface.OnClickListener positiveBtnClickListener = new
											DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {
													//Yes
													if(storedVehicleSelectionList.size()<1){
														Toast.makeText(getApplicationContext(), R.string.ErrNoVehicleSelected, Toast.LENGTH_SHORT).show();
														JWorker.bIsVehicleSelecting = true;
													}else{
														// A plain toggle: the flag was set to true above, so
														// Yes ends selection mode while adopting the saved
														// list.
														JWorker.bIsVehicleSelecting = JWorker.bIsVehicleSelecting ? false : true;
														JWorker.alstSelectVehicleList = storedVehicleSelectionList;
														JWorker.listGroup = DataStruct.EListGroup.Selected;
														JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
														JWorker.listSearch = DataStruct.EListSearch.Empty;														
														showLMainSection(MainSection, btnMainSection, false);	
														setHeader();
														updateMainSection();
														onSectionUpdate();
													}	
												}
											};
											DialogInterface.OnClickListener negativeBtnClickListener = new
											DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {
													//No
													//Create new selection list
													JWorker.tempSelectVehicleList = new ArrayList<Integer>();
													setHeader();
													updateMainSection();
													onSectionUpdate();
												}
											};
											new AlertDialog.Builder(BaseNavigationBar.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setTitle(R.string.TitleVehicleSelectionListExist)
											.setMessage(R.string.MsgVehicleSelectionListExist)
											.setPositiveButton(R.string.Yes, positiveBtnClickListener)
											.setNegativeButton(R.string.No, negativeBtnClickListener)
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													JWorker.bIsVehicleSelecting = JWorker.bIsVehicleSelecting ? false : true;
												}
											})
											.show();
									return;
								}else{
									//create new temp list
									JWorker.tempSelectVehicleList = new ArrayList<Integer>();
								}
							}else{
								//press select button again
								//save and turn on select vehicle section
								if(JWorker.tempSelectVehicleList.size()<1){
									Toast.makeText(getApplicationContext(), R.string.ErrNoVehicleSelected, Toast.LENGTH_SHORT).show();
									JWorker.bIsVehicleSelecting = true;
									return;
								}								
								JWorker.alstSelectVehicleList = JWorker.tempSelectVehicleList;
								JWorker.tempSelectVehicleList = null;
								JWorker.listGroup = DataStruct.EListGroup.Selected;
								setVehicleSearch();															
								showLMainSection(MainSection, btnMainSection, false);								
								SharePrefAgent.setSectionVehicleSelectionList(getApplicationContext(), JWorker.alstSelectVehicleList);
							}
							break;

						case 5:
							// Switch user and exit leave the list state alone and return before
							// the common tail.
							createSwitchUserListDialog(); 
							return;
							
						case 6:
							Exit();
							return;		

						default:
							CUtil.loge("MainSecBtnListener: "+index);
							break;
					}
					// Section-only is true only for group and zone, where the list shows the
					// sections rather than vehicles. Every choice other than selection leaves
					// selection mode, and all redraw from the top of the list.
					JWorker.bIsSectionOnly = (index == 1 || index == 2);
					if(index!=4){JWorker.bIsVehicleSelecting=false;}
					JWorker.setListPosition(0);
					setHeader();
					updateMainSection();
					onSectionUpdate();
				}
			};

			// Every child of MainSection must be an ImageButton, or the cast throws.
			// initialMainSection uses up to index 5 and the listener up to 6.
			MainSecBtn = new ImageButton[MainSection.getChildCount()];
			for(int i=0;i<MainSecBtn.length;i++){
				MainSecBtn[i]=(ImageButton)MainSection.getChildAt(i);
				MainSecBtn[i].setOnClickListener(MainSecBtnListener);
			}
			// A null listener still makes the panel clickable, so taps between its buttons stop at
			// the panel and do not reach the views underneath.
			MainSection.setOnClickListener(null);
		}else CUtil.loge("createMainSection: Main id null");
	}

	/**
	 * Collapses the panel and sets each button's look and enabled state from the page flags and
	 * user rights; sections the user lacks are GONE. If any input is null the screen finishes.
	 */
	protected void initialMainSection(){
		if(btnMainSection!=null && MainSection!=null && JWorker.mUserCfg!=null){
			RelativeLayout.LayoutParams MainSectionparams = (RelativeLayout.LayoutParams) MainSection.getLayoutParams();
			MainSectionparams.width = 0;
			btnMainSection.setBackgroundResource(R.drawable.btnshowleft);
			MainSection.setLayoutParams(MainSectionparams);
			
			MainSecBtn[0].setBackgroundResource(page.lsPageSec.get(0) ? 
					R.drawable.btnsectionallvehicle : R.drawable.btnsectionallvehicleoff);
			MainSecBtn[0].setEnabled(page.lsPageSec.get(0));
			MainSecBtn[0].setVisibility(View.VISIBLE);

			if(JWorker.mUserCfg.hasVehGroup){
				MainSecBtn[1].setBackgroundResource(page.lsPageSec.get(1) ? 
						R.drawable.btnsectiongroup : R.drawable.btnsectiongroupnull);
				MainSecBtn[1].setEnabled(page.lsPageSec.get(1));
				MainSecBtn[1].setVisibility(View.VISIBLE);
			}else MainSecBtn[1].setVisibility(View.GONE);

			if(JWorker.mUserCfg.hasZone){
				MainSecBtn[2].setBackgroundResource(page.lsPageSec.get(2) ? 
						R.drawable.btnsectionzone : R.drawable.btnsectionzonenull);
				MainSecBtn[2].setEnabled(page.lsPageSec.get(2));
				MainSecBtn[2].setVisibility(View.VISIBLE);
			}else MainSecBtn[2].setVisibility(View.GONE);

			if(JWorker.mUserCfg.hasDriver){
				MainSecBtn[3].setBackgroundResource(page.lsPageSec.get(3) ? 
						R.drawable.btnsectiondriver : R.drawable.btnsectiondrivernull);
				MainSecBtn[3].setEnabled(page.lsPageSec.get(3));
				MainSecBtn[3].setVisibility(View.VISIBLE);
			}else MainSecBtn[3].setVisibility(View.GONE);
			
			if(this.getActivityName() == ActivityName.RealTimeList){
				MainSecBtn[4].setBackgroundResource(page.lsPageSec.get(4) ? 
						R.drawable.btnsectiondriver : R.drawable.btnsectiondrivernull);
				// The selection button is enabled only on RealTimeList, and it stays visible
				// everywhere.
				MainSecBtn[4].setEnabled(true);
			}else{
				MainSecBtn[4].setEnabled(false);
			}			
			MainSecBtn[4].setVisibility(View.VISIBLE);
			// Switch user is enabled when at least one saved account exists.
			if(JWorker.switchUserList!=null && JWorker.switchUserList.size()>=1){
				MainSecBtn[5].setBackgroundResource(R.drawable.btnsectionswitchuser);
				MainSecBtn[5].setEnabled(true);
			}else{
				MainSecBtn[5].setBackgroundResource(R.drawable.btnsectionswitchusernull);
				MainSecBtn[5].setEnabled(false);
			}
		}else{
			CUtil.loge("createMainSection: btn:"+(btnMainSection==null)+" Sec: "+(MainSection==null)+" Cfg: "+(JWorker.mUserCfg==null));
			CUtil.loge("finish");
			CUtil.logdS("DVRSearch", "DVRSearch:kill2");
			this.finish();
		}
	}

	/**
	 * Updates the main section buttons and the second set of section buttons
	 * to the current group and filter, then updates the sub section.
	 */
	protected void updateMainSection(){
		// Each permitted section shows its "on" drawable when it is the current group, both in the
		// panel and on the arc. Sections the page switches off keep whatever look they had, except
		// all vehicles, which returns to its plain drawables.
		CUtil.logi("updateMainSection: "+JWorker.listGroup+", "+JWorker.listFilter);
		if(page.lsPageSec.get(0)){
			MainSecBtn[0].setBackgroundResource(JWorker.isAllVehicleSection() ? 
					R.drawable.btnsectionallvehicleon : R.drawable.btnsectionallvehicle);
			btnSectionAllVeh2.setBackgroundResource(JWorker.isAllVehicleSection() ? 
					R.drawable.btnshowallon : R.drawable.btnshowalloff);
		}else{
			MainSecBtn[0].setBackgroundResource(R.drawable.btnsectionallvehicle);
			btnSectionAllVeh2.setBackgroundResource(R.drawable.btnshowalloff);
		}
		if(JWorker.mUserCfg.hasVehGroup && page.lsPageSec.get(1)){
			MainSecBtn[1].setBackgroundResource(JWorker.isGroupSection() ? 
					R.drawable.btnsectiongroupon : R.drawable.btnsectiongroup);
			
			btnSectionGroup2.setBackgroundResource(JWorker.isGroupSection() ? 
					R.drawable.btnshowgroupon : R.drawable.btnshowgroupoff);
		}

		if(JWorker.mUserCfg.hasZone && page.lsPageSec.get(2)){
			MainSecBtn[2].setBackgroundResource(JWorker.isZoneSection() ? 
					R.drawable.btnsectionzoneon : R.drawable.btnsectionzone);
			
			btnSectionZone2.setBackgroundResource(JWorker.isZoneSection() ? 
					R.drawable.btnshowzoneon : R.drawable.btnshowzoneoff);
		}

		if(JWorker.mUserCfg.hasDriver && page.lsPageSec.get(3)){
			MainSecBtn[3].setBackgroundResource(JWorker.isDriverSection() ? 
					R.drawable.btnsectiondriveron : R.drawable.btnsectiondriver);
			
			btnSectionDriver2.setBackgroundResource(JWorker.isDriverSection() ? 
					R.drawable.btnshowdriveron : R.drawable.btnshowdriveroff);
		}
		// The selection button shows as unavailable when section-only or on drivers, as selecting
		// while in selection mode, and otherwise as on or off by whether the Selected list is
		// active.
		if(page.lsPageSec.get(4)){
			if(JWorker.bIsSectionOnly||JWorker.isDriverSection()){
				MainSecBtn[4].setBackgroundResource(R.drawable.btnsectionvehicleselectnull);
			}
			else if(JWorker.bIsVehicleSelecting){
				MainSecBtn[4].setBackgroundResource(R.drawable.btnsectionvehicleselecting);
			}else{
				MainSecBtn[4].setBackgroundResource(JWorker.isVehicleSelectionSection() ? R.drawable.btnsectionvehicleselecton : R.drawable.btnsectionvehicleselect);
			}
		}else{
			MainSecBtn[4].setBackgroundResource(JWorker.isVehicleSelectionSection() ? R.drawable.btnsectionvehicleselecton : R.drawable.btnsectionvehicleselectnull);
		}

		updateSubSection();
	}

	/**
	 * Disabling greys every section except the current one, which keeps its "on" look. Enabled
	 * state also requires the user right and page flag. Buttons 4 to 6 are not touched.
	 */
	protected void enableMainSection(boolean enable){
		if(!enable){
			MainSecBtn[0].setBackgroundResource(JWorker.isAllVehicleSection() ? 
					R.drawable.btnsectionallvehicleon : R.drawable.btnallvehiclesectionnull);
			MainSecBtn[1].setBackgroundResource(JWorker.isGroupSection() ? 
					R.drawable.btnsectiongroupon : R.drawable.btnsectiongroupnull);
			MainSecBtn[2].setBackgroundResource(JWorker.isZoneSection() ? 
					R.drawable.btnsectionzoneon : R.drawable.btnsectionzonenull);
			MainSecBtn[3].setBackgroundResource(JWorker.isDriverSection() ? 
					R.drawable.btnsectiondriveron : R.drawable.btnsectiondrivernull);
		}
		MainSecBtn[0].setEnabled(enable);
		MainSecBtn[1].setEnabled(JWorker.mUserCfg.hasVehGroup && page.lsPageSec.get(1) && enable);
		MainSecBtn[2].setEnabled(JWorker.mUserCfg.hasZone && page.lsPageSec.get(2) && enable);
		MainSecBtn[3].setEnabled(JWorker.mUserCfg.hasDriver && page.lsPageSec.get(3) && enable);
	}	

	private void createSubSection() {
		// Same toggle pattern as the main panel, applied to the right-hand filter panel.
		if(btnSubSection!=null && SubSection!=null){
			final RelativeLayout.LayoutParams SubSectionparams = (RelativeLayout.LayoutParams) SubSection.getLayoutParams();
			btnSubSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSubSection(SubSectionparams.width == 0);
				}
			});

		View.OnClickListener SubSecBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mFIndex=-1;
				// Button position j becomes EListFilter.get(j), so the child order of
				// pnlSubSection must follow the filter values.
				for(int j=0;j<SubSecBtn.length;j++){
					if(SubSecBtn[j]==v){
						mFIndex=j;
						break;
					}
				}
				DataStruct.EListFilter clickFilter = DataStruct.EListFilter.get(mFIndex);			
				// Tapping the active filter does nothing, except for Trip and AllVehicle, which
				// rebind the list again.
				if(JWorker.listFilter==clickFilter){
					if(JWorker.listFilter!=DataStruct.EListFilter.Trip && JWorker.listFilter!=DataStruct.EListFilter.AllVehicle){
						return;
					}
				}else{
					JWorker.listFilter = clickFilter;
				}
				// Order: reset the list position, rewrite the header, redraw filter highlights,
				// then let the subclass rebind the data for the new filter.
				JWorker.setListPosition(0);
				setHeader();				
				updateSubSection_b();				
				BindFromFilter();
			}
		};

		// Filter buttons in child order, indexed by EListFilter value throughout this class.
		SubSecBtn = new ImageButton[SubSection.getChildCount()];
		for(int i=0;i<SubSecBtn.length;i++){
			SubSecBtn[i]=(ImageButton)SubSection.getChildAt(i);
			SubSecBtn[i].setOnClickListener(SubSecBtnListener);
		}
		SubSection.setOnClickListener(null);

		}else CUtil.loge("createSubSection: Sub id null");
	}

	/**
	 * Re-initialises the sub section buttons for the current page, then updates their state.
	 */
	protected void updateSubSection(){
		initialSubSection();
		updateSubSection_b();
	}

	/**
	 * Starts with the panel collapsed and shows only the filters the page allows for the current
	 * group. RouteSearch also gets a bottom margin. When no filter applies, the toggle and panel
	 * are hidden.
	 */
	protected void initialSubSection(){		
		if(SubSecBtn==null){
			CUtil.loge("SubSecBtn == null");
		}else{
			boolean[] hasSection = getPageSubSection();
			if(hasSection!=null){
				bHideSubSec = false;
				showSubSection(false);

				for(int i=0; i<SubSecBtn.length; i++){
					// hasSection has one entry per button, so index i refers to the same button in
					// both arrays.
					SubSecBtn[i].setVisibility(hasSection[i] ? View.VISIBLE : View.GONE);
					SubSecBtn[i].setEnabled(hasSection[i]);
				}
				if(getActivityName()==ActivityName.RouteSearch){
					RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) SubSection.getLayoutParams();
					temp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.subsectionmargin));
					SubSection.setLayoutParams(temp);
				}
			}else{
				bHideSubSec = true;
				hideSubSection();
			}
		}

	}

	/**
	 * Set when a background request starts and cleared on the UI thread before its result is
	 * handled. requestLoadProcess with a message refuses new work while it is set.
	 */
	protected boolean _bIsUpdating;

	
	private ImageButton[] SubSecBtn;
	
	/**
	 * Returns one flag per filter button, or null when the group gets no filter panel here. Driver
	 * on RealTimeList gives the three driver filters, a section-only zone gives the two zone
	 * filters, and a zone with a section chosen gives the four vehicle filters.
	 */
	private boolean[] getPageSubSection(){
		
		// EListFilter values are used as indexes into this array, so every value read below must
		// be less than the number of filter buttons.
		boolean[] hasSection = new boolean[SubSecBtn.length];
		boolean bEmptyContent = false;
		for (int i = 0; i < hasSection.length; i++)
			hasSection[i] = false;	
		
		switch(JWorker.listGroup){
		case Driver:
			if(page.lsPageSec.get(3)){
				if(getActivityName() == ActivityName.RealTimeList){
					hasSection[DataStruct.EListFilter.AllDriver.getValue()] = true;
					hasSection[DataStruct.EListFilter.Driving.getValue()] = true;
					hasSection[DataStruct.EListFilter.DriverRest.getValue()] = true;
				}else{
					bEmptyContent = true;
				}
			}else {
				bEmptyContent = true;
			}
			break;
		case Zone:
			if(page.lsPageSec.get(2)){
				if(JWorker.bIsSectionOnly){
					hasSection[DataStruct.EListFilter.AllZone.getValue()] = true;
					hasSection[DataStruct.EListFilter.InZone.getValue()] = true;
				}else{
					hasSection[DataStruct.EListFilter.AllVehicle.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOn.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOff.getValue()] = true;
					hasSection[DataStruct.EListFilter.Idle.getValue()] = true;
				}
			}else {
				bEmptyContent = true;
			}
			break;
		case Group:
			if(page.lsPageSec.get(1)){
				// Section-only group lists have no filters. When the page switches group off,
				// bEmptyContent is set but the case still falls through, and the final null check
				// discards any flags set there.
				if(JWorker.bIsSectionOnly){
					bEmptyContent = true;
					break;
				}
			}else {
				bEmptyContent = true;
			}
			// falls through to the AllVehicle handling
		case AllVehicle:
			if(page.lsPageSec.get(0)){
				// All vehicles, and group lists with a group chosen: real-time screens and
				// RemoteList get the four vehicle states, MileageAdjust gets All, Today and Month,
				// and RouteSearch gets All and Trip. Any other screen has no filters.
				if(getActivityName() == ActivityName.RealTimeList || getActivityName() == ActivityName.RemoteList){
					hasSection[DataStruct.EListFilter.AllVehicle.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOn.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOff.getValue()] = true;
					hasSection[DataStruct.EListFilter.Idle.getValue()] = true;
				}else if(getActivityName() == ActivityName.RealTimeTracking){
					hasSection[DataStruct.EListFilter.AllVehicle.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOn.getValue()] = true;
					hasSection[DataStruct.EListFilter.AccOff.getValue()] = true;
					hasSection[DataStruct.EListFilter.Idle.getValue()] = true;
				}else if(getActivityName() == ActivityName.MileageAdjust){
					hasSection[DataStruct.EListFilter.AllVehicle.getValue()] = true;
					hasSection[DataStruct.EListFilter.AdjToday.getValue()] = true;
					hasSection[DataStruct.EListFilter.AdjMonth.getValue()] = true;
				}else if(getActivityName() == ActivityName.RouteSearch){
					hasSection[DataStruct.EListFilter.AllVehicle.getValue()] = true;
					hasSection[DataStruct.EListFilter.Trip.getValue()] = true;
				}else if(getActivityName() == ActivityName.EventEnquiry){
					bEmptyContent = true;
				}else if(getActivityName() == ActivityName.AlertEnquiry){
					bEmptyContent = true;
				}else {
					bEmptyContent = true;
				}
			}else {
				bEmptyContent = true;
			}
			break;
		default:
			bEmptyContent = true;
		}
		// Any empty case returns null even if some flags were set, so callers only need a null
		// check.
		if(bEmptyContent)
			hasSection = null;
		return hasSection;		
	}
	
	
	/**
	 * Resets every filter to its plain drawable, then highlights the current one. Zone filters
	 * also run the onZoneUpdate hook. Trip keeps its off drawable here, and only
	 * updateSubSection_on lights it.
	 */
	protected void updateSubSection_b(){
		
		SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection);
		SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_accon);
		SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_accoff);
		SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_idle);
		
		SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setBackgroundResource(R.drawable.btnzonesection);
		SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionvehin);
		
		SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setBackgroundResource(R.drawable.btndriversection);
		SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setBackgroundResource(R.drawable.btndriversectiondriving);
		SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setBackgroundResource(R.drawable.btndriversectionidle);
		
		SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileagetoday);
		SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileage30day);
		SubSecBtn[DataStruct.EListFilter.Trip.getValue()].setBackgroundResource(R.drawable.btntripoff);
		switch(JWorker.listFilter)
		{
		case AllVehicle: SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesectionon);break;
		case AccOn: SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_acconon);break;
		case AccOff: SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_accoffon);break;
		case Idle: SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_idleon);break;
		case AllZone: SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionon);onZoneUpdate();break;
		case InZone: SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionvehinon);onZoneUpdate();break;
		case AllDriver: SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setBackgroundResource(R.drawable.btndriversectionon);break;
		case Driving: SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setBackgroundResource(R.drawable.btndriversectiondrivingon);break;
		case DriverRest: SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setBackgroundResource(R.drawable.btndriversectionidleon);break;
		case AdjToday: SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileagetodayon);break;
		case AdjMonth: SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileage30dayon);break;
		case Trip: break;
		default: CUtil.logw("Unknown ListFilter");
		}
	}
	
	
	/**
	 * Highlights one filter without resetting the others, and lights Trip, which
	 * updateSubSection_b does not.
	 */
	protected void updateSubSection_on(DataStruct.EListFilter listFilter){
		switch(listFilter)
		{
		case AllVehicle: SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesectionon);break;
		case AccOn: SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_acconon);break;
		case AccOff: SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_accoffon);break;
		case Idle: SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_idleon);break;
		case AllZone: SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionon);onZoneUpdate();break;
		case InZone: SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionvehinon);onZoneUpdate();break;
		case AllDriver: SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setBackgroundResource(R.drawable.btndriversectionon);break;
		case Driving: SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setBackgroundResource(R.drawable.btndriversectiondrivingon);break;
		case DriverRest: SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setBackgroundResource(R.drawable.btndriversectionidleon);break;
		case AdjToday: SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileagetodayon);break;
		case AdjMonth: SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileage30dayon);break;
		case Trip: SubSecBtn[DataStruct.EListFilter.Trip.getValue()].setBackgroundResource(R.drawable.btntripon);break;
		default: CUtil.logw("Unknown ListFilter");
		}
	}
	
	/**
	 * Gives one filter its "off" drawable, a set separate from the plain ones updateSubSection_b
	 * uses.
	 */
	protected void updateSubSection_off(DataStruct.EListFilter listFilter){
		switch(listFilter)
		{
		case AllVehicle: SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesectionoff);break;
		case AccOn: SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_acconoff);break;
		case AccOff: SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_accoffoff);break;
		case Idle: SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setBackgroundResource(R.drawable.btnallvehiclesection_idleoff);break;
		case AllZone: SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionoff);onZoneUpdate();break;
		case InZone: SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setBackgroundResource(R.drawable.btnzonesectionvehinoff);onZoneUpdate();break;
		case AllDriver: SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setBackgroundResource(R.drawable.btndriversectionoff);break;
		case Driving: SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setBackgroundResource(R.drawable.btndriversectiondrivingoff);break;
		case DriverRest: SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setBackgroundResource(R.drawable.btndriversectionidleoff);break;
		case AdjToday: SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileagetodayoff);break;
		case AdjMonth: SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setBackgroundResource(R.drawable.btnvehiclesection_mileage30dayoff);break;
		case Trip: SubSecBtn[DataStruct.EListFilter.Trip.getValue()].setBackgroundResource(R.drawable.btntripoff);break;
		default: CUtil.logw("Unknown ListFilter");
		}
	}
	
	/**
	 * Hides one filter button. A GONE button also makes isSubSectionUpdated return true.
	 */
	protected void updateSubSection_gone(DataStruct.EListFilter listFilter){
		switch(listFilter)
		{
		case AllVehicle: SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setVisibility(View.GONE);break;
		case AccOn: SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setVisibility(View.GONE);break;
		case AccOff: SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setVisibility(View.GONE);break;
		case Idle: SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setVisibility(View.GONE);break;
		case AllZone: SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setVisibility(View.GONE);onZoneUpdate();break;
		case InZone: SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setVisibility(View.GONE);onZoneUpdate();break;
		case AllDriver: SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setVisibility(View.GONE);break;
		case Driving: SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setVisibility(View.GONE);break;
		case DriverRest: SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setVisibility(View.GONE);break;
		case AdjToday: SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setVisibility(View.GONE);break;
		case AdjMonth: SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setVisibility(View.GONE);break;
		case Trip: SubSecBtn[DataStruct.EListFilter.Trip.getValue()].setVisibility(View.GONE);break;
		default: CUtil.logw("Unknown ListFilter");
		}
	}
	
	/**
	 * Shows one filter button without changing its enabled state.
	 */
	protected void updateSubSection_visible(DataStruct.EListFilter listFilter){
		switch(listFilter)
		{
		case AllVehicle: SubSecBtn[DataStruct.EListFilter.AllVehicle.getValue()].setVisibility(View.VISIBLE);break;
		case AccOn: SubSecBtn[DataStruct.EListFilter.AccOn.getValue()].setVisibility(View.VISIBLE);break;
		case AccOff: SubSecBtn[DataStruct.EListFilter.AccOff.getValue()].setVisibility(View.VISIBLE);break;
		case Idle: SubSecBtn[DataStruct.EListFilter.Idle.getValue()].setVisibility(View.VISIBLE);break;
		case AllZone: SubSecBtn[DataStruct.EListFilter.AllZone.getValue()].setVisibility(View.VISIBLE);onZoneUpdate();break;
		case InZone: SubSecBtn[DataStruct.EListFilter.InZone.getValue()].setVisibility(View.VISIBLE);onZoneUpdate();break;
		case AllDriver: SubSecBtn[DataStruct.EListFilter.AllDriver.getValue()].setVisibility(View.VISIBLE);break;
		case Driving: SubSecBtn[DataStruct.EListFilter.Driving.getValue()].setVisibility(View.VISIBLE);break;
		case DriverRest: SubSecBtn[DataStruct.EListFilter.DriverRest.getValue()].setVisibility(View.VISIBLE);break;
		case AdjToday: SubSecBtn[DataStruct.EListFilter.AdjToday.getValue()].setVisibility(View.VISIBLE);break;
		case AdjMonth: SubSecBtn[DataStruct.EListFilter.AdjMonth.getValue()].setVisibility(View.VISIBLE);break;
		case Trip: SubSecBtn[DataStruct.EListFilter.Trip.getValue()].setVisibility(View.VISIBLE);break;
		default: CUtil.logw("Unknown ListFilter");
		}
	}
	
	/**
	 * False when the filter buttons or panel were never set up. True as soon as any button is
	 * GONE. When all buttons are visible it is true only if the panel is collapsed (width 0). A
	 * loop exception is logged and falls through to the width test.
	 */
	protected boolean isSubSectionUpdated(){
		boolean result = true;
		if(SubSecBtn == null || SubSecBtn.length ==0 || SubSection == null){
			result = false;
		}else {		
			try{
				for (int i = 0; i < SubSecBtn.length; i++) {
					if(SubSecBtn[i].getVisibility() == View.GONE){
						return result;
					}
				}
			}catch(Exception ex){
				CUtil.loge("isSubSectionUpdated: "+ex.getMessage());
			}
			
			android.widget.RelativeLayout.LayoutParams targetSectionLayoutparams = (RelativeLayout.LayoutParams) SubSection.getLayoutParams();
			if(targetSectionLayoutparams.width != 0)
				result = false;
		}
		
		return result;
	}
	
	
	
	/**
	 * Shows the toggle button and opens or closes the panel, unless the page has no filters for
	 * this group.
	 */
	protected void showSubSection(boolean bShow){
		
		if(bHideSubSec == false){
			btnSubSection.setVisibility(View.VISIBLE);	
			showRsideSectionLayout(SubSection, btnSubSection, bShow);
		}
		
	}
	
	/**
	 * Hides the toggle and collapses the panel. showSubSection can show them again only after
	 * bHideSubSec is cleared.
	 */
	protected void hideSubSection(){
		btnSubSection.setVisibility(View.GONE);
		showRsideSectionLayout(SubSection, btnSubSection, false);		
	}
	
	
	/**
	 * Hook run whenever a zone filter is highlighted, turned off, hidden or shown. The base
	 * version does nothing.
	 */
	protected void onZoneUpdate(){
		
	}

	
	
	/**
	 * Mirror of showLMainSection for a right-side panel. It acts only when the state differs, and
	 * opening slides left and sets WRAP_CONTENT.
	 */
	protected void showRsideSectionLayout(LinearLayout targetSection, ImageButton btntargetSection, boolean bShow) 
	{
		android.widget.RelativeLayout.LayoutParams targetSectionLayoutparams = (RelativeLayout.LayoutParams) targetSection.getLayoutParams();
		
		if( (targetSectionLayoutparams.width != 0) != bShow)
		{
			if(bShow){
				
				targetSection.setAnimation(AnimationUtils.loadAnimation(this,R.anim.translateleft));
				btntargetSection.setAnimation(AnimationUtils.loadAnimation(this,R.anim.translateleft));
	
				targetSectionLayoutparams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				targetSection.setLayoutParams(targetSectionLayoutparams);
				btntargetSection.setBackgroundResource(R.drawable.btnhideright);
			}
			else{
				targetSectionLayoutparams.width = 0;
				targetSection.setLayoutParams(targetSectionLayoutparams);
				
				btntargetSection.setBackgroundResource(R.drawable.btnshowright);
			}
		}
	}
	
	
	/**
	 * Process code the next background request runs: 1001 login, 1002 vehicle list, 1007 remote
	 * message. Any other code goes to the subclass's RequestWebService.
	 */
	protected int doProcess;
	/**
	 * With a limit of 2 and the count starting at 0, failed vehicle-list loads retry at counts 0,
	 * 1 and 2. The fourth failure in a row, at count 3, resets the count and stops, so there are
	 * four attempts in all.
	 */
	private int vehicleListRetry = 2;
	private int vehicleListRetryCount;

	
	/**
	 * Outside maintenance mode a progress dialog must open first. createProgressDialog refuses
	 * when one is already showing, so this doubles as a busy check, as does _bIsUpdating.
	 */
	protected void requestLoadProcess(int doProcessRequest,int MsgId){
		
		CUtil.logd("!!!!!Service Syn!!!!!!: ");
		boolean canLoad = true;
		
		if(!AppCfg.isMaintain)
			canLoad = createProgressDialog(MsgId);
		
		if(canLoad && !_bIsUpdating){
			doProcess = doProcessRequest;		
			updateVehicleListDT();
			LoadProcess();
		}
		else
			CUtil.loge("refuse loading: "+doProcessRequest);
			
	}
	
	/**
	 * Starts the request without a dialog and without checking _bIsUpdating, so it can run
	 * alongside another request.
	 */
	protected void requestLoadProcess(int doProcessRequest){
		
		CUtil.logd("!!!!!Service Syn!!!!!!: ");
		
		doProcess = doProcessRequest;		
		updateVehicleListDT();
		LoadProcess();
	}
	
	/**
	 * Stamps the last-update time shared through JWorker, both when a request starts and when a
	 * vehicle list succeeds.
	 */
	protected void updateVehicleListDT(){
		JWorker._oLastUpdateDT = new Date();
	}
	

	
	/**
	 * The flag is set before the thread starts, so the UI thread sees it at once.
	 */
	protected void LoadProcess(){
		_bIsUpdating = true;
		new Thread(_oLoadProcess).start();
	}
	
	private Runnable _oLoadProcess = new Runnable() {
		public void run() {
			// The request runs on this worker thread; its result is handled on the UI thread.
			final int process = doProcess;
			final int result = RequestBaseWebService();
			BaseNavigationBar.this.runOnUiThread(new Runnable() {
				public void run() {
					// Cleared before the result is handled, because a failed vehicle list (1002)
					// requests again, and that request is refused while either is still set.
					_bIsUpdating = false;
					dismissProgressDialog();
					// 0 is success, 1 a failed request and anything else (2) an exception or no
					// credentials, matching RequestBaseWebService.
					if (result == 0)
						onBaseProcessSucc(process);
					else if (result == 1)
						onBaseProcessFail(process);
					else
						onBaseProcessExcp(process);
				}
			});
		}
	};

	/**
	 * Runs on the worker thread. No login ID or password gives 2 without a request; otherwise the
	 * chosen request returns 0 on success and 1 when it reports false. Any exception gives 2.
	 */
	private int RequestBaseWebService(){

		int result = 0;

		if(!(JWorker.LoginID ==null || JWorker.Password == null )){
			
			try{

				if(doProcess == 1001){
					
					if(!requestProcess_Login())
						result = 1;	
				}
				else if(doProcess==1002){
					
					if(!requestProcess_VehicleList())
						result = 1;	
				}
				else if(doProcess==1007){
					
					// Sends the remote message using the fields HTTPMsgDialog filled in before
					// requesting 1007.
					if(!JWorker.WebService.SocketSend(nSendOptionVid, szCommand, bAckRequired, szSendMsg, nWaitForAck, nNumOfRetry))
						result = 1;	
				}
				else{
					// Any code other than 1001, 1002 or 1007 is sent to the subclass request.
					if(!RequestWebService())
						result = 1;	
				}
				
			}catch(Exception e){
				result = 2;	
			}

			
		}
		else {

			CUtil.loge("RequestLocalWebService: requestProcess_RTPD null");
			result = 2;	
		}

		return result;

	}
	
	/**
	 * Also receives service results through code 8001. Login redraws for the new user and tells
	 * the service with 7000. A remote message only toasts. Vehicle-list codes 1002 and 2003 redraw
	 * and then reach onProgressSucc, as do all other codes.
	 */
	private void onBaseProcessSucc(int doProcess_result){
			
		switch(doProcess_result)
		{
			case 1001: 
						CUtil.logi("A doProcess_Login: succ");	
						doUserLogin();
						sendEmptyMsgToService(7000);
						return;
			case 1007:
						Toast.makeText(getApplicationContext(), R.string.MsgSendSucc, Toast.LENGTH_SHORT).show();
						return;
						
			case 1002 : 
			case 2003 : CUtil.logi("A doProcess_VehicleList: succ");
			
						setHeader();
						updateVehicleListDT();
						updateMainSection();
						break;
						
			default: CUtil.logi("Free Process Succ");break;
		
		}
		
		onProgressSucc(doProcess_result);
	}
	
	/**
	 * Login failure restores the previous user. Vehicle-list failure shows a blank list if none
	 * exists and retries, each retry opening a new progress dialog. Other codes go to the
	 * subclass; these two do not.
	 */
	private void onBaseProcessFail(int doProcess_result){
		
		
		
		switch(doProcess_result)
		{
			case 1001: CUtil.loge("A doProcess_Login: fail");	
							
							restoreSwitchUser();
							Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show();					
							
							break;
			case 1002 : 
						CUtil.loge("A doProcess_VehicleList: fail");
							if (JWorker.jarrVehiclePos == null) {
								createBlankAdapter();
							}
			
							if (vehicleListRetryCount > vehicleListRetry) {
								vehicleListRetryCount = 0;
							} else {
								vehicleListRetryCount += 1;
								requestLoadProcess(1002, R.string.LoadingVehicle);
							}
							
							Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show();						
							break;
			default: onProgressFail(doProcess_result);break;
		
		}

	}

	// Dialogs
    protected ProgressDialog _oProgressDialog;
    // Voice Input
    public static EditText voiceInput_text;
    /**
     * Static, so these controls outlive the screen that set them. onActivityResult uses them only
     * when voiceInput_text is non-null, and then also needs Building_radioButton.
     */
    public static RadioButton voiceInput_radioButton;
    public static RadioButton Building_radioButton;
    public static Dialog Search_dialog;
    // Building Search
    public static Spinner Building_Spinner;
    public static String BuildingName = "";
    public static List<HashMap<String, Object>> BuildingResult = new ArrayList<HashMap<String, Object>>();
    public static Integer selectBuilding = 0;
    public static Integer RadiusOfSearch = 0;
    public static Integer tempRadiusOfSearch = 0;

    // Switch User
    private String restoreSessionID;
    /**
     * Channel to the service, set in onServiceConnected and cleared on disconnect. Every send
     * helper needs it non-null.
     */
    Messenger mServiceMessenger;
    /**
     * Given to the service as replyTo, so the service's replies reach IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private GeneralService mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            CUtil.logd("onServiceConnected");
            GeneralService.LocalBinder binder = (GeneralService.LocalBinder) service;
            mService = binder.getService();
            mServiceMessenger = new Messenger(binder.getServiceMessenger());
            // Registers this screen with the service as soon as the connection exists, and mIsBind
            // becomes true there.
            doBindMessengerConnection();
        }

        // Only clears the channel and flag. The next onResume calls doBindService again, which
        // binds once more because mIsBind is false.
        public void onServiceDisconnected(ComponentName className) {
            CUtil.logd("onServiceDisconnected");
            mServiceMessenger = null;
            mIsBind = false;
        }
    };
    /////////////////////////////////////////////////////////////////////////////////////////////
    //          Handle Response
    ////////////////////////////////////////////////////////////////////////////////////////////
    private void onBaseProcessExcp(int doProcess_result) {
        // Exceptions take the same route as failures, but a vehicle list is not retried, and an
        // internet error is shown instead.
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
        // Lists saved accounts as "user@company" in switchUserList order, so the tapped position
        // indexes the same list. Choosing the signed-in account only shows a toast. A null list or
        // any other error is logged and no dialog appears.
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
    /**
     * Stops auto refresh (7003), keeps the current session for restoreSwitchUser, writes the new
     * credentials into the cached configuration and login fields, then finishes every activity of
     * the task. It returns false on every call and does not log in itself.
     */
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
    /**
     * Undoes prepareSwitchUser after a failed login: it reloads the previous user from shared
     * preferences, restores the saved session ID and restarts the service timer.
     */
    private void restoreSwitchUser() {
        JWorker.recoverFromSP(getApplicationContext());
        JWorker.WebService.setSessionID(restoreSessionID);
        startServiceTimer();
    }

	protected void stopAutoRefresh() {
        sendEmptyMsgToService(7003);
	}

    /**
     * Completes a successful login: it clears the saved session, turns zone display off without
     * the right, restarts JWorker for the new user, shows the user ID and redraws the section
     * panel.
     */
    protected void doUserLogin() {
        restoreSessionID = "";

        if(!JWorker.mUserCfg.hasZone) {
            JWorker.Configuration.bShowZone = false;
        }
        JWorker.StopForSwitch(getApplicationContext());
        JWorker.SwitchStart(getApplicationContext());

        TextView txtLoginUserID = (TextView) findViewById(R.id.txtLoginUserID);
        txtLoginUserID.setText("[ "+ JWorker.Configuration.CachedUserID +" ]");
        
        initialMainSection();
        updateMainSection();
    }
    private boolean requestProcess_Login() throws Exception {
        // The gateway depends on whether the lower-cased login ID contains "sftest". Both branches
        // set the web-service target, set the current address and save the address and host to
        // preferences before authenticating.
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

        // Vehicle-list loading is handed to AppUtil, and its boolean becomes the 0 or 1 result.
        return AppUtil.requestProcess_RTPD(getApplicationContext());
    }

    protected void temponSwitchUser() {

    }

    protected void createBlankAdapter() {

    }

    protected void OnSelfTabClicked() {

    }


    /**
     * Uses page.name, not getActivityName, so it follows the page definition the subclass
     * supplied.
     */
    protected boolean isMapList(){
    	
    	return page.name == ActivityName.RealTimeTracking||page.name ==ActivityName.RouteSearch||page.name ==ActivityName.EventEnquiry||page.name==ActivityName.AlertEnquiry||page.name==ActivityName.AlertDetail;
    }

    /**
     * Default reports no switch, so the map-switch button is enabled again at once.
     */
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
        // Returns false when a dialog is already open, and callers treat that as busy. On large
        // screens the message is enlarged by 1.2 through a span; otherwise the stock indeterminate
        // dialog is used.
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


    /**
     * Clears the field so that the next createProgressDialog can open a new dialog.
     */
    protected void dismissProgressDialog() {
        if (_oProgressDialog != null) {
            _oProgressDialog.cancel();
            _oProgressDialog.dismiss();
            _oProgressDialog = null;
        }
    }
    /**
     * Option 0 calls, 1 texts and 2 sends a remote message to the vehicle. Without a phone number,
     * call and text show a toast and the dialog stays open.
     */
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

    /**
     * ACTION_CALL dials immediately and needs the call permission; a refusal or any other failure
     * is only logged. FLAG_ACTIVITY_NEW_TASK starts the call in its own task.
     */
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
                    // Empty text shows a toast and keeps the dialog open; otherwise the SMS is
                    // sent and the dialog closes.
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

    /**
     * Held in a field so that the delivery callback can close the agent after the report arrives.
     */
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
        // The progress dialog opens after sending starts, and the send callback dismisses it
        // whether the send succeeded or not.
        mSMSAgent.sendProgress(szPhoneNumber, szMsgContent);
        createProgressDialog(R.string.sendingSMS);
    }

    // Remote message: HTTPMsgDialog keeps the values in fields, RequestBaseWebService sends them
    // as process 1007.
    private int nSendOptionVid = 0;
    /**
     * Two-character command code. For example, spinner position 7 becomes "07" and 12 stays "12".
     */
    private String szCommand = "00";
    private boolean bAckRequired = false;
    private String szSendMsg = "";
    private int nWaitForAck = 0;
    private int nNumOfRetry = 0;

    /**
     * Resolves the vehicle ID from the licence first. The dialog defaults to wait position 3,
     * retry position 5 and acknowledgement on; a spinner too short for these is only logged. OK
     * stores the inputs and queues request 1007, and the dialog stays open.
     */
    protected void HTTPMsgDialog(String DialogLicense) {
        try {
            nSendOptionVid = getVehicleID(DialogLicense);

            final Dialog dialog = new Dialog(this, R.style.PauseDialog);
            dialog.setContentView(R.layout.dialog_sendmessage);
            dialog.setTitle(getString(R.string.SendMsgTitle));

            TextView lblVehicleLicense = (TextView) dialog.findViewById(R.id.lblVehicleLicense);
            final Spinner sprMsgCommand = (Spinner) dialog.findViewById(R.id.sprMsgCommand);
            final CheckBox chbAckRequired = (CheckBox) dialog.findViewById(R.id.chbAckRequired);
            final Spinner sprWaitForAck = (Spinner) dialog.findViewById(R.id.sprWaitForAck);
            final Spinner sprNumOfRetry = (Spinner) dialog.findViewById(R.id.sprNumOfRetry);
            final AutoCompleteTextView txtMsgSendContent = (AutoCompleteTextView) dialog.findViewById(R.id.txtMsgSendContent);
            Button btnMsgSendOK = (Button) dialog.findViewById(R.id.btnMsgSendOK);

            try {
                sprWaitForAck.setSelection(3);
                sprNumOfRetry.setSelection(5);
                chbAckRequired.setChecked(true);
            } catch (Exception ex) {
                CUtil.loge("SetSelection: " + ex.getMessage());
            }

            String[] szszMsgSample = getResources().getStringArray(R.array.MsgSample);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.listitem_simpleblack, szszMsgSample);
            txtMsgSendContent.setAdapter(adapter);

            lblVehicleLicense.setText(DialogLicense);

            dialog.show();

            btnMsgSendOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (txtMsgSendContent.getText() == null
                            || txtMsgSendContent.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.ErrNoInput),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    szCommand = String.valueOf(sprMsgCommand.getSelectedItemPosition());

                    if (szCommand.length() < 2)
                        szCommand = "0" + szCommand;

                    // Both spinner entries are parsed as ints, so their arrays must hold numbers.
                    // A non-numeric entry throws before the request is queued.
                    nWaitForAck = Integer.parseInt(sprWaitForAck.getSelectedItem().toString());
                    nNumOfRetry = Integer.parseInt(sprNumOfRetry.getSelectedItem().toString());
                    bAckRequired = chbAckRequired.isChecked();
                    szSendMsg = txtMsgSendContent.getText().toString();

                    requestLoadProcess(1007, R.string.SendingMsg);
                }
            });
        } catch (Exception ex) {
            CUtil.loge("Search VehicleDialog: " + ex.getMessage());
        }
    }

    // the message goes to the vehicle of the licence shown (0 when no vehicle has it)
    protected int getVehicleID(String DialogLicense) {
        int nVid = 0;
        // If several vehicles share the licence, the last match in lsVehicleCfg wins.
        for (DataStruct.VehicleCfg vehicleCfg : JWorker.lsVehicleCfg)
            if (vehicleCfg.Lic1.equals(DialogLicense))
                nVid = vehicleCfg.VID;
        return nVid;
    }

    /**
     * One-button alert whose OK button only closes it. Any error while building it is logged.
     */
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

    /**
     * Rebuilds the JWorker state from shared preferences. showLMainSection calls it when the
     * cached company ID is empty.
     */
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
    	
        // Binds with BIND_AUTO_CREATE when not yet registered, and records a successful
        // bindService in mBindRequested. If already registered, the client is registered again
        // with the service.
        CUtil.logd("doBindService "  + getMenuIndex());
        if (!mIsBind) {
            if (bindService(new Intent(BaseNavigationBar.this, GeneralService.class), mConnection, Context.BIND_AUTO_CREATE)) {
                mBindRequested = true;
            }
        }

        if(mIsBind)
            doBindMessengerConnection();

    }

    /**
     * Registration is message 1 with this screen's replyTo messenger. mIsBind becomes true only if
     * the send succeeds. A null channel throws and is logged, leaving the screen unregistered.
     */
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

    /**
     * Sends 7006 first. The client is unregistered (message 2) only on non-map screens whose tab
     * is 0; the connection is then released and both flags cleared.
     */
    void doUnbindService() {
        if (mIsBind) {
    		CUtil.logd("doUnbindService: " +getMenuIndex());
    		
            sendEmptyMsgToService(7006);
            if(!isMapList()&&getMenuIndex() == 0) {
            	doUnbindMessenegerConnection();
            }
            unbindService(mConnection);
           
            mIsBind = false;
            mBindRequested = false;
          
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

    /**
     * Drops the message with a warning unless registered and connected. Send failures are only
     * logged.
     */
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

    /**
     * Sends to the service despite its name, with the value in arg1. It is silently dropped when
     * not connected.
     */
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

    /**
     * Carries one string in a Bundle under the given key. It checks only mIsBind before sending.
     */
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

    /**
     * Carries one boolean in a Bundle under the given key, with the same mIsBind check.
     */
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

    /**
     * Carries a string and a boolean in one Bundle for the given action.
     */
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

    /**
     * Code 7001, the same code sent when an auto-refresh page opens or a real-time screen resumes.
     */
    protected void startServiceTimer(){
        sendEmptyMsgToService(7001);
    }

    protected void stopServiceTimer(){
        sendEmptyMsgToService(7002);
    }

    /**
     * Non-forced form. The process code travels in arg1 of message 7004.
     */
    protected void requestServiceProcess(int doProcess) {
        requestServiceProcess(doProcess,false);
    }
    /**
     * Must selects code 7007 instead of 7004 for the same process code. UpdateConfiguration uses
     * it when the alert switch changes.
     */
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
		    // Asks for free-form recognition in the Hong Kong Chinese locale. If no recognizer can
		    // start, a toast says "No Text".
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

		/**
		 * Takes the first match and appends a space. Non-building searches turn number words into
		 * digits and strip everything but letters and digits; building searches keep the text
		 * minus that space. ClickSearch then runs the search. For example, "one two three" becomes
		 * "1 2 3 " and then "123".
		 */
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
		   /**
		    * Lower-cases, then replaces English number words and common and formal Chinese
		    * numerals with digits. Replacement also happens inside longer words, so "none" becomes
		    * "n1".
		    */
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
	    /**
	     * Returns the dialog without showing it, so the caller must call show(). The positive
	     * button runs the callback, if any, before dismissing, and both buttons dismiss it.
	     */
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

    /*<+++++++++++++++++++++++++ Static Value +++++++++++++++++++++++++++++++++++++++++>*/
    /**
     * The is new alert.
     */
    public static boolean isNewAlert = false;

    /**
     * Same layout as the yes/no dialog, with the negative button hidden and the positive button
     * labelled OK. It is returned unshown.
     */
    @Override
    public Dialog createOneButtonDialog(Context context1, String message, View.OnClickListener positiveButtonClicked) {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(context1, android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no1);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageLabel = (TextView) dialog.findViewById(R.id.lblMessageFM);
        messageLabel.setText(message);

        Button positive = (Button) dialog.findViewById(R.id.btnPositiveFM);
        positive.setText(R.string.OK);
        positive.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (positiveButtonClicked != null) positiveButtonClicked.onClick(v);
                dialog.dismiss();
            }
        });

        Button negative = (Button) dialog.findViewById(R.id.btnNegativeFM);
        negative.setVisibility(View.GONE);

        return dialog;
    }


    /**
     * Latest common and company messages as maps with "date" and "content" keys. Each poll
     * replaces the list from a background thread, and the banner button reads it on the UI thread.
     */
    List adapterList;
    List adapterCoList;

    /**
     * Compares character by character like String.compareTo. "abc" and "abd" give 'c' - 'd' = -1;
     * "ab" and "abc" share a prefix, so the length difference -1 is returned.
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

    /**
     * Asks the service for today's alert count from 00:00:00 to 23:59:59. Num stays -1 if the
     * reply lacks the count. On the UI thread the count is new unless the stored date and count
     * both match. For example, with nothing stored, the date defaults to today and the count to 0,
     * so a reply of 0 is not new and 3 is.
     */
    void callAlertCount() {
        Thread call = new Thread(new Runnable() {
            public void run() {
                Calendar calendar = Calendar.getInstance();
                final String DateString = CUtil.DateFormatter.format(calendar.getTime());
                String szStartDT, szEndDT;
                szStartDT = DateString + "T00:00:00";
                szEndDT = DateString + "T23:59:59";

                try {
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
                            String date = SharePrefAgent.GetString(BaseNavigationBar.this, "alertDate", DateString);
                            Integer alertNum = SharePrefAgent.GetInt(BaseNavigationBar.this, "alertNum", 0);
                            if ((date.equals(DateString)) && (alertNum == finalNum)) {
                                isNewAlert = false;
                            } else {
                                isNewAlert = true;
                            }
                            Button alertDetailButton = (Button) findViewById(R.id.alertDetailButton);
                            alertDetailButton.setText(String.valueOf(finalNum));
                            if (isNewAlert) {
                                alertDetailButton.setBackgroundResource(R.drawable.btnalertdetail1);
                            } else {
                                alertDetailButton.setBackgroundResource(R.drawable.btnalertdetail);
                            }
                        }
                    });

                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }
        });
        // The thread is started only for users with alert configuration, which onResume already
        // checks as well.
        if (JWorker.mUserCfg.hasAlertCfg) {
            call.start();
        }
    }

    /**
     * Player for the message sound, kept apart from the settings preview player.
     */
    private MediaPlayer mediaPlayer_m;
    /**
     * Shared by both news polls so onDestroy can cancel them with one call.
     */
    private final Handler newsHandler = new Handler();
    /**
     * Activity time of the first item of each feed. The banner shows a feed's first item only if
     * it is newer than the other feed's, or if either time is still unknown.
     */
    private Date commonMsgDate;
    private Date companyMsgDate;

    /**
     * The two tab buttons switch between the common and company lists and change the background
     * colour. The close button hides the message dialog. The banner button loads the latest polled
     * lists into the views and shows the dialog.
     */
    public void initialNews() {
        final RelativeLayout MesListLayout = (RelativeLayout) findViewById(R.id.MesListLayout);
        final LinearLayout selectComMesLayout = (LinearLayout) findViewById(R.id.selectComMesLayout);
        selectComMesLayout.setVisibility(View.VISIBLE);
        final ListView messageListView = (ListView) findViewById(R.id.messageListView);
        final ListView messageCoListView = (ListView) findViewById(R.id.messageCoListView);
        final ImageButton selectCommonListButton = (ImageButton) findViewById(R.id.selectCommonListButton);
        selectCommonListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                if (adapterList != null && adapterList.size() > 0) {
                    ListView messageListView = (ListView) findViewById(R.id.messageListView);
                    SimpleAdapter s = new SimpleAdapter(BaseNavigationBar.this, adapterList, R.layout.listitem_message,
                            new String[]{"date", "content"},
                            new int[]{R.id.msgItemDateLabel, R.id.msgItemContentLabel});
                    messageListView.setAdapter(s);

                }

                if (adapterCoList != null && adapterCoList.size() > 0) {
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
        // The Handler binds to the main thread's looper. Each tick runs the web call on a new
        // thread, so that looper is never held up by the request, and results come back through
        // runOnUiThread.
        final Handler h = newsHandler;
        h.postDelayed(new Runnable() {
            public void run() {
                Thread call = new Thread(new Runnable() {
                    public void run() {
                        try {
                            int messageID;
                            // The common feed is requested with an empty session and type "0"; the
                            // company feed uses the session ID and type "1".
                            JSONObject temp = JWorker.WebService.GetCompanyMessage("", "0");
                            if (temp != null) {
                                JSONArray tempArray = temp.getJSONArray("GetCompanyMessageResult");
                                int tempArraySize = tempArray.length();
                                adapterList = new ArrayList();
                                if (tempArraySize > 0) {
                                    boolean isShowNews = false;
                                    int NewsMessageID = 0;
                                    boolean isSound = false;
                                    int skipCount = 0;
                                    String messageContent01 = null;
                                    String messageContent02 = null;
                                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    // The first item's time must match yyyy-MM-dd'T'HH:mm:ss. A
                                    // parse error aborts this poll in the catch below, and the
                                    // next poll still runs.
                                    commonMsgDate = dateFormat.parse(tempArray.getJSONObject(0).getString("ActiveDT"));
                                    for (int i = 0; i < tempArraySize; i++) {
                                        JSONObject tempelement = tempArray.getJSONObject(i);
                                        HashMap tempMap = new HashMap();
                                        tempMap.put("date", tempelement.getString("ActiveDT").substring(0, 10).replace("T", " "));
                                        tempMap.put("content", tempelement.getString("Content"));
                                        adapterList.add(tempMap);
                                        // Both feeds read and write the same "MessageID"
                                        // preference, so a pop-up from one feed raises the
                                        // threshold for the other.
                                        messageID = SharePrefAgent.GetInt(getApplicationContext(), "MessageID", 0);
                                        Log.d("GetMessage", "Common:" + messageID + ":" + tempelement.getInt("MsgID") + ":" + tempelement.getString("Content"));
                                        // Only a message whose MsgID is above the last shown ID,
                                        // and whose Style is "1" or "2", pops up. Style "2" also
                                        // plays a sound. skipCount stops matching after the first
                                        // match, so at most one pop-up appears per poll, and
                                        // adapterList still holds every item.
                                        if ((messageID < tempelement.getInt("MsgID")) && (skipCount == 0) && ((tempelement.getString("Style").equals("1")) || (tempelement.getString("Style").equals("2")))) {
                                            isShowNews = true;
                                            NewsMessageID = tempelement.getInt("MsgID");
                                            messageContent01 = tempelement.getString("ActiveDT").substring(0, 10).replace("T", " ");
                                            messageContent02 = tempelement.getString("Content");
                                            if (tempelement.getString("Style").equals("2")) {
                                                isSound = true;
                                            }
                                            skipCount++;
                                        }
                                    }

                                    // The sound plays only for Style "2". The pop-up then opens,
                                    // and the message ID is saved so the same message does not pop
                                    // up again.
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
                                                        mediaPlayer_m.release();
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
                                            // Index 0 always exists here: tempArraySize > 0, and
                                            // the loop adds a map for every item.
                                            HashMap tempShowMap = (HashMap) adapterList.get(0);
                                            String showString = tempShowMap.get("date").toString() + " " + tempShowMap.get("content").toString();
                                            final Button messageTopDetailButton = (Button) findViewById(R.id.messageTopDetailButton);
                                            messageTopDetailButton.clearFocus();
                                            // The common item replaces the banner text only when
                                            // it is newer than the company item, or when either
                                            // time is unknown. Either way the marquee is
                                            // restarted.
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
                                            messageTopDetailButton.setSelected(true);

                                        }
                                    });
                                } else {
                                    // An empty feed hides the banner only when both lists are
                                    // empty.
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
                // until the activity is destroyed. The first run happens 1000 ms after getNews is
                // called.
                h.postDelayed(this, 1000 * 120);
            }
        }, 1000);
    }

    /**
     * Title注意滾動公司消息.
     */
    public void getNews_Company() {
        final Handler h = newsHandler;
        // Same polling cycle as getNews: first run after 1000 ms, then every 120 s on newsHandler,
        // with each request on its own thread.
        h.postDelayed(new Runnable() {
            public void run() {
                Thread call = new Thread(new Runnable() {
                    public void run() {
                        try {
                            int messageID;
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
                                    // Parsed for the comparison with commonMsgDate. The banner
                                    // shows the company item only when it is the newer one.
                                    companyMsgDate = dateFormat.parse(tempArray.getJSONObject(0).getString("ActiveDT"));
                                    for (int i = 0; i < tempArraySize; i++) {
                                        JSONObject tempelement = tempArray.getJSONObject(i);
                                        HashMap tempMap = new HashMap();
                                        tempMap.put("date", tempelement.getString("ActiveDT").substring(0, 10).replace("T", " "));
                                        tempMap.put("content", tempelement.getString("Content"));
                                        adapterCoList.add(tempMap);
                                        messageID = SharePrefAgent.GetInt(getApplicationContext(), "MessageID", 0);
                                        Log.d("GetMessage", "Company:" + messageID + ":" + tempelement.getInt("MsgID") + ":" + tempelement.getString("Content"));
                                        if ((messageID < tempelement.getInt("MsgID")) && (skipCount == 0) && ((tempelement.getString("Style").equals("1")) || (tempelement.getString("Style").equals("2")))) {
                                            isShowNews = true;
                                            Log.d("GetMessage", "Company:" + isShowNews + ":" + NewsMessageID + ":" + messageContent02);
                                            NewsMessageID = tempelement.getInt("MsgID");
                                            messageContent01 = tempelement.getString("ActiveDT").substring(0, 10).replace("T", " ");
                                            messageContent02 = tempelement.getString("Content");
                                            if (tempelement.getString("Style").equals("2")) {
                                                isSound = true;
                                            }
                                            skipCount++;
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
                                                        mediaPlayer_m.release();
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
                                                // Mirror of the common feed's test: the company item
                                                // takes the banner only when newer, or when either
                                                // time is unknown.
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
        // Fills the message overlay with the date and content and shows it. Its empty click
        // listener makes the overlay catch taps, so views underneath are not hit; OK hides it.
        final RelativeLayout LoginMessageLayout = (RelativeLayout) findViewById(R.id.VehicleListMessageLayout);
        LoginMessageLayout.setVisibility(View.VISIBLE);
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

    /**
     * Called after a filter tap, once the header and highlights are updated, to rebind the list
     * for JWorker.listFilter.
     */
    protected abstract void BindFromFilter();

    /**
     * Subclass hook for binding by group. It is not called in this class.
     */
    protected abstract void BindFromGroup();

    /**
     * Runs the search after voice input has filled the dialog's text field.
     */
    public abstract void ClickSearch(RadioButton radioButton, EditText editText, Dialog dialog);

    /**
     * Receives the flags built in UpdateConfiguration; bit 1 means the map provider changed.
     */
    public abstract void OnConfigurationUpdated(int config);

    /**
     * Run on the UI thread when the refresh button is tapped, while that button is disabled.
     */
    public abstract void OnRefreshButtonClicked();

    /**
     * Runs on the worker thread for process codes other than 1001, 1002 and 1007. True gives
     * result 0, false gives 1, and a throw gives 2.
     */
    protected abstract boolean RequestWebService() throws Exception;

    /**
     * Drives tab, pop-up and filter choices throughout. A new ActivityName value falls into every
     * default case and gets -1 indexes and no filter panel.
     */
    public abstract ActivityName getActivityName();

    /**
     * Called once in setContentView. The result is kept in page and must be non-null.
     */
    public abstract DataStruct.PageDefinition getPage();

    /**
     * Receives exception results for codes other than 1001 and 1002.
     */
    protected abstract void onProgressExcp(int doProcess);

    /**
     * Receives failure results for codes other than 1001 and 1002.
     */
    protected abstract void onProgressFail(int doProcess);

    /**
     * Receives success results for every code except 1001 and 1007, after any base redraw.
     */
    protected abstract void onProgressSucc(int doProcess);

    /**
     * Run after a section change has updated the state, header and panels, so the subclass can
     * reload its list.
     */
    protected abstract void onSectionUpdate();

    protected abstract void setHeader();

    protected abstract void setSubHeader();

    /**
     * Handles messages sent from the service.
     */
    class IncomingHandler extends Handler {

        /**
         * Created in a field initializer while the activity is constructed, so messages arrive on
         * the thread that built it. Code 3 starts GeneralService, 8001 passes a process result to
         * onBaseProcessSucc, and 8002 passes one to onLoginProcessSucc, both from arg1. Other
         * codes go to the default handler.
         */
        @Override
        public void handleMessage(Message msg) {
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
     * One value per screen, returned by getActivityName. The switch statements and comparisons in
     * this class decide menu indexes, highlights and filters by these values.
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
        AlertTempSetting,
        /**
         * The GroupEventEnquiry.
         */
        GroupEventEnquiry
    }
}
