/*
 * Checks the average blood sugar tool. An HbA1c typed into the field gives an average with one
 * decimal, while empty, out of range or malformed input is refused and the result resets to a
 * dash.
 */
package com.drabenia.etang.activity.home;

import android.widget.TextView;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolAvarageBloodSugarActivityTest {

    /**
     * Types the entry, runs the calculation and returns whatever the result view then shows.
     */
    private static String average(ToolAvarageBloodSugarActivity tool, String entry) {
        type(tool, R.id.et_test_result, entry);
        click(tool, R.id.tv_start_calculate);
        return ((TextView) tool.findViewById(R.id.tv_avarage_sugar)).getText().toString();
    }

    @Test
    public void anHbA1cGivesItsAverageAndBadEntriesAreRefused() {
        ToolAvarageBloodSugarActivity tool = Robolectric.setupActivity(ToolAvarageBloodSugarActivity.class);
        // 1.59 × 7 − 2.59 = 8.54
        assertEquals("8.5", average(tool, "7"));

        assertEquals("-", average(tool, ""));
        assertEquals(tool.getString(R.string.please_input_data), lastToast());
        // 30.1 is refused as out of range while 7 is accepted, so the upper bound lies between
        // them.
        assertEquals("-", average(tool, "30.1"));
        assertEquals(tool.getString(R.string.please_input_right_value), lastToast());
        assertEquals("-", average(tool, "."));
    }
}
