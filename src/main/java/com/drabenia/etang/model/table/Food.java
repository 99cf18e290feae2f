package com.drabenia.etang.model.table;

import org.litepal.crud.DataSupport;

/**
 * A food of the diet plan, from the server and kept in the local table for swapping foods of one
 * type. amount and amountTwo are numbers as text; the image paths are relative to the server
 * root. The JSON reader fills it through the setters.
 */
public class Food extends DataSupport {
    private String foodName;
    private String foodTypeName;
    /**
     * FODETYPE001 to FODETYPE006.
     */
    private String foodTypeCode;
    private String dietImage;
    private String foodImage;
    private String unit;
    private String unitTwo;
    private String amount;
    private String amountTwo;
    private Float copies;
    private Integer meals;
    private String userid;

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodTypeName() {
        return foodTypeName;
    }

    public void setFoodTypeName(String foodTypeName) {
        this.foodTypeName = foodTypeName;
    }

    public String getFoodTypeCode() {
        return foodTypeCode;
    }

    public void setFoodTypeCode(String foodTypeCode) {
        this.foodTypeCode = foodTypeCode;
    }

    public String getDietImage() {
        return dietImage;
    }

    public void setDietImage(String dietImage) {
        this.dietImage = dietImage;
    }

    public String getFoodImage() {
        return foodImage;
    }

    public void setFoodImage(String foodImage) {
        this.foodImage = foodImage;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitTwo() {
        return unitTwo;
    }

    public void setUnitTwo(String unitTwo) {
        this.unitTwo = unitTwo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountTwo() {
        return amountTwo;
    }

    public void setAmountTwo(String amountTwo) {
        this.amountTwo = amountTwo;
    }

    public Float getCopies() {
        return copies;
    }

    public void setCopies(Float copies) {
        this.copies = copies;
    }

    public Integer getMeals() {
        return meals;
    }

    public void setMeals(Integer meals) {
        this.meals = meals;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
