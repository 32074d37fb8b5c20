/*
 * Lists the person's messages page by page, with the same flow as the applications list. onCreate
 * asks /msg.do for page 1 with stage messageList, load-more asks for nextPage, and
 * initListViewData appends parsed MessageDto items and stores the server's next page, where 0 ends
 * loading. Unlike the applications screen, parse errors are handled inside initListViewData.
 * onResume calls updateListView on the adapter, which is where this list resumes after
 * MessageViewActivity has stored a fresh MessageDto in MessageAdapter.DataHolder and finished.
 */
package com.quanelio.connectcvappandroid.message;

import android.os.Bundle;
import android.view.Menu;

import com.quanelio.adapter.MessageAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.MessageDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    private XListView listView;
    private ArrayList<MessageDto> list = new ArrayList<MessageDto>();
    /**
     * Starts at 1 and is replaced by the reply's nextPage after each parse that gets that far.
     */
    private int nextPage = 1;
    private MessageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        actionBar.setTitle(R.string.messages);

        initTipsWidget();
        emptyListTitleTips.setText(getString(R.string.empty_list_message_title));
        emptyListSubTitleTips.setText(getString(R.string.empty_list_message_subtitle));

        listView = (XListView) findViewById(R.id.messagesList);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("stage", "messageList");
                map.put("pageNo", nextPage + "");
                map.put("personId", sharedPersonId);
                // false for later pages, true for the first request in onCreate.
                new GetMessageTask(false).execute(map);
            }
        });

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", "messageList");
        map.put("pageNo", nextPage + "");
        map.put("personId", sharedPersonId);
        new GetMessageTask(true).execute(map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, before the first page has returned, so the
        // adapter can still be null.
        if (adapter != null && listView != null) {
            adapter.updateListView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.item_check).setVisible(false);
        return true;
    }

    public class GetMessageTask extends BasicAsync {
        public GetMessageTask(Boolean showDialog) {
            super(showDialog);
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                boolean status = JsonHelper.checkJsonStatus(result, MessageActivity.this);
                if (!status) {
                    return;
                }
                // Parsing errors are caught inside initListViewData, so page 1 still builds an
                // adapter even when the response could not be read.
                if (nextPage == 1) {
                    initListViewData(result);
                    adapter = new MessageAdapter(MessageActivity.this, list, emptyListTips);
                    listView.setAdapter(adapter);
                } else {
                    initListViewData(result);
                    // nextPage only moves off 1 in the same call that built the adapter, so the
                    // adapter is set by the time this branch runs.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                return;
            }
        }
    }

    /**
     * Errors are toasted here and not rethrown. Items parsed before a bad entry stay in the list,
     * and because nextPage is read last it keeps its old value, so the next load repeats the same
     * page.
     */
    public void initListViewData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray msgList = jsonObject.getJSONArray("data");
            for (int i = 0; i < msgList.length(); i++) {
                JSONObject messageJson = msgList.getJSONObject(i);
                // Field mapping is left to JsonHelper.getMessageDto, which GetCurrentItemInfo in
                // MessageViewActivity also uses.
                MessageDto messageDto = JsonHelper.getMessageDto(messageJson);
                list.add(messageDto);
            }
            listView.setPullLoadEnable(true);
            // A next page of 0 means there is nothing more to load
            nextPage = jsonObject.getInt("nextPage");
            if (nextPage == 0) {
                listView.setPullLoadEnable(false);
            }
        } catch (Exception e) {
            // The caller still goes on to create or notify the adapter.
            Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
            return;
        }
    }
}
