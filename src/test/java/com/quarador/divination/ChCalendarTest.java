/*
 * Checks ChCalendar's conversion at known month boundaries: a leap sixth month, a 29-day and a
 * 30-day month end, and a new moon just before midnight China time. A second test checks that the
 * default time zone does not change the result. lunar() puts 閏 in front of the names when the
 * result is flagged leap.
 */
package com.quarador.divination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

// Expected month starts are the days of the new moon in China time (UTC+8).
@RunWith(RobolectricTestRunner.class)
public class ChCalendarTest {

    private static String lunar(int year, int month, int day) {
        ChCalendar c = ChCalendar.sCalendarSolarToLundar(year, month, day);
        return (c.isLeap() ? "閏" : "") + c.getChMonth() + c.getChDay();
    }

    @Test
    public void convertsSolarDatesToLunarDates() {
        assertEquals("正月初一", lunar(2026, 2, 17));
        assertEquals("臘月廿九", lunar(2026, 2, 16));
        assertEquals("六月三十", lunar(2025, 7, 24));
        assertEquals("閏六月初一", lunar(2025, 7, 25));
        assertEquals("七月初一", lunar(2025, 8, 23));
        assertEquals("正月三十", lunar(2026, 3, 18));
        assertEquals("冬月初一", lunar(2026, 12, 9));
        // The new moon falls at about 23:56 China time on 2027-02-06.
        assertEquals("正月初一", lunar(2027, 2, 6));
        assertEquals("臘月廿九", lunar(2027, 2, 5));
    }

    @Test
    public void resultDoesNotDependOnDefaultTimeZone() {
        // The default zone is process-wide, so finally restores it even when an assertion fails
        // and later tests run in the usual zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            for (String zone : new String[]{"Pacific/Kiritimati", "America/Los_Angeles"}) {
                // One zone is far ahead of UTC and the other behind it, so a conversion through
                // local time would move the date one way or the other.
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                assertEquals(zone, "正月初一", lunar(2026, 2, 17));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
