/*
 * Covers the blood-sugar reminder from start to finish: it is created from the reminder list's
 * popup, saved with a time, section and weekly days, and shown again in the list. Opening it for
 * editing restores its selection, and it schedules alarms whose broadcast ends in the ringing
 * dialog. Stored clocks live in shared preferences under "clock_list" as a SerializableMap, and
 * the last step checks that a second save adds to that map instead of replacing it. The helpers
 * tap cells of the section grid and read the right-hand text of CommonItemView rows, and both are
 * shared with other tests.
 */
package com.drabenia.etang.activity.home;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.DialogHelperActivity;
import com.drabenia.etang.model.Notice;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.SerializableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.drabenia.etang.TestSupport.app;
import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.pickTime;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BloodSugarNoticeActivityTest {

    /** Taps this section in the screen's section grid. */
    static void pickSection(android.app.Activity screen, int position) {
        // The grid sits inside the time section view. A view freshly built by the adapter is
        // clicked, so only a listener the adapter attaches to its item views handles the tap.
        GridView grid = screen.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /**
     * Returns the right-hand value text of a CommonItemView row, such as the chosen section name.
     */
    static String right(android.app.Activity screen, int id) {
        return ((CommonItemView) screen.findViewById(id)).getRightText();
    }

    @Test
    public void aWeeklyReminderIsSavedShownAgainAndRingsOnItsDays() throws Exception {
        TestSupport.loggedIn();
        NoticeSettingListActivity list = Robolectric.setupActivity(NoticeSettingListActivity.class);
        // The right-hand title button opens a popup window, and its blood-sugar entry starts the
        // reminder editor.
        list.clickRight();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_blood_sugar_notice).performClick();
        // The intent is kept so the same create flow can be run again for the second reminder at
        // the end.
        Intent open = shadowOf(list).getNextStartedActivity();
        BloodSugarNoticeActivity notice = Robolectric.buildActivity(BloodSugarNoticeActivity.class, open).setup().get();

        click(notice, R.id.civ_notice_time);
        pickTime(7, 30);
        pickSection(notice, 3); // 午餐前, code 12
        click(notice, R.id.civ_notice_repeat);
        // Dialog choices are zero-based, so indexes 0 and 2 are Monday and Wednesday.
        chooseInDialog(0); // 周一
        chooseInDialog(2); // 周三
        confirmDialog();
        click(notice, R.id.tv_save);
        idleUntil(notice::isFinishing);

        // The saved reminder comes back to the caller as a Serializable extra named "notice" in
        // the result intent.
        Notice saved = (Notice) shadowOf(notice).getResultIntent().getSerializableExtra("notice");
        assertEquals("07:30", saved.getTime());
        assertEquals(12, saved.getXaxis());
        // Choices 0 and 2 are stored one-based and comma-joined: 0 → 1 and 2 → 3, giving "1,3".
        assertEquals("1,3", saved.getWeekTimes());
        // Two weekdays give two stored clock entries.
        assertEquals(2, spm().get("clock_list", SerializableMap.class).getMap().size());
        assertTrue(spm().get("clock_list", SerializableMap.class).getMap().containsKey("073011"));

        // the list shows it again and opens it for editing on its own section
        NoticeSettingListActivity again = Robolectric.setupActivity(NoticeSettingListActivity.class);
        android.widget.ListView rows = again.findViewById(R.id.listview);
        // Reading the stored reminders back is asynchronous, so the test waits until the single
        // row appears.
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("午餐前血糖提醒", ((TextView) row.findViewById(R.id.tv_section)).getText().toString());
        // The repeat days are shown as weekday names separated by one space, in the order they
        // were chosen.
        assertEquals("周一 周三", ((TextView) row.findViewById(R.id.tv_day_of_week)).getText().toString());
        rows.performItemClick(row, 0, 0);
        BloodSugarNoticeActivity edit = Robolectric.buildActivity(BloodSugarNoticeActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("午餐前", right(edit, R.id.civ_notice_section));
        GridView grid = edit.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        // Section index 3 is drawn in the selected blue, so the editor restores the saved section
        // in the grid and not only in the row text.
        assertEquals(edit.getResources().getColor(R.color.color_blue_50A7F4),
                ((TextView) grid.getAdapter().getView(3, null, grid)).getCurrentTextColor());

        // one weekly alarm for each chosen day, at 07:30
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // Each chosen weekday gets its own alarm, so two days give two alarms.
        assertEquals(2, alarms.size());
        List<Integer> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each trigger time is read back in the default time zone to check the hour, minute
            // and weekday.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertTrue(days.contains(Calendar.MONDAY) && days.contains(Calendar.WEDNESDAY));

        // it rings: the alarm's broadcast reaches the receiver, which shows the ringing dialog
        alarms.get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver starts the ringing dialog screen from the application context, so the check
        // is on the application's started intents.
        assertEquals(DialogHelperActivity.class.getName(),
                shadowOf(list.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a second reminder keeps the first one's stored clocks
        BloodSugarNoticeActivity second = Robolectric.buildActivity(BloodSugarNoticeActivity.class, open).setup().get();
        click(second, R.id.civ_notice_time);
        pickTime(20, 0);
        pickSection(second, 0);
        click(second, R.id.tv_save);
        idleUntil(second::isFinishing);
        // The map grows from 2 to 3, so the earlier reminder's two clocks are kept next to the new
        // one.
        assertEquals(3, spm().get("clock_list", SerializableMap.class).getMap().size());
    }
}
