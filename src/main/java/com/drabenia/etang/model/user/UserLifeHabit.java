/*
 * Holds one user's lifestyle row: coded habits as Integer, sleep duration as Float, meal times as
 * String, create and update times as Long, a deletion flag, plus userid and pid. Every field is a
 * reference type, so each starts null and unboxing an unset value throws NullPointerException.
 * Accessors only pass values through; nothing here relates one field to another or checks ranges.
 */
package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;

public class UserLifeHabit extends BaseBean {

    // 饮食习惯
    private Integer dietHabit;
    // 吸烟
    private Integer smoking;
    // 饮酒
    private Integer drinking;
    // 运动频率
    private Integer sportFreq;
    // 睡眠质量
    private Integer sleepQuality;
    // 睡眠时长
    private Float sleepDuration;
    // 创建日期
    private Long createDate;
    // 更新日期
    private Long updateDate;
    // 删除状态
    private Integer isdeleted;
    // 早餐时间
    private String breakfastTime;
    // 午餐时间
    private String lunchTime;
    // 晚餐时间
    private String dinnerTime;

    private String userid;

    private String pid;

    public String getBreakfastTime() {
        return breakfastTime;
    }

    public void setBreakfastTime(String breakfastTime) {
        this.breakfastTime = breakfastTime;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getDietHabit() {
        return dietHabit;
    }

    public void setDietHabit(Integer dietHabit) {
        this.dietHabit = dietHabit;
    }

    public String getDinnerTime() {
        return dinnerTime;
    }

    public void setDinnerTime(String dinnerTime) {
        this.dinnerTime = dinnerTime;
    }

    public Integer getDrinking() {
        return drinking;
    }

    public void setDrinking(Integer drinking) {
        this.drinking = drinking;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    /**
     * Setting the deletion flag only changes this field; no other state is reset.
     */
    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getLunchTime() {
        return lunchTime;
    }

    public void setLunchTime(String lunchTime) {
        this.lunchTime = lunchTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Float getSleepDuration() {
        return sleepDuration;
    }

    /**
     * Stores the Float reference as given, null included.
     */
    public void setSleepDuration(Float sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public Integer getSportFreq() {
        return sportFreq;
    }

    public void setSportFreq(Integer sportFreq) {
        this.sportFreq = sportFreq;
    }

    public Integer getSleepQuality() {
        return sleepQuality;
    }

    public void setSleepQuality(Integer sleepQuality) {
        this.sleepQuality = sleepQuality;
    }

    public Integer getSmoking() {
        return smoking;
    }

    public void setSmoking(Integer smoking) {
        this.smoking = smoking;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
