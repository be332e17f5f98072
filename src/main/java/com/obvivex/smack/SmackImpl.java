/*
 * Decodes an image file with power-of-two subsampling so its longer side ends up at or below about
 * size pixels. A first bounds-only pass reads the dimensions without allocating pixels.
 */
package com.obvivex.smack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class SmackImpl {

	/** 按比例缩小解码图片，长边不超过约 size 像素；失败返回 null */
	public static Bitmap decodeFile(File f, int size) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			// If the bounds pass fails, both dimensions are -1, the loop never runs, and the
			// second decode returns null.
			int longer = Math.max(o.outWidth, o.outHeight);
			int scale = 1;
			// Example: 1000x600 with size 200 tries 1000, 500 and 250, stops at scale 8, and gives
			// 125x75.
			while (longer / scale > size) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
