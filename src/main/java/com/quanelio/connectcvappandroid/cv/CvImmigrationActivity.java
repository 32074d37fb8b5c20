/*
 * Lets the user create or edit the immigration entry of a CV: a work-eligibility choice, a country
 * and an expiry month and year. onCreate builds the widgets and, when itemId is set, starts
 * ImmigrationDetailsTask, whose response fills the spinner, the country and the date. save
 * collects the form state, turns the eligibility label back into its numeric id and hands the
 * request map to SaveTask. SaveTask returns to the category item list once the response passes the
 * status check.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.ImmiWork;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Activity for CV immigration.
 */
public class CvImmigrationActivity extends CvBaseActivity {

	private Spinner workSpinner;

	private ArrayAdapter<String> workAdapter;

	/**
	 * Label last reported by the work spinner listener; save maps it back to an ImmiWork id, so it
	 * has to be one of the names from ImmiWork.getImmiWorks().
	 */
	private String workSpinnerValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_immigration);
		initCountryStateSpinner();
		initDateWidget();
		initTipsWidget();

		workSpinner = (Spinner) findViewById(R.id.workSpinner);
		// Adapter positions follow the order of ImmiWork.getImmiWorks(); loading details relies on
		// that order lining up with the eligibility ids.
		workAdapter = new ArrayAdapter<String>(CvImmigrationActivity.this,
				R.layout.item_spinner, ImmiWork.getImmiWorks());
		workSpinner.setAdapter(workAdapter);
		workSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				workSpinnerValue = parent.getItemAtPosition(position)
						.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// get details information if edit a exist entity
		if (itemId != null) {
			// Only an existing entry has an itemId, so only the edit path fetches stored values; a
			// new entry keeps the widget defaults.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("itemId", itemId);
			map.put("categoryId", categoryId);
			new ImmigrationDetailsTask().execute(map);
		}
	}

	@Override
	public void save() {
		HashMap<String, String> mapSave = new HashMap<String, String>();
		mapSave.put("personId", sharedPersonId);
		mapSave.put("resumeId", sharedResumeId);
		mapSave.put("categoryId", categoryId);
		mapSave.put("itemId", itemId);
		mapSave.put("countryId", countryId);
		// Appending "" turns the numeric id into the string the request map needs.
		mapSave.put("eligibility", ImmiWork.getIdByName(workSpinnerValue)
				+ "");
		// Only month and year are sent, both split out of the text shown in startDate.
		mapSave.put("expiryMonth",
				CalendarHelper.getDateMonth(startDate.getText().toString()));
		mapSave.put("expiryYear",
				CalendarHelper.getDateYear(startDate.getText().toString()));
		new SaveTask().execute(mapSave);
	}

	public class ImmigrationDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// call the GET type URL to load information
			String url = Constant.URL.HOST + "/resume-details.do";
			// The four identifiers built in onCreate go out as query parameters of a GET request.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonHelper.checkJsonStatus(result,
						CvImmigrationActivity.this)) {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					String countryId = json.getString("countryId");
					if (StringUtils.isNotBlank(countryId)) {
						countrySpinner.setSelection(Tools.getIndexById(
								countryId, sharedCountries));
					}
					// Ids are treated as one-based and in list order: eligibility 2 selects
					// position 1, the second item.
					workSpinner.setSelection(json.getInt("eligibility") - 1);
					startYear = Tools.parseStringToInt(json
							.getString("expiryYear"));
					startMonth = Tools.parseStringToInt(json
							.getString("expiryMonth"));
					// Only month and year are stored, so the day is pinned to 1 just to build a
					// displayable date.
					startDay = 1;
					startDate.setText(CalendarHelper.formatDate(startYear,
							startMonth, startDay));
				}
			} catch (Exception e) {
				// A missing key or malformed JSON lands here and shows a general error instead of
				// crashing the screen.
				Tools.toastMsg(getApplication(),
						getString(R.string.error_general), e);
			}
		}
	}

	public class SaveTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST
					+ "/resume-details-submit.do";
			// The save is also sent as a GET, with every form value as a parameter.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a response that passes the status check leaves the screen; otherwise the user
			// stays on the form.
			if (JsonHelper.checkJsonStatus(result, CvImmigrationActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}

}
