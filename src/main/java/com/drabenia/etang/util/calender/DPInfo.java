/*
 * Plain mutable holder of twelve public boolean flags and two strings, strG and strF, with no
 * behaviour. The fields stay false or null until a caller sets them.
 */
package com.drabenia.etang.util.calender;

public class DPInfo {

    public boolean isToday;
    public boolean isWeekend;
    public boolean isHoliday;
    public boolean isSolarTerms;
    public boolean isFestival;
    public boolean isDeferred;
    public boolean isDecorBG;
    public boolean isDecorTL;
    public boolean isDecorTR;
    public boolean isDecorT;
    public boolean isDecorL;
    public boolean isDecorR;
    public String strG;
    public String strF;

}
