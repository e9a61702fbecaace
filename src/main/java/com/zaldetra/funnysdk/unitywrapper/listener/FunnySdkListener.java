package com.zaldetra.funnysdk.unitywrapper.listener;

/**
 * Only the int overload has a default, so implementers must handle both string forms.
 */
public interface FunnySdkListener {
    /**
     * 发表数字回调
     * @param data      整型数
     */
    default void Post(int data) {}

    /**
     * 发表字符串
     * @param data      字符串
     */
    void Post(String data);

    /**
     * 发表回调方法
     * @param f         回调方法
     * @param p         数据
     */
    void Post(String f, String p);
}
