/*
 * Walks the change-of-mobile flow across three screens, each built from the intent the previous
 * one started, so the steps must run in this order. The bind screen shows the current number
 * masked and opens CommonInputActivity as a check. That check accepts only the user's current
 * mobile and then starts BindNewMobileActivity. There a new number gets an SMS code from the test
 * server, and only that code binds it and updates the stored mobile. The second test has the
 * server refuse a number that is already bound.
 */
package com.drabenia.etang.activity.mine;

import android.content.Intent;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.CommonInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.server;
import static com.drabenia.etang.TestSupport.spm;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Test
    public void safeCheckWithTheCurrentMobileThenTheNewMobileIsBound() {
        TestSupport.loggedIn();
        String old = spm().get("mobile");
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        // Characters 0 to 2 and from index 7 on are kept, with the middle four masked, so
        // 12345678901 shows as 123****8901.
        assertEquals(old.substring(0, 3) + "****" + old.substring(7),
                ((TextView) bind.findViewById(R.id.tv_mobile)).getText().toString());
        click(bind, R.id.tv_bind_new_mobile);
        Intent next = shadowOf(bind).getNextStartedActivity();
        CommonInputActivity check = Robolectric.buildActivity(CommonInputActivity.class, next).setup().get();

        type(check, R.id.et_input, TestSupport.newMobile());
        click(check, R.id.tv_check);
        // A different, never-registered number fails the check and keeps the screen open for
        // another try.
        assertEquals(check.getString(R.string.check_failed_please_retry), lastToast());
        assertFalse(check.isFinishing());
        type(check, R.id.et_input, old);
        click(check, R.id.tv_check);
        next = shadowOf(check).getNextStartedActivity();
        assertEquals(BindNewMobileActivity.class.getName(), next.getComponent().getClassName());

        BindNewMobileActivity bindNew = Robolectric.buildActivity(BindNewMobileActivity.class, next).setup().get();
        String mobile = TestSupport.newMobile();
        type(bindNew, R.id.et_new_mobile, mobile);
        click(bindNew, R.id.tv_get_verify_code);
        // Waits until the server has issued a code for this number and the get-code button has
        // been disabled.
        idleUntil(() -> server().smsCode(mobile) != null && !bindNew.findViewById(R.id.tv_get_verify_code).isEnabled());
        // Picks a code that is sure to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(bindNew, R.id.et_verify_code, server().smsCode(mobile).equals("0000") ? "1111" : "0000");
        click(bindNew, R.id.tv_confirm_bind);
        assertEquals(bindNew.getString(R.string.wrong_varify_code), lastToast());
        // Retyping with the server's own code replaces the wrong entry in the same field.
        type(bindNew, R.id.et_verify_code, server().smsCode(mobile));
        click(bindNew, R.id.tv_confirm_bind);
        idleUntil(bindNew::isFinishing);
        assertEquals(bindNew.getString(R.string.bind_successed), lastToast());
        // The binding reaches the stored preferences, so later screens read the new number.
        assertEquals(mobile, spm().get("mobile"));
    }

    @Test
    public void aMobileBoundToAnotherUserIsRefusedByTheServer() {
        String taken = TestSupport.newMobile();
        // The number is first logged in with on its own, and loggedIn then signs in the user the
        // test acts as. The refusal below relies on these being two different accounts.
        TestSupport.login(taken);
        TestSupport.loggedIn();
        BindNewMobileActivity bindNew = Robolectric.buildActivity(BindNewMobileActivity.class).setup().get();
        type(bindNew, R.id.et_new_mobile, taken);
        click(bindNew, R.id.tv_get_verify_code);
        idleUntil(() -> !bindNew.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(bindNew, R.id.et_verify_code, server().smsCode(taken));
        click(bindNew, R.id.tv_confirm_bind);
        // The refusal is the literal text from the server rather than a string resource, and the
        // screen stays open.
        idleUntil(() -> "该手机号已被绑定".equals(lastToast()));
        assertFalse(bindNew.isFinishing());
    }
}
