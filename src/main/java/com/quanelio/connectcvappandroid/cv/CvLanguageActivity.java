/*
 * Lets the user create or edit a language entry of a CV: which language and at what proficiency
 * level. Language names and ids come from a serialized list kept in shared preferences, while the
 * proficiency list comes from LangPro. onCreate fills both spinners, preselects the language of
 * the device locale and, for an existing item, starts LanDetailsTask to replace those defaults
 * with the stored values. save maps both labels back to ids and sends them through SaveTask, which
 * goes back to the category item list on a successful response.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.LangPro;
import com.quanelio.enums.SharedParameters;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Activity for CV language.
 */
public class CvLanguageActivity extends CvBaseActivity {

	private Spinner languageSpinner;
	private Spinner profiSpinner;

	private ArrayAdapter<String> languageAdapter;
	private ArrayAdapter<String> profiAdapter;

	/**
	 * Serialized language list from preferences; it fills the spinner and also drives the
	 * name-to-id lookups in save and the id-to-position lookup in LanDetailsTask.
	 */
	private String sharedLanguages;
	/**
	 * Language label last reported by the listener; save turns it back into an id through
	 * sharedLanguages.
	 */
	private String languageSpinnerValue;
	private String profiSpinnerValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_language);
		initTipsWidget();

		sharedLanguages = shared.getString(
				SharedParameters.sharedLanguages.name(), null);

		languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		profiSpinner = (Spinner) findViewById(R.id.profiSpinner);

		languageAdapter = new ArrayAdapter<String>(CvLanguageActivity.this,
				R.layout.item_spinner, Tools.getNameList(sharedLanguages));
		languageSpinner.setAdapter(languageAdapter);
		// The locale's language name is rendered in English, e.g. a French locale gives "French",
		// so it can be matched against the names in sharedLanguages and preselected for a new
		// entry.
		String languageName = getResources().getConfiguration().locale
				.getDisplayLanguage(new Locale("en"));
		languageSpinner.setSelection(Tools.getLanguageIndexByName(languageName,
				sharedLanguages));
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				languageSpinnerValue = parent.getItemAtPosition(position)
						.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Positions follow the order of LangPro.getLangPro(); the level ids stored on the server
		// are expected to match that order.
		profiAdapter = new ArrayAdapter<String>(CvLanguageActivity.this,
				R.layout.item_spinner, LangPro.getLangPro());
		profiSpinner.setAdapter(profiAdapter);
		profiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				profiSpinnerValue = parent.getItemAtPosition(position)
						.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// get details information if edit a exist entity
		if (itemId != null) {
			// Only an existing entry has an itemId; the values it loads override the locale-based
			// default selection.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("itemId", itemId);
			map.put("categoryId", categoryId);
			new LanDetailsTask().execute(map);
		}
	}	
	
	@Override
	public void save() {
		HashMap<String, String> mapSave = new HashMap<String, String>();
		mapSave.put("personId", sharedPersonId);
		mapSave.put("resumeId", sharedResumeId);
		mapSave.put("categoryId", categoryId);
		mapSave.put("itemId", itemId);
		// The label is mapped back to its id through the same shared list that filled the spinner,
		// so both must stay in step.
		mapSave.put("languageId",
				Tools.getIdByName(languageSpinnerValue, sharedLanguages));
		// Appending "" turns the numeric level id into a string for the request map.
		mapSave.put("level", LangPro.getIdByName(profiSpinnerValue) + "");
		new SaveTask().execute(mapSave);

	}

	public class LanDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// call the GET type URL to load information
			String url = Constant.URL.HOST + "/resume-details.do";
			// The four identifiers from onCreate are sent as GET query parameters.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonHelper.checkJsonStatus(result,
						CvLanguageActivity.this)) {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					// The stored languageId is looked up in sharedLanguages to find its spinner
					// position.
					languageSpinner.setSelection(Tools.getIndexById(
							json.getString("languageId"), sharedLanguages));
					// Levels are treated as one-based: level 3 selects position 2.
					profiSpinner.setSelection(json.getInt("level") - 1);
				}
			} catch (Exception e) {
				// A missing key or malformed JSON ends here with a general error message.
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
			// Saving is sent as a GET with the form values as parameters.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen closes only when the response passes the status check.
			if (JsonHelper.checkJsonStatus(result, CvLanguageActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}

}
