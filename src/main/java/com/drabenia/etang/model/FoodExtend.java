package com.drabenia.etang.model;

import com.drabenia.etang.model.table.dlyrec_food_item;

/**
 * A food in a diet record. While the screen edits it, food and dose hold the local food item and
 * the amount; the flat fields are what the server stores and sends back.
 */
public class FoodExtend extends BaseBean {
    private String foodPid;
    private String foodCode;
    private String foodName;
    private String foodUnit;
    private String foodCount;

    public dlyrec_food_item food;
    public String dose;

    /**
     * Used by the JSON readers.
     */
    public FoodExtend() {
    }

    public FoodExtend(dlyrec_food_item food, String dose) {
        this.food = food;
        this.dose = dose;
    }

    public String getFoodPid() {
        return foodPid;
    }

    public void setFoodPid(String foodPid) {
        this.foodPid = foodPid;
    }

    public String getFoodCode() {
        return foodCode;
    }

    public void setFoodCode(String foodCode) {
        this.foodCode = foodCode;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodUnit() {
        return foodUnit;
    }

    public void setFoodUnit(String foodUnit) {
        this.foodUnit = foodUnit;
    }

    public String getFoodCount() {
        return foodCount;
    }

    public void setFoodCount(String foodCount) {
        this.foodCount = foodCount;
    }
}
