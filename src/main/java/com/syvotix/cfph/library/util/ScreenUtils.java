/*
 * Screen helpers that read the application context's display metrics.
 */
package com.syvotix.cfph.library.util;

public class ScreenUtils {

	/** Screen width in pixels. */
	public static int getScreenWidth() {
		return AppUtil.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(float dpValue) {
		float scale = AppUtil.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
