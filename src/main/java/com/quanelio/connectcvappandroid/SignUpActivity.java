/*
 * Sign-up screen. It trims four fields and checks them in order, showing only the first failure as
 * a toast. It then posts the names, email and password to the sign-up endpoint. On a passing
 * status check, it saves the returned user info with the entered password and opens the profile
 * key info screen.
 */
package com.quanelio.connectcvappandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.profile.ProfileKeyInfoActivity;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText password;
	private String firstNameValue;
	private String lastNameValue;
	private String emailValue;
	/**
	 * Kept in a field so the result callback can save the entered password after the request
	 * returns.
	 */
	private String passwordValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.actionBar.hide();
		setContentView(R.layout.activity_sign_up);

		// Get views
		this.firstName = (EditText) this.findViewById(R.id.userFirstName);
		this.lastName = (EditText) this.findViewById(R.id.userLastName);
		this.email = (EditText) this.findViewById(R.id.signUpEmail);
		this.password = (EditText) this.findViewById(R.id.signUpPassword);
	}

	public void btnSignUp(View v) {
		firstNameValue = StringUtils.trim(this.firstName.getText().toString());
		lastNameValue = StringUtils.trim(this.lastName.getText().toString());
		emailValue = StringUtils.trim(this.email.getText().toString());
		passwordValue = StringUtils.trim(this.password.getText().toString());
		// Checks run in order: first name, last name, empty email, email format, empty password,
		// then length. Only the first failure is reported.
		if (StringUtils.isEmpty(firstNameValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_first_name),
					null);
		} else if (StringUtils.isEmpty(lastNameValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_last_name), null);
		} else if (StringUtils.isEmpty(emailValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_email), null);
		} else if (!Tools.checkEmail(emailValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_email_format),
					null);
		} else if (StringUtils.isEmpty(passwordValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_password), null);
		} else if (passwordValue.length() < 5) {
			Tools.toastMsg(this,
					this.getString(R.string.error_password_min_5), null);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("firstName", firstNameValue);
			map.put("lastName", lastNameValue);
			map.put("email", emailValue);
			map.put("password", passwordValue);
			// Unlike sign-in, no push token or app value is sent with this request.
			new SignUpTask().execute(map);
		}
	}

	public class SignUpTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST + "/signup.do";
			return HttpHelper.sendHttpPost(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An unparseable reply throws into the catch, which toasts on the application
				// context.
				JSONObject json = new JSONObject(result);
				boolean checkResult = JsonHelper.checkJsonStatus(result, SignUpActivity.this);
				if (checkResult) {
					JSONObject data = json.getJSONObject("data");
					JsonHelper.saveUserInfo(data, editor, passwordValue);
					/*
					 * Direct to complete profile page.
					 */
					Intent intent = new Intent().setClass(SignUpActivity.this, ProfileKeyInfoActivity.class);
					// A new account always goes to the key info screen; the reply's flags are not
					// consulted here.
					startActivity(intent);
				}
			} catch (Exception e) {
				Tools.toastMsg(SignUpActivity.this.getApplication(),
						SignUpActivity.this.getString(R.string.error_general),
						e);
			}
		}
	}

}
