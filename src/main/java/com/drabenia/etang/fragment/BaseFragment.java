/*
 * Provides a shared base for the app's fragments. It inflates the subclass layout. Once the
 * activity exists, it fetches the preferences manager and the application's ApiService, then runs
 * initView, initEvent and initData in that order. It also offers typed view lookup, activity
 * launching with an optional bundle and request code, login checks, and visibility hooks driven by
 * setUserVisibleHint.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.common.ApiService;
import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.util.SharedPreferencesManager;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected boolean isVisible;

    protected ViewGroup rootView;

    public ApiService apiService;

    public SharedPreferencesManager spm;

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    /**
     * Fragment Visible Callback
     */
    public void onVisible() {
    }

    /**
     * Fragment Invisible Callback
     */
    public void onInvisible() {
    }

    public abstract int getLayoutView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the subclass's getLayoutView, and its root must be a ViewGroup
        // or this cast fails; rootView is what findView and initSplitMotionEvents later search.
        rootView = (ViewGroup) View.inflate(getActivity(), getLayoutView(), null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        spm = SharedPreferencesManager.getInstance(getActivity());
        apiService = ((BaseApplication) getActivity().getApplication()).apiService;
        // The fields above are set before the init hooks run, so subclasses may use spm and
        // apiService in any hook; initView runs first so initEvent can attach listeners to the
        // views it found.
        initSplitMotionEvents(rootView);
        initView();
        initEvent();
        initData();
    }

    /**
     * Turns off motion event splitting on the given group and, by recursion, on every nested
     * ViewGroup below it.
     */
    public void initSplitMotionEvents(ViewGroup mRootView) {
        mRootView.setMotionEventSplittingEnabled(false);
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof ViewGroup) {
                initSplitMotionEvents((ViewGroup) mRootView.getChildAt(i));
            }
        }
    }

    /**
     * The cast is unchecked, so a mismatched target type fails with ClassCastException at the
     * caller's assignment, and null comes back when the id is not under rootView.
     */
    protected <T> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    protected void gotoActivity(Activity context, Class cls) {
        gotoActivity(context, cls, null);
    }

    protected void gotoActivity(Activity context, Class cls, Bundle argument) {
        gotoActivity(context, cls, argument, -1);
    }

    protected void gotoActivity(Activity context, Class cls, Bundle argument, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (argument != null) {
            intent.putExtra("bundle", argument);
        }
        // A request code of -1 means no result is wanted; otherwise the launch goes through the
        // Activity, so the result arrives in that Activity's onActivityResult, not in this
        // fragment.
        if (requestCode == -1) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public boolean isLogin() {
        return SharedPreferencesManager.getInstance(getActivity()).get("KEY_MARK_LOGIN", Boolean.class, false);
    }

    public void goLogin() {
        gotoActivity(getActivity(), LoginActivity.class);
    }

    public void goLogin(int requestCode) {
        gotoActivity(getActivity(), LoginActivity.class, null, requestCode);
    }

}
