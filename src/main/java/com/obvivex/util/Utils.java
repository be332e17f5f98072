/*
 * Global static caches and image helpers. users is a concurrent map, so it can be written by a
 * background fetch and read on the UI thread; the three lists are plain ArrayLists. resizePicture
 * scales a picture down through SmackImpl and saves it as PNG.
 */
package com.obvivex.util;

import android.graphics.Bitmap;

import com.obvivex.smack.SmackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Utils {
	/** 用户基本信息: name, nickname, email, phone */
	public static Map<String, String> users = new ConcurrentHashMap<String, String>();
	public static List<String> childList = new ArrayList<String>();
	public static List<String> list = new ArrayList<String>();
	public static List<String> username = new ArrayList<String>();

	public static String encryption(String plain) {
		return EncryptionHttp.encryption(plain);
	}

	/** 缩小图片并以 PNG 保存到 dest */
	public static boolean resizePicture(String src, String dest) {
		// Size 200 halves the image until its long side is at most 200; for example, 1600 pixels
		// becomes 200, and 1000 becomes 125.
		Bitmap bitmap = SmackImpl.decodeFile(new File(src), 200);
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(dest);
			// A bare file name has no parent, so no directory is created for it.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// The result is compress's own success flag, and the stream is closed in finally
			// either way.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
