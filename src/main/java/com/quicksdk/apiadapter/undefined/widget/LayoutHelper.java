package com.quicksdk.apiadapter.undefined.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Makes LinearLayout params from sizes in dp.
 */
public class LayoutHelper {
	private final float density;

	public LayoutHelper(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public ViewGroup.LayoutParams createLayoutParams(int widthDp, int heightDp) {
		return new LinearLayout.LayoutParams(toPx(widthDp), toPx(heightDp));
	}

	private int toPx(int dp) {
		// MATCH_PARENT and WRAP_CONTENT are negative and pass through unchanged.
		return dp < 0 ? dp : Math.round(dp * density);
	}
}
