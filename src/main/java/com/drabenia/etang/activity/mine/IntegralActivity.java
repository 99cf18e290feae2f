/*
 * Shows the remaining points and three tabs. Two tabs are IntegralTaskListFragment pages told
 * apart by an "id" argument of 0 or 1; the third is an IntegralExchangeFragment. The launching
 * intent's bundle may pick the starting tab through "integral_page". The point total is written
 * only through onValueSelested, which this activity receives as an OnValueSelectedListener. The
 * right title control opens IntegralDetailListActivity.
 */
package com.drabenia.etang.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.fragment.IntegralExchangeFragment;
import com.drabenia.etang.fragment.IntegralTaskListFragment;
import com.drabenia.etang.interfaces.OnValueSelectedListener;
import com.drabenia.etang.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntegralActivity extends BaseActivity implements OnValueSelectedListener {

    private TextView tvIngegral;
    private ViewPager viewPager;
    private ViewPagerIndicator indicator;

    private List<Fragment> fragments;
    private TabPagerAdapter tabPagerAdapter;

    @Override
    public int getLayoutView() {
        return R.layout.activity_integral;
    }

    @Override
    protected void initView() {
        tvIngegral = (TextView) findView(R.id.tv_rest_integral);
        viewPager = (ViewPager) findView(R.id.viewpager);
        indicator = (ViewPagerIndicator) findView(R.id.viewpager_indicator);
    }

    @Override
    protected void initEvent() {
        indicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void clickRight() {
        gotoActivity(this, IntegralDetailListActivity.class);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        fragments = new ArrayList<>();
        // Page order must match the titles in initPagerIndicator: today task, grow task, exchange.
        fragments.add(createFragment(0));
        fragments.add(createFragment(1));
        fragments.add(new IntegralExchangeFragment());
        initPagerIndicator();

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabPagerAdapter);
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so a bundle without it also opens the
            // first tab; a value of 2 opens the exchange tab.
            int integral_page = bundle.getInt("integral_page");
            indicator.setViewPager(viewPager, integral_page);
        } else {
            indicator.setViewPager(viewPager, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onValueSelested(float value) {
        // The value is truncated, not rounded: 125.9 is shown as "125".
        tvIngegral.setText(String.valueOf((int) value));
    }

    /**
     * The position becomes the fragment's "id" argument, so the first two pages differ only by
     * that value.
     */
    private Fragment createFragment(int position) {
        IntegralTaskListFragment taskListFragment = new IntegralTaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", position);
        taskListFragment.setArguments(bundle);
        return taskListFragment;
    }

    private void initPagerIndicator() {
        // Uses the same colors and sizes as the coupon tab indicator.
        indicator.setTextNormalClolr(getResources().getColor(R.color.color_gray_B5BEC9), 17);
        indicator.setTextHighlightClolr(getResources().getColor(R.color.color_blue_309BFF), 17);
        indicator.setDivider(1f, 5, getResources().getColor(R.color.color_E9EBF0));
        indicator.setBottomLineHeight(2);
        indicator.setBottomLineWidth(70);
        // Sets the three titles before initData binds the indicator; they match the fragments list
        // index by index.
        indicator.setTabItemDatas(Arrays.asList(
                new String[]{getString(R.string.today_task),
                        getString(R.string.grow_task),
                        getString(R.string.exchange)}));
    }
}
