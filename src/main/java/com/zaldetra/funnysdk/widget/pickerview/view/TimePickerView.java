/*
 * Lays out six number wheels for a date and time, starts them on the current moment and keeps the
 * day wheel as long as the chosen month. Every settled wheel change runs updateDays and then gives
 * the change listener the date from getTime, while setDate moves the wheels silently. Confirm
 * passes getTime to the select listener and then dismisses; cancel only dismisses. The picker
 * lives either in a dialog made in the constructor or in the host activity's content view.
 */
package com.zaldetra.funnysdk.widget.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.widget.pickerview.adapter.MonthWheelAdapter;
import com.zaldetra.funnysdk.widget.pickerview.adapter.NumberWheelAdapter;
import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.zaldetra.funnysdk.widget.pickerview.listener.OnTimeSelectListener;
import com.zaldetra.funnysdk.widget.wheelview.listener.OnItemSelectedListener;
import com.zaldetra.funnysdk.widget.wheelview.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器. Wheels: years 1900..this year, months, days of the chosen month, hours, minutes,
 * seconds; a wheel whose type flag is false is hidden and counts as 0 (time wheels).
 */
public class TimePickerView {
    /**
     * Year wheel index 0; an index becomes a year by adding this, so index 124 is 2024.
     */
    private static final int START_YEAR = 1900;

    private final Context context;
    private final OnTimeSelectListener timeSelectListener;
    private final OnTimeSelectChangeListener timeSelectChangeListener;
    private final boolean[] type;
    private final int endYear;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMinutes;
    private final WheelView wvSeconds;
    private Dialog mDialog;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener,
                          OnTimeSelectChangeListener timeSelectChangeListener, boolean[] type, boolean isDialog,
                          int itemsVisibleCount, float lineSpacingMultiplier, boolean isAlphaGradient) {
        this.context = context;
        this.timeSelectListener = timeSelectListener;
        this.timeSelectChangeListener = timeSelectChangeListener;
        this.type = type;
        // The year at construction is the last year on the wheel.
        this.endYear = Calendar.getInstance().get(Calendar.YEAR);

        // Inflated with no parent so show can put it either into the dialog or into the activity
        // content.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.funny_picker_time, null, false);
        contentContainer = rootView.findViewById(R.id.picker_container);
        wvYear = rootView.findViewById(R.id.picker_year);
        wvMonth = rootView.findViewById(R.id.picker_month);
        wvDay = rootView.findViewById(R.id.picker_day);
        wvHours = rootView.findViewById(R.id.picker_hour);
        wvMinutes = rootView.findViewById(R.id.picker_minute);
        wvSeconds = rootView.findViewById(R.id.picker_second);

        wvYear.setAdapter(new NumberWheelAdapter(START_YEAR, endYear));
        // The wheel index is used directly as the 0-based Calendar.MONTH in setDate, updateDays
        // and getTime.
        wvMonth.setAdapter(new MonthWheelAdapter(1, 12));
        // Starts at 31 days; the updateDays call inside setDate trims it to the current month.
        wvDay.setAdapter(new NumberWheelAdapter(1, 31));
        wvHours.setAdapter(new NumberWheelAdapter(0, 23));
        wvMinutes.setAdapter(new NumberWheelAdapter(0, 59));
        wvSeconds.setAdapter(new NumberWheelAdapter(0, 59));

        // One listener serves all six wheels, so any settle rechecks the day count before
        // reporting.
        OnItemSelectedListener wheelListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
                if (TimePickerView.this.timeSelectChangeListener != null) {
                    TimePickerView.this.timeSelectChangeListener.onTimeSelectChanged(getTime(), TimePickerView.this);
                }
            }
        };
        WheelView[] wheels = {wvYear, wvMonth, wvDay, wvHours, wvMinutes, wvSeconds};
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = wheels[i];
            // Hidden wheels are GONE and take no space; getTime reads them as 0 only for hours,
            // minutes and seconds, while hidden date wheels still supply their values.
            wheel.setVisibility(isShown(i) ? View.VISIBLE : View.GONE);
            wheel.setItemsVisibleCount(itemsVisibleCount);
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
            wheel.setAlphaGradient(isAlphaGradient);
            wheel.setOnItemSelectedListener(wheelListener);
        }

        rootView.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.picker_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.timeSelectListener != null) {
                    TimePickerView.this.timeSelectListener.onTimeSelect(getTime(), v);
                }
                dismiss();
            }
        });

        // Runs before the dialog exists so the wheels open on now; setCurrentItem does not fire
        // the item listener, so no change is reported here.
        setDate(Calendar.getInstance());

        if (isDialog) {
            mDialog = new Dialog(context, R.style.FunnyPickerDialog);
            mDialog.setContentView(rootView);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            mDialog.setCanceledOnTouchOutside(true);
        }
    }

    private boolean isShown(int wheel) {
        // A null type, or an index past the array's end, counts as shown.
        return type == null || wheel >= type.length || type[wheel];
    }

    /**
     * The dialog in dialog mode (made in the constructor), else null.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    /**
     * Moves the wheels to the date (year kept within the wheel's years) without telling the change
     * listener.
     */
    public void setDate(Calendar date) {
        // Clamped to 1900..endYear, so a date in 1850 puts the year wheel on 1900.
        int year = Math.max(START_YEAR, Math.min(endYear, date.get(Calendar.YEAR)));
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(date.get(Calendar.MONTH));
        // Must come after the year and month so the day wheel has the month's length before the
        // day is clamped: 29 February 1896 moves to 1900, whose February has 28 days, so min(29,
        // 28) - 1 gives index 27, the 28th.
        updateDays();
        wvDay.setCurrentItem(Math.min(date.get(Calendar.DAY_OF_MONTH), wvDay.getItemsCount()) - 1);
        wvHours.setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        wvMinutes.setCurrentItem(date.get(Calendar.MINUTE));
        wvSeconds.setCurrentItem(date.get(Calendar.SECOND));
    }

    /**
     * Gives the day wheel the length of the chosen month, keeping the day within it.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields and day 1 is always valid, so getActualMaximum
        // measures only the chosen year and month: indexes 124 and 1 (February 2024) give 29.
        calendar.clear();
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = wvDay.getCurrentItem();
        // The adapter is swapped only when the length changes; setAdapter keeps the wheel's
        // position, so the index read above is still the one shown.
        if (wvDay.getItemsCount() != days) {
            wvDay.setAdapter(new NumberWheelAdapter(1, days));
        }
        // Day index 30 (the 31st) in a 30-day month moves to index 29.
        if (day > days - 1) {
            wvDay.setCurrentItem(days - 1);
        }
    }

    /**
     * The wheels' local date; hidden time wheels count as 0, millis are 0.
     */
    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The day index is 0-based, hence the +1; clear() leaves milliseconds at 0.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                isShown(3) ? wvHours.getCurrentItem() : 0,
                isShown(4) ? wvMinutes.getCurrentItem() : 0,
                isShown(5) ? wvSeconds.getCurrentItem() : 0);
        return calendar.getTime();
    }

    /**
     * Shows the dialog, or without dialog mode adds the picker to the content of the activity
     * the context is or wraps.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
            return;
        }
        Activity activity = findActivity(context);
        // The parent check stops a second show from adding the view twice; when no activity is
        // found nothing is shown.
        if (activity != null && rootView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(rootView);
        }
    }

    private void dismiss() {
        // Mirrors show: closes the dialog, or takes the view back out of whatever parent show put
        // it in.
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers until an Activity appears; a chain ending in a base that
        // is not a wrapper, as with the application context, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
