// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), written for this app
// with only the members the app calls: a container around a scrollable view that refreshes when the
// view is dragged down at its top (or up at its bottom, in Mode.BOTH) past a set distance.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which way the view may be pulled to refresh. */
	public enum Mode {
		/** Only down, at the top. */
		PULL_FROM_START,
		/** Down at the top and up at the bottom. */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (dp) the view must be pulled before letting go refreshes. */
	private static final int REFRESH_DISTANCE_DP = 64;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final float mRefreshDistance;
	private boolean mAddingInternal;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private float mDownY;
	private boolean mBeingDragged;
	private boolean mPullFromStart;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context);
		mAddingInternal = true;
		addLoadingLayouts(mHeaderLayout, mRefreshableView, mFooterLayout);
		mAddingInternal = false;
	}

	/** Makes the view that scrolls and is refreshed. */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its very top, so a drag down starts a pull. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end, so a drag up starts a pull. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the indicators and the refreshable view: by default indicator, view, indicator, top to bottom. */
	protected void addLoadingLayouts(View header, T refreshableView, View footer) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Called when the indicator at the end is shown, so that it can be brought into sight. */
	protected void onFooterShown() {
	}

	/**
	 * Children declared inside this view in a layout are the content of the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mAddingInternal) {
			super.addView(child, index, params);
		} else if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("The refreshable view can not hold children");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	/** Ends the refresh the listener was told of: the indicator goes away and the view can be pulled again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return isReadyForPullStart() || (mMode == Mode.BOTH && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			onInterceptTouchEvent(ev);
			if (mBeingDragged) {
				indicator().showPulling(pulledFarEnough(ev.getY()));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (pulledFarEnough(ev.getY())) {
					startRefreshing();
				} else {
					indicator().hide();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				indicator().hide();
			}
			return false;
		}
		return false;
	}

	private void startDragIfPulled(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPullFromStart = true;
			mBeingDragged = true;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mPullFromStart = false;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			indicator().showPulling(false);
			if (!mPullFromStart) {
				onFooterShown();
			}
		}
	}

	private boolean pulledFarEnough(float y) {
		float dy = y - mDownY;
		return mPullFromStart ? dy >= mRefreshDistance : -dy >= mRefreshDistance;
	}

	private LoadingLayout indicator() {
		return mPullFromStart ? mHeaderLayout : mFooterLayout;
	}

	private void startRefreshing() {
		mRefreshing = true;
		indicator().showRefreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
		if (mOnRefreshListener2 != null) {
			if (mPullFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
