/*
 * Checks what the weight detail card shows. With a full profile it shows the newest weight, the
 * BMI level from the profile height, a tip and a chart that draws. For a user who never finished
 * the profile wizard it shows the weight, a "none yet" level and a neutral value colour.
 */
package com.drabenia.etang.activity.home;

import android.graphics.Color;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.draw;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardWeightDetailActivityTest {

    @Test
    public void latestWeightTipAndTrend() {
        TestSupport.loggedIn();
        // recordWeight takes a whole part and a tenth, so (70, 5) is 70.5 kg and (69, 8) is 69.8
        // kg.
        TestSupport.recordWeight(TestSupport.daysAgoAt(2, 8), 70, 5);
        TestSupport.recordWeight(TestSupport.daysAgoAt(1, 8), 69, 8);

        CardWeightDetailActivity card = Robolectric.setupActivity(CardWeightDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        // 69.8 from one day ago is shown instead of 70.5 from two days ago, because the card shows
        // the newest weight.
        assertEquals("69.8", text(card, R.id.tv_value));
        // The level is overweight because 69.8 / 1.70² = 69.8 / 2.89 ≈ 24.2.
        assertEquals("超重", text(card, R.id.tv_des)); // BMI 24.2 at 170 cm
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        draw(card.findViewById(R.id.linechart));
    }

    @Test
    public void aUserWhoLeftTheWizardSeesTheWeightWithNoBmiLevel() {
        // A new mobile number logs in without finishing the profile, so there is no height and no
        // BMI can be worked out.
        TestSupport.login(TestSupport.newMobile());
        // The weight is 64.2 kg, and a null time is passed for its record time.
        TestSupport.recordWeight(null, 64, 2);

        CardWeightDetailActivity card = Robolectric.setupActivity(CardWeightDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("64.2", text(card, R.id.tv_value));
        // With no BMI available, the level reads "none yet" ("暂无").
        assertEquals("暂无", text(card, R.id.tv_des));
        // The value is drawn in the neutral grey #555C66 because there is no level to colour it.
        assertEquals(Color.parseColor("#555C66"), ((TextView) card.findViewById(R.id.tv_value)).getCurrentTextColor());
    }
}
