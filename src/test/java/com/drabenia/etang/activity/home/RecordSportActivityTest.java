/*
 * Walks the sport record screen through its two refusals, a missing type and a zero duration,
 * before a valid jog of 1 hour 20 minutes is saved and reopened by pid. The saved record keeps the
 * type as a code and the duration in minutes. The reopened screen must turn both back into the
 * same display text.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.CommonItemView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RecordSportActivityTest {

    /**
     * Reads the right-hand text of a CommonItemView row, where the screen shows each chosen value.
     */
    private static String right(RecordSportActivity a, int id) {
        return ((CommonItemView) a.findViewById(id)).getRightText();
    }

    @Test
    public void sportIsSavedWithTheCodeOfItsTypeAndShownAgainByItsId() {
        TestSupport.localTables();
        String userid = TestSupport.loggedIn();
        RecordSportActivity record = Robolectric.buildActivity(RecordSportActivity.class).setup().get();
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.please_select_sport_type), lastToast());
        click(record, R.id.ll_sport_type);
        // Dialog entry 2 is 慢跑, which is saved below as code S03.
        chooseInDialog(2);
        assertEquals("慢跑", right(record, R.id.ll_sport_type));
        click(record, R.id.ll_sport_time_length);
        // Both wheels at index 0 give a zero duration, which saving refuses.
        wheel(R.id.value_whell_1, 0);
        wheel(R.id.value_whell_2, 0);
        confirmDialog();
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.tell_us_how_long_you_sported), lastToast());
        assertFalse(record.isFinishing());
        click(record, R.id.ll_sport_time_length);
        // Index 1 on the hours wheel and index 2 on the minutes wheel show 1小时20分钟, so the minute
        // wheel steps by ten.
        wheel(R.id.value_whell_1, 1);
        wheel(R.id.value_whell_2, 2);
        confirmDialog();
        assertEquals("1小时20分钟", right(record, R.id.ll_sport_time_length));
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        JsonObject saved = TestSupport.savedRecords("sport", userid).get(0).getAsJsonObject();
        assertEquals("S03", saved.get("sportTypeCode").getAsString());
        // 1 hour 20 minutes is stored as 60 + 20 = 80 minutes.
        assertEquals(80, saved.get("sportDuration").getAsInt());
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordSportActivity again = Robolectric.buildActivity(RecordSportActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> "慢跑".equals(right(again, R.id.ll_sport_type)));
        assertEquals("1小时20分钟", right(again, R.id.ll_sport_time_length));
    }
}
