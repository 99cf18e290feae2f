package com.drabenia.etang.util;

import android.graphics.Color;

import com.drabenia.etang.R;
import com.drabenia.etang.model.ColorRange;

import java.util.List;

/**
 * Colours of measured values, taken from the user's ColorRange lists.
 */
public class ColorUtil {

    // Text colour when no range matches
    private static final String COLOR_NONE = "#555C66";

    /**
     * The first range with floor <= value <= upper (a missing bound is open), or null.
     */
    public static ColorRange getColorRange(List<ColorRange> ranges, float value) {
        if (ranges == null)
            return null;

        for (ColorRange range : ranges) {
            if ((range.getValueFloor() == null || value >= range.getValueFloor())
                    && (range.getValueUpper() == null || value <= range.getValueUpper()))
                return range;
        }
        return null;
    }

    public static int getValueColor(List<ColorRange> ranges, float value) {
        return getColor(getColorRange(ranges, value));
    }

    /**
     * A blood pressure reading takes the systolic range, unless that one is normal or not found;
     * then it takes the diastolic range.
     */
    public static ColorRange getBloodPressureColorRange(List<ColorRange> sbpRanges, List<ColorRange> dbpRanges, String sbp, String dbp) {
        ColorRange sbpRange = getColorRange(sbpRanges, Float.parseFloat(sbp));
        ColorRange dbpRange = getColorRange(dbpRanges, Float.parseFloat(dbp));
        if (sbpRange == null || (dbpRange != null && sbpRange.getLevel() != null && sbpRange.getLevel().contains("正常")))
            return dbpRange;

        return sbpRange;
    }

    public static int getBloodPressureColor(List<ColorRange> sbpRanges, List<ColorRange> dbpRanges, String sbp, String dbp) {
        return getColor(getBloodPressureColorRange(sbpRanges, dbpRanges, sbp, dbp));
    }

    // Ruler pointer image in the colour of the range
    public static int getRulerIndicatorByColor(String rgb) {
        switch (rgb) {
            case "#FDA13B":      // 橙色
                return R.drawable.ruler_indicator_orange;
            case "#D74A4A":      // 红色
                return R.drawable.ruler_indicator_red;
            default:             // 蓝色 #3391E4
                return R.drawable.ruler_indicator_blue;
        }
    }

    private static int getColor(ColorRange range) {
        return Color.parseColor(range == null ? COLOR_NONE : range.getRgb());
    }
}
