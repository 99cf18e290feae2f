package com.drabenia.etang.model;

/**
 * A system message to the user. smsStatus 1 means read; smsTime is in epoch milliseconds.
 */
public class SystemMessage extends BaseBean {
    private String pid;
    private String userid;
    private String smsTitle;
    private String smsContent;
    private long smsTime;
    private int smsStatus;

    /**
     * Request body that names one message of a user.
     */
    public SystemMessage(String userid, String pid) {
        this.userid = userid;
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public String getSmsTitle() {
        return smsTitle;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public long getSmsTime() {
        return smsTime;
    }

    public int getSmsStatus() {
        return smsStatus;
    }

    public void setSmsStatus(int smsStatus) {
        this.smsStatus = smsStatus;
    }
}
