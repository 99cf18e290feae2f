/*
 * Computes a woman's basic metabolic rate from dialog and wheel choices. It first checks that the
 * tool refuses to calculate while age, height and weight are still unset.
 */
package com.drabenia.etang.activity.home;

import android.widget.TextView;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolBasicMetabolicRateActivityTest {

    @Test
    public void aWomansRateFromWeightHeightAndAge() {
        ToolBasicMetabolicRateActivity tool = Robolectric.setupActivity(ToolBasicMetabolicRateActivity.class);
        click(tool, R.id.ll_gender);
        chooseInDialog(1); // 女
        click(tool, R.id.tv_start_calculate);
        assertEquals(tool.getString(R.string.please_complete_info), lastToast());

        click(tool, R.id.ll_age);
        confirmDialog(); // the picker opens 30 years back
        click(tool, R.id.ll_height);
        // Index 140 shows 160 cm, so the height wheel starts at 20.
        wheel(R.id.center_whell, 140); // 160 cm
        confirmDialog();
        click(tool, R.id.ll_weight);
        // Index 58 on the first wheel shows 60 and the decimal wheel stays at .0, so the first
        // wheel starts at 2.
        wheel(R.id.value_whell_1, 58); // 60.0 kg
        confirmDialog();
        // The result is shown as a whole number: 576 + 288 = 864, minus 141 is 723, and plus 655
        // is 1378.
        click(tool, R.id.tv_start_calculate);
        // 9.6×60 + 1.8×160 − 4.7×30 + 655 = 576 + 288 − 141 + 655
        assertEquals("1378", ((TextView) tool.findViewById(R.id.tv_body_metabolic_rate_number)).getText().toString());
    }
}
