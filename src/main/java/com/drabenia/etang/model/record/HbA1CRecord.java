/*
 * Extends Record with a measurement date string and a float HbA1c value for one user; it only
 * stores and returns them.
 */
package com.drabenia.etang.model.record;

public class HbA1CRecord extends Record {
    private String measureDate; // 录入日期(String)
    /**
     * Float primitive, so an unset value reads 0.0.
     */
    private float hba1c;  // 糖化血红蛋白(float)
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public float getHba1c() {
        return hba1c;
    }

    public void setHba1c(float hba1c) {
        this.hba1c = hba1c;
    }

    public String getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }
}
