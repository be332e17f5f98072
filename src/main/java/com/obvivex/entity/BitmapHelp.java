/*
 * Decodes a resource into a bitmap using RGB_565, two bytes per pixel instead of four, which
 * halves memory and drops transparency.
 */
package com.obvivex.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapHelp {

	/** 以省内存的方式读取本地资源图片 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null for data it cannot decode; the stream is closed in either
		// case, and close errors are ignored.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}
}
