/*
 * Both fields are static and shared by every screen, so a second set before the pending pair is
 * used replaces the first.
 */
package org.zaltelio.login;

/**
 * 下一次切换界面要用的进入/退出动画。set记下动画,TabHostActivity在onPause中使用后clear。
 * 0表示没有动画。
 */
public class AnimCommon {

	public static int in = 0;
	public static int out = 0;

	public static void set(int inAnim, int outAnim) {
		in = inAnim;
		out = outAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
