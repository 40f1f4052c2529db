/*
 * Turns millisecond timestamps into display strings in three ways: a fixed full date-time pattern,
 * Android's relative span text, and a day-relative form. The day-relative form puts 今天, 昨天 or 前天
 * before the hour and minute. Otherwise it shows month/day and time within the same year as base,
 * or just the date for another year. formatDateTimeCached stores these results in an LRU cache.
 * isCacheValid empties that cache when the time zone changes or the day rolls over. All formatters
 * and the scratch Time and Date objects are static and shared by every call.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Its time zone is never set, so it formats in the zone that was the default when it was
     * created.
     */
    private final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private final static SimpleDateFormat DATE_FORMAT_NEAR = new SimpleDateFormat(" HH:mm");
    private final static SimpleDateFormat DATE_FORMAT_MEDIUM = new SimpleDateFormat("MM/dd HH:mm");
    private final static SimpleDateFormat DATE_FORMAT_FAR = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Keyed by the target time alone: an entry computed against one base is returned for later
     * calls with any other base until the cache is emptied.
     */
    private static LruCache<Long, String> sFormattedTimeCache = new LruCache<Long, String>(500);
    /**
     * Starts at 0 with a null zone, so the first cached call always fails the check, empties the
     * cache and sets the time stamp.
     */
    private static long sLastCacheTime;
    private static TimeZone sCachedTimeZone;

    private static Time sTime = new Time();
    private static Time sTimeBase = new Time();
    private static Date sDate = new Date();

    public static String format(long datetime) {
        return DATE_TIME_FORMAT.format(new Date(datetime));
    }
    
    public static final CharSequence timestampToRelativeSpan(Context context, long timestamp) {
        return DateUtils.getRelativeDateTimeString(context, timestamp, DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
    }

    /**
     * 时区未变时缓存在一分钟内有效；超过一分钟后，仅当时区未变且仍在同一天时有效
     */
    private static boolean isCacheValid(final long now, final TimeZone timeZone) {
        // The stamp is compared with now, not with the entry's time. For example, with a stamp at
        // 23:59:30 and a call at 00:00:10, less than a minute has passed, so the previous day's
        // entries survive until the minute is up.
        if (now - sLastCacheTime < DateUtils.MINUTE_IN_MILLIS && timeZone.equals(sCachedTimeZone)) {
            return true;
        }
        if (!timeZone.equals(sCachedTimeZone)) {
            return false;
        }
        final long time = sLastCacheTime;
        return getDayInterval(now, time, timeZone) > 0 ? false : true;
    }

    public static String formatDateTimeCached(long time, long base, TimeZone timeZone) {
        final long t = System.currentTimeMillis();
        if (!isCacheValid(t, timeZone)) {
            sFormattedTimeCache.evictAll();
            // The stamp moves only when the cache is emptied, so the one-minute window is counted
            // from the last clear.
            sLastCacheTime = t;
            sCachedTimeZone = timeZone;
        }

        String res = sFormattedTimeCache.get(time);
        if (res == null) {
            res = formatDateTime(time, base, timeZone);
            sFormattedTimeCache.put(time, res);
        }
        return res;
    }

    private static int getDayInterval(long time, long base, TimeZone timeZone) {
        // Uses the raw offset, which excludes daylight-saving shifts. The result is the Julian day
        // of time minus that of base, so it is positive when time falls on a later day.
        int gmtoff = timeZone.getRawOffset() / 1000;
        int startDay = Time.getJulianDay(time, gmtoff);
        int endDay = Time.getJulianDay(base, gmtoff);
        return startDay - endDay;
    }

    public static String formatDateTime(long time, long base) {
        return formatDateTime(time, base, null);
    }

    public static String formatDateTime(long time, long base, TimeZone timeZone) {

        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }

        String prefix = "";
        // considering timezone
        int dayInterval = getDayInterval(time, base, timeZone);

        // calc the prefix string.
        switch (dayInterval) {
            case 0:
                prefix = "今天 ";
                break;

            case -1:
                prefix = "昨天 ";
                break;

            case -2:
                prefix = "前天 ";
                break;
        }

        SimpleDateFormat sdf = DATE_FORMAT_NEAR;
        if (TextUtils.isEmpty(prefix)) {
            sTime.set(time);
            sTimeBase.set(base);

            if (sTimeBase.year == sTime.year) {
                sdf = DATE_FORMAT_MEDIUM;
            } else {
                sdf = DATE_FORMAT_FAR;
            }
        }
        // The zone is set on the shared formatter on every call, so the zone asked for wins over
        // the one used by the previous caller.
        sdf.setTimeZone(timeZone);


        sDate.setTime(time);

        return prefix + sdf.format(sDate);
    }
}
