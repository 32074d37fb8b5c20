/*
 * Lists cover letters with a name, an update date and a star icon that is green for the main
 * letter and grey for the others. A tap stores the row's position in a static field and opens the
 * details screen with the letter's name and id; updateListView later applies whatever dto has been
 * placed in DataHolder at that stored position. A long press offers setting the main letter or
 * deleting it, each run as an AsyncTask against the cover letter endpoint that receives id and
 * position as strings and changes the local list only on a success status. The person id is read
 * from shared preferences once, in the constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.careerassets.CoverLetterDetailsActivity;
import com.quanelio.dto.CoverLetterDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CoverLetterAdapter extends BaseAdapter {

	/** Holds the cover letter handed back from the details screen. */
	public static class DataHolder {

		/**
		 * Static, so the dto survives the adapter and activity instances and is shared by the
		 * whole process until updateListView clears it.
		 */
		public static CoverLetterDto coverLetterDto;

		public static CoverLetterDto getCoverLetterDto() {
			return coverLetterDto;
		}

		public static void setCoverLetterDto(
				CoverLetterDto coverLetterDto) {
			DataHolder.coverLetterDto = coverLetterDto;
		}

	}

	/**
	 * Index of the last tapped row; updateListView relies on it still pointing at the edited
	 * letter, since it is static and shared by every adapter instance.
	 */
	private static int listViewPosition = 0;

	private LinearLayout emptyListTips;
	private ArrayList<CoverLetterDto> list;
	private CustomDialog pd;
	private Activity activity;
	private SharedPreferences shared;
	private String sharedPersonId;

	public CoverLetterAdapter(Activity activity,
			ArrayList<CoverLetterDto> list,
			LinearLayout emptyListTips) {
		this.activity = activity;
		this.list = list;
		this.emptyListTips = emptyListTips;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
		shared = activity.getSharedPreferences(Constant.URL.FILENAME,
				Context.MODE_PRIVATE);
		// Null when no person id is stored, in which case MakeMainCoverLetter puts a null personId
		// into its request map.
		sharedPersonId = shared.getString(
				SharedParameters.sharedPersonId.name(), null);
	}

	@Override
	public int getCount() {
		if (list.size() == 0) {
			emptyListTips.setVisibility(View.VISIBLE);
		} else {
			emptyListTips.setVisibility(View.GONE);
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cv_list, null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.itemTitle);
			viewHolder.subTitle = (TextView) convertView
					.findViewById(R.id.itemSubTitle);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.itemMainIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CoverLetterDto coverLetterDto = list.get(position);
		final String name = coverLetterDto.getName();
		String date = coverLetterDto.getUpdateDate();
		final String id = coverLetterDto.getId();
		viewHolder.title.setText(name);
		viewHolder.subTitle.setText(date);
		// Both branches make the icon visible; only the star colour differs between main and other
		// letters.
		if (coverLetterDto.isMainCoverLetter()) {

			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(R.drawable.star_3ab54a_small);
		} else {
			viewHolder.icon.setImageResource(R.drawable.star_808180_small);
			viewHolder.icon.setVisibility(View.VISIBLE);

		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Recorded before the details screen opens so updateListView knows which row to
				// replace when it is called afterwards.
				listViewPosition = position;
				Intent intent = new Intent(activity,
						CoverLetterDetailsActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				activity.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				String[] items = new String[] { "Set Main Cover Letter",
						"Delete this Cover Letter" };
				dialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							// AsyncTask here takes only Strings, so the position travels as text,
							// e.g. row 3 becomes "3" and is parsed back to 3 in doInBackground.
							new MakeMainCoverLetter().execute(id, position + "");
							break;
						case 1:
							new DeleteCoverLetter()
									.execute(id, position + "");
							break;

						}
					}

				});
				dialog.show();
				return true;
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView subTitle;
		public ImageView icon;
	}

	private static LayoutInflater inflater = null;

	public class DeleteCoverLetter extends AsyncTask<String, Void, String> {
		private int position;

		@Override
		protected String doInBackground(String... params) {
			// The parsed position is stored in a field because onPostExecute needs it and only
			// receives the server result.
			position = Integer.valueOf(params[1]);

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("stage", "deleteCoverLetter");
			hashMap.put("coverLetterId", params[0]);
			return HttpHelper.sendHttpGet(Constant.URL.HOST
					+ "/coverletter-mgt.do", hashMap);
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

				// Removes by the index captured when the menu was opened, so it assumes the list
				// has not been reordered since then.
				list.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	public class MakeMainCoverLetter extends AsyncTask<String, Void, String> {
		private int position;

		@Override
		protected String doInBackground(String... params) {
			position = Integer.valueOf(params[1]);

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("personId", sharedPersonId);
			hashMap.put("stage", "setMainCoverLetter");
			hashMap.put("coverLetterId", params[0]);
			return HttpHelper.sendHttpGet(Constant.URL.HOST
					+ "/coverletter-mgt.do", hashMap);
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
				// All flags are cleared first so exactly one main letter remains locally, e.g.
				// [A*, B, C] with position 2 becomes [A, B, C*].
				for (CoverLetterDto dto : list) {
					dto.setMainCoverLetter(false);
				}
				list.get(position).setMainCoverLetter(true);
				notifyDataSetChanged();

			}
		}
	}

	/**
	 * Applies the dto from DataHolder once, then clears the holder: new letters are appended, and
	 * an edited one replaces the row at listViewPosition, keeping its main mark. Does nothing while
	 * the holder is null.
	 */
	public void updateListView() {

		CoverLetterDto dto = DataHolder.getCoverLetterDto();
		if (dto != null) {
			DataHolder.setCoverLetterDto(null);
			if (dto.isNew()) {
				list.add(dto);
			} else {
				// remove returns the old row, whose main flag is copied onto the edited dto; e.g.
				// with listViewPosition 1 in [A, B*, C], B is removed, the dto takes B's true flag
				// and is inserted back at index 1.
				dto.setMainCoverLetter(list.remove(listViewPosition).isMainCoverLetter());
				list.add(listViewPosition, dto);
			}
			notifyDataSetChanged();
		}

	}
}
