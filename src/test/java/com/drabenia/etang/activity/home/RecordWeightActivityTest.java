/*
 * Saves a weight through the record screen. Checks that the screen works out the BMI from the
 * logged-in user's profile height, stores both numbers, and shows both again when the record is
 * reopened by its pid.
 */
package com.drabenia.etang.activity.home;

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

@RunWith(RobolectricTestRunner.class)
public class RecordWeightActivityTest {

    @Test
    public void weightIsSavedWithItsBmiAndShownAgainByItsId() {
        String userid = TestSupport.loggedIn();
        // The legacy user's profile has a height of 170 cm, so the screen can work out the BMI.
        RecordWeightActivity record = Robolectric.buildActivity(RecordWeightActivity.class).setup().get();
        click(record, R.id.ll_weight);
        // Index 70 on the first wheel is written as 72 − 2 because its values start at 2. The
        // second wheel's index 5 adds .5.
        wheel(R.id.value_whell_1, 72 - 2);
        wheel(R.id.value_whell_2, 5);
        confirmDialog();
        assertEquals("72.5", ((TextView) record.findViewById(R.id.tv_weight)).getText().toString());
        // 72.5 / 1.70² = 72.5 / 2.89 = 25.09, which is shown with one decimal as 25.1.
        assertEquals("25.1", ((TextView) record.findViewById(R.id.tv_bmi)).getText().toString());
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        JsonObject saved = TestSupport.savedRecords("weight", userid).get(0).getAsJsonObject();
        assertEquals(72.5f, saved.get("weight").getAsFloat(), 0.001f);
        // The BMI is saved in the record as well as shown on screen.
        assertEquals(25.1f, saved.get("bmi").getAsFloat(), 0.001f);
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordWeightActivity again = Robolectric.buildActivity(RecordWeightActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        // Waiting on the weight text covers the asynchronous load, and the BMI line is then read
        // directly.
        idleUntil(() -> ((TextView) again.findViewById(R.id.tv_weight)).getText().toString().equals("72.5"));
        assertEquals("25.1", ((TextView) again.findViewById(R.id.tv_bmi)).getText().toString());
    }
}
