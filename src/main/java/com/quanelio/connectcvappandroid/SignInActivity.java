/*
 * Sign-in screen. It trims and validates the email and password, then posts them with the saved
 * push token to the login endpoint. On a passing status check it saves the returned user info and
 * routes by the reply. Accounts flagged as not ConnectCV accounts see a dialog with the server's
 * message before the dashboard. Others go to the dashboard or to the profile key info screen,
 * depending on whether key information is complete. A text link opens the forgot-password screen.
 */
package com.quanelio.connectcvappandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.profile.ProfileKeyInfoActivity;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

	private EditText email;
	private EditText password;
	/**
	 * Kept in fields because the result callback needs the password after the request returns.
	 */
	private String emailValue;
	private String passwordValue;
	private TextView forgotPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.actionBar.hide();
		setContentView(R.layout.activity_sign_in);

		// Get views
		this.email = (EditText) this.findViewById(R.id.signInEmail);
		this.password = (EditText) this.findViewById(R.id.signInPassword);
		this.forgotPassword = (TextView) this.findViewById(R.id.forgotPassword);
		this.forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignInActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * sign in button
	 * 
	 * @param v
	 */
	public void btnSignIn(View v) {
		emailValue = StringUtils.trim(this.email.getText().toString());
		passwordValue = StringUtils.trim(this.password.getText().toString());
		// Both values are trimmed first, so isBlank on the email and isEmpty on the password both
		// reject whitespace-only input.
		if (StringUtils.isBlank(emailValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_email), null);
		} else if (StringUtils.isEmpty(passwordValue)) {
			Tools.toastMsg(this, this.getString(R.string.error_password), null);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("email", emailValue);
			map.put("password", passwordValue);
			map.put("app", "1");
			// The token comes from the inherited field loaded from preferences and is sent as
			// stored, even when it is empty.
			map.put("token", this.sharedToken);
			new SignInTask().execute(map);
		}
	}

	public class SignInTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST + "/login.do";
			return HttpHelper.sendHttpPost(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A malformed reply throws into the catch, which shows a general error toast; a
				// failed status check does nothing more here.
				JSONObject json = new JSONObject(result);
				boolean checkResult = JsonHelper.checkJsonStatus(result, SignInActivity.this);
				if (checkResult) {
					JSONObject data = json.getJSONObject("data");
					JsonHelper.saveUserInfo(data, editor, passwordValue);

					boolean isConnectCVAccount = data
							.getBoolean("isConnectCVAccount");
					if (!isConnectCVAccount) {
						AlertDialog.Builder adb = new AlertDialog.Builder(SignInActivity.this);
						adb.setMessage(data.getString("linkConnectCVAccountMsg"));
						// There is only a Continue button; dismissing the dialog any other way
						// leaves the user on the sign-in screen.
						adb.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Direct to dashboard
								Intent intent = new Intent().setClass(SignInActivity.this, DashboardActivity.class);
								startActivity(intent);
							}
						});
						adb.show();
					} else {
						boolean hasCompletedKeyInfo = data
								.getBoolean("keyInfomationComplete");
						if (hasCompletedKeyInfo) {
							// Direct to dashboard
							Intent intent = new Intent().setClass(SignInActivity.this, DashboardActivity.class);
							startActivity(intent);
						} else {
							// Direct to complete profile.
							Intent intent = new Intent().setClass(SignInActivity.this, ProfileKeyInfoActivity.class);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				Tools.toastMsg(SignInActivity.this, SignInActivity.this.getString(R.string.error_general), e);
			}
		}
	}
}
