/*
 * Converts between Persian calendar dates and Julian day numbers using only arithmetic over
 * repeating year cycles. persianToJulian sums the day, the days before a zero-based month, the
 * leap days and whole years for the year's place in its cycle, the whole cycles and a fixed base.
 * julianToPersian inverts that by finding the cycle and year, then calling persianToJulian for the
 * start of the year and of the month.
 */
package com.valdelix.persianmaterialdatetimepicker.utils;

/**
 * Conversions between Persian calendar dates and Julian day numbers.
 */
public class PersianCalendarUtils {
    public static long persianToJulian(long year, int month, int day) {
        long epbase;
        long julianPersianStartDate = 1948320L;

        epbase = year - 474;
        long epyear = 474 + ceil(epbase, 2820.0);

        // Months are zero-based: months 0 to 5 add 31 days each and later ones 30, so month 6 adds
        // 186 and month 7 adds 216.
        return (day + (month < 7 ? month * 31 : ((month - 6) * 30) + 186) +
                (long) Math.floor(((epyear * 682) - 110) / 2816.0) +
                (epyear - 1) * 365 +
                (long) Math.floor(epbase / 2820.0) * 1029983 + julianPersianStartDate);
    }

    public static boolean isPersianLeapYear(int persianYear) {
        long epbase = persianYear - 474L;
        int epyear = 474 + (int) ceil(epbase, 2820.0);

        return (((epyear + 38) * 682) % 2816) < 682;
    }

    public static long julianToPersian(long julianDate) {

        long day, month, year;
        long depoch;
        long cycle, cyear, ycycle;
        long aux1, aux2;
        depoch = julianDate - persianToJulian(475, 0, 1);

        cycle = (long) Math.floor(depoch / 1029983.0);
        cyear = ceil(depoch, 1029983.0);

        if (cyear == 1029982) ycycle = 2820;
        else {
            aux1 = cyear / 366;
            aux2 = cyear % 366;
            ycycle = (long) (Math.floor(((2134 * aux1) + (2816 * aux2) + 2815) / 1028522.0) +
                    aux1 + 1);
        }

        year = ycycle + (2820 * cycle) + 474;

        aux1 = 1 + julianDate - persianToJulian(year, 0, 1);

        // aux1 is the 1-based day of the year; day 187 gives ceil(181/30)-1 = 6, and day 32 gives
        // ceil(32/31)-1 = 1.
        month = (aux1 > 186) ?
                (long) Math.ceil((aux1 - 6) / 30.0) - 1 : (long) Math.ceil(aux1 / 31.0) - 1;
        day = julianDate - persianToJulian(year, (int) month, 1) + 1L;


        int resultMonth = (int) month;
        int resultDay = (int) day;
        // Packs year, month and day into one long at bit offsets 16, 8 and 0.
        return year << 16 | resultMonth << 8 | resultDay;
    }

    /**
     * Floored modulo: the remainder of number divided by dc, taking the sign of dc.
     */
    public static long ceil(double number, double dc) {
        // Example: ceil(-1, 2820) gives -1 - (-1 * 2820) = 2819.
        return (long) (number - (Math.floor(number / dc) * dc));
    }
}
