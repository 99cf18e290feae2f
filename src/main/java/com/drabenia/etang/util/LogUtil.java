/*
 * Writes info-level messages to android.util.Log, tagged "etang" unless a tag is passed.
 */
package com.drabenia.etang.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "etang";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
