/*
 * Keeps one loading dialog in static fields for the whole app. show reuses it while the same
 * Context is passed, and otherwise dismisses it and builds a new one. setMessage updates the
 * shared text view. The static flag gates both show and dismissDialog, and the shown code never
 * changes it.
 */
package com.telnorel.zhg.reader.util;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnorel.zhg.reader.R;

public class LoadDialog extends Dialog {
	private static LoadDialog instance;
	private static TextView textView;
	private static boolean flag = true;
	private static Context context;

	private LoadDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.dialog_loading);
		// This static view is replaced on each construction, so setMessage always targets the
		// newest dialog.
		textView = (TextView) findViewById(android.R.id.message);
	}

	public static void dismissDialog() {
		if (flag) {
			if (null != instance && instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			instance = null;
		}
	}

	public static void setMessage(String message) {
		if (null != textView) {
			textView.setText(message);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public static LoadDialog show(Context ctx, String message) {
		if (flag || instance == null)
			try {
				// A different Context gets a new dialog, and the old one is dismissed first.
				if (instance == null || ctx != context) {
					dismissDialog();
					context = ctx;
					instance = new LoadDialog(ctx);
				}
				setMessage(message);
				instance.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return instance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN skips Dialog's default handling and is reported as unhandled; all other
		// actions get the default.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
