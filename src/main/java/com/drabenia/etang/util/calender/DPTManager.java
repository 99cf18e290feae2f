package com.drabenia.etang.util.calender;

/**
 * Holds the palette every calendar view draws with. Until initCalendar is called it is DPCNTheme.
 */
public class DPTManager {

    private static DPTManager sManager;

    private DPTheme theme = new DPCNTheme();

    public static DPTManager getInstance() {
        if (sManager == null) {
            sManager = new DPTManager();
        }
        return sManager;
    }

    /**
     * Applies to calendars created or redrawn after this call.
     */
    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }

}
