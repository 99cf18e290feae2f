/*
 * Data holder for one glucose reading with user id, meal-time code, value, measure time as text
 * and level code. It does not extend BaseBean, so it has no localId and no inherited JSON helpers.
 */
package com.drabenia.etang.model;

public class BloodGlucoseRecord {

    private String userid;
    /**
     * Primitive, so an absent value reads as 0, and bloodGlucose likewise reads as 0.0.
     */
    private int mealsTimes;
    private float bloodGlucose;
    private String measureTime;
    private String levelCode;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public int getMealsTimes() {
        return mealsTimes;
    }

    public void setMealsTimes(int mealsTimes) {
        this.mealsTimes = mealsTimes;
    }

    public float getBloodGlucose() {
        return bloodGlucose;
    }

    public void setBloodGlucose(float bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }
}
