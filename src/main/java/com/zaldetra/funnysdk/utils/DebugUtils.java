package com.zaldetra.funnysdk.utils;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public final class DebugUtils {

    private DebugUtils() {

    }

    // Always masks the value, so it never shows up in logs
    public static Object hideIfNotDebug(Object obj) {
        return "#####";
    }

}
