/*
 * Hosts every history page in one tabbed pager. initData builds one HistoryPageFragment per title
 * from StringUtil.getHistoryTabList and passes each its tab index as "type". It sets the adapter
 * and then binds the TabPageIndicator, starting at the incoming bundle's "type" or at 0. Activity
 * results go only to the fragment on the current page. Page selections are passed on to an
 * optional listener that other code registers through setOnPageSelectedListener.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.fragment.HistoryPageFragment;
import com.drabenia.etang.util.StringUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有历史记录界面
 */
public class HistoryTabActivity extends BaseActivity {

    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private List<String> tabTitles;
    private List<Fragment> fragmentList;


    @Override
    public int getLayoutView() {
        return R.layout.activity_history;
    }

    @Override
    protected void initView() {
        indicator = (TabPageIndicator) findView(R.id.indicator);
        viewPager = (ViewPager) findView(R.id.viewpager);
    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(mPagerChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the visible page's fragment receives the result, so the page that started a request
        // must still be current when the result arrives.
        fragmentList.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clickRight() {
    }

    @Override
    protected void initData() {

        tabTitles = StringUtil.getHistoryTabList();

        // Null when the activity is started without the "bundle" extra; the first tab is then
        // shown.
        Bundle tabBundle = getIntent().getBundleExtra("bundle");
        fragmentList = new ArrayList<>();
        for (int i = 0; i < tabTitles.size(); i++) {
            Bundle bundle = new Bundle();
            // The tab index is also the fragment's type, so the weight card's "type" 7 opens the
            // eighth tab.
            bundle.putInt("type", i);
            HistoryPageFragment fragment = new HistoryPageFragment();
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        // 初始化ViewPager
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));

        if (tabBundle != null) {
            indicator.setViewPager(viewPager, tabBundle.getInt("type"));
        } else {
            indicator.setViewPager(viewPager, 0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stays null until a caller sets it; onPageSelected checks for null before relaying.
     */
    private OnPageChangeListener onPageSelectedListener;

    public void setOnPageSelectedListener(OnPageChangeListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * ViewPager的OnPageChangeListener监听器
     */
    private OnPageChangeListener mPagerChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (onPageSelectedListener != null) {
                onPageSelectedListener.onPageSelected(position);
            }
        }
    };

}
