/*
 * Walks the "mine" tab from signed out to signed in. While signed out, the header shows the login
 * prompt, and both the feedback entry and the header start the login screen. After
 * TestSupport.loggedIn, the test returns a login result inside a pause/stop and start/resume
 * cycle, then waits for the header to show the user. The header, feedback and message entries then
 * open their own screens. The message entry's URL is fetched to confirm that the server serves the
 * comment page.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.FeedbackActivity;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.activity.UserInfoActivity;
import com.drabenia.etang.common.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabFragmentTest {

    @Test
    public void loggedOutHeaderAsksForLoginThenShowsTheSignedInUser() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = controller.get();
        click(tabs, R.id.vg_tab_4);
        // The tab's views exist only after the switch, so the test waits for civ_setting before
        // looking anything up.
        idleUntil(() -> tabs.findViewById(R.id.civ_setting) != null);
        TextView name = tabs.findViewById(R.id.tv_name);
        assertEquals(tabs.getString(R.string.login_regist), name.getText().toString());

        // The login-gated entries open the login screen.
        click(tabs, R.id.civ_my_advice);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        click(tabs, R.id.rl_head_container);
        // Unlike the feedback entry, the header starts login for a result, so its intent is kept
        // to answer later.
        ShadowActivity.IntentForResult forLogin = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

        TestSupport.loggedIn();
        String mobile = spm().get("mobile");
        // Stopping before delivering the result and resuming after it follows the lifecycle of
        // returning from another screen. This lets both the result handling and the resume path
        // run.
        controller.pause().stop();
        shadowOf(tabs).receiveResult(forLogin.intent, Activity.RESULT_OK, new Intent());
        controller.start().resume();
        // The name shown is "友" plus the mobile number from its fifth character on; for example,
        // 13812345678 gives 友2345678.
        idleUntil(() -> name.getText().toString().equals("友" + mobile.substring(4)));
        assertEquals(tabs.getString(R.string.update_user_info),
                ((TextView) tabs.findViewById(R.id.tv_notice)).getText().toString());

        click(tabs, R.id.rl_head_container);
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        click(tabs, R.id.civ_my_advice);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // Replies to my comments: the server's page for this user, opened with the session token.
        click(tabs, R.id.civ_message);
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RemoteWebPageActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getBundleExtra("bundle").getString("url");
        // userid and token come from the stored preferences and are passed as query parameters.
        // Any change to their names or order breaks this exact match.
        assertEquals(Urls.getServerAddress() + "redirect/commentlist?userid=" + spm().get("userid")
                + "&token=" + spm().get("token"), url);
        // Reads the whole response as one token, because the "\A" delimiter never matches inside
        // the stream. This checks the real server answers with the comment list page.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("我的评论"));
        }
    }
}
