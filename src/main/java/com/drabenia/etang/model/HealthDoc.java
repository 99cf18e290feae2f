/*
 * Bean gathering one health record: four user profile objects, four Integer rate fields (ddhRate,
 * dfhRate, dbiRate, dlhRate), five ColorRange lists (bldPressList, bldGluList, hba1cList,
 * heartRateList, bmiList) and a userid string. Setters store the given references and getters
 * return them as they are, so a caller changing a returned list or profile object changes this
 * record too. No field is required; any of them may stay null until set.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;
import com.drabenia.etang.model.user.UserBasicInfo;
import com.drabenia.etang.model.user.UserDiseaseHistory;
import com.drabenia.etang.model.user.UserFamilyHistory;
import com.drabenia.etang.model.user.UserLifeHabit;

import java.util.List;


public class HealthDoc extends BaseBean {
    /**
     * Each profile object is held by reference and may be null; callers should check before
     * reading into it.
     */
    private UserFamilyHistory diaFamilyHis;
    private UserLifeHabit diaLiftHabit;
    private UserBasicInfo diaBasicInfo;
    private UserDiseaseHistory diaDiseaseHis;
    /**
     * Boxed Integers, so each rate may be null when absent; unboxing one into an int without a
     * check throws NullPointerException.
     */
    private Integer ddhRate;
    private Integer dfhRate;
    private Integer dbiRate;
    private Integer dlhRate;

    /**
     * Each list may be null until set, and may be empty; the getter hands back this same list
     * object, so edits made by a caller show up here.
     */
    private List<ColorRange> bldPressList;
    private List<ColorRange> bldGluList;
    private List<ColorRange> hba1cList;
    private List<ColorRange> heartRateList;
    private List<ColorRange> bmiList;
    /**
     * Stored on its own; nothing in this class checks it against the profile objects above.
     */
    private String userid;

    public List<ColorRange> getBldGluList() {
        return bldGluList;
    }

    public void setBldGluList(List<ColorRange> bldGluList) {
        this.bldGluList = bldGluList;
    }

    public List<ColorRange> getBldPressList() {
        return bldPressList;
    }

    public void setBldPressList(List<ColorRange> bldPressList) {
        this.bldPressList = bldPressList;
    }

    public List<ColorRange> getBmiList() {
        return bmiList;
    }

    public void setBmiList(List<ColorRange> bmiList) {
        this.bmiList = bmiList;
    }

    public List<ColorRange> getHba1cList() {
        return hba1cList;
    }

    public void setHba1cList(List<ColorRange> hba1cList) {
        this.hba1cList = hba1cList;
    }

    public List<ColorRange> getHeartRateList() {
        return heartRateList;
    }

    public void setHeartRateList(List<ColorRange> heartRateList) {
        this.heartRateList = heartRateList;
    }

    public UserBasicInfo getDiaBasicInfo() {
        return diaBasicInfo;
    }

    public void setDiaBasicInfo(UserBasicInfo diaBasicInfo) {
        this.diaBasicInfo = diaBasicInfo;
    }

    public UserDiseaseHistory getDiaDiseaseHis() {
        return diaDiseaseHis;
    }

    public void setDiaDiseaseHis(UserDiseaseHistory diaDiseaseHis) {
        this.diaDiseaseHis = diaDiseaseHis;
    }

    public UserFamilyHistory getDiaFamilyHis() {
        return diaFamilyHis;
    }

    public void setDiaFamilyHis(UserFamilyHistory diaFamilyHis) {
        this.diaFamilyHis = diaFamilyHis;
    }

    public UserLifeHabit getDiaLiftHabit() {
        return diaLiftHabit;
    }

    public void setDiaLiftHabit(UserLifeHabit diaLiftHabit) {
        this.diaLiftHabit = diaLiftHabit;
    }

    public Integer getDbiRate() {
        return dbiRate;
    }

    public void setDbiRate(Integer dbiRate) {
        this.dbiRate = dbiRate;
    }

    public Integer getDdhRate() {
        return ddhRate;
    }

    public void setDdhRate(Integer ddhRate) {
        this.ddhRate = ddhRate;
    }

    public Integer getDfhRate() {
        return dfhRate;
    }

    public void setDfhRate(Integer dfhRate) {
        this.dfhRate = dfhRate;
    }

    public Integer getDlhRate() {
        return dlhRate;
    }

    public void setDlhRate(Integer dlhRate) {
        this.dlhRate = dlhRate;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
