/*
 * Shows the comments posted on the current resume, fetched once in onCreate with the showComments
 * stage of resume-function.do. It has no save action, because the check menu item is hidden. Each
 * JSON entry becomes a CommentDto, and the list goes to a CommentsAdapter only after the status
 * check passes.
 */
package com.quanelio.connectcvappandroid.cv;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.quanelio.adapter.CommentsAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CommentDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CvCommentsActivity extends BaseActivity {

    private CommentsAdapter adapter;
    private ListView commentsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_comments);
        initTipsWidget();

        actionBar.setTitle(getString(R.string.comments));
        // Replaces the tips text that initTipsWidget may have set with a fixed prompt.
        tips.setText(getString(R.string.comments_post_below));
        commentsList = (ListView) findViewById(R.id.commentsList);

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("stage", "showComments");
        param.put("personId", sharedPersonId);
        param.put("personResumeId", sharedPersonResumeId);
        new GetCommentsTask().execute(param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hidden because this screen has nothing to save.
        menu.findItem(R.id.item_check).setVisible(false);
        return true;
    }

    public class GetCommentsTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> param = params[0];
            String url = Constant.URL.HOST + "/resume-function.do";
            return HttpHelper.sendHttpGet(url, param);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The status is checked outside the try block, so only the parsing below is covered by
            // the error toast.
            boolean checkStatus = JsonHelper.checkJsonStatus(result, CvCommentsActivity.this);
            try {
                if (checkStatus) {
                    JSONObject resultObj = new JSONObject(result);
                    JSONArray array = resultObj.getJSONArray("data");
                    List<CommentDto> list = new ArrayList<CommentDto>();
                    for (int i = 0; i < array.length(); i++) {
                        CommentDto dto = new CommentDto();
                        JSONObject obj = array.getJSONObject(i);
                        // The author is followed by resumeCatStr in parentheses. For example,
                        // author "A" and resumeCatStr "B" give "A(B)".
                        dto.setName(obj.getString("author") + "(" + obj.getString("resumeCatStr") + ")");
                        dto.setComments(obj.getString("comment"));
                        dto.setTime(obj.getString("createdDate"));
                        // candidateAction must be numeric. Otherwise getInt throws, the adapter is
                        // never set and the general error is shown.
                        dto.setColor(obj.getInt("candidateAction"));
                        list.add(dto);
                    }
                    adapter = new CommentsAdapter(CvCommentsActivity.this, list);
                    commentsList.setAdapter(adapter);
                }
            } catch (Exception e) {
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            }
        }
    }
}
