/*
 * Drives the blood sugar tab of the main tabs for a signed-in user. The first test records two
 * readings, one through the record screen as a random reading. After a lifecycle restart it checks
 * this week's count, the standard rate and the two chart points with their axis range. The second
 * test starts and cancels the after-meal countdown through its dialog, and checks the alarm it
 * sets and the stored end time. It then fires the alarm and checks that the ring screen starts and
 * the countdown resets. bloodSugarTab returns the controller so a test can drive the activity
 * lifecycle.
 */
package com.drabenia.etang.fragment;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.DialogHelperActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.model.Dot;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.view.DotChartView;
import com.drabenia.etang.view.dialog.BldGluNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BldAddTabFragmentTest {

    /**
     * Reads the text of a view on the tabs activity by id.
     */
    private static String text(MainTabActivity tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /** The tabs of a signed-in user, on the blood sugar tab once its figures have loaded. */
    private static ActivityController<MainTabActivity> bloodSugarTab() {
        // Signs in before the tabs are built, so the tab loads this user's figures.
        TestSupport.loggedIn();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = controller.get();
        // iv_add_record switches to the blood sugar tab.
        TestSupport.click(tabs, R.id.iv_add_record);
        // The null check is needed because the tab's views exist only once its fragment has been
        // added; a count of "0" marks the loaded state with no readings.
        TestSupport.idleUntil(() -> tabs.findViewById(R.id.tv_record_count) != null
                && "0".equals(text(tabs, R.id.tv_record_count)));
        return controller;
    }

    @Test
    public void readingsSavedComeBackInThisWeeksFiguresAndTodaysChart() {
        ActivityController<MainTabActivity> controller = bloodSugarTab();
        MainTabActivity tabs = controller.get();
        // "--" is the standard rate shown before any reading exists.
        assertEquals("--", text(tabs, R.id.tv_standard_rate));
        TestSupport.click(tabs, R.id.iv_add);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RecordBldGluActivity.class.getName(), intent.getComponent().getClassName());
        // The first reading, 6.0, goes in through the intent the tab started.
        TestSupport.recordGlucose(intent, null, "6.0");
        // The second one as a random reading, which keeps the time of day.
        TestSupport.click(tabs, R.id.iv_add);
        RecordBldGluActivity record = Robolectric.buildActivity(RecordBldGluActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        GridView sections = record.findViewById(R.id.gridview);
        // The last section in the grid is the random reading.
        sections.performItemClick(null, sections.getCount() - 1, 0);
        TestSupport.type(record, R.id.et_value, "16.2");
        // Tells the record screen the keyboard has closed, then idles the main looper so the
        // broadcast is handled before Save is pressed.
        record.sendBroadcast(new Intent("ACTION_KEYBOARD_STATE").putExtra("state", "hidden"));
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(record, R.id.tv_save);
        // Saving 16.2 brings up the glucose notice dialog, which has to be confirmed to finish.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BldGluNoticeDialog);
        TestSupport.confirmDialog();
        // Takes the activity through stop and restart so the tab reloads its figures on resume.
        controller.pause().stop().restart().start().resume();
        TestSupport.idleUntil(() -> "2".equals(text(tabs, R.id.tv_record_count)));
        // Two readings and a rate of 50 mean one of the two counted as standard.
        assertEquals("50", text(tabs, R.id.tv_standard_rate));
        DotChartView chart = tabs.findViewById(R.id.dot_chart_view);
        // The chart keeps its points in a private field, read by reflection.
        List<Dot> dots = ReflectionHelpers.getField(chart, "values");
        assertEquals(2, dots.size());
        // The sum 6.0 + 16.2 = 22.2 checks both values without depending on point order.
        assertEquals(22.2f, dots.get(0).y + dots.get(1).y, 0.01f);
        // A reading above 15 stretches the value axis to 30.
        assertEquals(30, (int) ReflectionHelpers.getField(chart, "endValue"));
    }

    @Test
    public void afterMealCountdownSetsAnAlarmThatRingsAndEndsTheCountdown() {
        MainTabActivity tabs = bloodSugarTab().get();
        // The shadow alarm manager lists scheduled alarms, so counts before and after show what
        // the countdown adds or removes.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) tabs.getSystemService(android.content.Context.ALARM_SERVICE));
        int before = alarms.getScheduledAlarms().size();
        assertEquals(tabs.getString(R.string.clock_after_eat), text(tabs, R.id.tv_timer));

        // Opened, then cancelled: the alarm goes again.
        TestSupport.click(tabs, R.id.tv_timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Confirming the dialog while no countdown runs schedules exactly one alarm.
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        TestSupport.click(tabs, R.id.tv_timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Confirming again while it runs cancels the alarm and restores the idle label.
        assertEquals(before, alarms.getScheduledAlarms().size());
        assertEquals(tabs.getString(R.string.clock_after_eat), text(tabs, R.id.tv_timer));

        TestSupport.click(tabs, R.id.tv_timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The countdown end time is stored in preferences under TEST_TIMER_END_TIME.
        long end = spm().get("TEST_TIMER_END_TIME", Long.class);
        // Right after starting, the label reads 02:00:ss or 01:59:ss, depending on whether a
        // second has passed.
        assertTrue(text(tabs, R.id.tv_timer).matches("0(1:59|2:00):\\d\\d"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for the end time with seconds and milliseconds cut off, as rebuilt
        // here.
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(end);
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        assertEquals(ring.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent carries an id made from the end time by DateUtil.getTimeId.
        assertEquals(DateUtil.getTimeId(end), sent.getIntExtra("id", 0));

        // Due: the receiver rings over the app in front and the countdown ends.
        shadowOf(tabs.getApplication()).clearNextStartedActivities();
        try {
            // Sends the alarm's PendingIntent as the alarm would; a cancelled intent fails the
            // test.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Runs the receiver's work on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ringing = shadowOf(tabs.getApplication()).getNextStartedActivity();
        assertEquals(DialogHelperActivity.class.getName(), ringing.getComponent().getClassName());
        assertEquals("测糖提醒", ringing.getStringExtra("title"));
        // Once the alarm has fired the stored end time is 0 and the label is idle again.
        assertEquals(0L, (long) spm().get("TEST_TIMER_END_TIME", Long.class));
        assertEquals(tabs.getString(R.string.clock_after_eat), text(tabs, R.id.tv_timer));
    }
}
