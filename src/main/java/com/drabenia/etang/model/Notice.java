/*
 * Bean for one reminder entry: a type code, time and weekTimes strings, an on/off value, plan
 * code, title, drug text and local fields. equals counts two notices as the same when weekTimes,
 * time and remindType all match, whatever their title, user or plan.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;

public class Notice extends BaseBean {
    private boolean category;
    /**
     * Capitalised field name; setTitle can assign it without this. because its parameter is the
     * lowercase title.
     */
    private String Title;
    /**
     * Boxed, so it may be null, unlike the primitive category flag.
     */
    private Integer isOpen;

    public Integer getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    /**
     * Declared after the accessors that use it, which Java allows; field order does not affect
     * access from methods.
     */
    private String planCode;
    /**
     * Primitive int compared with == in equals, so an unset value reads as 0, which matches none
     * of the TYPE_ codes 1 to 6 below.
     */
    private int remindType;

    private String time;
    private String userid;
    private String weekTimes;
    private int   xaxis;
    private String drugText;
    private int localType;
    /**
     * Boxed and may be null, while localType next to it defaults to 0.
     */
    private Integer localClockId;

    /**
     * A String, unlike the int TYPE_ codes, so compare it with equals, not ==.
     */
    public static final String REPEAT_MODE_NEVER = "8";
    public static final int TYPE_BLOOD_SUGAR = 1;
    public static final int TYPE_MEDICINE = 2;
    public static final int TYPE_SPORT = 3;
    public static final int TYPE_BLOOD_PRESSURE = 4;
    public static final int TYPE_HOSPITALIZE = 5;
    public static final int TYPE_OTHER = 6;

    /**
     * The argument is cast to Notice without a check, and this notice's weekTimes and time are
     * dereferenced, so both must be non-null. Example: two notices with the same weekTimes and
     * time strings and remindType TYPE_MEDICINE (2) are equal even when their titles and userids
     * differ.
     */
    public boolean equals(Object o) {
        Notice notice = (Notice) o;
        return this.weekTimes.equals(notice.getWeekTimes()) && this.time.equals(notice.getTime()) && this.remindType == notice.getRemindType();
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWeekTimes() {
        return weekTimes;
    }

    public void setWeekTimes(String weekTimes) {
        this.weekTimes = weekTimes;
    }

    public int getXaxis() {
        return xaxis;
    }

    public void setXaxis(int xaxis) {
        this.xaxis = xaxis;
    }

    public boolean getCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDrugText() {
        return drugText;
    }

    public void setDrugText(String drugText) {
        this.drugText = drugText;
    }

    public int getLocalType() {
        return localType;
    }

    public void setLocalType(int localType) {
        this.localType = localType;
    }

    public Integer getLocalClockId() {
        return localClockId;
    }

    public void setLocalClockId(Integer localClockId) {
        this.localClockId = localClockId;
    }
}
