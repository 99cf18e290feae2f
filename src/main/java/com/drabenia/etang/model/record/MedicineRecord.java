package com.drabenia.etang.model.record;

import com.drabenia.etang.model.DrugExtend;

import java.util.ArrayList;

/**
 * Medication record: the drugs taken at one meal time. pid, recordTime and recordMainPid come
 * from Record.
 */
public class MedicineRecord extends Record {
    private String userid;
    /**
     * Sent as "yyyy-MM-dd HH:mm:00", read back as epoch milliseconds.
     */
    private String drugUsageTime;
    /**
     * Meal time code, 10 and up.
     */
    private int mealsTimes;
    private ArrayList<DrugExtend> drugs;
    private String remark;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDrugUsageTime() {
        return drugUsageTime;
    }

    public void setDrugUsageTime(String drugUsageTime) {
        this.drugUsageTime = drugUsageTime;
    }

    public int getMealsTimes() {
        return mealsTimes;
    }

    public void setMealsTimes(int mealsTimes) {
        this.mealsTimes = mealsTimes;
    }

    public ArrayList<DrugExtend> getDrugs() {
        return drugs;
    }

    public void setDrugs(ArrayList<DrugExtend> drugs) {
        this.drugs = drugs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
