/*
 * Holds a points total with a list of IntegralTask entries; the class only stores and returns
 * these two values, with no checks or derived state.
 */
package com.drabenia.etang.model.integral;

import com.drabenia.etang.model.BaseBean;

import java.util.List;

public class IntegralResponse extends BaseBean {
    // 积分总数
    private int amount;

    private List<IntegralTask> integralTasks;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public List<IntegralTask> getIntegralTasks() {
        return integralTasks;
    }

    public void setIntegralTasks(List<IntegralTask> integralTasks) {
        this.integralTasks = integralTasks;
    }
}
