package com.drabenia.etang.model;

/**
 * An activity offered to the user; the start time is in epoch milliseconds.
 */
public class Movement extends BaseBean {
    private String activTitle;
    private long activStartTime;

    public String getActivTitle() {
        return activTitle;
    }

    public long getActivStartTime() {
        return activStartTime;
    }
}
