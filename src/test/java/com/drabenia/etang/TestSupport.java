package com.drabenia.etang;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.util.SharedPreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.host.HostApplication;
import stubs.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in, waiting for replies on the main thread, and signing in
 * through the app's own login screen.
 */
public final class TestSupport {
    private static final AtomicInteger MOBILES = new AtomicInteger();

    private TestSupport() {
    }

    public static StubServer server() {
        return HostApplication.server();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferencesManager spm() {
        return SharedPreferencesManager.getInstance(app());
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting; last toast: " + lastToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A mobile number no other test has used in this run. */
    public static String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.setEnabled(true);
        view.performClick();
    }

    /**
     * Signs a new user in through LoginActivity, with the code the server texts to the mobile, and
     * returns the login screen (finished once signed in).
     */
    public static LoginActivity login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_input, mobile);
        click(login, R.id.tv_get_verify_code);
        // The screen starts its resend countdown once the code has come back.
        idleUntil(() -> !login.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(login, R.id.et_verify_code, server().smsCode(mobile));
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        return login;
    }

    /** A signed-in user who has been through the first-login profile, as the tabs expect. */
    public static String loggedIn() {
        String mobile = newMobile();
        login(mobile);
        spm().set("KEY_MARK_LOGIN", true);
        return spm().get("userid");
    }
}
