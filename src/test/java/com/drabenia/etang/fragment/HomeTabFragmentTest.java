/*
 * Exercises the home tab of the main tab activity under Robolectric, with data coming from the
 * server that TestSupport reaches. The first test waits for the feed list to fill and checks the
 * 60-second header article and the stored type pid. It then plays that article's audio through the
 * shadowed media player and polls the server until the listen count rises by one. A home-key
 * broadcast must then clear the play button. The second test follows quick record from signed out
 * to signed in and changes the diet tab's meal section. It then checks that a successful record
 * result brings back the section chosen for the current hour.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    /**
     * Reads one article's listen count from the server's article list by matching its pid. When no
     * entry matches, it throws AssertionError carrying the pid, so a missing article fails the
     * test instead of reading as zero.
     */
    private static int listens(String pid) {
        for (Object o : JSON.parseObject(TestSupport.fetch(Urls.getServerAddress() + "article/get")).getJSONArray("data")) {
            if (pid.equals(((JSONObject) o).getString("pid"))) return ((JSONObject) o).getIntValue("listendCount");
        }
        throw new AssertionError(pid);
    }

    @Test
    public void homeShowsTheFeedUnderTheNewest60sAudioAndReportsTheFirstPlay() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = tabs.findViewById(R.id.listview);
        // The adapter fills asynchronously from the server, so the title and row-count checks must
        // wait until at least one row exists.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("糖友60秒：餐后散步的好处", ((TextView) tabs.findViewById(R.id.tv_article_title)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("T60S", spm().get("ETANG60S_TYPE_PID"));

        // The count is read before the click so the poll below compares against a relative value.
        // For example, a server count of 5 must reach 6, whatever earlier runs left behind.
        int before = listens("A102");
        // Gives the shadow player a length of 1000 ms and no start delay for the audio URL, so it
        // can prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.getServerAddress() + "audio/a102.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(tabs, R.id.iv_play);
        idleUntil(() -> listens("A102") == before + 1);
        assertTrue(tabs.findViewById(R.id.iv_play).isSelected());

        // This is the broadcast the system sends when the home key is pressed; the play button is
        // expected to deselect in response.
        tabs.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleUntil(() -> !tabs.findViewById(R.id.iv_play).isSelected());
    }

    @Test
    public void quickRecordAsksForLoginAndARecordedReadingReloadsTheDietTab() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Clearing the queue makes the next getNextStartedActivity return the start caused by the
        // click, not one made during setup.
        shadowOf(tabs).clearNextStartedActivities();
        click(tabs, R.id.tv_tool_1);
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        TestSupport.loggedIn();
        click(tabs, R.id.vg_tab_3);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sections = tabs.findViewById(R.id.ll_section_container);
        // The default section is computed from the current hour with the same StringUtil helper,
        // passing true. (standard + 1) % 4 then picks a different one of the four sections; for
        // example, standard 3 gives other 0.
        int standard = Integer.parseInt(StringUtil.getDefaultDietSection(tabs, DateUtil.getHMTime(System.currentTimeMillis()), true));
        int other = (standard + 1) % 4;
        sections.getChildAt(other).performClick();

        click(tabs, R.id.vg_tab_1);
        click(tabs, R.id.tv_tool_1);
        // With a session, quick record starts the record screen for a result, using the request
        // code checked below.
        ShadowActivity.IntentForResult record = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(RecordBldGluActivity.class.getName(), record.intent.getComponent().getClassName());
        assertEquals(HomeTabFragment.RQ_RECORD_BLD_HAS_SHARE, record.requestCode);
        // Returning RESULT_OK with that request code is what should make the diet tab pick its
        // default section again.
        shadowOf(tabs).receiveResult(record.intent, Activity.RESULT_OK, null);
        // Back on the diet tab the meal of the hour is chosen again, as on a fresh load.
        click(tabs, R.id.vg_tab_3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sections.getChildAt(standard).isSelected());
        assertFalse(sections.getChildAt(other).isSelected());
    }
}
