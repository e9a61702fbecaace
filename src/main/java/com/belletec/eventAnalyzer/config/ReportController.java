/*
 * Holds the reporting switches and batch settings as static volatile fields, so every thread sees
 * one process-wide copy. Sending and flushing need status 1; caching also works at status 2.
 */
package com.belletec.eventAnalyzer.config;

/**
 * Process-wide reporting settings. Status 1 sends, 2 pauses sending but keeps caching, 3 stops.
 */
public class ReportController {
    private static volatile int status = 1;
    /** Seconds between batch rounds, counted by ReportSender in 1-second ticks. */
    private static volatile int flushInterval = 10;
    private static volatile int batchLimit = 20;

    /**
     * Puts all three values back to their defaults, the same values the fields start with.
     */
    public static void init() {
        status = 1;
        flushInterval = 10;
        batchLimit = 20;
    }

    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public static boolean isReportEnabled() {
        return status == 1;
    }

    public static boolean isCacheEnabled() {
        return status == 1 || status == 2;
    }

    public static boolean isFlushEnabled() {
        return status == 1;
    }

    public static void setReportInterval(int ms) {
        // Integer division drops the remainder, so 2500 ms gives 2 seconds and 999 ms gives 0.
        flushInterval = ms / 1000;
    }

    public static int getFlushInterval() {
        return flushInterval;
    }

    public static void setReportLimit(int limit) {
        batchLimit = limit;
    }

    public static int getBatchLimit() {
        return batchLimit;
    }
}
