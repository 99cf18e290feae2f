package com.drabenia.etang.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.drabenia.etang.R;
import com.drabenia.etang.model.ColorRange;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful utilities for string manipulation.
 */

public class StringUtil {

    /**
     * Get all meal time sections for BLD mgt.
     */
    public static List<String> getBloodSugarMealWhichList(Context context) {

        // Display order differs from server codes. For example, early morning comes first here but
        // has code 17.
        List<String> whichList = new ArrayList<>();
        whichList.add(context.getString(R.string.early_morning));
        whichList.add(context.getString(R.string.limosis));
        whichList.add(context.getString(R.string.breakfast_after));
        whichList.add(context.getString(R.string.lunch_before));
        whichList.add(context.getString(R.string.lunch_after));
        whichList.add(context.getString(R.string.dinner_before));
        whichList.add(context.getString(R.string.dinner_after));
        whichList.add(context.getString(R.string.sleep_before));
        whichList.add(context.getString(R.string.random));

        return whichList;
    }


    /**
     * Get string name of a meal time section by server code.
     */
    public static String getBloodSugarMealWhichByCode(Context context, int code) {

        // Only codes 10 to 18 are mapped. Any other code returns null.
        String which = null;
        switch (code) {
            case 10:
                which = context.getString(R.string.limosis);
                break;

            case 11:
                which = context.getString(R.string.breakfast_after);
                break;

            case 12:
                which = context.getString(R.string.lunch_before);
                break;

            case 13:
                which = context.getString(R.string.lunch_after);
                break;

            case 14:
                which = context.getString(R.string.dinner_before);
                break;

            case 15:
                which = context.getString(R.string.dinner_after);
                break;

            case 16:
                which = context.getString(R.string.sleep_before);
                break;

            case 17:
                which = context.getString(R.string.early_morning);
                break;

            case 18:
                which = context.getString(R.string.random);
                break;
        }

        return which;
    }

    /**
     * Get server code by section name.
     */
    public static int getBloodSugarMealWhichByName(Context context, String which) {

        // which must not be null. Any unmatched name, not just random, returns 18.
        if (which.equals(context.getString(R.string.limosis)))
            return 10;

        else if (which.equals(context.getString(R.string.breakfast_after)))
            return 11;

        else if (which.equals(context.getString(R.string.lunch_before)))
            return 12;

        else if (which.equals(context.getString(R.string.lunch_after)))
            return 13;

        else if (which.equals(context.getString(R.string.dinner_before)))
            return 14;

        else if (which.equals(context.getString(R.string.dinner_after)))
            return 15;

        else if (which.equals(context.getString(R.string.sleep_before)))
            return 16;

        else if (which.equals(context.getString(R.string.early_morning)))
            return 17;

        return 18;
    }


    public static String getSectionNameByTime(Context context, String time) {

        // Expects "H:mm" or "HH:mm". A missing colon throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        String[] hmControl = time.split(":");
        int hour = Integer.parseInt(hmControl[0]);
        int min = Integer.parseInt(hmControl[1]);
        String section = context.getString(R.string.random);
        // Branches are tested in order, so each boundary goes to the earlier section. For example,
        // 08:30 is limosis and 08:31 is after breakfast, while 13:00 is before lunch and 13:01 is
        // after lunch.
        if (hour < 5) {
            section = context.getString(R.string.early_morning);

        } else if (     //早餐前
                (hour == 8 && min <= 30) || hour == 5 || hour == 6 || hour == 7) {
            section = context.getString(R.string.limosis);

        } else if (     //早餐后
                hour == 8 || hour == 9 || (hour == 10 && min <= 30)) {
            section = context.getString(R.string.breakfast_after);

        } else if ( //午餐前
                (hour == 10 && min > 30) || hour == 11 || hour == 12 || (hour == 13 && min == 0)) {
            section = context.getString(R.string.lunch_before);

        } else if (     //午餐后
                (hour == 13 && min > 0) || hour == 14 || hour == 15 || (hour == 16 && min <= 30)) {
            section = context.getString(R.string.lunch_after);

        } else if (  //晚餐前
                (hour == 16 && min > 30) || hour == 17 || hour == 18 || (hour == 19 && min <= 30)) {
            section = context.getString(R.string.dinner_before);

        } else if (     //晚餐后
                (hour == 19 && min > 30) || hour == 20 || (hour == 21 && min <= 30)) {
            section = context.getString(R.string.dinner_after);

        } else if (     //睡前
                hour == 21 || hour <= 24) {
            section = context.getString(R.string.sleep_before);
        }

        return section;
    }


