/*
 * Bean for one blood-sugar reminder plan: its name, description and identifiers, plus two separate
 * views of its cells, a list of BloodSugarNoticeRow rows and a flat list of ProgrammeCell entries.
 * Equality and hashing both rest on planCode alone, so two instances with the same code count as
 * one plan in hash-based collections and in list lookups such as contains or indexOf.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;

import java.util.ArrayList;
import java.util.List;


public class BloodSugarNoticeProgramme extends BaseBean {
    private String planName;
    private String describe;
    private String pid;
    private String planCode;
    /**
     * Set independently of remindGluPlanDatas; nothing here keeps the rows and the flat cell list
     * in step.
     */
    private ArrayList<BloodSugarNoticeRow> rowList;
    private List<ProgrammeCell> remindGluPlanDatas;
    /**
     * Boxed, so it may be null when never set; unboxing it unchecked throws NullPointerException.
     */
    private Integer isSysPlan;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public ArrayList<BloodSugarNoticeRow> getRowList() {
        return rowList;
    }

    public void setRowList(ArrayList<BloodSugarNoticeRow> rowList) {
        this.rowList = rowList;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    @Override
    public boolean equals(Object o) {
        // Only planCode is compared; the argument is cast without a type check and this plan's
        // planCode is dereferenced, so callers must pass a BloodSugarNoticeProgramme and hold a
        // non-null code.
        return this.planCode.equals(((BloodSugarNoticeProgramme) o).getPlanCode());
    }

    @Override
    public int hashCode() {
        // Hashes planCode alone, with 0 for null, so equal plans under equals always land in the
        // same hash bucket.
        return planCode == null ? 0 : planCode.hashCode();
    }

    public List<ProgrammeCell> getRemindGluPlanDatas() {
        return remindGluPlanDatas;
    }

    public void setRemindGluPlanDatas(List<ProgrammeCell> remindGluPlanDatas) {
        this.remindGluPlanDatas = remindGluPlanDatas;
    }

    public Integer getIsSysPlan() {
        return isSysPlan;
    }

    public void setIsSysPlan(Integer isSysPlan) {
        this.isSysPlan = isSysPlan;
    }
}
