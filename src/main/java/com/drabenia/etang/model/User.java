package com.drabenia.etang.model;

import com.drabenia.etang.model.user.UserInfo;

import java.util.List;

/**
 * Signed-in user as the server sends it and as it is kept under the "user" preference key.
 * The numbers are boxed: a value the server leaves out stays null. It is also the legacy screens'
 * UserInfo (health document, activities, wealth), so one stored "user" serves both.
 */
public class User extends UserInfo {
    private String userid;
    private String nickName;
    /**
     * 0 male, 1 female.
     */
    private Integer sex;
    private Integer age;
    private Integer height;
    private Float weight;
    /**
     * Server code of the diabetes type (see enums/DiabetesType).
     */
    private Integer diabetesType;
    /**
     * Index into StringUtil.getPhysicalIntensityList().
     */
    private Integer intensity;
    private String headPath;
    private String province;
    private String city;
    private String district;
    /**
     * Blood glucose ranges of this user, one set per meal time.
     */
    private List<ColorRange> bldGluList;
    private List<ColorRange> hba1cList;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getDiabetesType() {
        return diabetesType;
    }

    public void setDiabetesType(Integer diabetesType) {
        this.diabetesType = diabetesType;
    }

    public Integer getIntensity() {
        return intensity;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public List<ColorRange> getBldGluList() {
        return bldGluList;
    }

    public void setBldGluList(List<ColorRange> bldGluList) {
        this.bldGluList = bldGluList;
    }

    public List<ColorRange> getHba1cList() {
        return hba1cList;
    }

    public void setHba1cList(List<ColorRange> hba1cList) {
        this.hba1cList = hba1cList;
    }
}
