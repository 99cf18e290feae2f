/*
 * Edits the user's health record across four tabbed fragments and saves them together as one
 * HealthDoc. Tabs are children of tabContainer whose string tags are page indexes. setTabSelect
 * moves the pager and highlights the matching tab, and each tab's first child is a progress ring
 * showing a rate from the cached UserInfo. The user record is read from the local store at startup
 * and reloaded from the server in every onStart. The back key and the left title control open a
 * save-or-discard dialog, the right title control and the home key call saveAll directly, and a
 * successful save caches the returned archive and finishes with RESULT_OK.
 */
package com.drabenia.etang.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.fragment.BasicInfoFragment;
import com.drabenia.etang.fragment.DiseaseStateFragment;
import com.drabenia.etang.fragment.FamilyHistoryFragment;
import com.drabenia.etang.fragment.LifeHabitFragment;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.user.UserBasicInfo;
import com.drabenia.etang.model.user.UserDiseaseHistory;
import com.drabenia.etang.model.user.UserFamilyHistory;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.model.user.UserLifeHabit;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.CircleProgressBar;
import com.drabenia.etang.view.NoScrollViewPager;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthDocumentActivity extends BaseActivity {
    private LinearLayout tabContainer;
    private NoScrollViewPager viewPager;

    /**
     * Cached user record. It can stay null if nothing is stored under "user" and the server
     * returns no data; in that case the rings are never filled.
     */
    private UserInfo userInfo;
    private List<Fragment> fragmentList;
    /**
     * Index of the shown tab and page. It starts at 0 unless the launching intent carries a
     * "position" in its bundle extra.
     */
    private int selectPosition = 0;
    private Dialog dialog;

    @Override
    public int getLayoutView() {
        return R.layout.activity_health_document;
    }

    @Override
    protected void initView() {
        tabContainer = (LinearLayout) findView(R.id.ll_tab_container);
        viewPager = (NoScrollViewPager) findView(R.id.viewpager);
        // With four pages and a limit of 3, every page is within range of any selected page, so
        // none is dropped when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setNoScroll(true);
    }

    @Override
    protected void initEvent() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Every child gets this activity as its click listener, but onClick reacts only to the
            // four tab ids.
            tabContainer.getChildAt(i).setOnClickListener(this);
        }
        // Back key presses are routed here too, so both paths show the same choice. "Save"
        // finishes only if the save succeeds; the other choice leaves without saving.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.health_document_save_notice));
                builder.setPositive(getString(R.string.save));
                builder.setNegative(getString(R.string.not_save));
                builder.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAll();
                    }
                });
                builder.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HealthDocumentActivity.this.finish();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                tvLeft.performClick();
                // Returning true consumes the key, so the default back handling does not close the
                // activity before the dialog is answered.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; the receiver reacts to the home key.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        fragmentList = new ArrayList<>();
        // saveAll casts these by index, so the order is fixed: 0 basic info, 1 disease state, 2
        // family history, 3 life habit. The tab tags use the same indexes.
        fragmentList.add(new BasicInfoFragment());
        fragmentList.add(new DiseaseStateFragment());
        fragmentList.add(new FamilyHistoryFragment());
        fragmentList.add(new LifeHabitFragment());

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            selectPosition = bundle.getInt("position", 0);
        }
        // This runs before the adapter exists, so here it only updates the tab highlight.
        // ViewPager ignores setCurrentItem without an adapter, which is why setCurrentItem is
        // called again once the adapter is set.
        setTabSelect(selectPosition);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(selectPosition);

        userInfo = spm.get("user", UserInfo.class);
        // Shows the cached rates at once; loadMineInfo in onStart then replaces them with server
        // data.
        refreshInfoRate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including every return to this activity from another screen, so the
        // rings follow the latest server data.
        loadMineInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to the first fragment, BasicInfoFragment.
        fragmentList.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void refreshInfoRate() {
        // Tab i's first child must be a CircleProgressBar: tab 0 shows getDbiRate, 1 getDdhRate, 2
        // getDfhRate and 3 getDlhRate. Without a user or an archive, nothing changes.
        if (userInfo != null && userInfo.getDiaArchive() != null) {
            ((CircleProgressBar) ((ViewGroup) tabContainer.getChildAt(0)).getChildAt(0))
                    .setProgress(userInfo.getDiaArchive().getDbiRate());
            ((CircleProgressBar) ((ViewGroup) tabContainer.getChildAt(1)).getChildAt(0))
                    .setProgress(userInfo.getDiaArchive().getDdhRate());
            ((CircleProgressBar) ((ViewGroup) tabContainer.getChildAt(2)).getChildAt(0))
                    .setProgress(userInfo.getDiaArchive().getDfhRate());
            ((CircleProgressBar) ((ViewGroup) tabContainer.getChildAt(3)).getChildAt(0))
                    .setProgress(userInfo.getDiaArchive().getDlhRate());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only to the fragment currently shown in the pager.
        fragmentList.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickRight() {
        super.clickRight();
        saveAll();
    }

    private void saveAll() {
        // Each cast relies on the fixed order of fragmentList set in initData.
        UserBasicInfo basicInfo = ((BasicInfoFragment) fragmentList.get(0)).save();
        UserDiseaseHistory diseaseHistory = ((DiseaseStateFragment) fragmentList.get(1)).save();
        UserFamilyHistory familyHistory = ((FamilyHistoryFragment) fragmentList.get(2)).save();
        UserLifeHabit lifeHabit = ((LifeHabitFragment) fragmentList.get(3)).save();

        HealthDoc healthDoc = new HealthDoc();
        healthDoc.setUserid(spm.get("userid"));
        healthDoc.setDiaBasicInfo(basicInfo);
        healthDoc.setDiaDiseaseHis(diseaseHistory);
        healthDoc.setDiaLiftHabit(lifeHabit);
        healthDoc.setDiaFamilyHis(familyHistory);
        Observable<BaseResponser<HealthDoc>> obs = mineRestService.saveHealthDoc(healthDoc);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<HealthDoc>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<HealthDoc> responser) {
                        if (!Quicker.somethingHappened(responser, HealthDocumentActivity.this.getActivity())) {
                            // Without a cached user the returned archive is not stored, but the
                            // activity still reports RESULT_OK and closes.
                            if (userInfo != null) {
                                userInfo.setDiaArchive(responser.getData());
                                refreshInfoRate();
                                spm.set("user", userInfo);
                            }
                            setResult(Activity.RESULT_OK);
                            HealthDocumentActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_basic_info:
            case R.id.ll_disease_state:
            case R.id.ll_family_history:
            case R.id.ll_life_style:
                // Tab tags are strings holding the page index; for example, tag "2" selects page
                // 2, FamilyHistoryFragment.
                int position = Integer.parseInt((String) v.getTag());
                setTabSelect(position);
                break;
        }
    }

    private void setTabSelect(int position) {
        selectPosition = position;
        viewPager.setCurrentItem(selectPosition);
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            // Only LinearLayout children take part. Each one is selected exactly when its tag
            // parses to the chosen position.
            if (child instanceof LinearLayout) {
                child.setSelected(position == Integer.parseInt((String) child.getTag()));
            }
        }
    }

    private void loadMineInfo() {
        Observable<BaseResponser<UserInfo>> obs = mineRestService.getMineInfo(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<UserInfo>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<UserInfo> responser) {
                        if (!Quicker.somethingHappened(responser, HealthDocumentActivity.this.getActivity())) {
                            UserInfo data = responser.getData();
                            // A null payload leaves the cached user and the rings unchanged.
                            if (data != null) {
                                userInfo = data;
                                spm.set("user", userInfo);
                                refreshInfoRate();
                            }
                        }
                    }
                });
    }

    /**
     * 监听home键监听器
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        // Only a reason equal to SYSTEM_HOME_KEY triggers saveAll. A SYSTEM_HOME_KEY_LONG reason
        // is matched but does nothing.
        String SYSTEM_HOME_KEY = "homekey";// home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // A successful save here also finishes the activity, since saveAll does that
                    // on success.
                    saveAll();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. The confirm dialog is dismissed too, if one was
        // ever created.
        unregisterReceiver(mHomeKeyEventReceiver);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
