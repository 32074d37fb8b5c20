/*
 * Edits one skill of a CV: its name, proficiency level, years of experience and description. When
 * an itemId is present, the existing skill is fetched and shown. save checks the name, converts
 * the years label and the level name for the server, and submits them. The seek bar and the years
 * label are kept in step on a half-year scale. Saving, cancelling and pressing back all start the
 * skill items screen again with the same category, title and tips.
 */
package com.quanelio.connectcvappandroid.cv;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.enums.SkillPro;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CvSkillDetailsActivity extends CvBaseActivity {


	private EditText skillName;
	private EditText desc;
	private Spinner skillSpinner;
	private ArrayAdapter<String> skillAdapter;
	private String skillSpinnerValue;
	private SeekBar skillSeekBar;
	/**
	 * Label for anything over ten years; save turns it back into 10.5 for the server.
	 */
	private static String TEN_PLUS_YEARS = "10+";
	private TextView experienceYears;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_skills);

		initTipsWidget();

		experienceYears = (TextView) findViewById(R.id.experienceYears);
		skillSeekBar = (SeekBar) findViewById(R.id.skillSeekBar);
		skillName = (EditText) findViewById(R.id.skillName);
		desc = (EditText) findViewById(R.id.desc);
		skillSpinner = (Spinner) findViewById(R.id.skillSpinner);
		// The spinner lists the SkillPro names, and save turns the chosen name back into an id.
		skillAdapter = new ArrayAdapter<String>(CvSkillDetailsActivity.this, R.layout.item_spinner, SkillPro.getSkillPro());
		skillSpinner.setAdapter(skillAdapter);
		skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				skillSpinnerValue = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Each step is half a year, so steps 0 to 21 cover 0 to 10.5 years, and step 21 is the
		// only one shown as 10+.
		skillSeekBar.setMax(21);
		
		skillSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 7 gives "3.5", progress 20 gives "10.0", and progress 21
				// gives 10.5, which is over 10 and shows "10+".
				String value = String.valueOf((double)progress / 2);
				if ((double)progress / 2 > 10) 
					value = TEN_PLUS_YEARS;
				experienceYears.setText(value);
			}
		});
		
		// Without an itemId the form starts empty, as for a new skill.
		if (itemId != null) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("personId", sharedPersonId);
			paramsMap.put("resumeId", sharedResumeId);
			paramsMap.put("itemId", itemId);
			paramsMap.put("categoryId", categoryId);
			new SkillDetailsTask().execute(paramsMap);
		}
	}

	@Override
	public void save() {

		String name = skillName.getText().toString();
		// A blank or whitespace-only name blocks saving with a toast.
		if (StringUtils.isBlank(name)) {
			Tools.toastMsg(this, getString(R.string.error_skill_name), null);
			return;
		}

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("personId", sharedPersonId);
		paramsMap.put("resumeId", sharedResumeId);
		paramsMap.put("categoryId", categoryId);
		paramsMap.put("itemId", itemId);
		paramsMap.put("title", name);
		
		// The label text is what gets sent, so its format comes from the seek bar listener or from
		// the loaded value.
		String years = experienceYears.getText().toString();
		if (years.equals(TEN_PLUS_YEARS))
			years = "10.5";
		
		paramsMap.put("skillYear", years);
		// Turns the selected level name into its id; skillSpinnerValue is set by the spinner
		// listener.
		paramsMap.put("level", SkillPro.getIdByName(skillSpinnerValue) + "");
		paramsMap.put("desc", Html.toHtml(desc.getText()));

		new SaveTask().execute(paramsMap);
	}

	public class SaveTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-details-submit.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvSkillDetailsActivity.this);
			if (checkStatus)
				backToSkillItemsActivity();
		}
	}

	@Override
	public void cancel() {
		// Starts a fresh items screen as well as finishing, so the list is loaded again.
		backToSkillItemsActivity();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		backToSkillItemsActivity();
	}

	/**
	 * Passes the category, title and tips so the items screen can load the same list, then closes
	 * this screen.
	 */
	private void backToSkillItemsActivity() {
		Intent intent = new Intent(this, CvSkillItemsActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("title", titleValue);
		intent.putExtra("tips", tipsValue);
		startActivity(intent);
		finish();
	}

	public class SkillDetailsTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-details.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				boolean checkStatus = JsonHelper.checkJsonStatus(result, CvSkillDetailsActivity.this);
				if (checkStatus) {
					JSONObject jsonObj = new JSONObject(result);
					JSONObject data = jsonObj.getJSONObject("data");
					skillName.setText(data.getString("title"));
					// Server levels are taken as one more than the spinner position, so level 3
					// selects position 2.
					skillSpinner.setSelection(Integer.valueOf(data.getString("level")) - 1);
					desc.setText(Html.fromHtml(data.getString("desc")));
					
					String skillYear = data.getString("skillYear");
					double skillYears = Double.valueOf(skillYear);
					// More than ten years shows as the 10+ label, matching the seek bar's top
					// step.
					if (skillYears > 10) 
						skillYear = CvSkillDetailsActivity.TEN_PLUS_YEARS;
					experienceYears.setText(skillYear);
					// Doubling turns years into steps: 3.5 gives 7 and 10.5 gives 21. Setting the
					// progress can fire the listener above, which then rewrites the label from the
					// step.
					skillSeekBar.setProgress((int) (skillYears * 2));
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}

}
