// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this app
// with only the members the app calls: a side menu laid over an activity's content, shown and hidden
// by the app's calls or by a sideways swipe.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * attachToActivity moves the activity's content into this view and puts this view in its place.
 * The menu layer lies on top of the content: the menu at the left edge, its shadow beside it, and
 * over the rest of the content a dimmed strip that closes the menu when touched. The layer is gone
 * while the content is shown.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu lies at the left edge. */
	public static final int LEFT = 0;
	/** A swipe anywhere on the screen opens and closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity wraps the activity's content (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	/** How far (dp) a sideways swipe must go to open or close the menu. */
	private static final int SWIPE_DISTANCE_DP = 48;

	private final FrameLayout mContent;
	private final LinearLayout mMenuLayer;
	private final FrameLayout mMenuFrame;
	private final View mShadow;
	private final View mScrim;
	private View mMenu;

	private int mTouchModeAbove;
	private int mBehindOffset;
	private int mBehindWidth = -1;

	private final int mTouchSlop;
	private final float mSwipeDistance;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSwipeDistance = SWIPE_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuLayer = new LinearLayout(context);
		mMenuLayer.setOrientation(LinearLayout.HORIZONTAL);
		mMenuLayer.setVisibility(View.GONE);
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setBackgroundColor(Color.WHITE);
		mMenuFrame.setClickable(true);
		mMenuLayer.addView(mMenuFrame);
		mShadow = new View(context);
		mMenuLayer.addView(mShadow, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		mScrim = new View(context);
		mScrim.setClickable(true);
		mScrim.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContent();
			}
		});
		mMenuLayer.addView(mScrim);
		addView(mMenuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		applyWidths();
	}

	/** Where the menu lies; LEFT is the one place this stand-in has. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mShadow.getLayoutParams();
		lp.width = getResources().getDimensionPixelSize(resId);
		mShadow.setLayoutParams(lp);
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** How much of the content stays in sight beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		applyWidths();
	}

	/** The width of the open menu; the content beside it takes the rest. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		applyWidths();
	}

	/** How much the content beside the open menu is dimmed, 0 (not) to 1 (black). */
	public void setFadeDegree(float degree) {
		mScrim.setBackgroundColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
	}

	private void applyWidths() {
		LinearLayout.LayoutParams menuLp;
		LinearLayout.LayoutParams scrimLp;
		if (mBehindWidth >= 0) {
			menuLp = new LinearLayout.LayoutParams(mBehindWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			scrimLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		} else {
			menuLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			scrimLp = new LinearLayout.LayoutParams(mBehindOffset, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		mMenuFrame.setLayoutParams(menuLp);
		mScrim.setLayoutParams(scrimLp);
	}

	/**
	 * Moves the activity's content (set before this call) into this view and puts this view in its
	 * place. SLIDING_CONTENT is the one style this stand-in has.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			contentParent.removeViewAt(0);
			mContent.addView(child, lp);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, false));
	}

	public void setMenu(View menu) {
		mMenuFrame.removeAllViews();
		mMenu = menu;
		mMenuFrame.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenu;
	}

	public void showMenu() {
		mMenuLayer.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mMenuLayer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Towards the right opens a hidden menu, towards the left closes a shown one.
				boolean opening = mMenuLayer.getVisibility() != View.VISIBLE;
				float along = opening ? dx : -dx;
				mSwiping = along > mTouchSlop && along > Math.abs(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				float dx = ev.getX() - mDownX;
				if (mMenuLayer.getVisibility() != View.VISIBLE && dx >= mSwipeDistance) {
					showMenu();
				} else if (mMenuLayer.getVisibility() == View.VISIBLE && -dx >= mSwipeDistance) {
					showContent();
				}
			}
			// fall through: the swipe ends
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			// the swipe is followed as onInterceptTouchEvent follows it
			onInterceptTouchEvent(ev);
			return true;
		}
		return false;
	}
}
