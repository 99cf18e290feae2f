/*
 * Tests sign-in by SMS code. A first login stores mobile, token, userid and user in the
 * preferences, then goes to the profile wizard without setting KEY_MARK_LOGIN. A malformed mobile
 * and a wrong code are refused with toasts. The code button counts down 60 seconds, and only after
 * the wizard has saved the profile does a login skip it and set the mark.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void newMobileSignsInWithTheTextedCodeAndOpensTheProfileWizard() {
        String mobile = TestSupport.newMobile();
        LoginActivity login = TestSupport.login(mobile);
        assertEquals(mobile, spm().get("mobile"));
        assertNotNull(spm().get("token"));
        User user = spm().get("user", User.class);
        assertNotNull(spm().get("userid"));
        assertFalse(user.getBldGluList().isEmpty());
        // A first login goes on to the profile wizard before the session counts as signed in.
        assertEquals(InfoGuideActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(spm().get("KEY_MARK_LOGIN", Boolean.class, false));
    }

    @Test
    public void wrongCodeOrMobileIsRefusedWithTheScreensMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A five-digit mobile is refused when the code is requested, with no wait, before any code
        // is sent.
        TestSupport.type(login, R.id.et_input, "12345");
        TestSupport.click(login, R.id.tv_get_verify_code);
        assertEquals(login.getString(R.string.please_enter_right_mobile), TestSupport.lastToast());

        String mobile = TestSupport.newMobile();
        TestSupport.type(login, R.id.et_input, mobile);
        TestSupport.click(login, R.id.tv_get_verify_code);
        TestSupport.idleUntil(() -> !login.findViewById(R.id.tv_get_verify_code).isEnabled());
        // The wrong code is chosen so it can never match: 1111 when the server's code is 0000, and
        // 0000 otherwise.
        String wrong = TestSupport.server().smsCode(mobile).equals("0000") ? "1111" : "0000";
        TestSupport.type(login, R.id.et_verify_code, wrong);
        TestSupport.click(login, R.id.btn_login);
        // The refusal is asserted without idling, and the screen stays open.
        assertEquals(login.getString(R.string.wrong_verify_code), TestSupport.lastToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeButtonCountsDownAndTheWizardOpensUntilTheProfileIsSaved() {
        String mobile = TestSupport.newMobile();
        // The first login opened the wizard, which this user left.
        assertNotNull(shadowOf(TestSupport.login(mobile)).getNextStartedActivity());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(again, R.id.et_input, mobile);
        TestSupport.click(again, R.id.tv_get_verify_code);
        TextView button = again.findViewById(R.id.tv_get_verify_code);
        TestSupport.idleUntil(() -> !button.isEnabled());
        // Right after the button disables it shows the full 60-second countdown text.
        assertEquals("60秒后重发", button.getText().toString());
        // idleFor moves the main looper's clock forward; 61 rather than 60 seconds leaves margin
        // past the final tick, after which the button re-enables and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals(again.getString(R.string.get_verify_code), button.getText().toString());

        TestSupport.type(again, R.id.et_verify_code, TestSupport.server().smsCode(mobile));
        TestSupport.click(again, R.id.btn_login);
        TestSupport.idleUntil(again::isFinishing);
        // The second login still starts the wizard because that profile was never saved.
        Intent wizard = shadowOf(again).getNextStartedActivity();
        assertEquals(InfoGuideActivity.class.getName(), wizard.getComponent().getClassName());

        // Once the wizard has saved the profile, signing in skips it.
        InfoGuideActivity guide = Robolectric.buildActivity(InfoGuideActivity.class, wizard).setup().get();
        // For an 11-digit mobile this is 友 plus seven digits, exactly the eight-character maximum.
        TestSupport.type(guide, R.id.et_nick, "友" + mobile.substring(4));
        TestSupport.next(guide, 1);
        TestSupport.next(guide, 2);
        TestSupport.click(guide, R.id.tv_next);
        TestSupport.idleUntil(guide::isFinishing);
        // A null next activity means this login started no wizard.
        assertNull(shadowOf(TestSupport.login(mobile)).getNextStartedActivity());
        assertTrue(spm().get("KEY_MARK_LOGIN", Boolean.class, false));
    }
}
