/*
 * Builds a daily medication reminder and checks what is saved and scheduled. The drug list comes
 * from a faked MedicineBoxActivity result; time, meal section and all seven repeat days are picked
 * through dialogs. Saving returns the Notice in the result Intent and schedules one alarm per
 * chosen day.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.app;
import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.pickTime;
import static com.drabenia.etang.activity.home.BloodSugarNoticeActivityTest.pickSection;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineNoticeActivityTest {

    @Test
    public void aDailyMedicineReminderKeepsItsDrugsAndSetsAnAlarmForEachDay() {
        TestSupport.loggedIn();
        MedicineNoticeActivity notice = Robolectric.setupActivity(MedicineNoticeActivity.class);
        click(notice, R.id.ll_add_medicine);
        // Adding medicine must launch the medicine box; its answer is faked with
        // TestSupport.chosen rather than by running the box.
        Intent box = shadowOf(notice).getNextStartedActivity();
        assertEquals(MedicineBoxActivity.class.getName(), box.getComponent().getClassName());
        shadowOf(notice).receiveResult(box, Activity.RESULT_OK, TestSupport.chosen("D002", "格列齐德"));
        click(notice, R.id.civ_notice_time);
        pickTime(19, 45);
        click(notice, R.id.civ_notice_section); // opens the meal sections
        pickSection(notice, 8); // 晚餐后, xaxis 18
        click(notice, R.id.civ_notice_repeat);
        // Ticking every day index 0 to 6 yields weekTimes "1,2,3,4,5,6,7" and seven scheduled
        // alarms, one per weekday.
        for (int day = 0; day < 7; day++) chooseInDialog(day);
        confirmDialog();
        click(notice, R.id.tv_save);
        idleUntil(notice::isFinishing);

        // The saved reminder travels back to the caller as the serialized "notice" extra.
        Notice saved = (Notice) shadowOf(notice).getResultIntent().getSerializableExtra("notice");
        assertEquals(18, saved.getXaxis());
        assertEquals("1,2,3,4,5,6,7", saved.getWeekTimes());
        // Drugs are stored as a JSON array of DrugExtend in drugText; the first entry keeps the
        // chosen name.
        assertEquals("格列齐德", JSON.parseArray(saved.getDrugText(), DrugExtend.class).get(0).getDrugName());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(7, shadowOf(am).getScheduledAlarms().size());
    }
}
