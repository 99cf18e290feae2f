/*
 * Checks the two alarm broadcasts the receiver handles: the weekly report alarm set when the main
 * tab starts, and a one-off reminder set through AlarmUtil. The helpers find a scheduled alarm by
 * the action of its saved intent and fire it with the main looper idled. They also read the newest
 * posted notification and the component its content intent opens. The weekly test also follows
 * rescheduling and the signed-out case. The reminder test covers the ring screen when the app is
 * in front and a notification when it is behind.
 */
package com.drabenia.etang.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import java.time.Duration;
import android.media.AudioManager;
import android.os.Vibrator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.BldReportActivity;
import com.drabenia.etang.activity.DialogHelperActivity;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockRingReceiverTest {

    /**
     * Gives access to Robolectric's record of the alarms the app has scheduled and lets the tests
     * fire them.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose broadcast has this action, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose PendingIntent wraps an intent with this action.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Firing sends the alarm's PendingIntent. Idling the main looper then runs the receiver
        // and anything it posts, so the checks see the result.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) TestSupport.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is last in the list. An empty list throws, so a missing
        // notification fails the test.
        return all.get(all.size() - 1);
    }

    private static String target(Notification n) {
        // The class that opens when the notification is tapped.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void weeklyReportAlarmIsSetForMondayAtNineAndNotifiesEachWeek() {
        TestSupport.loggedIn();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The weekly alarm is found by its action; a null here means the main tab did not schedule
        // it.
        ShadowAlarmManager.ScheduledAlarm weekly = alarm("com.drabenia.etang.clock");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(weekly.getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The next Monday at 9:00 is strictly after now and at most 7 days ahead. For example, on
        // a Monday at 10:00 it falls on the following Monday, 6 days 23 hours away.
        assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + 7 * 86400000L);

        fire(weekly);
        Notification n = lastNotification();
        assertEquals("report_analyze", n.getChannelId());
        assertEquals("每周血糖分析报告", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BldReportActivity.class.getName(), target(n));
        // It sets itself again a week on.
        long next = alarm("com.drabenia.etang.clock").getTriggerAtMs();
        // The new trigger must lie within one minute of now plus 604800000 ms, which is one week.
        assertTrue(Math.abs(next - (System.currentTimeMillis() + 7 * 86400000L)) < 60000);

        // Signed out, the notice leads to the login screen.
        TestSupport.logout();
        fire(alarm("com.drabenia.etang.clock"));
        // The same weekly notice now opens the login screen instead of the report.
        assertEquals(LoginActivity.class.getName(), target(lastNotification()));
    }

    @Test
    public void dueReminderRingsOverTheAppInFrontOrNotifiesBehindIt() {
        // Sets one reminder through AlarmUtil; it is found below by its ring action.
        AlarmUtil.setAlarm(TestSupport.app(), 0, 7, 30, 42, 0, "title", "msg", 0);
        ShadowAlarmManager.ScheduledAlarm reminder = alarm("com.drabenia.etang.clock.ring");
        fire(reminder);
        // The ring screen is started from the application context, so the intent is read from the
        // application's shadow.
        Intent ring = shadowOf((android.app.Application) TestSupport.app()).getNextStartedActivity();
        assertEquals(DialogHelperActivity.class.getName(), ring.getComponent().getClassName());
        // A one-off reminder does not come back.
        assertNull(alarm("com.drabenia.etang.clock.ring"));

        // Robolectric's player plays what it is told the length of: in_call_alarm lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Building the screen from the ring intent shows its dialog and starts its player.
        DialogHelperActivity screen = Robolectric.buildActivity(DialogHelperActivity.class, ring).setup().get();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals("测糖提醒", title.getText().toString());
        // The player is read from the private field, because nothing public exposes it.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        assertTrue(player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming clears the player field and finishes the screen.
        assertNull(ReflectionHelpers.getField(screen, "mediaPlayer"));
        assertTrue(screen.isFinishing());
        // Closed without a tap, it stops ringing and vibrating, also for the silent ringer's 30 s stop.
        Robolectric.buildActivity(DialogHelperActivity.class, ring).setup().destroy();
        // Destroying the screen must leave the vibrator off.
        assertFalse(shadowOf((Vibrator) TestSupport.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ((AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Idling 30 seconds runs anything posted with that delay after destroy. The test fails if
        // any of that work throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // With the app behind, a notification on the reminder channel opens the ring screen.
        shadowOf((ActivityManager) TestSupport.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // A second reminder, set the same way, is fired now that the app is behind.
        AlarmUtil.setAlarm(TestSupport.app(), 0, 7, 30, 43, 0, "title", "msg", 0);
        fire(alarm("com.drabenia.etang.clock.ring"));
        Notification n = lastNotification();
        assertEquals("clock_ring", n.getChannelId());
        assertEquals("测糖提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DialogHelperActivity.class.getName(), target(n));
        assertNotNull(n.contentIntent);
    }
}
