/*
 * Pins a group title over the top rows of a list. Callers set the title text with updateTitle and
 * push it up with moveTitle as the next group arrives. The title TextView is never added as a
 * child, so this class measures, lays out and draws it itself, with dispatchDraw painting it over
 * the rows shifted up by mTitleOffset.
 */
package org.zaltelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带置顶标题的ListView:列表顶部一直显示第一条可见行所属分组的标题（日期）。
 * 滚动时由适配器调用updateTitle换标题;下一组的第一行到达顶部时调用moveTitle,标题被它往上推走。
 */
public class TitledListView extends ListView {

	private TextView mTitle;
	/** 标题向上推的距离（≤0） */
	private int mTitleOffset = 0;

	public TitledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 5 dp padding is converted to pixels; at density 2 that is 10 px top and bottom and
		// 20 px left and right.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		mTitle = new TextView(context);
		mTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mTitle.setBackgroundColor(0xFFE5E5E5);
		mTitle.setTextColor(0xFF333333);
		mTitle.setTextSize(14);
		mTitle.setPadding(2 * padding, padding, 2 * padding, padding);
	}

	/** 置顶标题改为title,并回到原位 */
	public void updateTitle(String title) {
		mTitle.setText(title);
		// A new title belongs to the row now at the top, so any earlier push-up is dropped.
		mTitleOffset = 0;
		// Measured again because the new text can change the title's height.
		layoutTitle();
		invalidate();
	}

	/** 第二条可见行是新一组的开始:标题的底边跟着这一行的顶边往上移 */
	public void moveTitle() {
		View next = getChildAt(1);
		if (next != null) {
			// The bottom edge follows the next row's top. With a 40 px title and the row's top at
			// 25, the offset is -15. With the top at 60 the offset is clamped to 0.
			mTitleOffset = Math.min(0, next.getTop() - mTitle.getMeasuredHeight());
		}
		invalidate();
	}

	private void layoutTitle() {
		int width = getWidth();
		// The width is fixed to the list's width and the height is left unspecified, so the text
		// decides it.
		mTitle.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mTitle.layout(0, 0, width, mTitle.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			layoutTitle();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first so the title covers them.
		super.dispatchDraw(canvas);
		// 列表为空或还没有标题时不画
		if (getChildCount() > 0 && mTitle.getText().length() > 0) {
			// save/restore keeps the translation from reaching anything drawn later.
			canvas.save();
			canvas.translate(0, mTitleOffset);
			mTitle.draw(canvas);
			canvas.restore();
		}
	}
}
