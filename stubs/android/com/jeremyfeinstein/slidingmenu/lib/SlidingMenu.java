/*
 * A small stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not
 * available from any package registry. Written from the app's own calls only: it offers the two
 * methods the screens use (setSlidingEnabled, showMenu) plus what BaseActivity needs to set it up.
 * Instead of a drawer that slides the content aside, the menu panel is shown in a dialog docked to
 * the left edge of the activity.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Side menu of one activity. Sliding is disabled until setSlidingEnabled(true); while disabled
 * showMenu() does nothing.
 */
public class SlidingMenu {

	private final Activity activity;

	private View menuView;

	private boolean slidingEnabled = false;

	private Dialog dialog;

	public SlidingMenu(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the panel shown by showMenu(). The caller wires the panel's entries.
	 */
	public void setMenu(View menuView) {
		this.menuView = menuView;
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	/**
	 * Opens the menu panel; does nothing while sliding is disabled or without a panel.
	 */
	public void showMenu() {
		if (!slidingEnabled || menuView == null) {
			return;
		}
		if (dialog == null) {
			dialog = createDialog();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Closes the menu panel, showing the activity's content again.
	 */
	public void showContent() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private Dialog createDialog() {
		Dialog menuDialog = new Dialog(activity);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(menuView);
		menuDialog.setCanceledOnTouchOutside(true);
		Window window = menuDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.START | Gravity.FILL_VERTICAL);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
		return menuDialog;
	}
}
