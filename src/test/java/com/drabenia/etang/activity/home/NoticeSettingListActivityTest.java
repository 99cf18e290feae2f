/*
 * Checks the reminder list's lifecycle: create, switch off, delete. A new other-type reminder is
 * made through the "+" popup and OtherNoticeActivity, which schedules one alarm. The list,
 * reloaded by cycling its lifecycle, then shows that row; switching it off cancels the alarm and
 * persists across a reload, and a long-click delete empties the list.
 */
package com.drabenia.etang.activity.home;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import ch.ielse.view.SwitchView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drabenia.etang.TestSupport.app;
import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeSettingListActivityTest {

    @Test
    public void aReminderSwitchedOffLosesItsAlarmAndADeletedOneIsGone() {
        TestSupport.loggedIn();
        ActivityController<NoticeSettingListActivity> screen = Robolectric.buildActivity(NoticeSettingListActivity.class).setup();
        NoticeSettingListActivity list = screen.get();
        ListView rows = list.findViewById(R.id.listview);
        // A fresh login has no reminders, so the empty notice must show before anything is added.
        idleUntil(() -> list.findViewById(R.id.tv_empty_notice).getVisibility() == View.VISIBLE);

        // "+" → other reminder: sport on Fridays at 18:00
        list.clickRight();
        // The "+" menu is a PopupWindow; its other-notice entry opens OtherNoticeActivity.
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_other_notice).performClick();
        OtherNoticeActivity other = Robolectric.buildActivity(OtherNoticeActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        click(other, R.id.civ_notice_time);
        pickTime(18, 0);
        click(other, R.id.civ_notice_repeat);
        chooseInDialog(4);
        confirmDialog();
        click(other, R.id.tv_save);
        idleUntil(other::isFinishing);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // One repeat day means exactly one scheduled alarm.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        screen.pause().stop().restart().start().resume(); // back on the list, which reloads
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        SwitchView on = row.findViewById(R.id.switchView);
        // Clicking the row's switch turns the reminder off; the toogle_close toast marks
        // completion, and the alarm count falls from 1 to 0.
        on.performClick();
        idleUntil(() -> list.getString(R.string.toogle_close).equals(lastToast()));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // After another reload the switch is still closed, so the off state was stored, not just
        // drawn.
        screen.pause().stop().restart().start().resume();
        idleUntil(() -> !((SwitchView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.switchView)).isOpened());

        // The long-click confirm deletes the reminder; the list reaches zero rows and the empty
        // notice returns.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        confirmDialog();
        idleUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_notice).getVisibility());
    }
}
