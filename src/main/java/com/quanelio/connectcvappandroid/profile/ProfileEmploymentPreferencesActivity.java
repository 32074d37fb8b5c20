/*
 * Edits a person's employment preferences: right to work, preferred job title, work type, salary
 * range, availability, and country and state. onCreate wires the three spinners so that each
 * selection is copied into a String field, then starts GetInfoTask. That task builds the spinner
 * option lists from the server reply, selects the saved values and sets up the country and state
 * spinners through BaseActivity. save() reads those String fields, the checkbox, the title and the
 * inherited countryId and stateId, and sends them through SaveTask, which closes the screen when
 * the status check passes.
 */
package com.quanelio.connectcvappandroid.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileEmploymentPreferencesActivity extends BaseActivity {
	private CheckBox workInAus;
	private EditText preferredJobTitle;
	private Spinner lookingForSpinner;
	private Spinner salaryExpectationSpinner;
	private Spinner availabilitySpinner;
	private ArrayAdapter<String> lookingForAdapter;
	private ArrayAdapter<String> salaryExpectationAdapter;
	private ArrayAdapter<String> availabilityAdapter;
	/**
	 * The three value fields hold the displayed text of the current selection, not a position, and
	 * they stay null until that spinner's listener has run.
	 */
	private String salaryExpectationSpinnerValue;
	private String lookingForSpinnerValue;
	private String availabilitySpinnerValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employment_preferences);

		initTipsWidget();
		initCountryStateSpinner();
		actionBar.setTitle(getString(R.string.employment_preferences));
		availabilitySpinner = (Spinner) findViewById(R.id.availabilitySpinner);
		lookingForSpinner = (Spinner) findViewById(R.id.lookingForSpinner);
		salaryExpectationSpinner = (Spinner) findViewById(R.id.salaryExpectationSpinner);
		preferredJobTitle = (EditText) findViewById(R.id.preferredJobTitle);
		workInAus = (CheckBox) findViewById(R.id.workInAus);

		// Once GetInfoTask sets the adapters and selections, these listeners report the selected
		// item, which puts the loaded choices into the value fields before the user changes
		// anything.
		salaryExpectationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				salaryExpectationSpinnerValue = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lookingForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				lookingForSpinnerValue = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				availabilitySpinnerValue = parent.getItemAtPosition(pos).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "getPreferences");
		params.put("personId", sharedPersonId);
		new GetInfoTask().execute(params);
	}

	@Override
	public void save() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "updateEmploymentPreference");
		params.put("personId", sharedPersonId);
		// rightToWork goes out as "true" or "false", while GetInfoTask reads it back as an int in
		// which 1 means checked.
		params.put("rightToWork", String.valueOf(workInAus.isChecked()));
		// countryId and stateId are inherited fields and are not assigned anywhere in this class.
		params.put("countryId", countryId);
		params.put("stateId", stateId);
		params.put("preferredJobTitle", preferredJobTitle.getText().toString());
		params.put("salary", salaryExpectationSpinnerValue);
		params.put("workType", lookingForSpinnerValue);
		params.put("availability", availabilitySpinnerValue);

		new SaveTask().execute(params);
	}

	public class GetInfoTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The whole handler sits inside the try, so a missing key at any level (data,
			// employmentPreferences or personEmploymentProfile) stops the rest of the filling and
			// shows the general error toast.
			try {
				if (JsonHelper.checkJsonStatus(result, ProfileEmploymentPreferencesActivity.this)) {
					JSONObject json = new JSONObject(result);

					JSONObject data = json.getJSONObject("data");
					JSONObject employmentPreferences = data.getJSONObject("employmentPreferences");
					JSONObject personEmploymentProfile = employmentPreferences.getJSONObject("personEmploymentProfile");

					workInAus.setChecked(personEmploymentProfile.getInt("rightToWork") == 1);
					preferredJobTitle.setText(personEmploymentProfile.getString("preferredJobTitle"));
					String workType = personEmploymentProfile.getString("workType");
					String salary = personEmploymentProfile.getString("salary");
					String availability = personEmploymentProfile.getString("availability");

					// The option lists arrive with the reply rather than from resources, so the
					// adapters are rebuilt on every load; each JSON array is copied in order into
					// a String list.
					JSONArray workTypes = employmentPreferences.getJSONArray("workTypes");
					JSONArray salaryRanges = employmentPreferences.getJSONArray("salaryRanges");
					JSONArray availabilities = employmentPreferences.getJSONArray("availabilities");

					List<String> workTypeList = new ArrayList<String>();
					List<String> salaryRangeList = new ArrayList<String>();
					List<String> availabilityList = new ArrayList<String>();

					for (int i = 0; i < workTypes.length(); i++) {
						workTypeList.add(workTypes.getString(i));
					}

					for (int i = 0; i < salaryRanges.length(); i++) {
						salaryRangeList.add(salaryRanges.getString(i));
					}

					for (int i = 0; i < availabilities.length(); i++) {
						availabilityList.add(availabilities.getString(i));
					}

					lookingForAdapter = new ArrayAdapter<String>(ProfileEmploymentPreferencesActivity.this, R.layout.item_spinner, workTypeList);
					salaryExpectationAdapter = new ArrayAdapter<String>(ProfileEmploymentPreferencesActivity.this, R.layout.item_spinner,
							salaryRangeList);
					availabilityAdapter = new ArrayAdapter<String>(ProfileEmploymentPreferencesActivity.this, R.layout.item_spinner, availabilityList);

					lookingForSpinner.setAdapter(lookingForAdapter);
					salaryExpectationSpinner.setAdapter(salaryExpectationAdapter);
					availabilitySpinner.setAdapter(availabilityAdapter);

					// ArrayAdapter.getPosition finds the saved text by equals. For example, a
					// saved workType equal to the third entry of workTypes selects position 2.
					lookingForSpinner.setSelection(lookingForAdapter.getPosition(workType));
					salaryExpectationSpinner.setSelection(salaryExpectationAdapter.getPosition(salary));
					availabilitySpinner.setSelection(availabilityAdapter.getPosition(availability));

					// This local is separate from the inherited countryId field that save() sends.
					// A blank value leaves the country and state spinners as
					// initCountryStateSpinner set them.
					String countryId = personEmploymentProfile.getString("countryId");

					if (StringUtils.isNotBlank(countryId)) {
						// The country is selected by its index in sharedCountries; then the states
						// for that country are fetched, and the state spinner is built with the
						// saved stateId.
						countrySpinner.setSelection(Tools.getIndexById(countryId, sharedCountries));
						currentStates = HttpHelper.getStatesByCountryId(countryId);
						initStateSpinner(currentStates, personEmploymentProfile.getString("stateId"));
					}
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}

	public class SaveTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, ProfileEmploymentPreferencesActivity.this)) {
				// On a failed status check the screen stays open.
				finish();
			}
		}
	}
}
