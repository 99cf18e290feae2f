/*
 * A region record that the LitePal ORM stores through its DataSupport base class, and that a
 * picker can show as one item. It is Serializable, so a whole record can be put into an Intent or
 * Bundle. The class holds plain fields with getters and setters and no logic of its own, and both
 * text methods return the region's name.
 */
package com.drabenia.etang.model.table;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Region extends DataSupport implements IPickerViewData, Serializable {
    /**
     * PARENT_ID is a plain int, so no relation to another Region is kept or checked here; any tree
     * of regions is built by the code that reads these rows.
     */
    private int PARENT_ID;
    private int REGION_ID;
    private String REGION_CODE;
    private String REGION_NAME;
    private int REGION_LEVEL;
    private int REGION_ORDER;
    private String REGION_NAME_EN;
    private String REGION_SHORTNAME_EN;

    public int getREGION_ID() {
        return REGION_ID;
    }

    public void setREGION_ID(int REGION_ID) {
        this.REGION_ID = REGION_ID;
    }

    public String getREGION_CODE() {
        return REGION_CODE;
    }

    public void setREGION_CODE(String REGION_CODE) {
        this.REGION_CODE = REGION_CODE;
    }

    public String getREGION_NAME() {
        return REGION_NAME;
    }


    public void setREGION_NAME(String REGION_NAME) {
        this.REGION_NAME = REGION_NAME;
    }

    public int getREGION_LEVEL() {
        return REGION_LEVEL;
    }

    public void setREGION_LEVEL(int REGION_LEVEL) {
        this.REGION_LEVEL = REGION_LEVEL;
    }

    public int getREGION_ORDER() {
        return REGION_ORDER;
    }

    public void setREGION_ORDER(int REGION_ORDER) {
        this.REGION_ORDER = REGION_ORDER;
    }

    public String getREGION_NAME_EN() {
        return REGION_NAME_EN;
    }

    public void setREGION_NAME_EN(String REGION_NAME_EN) {
        this.REGION_NAME_EN = REGION_NAME_EN;
    }

    public String getREGION_SHORTNAME_EN() {
        return REGION_SHORTNAME_EN;
    }

    public void setREGION_SHORTNAME_EN(String REGION_SHORTNAME_EN) {
        this.REGION_SHORTNAME_EN = REGION_SHORTNAME_EN;
    }

    /**
     * Returns the raw name, so adapters that call toString show the same text as the picker, or
     * null when no name has been set.
     */
    @Override
    public String toString() {
        return this.REGION_NAME;
    }

    /**
     * The picker library calls this for each item's label, which makes REGION_NAME the only field
     * the user sees; the English name fields are not used here.
     */
    @Override
    public String getPickerViewText() {
        return this.REGION_NAME;
    }

    public int getPARENT_ID() {
        return PARENT_ID;
    }

    public void setPARENT_ID(int PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
    }
}
