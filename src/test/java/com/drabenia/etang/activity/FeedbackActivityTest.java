/*
 * Tests feedback sent from the Mine tab. A suggestion made only of spaces is refused with a toast
 * and the screen stays open. A padded suggestion is trimmed and submitted, and the server then
 * holds exactly that one entry for the logged-in user.
 */
package com.drabenia.etang.activity;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.server;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackFromTheMineTabIsStoredOnTheServer() throws Exception {
        String userid = TestSupport.loggedIn();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(tabs, R.id.vg_tab_4);
        // The Mine tab's views appear after the tab click, so the test waits for the setting view
        // before clicking my-advice.
        idleUntil(() -> tabs.findViewById(R.id.civ_setting) != null);
        click(tabs, R.id.civ_my_advice);
        FeedbackActivity feedback = (FeedbackActivity) Start.open(shadowOf(tabs).getNextStartedActivity());

        type(feedback, R.id.et_suggestion, "   ");
        click(feedback, R.id.tv_submit);
        assertEquals(feedback.getString(R.string.please_input_feed_back_content), lastToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_suggestion, "  记录页面希望能加夜间模式  ");
        click(feedback, R.id.tv_submit);
        idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.submit_successed), lastToast());
        // Equality with a one-element list shows that the server stored the text with its outer
        // spaces removed, and that the blank attempt stored nothing.
        assertEquals(Collections.singletonList("记录页面希望能加夜间模式"), server().feedback(userid));
    }
}
