/*
 * Lists the entries saved under one CV category. They are fetched once in onCreate from
 * resume-details.do using the person, resume and categoryId. The adapter receives categoryId,
 * titleValue and tipsValue so it can pass them on. The add action opens the editor class that
 * CvCategoryItem picks for the category, with no itemId. Cancel and back only close this screen
 * and do not use the base behaviour that would relaunch it.
 */
package com.quanelio.connectcvappandroid.cv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.quanelio.adapter.CvCategoryItemsAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryItemsDto;
import com.quanelio.enums.CvCategoryItem;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CvCategoryItemsActivity extends CvBaseActivity {

    private ListView cvCategoryItemList;
    private CvCategoryItemsAdapter adapter;
    /**
     * Rows from the single fetch are appended here. Nothing clears the list, because it is filled
     * only once per activity instance.
     */
    private ArrayList<CvCategoryItemsDto> list = new ArrayList<CvCategoryItemsDto>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_category_items);
        // Must run before the request is built, because it fills categoryId from the intent.
        initTipsWidget();

        cvCategoryItemList = (ListView) findViewById(R.id.cvCategoryItemList);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("personId", sharedPersonId);
        param.put("resumeId", sharedResumeId);
        param.put("categoryId", categoryId);

        new GetItemsTask().execute(param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
        menu.findItem(R.id.item_check).setTitle(R.string.add);
        return true;
    }

    public class GetItemsTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];

            String url = Constant.URL.HOST + "/resume-details.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (JsonHelper.checkJsonStatus(result, CvCategoryItemsActivity.this)) {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray array = resultObj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        CvCategoryItemsDto dto = new CvCategoryItemsDto();
                        JSONObject obj = array.getJSONObject(i);
                        dto.setItemId(obj.getString("itemId"));
                        dto.setTitle(obj.getString("title"));
                        list.add(dto);
                    }
                } // end if
                // The adapter is created even when the status check fails, and then shows whatever
                // the list holds, which may be nothing.
                adapter = new CvCategoryItemsAdapter(CvCategoryItemsActivity.this, list, categoryId, titleValue, tipsValue);
                cvCategoryItemList.setAdapter(adapter);
            } catch (Exception e) {
                // A malformed entry, such as one missing itemId or title, throws before the
                // adapter is set, so the list view stays empty.
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
        }
    }

    @Override
    public void save() {
        // No itemId is passed, so an editor such as CvCertificateActivity skips loading details
        // and opens an empty form for a new entry.
        Intent intent = new Intent().setClass(this, CvCategoryItem.getTargetClassByCategoryId(categoryId, false));
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", titleValue);
        intent.putExtra("tips", tipsValue);
        startActivity(intent);
    }

    /**
     * This overrides the base behaviour, which would start a fresh copy of this same list screen.
     */
    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
