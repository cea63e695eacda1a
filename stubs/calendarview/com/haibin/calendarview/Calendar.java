/*
 * Small stand-in for the calendar library com.haibin:calendarview, which is not served by any
 * registry. Written for this app from what its callers need; not the library's code.
 *
 * One day of the grid: year, month (1-12), day (1-31), an optional scheme (a short text marked
 * under the day) with its colour, and the flags the grid sets while building its cells.
 */
package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Holds only the date, one scheme text with its colour, and two flags. The library's Calendar also
 * carries lunar, leap-year, week and multi-scheme data, and this stub has none of it.
 */
public class Calendar implements Serializable {
    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private int day;
    private String scheme;
    private int schemeColor;
    private boolean currentDay;
    private boolean currentMonth;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** Month of the year, 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** The mark's text, or null when the day has none. */
    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    /** True for today's cell. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    /** True when the cell belongs to the month shown; false for the greyed days of the months beside it. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    Calendar copy() {
        Calendar c = new Calendar();
        c.year = year;
        c.month = month;
        c.day = day;
        c.scheme = scheme;
        c.schemeColor = schemeColor;
        c.currentDay = currentDay;
        c.currentMonth = currentMonth;
        return c;
    }

    /** Same date: year, month and day (scheme and flags do not count). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    /** yyyyMMdd, for example 20240305: the key of a scheme date. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
