package com.zaldetra.funnysdk.widget.wheelview.adapter;

/**
 * 自定义滚轮数据接口
 */
public interface WheelAdapter<T> {

    /**
     * 滚轮数据个数
     * @return int
     */
    int getItemsCount();

    /**
     * 根据下标获取数据
     * @param index 下标
     * @return T
     */
    T getItem(int index);

    /**
     * 根据数据获取item下标
     * @param mItem 数据
     * @return int
     */
    int indexOf(T mItem);
}
