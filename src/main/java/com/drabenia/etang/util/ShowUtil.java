/*
 * Shows short Toast messages on a given context or on BaseUtil.context, which must be set before
 * the one-argument call.
 */
package com.drabenia.etang.util;

import android.content.Context;
import android.widget.Toast;

public class ShowUtil {

    /**
     * Uses the application context kept in BaseUtil.
     */
    public static void showToast(String msg) {
        showToast(BaseUtil.context, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
