/*
 * Publishes a newer app version on the test server and follows the upgrade flow from the main
 * tabs. The flow covers the notice dialog, the stored check date, the download progress dialog and
 * the install intent through the file provider. It then confirms that a second launch the same day
 * shows no new notice. A second test checks the settings screen's toast when no newer version
 * exists. withdraw runs after each test so a published version does not affect the next one.
 */
package com.drabenia.etang.common;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.SettingsActivity;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.view.dialog.UpgradeNoticeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.server;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdaterTest {

    @After
    public void withdraw() {
        // Removes version code 2 after every test, so the settings test sees no newer version
        // whatever order the tests run in.
        server().withdrawVersion(2);
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks and closes it; the loop stops when read
     * returns -1 at the end of the stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * Counts only upgrade notices among all dialogs shown in the test, so other dialogs do not
     * change the count.
     */
    private static int notices() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpgradeNoticeDialog) n++;
        }
        return n;
    }

    @Test
    public void aNewerVersionIsOfferedOnceADayDownloadedAndHandedToTheInstaller() throws Exception {
        // 150 * 1024 bytes filled with the value 7 gives a known body whose size appears as 150 in
        // the progress text.
        byte[] apk = new byte[150 * 1024];
        Arrays.fill(apk, (byte) 7);
        // Version code 2 with name 1.1.0; the notes are separated by '#'.
        server().publishVersion(2, "1.1.0", "饮食分享#修复已知问题", apk);

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpgradeNoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Each '#'-separated note becomes its own line ending in a newline: two notes give
        // "note1\nnote2\n".
        assertEquals("饮食分享\n修复已知问题\n", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        // The check stores today's date, formatted by DateUtil, under last_check_upgrade_date;
        // this is what stops a second check on the same day.
        assertEquals(DateUtil.getYMDTimeWithLine(System.currentTimeMillis()), spm().get("last_check_upgrade_date"));

        // Clears earlier started activities so the next one found is the installer.
        shadowOf(tabs).clearNextStartedActivities();
        notice.findViewById(R.id.tv_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog title ends with the version name being downloaded.
        assertTrue(((TextView) progress.findViewById(R.id.tv_title)).getText().toString().endsWith("1.1.0"));
        idleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent install = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is exposed through the app's file provider, so its URI carries that authority
        // and not a file path.
        assertEquals("com.drabenia.etang.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("etang_V1.1.0.apk"));
        // Reads the file back through the content resolver and compares it byte for byte with the
        // published APK.
        assertArrayEquals(apk, read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())));
        assertFalse(progress.isShowing());
        // 153600 bytes divided by 1024 gives 150, shown as done over total in kb.
        assertEquals("150/150kb", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());

        // The check runs once a day: the tabs opened again today ask nothing.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Runs the looper for 1.5 seconds of wall time so an upgrade check on the new tabs would
        // have time to show a notice.
        long until = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > until);
        // Still one notice in the whole test, so the second launch did not offer the upgrade
        // again.
        assertEquals(1, notices());
    }

    @Test
    public void checkingFromSettingsSaysThisIsTheNewestWhenTheServerHasNoNewerVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.civ_version_update).performClick();
        // With no version published, the manual check from settings ends with the is_new_version
        // toast.
        idleUntil(() -> settings.getString(R.string.is_new_version).equals(lastToast()));
    }
}
