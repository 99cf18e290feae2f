/*
 * Saves a medication plan through the plan and slot screens, then checks that the plan history
 * lists it and expands it into its time table. Each screen is built from the intent the previous
 * one started, and the picked drugs reach the slot screen as a faked activity result. The waits
 * are needed because both saving and loading finish asynchronously.
 */
package com.drabenia.etang.activity.care;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.home.MedicineProgrammeActivity;
import com.drabenia.etang.activity.home.SelectProgrammeMedicineActivity;
import com.drabenia.etang.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineProgrammeHistoryActivityTest {

    @Test
    public void aPastPlanOpensAsItsTable() {
        TestSupport.loggedIn();
        // Before dinner (xaxis 16), at its default 17:30, two drugs from the medicine box.
        MedicineProgrammeActivity plan = Robolectric.setupActivity(MedicineProgrammeActivity.class);
        // Tapping the before-dinner cell starts the slot screen, and that captured intent is what
        // builds it.
        click(plan, R.id.tv_db);
        SelectProgrammeMedicineActivity slot = Robolectric.buildActivity(SelectProgrammeMedicineActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        click(slot, R.id.ll_add_medicine);
        // The medicine picker is never built. Its result is delivered straight to the slot screen
        // as RESULT_OK carrying two drug ids and names.
        shadowOf(slot).receiveResult(shadowOf(slot).getNextStartedActivity(), Activity.RESULT_OK,
                TestSupport.chosen("D1", "阿卡波糖", "D2", "格列美脲"));
        click(slot, R.id.tv_save);
        // Saving ends by finishing the slot screen, so finishing marks the moment the plan is
        // stored.
        idleUntil(slot::isFinishing);

        MedicineProgrammeHistoryActivity history = Robolectric.setupActivity(MedicineProgrammeHistoryActivity.class);
        ExpandableListView list = history.findViewById(R.id.expand_listview);
        // The history loads asynchronously, so the test waits until exactly one plan group exists.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        String today = DateUtil.getYMDTimeWithDot(System.currentTimeMillis());
        // A plan created and read on the same day has the same start and end date, so the group
        // title is "today - today" in the dotted date format.
        assertEquals(today + " - " + today, ((TextView) group.findViewById(R.id.tv_name)).getText().toString());

        // Tapping the group at flat position 0 expands it and makes the screen load its table.
        list.performItemClick(group, 0, 0);
        // The before-dinner cell shows the slot time, two spaces, and then the first drug's name
        // followed by an ellipsis, because more than one drug was chosen.
        idleUntil(() -> "17:30  阿卡波糖...".equals(((TextView) list.getExpandableListAdapter()
                .getChildView(0, 0, true, null, list).findViewById(R.id.tv_db)).getText().toString()));
    }
}
