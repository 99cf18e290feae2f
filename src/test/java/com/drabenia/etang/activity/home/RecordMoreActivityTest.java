/*
 * Checks the record menu. Each of the five rows launches its own record screen in the listed
 * order, and a returning result closes the menu only when it is RESULT_OK.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordMoreActivityTest {

    @Test
    public void eachRowOpensItsRecordScreenAndASavedRecordClosesTheMenu() {
        TestSupport.loggedIn();
        RecordMoreActivity more = Robolectric.buildActivity(RecordMoreActivity.class).setup().get();
        // rows and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] rows = {R.id.ll_blood_pressure, R.id.ll_hba1c, R.id.ll_weight, R.id.ll_inspection, R.id.ll_diseas_history};
        Class<?>[] screens = {RecordBloodPressureActivity.class, RecordHbA1CActivity.class, RecordWeightActivity.class,
                RecordInspectionActivity.class, RecordDiseaseHistoryActivity.class};
        Intent last = null;
        for (int i = 0; i < rows.length; i++) {
            TestSupport.click(more, rows[i]);
            last = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), last.getComponent().getClassName());
        }
        // The last launched intent, for the disease history screen, is reused for both results. A
        // cancelled result must leave the menu open.
        shadowOf(more).receiveResult(last, Activity.RESULT_CANCELED, null);
        assertFalse(more.isFinishing());
        shadowOf(more).receiveResult(last, Activity.RESULT_OK, null);
        assertTrue(more.isFinishing());
    }
}
