/*
 * Extends Record with one meal entry: a meal period, its time, the foods eaten, attached pictures
 * and a string of picture pids to remove, all plain stored values.
 */
package com.drabenia.etang.model.record;

import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.PictureBean;

import java.util.ArrayList;
import java.util.List;

public class FoodRecord extends Record {
    private String userid;
    private int mealsTimes; // 早中晚餐标记
    private String mealsTime; // 餐饮时间
    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList or a subclass
     * of it.
     */
    private ArrayList<FoodExtend> dietFoods;
    private List<PictureBean> imageInfos; // 图片信息
    /**
     * Held as a single String; this class does not split or check it.
     */
    private String delImgPids; // 要删除的图片pid

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getMealsTimes() {
        return mealsTimes;
    }

    public void setMealsTimes(int mealsTimes) {
        this.mealsTimes = mealsTimes;
    }

    public String getMealsTime() {
        return mealsTime;
    }

    public void setMealsTime(String mealsTime) {
        this.mealsTime = mealsTime;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this record.
     */
    public ArrayList<FoodExtend> getDietFoods() {
        return dietFoods;
    }

    public void setDietFoods(ArrayList<FoodExtend> dietFoods) {
        this.dietFoods = dietFoods;
    }

    public List<PictureBean> getImageInfos() {
        return imageInfos;
    }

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
