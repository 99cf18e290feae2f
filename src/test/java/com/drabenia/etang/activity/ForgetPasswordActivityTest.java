/*
 * Tests password reset by SMS code. reset fills in the mobile, requests a code, waits for the code
 * button to disable, types the server's code and the new password, then submits. A registered
 * mobile succeeds, the screen finishes, and the stored password is empty. A five-character
 * password is refused at once, and an unknown mobile is refused after the server replies.
 */
package com.drabenia.etang.activity;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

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

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    /**
     * The helper returns right after submitting, so each caller decides whether to check at once
     * or to wait.
     */
    private static ForgetPasswordActivity reset(String mobile, String pwd) {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, R.id.et_input, mobile);
        click(reset, R.id.tv_get_verify_code);
        // The disabled button marks that the code request has gone out, and smsCode is read only
        // after that, so the server already holds a code.
        idleUntil(() -> !reset.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(reset, R.id.et_verify_code, server().smsCode(mobile));
        type(reset, R.id.et_password, pwd);
        click(reset, R.id.btn_register);
        return reset;
    }

    @Test
    public void registeredUserSetsANewPasswordWithTheTextedCode() {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile, "abc123");
        ForgetPasswordActivity reset = reset(mobile, "xyz789");
        idleUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.modify_pwd_successed), lastToast());
        // After a successful reset, the saved password preference is the empty string.
        assertEquals("", spm().get("password"));
    }

    @Test
    public void shortPasswordOrUnknownMobileIsRefused() {
        ForgetPasswordActivity shortPwd = reset(TestSupport.newMobile(), "12345");
        // This is asserted with no wait because the length check happens before any request: five
        // characters are refused, while the six-character passwords used elsewhere pass.
        assertEquals(shortPwd.getString(R.string.wrong_password_length), lastToast());

        ForgetPasswordActivity unknown = reset(TestSupport.newMobile(), "xyz789");
        // The unknown-mobile refusal comes back from the server, so it is polled for.
        idleUntil(() -> unknown.getString(R.string.modify_pwd_failed).equals(lastToast()));
        assertFalse(unknown.isFinishing());
    }
}
