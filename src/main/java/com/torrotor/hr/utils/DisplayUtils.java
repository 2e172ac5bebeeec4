/*
 * Converts density-independent pixels to physical pixels with the screen density.
 */
package com.torrotor.hr.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

	/** dp 转为 px */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}
}
