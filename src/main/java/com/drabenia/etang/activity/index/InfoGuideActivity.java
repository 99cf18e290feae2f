/*
 * Collects profile details for the user over three fixed fragments in a pager, then saves them to
 * the server. The user object is read from preferences, and refreshPageOne, refreshPageTwo and
 * refrePageThree write the entered values into it. The Next button moves through the pages: on
 * page 0 the move waits for a server nickname check, page 1 moves straight on, and page 2 submits
 * the whole user. On a successful save it stores the returned user, marks the login done and
 * closes. Back and the left title button go back one page, or close the screen from the first
 * page.
 */
package com.drabenia.etang.activity.index;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.fragment.InfoGuide1Fragment;
import com.drabenia.etang.fragment.InfoGuide2Fragment;
import com.drabenia.etang.fragment.InfoGuide3Fragment;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.NoScrollViewPager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InfoGuideActivity extends BaseActivity {

    private User user;
    /**
     * The order is fixed because next and refreshPageOne cast entries by index: 0, 1 and 2 must
     * stay InfoGuide1Fragment, InfoGuide2Fragment and InfoGuide3Fragment.
     */
    private List<Fragment> fragments = Arrays.asList(new Fragment[]{
            new InfoGuide1Fragment(),
            new InfoGuide2Fragment(),
            new InfoGuide3Fragment()
    });
    private NoScrollViewPager noScrollViewPager;
    private TextView tvNext;

    @Override
    public int getLayoutView() {
        return R.layout.activity_info_guide;
    }

    @Override
    protected void initView() {
        noScrollViewPager = (NoScrollViewPager) findView(R.id.no_scroll_viewpager);
        tvNext = (TextView) findView(R.id.tv_next);
    }

    @Override
    protected void initEvent() {
        tvLeft.setOnClickListener(this);
        tvNext.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Every refresh method changes this object and submitInfo sends it; it comes from the
        // "user" preference.
        user = spm.get("user", User.class);

        // With three pages, a limit of 2 keeps all three fragments attached whichever page is
        // shown.
        noScrollViewPager.setOffscreenPageLimit(2);
        noScrollViewPager.setNoScroll(true);
        noScrollViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        noScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last page relabels the button as complete registration, and leaving that
                // page restores the next label.
                if (position == fragments.size() - 1) {
                    tvNext.setText(getString(R.string.complete_regist));
                } else {
                    tvNext.setText(getString(R.string.next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        noScrollViewPager.setCurrentItem(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        //监听返回健（keyCode#back == 4）
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a later page the back key goes back one page instead of closing, and on page 0 it
            // closes; returning true consumes the key in both cases.
            if (noScrollViewPager.getCurrentItem() != 0) {
                back();
            } else {
                finish();
            }
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                next();
                break;
            case R.id.tv_left:
                back();
                break;
        }
    }

    private void back() {
        int currentItem = noScrollViewPager.getCurrentItem();
        if (currentItem == 0) {
            finish();
        } else {
            noScrollViewPager.setCurrentItem(currentItem - 1);
        }
    }

    private void next() {
        int currentItem = noScrollViewPager.getCurrentItem();
        // Page 0 does not advance here; the move to page 1 happens in refreshPageOne, and only
        // after the nickname check passes.
        if (currentItem == 0) {
            InfoGuide1Fragment infoIdFragment = (InfoGuide1Fragment) fragments.get(0);
            infoIdFragment.update();

        }

        if (currentItem == 1) {
            InfoGuide2Fragment infoGuide2Fragment = (InfoGuide2Fragment) fragments.get(1);
            infoGuide2Fragment.update();

            InfoGuide3Fragment infoGuide3Fragment = (InfoGuide3Fragment) fragments.get(2);
            // Page three is refreshed before the pager moves onto it.
            infoGuide3Fragment.notifyData();
            noScrollViewPager.setCurrentItem(currentItem + 1);
        }
        if (currentItem == 2) {
            InfoGuide3Fragment infoGuide3Fragment = (InfoGuide3Fragment) fragments.get(2);
            infoGuide3Fragment.update();
            // Submitting happens only from the last page, after its own values have been taken.
            submitInfo();
        }
    }

    public void refreshPageOne(String nickname, int gender) {
        if (TextUtils.isEmpty(nickname))
            nickname = StringUtil.getVagueMobile(spm.get("mobile"));

        // This final copy lets the callback read the nickname after it may have been replaced.
        final String temNickName = nickname;

        Observable<BaseResponse<Map>> obs = apiService.checkNicknameExist(nickname);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<Map>>(getActivity(), true) {
            @Override
            protected void handleResponse(BaseResponse<Map> mapBaseResponse) {
                if (!Quicker.somethingHappened(mapBaseResponse, getActivity())) {
                    Map data = mapBaseResponse.getData();
                    // String.valueOf makes both a Boolean true and the string "true" count as
                    // taken; a null data map or a missing key counts as free.
                    if (data != null && "true".equals(String.valueOf(data.get("exists")))) {
                        ((InfoGuide1Fragment)(fragments.get(0))).showNicknameExistNotice();
                    } else {
                        user.setNickName(temNickName);
                        user.setSex(gender);
                        // This is the only place where the first page advances.
                        noScrollViewPager.setCurrentItem(1);
                    }
                }
            }
        });

    }

    public void refreshPageTwo(int age, int height, float weight) {
        user.setAge(age);
        user.setHeight(height);
        user.setWeight(weight);
    }

    public void refrePageThree(int dType, int physicalIntensity) {
        user.setDiabetesType(dType);
        user.setIntensity(physicalIntensity);
    }

    private void submitInfo() {
        // The userid from preferences is set just before sending, so the save targets the
        // logged-in account.
        user.setUserid(spm.get("userid"));
        Observable<BaseResponse<User>> obs = apiService.saveUser(user);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<User>>(getActivity()) {
            @Override
            protected void handleResponse(BaseResponse<User> userBaseResponse) {
                if (!Quicker.somethingHappened(userBaseResponse, getActivity())) {
                    User user = userBaseResponse.getData();
                    spm.set("user", user);
                    // This activity sets the login mark only here, after a successful save.
                    spm.set("KEY_MARK_LOGIN", true);
                    finish();
                }
            }
        });
    }
}
