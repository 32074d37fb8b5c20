/*
 * Collects key profile details through the form built by the base class and checks them. If they
 * pass, it sends them to the server's update_user_details endpoint on a background task and opens
 * the dashboard when the JSON status reports success. onCreate must build the widgets and the
 * country/state spinners before simulating a tap on the student option, since that tap acts on
 * widgets created by initWidget.
 */
package com.quanelio.connectcvappandroid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.DashboardActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ProfileKeyInfoActivity extends BaseProfileKeyInfoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setContentView(R.layout.activity_profile_key_info);
        initWidget();
        initCountryStateSpinner();
        // Simulates a tap so the student layout starts selected, running whatever click listener
        // is attached to it.
        studentLayout.performClick();
    }

    /**
     * /update_user_details.do
     */
    public void save(View v) {
        HashMap<String, String> params = validationForms();
        String error = params.get("error");
        // validationForms reports problems through an "error" entry in the returned map; any
        // non-blank value stops the request and is shown as a toast instead.
        if (StringUtils.isNotBlank(error)) {
            Tools.toastMsg(getApplication(), error, null);
        } else {
            new SaveTask().execute(params);
        }
    }

    public class SaveTask extends BaseActivity.BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/update_user_details.do", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dashboard opens only when checkJsonStatus accepts the response; on a false
            // result nothing further happens here.
            boolean isSuccess = JsonHelper.checkJsonStatus(result, ProfileKeyInfoActivity.this);
            if (isSuccess) {
                Intent intent = new Intent(ProfileKeyInfoActivity.this, DashboardActivity.class);
                startActivity(intent);
            }
        }
    }
}
