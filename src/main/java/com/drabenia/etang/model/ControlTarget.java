package com.drabenia.etang.model;

/**
 * A control goal of the user. goalValue is null while the health archive lacks the data.
 * category is set by the screen, not by the server: true on the first goal of a type.
 */
public class ControlTarget extends BaseBean {
    private String goalTypeName;
    private String goalName;
    private String goalValue;
    private boolean category;

    public String getGoalTypeName() {
        return goalTypeName;
    }

    public String getGoalName() {
        return goalName;
    }

    public String getGoalValue() {
        return goalValue;
    }

    public boolean isCategory() {
        return category;
    }

    public void setCategory(boolean category) {
        this.category = category;
    }
}
