/*
 * Holds one blood pressure measurement whose field names are the JSON keys sent to and read from
 * the server. Gson reads the fields directly, so renaming one changes what goes over the wire.
 */
package com.drabenia.etang.model.record;

/**
 * Blood pressure reading; pid, recordTime and recordMainPid come as public fields from Record.
 */
public class BloodPressureRecord extends Record {
    /**
     * Has only a setter: the value is sent and is never read back through this class.
     */
    private String userid;
    /**
     * Sent as "yyyy-MM-dd HH:mm:00", read back as epoch milliseconds.
     */
    private String measureTime;
    /**
     * sbp, dbp and heartRate are primitive ints, so a value never set is sent as 0 rather than
     * left out.
     */
    private int sbp;
    private int dbp;
    private int heartRate;
    private String remark;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
