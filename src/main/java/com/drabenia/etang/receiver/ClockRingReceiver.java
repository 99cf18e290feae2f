/*
 * Turns alarm broadcasts into user-facing prompts. onReceive first handles what every alarm needs:
 * it signals the test-timer end, and it re-arms repeating alarms through AlarmUtil with the same
 * intent. It then picks a path by action: the weekly report notice goes through
 * sendNotificationAndJump and sendNotification, and the measurement reminder goes to
 * doNextAccordAppState. onReceive stores the Context in a field before anything else, because the
 * helper methods read that field instead of taking a parameter.
 */
package com.drabenia.etang.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BldReportActivity;
import com.drabenia.etang.activity.DialogHelperActivity;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.util.AlarmUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.SharedPreferencesManager;

import java.util.UUID;

import timber.log.Timber;

/**
 * Handles alarm broadcasts. The "com.drabenia.etang.clock" action posts the weekly report notice.
 * Any other action goes to the measurement reminder, which uses the alarm's id.
 */
public class ClockRingReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; the helper methods depend on this field.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Both extras default to 0, so an alarm sent without them has id 0 and does not repeat.
        int id = intent.getIntExtra("id", 0);
        long intervalMillis = intent.getLongExtra("intervalMillis", 0);
        Timber.i("clock id --> " + id);
        // The stored end time is turned into an id with the same MMddHHmmss rule that getTimeId
        // uses, so this matches only an alarm whose id was built from that same moment; a match
        // sends a plain "TEST_TIMER_END_TIME" broadcast to any listener.
        if (id == DateUtil.getTimeId(SharedPreferencesManager.getInstance(context).get(
                "TEST_TIMER_END_TIME", Long.class))) {
            context.sendBroadcast(new Intent("TEST_TIMER_END_TIME"));
        }
        // A repeating alarm is re-armed one interval after the time it actually fired, with the
        // same intent, so drift in delivery carries into the next alarm.
        if (intervalMillis != 0)
            AlarmUtil.setAlarmTime(context, System.currentTimeMillis() + intervalMillis, intent);
        if (intent.getAction().equals("com.drabenia.etang.clock")) {
            SharedPreferencesManager instance = SharedPreferencesManager.getInstance(context);
            String channelId = null;
            // Notification channels exist from Android O on, so older devices get a null channel
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "report_analyze";
            }
            // The login flag sets where a tap on the report notice goes: the report screen if
            // logged in, the login screen otherwise, with the same text in both cases.
            if (instance.get("KEY_MARK_LOGIN", Boolean.class, false)) {
                sendNotificationAndJump("每周血糖分析报告", "又到了每周血糖的回顾时间，抽空看看给你的分析建议吧~", null, BldReportActivity.class,
                        channelId);
            } else {
                sendNotificationAndJump("每周血糖分析报告", "又到了每周血糖的回顾时间，抽空看看给你的分析建议吧~", null, LoginActivity.class, channelId);
            }
        } else {
            // Every action other than the weekly one is treated as a measurement reminder keyed by
            // the alarm id.
            doNextAccordAppState("测糖提醒", "餐后2小时已到，测完血糖来记录一下吧~", id);
        }
    }

    /**
     * Quicker.getAppStatus decides how to show the reminder: status 1 opens DialogHelperActivity
     * at once, and status 2 posts a notification that opens the same dialog when tapped. Any other
     * status shows nothing.
     */
    private void doNextAccordAppState(String title, String msg, int id) {
        int appStatus = Quicker.getAppStatus(context);
        Intent intent = new Intent(context, DialogHelperActivity.class);
        intent.putExtra("dialogType", 1);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opened at once, the dialog gets the app's notify type in "flag"; the notification path
        // passes -1 instead.
        if (appStatus == 1) {
            intent.putExtra("flag", Quicker.getAppNotifyType(context));
            context.startActivity(intent);
        } else if (appStatus == 2) {
            intent.putExtra("flag", -1);
            // The alarm id is used as the request code, so different alarms get separate
            // PendingIntents. With flags 0, a second alarm with the same id reuses the first
            // PendingIntent and keeps its old extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            String channelId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "clock_ring";
            }
            // A null channel id is only passed on devices below O, where channels are not used.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
            notification.setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Quicker.getAppNotifyType(context))
                    .setSmallIcon(R.drawable.etang_icon_white);
            // The "clock_ring" tag together with the alarm id names the notification, so a repeat
            // of the same alarm replaces its earlier notice instead of stacking.
            if (notificationManager != null)
                notificationManager.notify("clock_ring", id, notification.build());
        }
    }

    /**
     * Builds and posts a notification; the tap action is added only when pendingIntent is not
     * null, so a null leaves a notice that does nothing when tapped.
     */
    private void sendNotification(String title, String content, PendingIntent pendingIntent, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
        notification.setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Quicker.getAppNotifyType(context))
                .setSmallIcon(R.drawable.etang_icon_white);
        if (pendingIntent != null) {
            notification.setContentIntent(pendingIntent);
        }
        // The fixed id 0 means each new report notice replaces the one before it.
        if (notificationManager != null)
            notificationManager.notify(0, notification.build());
    }

    /**
     * The url is placed in a nested Bundle under the "bundle" extra, and only when it is not
     * empty; the weekly notice passes null, so the bundle stays empty.
     */
    private void sendNotificationAndJump(String title, String content, String url, Class toClass, String channelId) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url))
            bundle.putString("url", url);
        Intent intent = new Intent(context, toClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle", bundle);
        // A random request code gives each notice its own PendingIntent, and FLAG_UPDATE_CURRENT
        // applies this intent's extras if two codes happen to collide.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(title, content, pendingIntent, channelId);
    }
}
