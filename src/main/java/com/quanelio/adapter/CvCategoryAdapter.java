/*
 * Shows CV sections as rows with a name and an icon looked up from the category id, and supports
 * local removal and reordering. update moves one item in the list, joins all rcpIds in the new
 * order with commas and hands them to SaveSortTask, which sends them with the stored person id to
 * the sorting endpoint while the progress dialog is shown. remove only changes the local list and
 * sends nothing to the server. The person id is read from shared preferences once, in the
 * constructor.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;

import java.util.HashMap;
import java.util.List;

public class CvCategoryAdapter extends BaseAdapter {

	private List<CvCategoryDto> list;
	private CustomDialog pd;
	/**
	 * Scratch field overwritten on every getView call; it only holds the row being bound at that
	 * moment.
	 */
	private CvCategoryDto category = null;
	private SharedPreferences shared;
	private String sharedPersonId;

	public CvCategoryAdapter(Activity activity, List<CvCategoryDto> list) {
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters in this package, getItem returns the dto itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Rows are recycled: a new view is inflated only when none is offered, and its views are
		// cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cv_category, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.categoryName);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.categoryIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		category = list.get(position);
		viewHolder.name.setText(category.getName());
		viewHolder.icon.setImageResource(CvCategoryItem.getImageIdByCategoryId(category.getCategoryId()));

		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
		public ImageView icon;

	}

	private static LayoutInflater inflater = null;

	/**
	 * Local only: no request is sent, so the server keeps its own copy until another call changes
	 * it.
	 */
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Moves the item at index from to index to. Example: on [A,B,C], update(0,2) removes A to give [B,C],
	 * then inserts it at 2 to give [B,C,A].
	 */
	public void update(int from, int to) {
		CvCategoryDto categoryDto = list.get(from);
		list.remove(from);
		// to is applied to the list after the removal, so it must lie between 0 and size minus
		// one, or add throws IndexOutOfBoundsException.
		list.add(to, categoryDto);
		// Comma-separated rcpIds in the new display order
		String ids = "";
		for (int i = 0; i < list.size(); i++) {
			// Every id gets a trailing comma, e.g. rcpIds 7, 8 and 9 give "7,8,9,".
			ids += list.get(i).getRcpId() + ",";
		}
		// The list is already reordered locally; the view is refreshed when the server replies,
		// whether or not the order was saved.
		new SaveSortTask().execute(ids);
	}

	public class SaveSortTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("rcpIds", params[0]);
			hashMap.put("personId", sharedPersonId);
			hashMap.put("stage", "sortItemList");
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-sorting.do", hashMap);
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
			// Refreshes without checking the result, so the view shows the local order even if the
			// server did not save it.
			notifyDataSetChanged();
		}
	}

}
