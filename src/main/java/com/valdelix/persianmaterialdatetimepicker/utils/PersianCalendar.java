package com.valdelix.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

/**
 * A GregorianCalendar (now, default time zone) that also gives its date in the Persian calendar.
 * The Persian month is zero-based.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long MILLIS_JULIAN_EPOCH = -210866803200000L;
    private static final long MILLIS_OF_A_DAY = 86400000L;

    public PersianCalendar() {
        super();
    }

    /**
     * year << 16 | month << 8 | day, as PersianCalendarUtils.julianToPersian packs it.
     */
    private long persianDate() {
        long localMillis = getTimeInMillis() + getTimeZone().getOffset(getTimeInMillis());
        return PersianCalendarUtils.julianToPersian(
                (long) Math.floor((localMillis - MILLIS_JULIAN_EPOCH) / (double) MILLIS_OF_A_DAY));
    }

    public int getPersianYear() {
        return (int) (persianDate() >> 16);
    }

    public int getPersianMonth() {
        return (int) ((persianDate() & 0xff00) >> 8);
    }

    public int getPersianDay() {
        return (int) (persianDate() & 0xff);
    }
}
