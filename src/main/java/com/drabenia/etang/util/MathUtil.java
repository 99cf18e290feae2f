/*
 * Each method turns its floats into BigDecimal, does the operation in decimal and converts back to
 * float, so the float rounding happens only once, at the end.
 */
package com.drabenia.etang.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Float arithmetic done in decimal, so results such as 0.1 + 0.2 come out exact.
 * Rounding is half up.
 */
public class MathUtil {

    public static float addWithScale(float v1, float v2, int scale) {
        return decimal(v1).add(decimal(v2)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float mulWithScale(float v1, float v2, int scale) {
        return decimal(v1).multiply(decimal(v2)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * With no setScale, the product keeps every decimal until floatValue.
     */
    public static float mul(float v1, float v2) {
        return decimal(v1).multiply(decimal(v2)).floatValue();
    }

    /**
     * BigDecimal.divide throws ArithmeticException when v2 is 0.
     */
    public static float div(float v1, float v2, int scale) {
        return decimal(v1).divide(decimal(v2), scale, RoundingMode.HALF_UP).floatValue();
    }

    // e.g. remainder(4.2f, 0.2f) is 0
    public static float remainder(float v1, float v2) {
        return decimal(v1).remainder(decimal(v2)).floatValue();
    }

    // e.g. round(66.666f, 1) is 66.7
    public static float round(float value, int scale) {
        return decimal(value).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float roundF(float value, int scale) {
        return round(value, scale);
    }

    /**
     * Float.toString gives the short decimal form: 0.1f becomes 0.1, not
     * 0.100000001490116119384765625 as new BigDecimal(0.1f) would give.
     */
    private static BigDecimal decimal(float value) {
        return new BigDecimal(Float.toString(value));
    }
}
