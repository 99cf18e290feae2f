/*
 * Has no getters: Gson in RetrofitBuilder serializes the private fields directly, so renaming a
 * field changes its JSON key.
 */
package com.drabenia.etang.model.integral;

/**
 * Request body for the points pages, sorted by sortFields in orderName order.
 */
public class IntegralRequest {
    private String userid;
    private int pageNum;
    private int pageSize;
    /**
     * Strings left unset stay null; pageNum and pageSize default to 0.
     */
    private String sortFields;
    private String orderName;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortFields(String sortFields) {
        this.sortFields = sortFields;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }
}
