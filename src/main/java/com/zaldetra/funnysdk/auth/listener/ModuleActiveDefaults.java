package com.zaldetra.funnysdk.auth.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * 此类封装了模块初始化 active方法，所有方法都为静态方法
 */
public final class ModuleActiveDefaults
{
    /**
     * 此方法为初始化方法
     * @param module 模块接口
     * @param context 上下文
     * @return 初始化状态
     */
    public static boolean active(IModuleActiveInterface module, Context context) {
        HashMap hashMap = new HashMap();
        // The context is passed to the module under the "context" key of the call map.
        hashMap.put("context", context);
        Boolean active = module.call(Boolean.class, "active", hashMap);
        // A module that returns null from call counts as inactive. setContext always learns the
        // outcome before it is returned.
        if (active == null) {
            active = Boolean.FALSE;
        }
        module.setContext(active);
        return active;
    }
}
