/*
 * Concrete DPTheme that returns a fixed colour for every slot: Color.WHITE for the background and
 * packed ARGB int literals for the rest. It keeps no state, so each call returns the same value,
 * and DPCNTheme extends it.
 */
package com.drabenia.etang.util.calender;

import android.graphics.Color;

public class DPBaseTheme extends DPTheme {

    @Override
    public int colorBG() {
        return Color.WHITE;
    }

    @Override
    public int colorBGCircle() {
        return 0x44000000;
    }

    @Override
    public int colorTitleBG() {
        return 0xfff37b7a;
    }

    @Override
    public int colorTitle() {
        return 0xeeffffff;
    }

    @Override
    public int colorToday() {
        return 0x88f37b7a;
    }

    @Override
    public int colorG() {
        return 0xee333333;
    }

    @Override
    public int colorF() {
        return 0xeec08aa4;
    }

    @Override
    public int colorWeekend() {
        return 0xeef78082;
    }

    @Override
    public int colorHoliday() {
        return 0x80fed6d6;
    }

}
