/*
 * Edits one cover letter's headline and body. onCreate reads "name" and "id" from the intent and
 * fetches that letter's name and HTML text into the two fields. save sends the headline and the
 * body converted to HTML, closes the screen on a good reply, and stores a summary CoverLetterDto
 * in CoverLetterAdapter.DataHolder. cancel and the back button set that holder to null.
 */
package com.quanelio.connectcvappandroid.careerassets;

import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.quanelio.adapter.CoverLetterAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CoverLetterDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CoverLetterDetailsActivity extends BaseActivity {
	/**
	 * headLine holds the letter's name; desc holds its styled body, which is converted from HTML
	 * on load and to HTML on save.
	 */
	private EditText headLine, desc;
	private String coverLetterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_letter_details);

		headLine = (EditText) findViewById(R.id.headLine);
		desc = (EditText) findViewById(R.id.desc);

		String name = getIntent().getStringExtra("name");
		actionBar.setTitle(StringUtils.isBlank(name) ? getString(R.string.cover_letter) : name);
		
		// Null when opened from the list's add action; a blank id later marks the saved letter as
		// new.
		coverLetterId = getIntent().getStringExtra("id");

		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("stage", "coverLetterDetail");
		paras.put("coverLetterId", coverLetterId);
		paras.put("personId", sharedPersonId);
		// Sent even when coverLetterId is null, in which case the map holds a null value for it.
		new GetCoverLetterDetails().execute(paras);
	}

	@Override
	public void save() {
		// A blank headline sends nothing and leaves the screen open with no message.
		if (StringUtils.isNotBlank(headLine.getText().toString())) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("stage", "saveOrUpdateCoverLetter");
			paras.put("personId", sharedPersonId);
			paras.put("coverLetterId", coverLetterId);
			paras.put("name", headLine.getText().toString());
			// Html.toHtml turns the editor's styling spans into HTML, the reverse of the
			// Html.fromHtml call used when loading.
			paras.put("content", Html.toHtml(desc.getText()));

			new SaveCoverLettersTask().execute(paras);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// Clears the holder so a cancelled edit leaves no DTO behind from an earlier save.
		CoverLetterAdapter.DataHolder.setCoverLetterDto(null);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CoverLetterAdapter.DataHolder.setCoverLetterDto(null);
	}

	public class SaveCoverLettersTask extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constant.URL.HOST);
			sb.append("/coverletter-mgt.do");
			return HttpHelper.sendHttpGet(sb.toString(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (JsonHelper.checkJsonStatus(result, CoverLetterDetailsActivity.this)) {
				// Finishing before parsing closes the screen even when parsing then fails, so the
				// error toast uses the application context.
				finish();
				try {
					JSONObject obj = new JSONObject(result);
					JSONObject letter = obj.getJSONObject("data");
					CoverLetterDto dto = new CoverLetterDto();
					dto.setId(letter.getString("id"));
					dto.setName(letter.getString("name"));
					dto.setUpdateDate(letter.getString("updateDateStr"));
					// True only for a letter saved without an id, as when opened from add; an
					// existing letter keeps isNew false.
					dto.setNew(StringUtils.isBlank(coverLetterId));
					CoverLetterAdapter.DataHolder.setCoverLetterDto(dto);
				} catch (Exception e) {
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}
		}
	}

	public class GetCoverLetterDetails extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constant.URL.HOST);
			sb.append("/coverletter-mgt.do");
			return HttpHelper.sendHttpGet(sb.toString(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (JsonHelper.checkJsonStatus(result, CoverLetterDetailsActivity.this)) {
					JSONObject obj = new JSONObject(result);
					JSONObject data = obj.getJSONObject("data");
					headLine.setText(data.getString("name"));
					// The body is read from "text", while save sends it as "content".
					desc.setText(Html.fromHtml(data.getString("text")));
				}
			} catch (Exception ee) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), ee);
			}
		}
	}

}
