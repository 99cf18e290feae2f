/*
 * App-wide constants: notification channel ids, picker ranges and defaults for height, weight and
 * age, broadcast action names, and a two-hour interval.
 */
package com.drabenia.etang.common;

import java.util.Calendar;

public interface Constants {
    String CHANNEL_ARTICLE_UPDATE = "article_update"; //文章更新通知频道
    String CHANNEL_ARTICLE_COMMENT = "article_comment"; //文章评论提醒通知频道
    String CHANNEL_CLOCK_RING = "clock_ring"; //闹钟通知频道
    String CHANNEL_REPORT_ANALYZE = "report_analyze"; //报告解读通知频道

    int HEIGHT_MIN = 60;
    int HEIGHT_MAX = 220;
    int HEIGHT_DEFAULT = 165;

    /**
     * Weight is chosen as an integer part plus one decimal digit, for example 55 and 0 for 55.0.
     */
    int WEIGHT_INTEGER_MIN = 10;
    int WEIGHT_INTEGER_MAX = 200;
    int WEIGHT_INTEGER_DEFAULT = 55;
    int WEIGHT_DECIMAL_MIN = 0;
    int WEIGHT_DECIMAL_MAX = 9;
    int WEIGHT_DECIMAL_DEFAULT = 0;

    int AGE_MIN = 0;
    int AGE_MAX = 100;
    int AGE_DEFAULT = 45;

    /**
     * Both are computed once, when the interface is initialized. Calendar.MONTH is zero-based,
     * hence the +1, so January gives 1.
     */
    int YEAR_SELECTED = Calendar.getInstance().get(Calendar.YEAR) - 30;
    int MONTH_SELECTED = Calendar.getInstance().get(Calendar.MONTH) + 1;


    String ACTION_CLICK_HOME_PAUSE_PLAY = "ACTION_CLICK_HOME_PAUSE_PLAY"; // h5页面点击
    String ACTION_CLICK_H5_PLAY = "ACTION_CLICK_H5_PLAY"; //h5页面点击播放
    String ACTION_KEYBOARD_STATE = "ACTION_KEYBOARD_STATE"; //键盘的显示和隐藏

    /**
     * Two hours in milliseconds: 60 × 60 × 2 × 1000 = 7,200,000.
     */
    int TEST_SUAGR_TIME = 60 * 60 * 2 * 1000;
}
