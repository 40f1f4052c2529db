/*
 * Pins formatDateTime's output against a fixed base instant, building every time in an explicit
 * zone so that day boundaries don't depend on the host. On the base day and the two days before
 * it, a day word comes before the clock time. Other days in the base's year, including a later
 * day, show month/day and the time, and a time in an earlier year shows the full date alone. The
 * cached variant must match the plain one, and the overloads without a zone fall back to the
 * default zone.
 */
package com.zaldetor.torlenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The day words and formats that the party lists and the home screen show for a time. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {
    /**
     * Shanghai is UTC+8 with no daylight saving, so one hour after midnight there falls on the
     * previous UTC day.
     */
    private static final TimeZone SHANGHAI = TimeZone.getTimeZone("Asia/Shanghai");

    /**
     * clear() zeroes seconds and milliseconds, so equal arguments always give the same instant;
     * month is one-based here and shifted to Calendar's zero-based month.
     */
    private static long at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(zone);
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Checks only the prefix and the suffix, leaving free whatever separates the day word from the
     * time; the shown text doubles as the failure message.
     */
    private static void assertShown(String word, String time, String shown) {
        assertTrue(shown, shown.startsWith(word) && shown.endsWith(time));
    }

    @Test
    public void formatsByDayInTheGivenZone() {
        // 01:00 on 15 June in Shanghai is still 14 June in UTC: the days count in the given zone.
        long base = at(SHANGHAI, 2026, 6, 15, 1, 0);
        assertShown("今天", " 00:10", DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 15, 0, 10), base, SHANGHAI));
        assertShown("昨天", " 23:30", DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 14, 23, 30), base, SHANGHAI));
        assertShown("前天", " 21:05", DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 13, 21, 5), base, SHANGHAI));
        // Three days back gets no day word and falls to month/day with the time.
        assertEquals("06/12 21:05", DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 12, 21, 5), base, SHANGHAI));
        // A day after the base gets no day word either.
        assertEquals("06/16 20:00", DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 16, 20, 0), base, SHANGHAI));
        assertEquals("2025/03/09", DateTimeUtils.formatDateTime(at(SHANGHAI, 2025, 3, 9, 20, 0), base, SHANGHAI));
        assertEquals(DateTimeUtils.formatDateTime(at(SHANGHAI, 2026, 6, 12, 21, 5), base, SHANGHAI),
                DateTimeUtils.formatDateTimeCached(at(SHANGHAI, 2026, 6, 12, 21, 5), base, SHANGHAI));
    }

    @Test
    public void defaultZoneWhenNoneGiven() {
        // The default zone is used both to build the times and to format them, so the test holds
        // whatever zone the host runs in.
        TimeZone zone = TimeZone.getDefault();
        long base = at(zone, 2026, 7, 2, 12, 0);
        assertShown("昨天", " 22:15", DateTimeUtils.formatDateTime(at(zone, 2026, 7, 1, 22, 15), base));
        assertEquals("2026-07-01 22:15", DateTimeUtils.format(at(zone, 2026, 7, 1, 22, 15)));
    }
}
