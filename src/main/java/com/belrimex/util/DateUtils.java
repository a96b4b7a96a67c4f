/*
 * Formats second counts as clock text and measures the seconds between two date strings.
 */
package com.belrimex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a duration in seconds as a running clock "HH:mm:ss"; hours go past 24, e.g. 90061
     * gives "25:01:01".
     */
    public static String getTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        // Locale.US keeps ASCII digits whatever the device language is.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Seconds from start to end, both "yyyy-MM-dd HH:mm:ss" (or without seconds). 0 when either
     * cannot be read.
     */
    public static long getTimeExpend(String startTime, String endTime) {
        Date start = parse(startTime);
        Date end = parse(endTime);
        if (start == null || end == null) {
            return 0;
        }
        // The difference is in milliseconds, so dividing by 1000 drops the remainder, and an end
        // before the start gives a negative count.
        return (end.getTime() - start.getTime()) / 1000;
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        // The pattern with seconds must come first: parse stops without error at trailing text, so
        // the shorter pattern would read a time ending in ":30" as the whole minute and lose the
        // 30 seconds.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
