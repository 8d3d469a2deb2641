/*
 * Lets a user pick a vehicle from a grouped, filtered and searchable list of device mileages and
 * send a new mileage for it. In maintain mode it also lets the user capture, preview and upload up
 * to eight photos per vehicle, and browse and update job sheets. Mileage data comes from the
 * DeviceMileage web call into alsMileage, then passes through the ListParser parse, group, filter
 * and search steps into lsDisplay and the list adapter; a handler repeats this rebinding every ten
 * seconds from the cached data. Selecting a row, by tap or through a license prompt, sets the
 * vehicle ids that the SetPosDataMileage call and the photo upload use. Photos wait per slot in
 * imageUri until UploadPicture sends them, thumbnails and full images arrive through two
 * AsyncTasks, and job sheet data moves through shared JWorker arrays on plain threads that post
 * results back with runOnUiThread.
 */
package hk.com.valvator.gpshongkong.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import hk.com.valvator.common.CUtil;
import hk.com.valvator.gpshongkong.Component.AppCfg;
import hk.com.valvator.gpshongkong.Component.DataStruct;
import hk.com.valvator.gpshongkong.Component.JWorker;
import hk.com.valvator.gpshongkong.ListAdapter.EnquiryVehicleListAdapter;
import hk.com.valvator.gpshongkong.ListAdapter.JobVehicleListAdpater;
import hk.com.valvator.gpshongkong.ListAdapter.ListParser;
import hk.com.valvator.gpshongkong.ListAdapter.SectionHeaderAdapter;
import hk.com.valvator.gpshongkong.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two image request codes are matched in onActivityResult. A camera result takes its image
 * from uriMyImage, which is prepared before launch, and a gallery result takes it from the
 * returned intent.
 */
public class MileageAdjustActivity extends BaseNavigationBar{static final int REQUEST_IMAGE_CAPTURE = 2;
                                                            static final int REQUEST_IMAGE_GALLERY = 3;
                                                            // Request Process done result values
                                                            private final int nLastTimeType = 1;
                                                            /**
                                                             * Process codes handed to requestLoadProcess.
                                                             * RequestWebService compares them with the inherited
                                                             * doProcess, and onProgressSucc, onProgressFail and
                                                             * onProgressExcp switch on the same codes, so a new
                                                             * request type needs a case in all four places.
                                                             */
                                                            private final int doProcess_SetDeviceMileage = 1003;
                                                            private final int doProcess_DeviceMileage = 1004;
                                                            /**
                                                             * Nothing in this class assigns this field, so the
                                                             * branch RequestWebService takes is decided by the
                                                             * doProcess comparison.
                                                             */
                                                            private DataStruct.EWebRequest eWebRequest = DataStruct.EWebRequest.Empty;

                                                            // UI
                                                            private EditText txtNewMileage;
                                                            private ListView lvEqVehicle;
                                                            private Button btnSubmit;
                                                            /**
                                                             * Row of lsDisplay that createAdapter re-highlights
                                                             * after every rebind and auto-clicks on the first
                                                             * bind. It is passed straight to getView, so it must
                                                             * remain a valid position of the rebuilt list.
                                                             */
                                                            private int nSelectedVehiclePos = 0;

                                                            // Data
                                                            private int nVehicleID = 0;
                                                            /**
                                                             * Vehicle id that RequestWebService looks up in
                                                             * JWorker.lsVehicleCfg to find the device for
                                                             * SetPosDataMileage. The submit button copies
                                                             * nVehicleID, which is set when a row is selected,
                                                             * into this field. The function-1 license prompt
                                                             * sets it directly from the matched row.
                                                             */
                                                            private int mVehicleID = 0;
                                                            /**
                                                             * New mileage, parsed either from the mileage field
                                                             * or from the function-2 prompt, and sent by the
                                                             * SetDeviceMileage request.
                                                             */
                                                            private int nMileage = 0;
                                                            /**
                                                             * Stays null until the first successful
                                                             * DeviceMileage request. The timer in onCreate
                                                             * checks isReady before rebinding, so this array is
                                                             * never parsed while still empty.
                                                             */
                                                            private JSONArray alsMileage = null;

