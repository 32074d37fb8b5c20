/*
 * Edits the name of one skill or creates a new skill, depending on whether the launching intent
 * carried an id. The intent's name prefills the text field and picks the title. save sends stage
 * updateSkills to the user_profile endpoint with type update or add, and the screen closes when
 * the server reports success.
 */
package com.quanelio.connectcvappandroid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ProfileSkillsRenameActivity extends BaseActivity {

    private EditText rename;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_category_rename);
        initTipsWidget();
        rename = (EditText) findViewById(R.id.rename);
        Intent intent = getIntent();
        // With no name extra this is null, and the blank check below switches the title to the
        // add-new-skill one.
        String titleValue = intent.getStringExtra("name");
        rename.setText(titleValue);
        id = intent.getStringExtra("id");
        actionBar.setTitle(getString(R.string.rename));
        // Overrides the rename title set just above whenever there is no name to show.
        if (StringUtils.isBlank(titleValue)) {
            actionBar.setTitle(R.string.add_new_skill);
        }
    }

    @Override
    public void save() {
        String skills = rename.getText().toString();
        // A blank or whitespace-only entry sends nothing and gives no feedback.
        if (StringUtils.isNotBlank(skills)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("stage", "updateSkills");
            params.put("personId", sharedPersonId);
            params.put("id", id); // id is empty if add
            params.put("name", skills);
            // The id, not the name, decides the operation: a blank or null id, as when launched
            // from the overview's add button, means add.
            if (StringUtils.isNotBlank(id)) {
                params.put("type", "update");
            } else {
                params.put("type", "add");
            }
            new RenameTask().execute(params);
        }
    }

    public class RenameTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/user_profile.do", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean isSuccess = JsonHelper.checkJsonStatus(result, ProfileSkillsRenameActivity.this);
            if (isSuccess) {
                // Closing returns to the activity that started this one; the skills overview
                // reloads its list in onResume.
                finish();
            }
        }
    }
}
