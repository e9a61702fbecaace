/*
 * Static wrapper over android.util.Log that uses one tag and skips null messages.
 */
package com.belletec.eventAnalyzer.f;

import android.util.Log;

public final class Logger {
    /**
     * Set to 1 by default. Only level 2 turns on the extra output guarded by isDebugEnabled, while
     * error, info, debug and warn log at any level.
     */
    private static int    level;

    private static String tag;
    static {
        level = 1;
        tag   = "FunnyDBLog";
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void error(String string) {
        if (string == null) {
            return;
        }

        Log.e(tag, string);
    }

    public static boolean isDebugEnabled() {
        return (level == 2);
    }

    public static void info(String string) {
        if (string == null) {
            return;
        }

        Log.i(tag, string);
    }

    public static void debug(String string) {
        if (string == null) {
            return;
        }

        Log.d(tag, string);
    }

    public static void warn(String string) {
        if (string == null) {
            return;
        }

        Log.w(tag, string);
    }
}
