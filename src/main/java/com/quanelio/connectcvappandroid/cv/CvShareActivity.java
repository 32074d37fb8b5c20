/*
 * Lets the user email their CV. On creation it fetches defaults for the share form. On save it
 * checks the address and sends the form fields to the server. GetInfoTask fills the subject, keeps
 * the server's systemMsg, and builds the cover letter spinner with a matching id list, and the
 * spinner listener copies the chosen id into coverLetterId. save combines these with the inherited
 * person, resume and date values and hands them to SaveTask, which closes the screen when the
 * response status checks out, so save relies on the info load having finished.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CvShareActivity extends BaseActivity {

	private EditText emailSubject;

	private EditText emailAddress;

	private EditText personalMessage;

	private Spinner spinnerCoverLetter;

	private ArrayAdapter<String> coverLetterAdapter;

	/**
	 * Id of the cover letter picked in the spinner; it stays null until the spinner listener first
	 * fires, and save sends whatever it holds.
	 */
	private String coverLetterId;

	private CheckBox saveToApplicatin;

	private CheckBox attachPdf;

	private CheckBox attachWord;

	/**
	 * Taken from the info response and sent back unchanged in the send request; it is null if the
	 * info request never succeeded.
	 */
	private String systemMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cv_share);

		initDateWidget();
		actionBar.setTitle(R.string.share_cv);

		emailSubject = (EditText) findViewById(R.id.emailSubject);
		emailAddress = (EditText) findViewById(R.id.emailAddress);
		personalMessage = (EditText) findViewById(R.id.personalMessage);
		spinnerCoverLetter = (Spinner) findViewById(R.id.spinnerCoverLetter);
		saveToApplicatin = (CheckBox) findViewById(R.id.saveToApplicatin);
		attachPdf = (CheckBox) findViewById(R.id.attachPdf);
		attachWord = (CheckBox) findViewById(R.id.attachWord);

		// Runs after the views are found so its callback can fill the subject and spinner.
		new GetInfoTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Turns the base menu's check item into a send action by swapping its icon and title.
		menu.findItem(R.id.item_check).setIcon(R.drawable.send_959ea2);
		menu.findItem(R.id.item_check).setTitle(R.string.share_cv);
		return true;
	}

	@Override
	public void save() {

		String email = emailAddress.getText().toString();
		// An address that fails the check stops here with a toast, and no request is made.
		if (!Tools.checkEmail(email)) {
			Tools.toastMsg(this, getString(R.string.error_email), null);
			return;
		}

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sendEmailAddress", email);
		paramsMap.put("messageSubject", emailSubject.getText().toString());
		// Sending the message as HTML keeps any styling the text carries.
		paramsMap.put("personMessage", Html.toHtml(personalMessage.getText()));
		paramsMap.put("coverLetterId", coverLetterId);
		paramsMap.put("resumeExpiredDate", startDate.getText().toString());
		paramsMap.put("applyJobSave", String.valueOf(saveToApplicatin.isChecked()));
		paramsMap.put("attachPdf", String.valueOf(attachPdf.isChecked()));
		paramsMap.put("attachWord", String.valueOf(attachWord.isChecked()));
		paramsMap.put("systemMsg", systemMsg);
		// stage picks the action on the shared endpoint; the info request uses initSendEmail on
		// the same path.
		paramsMap.put("stage", "sendEmail");
		paramsMap.put("personId", sharedPersonId);
		paramsMap.put("resumeId", sharedResumeId);

		new SaveTask().execute(paramsMap);
	}

	public class GetInfoTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST + "/resume-function.do?personId=" + sharedPersonId + "&stage=initSendEmail";
			return HttpHelper.sendHttpGet(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed status leaves the form as it is, and a parse error such as a missing key
			// ends in the toast in the catch.
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvShareActivity.this);
			try {
				if (checkStatus) {
					JSONObject resumeObj = new JSONObject(result);
					JSONObject dataObj = resumeObj.getJSONObject("data");

					systemMsg = dataObj.getString("systemMsg");
					String messageSubject = dataObj.getString("messageSubject");
					emailSubject.setText(messageSubject);

					final ArrayList<String> list = new ArrayList<String>();
					final ArrayList<String> ids = new ArrayList<String>();
					JSONArray coverLetterList = dataObj.getJSONArray("coverLetterList");
					for (int i = 0; i < coverLetterList.length(); i++) {
						list.add(coverLetterList.getJSONObject(i).getString("name"));
						ids.add(coverLetterList.getJSONObject(i).getString("id"));
					}

					// The prompt is inserted at position 0 in both lists so they stay aligned:
					// with two letters, spinner positions 0, 1 and 2 map to the blank id, the
					// first id and the second id.
					ids.add(0, "");
					list.add(0, CvShareActivity.this.getString(R.string.select));
					coverLetterAdapter = new ArrayAdapter<String>(CvShareActivity.this, R.layout.item_spinner, list);
					spinnerCoverLetter.setAdapter(coverLetterAdapter);

					spinnerCoverLetter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							coverLetterId = ids.get(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}
		}
	}

	public class SaveTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... paramsList) {
			String url = Constant.URL.HOST + "/resume-function.do";
			return HttpHelper.sendHttpGet(url, paramsList[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean checkStatus = JsonHelper.checkJsonStatus(result, CvShareActivity.this);
			// Only a successful send closes the screen; otherwise the filled form stays open.
			if (checkStatus)
				finish();
		}
	}

}
