/*
 * Edits a person's basic information on top of the shared key-info form. onCreate sets the layout,
 * calls initWidget and starts GetProfileBasicTask. That task fills the names, dates, industry and
 * the detail section for the returned employment status. save() checks the form through
 * validationForms and sends the resulting map with SaveTask, which closes the screen after a
 * successful response.
 */
package com.quanelio.connectcvappandroid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.EmployStatus;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ProfileBasicInfoActivity extends BaseProfileKeyInfoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before initWidget, whose findViewById calls would otherwise
		// find no widgets.
		setContentView(R.layout.activity_profile_basic_info);
		actionBar.setTitle(R.string.basic_information);
		initWidget();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stage", "getBasicInfo");
		map.put("personId", this.sharedPersonId);
		new GetProfileBasicTask().execute(map);
	}

	@Override
	public void save() {

		// The returned map always carries an "error" entry, and that entry is sent with the
		// request as a blank string when validation passes.
		HashMap<String, String> map = this.validationForms();
		String error = map.get("error");
		if (StringUtils.isNotBlank(error)) {
			Tools.toastMsg(getApplication(), error, null);
		} else {
			new SaveTask().execute(map);
		}

	}

	public void editContactInf(View view) {
		Intent intent = new Intent(this, ProfileContactInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * The suppression covers the generic varargs HashMap parameter of doInBackground; only
	 * params[0] is used.
	 */
	@SuppressWarnings("unchecked")
	private class GetProfileBasicTask extends BaseActivity.BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/person-details.do", params[0]);
		}

		@Override
		protected void onPostExecute(String jsonRs) {

			super.onPostExecute(jsonRs);
			boolean status = JsonHelper.checkJsonStatus(jsonRs, ProfileBasicInfoActivity.this);

			try {
				if (status) {
					JSONObject jsonObject = new JSONObject(jsonRs);
					JSONObject dataObject = jsonObject.getJSONObject("data");
					firstName.setText(dataObject.getString("firstName"));
					lastName.setText(dataObject.getString("lastName"));
					// industryId is set before initIndustrySpinner runs below, so the spinner
					// opens on the stored industry. The start date fields also serve as the
					// picker's starting point.
					industryId = dataObject.getString("industry");
					startYear = dataObject.getInt("startYear");
					startMonth = dataObject.getInt("startMonth");
					startDay = dataObject.getInt("startDate");
					// This local shadows the employStatus field and leaves the field unassigned. A
					// value that matches no branch leaves the detail sections untouched.
					String employStatus = dataObject.getString("employStatus");

					if (employStatus.equals(EmployStatus.Student.getStatus())) {

						endYear = dataObject.getInt("finishYear");
						endMonth = dataObject.getInt("finishMonth");
						endDay = dataObject.getInt("finishDate");
						studentNumber.setText(dataObject.getString("studentNo"));
						schoolName.setText(dataObject.getString("schoolName"));
						courseName.setText(dataObject.getString("courseName"));
						studentStartDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));
						studentEndDate.setText(CalendarHelper.formatDate(endYear, endMonth, endDay));
						// performClick fires the listener bound to the student option to open its
						// section; initIndustrySpinner is then called with true, matching the
						// student handler.
						studentLayout.performClick();
						initIndustrySpinner(true);

					} else if (employStatus.equals(EmployStatus.JobSeeker.getStatus())) {
						endYear = dataObject.getInt("finishYear");
						endMonth = dataObject.getInt("finishMonth");
						endDay = dataObject.getInt("finishDate");
						jobSeekerJobTitle.setText(dataObject.getString("recentJobTitle"));
						jobSeekerCompany.setText(dataObject.getString("recentCompanyName"));
						jobSeekerSelfEmployed.setChecked(dataObject.getBoolean("isSelfEmployed"));
						jobSeekerStartDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));
						jobSeekerEndDate.setText(CalendarHelper.formatDate(endYear, endMonth, endDay));
						jobSeekerLayout.performClick();
						initIndustrySpinner(true);
					} else if (employStatus.equals(EmployStatus.Employed.getStatus())) {
						employeeJobTitle.setText(dataObject.getString("recentJobTitle"));
						employeeCompany.setText(dataObject.getString("recentCompanyName"));
						employeeSelfEmployed.setChecked(dataObject.getBoolean("isSelfEmployed"));
						employeeStartDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));
						employeeLayout.performClick();
						initIndustrySpinner(false);
					}
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}

		}
	}

	@SuppressWarnings("unchecked")
	public class SaveTask extends BaseActivity.BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/person-details-submit.do", params[0]);
		}

		@Override
		protected void onPostExecute(String jsonRs) {

			super.onPostExecute(jsonRs);
			boolean status = JsonHelper.checkJsonStatus(jsonRs, ProfileBasicInfoActivity.this);
			// The screen closes only on a successful status; otherwise it stays open with the
			// entered values.
			if (status) {
				finish();
			}

		}
	}
}
