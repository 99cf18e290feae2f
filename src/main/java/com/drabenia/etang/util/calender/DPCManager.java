package com.drabenia.etang.util.calender;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds the day cells of a month and keeps the dates whose background is decorated. Dates are
 * "yyyy-MM-dd" strings. Only what follows from the date itself is filled in (today, weekend,
 * decoration); the tree holds no holiday or festival data, so those flags of DPInfo stay false.
 */
public class DPCManager {

    private static DPCManager sManager;

    private final Set<String> decorBG = new HashSet<>();

    public static DPCManager getInstance() {
        if (sManager == null) {
            sManager = new DPCManager();
        }
        return sManager;
    }

    /**
     * Replaces the decorated dates; null clears them.
     */
    public void setDecorBG(List<String> dates) {
        decorBG.clear();
        if (dates != null) {
            decorBG.addAll(dates);
        }
    }

    public static String dateOf(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * The month (1-12) as weeks of seven cells starting on Sunday. Cells outside the month are
     * null.
     */
    public DPInfo[][] obtainDPInfo(int year, int month) {
        Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH) + 1;
        int today = c.get(Calendar.DAY_OF_MONTH);

        c.clear();
        c.set(year, month - 1, 1);
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int weeks = (offset + days + 6) / 7;

        DPInfo[][] info = new DPInfo[weeks][7];
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            DPInfo dp = new DPInfo();
            dp.strG = String.valueOf(day);
            dp.isToday = year == todayYear && month == todayMonth && day == today;
            dp.isWeekend = cell % 7 == 0 || cell % 7 == 6;
            dp.isDecorBG = decorBG.contains(dateOf(year, month, day));
            info[cell / 7][cell % 7] = dp;
        }
        return info;
    }

}
