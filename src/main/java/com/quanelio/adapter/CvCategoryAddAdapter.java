/*
 * Lists CV sections with a tap menu to activate or rename them, and to delete custom sections
 * only. Activating and deleting both go through ActiveSectionTask, which sends a GET with the
 * rcpId, person id, pref id and a stage name (addDisplayItem or removeCustom) to the sorting
 * endpoint and, on a success status, removes that row from this list. Renaming only opens the
 * rename screen with the section's name and rcpId; this adapter does not change the row
 * afterwards. Person and pref ids are read from shared preferences once, in the constructor.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.cv.CvCategoryRenameActivity;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.HashMap;
import java.util.List;

public class CvCategoryAddAdapter extends BaseAdapter {

	private List<CvCategoryDto> list;
	private CustomDialog pd;
	private CvCategoryDto category = null;
	private String sharedPersonId;
	private String sharedPrefId;

	private SharedPreferences shared;
	private Activity activity;

	public CvCategoryAddAdapter(Activity activity, List<CvCategoryDto> list) {
		this.activity=activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
		// Both ids may be null if nothing is stored, and are then put into each request map as
		// null.
		sharedPrefId = shared.getString(SharedParameters.sharedPrefId.name(), null);

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the dto; rows read their dto straight from list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so each bind builds
		// new views and new listeners.
		View vi = inflater.inflate(R.layout.item_cv_category_add, null);

		TextView name = (TextView) vi.findViewById(R.id.categoryName);
		ImageView icon = (ImageView) vi.findViewById(R.id.categoryIcon);

		category = list.get(position);
		// Copied into finals because the listeners below run later, when the category field may
		// already hold another row's dto from a later getView call.
		final String categoryId = category.getCategoryId();
		final String rcpId = category.getRcpId();
		final String title = category.getName();

		name.setText(title);
		icon.setImageResource(CvCategoryItem.getImageIdByCategoryId(category.getCategoryId()));
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String[] items = null;
				// Only custom sections can be deleted
				if (categoryId.equals(CvCategoryItem.custom.getCategoryId())) {
					// The menu index selects the switch case below, so delete stays at index 2 and
					// exists only for custom sections.
					items = new String[] { "Active this section", "Rename this section", "Delete this section" };
				} else {
					items = new String[] { "Active this section", "Rename this section" };
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							// The third argument becomes the request's stage; the position travels
							// as text, e.g. row 4 as "4", and is parsed back in doInBackground.
							new ActiveSectionTask().execute(rcpId, position + "", "addDisplayItem");
							break;
						case 1:
							Intent intent = new Intent(activity, CvCategoryRenameActivity.class);
							intent.putExtra("name", title);
							intent.putExtra("rcpId", rcpId);
							activity.startActivity(intent);
							break;
						case 2:
							new ActiveSectionTask().execute(rcpId, position + "", "removeCustom");
							break;
						}
					}
				});
				builder.show();
			}
		});
		return vi;

	}

	private static LayoutInflater inflater = null;

	public class ActiveSectionTask extends AsyncTask<String, Void, String> {
		private int position;

		@Override
		protected String doInBackground(String... params) {
			// Stored in a field because onPostExecute needs the row index and only receives the
			// server result.
			position = Integer.valueOf(params[1]);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("rcpId", params[0]);
			hashMap.put("personId", sharedPersonId);
			hashMap.put("prefId", sharedPrefId);
			hashMap.put("stage", params[2]);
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

			boolean status = JsonHelper.checkJsonStatus(result, activity);
			if (status) {
				// Removes by the index captured when the row was bound, so activating and deleting
				// both take the row out of this list.
				list.remove(position);
				notifyDataSetChanged();
			}
		}
	}

}
