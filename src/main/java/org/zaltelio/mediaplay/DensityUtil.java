/*
 * Converts dp to pixels using the screen's density factor.
 */
package org.zaltelio.mediaplay;

import android.content.Context;

/**
 * dp与px的换算。
 */
public class DensityUtil {

	/** 把dp值换算成当前屏幕的px值（四舍五入） */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 11 dp at density 1.5 is 16.5 px; adding 0.5 gives 17.0, which the cast keeps as 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
