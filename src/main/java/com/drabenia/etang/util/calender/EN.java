package com.drabenia.etang.util.calender;

/**
 * English labels of the calendar, used for every locale other than Chinese.
 */
public class EN extends DPLManager {

    @Override
    public String titleBC() {
        return "B.C.";
    }

    @Override
    public String titleEnsure() {
        return "Ensure";
    }

    @Override
    public String[] titleWeek() {
        return new String[]{"S", "M", "T", "W", "T", "F", "S"};
    }

    @Override
    public String[] titleMonth() {
        return new String[]{"January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"};
    }

}
