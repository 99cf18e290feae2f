package com.drabenia.etang.model;

/**
 * A drug in the user's medicine box or in a medication record, with the chosen dose.
 * Two entries are equal when they name the same drug code, so lists of them hold each drug once.
 */
public class DrugExtend extends BaseBean {
    private String pid;
    private String userid;
    private String drugCode;
    private String drugName;
    private String drugUnit;
    private String drugMeasure;
    private String drugCount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrugExtend)) return false;
        DrugExtend other = (DrugExtend) o;
        return drugCode == null ? other.drugCode == null : drugCode.equals(other.drugCode);
    }

    @Override
    public int hashCode() {
        return drugCode == null ? 0 : drugCode.hashCode();
    }

    public String getPid() {
        return pid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    public String getDrugMeasure() {
        return drugMeasure;
    }

    public void setDrugMeasure(String drugMeasure) {
        this.drugMeasure = drugMeasure;
    }

    public String getDrugCount() {
        return drugCount;
    }

    public void setDrugCount(String drugCount) {
        this.drugCount = drugCount;
    }
}
