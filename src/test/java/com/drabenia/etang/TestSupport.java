package com.drabenia.etang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.WheelTime;
import com.drabenia.etang.activity.InfoGuideActivity;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.activity.home.RecordWeightActivity;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.view.HorizontalRulerView;
import com.drabenia.etang.view.dialog.BldGluNoticeDialog;
import com.drabenia.etang.util.SharedPreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.host.HostApplication;
import stubs.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in, waiting for replies on the main thread, and signing in
 * through the app's own login screen.
 */
public final class TestSupport {
    private static final AtomicInteger MOBILES = new AtomicInteger();

    private TestSupport() {
    }

    public static StubServer server() {
        return HostApplication.server();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferencesManager spm() {
        return SharedPreferencesManager.getInstance(app());
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting; last toast: " + lastToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits until the running requests and image loads (see PreviousRequestsEnd) have ended and
     * their replies have reached the screen.
     */
    public static void settle() {
        idleUntil(() -> !PreviousRequestsEnd.requestsRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mobile number no other test has used in this run. */
    public static String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + MOBILES.incrementAndGet()) % 100000000);
    }

    /** The body of a GET to the server stand-in, as a page or a client other than the app reads it. */
    public static String fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.setEnabled(true);
        view.performClick();
    }

    /**
     * Signs a new user in through LoginActivity, with the code the server texts to the mobile, and
     * returns the login screen (finished once signed in).
     */
    public static LoginActivity login(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_input, mobile);
        click(login, R.id.tv_get_verify_code);
        // The screen starts its resend countdown once the code has come back.
        idleUntil(() -> !login.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(login, R.id.et_verify_code, server().smsCode(mobile));
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);
        return login;
    }

    /** Registers a new mobile with a password through the legacy RegisterActivity (finished once done). */
    public static com.drabenia.etang.activity.RegisterActivity register(String mobile, String pwd) {
        com.drabenia.etang.activity.RegisterActivity register =
                Robolectric.buildActivity(com.drabenia.etang.activity.RegisterActivity.class).setup().get();
        type(register, R.id.et_input, mobile);
        click(register, R.id.tv_get_verify_code);
        idleUntil(() -> !register.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(register, R.id.et_verify_code, server().smsCode(mobile));
        type(register, R.id.et_password, pwd);
        click(register, R.id.btn_register);
        idleUntil(register::isFinishing);
        return register;
    }

    /**
     * Records a blood sugar reading on RecordBldGluActivity started with the intent its caller gave:
     * the time picked on its picker (when not null), the value typed on the keyboard (taken when the
     * keyboard hides), saved, and the advice dialog closed with its right-hand button. Returns the
     * screen, finished once saved.
     */
    public static RecordBldGluActivity recordGlucose(Intent intent, java.util.Calendar when, String value) {
        RecordBldGluActivity record = Robolectric.buildActivity(RecordBldGluActivity.class, intent).setup().get();
        if (when != null) {
            click(record, R.id.tv_time);
            pickDateTime(when);
        }
        type(record, R.id.et_value, value);
        record.sendBroadcast(new Intent("ACTION_KEYBOARD_STATE").putExtra("state", "hidden"));
        shadowOf(Looper.getMainLooper()).idle();
        click(record, R.id.tv_save);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BldGluNoticeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleUntil(record::isFinishing);
        return record;
    }

    /**
     * Records a weight on RecordWeightActivity: the time picked on its picker (when not null), the
     * kilos and tenths turned on its wheels, saved.
     */
    public static void recordWeight(java.util.Calendar when, int kilos, int tenths) {
        RecordWeightActivity record = Robolectric.buildActivity(RecordWeightActivity.class).setup().get();
        if (when != null) {
            click(record, R.id.ll_record_time);
            pickDateTime(when);
        }
        click(record, R.id.ll_weight);
        wheel(R.id.value_whell_1, kilos - 2);
        wheel(R.id.value_whell_2, tenths);
        confirmDialog();
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
    }

    /**
     * A new user signed in through LoginActivity who has finished the profile wizard it opens: "友"
     * and the mobile's last 7 digits, a man of 45, 170 cm, 65 kg, type 2 diabetes, light intensity
     * (the wizard's 1). Returns the userid.
     */
    public static String loggedIn() {
        String mobile = newMobile();
        InfoGuideActivity guide = Robolectric.buildActivity(InfoGuideActivity.class,
                shadowOf(login(mobile)).getNextStartedActivity()).setup().get();
        type(guide, R.id.et_nick, "友" + mobile.substring(4));
        click(guide, R.id.tv_male);
        next(guide, 1);
        drag(guide.findViewById(R.id.ruler_view_height), 5); // from 165
        drag(guide.findViewById(R.id.ruler_view_weight), 10); // from 55
        next(guide, 2);
        ((GridView) guide.findViewById(R.id.gridview)).performItemClick(null, 1, 1); // 2型
        click(guide, R.id.tv_next);
        idleUntil(guide::isFinishing);
        return spm().get("userid");
    }

    /** Signs out as the settings screen does: its logout entry, confirmed. */
    public static void logout() {
        com.drabenia.etang.activity.SettingsActivity settings =
                Robolectric.setupActivity(com.drabenia.etang.activity.SettingsActivity.class);
        click(settings, R.id.tv_logout);
        confirmDialog();
    }

    /** Taps the wizard's next button and waits for this page. */
    public static void next(InfoGuideActivity guide, int page) {
        ViewPager pager = guide.findViewById(R.id.no_scroll_viewpager);
        click(guide, R.id.tv_next);
        idleUntil(() -> pager.getCurrentItem() == page);
    }

    /** Drags a ruler this many ticks up (the finger moves left). */
    public static void drag(HorizontalRulerView ruler, int ticks) {
        float tick = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 200 - ticks * tick, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 200 - ticks * tick, 10, 0));
    }

    /**
     * Fills the local LitePal tables (dlyrec_*) the way the app does: the tabs run
     * MainTabActivity.initDataBases, which imports assets/insert.txt once its permissions are granted.
     */
    public static void localTables() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(com.drabenia.etang.activity.MainTabActivity.class).setup();
        idleUntil(() -> spm().get("region_table_exist", Boolean.class, false));
    }

    /** The user's stored records of a kind (app/hisrecord/{type}), newest first, as another client reads them. */
    public static com.google.gson.JsonArray savedRecords(String type, String userid) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    com.drabenia.etang.common.Urls.getServerAddress() + "app/hisrecord/" + type).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(("{\"userid\":\"" + userid + "\",\"pageSize\":50}").getBytes("UTF-8"));
            try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
                return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row at this position in the list of the dialog showing now. */
    public static void chooseInDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Turns a wheel of the picker dialog showing now to this item, as a tap that settles on it. */
    public static void wheel(int id, int index) {
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(id);
        wheel.setCurrentItem(index);
        float y = wheel.getHeight() / 2f;
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** Turns the year wheel of the date picker dialog showing now to this year. */
    public static void pickYear(int year) {
        ViewGroup wheels = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(year - WheelTime.START_YEAR);
    }

    /**
     * Picks a platform (e.g. "微信") on the share board showing now and returns the text the share
     * hands on to the activity's chooser.
     */
    public static String shareOn(Activity activity, String platform) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof android.widget.TextView && platform.equals(((android.widget.TextView) v).getText().toString())) {
                v.performClick();
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no " + platform + " on the share board");
    }

    /** Sets the hour and minute wheels of the time picker dialog showing now and confirms it. */
    public static void pickTime(int hour, int minute) {
        ViewGroup wheels = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker);
        ((WheelView) wheels.getChildAt(4)).setCurrentItem(hour);
        ((WheelView) wheels.getChildAt(5)).setCurrentItem(minute);
        confirmDialog();
    }

    /** This many days ago at this hour, on the hour. */
    public static java.util.Calendar daysAgoAt(int days, int hour) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -days);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, 0);
        return c;
    }

    /** Sets the year, month, day, hour and minute wheels of the date and time picker showing now and confirms it. */
    public static void pickDateTime(java.util.Calendar when) {
        ViewGroup wheels = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker);
        int[] items = {when.get(java.util.Calendar.YEAR) - WheelTime.START_YEAR, when.get(java.util.Calendar.MONTH),
                when.get(java.util.Calendar.DATE) - 1, when.get(java.util.Calendar.HOUR_OF_DAY), when.get(java.util.Calendar.MINUTE)};
        for (int i = 0; i < items.length; i++) ((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i]);
        confirmDialog();
    }

    /** The intent as the other activity gets it on a device: through a Parcel, so its lists are copies. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands the result of a finished screen back to the screen that started it, through a Parcel. */
    public static void passBack(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
    }

    /** The medicine box's reply: the chosen drugs, given as code and name pairs, and their codes. */
    public static Intent chosen(String... codesAndNames) {
        ArrayList<DrugExtend> drugs = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < codesAndNames.length; i += 2) {
            DrugExtend drug = new DrugExtend();
            drug.setDrugCode(codesAndNames[i]);
            drug.setDrugName(codesAndNames[i + 1]);
            drug.setDrugUnit("片");
            drug.setDrugCount("1");
            drugs.add(drug);
            codes.add(codesAndNames[i]);
        }
        return new Intent().putExtra("data", drugs).putExtra("id", codes);
    }

    /** Calls a page's bridge as the web view does, on a thread of its own, then runs what it posted. */
    public static void fromBridge(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirm button of the dialog showing now. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }
}
