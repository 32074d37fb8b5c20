/*
 * Shows a single message and lets the user toggle its read and star flags or reply by email.
 * onCreate sends stage messageView to /msg.do through GetMessageDetailTask. Its reply fills the
 * header and stores email, subject, read and star, and only then is the message body loaded into a
 * WebView from the messageWebview stage. The overridden save opens a popup anchored on item_check
 * whose entries flip a flag and send updateMessageStatus, or open a mailto reply. Back and cancel
 * both run GetCurrentItemInfo, which fetches getMessageStatus, stores the result in
 * MessageAdapter.DataHolder and finishes on each branch of onPostExecute.
 */
package com.quanelio.connectcvappandroid.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quanelio.adapter.MessageAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.MessageDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MessageViewActivity extends BaseActivity {
    private TextView subject;
    private TextView date;
    private String msgId;
    private String email;
    /**
     * read and star start false and take the server values once the details load; the popup flips
     * them locally before each update request.
     */
    private Boolean read = false;
    private Boolean star = false;
    /**
     * email and subjectValue are set from the detail reply and used only to build the reply mailto
     * URI.
     */
    private String subjectValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        initTipsWidget();

        subject = (TextView) findViewById(R.id.messageDetailSubject);
        date = (TextView) findViewById(R.id.messageDetailDate);

        Intent intent = getIntent();
        msgId = intent.getStringExtra("msgId");
        HashMap<String, String> msgParam = new HashMap<String, String>();
        msgParam.put("stage", "messageView");
        msgParam.put("personId", sharedPersonId);
        msgParam.put("msgId", msgId);
        // The WebView is loaded only after this detail request succeeds, see loadWebView.
        new GetMessageDetailTask().execute(msgParam);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // item_check is reused here as a show-more button, and save uses it as the anchor for the
        // popup.
        menu.findItem(R.id.item_check).setIcon(R.drawable.ellipsis_v_959ea2);
        menu.findItem(R.id.item_check).setTitle(R.string.show_more);
        return true;
    }

    private void loadWebView() {
        final WebView webView = (WebView) findViewById(R.id.messageWebview);
        // personId and msgId are appended as raw query values, and device=android is fixed.
        String url = Constant.URL.HOST + "/msg.do?device=android&" +
                "personId=" + sharedPersonId + "&stage=messageWebview&msgId=" + msgId;
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URL that onPageFinished loads to run its zoom
        // script.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Links inside the message are not followed
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            // Zoom the page so its content fits the screen width
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WindowManager window = (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                window.getDefaultDisplay().getMetrics(displayMetrics);

                float scale = displayMetrics.density;
                // Dividing pixels by density gives the width in density-independent units: 1080 px
                // at density 3.0 becomes 360, and a page 720 wide then gets zoom 360 / 720 = 0.5.
                // The cast truncates, so 1080 at 2.625 gives 411.
                displayMetrics.widthPixels = (int) (displayMetrics.widthPixels / scale);

                webView.loadUrl("javascript:var scale = " + displayMetrics.widthPixels
                        + " / document.body.scrollWidth; document.body.style.zoom = scale;");
            }
        });
    }

    @Override
    public void save() {
        PopupMenu popupMenu = new PopupMenu(MessageViewActivity.this,
                findViewById(R.id.item_check));
        popupMenu.getMenuInflater().inflate(R.menu.message_drop_down, popupMenu.getMenu());
        MenuItem readItem = popupMenu.getMenu().findItem(R.id.read);
        MenuItem starItem = popupMenu.getMenu().findItem(R.id.star);

        // Each entry offers the opposite of the current state: when read is true the item reads
        // mark as unread, otherwise mark read, and the star entry follows the same pattern.
        if (read) {
            readItem.setTitle(R.string.mark_as_unread);
        } else {
            readItem.setTitle(R.string.mark_read);
        }

        if (star) {
            starItem.setTitle(R.string.not_star);
        } else {
            starItem.setTitle(R.string.add_star);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.read:
                        // The flag flips before the request, and its new value is sent as "true"
                        // or "false" under the key read. The star entry uses isStar, matching the
                        // keys in the detail reply. The titles shown the next time the popup opens
                        // follow this local value.
                        read = !read;
                        HashMap<String, String> readParams = new HashMap<String, String>();
                        readParams.put("stage", "updateMessageStatus");
                        readParams.put("personId", sharedPersonId);
                        readParams.put("msgId", msgId);
                        readParams.put("read", String.valueOf(read));
                        new ToggleReadStarStatus().execute(readParams);
                        break;
                    case R.id.star:
                        star = !star;
                        HashMap<String, String> starParams = new HashMap<String, String>();
                        starParams.put("stage", "updateMessageStatus");
                        starParams.put("personId", sharedPersonId);
                        starParams.put("msgId", msgId);
                        starParams.put("isStar", String.valueOf(star));
                        new ToggleReadStarStatus().execute(starParams);
                        break;
                    case R.id.reply:
                        // The reply subject is "Re: " plus the original subject, encoded into the
                        // mailto URI.
                        Uri uri = Uri.parse("mailto:" + email + "?subject="
                                + Uri.encode("Re: " + subjectValue));
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(it);
                        break;
                    default:
                        break;
                }
                // Returning true marks every click as handled, including the default case.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Cancel and back both go through GetCurrentItemInfo, so the screen closes once the status
     * fetch returns.
     */
    @Override
    protected void cancel() {
        // Runs without arguments; GetCurrentItemInfo builds its own request map.
        new GetCurrentItemInfo(false).execute();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finish happens in GetCurrentItemInfo.onPostExecute.
        new GetCurrentItemInfo(false).execute();
    }

    /**
     * Only doInBackground is overridden, so the reply goes to BasicAsync's own onPostExecute and
     * is not read by this class.
     */
    public class ToggleReadStarStatus extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", params[0]);
        }
    }

    public class GetMessageDetailTask extends BasicAsync {
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                boolean status = JsonHelper.checkJsonStatus(result, MessageViewActivity.this);
                if (!status) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                JSONObject resultJson = jsonObject.getJSONObject("data");
                // org.json's getBoolean accepts a JSON boolean or the strings "true" and "false";
                // any other value throws and lands in the catch.
                email = resultJson.getString("email");
                subjectValue = resultJson.getString("subject");
                read = resultJson.getBoolean("read");
                star = resultJson.getBoolean("isStar");
                actionBar.setTitle(resultJson.getString("title"));
                subject.setText(subjectValue);
                date.setText(resultJson.getString("date"));
                // Reached only after every key above was read, so a missing key leaves the WebView
                // unloaded while the fields read before it stay set.
                loadWebView();
            } catch (Exception e) {
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                return;
            }
        }
    }

    /**
     * Fetches the current status of the message, hands it to the list adapter and closes the screen.
     */
    public class GetCurrentItemInfo extends BasicAsync {

        public GetCurrentItemInfo(Boolean showDialog) {
            super(showDialog);
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // execute is called with no arguments, so params is empty and the request map is built
            // here from msgId and sharedPersonId.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("stage", "getMessageStatus");
            map.put("personId", sharedPersonId);
            map.put("msgId", msgId);
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            boolean status = JsonHelper.checkJsonStatus(result, MessageViewActivity.this);
            if (!status) {
                // Without a status the list keeps what it shows, and the screen still closes.
                finish();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("data");
                MessageDto messageDto = JsonHelper.getMessageDto(data);
                // The DTO goes through a static setter on the adapter's holder, because this
                // activity holds no reference to the list screen's adapter.
                MessageAdapter.DataHolder.setMessageDto(messageDto);
                finish();
            } catch (Exception e) {
                Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                // The screen closes even when the status reply cannot be parsed.
                finish();
                return;
            }
        }
    }
}
