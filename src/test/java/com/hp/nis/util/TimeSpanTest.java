/*
 * Checks TimeSpan's refusal of bad arguments and its isValidTime and getRemainingTime at fixed
 * January 2026 local times built by at. From the cases: a first argument of true makes the span
 * cover whole days and ignore clock times, while false gives a daily window between the start and
 * end times. A fourth argument of true lets any date match, and false limits the span to the days
 * from start to end. The seven-character pattern picks weekdays starting with Sunday, and an
 * optional last argument of true lets holidays match.
 */
package com.hp.nis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class TimeSpanTest {
    /**
     * One hour in milliseconds, 3,600,000; the 1000L keeps the product a long.
     */
    static final long HOUR = 60 * 60 * 1000L;
    static final Holiday NO_HOLIDAYS = new Holiday();

    /** Local time; 5 January 2026 is a Monday. */
    static long at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so each time is exact to the minute.
        cal.clear();
        cal.set(2026, Calendar.JANUARY, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    void badPatternOrEndBeforeStartIsRefused() {
        // A pattern of letters and a pattern of six digits are both refused.
        assertThrows(TimeSpanException.class, () -> new TimeSpan(true, 0L, 0L, true, "string"));
        assertThrows(TimeSpanException.class, () -> new TimeSpan(true, 0L, 0L, true, "111111"));
        // End day 9 before start day 10 is refused when the date range is in use.
        assertThrows(TimeSpanException.class, () -> new TimeSpan(true, at(10, 0, 0), at(9, 0, 0), false, "1111111"));
    }

    @Test
    void weekdayPatternStartsOnSunday() throws Exception {
        // In "0100000", position 1 is Monday, so Monday the 5th matches and Sunday the 4th and
        // Tuesday the 6th don't.
        TimeSpan mondays = new TimeSpan(true, at(1, 0, 0), at(1, 0, 0), true, "0100000");
        assertTrue(mondays.isValidTime(at(5, 12, 0), NO_HOLIDAYS));
        assertFalse(mondays.isValidTime(at(4, 12, 0), NO_HOLIDAYS));
        assertFalse(mondays.isValidTime(at(6, 12, 0), NO_HOLIDAYS));
    }

    @Test
    void dateRangeRunsFromTheStartOfTheFirstDayToTheEndOfTheLast() throws Exception {
        // The 9:00 clock times are ignored, so the span runs from 10 January 00:00 through 20
        // January 23:59.
        TimeSpan span = new TimeSpan(true, at(10, 9, 0), at(20, 9, 0), false, "1111111");
        assertFalse(span.isValidTime(at(9, 23, 59), NO_HOLIDAYS));
        assertTrue(span.isValidTime(at(10, 0, 0), NO_HOLIDAYS));
        assertTrue(span.isValidTime(at(20, 23, 59), NO_HOLIDAYS));
        assertFalse(span.isValidTime(at(21, 0, 0), NO_HOLIDAYS));
        // With the date range off, an end before the start is allowed, and 31 January matches.
        assertTrue(new TimeSpan(true, at(10, 9, 0), at(1, 0, 0), true, "1111111").isValidTime(at(31, 0, 0), NO_HOLIDAYS));
    }

    @Test
    void dailyWindowRunsFromTheStartTimeToTheEndTime() throws Exception {
        // The window includes 8:00 and excludes 18:00.
        TimeSpan office = new TimeSpan(false, at(1, 8, 0), at(1, 18, 0), true, "1111111");
        assertFalse(office.isValidTime(at(5, 7, 59), NO_HOLIDAYS));
        assertTrue(office.isValidTime(at(5, 8, 0), NO_HOLIDAYS));
        assertFalse(office.isValidTime(at(5, 18, 0), NO_HOLIDAYS));
        // At 17:00 one hour remains until 18:00; after the window ends, 0 remains.
        assertEquals(HOUR, office.getRemainingTime(at(5, 17, 0), NO_HOLIDAYS));
        assertEquals(0, office.getRemainingTime(at(5, 19, 0), NO_HOLIDAYS));
    }

    @Test
    void allDaySpanRemainsUntilMidnight() throws Exception {
        TimeSpan span = new TimeSpan(true, at(1, 0, 0), at(1, 0, 0), true, "1111111");
        // At 22:00 an all-day span has 2 hours left until midnight.
        assertEquals(2 * HOUR, span.getRemainingTime(at(5, 22, 0), NO_HOLIDAYS));
    }

    @Test
    void holidaysHoldOnlyWhenTheSpanIncludesThem() throws Exception {
        Holiday hol = new Holiday();
        // The date is written day first, so 5 January 2026, a Monday, becomes a holiday.
        hol.addHoliday("5-1-2026", "-");
        // Without the holiday argument, a holiday is refused even on a weekday in the pattern:
        // Monday the 5th fails and Tuesday the 6th passes.
        TimeSpan weekdays = new TimeSpan(true, at(1, 0, 0), at(1, 0, 0), true, "0111110");
        assertFalse(weekdays.isValidTime(at(5, 12, 0), hol));
        assertTrue(weekdays.isValidTime(at(6, 12, 0), hol));
        // With the holiday argument set, the Monday holiday matches a Sunday-only pattern, but the
        // ordinary Tuesday does not.
        TimeSpan sundaysAndHolidays = new TimeSpan(true, at(1, 0, 0), at(1, 0, 0), true, "1000000", true);
        assertTrue(sundaysAndHolidays.isValidTime(at(5, 12, 0), hol));
        assertFalse(sundaysAndHolidays.isValidTime(at(6, 12, 0), hol));
    }
}
