package com.hp.nis.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The times a rule applies: from the start of fromDate's day to the end of toDate's day (with no
 * end when noEndDate), on the weekdays of the pattern, all day or in a daily window from
 * fromDate's time of day to toDate's time of day. Dates are epoch milliseconds, local time.
 */
public class TimeSpan implements Serializable {
    protected boolean allDay;
    protected long fromDate;
    protected long toDate;
    protected boolean noEndDate;
    /** Seven characters of 0 and 1, Sunday first; 1 means the weekday is in the span. */
    protected String weekDayPattern;
    /** Whether the span also holds on the realm's holidays. */
    protected boolean holidays;

    public TimeSpan(boolean allDay, long fromDate, long toDate, boolean noEndDate, String weekDayPattern)
            throws TimeSpanException {
        this(allDay, fromDate, toDate, noEndDate, weekDayPattern, false);
    }

    public TimeSpan(boolean allDay, long fromDate, long toDate, boolean noEndDate, String weekDayPattern,
                    boolean holidays) throws TimeSpanException {
        if (weekDayPattern == null || !weekDayPattern.matches("[01]{7}")) {
            throw new TimeSpanException("Invalid week day pattern '" + weekDayPattern + "'");
        }
        if (!noEndDate && toDate < fromDate) {
            throw new TimeSpanException("End date is before start date");
        }
        this.allDay = allDay;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.noEndDate = noEndDate;
        this.weekDayPattern = weekDayPattern;
        this.holidays = holidays;
    }

    public boolean isValidTime(long time, Holiday hol) {
        if (time < startOfDay(fromDate, 0) || (!noEndDate && time >= startOfDay(toDate, 1))) {
            return false;
        }
        if (hol != null && hol.isHoliday(time)) {
            if (!holidays) {
                return false;
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            if (weekDayPattern.charAt(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) != '1') {
                return false;
            }
        }
        return allDay || (timeOfDay(time) >= timeOfDay(fromDate) && timeOfDay(time) < timeOfDay(toDate));
    }

    /**
     * Milliseconds until the current window ends (midnight when all day), or 0 when the span does
     * not hold now.
     */
    public long getRemainingTime(long now, Holiday hol) {
        if (!isValidTime(now, hol)) {
            return 0;
        }
        long end = allDay ? startOfDay(now, 1) : startOfDay(now, 0) + timeOfDay(toDate);
        return end - now;
    }

    private static long timeOfDay(long time) {
        return time - startOfDay(time, 0);
    }

    /**
     * The local midnight that starts the day of the time, moved on by the given number of days.
     */
    private static long startOfDay(long time, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    public String print() {
        String pattern = "yyyy.MM.dd HH:mm";
        return "Time span: all day = " + allDay + ", from = " + getFormattedDate(fromDate, pattern)
                + ", to = " + getFormattedDate(toDate, pattern) + ", no end date = " + noEndDate
                + ", week days = " + weekDayPattern + ", holidays = " + holidays;
    }

    public static String getFormattedDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
