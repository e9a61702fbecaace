package com.belletec.eventAnalyzer.core;

import java.util.Date;

/**
 * Turns an instant given as SystemClock.elapsedRealtime() into a wall-clock date.
 */
public abstract class TimeCalibrator {

    public abstract Date calibrate(long elapsedRealtimeMs);

    public final Date getCalibratedDate(long elapsedRealtimeMs) {
        return calibrate(elapsedRealtimeMs);
    }
}
