/*
 * Edits the free-text body of one CV category. onCreate asks the resume-details endpoint for the
 * stored content, identified by person, resume, category and rcpId. GetCvSimpleCategoryTask then
 * puts the description into the form, plus a headline and subheadline when the category is
 * CvCategoryItem.state. save sends the edited values to the submit endpoint, and SaveTask closes
 * the screen once the response passes JsonHelper.checkJsonStatus.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class CvDescCategoryActivity extends CvBaseActivity {

	private EditText desc;
	private EditText headLine;
	private EditText subHeadLine;
	private LinearLayout headLineLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_simple_category);

		initTipsWidget();
		desc = (EditText) findViewById(R.id.desc);

		headLine = (EditText) findViewById(R.id.headLine);
		subHeadLine = (EditText) findViewById(R.id.subHeadLine);
		headLineLayout = (LinearLayout) findViewById(R.id.headLineLayout);

		// Only the state category makes the headline fields visible; every other category keeps
		// the layout's own visibility for them.
		if (categoryId.equals(CvCategoryItem.state.getCategoryId())) {
			headLineLayout.setVisibility(View.VISIBLE);
		}

		tips.setText(tipsValue);
		actionBar.setTitle(titleValue);

		// These four keys address the stored record, and save repeats them so that the submit
		// targets the same record.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("personId", sharedPersonId);
		map.put("resumeId", sharedResumeId);
		map.put("categoryId", categoryId);
		map.put("rcpId", rcpId);

		new GetCvSimpleCategoryTask().execute(map);
	}

	@Override
	public void save() {

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("personId", sharedPersonId);
		map.put("resumeId", sharedResumeId);
		map.put("categoryId", categoryId);
		map.put("rcpId", rcpId);
		// The styled text is sent as HTML so that the fetch task can restore its formatting with
		// Html.fromHtml. title and subTitle are always sent, even when their fields are hidden.
		map.put("content", Html.toHtml(desc.getText()));
		map.put("title", headLine.getText().toString());
		map.put("subTitle", subHeadLine.getText().toString());

		new SaveTask().execute(map);
	}

	@Override
	public void cancel() {
		// Leaves without saving, so any unsaved edits are discarded, the same as pressing back.
		finish();
	}

	/**
	 * Process back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	public class GetCvSimpleCategoryTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details.do", params[0]);
		};

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// The fields are filled only when the status check accepts the response. A missing
				// key or malformed JSON throws, and the catch below reports it as a general error.
				if (JsonHelper.checkJsonStatus(result, CvDescCategoryActivity.this)) {
					JSONObject newJson = new JSONObject(result);

					JSONObject data = newJson.getJSONObject("data");

					// The same state check as in onCreate, so title and subTitle are read only for
					// the category that shows them.
					if (categoryId.equals(CvCategoryItem.state.getCategoryId())) {
						headLine.setText(data.getString("title"));
						subHeadLine.setText(data.getString("subTitle"));
					}

					desc.setText(Html.fromHtml(data.getString("desc")));
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}

	public class SaveTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details-submit.do", params[0]);
		};

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The activity finishes only on an accepted status, so a failed save leaves the user's
			// edits on screen.
			if (JsonHelper.checkJsonStatus(result, CvDescCategoryActivity.this)) {
				finish();
			}
		}
	}
}
