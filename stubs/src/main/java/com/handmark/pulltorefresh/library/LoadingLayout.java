// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), written for this app:
// the indicator shown above (pull from start) or below (pull from end) the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A label telling what the pull does, and a smaller one with the last update time. Hidden while idle. */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final boolean mFromStart;
	private final TextView mLabel;
	private final TextView mSubLabel;

	LoadingLayout(Context context, boolean fromStart) {
		super(context);
		mFromStart = fromStart;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.DKGRAY);
		mLabel.setGravity(Gravity.CENTER);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setTextSize(12);
		mSubLabel.setGravity(Gravity.CENTER);
		mSubLabel.setVisibility(View.GONE);
		addView(mSubLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	/** Shown while being pulled: whether letting go now would refresh. */
	void showPulling(boolean releaseToRefresh) {
		if (releaseToRefresh) {
			mLabel.setText(mFromStart ? "松开刷新" : "松开加载");
		} else {
			mLabel.setText(mFromStart ? "下拉刷新" : "上拉加载更多");
		}
		setVisibility(View.VISIBLE);
	}

	void showRefreshing() {
		mLabel.setText(mFromStart ? "正在刷新..." : "正在加载...");
		setVisibility(View.VISIBLE);
	}

	void hide() {
		setVisibility(View.GONE);
	}
}
