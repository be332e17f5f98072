/*
 * Reads and writes strings in the app's default SharedPreferences. The login is kept under the
 * keys "account" and "password".
 */
package com.obvivex.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** 默认 SharedPreferences 的读写 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is on disk.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
