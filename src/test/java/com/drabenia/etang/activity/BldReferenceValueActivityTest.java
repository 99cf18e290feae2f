/*
 * Signs in a new user through the profile wizard, a type 2 diabetic as set up by
 * TestSupport.loggedIn. It then reaches the reference-value screen through the tabs' add-record
 * entry and checks the ranges and labels it shows against fixed strings.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BldReferenceValueActivityTest {

    private static String text(BldReferenceValueActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rangesComeFromTheSignedInUser() {
        // The expected ranges depend on this profile; no values are given to the screen directly.
        TestSupport.loggedIn();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestSupport.click(tabs, R.id.iv_add_record);
        // Runs the work posted by the add-record tap before the reference entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(tabs, R.id.tv_reference);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        BldReferenceValueActivity screen = Robolectric.buildActivity(BldReferenceValueActivity.class, intent).setup().get();
        // The unit is read from the string resource, so the assertions do not depend on how the
        // unit is spelled.
        String unit = screen.getString(R.string.unit_mmol_L);
        assertEquals("3.9-7.0" + unit, text(screen, R.id.tv_cq_title_range));
        assertEquals("正常", text(screen, R.id.tv_cq_item1_left_des));
        assertEquals("≤2.8", text(screen, R.id.tv_cq_item3_left_range));
        assertEquals("≥13.9", text(screen, R.id.tv_cq_item3_right_range));
        assertEquals("4.4-10.0" + unit, text(screen, R.id.tv_ch_title_range));
        assertEquals("7.0-13.9", text(screen, R.id.tv_cq_item2_right_range));
        // The HbA1c part keeps the layout's default ranges for this user's type.
        assertEquals("4.0-6.0%", text(screen, R.id.tv_th_item1_left_range));
        assertEquals("理想", text(screen, R.id.tv_th_item1_left_des));
        assertEquals("≥9.0%", text(screen, R.id.tv_th_item3_left_range));
    }
}
