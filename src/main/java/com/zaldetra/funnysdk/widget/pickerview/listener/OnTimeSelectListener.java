package com.zaldetra.funnysdk.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * 时间选择确认监听
 */
public interface OnTimeSelectListener {

    /**
     * Called on confirm with the picked date and the confirm button.
     */
    void onTimeSelect(Date date, View v);
}
