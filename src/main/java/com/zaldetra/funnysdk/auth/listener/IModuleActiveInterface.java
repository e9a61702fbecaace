package com.zaldetra.funnysdk.auth.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * Contract for optional modules that are driven by method name through call.
 */
public interface IModuleActiveInterface
{
    /**
     * active passes the outcome of the "active" call here.
     */
    void setContext(boolean status);

    /**
     * 此方法为初始化方法
     * @param context 上下文
     * @return 初始化状态
     */
    default boolean active(Context context) {
        HashMap hashMap = new HashMap();
        // The context is passed to the module under the "context" key of the call map.
        hashMap.put("context", context);
        Boolean active = call(Boolean.class, "active", hashMap);
        // A module that returns null from call counts as inactive. setContext always learns the
        // outcome before it is returned.
        if (active == null) {
            active = Boolean.FALSE;
        }
        setContext(active);
        return active;
    }

    <T> T call(Class<T> type, String method, HashMap mapValue);
}
