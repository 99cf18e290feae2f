/*
 * Holds the basic health-archive fields of one user as a BaseBean, read and written only through
 * plain getters and setters with no checks. Unfilled numbers stay null rather than 0, so callers
 * must test before unboxing. sex, pregnancy and intensity hold list indexes, not labels. headPath
 * has a getter but no setter.
 */
package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;

/**
 * Basic part of the health archive. The numbers are boxed: a value not filled in stays null.
 */
public class UserBasicInfo extends BaseBean {
    private String name;
    private String headPath;
    /**
     * Index into StringUtil.getGenders().
     */
    private Integer sex;
    private Integer age;
    private Integer height;
    /**
     * Float is the only fractional body measure; height, waist and age are whole numbers.
     */
    private Float weight;
    private Integer waistCircle;
    /**
     * Index into StringUtil.getPregnancyState2().
     */
    private Integer pregnancy;
    /**
     * Index into StringUtil.getPhysicalStrength().
     */
    private Integer intensity;
    /**
     * Three free strings; nothing here checks that district lies in city or city in province.
     */
    private String province;
    private String city;
    private String district;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadPath() {
        return headPath;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * An unfilled age returns null, and unboxing it into an int throws NullPointerException.
     */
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

    public Integer getWaistCircle() {
        return waistCircle;
    }

    public void setWaistCircle(Integer waistCircle) {
        this.waistCircle = waistCircle;
    }

    public Integer getPregnancy() {
        return pregnancy;
    }

    public void setPregnancy(Integer pregnancy) {
        this.pregnancy = pregnancy;
    }

    public Integer getIntensity() {
        return intensity;
    }

    public void setIntensity(Integer intensity) {
        this.intensity = intensity;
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
}
