/*
 * Debug-only wrapper over android.util.Log, reached through INSTANCE because the constructor is
 * private. Every level, with or without a Throwable, forwards tag, message and throwable unchanged
 * when the unitywrapper module's BuildConfig.DEBUG is true, and does nothing otherwise.
 */
package com.zaldetra.funnysdk.unitywrapper.util;

import com.zaldetra.funnysdk.unitywrapper.BuildConfig;

public final class Log {
    public final void v(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.v(tag, msg);
    }

    /**
     * The throwable variants pass t on, so its stack trace is logged as well.
     */
    public final void v(String tag, String msg, Throwable t) {
        if (BuildConfig.DEBUG) android.util.Log.v(tag, msg, t);
    }

    public final void d(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
    }

    public final void d(String tag, String msg, Throwable t) {
        if (BuildConfig.DEBUG) android.util.Log.d(tag, msg, t);
    }

    public final void i(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, msg);
    }

    public final void i(String tag, String msg, Throwable t) {
        if (BuildConfig.DEBUG) android.util.Log.i(tag, msg, t);
    }

    public final void w(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.w(tag, msg);
    }

    public final void w(String tag, String msg, Throwable t) {
        if (BuildConfig.DEBUG) android.util.Log.w(tag, msg, t);
    }

    public final void e(String tag, String msg) {
        if (BuildConfig.DEBUG) android.util.Log.e(tag, msg);
    }

    public final void e(String tag, String msg, Throwable t) {
        if (BuildConfig.DEBUG) android.util.Log.e(tag, msg, t);
    }

    private Log() {
    }

    /**
     * The only instance; the class keeps no state of its own.
     */
    public static final Log INSTANCE = new Log();
}
