/*
 * Lists a person's CVs, marks the main one with a distinct star, and shows an empty-state layout
 * when there are no entries. Tapping a row opens CvMainActivity for that resume id. A long press
 * offers to set the main CV and, when more than one CV exists, to delete it. Both actions are
 * AsyncTasks that share one progress dialog and send a GET with the person id read at
 * construction. The in-memory list changes only after JsonHelper reports success, followed by
 * notifyDataSetChanged.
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
import com.quanelio.connectcvappandroid.cv.CvMainActivity;
import com.quanelio.dto.CvListDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CvListAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list object, mutated in place by both tasks, so the caller sees
	 * removals and main-CV changes.
	 */
	private ArrayList<CvListDto>	list;
	private Activity				activity;
	/**
	 * Visible only while the list is empty; getCount toggles it.
	 */
	private LinearLayout			emptyListTips;
	private CustomDialog			pd;
	private static LayoutInflater	inflater	= null;

	private SharedPreferences		shared;
	private String					sharedPersonId	= null;

	public CvListAdapter(Activity activity, ArrayList<CvListDto> list, LinearLayout emptyListTips) {
		this.activity = activity;
		this.list = list;
		this.emptyListTips = emptyListTips;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);

		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
	}

	@Override
	public int getCount() {
		// ListView queries getCount on each data change, so the empty tip follows deletions
		// without a separate call.
		emptyListTips.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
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

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so the listeners always
		// match this position.
		convertView = inflater.inflate(R.layout.item_cv_list, null);

		TextView name = (TextView) convertView.findViewById(R.id.itemTitle);
		TextView date = (TextView) convertView.findViewById(R.id.itemSubTitle);
		ImageView icon = (ImageView) convertView.findViewById(R.id.itemMainIcon);

		CvListDto cv = list.get(position);
		// Captured as final for the click and long-press handlers below.
		final String resumeId = cv.getId();
		name.setText(cv.getDisplayName());
		date.setText(cv.getDate());

		// Both branches make the icon visible, so only the drawable tells the main CV apart.
		if (cv.isMainResume()) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.star_3ab54a_small);
		} else {
			icon.setImageResource(R.drawable.star_808180_small);
			icon.setVisibility(View.VISIBLE);
		}

		/* 单击内容 */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, CvMainActivity.class);
				i.putExtra("resumeId", resumeId);
				activity.startActivity(i);
			}
		});

		/* 长按内容 */

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// With a single CV the delete choice is left out, so the last remaining CV cannot
				// be deleted from this menu.
				if (list.size() == 1) {
					String[] arrayMsg = { "Set Main CV" };
					builder.setItems(arrayMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// The position is sent as a string because the task takes String
								// parameters; for example, position 2 goes as "2" and
								// doInBackground parses it back to 2.
								new SetMainCvTask().execute(resumeId, position + "");
								break;
							}
						}
					});
				} else {
					String[] arrayMsg = { "Set Main CV", "Delete this CV" };
					builder.setItems(arrayMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								new SetMainCvTask().execute(resumeId, position + "");
								break;
							case 1:
								// DeleteCvTask looks up the resume id from list at this position
								// when it runs, rather than using resumeId.
								new DeleteCvTask().execute(position);
								break;
							}
						}
					});
				}

				builder.show();
				return true;
			}
		});

		return convertView;
	}

	public class SetMainCvTask extends AsyncTask<String, Void, String> {
		/**
		 * Row index of the CV that becomes main; set in doInBackground and read in onPostExecute.
		 */
		private int	position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			position = Integer.valueOf(params[1]);

			HashMap<String, String> parameters = new HashMap<String, String>();

			parameters.put("stage", "setMainResume");
			parameters.put("personId", sharedPersonId);
			parameters.put("resumeId", params[0]);

			// The same endpoint serves several actions, and the stage parameter selects which one.
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-list.do", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			boolean isOk = JsonHelper.checkJsonStatus(result, activity);

			try {
				if (isOk) {
					JSONObject object = new JSONObject(result);
					// The response's data object carries the new display names for the previous
					// main CV and the new one.
					JSONObject cvObject = object.getJSONObject("data");

					// Each entry loses the main flag, and the one that held it is first renamed to
					// oldResumeName. For example, with A as main and B chosen, A is renamed, both
					// flags are cleared, and then B is set as main below.
					for (CvListDto dto : list) {
						if (dto.isMainResume()) {
							dto.setDisplayName(cvObject.getString("oldResumeName"));
						}
						dto.setMainResume(false);
					}

					/* 改变设置主要cv后的主要cv */
					list.get(position).setMainResume(true);
					list.get(position).setDisplayName(cvObject.getString("mainResumeName"));
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				Tools.toastMsg(activity, activity.getString(R.string.error_general), e);
			}
		}
	}

	public class DeleteCvTask extends AsyncTask<Integer, Void, String> {
		private int	position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			position = params[0];

			HashMap<String, String> parameters = new HashMap<String, String>();

			parameters.put("personId", sharedPersonId);
			// Reads the resume id from list on the background thread, using the position passed
			// when the dialog choice was made.
			parameters.put("resumeId", list.get(position).getId());
			parameters.put("stage", "delete");

			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-function.do", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			boolean isOk = JsonHelper.checkJsonStatus(result, activity);

			if (isOk) {
				// Removes by index, using the position captured when the task started.
				list.remove(position);
				notifyDataSetChanged();
			}
		}
	}

}
