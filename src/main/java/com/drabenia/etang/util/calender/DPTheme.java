/*
 * Abstract palette contract in which each method returns one colour as an int; DPBaseTheme
 * supplies fixed values for all nine.
 */
package com.drabenia.etang.util.calender;

public abstract class DPTheme {

    public abstract int colorBG();

    public abstract int colorBGCircle();

    public abstract int colorTitleBG();

    public abstract int colorTitle();

    public abstract int colorToday();

    public abstract int colorG();

    public abstract int colorF();

    public abstract int colorWeekend();

    public abstract int colorHoliday();

}
