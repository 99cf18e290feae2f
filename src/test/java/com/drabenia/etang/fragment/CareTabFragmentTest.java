/*
 * Hosts the care tab fragment in a bare FragmentActivity and taps each entry, checking the
 * activity it starts and the type in its "bundle" extra. It also checks the toast for the schedule
 * entry, which starts nothing. The checks cover the third item of the activity list and the first
 * banner picture.
 */
package com.drabenia.etang.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.care.ControlTargetActivity;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;
import com.drabenia.etang.common.ChatActivity;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.common.MovementTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CareTabFragmentTest {

    /** The tab has no host in the tree: it is hosted the way a fragment is, in a plain activity. */
    private static FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views are found through the host as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CareTabFragment()).commitNow();
        return host;
    }

    /**
     * Clicks a view and returns the intent it started, or null if nothing started;
     * getNextStartedActivity removes the intent, so each tap sees only its own.
     */
    private static Intent tap(FragmentActivity host, int id) {
        host.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensWhatItsCodeNames() {
        FragmentActivity host = host();

        Intent chat = tap(host, R.id.ll_care_team);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("team", chat.getBundleExtra("bundle").getString("type"));
        assertEquals("consultant", tap(host, R.id.rl_etang_consultant).getBundleExtra("bundle").getString("type"));
        // The service introduction entry passes type 4 in its bundle.
        assertEquals(4, tap(host, R.id.ll_service_introduce).getBundleExtra("bundle").getInt("type"));
        assertEquals(HealthDocumentActivity.class.getName(), tap(host, R.id.rl_health_document).getComponent().getClassName());
        assertEquals(ControlTargetActivity.class.getName(), tap(host, R.id.rl_target_control).getComponent().getClassName());
        // The schedule entry starts no activity; it shows the update_later_please_wait toast
        // instead.
        assertNull(tap(host, R.id.ll_care_schedule));
        assertEquals(host.getString(R.string.update_later_please_wait), TestSupport.lastToast());

        ViewGroup activities = host.findViewById(R.id.ll_activity_container);
        // The third child of the activity container opens the activity tabs with TYPE_GONGYI.
        activities.getChildAt(2).performClick();
        Intent movement = shadowOf(host).getNextStartedActivity();
        assertEquals(MovementTabActivity.class.getName(), movement.getComponent().getClassName());
        assertEquals(MovementTabActivity.TYPE_GONGYI, movement.getBundleExtra("bundle").getInt("type"));

        // Every banner picture opens the care team introduction.
        ViewPager banner = host.findViewById(R.id.viewpager);
        // Runs pending main-thread work so the banner has its pages before the first one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        banner.getChildAt(0).performClick();
        Intent intro = shadowOf(host).getNextStartedActivity();
        assertEquals(LocalWebPageActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(LocalWebPageActivity.TYPE_CATR_TEAM_INTRODUCTION, intro.getBundleExtra("bundle").getInt("type"));
    }
}
