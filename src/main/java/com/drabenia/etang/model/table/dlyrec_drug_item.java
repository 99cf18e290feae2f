package com.drabenia.etang.model.table;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * LitePal model of the local drug list; field names are the column names as they stand.
 * FIRST_TYPE_CODE is the drug group ("10" to "13") and FIRST_ZH_CHAR the pinyin initial of the
 * name; both are used in queries, and the initial also heads the sections of
 * SelectMedicineAdapter. Serializable lets an item travel in an Intent extra.
 */
public class dlyrec_drug_item extends DataSupport implements Serializable {
    private String DRUG_CODE;
    private String DRUG_NAME;
    private String DRUG_UNIT;
    private String DRUG_MEASURE;
    private String FIRST_TYPE_CODE;
    private String FIRST_ZH_CHAR;

    public String getDRUG_CODE() {
        return DRUG_CODE;
    }

    public String getDRUG_NAME() {
        return DRUG_NAME;
    }

    public String getDRUG_UNIT() {
        return DRUG_UNIT;
    }

    public String getDRUG_MEASURE() {
        return DRUG_MEASURE;
    }

    public String getFIRST_ZH_CHAR() {
        return FIRST_ZH_CHAR;
    }
}
