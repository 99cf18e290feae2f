/*
 * Works out a woman's daily intake from her standard weight, activity level and pregnancy stage.
 * The tool refuses while a woman of 30 has no pregnancy stage chosen, then gives the intake once
 * one is. A second, fresh screen shows that for a woman of 60 the pregnancy stage is not needed,
 * and an unchosen activity level counts as light work.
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
public class ToolDailyIntakingAmountActivityTest {

    /**
     * Runs the calculation and returns the shown intake, which is empty when the calculation is
     * refused.
     */
    private static String amount(ToolDailyIntakingAmountActivity tool) {
        click(tool, R.id.tv_start_calculate);
        return ((TextView) tool.findViewById(R.id.tv_daily_intaking_number)).getText().toString();
    }

    @Test
    public void womansIntakeFromStandardWeightActivityAndPregnancy() {
        ToolDailyIntakingAmountActivity tool = Robolectric.setupActivity(ToolDailyIntakingAmountActivity.class);
        click(tool, R.id.ll_gender);
        chooseInDialog(1); // 女
        click(tool, R.id.ll_age);
        confirmDialog(); // 30
        click(tool, R.id.ll_height);
        confirmDialog(); // 170 cm
        click(tool, R.id.ll_weight);
        confirmDialog(); // 65.0 kg, BMI 22.5: normal
        click(tool, R.id.ll_physical_activity);
        chooseInDialog(2); // 中体力劳动: 35 kcal/kg
        // The pregnancy stage is still unset, so nothing is shown and the user is asked to
        // complete the form.
        assertEquals("", amount(tool));
        assertEquals(tool.getString(R.string.please_complete_info), lastToast());

        click(tool, R.id.ll_pregnancy);
        // 62.5 × 35 = 2187.5, plus 300 is 2487.5. The tool shows this as 2487, dropping the half.
        chooseInDialog(2); // 孕中期: +300
        // standard weight 170 − 105 − 2.5 = 62.5 kg; 62.5 × 35 + 300
        assertEquals("2487", amount(tool));

        // Past 50 the pregnancy row is hidden and not asked for.
        tool = Robolectric.setupActivity(ToolDailyIntakingAmountActivity.class);
        click(tool, R.id.ll_gender);
        chooseInDialog(1);
        click(tool, R.id.ll_age);
        pickYear(Calendar.getInstance().get(Calendar.YEAR) - 60);
        confirmDialog();
        click(tool, R.id.ll_height);
        confirmDialog();
        click(tool, R.id.ll_weight);
        confirmDialog();
        // no activity picked counts as light work: 30 kcal/kg; 62.5 × 30
        assertEquals("1875", amount(tool));
    }
}
