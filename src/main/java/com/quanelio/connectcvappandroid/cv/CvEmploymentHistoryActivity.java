/*
 * Adds or edits one employment-history entry of a CV. onCreate builds the inherited tips,
 * country/state and date widgets and binds the job fields. When itemId is present,
 * EmployHistoryDetailsTask loads the stored entry into the form. save validates the form,
 * including an end date that is required only when the current-job box is unchecked, and submits
 * it. SaveTask then calls backToCvCategoryItemsActivity once the response passes the status check.
 * The current-job checkbox also decides whether a loaded entry's end date is shown.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CvEmploymentHistoryActivity extends CvBaseActivity {

	private EditText jobTitle;
	private EditText jobCompany;
	private EditText jobCity;
	private EditText jobDesc;
	/**
	 * Marks the job as current. This relaxes the end-date check in save and stops the fetch task
	 * from filling the end date.
	 */
	private CheckBox jobEmployed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_employment_history);

		initTipsWidget();
		initCountryStateSpinner();
		initDateWidget();

		jobTitle = (EditText) findViewById(R.id.jobTitle);
		jobCompany = (EditText) findViewById(R.id.jobCompany);
		jobCity = (EditText) findViewById(R.id.jobCity);
		jobDesc = (EditText) findViewById(R.id.jobDesc);
		jobEmployed = (CheckBox) findViewById(R.id.jobEmployed);

		if (itemId != null) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("itemId", itemId);
			map.put("categoryId", categoryId);

			new EmployHistoryDetailsTask().execute(map);
		}
	}

	@Override
	public void save() {
		String jobTitleValue = jobTitle.getText().toString();
		String companyValue = jobCompany.getText().toString();
		String cityValue = jobCity.getText().toString();
		// Converted to HTML so that formatting survives the round trip; the fetch task reverses
		// this with Html.fromHtml.
		String descValue = Html.toHtml(jobDesc.getText());

		String jobStartValue = startDate.getText().toString();
		String jobEndValue = endDate.getText().toString();
		// The checks run in this order: title, company, start date, end date, city, description.
		// Only the first failure is toasted. The dates use isBlank, so a whitespace-only date
		// counts as missing, while the text fields use isEmpty.
		if (StringUtils.isEmpty(jobTitleValue)) {
			Tools.toastMsg(this, getString(R.string.error_job_title), null);
		} else if (StringUtils.isEmpty(companyValue)) {
			Tools.toastMsg(this, getString(R.string.error_company), null);
		} else if (StringUtils.isBlank(jobStartValue)) {
			Tools.toastMsg(this, getString(R.string.error_start_date), null);
		} else if (StringUtils.isBlank(jobEndValue) && !jobEmployed.isChecked()) {
			Tools.toastMsg(this, getString(R.string.error_end_date), null);
		} else if (StringUtils.isEmpty(cityValue)) {
			Tools.toastMsg(this, getString(R.string.error_city), null);
		} else if (StringUtils.isEmpty(descValue)) {
			Tools.toastMsg(this, getString(R.string.error_description), null);
		} else {
			HashMap<String, String> mapSave = new HashMap<String, String>();

			mapSave.put("jobTitle", jobTitleValue);
			mapSave.put("companyName", companyValue);
			mapSave.put("companyCity", cityValue);
			mapSave.put("jobDesc", descValue);

			mapSave.put("startDateYear", CalendarHelper.getDateYear(jobStartValue));
			mapSave.put("startDateMonth", CalendarHelper.getDateMonth(jobStartValue));

			// The end fields are sent even for a current job, and then they come from whatever
			// endDate holds, which may be blank.
			mapSave.put("endDateYear", CalendarHelper.getDateYear(jobEndValue));
			mapSave.put("endDateMonth", CalendarHelper.getDateMonth(jobEndValue));

			mapSave.put("countryId", countryId);
			mapSave.put("stateId", stateId);

			mapSave.put("personId", sharedPersonId);
			mapSave.put("resumeId", sharedResumeId);

			mapSave.put("itemId", itemId);
			mapSave.put("categoryId", categoryId);

			// This sends "true" or "false", while the fetch task reads presentJob back as an int,
			// with 0 meaning not current.
			mapSave.put("presentJob", String.valueOf(jobEmployed.isChecked()));

			new SaveTask().execute(mapSave);
		}
	}

	public class EmployHistoryDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details.do", params[0]);
		};

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			JSONObject newJson;

			try {
				if (JsonHelper.checkJsonStatus(result, CvEmploymentHistoryActivity.this)) {
					newJson = new JSONObject(result);
					JSONObject data = newJson.getJSONObject("data");

					jobTitle.setText(data.getString("jobTitle"));
					jobCompany.setText(data.getString("companyName"));
					jobCity.setText(data.getString("companyCity"));
					jobDesc.setText(Html.fromHtml(data.getString("jobDesc")));
					// Any nonzero presentJob marks the job as current. A non-numeric value throws
					// and is caught below.
					jobEmployed.setChecked(data.getInt("presentJob") == 0 ? false : true);

					// The day is fixed at 1 because only year and month are stored. For example,
					// "2019" and "3" give 2019, 3 and 1 before formatting.
					startYear = Tools.parseStringToInt(data.getString("startDateYear"));
					startMonth = Tools.parseStringToInt(data.getString("startDateMonth"));
					startDay = 1;

					startDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));

					// For a current job the end fields are skipped, so endDate keeps the value
					// initDateWidget gave it.
					if (!jobEmployed.isChecked()) {
						endYear = Tools.parseStringToInt(data.getString("endDateYear"));
						endMonth = Tools.parseStringToInt(data.getString("endDateMonth"));
						endDay = 1;

						endDate.setText(CalendarHelper.formatDate(endYear, endMonth, endDay));
					}

					// This is a local variable, separate from the inherited countryId that save
					// sends. A blank value leaves both spinners as initialised.
					String countryId = data.getString("countryId");
					if (StringUtils.isNotBlank(countryId)) {
						countrySpinner.setSelection(Tools.getIndexById(countryId, sharedCountries));
						currentStates = HttpHelper.getStatesByCountryId(countryId);
						initStateSpinner(currentStates, data.getString("stateId"));
					}
				}
			} catch (Exception e) {
				// Any missing key or parse failure ends up here, and fields set before the failure
				// keep their loaded values.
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

			// Navigation happens only on an accepted status, so a failed save keeps the user on
			// the filled form.
			if (JsonHelper.checkJsonStatus(result, CvEmploymentHistoryActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}
}
