/*
 * Checks that each of the six rows of the tools menu starts its matching tool screen. Rows and
 * screens are paired by their position in the two arrays.
 */
package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsageToolsActivityTest {

    @Test
    public void eachRowOpensItsTool() {
        UsageToolsActivity tools = Robolectric.setupActivity(UsageToolsActivity.class);
        // The two arrays must keep the same order and length, so a row added to one needs its
        // screen at the same index in the other.
        int[] rows = {R.id.ll_bmi_calculate, R.id.ll_basic_metabolic_rate, R.id.ll_daily_intaking_amount,
                R.id.ll_body_fat_rate, R.id.ll_average_sugar, R.id.ll_sugar_unit_conversion};
        Class<?>[] screens = {ToolBmiCalculateActivity.class, ToolBasicMetabolicRateActivity.class,
                ToolDailyIntakingAmountActivity.class, ToolBodyFatRateActivity.class,
                ToolAvarageBloodSugarActivity.class, ToolSugarUnitConversionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity takes the oldest unread launch, so checking right after each
            // click pairs that launch with this row.
            click(tools, rows[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
