package com.zaldetra.funnysdk.auth.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * Contract for optional modules that are driven by method name through call.
 */
public interface IModuleActiveInterface
{
    /**
     * ModuleActiveDefaults.active passes the outcome of the "active" call here.
     */
    void setContext(boolean status);

    boolean active(Context context);

    <T> T call(Class<T> type, String method, HashMap mapValue);
}
