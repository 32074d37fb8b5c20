/*
 * Lists the job applications for the person in sharedPersonId, one page at a time. onCreate
 * requests page 1 with stage applicationList, and each load-more gesture on the XListView requests
 * the page held in nextPage; pull-to-refresh is off and its callback is empty. GetApplicationsTask
 * fetches application-mgt.do in the background and hands the reply to initListViewData, which
 * appends to the shared list and stores the server's next page number, where 0 turns load-more
 * off. The adapter is built over that same list on the first page and only notified for later
 * ones.
 */
package com.quanelio.connectcvappandroid.jobs;

import android.os.Bundle;
import android.view.Menu;

import com.quanelio.adapter.ApplicationAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.ApplicationDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationsActivity extends BaseActivity {
    private XListView listView;
    /**
     * Page number for the next request. It starts at 1 and after each successful parse takes the
     * reply's nextPage, so a reply of 2 makes the next request send pageNo "2".
     */
    private int nextPage = 1;
    /**
     * Grows across pages and is never cleared; the adapter wraps this same list, so appended items
     * show after notifyDataSetChanged.
     */
    private ArrayList<ApplicationDto> list = new ArrayList<ApplicationDto>();
    private ApplicationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applications);
        actionBar.setTitle(R.string.applications);

        initTipsWidget();
        emptyListTitleTips.setText(getString(R.string.empty_list_application_title));
        emptyListSubTitleTips.setText(getString(R.string.empty_list_application_subtitle));

        listView = (XListView) findViewById(R.id.applicationsList);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("stage", "applicationList");
                map.put("personId", sharedPersonId);
                // pageNo is sent as decimal text. The false flag sets this load apart from the
                // first one in onCreate, which passes true.
                map.put("pageNo", nextPage + "");
                new GetApplicationsTask(false).execute(map);
            }
        });

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", "applicationList");
        map.put("personId", sharedPersonId);
        map.put("pageNo", nextPage + "");
        new GetApplicationsTask(true).execute(map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.item_check).setVisible(false);
        return true;
    }

    public class GetApplicationsTask extends BasicAsync {
        public GetApplicationsTask(Boolean showDialog) {
            super(showDialog);
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            String url = Constant.URL.HOST + "/application-mgt.do";
            return HttpHelper.sendHttpGet(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Boolean status = JsonHelper.checkJsonStatus(result, ApplicationsActivity.this);
            if (!status) {
                return;
            }
            try {
                // nextPage still holds the page that was asked for, because initListViewData
                // replaces it only after parsing. Page 1 creates the adapter over the shared list,
                // and later pages only notify it.
                if (nextPage == 1) {
                    initListViewData(result);
                    // emptyListTips comes from initTipsWidget, called in onCreate.
                    adapter = new ApplicationAdapter(ApplicationsActivity.this, list, emptyListTips);
                    listView.setAdapter(adapter);
                } else {
                    initListViewData(result);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Items added before a missing key stay, so the shown list must hear of them.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                return;
            }
        }
    }

    /**
     * Declared to throw so parse errors reach the task's catch. Items are added one at a time, so
     * if the third item lacks a key the first two stay in the list, nextPage keeps its old value
     * and the next load asks for the same page again.
     */
    private void initListViewData(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray resultJson = jsonObject.getJSONArray("data");
        for (int i = 0; i < resultJson.length(); i++) {
            // get returns an Object; a non-object entry fails the cast and ends up in the same
            // catch as a missing key.
            JSONObject applicationJson = (JSONObject) resultJson.get(i);
            ApplicationDto applicationDto = new ApplicationDto();
            applicationDto.setId(applicationJson.getString("id"));
            applicationDto.setApplyDate(applicationJson.getString("applyDate"));
            applicationDto.setStatus(applicationJson.getString("status"));
            applicationDto.setLibCatName(applicationJson.getString("libCatName"));
            applicationDto.setLibCatType(applicationJson.getString("libCatType"));
            applicationDto.setResumeName(applicationJson.getString("resumeName"));
            applicationDto.setCoverLetterName(applicationJson.getString("coverLetterName"));
            applicationDto.setType(applicationJson.getString("type"));
            applicationDto.setCompanyName(applicationJson.getString("companyName"));
            list.add(applicationDto);
        }
        // Load-more is switched back on before nextPage is read, and only a reply of 0 turns it
        // off again.
        listView.setPullLoadEnable(true);
        // A next page of 0 means there is nothing more to load
        nextPage = jsonObject.getInt("nextPage");
        if (nextPage == 0) {
            listView.setPullLoadEnable(false);
        }
    }
}
