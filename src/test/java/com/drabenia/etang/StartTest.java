/*
 * Drives the app's start-up path under Robolectric. The launcher intent opens MainActivity as a
 * splash, and after two seconds of main-looper time it starts FeaturePageActivity. That page's
 * experience button then starts MainTabActivity on tab 0 with a HomeTabFragment. The second test
 * opens the launcher twice and checks that the second splash starts the tabs directly. Each step
 * reads the next intent from the shadow of the screen that started it and opens it through
 * Start.open.
 */
package com.drabenia.etang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drabenia.etang.activity.FeaturePageActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.index.MainActivity;
import com.drabenia.etang.fragment.HomeTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenFeaturePagesThenTheHomeTab() throws Exception {
        Intent launcher = Start.launcherIntent();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Start.open(launcher);
        // Moves the main looper's clock on by two seconds, so the splash's delayed work runs
        // without real waiting and its next intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeaturePageActivity.class.getName(), next.getComponent().getClassName());

        Activity features = Start.open(next);
        // TestSupport.click enables the button before clicking it, so the tap works even if the
        // page still has it disabled.
        TestSupport.click(features, R.id.btn_experience);
        next = shadowOf(features).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity tabs = (MainTabActivity) Start.open(next);
        assertEquals(0, tabs.getCurrentPosition());
        assertTrue(tabs.getSupportFragmentManager().getFragments().get(0) instanceof HomeTabFragment);
    }

    @Test
    public void secondStartGoesStraightToTheTabs() throws Exception {
        // The first start showed the feature pages.
        Start.open(Start.launcherIntent());
        // The first splash must run its timed step before the second start, so the second start
        // sees the first one completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity splash = Start.open(Start.launcherIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the second splash's shadow is read, so this checks where the repeat start leads.
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
