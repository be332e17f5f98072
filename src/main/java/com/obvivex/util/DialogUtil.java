/*
 * Builds ProgressDialogs with fixed login or loading messages that back press can cancel; nothing
 * here shows them, so callers must call show().
 */
package com.obvivex.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	public static Dialog getLoginDialog(Context context) {
		return progress(context, "正在登录...");
	}

	public static Dialog getSearchDialog(Context context) {
		return progress(context, "正在加载...");
	}

	private static Dialog progress(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		return dialog;
	}
}
