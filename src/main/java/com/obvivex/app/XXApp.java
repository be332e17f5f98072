/*
 * Application object that records opened activities in one list so exit can finish them together.
 * instance is set in onCreate; getInstance builds a plain object if it is called before that.
 */
package com.obvivex.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** 全局 Application，保存打开的 Activity 以便一起退出 */
public class XXApp extends Application {
	private static XXApp instance;
	/**
	 * Grows only through addActivity and is emptied only by exit.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static XXApp getInstance() {
		if (instance == null) {
			instance = new XXApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有 Activity */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// finish only asks each activity to close; clearing the list afterwards drops every
		// reference it held.
		activityList.clear();
	}
}
