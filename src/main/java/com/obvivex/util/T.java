/*
 * Toast helpers. show works from any thread; showShort has to be called on a thread with a Looper.
 */
package com.obvivex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toast 工具 */
public class T {

	public static void show(final Context context, final CharSequence text, final int duration) {
		// Creating a Toast needs a Looper. Reposting to the main thread reruns show there, where
		// the check passes and the toast appears.
		if (Looper.myLooper() == null) {// 没有 Looper 的线程：交给主线程显示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					show(context, text, duration);
				}
			});
			return;
		}
		Toast.makeText(context, text, duration).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
