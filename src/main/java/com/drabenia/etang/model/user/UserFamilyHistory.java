/*
 * Holds one user's family history row: ids, six String fields for related conditions, create and
 * update times and a deletion flag. All fields are reference types and start null; the getters and
 * setters pass values through with no checks or conversion.
 */
package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;

public class UserFamilyHistory extends BaseBean {
    private String pid;
    private String userid;
    // 糖尿病
    private String diabetes;
    // 高血压
    private String sbp;
    // 脑血管病
    private String cbs;
    // 高血脂
    private String hld;
    // 冠心病
    private String chd;
    // 慢阻肺
    private  String copd;
    // 创建日期
    private Long createDate;
    // 更新日期
    private Long updateDate;
    // 删除状态
    private Integer isdeleted;

    public String getCbs() {
        return cbs;
    }

    public void setCbs(String cbs) {
        this.cbs = cbs;
    }

    public String getChd() {
        return chd;
    }

    public void setChd(String chd) {
        this.chd = chd;
    }

    public String getCopd() {
        return copd;
    }

    public void setCopd(String copd) {
        this.copd = copd;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public String getDiabetes() {
        return diabetes;
    }

    public void setDiabetes(String diabetes) {
        this.diabetes = diabetes;
    }

    public String getHld() {
        return hld;
    }

    public void setHld(String hld) {
        this.hld = hld;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSbp() {
        return sbp;
    }

    public void setSbp(String sbp) {
        this.sbp = sbp;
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
