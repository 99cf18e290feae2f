/*
 * Holds one sport session as fields that Gson serializes under the server's JSON keys. userid and
 * sportTypeCode have only setters, so they go out in the request but are never read back through
 * this class. sportTypeName has both a getter and a setter.
 */
package com.drabenia.etang.model.record;

/**
 * Sport record; sportDuration is in minutes. pid, recordTime and recordMainPid come from Record.
 */
public class SportRecord extends Record {
    private String userid;
    /**
     * Sent as "yyyy-MM-dd HH:mm:00", read back as epoch milliseconds.
     */
    private String sportStartTime;
    private String sportTypeCode;
    private String sportTypeName;
    /**
     * A primitive int, so a duration never set is sent as 0 minutes rather than left out of the
     * body.
     */
    private int sportDuration;
    private String remark;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSportStartTime() {
        return sportStartTime;
    }

    public void setSportStartTime(String sportStartTime) {
        this.sportStartTime = sportStartTime;
    }

    /**
     * No getter: the code is sent with the record, while sportTypeName is the value read back.
     */
    public void setSportTypeCode(String sportTypeCode) {
        this.sportTypeCode = sportTypeCode;
    }

    public String getSportTypeName() {
        return sportTypeName;
    }

    public void setSportTypeName(String sportTypeName) {
        this.sportTypeName = sportTypeName;
    }

    public int getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(int sportDuration) {
        this.sportDuration = sportDuration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
