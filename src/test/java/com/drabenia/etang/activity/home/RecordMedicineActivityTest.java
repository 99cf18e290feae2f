/*
 * Exercises the medication record screen through the drug box flow. Saving without a drug is
 * refused. A drug is then added to an empty box through the selection screen, picked from the box
 * with a dose, and saved together with a meal section. The saved drug code, count and section are
 * checked, and the record is reopened by pid. The box is built twice from one copied intent: the
 * first instance only adds the drug, and the second reads the box contents back.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.CommonItemView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.parcelled;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordMedicineActivityTest {

    @Test
    public void drugFromTheBoxWithItsDoseIsSavedForTheSectionAndShownAgainByItsId() {
        TestSupport.localTables();
        String userid = TestSupport.loggedIn();
        RecordMedicineActivity record = Robolectric.buildActivity(RecordMedicineActivity.class).setup().get();
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.please_select_medicine), lastToast());
        assertFalse(record.isFinishing());

        click(record, R.id.ll_add_medicine);
        Intent boxIntent = shadowOf(record).getNextStartedActivity();
        // The copy, passed through a parcel, is reused for both box instances below. boxIntent
        // itself is kept so the result can be matched to it later.
        Intent boxCopy = parcelled(boxIntent);
        MedicineBoxActivity empty = Robolectric.buildActivity(MedicineBoxActivity.class, boxCopy).setup().get();
        click(empty, R.id.iv_add);
        SelectMedicineActivity select = Robolectric.buildActivity(SelectMedicineActivity.class,
                shadowOf(empty).getNextStartedActivity()).setup().get();
        MedicineBoxActivityTest.tick(select, 3);
        click(select, R.id.tv_add);
        idleUntil(select::isFinishing);

        // A fresh box built from the same intent shows the drug just added, once its list loads
        // one row.
        MedicineBoxActivity box = Robolectric.buildActivity(MedicineBoxActivity.class, boxCopy).setup().get();
        ListView drugs = box.findViewById(R.id.listview);
        idleUntil(() -> drugs.getAdapter().getCount() == 1);
        drugs.performItemClick(drugs.getAdapter().getView(0, null, drugs), 0, 0);
        // Wheel index 3 is the dose that is saved below as drugCount 2.
        wheel(R.id.center_whell, 3);
        confirmDialog();
        // tvRight confirms the choice and sets the box's result. That result intent is parcelled
        // before it reaches the record screen.
        box.tvRight.performClick();
        shadowOf(record).receiveResult(boxIntent, Activity.RESULT_OK, parcelled(shadowOf(box).getResultIntent()));
        ListView chosen = record.findViewById(R.id.listview);
        assertEquals(1, chosen.getAdapter().getCount());

        GridView sections = record.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        // Grid cell 5 is the 午餐后 section, which the record stores as mealsTimes 15.
        sections.getAdapter().getView(5, null, sections).performClick();
        assertEquals("午餐后", ((CommonItemView) record.findViewById(R.id.ll_record_time_section)).getRightText());
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        JsonObject saved = TestSupport.savedRecords("medication", userid).get(0).getAsJsonObject();
        assertEquals(15, saved.get("mealsTimes").getAsInt());
        JsonObject drug = saved.getAsJsonArray("drugs").get(0).getAsJsonObject();
        assertEquals("D001", drug.get("drugCode").getAsString());
        assertEquals("2", drug.get("drugCount").getAsString());
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordMedicineActivity again = Robolectric.buildActivity(RecordMedicineActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        // The reopened screen fills in asynchronously, so the test waits on the section text
        // before it reads the drug row.
        idleUntil(() -> "午餐后".equals(((CommonItemView) again.findViewById(R.id.ll_record_time_section)).getRightText()));
        ListView shown = again.findViewById(R.id.listview);
        assertEquals("二甲双胍片", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.tv_drug_name)).getText().toString());
        assertEquals("2", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.et_drug_count)).getText().toString());
    }
}
