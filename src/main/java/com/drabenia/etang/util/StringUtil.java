/*
 * Maps between display labels, server codes and list positions for the health-tracking screens:
 * blood sugar sections (codes 10–18) and the section for a given time, diet and medicine sections,
 * diabetes types, reminder weekdays and alarm ids, picker option lists, and body-metric formulas
 * such as BMI, body fat and daily energy. Many labels come from string resources through a
 * Context; the Context-free overloads and several other methods use BaseUtil.context, which must
 * be set first. Several methods are inverses of each other, and list positions from one method are
 * used as indices by another, so list order must not change on its own.
 */
package com.drabenia.etang.util;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.drabenia.etang.R;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.model.ColorRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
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

        // Position is not code minus 10: early_morning is position 0 but code 17, and limosis is
        // position 1 and code 10. getDefaultBldTime indexes by these positions.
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

        String which = null;
        // Codes outside 10–18 leave which as null.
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

        // Any name not matched here, including the random label and unknown text, gives 18. A null
        // which throws NullPointerException.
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

        // Expects "H:mm" or "HH:mm"; a missing colon throws ArrayIndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        String[] hmControl = time.split(":");
        int hour = Integer.parseInt(hmControl[0]);
        int min = Integer.parseInt(hmControl[1]);
        // Hours 0–24 all reach a branch below, so random is kept only for hours above 24.
        String section = context.getString(R.string.random);
        // Hours 0–4 are early morning, and minutes are ignored here.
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

        // Same "HH:mm" parsing and exceptions as getSectionNameByTime.
        String[] hourMinDiet = curTime.split(":");
        int idx = 0;
        int hour = Integer.parseInt(hourMinDiet[0]);
        int min = Integer.parseInt(hourMinDiet[1]);
        String defaultSection;

        // Up to 10:00 is breakfast, 10:01–14:00 lunch, 14:01–16:00 food_plus, later is dinner.
        // Example: "16:00" gives food_plus with index 2, "16:01" dinner with index 3.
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

        // The index is returned as a String so it can be passed directly to getDietSectionByIndex.
        return getIndex ? String.valueOf(idx) : defaultSection;
    }


    /**
     * Get a diet section name based on specified index
     */
    public static String getDietSectionByIndex(Context context, String idx) {

        String section;

        // Same order as getDefaultDietSection's index: "2" is food_plus and "3" dinner. Any other
        // string gives null.
        switch (idx) {
            case "0":
                section = context.getString(R.string.breakfast);
                break;

            case "1":
                section = context.getString(R.string.lunch);
                break;

            case "2":
                section = context.getString(R.string.food_plus);
                break;

            case "3":
                section = context.getString(R.string.dinner);
                break;

            default:
                section = null;
        }

        return section;
    }


    public static ArrayList<String> getGenders(Context context) {
        // Male is position 0 and female position 1.
        ArrayList<String> genders = new ArrayList<>();
        genders.add(context.getResources().getString(R.string.male));
        genders.add(context.getResources().getString(R.string.female));
        return genders;
    }

    /**
     * Generate a list of strings from range.
     */

    public static ArrayList<String> getStringList(int beg, int end) {

        // Both ends are inclusive; (1, 3) gives "1", "2", "3", and beg > end gives an empty list.
        ArrayList<String> strings = new ArrayList<>();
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
        // Keeps the first three characters and everything from index 7, so "13812345678" becomes
        // "138****5678"; input shorter than 7 characters throws StringIndexOutOfBoundsException.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }


    /**
     * Get the list of blood color range of the given selected section.
     */

    public static List<ColorRange> getBldGluSectionRangeList(Context context, List<ColorRange> allRanges, String currentSelectedSection) {

        // Returns null for null or empty input, but an empty list when no range matches the slot.
        if (allRanges == null || allRanges.isEmpty())
            return null;

        // Checks run in order using contains, so a section containing several of these labels
        // takes the first match; any other section uses slot 1.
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

        // Per the InputFilter contract, returning "" drops the whole inserted text and returning
        // null accepts it unchanged.
        InputFilter emojiFilter = new InputFilter() {
            // The first two classes match supplementary characters written as surrogate pairs, the
            // third the range U+2600 to U+27FF.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {

                Matcher emojiMatcher = emoji.matcher(charSequence);

                if (emojiMatcher.find())
                    return "";

                if (containsEmoji(charSequence.toString())) {
                    return "";
                }
                return null;
            }

            // Returns true as soon as one char falls outside the ranges accepted by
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

            // Surrogate halves (0xD800–0xDFFF) fall outside every range, so any character beyond
            // the BMP makes containsEmoji true, as do control chars other than tab, LF and CR.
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
        // 120.0 gives "120" and 0.5 stays "0.5"; a value printed in exponent form such as "1.0E10"
        // does not end with ".0" and is returned unchanged.
        return valueStr.endsWith(".0") ? valueStr.substring(0, valueStr.indexOf(".")) : valueStr;
    }


    /**
     * Generate diabetes type list for selection.
     */
    public static ArrayList<String> getDiabetesTypeList(){

        // Positions 0–5 here are what getDTLocalIndexByServerIndex returns.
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

        // Unknown labels give null, and a null type throws NullPointerException from the switch.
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

        // Inverse of getDiabetesTypeServerIndex: server 3 (妊娠型) gives position 2, and -1 (不清楚)
        // gives position 5.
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
        // Index follows getBloodSugarMealWhichList positions, and each time falls inside the
        // section getSectionNameByTime gives for that position; 8 (random) and any other index
        // keep 09:00.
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

    // Overloads without a Context: they use the application context kept in BaseUtil.

    public static List<String> getBloodSugarMealWhichList() {
        return getBloodSugarMealWhichList(BaseUtil.context);
    }

    public static String getBloodSugarMealWhichByCode(int code) {
        return getBloodSugarMealWhichByCode(BaseUtil.context, code);
    }

    public static int getBloodSugarMealWhichByName(String which) {
        return getBloodSugarMealWhichByName(BaseUtil.context, which);
    }

    public static String getSectionNameByTime(String time) {
        return getSectionNameByTime(BaseUtil.context, time);
    }

    public static ArrayList<String> getGenders() {
        return getGenders(BaseUtil.context);
    }

    public static List<ColorRange> getBldGluSectionRangeList(List<ColorRange> allRanges, String currentSelectedSection) {
        return getBldGluSectionRangeList(BaseUtil.context, allRanges, currentSelectedSection);
    }

    /**
     * Generate a list of strings from beg to end (both inclusive) in steps of step.
     * e.g. (0, 59, 10) -> 0, 10, 20, 30, 40, 50
     */
    public static ArrayList<String> getStringList(int beg, int end, int step) {

        ArrayList<String> strings = new ArrayList<>();
        // step must be positive, or i never passes end.
        for (int i = beg; i <= end; i += step) {
            strings.add(String.valueOf(i));
        }

        return strings;
    }

    /**
     * Join the items with "," (callers split on ","), or return the default when there are none.
     */
    public static String getStringsByListWithDefault(List<String> items, String defaultStr) {
        // A null or empty list returns defaultStr unchanged.
        if (items == null || items.isEmpty())
            return defaultStr;

        return TextUtils.join(",", items);
    }

    // 当前时间对应的血糖时段: "section" 返回时段名称, "tag" 返回它在 getBloodSugarMealWhichList() 中的位置
    public static String getBloodSugarTimeSection(String key) {
        // At 10:00 the section is breakfast_after, and "tag" gives "2", its position in
        // getBloodSugarMealWhichList. Any key other than "tag" returns the name.
        String section = getSectionNameByTime(DateUtil.getHMTime(System.currentTimeMillis()));
        return "tag".equals(key) ? String.valueOf(getBloodSugarMealWhichList().indexOf(section)) : section;
    }

    // 记录血糖后的提示, 按等级编码 (001 太低, 002 偏低, 003 正常, 004 偏高, 005/006 太高)
    public static String getBloodSugarNoticeText(String levelCode) {
        if (levelCode == null)
            return "";

        // Matching uses contains in this order, so any non-null code without 001–004, including
        // unknown codes, gets the too-high text.
        if (levelCode.contains("001"))
            return "血糖太低, 请立即进食含糖食物, 15分钟后复测; 如仍未好转请及时就医。";

        else if (levelCode.contains("002"))
            return "血糖偏低, 请避免剧烈运动并按时进餐, 可适当补充碳水化合物。";

        else if (levelCode.contains("003"))
            return "血糖控制得很好, 请继续保持良好的饮食和运动习惯。";

        else if (levelCode.contains("004"))
            return "血糖偏高, 请注意控制饮食, 适当增加运动。";

        return "血糖太高, 请及时咨询医生或就医, 避免病情加重。";
    }

    public static List<String> getBloodSugarReasonList() {
        // Wrapping Arrays.asList in a new ArrayList gives each caller a fresh list that can be
        // resized without affecting other calls.
        return new ArrayList<>(Arrays.asList("无", "饮食过量", "饮食不足", "运动过量", "运动不足",
                "漏服药物", "情绪波动", "睡眠不足", "感冒发烧"));
    }

    public static List<String> getBloodPressureReasonList() {
        return new ArrayList<>(Arrays.asList("无", "情绪激动", "饮酒", "吸烟", "饮食过咸",
                "睡眠不足", "漏服药物", "剧烈运动"));
    }

    public static List<String> getSportReasonList() {
        return new ArrayList<>(Arrays.asList("无", "餐后运动", "空腹运动", "运动前低血糖",
                "运动后低血糖", "身体不适"));
    }

    public static List<String> getUseMedicineReasonList() {
        return new ArrayList<>(Arrays.asList("无", "按时服药", "漏服后补服", "遵医嘱加量",
                "遵医嘱减量", "血糖偏高", "血糖偏低"));
    }

    // 用药时段, 服务端编码为位置+10 (10~19)
    public static List<String> getMedicineMealWhichList() {
        return new ArrayList<>(Arrays.asList("早餐前", "早餐时", "早餐后", "午餐前", "午餐时",
                "午餐后", "晚餐前", "晚餐时", "晚餐后", "睡前"));
    }

    // 各用药时段的默认提醒时间, 与 getMedicineMealWhichList() 一一对应
    public static String getDefaultMedicineTime(int index) {
        // An index outside 0–9 throws ArrayIndexOutOfBoundsException.
        String[] times = {"06:30", "07:00", "07:30", "11:30", "12:00", "12:30", "17:30", "18:00", "18:30", "22:00"};
        return times[index];
    }

    // 当前时间对应的用药时段: "section" 返回时段名称, "tag" 返回它在 getMedicineMealWhichList() 中的位置
    public static String getMealSection(String key) {
        // Only the hour in the device's default time zone is used: 21:00–04:59 is 睡前 (9), 05–06 is
        // 0, 07 is 1, 08–09 is 2, 10–11 is 3, 12 is 4, 13–16 is 5, 17 is 6, 18 is 7 and 19–20 is
        // 8.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int idx;
        if (hour >= 21 || hour < 5)
            idx = 9;
        else if (hour < 7)
            idx = 0;
        else if (hour < 8)
            idx = 1;
        else if (hour < 10)
            idx = 2;
        else if (hour < 12)
            idx = 3;
        else if (hour < 13)
            idx = 4;
        else if (hour < 17)
            idx = 5;
        else if (hour < 18)
            idx = 6;
        else if (hour < 19)
            idx = 7;
        else
            idx = 8;

        return "tag".equals(key) ? String.valueOf(idx) : getMedicineMealWhichList().get(idx);
    }

    // 饮食时段, 服务端编码为位置+10; 顺序: 早餐、午餐、晚餐、加餐
    public static List<String> getFoodMealWhichList() {
        Context context = BaseUtil.context;
        // Order differs from getDefaultDietSection's index: here dinner is position 2 and
        // food_plus position 3.
        return new ArrayList<>(Arrays.asList(context.getString(R.string.breakfast), context.getString(R.string.lunch),
                context.getString(R.string.dinner), context.getString(R.string.food_plus)));
    }

    // 当前时间对应的饮食时段: "section" 返回时段名称, "tag" 返回它在 getFoodMealWhichList() 中的位置
    public static String getMealWhich(String key) {
        String section = getDefaultDietSection(BaseUtil.context, DateUtil.getHMTime(System.currentTimeMillis()), false);
        // At 15:00 the section is food_plus, so "tag" gives "3" here while getDefaultDietSection
        // with getIndex gives "2".
        return "tag".equals(key) ? String.valueOf(getFoodMealWhichList().indexOf(section)) : section;
    }

    /**
     * Food groups. The names are the FIRST_TYPE_NAME values of table dlyrec_food_item. withOther
     * adds "其他" for foods entered by hand.
     */
    public static List<String> getFoodTypeList(boolean withOther) {
        List<String> types = new ArrayList<>(Arrays.asList("谷薯类", "蔬菜类", "水果类", "大豆类",
                "奶类", "肉蛋类", "坚果类", "油脂类"));
        // 其他 is appended last, at position 8.
        if (withOther)
            types.add("其他");

        return types;
    }

    // The names are the SPORT_TYPE_NAME values of table dlyrec_sport_type.
    public static List<String> getSportTypeList() {
        return new ArrayList<>(Arrays.asList("散步", "快走", "慢跑", "骑自行车", "游泳", "太极拳",
                "广场舞", "爬山", "跳绳", "羽毛球", "乒乓球", "篮球", "瑜伽", "健身操"));
    }

    // 药量选择: 胰岛素按单位取整数 1~100, 其余按半片/半粒 0.5~10
    public static ArrayList<String> getUnitList(String unit) {
        // Insulin doses are whole units "1" to "100".
        if (isInsulinUnit(unit))
            return getStringList(1, 100);

        ArrayList<String> doses = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            // Gives 20 values in 0.5 steps, "0.5", "1", "1.5" … "10", with reformatFloatStr
            // removing the ".0".
            doses.add(reformatFloatStr(i * 0.5f));
        }

        return doses;
    }

    public static int getUnitInitValueIndex(ArrayList<String> unitList, String unit) {
        // "10" is at position 9 of the insulin list and "1" at position 1 of the half-step list,
        // so the returned positions are 9 and 1.
        return unitList.indexOf(isInsulinUnit(unit) ? "10" : "1");
    }

    private static boolean isInsulinUnit(String unit) {
        // Uppercasing makes any unit containing u or U count as insulin, e.g. "IU"; null is never
        // insulin.
        return unit != null && (unit.contains("单位") || unit.toUpperCase().contains("U"));
    }

    // 周一 ~ 周日, 位置+1 即 weekTimes 中的数字
    public static List<String> getWeekDayList() {
        return new ArrayList<>(Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日"));
    }

    /**
     * Selected weekday positions to weekTimes, e.g. [0, 2, 4] -> "1,3,5". No selection gives
     * "8", a reminder that does not repeat.
     */
    public static String getWeekTimes(List<Integer> selectIds) {
        if (selectIds == null || selectIds.isEmpty())
            return "8";

        // Copied so that sorting does not reorder the caller's list.
        List<Integer> ids = new ArrayList<>(selectIds);
        Collections.sort(ids);
        StringBuilder weekTimes = new StringBuilder();
        for (Integer id : ids) {
            if (weekTimes.length() > 0)
                weekTimes.append(",");
            // Positions 0–6 become 1–7; duplicates are kept, so [2, 2] gives "3,3".
            weekTimes.append(id + 1);
        }

        return weekTimes.toString();
    }

    // weekTimes to weekday positions, e.g. "1,3,5" -> [0, 2, 4]; the reverse of getWeekTimes
    public static List<Integer> getNoticeRepeatIndex(String weekTimes) {
        List<Integer> ids = new ArrayList<>();
        // A null weekTimes throws NullPointerException at split, and an empty string throws
        // NumberFormatException.
        if ("8".equals(weekTimes))
            return ids;

        for (String day : weekTimes.split(",")) {
            ids.add(Integer.parseInt(day.trim()) - 1);
        }

        return ids;
    }

    // 重复描述: 未选择为"永不", 全选为"每天", 其余列出所选的星期
    public static String getRepeatDes(List<Integer> selectIds) {
        if (selectIds == null || selectIds.isEmpty())
            return BaseUtil.context.getString(R.string.never_forever);

        // This compares the count of entries, so any seven entries give 每天.
        if (selectIds.size() == 7)
            return "每天";

        List<Integer> ids = new ArrayList<>(selectIds);
        Collections.sort(ids);
        List<String> weekDays = getWeekDayList();
        List<String> names = new ArrayList<>();
        for (Integer id : ids) {
            // Positions outside 0–6 throw IndexOutOfBoundsException.
            names.add(weekDays.get(id));
        }

        return TextUtils.join(" ", names);
    }

    // "HH:mm": index 0 gives the hour, 1 the minute
    public static int getSplitTime(String time, int index) {
        // An index past the last part throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[index]);
    }

    /**
     * Numeric alarm id from time, remind type and weekday, e.g. ("08:30", 1, '3') -> "083013".
     * Callers parse it as the alarm's int id.
     */
    public static String getClockId(String time, int remindType, String weekDay) {
        // Parsed as an int, the leading zero drops, so "083013" becomes 83013.
        return time.replace(":", "") + remindType + weekDay;
    }

    public static String getClockId(String time, int remindType, char weekDay) {
        // String.valueOf keeps the char as text; appending a char to an int directly would add its
        // numeric code instead.
        return getClockId(time, remindType, String.valueOf(weekDay));
    }

    // remindType: 1 血糖, 2 用药, 3 运动, 4 血压, 5 复诊, 其它(6) 其他
    public static String getNoticeTitle(int remindType) {
        switch (remindType) {
            case 1:
                return "血糖提醒";
            case 2:
                return "用药提醒";
            case 3:
                return "运动提醒";
            case 4:
                return "血压提醒";
            case 5:
                return "复诊提醒";
            default:
                return "其他提醒";
        }
    }

    public static String getClockTitle(int remindType) {
        return getNoticeTitle(remindType);
    }

    public static String getClockMessage(int remindType) {
        switch (remindType) {
            case 1:
                return "该测血糖啦, 请按时测量并记录";
            case 2:
                return "该用药啦, 请按时按量用药";
            case 3:
                return "该运动啦, 适量运动有助于控制血糖";
            case 4:
                return "该测血压啦, 请按时测量并记录";
            case 5:
                return "别忘了按时去医院复诊哦";
            default:
                return "您设置的提醒时间到了";
        }
    }

    // 其他提醒的内容, remindType 为位置+3 (3~6)
    public static List<String> getNoticeContentList() {
        return new ArrayList<>(Arrays.asList("运动", "测血压", "复诊", "其他"));
    }

    // 记录历史页签, 与 getRecordTypeByName 的类型一一对应
    public static List<String> getHistoryTabList() {
        return new ArrayList<>(Arrays.asList("全部", "血糖", "用药", "饮食", "运动", "血压", "糖化",
                "体重", "检查", "病历"));
    }

    public static String getRecordTypeByName(String name) {
        String[] types = {Constants.TYPE_ALL, Constants.TYPE_BLOOD_GLUCOSE, Constants.TYPE_MEDICATION,
                Constants.TYPE_DIET, Constants.TYPE_SPORT, Constants.TYPE_BLOOD_PRESS, Constants.TYPE_HBA1C,
                Constants.TYPE_WEIGHT, Constants.TYPE_EXAMINE, Constants.TYPE_MEDICALHIS};
        // A name not in getHistoryTabList gives indexOf -1 and throws
        // ArrayIndexOutOfBoundsException, so both lists must stay in the same order.
        return types[getHistoryTabList().indexOf(name)];
    }

    // 知识分类, 服务端编码为位置+10
    public static List<String> getKnowTypeNameList() {
        return new ArrayList<>(Arrays.asList("糖尿病常识", "饮食", "运动", "用药", "血糖监测",
                "并发症", "心理"));
    }

    // 等级名称, 按积分
    public static String getLevelNameByIntegral(int integral) {
        // Lower bounds are inclusive: 99 is LV1, 100 is LV2, 4999 is LV5 and 5000 is LV6.
        if (integral < 100)
            return "LV1 新手";
        else if (integral < 500)
            return "LV2 入门";
        else if (integral < 1000)
            return "LV3 进阶";
        else if (integral < 3000)
            return "LV4 达人";
        else if (integral < 5000)
            return "LV5 高手";

        return "LV6 专家";
    }

    // 1 医生, 2 营养师, 3 护士
    public static String getCareMemberByType(int type) {
        switch (type) {
            case 1:
                return "医生";
            case 2:
                return "营养师";
            case 3:
                return "护士";
            default:
                return "";
        }
    }

    // 密码只保留字母和数字
    public static String stringFilterPwd(String str) {
        // Removes every char outside ASCII letters and digits, so "ab_12!" becomes "ab12".
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    // 只保留汉字
    public static String stringFilterChinese(String str) {
        // Keeps only chars in U+4E00–U+9FA5, dropping digits, Latin letters and Chinese
        // punctuation.
        return str.replaceAll("[^\u4E00-\u9FA5]", "");
    }

    /**
     * The health document lists below are stored as positions (single choice) or as the joined
     * names (multiple choice, where position 0 "无" excludes the others).
     */
    public static List<String> getDiabetesTypes() {
        return new ArrayList<>(Arrays.asList("1型糖尿病", "2型糖尿病", "妊娠糖尿病", "特殊类型糖尿病", "糖尿病前期"));
    }

    public static List<String> getDiseaseSymptoms() {
        return new ArrayList<>(Arrays.asList("无", "多饮", "多食", "多尿", "体重下降", "乏力",
                "视物模糊", "皮肤瘙痒", "手脚麻木"));
    }

    public static List<String> getParallelDiseases() {
        return new ArrayList<>(Arrays.asList("无", "糖尿病肾病", "糖尿病视网膜病变", "糖尿病神经病变",
                "糖尿病足", "心脑血管病变"));
    }

    public static List<String> getPassedHistoryDiseases() {
        return new ArrayList<>(Arrays.asList("无", "高血压", "高血脂", "冠心病", "脑卒中", "脂肪肝",
                "痛风", "甲状腺疾病"));
    }

    public static List<String> getAllergyMeidcines() {
        return new ArrayList<>(Arrays.asList("无", "青霉素类", "头孢类", "磺胺类", "阿司匹林", "胰岛素", "其他"));
    }

    public static List<String> getFamilyMembers() {
        return new ArrayList<>(Arrays.asList("无", "父亲", "母亲", "兄弟姐妹", "子女", "祖父母", "外祖父母"));
    }

    public static List<String> getDietHabitList() {
        return new ArrayList<>(Arrays.asList("荤素均衡", "偏荤", "偏素", "偏咸", "偏甜", "偏油腻"));
    }

    public static List<String> getSmokeHabitList() {
        return new ArrayList<>(Arrays.asList("不吸烟", "已戒烟", "偶尔吸烟", "经常吸烟"));
    }

    // 频率, 饮酒和运动频率共用
    public static List<String> getDrinkSamshuList() {
        return new ArrayList<>(Arrays.asList("从不", "偶尔", "经常", "每天"));
    }

    // 睡眠质量, 对应 SeekBarView 的 0~4
    public static List<String> getSleepQualitys() {
        return new ArrayList<>(Arrays.asList("很差", "较差", "一般", "较好", "很好"));
    }

    // 体力劳动强度, 每日热量计算按位置取值
    public static List<String> getPhysicalStrength() {
        return new ArrayList<>(Arrays.asList("卧床休息", "轻体力劳动", "中体力劳动", "重体力劳动"));
    }

    // 每日热量计算用的孕期状态
    public static List<String> getPregnancyState() {
        return new ArrayList<>(Arrays.asList("未怀孕", "孕早期", "孕中期", "孕晚期", "哺乳期"));
    }

    // 健康档案中的孕期状态
    public static List<String> getPregnancyState2() {
        return new ArrayList<>(Arrays.asList("未怀孕", "备孕期", "怀孕期", "哺乳期"));
    }

    /**
     * Shared by getBmiDesColor and getBodyFateRateDesColor.
     */
    private static final String COLOR_NORMAL = "#3391E4";
    private static final String COLOR_WARN = "#FDA13B";
    private static final String COLOR_DANGER = "#D74A4A";

    // BMI = 体重(kg) / 身高(m)²
    public static float getBmiNumber(float weight, int height) {
        // Height is in centimetres; 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86, and a height of 0
        // divides float by zero.
        float meter = height / 100f;
        return weight / (meter * meter);
    }

    // 中国成人标准: <18.5 偏瘦, <24 正常, <28 超重, 其余肥胖
    public static String getBmiDes(float bmi) {
        // 18.5 itself is 正常 and 24.0 is 超重.
        if (bmi < 18.5f)
            return "偏瘦";
        else if (bmi < 24)
            return "正常";
        else if (bmi < 28)
            return "超重";

        return "肥胖";
    }

    public static int getBmiDesColor(String des) {
        if ("正常".equals(des))
            return Color.parseColor(COLOR_NORMAL);

        // Labels other than 正常 and 肥胖, including unknown text, get the warning color.
        return Color.parseColor("肥胖".equals(des) ? COLOR_DANGER : COLOR_WARN);
    }

    // 体脂率 (Deurenberg): 1.2×BMI + 0.23×年龄 - 5.4 - 10.8×性别(男1, 女0)
    public static float getBodyFatRatePercent(int age, String gender, int height, float weight) {
        // Any gender text other than the male resource counts as female. Example: male, 30 years,
        // 175 cm, 70 kg gives 27.43 + 6.9 − 5.4 − 10.8 ≈ 18.13.
        int sex = BaseUtil.context.getString(R.string.male).equals(gender) ? 1 : 0;
        return 1.2f * getBmiNumber(weight, height) + 0.23f * age - 5.4f - 10.8f * sex;
    }

    // 标准范围: 男 30岁及以下 14~20%, 以上 17~23%; 女 30岁及以下 17~24%, 以上 20~27%。超出上限5%以内为偏胖
    public static String getBodyFatRateDes(float percent, int age, String gender) {
        boolean male = BaseUtil.context.getString(R.string.male).equals(gender);
        // For the male example above, age 30 gives low 14 and high 20, so 18.13 is 标准; 25 would be
        // 偏胖 and above 25 肥胖.
        float low = male ? (age <= 30 ? 14 : 17) : (age <= 30 ? 17 : 20);
        float high = male ? (age <= 30 ? 20 : 23) : (age <= 30 ? 24 : 27);
        if (percent < low)
            return "偏瘦";
        else if (percent <= high)
            return "标准";
        else if (percent <= high + 5)
            return "偏胖";

        return "肥胖";
    }

    public static int getBodyFateRateDesColor(String des) {
        if ("标准".equals(des))
            return Color.parseColor(COLOR_NORMAL);

        // Same color scheme as getBmiDesColor.
        return Color.parseColor("肥胖".equals(des) ? COLOR_DANGER : COLOR_WARN);
    }

    /**
     * 每公斤标准体重每日所需热量(kcal), 按体力劳动强度 (getPhysicalStrength 的位置, 未选按轻体力)
     * 和 BMI 分类 (消瘦 <18.5, 正常, 超重 >=24)。
     */
    public static int getEnergyEfficiency(int height, float weight, int age, String physicalStrength) {
        int[][] table = {
                {25, 20, 15},   // 卧床休息
                {35, 30, 20},   // 轻体力劳动
                {40, 35, 30},   // 中体力劳动
                {45, 40, 35}};  // 重体力劳动
        int strength = getPhysicalStrength().indexOf(physicalStrength);
        float bmi = getBmiNumber(weight, height);
        // Column index: 0 below 18.5, 1 below 24, 2 otherwise.
        int bmiClass = bmi < 18.5f ? 0 : (bmi < 24 ? 1 : 2);
        // An unknown strength label uses row 1; 175 cm, 70 kg and 轻体力劳动 give row 1, column 1, so
        // 30.
        return table[strength == -1 ? 1 : strength][bmiClass];
    }

    // 标准体重(kg): 儿童(12岁及以下) 年龄×2+8; 成人男 身高-105, 女 身高-105-2.5
    public static float getStandardWeight(int height, int age, String gender) {
        if (age <= 12)
            return age * 2 + 8;

        // 175 cm gives 70 for a male and 67.5 for any other gender.
        return BaseUtil.context.getString(R.string.male).equals(gender) ? height - 105 : height - 107.5f;
    }

    /**
     * 每日所需热量(kcal) = 标准体重 × 每公斤所需热量, 孕中期加300, 孕晚期加450, 哺乳期加500;
     * 儿童(12岁及以下) 为 1000 + 年龄×100。
     */
    public static float getDailyIntakingAmount(float standardWeight, int energyEfficiency, int age, String pregnancyState) {
        if (age <= 12)
            return 1000 + age * 100;

        // Indexed by getPregnancyState positions, so 未怀孕 and 孕早期 add nothing.
        int[] extra = {0, 0, 300, 450, 500};
        int state = getPregnancyState().indexOf(pregnancyState);
        // 70 kg × 30 gives 2100, and 孕中期 makes it 2400; an unknown state adds 0.
        return standardWeight * energyEfficiency + (state == -1 ? 0 : extra[state]);
    }

    // 由糖化血红蛋白(%)估算平均血糖(mmol/L): 1.59 × HbA1c - 2.59
    public static float getAvarageSugar(String hba1c) {
        // HbA1c "7" gives 11.13 − 2.59 = 8.54; non-numeric text throws NumberFormatException and
        // null throws NullPointerException.
        return 1.59f * Float.parseFloat(hba1c) - 2.59f;
    }
}
