package com.drabenia.etang.model.integral;

import com.drabenia.etang.model.BaseBean;

/**
 * One change of the user's points; createDate is in epoch milliseconds.
 */
public class IntegralDetailResponse extends BaseBean {
    private String bizName;
    private int amount;
    private long createDate;

    public String getBizName() {
        return bizName;
    }

    public int getAmount() {
        return amount;
    }

    public long getCreateDate() {
        return createDate;
    }
}
