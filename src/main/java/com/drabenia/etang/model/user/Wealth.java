package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;

/**
 * A wealth entry of the user; amount is the points total.
 */
public class Wealth extends BaseBean {
    private int amount;

    public int getAmount() {
        return amount;
    }
}
