package com.zaldetra.funnysdk.unitywrapper.util;

import com.zaldetra.funnysdk.BuildConfig;

public final class FunnyLogKt {
    // Prefixes the message with file, method and line of the logging call site
    private static final String stackTrace(String message) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // Index 2 skips this method and the logX wrapper to reach the real caller. Calling
        // stackTrace from any other depth reports the wrong call site.
        return new StringBuilder().append('(').append(stackTraceElements[2].getFileName()).append(':').append(stackTraceElements[2].getMethodName()).append(':').append(stackTraceElements[2].getLineNumber()).append("):").append(message).toString();
    }

    /**
     * Every level is a no-op unless com.zaldetra.funnysdk's BuildConfig.DEBUG is true, which is a
     * different BuildConfig from the one Log reads.
     */
    public static final void logVerbose(String message) {
        if (BuildConfig.DEBUG) android.util.Log.v(TAG, stackTrace(message));
    }

    public static final void logDebug(String message) {
        if (BuildConfig.DEBUG) android.util.Log.d(TAG, stackTrace(message));
    }

    public static final void logInfo(String message) {
        if (BuildConfig.DEBUG) android.util.Log.i(TAG, stackTrace(message));
    }

    public static final void logWarn(String message) {
        if (BuildConfig.DEBUG) android.util.Log.w(TAG, stackTrace(message));
    }

    public static final void logError(String message) {
        if (BuildConfig.DEBUG) android.util.Log.e(TAG, stackTrace(message));
    }

    private static final String TAG = "FunnySdkLog";
}
