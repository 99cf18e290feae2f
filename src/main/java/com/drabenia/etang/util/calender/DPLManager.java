/*
 * Lazily creates one shared instance on the first getInstance call: CN when the default locale's
 * language is zh, otherwise EN. The choice is cached, so a later locale change has no effect.
 */
package com.drabenia.etang.util.calender;

import java.util.Locale;

public abstract class DPLManager {

    private static DPLManager sLanguage;

    public static DPLManager getInstance() {
        if (sLanguage == null) {
            if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
                sLanguage = new CN();
            } else {
                sLanguage = new EN();
            }
        }
        return sLanguage;
    }

    public abstract String titleBC();

    public abstract String titleEnsure();

    public abstract String[] titleWeek();

    public abstract String[] titleMonth();

}
