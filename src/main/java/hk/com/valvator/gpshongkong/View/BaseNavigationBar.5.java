package hk.com.valvator.gpshongkong.View;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.R;
import java.util.Date;

public abstract class BaseNavigationBar extends CommonActivity {

	/**
	 * Used with getActivityName to decide which sub-section buttons a screen gets.
	 */
	public enum ActivityName {

		RealTimeList,RealTimeTracking,RouteSearch,EventEnquiry,AlertEnquiry,MileageAdjust,DailyStatus,RemoteList,DvrSearch,DvrStatus, AlertDetail,AlertTempSetting,
	}
	
	protected boolean _bIsUpdating;
	protected DataStruct.PageDefinition page;

	
	private ImageButton[] SubSecBtn;
	
	/**
	 * Returns one flag per sub-section button, indexed by EListFilter.getValue(), or null when
	 * this page and activity show no sub-sections. Index 0 of lsPageSec is AllVehicle, 1 is Group,
	 * 2 is Zone and 3 is Driver.
	 */
	private boolean[] getPageSubSection(){
		
		// The array is sized from SubSecBtn, so every EListFilter value used below must be smaller
		// than the number of buttons.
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
		if(bEmptyContent)
			hasSection = null;
		return hasSection;		
	}
	
	
	/**
	 * Resets every button to its plain image, then highlights the one for the current filter. Trip
	 * has no highlighted image here and stays off.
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
		// Zone buttons also call onZoneUpdate on every change, here and in the on, off, gone and
		// visible methods.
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
	
	protected boolean isSubSectionUpdated(){
		boolean result = true;
		if(SubSecBtn == null || SubSecBtn.length ==0 || SubSection == null){
			result = false;
		}else {		
			try{
				for (int i = 0; i < SubSecBtn.length; i++) {
					if(SubSecBtn[i].getVisibility() == View.GONE){
						// Any hidden button counts as updated and returns true at once. Otherwise
						// the result depends only on whether the panel is collapsed (width 0).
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
	
	
	private ImageButton btnSubSection;
	private LinearLayout SubSection;
	protected boolean bHideSubSec;
	
	protected void showSubSection(boolean bShow){
		
		// When bHideSubSec is set, this does nothing. hideSubSection below ignores that flag and
		// always collapses.
		if(bHideSubSec == false){
			btnSubSection.setVisibility(View.VISIBLE);	
			showRsideSectionLayout(SubSection, btnSubSection, bShow);
		}
		
	}
	
	protected void hideSubSection(){
		btnSubSection.setVisibility(View.GONE);
		showRsideSectionLayout(SubSection, btnSubSection, false);		
	}
	
	
	/**
	 * Hook for subclasses. It does nothing by default.
	 */
	protected void onZoneUpdate(){
		
	}

	
	
	protected void showRsideSectionLayout(LinearLayout targetSection, ImageButton btntargetSection, boolean bShow) 
	{
		android.widget.RelativeLayout.LayoutParams targetSectionLayoutparams = (RelativeLayout.LayoutParams) targetSection.getLayoutParams();
		
		// Width 0 is the collapsed state. Nothing is done when the panel is already in the
		// requested state, so repeated calls do not restart the animation.
		if( (targetSectionLayoutparams.width != 0) != bShow)
		{
			if(bShow){
				
				// Only showing is animated. Hiding just sets the width to 0.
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
	
	
	protected int doProcess;
	private int vehicleListRetry;
	private int vehicleListRetryCount;

	
	protected void requestLoadProcess(int doProcessRequest,int MsgId){
		
		CUtil.logd("!!!!!Service Syn!!!!!!: ");
		boolean canLoad = true;
		
		if(!AppCfg.isMaintain)
			canLoad = createProgressDialog(MsgId);
		
		// A request is refused while a load is running or when the progress dialog cannot be
		// created. In maintain mode the dialog is skipped and only the running-load check applies.
		if(canLoad && !_bIsUpdating){
			// doProcess must be set before the thread starts, because the worker reads it to
			// choose the request.
			doProcess = doProcessRequest;		
			updateVehicleListDT();
			LoadProcess();
		}
		else
			CUtil.loge("refuse loading: "+doProcessRequest);
			
	}
	
	/**
	 * This overload skips both the dialog and the running-load check, so it can start a load while
	 * another is in progress.
	 */
	protected void requestLoadProcess(int doProcessRequest){
		
		CUtil.logd("!!!!!Service Syn!!!!!!: ");
		
		doProcess = doProcessRequest;		
		updateVehicleListDT();
		LoadProcess();
	}
	
	protected void updateVehicleListDT(){
		// Stored in shared JWorker state, not per activity.
		JWorker._oLastUpdateDT = new Date();
	}
	

	
	protected void LoadProcess(){
		// The flag is set before the thread starts, so a second guarded request made meanwhile is
		// refused.
		_bIsUpdating = true;
		new Thread(_oLoadProcess).start();
	}
	
	private Runnable _oLoadProcess;

	private int RequestBaseWebService(){

		// 0 means success, 1 means the request returned false, and 2 means an exception or a
		// missing login ID or password.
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
				else{
					// Any code other than 1001 or 1002 is sent to the subclass request.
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
	
	private void onBaseProcessSucc(int doProcess_result){
			
		switch(doProcess_result)
		{
			// Login returns early, so onProgressSucc is not called for 1001. The service gets
			// message 7000 instead.
			case 1001: 
						CUtil.logi("A doProcess_Login: succ");	
						doUserLogin();
						sendEmptyMsgToService(7000);
						return;
						
			// 2003 takes the same refresh path as a vehicle-list load.
			case 1002 : 
			case 2003 : CUtil.logi("A doProcess_VehicleList: succ");
			
						setHeader();
						// The refresh time is stamped again on success as well as when the request
						// starts.
						updateVehicleListDT();
						updateMainSection();
						break;
						
			default: CUtil.logi("Free Process Succ");break;
		
		}
		
		onProgressSucc(doProcess_result);
	}
	
	private void onBaseProcessFail(int doProcess_result){
		
		
		
		switch(doProcess_result)
		{
			// Login and vehicle-list failures are handled here and never reach onProgressFail.
			// Every other code is passed on to it.
			case 1001: CUtil.loge("A doProcess_Login: fail");	
							
							restoreSwitchUser();
							Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show();					
							
							break;
			case 1002 : 
						CUtil.loge("A doProcess_VehicleList: fail");
							// A blank adapter is set only when no vehicle position data has been
							// loaded yet, so an earlier list stays shown after a failure.
							if (JWorker.jarrVehiclePos == null) {
								createBlankAdapter();
							}
			
							// With a limit of 2, a failing vehicle list is retried three times
							// (the counter goes 1, 2, 3), and the fourth failure resets the
							// counter to 0 and stops. The toast below still shows on every
							// failure, retries included.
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
}
