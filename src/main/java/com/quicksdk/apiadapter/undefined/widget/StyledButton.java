/*
 * A Button with its padding and minimum sizes cleared. Its background is a StateListDrawable
 * rebuilt from the stored colours and corner flag each time one of them changes. Both colours
 * start at 0 and stay transparent until set.
 */
package com.quicksdk.apiadapter.undefined.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.Button;

/**
 * Button with a label colour and style and a two-state (normal, pressed) background, optionally rounded.
 */
public class StyledButton extends Button {
	private boolean rounded;
	private int normalColor;
	private int pressedColor;

	/**
	 * The char parameter is never read; it only tells this constructor apart from others.
	 */
	public StyledButton(Context context, char unused) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
		// TextView's min size and View's minimum size are separate settings, so both pairs are
		// zeroed to let layout params alone set the size.
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
	}

	public void setLabelColor(int color) {
		setTextColor(color);
	}

	public void setLabelStyle(int style) {
		setTypeface(getTypeface(), style);
	}

	public void setRounded(boolean rounded) {
		this.rounded = rounded;
		updateBackground();
	}

	public void setNormalColor(int color) {
		this.normalColor = color;
		updateBackground();
	}

	public void setPressedColor(int color) {
		this.pressedColor = color;
		updateBackground();
	}

	/**
	 * Each setter builds a fresh drawable, so settings can be made in any order. The pressed state
	 * is added first because StateListDrawable uses the first state that matches. The empty state
	 * matches every state.
	 */
	private void updateBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, shape(pressedColor));
		background.addState(new int[0], shape(normalColor));
		setBackground(background);
	}

	private GradientDrawable shape(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// 20 dp makes a circle of the 40 by 40 dp button.
		drawable.setCornerRadius(rounded ? 20 * getResources().getDisplayMetrics().density : 0);
		return drawable;
	}
}
