/*
 * Holds the APK download directory and the server base address. init loads an override URL from
 * shared preferences. getServerAddress returns that override when it is non-empty, and OFFICIAL
 * otherwise, including before init has run.
 */
package com.drabenia.etang.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.drabenia.etang.util.SharedPreferencesManager;

public class Urls {
    static String APK_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + "/etang/download/apk/";
    static String OFFICIAL = "https://api.example/";
    String DB_NAME = "etang.db";
    String DB_PATH = "/data/data/com.drabenia.etang/databases/";

    private static String otherBaseUrl;

    public static void init(Context context) {
        otherBaseUrl = SharedPreferencesManager.getInstance(context).get(Keys.OTHER_BASE_URL);
    }

    public static String getServerAddress() {
        return TextUtils.isEmpty(otherBaseUrl) ? OFFICIAL : otherBaseUrl;
    }
}
