/*
 * Receives a module's return values as a map of keys to values.
 */
package com.zaldetra.funnysdk.auth.listener;

import java.util.HashMap;

public interface OnModuleCallbackListener {
    void onCallback(HashMap returnValue);
}
