/*
 * Turns a date pattern into a rolling period and computes when the next period begins. The
 * constructor scans the pattern once for its finest unit; getNextTriggeringDate then truncates a
 * time to the start of its period, in the default time zone and locale, and steps one unit
 * forward.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import java.util.Calendar;
import java.util.Date;

/**
 * Computes period boundaries for a SimpleDateFormat pattern. The period is the pattern's smallest
 * time unit (second, minute, hour, day, week, month or year); milliseconds count as seconds.
 */
public class RollingCalendar {

    /**
     * Units are ordered finest first, so Math.min picks the finest one and each > test below
     * clears every smaller field.
     */
    private static final int SECOND = 0;
    private static final int MINUTE = 1;
    private static final int HOUR = 2;
    private static final int DAY = 3;
    private static final int WEEK = 4;
    private static final int MONTH = 5;
    private static final int YEAR = 6;

    /** Calendar field stepped for each unit above. */
    private static final int[] FIELDS = {Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
            Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

    private final int unit;

    public RollingCalendar(String datePattern) {
        this.unit = smallestUnit(datePattern);
    }

    /**
     * The smallest unit named by the pattern letters outside quotes; a pattern without any is
     * yearly.
     */
    private static int smallestUnit(String pattern) {
        int smallest = YEAR;
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Text between quotes is literal, so letters such as those in 'log' do not count.
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted) {
                smallest = Math.min(smallest, unitOf(c));
            }
        }
        return smallest;
    }

    private static int unitOf(char letter) {
        switch (letter) {
            case 'S':
            case 's':
                return SECOND;
            case 'm':
                return MINUTE;
            case 'H':
            case 'h':
            case 'K':
            case 'k':
                return HOUR;
            case 'd':
            case 'D':
            case 'E':
            case 'F':
            case 'u':
                return DAY;
            case 'w':
            case 'W':
                return WEEK;
            case 'M':
            case 'L':
                return MONTH;
            default:
                // Any other character, including y, G, a and separators such as '-' or '.', maps
                // to yearly and so never refines the unit.
                return YEAR;
        }
    }

    /**
     * The start of the period after the one holding {@code now}.
     */
    public Date getNextTriggeringDate(Date now) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.MILLISECOND, 0);
        if (unit > SECOND) {
            c.set(Calendar.SECOND, 0);
        }
        if (unit > MINUTE) {
            c.set(Calendar.MINUTE, 0);
        }
        if (unit > HOUR) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (unit == WEEK) {
            // Steps back to the first day of the locale's week; a Wednesday with Monday first
            // gives (4 - 2 + 7) % 7 = 2 days back.
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        }
        if (unit > WEEK) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (unit > MONTH) {
            c.set(Calendar.MONTH, Calendar.JANUARY);
        }
        // For yyyy-MM-dd-HH, 14:37:12 truncates to 14:00:00, then steps to 15:00:00 the same day.
        c.add(FIELDS[unit], 1);
        return c.getTime();
    }
}
