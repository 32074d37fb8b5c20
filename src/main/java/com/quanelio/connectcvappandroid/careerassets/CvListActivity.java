/*
 * Lists the person's CVs and creates new ones. onCreate fetches the list once, and GetCvListTask
 * parses every entry into list and sets a new CvListAdapter on it. The add action runs
 * CreateCvTask with an empty resumeId and appends the returned CV to the same list. If the list
 * request produced no adapter, CreateCvTask builds one. Both tasks change list and adapter only in
 * onPostExecute.
 */
package com.quanelio.connectcvappandroid.careerassets;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.quanelio.adapter.CvListAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvListDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CvListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Shared by both tasks and handed to each adapter, so a CV added by either task shows after a
	 * notify.
	 */
	private ArrayList<CvListDto> list = new ArrayList<CvListDto>();
	private CvListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_list);

		actionBar.setTitle(R.string.cv_list);
		initTipsWidget();
		emptyListTitleTips.setText(getString(R.string.empty_list_cvlist_title));
		emptyListSubTitleTips.setText(getString(R.string.empty_list_cvlist_subtitle));
		listView = (ListView) findViewById(R.id.cvList);
		// No map is passed, so GetCvListTask builds its own URL and does not read params.
		new GetCvListTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Change the save menu to add
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
		menu.findItem(R.id.item_check).setTitle(R.string.add);
		return true;
	}

	/**
	 * An empty resumeId asks the server to build a new CV. The result is appended to the list that
	 * is shown.
	 */
	@Override
	public void save() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("personId", sharedPersonId);
		paras.put("resumeId", "");
		new CreateCvTask().execute(paras);
	}

	public class CreateCvTask extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constant.URL.HOST);
			sb.append("/resume-build.do");
			return HttpHelper.sendHttpGet(sb.toString(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (JsonHelper.checkJsonStatus(result, CvListActivity.this)) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject cv = obj.getJSONObject("data");
					CvListDto dto = new CvListDto();
					// A newly built CV is never marked as the main one here, whatever the server
					// holds.
					dto.setMainResume(false);
					dto.setId(cv.getString("newResumeId"));
					dto.setDate(cv.getString("newResumeDate"));
					dto.setDisplayName(cv.getString("newResumeName"));
					list.add(dto);
					// The list request may have failed and left no adapter to show the new CV.
					if (adapter == null) {
						adapter = new CvListAdapter(CvListActivity.this, list, emptyListTips);
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}
		}
	}

	public class GetCvListTask extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constant.URL.HOST);
			// personId goes in the query string here, and the parameter map is null.
			sb.append("/resume-list.do?personId=").append(sharedPersonId);
			return HttpHelper.sendHttpGet(sb.toString(), null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A bad entry throws, so entries before it stay in list but no adapter is set, and
				// CreateCvTask then builds one.
				if (JsonHelper.checkJsonStatus(result, CvListActivity.this)) {
					JSONObject obj = new JSONObject(result);
					JSONArray d = obj.getJSONArray("data");
					for (int i = 0; i < d.length(); i++) {
						CvListDto dto = new CvListDto();
						JSONObject cv = d.getJSONObject(i);
						dto.setId(cv.getString("resumeId"));
						dto.setDate(cv.getString("lastMod"));
						dto.setDisplayName(cv.getString("resumeName"));
						dto.setMainResume(cv.getBoolean("isMainResume"));
						list.add(dto);
					}
					// If CreateCvTask finished first, list holds the new CV followed by the
					// fetched ones, and this new adapter replaces the one built for it.
					adapter = new CvListAdapter(CvListActivity.this, list, emptyListTips);
					listView.setAdapter(adapter);
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}

	}

}
