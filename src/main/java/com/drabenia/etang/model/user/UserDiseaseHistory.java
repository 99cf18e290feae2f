/*
 * Holds one user's diabetes history row: ids, a type code, diagnosis, create and update times as
 * Long, free-text history fields and a deletion flag. Every field is a boxed or reference type, so
 * any of them may be null when not set. Accessors only store and return values, with no checks,
 * defaults or links between fields.
 */
package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;

public class UserDiseaseHistory extends BaseBean {
    private String pid;
    private String userid;
    // 糖尿病类型
    private Integer diabeticType;
    // 诊断日期
    private Long diagnosisDate;
    // 药物过敏史
    private String allergyDrug;
    // 已知引发症状
    private String causeSymp;
    // 神经病变
    private String neopathy;
    // 病史
    private String medicalHis;
    // 创建日期
    private Long createDate;
    // 更新日期
    private Long updateDate;
    // 删除状态
    private Integer isdeleted;

    public String getAllergyDrug() {
        return allergyDrug;
    }

    public void setAllergyDrug(String allergyDrug) {
        this.allergyDrug = allergyDrug;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Integer getDiabeticType() {
        return diabeticType;
    }

    public void setDiabeticType(Integer diabeticType) {
        this.diabeticType = diabeticType;
    }

    public Long getDiagnosisDate() {
        return diagnosisDate;
    }

    public void setDiagnosisDate(Long diagnosisDate) {
        this.diagnosisDate = diagnosisDate;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getMedicalHis() {
        return medicalHis;
    }

    public void setMedicalHis(String medicalHis) {
        this.medicalHis = medicalHis;
    }

    public String getNeopathy() {
        return neopathy;
    }

    public void setNeopathy(String neopathy) {
        this.neopathy = neopathy;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public String getCauseSymp() {
        return causeSymp;
    }

    public void setCauseSymp(String causeSymp) {
        this.causeSymp = causeSymp;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
