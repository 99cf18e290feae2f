package com.drabenia.etang.model.record;

/**
 * Weight reading with its BMI; pid, recordTime and recordMainPid come from Record.
 */
public class WeightRecord extends Record {
    private String userid;
    /**
     * Sent as "yyyy-MM-dd HH:mm:00", read back as epoch milliseconds.
     */
    private String measureTime;
    private float weight;
    private float bmi;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }
}
