/*
 * Filled through setters before sending; a page field left unset stays 0, because the fields are
 * primitive ints.
 */
package com.drabenia.etang.model;

/**
 * Request body for one page of system messages.
 */
public class MessageRequest {
    private String userid;
    private int pageNum;
    private int pageSize;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