                                                            // Adapter
                                                            private View lastClickView = null;
                                                            /**
                                                             * Parsed rows for every vehicle, the input to
                                                             * grouping. onSectionUpdate and the no-argument
                                                             * BindFromGroup regroup from it without parsing
                                                             * again.
                                                             */
                                                            private List<Map<String, ?>> lsData = null;
                                                            /**
                                                             * Rows grouped by JWorker.listGroup. They are kept
                                                             * so that filter and search changes, the back key
                                                             * and the license prompts can rebind without
                                                             * grouping again.
                                                             */
                                                            private Map<String, List<Map<String, ?>>> oSectionList = null;
                                                            /**
                                                             * Rows currently on screen after filtering and
                                                             * searching. List click positions and the license
                                                             * prompt loops index into this list.
                                                             */
                                                            private List<Map<String, ?>> lsDisplay = null;
                                                            /**
                                                             * Light green colour that changeClickBackground
                                                             * paints on the selected row's view.
                                                             */
                                                            private int cilckBackground = Color.rgb(216, 255, 176);
                                                            /**
                                                             * Replaced by a new adapter on every createAdapter
                                                             * call outside section-only mode.
                                                             * changeClickBackground relies on it to mark the
                                                             * selected position, so it must exist before any
                                                             * highlight.
                                                             */
                                                            private EnquiryVehicleListAdapter oAdapter = null;
                                                            /**
                                                             * Callback the adapter uses to ask this activity to
                                                             * highlight a row. It is created in onCreate before
                                                             * the first adapter is built.
                                                             */
                                                            private EnquiryVehicleListAdapter.AdapterListener mAdapterListener = null;
                                                            /**
                                                             * Becomes true only after the first successful
                                                             * mileage load. Until then the ten-second timer
                                                             * skips rebinding.
                                                             */
                                                            private Boolean isReady = false;
                                                            /**
                                                             * Lets createAdapter auto-select a row once, on the
                                                             * first bind outside maintain mode. Later rebinds
                                                             * only re-highlight that row.
                                                             */
                                                            private Boolean isFirstTime = true;
 //uploadPicture===================================================
                                                            HashMap<String,Uri> imageUri = new HashMap<String, Uri>();
                                                            /**
                                                             * Shows the license of the vehicle whose photos are
                                                             * being handled.
                                                             */
                                                            TextView LicForUpload;
                                                            /**
                                                             * Eight thumbnail views. Index i refers to the same
                                                             * slot as ChangePhotoList index i, DLPhotoList index
                                                             * i and imageUri key "Photo"+(i+1).
                                                             */
                                                            ArrayList<ImageView> PhotoList = new ArrayList<ImageView>();
                                                            Button SubmitUpload;
                                                            Button changeMileage;
                                                            /**
                                                             * Backdrop shown while photo mode is active or while
                                                             * the overlay is opened in photo mode.
                                                             */
                                                            Button photoModeBackground = null;
                                                            /**
                                                             * Eight buttons that launch the camera for their
                                                             * slot. A button turns yellow while its slot holds a
                                                             * photo that has not been uploaded.
                                                             */
                                                            ArrayList<ImageView> ChangePhotoList = new ArrayList<ImageView>();
                                                            /**
                                                             * True while the user works on photos for a vehicle
                                                             * chosen through the function-0 license prompt. It
                                                             * decides whether the overlay offers retake and
                                                             * gallery buttons, and whether switching vehicle
                                                             * must wait until pending photos are uploaded.
                                                             */
                                                            Boolean isTakePhotoMode = false;
                                                            /**
                                                             * 1-based slot that the next camera or gallery
                                                             * result fills. At 0, onActivityResult stores
                                                             * nothing in any slot.
                                                             */
                                                            int WhichPhoto = 0;
                                                            /**
                                                             * Absolute path of the last file created by
                                                             * createImageFile.
                                                             */
                                                            String mCurrentPhotoPath = "";
                                                            /**
                                                             * Selected vehicle id as a string. It is used in
                                                             * thumbnail and image requests and as the prefix of
                                                             * uploaded file names.
                                                             */
                                                            String Clicked_VID = "";
                                                            /**
                                                             * 0-based slot last opened in the overlay. The
                                                             * retake button uses it to click the matching change
                                                             * button.
                                                             */
                                                            Integer Clicked_Photo = 0;
                                                            /**
                                                             * Eight downloaded Base64 thumbnail strings, where
                                                             * "0" marks a slot with nothing to show. The size of
                                                             * this list sets how many slots the upload loops and
                                                             * download loops visit.
                                                             */
                                                            ArrayList<String> DLPhotoList = new ArrayList<>();
                                                            /**
                                                             * Scratch values that ConvertPic fills and releases,
                                                             * one photo at a time.
                                                             */
                                                            Bitmap temp;Bitmap scaledBitmap;String encodedImage;
                                                            /**
                                                             * Output URI handed to the camera. onActivityResult
                                                             * reads it back because a capture made with
                                                             * EXTRA_OUTPUT writes into that URI and need not
                                                             * return it in the result intent.
                                                             */
                                                            Uri uriMyImage;
                                                            RelativeLayout largePhotoLayout;
                                                            PhotoView largePic;
                                                            Button closePic;
                                                            Button retakePhoto;
                                                            Button addPhotoByGalley;
                                                            Button startTakePhoto;
                                                            /**
                                                             * JPEG bytes of the last photo converted by
                                                             * ConvertPic, kept before Base64 encoding.
                                                             */
                                                            byte[] imageBytes;
//uploadPicture===================================================
//JobSheet=======================================================
                                                            JSONObject clickJobDetail = null;
//JobSheet=======================================================
                                                            @Override
                                                            public ActivityName getActivityName() {return ActivityName.MileageAdjust;}
                                                            /**
                                                             * Describes this page to the base class with five
                                                             * section flags, of which only the first two are
                                                             * set, followed by two further options that are both
                                                             * false.
                                                             */
                                                            @Override
                                                            public DataStruct.PageDefinition getPage() {
                                                                ArrayList<Boolean> lsPageSection = new ArrayList<Boolean>();
                                                                lsPageSection.add(true); lsPageSection.add(true);
                                                                lsPageSection.add(false); lsPageSection.add(false);
                                                                lsPageSection.add(false);
                                                                return new DataStruct.PageDefinition(ActivityName.MileageAdjust, lsPageSection, false,false);
                                                            }
                                                            /**
                                                             * Finds the views, wires the listeners, starts the
                                                             * first mileage load and the ten-second rebind
                                                             * timer, then sets up the photo and job sheet
                                                             * panels. The photo and job sheet setup sits outside
                                                             * the try block, so if the first part fails, the
                                                             * error is only logged and setup continues.
                                                             */
                                                            @Override
                                                            public void onCreate(Bundle savedInstanceState) {
                                                                try {
                                                                    super.onCreate(savedInstanceState);
                                                                    // The layout must be set before any findViewById
                                                                    // call below; without it every lookup returns null.
                                                                    super.setContentView(R.layout.activity_mileageadjust);


                                                                    TextView txtLicenseNo = (TextView) findViewById(R.id.txtLicenseNo);
                                                                    TextView txtOldMileage = (TextView) findViewById(R.id.txtOldMileage);
                                                                    txtNewMileage = (EditText) findViewById(R.id.txtNewMileage);
                                                                    ImageButton btnVehicleSearch = (ImageButton) findViewById(R.id.btnVehicleSearch);
                                                                    ImageButton btnqr = (ImageButton) findViewById(R.id.btnqr);
                                                                    btnSubmit = (Button) findViewById(R.id.btnSubmit);
                                                                    lvEqVehicle = (ListView) findViewById(R.id.lvEqVehicle);

                                                                    // Component Event
                                                                    txtNewMileage.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            showSubSection(false);
                                                                        }
                                                                    });
                                                                    btnqr.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {

                                                                        }
                                                                    });
                                                                    // The field is parsed before the confirmation is
                                                                    // shown. Empty text, non-numeric text such as "12a"
                                                                    // or an out-of-range value such as "3000000000"
                                                                    // makes parseInt throw; the error is logged and no
                                                                    // dialog appears.
                                                                    btnSubmit.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            try {
                                                                                nMileage = Integer.parseInt(txtNewMileage.getText().toString());
                                                                                CUtil.createYesNoDialog(MileageAdjustActivity.this,getString(R.string.msg_UpdateMileage) + "\n" + nMileage, new OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        // The request updates mVehicleID, so the tapped
                                                                                        // row's vehicle is put there first.
                                                                                        mVehicleID = nVehicleID;
                                                                                        // The handlers for this code re-enable btnSubmit and
                                                                                        // report the outcome.
                                                                                        requestLoadProcess(doProcess_SetDeviceMileage, R.string.Loading);
                                                                                    }  }).show();
                                                                            } catch (Exception ex) {
                                                                                CUtil.loge("Submit Click: " + ex.getMessage());
                                                                            }
                                                                        }
                                                                    });
                                                                    // While the list shows only section headers, search
                                                                    // is refused with a hint to pick a group or zone
                                                                    // first. Which hint appears depends on
                                                                    // JWorker.isGroupSection.
                                                                    btnVehicleSearch.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View arg0) {
                                                                            try {
                                                                                if (JWorker.bIsSectionOnly) {
                                                                                    if (JWorker.isGroupSection()) {
                                                                                        ShowNeutralDialog(R.string.TitleNoSelectedGroup,R.string.MsgNoSelectedGroup);
                                                                                    } else {
                                                                                        ShowNeutralDialog(R.string.TitleNoSelectedZone,R.string.MsgNoSelectedZone);
                                                                                    }
                                                                                } else {
                                                                                    // A new search dialog is built on every tap, so each
                                                                                    // search starts with an empty field and a disabled
                                                                                    // OK button.
                                                                                    final Dialog dialog = new Dialog(MileageAdjustActivity.this, R.style.PauseDialog);
                                                                                    dialog.setContentView(R.layout.dialog_vehiclesearch);
                                                                                    dialog.setTitle(getString(R.string.VehicleSearch));
                                                                                    dialog.show();

                                                                                    final RadioGroup rgrpSearachOption = (RadioGroup) dialog.findViewById(R.id.rgrpSearachOption);
                                                                                    final RadioButton rbtnSearchVehicle = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle);
                                                                                    RadioButton rbtnSearchErrCard = (RadioButton) dialog.findViewById(R.id.rbtnSearchErrCard);
                                                                                    Spinner spnRange = (Spinner) dialog.findViewById(R.id.spnRange);
                                                                                    final EditText txtVehicleSearchLicense = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense);
                                                                                    final Button btnSearchOK = (Button) dialog.findViewById(R.id.btnVehicleSearchOK);
                                                                                    Button btnSearchCancel = (Button) dialog.findViewById(R.id.btnVehicleSearchCancel);
                                                                                    Button voiceInput = (Button) dialog.findViewById(R.id.voiceInput) ;
                                                                                    //custom search===============================================================
                                                                                    btnSearchOK.setEnabled(false);
                                                                                    spnRange.setVisibility(View.GONE);
                                                                                    rgrpSearachOption.setVisibility(View.GONE);
                                                                                    rbtnSearchErrCard.setVisibility(View.GONE);
                                                                                    // custom search==============================================================

                                                                                    //voice setting================================================================
                                                                                    voiceInput_radioButton = (RadioButton) dialog.findViewById(R.id.rbtnSearchVehicle) ;
                                                                                    voiceInput_text = (EditText) dialog.findViewById(R.id.txtVehicleSearchLicense) ;
                                                                                    Search_dialog = dialog;
                                                                                    //voice setting==================================================================
                                                                                    rgrpSearachOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                                                        @Override
                                                                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                                            //Enable Input
                                                                                            txtVehicleSearchLicense.setEnabled(checkedId == rbtnSearchVehicle.getId());
                                                                                            voiceInput.setEnabled(checkedId == rbtnSearchVehicle.getId());

                                                                                            // If select vehicle license search; judge has read license or not
                                                                                            if (checkedId == rbtnSearchVehicle.getId()) {
                                                                                                String temptxtSearchLicenseNo = txtVehicleSearchLicense.getText().toString();
                                                                                                btnSearchOK.setEnabled(!(temptxtSearchLicenseNo.equals("") || temptxtSearchLicenseNo == null || temptxtSearchLicenseNo.length() < 1));
                                                                                            } else {
                                                                                                btnSearchOK.setEnabled(true);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    // OK is enabled exactly when the field holds at
                                                                                    // least one character.
                                                                                    txtVehicleSearchLicense.addTextChangedListener(new TextWatcher() {
                                                                                        @Override
                                                                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                                                                                        @Override
                                                                                        public void afterTextChanged(Editable s) {
                                                                                            btnSearchOK.setEnabled(s.length() > 0);
                                                                                        }

                                                                                        @Override
                                                                                        public void onTextChanged(CharSequence s, int start, int before, int count) {}
                                                                                    });
                                                                                    voiceInput.setOnClickListener(new OnClickListener() {

                                                                                        @Override
                                                                                        public void onClick(View arg0) {
                                                                                            startVoiceRecognitionActivity();
                                                                                        }
                                                                                    });

                                                                                    btnSearchCancel.setOnClickListener(new OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    });
                                                                                    // ClickSearch checks the text against the cached
                                                                                    // sections and closes the dialog only when something
                                                                                    // matches.
                                                                                    btnSearchOK.setOnClickListener(new OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            ClickSearch(rbtnSearchVehicle, txtVehicleSearchLicense, dialog);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                            catch(Exception ex) {CUtil.loge("Search VehicleDialog: " + ex.getMessage()); }
                                                                        }
                                                                    });
                                                                    // Records the first visible row so createAdapter can
                                                                    // scroll back to it after each rebind. This keeps
                                                                    // the ten-second refresh from jumping the list back
                                                                    // to the top.
                                                                    lvEqVehicle.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                                        @Override
                                                                        public void onScrollStateChanged(AbsListView view, int scrollState) {}
                                                                        @Override
                                                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { JWorker.nListPosition = firstVisibleItem; }
                                                                    });
                                                                    // In Group mode, while only section headers are
                                                                    // listed, a tap picks that section, switches to
                                                                    // vehicle rows and rebinds, instead of selecting a
                                                                    // vehicle. Otherwise photo mode is turned off before
                                                                    // setClickedItemPhoto runs. A list tap therefore
                                                                    // always switches vehicle and discards photos that
                                                                    // were not uploaded.
                                                                    lvEqVehicle.setOnItemClickListener( new AdapterView.OnItemClickListener(){
                                                                        @Override
                                                                        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                                                                            try {
                                                                                switch (JWorker.listGroup) {
                                                                                    // The tap position indexes JWorker.SectionArray, so
                                                                                    // the header rows must be in the same order as that
                                                                                    // array.
                                                                                    case Group:if (JWorker.bIsSectionOnly) {JWorker.SelectedSectionName = JWorker.SectionArray[position];
                                                                                        JWorker.bIsSectionOnly = false;BindFromFilter();setHeader();updateSubSection();
                                                                                        return;}break;
                                                                                }
                                                                                isTakePhotoMode = false;
                                                                                SubmitUpload.setVisibility(View.GONE);
                                                                                setClickedItemPhoto(v,position);
                                                                            } catch(Exception ex) { CUtil.loge("OnListClick: " + ex.getMessage()); }
                                                                        }


                                                                    });
                                                                    // The adapter calls changeColor when a row should be
                                                                    // highlighted. The call goes to the same highlight
                                                                    // used for clicks.
                                                                    mAdapterListener = new EnquiryVehicleListAdapter.AdapterListener() {@Override
                                                                    public void changeColor(View v, int pos) {
                                                                        changeClickBackground(v, pos);
                                                                    }  };
                                                                    setHeader();
                                                                    // First mileage load. When it succeeds, isReady
                                                                    // becomes true, and only then does the timer below
                                                                    // begin rebinding.
                                                                    requestLoadProcess(doProcess_DeviceMileage, R.string.Loading);

                                                                    // The first run is after 1 second and then every 10
                                                                    // seconds. Each run rebinds from the cached
                                                                    // alsMileage and the shared JWorker data without a
                                                                    // new web request. The runnable reschedules itself
                                                                    // whether or not data is ready, until the screen is
                                                                    // destroyed.
                                                                    final Handler h = new Handler();
                                                                    h.postDelayed(new Runnable(){
                                                                        @Override
                                                                        public void run(){
                                                                            // Once the activity is destroyed the runnable
                                                                            // returns without posting itself again, which ends
                                                                            // the loop.
                                                                            if(isDestroyed())
                                                                                return;
                                                                            if(isReady){
                                                                                BindResultList();
                                                                            }
                                                                            h.postDelayed(this, 10000);
                                                                        }
                                                                    }, 1000);

                                                                } catch (Exception ex) { CUtil.loge("MAA-C: " + ex.getMessage());}
                                                                //uploadphoto=============================================
                                                                RelativeLayout MaintainPhotoLayout = (RelativeLayout) findViewById(R.id.MaintainPhotoLayout);
                                                                // The photo panel is visible only in maintain mode.
                                                                // Its listeners are wired below in either mode.
                                                                if(AppCfg.isMaintain){
                                                                    MaintainPhotoLayout.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    MaintainPhotoLayout.setVisibility(View.GONE);
                                                                }
                                                                // Slot order follows the layout ids: UploadPhoto1 is
                                                                // index 0, matching ChangePhoto1 at index 0 further
                                                                // down.
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto1));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto2));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto3));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto4));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto5));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto6));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto7));
                                                                PhotoList.add((ImageView) findViewById(R.id.UploadPhoto8));
                                                                LicForUpload = (TextView)findViewById(R.id.LicForUpload);

                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto1));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto2));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto3));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto4));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto5));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto6));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto7));
                                                                ChangePhotoList.add((ImageView) findViewById(R.id.ChangePhoto8));
                                                                SubmitUpload = (Button) findViewById(R.id.SubmitUpload);
                                                                changeMileage = (Button) findViewById(R.id.changeMileage);
                                                                photoModeBackground = (Button) findViewById(R.id.photoModeBackground);
                                                                startTakePhoto = (Button) findViewById(R.id.startTakePhoto);

                                                                // One "0" per slot, the value that means no
                                                                // downloaded thumbnail. Eight entries keep this list
                                                                // the same length as PhotoList, which the upload and
                                                                // download loops depend on.
                                                                for(int i = 0; i < 8; i++){
                                                                    DLPhotoList.add("0");
                                                                }
                                                                largePic = (PhotoView) findViewById(R.id.largePic);
                                                                closePic = (Button) findViewById(R.id.closePic);
                                                                retakePhoto = (Button) findViewById(R.id.retakePhoto);
                                                                addPhotoByGalley = (Button) findViewById(R.id.addPhotoByGalley);
                                                                largePhotoLayout = (RelativeLayout) findViewById(R.id.largePhotoLayout);
                                                                // The overlay starts hidden. INVISIBLE keeps the
                                                                // overlay's space in the layout, unlike GONE.
                                                                largePhotoLayout.setVisibility(View.INVISIBLE);
                                                                // Outside photo mode, close just hides the overlay
                                                                // and drops the shown bitmap. In photo mode, the
                                                                // first Yes checks for pending photos: with none,
                                                                // photo mode ends at once; otherwise a second Yes is
                                                                // needed. The pending URIs are kept, but the next
                                                                // vehicle selection outside photo mode replaces the
                                                                // map.
                                                                closePic.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if(!isTakePhotoMode){
                                                                            photoModeBackground.setVisibility(View.GONE);
                                                                            largePhotoLayout.setVisibility(View.INVISIBLE);
                                                                            largePic.setImageResource(R.drawable.empty);
                                                                        } else {
                                                                            CUtil.createYesNoDialog(MileageAdjustActivity.this,getString(R.string.quitPhoto), new OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    // A slot counts as pending while imageUri holds a
                                                                                    // non-null URI for it. UploadPicture sets uploaded
                                                                                    // slots to null.
                                                                                    int arraySize = DLPhotoList.size();
                                                                                    Boolean isUploaded = true;
                                                                                    for(int i = 0;i < arraySize;i++){
                                                                                        if(imageUri.get(("Photo"+(i+1)))!=null){
                                                                                            isUploaded = false;
                                                                                        }
                                                                                    }
                                                                                    if(isUploaded){
                                                                                        isTakePhotoMode = false;
                                                                                        photoModeBackground.setVisibility(View.GONE);
                                                                                        SubmitUpload.setVisibility(View.GONE);
                                                                                        largePhotoLayout.setVisibility(View.INVISIBLE);

                                                                                    } else {
                                                                                        CUtil.createYesNoDialog(MileageAdjustActivity.this,getString(R.string.findphoto), new OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View v) {
                                                                                                isTakePhotoMode = false;
                                                                                                photoModeBackground.setVisibility(View.GONE);
                                                                                                SubmitUpload.setVisibility(View.GONE);
                                                                                                largePhotoLayout.setVisibility(View.INVISIBLE);
                                                                                            }  }).show();
                                                                                    }
                                                                                }  }).show();
                                                                        }
                                                                    }
                                                                });
                                                                // After confirmation it clicks the change button of
                                                                // the current slot, which sets WhichPhoto and
                                                                // launches the camera. In photo mode the overlay
                                                                // stays open, so onActivityResult can show the new
                                                                // picture in it.
                                                                retakePhoto.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        CUtil.createYesNoDialog(MileageAdjustActivity.this,R.string.retakephoto, new OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                ChangePhotoList.get(Clicked_Photo).performClick();
                                                                                if(!isTakePhotoMode){
                                                                                    photoModeBackground.setVisibility(View.GONE);
                                                                                    largePhotoLayout.setVisibility(View.INVISIBLE);
                                                                                }
                                                                            }}).show();
                                                                    }
                                                                });
                                                                // Opens the gallery picker. The result fills slot
                                                                // WhichPhoto, which the thumbnail tap that opened
                                                                // the overlay has already set.
                                                                addPhotoByGalley.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_GALLERY);
                                                                    }
                                                                });

                                                                // Each thumbnail opens the overlay for its slot and
                                                                // loads the server's image for it. Retake and
                                                                // gallery buttons appear only in photo mode, where
                                                                // the overlay is also aligned to the top of
                                                                // pnlEnquiryList. Outside photo mode the alignment
                                                                // rule is removed first, so an alignment left by an
                                                                // earlier open does not remain.
                                                                final Integer arraySize1 = PhotoList.size();
                                                                for(int i = 0; i < arraySize1 ;i++){
                                                                    // Copy of i for the listener to capture, because an
                                                                    // anonymous class may only use an effectively final
                                                                    // local.
                                                                    final int tempI = i;
                                                                    PhotoList.get(i).setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            retakePhoto.setVisibility(View.GONE);
                                                                            addPhotoByGalley.setVisibility(View.GONE);
                                                                            RelativeLayout.LayoutParams layoutP =(RelativeLayout.LayoutParams)largePhotoLayout.getLayoutParams();
                                                                            layoutP.removeRule(RelativeLayout.ALIGN_TOP);
                                                                            largePhotoLayout.setLayoutParams(layoutP);
                                                                            if(isTakePhotoMode){
                                                                                photoModeBackground.setVisibility(View.VISIBLE);
                                                                                retakePhoto.setVisibility(View.VISIBLE);
                                                                                addPhotoByGalley.setVisibility(View.VISIBLE);
                                                                                layoutP.addRule(RelativeLayout.ALIGN_TOP, R.id.pnlEnquiryList);
                                                                                largePhotoLayout.setLayoutParams(layoutP);
                                                                            }
                                                                            largePic.setImageResource(R.drawable.empty);
                                                                            largePhotoLayout.setVisibility(View.VISIBLE);
                                                                            // The task runs in the background. Clicked_Photo and
                                                                            // WhichPhoto are set right after it starts, and its
                                                                            // onPostExecute cannot run on the UI thread before
                                                                            // this handler returns.
                                                                            new GetVehicleImage().execute(Clicked_VID, "" + tempI);
                                                                            Clicked_Photo = tempI;
                                                                            WhichPhoto = tempI+1;
                                                                        }
                                                                    });
                                                                }
                                                                final Integer arraySize2 = ChangePhotoList.size();
                                                                // Each change button sets its slot, 1-based, as the
                                                                // target and starts the camera.
                                                                for(int i = 0; i < arraySize2 ;i++){
                                                                    final int tempI = i;
                                                                    ChangePhotoList.get(i).setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            WhichPhoto = tempI+1;
                                                                            dispatchTakePictureIntent();
                                                                        }
                                                                    });
                                                                }


                                                                // The upload starts only after the user confirms.
                                                                SubmitUpload.setOnClickListener(new OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        CUtil.createYesNoDialog(MileageAdjustActivity.this,R.string.uploadphoto, new OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                new UploadPicture().execute("");
                                                                            }  }).show();
                                                                    }
                                                                });
                                                                // Function 0 of the license prompt finds a vehicle
                                                                // by license and enters photo mode for it.
                                                                startTakePhoto.setOnClickListener(new OnClickListener(){
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        createSelectLicDialog(MileageAdjustActivity.this,getString(R.string.inputLicForPhoto),0).show();

                                                                    }
                                                                });
                                                                // Function 1 finds the vehicle, then opens a
                                                                // function-2 prompt that asks for the new mileage.
                                                                changeMileage.setOnClickListener(new OnClickListener(){
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        createSelectLicDialog(MileageAdjustActivity.this,getString(R.string.inputLicForMileage),1).show();

                                                                    }
                                                                });


                                                            //uploadphoto=========================================================
                                                            initializeJobSheet();
                                                            }@Override
                                                            public void onBackPressed() {
                                                                // if listSearch, cancel search
                                                                if (onBaseBackPressed()) {}
                                                                else if (JWorker.listSearch != DataStruct.EListSearch.Empty) {JWorker.listSearch = DataStruct.EListSearch.Empty;JWorker.szSearchLicenseNo = "";BindFromFilter(oSectionList);}
                                                            }@Override
                                                            protected void onResume() {
                                                                super.onResume();
                                                            }
                                                            public void onActivityResult1(int requestcode, int resultcode, Intent returnedIntent) {}
                                                            @Override
                                                            protected void BindFromGroup() { BindFromGroup(lsData);}
                                                            /**
                                                             * Start of the bind pipeline. It parses vehicle
                                                             * config, cached mileages and positions from JWorker
                                                             * into rows, then regroups, filters, searches and
                                                             * rebuilds the adapter through the methods below.
                                                             * Any exception in these steps is caught and logged
                                                             * here.
                                                             */
                                                            private void BindResultList() {
                                                                try {
                                                                    // Parse Source Data
                                                                    lsData = ListParser.parseEnquiryList(this.getApplicationContext(), JWorker.lsVehicleCfg, alsMileage, JWorker.jarrVehiclePos, getActivityName());

                                                                    // Sorting
                                                                    BindFromGroup(lsData);
                                                                } catch (Exception ex) { CUtil.loge("BindResultList: " + ex.getMessage()); }}
                                                            /**
                                                             * Groups the rows by JWorker.listGroup and
                                                             * listFilter and stores the sections for later
                                                             * rebinds that only filter, then filters.
                                                             */
                                                            private void BindFromGroup(List<Map<String, ?>> lsData) {
                                                                oSectionList = ListParser.GroupBy(lsData, JWorker.listGroup, JWorker.listFilter);
                                                                BindFromFilter(oSectionList);
                                                            }@Override
                                                            protected void BindFromFilter() {BindFromFilter(oSectionList);}
                                                            /**
                                                             * The parameter hides the field of the same name.
                                                             * Every caller passes the field itself, so both
                                                             * refer to the same sections.
                                                             */
                                                            private void BindFromFilter(Map<String, List<Map<String, ?>>> oSectionList) {
                                                                lsDisplay = ListParser.Filter(oSectionList, JWorker.listGroup, JWorker.listFilter);
                                                                BindFromSearch();
                                                            }private void BindFromSearch() {
                                                                // Applies the active search type and license text
                                                                // stored in JWorker.
                                                                lsDisplay = ListParser.Search(getApplicationContext(), lsDisplay, JWorker.listSearch, JWorker.szSearchLicenseNo);
                                                                createAdapter(lsDisplay);
                                                            }
                                                            /**
                                                             * In section-only Group mode the headers are listed
                                                             * through SectionHeaderAdapter, and the method
                                                             * returns before any row is selected. Otherwise a
                                                             * new vehicle adapter replaces the old one and the
                                                             * list scrolls back to the remembered position. The
                                                             * first bind outside maintain mode auto-clicks row
                                                             * nSelectedVehiclePos to fill the details, and every
                                                             * bind re-highlights that row. An empty list shows a
                                                             * no-data toast.
                                                             */
                                                            public void createAdapter(List<Map<String, ?>> lsDisplay) {
                                                                setListHeader();
                                                                if (lsDisplay == null)
                                                                    CUtil.loge("createAdapter: lsDisplay null");
                                                                else {
                                                                    switch (JWorker.listGroup) {
                                                                        case Group: if (JWorker.bIsSectionOnly) {
                                                                            SectionHeaderAdapter oSecAdapter = new SectionHeaderAdapter(this.getApplicationContext(), lsDisplay);
                                                                            lvEqVehicle.setAdapter(oSecAdapter);return; } break; }
                                                                    oAdapter = new EnquiryVehicleListAdapter(this.getApplicationContext(),lsDisplay, mAdapterListener, true);
                                                                    lvEqVehicle.setAdapter(oAdapter);
                                                                    if (lsDisplay.size() > 0) {
                                                                        lvEqVehicle.setSelection(JWorker.nListPosition);
                                                                        if(!AppCfg.isMaintain && isFirstTime){
                                                                            // performItemClick runs the item click listener with
                                                                            // a view from getView, so the first bind acts like a
                                                                            // tap on the stored row, which is 0 at start.
                                                                            lvEqVehicle.performItemClick(lvEqVehicle.getAdapter().getView(nSelectedVehiclePos, null, null), nSelectedVehiclePos, lvEqVehicle.getAdapter().getItemId(nSelectedVehiclePos));
                                                                            isFirstTime = false;
                                                                        }
                                                                        // The highlight depends mainly on
                                                                        // oAdapter.setSelected, because the view passed here
                                                                        // is whatever getView returns without a convert view
                                                                        // or parent.
                                                                        changeClickBackground(lvEqVehicle.getAdapter().getView(nSelectedVehiclePos, null, null), nSelectedVehiclePos);

                                                                    } else Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show(); } }

                                                            // Web Service handling =====================================================================
                                                            @Override
                                                            public boolean RequestWebService() throws Exception {
                                                                // Runs the web call for the current process code and
                                                                // returns whether it succeeded. The mileage update
                                                                // returns the service's own boolean. The mileage
                                                                // load succeeds when the response carries a
                                                                // DeviceMileageResult array. Exceptions, including
                                                                // the JSONException getJSONArray throws for a
                                                                // missing key, leave through the throws clause.
                                                                boolean isSuccess = false;
                                                                if (eWebRequest == DataStruct.EWebRequest.SetDeviceMileage || doProcess == doProcess_SetDeviceMileage) {
                                                                    // Without vehicle config there is no device to
                                                                    // address, so the update reports failure.
                                                                    if(JWorker.lsVehicleCfg!=null){
                                                                        // Device id "0" is sent when no vehicle in the
                                                                        // config has the id mVehicleID.
                                                                        String DevID = "0";
                                                                        Boolean temp = false;
                                                                        for(DataStruct.VehicleCfg vehicle : JWorker.lsVehicleCfg){
                                                                            if(vehicle.VID == mVehicleID){
                                                                                DevID = vehicle.DevID;
                                                                                break;
                                                                            }
                                                                        }
                                                                        // Maintain mode passes 2 as the third argument and
                                                                        // other users pass 0; the fourth argument is always
                                                                        // 1. The current time is formatted with
                                                                        // CUtil.DateTimeFormatter, and each space is
                                                                        // replaced by 'T', so the date and time parts are
                                                                        // joined by T.
                                                                        if(AppCfg.isMaintain){
                                                                            temp = JWorker.WebService.SetPosDataMileage(DevID, nMileage, 2, 1, CUtil.DateTimeFormatter.format(new Date()).replace(' ', 'T'));
                                                                        } else {
                                                                            temp = JWorker.WebService.SetPosDataMileage(DevID, nMileage, 0, 1, CUtil.DateTimeFormatter.format(new Date()).replace(' ', 'T'));
                                                                        }
                                                                        return temp;
                                                                    } else {
                                                                        isSuccess = false;
                                                                    }

                                                                } else if (eWebRequest == DataStruct.EWebRequest.DeviceMileage || doProcess == doProcess_DeviceMileage) {
                                                                    // Requests mileages with argument 1 and caches the
                                                                    // result array in alsMileage for the periodic
                                                                    // rebind. A null response leaves isSuccess false and
                                                                    // keeps the old cache.
                                                                    JSONObject temp = JWorker.WebService.DeviceMileage(1);if (temp != null) { alsMileage = temp.getJSONArray("DeviceMileageResult");isSuccess = (alsMileage != null);} }
                                                                return isSuccess;
                                                            }/* Request Web Service Success*/
                                                            @Override
                                                            public void onProgressSucc(int doProcess) {
                                                                switch (doProcess) {
                                                                    case doProcess_SetDeviceMileage:
                                                                        btnSubmit.setEnabled(true);
                                                                        txtNewMileage.setText("");
                                                                        OnClickListener positive = new OnClickListener(){
                                                                            public void onClick(View v) {
                                                                                requestLoadProcess(doProcess_DeviceMileage, R.string.Loading);
                                                                            }
                                                                        };
                                                                        CUtil.createNeutralDialog(this, getString(R.string.msg_mileagesuccess), positive).show();

                                                                        break;
                                                                    case doProcess_DeviceMileage:
                                                                        BindResultList();
                                                                        // Set after the bind, so the timer's first rebind
                                                                        // follows real data.
                                                                        isReady = true;
                                                                        break; } UpdateUI();
                                                            }@Override
                                                            public void onProgressFail(int doProcess) {
                                                                switch (doProcess) {
                                                                    case doProcess_SetDeviceMileage:
                                                                        btnSubmit.setEnabled(true);
                                                                        CUtil.createNeutralDialog(this, getString(R.string.msg_mileagefail), getString(R.string.msg_mileagefail_detail), null).show();
                                                                        break;
                                                                    case doProcess_DeviceMileage:
                                                                        Toast.makeText(getApplicationContext(), R.string.ErrNoData, Toast.LENGTH_SHORT).show();
                                                                        break;
                                                                    default: CUtil.loge("unknow doProcess exp: " + doProcess);break; } UpdateUI();
                                                            }@Override
                                                            public void onProgressExcp(int doProcess) {
                                                                switch (doProcess) {
                                                                    case doProcess_SetDeviceMileage:
                                                                        btnSubmit.setEnabled(true);
                                                                        CUtil.createNeutralDialog(this, getString(R.string.msg_mileagenetworkfail), null).show();
                                                                        break;
                                                                    case doProcess_DeviceMileage:
                                                                        Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                                                                        break;
                                                                    default: CUtil.loge("unknow doProcess exp: " + doProcess);break; } UpdateUI();
                                                            }@Override
                                                            protected void onLoginProcessSucc(int doProcess) {
                                                                if (!JWorker.mUserCfg.ActMileageAdj) {
                                                                }
                                                            }@Override
                                                            public void OnConfigurationUpdated(int actionFlag) {
                                                            }@Override
                                                            public void OnRefreshButtonClicked() { CUtil.logd("Refresh"); requestLoadProcess(doProcess_DeviceMileage, R.string.Loading);}
                                                            /**
                                                             * A section change regroups the parsed rows without
                                                             * parsing again or making a new request.
                                                             */
                                                            @Override
                                                            protected void onSectionUpdate() {
                                                                BindFromGroup();
                                                            }@Override
                                                            protected void setHeader() { setHeader(R.id.txtPageHeader); }

                                                            private void setListHeader(){

                                                            }

                                                            public void UpdateUI() {
                                                            }

    /** Change background color of the clicked **/
                                                            private void changeClickBackground(View clickView, int clickPos) {
        // Colours the given view directly, then tells the adapter the selected position and
        // notifies it, so the rows redraw with the selection. oAdapter must already exist; it does
        // once createAdapter has built a vehicle adapter.
        clickView.setBackgroundColor(cilckBackground);// Set Current Click Color
        lastClickView = clickView;
        oAdapter.setSelected(clickPos);
        oAdapter.notifyDataSetChanged();
                                                            }


    /* JobSheet===============================================================*/
    /** Job Sheet section ================================================================== **/
    public void initializeJobSheet() {
        // jobsheet main layout related
        final Button jobsheetbutton = (Button) findViewById(R.id.jobsheetbutton);
        // Shows the job list panel and fills it from the cached JWorker.jobHeaderArray. No web
        // call is made at this point.
        jobsheetbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout jobsheetlistlayout = (RelativeLayout) findViewById(R.id.jobsheetlistlayout);
                jobsheetlistlayout.setVisibility(View.VISIBLE);
                loadjobsheet();
            }
        });
        // job sheet button is only visible in maintain mode
        if(AppCfg.isMaintain){jobsheetbutton.setVisibility(View.VISIBLE);}
        else {jobsheetbutton.setVisibility(View.INVISIBLE);}


        // jobsheet detail
        Button jobsheetDetailCancelButton = (Button) findViewById(R.id.jobsheetDetailCancelButton);
        // Closes only the job detail panel; the job list panel is left as it is.
        jobsheetDetailCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout jobsheetDetaillayout = (RelativeLayout) findViewById(R.id.jobsheetDetaillayout);
                jobsheetDetaillayout.setVisibility(View.GONE);
            }
        });

        final Button jobsheetcancelbutton = (Button) findViewById(R.id.jobsheetcancelbutton);
        jobsheetcancelbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout jobsheetlistlayout = (RelativeLayout) findViewById(R.id.jobsheetlistlayout);
                jobsheetlistlayout.setVisibility(View.GONE);
            }
        });

        // button to show the jobsheet detail layout
        final Button jobsheetDummyButton = (Button) findViewById(R.id.jobsheetDummyButton);
        // Opens the job detail panel without choosing a job, so it shows whatever the last job tap
        // filled in.
        jobsheetDummyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout jobsheetDetaillayout = (RelativeLayout) findViewById(R.id.jobsheetDetaillayout);
                jobsheetDetaillayout.setVisibility(View.VISIBLE);
            }
        });

        Button jobDetailUpdateButton = (Button) findViewById(R.id.jobDetailUpdateButton);
        // The update runs on a new thread, and the progress dialog and view changes are posted
        // back with runOnUiThread. Nothing happens until a vehicle row of a job has been chosen,
        // because clickJobDetail stays null until then.
        jobDetailUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Thread jobUpdateThread = new Thread(new Runnable(){
                    public void run(){
                if(clickJobDetail != null){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            createProgressDialog(R.string.Loading);
                        }
                    });
                    RelativeLayout jobVehicleDetailLayout = (RelativeLayout) findViewById(R.id.jobVehicleDetailLayout);
                    TextView jobLicLabel = (TextView) findViewById(R.id.jobLicLabel);
                    TextView jobDeviceIDLabel = (TextView) findViewById(R.id.jobDeviceIDLabel);
                    TextView jobTypeLabel = (TextView) findViewById(R.id.jobTypeLabel);
                    TextView jobStatusLabel = (TextView) findViewById(R.id.jobStatusLabel);
                    TextView jobProblemField = (TextView) findViewById(R.id.jobProblemField);
                    TextView jobRemarkField = (TextView) findViewById(R.id.jobRemarkField);
                    EditText jobRemarkByWorkerEdit = (EditText) findViewById(R.id.jobRemarkByWorkerEdit);
                    CheckBox jobStatusCompleteButton = (CheckBox) findViewById(R.id.jobStatusCompleteButton);
                    // Status is "1" unless the complete box is ticked, in which case it is "2".
                    // The vehicle detail view shows these codes as incomplete and completed.
                    String jobStatus = "1";
                    if(jobStatusCompleteButton.isChecked()){jobStatus = "2";}
                    try {
                        // Sends the job id, device id and VeLicNo1 of the chosen row. Line breaks
                        // in the worker remark become ';', so "a\nb" is sent as "a;b", and the
                        // detail view turns them back into line breaks.
                        JWorker.WebService.SetJobDetail(JWorker.AndroidID,clickJobDetail.get("JobID").toString(),clickJobDetail.get("DevID").toString(),clickJobDetail.get("VeLicNo1").toString(),jobRemarkByWorkerEdit.getText().toString().replace("\n", ";"),jobStatus);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // A failed update keeps the panel open and says so.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (_oProgressDialog != null) {_oProgressDialog.dismiss();}
                                Toast.makeText(getApplicationContext(), R.string.ErrInternetFail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // After the update the vehicle list is reloaded and the detail
                                // panel is closed.
                                jobVehicleDetail(clickJobDetail.get("JobID").toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            RelativeLayout jobVehicleDetailLayout = (RelativeLayout) findViewById(R.id.jobVehicleDetailLayout);
                            jobVehicleDetailLayout.setVisibility(View.INVISIBLE);
                            if (_oProgressDialog != null) {_oProgressDialog.dismiss();}
                        }
                    });

                }
            }});jobUpdateThread.start();
            }
        });

        // jobVehicleDetail
        Button jobDetailCloseButton = (Button) findViewById(R.id.jobDetailCloseButton);
        jobDetailCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout jobVehicleDetailLayout = (RelativeLayout) findViewById(R.id.jobVehicleDetailLayout);
                jobVehicleDetailLayout.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Builds the job list from the cached header array and keeps only jobs whose CoID equals the
     * cached company id. A job missing any copied key throws JSONException, which is caught per
     * job, so that job is skipped and the rest still load. When the array is null or empty nothing
     * is bound, and the list keeps its previous adapter.
     */
    public void loadjobsheet(){
        if(JWorker.jobHeaderArray != null && JWorker.jobHeaderArray.length() > 0){
            int size = JWorker.jobHeaderArray.length();
            List<HashMap<String,Object>> jobList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < size;i++){
                JSONObject temp;
                try{
                    temp = JWorker.jobHeaderArray.getJSONObject(i);
                    if(temp != null){
                        // The comparison uses the string form of CoID.
                        if(temp.getString("CoID").equals(JWorker.Configuration.CachedCompID)){
                            HashMap<String,Object> jobListElement = new HashMap<>();
                            jobListElement.put("JobID", temp.get("JobID"));
                            jobListElement.put("CoID", temp.get("CoID"));
                            jobListElement.put("JobLoc", temp.get("JobLoc"));
                            jobListElement.put("ContactPerson", temp.get("ContactPerson"));
                            jobListElement.put("ContactNumber", temp.get("ContactNumber"));
                            jobListElement.put("ContactPerson2", temp.get("ContactPerson2"));
                            jobListElement.put("ContactNumber2", temp.get("ContactNumber2"));
                            jobListElement.put("ContactPerson3", temp.get("ContactPerson3"));
                            jobListElement.put("ContactNumber3", temp.get("ContactNumber3"));
                            // The shown date is the first ten characters of JobStartDate, a space,
                            // then JobStartTime. The stored date must be at least ten characters
                            // long for substring to succeed.
                            jobListElement.put("JobStartDate", temp.get("JobStartDate").toString().substring(0,10)+" "+temp.get("JobStartTime").toString());
                            jobListElement.put("JobStartTime", temp.get("JobStartTime"));
                            jobListElement.put("PlanJobEndDate", temp.get("PlanJobEndDate"));
                            jobListElement.put("Status", temp.get("Status"));
                            jobListElement.put("IsChargeable", temp.get("IsChargeable"));
                            jobListElement.put("UpdateDT", temp.get("UpdateDT"));
                            jobListElement.put("LAT", temp.get("LAT"));
                            jobListElement.put("LON", temp.get("LON"));
                            jobList.add(jobListElement);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each row shows only the company id and the combined start date and time.
            String[] colString = new String[] { "CoID","JobStartDate"};
            SimpleAdapter s = new SimpleAdapter(this, jobList, R.layout.listitem_joblist, colString, new int[] { R.id.jobListItemCompanyLabel,R.id.jobListItemDateLabel });
            ListView jobsheetlistview = (ListView) findViewById(R.id.jobsheetlistview);
            jobsheetlistview.setAdapter(s);
            // Fills the job detail buttons from the tapped job and loads its vehicles. The
            // listeners are set again on every tap, so each one captures the position just tapped.
            jobsheetlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Button joblocbutton = (Button) findViewById(R.id.joblocbutton);
                    joblocbutton.setText(jobList.get(position).get("JobLoc").toString());
                    // Opens a map dialog activity and passes the job's LAT and LON as strings
                    // under dLat and dLng. Any error is only logged.
                    joblocbutton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent iDialog = new Intent(MileageAdjustActivity.this, DialogMapNonAlertActivity.class);
                                Bundle b = new Bundle();
                                b.putString("dLat",jobList.get(position).get("LAT").toString());
                                b.putString("dLng",jobList.get(position).get("LON").toString());
                                iDialog.putExtras(b);
                                startActivity(iDialog);
                            } catch (Exception e) {
                                Log.d("toMapDialog", ":" + e.toString());
                            }
                        }
                    });
                    // Builds up to three contact lines, each either "person:number" or just
                    // "person". A line is skipped when its person is empty, and a number without a
                    // person is dropped.
                    String showContact = "";
                    String showContact1 = "";
                    if (!jobList.get(position).get("ContactPerson").toString().isEmpty()) {
                        showContact1 = jobList.get(position).get("ContactPerson").toString();
                        if (!jobList.get(position).get("ContactNumber").toString().isEmpty()) {
                            showContact1 += ":"+jobList.get(position).get("ContactNumber").toString();
                        }
                    }

                    String showContact2 = "";
                    if (!jobList.get(position).get("ContactPerson2").toString().isEmpty()) {
                        showContact2 = jobList.get(position).get("ContactPerson2").toString();
                        if (!jobList.get(position).get("ContactNumber2").toString().isEmpty()) {
                            showContact2 += ":"+jobList.get(position).get("ContactNumber2").toString();
                        }
                    }

                    String showContact3 = "";
                    if (!jobList.get(position).get("ContactPerson3").toString().isEmpty()) {
                        showContact3 = jobList.get(position).get("ContactPerson3").toString();
                        if (!jobList.get(position).get("ContactNumber3").toString().isEmpty()) {
                            showContact3 += ":"+jobList.get(position).get("ContactNumber3").toString();
                        }
                    }

                    // Adds each non-empty line, with a line break only when text already precedes
                    // it, so empty contacts leave no blank lines. Example: person1 "P" with no
                    // number, person2 empty, person3 "Q" with number "9" gives "P\nQ:9".
                    if(!showContact1.isEmpty()){showContact += showContact1;}
                    if(!showContact.isEmpty()){
                        if(!showContact2.isEmpty()){showContact += "\n"+showContact2;}
                    } else {if(!showContact2.isEmpty()){showContact +=""+showContact2;}}


                    if(!showContact.isEmpty()){
                        if(!showContact3.isEmpty()){showContact += "\n"+showContact3;}
                    } else {if(!showContact3.isEmpty()){showContact +=""+showContact3;}}

                    // The heading is added only when some contact exists, so an empty string still
                    // means there is nothing to show.
                    if(!showContact.isEmpty()){showContact=getString(R.string.jobcontactperson) + "\n" +showContact;}
                    Button jobconperbutton = (Button) findViewById(R.id.jobconperbutton);
                    // The button text is the first contact person only. The full list opens in a
                    // dialog on tap, and nothing opens when there are no contacts.
                    jobconperbutton.setText(jobList.get(position).get("ContactPerson").toString());
                    final String finalShowContact = showContact;
                    jobconperbutton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(!finalShowContact.isEmpty()){
                                createOneButtonDialog(MileageAdjustActivity.this,finalShowContact,null).show();
                            }
                        }
                    });

                    // Shows the first contact number as text, and on tap opens the same combined
                    // contact dialog.
                    Button jobconnumbutton = (Button) findViewById(R.id.jobconnumbutton);
                    jobconnumbutton.setText(jobList.get(position).get("ContactNumber").toString());
                    final String finalShowContact1 = showContact;
                    jobconnumbutton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if(!finalShowContact.isEmpty()){
                                createOneButtonDialog(MileageAdjustActivity.this,finalShowContact1,null).show();
                            }
                        }
                    });

                    Button jobdatebutton = (Button) findViewById(R.id.jobdatebutton);
                    jobdatebutton.setText(jobList.get(position).get("JobStartDate").toString());
                    jobdatebutton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {


                            }
                    });

                    Button jobcompanybutton = (Button) findViewById(R.id.jobcompanybutton);
                    jobcompanybutton.setText(jobList.get(position).get("CoID").toString());
                    jobcompanybutton.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {


                        }
                    });

                    // The detail panel is shown before the vehicle list arrives; jobVehicleDetail
                    // fills that list from a background thread.
                    RelativeLayout jobsheetDetaillayout = (RelativeLayout) findViewById(R.id.jobsheetDetaillayout);
                    jobsheetDetaillayout.setVisibility(View.VISIBLE);

                    jobVehicleDetail(jobList.get(position).get("JobID").toString());
                }
            });

        }
    }

    /**
     * Fetches the vehicles of a job on a new thread, stores them in the shared
     * JWorker.jobHeaderDetailArray, then builds the list adapter on the UI thread. A failed fetch
     * is only logged and leaves the old list on screen.
     */
    public void jobVehicleDetail(String JobID){
        Thread jobDetailThread = new Thread(new Runnable(){
            public void run(){
                try {
                    JWorker.jobHeaderDetailArray = JWorker.WebService.GetJobDetail(JWorker.AndroidID,JobID).getJSONArray("GtJobDetailResult");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ListView jobvehiclelist = (ListView)findViewById(R.id.jobvehiclelist);
                            JobVehicleListAdpater s = new JobVehicleListAdpater(MileageAdjustActivity.this,JWorker.jobHeaderDetailArray);
                            // Each row's button fills the vehicle detail panel and stores the row
                            // in clickJobDetail for the update button. The row is read from the
                            // shared array when the button is clicked.
                            s.setCustomButtonListner(new JobVehicleListAdpater.customButtonListener() {
                                @Override
                                public void onButtonClickListner(int position) {
                                    try {
                                        JSONObject temp = JWorker.jobHeaderDetailArray.getJSONObject(position);
                                        clickJobDetail = temp;
                                        RelativeLayout jobVehicleDetailLayout = (RelativeLayout) findViewById(R.id.jobVehicleDetailLayout);
                                        TextView jobLicLabel = (TextView) findViewById(R.id.jobLicLabel);
                                        TextView jobDeviceIDLabel = (TextView) findViewById(R.id.jobDeviceIDLabel);
                                        TextView jobTypeLabel = (TextView) findViewById(R.id.jobTypeLabel);
                                        TextView jobStatusLabel = (TextView) findViewById(R.id.jobStatusLabel);
                                        TextView jobProblemField = (TextView) findViewById(R.id.jobProblemField);
                                        TextView jobRemarkField = (TextView) findViewById(R.id.jobRemarkField);
                                        EditText jobRemarkByWorkerEdit = (EditText) findViewById(R.id.jobRemarkByWorkerEdit);
                                        CheckBox jobStatusCompleteButton = (CheckBox) findViewById(R.id.jobStatusCompleteButton);
                                        String jobType = "";
                                        // Job type codes "0" to "4" map to text; any other code
                                        // leaves the label empty.
                                        switch (temp.getString("JobType")){
                                            case "0":
                                                jobType = getString(R.string.otherWork);
                                                break;
                                            case "1":
                                                jobType = getString(R.string.installDeivce);
                                                break;
                                            case "2":
                                                jobType = getString(R.string.removeDevice);
                                                break;
                                            case "3":
                                                jobType = getString(R.string.changeDevice);
                                                break;
                                            case "4":
                                                jobType = getString(R.string.maintainDevice);
                                                break;
                                        }
                                        String JobStatus = "";
                                        // Status "0" shows as cancelled, "1" as incomplete and "2"
                                        // as completed; any other code gives an empty label.
                                        switch (temp.getString("Status")){
                                            case "0":
                                                JobStatus = getString(R.string.jobCancel);
                                                break;
                                            case "1":
                                                JobStatus = getString(R.string.jobIncomplete);
                                                break;
                                            case "2":
                                                JobStatus = getString(R.string.jobCompleted);
                                                break;
                                        }
                                        jobLicLabel.setText(temp.getString("VeLicNo1"));
                                        jobDeviceIDLabel.setText(temp.getString("DevID"));
                                        jobTypeLabel.setText(jobType);
                                        jobStatusLabel.setText(JobStatus);
                                        jobProblemField.setText(temp.getString("JobContent"));
                                        jobRemarkField.setText(temp.getString("JobRemark"));
                                        // Reverses the ';' encoding used when saving, so each
                                        // saved segment appears on its own line.
                                        jobRemarkByWorkerEdit.setText(temp.getString("WorkRemark").replace(";","\n"));
                                        jobVehicleDetailLayout.setVisibility(View.VISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            jobvehiclelist.setAdapter(s);
                        }
                    });

                } catch (Exception e1) {
                    CUtil.logdS("jobHeader", e1.toString());
                }
            }
        });
        jobDetailThread.start();

    }
    /** Job Sheet section ================================================================== **/
    /* JobSheet===============================================================*/




                                                            @Override
                                                            protected void setSubHeader() {}@Override
                                                            public void ClickSearch(RadioButton rbtnSearchVehicle, EditText txtVehicleSearchLicense,Dialog dialog) {
                                                                // Chooses the search type from the radio button,
                                                                // stores the license text in
                                                                // JWorker.szSearchLicenseNo, and applies the search
                                                                // only when ListParser.checkSearch finds a match in
                                                                // the cached sections. Without a match it shows the
                                                                // no-result popup and leaves the dialog open. The
                                                                // stored text stays, but listSearch is not changed.
                                                                DataStruct.EListSearch etempSearch; if (rbtnSearchVehicle.isChecked()) { etempSearch = DataStruct.EListSearch.LicNo;} else { etempSearch = DataStruct.EListSearch.CardErr; }
                                                                Context context = this.getApplicationContext();
                                                                // Empty license input shows the no-result popup and
                                                                // a toast, and returns before any text is stored.
                                                                if(rbtnSearchVehicle.isChecked()){ if (txtVehicleSearchLicense.getText() == null || txtVehicleSearchLicense.getText().length() == 0) { Dialog popup = NoResult(); popup.show();
                                                                    Toast.makeText(context, getString(R.string.ErrNoInput), Toast.LENGTH_SHORT).show(); return;
                                                                }
                                                                    JWorker.szSearchLicenseNo = txtVehicleSearchLicense.getText().toString(); }
                                                                // On a match the keyboard is hidden, the search
                                                                // becomes active, the header is refreshed and the
                                                                // list rebinds from the stored sections.
                                                                if (ListParser.checkSearch(context, oSectionList, JWorker.listGroup, JWorker.listFilter , etempSearch,JWorker.szSearchLicenseNo)) { CUtil.hideSoftKeyBoard(context, txtVehicleSearchLicense);
                                                                    JWorker.listSearch = etempSearch; setHeader();
                                                                    dialog.dismiss();BindFromFilter(); }
                                                                else { Dialog popup = NoResult(); popup.show();Toast.makeText(context, getString(R.string.NoMatchedResult), Toast.LENGTH_SHORT).show(); }
                                                            }public Dialog NoResult(){final Dialog popup = new Dialog(this, R.style.PauseDialog);
                                                            // Returns the popup without showing it, so callers
                                                            // must call show; its OK button only closes it.
                                                            popup.setContentView(R.layout.dialog_popupmessage);popup.setTitle(getString(R.string.NoMatchedResult));
                                                            Button OK = (Button) popup.findViewById(R.id.popupmessage_button);
                                                            OK.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {popup.dismiss(); }
                                                            });return popup;}


     /**
      * Handles both image sources, and only on RESULT_OK, so a cancelled camera or picker changes
      * nothing. The image is decoded at 1/8 of each side as a preview, so a 4000x3000 photo
      * becomes 500x375. The full image is read again from the stored URI at upload time.
      */
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
//we will handle the returned data in this method. This method will gets called when startActivityForResult finishes it excdution.

