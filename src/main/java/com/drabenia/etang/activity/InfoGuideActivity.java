/*
 * Collects a user's profile over three fixed pages of a pager and saves it to the server. The
 * activity holds one User read from `spm`, and the fragments report their input through
 * refreshPageOne, refreshPageTwo and refrePageThree, which write into that User. The Next button
 * drives the flow: page 0 asks the first fragment to update and advances only after
 * refreshPageOne's nickname check passes; page 1 updates, refreshes the third fragment and
 * advances; page 2 updates and submits. A successful save stores the returned user, sets the login
 * flag and closes the activity.
 */
package com.drabenia.etang.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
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
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InfoGuideActivity extends BaseActivity {

    private TextView tvNext;

    private NoScrollViewPager noScrollViewPager;

    /**
     * List order must match pager positions, because next() and refreshPageOne cast each fragment
     * by its index, so reordering breaks those casts.
     */
    private List<Fragment> fragments = Arrays.asList(new Fragment[]{new InfoGuide1Fragment(), new InfoGuide2Fragment(), new InfoGuide3Fragment()});

    private User user;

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

        // The User loaded here is the single object that the refresh methods mutate and that
        // submitInfo sends.
        user = spm.get("user", User.class);

        // With three pages, a limit of 2 keeps every page alive, so the fragments in the list stay
        // attached while calls such as notifyData reach them.
        noScrollViewPager.setOffscreenPageLimit(2);
        noScrollViewPager.setNoScroll(true);
        noScrollViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));

        noScrollViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three fragments, position 2 shows the complete-registration label, and
                // positions 0 and 1 show the next label.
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
    public int getLayoutView() {
        return R.layout.activity_info_guide;
    }

    /**
     * 重写监听回退事件方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any page after the first, Back steps one page back instead of closing; on page 0 it
        // finishes; both branches consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (noScrollViewPager.getCurrentItem() != 0) {
                back();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                back();
                break;
            case R.id.tv_next:
                next();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void back() {
        int currentItem = noScrollViewPager.getCurrentItem();
        if (currentItem == 0) {
            finish();
        } else {
            // The pre-decrement moves one page back, so from page 2 the pager goes to 1.
            noScrollViewPager.setCurrentItem(--currentItem);
        }
    }

    private void next() {
        int currentItem = noScrollViewPager.getCurrentItem();
        // No page change happens here; moving from page 0 to page 1 happens only in refreshPageOne
        // once the nickname is accepted.
        if (currentItem == 0) {
            InfoGuide1Fragment infoGuide1Fragment = (InfoGuide1Fragment) fragments.get(0);
            infoGuide1Fragment.update();
        }
        if (currentItem == 1) {
            InfoGuide2Fragment fragment = (InfoGuide2Fragment) fragments.get(1);
            fragment.update();

            // The third fragment gets notifyData before the pager moves to it.
            InfoGuide3Fragment infoGuide3Fragment = (InfoGuide3Fragment) fragments.get(2);
            infoGuide3Fragment.notifyData();

            noScrollViewPager.setCurrentItem(currentItem + 1);
        }
        // On the last page the fragment's update runs before submitInfo, in that order.
        if (currentItem == 2) {
            InfoGuide3Fragment fragment = (InfoGuide3Fragment) fragments.get(2);
            fragment.update();
            submitInfo();
        }
    }

    public void refreshPageOne(String nickName, int gender) {

        // An empty nickname falls back to a value built from the mobile number that LoginActivity
        // stored under "mobile".
        final String temNickName = TextUtils.isEmpty(nickName) ? StringUtil.getVagueMobile(spm.get("mobile")) : nickName;

        apiService.checkNicknameExist(temNickName).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<Map>>(this, true) {
            @Override
            protected void handleResponse(BaseResponse<Map> response) {
                if (Quicker.somethingHappened(response, InfoGuideActivity.this)) return;
                Map data = response.getData();
                // `exists` is compared as a string, so Boolean true and the text "true" both count
                // as taken; null data or any other value lets the name through.
                if (data != null && "true".equals(String.valueOf(data.get("exists")))) {
                    InfoGuide1Fragment fragment = (InfoGuide1Fragment) fragments.get(0);
                    fragment.showNicknameExistNotice();
                } else {
                    // The User changes only after the server accepts the name, so a rejected name
                    // never reaches it.
                    user.setNickName(temNickName);
                    user.setSex(gender);
                    noScrollViewPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Only stores the values; page movement for this step is done by next().
     */
    public void refreshPageTwo(int age, int height, float weight) {
        user.setAge(age);
        user.setHeight(height);
        user.setWeight(weight);
    }

    public void refrePageThree(int diabetesType, int intensity) {
        user.setDiabetesType(diabetesType);
        user.setIntensity(intensity);
    }

    private void submitInfo() {
        MobclickAgent.onEvent(this, "info_complete_confirm");
        // The user id is copied from the store right before saving so the server can identify the
        // record.
        user.setUserid(spm.get("userid"));

        apiService.saveUser(user).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<User>>(this) {
            @Override
            protected void handleResponse(BaseResponse<User> response) {
                if (Quicker.somethingHappened(response, InfoGuideActivity.this)) return;

                User data = response.getData();
                // The server's returned user replaces the stored one, and KEY_MARK_LOGIN is set
                // only after a successful save.
                spm.set("user", data);
                spm.set("KEY_MARK_LOGIN", true);
                finish();
            }
        });
    }

}
