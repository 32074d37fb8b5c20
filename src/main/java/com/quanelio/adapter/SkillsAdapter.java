/*
 * Lists a person's skills by name; tapping a row offers delete or rename. Delete builds a request
 * map and passes it to DeleteTask. That task sends it to the user-profile endpoint while the
 * progress dialog shows, and removes the skill from the list only on a successful JSON status.
 * Rename starts ProfileSkillsRenameActivity with the skill's id and name and leaves the list
 * unchanged.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.profile.ProfileSkillsRenameActivity;
import com.quanelio.dto.SkillsDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SkillsAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The caller's list, not a copy, so DeleteTask's removal also changes it.
	 */
	private ArrayList<SkillsDto> list;
	private SharedPreferences shared;
	private static LayoutInflater inflater = null;
	/**
	 * Read once from shared preferences. It is null if the key is missing, and is sent that way in
	 * the delete request.
	 */
	private String sharedPersonId;
	/**
	 * Shown and dismissed by DeleteTask around each request.
	 */
	private CustomDialog pd;
	
	public SkillsAdapter(Activity activity, ArrayList<SkillsDto> list) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pd = new CustomDialog(activity, R.layout.custom_progress_dialog);
		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
        sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
	}

	// getView parameters
	public final class ViewHolder{
        public TextView name;
    }
	
	@Override
	public int getCount() {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cv_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.itemTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		holder.name.setText(list.get(position).getName());
		
		// The listener captures the position from this bind, so it reads whatever entry is at that
		// index when the dialog item is tapped.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(activity);
				// Array order fixes the switch cases below: 0 deletes, 1 renames.
				String[] items = new String[] {"Delete this skill", "Rename this skill"};
				build.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0://delete
							// The skill leaves the backing list only when the server reports
							// success.
							SkillsDto skill = list.get(position);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("stage", "updateSkills");
							map.put("personId", sharedPersonId);
							map.put("id", skill.getId());
							map.put("type", "delete");
							// The map reaches doInBackground as params[0]; the DTO is kept for the
							// removal after the request.
							new DeleteTask(skill).execute(map);
							break;
						case 1://rename
							Intent it = new Intent(activity, ProfileSkillsRenameActivity.class);
							it.putExtra("id", list.get(position).getId());
							it.putExtra("name", list.get(position).getName());
							activity.startActivity(it);
							break;
						default:
							break;
						}
					}
				});
				build.show();
			}
		});
		return convertView;
	}
	
	/**
	 * Removes by object rather than by index, so the first list entry equal to the skill is
	 * removed even if positions have shifted while the request runs.
	 */
	public class DeleteTask extends AsyncTask<HashMap<String, String>, Void, String> {
		private SkillsDto skill;

		public DeleteTask(SkillsDto skill) {
			this.skill = skill;
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST
					+ "/user_profile.do";
			// Only the first map is sent; the stage and type keys in it select the delete
			// operation on the server.
			return HttpHelper.sendHttpGet(url, params[0]);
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
			// checkJsonStatus decides success from the response, and a false result leaves the
			// list and rows unchanged.
			boolean isSuccess = JsonHelper.checkJsonStatus(result, activity);
			if (isSuccess) {
				list.remove(skill);
				notifyDataSetChanged();
			}
			
		}
		
	}
}