//check if we are in our request.
        if (resultCode == RESULT_OK) {
            Uri currImageURI = null;
            CUtil.logdS("getURI", ":"+resultCode+":"+requestCode);
            // A camera result uses the URI prepared before launch, not the returned intent.
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                currImageURI = uriMyImage;
            } else if (requestCode == REQUEST_IMAGE_GALLERY) {
                CUtil.logdS("getURI", ":gallery");
                // The picker returns the chosen image's URI in the result intent.
                currImageURI = data.getData();
            }
            if ((requestCode == REQUEST_IMAGE_CAPTURE)||(requestCode == REQUEST_IMAGE_GALLERY)) {
                //now decode the image:
                CUtil.logdS("getURI", "uri:  " + currImageURI);


                try {
                    InputStream inputStream = getContentResolver().openInputStream(currImageURI);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inSampleSize = 8;
                    Bitmap imageBitmap = BitmapFactory.decodeStream(bufferedInputStream,null,options);

                    // The preview appears in the slot's thumbnail and in the overlay. The URI is
                    // recorded as pending, the change button turns yellow, and AppCfg.isAllUpload
                    // stays false until an upload succeeds.
                    if(WhichPhoto>0){
                        PhotoList.get(WhichPhoto-1).setImageBitmap(imageBitmap);
                        largePic.setImageBitmap(imageBitmap);
                        imageUri.put(("Photo"+WhichPhoto),currImageURI);
                        ChangePhotoList.get(WhichPhoto-1).setBackgroundColor(Color.rgb(255,255,20));
                        AppCfg.isAllUpload = false;
                    }

                    // Submit becomes visible after any image that decodes without an exception,
                    // even when WhichPhoto is 0.
                    SubmitUpload.setVisibility(View.VISIBLE);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    CUtil.logdS("getURI", "Image1:"+e.toString());
                } catch (Exception e) {
                    CUtil.logdS("getURI", "image2:"+e.toString());
                }
            }
        }
    }

    /**
     * Reads the image at half size, scales it so the longer side is 1024 pixels, compresses it as
     * JPEG at quality 100, Base64-encodes it and uploads it under the name Clicked_VID_No. Returns
     * 0 on success and 1 when the file is missing, reading fails or the upload throws. Other
     * exceptions, such as one caused by a failed decode, leave the method for the caller to
     * handle.
     */
    private int ConvertPic(Uri currImageURI,String No){
        int result = 0;
        try {
            File f = new File(String.valueOf(currImageURI));
            InputStream inputStream = getContentResolver().openInputStream(currImageURI);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inSampleSize = 2;
            temp = BitmapFactory.decodeStream(bufferedInputStream,null,options);
            // Scale example: a 4000x3000 source decodes at 2000x1500, the scale is 1024/2000 =
            // 0.512, and the result is 1024x768. A decoded 800x600 image gets scale 1.28 and is
            // enlarged to 1024x768.
            double photoSize = 1024.0;
            double scale = 1;
            if(temp.getWidth()>temp.getHeight()){
                scale = photoSize/temp.getWidth();
            } else {
                scale = photoSize/temp.getHeight();
            }
            scaledBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight());
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,(int)(temp.getWidth()*scale),(int)(temp.getHeight()*scale),true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail. Base64.DEFAULT wraps the encoded text into lines.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            try {
                // The file name is the vehicle id, an underscore and the 0-based slot; vehicle 57
                // with slot UploadPhoto4 gives "57_3".
                JWorker.WebService.UploadFile(encodedImage,Clicked_VID+"_"+No);
            } catch (Exception e){
                CUtil.logdS("upload", "upload fail:" + e.toString());
                result = 1;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = 1;
            CUtil.logdS("upload", "2:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            CUtil.logdS("upload", "EXIF fail:" + e.toString());
            result = 1;
        }
        // Both bitmaps are recycled after each photo, so the batch does not hold every converted
        // image in memory at once.
        temp.recycle();
        temp = null;
        scaledBitmap.recycle();
        scaledBitmap = null;
        return  result;

    }
    /**
     * Reads a whole file into an array sized from its length. A short first read is completed in a
     * loop that reads the rest into tmpBuff and copies it to the right offset; for size 10 and a
     * first read of 6, the next read is copied from offset 6. The stream is closed in finally, and
     * IO errors are rethrown.
     */
    byte[] fullyReadFileToBytes(File f) throws IOException {
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        // tmpBuff has the full file size, so it can hold any remainder.
        byte tmpBuff[] = new byte[size];
        FileInputStream fis= new FileInputStream(f);
        try {

            int read =fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        }  catch (IOException e){
            throw e;
        } finally {
            fis.close();
        }

        return bytes;
    }

    /**
     * Returns a thread that uploads one Base64 image under FileName. The thread is not started
     * here, so the caller must call start. Failures are only logged.
     */
    private Thread uploadImage(final String Image , final String FileName){
        final Thread uploadThread = new Thread(){
            public void run(){
                try {
                    JWorker.WebService.UploadFile(Image,FileName);
                }catch (Exception e){CUtil.logdS("upload", "upload fail");}
            }
        };
        return uploadThread;
    }

    /**
     * Turns the EXIF orientation of the given file into a Matrix for use with Bitmap.createBitmap.
     * The argument is used as a file path by ExifInterface.
     */
    public Matrix PhotoOrientation(String uri)throws IOException {
        ExifInterface exifInterface = new ExifInterface(uri);
        Matrix matrix = new Matrix();
        if (exifInterface == null) {
            CUtil.logdS("a", "EXIF null");
        } else {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            CUtil.logdS("EXIF","EXIF : "+orientation);
            // Rotations of 90, 180 and 270 map to those turns, with 270 done as -90. The two flips
            // mirror one axis. Transpose and transverse rotate by 90 or -90 and then flip
            // vertically. Normal, undefined and any other value leave the identity matrix.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.postRotate(90);
                    matrix.postScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(-90);
                    matrix.postScale(1, -1);
                    break;
            }
        }
        return matrix;
    }

    /**
     * Uploads every pending slot in the background and reports one overall result. Successful
     * slots are cleared in imageUri and failed ones stay pending, so a second submit retries only
     * the failures. With slots 1 to 3 pending and slot 2 failing, the result is "1" and only
     * Photo2 remains pending.
     */
    class UploadPicture extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() { createProgressDialog(R.string.Loading);}
        @Override
        protected String doInBackground(String... L_NO) {
            String result = "0";
            int tempResult = 0;
            ArrayList<Integer> resultList = new ArrayList<>();
            try{
                // Visits as many slots as DLPhotoList holds. Slot i uses the key "Photo"+(i+1) and
                // the upload name suffix i.
                int arraySize = DLPhotoList.size();
                for(int i = 0;i<arraySize;i++){
                    tempResult = 0;
                    if(imageUri.get(("Photo"+(i+1)))!=null){
                        CUtil.logdS("upload", i+":"+imageUri.get(("Photo"+(i+1))).toString());
                        tempResult = ConvertPic(imageUri.get(("Photo"+(i+1))), ""+i);
                    }
                    // A slot without a photo counts as 0, so it never fails the batch.
                    resultList.add(tempResult);
                    if(tempResult == 0){
                        imageUri.put(("Photo"+(i+1)),null);
                    }
                }
            } catch (Exception e){
                result = "1";
                CUtil.logdS("upload", "1:"+e.toString());
            }
            // Any non-zero slot result, or an exception in the loop, makes the whole batch "1".
            for (Integer resultErr : resultList){
                if(resultErr > 0){
                    result = "1";
                }
            }
            return result;
        } @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // On failure the yellow marks stay and isAllUpload stays false. On success the marks
            // turn transparent and isAllUpload becomes true.
            if(result.equalsIgnoreCase("1")){
                Toast toast = Toast.makeText(MileageAdjustActivity.this, "Upload failed", Toast.LENGTH_LONG);
                toast.show();
            } else {
                CUtil.createNeutralDialog(MileageAdjustActivity.this,getString(R.string.uploadsuccess), new OnClickListener() {
                    @Override
                    public void onClick(View v) {}  }).show();
                for(ImageView ChangePhoto : ChangePhotoList){
                    ChangePhoto.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
                AppCfg.isAllUpload = true;
            }
        }
    }

    /**
     * Fetches one image for a vehicle id and a 0-based slot, with third argument "1", and shows it
     * in the overlay. The result keeps "0" when the call throws, and "0" skips the display.
     */
    class GetVehicleImage extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() { createProgressDialog(R.string.Loading);}
        @Override
        protected String doInBackground(String... L_NO) {
            String result = "0";
            try {
                JSONObject RTPos = JWorker.WebService.GetVehicleThumbnailImage(L_NO[0],L_NO[1],"1");
                result = RTPos.getString("GetVehicleThumbnailImageResult");
            }   catch (Exception e){CUtil.logdS("Alert_error1", "GetVehicleThumbnail"+e.toString());}
            return result;
        }@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }@Override
        protected void onPostExecute(String result) {
            if(!result.equalsIgnoreCase("0")){
                try{
                    byte[] bitmapdata1 = Base64.decode(result, Base64.DEFAULT);
                    Matrix matrix = new Matrix();
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(bitmapdata1, 0, bitmapdata1.length);
                    // An image taller than it is wide is shown as it is. Any other image is turned
                    // 90 degrees, so a 640x480 image is shown as 480x640.
                    if (bitmap1.getHeight() > bitmap1.getWidth()) {
                        matrix.postRotate(0);
                    } else{
                        matrix.postRotate(90);
                    }
                    Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
                    largePic.setImageBitmap(bitmap2);
                } catch (Exception e) { }
            }
            // The progress dialog closes whether or not decoding worked. A decode failure leaves
            // the blank image set by the thumbnail click.
            dismissProgressDialog();
        }
    }

    /**
     * Downloads the thumbnails, with third argument "4", for all slots of one vehicle id one after
     * another, and stores each Base64 string in DLPhotoList. A slot whose call fails keeps its
     * previous entry.
     */
    class GetVehicleThumbnailImage extends AsyncTask<String,Integer,String>{
        @Override
        protected void onPreExecute() { createProgressDialog(R.string.Loading);}
        @Override
        protected String doInBackground(String... L_NO) {
            String result = "0";
            int arraySize = DLPhotoList.size();
            for(int i = 0;i<arraySize;i++) {
                try {
                    JSONObject RTPos = JWorker.WebService.GetVehicleThumbnailImage(L_NO[0],""+i,"4");
                    DLPhotoList.set(i, RTPos.getString("GetVehicleThumbnailImageResult"));
                } catch (Exception e) {CUtil.logdS("Alert_error1", "GetVehicleThumbnail" + e.toString());}
            }
            return result;
        }@Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }@Override
        protected void onPostExecute(String result) {
                int arraySize = DLPhotoList.size();
                for(int i =0;i<arraySize;i++){
                    // Entries "0" and "AA==" both count as no image and get the placeholder. A
                    // shown entry is reset to "0", so a later download for another vehicle starts
                    // clean.
                    if((!DLPhotoList.get(i).equalsIgnoreCase("0"))&&(!DLPhotoList.get(i).equalsIgnoreCase("AA=="))){
                        try{
                            byte[] bitmapdata1 = Base64.decode(DLPhotoList.get(i), Base64.DEFAULT);
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(bitmapdata1, 0, bitmapdata1.length);
                            PhotoList.get(i).setImageBitmap(bitmap1);
                            DLPhotoList.set(i, "0");
                        } catch (Exception e) { PhotoList.get(i).setImageResource(R.drawable.empty1); }
                    } else {
                        PhotoList.get(i).setImageResource(R.drawable.empty1);
                    }
                } dismissProgressDialog();

                // In photo mode the first thumbnail is clicked automatically, which opens the
                // overlay for slot 1 with the retake and gallery buttons.
                if(isTakePhotoMode){
                    photoModeBackground.setVisibility(View.VISIBLE);
                    PhotoList.get(0).performClick();
                }
        }
    }

    /**
     * Starts the camera only when some app handles the capture intent and the output file was
     * created; otherwise nothing happens and no message appears. From Android N a FileProvider
     * content URI with authority AppCfg.AppID is used, because a file URI passed to another app is
     * refused there. Older versions pass the file URI directly.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uriMyImage = FileProvider.getUriForFile(this,
                            AppCfg.AppID,
                            photoFile);
                } else {
                    uriMyImage =Uri.fromFile(photoFile);
                }
                // The camera writes the photo into this URI, which is why uriMyImage is kept for
                // onActivityResult.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriMyImage);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * From Android M the file is a temp file in the app's external pictures folder. Its name is
     * JPEG_, a timestamp to the second, an underscore and a random part, ending in .jpg. Earlier
     * versions use a Temp subfolder, created if missing, with the timestamp and .jpg as the name.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File image;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            mCurrentPhotoPath = image.getAbsolutePath();
        } else {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Temp");

            if (!file.exists()) {
                file.mkdir();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            image = new File(file, timeStamp + ".jpg");

            mCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Switches the selected vehicle unless photo mode has pending photos. A switch fills the
     * license, old mileage and nVehicleID, clears the new mileage, resets the thumbnails, and in
     * maintain mode downloads the vehicle's thumbnails. A blocked switch only shows a dialog
     * asking for an upload first.
     */
    private void setClickedItemPhoto(View v, int position) {
        int arraySize = DLPhotoList.size();
        Boolean isUploaded = true;
        for(int i = 0;i < arraySize;i++){
            if(imageUri.get(("Photo"+(i+1)))!=null){
                isUploaded = false;
            }
        }
        // Outside photo mode, pending photos never block the switch; the new imageUri map below
        // discards them.
        if(!isTakePhotoMode){
            isUploaded = true;
            photoModeBackground.setVisibility(View.GONE);
        }
        if(isUploaded){
            TextView txtLicenseNo = (TextView) findViewById(R.id.txtLicenseNo);
            TextView txtOldMileage = (TextView) findViewById(R.id.txtOldMileage);
            txtLicenseNo.setText(lsDisplay.get(position).get("szLicenseNo").toString());
            txtOldMileage.setText(lsDisplay.get(position).get("szDisplayMileage").toString());
            // The id is cast from the map value, so each row must store nVehicleID as an Integer.
            nVehicleID = (Integer) lsDisplay.get(position).get("nVehicleID");
            txtNewMileage.setText("");
            nSelectedVehiclePos = position;
            changeClickBackground(v, position);
        }
        // Runs under the same condition as the block above. Together the two blocks set the
        // mileage selection and the photo selection.
        if(isUploaded){
            for(ImageView photoView : PhotoList){
                photoView.setImageResource(R.drawable.empty1);
            }
            imageUri = new HashMap<String, Uri>();
            Clicked_VID = "" + nVehicleID;
            LicForUpload.setText(lsDisplay.get(position).get("szLicenseNo").toString());
            nSelectedVehiclePos = position;
            changeClickBackground(v, position);

            if(AppCfg.isMaintain){
                // Thumbnails load only in maintain mode, the only mode in which the photo panel is
                // visible.
                createProgressDialog(R.string.Loading);
                new GetVehicleThumbnailImage().execute(Clicked_VID);
            }

        } else {
            CUtil.createNeutralDialog(this,getString(R.string.uploadphotofirst), new OnClickListener() {
                @Override
                public void onClick(View v) {} }).show();
        }
    }


    /**
     * Builds a license prompt that cannot be cancelled, whose positive button depends on function.
     * Function 0 enters photo mode for the matching vehicle. Function 1 finds the vehicle and
     * opens a function-2 mileage prompt. Function 2 parses and submits the mileage. Any other
     * value only closes the prompt. The caller must call show.
     */
    public Dialog createSelectLicDialog(final Context ActivityThisContext, String Title ,final int function){
        final Dialog dialog = new Dialog(new ContextThemeWrapper(ActivityThisContext,android.R.style.Theme_Dialog));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_car_photo);
        dialog.setCancelable(false);
        final TextView title = (TextView) dialog.findViewById(R.id.lblSelectMessage);
        title.setText(Title);
        if(function == 0){
            dialog.findViewById(R.id.btnSelectPositive).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search is cleared and the list rebound first, so lsDisplay holds every
                    // filtered vehicle and not only an earlier search result.
                    JWorker.listSearch = DataStruct.EListSearch.Empty;
                    JWorker.szSearchLicenseNo = "";
                    BindFromFilter(oSectionList);
                    EditText SelectEdit = (EditText) dialog.findViewById(R.id.SelectEdit);
                    int size = lsDisplay.size();
                    int searchResult = -1;

                    for (int i = 0; i < size; i++) {
                        // Letter case is ignored by upper-casing both sides, so "ab1234" matches
                        // "AB1234". Only the first match is used.
                        if (lsDisplay.get(i).get("szLicenseNo").toString().toUpperCase().equals(SelectEdit.getText().toString().toUpperCase())) {
                            searchResult = 0;
                            lvEqVehicle.setSelection(i);
                            // Photo mode is set before setClickedItemPhoto, so from here on a
                            // vehicle switch through this prompt is blocked while photos are
                            // pending. The root view is passed, so the row highlight comes from
                            // the adapter's selected position.
                            isTakePhotoMode = true;
                            photoModeBackground.setVisibility(View.VISIBLE);
                            SubmitUpload.setVisibility(View.VISIBLE);
                            setClickedItemPhoto(lvEqVehicle.getRootView(), i);
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.dismiss();
                            break;
                        }
                    }
                    // Without a match this prompt stays open and a message is shown over it.
                    if (searchResult == -1) {
                        CUtil.createNeutralDialog(MileageAdjustActivity.this, getString(R.string.noCarForTakePhoto), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }
                });
            } else if(function == 1){
                dialog.findViewById(R.id.btnSelectPositive).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JWorker.listSearch = DataStruct.EListSearch.Empty;
                        JWorker.szSearchLicenseNo = "";
                        BindFromFilter(oSectionList);
                        EditText SelectEdit = (EditText) dialog.findViewById(R.id.SelectEdit);
                        int size = lsDisplay.size();
                        int searchResult = -1;

                        for (int i = 0; i < size; i++) {
                            if (lsDisplay.get(i).get("szLicenseNo").toString().toUpperCase().equals(SelectEdit.getText().toString().toUpperCase())) {
                                searchResult = 0;
                                // The follow-up prompt's title takes the license and display
                                // mileage from lsData at index i, while mVehicleID comes from
                                // lsDisplay at index i.
                                createSelectLicDialog(MileageAdjustActivity.this, lsData.get(i).get("szLicenseNo").toString().toUpperCase() + "\n" + lsData.get(i).get("szDisplayMileage").toString().toUpperCase(), 2).show();
                                mVehicleID = (Integer) lsDisplay.get(i).get("nVehicleID");
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.dismiss();
                                break;
                            }
                        }
                        if (searchResult == -1) {
                            CUtil.createNeutralDialog(MileageAdjustActivity.this, getString(R.string.noCarForTakePhoto), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                });
            } else if(function == 2){
               // Submits for the mVehicleID set by the function-1 prompt, not for nVehicleID. The
               // prompt closes even when the text fails to parse; the error is then only logged
               // and nothing is sent.
               dialog.findViewById(R.id.btnSelectPositive).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            EditText SelectEdit = (EditText) dialog.findViewById(R.id.SelectEdit);
                            nMileage = Integer.parseInt(SelectEdit.getText().toString());
                            CUtil.createYesNoDialog(MileageAdjustActivity.this, getString(R.string.msg_UpdateMileage) + "\n" + nMileage, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestLoadProcess(doProcess_SetDeviceMileage, R.string.Loading);
                                }  }).show();
                        } catch (Exception ex) {
                            CUtil.loge("Submit Click: " + ex.getMessage());
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // Any other function value only hides the keyboard and closes the prompt.
                dialog.findViewById(R.id.btnSelectPositive).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });
            }
            // Cancel always hides the keyboard and closes the prompt without changing the
            // selection or the search.
            dialog.findViewById(R.id.btnSelectNegative).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                      dialog.dismiss();
                }
            });
            return dialog;
    }





}
