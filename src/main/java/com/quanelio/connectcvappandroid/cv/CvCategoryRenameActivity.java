/*
 * Edits a CV section name. With an rcpId it renames an existing section; with a blank rcpId it
 * creates a custom one. Save sends the name to resume-sorting.do and closes the screen once the
 * response status is accepted. The caller's list then reloads in its own onResume.
 */
package com.quanelio.connectcvappandroid.cv;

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

public class CvCategoryRenameActivity extends BaseActivity {

    private EditText categoryRename;
    private String rcpId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.rename));
        setContentView(R.layout.activity_cv_category_rename);

        initTipsWidget();

        categoryRename = (EditText) findViewById(R.id.rename);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // A null or blank name extra also means a new custom section, so the title changes to
        // match.
        if (StringUtils.isBlank(name)) {
            actionBar.setTitle(getString(R.string.create_custom_section));
        }
        categoryRename.setText(name);
        rcpId = intent.getStringExtra("rcpId");
    }

    @Override
    public void save() {
        String newName = categoryRename.getText().toString();
        // Blank or whitespace-only input is ignored silently, and no request is sent.
        if (StringUtils.isNotBlank(newName)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("rcpId", rcpId);
            param.put("sectionName", newName);
            param.put("personId", sharedPersonId);
            param.put("stage", "renameItem");
            param.put("prefId", sharedPrefId);
            // This overwrites the stage set above. For example, an rcpId of null or "" sends
            // addCustomItem, while any non-blank rcpId keeps renameItem.
            if (StringUtils.isBlank(rcpId)) {
                param.put("stage", "addCustomItem");
            }

            new RenameTask().execute(param);
        }
    }

    public class RenameTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];
            String url = Constant.URL.HOST + "/resume-sorting.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a rejected status the screen stays open with the typed name.
            if (JsonHelper.checkJsonStatus(result, CvCategoryRenameActivity.this)) {
                finish();
            }
        }
    }
}
