// Stand-in for XG push 3.x XGPushManager: registration answers with a token derived from the device, package and account.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * No push server is contacted: the token is the SHA-1 (hex) of the device's ANDROID_ID, the
 * package name and the account, so it is stable per device and account. The callback runs on the
 * main looper. Messages reach the app as broadcasts to XGPushBaseReceiver.
 */
public class XGPushManager {
    private static XGPushNotificationBuilder defaultBuilder;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String token = sha1(androidId + ":" + context.getPackageName() + (account == null ? "" : ":" + account));
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized XGPushNotificationBuilder getDefaultNotificationBuilder(Context context) {
        if (defaultBuilder == null) {
            defaultBuilder = new XGPushNotificationBuilder();
        }
        return defaultBuilder;
    }

    public static synchronized void setDefaultNotificationBuilder(Context context, XGPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }
}
