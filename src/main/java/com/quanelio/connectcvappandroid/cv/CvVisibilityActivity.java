/*
 * Lets the user choose who can see their profile, CV and portfolio: one "no one" box plus a grid
 * of twelve boxes, one per section and level, each tied to a server flag key. onCreate binds the
 * boxes, gives each a click listener, then starts GetVisibilityTask, whose reply sets every box
 * through updateStatus and fills tipsList with the dialog texts. A click opens a confirmation
 * dialog; Cancel or dismissal flips the box back, while Continue starts UpdateVisibilityTask,
 * whose reply again goes through updateStatus. Both tasks call the same endpoint and differ only
 * by the stage value in the request map.
 */
package com.quanelio.connectcvappandroid.cv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CvVisibilityActivity extends BaseActivity {

    /**
     * Set from the reply's visibleToNoOne field. Unlike the grid boxes, a click can never leave it
     * unchecked except by cancelling its own check (see its listener).
     */
    private CheckBox checkBoxNoOne;
    /**
     * The twelve grid boxes, named by level and section; each maps to one personPrivacy key, e.g.
     * checkBoxLevel2Cv to cvPrivacyWhitelabel, used both when reading state in updateStatus and as
     * the key sent on update.
     */
    private CheckBox checkBoxLevel1Profile;
    private CheckBox checkBoxLevel2Profile;
    private CheckBox checkBoxLevel3Profile;
    private CheckBox checkBoxLevel4Profile;
    private CheckBox checkBoxLevel1Cv;
    private CheckBox checkBoxLevel2Cv;
    private CheckBox checkBoxLevel3Cv;
    private CheckBox checkBoxLevel4Cv;
    private CheckBox checkBoxLevel1Portfolio;
    private CheckBox checkBoxLevel2Portfolio;
    private CheckBox checkBoxLevel3Portfolio;
    private CheckBox checkBoxLevel4Portfolio;

    /**
     * Filled when the first getVisibility response succeeds. Until then it holds 25 empty tips, so
     * a checkbox click opens its dialog with no message.
     */
    private List<String> tipsList = new ArrayList<String>(Collections.nCopies(25, ""));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_visibility);
        initTipsWidget();

        actionBar.setTitle(R.string.visibility_settings);

        checkBoxNoOne = (CheckBox) findViewById(R.id.checkBoxNoOne);
        checkBoxLevel1Profile = (CheckBox) findViewById(R.id.checkBoxLevel1Profile);
        checkBoxLevel2Profile = (CheckBox) findViewById(R.id.checkBoxLevel2Profile);
        checkBoxLevel3Profile = (CheckBox) findViewById(R.id.checkBoxLevel3Profile);
        checkBoxLevel4Profile = (CheckBox) findViewById(R.id.checkBoxLevel4Profile);
        checkBoxLevel1Cv = (CheckBox) findViewById(R.id.checkBoxLevel1Cv);
        checkBoxLevel2Cv = (CheckBox) findViewById(R.id.checkBoxLevel2Cv);
        checkBoxLevel3Cv = (CheckBox) findViewById(R.id.checkBoxLevel3Cv);
        checkBoxLevel4Cv = (CheckBox) findViewById(R.id.checkBoxLevel4Cv);
        checkBoxLevel1Portfolio = (CheckBox) findViewById(R.id.checkBoxLevel1Portfolio);
        checkBoxLevel2Portfolio = (CheckBox) findViewById(R.id.checkBoxLevel2Portfolio);
        checkBoxLevel3Portfolio = (CheckBox) findViewById(R.id.checkBoxLevel3Portfolio);
        checkBoxLevel4Portfolio = (CheckBox) findViewById(R.id.checkBoxLevel4Portfolio);

        // Each grid listener reads its two tips at click time, not at setup, so texts loaded later
        // by GetVisibilityTask are used. For the k-th box in profile, CV, portfolio order, levels
        // 1 to 4, index 1+2k is the visible tip and 2+2k the invisible one; e.g. this box is k=0
        // (1, 2) and checkBoxLevel4Portfolio is k=11 (23, 24).
        checkBoxLevel1Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel1Profile, tipsList.get(1), tipsList.get(2), "profilePrivacyNetwork");
            }
        });

        checkBoxLevel2Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel2Profile, tipsList.get(3), tipsList.get(4), "profilePrivacyWhitelabel");
            }
        });

        checkBoxLevel3Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel3Profile, tipsList.get(5), tipsList.get(6), "profilePrivacyConnectCV");
            }
        });

        checkBoxLevel4Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel4Profile, tipsList.get(7), tipsList.get(8), "profilePrivacyWeblink");
            }
        });

        checkBoxLevel1Cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel1Cv, tipsList.get(9), tipsList.get(10), "cvPrivacyNetwork");
            }
        });

        checkBoxLevel2Cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel2Cv, tipsList.get(11), tipsList.get(12), "cvPrivacyWhitelabel");
            }
        });

        checkBoxLevel3Cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel3Cv, tipsList.get(13), tipsList.get(14), "cvPrivacyConnectCV");
            }
        });

        checkBoxLevel4Cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel4Cv, tipsList.get(15), tipsList.get(16), "cvPrivacyWeblink");
            }
        });

        checkBoxLevel1Portfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel1Portfolio, tipsList.get(17), tipsList.get(18), "portfolioPrivacyNetwork");
            }
        });

        checkBoxLevel2Portfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel2Portfolio, tipsList.get(19), tipsList.get(20), "portfolioPrivacyWhitelabel");
            }
        });

        checkBoxLevel3Portfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel3Portfolio, tipsList.get(21), tipsList.get(22), "portfolioPrivacyConnectCV");
            }
        });

        checkBoxLevel4Portfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(checkBoxLevel4Portfolio, tipsList.get(23), tipsList.get(24), "portfolioPrivacyWeblink");
            }
        });

        checkBoxNoOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when this runs, so unchecked here means the user
                // tried to clear it; that is undone at once with no dialog, and outside its own
                // Cancel only updateStatus can clear it.
                if (!checkBoxNoOne.isChecked()) {
                    checkBoxNoOne.setChecked(true);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CvVisibilityActivity.this);
                    alertDialogBuilder.setMessage(tipsList.get(0));
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkBoxNoOne.setChecked(!checkBoxNoOne.isChecked());
                        }
                    });
                    // Back or a tap outside sends nothing either, so it undoes the check too.
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            checkBoxNoOne.setChecked(!checkBoxNoOne.isChecked());
                        }
                    });

                    alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This stage carries no true/false value: the request only switches
                            // the no-one state on, and the flags in the reply are then applied to
                            // every box.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("stage", "submitVisibleToNoOne");
                            map.put("personId", sharedPersonId);
                            new UpdateVisibilityTask().execute(map);
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });

        // Initial load; until its reply arrives the boxes keep whatever state the layout gives
        // them and tipsList holds only empty strings.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", "getVisibility");
        map.put("personId", sharedPersonId);
        new GetVisibilityTask().execute(map);
    }

    /**
     * Confirms a click on one grid box. It runs after the box has already toggled, so isChecked()
     * is the new state: a box just checked shows visibleTips, one just unchecked shows
     * invisibleTips. urlKey names the server flag that carries that new state.
     */
    private void showAlertDialog(final CheckBox checkBox, final String visibleTips, final String invisibleTips, final String urlKey) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CvVisibilityActivity.this);
        alertDialogBuilder.setMessage(checkBox.isChecked() ? visibleTips : invisibleTips);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel undoes the toggle that happened before the dialog opened, so the box goes
                // back to its state before the click.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        // Back or a tap outside sends nothing either, so it undoes the toggle too.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> map = initMap();
                // Sends the new state as the text "true" or "false", e.g. unchecking
                // checkBoxLevel3Cv sends cvPrivacyConnectCV=false along with the stage and
                // personId from initMap.
                map.put(urlKey, String.valueOf(checkBox.isChecked()));
                new UpdateVisibilityTask().execute(map);
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the item_check entry; each change here goes out from its dialog's Continue, so the
        // screen has nothing else to save.
        super.onCreateOptionsMenu(menu);
        MenuItem saveBtn = menu.findItem(R.id.item_check);
        saveBtn.setVisible(false);
        return true;
    }

    /**
     * Sets all thirteen boxes from a reply's data object: visibleToNoOne for the no-one box and
     * one personPrivacy flag per grid box. getBoolean throws if a key is missing or not a boolean,
     * which both callers catch and show as a toast; boxes set before the failing key keep their
     * new state. setChecked does not fire the click listeners, so no dialog opens here.
     */
    private void updateStatus(String response) throws Exception {
        JSONObject rootJson = new JSONObject(response);
        JSONObject dataJson = rootJson.getJSONObject("data");
        checkBoxNoOne.setChecked(dataJson.getBoolean("visibleToNoOne"));

        JSONObject personPrivacyJson = dataJson.getJSONObject("personPrivacy");
        checkBoxLevel1Profile.setChecked(personPrivacyJson.getBoolean("profilePrivacyNetwork"));
        checkBoxLevel2Profile.setChecked(personPrivacyJson.getBoolean("profilePrivacyWhitelabel"));
        checkBoxLevel3Profile.setChecked(personPrivacyJson.getBoolean("profilePrivacyConnectCV"));
        checkBoxLevel4Profile.setChecked(personPrivacyJson.getBoolean("profilePrivacyWeblink"));
        checkBoxLevel1Cv.setChecked(personPrivacyJson.getBoolean("cvPrivacyNetwork"));
        checkBoxLevel2Cv.setChecked(personPrivacyJson.getBoolean("cvPrivacyWhitelabel"));
        checkBoxLevel3Cv.setChecked(personPrivacyJson.getBoolean("cvPrivacyConnectCV"));
        checkBoxLevel4Cv.setChecked(personPrivacyJson.getBoolean("cvPrivacyWeblink"));
        checkBoxLevel1Portfolio.setChecked(personPrivacyJson.getBoolean("portfolioPrivacyNetwork"));
        checkBoxLevel2Portfolio.setChecked(personPrivacyJson.getBoolean("portfolioPrivacyWhitelabel"));
        checkBoxLevel3Portfolio.setChecked(personPrivacyJson.getBoolean("portfolioPrivacyConnectCV"));
        checkBoxLevel4Portfolio.setChecked(personPrivacyJson.getBoolean("portfolioPrivacyWeblink"));
    }

    /**
     * Base of every single-flag update request: stage updateVisibility and the current personId;
     * showAlertDialog adds the one flag being changed.
     */
    private HashMap<String, String> initMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", "updateVisibility");
        map.put("personId", sharedPersonId);
        return map;
    }

    /**
     * Sends one change, then sets every box from the reply, so the screen shows the server's
     * result rather than only the local toggle.
     */
    public class UpdateVisibilityTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // Runs off the main thread and passes params[0], the caller's map, to
            // HttpHelper.sendHttpGet with the shared endpoint URL; any further maps are ignored.
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-function.do", params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The reply is applied only when checkJsonStatus returns true; otherwise the boxes
            // keep the state the user left them in.
            if (JsonHelper.checkJsonStatus(response, CvVisibilityActivity.this)) {
                try {
                    updateStatus(response);

                } catch (Exception e) {
                    Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                }
            }
        }
    }

    /**
     * Loads the current flags and the 25 dialog tips from a single reply.
     */
    public class GetVisibilityTask extends BasicAsync {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpHelper.sendHttpGet(Constant.URL.HOST + "/resume-function.do", params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (JsonHelper.checkJsonStatus(response, CvVisibilityActivity.this)) {
                try {
                    // updateStatus runs before the tips are read, so the boxes are set even if the
                    // tips object later turns out to be missing.
                    updateStatus(response);
                    JSONObject rootJson = new JSONObject(response);
                    JSONObject dataJson = rootJson.getJSONObject("data");
                    JSONObject tipsJson = dataJson.getJSONObject("tips");

                    // Cleared and refilled in the exact order the click listeners index: 0 is the
                    // no-one tip, then a visible/invisible pair for each grid box. Reordering or
                    // dropping an add shifts every later index.
                    tipsList.clear();
                    tipsList.add(tipsJson.getString("visibleToNoOneTips"));

                    tipsList.add(tipsJson.getString("profilePrivacyNetworkVisibleTips"));
                    tipsList.add(tipsJson.getString("profilePrivacyNetworkInvisibleTips"));

                    tipsList.add(tipsJson.getString("profilePrivacyWhitelabelVisibleTips"));
                    tipsList.add(tipsJson.getString("profilePrivacyWhitelabelInvisibleTips"));

                    tipsList.add(tipsJson.getString("profilePrivacyConnectCVVisibleTips"));
                    tipsList.add(tipsJson.getString("profilePrivacyConnectCVInvisibleTips"));

                    tipsList.add(tipsJson.getString("profilePrivacyWeblinkVisibleTips"));
                    tipsList.add(tipsJson.getString("profilePrivacyWeblinkInvisibleTips"));

                    tipsList.add(tipsJson.getString("cvPrivacyNetworkVisibleTips"));
                    tipsList.add(tipsJson.getString("cvPrivacyNetworkInvisibleTips"));

                    tipsList.add(tipsJson.getString("cvPrivacyWhitelabelVisibleTips"));
                    tipsList.add(tipsJson.getString("cvPrivacyWhitelabelInvisibleTips"));

                    tipsList.add(tipsJson.getString("cvPrivacyConnectCVVisibleTips"));
                    tipsList.add(tipsJson.getString("cvPrivacyConnectCVInvisibleTips"));

                    tipsList.add(tipsJson.getString("cvPrivacyWeblinkVisibleTips"));
                    tipsList.add(tipsJson.getString("cvPrivacyWeblinkInvisibleTips"));

                    tipsList.add(tipsJson.getString("portfolioPrivacyNetworkVisibleTips"));
                    tipsList.add(tipsJson.getString("portfolioPrivacyNetworkInvisibleTips"));

                    tipsList.add(tipsJson.getString("portfolioPrivacyWhitelabelVisibleTips"));
                    tipsList.add(tipsJson.getString("portfolioPrivacyWhitelabelInvisibleTips"));

                    tipsList.add(tipsJson.getString("portfolioPrivacyConnectCVVisibleTips"));
                    tipsList.add(tipsJson.getString("portfolioPrivacyConnectCVInvisibleTips"));

                    tipsList.add(tipsJson.getString("portfolioPrivacyWeblinkVisibleTips"));
                    tipsList.add(tipsJson.getString("portfolioPrivacyWeblinkInvisibleTips"));

                } catch (Exception e) {
                    // Any parse error lands here, e.g. a missing tip key; the error_general text
                    // is shown together with the exception.
                    Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
                }
            }
        }
    }
}