    /**
     * Get name of the default section of the current date/time
     */
    public static String getDefaultDietSection(Context context, String curTime, boolean getIndex) {

        String[] hourMinDiet = curTime.split(":");
        int idx = 0;
        int hour = Integer.parseInt(hourMinDiet[0]);
        int min = Integer.parseInt(hourMinDiet[1]);
        String defaultSection;

        // Each full hour stays in the earlier section. 10:00 is breakfast and 10:01 is lunch,
        // 14:00 is lunch and 14:01 is food_plus, and 16:00 is food_plus and 16:01 is dinner.
        if (hour < 10 || (hour == 10 && min == 0)) {
            defaultSection = context.getString(R.string.breakfast);
            idx = 0;

        } else if (hour < 14 || (hour == 14 && min == 0)) {
            defaultSection = context.getString(R.string.lunch);
            idx = 1;

        } else if ((hour == 16 && min == 0) || hour < 16) {
            defaultSection = context.getString(R.string.food_plus);
            idx = 2;

        } else {
            defaultSection = context.getString(R.string.dinner);
            idx = 3;
        }

        // With getIndex set, the index 0 to 3 is returned as a string rather than a name.
        return getIndex ? String.valueOf(idx) : defaultSection;
    }


    /**
     * Get a diet section name based on specified index
     */
    public static String getDietSectionByIndex(Context context, String idx) {

        String section;

        // Here "2" maps to dinner and "3" to food_plus. Any other string gives null.
        switch (idx) {
            case "0":
                section = context.getString(R.string.breakfast);
                break;

            case "1":
                section = context.getString(R.string.lunch);
                break;

            case "2":
                section = context.getString(R.string.dinner);
                break;

            case "3":
                section = context.getString(R.string.food_plus);
                break;

            default:
                section = null;
        }

        return section;
    }


    public static ArrayList<String> getGenders(Context context) {
        ArrayList<String> genders = new ArrayList<>();
        genders.add(context.getResources().getString(R.string.male));
        genders.add(context.getResources().getString(R.string.female));
        return genders;
    }

    /**
     * Generate a list of strings from range.
     */

    public static ArrayList<String> getStringList(int beg, int end) {

        ArrayList<String> strings = new ArrayList<>();
        // Both ends are inclusive: (1, 3) gives ["1", "2", "3"]. If beg is greater than end, the
        // list is empty.
        while (beg <= end) {
            strings.add(String.valueOf(beg));
            beg++;
        }

        return strings;
    }

    public static List<String> getPhysicalIntensityList() {

        List<String> intensities = new ArrayList<>();
        intensities.add("极轻度(久坐或极少量运动)");
        intensities.add("轻度(每周费力工作 1~3 天)");
        intensities.add("中度(每周费力工作 3-5 天)");
        intensities.add("重度(每周费力工作 6-7 天)");
        intensities.add("极重度(每天都费力工作)");
        return intensities;
    }

    public static String getPTRTimeLabel() {
        return String.format("上次更新时间:%s", DateUtil.getHMTime(System.currentTimeMillis()));
    }

    /**
     * Mask the middle digits of a mobile number.
     */

