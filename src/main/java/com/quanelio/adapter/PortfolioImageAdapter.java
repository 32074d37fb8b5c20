/*
 * Shows a portfolio's images and videos as rows, each with a thumbnail a quarter of the device
 * width tall. The entry flagged as the thumbnail gets a "Thumbnail" label, and any entry whose
 * type is not "image" gets a video marker. Rows have no click handling. getView loads the picture
 * from the local file cache when a file exists, or else starts GetImgTask, which downloads it,
 * shows it if the row still expects it, and saves it to the cache.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.PortfolioImageDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.FileHelper;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PortfolioImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PortfolioImageDto> list = new ArrayList<PortfolioImageDto>();
    /**
     * Static, so each new adapter replaces it with an inflater from its own activity.
     */
    private static LayoutInflater inflater = null;
    
    public PortfolioImageAdapter(Activity activity, ArrayList<PortfolioImageDto> list) {
		super();
		this.activity = activity;
		this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// getView parameters
	public final class ViewHolder{
        public ImageView portfolioThumbnail;
        public TextView portfolioThumbnailStatus;
        public ImageView portfolioThumbnailYoutube;
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DTO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_portfolio_image, null);
            holder.portfolioThumbnail = (ImageView) convertView.findViewById(R.id.portfolioThumbnail);
            holder.portfolioThumbnailYoutube = (ImageView) convertView.findViewById(R.id.portfolioThumbnailYoutube);
            holder.portfolioThumbnailStatus = (TextView) convertView.findViewById(R.id.portfolioThumbnailStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		final PortfolioImageDto portfolioImageDto = list.get(position);
		// Hidden first because rows are recycled, so a reused row loses the label of the entry it
		// showed before.
		holder.portfolioThumbnailStatus.setVisibility(View.GONE);
		if(portfolioImageDto.getIsThumbnail()) {
			holder.portfolioThumbnailStatus.setVisibility(View.VISIBLE);
			holder.portfolioThumbnailStatus.setText("Thumbnail");
		}
		
		// For example, a 1080-pixel-wide device gives a 270-pixel-tall thumbnail.
		holder.portfolioThumbnail.getLayoutParams().height = Tools.getDeviceWidth(activity) / 4;
		holder.portfolioThumbnail.setAdjustViewBounds(true);
		// Any type other than "image" shows the video marker, hidden first for recycled rows.
		// getImageOrVideo must not return null here.
		holder.portfolioThumbnailYoutube.setVisibility(View.GONE);
		if(!portfolioImageDto.getImageOrVideo().equals("image")) {
			holder.portfolioThumbnailYoutube.setVisibility(View.VISIBLE);
		}
		final String imagePath = portfolioImageDto.getImagePath();
		// A recycled row drops its old picture, and is tagged with the path it now shows.
		holder.portfolioThumbnail.setImageDrawable(null);
		holder.portfolioThumbnail.setTag(imagePath);
		// load img in list
		if(StringUtils.isNotBlank(imagePath)) {
			boolean isExist = FileHelper.checkFileExist(imagePath);
			if(isExist) {
				// A cached file that fails to decode only shows a toast, and the row stays blank.
				try {
					holder.portfolioThumbnail.setImageBitmap(FileHelper.getBitmapFromSdCard(imagePath));
				} catch (Exception e) {
					Tools.toastMsg(activity, activity.getString(R.string.error_general), e);
				}
			} else {
				new GetImgTask(holder.portfolioThumbnail, imagePath).execute();
			}
		}
		
		return convertView;
	}

	/**
	 * Downloads one image off the main thread; it takes its path and target view from the
	 * constructor and ignores the execute params.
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
			Bitmap img = null;
			try {
				// A path that already begins with the video-thumbnail host is a full URL and is
				// fetched as given. Any other path is relative and is prefixed with
				// Constant.URL.DOMAIN.
				if(StringUtils.startsWith(imagePath, "http://img.youtube.com")) {
					img = HttpHelper.sendHttpGetImg(imagePath, null);
				} else {
					img = HttpHelper.sendHttpGetImg(Constant.URL.DOMAIN + imagePath, null);
				}
			} catch (Exception e) {
				Tools.toastMsg(activity, activity.getString(R.string.error_general), e);
			}
			// Null when the request threw or returned nothing; onPostExecute then does nothing.
			return img;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null) {
				try {
					// Only a view that still shows this path takes the picture.
					if(imagePath.equals(portfolioThumbnail.getTag())) {
						portfolioThumbnail.setImageBitmap(result);
					}
					// The bitmap is saved even when the view now shows another path, so a later
					// bind of this entry can read it from the cache.
					FileHelper.saveBitmapToFile(imagePath, result);
				} catch (Exception e) {
					Tools.toastMsg(activity, activity.getString(R.string.error_general), e);
				}
			}
		}
	}
}
