/*
 * Shows a person's portfolio projects as rows with a thumbnail and a status label, and lets the
 * user edit, hide or show, or delete each project. getView binds each row. It loads the thumbnail
 * from the local file cache when a file exists, or else starts GetImgTask, which downloads the
 * image and saves it for later binds. Tapping a row opens a three-item dialog. Edit starts
 * PortfolioDetailsActivity. Hide/show runs ToggleHidden and delete runs DeletePortfolio; each
 * shows the shared progress dialog and sends a GET to the portfolio endpoint with the stored
 * person id. On a successful JSON status, each task changes the backing list and calls
 * notifyDataSetChanged, which rebinds the rows.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.portfolio.PortfolioDetailsActivity;
import com.quanelio.dto.PortfolioDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PortfolioAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PortfolioDto> list = new ArrayList<PortfolioDto>();
    /**
     * Static, so every constructor call replaces it with an inflater from the latest activity.
     */
    private static LayoutInflater inflater = null;
    private LinearLayout emptyListTips;
    private SharedPreferences shared;
    /**
     * Read once at construction. If the preference is missing it stays null, and that null goes
     * into both tasks' request maps.
     */
    private String sharedPersonId;
    /**
     * Shared by ToggleHidden and DeletePortfolio, which show it in onPreExecute and dismiss it in
     * onPostExecute.
     */
    private CustomDialog pd;
    
    public PortfolioAdapter(Activity activity, ArrayList<PortfolioDto> list, LinearLayout emptyListTips) {
		super();
		this.activity = activity;
		// The caller's list is kept, not copied, so the tasks' flag changes and removals also
		// change the caller's list.
		this.list = list;
		this.emptyListTips = emptyListTips;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
        shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
        sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
	}

	// getView parameters
	public final class ViewHolder{
        public ImageView portfolioThumbnail;
        public TextView portfolioThumbnailStatus;
    }
	
	@Override
	public int getCount() {
		// getCount runs again after every notifyDataSetChanged, so deleting the last project
		// brings the empty-list tips back into view.
		emptyListTips.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the DTO, so callers must go through the list to get the
		// item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_portfolio, null);
            holder.portfolioThumbnail = (ImageView) convertView.findViewById(R.id.portfolioThumbnail);
            holder.portfolioThumbnailStatus = (TextView) convertView.findViewById(R.id.portfolioThumbnailStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		final PortfolioDto portfolioDto = list.get(position);
		// Hidden first, because rows are recycled; live projects show no label.
		holder.portfolioThumbnailStatus.setVisibility(View.INVISIBLE);
		if(!portfolioDto.getIsLive()) {
			holder.portfolioThumbnailStatus.setVisibility(View.VISIBLE);
			// A project that is both draft and hidden shows "hidden", because that text is set
			// second.
			if(portfolioDto.getIsDraft()) {
				holder.portfolioThumbnailStatus.setText(R.string.draft);
			}
			if(portfolioDto.getIsHidden()) {
				holder.portfolioThumbnailStatus.setText(R.string.hidden);
			}
		}
		
		// The thumbnail is a third of the device width tall; for example, a 1080-pixel-wide screen
		// gives 360.
		holder.portfolioThumbnail.getLayoutParams().height = Tools.getDeviceWidth(activity) / 3;
		holder.portfolioThumbnail.setAdjustViewBounds(true);
		final String imagePath = portfolioDto.getImagePath();
		// A recycled row drops its old picture, and is tagged with the path it now shows.
		holder.portfolioThumbnail.setImageDrawable(null);
		holder.portfolioThumbnail.setTag(imagePath);
		// load img in list
		if(StringUtils.isNotBlank(imagePath)) {
			// The cache is keyed by the server-relative image path, the same key GetImgTask saves
			// under.
			boolean isExist = FileHelper.checkFileExist(imagePath);
			if(isExist) {
				holder.portfolioThumbnail.setImageBitmap(FileHelper.getBitmapFromSdCard(imagePath));
			} else {
				new GetImgTask(holder.portfolioThumbnail, imagePath).execute();
			}
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(portfolioDto.getTitle());
				// The middle label depends on the live flag when the dialog opens. Index 1 runs
				// ToggleHidden in either case.
				String[] actions = new String[] {"Edit", portfolioDto.getIsLive() ? "Hide" : "Show", "Delete"};
				builder.setItems(actions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0://edit
							Intent it = new Intent(activity, PortfolioDetailsActivity.class);
							it.putExtra("title", portfolioDto.getTitle());
							it.putExtra("projectId", portfolioDto.getId());
							activity.startActivity(it);
							break;
						case 1://hide/show
							// v is the tapped row, so ToggleHidden can update that row's status
							// label as soon as the request succeeds.
							new ToggleHidden(v, portfolioDto, position).execute();
							break;
						case 2://delete
							// Only the id and the list index are passed, and the index is what
							// gets removed on success.
							new DeletePortfolio(portfolioDto.getId(), position).execute();
							break;
						default:
							break;
						}
					}
				});
				builder.show();
			}
		});
		
		return convertView;
	}

	/**
	 * params are ignored; the path comes from the constructor and is appended to
	 * Constant.URL.DOMAIN to form the download URL.
	 */
	public class GetImgTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView portfolioThumbnail;
		private String imagePath;
		public GetImgTask(ImageView portfolioThumbnail, String imagePath) {
			this.portfolioThumbnail = portfolioThumbnail;
			this.imagePath = imagePath;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			return HttpHelper.sendHttpGetImg(Constant.URL.DOMAIN + imagePath, null);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the row blank and saves nothing, so the next bind tries the
			// download again.
			if(result != null) {
				// Only a view that still shows this path takes the picture.
				if(imagePath.equals(portfolioThumbnail.getTag())) {
					portfolioThumbnail.setImageBitmap(result);
				}
				try {
					// A failed save only shows a toast. The next bind will download it again.
					FileHelper.saveBitmapToFile(imagePath, result);
				} catch (Exception e) {
					Tools.toastMsg(activity, activity.getString(R.string.error_general), e);
				}
			}
		}
	}
	
	/**
	 * Sends status "2" for a project that is live now and "1" for one that is not, then flips the
	 * local flags to match.
	 */
	public class ToggleHidden extends AsyncTask<String, Void, String> {
		private TextView portfolioThumbnailHidden;
		private PortfolioDto portfolioDto;
		private int position;
		public ToggleHidden(View v, PortfolioDto portfolioDto, int position) {
			this.portfolioDto = portfolioDto;
			this.position = position;
			portfolioThumbnailHidden = (TextView) v.findViewById(R.id.portfolioThumbnailStatus);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("stage", "changeProjectStatus");
			map.put("status", portfolioDto.getIsLive() ? "2" : "1");
			map.put("personId", sharedPersonId);
			map.put("projectId", portfolioDto.getId());
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", map);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			boolean isSuccess = JsonHelper.checkJsonStatus(result, activity);
			if(isSuccess) {
				// getIsLive still returns the state from before the request, because the flags are
				// only changed in the lines below.
				if(portfolioDto.getIsLive()) {
					portfolioThumbnailHidden.setVisibility(View.VISIBLE);
					portfolioThumbnailHidden.setText(R.string.hidden);
					list.get(position).setIsHidden(true);
					list.get(position).setIsLive(false);
				} else {
					portfolioThumbnailHidden.setVisibility(View.INVISIBLE);
					list.get(position).setIsLive(true);
					list.get(position).setIsHidden(false);
				}
				// Rebinding derives each label again from the updated flags, so the label set
				// directly above only covers the time until the rebind.
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Deletes the project with the given id on the server, then removes the list entry at the
	 * index recorded when the dialog item was chosen.
	 */
	public class DeletePortfolio extends AsyncTask<String, Void, String> {
		private String id;
		private int position;
		public DeletePortfolio(String id, int position) {
			this.id = id;
			this.position = position;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("stage", "deleteProject");
			map.put("personId", sharedPersonId);
			map.put("projectId", id);
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", map);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			boolean isSuccess = JsonHelper.checkJsonStatus(result, activity);
			if(isSuccess) {
				// Removal is by index, so every later row moves up one position.
				list.remove(position);
				notifyDataSetChanged();
			}
		}
	}
}
