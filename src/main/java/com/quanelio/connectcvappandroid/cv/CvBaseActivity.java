/*
 * Base class for the CV section editing screens. It copies the launch extras into shared fields
 * and decides where cancel and back lead. initTipsWidget must run before a subclass reads itemId,
 * categoryId, rcpId, titleValue, tipsValue or complete, because that is the only place they are
 * assigned. When complete is true, leaving goes to the category's item list; otherwise the screen
 * only closes.
 */
package com.quanelio.connectcvappandroid.cv;

import android.content.Intent;

import com.quanelio.connectcvappandroid.BaseActivity;

public class CvBaseActivity extends BaseActivity {
    protected String tipsValue;
    protected String itemId;
    protected String categoryId;
    protected String rcpId;
    protected String titleValue;
    protected Boolean complete;

    @Override
    public void initTipsWidget() {
        super.initTipsWidget();
        Intent intent = getIntent();
        itemId = intent.getStringExtra("itemId");
        categoryId = intent.getStringExtra("categoryId");
        rcpId = intent.getStringExtra("rcpId");
        titleValue = intent.getStringExtra("title");
        tipsValue = intent.getStringExtra("tips");
        // When the extra is absent this defaults to true, so leaving returns to the item list.
        complete = intent.getBooleanExtra("complete", true);
        if (actionBar != null) {
            actionBar.setTitle(titleValue);
        }
        if (tips != null) {
            tips.setText(tipsValue);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // A true value relaunches the item list for categoryId; false closes this screen only.
        if (complete) {
            backToCvCategoryItemsActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (complete) {
            backToCvCategoryItemsActivity();
        } else {
            finish();
        }
    }

    /**
     * Passes the three extras that CvCategoryItemsActivity reads back through its own
     * initTipsWidget, since it also extends this class. The current screen is then finished, so it
     * does not stay under the relaunched list.
     */
    public void backToCvCategoryItemsActivity() {
        Intent intent = new Intent(this, CvCategoryItemsActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", titleValue);
        intent.putExtra("tips", tipsValue);
        startActivity(intent);
        finish();
    }


}
