// Stand-in for Umeng share Config: the debug switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
