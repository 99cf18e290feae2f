/*
 * Records blood pressure and heart rate through wheel dialogs, saves, and reopens the record by
 * its id. The first test reads the saved JSON for the user and checks that a reopened screen shows
 * the same values. The second checks that a systolic value below the diastolic one is refused
 * before anything is saved.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordBloodPressureActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pressureAndHeartRateAreSavedAndShownAgainByTheirId() {
        String userid = TestSupport.loggedIn();
        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
        // An unedited screen shows 110/70.
        assertEquals("110/70", text(record, R.id.tv_pressure));
        click(record, R.id.ll_pressure);
        // Wheel indexes are value minus the wheel's lowest value: systolic starts at 20, so index
        // 110 picks 130; diastolic starts at 40, so 45 picks 85.
        wheel(R.id.value_whell_1, 130 - 20);
        wheel(R.id.value_whell_2, 85 - 40);
        confirmDialog();
        click(record, R.id.ll_heart_rate);
        // The heart-rate wheel also starts at 40, so index 32 picks 72.
        wheel(R.id.center_whell, 72 - 40);
        confirmDialog();
        assertEquals("130/85", text(record, R.id.tv_pressure));
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());

        // The newest saved record under "blood/press" carries sbp, dbp and heartRate, plus the pid
        // used to reopen it.
        JsonObject saved = TestSupport.savedRecords("blood/press", userid).get(0).getAsJsonObject();
        assertEquals(130, saved.get("sbp").getAsInt());
        assertEquals(85, saved.get("dbp").getAsInt());
        assertEquals(72, saved.get("heartRate").getAsInt());
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        // Passing the pid in the "bundle" extra makes the screen load that record instead of
        // defaults.
        RecordBloodPressureActivity again = Robolectric.buildActivity(RecordBloodPressureActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> text(again, R.id.tv_pressure).equals("130/85"));
        assertEquals("72", text(again, R.id.tv_heart_rate));
    }

    @Test
    public void systolicBelowDiastolicIsRefused() {
        TestSupport.loggedIn();
        RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
        click(record, R.id.ll_pressure);
        // 60 over 80 puts systolic below diastolic; saving toasts wrong_blood_pressure and the
        // screen stays open.
        wheel(R.id.value_whell_1, 60 - 20);
        wheel(R.id.value_whell_2, 80 - 40);
        confirmDialog();
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.wrong_blood_pressure), lastToast());
        assertFalse(record.isFinishing());
    }
}
