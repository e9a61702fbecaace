/*
 * Maps wheel indexes to consecutive integers starting at minValue, with indexOf as the inverse of
 * getItem; neither method checks that the index or number lies in range.
 */
package com.zaldetra.funnysdk.widget.pickerview.adapter;

import com.zaldetra.funnysdk.widget.wheelview.adapter.WheelAdapter;

/**
 * Numbers minValue..maxValue inclusive; e.g. 1..31 gives 31 items, index 0 being 1.
 */
public class NumberWheelAdapter implements WheelAdapter<Integer> {
    /**
     * 最小值
     */
    private final int minValue;
    /**
     * 最大值
     */
    private final int maxValue;

    public NumberWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both bounds are inclusive, hence the +1: 0..59 gives 60 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public int indexOf(Integer item) {
        return item - minValue;
    }
}
