/*
 * Loads a person's elevator pitch, a title and a formatted description, from the profile endpoint
 * into two text fields and sends the edits back. onCreate starts GetElevatorPitchTask, whose
 * result fills the fields and the tips text. save() sends the edited values through
 * SaveElevatorPitchTask, which closes the screen once the reply passes JsonHelper.checkJsonStatus.
 * Both requests go as HTTP GETs to the same user_profile.do path and differ only in the stage
 * parameter.
 */
package com.quanelio.connectcvappandroid.profile;

import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileElevatorPitchActivity extends BaseActivity {
	private EditText elevatorPitchTitle;
	private EditText elevatorPitchDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_elevator_pitch);

		initTipsWidget();
		actionBar.setTitle(getString(R.string.elevator_pitch));
		elevatorPitchTitle = (EditText) findViewById(R.id.elevatorPitchTitle);
		elevatorPitchDesc = (EditText) findViewById(R.id.elevatorPitchDesc);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "getElevatorPitch");
		params.put("personId", sharedPersonId);
		new GetElevatorPitchTask().execute(params);
	}

	@Override
	public void save() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stage", "updateElevatorPitch");
		params.put("personId", sharedPersonId);
		params.put("summaryProfileTitle", elevatorPitchTitle.getText().toString());
		// The description is sent as HTML built from the editable text, so styling spans survive
		// the trip; the load path turns it back into spans with Html.fromHtml.
		params.put("summaryProfileDesc", Html.toHtml(elevatorPitchDesc.getText()));
		new SaveElevatorPitchTask().execute(params);
	}

	public class GetElevatorPitchTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Fields are filled only when the status check passes; a missing key or malformed JSON
			// goes to the catch and shows the general error toast instead.
			if (JsonHelper.checkJsonStatus(result, ProfileElevatorPitchActivity.this)) {
				try {
					JSONObject json = new JSONObject(result);
					tips.setText(json.getString("tips"));
					JSONObject data = json.getJSONObject("data");
					elevatorPitchTitle.setText(data.getString("summaryProfileTitle"));
					elevatorPitchDesc.setText(Html.fromHtml(data.getString("summaryProfileDesc")));
				} catch (Exception e) {
					Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
				}
			}
		}
	}

	public class SaveElevatorPitchTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (JsonHelper.checkJsonStatus(result, ProfileElevatorPitchActivity.this)) {
				// When the save reply fails the status check, the screen stays open with the edits
				// kept.
				finish();
			}
		}
	}
}
