/*
 * Preference lookups: getTheme always returns the same style whatever the context, and getUpdate
 * reads the "update" flag from default preferences, false when absent.
 */
package com.obvivex.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obvivex.R;

public class PreferenceHelper {

	public static int getTheme(Context context) {
		return R.style.AppTheme;
	}

	public static boolean getUpdate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("update", false);
	}
}
