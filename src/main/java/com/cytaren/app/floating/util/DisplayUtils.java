/*
 * Converts dip to pixels by screen density and returns the display metrics.
 */
package com.cytaren.app.floating.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 to round: 15dip at density 1.5 gives 23.
		return (int) (dip * density + 0.5f);
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
