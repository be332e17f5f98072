/*
 * Static bitmap helpers: wrap a bitmap in a drawable, stretch a bitmap to an exact pixel size, and
 * write a bitmap to storage as a PNG file.
 */
package com.obvivex.Image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** 缩放到 width x height */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept; for example, 400x200
		// zoomed to 100x100 scales by 0.25 and 0.5.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/** 保存为 dir + name + ".png" */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Path and name are joined with no separator, so path must end with a slash for the
			// file to land inside the directory made above.
			out = new FileOutputStream(new File(path + photoName + ".png"));
			// PNG is lossless, so the quality argument has no effect. Failures are only printed,
			// and the caller gets no result.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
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
