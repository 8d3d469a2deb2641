package hk.com.valvator.gpshongkong.View;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import java.util.ArrayList;

/**
 * Shared base for screens that carry the radial main menu, the section arc, the enquiry and tool
 * sub-menus and the settings panel. Subclasses supply the page through getPage() and the current
 * screen through getActivityName(). That value decides which sub-menu reopens and which menu
 * entries skip relaunching the screen already shown.
 */
public abstract class BaseNavigationBar extends CommonActivity {

    protected DataStruct.PageDefinition page;

    private LinearLayout MainSection;
    private ImageButton btnMainSection;
    private ImageButton[] MainSecBtn;

    private LinearLayout SubSection;
    private ImageButton btnSubSection;

    private RelativeLayout linlaEnquiryMenu;
    private ToggleButton[] EnquiryMenuBtn;

    private RelativeLayout linlaToolMenu;
    private ToggleButton[] ToolMenuBtn;

    protected ImageButton btnRefresh;
    protected ImageButton btnSetting;
    protected ImageButton btnSwitchMap;
    private RelativeLayout CtlSetup;
    private Button btnUpdate;
    private Button btnUpdate2;

    private RelativeLayout pnlMenuButton;
    private ToggleButton[] tgbMenuButton;

    private RelativeLayout pnlMenuLayout;
    private ImageButton openMainMenu;
    private ImageButton btnSectionAllVeh2;
    private ImageButton btnSectionGroup2;
    private ImageButton btnSectionZone2;
    private ImageButton btnSectionDriver2;
    private Button alertDetailButton;
    private RelativeLayout mainmenu_sub;

    private MediaPlayer mediaPlayer;


