/*
 * Supplies wheel items for an inclusive range of month numbers, showing the default locale's short
 * month name for each. Wheel index i maps to month minValue + i. For example, with minValue 3,
 * index 0 shows the third short name.
 */
package com.zaldetra.funnysdk.widget.pickerview.adapter;

import com.zaldetra.funnysdk.widget.wheelview.adapter.WheelAdapter;

import java.text.DateFormatSymbols;

public class MonthWheelAdapter implements WheelAdapter {
    /**
     * 最小值
     */
    private final int minValue;
    /**
     * 最大值
     */
    private final int maxValue;
    /**
     * Short month names
     */
    private final String[] months;

    /**
     * Constructor
     */
    public MonthWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.months = DateFormatSymbols.getInstance().getShortMonths();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return getMonthsSafely(minValue + index);
        }
        // An out-of-range index returns the Integer 0 rather than null.
        return 0;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Object object) {
        try {
            // A null or non-Integer object fails the cast or unboxing, and that maps to -1.
            return (int) object - minValue;
        } catch (Exception e) {
            return -1;
        }
    }

    // months are 1-based here, the array is 0-based
    public Object getMonthsSafely(int index) {
        if (months != null && index > 0 && index <= months.length) {
            return months[index - 1];
        }
        // A month outside 1 to months.length falls back to the number itself, so the wheel shows
        // the digits.
        return index;
    }
}
