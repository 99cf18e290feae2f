/*
 * Static helpers that turn millisecond timestamps into fixed-pattern strings and parse two of
 * those patterns back. They use SimpleDateFormat with the device's default time zone and locale.
 * Each call makes its own formatter, so no formatter instance is shared between calls or threads.
 * Plain arithmetic helpers format durations, getTimeId packs a moment into an int, and
 * getArticleDisplayTime gives a relative label compared against the current time.
 */
package com.drabenia.etang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 获取时分秒的 string
     */
    public static String getHMSTime(int mss) {
        // Hours are not capped at 24. For example, 3,725,000 ms is 3725 s: 1 hour, (3725 - 3600) /
        // 60 = 1 minute, and 125 % 60 = 5 seconds, giving "01:01:05".
        StringBuilder sb = new StringBuilder();
        int seconds = mss / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 3600) / 60;
        int second = (seconds - hours * 3600) % 60;
        sb.append(hours < 10 ? "0" + hours : hours)
                .append(minutes < 10 ? ":0" + minutes : ":" + minutes)
                .append(second < 10 ? ":0" + second : ":" + second);
        return sb.toString();
    }

    /**
     * long -> String time
     *
     * @param curTime 毫秒
     */
    public static String getFullTime(long curTime) {
        // This is the same pattern that getLongTimeWithYMDHM parses, so its output can be parsed
        // back to the minute.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return dfs.format(new Date(curTime));
    }

    public static String getMDTime(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("MM/dd");
        return dfs.format(new Date(curTime));
    }

    public static String getFullTimeWithSecond(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfs.format(new Date(curTime));
    }

    /**
     * On a ParseException an IllegalArgumentException is thrown with the parse error as cause.
     */
    public static long getLongTimeWithYMDHM(String curTime) {
        // The parse is lenient by default, so out-of-range fields roll over instead of failing;
        // only text that cannot be read raises the exception.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = null;
        try {
            date = dfs.parse(curTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return date.getTime();
    }

    /**
     * The result is midnight at the start of that day in the default time zone.
     */
    public static long getLongTimeWithYMD(String curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy.MM.dd");
        Date date = null;
        try {
            date = dfs.parse(curTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return date.getTime();
    }

    public static String getHMTime(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("HH:mm");
        return dfs.format(new Date(curTime));
    }

    public static String getHMTimeLength(int curTime) {
        int seconds = curTime / 1000;// 转换为秒

        // Minutes are not wrapped into hours: 3,725,000 ms gives 3725 s, 62 minutes and 5 seconds,
        // so "62:05".
        int minute = seconds / 60;
        int mins = minute;
        String minStr;
        if (mins < 10) {
            minStr = "0" + mins;
        } else {
            minStr = mins + "";
        }
        int second = seconds % 60;
        String secStr;
        if (second < 10) {
            secStr = "0" + second;
        } else {
            secStr = second + "";
        }

        return minStr + ":" + secStr;
    }

    public static String getMDETime(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("MM月dd日 E");
        return dfs.format(new Date(curTime));
    }

    public static String getYMDETime(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy年MM月dd日 E");
        return dfs.format(new Date(curTime));
    }

    public static String getYMDTimeWithLine(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        return dfs.format(new Date(curTime));
    }

    public static String getYMDTimeWithDot(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy.MM.dd");
        return dfs.format(new Date(curTime));
    }

    /**
     * Turns the dotted minute format into the dashed form with seconds, "yyyy.MM.dd HH:mm" into
     * "yyyy-MM-dd HH:mm:00"; only dots are replaced.
     */
    public static String convertRecordTime(String time) {
        return time.replaceAll("\\.", "-") + ":00";
    }

    /**
     * Packs month, day and time of day into one int, with the leading zero lost: month 03, day 05
     * at 08:09:10 gives "0305080910", which becomes 305080910. The largest value, 1231235959, fits
     * in an int. The year is left out, so the same moment gives the same id every year.
     */
    public static int getTimeId(long curTime) {
        SimpleDateFormat dfs = new SimpleDateFormat("MMddHHmmss");
        return Integer.parseInt(dfs.format(new Date(curTime)));
    }

    /**
     * The label is chosen by comparing the calendar fields of now and the given time; it is not
     * based on the elapsed milliseconds.
     */
    public static String getArticleDisplayTime(long curTime) {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int M = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        Calendar cc = Calendar.getInstance();
        cc.setTime(new Date(curTime));
        int cY = cc.get(Calendar.YEAR);
        int cM = cc.get(Calendar.MONTH);
        int cd = cc.get(Calendar.DAY_OF_MONTH);
        int cH = cc.get(Calendar.HOUR_OF_DAY);
        int cm = cc.get(Calendar.MINUTE);
        // A different year gives the full date; for the same year, the day check below compares
        // month and day.
        if (cY != y) {
            return new SimpleDateFormat("yyyy-MM-dd").format(cc.getTime());
        } else {
            if (cM == M && cd == d) {
                // On the same day the hour fields are subtracted directly, so 10:59 against a
                // current time of 11:01 gives "1小时前". A minute difference of zero or less shows as
                // 1 minute.
                if (cH != h)
                    return String.format("%s小时前", h - cH);
                else if (cm != m)
                    return String.format("%s分钟前", m - cm > 0 ? m - cm : 1);
                else
                    return "1分钟内";
            } else {
                // Any other day in the same year shows only the month and day.
                return new SimpleDateFormat("MM-dd").format(cc.getTime());
            }
        }
    }
}
