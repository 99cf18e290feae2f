/*
 * Saves a one-off follow-up visit reminder and follows its alarm to a notification. The saved
 * Notice is read from the result Intent, the single scheduled alarm is checked for the picked
 * clock time, and firing its PendingIntent with the app's process marked as cached should post a
 * notification. A second reminder then checks that the stored "clock_list" map grows rather than
 * being overwritten.
 */
package com.drabenia.etang.activity.home;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.Notice;
import com.drabenia.etang.view.SerializableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.drabenia.etang.TestSupport.app;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.pickTime;
import static com.drabenia.etang.activity.home.BloodSugarNoticeActivityTest.pickSection;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherNoticeActivityTest {

    @Test
    public void aOneOffVisitReminderIsSavedAndNotifiesWhenTheAppIsInTheBackground() throws Exception {
        TestSupport.loggedIn();
        OtherNoticeActivity notice = Robolectric.setupActivity(OtherNoticeActivity.class);
        click(notice, R.id.civ_notice_time);
        pickTime(21, 15);
        pickSection(notice, 2); // 复诊: remindType 5
        click(notice, R.id.tv_save);
        idleUntil(notice::isFinishing);

        Notice saved = (Notice) shadowOf(notice).getResultIntent().getSerializableExtra("notice");
        assertEquals(5, saved.getRemindType());
        // With no repeat days chosen, the saved weekTimes is "8".
        assertEquals("8", saved.getWeekTimes());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The trigger time, read back in local time, must land on the picked 21:15.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));

        // with the app in the background the alarm posts a notification instead of ringing
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        // IMPORTANCE_CACHED makes the app count as not in the foreground for the alarm's handling.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Sending the PendingIntent stands in for the alarm firing; idling the main looper lets
        // the broadcast run before notifications are counted.
        alarms.get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // a second reminder keeps the first one's stored clock
        OtherNoticeActivity second = Robolectric.setupActivity(OtherNoticeActivity.class);
        click(second, R.id.civ_notice_time);
        pickTime(8, 0);
        pickSection(second, 2);
        click(second, R.id.tv_save);
        idleUntil(second::isFinishing);
        // Both reminders' entries must be in the "clock_list" map kept in shared preferences.
        assertEquals(2, TestSupport.spm().get("clock_list", SerializableMap.class).getMap().size());
    }
}
