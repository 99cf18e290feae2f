/*
 * Exercises the diet tab of the main tabs against the server's meal recommendations. It checks
 * lunch portions on a 360x640 dp screen, the food detail dialog, and swapping a food through a
 * popup list, with the swap saved on the server. It follows the daily animation and the one-off
 * guide and checks that the animation shows once a day. It shares a meal and checks that the share
 * link serves that meal. Signed out, the tab asks for login and, after a login result, shows the
 * animation and loads its grid. Expected values are read from the recommendation endpoint, not
 * fixed in the test.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.table.Food;
import com.drabenia.etang.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DietTabFragmentTest {

    /**
     * The tab is found among the fragment manager's fragments after the click and a main-looper
     * idle; if it is absent the test fails with an AssertionError.
     */
    private static DietTabFragment openDietTab(MainTabActivity tabs) {
        tabs.findViewById(R.id.vg_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DietTabFragment) return (DietTabFragment) f;
        }
        throw new AssertionError("no diet tab");
    }

    /**
     * Fetches this user's recommendations and returns the meal at the given index from the data
     * array: index 1 is lunch here, and index 2 is the meal shared with meals=3.
     */
    private static JSONObject recommended(String userid, int meal) {
        return JSON.parseObject(TestSupport.fetch(Urls.getServerAddress() + "app/food/recommend/" + userid))
                .getJSONArray("data").getJSONObject(meal);
    }

    /**
     * Popups are tracked by the application shadow, so this returns the most recently shown popup,
     * whichever screen opened it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lunchShowsTheRecommendedPortionsAndASwappedFoodIsShownAndSaved() {
        String userid = TestSupport.loggedIn();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View diet = openDietTab(tabs).getView();
        GridView grid = diet.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        ((ViewGroup) diet.findViewById(R.id.ll_section_container)).getChildAt(1).performClick();

        JSONObject lunch = recommended(userid, 1);
        JSONObject grain = lunch.getJSONArray("wggj").getJSONObject(0);
        // A fresh cell from the adapter for position 0, compared with the first grain group in the
        // lunch data.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(grain.getString("foodTypeName"), ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        // The count is the server's copies value formatted by StringUtil.reformatFloatStr and
        // followed by the portion unit.
        assertEquals(com.drabenia.etang.util.StringUtil.reformatFloatStr(grain.getFloat("copies")) + "份",
                ((TextView) cell.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, diet.findViewById(R.id.iv_food_9).getVisibility());
        // On a 360x640 dp screen the grid shows the portions, and the food icons stay on the tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(grid.getHeight() > 0);
        // The drawn first cell matches the fresh one, so the grid is drawn with the loaded data.
        assertEquals(((TextView) cell.findViewById(R.id.tv_count)).getText().toString(),
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        View lastIcon = diet.findViewById(R.id.iv_food_9);
        // The icon's bottom plus its parent's top must lie within the tab's height, so the last
        // food icon is not pushed off the tab.
        assertTrue(lastIcon.getHeight() > 0 && lastIcon.getBottom() + ((View) lastIcon.getParent()).getTop() <= diet.getHeight());

        // The first icon is the meat/egg/bean food; its dialog offers another of the same group.
        JSONObject food = lunch.getJSONArray("dyrd").getJSONObject(0);
        String meat = food.getString("foodName");
        diet.findViewById(R.id.iv_food_0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The dialog shows the food name cut at the first half- or full-width opening bracket,
        // then the copies.
        assertEquals(meat.split("[(（]")[0] + com.drabenia.etang.util.StringUtil.reformatFloatStr(food.getFloat("copies")) + "份",
                ((TextView) detail.findViewById(R.id.tv_food_name_count)).getText().toString());
        assertEquals("1份≈" + food.getString("amount") + food.getString("unit"),
                ((TextView) detail.findViewById(R.id.tv_food_des)).getText().toString());
        detail.findViewById(R.id.tv_change).performClick();
        HorizontalListView choices = latestPopup().getContentView().findViewById(R.id.h_listview);
        // Waits until the popup offers more than one food, so another choice exists.
        idleUntil(() -> choices.getAdapter().getCount() > 1);
        // Picks the first choice whose name differs from the current food: if item 0 is the
        // current food, item 1 is used.
        int pick = meat.equals(((Food) choices.getAdapter().getItem(0)).getFoodName()) ? 1 : 0;
        String other = ((Food) choices.getAdapter().getItem(pick)).getFoodName();
        choices.performItemClick(null, pick, pick);

        // The swap counts only once the server's first lunch food of that group is the chosen one,
        // so the change is saved, not only shown.
        idleUntil(() -> other.equals(recommended(userid, 1).getJSONArray("dyrd").getJSONObject(0).getString("foodName")));
        diet.findViewById(R.id.iv_food_0).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_food_name_count)).getText().toString()
                .startsWith(other.split("[(（]")[0]));
        // The default of true means the guide flag must have been written as false.
        assertFalse(spm().get("SHOW_DIET_SLIDE_GUIDE", Boolean.class, true));
    }

    @Test
    public void theDailyAnimationLeadsToTheOneOffGuideAndTheMealIsShared() {
        String userid = TestSupport.loggedIn();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View diet = openDietTab(tabs).getView();
        // 300 ms is enough for the once-a-day animation popup to appear; the giv view inside it
        // marks it as the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow anim = latestPopup();
        assertTrue(anim.isShowing());
        assertTrue(anim.getContentView().findViewById(R.id.giv) != null);
        // When its loop ends the animation closes and the guide opens; after it, the description.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(anim.isShowing());
        PopupWindow guide = latestPopup();
        // Dismisses the guide and stores diet_guid as false; a different popup then becomes the
        // latest.
        guide.getContentView().findViewById(R.id.tv_i_know).performClick();
        assertFalse(spm().get("diet_guid", Boolean.class, true));
        assertNotEquals(guide, latestPopup());

        // Coming back to the tab the same day shows no animation again.
        tabs.findViewById(R.id.vg_tab_1).performClick();
        // After switching away and back, the latest popup stays the same, so no animation shows
        // again the same day.
        PopupWindow before = latestPopup();
        tabs.findViewById(R.id.vg_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before, latestPopup());

        GridView grid = diet.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        ((ViewGroup) diet.findViewById(R.id.ll_section_container)).getChildAt(2).performClick();
        diet.findViewById(R.id.iv_share).performClick();
        // Shares through the target with the given label and returns the text that would be sent.
        String text = TestSupport.shareOn(tabs, "微信");
        assertTrue(text, text.startsWith("速来围观我的" + tabs.getString(R.string.food_plus) + "吧"));
        // The link is everything from the first "http" in the shared text.
        String url = text.substring(text.indexOf("http"));
        assertTrue(url, url.endsWith("redirect/dietShare?userid=" + userid + "&meals=3"));
        // The shared page contains the name of the meal that was shared.
        assertTrue(TestSupport.fetch(url).contains(recommended(userid, 2).getString("name")));
    }

    @Test
    public void signedOutTheTabAsksForLoginAndAfterItShowsTheDayAnimation() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = controller.get();
        View diet = openDietTab(tabs).getView();
        assertEquals(View.VISIBLE, diet.findViewById(R.id.tv_login).getVisibility());
        // Signed out, the grid is INVISIBLE rather than GONE while the login prompt shows.
        assertEquals(View.INVISIBLE, diet.findViewById(R.id.gridview).getVisibility());
        PopupWindow none = latestPopup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No popup appears signed out, so the latest popup is the same after 300 ms.
        assertEquals(none, latestPopup());

        diet.findViewById(R.id.tv_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        TestSupport.loggedIn();
        // The login result arrives while the activity is stopped and it restarts afterwards, the
        // order in which a result comes back from another screen.
        controller.pause().stop();
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the OK result and resume, the day's animation popup shows.
        assertTrue(latestPopup().isShowing());
        GridView grid = diet.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        assertEquals(View.GONE, diet.findViewById(R.id.tv_login).getVisibility());
    }
}
