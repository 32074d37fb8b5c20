/*
 * Adds or edits one education entry of a CV. onCreate sets up the inherited tips, country/state
 * and date widgets, binds the fields and fills the status spinner with EduStatus names. When
 * itemId is present it also fetches the existing entry so EducationDetailsTask can fill the form.
 * save checks three required fields in order and sends the form to the submit endpoint. SaveTask
 * then calls backToCvCategoryItemsActivity once the response passes the status check. A listener
 * keeps statusSpinnerValue equal to the chosen display name, which save maps back to an id.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.EduStatus;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CvEducationActivity extends CvBaseActivity {

	private ArrayAdapter<String> statusAdapter;
	private EditText eduTitle;
	private EditText eduSchool;
	private EditText eduCity;
	private EditText eduLevel;
	private EditText eduDesc;
	/**
	 * Holds the display name of the chosen status, not its id. It is written only by the spinner
	 * listener.
	 */
	private String statusSpinnerValue;
	private Spinner statusSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_education);

		initTipsWidget();
		initCountryStateSpinner();
		initDateWidget();

		statusSpinner = (Spinner) findViewById(R.id.eduWhenSpinner);
		eduTitle = (EditText) findViewById(R.id.eduTitle);
		eduSchool = (EditText) findViewById(R.id.eduSchool);
		eduCity = (EditText) findViewById(R.id.eduCity);
		eduLevel = (EditText) findViewById(R.id.eduLevel);
		eduDesc = (EditText) findViewById(R.id.eduDesc);

		statusAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, EduStatus.getValues());

		statusSpinner.setAdapter(statusAdapter);

		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the displayed text; save converts it with EduStatus.getIdByName before
				// sending.
				statusSpinnerValue = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A null itemId means a new entry. Nothing is fetched, the form starts empty, and the save
		// map carries a null itemId.
		if (itemId != null) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("itemId", itemId);
			map.put("categoryId", categoryId);

			new EducationDetailsTask().execute(map);
		}
	}

	@Override
	public void save() {
		String eduTitleValue = eduTitle.getText().toString();
		String instituteName = eduSchool.getText().toString();
		String instituteCity = eduCity.getText().toString();

		// Only the first failing check is reported, and nothing is sent. For example, an empty
		// qualification and an empty school give just the qualification toast.
		if (StringUtils.isEmpty(eduTitleValue)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_qualification), null);
		} else if (StringUtils.isEmpty(instituteName)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_school_uni), null);
		} else if (StringUtils.isEmpty(instituteCity)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_town_city), null);
		} else {
			HashMap<String, String> mapSave = new HashMap<String, String>();

			mapSave.put("personId", sharedPersonId);
			mapSave.put("resumeId", sharedResumeId);
			mapSave.put("itemId", itemId);
			mapSave.put("categoryId", categoryId);
			mapSave.put("title", eduTitleValue);
			mapSave.put("instituteName", instituteName);
			mapSave.put("instituteCity", instituteCity);
			mapSave.put("status", EduStatus.getIdByName(statusSpinnerValue) + "");
			// Only the month and year of the start date are sent. The day is dropped, and loading
			// sets it back to 1.
			mapSave.put("dateMonth", CalendarHelper.getDateMonth(startDate.getText().toString()));
			mapSave.put("dateYear", CalendarHelper.getDateYear(startDate.getText().toString()));
			mapSave.put("countryId", countryId);
			mapSave.put("stateId", stateId);
			mapSave.put("level", eduLevel.getText().toString());
			mapSave.put("desc", Html.toHtml(eduDesc.getText()));

			new SaveTask().execute(mapSave);
		}
	}

	public class EducationDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-details.do", params[0]);
		};

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			JSONObject newJson;

			try {
				if (JsonHelper.checkJsonStatus(result, CvEducationActivity.this)) {
					newJson = new JSONObject(result);
					JSONObject data = newJson.getJSONObject("data");

					eduTitle.setText(data.getString("title"));
					eduSchool.setText(data.getString("instituteName"));
					eduCity.setText(data.getString("instituteCity"));
					eduLevel.setText(data.getString("level"));
					eduDesc.setText(Html.fromHtml(data.getString("desc")));

					// EduStatus.getPosition turns the stored status string into the spinner index.
					statusSpinner.setSelection(EduStatus.getPosition(data.getString("status")));

					// The day is fixed at 1 because only year and month are stored. For example,
					// dateYear "2015" and dateMonth "6" give startYear 2015, startMonth 6 and
					// startDay 1, which are then formatted into startDate.
					startYear = Tools.parseStringToInt(data.getString("dateYear"));
					startMonth = Tools.parseStringToInt(data.getString("dateMonth"));
					startDay = 1;

					startDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));

					// This is a local variable, separate from the inherited countryId that save
					// sends.
					String countryId = data.getString("countryId");
					// If the country is blank, the spinners stay as initialised. Otherwise the
					// code selects the country, loads its states, and preselects the stored
					// stateId among them.
					if (StringUtils.isNotBlank(countryId)) {
						countrySpinner.setSelection(Tools.getIndexById(countryId, sharedCountries));
						currentStates = HttpHelper.getStatesByCountryId(countryId);
						initStateSpinner(currentStates, data.getString("stateId"));
					}
				}
			} catch (Exception e) {
				// Fields set before a missing key or a parse failure keep their new values, and
				// the rest stay as they were.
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

			// Returns to the category items screen only on an accepted status; a failure keeps the
			// form and its edits.
			if (JsonHelper.checkJsonStatus(result, CvEducationActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}
}
