/*
 * Drives the HbA1c record screen end to end. A logged-in user picks a value on two wheels and
 * saves it, and the stored record is then reopened by its pid to check that the value and today's
 * date come back. Saving and loading run asynchronously, so each step waits through idleUntil
 * before it asserts.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.CommonItemView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordHbA1CActivityTest {

    @Test
    public void hba1cIsSavedForTheDayAndShownAgainByItsId() {
        String userid = TestSupport.loggedIn();
        RecordHbA1CActivity record = Robolectric.buildActivity(RecordHbA1CActivity.class).setup().get();
        click(record, R.id.ll_record_saccharify);
        // Wheel index 3 is written as 7 − 4 because the first wheel's values start at 4. With
        // index 2 on the second wheel, the text becomes 7.2.
        wheel(R.id.value_whell_1, 7 - 4);
        wheel(R.id.value_whell_2, 2);
        confirmDialog();
        assertEquals("7.2", ((TextView) record.findViewById(R.id.tv_record_saccharify)).getText().toString());
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        // The first saved hba1c record for this user supplies the pid. The second screen is opened
        // with that pid, under the key id, inside the bundle extra.
        JsonObject saved = TestSupport.savedRecords("hba1c", userid).get(0).getAsJsonObject();
        assertEquals(7.2f, saved.get("hba1c").getAsFloat(), 0.001f);
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordHbA1CActivity again = Robolectric.buildActivity(RecordHbA1CActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> ((TextView) again.findViewById(R.id.tv_record_saccharify)).getText().toString().equals("7.2"));
        // The reopened record carries the day it was saved, shown in yyyy.MM.dd form.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()),
                ((CommonItemView) again.findViewById(R.id.ll_record_time)).getRightText());
    }
}
