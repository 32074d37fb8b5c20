/*
 * Shows and edits one portfolio project: its title, HTML description, profession, award, client
 * and collaborator tick boxes, and a grid of uploaded images and YouTube videos. onCreate asks the
 * portfolio.do endpoint for the project detail, and GetPortfolioDetails fills the checkbox rows,
 * the profession spinner and the image list. Photo, video and delete actions each run their own
 * task, which changes portfolioImageDtos and refreshes the adapter. Choosing a thumbnail goes from
 * the grid dialog to a crop activity, then through onActivityResult to an upload, with imageId
 * carried between those steps. save() checks that a title, at least one image and a thumbnail
 * exist before it submits.
 */
package com.quanelio.connectcvappandroid.portfolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.adapter.PortfolioImageAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.PortfolioImageDto;
import com.quanelio.enums.PortfolioSelectionCategory;
import com.quanelio.service.MyGridView;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioDetailsActivity extends BaseActivity
{
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int ALBUM_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int CROP_REQUEST_CODE = 2;

	private LinearLayout addAwardsCheckBox, addClientsCheckBox, addCollaboratorsCheckBox, initProjectDetails, initProjectImages;
	private TextView projectDetails, projectImages;
	private Spinner professionSpinner;
	private EditText projectTitle, projectDesc;
	/**
	 * projectId starts from the intent and is replaced by the value the server returns after each
	 * image or video upload. imageId holds the image chosen as thumbnail between the grid dialog
	 * and the thumbnail upload.
	 */
	private String projectId, imageId;
	private MyGridView gridview;
	private PortfolioImageAdapter portfolioImageAdapter;
	/**
	 * Both the grid adapter and the tasks read this list. GetPortfolioDetails swaps in a new list,
	 * so the adapter must be rebuilt after that swap or it keeps showing the old one.
	 */
	private ArrayList<PortfolioImageDto> portfolioImageDtos = new ArrayList<PortfolioImageDto>();
	/**
	 * Server ids of every checkbox that has been added. save() looks each one up again with
	 * findViewById to read its checked state and its category hint.
	 */
	private List<Integer> checkBoxIds = new ArrayList<Integer>();

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portfolio_detail);

		// A blank or missing title falls back to the generic portfolio heading in the action bar.
		// The title field is still filled with the raw extra.
		final String titleStr = getIntent().getStringExtra("title");
		actionBar.setTitle(StringUtils.isBlank(titleStr) ? getString(R.string.portfolio) : titleStr);
		projectId = getIntent().getStringExtra("projectId");

		initTipsWidget();
		tips.setText(R.string.tips_project_images);

		initProjectDetails = (LinearLayout) findViewById(R.id.initProjectDetails);
		initProjectImages = (LinearLayout) findViewById(R.id.initProjectImages);

		addAwardsCheckBox = (LinearLayout) findViewById(R.id.addAwardsCheckBox);
		addCollaboratorsCheckBox = (LinearLayout) findViewById(R.id.addCollaboratorsCheckBox);
		addClientsCheckBox = (LinearLayout) findViewById(R.id.addClientsCheckBox);

		projectDetails = (TextView) findViewById(R.id.projectDetails);
		projectImages = (TextView) findViewById(R.id.projectImages);

		projectTitle = (EditText) findViewById(R.id.projectTitle);
		projectDesc = (EditText) findViewById(R.id.projectDesc);

		professionSpinner = (Spinner) findViewById(R.id.professionSpinner);

		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(gridItemClickListener);

		projectTitle.setText(titleStr);

		// The map becomes the query of the portfolio.do request. The stage key picks the server
		// action, and the same pattern is used for every request here.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("stage", "getProjectDetail");
		map.put("personId", sharedPersonId);
		map.put("projectId", projectId);
		new GetPortfolioDetails().execute(map);
	}

	/**
	 * Opens the system crop activity for a square crop, asking for the bitmap back in the result
	 * rather than a file. A null file does nothing. A missing CV folder shows an error toast and
	 * no crop starts.
	 */
	private void startPhotoZoom(File file)
	{
		if (file != null)
		{
			if (!FileHelper.checkCvFolder())
			{
				Tools.toastMsg(PortfolioDetailsActivity.this, getString(R.string.error_sdcard), null);
			}
			else
			{
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 198);
				intent.putExtra("outputY", 198);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CROP_REQUEST_CODE);
			}
		}
	}

	/**
	 * Downloads the full-size image when no local copy exists, saves it to a file named after
	 * imagePath, and then opens the crop.
	 */
	public class GetBigImageTask extends AsyncTask<String, Void, Bitmap>
	{
		private String imagePath;

		public GetBigImageTask(String imagePath)
		{
			this.imagePath = imagePath;
		}

		protected Bitmap doInBackground(String... params)
		{
			Bitmap bitmap = null;
			try
			{
				// YouTube thumbnail paths are absolute URLs and are fetched as they are. Any other
				// path is relative and gets Constant.URL.DOMAIN in front.
				bitmap = StringUtils.startsWith(imagePath, "http://img.youtube.com") ? HttpHelper.sendHttpGetImg(imagePath, null) : HttpHelper.sendHttpGetImg(Constant.URL.DOMAIN + imagePath, null);
			}
			catch (Exception e)
			{
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}

			return bitmap;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			pd.dismiss();

			// A null bitmap means the download failed, so no crop is started.
			if (result != null)
			{
				try
				{
					startPhotoZoom(FileHelper.saveBitmapToFile(imagePath, result));
				}
				catch (Exception e)
				{
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}
		}
	}

	/**
	 * Tab handler: highlights the details tab and shows only the details panel. initProjectImages
	 * below does the reverse, so exactly one panel is visible.
	 */
	public void initProjectDetails(View v)
	{
		projectDetails.setBackgroundColor(getResources().getColor(R.color.white_press));
		projectImages.setBackgroundColor(getResources().getColor(R.color.white));
		initProjectDetails.setVisibility(View.VISIBLE);
		initProjectImages.setVisibility(View.GONE);
	}

	public void initProjectImages(View v)
	{
		projectImages.setBackgroundColor(getResources().getColor(R.color.white_press));
		projectDetails.setBackgroundColor(getResources().getColor(R.color.white));
		initProjectDetails.setVisibility(View.GONE);
		initProjectImages.setVisibility(View.VISIBLE);
	}

	private void initPortfolioImageAdapter()
	{
		portfolioImageAdapter = new PortfolioImageAdapter(this, portfolioImageDtos);
		gridview.setAdapter(portfolioImageAdapter);
		gridview.setExpanded(true);
	}

	public void addAward(View v)
	{
		addSelectionCategory(PortfolioSelectionCategory.AWARD);
	}

	public void AddClient(View v)
	{
		addSelectionCategory(PortfolioSelectionCategory.CLIENT);
	}

	public void AddCollaborator(View v)
	{
		addSelectionCategory(PortfolioSelectionCategory.COLLABORATOR);
	}

	/**
	 * Shows a dialog with one text field. Save sends the text as a new category of the given type,
	 * but only when it is not blank. Blank input closes the dialog with no request.
	 */
	private void addSelectionCategory(final PortfolioSelectionCategory category)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(category.getTitle());
		final EditText input = new EditText(this);
		builder.setView(input);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("stage", "addSelectionCategory");
				map.put("personId", sharedPersonId);
				map.put("categoryType", category.getType());
				final String content = input.getText().toString();
				map.put("categoryTitle", content);

				if (StringUtils.isNotBlank(content))
					new SaveSelectionCategory(category).execute(map);
			}
		});
		builder.show();
	}

	/**
	 * Builds one checkbox from a server object with title, selected and id. The server id becomes
	 * the view id, and the category type is stored as the hint, which is how save() later sorts
	 * checked boxes into awards, clients and collaborators. Any JSON error shows a toast and adds
	 * no checkbox.
	 */
	private void initSelectionCategory(JSONObject obj, PortfolioSelectionCategory category)
	{
		try
		{
			CheckBox checkBox = new CheckBox(this);
			checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.selector_checkbox));
			// The dimension resource is in pixels. Dividing by display density turns it into dp,
			// cut to an int, before Tools.convertDpToPixel; at density 2, a 20px resource becomes
			// 10.
			checkBox.setPadding(Tools.convertDpToPixel((int) (getResources().getDimension(R.dimen.checkbox_padding) / getResources().getDisplayMetrics().density), this), 0, 0, 0);
			checkBox.setTextAppearance(this, R.style.textViewTips);
			checkBox.setText(obj.getString("title"));
			checkBox.setChecked(obj.getBoolean("selected"));
			checkBox.setId(obj.getInt("id"));
			// Recorded alongside the view so save() can find it again, whichever row it was added
			// to.
			checkBoxIds.add(obj.getInt("id"));
			if (category == PortfolioSelectionCategory.AWARD)
			{
				checkBox.setHint(PortfolioSelectionCategory.AWARD.getType());
				addAwardsCheckBox.addView(checkBox);
			}
			else if (category == PortfolioSelectionCategory.CLIENT)
			{
				checkBox.setHint(PortfolioSelectionCategory.CLIENT.getType());
				addClientsCheckBox.addView(checkBox);
			}
			else if (category == PortfolioSelectionCategory.COLLABORATOR)
			{
				checkBox.setHint(PortfolioSelectionCategory.COLLABORATOR.getType());
				addCollaboratorsCheckBox.addView(checkBox);
			}
		}
		catch (Exception e)
		{
			Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
		}
	}

	/**
	 * Sends the addSelectionCategory request. On a good status it adds a checkbox for the returned
	 * data object to the row of the category it was built with.
	 */
	public class SaveSelectionCategory extends BasicAsync
	{
		private PortfolioSelectionCategory category;

		public SaveSelectionCategory(PortfolioSelectionCategory category)
		{
			this.category = category;
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
			{
				try
				{
					JSONObject obj = new JSONObject(result).getJSONObject("data");
					initSelectionCategory(obj, category);
				}
				catch (Exception e)
				{
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}
		}

	}

	/**
	 * Offers three sources in this order: index 0 is the camera, 1 is the gallery and 2 is a
	 * YouTube code dialog. The dialog's which value picks the matching case below.
	 */
	public void uploadImageVideo(View v)
	{
		String[] items = new String[]
		{ this.getString(R.string.tabe_a_photo), this.getString(R.string.choose_from_libray), this.getString(R.string.upload_youtube_video_code) };

		AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioDetailsActivity.this);

		builder.setItems(items, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{

				switch (which)
				{

					case 0:
						// The camera intent is started only when Tools.checkCamera passes.
						if (Tools.checkCamera(PortfolioDetailsActivity.this))
						{
							Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentFromCamera, CAMERA_REQUEST_CODE);
						}
						break;
					case 1:
						Intent intentFromAlbum = new Intent();
						intentFromAlbum.setType("image/*");
						intentFromAlbum.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromAlbum, ALBUM_REQUEST_CODE);
						break;
					case 2:
						AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioDetailsActivity.this);
						final EditText input = new EditText(PortfolioDetailsActivity.this);
						input.setHint(PortfolioDetailsActivity.this.getString(R.string.youtube_video_embed));
						builder.setView(input);
						builder.setTitle(PortfolioDetailsActivity.this.getString(R.string.upload_youtube_video_code));
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{}
						});
						builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								final String youtubeCode = input.getText().toString();
								// A blank code only closes the dialog. Any other text is sent as
								// videoUrl with the current projectId.
								if (StringUtils.isBlank(youtubeCode))
									dialog.cancel();
								else
								{
									final HashMap<String, String> map = new HashMap<String, String>();
									map.put("stage", "uploadProjectVideo");
									map.put("personId", sharedPersonId);
									map.put("videoUrl", youtubeCode);
									map.put("projectId", projectId);
									new UploadVideoCode().execute(map);
								}
							}
						});
						builder.show();
						break;

				}
			}
		});

		builder.show();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result or one with no intent data is ignored for all three request codes.
		if (resultCode == RESULT_CANCELED || data == null)
			return;

		switch (requestCode)
		{
			case ALBUM_REQUEST_CODE:
				try
				{
					Uri selectedImage = data.getData();
					// The gallery URI is turned into a file path. The upload starts only if
					// FileHelper.checkFileSize accepts the file.
					String path = FileHelper.getFilePath(selectedImage, this);
					File file = new File(path);
					if (FileHelper.checkFileSize(file, PortfolioDetailsActivity.this))
						new UpLoadPhotoTask(file).execute();

				}
				catch (Exception e)
				{
					Tools.toastMsg(PortfolioDetailsActivity.this, getString(R.string.error_general), e);
				}
				break;

			case CAMERA_REQUEST_CODE:
				try
				{
					// With no output location given, the camera returns a small bitmap in the
					// "data" extra. It is written to a file before upload.
					Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
					File cameraFile = FileHelper.getFileFromBitmap(cameraBitmap, this);
					if (cameraFile != null)
						new UpLoadPhotoTask(cameraFile).execute();
				}
				catch (Exception e)
				{
					Tools.toastMsg(PortfolioDetailsActivity.this, getString(R.string.error_general), e);
				}
				break;

			case CROP_REQUEST_CODE:
				try
				{
					// The crop was asked for return-data, so the cropped bitmap arrives in the
					// "data" extra. It is uploaded as the thumbnail for the imageId chosen in the
					// grid dialog.
					Bitmap cropBitmap = data.getExtras().getParcelable("data");
					File cropFile = FileHelper.getFileFromBitmap(cropBitmap, this);
					if (cropFile != null)
						new UploadThumbnailImage(cropFile).execute();
				}
				catch (Exception e)
				{
					Tools.toastMsg(PortfolioDetailsActivity.this, getString(R.string.error_general), e);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Uploads one photo file as multipart with the uploadProjectImage stage. On success it adds
	 * the returned image to the grid and stores the projectId the server sent back.
	 */
	public class UpLoadPhotoTask extends AsyncTask<Bitmap, Void, String>
	{
		private File file;

		public UpLoadPhotoTask(File file)
		{
			this.file = file;
		}

		@Override
		protected String doInBackground(Bitmap... params)
		{
			String response = null;
			try
			{
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("personId", sharedPersonId);
				map.put("projectId", projectId);
				map.put("stage", "uploadProjectImage");
				// The file is passed in through the constructor, so execute() is called with no
				// Bitmap arguments.
				response = HttpHelper.uploadFile(Constant.URL.HOST + "/portfolio.do", map, file);
			}
			catch (Exception e)
			{
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
			return response;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			pd.show();
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
			{
				try
				{
					JSONObject obj = new JSONObject(result).getJSONObject("data");
					projectId = obj.getString("projectId");
					final PortfolioImageDto dto = JsonHelper.getPortfolioImageDto(obj.getJSONObject("projectImage"));
					portfolioImageDtos.add(dto);

					// A local copy is kept under the file name of the full-size image. Choosing it as
					// the thumbnail can then crop it from the card without downloading it again.
					FileHelper.copyFile(file, new File(FileHelper.CV_FOLDER, FileHelper.getFileName(dto.getBigImagePath())));

					// The adapter may not exist yet if the upload finished before the detail load
					// did, so it is built on first use.
					if (portfolioImageAdapter == null)
						initPortfolioImageAdapter();

					portfolioImageAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}

			}
		}

	}

	/**
	 * Sends a YouTube code as a project video. On success it adds the returned entry to the grid
	 * just as a photo upload does, without a local file copy.
	 */
	public class UploadVideoCode extends BasicAsync
	{

		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
			{
				try
				{
					JSONObject obj = new JSONObject(result).getJSONObject("data");
					projectId = obj.getString("projectId");
					final PortfolioImageDto dto = JsonHelper.getPortfolioImageDto(obj.getJSONObject("projectImage"));
					portfolioImageDtos.add(dto);

					if (portfolioImageAdapter == null)
						initPortfolioImageAdapter();

					portfolioImageAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}

		}

	}

	/**
	 * Opens an action dialog for the tapped grid item. Images get two options. Any item whose
	 * imageOrVideo is not "image" gets a third, Play, so case 2 is reached only for videos.
	 */
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
		{
			final ImageView portfolioThumbnailYoutube = (ImageView) v.findViewById(R.id.portfolioThumbnailYoutube);

			// The adapter's item at this position is an Integer, used here as the index into
			// portfolioImageDtos.
			final PortfolioImageDto portfolioImageDto = portfolioImageDtos.get((Integer) parent.getItemAtPosition(position));

			AlertDialog.Builder builder = new AlertDialog.Builder(PortfolioDetailsActivity.this);
			builder.setTitle(portfolioImageDto.getTitle());

			final String imageOrVideo = portfolioImageDto.getImageOrVideo();

			String[] options =
			{ "Use as Thumbnail Image", "Remove this image" };

			if (!StringUtils.equals(imageOrVideo, "image"))
			{
				options = new String[]
				{ "Use as Thumbnail Image", "Remove this video", "Play this video" };
			}

			builder.setItems(options, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							// Must be set before the crop starts, because UploadThumbnailImage
							// reads imageId after the crop result comes back.
							imageId = portfolioImageDto.getId();
							// A local copy saved under the big image's file name, for example by
							// UpLoadPhotoTask, is cropped at once. Otherwise the image is
							// downloaded first.
							if (FileHelper.checkFileExist(portfolioImageDto.getBigImagePath()))
								startPhotoZoom(FileHelper.getFileFromSdCard(portfolioImageDto.getBigImagePath()));
							else
								new GetBigImageTask(portfolioImageDto.getBigImagePath()).execute();
							break;
						case 1:
							final HashMap<String, String> map = new HashMap<String, String>();
							map.put("stage", "deleteProjectImage");
							map.put("personId", sharedPersonId);
							map.put("imagesId", portfolioImageDto.getId());
							// The delete request uses the item's id. On success the list entry at
							// this grid position is removed.
							new RemoveThumbnailImage(position, portfolioThumbnailYoutube).execute(map);
							break;
						case 2:
							// For videos, imageOrVideo holds the YouTube code, and it is opened as
							// a short link in the browser.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + portfolioImageDto.getImageOrVideo()));
							startActivity(browserIntent);
							break;
					}
				}
			});
			builder.show();

		}
	};

	/**
	 * Deletes one image or video on the server. On a good status it hides the YouTube marker in
	 * the tapped cell, removes the entry by position and refreshes the grid.
	 */
	public class RemoveThumbnailImage extends BasicAsync
	{
		private int position;
		private ImageView portfolioThumbnailYoutube;

		public RemoveThumbnailImage(int position, ImageView portfolioThumbnailYoutube)
		{
			this.position = position;
			this.portfolioThumbnailYoutube = portfolioThumbnailYoutube;
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
			{
				portfolioThumbnailYoutube.setVisibility(View.GONE);
				portfolioImageDtos.remove(position);
				portfolioImageAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Validation runs in a fixed order: title first, then at least one image, then a thumbnail.
	 * Only the first failing check shows a toast, and the dialog opens only when all three pass.
	 */
	@Override
	public void save()
	{
		final String projectTitleStr = projectTitle.getText().toString();

		boolean isThumbnail = false;

		for (PortfolioImageDto dto : portfolioImageDtos)
		{
			if (dto.getIsThumbnail())
			{
				isThumbnail = true;
				break;
			}
		}

		if (StringUtils.isBlank(projectTitleStr))
			Tools.toastMsg(this, getString(R.string.error_project_title), null);
		else if (portfolioImageDtos.size() == 0)
			Tools.toastMsg(this, getString(R.string.error_project_image), null);
		else if (!isThumbnail)
			Tools.toastMsg(this, getString(R.string.error_project_thumbnail_image), null);
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] items =
			{ "Save as Draft", "Save" };
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("stage", "submitProjectInfo");
					map.put("personId", sharedPersonId);
					map.put("projectId", projectId);
					map.put("title", projectTitleStr);

					// The description is sent as HTML made from the edit text's styled content.
					// GetPortfolioDetails reads it back with Html.fromHtml.
					map.put("content", Html.toHtml(projectDesc.getText()));

					String profession = professionSpinner.getSelectedItem().toString();
					// The placeholder entry at spinner position 0 is sent as an empty profession.
					if (profession.equals(getString(R.string.select)))
						profession = "";
					map.put("profession", profession);

					String chosenAwardId = "", chosenClientId = "", chosenCollaboratorId = "";

					// Each checked box adds its id and a comma to the list for its hint's
					// category. Checked award boxes 4 and 9 give "4,9,", and a category with none
					// checked sends an empty string.
					for (int checkBoxId : checkBoxIds)
					{
						CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
						if (checkBox.isChecked())
						{
							final CharSequence hint = checkBox.getHint();
							if (hint.equals(PortfolioSelectionCategory.AWARD.getType()))
								chosenAwardId += checkBox.getId() + ",";
							if (hint.equals(PortfolioSelectionCategory.CLIENT.getType()))
								chosenClientId += checkBox.getId() + ",";
							if (hint.equals(PortfolioSelectionCategory.COLLABORATOR.getType()))
								chosenCollaboratorId += checkBox.getId() + ",";
						}
					}

					map.put("chosenCollaboratorId", chosenCollaboratorId);
					map.put("chosenClientId", chosenClientId);
					map.put("chosenAwardId", chosenAwardId);

					// Item 0, Save as Draft, sends saveType "0". Item 1, Save, sends "1". Both
					// then close the screen on success through SaveDetailsTask.
					switch (which)
					{
						case 0:
							map.put("saveType", "0");
							new SaveDetailsTask().execute(map);
							break;
						case 1:
							map.put("saveType", "1");
							new SaveDetailsTask().execute(map);
							break;
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Uploads the cropped bitmap file with the saveThumbnail stage, tied to imageId.
	 */
	public class UploadThumbnailImage extends AsyncTask<Bitmap, Void, String>
	{
		private File file;

		public UploadThumbnailImage(File file)
		{
			this.file = file;
		}

		@Override
		protected String doInBackground(Bitmap... params)
		{
			String response = null;
			try
			{
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("personId", sharedPersonId);
				map.put("projectId", projectId);
				map.put("stage", "saveThumbnail");
				map.put("imageId", imageId);
				response = HttpHelper.uploadFile(Constant.URL.HOST + "/portfolio.do", map, file);
			}
			catch (Exception e)
			{
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
			return response;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			pd.show();
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			pd.dismiss();

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
			{
				// After a good status, every entry is cleared and only the one whose id equals
				// imageId is marked as thumbnail. This keeps at most one thumbnail flag, which
				// save() checks.
				for (PortfolioImageDto dto : portfolioImageDtos)
				{
					dto.setIsThumbnail(false);
					if (dto.getId().equals(imageId))
						dto.setIsThumbnail(true);
				}

				portfolioImageAdapter.notifyDataSetChanged();
			}

		}

	}

	public class SaveDetailsTask extends BasicAsync
	{

		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this))
				finish();

		}

	}

	/**
	 * Parses the project detail response. It builds the client, award and collaborator checkboxes,
	 * fills the description, picks the profession, and loads the image list. A status failure or
	 * any JSON error leaves the form as it is, apart from a toast for exceptions.
	 */
	public class GetPortfolioDetails extends BasicAsync
	{

		@Override
		protected String doInBackground(HashMap<String, String>... params)
		{
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			boolean checkStatus = JsonHelper.checkJsonStatus(result, PortfolioDetailsActivity.this);
			try
			{
				if (checkStatus)
				{
					JSONObject data = new JSONObject(result).getJSONObject("data");
					JSONArray clientCategoryList = data.getJSONArray("clientCategoryList");
					for (int i = 0; i < clientCategoryList.length(); i++)
					{
						initSelectionCategory(clientCategoryList.getJSONObject(i), PortfolioSelectionCategory.CLIENT);
					}
					JSONArray awardCategoryList = data.getJSONArray("awardCategoryList");
					for (int i = 0; i < awardCategoryList.length(); i++)
					{
						initSelectionCategory(awardCategoryList.getJSONObject(i), PortfolioSelectionCategory.AWARD);
					}
					JSONArray collaboratorCategoryList = data.getJSONArray("collaboratorCategoryList");
					for (int i = 0; i < collaboratorCategoryList.length(); i++)
					{
						initSelectionCategory(collaboratorCategoryList.getJSONObject(i), PortfolioSelectionCategory.COLLABORATOR);
					}

					JSONObject project = data.getJSONObject("project");
					String profession = "";
					// An empty project object leaves the description, the profession ("") and the
					// image list unchanged, and the spinner then stays on the placeholder.
					if (project.length() > 0)
					{
						projectDesc.setText(Html.fromHtml(project.getString("content")));
						profession = project.getString("profession");

						JSONArray imageList = project.getJSONArray("imageList");

						portfolioImageDtos = new ArrayList<PortfolioImageDto>();
						for (int j = 0; j < imageList.length(); j++)
						{
							JSONObject obj = imageList.getJSONObject(j);
							portfolioImageDtos.add(JsonHelper.getPortfolioImageDto(obj));
						}
					}

					JSONArray professionTypeList = data.getJSONArray("professionTypeList");

					List<String> professionNames = new ArrayList<String>();
					// The placeholder takes position 0, so a match at array index i is spinner
					// position i + 1. With types Design and Photo and profession Photo, the index
					// becomes 2.
					int index = 0;
					professionNames.add(getString(R.string.select));
					for (int i = 0; i < professionTypeList.length(); i++)
					{
						final String professionType = (String) professionTypeList.get(i);
						professionNames.add(professionType);
						
						if(StringUtils.equals(profession, professionType))index = i + 1;
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(PortfolioDetailsActivity.this, R.layout.item_spinner, professionNames);
					professionSpinner.setAdapter(adapter);
					professionSpinner.setSelection(index);

					// Runs after the list may have been replaced above, so the grid is bound to
					// the list just loaded.
					initPortfolioImageAdapter();
				}
			}
			catch (Exception e)
			{
				Tools.toastMsg(PortfolioDetailsActivity.this, getString(R.string.error_general), e);
			}
		}
	}
}
