package com.drabenia.etang.model.table;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * LitePal model of the local food list; field names are the column names as they stand.
 * FIRST_TYPE_NAME is the food group as StringUtil.getFoodTypeList names it. Serializable lets an
 * item travel in an Intent extra.
 */
public class dlyrec_food_item extends DataSupport implements Serializable {
    private String pid;
    private String FOOD_CODE;
    private String FOOD_NAME;
    private String FOOD_UNIT;
    private String FIRST_TYPE_NAME;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFOOD_CODE() {
        return FOOD_CODE;
    }

    public void setFOOD_CODE(String FOOD_CODE) {
        this.FOOD_CODE = FOOD_CODE;
    }

    public String getFOOD_NAME() {
        return FOOD_NAME;
    }

    public void setFOOD_NAME(String FOOD_NAME) {
        this.FOOD_NAME = FOOD_NAME;
    }

    public String getFOOD_UNIT() {
        return FOOD_UNIT;
    }

    public void setFOOD_UNIT(String FOOD_UNIT) {
        this.FOOD_UNIT = FOOD_UNIT;
    }

    public void setFIRST_TYPE_NAME(String FIRST_TYPE_NAME) {
        this.FIRST_TYPE_NAME = FIRST_TYPE_NAME;
    }
}
