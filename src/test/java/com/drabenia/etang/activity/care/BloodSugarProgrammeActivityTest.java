/*
 * Robolectric tests of a user's blood-sugar test plan and its reminders. A logged-in user with no
 * plan is sent from the plan screen to the list of system plans; the test expands the second plan,
 * saves it as the user's own, edits one time cell and switches the plan on. The reminder list then
 * has to show the plan's rows with the edited time, refuse deletion, and toggle the plan off and
 * on again, each change checked on a fresh plan screen.
 */
package com.drabenia.etang.activity.care;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.home.BloodSugarProgrammeListActivity;
import com.drabenia.etang.activity.home.NoticeSettingListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BloodSugarProgrammeActivityTest {

    /** The text of a cell (column tv_2 .. tv_8) in a row of the weekly table. */
    static TextView cell(View table, int row, int column) {
        // Each call builds a new row view from the adapter, so it reflects the adapter's current
        // data rather than what is on screen.
        ListView rows = table.findViewById(R.id.listview);
        return rows.getAdapter().getView(row, null, rows).findViewById(column);
    }

    @Test
    public void aSystemPlanIsChosenThenEditedAndSwitchedOnAsTheUsersOwn() {
        // The account must be logged in before the plan screen starts, since it loads the user's
        // plan from the server.
        TestSupport.loggedIn();
        // with no plan of their own the user is shown the system plans
        BloodSugarProgrammeActivity mine = Robolectric.setupActivity(BloodSugarProgrammeActivity.class);
        // With no plan of its own the screen finishes itself and starts the list of system plans.
        idleUntil(mine::isFinishing);
        BloodSugarProgrammeListActivity plans = Robolectric.buildActivity(BloodSugarProgrammeListActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        ExpandableListView list = plans.findViewById(R.id.expand_listview);
        // Polls until the server's plans have arrived, more than one group and the first plan's
        // second row reading 06:30.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 1 && "06:30".equals(cell(list.getExpandableListAdapter()
                .getChildView(0, 0, true, null, list).findViewById(R.id.tableview), 1, R.id.tv_2).getText().toString()));
        // An exactly measured and laid-out list is what lets the flat position of group 1 be
        // worked out and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280); // the list as the user sees it before tapping
        View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        // The packed position of group 1 is turned into its flat list position, and clicking there
        // expands that group.
        list.performItemClick(group, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        // the second plan: fasting every day, and on Saturdays after breakfast at 09:00
        idleUntil(() -> "09:00".equals(cell(list.getExpandableListAdapter().getChildView(1, 0, true, null, list)
                .findViewById(R.id.tableview), 5, R.id.tv_3).getText().toString()));
        // The right-hand action saves the expanded plan as the user's and closes the list.
        plans.clickRight();
        idleUntil(plans::isFinishing);
        assertEquals(plans.getString(R.string.save_successed), lastToast());

        mine = Robolectric.setupActivity(BloodSugarProgrammeActivity.class);
        View table = mine.findViewById(R.id.tableview);
        // A fresh plan screen loads the saved plan asynchronously, so the test waits for the first
        // row's first cell to read 06:30.
        idleUntil(() -> ((ListView) table.findViewById(R.id.listview)).getAdapter() != null && "06:30".equals(cell(table, 0, R.id.tv_2).getText().toString()));
        // The plan shown is the one whose group was clicked, judged by its name.
        assertEquals(((TextView) group.findViewById(R.id.tv_name)).getText().toString(),
                ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        cell(table, 0, R.id.tv_2).performClick();
        // Changing the first cell to 07:00 is saved on the server and confirmed by the update
        // toast.
        pickTime(7, 0);
        // mine was reassigned above, so it cannot be used in a lambda; this copy stands in for it
        // in the polls.
        BloodSugarProgrammeActivity edited = mine;
        idleUntil(() -> edited.getString(R.string.update_successed).equals(lastToast()));
        // Switching the plan on is confirmed by the open toast and leaves the check view selected.
        click(mine, R.id.tv_check);
        idleUntil(() -> edited.getString(R.string.toogle_open).equals(lastToast()));
        assertTrue(mine.findViewById(R.id.tv_check).isSelected());

        // the plan's reminders are listed, with the edited time, and cannot be deleted
        NoticeSettingListActivity notices = Robolectric.setupActivity(NoticeSettingListActivity.class);
        ListView rows = notices.findViewById(R.id.listview);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        // Every reminder row must carry the plan's section label, and at least one must show the
        // edited 07:00.
        boolean edit = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertTrue(((TextView) row.findViewById(R.id.tv_section)).getText().toString().endsWith("血糖提醒(方案)"));
            edit |= "07:00".equals(((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        }
        assertTrue(edit);
        // Long-pressing a plan reminder brings up a dialog saying plan reminders cannot be
        // deleted, not a delete prompt.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        assertEquals(notices.getString(R.string.programme_can_not_delete),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

        // the plan is switched off, then on again, from the reminder list
        for (boolean open : new boolean[]{false, true}) {
            // Each pass clicks the switch on a newly built first row, off first and then on, and
            // waits for the matching toast.
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.switchView).performClick();
            idleUntil(() -> notices.getString(open ? R.string.toogle_open : R.string.toogle_close).equals(lastToast()));
            // A new plan screen is opened each pass to check that the switch changed the stored
            // plan, not just the row.
            BloodSugarProgrammeActivity plan = Robolectric.setupActivity(BloodSugarProgrammeActivity.class);
            idleUntil(() -> plan.findViewById(R.id.tv_check).isSelected() == open);
        }
    }
}
