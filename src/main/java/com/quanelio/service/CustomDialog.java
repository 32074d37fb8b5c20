/*
 * Shows a dialog in the transparentDialog style whose content is either a layout id or a ready
 * view, both stored by the constructors and applied in onCreate. The progress layout gets special
 * handling; every other case shows the stored view.
 */
package com.quanelio.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quanelio.connectcvappandroid.R;

public class CustomDialog extends Dialog {

	private View view = null;
	private int layoutId = 0;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int layout) {
		super(context, R.style.transparentDialog);
		this.layoutId = layout;
	}

	public CustomDialog(Context context, View layoutView) {
		super(context, R.style.transparentDialog);
		this.view = layoutView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.layoutId != 0
				&& (this.layoutId == R.layout.custom_progress_dialog)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				setContentView(R.layout.custom_progress_dialog_m);
			else
				setContentView(layoutId);

			setCanceledOnTouchOutside(false);
		} else {
			setCanceledOnTouchOutside(true);
			setContentView(view);
		}

		setCancelable(true);
	}
}
