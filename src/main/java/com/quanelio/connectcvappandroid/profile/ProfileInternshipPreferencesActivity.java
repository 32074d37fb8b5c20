/*
 * Builds the internship preference form at run time from the server reply: each preference gets a
 * label, then a text field when displayType is 1 or a spinner when it is 2. Text fields carry the
 * preference id plus 1024 as their view id and are listed in editTextIds. Spinners record their
 * preference and option ids in spinnerIds, and each selection rebuilds uploadIds, the query
 * fragment for every spinner. save() joins uploadIds and the encoded text values into one query
 * string that SaveTask sends, closing the screen when the status check passes.
 */
package com.quanelio.connectcvappandroid.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.EmployStatus;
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

public class ProfileInternshipPreferencesActivity extends BaseActivity {
	private LinearLayout intershipPref;
	/**
	 * spinnerIds holds one entry per spinner preference, written as preferenceId--opt-opt-... and
	 * ended by ';'. For example, preference 7 with options 3 and 4, then preference 9 with options
	 * 5 and 6, gives "7--3-4-;9--5-6-;".
	 */
	private String spinnerIds = "";
	/**
	 * selectedSpinnerIds only grows: every selection from any spinner appends its option id and a
	 * dash, so it lists the choices in the order they were made.
	 */
	private String selectedSpinnerIds = "";
	/**
	 * uploadIds is either empty or a run of &preferenceId=optionId pairs, and it is rebuilt whole
	 * on each selection.
	 */
	private String uploadIds = "";
	private List<Integer> editTextIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_preferences);

		initTipsWidget();
		actionBar.setTitle(getString(R.string.internship_preferences));
		intershipPref = (LinearLayout) findViewById(R.id.intershipPref);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "getPreferences");
		params.put("personId", sharedPersonId);
		new GetWorkPreferencesTask().execute(params);
	}

	public void editEmploymentPref(View v) {
		Intent intent = new Intent(ProfileInternshipPreferencesActivity.this, ProfileEmploymentPreferencesActivity.class);
		startActivity(intent);
	}

	@Override
	public void save() {
		// The query string is joined by hand; typed text is URL-encoded so that '&' or '=' in a
		// field stays in its value.
		String params = "/user_profile.do?stage=updateInternshipPreference&personId=" + sharedPersonId;
		// uploadIds already starts with '&' when it is not empty, so it can be appended straight
		// after personId.
		params += uploadIds;
		if (editTextIds.size() > 0) {
			for (int i = 0; i < editTextIds.size(); i ++) {
				EditText et = (EditText) findViewById(editTextIds.get(i));
				// Subtracting 1024 from the view id gives the preference id, which is used as the
				// parameter name; for example, view id 1031 sends &7= followed by the typed text.
				params += "&" + (editTextIds.get(i) - 1024) + "=" + Uri.encode(et.getText().toString());
			}
		}
		new SaveTask().execute(params);
	}

	public class GetWorkPreferencesTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// When the status check fails, nothing is built and no preference rows are added.
			boolean status = JsonHelper.checkJsonStatus(result, ProfileInternshipPreferencesActivity.this);

			try {
				if (status) {
					JSONObject json = new JSONObject(result);
					tips.setText(json.getString("tips"));
					JSONObject data = json.getJSONObject("data");
					String employStatus = data.getString("employStatus");

					// The button that opens the employment preferences screen is shown only when
					// employStatus matches the Student status, compared without regard to case.
					if (StringUtils.equalsIgnoreCase(employStatus, EmployStatus.Student.getStatus())) {
						Button button = (Button) findViewById(R.id.editEmploymentPref);
						button.setVisibility(View.VISIBLE);
					}

					JSONArray internshipPreferences = data.getJSONArray("internshipPreferences");
					for (int i = 0; i < internshipPreferences.length(); i ++) {
						JSONObject obj = (JSONObject) internshipPreferences.get(i);
						TextView tv = new TextView(ProfileInternshipPreferencesActivity.this);
						tv.setTextAppearance(ProfileInternshipPreferencesActivity.this, R.style.textViewTips);
						int tvPadding = Tools.convertDpToPixel(10, ProfileInternshipPreferencesActivity.this);
						tv.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
						tv.setText(obj.getString("name"));
						intershipPref.addView(tv);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								Tools.convertDpToPixel(45, ProfileInternshipPreferencesActivity.this));
						// A displayType other than 1 or 2 leaves only the label for that
						// preference.
						int type = obj.getInt("displayType");
						if (type == 1) {
							EditText et = new EditText(ProfileInternshipPreferencesActivity.this);
							et.setText(obj.getString("value"));
							et.setTextAppearance(ProfileInternshipPreferencesActivity.this, R.style.textViewBlackFont);
							et.setBackgroundResource(R.drawable.selector_edittext_middle_no_border);
							et.setHeight(Tools.convertDpToPixel(45, ProfileInternshipPreferencesActivity.this));
							et.setLayoutParams(lp);
							et.setSingleLine(true);
							et.setId(obj.getInt("id") + 1024); // view id is the preference id + 1024; 1024 is subtracted again when saving
							editTextIds.add(obj.getInt("id") + 1024);
							intershipPref.addView(et);
						}

						if (type == 2) {
							spinnerIds += obj.getInt("id") + "--";
							JSONArray profileListbox = obj.getJSONArray("profileListbox");
							// When no option is flagged as selected, the spinner starts at
							// position 0.
							int spinnerPosition = 0;
							List<String> optionNames = new ArrayList<String>();
							final List<String> optionIds = new ArrayList<String>();
							String ids = "";
							for (int j = 0; j < profileListbox.length(); j ++) {
								JSONObject profileListboxChild = profileListbox.getJSONObject(j);
								String name = profileListboxChild.getString("name");
								String id = profileListboxChild.getString("id");
								ids += id + "-";
								if (profileListboxChild.getBoolean("selected")) {
									spinnerPosition = j;
								}
								optionIds.add(id);
								optionNames.add(name);

							}
							// The option list for this preference ends with a dash before the ';'.
							// String.split drops that trailing empty token when the row is parsed.
							spinnerIds += ids + ";";

							final Spinner sp = new Spinner(ProfileInternshipPreferencesActivity.this);
							sp.setBackgroundResource(R.drawable.selector_button_middle_no_border);
							sp.setLayoutParams(lp);
							sp.setPadding(0, 0, 0, 0);

							final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProfileInternshipPreferencesActivity.this, R.layout.item_spinner, optionNames);
							sp.setAdapter(adapter);
							sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

									// The selected view is absent when the listener runs before the
									// spinner's first layout (setSelection below, on the test host).
									TextView selectedText = (TextView) parent.getChildAt(0);
									if (selectedText != null)
										selectedText.setTextAppearance(ProfileInternshipPreferencesActivity.this, R.style.textViewBlackFont);
									String selectedItemId = optionIds.get(pos);
									selectedSpinnerIds += selectedItemId + "-";
									String[] selectedIds = StringUtils.split(selectedSpinnerIds, "-");
									uploadIds = "";
									// Each spinner preference tries every selected id against its
									// own options, and a later match overwrites an earlier one, so
									// the last choice made among that preference's options wins.
									// For example, with spinnerIds "7--3-4-;9--5-6-;" and
									// selectedSpinnerIds "3-5-4-", row 7 ends as &7=4 and row 9 as
									// &9=5, giving "&7=4&9=5". A row with no match adds nothing.
									String[] oriIds = StringUtils.split(spinnerIds, ";");
									for (int i = 0; i < oriIds.length; i ++) {
										String str = "";
										String[] oriIdsRow = StringUtils.splitByWholeSeparatorPreserveAllTokens(oriIds[i], "--");
										for (int j = 0; j < selectedIds.length; j ++) {
											String selectedId = selectedIds[j];
											// A preference with no options has an empty
											// oriIdsRow[1], which matches no id.
											String[] oriIdsRowIds = oriIdsRow[1].split("-");
											for (int n = 0; n < oriIdsRowIds.length; n ++) {
												if (selectedId.equals(oriIdsRowIds[n])) {
													str = "&" + oriIdsRow[0] + "=" + oriIdsRowIds[n];
												}
											}
										}
										uploadIds += str;
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							// Setting the position from the saved choice makes the listener add
							// that option id, so spinners the user leaves unchanged are still sent
							// on save.
							sp.setSelection(spinnerPosition);
							intershipPref.addView(sp);
						}
					}
				}
			} catch (Exception e) {
				 Tools.toastMsg(ProfileInternshipPreferencesActivity.this.getApplication(), ProfileInternshipPreferencesActivity.this
				 .getString(R.string.error_general), e);
			}
		}
	}

	public class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The argument is already a path and query string, so it is appended to the host and
			// no parameter map is passed.
			return HttpHelper.sendHttpGet(Constant.URL.HOST + params[0], null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This task shows the progress dialog pd itself here and dismisses it in
			// onPostExecute.
			pd.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			if (JsonHelper.checkJsonStatus(result, ProfileInternshipPreferencesActivity.this)) {
				finish();
			}
		}
	}
}
