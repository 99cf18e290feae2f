/*
 * Records two blood pressure readings through the record screen, one and two hours in the past,
 * then checks that the detail card shows the newer one with a level and a tip, and that its chart
 * draws. Wheel positions are computed from the wanted values.
 */
package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.wheel;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.draw;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardBloodPressureDetailActivityTest {

    @Test
    public void latestPressureItsLevelTipAndHeartRateLine() {
        TestSupport.loggedIn();
        // Each row holds systolic, diastolic and heart rate.
        int[][] readings = {{150, 95, 80}, {118, 76, 70}};
        for (int i = 0; i < readings.length; i++) {
            RecordBloodPressureActivity record = Robolectric.buildActivity(RecordBloodPressureActivity.class).setup().get();
            Calendar when = Calendar.getInstance();
            // With i - 2, the first reading is two hours ago and the second one hour ago, so the
            // second is the latest.
            when.add(Calendar.HOUR_OF_DAY, i - 2);
            click(record, R.id.ll_test_time);
            TestSupport.pickDateTime(when);
            click(record, R.id.ll_pressure);
            // The index is the value minus 20, which assumes the systolic wheel starts at 20. For
            // example, 118 becomes index 98.
            wheel(R.id.value_whell_1, readings[i][0] - 20);
            // The diastolic wheel index is the value minus 40, so 76 becomes index 36.
            wheel(R.id.value_whell_2, readings[i][1] - 40);
            confirmDialog();
            click(record, R.id.ll_heart_rate);
            // The heart rate wheel index is also the value minus 40, so 70 becomes index 30.
            wheel(R.id.center_whell, readings[i][2] - 40);
            confirmDialog();
            click(record, R.id.tv_save);
            idleUntil(record::isFinishing);
        }

        CardBloodPressureDetailActivity card = Robolectric.setupActivity(CardBloodPressureDetailActivity.class);
        // The card fills its value after an asynchronous load, so the test waits for non-empty
        // text.
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        // 118/76 is shown rather than 150/95 because the card shows the most recent reading.
        assertEquals("118/76", text(card, R.id.tv_value));
        assertFalse(text(card, R.id.tv_des).isEmpty());
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        // The test draws the heart rate chart so its drawing code runs against the saved data.
        draw(card.findViewById(R.id.linechart));
    }
}
