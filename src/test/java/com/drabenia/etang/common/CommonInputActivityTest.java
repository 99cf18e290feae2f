/*
 * Runs the shared input screen in name-editing mode. The test checks that the current name is
 * prefilled and the title is modify_name. An empty name shows a toast and keeps the screen open. A
 * name with an appended emoji loses the emoji. The edited name comes back as an OK result in the
 * "data" extra.
 */
package com.drabenia.etang.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonInputActivityTest {

    @Test
    public void nameModeStartsWithTheNameAndReturnsTheEditedOne() {
        Bundle bundle = new Bundle();
        // The type picks name mode and data is the text that starts in the field.
        bundle.putInt("type", CommonInputActivity.TYPE_UPDATE_NAME);
        bundle.putString("data", "张三");
        CommonInputActivity input = Robolectric.buildActivity(CommonInputActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        EditText field = input.findViewById(R.id.et_input);
        assertEquals("张三", field.getText().toString());
        assertEquals(input.getString(R.string.modify_name), input.tvTitle.getText().toString());

        // Clearing the field and confirming shows the please_enter_name toast and leaves the
        // activity running.
        type(input, R.id.et_input, "");
        click(input, R.id.tv_check);
        assertEquals(input.getString(R.string.please_enter_name), lastToast());
        assertFalse(input.isFinishing());
        // An emoji is dropped as it is typed.
        field.getText().append("李四");
        // Appended through the Editable, so the text passes through the field's input handling and
        // the emoji is removed.
        field.getText().append("\ud83d\ude00");
        assertEquals("李四", field.getText().toString());
        click(input, R.id.tv_check);
        assertTrue(input.isFinishing());
        // The result carries the edited text, not the initial name.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("李四", shadowOf(input).getResultIntent().getStringExtra("data"));
    }
}
