/*
 * Static wrappers that write info, error and debug lines to Android's Log under one shared tag, so
 * all SDK output can be filtered together.
 */
package fanta;

import android.util.Log;

/**
 * The SDK's log, tag "FbSdk".
 */
public final class SdkLog {
    private static final String TAG = "FbSdk";

    private SdkLog() {}

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
