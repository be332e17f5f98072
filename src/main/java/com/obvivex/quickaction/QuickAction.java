/*
 * Popup menu built from ActionItems. Each addActionItem appends a padded TextView to a vertical
 * LinearLayout and captures that row's index and action id. A click on a row forwards both to the
 * listener, then dismisses the popup. show drops the popup below the given anchor.
 */
package com.obvivex.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;


/** 弹出的操作菜单：竖排的一列文字，点一项回调后关闭 */
public class QuickAction extends PopupWindow {
	private Context context;
	private LinearLayout track;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		super(context);
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		setContentView(track);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// On older platform versions a PopupWindow closes on an outside touch or back only when it
		// has a background, so a transparent one is set.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// The index is the child count before adding, so rows are numbered 0, 1, 2 in the order
		// added; rows are never removed here.
		final int pos = track.getChildCount();
		final int actionId = action.getActionId();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setTextSize(16);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, so the rows look larger or smaller depending on screen
		// density.
		item.setPadding(30, 20, 30, 20);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so one set after the rows were added still
				// fires; with none, a click only dismisses.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				dismiss();
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
