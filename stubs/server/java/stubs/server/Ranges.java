// Stand-in for the app's REST server: the colour ranges (ColorRange lists) that grade readings.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Each list covers its whole scale without gaps: neighbouring ranges share a bound. Glucose ranges
 * exist for every mealTime (0 early morning, 1 before meal, 2 after meal, 3 before sleep) with the
 * levels 太低 001, 偏低 002, 正常 003, 偏高 004, 太高 005.
 */
final class Ranges {

    static final String BLUE = "#3391E4";
    static final String ORANGE = "#FDA13B";
    static final String RED = "#D74A4A";
    private static final String[] GLU_LEVELS = {"太低", "偏低", "正常", "偏高", "太高"};
    private static final String[] GLU_RGB = {RED, ORANGE, BLUE, ORANGE, RED};

    private Ranges() {
    }

    /** Bounds per mealTime; gestational diabetes (type 3) gets the tighter targets. */
    private static float[] glucoseBounds(int mealTime, Integer diabetesType) {
        boolean gestational = diabetesType != null && diabetesType == 3;
        switch (mealTime) {
            case 2:
                return gestational ? new float[]{0, 2.8f, 4.4f, 6.7f, 11.1f, 30} : new float[]{0, 2.8f, 4.4f, 10.0f, 13.9f, 30};
            case 3:
                return gestational ? new float[]{0, 2.8f, 4.4f, 6.7f, 11.1f, 30} : new float[]{0, 2.8f, 4.4f, 8.0f, 13.9f, 30};
            default:
                return gestational ? new float[]{0, 2.8f, 3.3f, 5.3f, 11.1f, 30} : new float[]{0, 2.8f, 3.9f, 7.0f, 13.9f, 30};
        }
    }

    static JsonArray glucose(Integer diabetesType) {
        JsonArray list = new JsonArray();
        for (int meal = 0; meal < 4; meal++) {
            float[] b = glucoseBounds(meal, diabetesType);
            for (int i = 0; i < 5; i++) {
                JsonObject r = range("BG" + meal + "0" + (i + 1), GLU_LEVELS[i], "00" + (i + 1), GLU_RGB[i], 1, b[i], b[i + 1]);
                r.addProperty("mealTime", meal);
                list.add(r);
            }
        }
        return list;
    }

    /** Level code of a glucose value for a meal section code (10..18). */
    static String glucoseLevel(float value, int mealsTimes, Integer diabetesType) {
        float[] b = glucoseBounds(mealTimeOf(mealsTimes), diabetesType);
        String code = "001";
        for (int i = 0; i < 5; i++) {
            if (value >= b[i] && value <= b[i + 1]) code = "00" + (i + 1);
        }
        return code;
    }

    /** 17 early morning → 0, 16 before sleep → 3, after-meal sections → 2, the rest → 1. */
    static int mealTimeOf(int mealsTimes) {
        switch (mealsTimes) {
            case 17:
                return 0;
            case 16:
                return 3;
            case 11:
            case 13:
            case 15:
                return 2;
            default:
                return 1;
        }
    }

    static JsonArray hba1c() {
        JsonArray list = new JsonArray();
        list.add(range("HB1", "理想", "HBA1C01", BLUE, 5, 0, 6.0f));
        list.add(range("HB2", "良好", "HBA1C02", BLUE, 5, 6.0f, 6.5f));
        list.add(range("HB3", "一般", "HBA1C03", ORANGE, 5, 6.5f, 7.5f));
        list.add(range("HB4", "较差", "HBA1C04", ORANGE, 5, 7.5f, 9.0f));
        list.add(range("HB5", "很差", "HBA1C05", RED, 5, 9.0f, 20));
        return list;
    }

    static JsonArray pressure() {
        JsonArray list = new JsonArray();
        float[][] b = {{0, 90, 140, 160, 300}, {0, 60, 90, 100, 200}};
        String[] levels = {"偏低", "正常", "偏高", "太高"};
        String[] rgb = {ORANGE, BLUE, ORANGE, RED};
        for (int type = 0; type < 2; type++) {
            for (int i = 0; i < 4; i++) {
                JsonObject r = range("BP" + type + i, levels[i], "BP0" + (i + 1), rgb[i], 2, b[type][i], b[type][i + 1]);
                r.addProperty("bloodPressureType", type);
                list.add(r);
            }
        }
        return list;
    }

    static JsonArray heartRate() {
        JsonArray list = new JsonArray();
        list.add(range("HR1", "偏低", "HR01", ORANGE, 3, 0, 60));
        list.add(range("HR2", "正常", "HR02", BLUE, 3, 60, 100));
        list.add(range("HR3", "偏高", "HR03", RED, 3, 100, 250));
        return list;
    }

    static JsonArray bmi() {
        JsonArray list = new JsonArray();
        list.add(range("BMI1", "偏瘦", "BMI01", ORANGE, 4, 0, 18.5f));
        list.add(range("BMI2", "正常", "BMI02", BLUE, 4, 18.5f, 24));
        list.add(range("BMI3", "超重", "BMI03", ORANGE, 4, 24, 28));
        list.add(range("BMI4", "肥胖", "BMI04", RED, 4, 28, 80));
        return list;
    }

    /** The 正常 (or first good) range of a list, as "floor-upper". */
    static String normalOf(JsonArray list, int mealTime, Integer pressureType) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject r = list.get(i).getAsJsonObject();
            if (mealTime >= 0 && StubServer.intOf(r, "mealTime", -1) != mealTime) continue;
            if (pressureType != null && StubServer.intOf(r, "bloodPressureType", -1) != pressureType) continue;
            String level = StubServer.str(r, "level");
            if ("正常".equals(level) || "理想".equals(level)) {
                return fmt(r.get("valueFloor").getAsFloat()) + "-" + fmt(r.get("valueUpper").getAsFloat());
            }
        }
        return null;
    }

    private static String fmt(float f) {
        return f == Math.rint(f) ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static JsonObject range(String pid, String level, String code, String rgb, int ruleType, float floor, float upper) {
        JsonObject r = new JsonObject();
        r.addProperty("pid", pid);
        r.addProperty("level", level);
        r.addProperty("levelCode", code);
        r.addProperty("rgb", rgb);
        r.addProperty("ruleType", ruleType);
        r.addProperty("valueFloor", floor);
        r.addProperty("valueUpper", upper);
        return r;
    }
}
