/*
 * Shows the signed-in account's vehicles in a list and lets the user search them by licence
 * number, by card error or by nearness to a named building. The list is built in stages.
 * BindVehicleList parses JWorker.jarrVehiclePos into JWorker.lsData, BindFromGroup groups it into
 * oSectionList, BindFromFilter flattens that into lsDisplay, BindFromSearch narrows lsDisplay, and
 * createAdapter picks the adapter. Row taps and searches write the selection into JWorker's static
 * fields and report it to the host activity, which must implement both listener interfaces.
 * Building search runs a web-service query in SearchBuilding, then lets the user pick a building
 * in createListViewDialog, which stores the search point and radius and rebinds.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.DriverAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.ListAdapter.SectionHeaderAdapter;
import hk.com.valvator.gpshongkong.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list row is either a section header, when JWorker.bIsSectionOnly is set for Zone or Group
 * grouping, or a vehicle row. Taps are read by position against JWorker.SectionArray or lsDisplay
 * to match.
 */
public class VehicleListFragment extends Fragment{
	/**
	 * Set in onAttach to the host activity, the same object as mVehicleSearchListener.
	 */
	private VehicleSelectedListener mListener;
	private VehicleSearchListener mVehicleSearchListener;
	/**
	 * When false, the search dialog hides the range spinner, the option group and the card-error
	 * option, so only a licence search can be entered.
	 */
	public static boolean isRealTimeTrack = true;
	private final String szDriving = "szDriving";
	private final int UTC  = 28800;
	private View view;
	private Context context;
	private ListView lvRTVehicle;
	/**
	 * Section name to rows, from the last ListParser.GroupBy call. It is reused by the no-argument
	 * BindFromFilter, by ClickSearch's match check and by the building result dialog, and it stays
	 * null until the first BindFromGroup.
	 */
	private Map<String, List<Map<String, ?>>> oSectionList = null;
	/**
	 * The rows now in the ListView, after filter and search. Tap positions index this list
	 * directly, reading "nVehicleID", "szLicenseNo", "szDeviceId" and "bIsAccOn".
	 */
	private List<Map<String, ?>> lsDisplay = null;
	private ProgressDialog _oProgressDialog = null;
	/**
	 * Building-search state shared between ClickSearch, the SearchBuilding task, the result dialog
	 * and BindFromSearch.
	 */
	public static String BuildingName = "";
	/**
	 * Parsed from the range spinner on each building search, but copied into RadiusOfSearch only
	 * once a building is picked. Until then BindFromSearch keeps using the earlier radius.
	 */
	public static Integer tempRadiusOfSearch = 0;
	public static Integer RadiusOfSearch = 0;
	public static Double SearchLat = 0.0;
	public static Double SearchLng = 0.0;
	/**
	 * Replaced as a whole by SearchBuilding when the service answers; read by position in the
	 * building result dialog.
	 */
	public static List<HashMap<String, Object>> BuildingResult = new ArrayList<HashMap<String, Object>>();
	public static Integer selectBuilding = 0;
	
	public static int strokeColor = 0xffff00ff;
	public static int fillColor = 0x20ff00ff;
	

    /**
     * Static handles to the open search dialog's widgets, set in CallSearchFunction so
     * onActivityResult can fill in the voice result and run ClickSearch. They are cleared in
     * onDestroy.
     */
    public static Spinner Building_Spinner;
    public static RadioButton Building_radioButton;
    public static RadioButton voiceInput_radioButton;
    public static EditText voiceInput_text;
    public static Dialog Search_dialog; 

    
	/**
	 * Sent with the speech intent and matched in onActivityResult so that other results are
	 * ignored.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * An accessory-image tap is passed to the host as a long press with the row's licence, driver
	 * name and phone. Scroll only logs, and the system-admin callback does nothing.
	 */
	public VehicleListAdapter.AdapterListener mAdapterListener = new VehicleListAdapter.AdapterListener() {
		@Override
		public void onImgAccClick(String DialogLicense, String szDriverName, String szPhoneNumber) {
			mListener.onFragLongPress(DialogLicense, szDriverName, szPhoneNumber);
		}

		@Override
		public void onScroll(int position) {
			CUtil.logd("position: " + position);
		}

		@Override
		public void onSysAdminFunctionClick(Map<String, ?> map, String Lic, int postion) {
		}
	};

	/**
	 * Same value as Activity.RESULT_OK, compared against the speech recognizer's result code.
	 */
	int RESULT_OK = -1;
    
