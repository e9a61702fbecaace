/*
 * Styles the floating toolbar's handle: a rounded button with a bold white QUICK label, partly
 * transparent normal and pressed colors, and 40 by 40 layout params from LayoutHelper.
 */
package com.quicksdk.apiadapter.undefined.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public final class FloatButton extends StyledButton {
	private LayoutHelper layoutHelper;

	public FloatButton(Context context) {
		super(context, '\0');
		layoutHelper = new LayoutHelper(context);
		setLabelColor(Color.WHITE);
		setTextSize(12);
		setLabelStyle(Typeface.BOLD);
		setRounded(true);
		setNormalColor(Color.parseColor("#d000C2EB"));
		setPressedColor(Color.parseColor("#d000677D"));
		setText("QUICK");
		setLayoutParams(layoutHelper.createLayoutParams(40, 40));
		getPaint().setFakeBoldText(true);
	}
}
