package com.hp.nis.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * A realm's holiday list. Each entry of holidays is itself a Holiday holding one date.
 */
public class Holiday implements Serializable {
    public ArrayList holidays = new ArrayList();
    public int day;
    public int month;
    public int year;

    /**
     * Adds a date written as day, month and year, for example "25-12-2026" with the delimiter "-".
     */
    public void addHoliday(String date, String delim) {
        StringTokenizer st = new StringTokenizer(date, delim);
        Holiday hol = new Holiday();
        hol.day = Integer.parseInt(st.nextToken().trim());
        hol.month = Integer.parseInt(st.nextToken().trim());
        hol.year = Integer.parseInt(st.nextToken().trim());
        holidays.add(hol);
    }

    /**
     * Whether the time, in local time, falls on one of the listed dates.
     */
    public boolean isHoliday(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        for (int i = 0; i < holidays.size(); i++) {
            Holiday hol = (Holiday) holidays.get(i);
            if (hol.day == cal.get(Calendar.DAY_OF_MONTH) && hol.month == cal.get(Calendar.MONTH) + 1
                    && hol.year == cal.get(Calendar.YEAR)) {
                return true;
            }
        }
        return false;
    }
}
