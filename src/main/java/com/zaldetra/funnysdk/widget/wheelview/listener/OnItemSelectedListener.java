package com.zaldetra.funnysdk.widget.wheelview.listener;

/**
 * 滚轮选中监听器
 */
public interface OnItemSelectedListener {

    /**
     * 选中回调
     */
    void onItemSelected(int index);
}