    /**
     * Builds the whole navigation UI after inflating the layout. Everything runs inside one try
     * block, so the first exception stops all later wiring, and the failure is only logged. For
     * example, a failed cast or a view missing from the layout leaves every button after it
     * without a listener.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            // Android only accepts window features before content is set, so this call has to stay
            // ahead of super.setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(layoutResID);

            page = getPage();
            // 7001 is sent only when both the page and the global configuration allow auto
            // refresh; any other combination sends 7002.
            if (page.bAutoRefresh && JWorker.Configuration.AutoRefresh) {
                sendEmptyMsgToService(7001);
            } else {
                sendEmptyMsgToService(7002);
            }


            // Main menu buttons are laid out on a half circle
            ArrayList<View> mainMenuList = new ArrayList<View>();
            mainMenuList.add(findViewById(R.id.btnSetting));
            mainMenuList.add(findViewById(R.id.btnRealTimeTracking));

            mainMenuList.add(findViewById(R.id.btnGeneralEvent));

            mainMenuList.add(findViewById(R.id.btnGeneralTool));

            mainMenuList.add(findViewById(R.id.btnRefresh));
            mainMenuList.add(findViewById(R.id.btnExit));

            int offset1 = (int) getResources().getDimension(R.dimen.mainMenuDpOffset1);
            int offset2 = (int) getResources().getDimension(R.dimen.mainMenuDpOffset2);


            // Spreads the buttons evenly over 180 degrees, from +90 for the first button down to
            // -90 for the last. With 6 buttons the step is 180 / 5 = 36, giving 90, 54, 18, -18,
            // -54, -90. The division is integer, so when n - 1 does not divide 180 the last button
            // stops short of -90. With 8 buttons the step is 25 and the last one lands at -85.
            int degree = 180;
            if (mainMenuList.size() > 1) {
                degree = 180 / (mainMenuList.size() - 1);
            }
            for (int i = 0; i < mainMenuList.size(); i++) {
                int thisdegree = ((mainMenuList.size() - i - 1) * degree) - 90;
                // A single button would otherwise land at -90, the bottom of the arc; this puts it
                // at the top instead.
                if (mainMenuList.size() == 1) {
                    thisdegree = 90;
                }
                // The cast needs each button's parent to be a RelativeLayout. The right margin is
                // mainMenuDp2 * cos(angle) - offset1, and the bottom margin is mainMenuDp * (1 +
                // sin(angle)) + offset2. At 90 degrees the button has right margin -offset1 and
                // bottom margin 2 * mainMenuDp + offset2. At -90 degrees its bottom margin is just
                // offset2.
                RelativeLayout.LayoutParams tempLayout = (RelativeLayout.LayoutParams) mainMenuList.get(i).getLayoutParams();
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

            // Only the sections the user has go into the arc, so the visible buttons share the
            // half circle evenly. Hidden ones are INVISIBLE rather than GONE, so they keep their
            // place in the layout.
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
                // The same arc math as the main menu, with a single radius, subsectionDp, for both
                // axes and no offsets.
                tempLayout.setMargins(0, 0, (int) ((getResources().getDimension(R.dimen.subsectionDp) * (0 + Math.cos(Math.toRadians(thisdegree))))), (int) (getResources().getDimension(R.dimen.subsectionDp) * (1 + Math.sin(Math.toRadians(thisdegree)))));
                mainMenuSubList.get(i).setLayoutParams(tempLayout);
            }

            // Each arc button forwards to the main section button at a fixed index: 0 all
            // vehicles, 1 group, 2 zone, 3 driver. MainSecBtn is read at click time, so it must
            // hold those entries by then.
            btnSectionAllVeh2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainSecBtn[0].performClick();
                }
            });

            // The flag is checked again here even though the button is hidden when the flag is
            // off.
            btnSectionGroup2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // The map switch is hidden at setup; subclasses can show it again through the
            // protected field.
            btnSwitchMap.setVisibility(View.GONE);


            // Vehicle selection mode is cleared each time a navigation screen builds its content.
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
            // Sized from the child count and filled further down. Every child must be a
            // ToggleButton, and child order fixes the index each click handler maps to a screen.
            EnquiryMenuBtn = new ToggleButton[linlaEnquiryMenu.getChildCount()];

            linlaToolMenu = (RelativeLayout) findViewById(R.id.linlaToolMenu);
            ToolMenuBtn = new ToggleButton[linlaToolMenu.getChildCount()];

            // All sub-menus start closed; openMainMenu and the menu buttons reopen them.
            linlaEnquiryMenu.setVisibility(View.GONE);
            linlaToolMenu.setVisibility(View.GONE);
            mainmenu_sub.setVisibility(View.GONE);


            createMainSection();
            createSubSection();
            adjustGroupFilter();


            initialMainSection();

            // A failure here is contained, so the listeners below are still wired.
            try {
                updateMainSection();
            } catch (Exception ex) {
                CUtil.logdS("DVRSearch", "DVRSearch:" + ex.toString());
            }

            // Tapping a bottom menu button does nothing until vehicle positions exist, apart from
            // re-enabling the layout. The layout is disabled first to block repeated taps, so
            // every path below must either re-enable it or finish the activity.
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


                        for (int z = 0; z < tgbMenuButton.length; z++) {
                            if (tgbMenuButton[z] == v) {
                                index = z;
                                break;
                            }
                        }

                        // Index 0 returns to real-time tracking by finishing this screen, except
                        // on VehicleListView, which stays open.
                        if (index == 0) {
                            // 0: Real Time Tracking
                            if (BaseNavigationBar.this instanceof RealTimeTrackingActivity) {
                            }
                            JWorker.bIsVehicleSelecting = false;
                        } else if (index == 1) {
                            // Index 1 toggles the enquiry menu and forces the tool menu and the
                            // section arc closed, so only one sub-menu shows at a time.
                            showEnquiryMenu(linlaEnquiryMenu.getVisibility() != View.VISIBLE);
                            setEnquiryMenuEnable(true);

                            showToolMenu(false);
                            setToolMenuEnable(false);
                            mainmenu_sub.setVisibility(View.GONE);

                        } else if (index == 2) {

                            // In maintenance mode the tools entry skips its menu and opens the
                            // first tool, mileage adjust, directly. It does nothing extra if that
                            // screen is already current.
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

                        // A tap that matched no button falls back to the current screen's index,
                        // so the checked state still reflects where the user is.
                        if (index == -1) {
                            index = getMenuIndex();
                        }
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
            openMainMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE is the closed state of the menu panel. On opening, the sub-menu that
                    // owns the current screen is reopened with it: enquiry screens open the
                    // enquiry menu, tool screens open the tool menu and real-time screens open the
                    // section arc.
                    if (pnlMenuLayout.getVisibility() == View.GONE) {
                        pnlMenuLayout.setVisibility(View.VISIBLE);
                        openMainMenu.setBackgroundResource(R.drawable.openmenu1);
                        if (getActivityName() == ActivityName.RouteSearch
                                || getActivityName() == ActivityName.EventEnquiry
                                || getActivityName() == ActivityName.AlertEnquiry
                                || getActivityName() == ActivityName.DvrSearch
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
                        pnlMenuLayout.setVisibility(View.GONE);
                        showEnquiryMenu(false);
                        showToolMenu(false);

                        mainmenu_sub.setVisibility(View.GONE);

                        openMainMenu.setBackgroundResource(R.drawable.openmenu);
                    }
                }
            });

            // The buttons are collected after menuClickListener is defined. That works because the
            // listener only reads tgbMenuButton when a click happens.
            tgbMenuButton = new ToggleButton[pnlMenuButton.getChildCount()];
            for (int z = 0; z < tgbMenuButton.length; z++) {
                tgbMenuButton[z] = (ToggleButton) pnlMenuButton.getChildAt(z);
                tgbMenuButton[z].setOnClickListener(menuClickListener);
            }
            setEnableLayout(true);

            // Entries map by child index to RouteSearch, EventEnquiry, AlertEnquiry and DvrSearch.
            // Choosing the screen already shown gives no intent, so nothing starts and the menu is
            // re-enabled.
            View.OnClickListener EnquiryMenuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                            intent = new Intent(BaseNavigationBar.this, DvrSearchActivity.class);
                        }
                    }


                    if (index == -1) {
                        index = getEnquiryMenuIndex();
                    }
                    for (int z = 0; z < EnquiryMenuBtn.length; z++) {
                        EnquiryMenuBtn[z].setChecked(z == index);
                    }

                    // The target screen is told to reload configuration. VehicleListView stays
                    // alive underneath and just closes its menu; any other screen finishes so it
                    // does not pile up on the back stack. Passing 0, 0 suppresses the transition
                    // animation.
                    if (intent != null) {
                        AppCfg.isReloadConfig = true;

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        if ((BaseNavigationBar.this instanceof VehicleListView)) {
                            setEnquiryMenuEnable(false);

                            showEnquiryMenu(false);
                        } else {
                            finish();
                        }
                    } else {
                        CUtil.loge("EnquiryMenuClickListener: intent == null");
                        setEnquiryMenuEnable(true);
                    }

                    // Whatever was chosen, every menu closes afterwards and the open-menu icon is
                    // reset.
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


            // Entries map by child index to MileageAdjust, DailyStatus, RemoteList, DvrStatus and
            // AlertTempSetting. They follow the same rules as the enquiry menu.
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


            // Refresh and settings stay disabled while the settings panel is open. Only btnUpdate
            // and btnUpdate2 enable them again.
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
                    btnSwitchMap.setEnabled(false);
                    // After a successful switch the button stays disabled and its icon shows the
                    // map now in use. If the switch fails, the button is enabled again.
                    if (onSwitchMap()) {
                        btnSwitchMap.setBackgroundResource(JWorker.Configuration.bIsGoogleMap ? R.drawable.btnswitchmap_google : R.drawable.btnswitchmap_baidu);
                    } else {
                        btnSwitchMap.setEnabled(true);
                    }
                }
            });

            // A failed configuration update is only printed, so the panel still closes and the
            // buttons come back either way. Any playing sound is stopped, if a player exists.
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

            // Unlike btnUpdate, this handler does not set AppCfg.isReloadConfig, and it hides
            // CtlSetup directly instead of calling SetSettingVisible(false).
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

            // INVISIBLE keeps the button's space in the layout when the user has no alert
            // configuration.
            if (JWorker.mUserCfg.hasAlertCfg) {
                alertDetailButton.setVisibility(View.VISIBLE);
            } else {
                alertDetailButton.setVisibility(View.INVISIBLE);
            }

            alertDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;

                    // Opens the alert enquiry screen unless the current screen reports
                    // AlertDetail. It follows the same finish rules as the menu entries.
                    if (getActivityName() != ActivityName.AlertDetail) {
                        intent = new Intent(BaseNavigationBar.this, AlertEnquiryActivity.class);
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

            initialNews();
            getNews();
            getNews_Company();

        } catch (Exception ex) {
            CUtil.loge("Master: " + ex.getMessage());
        }

    }

    /**
     * Screen identifiers compared against getActivityName(). These decide which sub-menu reopens
     * and which menu entries skip relaunching the current screen.
     */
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

}
