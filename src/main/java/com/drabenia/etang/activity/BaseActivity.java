/*
 * Common base for the app's screens. onCreate inflates the subclass layout, sets up window
 * styling, shared preferences, the API service and an optional title bar, then calls initView,
 * initEvent and initData in that order. Subclasses supply only the layout id and those three
 * hooks. They use gotoActivity to start other screens, passing an optional bundle under the
 * "bundle" extra.
 */
package com.drabenia.etang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.common.ApiService;
import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.util.SharedPreferencesManager;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Message code that subclasses use for delayed refresh messages on their handlers.
     */
    public static final int WHAT_DELAY_REFRESH = 34;

    public TextView tvLeft;
    public TextView tvTitle;
    public TextView tvRight;

    public SharedPreferencesManager spm;
    public ViewGroup rootView;
    public ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.color_silver_F1F1F1);

        super.onCreate(savedInstanceState);
        spm = SharedPreferencesManager.getInstance(getApplicationContext());

        // Inflated without a parent; getLayoutView is called during onCreate, so it must already
        // return a valid layout id.
        rootView = (ViewGroup) View.inflate(this, getLayoutView(), null);
        setContentView(rootView);
        resetStatusBar();

        // apiService is taken from the application object, so the app's Application class must be
        // BaseApplication or this cast fails.
        apiService = ((BaseApplication) getApplication()).apiService;
        initSplitMotionEvents(rootView);
        initSelfTitleBar();

        // The three hooks run after all the fields above are set, so a subclass's initData can use
        // spm, apiService and the title views.
        initView();
        initEvent();
        initData();
    }

    /**
     * Disables split touch dispatch for the group and all nested groups.
     *
     * @param viewGroup root layout
     */
    public void initSplitMotionEvents(ViewGroup viewGroup) {
        // With splitting off, one touch sequence goes to a single child, so different fingers
        // cannot press two views at once.
        viewGroup.setMotionEventSplittingEnabled(false);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                initSplitMotionEvents((ViewGroup) viewGroup.getChildAt(i));
            }
        }
    }

    public void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // From API 21 on, layout fullscreen plus stable lets content extend under the status
            // bar, which is then painted with color_status_bar; older versions are left unchanged.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_status_bar));
        }
    }

    private void initSelfTitleBar() {
        // Title views are optional: layouts without them get null here and no listeners.
        tvLeft = findView(R.id.tv_left);
        tvRight = findView(R.id.tv_right);
        tvTitle = findView(R.id.tv_title);
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left view runs the clickLeft hook and then always closes the screen.
                    clickLeft();
                    finish();
                }
            });
        }
        if (tvRight != null)
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRight();
                }
            });
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: the result type is inferred from the assignment, and a mismatched view
        // type fails there with ClassCastException.
        return (T) findViewById(id);
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    protected void gotoActivity(Activity activity, Class clazz) {
        gotoActivity(activity, clazz, null);
    }

    protected void gotoActivity(Activity activity, Class clazz, Bundle bundle) {
        gotoActivity(activity, clazz, bundle, -1);
    }

    protected void gotoActivity(Activity activity, Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null)
            intent.putExtra("bundle", bundle);

        // A request code of -1 means no result is expected; any other value starts the screen for
        // a result.
        if (requestCode == -1)
            startActivity(intent);
        else
            startActivityForResult(intent, requestCode);
    }

    public boolean isLogin() {
        // Login state is the KEY_MARK_LOGIN preference, which reads as false when it was never
        // stored.
        return SharedPreferencesManager.getInstance(getApplicationContext())
                .get("KEY_MARK_LOGIN", Boolean.class, false);
    }

    public void goLogin(Activity activity, int requestCode) {
        gotoActivity(activity, LoginActivity.class, null, requestCode);
    }

    public void goLogin(Activity activity) {
        gotoActivity(activity, LoginActivity.class);
    }

    public void clickLeft() {
    }

    public void clickRight() {
    }

    public abstract int getLayoutView();
}
