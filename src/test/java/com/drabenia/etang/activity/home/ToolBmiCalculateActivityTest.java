/*
 * Checks that the BMI tool refuses to calculate until height and weight are set. It then works out
 * the BMI from the picker's default height and a chosen weight, and shows its class.
 */
package com.drabenia.etang.activity.home;

import android.widget.TextView;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolBmiCalculateActivityTest {

    @Test
    public void heightAndWeightGiveTheBmiAndItsClass() {
        ToolBmiCalculateActivity tool = Robolectric.setupActivity(ToolBmiCalculateActivity.class);
        // With no height or weight chosen, the calculation is refused with a toast.
        click(tool, R.id.tv_start_calculate);
        assertEquals(tool.getString(R.string.please_complete_info), lastToast());

        click(tool, R.id.ll_height);
        confirmDialog(); // the picker opens at 170 cm
        click(tool, R.id.ll_weight);
        // Index 78 gives 80 because the first weight wheel starts at 2.
        wheel(R.id.value_whell_1, 78); // 80
        wheel(R.id.value_whell_2, 5);  // .5
        confirmDialog();
        click(tool, R.id.tv_start_calculate);
        // 80.5 / 1.70² = 27.85
        assertEquals("27.9", ((TextView) tool.findViewById(R.id.tv_bmi_number)).getText().toString());
        // A BMI of 27.9 falls in the 超重 class.
        assertEquals("超重", ((TextView) tool.findViewById(R.id.tv_bmi_des)).getText().toString());
    }
}
