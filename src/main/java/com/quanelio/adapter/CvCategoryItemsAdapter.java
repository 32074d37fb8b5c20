/*
 * Shows the CV entries of one category as a list of titles and opens the category's target screen
 * when a row is tapped. A long press offers a single delete choice, which runs DelItemTask. That
 * task shows the shared progress dialog and sends a GET with the item, person, resume and category
 * ids. On a success status it removes that DTO and redraws. The person and resume ids are read
 * from shared preferences once, in the constructor, so an existing adapter does not see later
 * changes to them.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryItemsDto;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.HashMap;
import java.util.List;

public class CvCategoryItemsAdapter extends BaseAdapter {

	private List<CvCategoryItemsDto>	list;
	private Activity					activity;
	/**
	 * Passed in once; every tap forwards all three as extras, together with the tapped row's item
	 * id.
	 */
	private String						categoryId, titleValue, tipsValue;
	private CustomDialog				pd;
	/**
	 * Static, so all adapter instances share it, and each constructor call replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater		inflater		= null;

	private SharedPreferences			shared;
	private String						sharedPersonId	= null;
	private String						sharedResumeId	= null;

	public CvCategoryItemsAdapter(Activity activity, List<CvCategoryItemsDto> list, String categoryId, String titleValue,
			String tipsValue) {
		this.activity = activity;
		this.list = list;
		this.categoryId = categoryId;
		this.tipsValue = tipsValue;
		this.titleValue = titleValue;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity,R.layout.custom_progress_dialog);

		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
		// Either id is null when the preference is absent, and is then put into the delete request
		// map as is.
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
		sharedResumeId = shared.getString(SharedParameters.sharedResumeId.name(), null);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DTO; rows are always read from list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so the listeners below
		// are bound to this row's position.
		convertView = inflater.inflate(R.layout.item_cv_list, null);

		TextView name = (TextView) convertView.findViewById(R.id.itemTitle);
		name.setText(list.get(position).getTitle());

		/* 单击内容 */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen to open is picked from categoryId, and the item id tells it which
				// entry of that category to show.
				Intent i = new Intent(activity, CvCategoryItem.getTargetClassByCategoryId(categoryId, false));
				i.putExtra("categoryId", categoryId);
				i.putExtra("itemId", list.get(position).getItemId());
				i.putExtra("title", titleValue);
				i.putExtra("tips", tipsValue);
				activity.startActivity(i);
			}
		});

		/* 长按内容 */
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The dialog has only this one entry, so the handler does not check which.
				final String[] arrayMsg = { activity.getString(R.string.delete_this_section) };
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setItems(arrayMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> parameter = new HashMap<String, String>();
						parameter.put("itemId", list.get(position).getItemId());
						parameter.put("personId", sharedPersonId);
						parameter.put("resumeId", sharedResumeId);
						parameter.put("categoryId", categoryId);

						// The item leaves the list, and the view redraws, only when the server
						// reports success.
						new DelItemTask(list.get(position)).execute(parameter);
					}
				});

				builder.show();
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		return convertView;
	}

	public class DelItemTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private CvCategoryItemsDto item;

		/**
		 * Holds the DTO itself, so the removal after success targets that object rather than an
		 * index.
		 */
		public DelItemTask(CvCategoryItemsDto item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... param) {
			// Runs off the UI thread; param[0] is the map built in the dialog handler.
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details-delete.do", param[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			// JsonHelper decides success from the raw response text; on false the list is left
			// unchanged.
			boolean isOk = JsonHelper.checkJsonStatus(result, activity);

			if (isOk) {
				list.remove(item);
				notifyDataSetChanged();
			}
		}
	}

}
