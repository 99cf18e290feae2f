/*
 * Robolectric tests of the profile screen for a brand-new user, reached from the fourth main tab
 * after logging in and stepping through the profile wizard with its defaults. The helpers open the
 * profile from the tabs, read a row's right-hand text, drag a picker wheel to an index with
 * synthetic touches, and pick from the latest list dialog. Edits made through child screens,
 * dialogs and a faked location fix are saved on back press and then checked both in the stored
 * User and in a freshly opened profile.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.bigkoo.pickerview.lib.WheelView;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.model.User;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.CitySelectDialog;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.app;
import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.spm;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private MainTabActivity tabs;

    /** A new user through login and the profile wizard (all defaults), on the main tabs. */
    @Before
    public void signedInOnTheTabs() throws Exception {
        // Granting these up front keeps setup from stopping at permission requests; the storage
        // one is what lets the region tree be built.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = TestSupport.login(TestSupport.newMobile());
        // A new mobile's login leads into the profile wizard, started as the login screen's next
        // activity.
        InfoGuideActivity guide = (InfoGuideActivity) Start.open(shadowOf(login).getNextStartedActivity());
        click(guide, R.id.tv_next);
        // The first next-click moves the pager to its second page asynchronously, so the test
        // waits before clicking through the remaining steps.
        idleUntil(() -> ((android.support.v4.view.ViewPager) guide.findViewById(R.id.no_scroll_viewpager)).getCurrentItem() == 1);
        click(guide, R.id.tv_next);
        click(guide, R.id.tv_next);
        idleUntil(guide::isFinishing);
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The region tree is built once the storage permission is there.
        idleUntil(() -> spm().get("region_table_exist", Boolean.class, false));
        click(tabs, R.id.vg_tab_4);
        idleUntil(() -> tabs.findViewById(R.id.rl_head_container) != null);
    }

    /**
     * Each call clicks the avatar row on the tabs and opens a new profile screen from the recorded
     * intent.
     */
    private UserInfoActivity openUserInfo() throws Exception {
        click(tabs, R.id.rl_head_container);
        return (UserInfoActivity) Start.open(shadowOf(tabs).getNextStartedActivity());
    }

    private static String row(Activity activity, int id) {
        // Reads the value a CommonItemView shows on its right, which is what the user sees for
        // that field.
        return ((CommonItemView) activity.findViewById(id)).tvRight.getText().toString();
    }

    /** Drags a wheel until the item at index sits in its centre. */
    private static void scroll(WheelView wheel, int index) {
        // The item height is taken as 16sp times a line spacing of 2.2; at a density of 1, that is
        // 16px times 2.2, or 35.2px.
        float itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                wheel.getResources().getDisplayMetrics()) * 2.2f;
        // Dragging down moves toward lower indices, so going from item 0 to item 110 gives dy =
        // -110 * itemHeight, an upward drag.
        float dy = (wheel.getCurrentItem() - index) * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, dy, 0));
        // The assertion makes a miscalculated drag fail here, not later in a row value.
        assertEquals(index, wheel.getCurrentItem());
    }

    private static void chooseInList(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // A fresh row view is built for the position and passed with the position as the id, which
        // is what the list's item listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void locatedCityNicknameAvatarAndHeightAreSavedAndShownAgain() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("海淀区");
        // The application's location service keeps its client in a private field, and that client
        // keeps its Geocoder; both are reached by reflection.
        Object client = field(((BaseApplication) app()).locationService, "client");
        // Seeding the shadow geocoder makes any reverse lookup return this one address.
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(address));

        UserInfoActivity info = openUserInfo();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.96);
        fix.setLongitude(116.30);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix triggers reverse geocoding, and the city row shows province and
        // district joined.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleUntil(() -> "北京市海淀区".equals(row(info, R.id.civ_reside_city)));

        click(info, R.id.civ_nickname);
        ShadowActivity.IntentForResult forNick = shadowOf(info).getNextStartedActivityForResult();
        CommonInputActivity input = (CommonInputActivity) Start.open(forNick.intent);
        type(input, R.id.et_input, "甜甜圈");
        click(input, R.id.tv_right);
        idleUntil(input::isFinishing);
        // The child screen's result is handed back by hand, since these activities are built
        // separately and are not linked by the framework.
        shadowOf(info).receiveResult(forNick.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("甜甜圈", row(info, R.id.civ_nickname));

        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "me.jpg");
        photo.getParentFile().mkdirs();
        // A black 120x90 JPEG in DCIM gives the image picker at least one photo to show.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        click(info, R.id.ll_avatar);
        ShadowActivity.IntentForResult forImage = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), forImage.intent.getComponent().getClassName());
        Activity picker = Start.open(forImage.intent);
        // The picker's grid is the second child of the first child of the content view.
        GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        shadowOf(grid).performItemClick(0);
        shadowOf(info).receiveResult(forImage.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Picking the photo uploads it, and the success toast only appears once the server
        // replies.
        idleUntil(() -> info.getString(R.string.post_successed).equals(lastToast()));

        click(info, R.id.civ_height);
        Dialog heightDialog = ShadowDialog.getLatestDialog();
        // Index 110 selects 170, with the height wheel's items taken to start at 60.
        scroll(heightDialog.findViewById(R.id.center_whell), 170 - 60);
        heightDialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("170", row(info, R.id.civ_height));

        info.onBackPressed();
        idleUntil(() -> info.getString(R.string.save_successed).equals(lastToast()));
        // The screen is expected to finish only after a delay, so main-looper time is advanced one
        // second before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        User saved = spm().get("user", User.class);
        assertEquals("甜甜圈", saved.getNickName());
        assertEquals("海淀区", saved.getDistrict());
        assertEquals(170, (int) saved.getHeight());
        // The stored avatar path is expected to contain the upload folder named after the user's
        // id.
        assertTrue(saved.getHeadPath().contains("/upload/head/" + spm().get("userid")));
        // Reopening the profile proves the values are read back from storage, not left over in the
        // first screen.
        UserInfoActivity again = openUserInfo();
        assertEquals("甜甜圈", row(again, R.id.civ_nickname));
        assertEquals("北京市海淀区", row(again, R.id.civ_reside_city));
        assertEquals("170", row(again, R.id.civ_height));
    }

    @Test
    public void cityFromTheRegionTreeAndThePickersFollowTheirRules() throws Exception {
        UserInfoActivity info = openUserInfo();
        // The region tree is read on its own thread; a tap before it is there shows nothing.
        idleUntil(() -> {
            click(info, R.id.civ_reside_city);
            return ShadowDialog.getLatestDialog() instanceof CitySelectDialog;
        });
        Dialog city = ShadowDialog.getLatestDialog();
        android.view.ViewGroup wheels = city.findViewById(R.id.optionspicker);
        // Wheels 0, 1 and 2 are province, city and district; indices 2, 1 and 1 pick the third
        // province and the second city and district within it.
        scroll((WheelView) wheels.getChildAt(0), 2);
        scroll((WheelView) wheels.getChildAt(1), 1);
        scroll((WheelView) wheels.getChildAt(2), 1);
        city.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省深圳市南山区", row(info, R.id.civ_reside_city));

        click(info, R.id.civ_weight);
        Dialog weight = ShadowDialog.getLatestDialog();
        // The integer wheel is taken to start at 10, so index 60 is 70; index 5 on the decimal
        // wheel adds .5, giving 70.5.
        scroll(weight.findViewById(R.id.value_whell_1), 70 - 10);
        scroll(weight.findViewById(R.id.value_whell_2), 5);
        weight.findViewById(R.id.btn_confirm).performClick();
        assertEquals("70.5", row(info, R.id.civ_weight));

        click(info, R.id.civ_age);
        Dialog age = ShadowDialog.getLatestDialog();
        android.view.ViewGroup picker = age.findViewById(R.id.timepicker);
        // The second wheel found depth-first inside the date picker is the year wheel.
        WheelView year = findWheels(picker)[1];
        // The year wheel is taken to start at 1900, so this picks the year thirty years back, and
        // the row then shows an age of 30.
        scroll(year, Calendar.getInstance().get(Calendar.YEAR) - 30 - 1900);
        age.findViewById(R.id.btn_confirm).performClick();
        assertEquals("30", row(info, R.id.civ_age));

        // A woman may pick the gestational type; switching to male turns it into type 2.
        click(info, R.id.civ_gender);
        // Gender position 1 is the woman, who may then take position 2 of the diabetes types.
        chooseInList(1);
        click(info, R.id.civ_diabetes_type);
        chooseInList(2);
        assertEquals("妊娠型", row(info, R.id.civ_diabetes_type));
        click(info, R.id.civ_gender);
        // Choosing position 0 afterwards stores sex 0, and the diabetes type row changes on its
        // own.
        chooseInList(0);
        assertEquals("2型", row(info, R.id.civ_diabetes_type));
        click(info, R.id.civ_physical_intensity);
        chooseInList(4);

        info.onBackPressed();
        idleUntil(() -> info.getString(R.string.save_successed).equals(lastToast()));
        User saved = spm().get("user", User.class);
        assertEquals("深圳市", saved.getCity());
        assertEquals(70.5f, saved.getWeight(), 0.01f);
        assertEquals(30, (int) saved.getAge());
        assertEquals(0, (int) saved.getSex());
        assertEquals(2, (int) saved.getDiabetesType());
        assertEquals(4, (int) saved.getIntensity());
    }

    private static WheelView[] findWheels(android.view.ViewGroup group) {
        // Gathers every WheelView under the group in depth-first, child order.
        java.util.List<WheelView> out = new java.util.ArrayList<>();
        collect(group, out);
        return out.toArray(new WheelView[0]);
    }

    private static void collect(android.view.View view, java.util.List<WheelView> out) {
        // A WheelView is collected but not searched further; any other ViewGroup is descended
        // child by child.
        if (view instanceof WheelView) out.add((WheelView) view);
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /**
     * getDeclaredField looks only at the owner's own runtime class, so a field inherited from a
     * superclass would throw instead of being found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
