package hk.com.valvator.gpshongkong.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.Component.SharePrefAgent;
import hk.com.valvator.gpshongkong.R;
import java.util.ArrayList;

/**
 * Activity base with a collapsible main section of section buttons and a sub section of filter
 * buttons. Section, filter and selection state is kept in JWorker statics, so it is shared across
 * activities.
 */
public abstract class BaseNavigationBar extends CommonActivity {
	//--Widget
	private LinearLayout MainSection;
	private ImageButton btnMainSection, MainSecBtn[];
	private LinearLayout SubSection;
	private ImageButton btnSubSection, SubSecBtn[];
	
	private ImageButton btnSectionAllVeh2,
		btnSectionGroup2, btnSectionZone2, btnSectionDriver2;

	//--Data --> Local
	protected DataStruct.PageDefinition page;

	/**
	 * True when the current page has no sub section and it has been hidden.
	 */
	protected boolean bHideSubSec;

	//--Enum
	public enum ActivityName{
		/**
		 * Returned by getActivityName so shared code can vary per page.
		 */
		RealTimeList,RealTimeTracking,RouteSearch,EventEnquiry,AlertEnquiry,MileageAdjust,DailyStatus,RemoteList, DvrSearch, DvrStatus, AlertDetail, AlertTempSetting
	}

	//--Function

