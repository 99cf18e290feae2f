/*
 * Holds one static Context, which initialize must set before any subclass reads it.
 */
package com.drabenia.etang.util;

import android.content.Context;

public class BaseUtil {

    public static Context context;

    public static void initialize(Context c) {
        context = c;
    }
}
