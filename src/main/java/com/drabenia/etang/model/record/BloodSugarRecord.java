/*
 * Extends Record with the fields of one blood glucose entry, on top of the inherited pid,
 * recordTime and recordMainPid; values are stored and returned without checks.
 */
package com.drabenia.etang.model.record;

public class BloodSugarRecord extends Record {
    /**
     * Kept as text and never parsed here, so any format given is returned as is.
     */
    private String measureTime; // 测量时间(String)
    private String userid;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int mealsTimes; // 用餐时段(Int)
    private float bloodGlucose; // 血糖值(float)
    private String remark; // 注释(String)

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