	private void createMainSection(){
		if(btnMainSection!=null && MainSection!=null){
			final RelativeLayout.LayoutParams MainSectionparams = (RelativeLayout.LayoutParams) MainSection.getLayoutParams();
			btnMainSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A width of 0 means collapsed, so a click expands when collapsed and
					// collapses otherwise.
					showLMainSection(MainSection, btnMainSection, MainSectionparams.width == 0);
				}
			});
			
			View.OnClickListener MainSecBtnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// index stays -1 if the view is not one of MainSecBtn; that falls to the
					// default branch and still runs the shared refresh below.
					int index=-1;
					for(int k=0; k<MainSecBtn.length; k++){
						if(MainSecBtn[k]==v){
							index=k;
							break;
						}
					}
					if(index!=4)setVehicleSearch();
					// This reset runs before the checks below, so a refused press (missing group,
					// zone or driver data) still clears the search and selected vehicle.
					JWorker.listSearch = DataStruct.EListSearch.Empty;
					JWorker.SelectedVehicleID = 0;
					JWorker.SelectedVehicleLicenseNo1 = "";
					switch (index) {
						case 0:
							JWorker.listGroup = DataStruct.EListGroup.AllVehicle;						
							JWorker.listFilter = DataStruct.EListFilter.AllVehicle;
							break;

						case 1:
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
							// The flag flips on every accepted press: true starts a selection, the
							// next press (false) saves it.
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
														// An empty stored list leaves selection mode on so
														// the user can still pick vehicles.
														JWorker.bIsVehicleSelecting = true;
													}else{
														// The flag is true here from the press that opened
														// the dialog, so this turns selection mode off.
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
													// Cancelling undoes the flip made when the button
													// was pressed.
													JWorker.bIsVehicleSelecting = JWorker.bIsVehicleSelecting ? false : true;
												}
											})
											.show();
									// Returns before the shared refresh at the end; the dialog
									// buttons do their own refresh.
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
									// Undoes the flip so the user stays in selection mode until at
									// least one vehicle is picked.
									JWorker.bIsVehicleSelecting = true;
									return;
								}								
								JWorker.alstSelectVehicleList = JWorker.tempSelectVehicleList;
								// The picked list now lives in alstSelectVehicleList and is
								// persisted; the temporary list is dropped.
								JWorker.tempSelectVehicleList = null;
								JWorker.listGroup = DataStruct.EListGroup.Selected;
								setVehicleSearch();															
								showLMainSection(MainSection, btnMainSection, false);								
								SharePrefAgent.setSectionVehicleSelectionList(getApplicationContext(), JWorker.alstSelectVehicleList);
							}
							break;

						case 5:
							createSwitchUserListDialog(); 
							return;
							
						case 6:
							Exit();
							return;		

						default:
							CUtil.loge("MainSecBtnListener: "+index);
							break;
					}
					// Only group and zone count as section-only; every other accepted press clears
					// the flag.
					JWorker.bIsSectionOnly = (index == 1 || index == 2);
					// Any section other than vehicle selection ends selection mode.
					if(index!=4){JWorker.bIsVehicleSelecting=false;}
					JWorker.setListPosition(0);
					setHeader();
					updateMainSection();
					onSectionUpdate();
				}
			};

			// Buttons are taken from the layout's children in order: 0 all vehicles, 1 group, 2
			// zone, 3 driver, 4 vehicle selection, 5 switch user, 6 exit. Every child must be an
			// ImageButton, and at least six are indexed directly elsewhere.
			MainSecBtn = new ImageButton[MainSection.getChildCount()];
			for(int i=0;i<MainSecBtn.length;i++){
				MainSecBtn[i]=(ImageButton)MainSection.getChildAt(i);
				MainSecBtn[i].setOnClickListener(MainSecBtnListener);
			}
			// setOnClickListener makes a view clickable even with a null listener, so taps on gaps
			// between buttons stop here instead of reaching views underneath.
			MainSection.setOnClickListener(null);
		}else CUtil.loge("createMainSection: Main id null");
	}

	protected void initialMainSection(){
		if(btnMainSection!=null && MainSection!=null && JWorker.mUserCfg!=null){
			RelativeLayout.LayoutParams MainSectionparams = (RelativeLayout.LayoutParams) MainSection.getLayoutParams();
			// Starts collapsed; the toggle listener reads this same width.
			MainSectionparams.width = 0;
			btnMainSection.setBackgroundResource(R.drawable.btnshowleft);
			MainSection.setLayoutParams(MainSectionparams);
			
			// lsPageSec is indexed by button position and says which sections this page allows.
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
			
			// The vehicle-selection button stays visible on every page but can be pressed only in
			// RealTimeList.
			if(this.getActivityName() == ActivityName.RealTimeList){
				MainSecBtn[4].setBackgroundResource(page.lsPageSec.get(4) ? 
						R.drawable.btnsectiondriver : R.drawable.btnsectiondrivernull);
				MainSecBtn[4].setEnabled(true);
			}else{
				MainSecBtn[4].setEnabled(false);
			}			
			MainSecBtn[4].setVisibility(View.VISIBLE);
			// Switch user is enabled only when there is at least one user to switch to.
			if(JWorker.switchUserList!=null && JWorker.switchUserList.size()>=1){
				MainSecBtn[5].setBackgroundResource(R.drawable.btnsectionswitchuser);
				MainSecBtn[5].setEnabled(true);
			}else{
				MainSecBtn[5].setBackgroundResource(R.drawable.btnsectionswitchusernull);
				MainSecBtn[5].setEnabled(false);
			}
		}else{
			// Without the buttons or user config the page cannot be built, so the activity
			// finishes.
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
		// Vehicle selection is shown as unavailable in section-only and driver sections because
		// presses are ignored there.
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

	protected void enableMainSection(boolean enable){
		// While disabled the current section keeps its "on" image and the rest show as
		// unavailable. Enabling again does not restore images; updateMainSection does.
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
		// A button is enabled only when the user has that kind of data, the page allows the
		// section, and enable is true.
		MainSecBtn[1].setEnabled(JWorker.mUserCfg.hasVehGroup && page.lsPageSec.get(1) && enable);
		MainSecBtn[2].setEnabled(JWorker.mUserCfg.hasZone && page.lsPageSec.get(2) && enable);
		MainSecBtn[3].setEnabled(JWorker.mUserCfg.hasDriver && page.lsPageSec.get(3) && enable);
	}	

	private void createSubSection() {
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
				for(int j=0;j<SubSecBtn.length;j++){
					if(SubSecBtn[j]==v){
						mFIndex=j;
						break;
					}
				}
				// The filter comes from the button's position, so the sub-section children must
				// follow EListFilter's order.
				DataStruct.EListFilter clickFilter = DataStruct.EListFilter.get(mFIndex);			
				// Pressing the current filter again does nothing, except Trip and AllVehicle,
				// which rebind the list.
				if(JWorker.listFilter==clickFilter){
					if(JWorker.listFilter!=DataStruct.EListFilter.Trip && JWorker.listFilter!=DataStruct.EListFilter.AllVehicle){
						return;
					}
				}else{
					JWorker.listFilter = clickFilter;
				}
				JWorker.setListPosition(0);
				setHeader();				
				updateSubSection_b();				
				BindFromFilter();
			}
		};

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

	protected void initialSubSection(){		
		if(SubSecBtn==null){
			CUtil.loge("SubSecBtn == null");
		}else{
			// A null result means the page has no sub section. Otherwise it must have an entry for
			// every sub-section button.
			boolean[] hasSection = getPageSubSection();
			if(hasSection!=null){
				bHideSubSec = false;
				// The sub section starts collapsed each time it is re-initialised.
				showSubSection(false);

				for(int i=0; i<SubSecBtn.length; i++){
					SubSecBtn[i].setVisibility(hasSection[i] ? View.VISIBLE : View.GONE);
					SubSecBtn[i].setEnabled(hasSection[i]);
				}
				// RouteSearch needs a bottom margin on the sub section.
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
}
