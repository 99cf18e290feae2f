/*
 * Records a brisk walk of a set duration through the sport record screen, then checks that the
 * sport card shows the type as its title and the minutes as its value, and that its tip repeats
 * the duration.
 */
package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.chooseInDialog;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.wheel;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardSportDetailActivityTest {

    @Test
    public void latestSportItsDurationAndTip() {
        // Here the sport types are chosen from a dialog list, and the setup is done before logging
        // in, as in the food and medicine test.
        TestSupport.localTables();
        TestSupport.loggedIn();
        RecordSportActivity record = Robolectric.buildActivity(RecordSportActivity.class).setup().get();
        click(record, R.id.ll_sport_type);
        chooseInDialog(1); // 快走
        // The duration wheels at indexes 0 and 4 make the 40 asserted on the card.
        click(record, R.id.ll_sport_time_length);
        wheel(R.id.value_whell_1, 0);
        wheel(R.id.value_whell_2, 4);
        confirmDialog();
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);

        CardSportDetailActivity card = Robolectric.setupActivity(CardSportDetailActivity.class);
        // The card loads asynchronously, so the test waits for the value text.
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("快走", text(card, R.id.tv_title));
        assertEquals("40", text(card, R.id.tv_value));
        // The tip text includes the recorded 40 minutes.
        assertTrue(text(card, R.id.tv_tip_content).contains("40"));
    }
}
