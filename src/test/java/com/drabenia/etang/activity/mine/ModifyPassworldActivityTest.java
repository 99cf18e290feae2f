/*
 * Checks the password change for a newly registered user. The confirm button checks the old
 * password first, then the new password's length, then whether the repeat matches. Each failure
 * shows its own toast and keeps the screen open. Only a change that passes all three finishes the
 * screen and updates the stored password.
 */
package com.drabenia.etang.activity.mine;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.spm;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModifyPassworldActivityTest {

    @Test
    public void registeredUserChangesThePasswordAfterTheChecks() {
        String mobile = TestSupport.newMobile();
        TestSupport.register(mobile, "abc123");
        TestSupport.login(mobile);
        ModifyPassworldActivity modify = Robolectric.buildActivity(ModifyPassworldActivity.class).setup().get();

        // A wrong old password is caught before the other fields are looked at.
        type(modify, R.id.et_old, "abc999");
        click(modify, R.id.tv_confirm);
        assertEquals(modify.getString(R.string.wrong_old_pwd), lastToast());
        type(modify, R.id.et_old, "abc123");
        // Three characters are refused for being too short, while the six of xyz789 pass.
        type(modify, R.id.et_new, "xyz");
        click(modify, R.id.tv_confirm);
        assertEquals(modify.getString(R.string.wrong_new_password_length), lastToast());
        type(modify, R.id.et_new, "xyz789");
        // The repeat differs from the new password only in its last character, which is enough to
        // refuse it.
        type(modify, R.id.et_again, "xyz788");
        click(modify, R.id.tv_confirm);
        assertEquals(modify.getString(R.string.again_pwd_not_same), lastToast());
        assertFalse(modify.isFinishing());

        type(modify, R.id.et_again, "xyz789");
        click(modify, R.id.tv_confirm);
        idleUntil(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_pwd_successed), lastToast());
        // The new password is written to the stored preferences as well as sent to the server.
        assertEquals("xyz789", spm().get("password"));
    }
}
