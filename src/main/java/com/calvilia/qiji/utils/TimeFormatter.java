/*
 * Formats timestamps with fixed patterns, and turns a duration in seconds into localized day, hour
 * and minute text.
 */
package com.calvilia.qiji.utils;

import android.content.Context;

import com.calvilia.qiji.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * These shared static SimpleDateFormat instances keep internal state, so calls from several
     * threads need outside synchronization.
     */
    public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat yyyyMMddHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static String formatYMDHM(long millis) {
        return formatYMDHM(new Date(millis));
    }

    public static String formatYMDHMS(long millis) {
        return formatYMDHMS(new Date(millis));
    }

    public static String formatYMD(Date date) {
        return yyyyMMdd.format(date);
    }

    public static String formatYMDHM(Date date) {
        return yyyyMMddHHmm.format(date);
    }

    public static String formatYMDHMS(Date date) {
        return yyyyMMddHHmmss.format(date);
    }

    public static String formatYMDHM(Calendar calendar) {
        return formatYMDHM(calendar.getTime());
    }

    public static String formatYMDHMS(Calendar calendar) {
        return formatYMDHMS(calendar.getTime());
    }

    public static String formatTime(Context context, long second) {
        // +1 或 < 1 都按 1 分钟算
        long minute = second / 60 + (second == 0 || second % 60 != 0 ? 1 : 0);

        // E.g. 90061 seconds gives 1502 minutes, split into 2 minutes, 1 hour and 1 day; zero
        // parts are left out, so 3600 seconds yields only the hour part.
        long minutes = minute % 60;
        long hours = minute / 60 % 24;
        long days = minute / 60 / 24;

        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days);
            builder.append(context.getString(R.string.date_day));
        }
        if (hours > 0) {
            builder.append(hours);
            builder.append(context.getString(R.string.date_hour));
        }
        if (minutes > 0) {
            builder.append(minutes);
            builder.append(context.getString(R.string.date_minute));
        }

        return builder.toString();
    }

}
