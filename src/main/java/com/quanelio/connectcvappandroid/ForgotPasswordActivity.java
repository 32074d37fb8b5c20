/*
 * Collects a user name or email, sends it as a reset request to the login endpoint on a background
 * task, and returns to the sign-in screen once the reply passes the status check, or when the user
 * cancels or presses back.
 */
package com.quanelio.connectcvappandroid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ForgotPasswordActivity extends BaseActivity {

	private EditText forgotPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initTipsWidget();
		this.tips.setText(R.string.tips_forgot_password);
		this.actionBar.setTitle(R.string.forgot_password);

		// Get views
		this.forgotPassword = (EditText) this
				.findViewById(R.id.forgotPassword);
	}

	@Override
	public void save() {
		// The text is not trimmed; the blank check below rejects empty or whitespace-only input
		// before any request is built.
		String emailOrName = this.forgotPassword.getText().toString();
		if (StringUtils.isBlank(emailOrName)) {
			Tools.toastMsg(this, this.getString(R.string.error_username_email),
					null);
		} else {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("type", "forgotPassword");
			paras.put("forgotUserNameEmail", emailOrName);
			// Sent by GET to the same endpoint that sign-in posts to; the type key is what marks
			// this call as a forgotten-password request.
			new ResetPasswordTask().execute(paras);
		}
	}

	@Override
	public void cancel() {
		this.backToSignIn();
	}

	/**
	 * Override system back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, and then a new sign-in activity is started on top.
		this.backToSignIn();
	}

	private void backToSignIn() {
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
	}

	public class ResetPasswordTask extends BasicAsync {
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String url = Constant.URL.HOST + "/login.do";
			// Only the first map is used; save always passes exactly one.
			return HttpHelper.sendHttpGet(url, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the check fails, the user stays on this screen and can try again.
			boolean checkResult = JsonHelper.checkJsonStatus(result, ForgotPasswordActivity.this);
			if(checkResult){
				backToSignIn();
			}
		}
	}

}
