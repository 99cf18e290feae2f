/*
 * Tests the first-login profile wizard. wizard logs a new mobile in and opens the activity that
 * login started, and TestSupport.next moves the wizard on to a given page. The first test fills
 * every page and checks the User saved in the preferences and the login mark. The second test
 * checks nickname refusals, the masked-mobile default for an empty name, and that a male profile
 * picking grid position 2 is saved as type 2.
 */
package com.drabenia.etang.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import stubs.host.Start;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.drag;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.next;
import static com.drabenia.etang.TestSupport.spm;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoGuideActivityTest {

    /** Logs a new mobile in and opens the wizard the login screen starts. */
    private static InfoGuideActivity wizard(String mobile) throws Exception {
        LoginActivity login = TestSupport.login(mobile);
        return (InfoGuideActivity) Start.open(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstLoginWizardSavesTheProfileAndSignsIn() throws Exception {
        String mobile = TestSupport.newMobile();
        InfoGuideActivity guide = wizard(mobile);
        // For an 11-digit mobile, index 7 leaves four digits, so the nickname is six characters.
        String nick = "糖友" + mobile.substring(7);
        type(guide, R.id.et_nick, nick);
        click(guide, R.id.tv_male);
        next(guide, 1);
        // The height ruler is dragged 5 ticks (1 cm each) to the left; weight and age keep their
        // start values (55 kg, 45 years).
        drag(guide.findViewById(R.id.ruler_view_height), 5);
        // The height text is updated as soon as the drag ends, with no idle needed.
        assertEquals("170", ((TextView) guide.findViewById(R.id.tv_height)).getText().toString());
        next(guide, 2);
        GridView types = guide.findViewById(R.id.gridview);
        // The assertion below expects grid position 1 to be saved as diabetesType 2.
        types.performItemClick(null, 1, 1); // 2型
        ((NumberPickerView) guide.findViewById(R.id.picker_view)).setValue(3);
        click(guide, R.id.tv_next);
        idleUntil(guide::isFinishing);

        User user = spm().get("user", User.class);
        assertEquals(nick, user.getNickName());
        // Tapping tv_male is saved as sex 0.
        assertEquals(0, (int) user.getSex());
        assertEquals(170, (int) user.getHeight());
        assertEquals(55f, user.getWeight(), 0.01f);
        assertEquals(45, (int) user.getAge());
        assertEquals(2, (int) user.getDiabetesType());
        assertEquals(3, (int) user.getIntensity());
        // The login mark becomes true only once the wizard finishes; LoginActivityTest shows it is
        // still false right after the first login.
        assertTrue(spm().get("KEY_MARK_LOGIN", Boolean.class, false));
    }

    @Test
    public void nicknameRulesAndTheMenOnlyTypeRule() throws Exception {
        String first = TestSupport.newMobile();
        InfoGuideActivity taken = wizard(first);
        // For an 11-digit mobile this name is 阿 plus six digits, seven characters, and this first
        // wizard run registers it as taken.
        type(taken, R.id.et_nick, "阿" + first.substring(5));
        next(taken, 1);
        next(taken, 2);
        click(taken, R.id.tv_next);
        idleUntil(taken::isFinishing);

        String mobile = TestSupport.newMobile();
        InfoGuideActivity guide = wizard(mobile);
        TextView notice = guide.findViewById(R.id.tv_nick_exit);
        type(guide, R.id.et_nick, "阿");
        click(guide, R.id.tv_next);
        // A one-character name is refused at once, with no wait, and the reason is shown in the
        // notice view.
        assertEquals(guide.getString(R.string.edit_nick_hint), notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());

        type(guide, R.id.et_nick, "阿" + first.substring(5));
        click(guide, R.id.tv_next);
        // The taken-name check needs the server, so the notice is polled for; the pager then stays
        // on page 0.
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(guide.getString(R.string.nickname_already_exit), notice.getText().toString());
        ViewPager pager = guide.findViewById(R.id.no_scroll_viewpager);
        assertEquals(0, pager.getCurrentItem());

        // An empty nickname becomes the masked mobile; a man cannot pick the gestational type.
        type(guide, R.id.et_nick, "");
        click(guide, R.id.tv_male);
        next(guide, 1);
        next(guide, 2);
        ((GridView) guide.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        click(guide, R.id.tv_next);
        idleUntil(guide::isFinishing);
        User user = spm().get("user", User.class);
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), user.getNickName());
        // The pick at position 2 does not stick for a male profile, and the stored type is 2.
        assertEquals(2, (int) user.getDiabetesType());
        assertFalse(user.getBldGluList().isEmpty());
    }
}
