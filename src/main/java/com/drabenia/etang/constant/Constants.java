/*
 * Holds app-wide constants: notification channel ids, picker bounds and defaults for age, height,
 * waistline and weight, preselected date and time values, broadcast action names, pregnancy age
 * bounds and record type strings. Weight is split into an integer part and a decimal part from 0
 * to 9. AddTabFragment uses TEST_SUAGR_TIME as the length of its countdown.
 */
package com.drabenia.etang.constant;

import java.util.Calendar;

/**
 * @desc 提供各种常量的统一定义
 */
public interface Constants {
    String CHANNEL_ARTICLE_UPDATE = "article_update"; //文章更新通知频道
    String CHANNEL_ARTICLE_COMMENT = "article_comment"; //文章评论提醒通知频道
    String CHANNEL_CLOCK_RING = "clock_ring"; //闹钟通知频道
    String CHANNEL_REPORT_ANALYZE = "report_analyze"; //报告解读通知频道
    /**
     * 个人信息相关
     */

    int AGE_MAX = 100;
    int AGE_DEFAULT = 45;
    int AGE_MIN = 0;

    int HEIGHT_MIN = 60;
    int HEIGHT_MAX = 220;
    int HEIGHT_DEFAULT = 165;

    int WAISTLINE_MAX = 150;
    int WAISTLINE_DEFAULT = 75;
    int WAISTLINE_MIN = 20;

    int WEIGHT_INTEGER_DEFAULT = 55;
    int WEIGHT_INTEGER_MIN = 10;
    int WEIGHT_INTEGER_MAX = 200;
    int WEIGHT_DECIMAL_MAX = 9;
    int WEIGHT_DECIMAL_MIN = 0;
    int WEIGHT_DECIMAL_DEFAULT = 0;

    /**
     * Interface fields are static and final, so these five values are read from the clock once,
     * when the interface is initialized, and do not follow the clock afterward. MONTH adds 1
     * because Calendar months start at 0.
     */
    int YEAR_SELECTED = Calendar.getInstance().get(Calendar.YEAR) - 30;
    int MONTH_SELECTED = Calendar.getInstance().get(Calendar.MONTH) + 1;
    int DAY_SELECTED = Calendar.getInstance().get(Calendar.DATE);
    int HOUR_SELECTED = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    int MINUTE_SELECTED = Calendar.getInstance().get(Calendar.MINUTE);

    /**
     * global
     */
    int TEST_SUAGR_TIME = 2 * 60 * 60 * 1000;
    String ACTION_KEYBOARD_STATE = "ACTION_KEYBOARD_STATE";
    String ACTION_UPDATE_PAGE_SELECT = "ACTION_UPDATE_PAGE_SELECT";


    String ACTION_CLICK_H5_PLAY = "ACTION_CLICK_H5_PLAY";
    String ACTION_CLICK_HOME_PAUSE_PLAY = "ACTION_CLICK_HOME_PAUSE_PLAY";


    int PREGNANCY_MAX_AGE = 51;
    int PREGNANCY_MIN_AGE = 15;

    /***
     * type常量
     */
    String TYPE_ALL = "allrecord";
    String TYPE_BLOOD_GLUCOSE = "blood/glucose";
    String TYPE_MEDICATION = "medication";
    String TYPE_SPORT = "sport";
    String TYPE_EXAMINE = "examine";
    String TYPE_DIET = "diet";
    String TYPE_MEDICALHIS = "medicalhis";
    String TYPE_EXMINE_OR_MEDICALHIS = "examinemedicalhis";
    String TYPE_BLOOD_PRESS = "blood/press";
    String TYPE_WEIGHT = "weight";
    String TYPE_HBA1C = "hba1c";
}
