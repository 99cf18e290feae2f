/*
 * Robolectric tests of the settings screen, opened from the fourth main tab's settings entry. One
 * test runs logged out and follows the version check, the about page and the bundled agreement;
 * the other starts logged in and checks that logout asks for confirmation, that cancelling keeps
 * the login flag, and that confirming clears the login state and returns to the tabs showing the
 * login label. Screens are opened from the intents the previous screen recorded in its shadow.
 */
package com.drabenia.etang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.LocalWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The settings screen is reached the way a user does it, so the test also covers the entry
     * point on the fourth tab.
     */
    private static SettingsActivity openSettings() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(tabs, R.id.vg_tab_4);
        // The fourth tab's views exist only after the main looper has run, so the test idles until
        // the settings entry is found.
        idleUntil(() -> tabs.findViewById(R.id.civ_setting) != null);
        click(tabs, R.id.civ_setting);
        return (SettingsActivity) Start.open(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void versionCheckAboutUsAndTheAgreement() throws Exception {
        SettingsActivity settings = openSettings();
        // Logged out: no logout entry.
        assertEquals(View.GONE, ((View) settings.findViewById(R.id.tv_logout).getParent()).getVisibility());

        // The server's version is the installed one.
        click(settings, R.id.civ_version_update);
        // The version check replies from the server asynchronously, hence the wait for the
        // "already newest" toast.
        idleUntil(() -> settings.getString(R.string.is_new_version).equals(lastToast()));

        click(settings, R.id.civ_about_us);
        AboutUsActivity about = (AboutUsActivity) Start.open(shadowOf(settings).getNextStartedActivity());
        // The about page shows the version label joined to "1.0.0" with a colon.
        assertEquals(about.getString(R.string.version) + ":1.0.0",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(about.getString(R.string.service_phone),
                ((TextView) about.findViewById(R.id.tv_service_phone)).getText().toString());

        click(settings, R.id.civ_protocol);
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(LocalWebPageActivity.class.getName(), agreement.getComponent().getClassName());
        LocalWebPageActivity page = (LocalWebPageActivity) Start.open(agreement);
        assertEquals("file:///android_asset/web/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.etang_protocol_2),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Reading the asset proves the agreement file is packaged with content, not only that the
        // URL points at it.
        assertTrue(page.getAssets().open("web/agreement.html").available() > 0);
    }

    @Test
    public void logoutAfterConfirmForgetsTheUser() throws Exception {
        // The user has to be logged in before the screen is built, since the logout row is hidden
        // for a logged-out user.
        TestSupport.loggedIn();
        SettingsActivity settings = openSettings();
        click(settings, R.id.tv_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.confir_logout),
                ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(settings.getString(R.string.label_btn_cancel),
                ((TextView) confirm.findViewById(R.id.btn_cancel)).getText().toString());
        confirm.findViewById(R.id.btn_cancel).performClick();
        // The default of false makes a missing flag fail this check, so cancelling must leave the
        // flag present and true.
        assertTrue(spm().get("KEY_MARK_LOGIN", Boolean.class, false));

        click(settings, R.id.tv_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Here the default is true, so only an explicitly cleared flag passes.
        assertFalse(spm().get("KEY_MARK_LOGIN", Boolean.class, true));
        assertNull(spm().get("userid"));
        assertTrue(settings.isFinishing());
        // Confirming finishes settings and starts the main tabs, whose fourth tab then shows the
        // login-or-register label.
        MainTabActivity tabs = (MainTabActivity) Start.open(shadowOf(settings).getNextStartedActivity());
        click(tabs, R.id.vg_tab_4);
        idleUntil(() -> tabs.findViewById(R.id.tv_name) != null);
        assertEquals(tabs.getString(R.string.login_regist),
                ((TextView) tabs.findViewById(R.id.tv_name)).getText().toString());
    }
}
