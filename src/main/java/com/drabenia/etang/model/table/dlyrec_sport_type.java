package com.drabenia.etang.model.table;

import org.litepal.crud.DataSupport;

/**
 * LitePal model of the local sport types; SPORT_TYPE_NAME equals the names of
 * StringUtil.getSportTypeList() and is only used in queries.
 */
public class dlyrec_sport_type extends DataSupport {
    private String SPORT_TYPE_CODE;
    private String SPORT_TYPE_NAME;

    public String getSPORT_TYPE_CODE() {
        return SPORT_TYPE_CODE;
    }
}
