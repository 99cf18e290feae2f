/*
 * Tests the nickname editor's checks. An empty name and a one-character name are refused with
 * toasts, and the field cuts input at eight characters. A name another user already holds is
 * refused after a server round trip, and the editor stays open. The taken name is created mid-test
 * by logging in a second new mobile and completing its profile wizard.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CommonInputActivityTest {

    @Test
    public void nicknameMustBeTwoToEightCharsAndFree() throws Exception {
        String mobile = TestSupport.newMobile();
        TestSupport.login(mobile);
        // UserInfoActivity opens the editor with the current nickname, here the masked mobile.
        Bundle bundle = new Bundle();
        bundle.putInt("type", CommonInputActivity.TYPE_UPDATE_NICKNAME);
        // The masked form keeps the first three digits, adds four asterisks, then continues from
        // index 7, so 12345678901 becomes 123****8901.
        bundle.putString("data", mobile.substring(0, 3) + "****" + mobile.substring(7));
        Intent intent = new Intent(TestSupport.app(), CommonInputActivity.class).putExtra("bundle", bundle);
        CommonInputActivity input = (CommonInputActivity) Start.open(intent);
        // The field starts empty even though "data" carried the masked mobile.
        assertEquals("", ((EditText) input.findViewById(R.id.et_input)).getText().toString());

        click(input, R.id.tv_right);
        assertEquals(input.getString(R.string.nickename_not_input_notice), lastToast());
        type(input, R.id.et_input, "糖");
        click(input, R.id.tv_right);
        assertEquals(input.getString(R.string.edit_nick_hint), lastToast());
        // Ten characters are typed and only the first eight remain, so the limit applies while
        // typing, not on save.
        type(input, R.id.et_input, "一二三四五六七八九十");
        assertEquals("一二三四五六七八", ((EditText) input.findViewById(R.id.et_input)).getText().toString());

        // Another user already goes by this name.
        String other = TestSupport.newMobile();
        // For an 11-digit mobile this is 阿 plus five digits, six characters in all, inside the
        // two-to-eight range.
        String taken = "阿" + other.substring(6);
        LoginActivity otherLogin = TestSupport.login(other);
        InfoGuideActivity guide = (InfoGuideActivity) Start.open(org.robolectric.Shadows.shadowOf(otherLogin).getNextStartedActivity());
        type(guide, R.id.et_nick, taken);
        click(guide, R.id.tv_next);
        // The pager wait covers the asynchronous step the first next click starts; the two later
        // clicks go through the remaining pages.
        idleUntil(() -> ((android.support.v4.view.ViewPager) guide.findViewById(R.id.no_scroll_viewpager)).getCurrentItem() == 1);
        click(guide, R.id.tv_next);
        click(guide, R.id.tv_next);
        // Once the wizard finishes, the name counts as taken, and the final check depends on that.
        idleUntil(guide::isFinishing);

        type(input, R.id.et_input, taken);
        click(input, R.id.tv_right);
        // The refusal arrives asynchronously, so it is polled for; the editor not finishing shows
        // that nothing was saved.
        idleUntil(() -> input.getString(R.string.nickname_already_exit).equals(lastToast()));
        assertFalse(input.isFinishing());
    }
}
