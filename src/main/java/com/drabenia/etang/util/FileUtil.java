package com.drabenia.etang.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    public static BufferedReader getFromAssets(String fileName) {
        return getFromAssets(BaseUtil.context, fileName);
    }

    /**
     * A UTF-8 reader over an asset file, or null when the file cannot be opened.
     */
    public static BufferedReader getFromAssets(Context context, String fileName) {
        try {
            return new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
