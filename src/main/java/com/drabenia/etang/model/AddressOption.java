/*
 * Holds three levels of Region choices, each level nested one list deeper than the one before.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.table.Region;

import java.util.List;

public class AddressOption extends BaseBean {
    /**
     * All three lists start null until set, and the getters return them as stored without copying.
     */
    private List<Region> options1Items;
    /**
     * Needs one outer index to reach a Region list, while options3Items needs two.
     */
    private List<List<Region>> options2Items;
    private List<List<List<Region>>> options3Items;

    public List<Region> getOptions1Items() {
        return options1Items;
    }

    public void setOptions1Items(List<Region> options1Items) {
        this.options1Items = options1Items;
    }

    public List<List<Region>> getOptions2Items() {
        return options2Items;
    }

    public void setOptions2Items(List<List<Region>> options2Items) {
        this.options2Items = options2Items;
    }

    public List<List<List<Region>>> getOptions3Items() {
        return options3Items;
    }

    public void setOptions3Items(List<List<List<Region>>> options3Items) {
        this.options3Items = options3Items;
    }
}
