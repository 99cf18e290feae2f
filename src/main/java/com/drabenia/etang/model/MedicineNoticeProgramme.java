/*
 * Bean for one medicine reminder plan: an int id, ten String fields naming a medicine for each
 * slot marked by a two-letter prefix, a free-text remark, and start and end dates as Long values.
 * Every field is set on its own; the class checks nothing, neither that endDate follows startDate
 * nor that any slot is filled.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;


public class MedicineNoticeProgramme extends BaseBean {
    /**
     * Primitive int, so an unset id reads as 0 and never null, unlike the boxed date fields below.
     */
    private int id;
    /**
     * Each slot is a separate String that may be null or empty; unlike BloodSugarNoticeRow there
     * is no method that gathers the slots into a list, so callers read every getter in turn.
     */
    private String bbMedicine;
    private String bmMedicine;
    private String baMedicine;
    private String lbMedicine;
    private String lmMedicine;
    private String laMedicine;
    private String dbMedicine;
    private String dmMedicine;
    private String daMedicine;
    /**
     * sb is the only prefix with a single slot; the b, l and d groups each have three (b, m, a).
     */
    private String sbMedicine;
    /**
     * Free text with no length or format rule here.
     */
    private String remark;

    /**
     * Boxed Longs, so null means the date was not given; this class fixes no unit or time zone for
     * them.
     */
    private Long startDate;
    private Long endDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBbMedicine() {
        return bbMedicine;
    }

    public void setBbMedicine(String bbMedicine) {
        this.bbMedicine = bbMedicine;
    }

    public String getBmMedicine() {
        return bmMedicine;
    }

    public void setBmMedicine(String bmMedicine) {
        this.bmMedicine = bmMedicine;
    }

    public String getBaMedicine() {
        return baMedicine;
    }

    public void setBaMedicine(String baMedicine) {
        this.baMedicine = baMedicine;
    }

    public String getLbMedicine() {
        return lbMedicine;
    }

    public void setLbMedicine(String lbMedicine) {
        this.lbMedicine = lbMedicine;
    }

    public String getLmMedicine() {
        return lmMedicine;
    }

    public void setLmMedicine(String lmMedicine) {
        this.lmMedicine = lmMedicine;
    }

    public String getLaMedicine() {
        return laMedicine;
    }

    public void setLaMedicine(String laMedicine) {
        this.laMedicine = laMedicine;
    }

    public String getDbMedicine() {
        return dbMedicine;
    }

    public void setDbMedicine(String dbMedicine) {
        this.dbMedicine = dbMedicine;
    }

    public String getDmMedicine() {
        return dmMedicine;
    }

    public void setDmMedicine(String dmMedicine) {
        this.dmMedicine = dmMedicine;
    }

    public String getDaMedicine() {
        return daMedicine;
    }

    public void setDaMedicine(String daMedicine) {
        this.daMedicine = daMedicine;
    }

    public String getSbMedicine() {
        return sbMedicine;
    }

    public void setSbMedicine(String sbMedicine) {
        this.sbMedicine = sbMedicine;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
