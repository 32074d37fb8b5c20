/*
 * Shows the person's skills in a list and reloads them from the server's user_profile endpoint,
 * with stage getSkills, each time the screen resumes, so changes made on the rename screen appear
 * on return. The check item of the options menu is turned into an add button, and save opens the
 * rename screen without extras. The rename screen treats that as adding a new skill. A background
 * task fetches the data, and its result fills the tips text and replaces the list adapter.
 */
package com.quanelio.connectcvappandroid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.quanelio.adapter.SkillsAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.SkillsDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSkillsOverviewActivity extends BaseActivity {

    private ListView listView;
    private SkillsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills_overview);
        initTipsWidget();
        actionBar.setTitle(R.string.skills_overview);
        listView = (ListView) findViewById(R.id.skillsListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Repurposes the check item from the base menu as an add button by swapping its icon and
        // title; the item id is left unchanged.
        menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
        menu.findItem(R.id.item_check).setTitle(R.string.add);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the list after returning from the
        // rename screen; sharedPersonId comes from the base activity.
        HashMap<String, String> params = new HashMap<>();
        params.put("stage", "getSkills");
        params.put("personId", sharedPersonId);
        new GetSkillsTask().execute(params);
    }

    @Override
    public void save() {
        // Starts the rename screen without name or id extras, so that screen chooses its
        // add-new-skill title and sends type add.
        startActivity(new Intent(this, ProfileSkillsRenameActivity.class));
    }
    /**
     * get skills /user_profile.do
     */
    public class GetSkillsTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean isSuccess = JsonHelper.checkJsonStatus(result, ProfileSkillsOverviewActivity.this);
            try {
                if (isSuccess) {
                    // The response is parsed again here; a missing "tips" or "data" key, or an
                    // item without "id" or "name", throws into the catch below and leaves the
                    // previously shown list in place.
                    JSONObject jsonObject = new JSONObject(result);
                    tips.setText(jsonObject.getString("tips"));
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<SkillsDto> list = new ArrayList<SkillsDto>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        SkillsDto s = new SkillsDto();
                        s.setId(jsonArray.getJSONObject(i).getString("id"));
                        s.setName(jsonArray.getJSONObject(i).getString("name"));
                        list.add(s);
                    }
                    // A new adapter is built on each load, so the list is replaced whole rather
                    // than merged with earlier results.
                    adapter = new SkillsAdapter(ProfileSkillsOverviewActivity.this, list);
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {
                // Any parse failure is reported with the generic error message, and the exception
                // is handed to the toast helper.
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
        }
    }
}
