/*
 * Shows the CV sections that the server returns for the getHidedItem stage of resume-sorting.do.
 * The list is fetched again on every onResume, and each fetch replaces the adapter. The add action
 * opens CvCategoryRenameActivity with no extras. That screen then sees a blank name and a blank
 * rcpId, so it offers to create a custom section and sends the addCustomItem stage. The list is
 * fetched again when that screen closes, so a section it creates can show up in the list.
 */
package com.quanelio.connectcvappandroid.cv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.quanelio.adapter.CvCategoryAddAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CvCategoryDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CvCategoryAddActivity extends BaseActivity {

    private ListView addCategoryListView;
    private CvCategoryAddAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_add_category);

        initTipsWidget();

        // Set after initTipsWidget so this fixed title takes the place of any title that call
        // sets.
        actionBar.setTitle(getString(R.string.available_sections));
        addCategoryListView = (ListView) findViewById(R.id.addCategoryListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
        menu.findItem(R.id.item_check).setTitle(R.string.add);
        return true;
    }

    /**
     * The fetch runs here rather than in onCreate, so the list is reloaded every time this screen
     * comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("stage", "getHidedItem");
        param.put("personId", sharedPersonId);
        param.put("prefId", sharedPrefId);

        new GetInfoTask().execute(param);
    }

    /**
     * A new adapter is built on every call, so each successful fetch replaces the whole list
     * rather than adding to it.
     */
    public void initCategoryList(List<CvCategoryDto> list) {
        adapter = new CvCategoryAddAdapter(this, list);
        addCategoryListView.setAdapter(adapter);
    }

    @Override
    public void save() {
        Intent intent = new Intent(this, CvCategoryRenameActivity.class);
        startActivity(intent);
    }

    public class GetInfoTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];

            String url = Constant.URL.HOST + "/resume-sorting.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parsing runs only when the status check accepts the response; otherwise the list
                // stays as it was.
                if (JsonHelper.checkJsonStatus(result, CvCategoryAddActivity.this)) {
                    JSONObject resultObj = new JSONObject(result);
                    // The server's tips text replaces whatever initTipsWidget put in the tips
                    // view.
                    tips.setText(resultObj.getString("tips"));
                    JSONArray array = resultObj.getJSONArray("data");
                    List<CvCategoryDto> list = new ArrayList<CvCategoryDto>();
                    // Each entry must carry categoryName, categoryId and rcpId. A missing key
                    // makes getString throw, which skips initCategoryList and ends in the general
                    // error toast.
                    for (int i = 0; i < array.length(); i++) {
                        CvCategoryDto dto = new CvCategoryDto();
                        JSONObject obj = array.getJSONObject(i);
                        dto.setName(obj.getString("categoryName"));
                        dto.setCategoryId(obj.getString("categoryId"));
                        dto.setRcpId(obj.getString("rcpId"));
                        list.add(dto);
                    }
                    initCategoryList(list);
                } // end if
            } catch (Exception e) {
                // Any parse failure leaves the previous list in place and only shows a general
                // error message.
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
        }
    }
}
