/*
 * Checks the blood sugar unit converter in both directions. The field holding focus is the one
 * converted from, and a value that is out of range or not a number is refused and clears the other
 * field.
 */
package com.drabenia.etang.activity.home;

import android.widget.EditText;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolSugarUnitConversionActivityTest {

    /**
     * Focus is set before the text because the tool decides the direction from the focused field.
     */
    private static String convert(ToolSugarUnitConversionActivity tool, int from, String value, int to) {
        EditText field = tool.findViewById(from);
        field.requestFocus();
        field.setText(value);
        click(tool, R.id.tv_start_calculate);
        return ((EditText) tool.findViewById(to)).getText().toString();
    }

    @Test
    public void convertsTheFocusedFieldBothWaysWithinRange() {
        ToolSugarUnitConversionActivity tool = Robolectric.setupActivity(ToolSugarUnitConversionActivity.class);
        // 5.5 mmol/L × 18 = 99 mg/dL.
        assertEquals("99", convert(tool, R.id.et_mmol_l, "5.5", R.id.et_mg_dl));
        // 100 / 18 = 5.56
        assertEquals("5.6", convert(tool, R.id.et_mg_dl, "100", R.id.et_mmol_l));

        // 50 mg/dL is refused as out of range, and the mmol/L field, which held 5.6, is emptied.
        assertEquals("", convert(tool, R.id.et_mg_dl, "50", R.id.et_mmol_l));
        assertEquals(tool.getString(R.string.please_input_right_value), lastToast());
        // Text that is not a number is refused the same way.
        assertEquals("", convert(tool, R.id.et_mg_dl, "abc", R.id.et_mmol_l));
        assertEquals("", convert(tool, R.id.et_mmol_l, ".", R.id.et_mg_dl));
    }
}
