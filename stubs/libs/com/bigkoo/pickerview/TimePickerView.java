// Stand-in for Android-PickerView 2.x/3.x TimePickerView: only its Type enum, which picks the wheels WheelTime shows.
package com.bigkoo.pickerview;

public class TimePickerView {
    private TimePickerView() {
    }

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, YEAR_MONTH
    }
}
