/*
 * Keeps at most one CustomProgressDialog in a static field. startProgressDialog shows it, and
 * stopProgressDialog dismisses it and drops the reference.
 */
package com.pelrenor.app.base.util;

import android.content.Context;

import com.pelrenor.app.base.widget.CustomProgressDialog;

/**
 * 全局唯一的等待对话框
 */
public class WaitingView {

	private static CustomProgressDialog progressDialog;

	/**
	 * 显示等待框；已有一个在显示时不再新建
	 */
	public static void startProgressDialog(Context context) {
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		// The dialog holds this context, so it needs a live activity context to be shown.
		progressDialog = new CustomProgressDialog(context);
		progressDialog.show();
	}

	/**
	 * 关闭等待框（没有时什么也不做）
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The field is cleared even when the dialog was no longer showing, so the next start
			// builds a fresh one.
			progressDialog = null;
		}
	}
}
