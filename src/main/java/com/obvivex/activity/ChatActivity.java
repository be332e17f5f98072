/*
 * Two storage paths under external storage, with both directories created once, when the class is
 * first loaded.
 */
package com.obvivex.activity;

import android.os.Environment;

import java.io.File;

/** 只保留图片存放目录 */
public class ChatActivity {
	public static final String FILE_ROOT_PATH = Environment.getExternalStorageDirectory() + "/obvivex/file";
	public static final String ICON_ROOT_PATH = Environment.getExternalStorageDirectory() + "/obvivex/icon";

	static {
		new File(FILE_ROOT_PATH).mkdirs();
		new File(ICON_ROOT_PATH).mkdirs();
	}
}
