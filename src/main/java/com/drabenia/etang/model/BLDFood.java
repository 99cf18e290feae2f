/*
 * Groups a meal's foods into six typed lists and sums each one up as a name-and-count pair.
 * getTypeList walks the groups in a fixed order and skips null or empty ones. It reads each
 * group's name and count from its first Food, and falls back to the list size when that Food has
 * no copies value.
 */
package com.drabenia.etang.model;

import com.drabenia.etang.model.table.Food;

import java.util.ArrayList;
import java.util.List;

/**
 * 早午晚加餐
 */

public class BLDFood extends BaseBean {
    private List<Food> wggj;
    private List<Food> dyrd;
    private List<Food> nai; //奶
    private List<Food> shucai; //蔬菜
    private List<Food> youzhi; //油脂
    private List<Food> shuiguo; //水果

    /**
     * The result order is wggj, dyrd, nai, shucai, shuiguo, youzhi, with between 0 and 6 items.
     * Example: shucai with three foods whose first has copies 1.5 gives count 1.5, and with copies
     * null it gives count 3.0. The other foods' copies are never read.
     */
    public List<TypeItem> getTypeList() {
        List<TypeItem> typeItems = new ArrayList<>();
        // Without copies, this group also counts its foods.
        if (wggj != null && !wggj.isEmpty()) {
            // Only the first element is read, so every food in a group is treated as sharing its
            // type name and copies value.
            Float wggjCopies = wggj.get(0).getCopies();
            if (wggjCopies == null) {
                wggjCopies = (float) wggj.size();
            }
            typeItems.add(new TypeItem(wggj.get(0).getFoodTypeName(), wggjCopies));
        }

        if (dyrd != null && !dyrd.isEmpty()) {
            Float dyrdCopies = dyrd.get(0).getCopies();
            if (dyrdCopies == null) {
                dyrdCopies = (float) dyrd.size();
            }
            typeItems.add(new TypeItem(dyrd.get(0).getFoodTypeName(), dyrdCopies));
        }

        if (nai != null && !nai.isEmpty()) {
            Float naiCopies = nai.get(0).getCopies();
            if (naiCopies == null) {
                naiCopies = (float) nai.size();
            }
            typeItems.add(new TypeItem(nai.get(0).getFoodTypeName(), naiCopies));
        }

        if (shucai != null && !shucai.isEmpty()) {
            Float shucaiCopies = shucai.get(0).getCopies();
            if (shucaiCopies == null) {
                shucaiCopies = (float) shucai.size();
            }
            typeItems.add(new TypeItem(shucai.get(0).getFoodTypeName(), shucaiCopies));
        }

        if (shuiguo != null && !shuiguo.isEmpty()) {
            Float shuiguoCopies = shuiguo.get(0).getCopies();
            if (shuiguoCopies == null) {
                shuiguoCopies = (float) shuiguo.size();
            }
            // Fruit is added before fat, so the list order differs from the field declaration
            // order.
            typeItems.add(new TypeItem(shuiguo.get(0).getFoodTypeName(), shuiguoCopies));
        }
        if (youzhi != null && !youzhi.isEmpty()) {
            Float youzhiCopies = youzhi.get(0).getCopies();
            if (youzhiCopies == null) {
                youzhiCopies = (float) youzhi.size();
            }
            typeItems.add(new TypeItem(youzhi.get(0).getFoodTypeName(), youzhiCopies));
        }
        return typeItems;
    }

    /**
     * A non-static inner class with a package-private constructor, so only code in this package
     * creates instances, and each one is tied to a BLDFood.
     */
    public class TypeItem {
        public String name;
        /**
         * A boxed Float, but getTypeList always stores a non-null value here.
         */
        public Float count;
        TypeItem(String name, Float count) {
            this.name = name;
            this.count = count;
        }
    }
    public List<Food> getWggj() {
        return wggj;
    }

    public void setWggj(List<Food> wggj) {
        this.wggj = wggj;
    }

    public List<Food> getDyrd() {
        return dyrd;
    }

    public void setDyrd(List<Food> dyrd) {
        this.dyrd = dyrd;
    }

    public List<Food> getNai() {
        return nai;
    }

    public void setNai(List<Food> nai) {
        this.nai = nai;
    }

    public List<Food> getShucai() {
        return shucai;
    }

    public void setShucai(List<Food> shucai) {
        this.shucai = shucai;
    }

    public List<Food> getYouzhi() {
        return youzhi;
    }

    public void setYouzhi(List<Food> youzhi) {
        this.youzhi = youzhi;
    }

    public List<Food> getShuiguo() {
        return shuiguo;
    }

    public void setShuiguo(List<Food> shuiguo) {
        this.shuiguo = shuiguo;
    }
}
