/*
 * Returns the default time zone's current offset from UTC in whole hours, with daylight saving
 * included.
 */
package com.belletec.eventAnalyzer.f;

import java.util.Calendar;
import java.util.Locale;

public class TimeZoneUtils {

    /**
     * 获取本地时区
     *
     * @return 相对 UTC 的小时偏移（含夏令时）
     */
    public static int getTimeZoneOffset() {
        Calendar cal      = Calendar.getInstance(Locale.getDefault());
        int zoneOffsetMs  = cal.get(Calendar.ZONE_OFFSET);
        int dstOffsetMs   = cal.get(Calendar.DST_OFFSET);
        // Integer division drops the fraction toward zero, so +5:30 (19800000 ms) gives 5 and
        // −3:30 gives −3.
        return (zoneOffsetMs + dstOffsetMs) / (1000 * 60 * 60);
    }
}
