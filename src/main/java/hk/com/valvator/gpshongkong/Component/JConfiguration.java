/*
 * Settings holder for a user's cached login and display, refresh, alert and sound options, each
 * public field starting at a fixed default. isEmpty reports whether the cached login is usable,
 * and GcmHeartBeatService loads a saved instance when it reports true. clone gives a separate
 * object with every field copied, so one copy can change without affecting the other.
 */
package hk.com.valvator.gpshongkong.Component;

public class JConfiguration {
    /**
     * The three cached login strings start empty, so a newly built configuration reports isEmpty
     * as true.
     */
    public String CachedCompID = "";
    public String CachedUserID = "";
    public String CachedPassword = "";
    public boolean ShowSOS = false;
    public boolean AutoLogin = false;
    public boolean AutoRefresh = true;
    public int VehicleListRefreshRate = 30;
    public boolean SavePassword = false;
    public int RealTimeTrackRefreshRate = 15;
    public boolean bShowSwitchMap = false;
    public boolean bIsGoogleMap = true;
    public boolean bShowExBldg = true;
    public boolean bShowNeBldg = false;
    public boolean bShowDriver = false;
    public boolean bShowVehGp = false;
    public boolean bShowZone = false;
    public boolean bShowDisplayTime = true;
    public boolean bShowMileage = false;
    public boolean bEnableAlert = false;
    public boolean bEnableAlertPopUp = false;
    public int nRptSound = 0;
    public int SoundType = 1;
    public int SoundLength = 1;
    public int DvrPreviewTimeSelected = 1;

    public JConfiguration() {
    }

    /**
     * True when any one of the three login strings is empty; the display and alert fields play no
     * part.
     */
    public boolean isEmpty() {
        return CachedCompID.isEmpty() || CachedUserID.isEmpty() || CachedPassword.isEmpty();
    }

    @Override
    public JConfiguration clone() {
        JConfiguration newConfig = new JConfiguration();
        newConfig.CachedCompID = CachedCompID;
        newConfig.CachedUserID = CachedUserID;
        newConfig.CachedPassword = CachedPassword;
        newConfig.ShowSOS = ShowSOS;
        newConfig.AutoLogin = AutoLogin;
        newConfig.AutoRefresh = AutoRefresh;
        newConfig.VehicleListRefreshRate = VehicleListRefreshRate;
        newConfig.SavePassword = SavePassword;
        newConfig.RealTimeTrackRefreshRate = RealTimeTrackRefreshRate;
        newConfig.bShowSwitchMap = bShowSwitchMap;
        newConfig.bIsGoogleMap = bIsGoogleMap;
        newConfig.bShowExBldg = bShowExBldg;
        newConfig.bShowNeBldg = bShowNeBldg;
        newConfig.bShowDriver = bShowDriver;
        newConfig.bShowVehGp = bShowVehGp;
        newConfig.bShowZone = bShowZone;
        newConfig.bShowDisplayTime = bShowDisplayTime;
        newConfig.bShowMileage = bShowMileage;
        newConfig.bEnableAlert = bEnableAlert;
        newConfig.bEnableAlertPopUp = bEnableAlertPopUp;
        newConfig.nRptSound = nRptSound;
        newConfig.SoundType = SoundType;
        newConfig.SoundLength = SoundLength;
        newConfig.DvrPreviewTimeSelected = DvrPreviewTimeSelected;
        return newConfig;
    }
}
