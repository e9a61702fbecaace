package com.zaldetra.funnysdk.widget.pickerview.listener;

import com.zaldetra.funnysdk.widget.pickerview.view.TimePickerView;

import java.util.Date;

/**
 * 时间滚动变化监听
 */
public interface OnTimeSelectChangeListener {

    /**
     * Called after every settled wheel change with the date the wheels now show.
     */
    void onTimeSelectChanged(Date date, TimePickerView tp);
}
