/*
 * Plain holder for one IntegralTask entry: string ids, integer amounts and type codes, and a long
 * time value, each read and written through its own getter and setter with no validation or
 * cross-field rules.
 */
package com.drabenia.etang.model.integral;

import com.drabenia.etang.model.BaseBean;

public class IntegralTask extends BaseBean {
    /**
     * Both ids are stored as given; nothing here checks that they are non-null or non-empty.
     */
    private String pid;
    private String userid;
    private String bizName;
    /**
     * The int fields read 0 until set, so an unset value cannot be told apart from an explicit
     * zero.
     */
    private int bizType;
    private int doitRewardAmount;
    private int finishedAmount;
    private int rewardTimes;
    /**
     * Kept as a long with no unit or epoch applied here; it is returned unchanged.
     */
    private long taskTime;
    private int taskType;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getDoitRewardAmount() {
        return doitRewardAmount;
    }

    public void setDoitRewardAmount(int doitRewardAmount) {
        this.doitRewardAmount = doitRewardAmount;
    }

    public int getFinishedAmount() {
        return finishedAmount;
    }

    public void setFinishedAmount(int finishedAmount) {
        this.finishedAmount = finishedAmount;
    }

    public int getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(int rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public long getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
