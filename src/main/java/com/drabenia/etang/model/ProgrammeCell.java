/*
 * Bean for one cell of a reminder plan: pid and planCode identifiers, a time string, int xaxis and
 * yaxis values, a remind type, an open value, userid and remind text. equals compares pid alone,
 * so two cells with the same pid count as equal whatever their time, axes or text.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.BaseBean;


public class ProgrammeCell extends BaseBean {
    private String pid;
    private String planCode;
    private String time;

    /**
     * Primitive ints default to 0, while remindType and isOpen below are boxed and may be null.
     */
    private int xaxis;
    private int yaxis;
    private Integer remindType;

    private String userid;
    private Integer isOpen;
    private String remindText;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getXaxis() {
        return xaxis;
    }

    public void setXaxis(int xaxis) {
        this.xaxis = xaxis;
    }

    public int getYaxis() {
        return yaxis;
    }

    public void setYaxis(int yaxis) {
        this.yaxis = yaxis;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public Integer getRemindType() {
        return remindType;
    }

    public void setRemindType(Integer remindType) {
        this.remindType = remindType;
    }

    @Override
    public boolean equals(Object o) {
        // List.contains, indexOf and remove call this method, so a lookup finds a cell by pid even
        // after its time or axes change; the argument must be a ProgrammeCell and this pid
        // non-null.
        return this.pid.equals(((ProgrammeCell) o).getPid());
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }
}
