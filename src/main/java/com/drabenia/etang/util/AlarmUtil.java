package com.drabenia.etang.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drabenia.etang.receiver.ClockRingReceiver;

import java.util.Calendar;

/**
 * Sets and cancels the alarms that receiver/ClockRingReceiver handles.
 * flag: 0 once, 1 every day, 2 every week on "week" (1 Monday .. 7 Sunday).
 * type 1 is the weekly report notice (action "com.drabenia.etang.clock"); any other type rings as a
 * reminder (the same action plus ".ring").
 */
public class AlarmUtil {
    public static final String ACTION_CLOCK = "com.drabenia.etang.clock";
    private static final String RING = ".ring";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String title, String msg, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long intervalMillis = flag == 1 ? DAY : flag == 2 ? 7 * DAY : 0;
        if (flag == 2) {
            // Calendar counts Sunday as 1; the callers count Monday as 1.
            int target = week % 7 + 1;
            calendar.add(Calendar.DAY_OF_MONTH, (target - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, flag == 2 ? 7 : 1);

        Intent intent = new Intent(type == 1 ? ACTION_CLOCK : ACTION_CLOCK + RING);
        intent.setClass(context, ClockRingReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("intervalMillis", intervalMillis);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        setAlarmTime(context, calendar.getTimeInMillis(), intent);
    }

    public static void setAlarmTime(Context context, long timeInMillis, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
    }

    /**
     * Cancels the alarm with this id under the action and under its ringing twin.
     */
    public static void cancelAlarm(Context context, String action, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String a : new String[]{action, action + RING}) {
            Intent intent = new Intent(a).setClass(context, ClockRingReceiver.class);
            am.cancel(PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
