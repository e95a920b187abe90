package org.zaltelio.sns;

import android.content.Context;

/**
 * Stand-in for the Sina Weibo sign-in: the real Sina OAuth service is not available here,
 * so this plain stand-in always refuses the sign-in.
 */
public class Sina implements OAuthInter {

	@Override
	public boolean authorize(Context context) {
		return false;
	}
}
