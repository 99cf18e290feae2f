/*
 * Robolectric tests of the registration screen, driven through TestSupport helpers that type into
 * views, click them, read the last toast and ask the test server for the texted code. One test
 * registers a fresh mobile and checks what is stored; one follows the agreement link into the
 * bundled page; one walks the rejections in turn: a badly formed mobile, a wrong code, a short
 * password, and a mobile the server already holds.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.LocalWebPageActivity;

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
public class RegisterActivityTest {

    @Test
    public void newMobileRegistersWithTheTextedCodeAndAPassword() {
        // A fresh mobile each run keeps this test from colliding with numbers that other tests
        // have already registered on the shared server.
        String mobile = TestSupport.newMobile();
        RegisterActivity register = TestSupport.register(mobile, "abc123");
        assertEquals(register.getString(R.string.register_successed), lastToast());
        // A successful registration leaves both the mobile and the plain password in the
        // preferences store, under the keys "mobile" and "password".
        assertEquals(mobile, spm().get("mobile"));
        assertEquals("abc123", spm().get("password"));
    }

    @Test
    public void agreementLinkOpensTheBundledAgreementPage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_protocol);
        // The click only records an intent in the shadow, so the test builds the next screen
        // itself from that intent.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LocalWebPageActivity.class.getName(), next.getComponent().getClassName());
        LocalWebPageActivity page = Robolectric.buildActivity(LocalWebPageActivity.class, next).setup().get();
        assertEquals(page.getString(R.string.etang_protocol_2), page.tvTitle.getText().toString());
        assertEquals("file:///android_asset/web/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void wrongInputGetsTheScreensOrTheServersMessage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ten digits starting with 2 are rejected on the device before any request is made, so the
        // toast can be checked at once.
        type(register, R.id.et_input, "2345678901");
        click(register, R.id.tv_get_verify_code);
        assertEquals(register.getString(R.string.mobile_format_wrong), lastToast());

        String mobile = TestSupport.newMobile();
        type(register, R.id.et_input, mobile);
        click(register, R.id.tv_get_verify_code);
        // The code button turns disabled once a code has been requested, and the test uses that as
        // the sign that the server now holds a code for this mobile.
        idleUntil(() -> !register.findViewById(R.id.tv_get_verify_code).isEnabled());
        String code = server().smsCode(mobile);
        // Picks a code that is surely wrong: if the texted code is "0000" it types "1111",
        // otherwise "0000".
        type(register, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.wrong_verify_code), lastToast());
        type(register, R.id.et_verify_code, code);
        // Five characters is below the accepted password length, so this click gets the length
        // message instead of a request.
        type(register, R.id.et_password, "12345");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.wrong_password_length), lastToast());
        // None of the rejections closes the screen.
        assertFalse(register.isFinishing());

        // A mobile that is registered already is refused by the server, with its message.
        TestSupport.register(mobile, "abc123");
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_input, mobile);
        click(again, R.id.tv_get_verify_code);
        idleUntil(() -> !again.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(again, R.id.et_verify_code, server().smsCode(mobile));
        type(again, R.id.et_password, "abc456");
        click(again, R.id.btn_register);
        // The refusal text comes from the server's reply, which arrives later, so the test idles
        // until the toast matches rather than asserting at once.
        idleUntil(() -> "该手机号已注册".equals(lastToast()));
        assertFalse(again.isFinishing());
    }
}
