/*
 * Fills one slot of the weekly medication plan and checks that the plan shows it and can then be
 * switched on. The plan opens SelectProgrammeMedicineActivity for the after-breakfast cell; that
 * screen gets its drugs from a faked medicine-box result and a new time, then saves. Cycling the
 * plan's lifecycle makes it reload, after which the cell text and the on switch reflect the saved
 * slot.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.drabenia.etang.TestSupport.chosen;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineProgrammeActivityTest {

    @Test
    public void aSlotFilledWithItsDrugsShowsInTheWeeklyPlanWhichSwitchesOn() {
        TestSupport.loggedIn();
        ActivityController<MedicineProgrammeActivity> screen = Robolectric.buildActivity(MedicineProgrammeActivity.class).setup();
        MedicineProgrammeActivity plan = screen.get();
        // With no slot filled, the switch refuses and only toasts
        // please_input_programme_info_first.
        click(plan, R.id.tv_check);
        assertEquals(plan.getString(R.string.please_input_programme_info_first), lastToast());

        click(plan, R.id.tv_ba); // after breakfast, xaxis 12
        SelectProgrammeMedicineActivity slot = Robolectric.buildActivity(SelectProgrammeMedicineActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        // The slot screen offers 07:30 as its default time for after breakfast.
        assertEquals("07:30", ((com.drabenia.etang.view.CommonItemView) slot.findViewById(R.id.civ_notice_time)).getRightText());
        // Saving with no drugs chosen is refused with please_select_medicine.
        click(slot, R.id.tv_save);
        assertEquals(slot.getString(R.string.please_select_medicine), lastToast());
        click(slot, R.id.ll_add_medicine);
        Intent box = shadowOf(slot).getNextStartedActivity();
        assertEquals(MedicineBoxActivity.class.getName(), box.getComponent().getClassName());
        shadowOf(slot).receiveResult(box, Activity.RESULT_OK, chosen("D001", "二甲双胍"));
        click(slot, R.id.civ_notice_time);
        pickTime(8, 15);
        click(slot, R.id.tv_save);
        idleUntil(slot::isFinishing);

        screen.pause().stop().restart().start().resume(); // back on the plan, which reloads
        TextView cell = plan.findViewById(R.id.tv_ba);
        idleUntil(() -> cell.getText().toString().contains("二甲双胍"));
        // The cell shows the time, two spaces, then the drug names: "08:15  二甲双胍".
        assertEquals("08:15  二甲双胍", cell.getText().toString());
        TestSupport.settle(); // the switch's state has come back too
        // Once a slot has data, the switch turns on, toasting toogle_open and marking the view
        // selected.
        click(plan, R.id.tv_check);
        idleUntil(() -> plan.getString(R.string.toogle_open).equals(lastToast()));
        assertTrue(plan.findViewById(R.id.tv_check).isSelected());
    }
}
