/*
 * Banner gallery for the channel page that keeps a row of three page dots in step with the picture
 * shown. A user swipe reaches the dots through the item-selected listener, and a programmatic
 * setSelection reaches them through the override below. Both report position % 3 to the activity's
 * changePointView. setImageActivity must be called first, since it stores the activity and
 * installs the listener.
 */
package com.obvivex.Image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.obvivex.activity.qudaosahngActivity;

/** 渠道页的轮播图 */
public class GuideGallery extends Gallery {
	private qudaosahngActivity channelActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(qudaosahngActivity activity) {
		channelActivity = activity;
		// 手指滑动时圆点跟着走
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's positions run up to Integer.MAX_VALUE, so modulo 3 maps them onto
				// the three dots; for example, position 7 lights dot 1.
				channelActivity.changePointView(position % 3);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// The activity is null until setImageActivity runs, so selections made before that change
		// no dot.
		if (channelActivity != null) {
			channelActivity.changePointView(position % 3);
		}
	}
}
