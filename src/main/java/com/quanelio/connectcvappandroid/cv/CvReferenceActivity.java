/*
 * Lets the user create or edit a reference entry of a CV: the contact's name, job title, company,
 * city, country, state, email, phone and a contact preference. A radio group keeps contactOption
 * as "0" or "1", and save sends it along with the text fields after checking them in order,
 * stopping at the first failure with a toast. For an existing item, ReferenceDetailsTask fills
 * every field, sets the radio choice and, when a country is stored, loads that country's states so
 * the saved state can be selected. SaveTask returns to the category item list on a successful
 * response.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Activity for CV reference.
 */
public class CvReferenceActivity extends CvBaseActivity {

	private EditText refFullName;
	private EditText refJobTitle;
	private EditText refCompany;
	private EditText refCity;
	private EditText refEmail;
	private EditText refPhone;
	
	/**
	 * Sent as contactOption: "0" while the request radio is checked, "1" for any other choice; a
	 * new entry starts at "0".
	 */
	private String contactOption = "0";
	
	private RadioGroup refRadioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_reference);
		initTipsWidget();
		initCountryStateSpinner();

		refFullName = (EditText) findViewById(R.id.refFullName);
		refJobTitle = (EditText) findViewById(R.id.refJobTitle);
		refCompany = (EditText) findViewById(R.id.refCompany);
		refCity = (EditText) findViewById(R.id.refCity);
		refEmail = (EditText) findViewById(R.id.refEmail);
		refPhone = (EditText) findViewById(R.id.refPhone);
		
		refRadioGroup = (RadioGroup) findViewById(R.id.refRadioGroup);
		refRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The request radio maps to "0" and every other checked id maps to "1".
				if (checkedId == R.id.refRadioRequest) {
					contactOption = "0";
				} else {
					contactOption = "1";
				}
			}
		});

		// get details information if edit a exist entity
		if (itemId != null) {
			// Only an existing entry has an itemId, so only the edit path loads stored values.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("itemId", itemId);
			map.put("categoryId", categoryId);
			new ReferenceDetailsTask().execute(map);
		}
	}
	
	@Override
	public void save() {
		String referenceName = refFullName.getText().toString();
		String referenceJobTitle = refJobTitle.getText().toString();
		String referenceCompany = refCompany.getText().toString();
		String referenceCity = refCity.getText().toString();
		String referenceEmail = refEmail.getText().toString();

		// Checks run in order, name, job title, company, city, then email format, and stop at the
		// first failure so one toast shows; the phone number is never checked.
		if (StringUtils.isEmpty(referenceName)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_full_name), null);
		} else if (StringUtils.isEmpty(referenceJobTitle)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_job_title), null);
		} else if (StringUtils.isEmpty(referenceCompany)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_company), null);
		} else if (StringUtils.isEmpty(referenceCity)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_city), null);
		} else if (!Tools.checkEmail(referenceEmail)) {
			Tools.toastMsg(getApplication(), getString(R.string.error_email_format),
					null);
		} else {
			// Reached only after every check passed, including Tools.checkEmail on the email text.
			HashMap<String, String> mapSave = new HashMap<String, String>();
			mapSave.put("personId", sharedPersonId);
			mapSave.put("resumeId", sharedResumeId);
			mapSave.put("itemId", itemId);
			mapSave.put("categoryId", categoryId);
			mapSave.put("jobTitle", referenceJobTitle);
			mapSave.put("fullName", referenceName);
			mapSave.put("company", referenceCompany);
			mapSave.put("city", referenceCity);
			mapSave.put("countryId", countryId);
			// countryId and stateId are the current selections of the country and state spinners
			// set up by initCountryStateSpinner.
			mapSave.put("stateId", stateId);
			mapSave.put("email", refEmail.getText().toString());
			mapSave.put("phone", refPhone.getText().toString());
			mapSave.put("contactOption", contactOption);
			new SaveTask().execute(mapSave);
		}
	}

	public class ReferenceDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// call the GET type URL to load information
			String url = Constant.URL.HOST + "/resume-details.do";
			// The four identifiers from onCreate go out as GET query parameters.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonHelper.checkJsonStatus(result,
						CvReferenceActivity.this)) {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					// getString throws when a key is absent, so one missing field stops the rest
					// of the fill and jumps to the catch.
					refFullName.setText(json.getString("fullName"));
					refJobTitle.setText(json.getString("jobTitle"));
					refCompany.setText(json.getString("company"));
					refCity.setText(json.getString("city"));
					refEmail.setText(json.getString("email"));
					refPhone.setText(json.getString("phone"));
					
					
					// Any stored value other than "0" selects the contact radio; RadioGroup.check
					// also fires the listener above, which sets contactOption again from the
					// checked radio.
					contactOption = json.getString("contactOption");
					if (contactOption.equals("0")) {
						refRadioGroup.check(R.id.refRadioRequest);
					} else {
						refRadioGroup.check(R.id.refRadioContact);
					}
					
					String countryId = json.getString("countryId");
					// A blank countryId leaves both the country and the state spinner untouched.
					if (StringUtils.isNotBlank(countryId)) {
						countrySpinner.setSelection(Tools.getIndexById(
								countryId, sharedCountries));

						// States are fetched for the saved country so the state spinner can be
						// rebuilt with the stored stateId preselected.
						currentStates = HttpHelper
								.getStatesByCountryId(countryId);
						initStateSpinner(currentStates,
								json.getString("stateId"));
					}
				}
			} catch (Exception e) {
				// A missing key or malformed JSON shows a general error instead of crashing.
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
			// The save is also sent as a GET with the form values as parameters.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a response that passes the status check leaves the screen; otherwise the form
			// stays open.
			if (JsonHelper.checkJsonStatus(result, CvReferenceActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}

}
