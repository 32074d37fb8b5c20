/*
 * Shows one CV's overview screen: a header with name, title, location or job line and photo, a
 * drag-sortable list of the visible CV sections, a template spinner and a "show more" dialog of CV
 * actions. Every onResume sends stage overView to resume-function.do, and GetProfileCvDetailsTask
 * fills the fields (employStatus, resumeListSize, resumeName, imagePath) that later click handlers
 * read, so those handlers depend on a finished load. Changing the photo chains three activity
 * results: camera or gallery, then crop, then upload. Each server action runs in an AsyncTask
 * subclass that checks the JSON status before it touches the UI.
 */
package com.quanelio.connectcvappandroid.cv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.adapter.CvCategoryAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.WebViewActivity;
import com.quanelio.connectcvappandroid.careerassets.CvListActivity;
import com.quanelio.connectcvappandroid.profile.ProfileBasicInfoActivity;
import com.quanelio.connectcvappandroid.profile.ProfileElevatorPitchActivity;
import com.quanelio.connectcvappandroid.profile.ProfileEmploymentPreferencesActivity;
import com.quanelio.connectcvappandroid.profile.ProfileInternshipPreferencesActivity;
import com.quanelio.connectcvappandroid.profile.ProfileSkillsOverviewActivity;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.enums.EmployStatus;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.service.DownloadTask;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CvMainActivity extends BaseActivity{
	
	/**
	 * Rebuilt on every overview load by initCategoryList; the drop listener and HideSectionTask
	 * both act on whichever adapter is current.
	 */
	private CvCategoryAdapter adapter;
	private TextView userName;
	private TextView personTitle;
	private TextView areaAddressOrJobTitleInfo;
	private ImageView photoLogo;
	private DragSortListView cvCategoryList;
	
	private Spinner templateSpinner;
	private ArrayAdapter<String> templateAdapter;
	/**
	 * Name of the template the server marked as selected; the spinner listener compares against it
	 * so that reporting the template already in use, including the selection made by setSelection,
	 * sends no change request.
	 */
	private String templateSelectName = "";
	/**
	 * Compared with the Student status in clickWorkPreferences; it stays null until the first
	 * overview response arrives.
	 */
	private String employStatus;
	/**
	 * Used as the path segment of the preview and share URLs and as the base name of downloaded
	 * PDF and Word files.
	 */
	private String resumeName;
	/**
	 * Number of CVs the user has, as reported by the server; it starts at 0, so delete stays
	 * disabled until a load reports two or more.
	 */
	private int resumeListSize = 0;
	
	/**
	 * The three request codes tell onActivityResult which step of the photo flow has returned.
	 */
	private static final int ALBUM_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int CROP_REQUEST_CODE = 2;
    /**
     * Server photo path; blank means no photo, which hides the remove-photo option, and
     * RemovePhotoTask resets it to "".
     */
    private String imagePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_main);
		
		actionBar.setTitle(R.string.profile_and_cv);
		
		userName = (TextView)findViewById(R.id.userName);
		personTitle = (TextView)findViewById(R.id.personTitle);
		areaAddressOrJobTitleInfo = (TextView)findViewById(R.id.areaAddressOrJobTitleInfo);
		photoLogo = (ImageView)findViewById(R.id.photoLogo);
		cvCategoryList = (DragSortListView)findViewById(R.id.cvCategoryList);
		templateSpinner = (Spinner)findViewById(R.id.templateSpinner);
		
		// May be null when the activity is started without this extra; the overview response later
		// replaces it with the server's resumeId.
		sharedResumeId = getIntent().getStringExtra("resumeId");

		// Enables the sliding menu that cancel() opens.
		menu.setSlidingEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The check item is shown as an ellipsis titled "show more"; save() below is the override
		// that builds the show-more dialog.
		menu.findItem(R.id.item_check).setIcon(R.drawable.ellipsis_v_959ea2);
		menu.findItem(R.id.item_check).setTitle(R.string.show_more);
		
		return true;
	}
	
	@Override
	protected void cancel() {
		// Opens the sliding menu instead of leaving the screen.
		menu.showMenu();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The overview is fetched here rather than in onCreate, so returning from a section editor
		// or profile screen refreshes completion flags, the header and the section list.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personId",sharedPersonId);
		map.put("resumeId", sharedResumeId);
		map.put("stage", "overView");
		
		// Passes false as showDialog for this background reload.
		new GetProfileCvDetailsTask(false).execute(map);
	}
	
	/**
	 * Each call replaces the adapter and reattaches all three listeners, so list state always
	 * comes from the latest server response.
	 */
	private void initCategoryList(List<CvCategoryDto> data){
		
		adapter = new CvCategoryAdapter(this, data);
		cvCategoryList.setAdapter(adapter);
		cvCategoryList.setDragEnabled(true);
		
		cvCategoryList.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Dropping a row back onto its own position changes nothing, so only real moves
				// reach adapter.update.
				if (from != to){
					adapter.update(from, to);
				}
			}
		});
		cvCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	CvCategoryDto item = (CvCategoryDto)parent.getItemAtPosition(position);
        		String categoryId = item.getCategoryId();
        		String rcpId = item.getRcpId();
        		String title = item.getName();
        		String tips = item.getTips();
        		Boolean complete = item.getComplete();
        		
        		// CvCategoryItem picks the target screen from the category id and the complete
        		// flag, so the same section may open a different activity once it is complete.
        		Intent intent = new Intent(CvMainActivity.this,
        				CvCategoryItem.getTargetClassByCategoryId(categoryId, complete));
        		intent.putExtra("categoryId", categoryId);
        		intent.putExtra("rcpId", rcpId);
        		intent.putExtra("title", title);
        		intent.putExtra("tips", tips);
        		intent.putExtra("complete", complete);
        		
        		startActivity(intent);
            }
		});
		cvCategoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				CvCategoryDto item = (CvCategoryDto)parent.getItemAtPosition(position);
        		final String rcpId = item.getRcpId();
        		
				AlertDialog.Builder builder = new AlertDialog.Builder(CvMainActivity.this);
				// There is a single menu item, so which is always 0 and is not checked.
				builder.setItems(new String[] { "Hide this section" }, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
				    
					    HashMap<String, String> map = new HashMap<String, String>();
					    map.put("rcpId", rcpId);
					    map.put("personId", sharedPersonId);
					    map.put("prefId", sharedPrefId);
					    // rcpId names the section row; the request goes to resume-sorting.do with
					    // stage removeItem.
					    map.put("stage", "removeItem");
				    
					    new HideSectionTask(position).execute(map);
					}
				});
				builder.show();
				return true;
			}
		});
	}
	
	public void uploadImage(View v) {
    	String[] items = new String[]{getString(R.string.tabe_a_photo), 
    			getString(R.string.choose_from_libray)};
    	// The third option, and so case 2 below, exists only while a photo path is known.
    	if(StringUtils.isNotBlank(imagePath)){
    		items = new String[]{getString(R.string.tabe_a_photo), 
        			getString(R.string.choose_from_libray),getString(R.string.remove_photo)};
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(CvMainActivity.this);
    	builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch(which){
				case 0:
					// When Tools.checkCamera returns false, tapping this option does nothing here.
					if (Tools.checkCamera(CvMainActivity.this)){
						Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intentFromCamera, CAMERA_REQUEST_CODE);
					}
					break;
				case 1:
					Intent intentFromAlbum = new Intent();
		            // 开启Pictures画面Type设定为image
		            intentFromAlbum.setType("image/*");
		            // 使用intent.ACTION_GET_CONTENT这个Action
		            intentFromAlbum.setAction(Intent.ACTION_GET_CONTENT);
		            startActivityForResult(intentFromAlbum, ALBUM_REQUEST_CODE);
					break;
				case 2:
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("stage", "removePhoto");
					map.put("personId", sharedPersonId);
					
					new RemovePhotoTask().execute(map);
					break;
				}
			}
    	});
    	builder.show();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one with no intent ends the flow at whatever step it reached.
        if (resultCode == RESULT_CANCELED || data == null){
        	return;
        } 
        switch (requestCode) {
        // 调用Gallery返回的
        case ALBUM_REQUEST_CODE:
        	try{
         		// 照片的原始资源地址
                Uri originalUri = data.getData();
                // The content Uri is turned into a file path because the crop intent is given a
                // file Uri.
                String photoPath = FileHelper.getFilePath(originalUri, this);
                File file = new File(photoPath);
                startPhotoZoom(file);
        	} catch (Exception e) {
        		Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
            break;
        case CAMERA_REQUEST_CODE:
        	try{
        		// 调用相机返回
				Bitmap bm = (Bitmap)data.getExtras().get("data");
	            File filePath = FileHelper.getFileFromBitmap(bm, this);
				startPhotoZoom(filePath);
        	} catch (Exception e) {
        		Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
            break;
        // 取得裁剪后的图片
        case CROP_REQUEST_CODE:
        	try{
        		//upload the cropped image
        		Bitmap bitmap = data.getExtras().getParcelable("data");
        		File file = FileHelper.getFileFromBitmap(bitmap, this);

        		// When the bitmap cannot be saved to a file, nothing is uploaded.
        		if (file != null){
	        		new UpLoadPhotoTask(file).execute(bitmap);
        		}
        	} catch (Exception e) {
        		Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
            break;
        }
    }

    /**
     * A null file is ignored, and cropping is refused with a toast when the CV folder check fails.
     */
    private void startPhotoZoom(File file) {
    	if (file == null){
    		return;
    	}
    	if (!FileHelper.checkCvFolder()){
    		Tools.toastMsg(this, getString(R.string.error_sdcard), null);
    		return;
    	}
    	
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
		// 宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
		// 裁剪图片的宽高
        intent.putExtra("outputX", 198);
        intent.putExtra("outputY", 198);
        intent.putExtra("noFaceDetection", true);
        // return-data makes the cropper put the result bitmap in the intent extras, which
        // CROP_REQUEST_CODE handling reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
    
	public void editPersonaldetails(View view) {
		Intent intent = new Intent(this, ProfileBasicInfoActivity.class);
		startActivity(intent);
	}
	
	public void clickElevatorPitch(View view) {
		Intent intent = new Intent(this, ProfileElevatorPitchActivity.class);
		startActivity(intent);
	}

	public void clickSkillsOverview(View view) {
		Intent intent = new Intent(this, ProfileSkillsOverviewActivity.class);
		startActivity(intent);
	}
	
	public void clickWorkPreferences(View view) {
		Intent intent = null;
		// The Student status opens internship preferences; any other value, including null before
		// the first load, opens employment preferences.
		if (StringUtils.equalsIgnoreCase(employStatus, EmployStatus.Student.getStatus())){
			intent = new Intent(this, ProfileInternshipPreferencesActivity.class);
		}else{
			intent = new Intent(this, ProfileEmploymentPreferencesActivity.class);
		}
		startActivity(intent);
	}
	
	public void addCategory(View view) {
		Intent intent = new Intent(this, CvCategoryAddActivity.class);
		startActivity(intent);
	}
	
	@SuppressLint("InflateParams")
	@Override
	@SuppressWarnings("deprecation")
	protected void save() {
		Context ctx = getApplicationContext();

		// 自定义Dialog内容
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.popup_show_more_functions, null, false);
		final CustomDialog dialog = new CustomDialog(CvMainActivity.this, customView);
		dialog.show();
		
		ImageButton preview = (ImageButton)customView.findViewById(R.id.showMorePreview);
		ImageButton visibility = (ImageButton)customView.findViewById(R.id.showMoreVisibility);
		ImageButton email = (ImageButton)customView.findViewById(R.id.showMoreEmail);
		ImageButton comments = (ImageButton)customView.findViewById(R.id.showMoreComments);
		ImageButton share = (ImageButton)customView.findViewById(R.id.showMoreShare);
		ImageButton duplicate = (ImageButton)customView.findViewById(R.id.showMoreDuplicate);
		ImageButton pdf = (ImageButton)customView.findViewById(R.id.showMorePdf);
		ImageButton word = (ImageButton)customView.findViewById(R.id.showMoreWord);
		ImageButton delete = (ImageButton)customView.findViewById(R.id.showMoreDelete);
		
		// With at most one CV the delete button is disabled and shown in its disabled style; this
		// also holds before the first load, since resumeListSize starts at 0.
		if (resumeListSize <= 1){
			delete.setEnabled(false);
			delete.setBackground(getResources().getDrawable(R.drawable.selector_button_show_more_icon_disable));
		}
		
		//click events
		//preview
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CvMainActivity.this, WebViewActivity.class);
				intent.putExtra("title", userName.getText().toString());
				// For a resumeName of "abc" the page shown is DOMAIN + "/abc", the same URL the
				// share action sends.
				intent.putExtra("url", Constant.URL.DOMAIN+"/"+resumeName);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		//visibility
		visibility.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(CvMainActivity.this, CvVisibilityActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		//comments
		comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CvMainActivity.this, CvCommentsActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		//share
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
				intent.setType("text/plain"); 
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "View my CCV: "+Constant.URL.DOMAIN+"/"+resumeName); 
				startActivity(Intent.createChooser(intent, getTitle()));
				
				dialog.dismiss();
			}
		});
		//email
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CvMainActivity.this, CvShareActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		//pdf
		pdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed first so that the storage error toast or the confirmation
				// dialog appears on its own.
				dialog.dismiss();
				
				if (!FileHelper.checkCvFolder()){
					Tools.toastMsg(CvMainActivity.this, getString(R.string.error_sdcard), null);
					return;
				}

				// The tip text ends with the CV folder path, telling the user where the file will
				// be saved.
				String tips = getString(R.string.download_pdf_tips)+FileHelper.CV_FOLDER;
				
				// "PDF" is sent as fileType and also lower-cased into the file extension by
				// downloadPdfWord.
				downloadPdfWord("PDF", tips);
			}
		});
		//word
		word.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if (!FileHelper.checkCvFolder()){
					Tools.toastMsg(CvMainActivity.this, getString(R.string.error_sdcard), null);
					return;
				}

				String tips = getString(R.string.download_word_tips)+FileHelper.CV_FOLDER;
				
				downloadPdfWord("DOC", tips);
			}
		});
		//delete
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CvMainActivity.this);
				alertDialogBuilder.setMessage(getString(R.string.delete_cv_tips));
				
				alertDialogBuilder.setNegativeButton("Cancel", null);
				// set positive button
		        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	 
		            @Override
		            public void onClick(DialogInterface dialog,int id) {
		            	// The delete request runs only after the user confirms with OK; Cancel
		            	// just closes the dialog.
		            	HashMap<String, String> map = new HashMap<String, String>();
		        		map.put("personId", sharedPersonId);
		        		map.put("resumeId", sharedResumeId);
		        		map.put("stage", "delete");
		        		new DeleteCvTask().execute(map);
		            }
		        }).show();
			}
		});
		//duplicate
		duplicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				HashMap<String, String> map = new HashMap<String, String>();
        		map.put("personId", sharedPersonId);
        		map.put("resumeId", sharedResumeId);
        		// Sent to resume-build.do with only personId and resumeId; on success
        		// DuplicateCvTask reopens this screen.
        		new DuplicateCvTask().execute(map);
			}
		});
	}
	
	private void downloadPdfWord(final String fileType, String tips){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(tips);
		
		alertDialogBuilder.setNegativeButton("Cancel", null);
		// set positive button
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog,int id) {
            	HashMap<String, String> map = new HashMap<String, String>();
        		map.put("personId", sharedPersonId);
        		map.put("resumeId", sharedResumeId);
        		map.put("stage", "download");
        		map.put("fileType", fileType);
        		
        		// The file name is resumeName plus the lower-cased type, e.g. "abc" with "DOC"
        		// gives "abc.doc" inside FileHelper.CV_FOLDER.
        		new DownloadTask(Constant.URL.HOST+"/resume-function.do", map,
            			FileHelper.CV_FOLDER, resumeName+"."+fileType.toLowerCase(), CvMainActivity.this)
					.execute();
            }
        }).show();
	}
	
	/**
	 * Keeps the cropped file for the upload and the bitmap for showing once the server accepts, so
	 * the photo is not downloaded again.
	 */
	public class UpLoadPhotoTask extends AsyncTask<Bitmap, Void, String> {
		
		private File cropFile;
		private Bitmap cropBitmap;
		
		public UpLoadPhotoTask(File file){
			this.cropFile = file;
		}
        
        @Override
        protected String doInBackground(Bitmap... params) {
        	cropBitmap = params[0];
        	String json = null;
            try {
    			HashMap<String, String> map = new HashMap<String, String>();
    			map.put("personId", sharedPersonId);
    			map.put("stage", "uploadPhoto");

    			// On an exception json stays null, and that null is what onPostExecute hands to
    			// JsonHelper.checkJsonStatus.
    			json = HttpHelper.uploadFile(Constant.URL.HOST+"/user_profile.do", map, cropFile);
    		} catch (Exception e) {
    			Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
	        return json;
	    }
        
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	pd.show();
        }
         
        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	pd.dismiss();
        	
        	boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			// 将Drawable变量drawable中的图片显示在画面上
			Drawable drawable = new BitmapDrawable(getResources(), cropBitmap);
			photoLogo.setImageDrawable(drawable);
        }
    }
	
	public class GetProfileCvDetailsTask extends BasicAsync{

		public GetProfileCvDetailsTask(Boolean showDialog) {
			super(showDialog);
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// params[0] is the request map built by the caller; the raw response text goes to
			// onPostExecute.
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/resume-function.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			try {
				JSONObject json = new JSONObject(result);
				
				JSONObject data = json.getJSONObject("data");
				
				// Each getString or getInt throws when its key is missing, jumping to the catch;
				// values read before that point stay set, e.g. without "resumeTemplates" the
				// header and list update but the spinner does not.
				employStatus = data.getString("employStatus");
				resumeListSize = data.getInt("resumeListSize");
				resumeName = data.getString("resumeName");
				
				JSONArray jsonArray = data.getJSONArray("resumeMataInfo");
				
				List<CvCategoryDto> list = new ArrayList<CvCategoryDto>();
				for (int i=0; i<jsonArray.length(); i++) {
					CvCategoryDto dto = new CvCategoryDto();
					JSONObject subJson = jsonArray.getJSONObject(i);
					String rcStatus = subJson.getString("categoryDisplay");
					// Only sections with categoryDisplay "1" are listed, so list positions need
					// not match indices in resumeMataInfo.
					if (!rcStatus.equals("1")){
						continue;
					}
					
					dto.setName(subJson.getString("categoryName"));
					dto.setCategoryId(subJson.getString("categoryId"));
					dto.setRcpId(subJson.getString("rcpId"));
					dto.setTips(subJson.getString("tips"));
					// A complete value of -1 means incomplete; any other number counts as
					// complete.
					dto.setComplete(subJson.getInt("complete") == -1 ? false : true);
					
					list.add(dto);
				}
				
				initCategoryList(list);
				
				// The server's resumeId replaces the one from the intent and is written to shared
				// preferences with prefId, resId and personResumeId; commit writes them
				// synchronously.
				sharedResumeId = data.getString("resumeId");
				editor.putString(SharedParameters.sharedPrefId.name(), 	data.getString("prefId"));
				editor.putString(SharedParameters.sharedResId.name(), data.getString("resId"));
				editor.putString(SharedParameters.sharedResumeId.name(), 	sharedResumeId);
				editor.putString(SharedParameters.sharedPersonResumeId.name(), data.getString("personResumeId"));
				editor.commit();
				
				imagePath = data.getString("imagePath");
				userName.setText(data.getString("fullName"));
				personTitle.setText(data.getString("personTitle"));
				areaAddressOrJobTitleInfo.setText(data.getString("areaAddressOrJobTitleInfo"));
				
				// A photo already stored at imagePath is read from storage; otherwise GetImgTask
				// downloads it and saves it under that same path for the next load.
				if (StringUtils.isNotBlank(imagePath)){
					if (FileHelper.checkFileExist(imagePath)){
						photoLogo.setImageBitmap(FileHelper.getBitmapFromSdCard(imagePath));
					}else{
						new GetImgTask().execute(imagePath);
					}
				}
				
				//init spinner
				JSONArray resumeTemplates = data.getJSONArray("resumeTemplates");
				List<String> templateNames = new ArrayList<String>();
				final List<String> templateIds = new ArrayList<String>();
				int defaultPosition = 0;
				
				// defaultPosition ends at the last template with select true, or 0 if none; with
				// none selected, templateSelectName keeps its earlier value, "" on the first load.
				for (int i = 0; i < resumeTemplates.length(); i++) {
	                JSONObject subJson = resumeTemplates.getJSONObject(i);
	                String name = subJson.getString("name");
	                Boolean select = subJson.getBoolean("select");
	                
	                if(select){
	                	defaultPosition = i;
	                	templateSelectName = name;
	                }
	                
	                templateNames.add(name);
	                templateIds.add(subJson.getString("id"));
	            }
				
				templateAdapter = new ArrayAdapter<String>(CvMainActivity.this, R.layout.item_spinner, templateNames);
				templateSpinner.setAdapter(templateAdapter);
				templateSpinner.setSelection(defaultPosition);
				// The listener is set again on every load so it captures this load's templateIds
				// list.
				templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            	// Relies on each item_spinner row being a TextView, since the shown name
		            	// is compared with templateSelectName.
		            	TextView textView = (TextView) view;
		            	
		            	if (!templateSelectName.equals(textView.getText().toString())){
		            		HashMap<String, String> map = new HashMap<String, String>();
		            		map.put("stage", "changeTemplate");
		            		map.put("personId", sharedPersonId);
		            		map.put("resumeId", sharedResumeId);
		            		// templateIds is filled in the same loop as templateNames, so the
		            		// spinner position indexes both lists alike.
		            		map.put("templateType", templateIds.get(position));
		            		
		            		new ChangeCvTemplate().execute(map);
		            	}
		            }

		            @Override
		            public void onNothingSelected(AdapterView<?> parent) {
		                
		            }
		        });
			}catch(Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}
	
	/**
	 * Downloads DOMAIN + imagePath, shows it and saves it under imagePath so the next overview
	 * load finds it in storage.
	 */
	public class GetImgTask extends AsyncTask<String, Void, Bitmap>{
		private String imagePath;
		
		@Override
		protected Bitmap doInBackground(String... params) {
			imagePath = params[0];
			return HttpHelper.sendHttpGetImg(Constant.URL.DOMAIN+imagePath, null);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A failed download leaves the current photo in place.
			if (result == null){
				return;
			}
			
			photoLogo.setImageBitmap(result);
			
			try{
				// A failed save is only reported; the downloaded photo is already on screen.
				FileHelper.saveBitmapToFile(imagePath, result);
			}catch(Exception e){
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}
	
	public class ChangeCvTemplate extends BasicAsync{
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/resume-function.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			// After the template change the overview is fetched again, which resets
			// templateSelectName and the section list from the server.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId",sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("stage", "overView");
			
			new GetProfileCvDetailsTask(false).execute(map);
		}
	}
	
	public class HideSectionTask extends BasicAsync{
		private int position;
		
		public HideSectionTask(int pos){
			this.position = pos;
		}
		
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/resume-sorting.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			// Removes the row at the position captured on long press, once the server has
			// confirmed the hide.
			adapter.remove(position);
		}
	}
	
	public class RemovePhotoTask extends BasicAsync{
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/user_profile.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			// Clearing imagePath drops the remove-photo option from the next uploadImage menu; the
			// default placeholder is shown.
			imagePath = "";
			photoLogo.setImageDrawable(getResources().getDrawable(R.drawable.photo_logo));
		}
	}
	
	public class DeleteCvTask extends BasicAsync{
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/resume-function.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}

			// After deletion the CV list opens and this screen finishes, so Back does not return
			// to the deleted CV.
			startActivity(new Intent(CvMainActivity.this, CvListActivity.class));
		    finish();
		}
	}
	
	public class DuplicateCvTask extends BasicAsync{
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/resume-build.do", params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvMainActivity.this);
			if (!checkStatus) {
				return;
			}
			
			// The new instance gets no resumeId extra, so its first overview request carries a
			// null resumeId and the server's response decides which CV it shows.
			startActivity(new Intent(CvMainActivity.this, CvMainActivity.class));
		    finish();
		}
	}
}
