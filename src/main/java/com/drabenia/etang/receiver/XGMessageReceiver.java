/*
 * Receives messages from the push SDK and turns the text ("pass-through") messages into local
 * notifications. onTextMessage parses the JSON in the custom content and uses its "bizType" to
 * choose a target. That target is no tap action, a web page under the server address, or the
 * comment list or login screen, depending on the stored login flag. sendNotificationAndJump wraps
 * the target in a PendingIntent, and sendNotification builds the notice from the message's "title"
 * and "content". The register, tag, click and shown callbacks are empty.
 */
package com.drabenia.etang.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.SharedPreferencesManager;

import java.util.UUID;

import timber.log.Timber;

public class XGMessageReceiver extends XGPushBaseReceiver {

    /**
     * Set by onTextMessage before either helper runs; both helpers read it.
     */
    private Context context;

    /**
     * The registration, unregistration and tag callbacks below do nothing; the SDK's results are
     * ignored.
     */
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Timber.i("onTextMessage--> XGPushTextMessage = %s", xgPushTextMessage.toString());
        this.context = context;
        // A message with no parsable JSON or no "bizType" is dropped without a notification.
        JSONObject json = JSON.parseObject(xgPushTextMessage.getCustomContent());
        if (json == null || json.getString("bizType") == null)
            return;
        // Values other than these four match no case, so no notification is posted; "002004" is
        // listed but does nothing either.
        switch (json.getString("bizType")) {
            case "002001":
                sendNotification(json, null, "article_update");
                break;
            case "002002":
                String url = json.getString("url");
                // The last character of the server address is dropped before the relative url is
                // added. If the address ends with "/" and the url begins with "/", the result has
                // a single slash between them.
                url = Urls.getServerAddress().substring(0, Urls.getServerAddress().length() - 1) + url;
                sendNotificationAndJump(json, url, RemoteWebPageActivity.class, "article_update");
                break;
            case "002003":
                // Only logged-in users get the comment-list page. The stored userid and token go
                // into the query string, and logged-out users are sent to login instead.
                SharedPreferencesManager instance = SharedPreferencesManager.getInstance(context);
                if (instance.get("KEY_MARK_LOGIN", Boolean.class, false)) {
                    sendNotificationAndJump(json, Urls.getServerAddress() + "redirect/commentlist?userid=" +
                            instance.get("userid") + "&token=" + instance.get("token"), RemoteWebPageActivity.class,
                            "article_comment");
                } else {
                    sendNotificationAndJump(json, null, LoginActivity.class, "article_comment");
                }
                break;
            case "002004":
                break;
        }
    }

    /**
     * Fills the title and text from the message's "title" and "content" keys; a missing key gives
     * a null field.
     */
    private void sendNotification(JSONObject json, PendingIntent pendingIntent, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Channels exist only from O on, so the channel id given by the caller is dropped on older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            channelId = null;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
        notification.setContentTitle(json.getString("title"))
                .setContentText(json.getString("content"))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Quicker.getAppNotifyType(context))
                .setSmallIcon(R.drawable.etang_icon_white);
        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        }
        // A random notification id means each message gets its own entry and none replaces
        // another.
        if (notificationManager != null)
            notificationManager.notify(UUID.randomUUID().hashCode(), notification.build());
    }

    /**
     * Same wrapping as in the alarm receiver: the url goes into a nested "bundle" extra only when
     * it is not empty, and a random request code keeps the PendingIntents apart.
     */
    private void sendNotificationAndJump(JSONObject json, String url, Class toClass, String channelId) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url))
            bundle.putString("url", url);
        Intent intent = new Intent(context, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle", bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(json, pendingIntent, channelId);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }
}
