/*
 * Shows one job application. onCreate reads applicationId and type from the launching intent and
 * sends them, with stage applicationDetail, to GetInfoTask, which fetches application-mgt.do in
 * the background. onPostExecute then fills the text views from the reply's data object. Blank
 * company, location, expiry and email fields are hidden, and the overview is rendered as HTML. A
 * failed status check leaves every view as laid out, while a missing key stops the filling at that
 * point and shows a general error toast.
 */
package com.quanelio.connectcvappandroid.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ApplicationDetailActivity extends BaseActivity {
    private TextView details;
    private TextView companyName;
    private TextView location;
    private TextView expiry;
    private TextView emailAddress;
    private TextView emailSubject;
    private TextView overviewTitle;
    private TextView overview;
    /**
     * Both come from the intent extras and are sent unchanged; getStringExtra gives null when an
     * extra is absent, and the map then carries null for that key.
     */
    private String applicationId;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_detail);
        actionBar.setTitle(R.string.applications);
        details = (TextView) findViewById(R.id.details);
        companyName = (TextView) findViewById(R.id.companyName);
        location = (TextView) findViewById(R.id.location);
        expiry = (TextView) findViewById(R.id.expiry);
        emailAddress = (TextView) findViewById(R.id.emailAddress);
        emailSubject = (TextView) findViewById(R.id.emailSubject);
        overviewTitle = (TextView) findViewById(R.id.overviewTitle);
        overview = (TextView) findViewById(R.id.overview);

        Intent intent = getIntent();
        applicationId = intent.getStringExtra("applicationId");
        type = intent.getStringExtra("type");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", "applicationDetail");
        map.put("applicationId", applicationId);
        map.put("type", type);
        new GetInfoTask().execute(map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inherited menu's item_check entry has no action on this screen, so it is hidden;
        // returning true keeps the menu shown.
        menu.findItem(R.id.item_check).setVisible(false);
        return true;
    }

    public class GetInfoTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            String url = Constant.URL.HOST + "/application-mgt.do";
            // Only the first map is used, which is the one built in onCreate.
            return HttpHelper.sendHttpGet(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Boolean status = JsonHelper.checkJsonStatus(result, ApplicationDetailActivity.this);
            if (!status) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resultJson = jsonObject.getJSONObject("data");
                // getString throws when a key is missing, so if details is absent none of the
                // other views are touched.
                details.setText(resultJson.getString("details"));
                String companyNameValue = resultJson.getString("companyName");
                String emailAddressValue = resultJson.getString("emailAddress");
                String locationValue = resultJson.getString("location");
                String expiryValue = resultJson.getString("expiry");
                String emailSubjectValue = resultJson.getString("emailSubject");
                // Hide fields that have no value
                if (StringUtils.isBlank(companyNameValue)) {
                    companyName.setVisibility(View.GONE);
                }
                if (StringUtils.isBlank(locationValue)) {
                    location.setVisibility(View.GONE);
                }
                if (StringUtils.isBlank(expiryValue)) {
                    expiry.setVisibility(View.GONE);
                }
                if (StringUtils.isBlank(emailAddressValue)) {
                    emailAddress.setVisibility(View.GONE);
                }
                if (StringUtils.isBlank(emailSubjectValue)) {
                    emailSubject.setVisibility(View.GONE);
                }
                // Text is set even on hidden views. isBlank counts null, empty and whitespace-only
                // strings as blank, so a location of three spaces hides the location view. Views
                // are never made visible again here, which fits a task that runs once per
                // onCreate.
                companyName.setText(companyNameValue);
                location.setText(locationValue);
                expiry.setText(expiryValue);
                emailSubject.setText(emailSubjectValue);
                emailAddress.setText(emailAddressValue);
                overviewTitle.setText(resultJson.getString("overviewTitle"));
                // Only overview goes through Html.fromHtml, so its tags become styled text, while
                // the title and the other fields show their raw strings.
                overview.setText(Html.fromHtml(resultJson.getString("overview")));
            } catch (Exception e) {
                // Fields set before the failing key keep their values.
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                return;
            }
        }
    }

}
