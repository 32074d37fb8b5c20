/*
 * Backs a list view of job applications: each row shows the category name and apply date, a tap
 * opens the detail screen with the application's id and type, and a long press offers a single
 * delete option. Deleting runs DeleteTask, which shows the progress dialog, sends a GET with stage
 * deleteApplication to the application management endpoint off the main thread, and on a success
 * status removes that dto from the shared list and refreshes. getCount also toggles the empty-list
 * tips view, so the hint follows the list size each time the view asks for it.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.jobs.ApplicationDetailActivity;
import com.quanelio.dto.ApplicationDto;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationAdapter extends BaseAdapter {
	private LinearLayout emptyListTips;
	private ArrayList<ApplicationDto> list;
	private CustomDialog pd;
	private Activity activity;

	/**
	 * The list is kept by reference, so DeleteTask's removals change the caller's list too;
	 * emptyListTips must be non-null because getCount writes to it on every call.
	 */
	public ApplicationAdapter(Activity activity, ArrayList<ApplicationDto> list,LinearLayout emptyListTips) {
		this.activity = activity;
		this.list = list;
		this.emptyListTips=emptyListTips;
		// inflater is static, so each new adapter replaces it for all instances; it is set here
		// before any getView can use it.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
	}

	@Override
	public int getCount() {
		// The list view calls getCount whenever it lays out or is notified, so the tips view shows
		// exactly when the list is empty, for example right after the last delete.
		if (list.size() == 0) {
			emptyListTips.setVisibility(View.VISIBLE);
		} else {
			emptyListTips.setVisibility(View.GONE);
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the dto; rows read their dto straight from list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// A null convertView means there is no recycled row: inflate one and cache its text views
		// in a ViewHolder tag so later reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cv_list, null);
			viewHolder.applyDate = (TextView) convertView.findViewById(R.id.itemSubTitle);
			viewHolder.libCatName = (TextView) convertView.findViewById(R.id.itemTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ApplicationDto application = list.get(position);
		viewHolder.libCatName.setText(application.getLibCatName());
		viewHolder.applyDate.setText(application.getApplyDate());
		// Listeners are reattached on every bind so a recycled row captures the current dto, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, ApplicationDetailActivity.class);
			    intent.putExtra("applicationId", application.getId());
			    intent.putExtra("type", application.getType());
				activity.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	            String[] items = new String[]{activity.getString(R.string.delete_this_section)};
	            builder.setItems(items, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// The id and type are read from the captured dto; the row is removed when
	                	// the server reports success.
	                	HashMap<String, String> params =new HashMap<String, String>();
	                	params.put("stage", "deleteApplication" );
	                	params.put("type", application.getType());
	                	params.put("applicationId", application.getId());
	                	new DeleteTask(application).execute(params);
	                }
	            });
	            builder.show();
				// Returning true consumes the long press so the click listener does not also open
				// the detail screen.
				return true;
			}
		});
		return convertView;
	}

	public final class ViewHolder { 
		public TextView libCatName;
		public TextView applyDate;
	}
	public class DeleteTask extends AsyncTask<HashMap<String,String>, Void, String> {
		/**
		 * The dto itself is kept rather than its position, so removal finds it by equality even if
		 * rows were added or removed while the request ran.
		 */
		private ApplicationDto application;

		public DeleteTask(ApplicationDto application) {
			this.application = application;
		}

		@Override
		protected String doInBackground(HashMap<String,String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST+"/application-mgt.do", params[0]);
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
			if (JsonHelper.checkJsonStatus(result, activity)) {
				// remove(Object) drops the first element equal to the dto; if none matches, the
				// list is left unchanged.
				list.remove(application);
				notifyDataSetChanged();
			}
		}
	}

	private static LayoutInflater inflater = null;

}
