/*
 * Tests the main tab screen. A Home-key broadcast switches which launcher alias is enabled, and
 * Back sends the user home without finishing the screen. The device's id and version are posted to
 * the server and the day is recorded. A signed-in user's food table is filled from the server's
 * food list and feeds the diet tab's swap popup. enabled reads the PackageManager state of an
 * alias inside the activity package.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.table.Food;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.server;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /**
     * PackageManager returns COMPONENT_ENABLED_STATE_DEFAULT for a component whose state has never
     * been set, so only a switch yields ENABLED or DISABLED.
     */
    private static int enabled(String alias) {
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.drabenia.etang.activity." + alias));
    }

    @Test
    public void homeKeySwitchesTheLauncherIconOnceAndBackGoesHome() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Closing system dialogs for another reason is not the Home key.
        tabs.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idleUntil(() -> true);
        assertFalse(spm().get("has_update_icon", Boolean.class, false));

        tabs.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleUntil(() -> spm().get("has_update_icon", Boolean.class, false));
        // After the Home key, the MainActivity alias is disabled and the HappyMainActivity alias
        // is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled("MainActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled("HappyMainActivity"));

        // Earlier started activities are cleared so the next one read is the one the Back key
        // starts.
        shadowOf(tabs).clearNextStartedActivities();
        // onKeyDown returns true, which consumes the key, and it starts a HOME-category Intent
        // instead of finishing.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(tabs).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void theDeviceRegistersWithItsIdAndVersion() {
        // The secure ANDROID_ID is set before the activity starts, so the id the app reads and
        // stores is known.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Today is formatted with the app's own DateUtil, so it matches the stored registration
        // date exactly.
        String today = DateUtil.getYMDTimeWithLine(System.currentTimeMillis());
        Robolectric.buildActivity(MainTabActivity.class).setup();
        idleUntil(() -> today.equals(spm().get("POST_VERSION_INFO_DATE")));
        assertEquals("a1b2c3d4e5f60718", spm().get("DEVICE_ID"));
        // The server keeps the posted device under its id, with deviceType "0" and version
        // "1.0.0".
        JSONObject device = JSON.parseObject(server().device("a1b2c3d4e5f60718"));
        assertEquals("0", device.getString("deviceType"));
        assertEquals("1.0.0", device.getString("version"));
    }

    @Test
    public void aSignedInUsersFoodTableIsFilledFromTheServerAndOffersTheSwaps() {
        String userid = TestSupport.loggedIn();
        // The permissions are granted before the activity is created so that startup does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleUntil(() -> spm().get("food_table_exist", Boolean.class, false));
        int foods = 0;
        // The expected total adds up the foods of every group in the same app/food/init response,
        // and the local table must hold that many named rows, four of them in 谷薯类.
        for (Object group : JSON.parseObject(TestSupport.fetch(com.drabenia.etang.common.Urls.getServerAddress() + "app/food/init")).getJSONArray("data")) {
            foods += ((JSONObject) group).getJSONArray("foods").size();
        }
        assertEquals(foods, DataSupport.where("foodName IS NOT NULL").find(Food.class).size());
        assertEquals(4, DataSupport.where("foodTypeName = ?", "谷薯类").find(Food.class).size());

        // A grain swap on the diet tab now lists the table's grains at once and saves the pick.
        tabs.findViewById(R.id.vg_tab_3).performClick();
        // The tab click's posted work is run before the grid is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = tabs.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter().getCount() > 0);
        ((ViewGroup) tabs.findViewById(R.id.ll_section_container)).getChildAt(1).performClick();
        tabs.findViewById(R.id.iv_food_9).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_change).performClick();
        HorizontalListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.h_listview);
        assertEquals(4, choices.getAdapter().getCount());
        // The last of the four choices is picked, and the wait ends when the server's
        // recommendation for this user has that food as the first wggj entry of its second data
        // element.
        Food pick = (Food) choices.getAdapter().getItem(3);
        choices.performItemClick(null, 3, 3);
        idleUntil(() -> pick.getFoodName().equals(JSON.parseObject(TestSupport.fetch(com.drabenia.etang.common.Urls.getServerAddress()
                + "app/food/recommend/" + userid)).getJSONArray("data").getJSONObject(1).getJSONArray("wggj").getJSONObject(0).getString("foodName")));
    }
}
