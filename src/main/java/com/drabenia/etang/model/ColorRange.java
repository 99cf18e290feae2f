/*
 * Describes one colour band with a level name and code, an rgb string, and an optional rule type,
 * blood pressure type, meal time and value bounds. The boxed fields stay null when absent.
 */
package com.drabenia.etang.model;

/**
 * 功能：整个app中用到的颜色区间 (血糖，血压，血氧)
 */

public class ColorRange extends BaseBean {

    private String level;
    private String levelCode;
    private String pid;
    /**
     * The colour is kept as a string, with no parsing or format check here.
     */
    private String rgb;
    /**
     * A boxed Integer, unlike the int fields in other models, so a missing value stays null rather
     * than becoming 0.
     */
    private Integer ruleType;
    private Integer bloodPressureType;
    /**
     * Either bound may be null, and comparing a null bound with a float unboxes it and throws
     * NullPointerException, so check for null first.
     */
    private Float valueUpper;
    private Float valueFloor;
    private Integer mealTime;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public Integer getBloodPressureType() {
        return bloodPressureType;
    }

    public void setBloodPressureType(Integer bloodPressureType) {
        this.bloodPressureType = bloodPressureType;
    }

    public Float getValueUpper() {
        return valueUpper;
    }

    public void setValueUpper(Float valueUpper) {
        this.valueUpper = valueUpper;
    }

    public Float getValueFloor() {
        return valueFloor;
    }

    public void setValueFloor(Float valueFloor) {
        this.valueFloor = valueFloor;
    }

    public Integer getMealTime() {
        return mealTime;
    }

    public void setMealTime(Integer mealTime) {
        this.mealTime = mealTime;
    }
}
