// Stand-in for Android-PickerView view.WheelTime (with getValueSelected()): year/month/day/hour/minute wheels inside a given View.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The wheels are the WheelView descendants of the view handed in, taken in layout (depth-first)
 * order, since a stand-in has no R ids: with five they are year, month, day, hour, minute; with
 * seven or more the first and the last are side spacers (the app's left_padding/right_padding)
 * and the second to sixth are year, month, day, hour, minute. The type hides the wheels it does
 * not show. Years run from 1900 to 2100; the day wheel follows the month and year chosen.
 */
public class WheelTime {
    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;

    private final TimePickerView.Type type;
    private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMins;

    public WheelTime(View view, TimePickerView.Type type) {
        this.type = type;
        List<WheelView> wheels = new ArrayList<>();
        collectWheels(view, wheels);
        int first = wheels.size() >= 7 ? 1 : 0;
        if (wheels.size() < first + 5) {
            throw new IllegalArgumentException("WheelTime needs five WheelView children, found " + wheels.size());
        }
        wvYear = wheels.get(first);
        wvMonth = wheels.get(first + 1);
        wvDay = wheels.get(first + 2);
        wvHours = wheels.get(first + 3);
        wvMins = wheels.get(first + 4);
    }

    static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), out);
            }
        }
    }

    /** month is 0-based, as Calendar keeps it. */
    public void setPicker(int year, int month, int day, int h, int m) {
        wvYear.setAdapter(new ArrayWheelAdapter<>(range(START_YEAR, END_YEAR)));
        wvYear.setLabel("年");
        wvYear.setCurrentItem(year - START_YEAR);

        wvMonth.setAdapter(new ArrayWheelAdapter<>(range(1, 12)));
        wvMonth.setLabel("月");
        wvMonth.setCurrentItem(month);

        wvDay.setLabel("日");
        updateDays();
        wvDay.setCurrentItem(day - 1);

        wvHours.setAdapter(new ArrayWheelAdapter<>(range(0, 23)));
        wvHours.setLabel("时");
        wvHours.setCurrentItem(h);

        wvMins.setAdapter(new ArrayWheelAdapter<>(range(0, 59)));
        wvMins.setLabel("分");
        wvMins.setCurrentItem(m);

        OnItemSelectedListener daysFollow = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wvYear.setOnItemSelectedListener(daysFollow);
        wvMonth.setOnItemSelectedListener(daysFollow);

        boolean date = type != TimePickerView.Type.HOURS_MINS;
        boolean time = type == TimePickerView.Type.ALL || type == TimePickerView.Type.HOURS_MINS;
        wvYear.setVisibility(date ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(date ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(date && type != TimePickerView.Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
        wvHours.setVisibility(time ? View.VISIBLE : View.GONE);
        wvMins.setVisibility(time ? View.VISIBLE : View.GONE);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setAdapter(new ArrayWheelAdapter<>(range(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /** The wheels' values; seconds and milliseconds are zero. */
    public Calendar getValueSelected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                wvHours.getCurrentItem(), wvMins.getCurrentItem(), 0);
        return c;
    }
}
