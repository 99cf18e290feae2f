/*
 * Groups three parts of a user's data: a HealthDoc, a list of maps from String to Integer, and a
 * list of Wealth entries. Each is a plain reference set and read as is.
 */
package com.drabenia.etang.model.user;

import com.drabenia.etang.model.BaseBean;
import com.drabenia.etang.model.HealthDoc;

import java.util.List;
import java.util.Map;

public class UserInfo extends BaseBean {
    private HealthDoc diaArchive;
    /**
     * Each element is its own String to Integer map, read back exactly as set.
     */
    private List<Map<String, Integer>> myActivities;
    private List<Wealth> myWealths;

    public HealthDoc getDiaArchive() {
        return diaArchive;
    }

    public void setDiaArchive(HealthDoc diaArchive) {
        this.diaArchive = diaArchive;
    }

    public List<Map<String, Integer>> getMyActivities() {
        return myActivities;
    }

    public void setMyActivities(List<Map<String, Integer>> myActivities) {
        this.myActivities = myActivities;
    }

    public List<Wealth> getMyWealths() {
        return myWealths;
    }

    public void setMyWealths(List<Wealth> myWealths) {
        this.myWealths = myWealths;
    }
}