	public interface VehicleSelectedListener {
		public void onFragSelected(boolean bIsVehSelected);
		public void onFragLongPress(String DialogLicense, String szDriverName, String szPhoneNumber);
	}
	public interface VehicleSearchListener {
		public void onVehicleSearch();
	}
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);

		try {
			// Both casts use the same activity. If it lacks either interface, the
			// ClassCastException is rethrown with the activity's name in the message.
			mListener = (VehicleSelectedListener)a;
			mVehicleSearchListener = (VehicleSearchListener)a;
		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString() + " must implement OnArticleSelectedListener");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		view = (View)inflater.inflate(R.layout.vehiclelistfragment, container, false);
		
		CUtil.logi("ListFragment onCreateView");
		
		try {
			//初始化變數
			context = (Context)getActivity().getApplicationContext();
			ImageButton btnVehicleSearchf = (ImageButton)view.findViewById(R.id.bgVehicleSearchf);
			lvRTVehicle = (ListView)view.findViewById(R.id.CtlVehicleListf);
			
			btnVehicleSearchf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallSearchFunction();
				}
			});
		
			// 清單選取框停留在原點
			lvRTVehicle.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 記錄目前最上面一筆是為第幾筆
					JWorker.setListPosition(firstVisibleItem);
				}
			});
			
			lvRTVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
					try {	
						int tempVid = 0;
						String tempDid = "";
						String tempLicNo = "";
						boolean bIsVehSelected = false;
						
						// The cases fall through on purpose. For Zone in section mode, a section
						// with no entries in oSectionList ends section mode and shows an empty
						// list. Otherwise it continues into Group, which opens the tapped section.
						// Outside section mode both reach the vehicle-row code. Example: Group
						// grouping, section mode, tap row 2 sets SelectedSectionName to
						// SectionArray[2], turns section mode off, re-filters, and reports false
						// to the host.
						switch(JWorker.listGroup)
                        {
                            case Zone:
                                if (JWorker.bIsSectionOnly)
                                {
                                	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                                	
                                	//因應 server 端可能未傳罐段區域時的處理
                                    if (oSectionList.get(JWorker.SelectedSectionName) == null)
                                    {
                                    	//使用 SectionArray
                                    	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                                    	tempVid =0;
                                    	JWorker.bIsSectionOnly = false;
                                    	createBlankAdapter();
									
                                        break;
                                    }
                                }
                                // pass through;
                            case Group:
                                if (JWorker.bIsSectionOnly)
                                {
                                	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                                    JWorker.bIsSectionOnly = false;
                                    BindFromFilter();
									break;
                                }
                                // pass through;
                            case Driver:
                            	// In Driver grouping, a row whose "bIsAccOn" is not Boolean true
                            	// is ignored outright: no state changes and the host is not told.
                            	if(JWorker.listGroup ==DataStruct.EListGroup.Driver && !lsDisplay.get(position).get("bIsAccOn").equals(true))return;
                            default: {
								tempVid = (Integer) lsDisplay.get(position).get("nVehicleID");
								tempLicNo = lsDisplay.get(position).get("szLicenseNo").toString();
                            	
	                            // Driver rows carry no device id, so an empty one is stored for
	                            // them.
	                            if(JWorker.listGroup !=DataStruct.EListGroup.Driver)
	                            {
	                            	tempDid = lsDisplay.get(position).get("szDeviceId").toString();
	                            }
	                            else
	                            {
	                            	tempDid = "";
	                            }
	                            
	                            bIsVehSelected = true;
                            }
                            break;
                        }
						
						// A section tap leaves tempVid at 0 and the previous vehicle selection
						// stands. The device id is written on every path, so a section tap clears
						// it to "".
						if(tempVid >0){JWorker.FragSelectedVehicleID = tempVid; JWorker.SelectedVehicleID = tempVid;}
						if(tempLicNo.length()>0)JWorker.FragSelectedVehicleLicenseNo1 = tempLicNo;
						JWorker.SelectedDeviceID = tempDid;
						 
						// True only when a vehicle row was chosen; false after a section was
						// opened.
						mListener.onFragSelected(bIsVehSelected);
						
					} catch (Exception ex) {
						// A missing key or a wrong value type in the row ends up here. The host is
						// then not notified, but any fields set before the failure keep their new
						// values.
						CUtil.loge("OnListClick: " + ex.getMessage());
					}
				}
			});

			// Without stored credentials, or while quitting, the list stays unbound here;
			// BindVehicleList fills it later.
			if(JWorker.LoginID.equals("") || JWorker.Password.equals("") || JWorker.bIsDirectQuit){
				// 還沒設定 帳號，就不要做這件事
			} else {
				BindFromGroup();
			}
		} catch (Exception ex) {
			CUtil.loge("ListF: " + ex.getMessage());
		}
		
		return view;
	}
	
	protected void Restart(){
		CUtil.logi("MMT", "ListFragment Restart");
		
		try {
			// Rebuilds from the latest JWorker.jarrVehiclePos. Any failure is swallowed with a
			// debug log.
			BindVehicleList();
		} catch (Exception e) {
			CUtil.logd("MMT", "on Restart Bind");
		}
		super.onStart();
	}

	@Override
	public void onStop(){
		CUtil.logi("MMT", "ListFragment onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		CUtil.logi("MMT", "ListFragment Destroy");
		// These are static, so they would otherwise keep the closed dialog's views alive after the
		// fragment goes. onActivityResult checks voiceInput_text for null before using them.
		Building_Spinner = null;
		Building_radioButton = null;
		voiceInput_radioButton = null;
		voiceInput_text = null;
		Search_dialog = null;
		super.onDestroy();	
	}

	
	protected void BindVehicleList() {
		try {
			// 更新最後更新時間 
			JSONArray oVehiclePosArr = JWorker.jarrVehiclePos;
			// With no position data, nothing is parsed and the current list is left as it is.
			if(oVehiclePosArr == null) {
				CUtil.loge("oVehiclePosArr == null");
			} else {
				TextView txtUpdateDTf = (TextView) getActivity().findViewById(R.id.txtUpdateDTf);
				// Parsing and binding sit inside this check, so the list refreshes only when the
				// activity's layout has the update-time view.
				if(txtUpdateDTf != null) {
					if(JWorker._oLastUpdateDT == null) {
						// Before the first recorded update, the current time is shown.
						JWorker._oLastUpdateDT = new Date();
					}
					txtUpdateDTf.setText(String.format("%s %s", getResources().getString(R.string.LastUpdate), CUtil.TimeFormatter.format(JWorker._oLastUpdateDT)));
					
					// Stored in JWorker.lsData so that the no-argument BindFromGroup and
					// getAllList can regroup without parsing again.
					JWorker.lsData = ListParser.parseVehicleList(context, JWorker.jarrVehiclePos);
					
					BindFromGroup(JWorker.lsData);
				}
			}
		} catch(Exception ex) {
			CUtil.loge("BindResultList: " + ex.getMessage());
		}
	}
	
	private void BindFromGroup(List<Map<String, ?>> lsData) {
		// Each call replaces oSectionList with the current group and filter applied, then runs the
		// later stages.
		oSectionList = ListParser.GroupBy(lsData, JWorker.listGroup, JWorker.listFilter);
		BindFromFilter(oSectionList);
	}

	/**
	 * The parameter shadows the field. The public no-argument overload passes the field in, so
	 * filtering can be redone without regrouping.
	 */
	private void BindFromFilter(Map<String, List<Map<String, ?>>> oSectionList) {
		lsDisplay = ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter);

		BindFromSearch();
	}
	
	private void BindFromSearch() {
		// Building search uses SearchLat and SearchLng, which are saved when a building is chosen
		// from the result dialog.
		if(JWorker.listSearch ==DataStruct.EListSearch.Building){
			CUtil.logdS("BindFromSearch","BindFromSearch");
			Double lat = SearchLat;
    		Double lng = SearchLng;
			CUtil.logdS("BindFromSearch","BindFromSearch : " + SearchLat);	
			// Keeps only the rows that ListParser.pointAndRange accepts for the stored point and
			// RadiusOfSearch.
			lsDisplay = ListParser.pointAndRange(context, lsDisplay, lat, lng, RadiusOfSearch);
		}else {
			// For licence and card-error modes, JWorker.szSearchLicenseNo is the search text
			// handed to ListParser.Search.
			lsDisplay = ListParser.Search(context, lsDisplay, JWorker.listSearch,  JWorker.szSearchLicenseNo);
		}
		createAdapter(lsDisplay);
	}
	
	public void createAdapter(List<Map<String, ?>> lsDisplay)
	{
		// A null list is swapped for an empty one, so the adapter for the current grouping is
		// still set and the old rows are cleared. The parameter shadows the field, so the
		// lsDisplay field is not changed here.
		if(lsDisplay == null)
        {
            createBlankAdapter();
        }
        else
        {
            switch (JWorker.listGroup)
                    {
                        case Zone:
                        case Group:
                            // In section mode Zone and Group show section headers; otherwise they
                            // fall through and show plain vehicle rows.
                            if (JWorker.bIsSectionOnly)
                            {
                            	SectionHeaderAdapter oSecAdapter = new SectionHeaderAdapter(context, lsDisplay);
                                lvRTVehicle.setAdapter(oSecAdapter);
                                break;
                            }
                            // pass through;
                        case AllVehicle:
                        case Selected:{                        	
                        	VehicleListFragmentAdapter oAdapter = new VehicleListFragmentAdapter(context, false, mAdapterListener);
                        	int nListItemLayoutID = R.layout.listitem_vehicle_fragment;
                            String[] szColArr = { "szLicenseNo", "szLocation", "szAccOn", "szLicenseNo2"};
                            
                            // A single untitled section. Keys map to view ids by index:
                            // szLicenseNo, szLocation, szAccOn and szLicenseNo2 go to
                            // txtLicenseNof, txtLocationf, txtAccOnf and txtLicenseNof2.
                            oAdapter.addSection("", new SimpleAdapter(getActivity(), lsDisplay, nListItemLayoutID, szColArr,
                    					new int[] { R.id.txtLicenseNof, R.id.txtLocationf, R.id.txtAccOnf, R.id.txtLicenseNof2}));
                            
                            lvRTVehicle.setAdapter(oAdapter);
                            break;
                        }
                        case Driver: {
                        	// Driver rows get their own adapter, which also receives
                        	// mAdapterListener for accessory-image taps.
                        	DriverAdapter oDriverAdapter = new DriverAdapter(context, lsDisplay, mAdapterListener);
                            lvRTVehicle.setAdapter(oDriverAdapter);
                            
                        	break;
                        }
                        default:
                        	// Any other grouping leaves the previous adapter on the ListView.
                        	CUtil.loge("createAdapter: default");
                        	break;
                    }
            
            // 清單選取框停留在原點
            JWorker.setListViewPosition(lvRTVehicle, lsDisplay.size());
        }

	}
	/**
	 * An empty list rather than null, so createAdapter takes its normal branch.
	 */
	protected void createBlankAdapter()
	{
		createAdapter(new ArrayList<Map<String, ?>>());
	}
	
    /**
     * Regroups JWorker.lsData under the current JWorker.listGroup and listFilter. Call this after
     * those change; BindFromFilter only re-filters the existing oSectionList.
     */
    protected void BindFromGroup() {
    	BindFromGroup(JWorker.lsData);
    }
	/**
	 * Needs an earlier BindFromGroup; until then oSectionList is null.
	 */
	protected void BindFromFilter() {
		BindFromFilter(oSectionList);
    }
	
	/*
	 * 提供目前選單的資料
	 * */
	public List<Map<String, ?>> getDisplayList(){
        return lsDisplay;
    }
	
	/*
	 * 提供目前選單的完整資料（不套用 Filter）
	 * */
	public List<Map<String, ?>> getAllList(){
		Map<String, List<Map<String, ?>>> tempAll = ListParser.GroupBy(JWorker.lsData, DataStruct.EListGroup.AllVehicle, DataStruct.EListFilter.AllVehicle);
		
		List<Map<String, ?>> allList = ListParser.Filter(tempAll, DataStruct.EListGroup.AllVehicle, DataStruct.EListFilter.AllVehicle);

        return allList;
    }
	
	public void startVoiceRecognitionActivity(Context c) {
        try {
                // Asks for free-form recognition in the zh_HK locale with a prompt from resources.
                // The answer comes back through onActivityResult under
                // VOICE_RECOGNITION_REQUEST_CODE.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"zh_HK");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        getResources().getString(R.string.voiceinput));
             startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } 
        catch (Exception e) {
        	e.printStackTrace();
            Context context = c;
            CharSequence text = "No Text";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this fragment's speech request with an OK result is handled; super runs in every
        // case.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
                ArrayList<String> matchResults = 
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String voice_str = "";
                // Only the first candidate is used, and a trailing space is appended before
                // conversion.
                voice_str = matchResults.get(0).toString()+" ";
  
                if(voiceInput_text != null){
					// For licence search the text becomes digits and letters only. Example: "one
					// two three" becomes "one two three ", then "1 2 3 ", then "123". A building
					// name keeps its words and just loses the added trailing space.
					if(!Building_radioButton.isChecked()){
						voice_str = EngNumToArabic(voice_str);
    			        //去掉文字中所有非英數字元(for語音辨識的問題)
    			        voice_str = voice_str.replaceAll("[^a-zA-Z0-9]", "");
    			        voiceInput_text.setText(voice_str);
					}else {voiceInput_text.setText(voice_str.substring(0, voice_str.length()-1));}
              
                	// Runs the search at once, as if OK had been pressed in the open dialog, using
                	// the static widget handles.
                	ClickSearch(Building_Spinner, Building_radioButton, voiceInput_radioButton, voiceInput_text, Search_dialog);
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	//英文及漢文數字轉阿拉伯數字
  	public String EngNumToArabic(String Eng) {
  		// The whole input is lowercased first, so letters come out lowercase. Replacement is by
  		// substring, not by whole word, so "phone" becomes "ph1" and "eighteen" becomes "8teen".
  		// The English words, the plain Chinese numerals and the formal Chinese numerals are each
  		// mapped to digits.
  		String tmpStr=Eng.toLowerCase()
      			.replace("zero", "0").replace("one", "1").replace("two", "2")
      			.replace("three", "3").replace("four", "4").replace("five", "5")
      			.replace("six", "6").replace("seven", "7").replace("eight", "8")
      			.replace("nine", "9")
      			.replace("零", "0").replace("一", "1").replace("二", "2").replace("三", "3")
      			.replace("四", "4").replace("五", "5").replace("六", "6").replace("七", "7")
      			.replace("八", "8").replace("九", "9")
      			.replace("凌", "0").replace("壹", "1").replace("貳", "2").replace("參", "3")
      			.replace("肆", "4").replace("伍", "5").replace("陸", "6").replace("柒", "7").replace("漆", "7")
      			.replace("捌", "8").replace("玖", "9");
  		
  		
  		return tmpStr;
  	}

    public void ClickSearch(Spinner Building_Spinner, 
    						RadioButton rbtnSearchBuilding, 
    						RadioButton rbtnSearchVehicle,
    						TextView txtVehicleSearchLicense,
    						Dialog dialog ){

		DataStruct.EListSearch etempSearch;
		Context context = (Context)getActivity();
		
		// If neither the building nor the vehicle option is checked, the card-error search is
		// used.
		if(rbtnSearchBuilding.isChecked()) 		etempSearch = DataStruct.EListSearch.Building;
		else if(rbtnSearchVehicle.isChecked())	etempSearch = DataStruct.EListSearch.LicNo;
		else									etempSearch = DataStruct.EListSearch.CardErr;
		
		if(rbtnSearchVehicle.isChecked())
		{
			// An empty licence field shows the no-result popup and a toast, then returns with the
			// dialog still open.
			if(txtVehicleSearchLicense.getText() == null || txtVehicleSearchLicense.getText().length() == 0)
			{
				Dialog popup = NoResult();
				 popup.show(); 
				Toast.makeText(context, getString(R.string.ErrNoInput), Toast.LENGTH_SHORT).show();
				return;
			}
			// 記錄當前搜尋字串
			JWorker.szSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
			
		}
		// Building search runs asynchronously. The search dialog stays open and is dismissed later
		// by the building result dialog.
		if(rbtnSearchBuilding.isChecked())
		{
			if(txtVehicleSearchLicense.getText() == null || txtVehicleSearchLicense.getText().length() == 0)
			{
				Dialog popup = NoResult();
				 popup.show(); 
				Toast.makeText(context, getString(R.string.ErrNoInput), Toast.LENGTH_SHORT).show();
			}else {
				BuildingName = txtVehicleSearchLicense.getText().toString();
				
				
				mVehicleSearchListener.onVehicleSearch();
				// 記錄當前搜尋字串
				BuildingName = txtVehicleSearchLicense.getText().toString();
				String strRange = (String)(Building_Spinner.getSelectedItem());
	    		// 記錄當前搜尋半徑
	    		tempRadiusOfSearch = Integer.parseInt(strRange.substring(0, strRange.length()-1));
				SearchBuilding task = new SearchBuilding();
	        	task.execute(new String[] { "" });
			}
		}else {
		// Licence and card-error searches are checked against the current sections first. For card
		// error the last stored licence text is still passed. JWorker.listSearch changes only on a
		// match, so a failed search keeps the earlier search mode.
		boolean bIsMatchWithVehicleId = ListParser.checkSearch(context, oSectionList, JWorker.listGroup, JWorker.listFilter, etempSearch, JWorker.szSearchLicenseNo);
		if(bIsMatchWithVehicleId){
			
			JWorker.listSearch = etempSearch;
			
			mVehicleSearchListener.onVehicleSearch();

			dialog.dismiss();
			
			// Re-filters the existing sections; BindFromSearch then applies the search mode just
			// stored.
			BindFromFilter();	
			// With exactly one match, that vehicle is selected at once.
			if(lsDisplay.size() == 1){
		        autoClickItem();
			}
		}else{
			Dialog popup = NoResult();
			 popup.show(); 
			Toast.makeText(context, getString(R.string.NoMatchedResult), Toast.LENGTH_SHORT).show();
		   }
    
    	}
	}

    /**
     * Returns the popup without showing it; callers call show(). The OK button only dismisses it.
     */
    public Dialog NoResult() {
    	Context context = (Context)getActivity();
    	final Dialog popup = new Dialog(context,R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult));
		
		Button OK = (Button)popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				popup.dismiss();
			}
		});
		
		return popup;
    	
	}
    
    /**
     * Same popup as NoResult, with "_1" appended to the title.
     */
    public Dialog NoResult1() {
    	Context context = (Context)getActivity();
    	final Dialog popup = new Dialog(context,R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult)+"_1");
		
		Button OK = (Button)popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				popup.dismiss();
			}
		});
		
		return popup;
    	
	}
    
    /**
     * Same popup as NoResult, with "_2" appended to the title.
     */
    public Dialog NoResult2() {
    	Context context = (Context)getActivity();
    	final Dialog popup = new Dialog(context,R.style.PauseDialog);
		popup.setContentView(R.layout.dialog_popupmessage);
		popup.setTitle(getString(R.string.NoMatchedResult)+"_2");
		
		Button OK = (Button)popup.findViewById(R.id.popupmessage_button);
		OK.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				popup.dismiss();
			}
		});
		
		return popup;
    	
	}

    /**
     * Follows the row-tap logic with the position fixed at 0, for when a search leaves a single
     * row. Unlike a tap, it sets JWorker.FragSelectedVehicleID but not SelectedVehicleID.
     */
    public void autoClickItem(){
    	try {	
			int tempVid = 0;
			String tempDid = "";
			int position = 0;
			String tempLicNo = "";
			boolean bIsVehSelected = false;
			
			switch(JWorker.listGroup)
            {
                case Zone:
                    if (JWorker.bIsSectionOnly)
                    {
                    	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                    	
                    	//因應 server 端可能未傳罐段區域時的處理
                        if (oSectionList.get(JWorker.SelectedSectionName) == null)
                        {
                        	//使用 SectionArray
                        	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                        	tempVid =0;
                        	JWorker.bIsSectionOnly = false;
                        	createBlankAdapter();
						
                            break;
                        }
                    }
                    // pass through;
                case Group:
                    if (JWorker.bIsSectionOnly)
                    {
                    	JWorker.SelectedSectionName = JWorker.SectionArray[position];
                        JWorker.bIsSectionOnly = false;
                        BindFromFilter();
						break;
                    }
                    // pass through;
                case Driver:
                	// In Driver grouping, a lone row whose ACC is not on is not selected and the
                	// host is not told.
                	if(JWorker.listGroup ==DataStruct.EListGroup.Driver && !lsDisplay.get(position).get("bIsAccOn").equals(true))return;
                default: {
					tempVid = (Integer) lsDisplay.get(position).get("nVehicleID");
					tempLicNo = lsDisplay.get(position).get("szLicenseNo").toString();
                	
                    if(JWorker.listGroup !=DataStruct.EListGroup.Driver)
                    {
                    	tempDid = lsDisplay.get(position).get("szDeviceId").toString();
                    }
                    else
                    {
                    	tempDid = "";
                    }
                    
                    bIsVehSelected = true;
                }
                break;
            }
			
			if(tempVid >0)JWorker.FragSelectedVehicleID = tempVid;
			if(tempLicNo.length()>0)JWorker.FragSelectedVehicleLicenseNo1 = tempLicNo;
			JWorker.SelectedDeviceID = tempDid;
			 
			mListener.onFragSelected(bIsVehSelected);
			
		} catch (Exception ex) {
			CUtil.loge("OnListClick: " + ex.getMessage());
		}
    }
	
	public void CallSearchFunction(){
		try {
			// In section mode there are no vehicle rows to search, so the user is told to pick a
			// zone or group first.
			if (JWorker.bIsSectionOnly)
            {
                if (JWorker.isZoneSection())
                {
                	CUtil.createNeutralDialog(getActivity(), R.string.MsgNoSelectedZone).show();
                }
                else
                {
                	CUtil.createNeutralDialog(getActivity(), R.string.MsgNoSelectedGroup).show();
                }
            }
			else
            {
				//車輛搜尋
				
				final Dialog dialog = new Dialog(getActivity(), R.style.PauseDialog);
		    	dialog.setContentView(R.layout.dialog_vehiclesearch);
		    	dialog.setTitle(getString(R.string.VehicleSearch));
		    	dialog.show();
		    	
		    	final RadioGroup rgrpSearachOption = (RadioGroup)dialog.findViewById(R.id.rgrpSearachOption);
		    	final RadioButton rbtnSearchVehicle = (RadioButton)dialog.findViewById(R.id.rbtnSearchVehicle);
		    	final RadioButton rbtnSearchBuilding = (RadioButton)dialog.findViewById(R.id.rbtnSearchBuilding);
		    	final RadioButton rbtnSearchErrCard = (RadioButton)dialog.findViewById(R.id.rbtnSearchErrCard);
		    	final Spinner spnRange = (Spinner)dialog.findViewById(R.id.spnRange);
		    	final EditText txtVehicleSearchLicense = (EditText)dialog.findViewById(R.id.txtVehicleSearchLicense);
		    	final Button btnSearchOK = (Button)dialog.findViewById(R.id.btnVehicleSearchOK);
		    	final Button btnSearchCancel = (Button)dialog.findViewById(R.id.btnVehicleSearchCancel);
		    	final Button voiceInput = (Button)dialog.findViewById(R.id.voiceInput);
		
		    	// OK stays disabled until text is typed or an option that needs no text is chosen.
		    	btnSearchOK.setEnabled(false);
		    	
		    	String[] rangeList = getResources().getStringArray(R.array.SearchRange);
		    	ArrayAdapter<String> range = new ArrayAdapter<String>(getActivity(), R.layout.spinner, rangeList);
		    	range.setDropDownViewResource(R.layout.spinner_cus);
	            spnRange.setAdapter(range);
	            
	            // The card-error option can show only when real-time tracking is on, the user has
	            // a card reader, and hasDriver is true (checked below).
	            if(isRealTimeTrack)
	            {
	            	rbtnSearchErrCard.setVisibility(JWorker.mUserCfg.hasCardReader ? View.VISIBLE : View.GONE);
	            }else{
	            	spnRange.setVisibility(View.GONE);
	            	rgrpSearachOption.setVisibility(View.GONE);
	            	rbtnSearchErrCard.setVisibility(View.GONE);
	            }
	            
	            // These point to the same views as the local finals, so a voice result can drive
	            // the same search.
	            Building_Spinner = (Spinner)dialog.findViewById(R.id.spnRange);
	            Building_radioButton = (RadioButton)dialog.findViewById(R.id.rbtnSearchBuilding);
	            voiceInput_radioButton = (RadioButton)dialog.findViewById(R.id.rbtnSearchVehicle);
	            voiceInput_text = (EditText)dialog.findViewById(R.id.txtVehicleSearchLicense);
	            Search_dialog = dialog;
		    	
		    	rgrpSearachOption.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		        {    
		                @Override
		                public void onCheckedChanged(RadioGroup group, int checkedId) {
		                	// Text and voice input are enabled only for licence and building
		                	// search. For any other option OK is enabled straight away; for these
		                	// two it follows whether the field has text.
		                	txtVehicleSearchLicense.setEnabled(checkedId == rbtnSearchVehicle.getId() || checkedId == rbtnSearchBuilding.getId());
		                	voiceInput.setEnabled(checkedId == rbtnSearchVehicle.getId() || checkedId == rbtnSearchBuilding.getId());
		                	
		                	if(checkedId != rbtnSearchVehicle.getId() && checkedId != rbtnSearchBuilding.getId()) {
		                		btnSearchOK.setEnabled(true);
		                	} else {
		    		        	String temptxtSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
		    		        	btnSearchOK.setEnabled(temptxtSearchLicenseNo.equals("") || temptxtSearchLicenseNo == null || temptxtSearchLicenseNo.length()<1 ? false : true);
		                	}
		                }
		        });
		    	
		    	txtVehicleSearchLicense.addTextChangedListener(new TextWatcher() {
		            
		            public void onTextChanged(CharSequence s, int start, int before, int count) {
		            }
		            
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            }
		            
		            public void afterTextChanged(Editable s) {
		            	// Any non-empty text enables OK, whichever option is checked.
		            	btnSearchOK.setEnabled(s.length() > 0);
		            }
		        });
		    	voiceInput.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                    // Uses the fragment's application context only for the failure toast.
		                    startVoiceRecognitionActivity(context);
		            }
		    	});  
		      
		    	btnSearchCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                            dialog.dismiss();
                    }
		    	});
		    	btnSearchOK.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	// Runs the search with this dialog's own widgets rather than the static
		            	// handles.
		            	ClickSearch(spnRange, rbtnSearchBuilding, rbtnSearchVehicle, txtVehicleSearchLicense, dialog);
		            	
		            }
		    	});
		    	if(!JWorker.mUserCfg.hasDriver){
		    		rbtnSearchErrCard.setVisibility(View.GONE);
		    	}
            }
		} catch(Exception ex) {
			CUtil.loge("Search VehicleDialog: " + ex.getMessage());
		}
	}
	
	public Dialog createListViewDialog(Context ActivityThisContext, String title) {
        // Lists the building matches in BuildingResult by Chinese and English name. Back cancels
        // it, but a touch outside does not.
        final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext, android.R.style.Theme_Dialog)); 
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        dialog.setContentView(R.layout.dialog_building); 
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        
        String[] formate = new String[]{"BdNameChi", "BdNameEng"};
        
        ListView BuildingListView = (ListView) dialog.findViewById(R.id.listView);
           
           SimpleAdapter List1 = new SimpleAdapter(getActivity(), BuildingResult, R.layout.list, formate, new int[]{R.id.textView4,R.id.textView5});
           BuildingListView.setAdapter(List1);
        
           BuildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
            	// Coordinates are stored as strings and parsed here. A value that is not a number
            	// throws before the try blocks below.
            	Double lat = Double.parseDouble(BuildingResult.get(position).get("LAT").toString());
            	Double lng = Double.parseDouble(BuildingResult.get(position).get("LON").toString());
            	
            	// Checks whether any row of the current filtered sections lies within the pending
            	// radius of the chosen building.
            	boolean isResuilt = ListParser.tempPointAndRange(getActivity(), ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter), lat, lng, tempRadiusOfSearch);
            	// Both branches commit the building search the same way: mode, radius and point
            	// are stored, the list is regrouped, and the host is told nothing is selected.
            	// With a match, a single resulting row is auto-selected; with no match, the
            	// no-result popup is shown over the list.
            	if(isResuilt){
            		try {
						JWorker.listSearch = DataStruct.EListSearch.Building;
						
							selectBuilding =position;
							// The pending radius becomes the active one only here, when a building
							// is chosen.
							RadiusOfSearch =  tempRadiusOfSearch;
							SearchLat =  Double.parseDouble(BuildingResult.get(selectBuilding).get("LAT").toString());
							SearchLng =  Double.parseDouble(BuildingResult.get(selectBuilding).get("LON").toString());
					    
						BindFromGroup();
						
						mListener.onFragSelected(false);
			    		
			    		if(lsDisplay.size()==1){
					        autoClickItem();
						}
					} catch (Exception e) {
						CUtil.logdS("ErrorResult","ErrorResult : " + e.toString());
					}
            	}else{
            		try {
						JWorker.listSearch = DataStruct.EListSearch.Building;
						
							selectBuilding =position;
							RadiusOfSearch =  tempRadiusOfSearch;
							SearchLat =  Double.parseDouble(BuildingResult.get(selectBuilding).get("LAT").toString());
							SearchLng =  Double.parseDouble(BuildingResult.get(selectBuilding).get("LON").toString());
							
					    
						BindFromGroup();
						
						mListener.onFragSelected(false);
			    		Dialog popup = NoResult();
			    		popup.show(); 
			    		
					} catch (Exception e) {
						CUtil.logdS("ErrorResult","ErrorResult : " + e.toString());
					}
            	}
                // Closes this dialog and also the search dialog that ClickSearch left open.
                dialog.dismiss();
                Search_dialog.dismiss();
            }
        });
        return dialog;
    }
	
	
	/**
	 * Runs the building-name lookup off the UI thread while a progress dialog is shown. It then
	 * opens the result list, or the no-result popup when the result count is "0".
	 */
	class SearchBuilding extends AsyncTask<String, Integer, String>{
    	 
        @Override
        protected void onPreExecute() {
            SpannableString ssmsg = new SpannableString(getResources().getString(R.string.Loading));
            // Enlarges the loading text to 1.2 times its normal size across its whole length.
            ssmsg.setSpan(new RelativeSizeSpan(1.2f), 0, ssmsg.length(), 0);
             // Put up the ProgressDialog
            _oProgressDialog = new ProgressDialog(getActivity());
            _oProgressDialog.setTitle("");
            _oProgressDialog.setMessage(ssmsg);
            
            _oProgressDialog.show();
        }
        
        @Override
		protected String doInBackground(String... params) {
        	Integer length = 0;
			try{
				String location;
				// The service is asked for Hong Kong or Macau buildings depending on
				// AppCfg.isHongKong.
				if(AppCfg.isHongKong) location = "HK";
				else location = "MACAU";
					// The user is sent as "userID@compID" with the cached password and the name
					// from ClickSearch.
					JSONObject vec_cfg = JWorker.WebService.SearchBulidingByLocation(
							JWorker.Configuration.CachedUserID+"@"+JWorker.Configuration.CachedCompID,
							JWorker.Configuration.CachedPassword,
							BuildingName, location);

				if ( vec_cfg != null ) {
                    List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
                    try {
                    	
                        JSONArray vec_cfg_list = vec_cfg.getJSONArray("GtBuildingLoc");
                        // The count is taken before the loop, so it reports every entry in the
                        // array. If a later entry fails to parse, the loop stops and results holds
                        // only the entries before it.
                        length = vec_cfg_list.length();
                       
                        for (int i = 0; i < vec_cfg_list.length(); i++) {
                        	
                            JSONObject VecCfg = vec_cfg_list.getJSONObject(i);
                            
                            HashMap<String, Object> temp = new HashMap<String, Object>();
                            temp.put("BuildingID", VecCfg.getString("BuildingID"));
                            temp.put("BdNameChi", VecCfg.getString("BdNameChi"));
                            temp.put("BdNameEng", VecCfg.getString("BdNameEng"));
                            temp.put("LAT", VecCfg.getString("LAT"));
                            temp.put("LON", VecCfg.getString("LON"));
                            temp.put("DistNameChi", VecCfg.getString("DistNameChi"));
                            temp.put("DistNameEng", VecCfg.getString("DistNameEng"));
                            results.add(temp);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // BuildingResult is replaced only when the service returned an object;
                    // otherwise the previous list stays.
                    BuildingResult = results;
                } 
			}catch(Exception e){
				e.printStackTrace();
			}
			// "0" means no response, an empty array, or an exception before the count was read.
			return length.toString();
		}
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
           
        }
       
        @Override
        protected void onPostExecute(String result) {
           
           // Runs on the UI thread, so the dialogs can be created here.
           _oProgressDialog.dismiss();
           
           if(!result.equals("0")){
           createListViewDialog(getActivity(),"Result:").show(); 
           }else {Dialog popup = NoResult(); 
	    		   popup.show(); }
        }
    }
}
