/*
 * Keeps a date picker from settling on a future time: whenever the wheels change to a moment after
 * now, the picker is reset to the current date and time.
 */
package com.zaldetra.funnysdk.user.people.ui

import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectChangeListener
import com.zaldetra.funnysdk.widget.pickerview.view.TimePickerView
import java.util.Calendar
import java.util.Date

/**
 * @description 日期选择器时间变换回调
 */
object FunnyPeopleDatePickerTimeListener : OnTimeSelectChangeListener {
    //若选中时间晚于当前时间，则显示当前时间
    override fun onTimeSelectChanged(date: Date, tp: TimePickerView) {
        val calendar = Calendar.getInstance()
        // calendar holds the moment of the call, so scrolling to tomorrow snaps back to today.
        if (date.after(calendar.time)) {
            tp.setDate(calendar)
        }
    }
}
