/*
 * Pure arithmetic with no state. AdDatabase.removeExpiredPackages reads only the day count it
 * returns.
 */
package com.dallero.sdk.storage;

import java.util.Date;

public class DateUtils {

    // Splits the time between d1 and d2 into days, hours, minutes and seconds
    public static long[] splitDuration(Date d1, Date d2) {

        //milliseconds
        long different = d2.getTime() - d1.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each division truncates, and its remainder feeds the next unit. For example, 90,061,000
        // ms gives 1, 1, 1, 1. If d2 precedes d1, every part is zero or negative.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return new long[]{elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds};
    }
}
