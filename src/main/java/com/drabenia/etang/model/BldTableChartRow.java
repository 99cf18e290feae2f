package com.drabenia.etang.model;

/**
 * One day of the blood glucose table: the readings of each meal time as strings, null where
 * nothing was recorded. date is the day in epoch milliseconds.
 */
public class BldTableChartRow extends BaseBean {
    private String date;
    private String beforeDawn;
    private String beforeBreakfast;
    private String afterBreakfast;
    private String beforeLanch;
    private String afterLanch;
    private String beforeDinner;
    private String afterDinner;
    private String beforeBed;

    public String getDate() {
        return date;
    }

    public String getBeforeDawn() {
        return beforeDawn;
    }

    public String getBeforeBreakfast() {
        return beforeBreakfast;
    }

    public String getAfterBreakfast() {
        return afterBreakfast;
    }

    public String getBeforeLanch() {
        return beforeLanch;
    }

    public String getAfterLanch() {
        return afterLanch;
    }

    public String getBeforeDinner() {
        return beforeDinner;
    }

    public String getAfterDinner() {
        return afterDinner;
    }

    public String getBeforeBed() {
        return beforeBed;
    }
}
