/*
 * Form for one certificate entry in a CV. When it is opened with an itemId, it loads that entry
 * from resume-details.do. It then fills the text fields, the country and state spinners and the
 * award date. Save checks the required fields, posts every value to resume-details-submit.do and,
 * on an accepted status, returns to the category's item list. The date, country and state widgets
 * and their values (startDate, countryId, stateId and the spinners) are inherited state shared by
 * the load and save paths.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.CalendarHelper;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CvCertificateActivity extends CvBaseActivity {

    private EditText certAwardName;
    private EditText certInstitute;
    private EditText certCity;
    private EditText certAwardNum;
    private EditText certDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_certificate);
        // Runs after setContentView. initTipsWidget must stay before the itemId check below,
        // because it is what reads itemId from the intent.
        initCountryStateSpinner();
        initDateWidget();
        initTipsWidget();

        // XML - view mapping
        certAwardName = (EditText) findViewById(R.id.certificate_title_resume_cert);
        certInstitute = (EditText) findViewById(R.id.issuing_institute_resume_cert);
        certCity = (EditText) findViewById(R.id.city_resume_cert);
        certAwardNum = (EditText) findViewById(R.id.award_num_resume_cert);
        certDesc = (EditText) findViewById(R.id.certDesc);


        // An entry with no itemId extra is a new entry, so the form starts empty and nothing is
        // loaded.
        if (itemId != null) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("personId", sharedPersonId);
            param.put("resumeId", sharedResumeId);
            param.put("itemId", itemId);
            param.put("categoryId", categoryId);

            new CertificateDetailsTask().execute(param);
        }
    }

    @Override
    public void save() {
        String awardNameStr = certAwardName.getText().toString();
        String instituteStr = certInstitute.getText().toString();
        String cityStr = certCity.getText().toString();
        String certAwardNumStr = certAwardNum.getText().toString();

        // Fields are checked in the order award name, institute, city, and only the first empty
        // one is reported. isEmpty lets whitespace through. Award number, date and description are
        // optional.
        if (StringUtils.isEmpty(awardNameStr)) {
            Tools.toastMsg(getApplication(), getString(R.string.error_certification), null);
        } else if (StringUtils.isEmpty(instituteStr)) {
            Tools.toastMsg(getApplication(), getString(R.string.error_issuing_institute), null);
        } else if (StringUtils.isEmpty(cityStr)) {
            Tools.toastMsg(getApplication(), getString(R.string.error_city), null);
        } else {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("personId", sharedPersonId);
            param.put("resumeId", sharedResumeId);
            param.put("itemId", itemId);
            param.put("categoryId", categoryId);
            param.put("awardName", awardNameStr);
            param.put("institute", instituteStr);
            param.put("city", cityStr);
            param.put("awardNum", certAwardNumStr);
            // Only the month and year are derived from the date text; the day is not sent.
            param.put("awardDateMonth", CalendarHelper.getDateMonth(startDate.getText().toString()));
            param.put("awardDateYear", CalendarHelper.getDateYear(startDate.getText()
                    .toString()));
            param.put("countryId", countryId);
            param.put("stateId", stateId);

            // The description goes out as HTML so its styling survives. The details task turns it
            // back with Html.fromHtml.
            String descStr = Html.toHtml(certDesc.getText());
            param.put("desc", descStr);

            // The form stays open until the response arrives. On success the save task leaves
            // through backToCvCategoryItemsActivity.
            new SaveTask().execute(param);

        }
    }

    public class CertificateDetailsTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];

            String url = Constant.URL.HOST + "/resume-details.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (JsonHelper.checkJsonStatus(result, CvCertificateActivity.this)) {
                    JSONObject rootJSONObject = new JSONObject(result);
                    JSONObject dataObject = rootJSONObject.getJSONObject("data");

                    certAwardName.setText(dataObject.getString("awardName"));
                    certInstitute.setText(dataObject.getString("institute"));
                    certCity.setText(dataObject.getString("city"));
                    certAwardNum.setText(dataObject.getString("awardNum"));
                    certDesc.setText(Html.fromHtml(dataObject.getString("desc")));

                    String countryIdStr = dataObject.getString("countryId");
                    // A blank countryId leaves both spinners untouched. Otherwise the country is
                    // selected by its index in sharedCountries, that country's states are fetched,
                    // and stateId is selected among them.
                    if (StringUtils.isNotBlank(countryIdStr)) {
                        countrySpinner.setSelection(Tools.getIndexById(countryIdStr,
                                sharedCountries));
                        currentStates = HttpHelper.getStatesByCountryId(countryIdStr);
                        initStateSpinner(currentStates, dataObject.getString("stateId"));
                    }

                    // Only the month and year are stored, so the day is fixed at 1. For example,
                    // awardDateYear Y and awardDateMonth M are shown as formatDate(Y, M, 1).
                    startYear = Tools.parseStringToInt(dataObject.getString("awardDateYear"));
                    startMonth = Tools.parseStringToInt(dataObject
                            .getString("awardDateMonth"));
                    startDay = 1;
                    startDate.setText(CalendarHelper.formatDate(startYear, startMonth, startDay));
                }
            } catch (Exception e) {
                // A missing key in data stops filling at that field, so the fields after it keep
                // their current values.
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
        }
    }

    public class SaveTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];

            String url = Constant.URL.HOST + "/resume-details-submit.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a rejected status the user stays on the form with the entered values.
            if (JsonHelper.checkJsonStatus(result, CvCertificateActivity.this)) {
                backToCvCategoryItemsActivity();
            }

        }
    }
}