    public static String getVagueMobile(String mobile) {
        // 13812345678 becomes 138****5678. Fewer than 7 characters throws
        // StringIndexOutOfBoundsException.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }


    /**
     * Get the list of blood color range of the given selected section.
     */

    public static List<ColorRange> getBldGluSectionRangeList(Context context, List<ColorRange> allRanges, String currentSelectedSection) {

        // Null or empty input returns null, not an empty list.
        if (allRanges == null || allRanges.isEmpty())
            return null;

        // Order matters because these are substring tests. Early morning is 0, before sleep is 3,
        // any name containing eat_after is 2, and everything else is 1.
        int timeSlot = 1;   // Default time slot
        if (currentSelectedSection.contains(context.getString(R.string.early_morning))) //early mrng case
            timeSlot = 0;

        else if (currentSelectedSection.contains(context.getString(R.string.sleep_before))) //sleep before case
            timeSlot = 3;

        else if (currentSelectedSection.contains(context.getString(R.string.eat_after)))   //after meal case
            timeSlot = 2;

        List<ColorRange> filteredRanges = new ArrayList<>();
        for (ColorRange range : allRanges) {

            if (timeSlot == range.getMealTime())
                filteredRanges.add(range);
        }

        return filteredRanges;
    }

    public static InputFilter getEmojiFilter(){

        InputFilter emojiFilter = new InputFilter() {
            // The first two classes match surrogate pairs. The third matches a range of BMP symbol
            // characters.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {

                Matcher emojiMatcher = emoji.matcher(charSequence);

                // Returning "" drops the whole inserted chunk. Returning null accepts it
                // unchanged.
                if (emojiMatcher.find())
                    return "";

                if (containsEmoji(charSequence.toString())) {
                    return "";
                }
                return null;
            }

            // Returns true as soon as one char falls outside the ranges listed in
            // isEmojiCharacter.
            private boolean containsEmoji(String source) {
                int len = source.length();

                for (int i = 0; i < len; i++) {
                    char codePoint = source.charAt(i);

                    if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                        return true;
                    }
                }

                return false;
            }

            // Surrogate halves (0xD800 to 0xDFFF) and most control characters below 0x20 fall
            // outside every range.
            private boolean isEmojiCharacter(char codePoint) {
                return (codePoint == 0x0) ||
                        (codePoint == 0x9) ||
                        (codePoint == 0xA) ||
                        (codePoint == 0xD) ||
                        ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                        ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                        ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
            }

        };

        return emojiFilter;
    }

    /**
     * Reformatting float numbers by getting rid of 0 on the tail.
     *
     * e.g. value=120.0 -> 120
     */
    public static String reformatFloatStr(Float value) {

        if(value == null)
            return "";

        String valueStr = String.valueOf(value);
        // 120.0 becomes "120" and 120.5 stays "120.5". Exponent forms such as "1.0E10" do not end
        // in ".0" and are left unchanged.
        return valueStr.endsWith(".0") ? valueStr.substring(0, valueStr.indexOf(".")) : valueStr;
    }


    /**
     * Generate diabetes type list for selection.
     */
    public static ArrayList<String> getDiabetesTypeList(){

        // Position in this list is the local index used by getDTLocalIndexByServerIndex.
        ArrayList<String> types = new ArrayList<>();
        types.add("1型");
        types.add("2型");
        types.add("妊娠型");
        types.add("糖前期");
        types.add("暂无");
        types.add("不清楚");

        return types;
    }

    public static Integer getDiabetesTypeServerIndex(String type){

        // A null type throws NullPointerException. Unknown labels return null, so callers must not
        // unbox without checking.
        switch(type){

            case "1型":
                return 1;
            case "2型":
                return 2;
            case "妊娠型":
                return 3;
            case "糖前期":
                return 4;
            case "暂无":
                return 0;
            case "不清楚":
                return -1;
            default:
                return null;
        }
    }

    public static Integer getDTLocalIndexByServerIndex(int index){

        // This is the inverse of the list order. For example, server 0 ("暂无") gives local 4, and
        // server -1 gives 5.
        switch (index){
            case -1:
                return 5;
            case 0:
                return 4;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return null;
        }
    }

    // 默认血糖测量时间
    public static String getDefaultBldTime(int index){
        // The index follows getBloodSugarMealWhichList order, from 0 (early morning, 02:30) to 7
        // (before sleep, 22:00). Index 8 (random) and any other value use 09:00.
        String time = "09:00";

        switch (index){
            case 0:
                time = "02:30";
                break;
            case 1:
                time = "06:30";
                break;
            case 2:
                time = "09:30";
                break;
            case 3:
                time = "11:30";
                break;
            case 4:
                time = "14:00";
                break;
            case 5:
                time = "18:00";
                break;
            case 6:
                time = "20:00";
                break;
            case 7:
                time = "22:00";
                break;
        }

        return time;
    }
}
