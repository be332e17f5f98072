package com.obvivex.util;

import android.content.Context;
import android.widget.Toast;

/** Toast 工具 */
public class T {

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
