/*
 * Start-up screen. If no token is stored, it registers the device for GCM. If no countries are
 * stored, it loads the country, industry and language lists. Once the lists are present, either at
 * once or from the constants callback, checkPersonId signs in again with the stored email,
 * password and token if a person id is saved. Success with complete key information opens the
 * dashboard; each other outcome shows the sign-up and log-in buttons. The callbacks write through
 * the inherited preference editor.
 */
package com.quanelio.connectcvappandroid;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quanelio.enums.SharedParameters;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Made visible whenever automatic sign-in is not possible or does not reach the dashboard.
	 */
	private LinearLayout signUpLogInLayout;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
	 *            is null.</b>
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("tag", "MainActivity Loading ...");

		this.signUpLogInLayout = (LinearLayout) this
				.findViewById(R.id.signUpLogInLayout);
		/*
		 * 1. Register this device to GCM server
		 */
		if (StringUtils.isBlank(this.sharedToken)) {
			// The registration result is only saved in the task callback; nothing else here waits
			// for it.
			new GetRegIdTask().execute();
		}

		/*
		 * 2. Get constants
		 */
		if (StringUtils.isBlank(this.sharedCountries)) {
			// Stored countries stand in for all three lists, because the constants callback saves
			// the three together.
			new GetConstantsTask().execute();
		} else {
			this.checkPersonId();
		}
	}

	/**
	 * check to see whether user exists or not
	 */
	private void checkPersonId() {
		// Read straight from preferences rather than from an inherited cached field.
		String personIdStr = this.shared.getString(SharedParameters.sharedPersonId.name(),
				null);
		if (StringUtils.isNotBlank(personIdStr)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("email", this.sharedEmail);
			map.put("password", this.sharedPassword);
			map.put("app", "1");
			map.put("token", this.sharedToken);
			// Reuses the stored credentials against the same login endpoint that SignInActivity
			// posts to.
			new SignInTask().execute(map);
		} else {
			this.signUpLogInLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * button for sign up
	 * 
	 * @param v
	 */
	public void signUp(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SignUpActivity.class);
		startActivity(intent);
	}

	/**
	 * button for log in
	 * 
	 * @param v
	 */
	public void logIn(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SignInActivity.class);
		startActivity(intent);
	}

	/**
	 * handle json error
	 * 
	 * @param e
	 */
	private void jsonError(Exception e) {
		this.signUpLogInLayout.setVisibility(View.VISIBLE);
		Tools.toastMsg(this.getApplication(),
				this.getString(R.string.error_general), e);
	}

	public class SignInTask extends AsyncTask<HashMap<String, String>, Void, String> {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST + "/login.do";
			return HttpHelper.sendHttpPost(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Parsing happens before the status check, so an unparseable reply lands in the
				// catch, which shows the buttons and a general error toast.
				JSONObject json = new JSONObject(result);
				boolean checkResult = JsonHelper.checkJsonStatus(result, MainActivity.this);
				if (checkResult) {
					JSONObject data = json.getJSONObject("data");
					// The stored password is passed along with the returned data, as
					// SignInActivity does with the typed one.
					JsonHelper.saveUserInfo(data, editor, sharedPassword);
					// A missing key throws here and lands in the catch below.
					boolean hasCompletedKeyInfo = data.getBoolean("keyInfomationComplete");
					if (hasCompletedKeyInfo) {
						// Direct to dashboard
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, DashboardActivity.class);
						startActivity(intent);
					} else {
						signUpLogInLayout.setVisibility(View.VISIBLE);
					}
				} else {
					signUpLogInLayout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				signUpLogInLayout.setVisibility(View.VISIBLE);
				Tools.toastMsg(MainActivity.this, MainActivity.this.getString(R.string.error_general), e);
			}
		}
	}

	public class GetConstantsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = Constant.URL.HOST + "/dictionary.do";
			// No parameters are sent; the dictionary is fetched as a whole.
			return HttpHelper.sendHttpGet(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean checkResult = JsonHelper.checkJsonStatus(result, MainActivity.this);
			if (checkResult) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray countryList = json.getJSONArray("countryList");
					JSONArray industryList = json.getJSONArray("industryList");
					JSONArray languageList = json.getJSONArray("languageList");

					editor.putString(SharedParameters.sharedCountries.name(), this.getIdNamesFromJsonArray(countryList));
					editor.putString(SharedParameters.sharedIndustries.name(), this.getIdNamesFromJsonArray(industryList));
					editor.putString(SharedParameters.sharedLanguages.name(), this.getIdNamesFromJsonArray(languageList));
					// commit writes synchronously, so checkPersonId and later launches see the
					// lists.
					editor.commit();
					checkPersonId();
				} catch (Exception e) {
					jsonError(e);
				}
			} else {
				signUpLogInLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Joins each entry as id-name followed by a semicolon; for example, ids 1 and 2 named A
		 * and B give "1-A;2-B;". An empty country array gives an empty string, which onCreate
		 * treats as blank and reloads on the next start.
		 */
		private String getIdNamesFromJsonArray(JSONArray jsonArray) throws Exception{
			String result = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String id = obj.getString("id");
				String name = obj.getString("name");
				result = result + id + "-" + name + ";";
			}
			return result;
		}
	}

	public class GetRegIdTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String regId = "";
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(getApplicationContext());
			try {
				// A blocking network call, which is why it runs in doInBackground.
				regId = gcm.register(Constant.SENDER_ID);
			} catch (Exception ex) {
				// On failure the registration id stays empty.
			}
			Log.d("tag", "Device registered, registration ID = " + regId);
			return regId;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure an empty string is stored; since onCreate checks isBlank, registration is
			// tried again on the next launch.
			editor.putString(SharedParameters.sharedToken.name(), result);
			editor.commit();
		}
	}
}
