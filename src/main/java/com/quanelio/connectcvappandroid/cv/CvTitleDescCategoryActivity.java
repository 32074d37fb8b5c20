/*
 * Edits a CV item made of a title and an HTML description. If an itemId is present, it loads the
 * item from resume-details.do and shows both fields. save needs a non-empty title and sends the
 * person, resume, item and category ids with the fields to resume-details-submit.do. After a
 * successful save it goes back to the category items screen through the inherited
 * backToCvCategoryItemsActivity.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CvTitleDescCategoryActivity extends CvBaseActivity {

	private EditText headLine;
	private EditText desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_title_desc_category);

		initTipsWidget();

		headLine = (EditText) findViewById(R.id.headLine);
		desc = (EditText) findViewById(R.id.desc);

		// load the existing item only when editing one
		if (StringUtils.isNotBlank(itemId)) {
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("personId", sharedPersonId);
			mapParams.put("resumeId", sharedResumeId);
			mapParams.put("itemId", itemId);
			mapParams.put("categoryId", categoryId);
			new GetDetailsTask().execute(mapParams);
		}

	}

	@Override
	public void save() {

		String headLineValue = headLine.getText().toString();
		// Only a zero-length title is refused here, so a title made of spaces passes.
		if (StringUtils.isEmpty(headLineValue)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_title), null);
			return;
		}

		HashMap<String, String> mapSave = new HashMap<String, String>();
		mapSave.put("personId", sharedPersonId);
		mapSave.put("resumeId", sharedResumeId);
		// itemId comes from the base class and may be blank for a new item; it is sent either way.
		mapSave.put("itemId", itemId);
		mapSave.put("categoryId", categoryId);
		mapSave.put("title", headLineValue);
		mapSave.put("desc", Html.toHtml(desc.getText()));

		new SaveTask().execute(mapSave);
	}

	public class GetDetailsTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-details.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				boolean checkStatus = JsonHelper.checkJsonStatus(result, CvTitleDescCategoryActivity.this);
				if (checkStatus) {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject data = jsonObj.getJSONObject("data");
					// The title also goes through fromHtml, so any markup in it is rendered as
					// text styling.
					headLine.setText(Html.fromHtml(data.getString("title")));
					desc.setText(Html.fromHtml(data.getString("desc")));
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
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
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvTitleDescCategoryActivity.this);
			// On a failed status the screen stays open with the user's input.
			if (checkStatus)
				backToCvCategoryItemsActivity();
		}
	}

}
