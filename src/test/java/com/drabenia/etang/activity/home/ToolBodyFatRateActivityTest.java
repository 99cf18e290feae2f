/*
 * Checks the body fat tool for a man on the dialogs' default age, height and weight, then shows
 * that an age of five is refused. The rate is shown as a whole number and classed against the
 * range for his age.
 */
package com.drabenia.etang.activity.home;

import android.widget.TextView;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.pickYear;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolBodyFatRateActivityTest {

    @Test
    public void aMansRateAndClassAndTooYoungARefusal() {
        ToolBodyFatRateActivity tool = Robolectric.setupActivity(ToolBodyFatRateActivity.class);
        click(tool, R.id.ll_gender);
        chooseInDialog(0); // 男
        click(tool, R.id.ll_age);
        confirmDialog(); // 30
        click(tool, R.id.ll_height);
        confirmDialog(); // 170 cm
        click(tool, R.id.ll_weight);
        confirmDialog(); // 65.0 kg
        click(tool, R.id.tv_start_calculate);
        // BMI 65 / 1.7² = 22.49; 1.2×22.49 + 0.23×30 − 5.4 − 10.8 = 17.69, a man up to 30: 14–20 %
        assertEquals("18", ((TextView) tool.findViewById(R.id.tv_body_fat_rate_number)).getText().toString());
        // 17.69 shows as 18 and lies inside the 14–20 % band, so the class is 标准.
        assertEquals("标准", ((TextView) tool.findViewById(R.id.tv_des)).getText().toString());

        click(tool, R.id.ll_age);
        // Picking the year five years back makes the age 5, below what the tool accepts.
        pickYear(Calendar.getInstance().get(Calendar.YEAR) - 5);
        confirmDialog();
        click(tool, R.id.tv_start_calculate);
        assertEquals(tool.getString(R.string.tools_not_suit__for_age), lastToast());
    }
}
