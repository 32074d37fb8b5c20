/*
 * Lets the user create or edit a publication entry of a CV: title, authors, publisher, place, web
 * link, type, country and publication month and year. onCreate binds the fields and, for an
 * existing item, starts PubliDetailsTask to fill them from the server. save checks the required
 * text fields one after another, stopping at the first empty one with a toast, and only then
 * builds the request for SaveTask. SaveTask returns to the category item list when the response
 * passes the status check.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.PubType;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Activity for CV publication.
 */
public class CvPubliActivity extends CvBaseActivity {

	private EditText pubTitle;
	private EditText pubAuthor;
	private EditText publisher;
	private EditText pubPlace;
	private EditText pubWebLink;

	private Spinner typeSpinner;

	/**
	 * Type label last reported by the spinner listener; save turns it back into a PubType id.
	 */
	private String typeAdapterValue;

	private ArrayAdapter<String> typeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_publication);
		initTipsWidget();
		initDateWidget();
		initCountryStateSpinner();

		pubTitle = (EditText) findViewById(R.id.pubTitle);
		pubAuthor = (EditText) findViewById(R.id.pubAuthor);
		publisher = (EditText) findViewById(R.id.publisher);
		pubPlace = (EditText) findViewById(R.id.pubPlace);
		pubWebLink = (EditText) findViewById(R.id.pubWeblink);
		typeSpinner = (Spinner) findViewById(R.id.typeSpinner);

		// Spinner positions follow PubType.getPubTypes(); the detail task relies on typeId
		// matching that order.
		typeAdapter = new ArrayAdapter<String>(CvPubliActivity.this,
				R.layout.item_spinner, PubType.getPubTypes());
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				typeAdapterValue = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// get details information if edit a exist entity
		if (itemId != null) {
			// Only an existing entry has an itemId, so only the edit path loads stored values.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", sharedPersonId);
			map.put("resumeId", sharedResumeId);
			map.put("categoryId", categoryId);
			map.put("itemId", itemId);
			new PubliDetailsTask().execute(map);
		}
	}
	
	@Override
	public void save() {
		String pubT = pubTitle.getText().toString();
		String pubA = pubAuthor.getText().toString();
		String pubP = publisher.getText().toString();
		String pubPL = pubPlace.getText().toString();

		// Checks run in a fixed order and stop at the first empty field, so at most one error
		// toast shows; isEmpty only rejects a zero-length value, so a value of only spaces passes.
		if (StringUtils.isEmpty(pubT)) {
			Tools.toastMsg(CvPubliActivity.this, getString(R.string.error_publication_title), null);
		} else if (StringUtils.isEmpty(pubA)) {
			Tools.toastMsg(CvPubliActivity.this, getString(R.string.error_authors), null);
		} else if (StringUtils.isEmpty(pubP)) {
			Tools.toastMsg(CvPubliActivity.this, getString(R.string.error_publisher),
					null);
		} else if (StringUtils.isEmpty(pubPL)) {
			Tools.toastMsg(CvPubliActivity.this, getString(R.string.error_publication_place),
					null);
		} else {
			// Reached only after all four required fields are non-empty.
			HashMap<String, String> mapSave = new HashMap<String, String>();
			mapSave.put("personId", sharedPersonId);
			mapSave.put("resumeId", sharedResumeId);
			mapSave.put("itemId", itemId);
			mapSave.put("categoryId", categoryId);
			mapSave.put("title", pubT);
			mapSave.put("author", pubA);
			mapSave.put("publisher", pubP);
			mapSave.put("place", pubPL);
			// The web link is not validated and is sent as typed, possibly empty.
			mapSave.put("webLink", pubWebLink.getText().toString());
			// Only month and year are sent, both split out of the startDate text.
			mapSave.put("pubDateMonth", CalendarHelper.getDateMonth(startDate.getText()
					.toString()));
			mapSave.put("pubDateYear", CalendarHelper.getDateYear(startDate.getText()
					.toString()));
			// Appending "" turns the numeric type id into a string for the request map.
			mapSave.put("typeId", PubType.getIdByName(typeAdapterValue) + "");
			mapSave.put("countryId", countryId);
			new SaveTask().execute(mapSave);
		}
	}

	public class PubliDetailsTask extends BaseActivity.BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			// call the GET type URL to load information
			String url = Constant.URL.HOST + "/resume-details.do";
			// The identifiers from onCreate go out as GET query parameters.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonHelper.checkJsonStatus(result,
						CvPubliActivity.this)) {
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					// getString throws when a key is absent, so one missing field stops the rest
					// of the fill and jumps to the catch.
					pubTitle.setText(json.getString("title"));
					pubAuthor.setText(json.getString("author"));
					publisher.setText(json.getString("publisher"));
					pubPlace.setText(json.getString("place"));
					pubWebLink.setText(json.getString("webLink"));
					
					String countryId = json.getString("countryId");
					// A blank countryId leaves the country spinner at its current selection.
					if (StringUtils.isNotBlank(countryId)) {
						countrySpinner.setSelection(Tools.getIndexById(
								countryId, sharedCountries));
					}
					// Integer.valueOf throws on a non-numeric typeId, which the catch below
					// handles; typeId 1 selects position 0.
					typeSpinner.setSelection(Integer.valueOf(json.getString("typeId")) -1);
					
					startYear = Tools.parseStringToInt(json
							.getString("pubDateYear"));
					startMonth = Tools.parseStringToInt(json
							.getString("pubDateMonth"));
					// Only month and year are stored, so the day is fixed at 1 to build a
					// displayable date.
					startDay = 1;
					startDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));
				}
			} catch (Exception e) {
				// A missing key or bad number shows a general error instead of crashing.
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
			// The save is also sent as a GET with every form value as a parameter.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen closes only on a response that passes the status check.
			if (JsonHelper.checkJsonStatus(result, CvPubliActivity.this)) {
				backToCvCategoryItemsActivity();
			}
		}
	}

}
