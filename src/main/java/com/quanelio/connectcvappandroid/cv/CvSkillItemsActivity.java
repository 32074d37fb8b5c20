/*
 * Shows the skills of one CV category as a list, with an editable skill summary above it. On
 * creation it requests the category details and fills the summary from HTML. It turns each
 * skillList entry into a CvCategoryItemsDto holding the item id and title, and
 * CvCategoryItemsAdapter displays these. save sends only the summary under the updateSkillSummary
 * stage and closes the screen once the response passes the status check. editSkill opens the
 * details screen for a new skill.
 */
package com.quanelio.connectcvappandroid.cv;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quanelio.adapter.CvCategoryItemsAdapter;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryItemsDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CvSkillItemsActivity extends CvBaseActivity {

	/**
	 * Rows for the adapter, appended by GetItemsTask in the order of the server's skillList.
	 */
	private ArrayList<CvCategoryItemsDto> list = new ArrayList<CvCategoryItemsDto>();

	private CvCategoryItemsAdapter adapter;

	private ListView cvCategoryItemList;

	private EditText skillSummary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_skill_items);

		initTipsWidget();

		skillSummary = (EditText) findViewById(R.id.skillSummary);
		cvCategoryItemList = (ListView) findViewById(R.id.cvCategoryItemList);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("personId", sharedPersonId);
		paramsMap.put("resumeId", sharedResumeId);
		paramsMap.put("categoryId", categoryId);

		new GetItemsTask().execute(paramsMap);
	}

	@Override
	public void save() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("stage", "updateSkillSummary");
		paramsMap.put("resumeId", sharedResumeId);
		paramsMap.put("categoryId", categoryId);
		// The summary is sent as HTML so styling survives, and GetItemsTask reads it back with
		// fromHtml.
		paramsMap.put("skillSummary", Html.toHtml(skillSummary.getText()));

		new SaveTask().execute(paramsMap);
	}

	@Override
	public void cancel() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Click handler that passes the category, title and tips but no itemId, so the details screen
	 * opens empty for a new skill.
	 */
	public void editSkill(View v) {
		Intent intent = new Intent().setClass(CvSkillItemsActivity.this, CvSkillDetailsActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("title", titleValue);
		intent.putExtra("tips", tipsValue);
		startActivity(intent);
	}

	public class SaveTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-details-submit.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvSkillItemsActivity.this);
			if (checkStatus)
				finish();
		}
	}

	public class GetItemsTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-details.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A failed status leaves the list as it is, and a parse error such as a missing
				// key is reported by a toast.
				boolean checkStatus = JsonHelper.checkJsonStatus(result, CvSkillItemsActivity.this);
				if (checkStatus) {

					JSONObject jsonObj = new JSONObject(result);
					JSONObject data = jsonObj.getJSONObject("data");

					skillSummary.setText(Html.fromHtml(data.getString("skillSummary")));

					JSONArray skillList = data.getJSONArray("skillList");
					for (int i = 0; i < skillList.length(); i++) {
						CvCategoryItemsDto dto = new CvCategoryItemsDto();
						JSONObject itemObj = skillList.getJSONObject(i);
						dto.setItemId(itemObj.getString("itemId"));
						dto.setTitle(itemObj.getString("title"));
						list.add(dto);
					}
					// The adapter is built only after every row is added, and it receives the
					// category, title and tips along with the rows.
					adapter = new CvCategoryItemsAdapter(CvSkillItemsActivity.this, list, categoryId, titleValue, tipsValue);
					cvCategoryItemList.setAdapter(adapter);

				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}

}
