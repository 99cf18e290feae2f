package com.drabenia.etang.util;

import java.util.Locale;

/**
 * MathUtil's rounding plus the conversion between "HH:mm" and hours as a float.
 */
public class ArithmeticUtil extends MathUtil {

    // e.g. 7.5 -> "07:30"
    public static String formatFloat2Time(float hours) {
        int minutes = Math.round(hours * 60);
        return String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // e.g. "07:30" -> 7.5
    public static float formatTime2Float(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) + Integer.parseInt(hm[1]) / 60f;
    }
}
