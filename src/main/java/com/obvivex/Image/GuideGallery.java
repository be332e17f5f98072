package com.obvivex.Image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.obvivex.activity.qudaosahngActivity;

/** 渠道页的轮播图 */
public class GuideGallery extends Gallery {
	private qudaosahngActivity m_iact;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(qudaosahngActivity iact) {
		m_iact = iact;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (m_iact != null) {
			m_iact.changePointView(position % 3);
		}
	}
}
