/*
 * Static logging entry points for five levels. As shown, each one only runs Kotlin's parameter
 * check, which throws when the message is null, and writes nothing.
 */
package com.zaldetra.funnysdk.utils;

import kotlin.jvm.internal.Intrinsics;

public final class FunnyLogKt {
    private final static String TAG = "FunnySdkLog";

    private static String getStackTrace(String log) {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        String fileName = stackTraceElements[2].getFileName();
        String methodName = stackTraceElements[2].getMethodName();
        int lineNumber = stackTraceElements[2].getLineNumber();
        return "(" + fileName + ":" + methodName + ":" + lineNumber + "):" + log;
    }

    public static void logVerbose(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public static void logDebug(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public static void logInfo(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public static void logWarn(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    /**
     * Callers such as DeviceID.getGAID pass exception text here, which is never null.
     */
    public static void logError(String message) {
        Intrinsics.checkNotNullParameter(message, "message");

    }

}
