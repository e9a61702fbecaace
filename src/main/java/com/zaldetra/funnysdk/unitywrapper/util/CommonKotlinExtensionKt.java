/*
 * Runs the given action only when the unitywrapper module's BuildConfig.DEBUG is true; otherwise
 * it is never invoked.
 */
package com.zaldetra.funnysdk.unitywrapper.util;

import com.zaldetra.funnysdk.unitywrapper.BuildConfig;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class CommonKotlinExtensionKt {
    public static final void runIfDebugBuild(Function0<Unit> action) {
        if (BuildConfig.DEBUG) action.invoke();
    }
}
