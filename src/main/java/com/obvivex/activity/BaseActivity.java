/*
 * Base activity that passes its own onResume and onPause on to every BackPressHandler in
 * mListeners.
 */
package com.obvivex.activity;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * <p>
 * <b>描述：所有activity继承，抽象activity回调</b>
 */

public class BaseActivity extends FragmentActivity {	
	/**
	 * The list is static, so each handler added here is called by every BaseActivity subclass as
	 * it resumes or pauses.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnResume();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mListeners.size() > 0) {
			for (BackPressHandler listener : mListeners) {
				listener.activityOnPause();
			}
		}
	}
	
	public interface BackPressHandler{	
		void activityOnResume();
		void activityOnPause();
	}
}
