package com.drabenia.etang.model;

/**
 * Request body for one page of record history, sorted by sortFields in orderName order.
 */
public class HistoryRequestBody {
    private String sortFields;
    private String userid;
    private String orderName;
    private int pageNum;
    private int pageSize;

    public HistoryRequestBody(String sortFields, String userid, String orderName, int pageNum, int pageSize) {
        this.sortFields = sortFields;
        this.userid = userid;
        this.orderName = orderName;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
