package com.drabenia.etang.util.calender;

import java.util.List;

/**
 * Holds the listener type of the calendar views. The app draws its month calendar with
 * DatePicker2; no screen uses a DatePicker view of its own.
 */
public final class DatePicker {

    private DatePicker() {
    }

    public interface OnDateSelectedListener {
        /**
         * All dates selected now, as "yyyy-MM-dd" strings in the order they were tapped.
         */
        void onDateSelected(List<String> date);
    }

}
