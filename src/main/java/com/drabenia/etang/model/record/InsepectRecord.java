/*
 * Extends Record with a date string, a picture list and a string of picture pids to delete; the
 * picture fields have the same types as those in FoodRecord.
 */
package com.drabenia.etang.model.record;

import com.drabenia.etang.model.PictureBean;

import java.util.List;

public class InsepectRecord extends Record {
    private String examineDate; // 日期(String)
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private List<PictureBean> imageInfos; // 图片信息
    private String delImgPids; // 要删除的图片PID

    public String getExamineDate() {
        return examineDate;
    }

    public void setExamineDate(String examineDate) {
        this.examineDate = examineDate;
    }

    public List<PictureBean> getImageInfos() {
        return imageInfos;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up in this record.
     */
    public void setImageInfos(List<PictureBean> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public String getDelImgPids() {
        return delImgPids;
    }

    public void setDelImgPids(String delImgPids) {
        this.delImgPids = delImgPids;
    }
}
