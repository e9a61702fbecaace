package com.zaldetra.funnysdk.unitywrapper.util;

import com.zaldetra.funnysdk.BuildConfig;

public final class FunnyLogKt {
    // Prefixes the message with file, method and line of the logging call site
    private static final String stackTrace(String str) {
        StackTraceElement[] stackTraceElementArr = new Throwable().getStackTrace();
        // Index 2 skips this method and the logX wrapper to reach the real caller. Calling
        // stackTrace from any other depth reports the wrong call site.
        return new StringBuilder().append('(').append(stackTraceElementArr[2].getFileName()).append(':').append(stackTraceElementArr[2].getMethodName()).append(':').append(stackTraceElementArr[2].getLineNumber()).append("):").append(str).toString();
    }

    /**
     * Every level is a no-op unless com.zaldetra.funnysdk's BuildConfig.DEBUG is true, which is a
     * different BuildConfig from the one Log reads.
     */
    public static final void logVerbose(String str) {
        if (BuildConfig.DEBUG) android.util.Log.v(TAG, stackTrace(str));
    }

    public static final void logDebug(String str) {
        if (BuildConfig.DEBUG) android.util.Log.d(TAG, stackTrace(str));
    }

    public static final void logInfo(String str) {
        if (BuildConfig.DEBUG) android.util.Log.i(TAG, stackTrace(str));
    }

    public static final void logWarn(String str) {
        if (BuildConfig.DEBUG) android.util.Log.w(TAG, stackTrace(str));
    }

    public static final void logError(String str) {
        if (BuildConfig.DEBUG) android.util.Log.e(TAG, stackTrace(str));
    }

    private static final String TAG = "FunnySdkLog";
}
