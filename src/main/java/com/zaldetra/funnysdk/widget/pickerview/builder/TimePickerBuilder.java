/*
 * Collects the time picker's options, starting from the defaults in the fields, and hands them all
 * to the TimePickerView constructor in build, which lays out the wheels at once. Settings changed
 * after build therefore do not reach a picker already built, and each build makes a new picker.
 */
package com.zaldetra.funnysdk.widget.pickerview.builder;

import android.content.Context;

import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectListener;
import com.zaldetra.funnysdk.widget.pickerview.view.TimePickerView;

/**
 * 时间选择器构建者
 */
public class TimePickerBuilder {
    private final Context context;
    /**
     * May be null; confirm then only closes the picker.
     */
    private final OnTimeSelectListener timeSelectListener;
    private OnTimeSelectChangeListener timeSelectChangeListener;
    /**
     * 年月日时分秒 的显示与否
     */
    private boolean[] type = new boolean[]{true, true, true, true, true, true};
    /**
     * Off by default, in which case show adds the picker into the activity's content view instead
     * of a dialog.
     */
    private boolean isDialog = false;
    private int itemsVisibleCount = 5;
    private float lineSpacingMultiplier = 1.5f;
    private boolean isAlphaGradient = false;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    /**
     * Flags in the order year, month, day, hour, minute, second; a null or shorter array shows the
     * wheels it does not cover.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        this.itemsVisibleCount = count;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean isAlphaGradient) {
        this.isAlphaGradient = isAlphaGradient;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, timeSelectListener, timeSelectChangeListener, type, isDialog,
                itemsVisibleCount, lineSpacingMultiplier, isAlphaGradient);
    }
}
