package com.quanelio.connectcvappandroid;

import android.os.Bundle;
import android.view.Menu;

/**
 * Home screen after sign-in: lists the six main screens (the same entries as
 * the sliding menu, wired by BaseActivity.bindMenuEntries).
 */
public class DashboardActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		if (actionBar != null) {
			actionBar.setTitle(R.string.dashboard);
		}

		bindMenuEntries(this, getWindow().getDecorView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Nothing to save here.
		menu.findItem(R.id.item_check).setVisible(false);
		return true;
	}
}
