/*
 * Endless banner adapter. It reports Integer.MAX_VALUE items and maps each position onto one of
 * three drawables with position % 3, so the gallery can scroll a long way in either direction. A
 * recycled view is reused only when it is already an ImageView.
 */
package com.obvivex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvivex.R;

/** 无限循环的三张广告图 */
public class changeAdapter extends BaseAdapter {
	private static final int[] IMAGES = { R.drawable.banner01, R.drawable.banner02, R.drawable.banner03 };
	private Context context;

	public changeAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Example: position 4 gives index 1, which shows banner02.
		imageView.setImageResource(IMAGES[position % 3]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
