/*
 * Records an HbA1c value with two wheels through the record screen, then checks that the detail
 * card shows it with a level label and a tip. The card is checked only after waiting for its
 * asynchronous load.
 */
package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.wheel;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardHbA1CDetailActivityTest {

    @Test
    public void latestHbA1cItsLevelAndTip() {
        TestSupport.loggedIn();
        RecordHbA1CActivity record = Robolectric.buildActivity(RecordHbA1CActivity.class).setup().get();
        click(record, R.id.ll_record_saccharify);
        // The index 7 - 4 = 3 assumes the whole-number wheel starts at 4, so the value's whole
        // part is 7.
        wheel(R.id.value_whell_1, 7 - 4);
        // The decimal wheel at index 8 gives .8, which together with the 7 makes the 7.8 asserted
        // below.
        wheel(R.id.value_whell_2, 8);
        confirmDialog();
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);

        CardHbA1CDetailActivity card = Robolectric.setupActivity(CardHbA1CDetailActivity.class);
        // The card fills its value asynchronously, so the test waits for it.
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("7.8", text(card, R.id.tv_value));
        assertFalse(text(card, R.id.tv_des).isEmpty());
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
    }
}
