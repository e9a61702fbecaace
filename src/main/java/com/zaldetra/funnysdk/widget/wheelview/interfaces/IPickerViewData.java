package com.zaldetra.funnysdk.widget.wheelview.interfaces;

/**
 * 自定义滚轮选择器的数据接口
 */
public interface IPickerViewData {

    /**
     * 显示数据
     */
    String getPickerViewText();
}
