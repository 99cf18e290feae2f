/*
 * Static helpers the screens call in any order. They check server replies, convert dp and px, size
 * lists inside scroll views and show or hide the keyboard. Others dim windows, read device, app
 * and location data, capture screenshots, install APKs and sign the user out. The only state kept
 * in the class is the lazily created ShareBoardConfig. Everything else lives in the views, system
 * services and SharedPreferences passed in.
 */
package com.drabenia.etang.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.common.BaseResponse;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Small helpers shared by the screens.
 */
public class Quicker {
    /**
     * Created on the first getShareBoardConfig call and then reused, so every caller gets and can
     * change the same instance.
     */
    private static ShareBoardConfig shareBoardConfig;

    /**
     * True when the reply failed: no reply, or a code other than 0. The reply's message is shown.
     */
    public static boolean somethingHappened(BaseResponse response, Activity activity) {
        // Code 0 is the only success. For example, code 1 with msg "x" toasts "x" and returns
        // true, while a null response toasts the default text.
        if (response != null && response.getCode() == 0) return false;
        String msg = response == null ? null : response.getMsg();
        // A null or finishing activity still yields true; only the toast is skipped.
        if (activity != null && !activity.isFinishing())
            ShowUtil.showToast(activity, TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg);
        return true;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Gives a list inside a scroll view the full height of its rows.
     */
    public static void setViewGroupAutoHeight(AbsListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Math.max keeps the step at least 1, so the loop below always advances.
        int columns = listView instanceof GridView ? Math.max(1, ((GridView) listView).getNumColumns()) : 1;
        // AT_MOST with the list's width lets rows wrap to that width; before the first layout
        // getWidth is 0.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        // Only the first item of each row is measured, taken as the row's height: 7 items in 3
        // columns measure items 0, 3 and 6.
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // Ceiling division gives 3 rows for 7 items in 3 columns, so 2 gaps of divider or spacing
        // are added.
        int rows = (adapter.getCount() + columns - 1) / columns;
        if (listView instanceof android.widget.ListView && rows > 0)
            height += ((android.widget.ListView) listView).getDividerHeight() * (rows - 1);
        else if (listView instanceof GridView && rows > 0)
            height += ((GridView) listView).getVerticalSpacing() * (rows - 1);
        // getLayoutParams is null until the list has layout params from a parent.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    public static void hideInputKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view != null ? view : activity.getWindow().getDecorView(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clears the input method manager's references to a closing activity's views.
     */
    public static void fixInputMethodManagerLeak(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // Private InputMethodManager fields are read by reflection. Each one holding a view of
        // this activity is set to null, so the closed activity is no longer referenced from the
        // manager.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // Views of other activities are left in place, so input to them keeps working.
                if (view instanceof View && ((View) view).getContext() == activity)
                    field.set(imm, null);
            } catch (Exception ignored) {
                // the field is not in this Android version
            }
        }
    }

    /**
     * Dims the window behind a popup.
     */
    public static void showWindowMask(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Must be paired with hideWindowMask, which restores alpha 1.
        params.alpha = 0.5f;
        window.setAttributes(params);
    }

    public static void hideWindowMask(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);
    }

    public static boolean isPhoneLegal(String mobile) {
        // 11 digits starting with 1 and then 3-9: "13800000000" passes, "12800000000" and
        // "+8613800000000" fail.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while it runs, so the checked exception is
            // rethrown unchecked rather than replaced by a default.
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 1 when the app is in front, 2 when it runs behind.
     */
    public static int getAppStatus(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list, no entry for this package, or a non-foreground entry all give 2.
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return 1;
        return 2;
    }

    /**
     * 0 vibrate, 1 ring, 2 ring and vibrate, from the user's switches (both on unless turned off).
     */
    public static int getAppNotifyType(Context context) {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(context);
        boolean vibrate = spm.get("vibrate_toogle", Boolean.class, true);
        boolean voice = spm.get("voice_toogle", Boolean.class, true);
        // Voice on and vibrate off gives 1. Both off gives 0, the same as vibrate only.
        return voice && vibrate ? 2 : voice ? 1 : 0;
    }

    public static Location getLocation(Activity activity, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without permission the system dialog is started and null is returned. The answer
            // arrives in onRequestPermissionsResult under requestCode, and the caller must call
            // again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return null;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // The newest last-known fix among the enabled providers wins. No fresh fix is requested,
        // so the result can be old or null.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    public static Uri getUriByResource(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // Summing the children's heights, rather than using the scroll view's own height, captures
        // content scrolled out of view. Math.max(1, …) avoids the IllegalArgumentException
        // createBitmap throws for a zero size.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++)
            height += scrollView.getChildAt(i).getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        scrollView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static ShareBoardConfig getShareBoardConfig() {
        if (shareBoardConfig == null) shareBoardConfig = new ShareBoardConfig();
        return shareBoardConfig;
    }

    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * Forgets the signed-in user and returns to the main tabs.
     */
    public static void logout(Activity activity) {
        // The login flag and the stored userid, token and user are cleared before the restart, so
        // MainTabActivity starts signed out. commit writes synchronously.
        SharedPreferencesManager.getInstance(activity).set("KEY_MARK_LOGIN", false);
        activity.getSharedPreferences("LOCAL_CONFIG", Context.MODE_PRIVATE).edit()
                .remove("userid").remove("token").remove("user").commit();
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainTabActivity and finishes the activities
        // above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
