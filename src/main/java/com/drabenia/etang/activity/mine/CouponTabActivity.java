/*
 * Builds a three-tab coupon screen. The three title strings drive both the indicator's tab labels
 * and the number of CouponListFragment pages. The indicator is then bound to the ViewPager,
 * starting at the first tab.
 */
package com.drabenia.etang.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.fragment.CouponListFragment;
import com.drabenia.etang.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponTabActivity extends BaseActivity {

    private ViewPager viewPager;
    private ViewPagerIndicator indicator;

    private String[] titles;
    private List<Fragment> fragmentList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_coupon_list;
    }

    @Override
    protected void initView() {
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
    protected void initData() {
        // Tab order here is page order: indexes 0, 1 and 2 map to the first, second and third
        // fragment added below.
        titles = new String[]{getString(R.string.not_use),
                getString(R.string.have_use),
                getString(R.string.overdue_coupon)};
        // Needs titles assigned first, because it passes them to the indicator as its tab labels.
        initPagerIndicator();
        fragmentList = new ArrayList<>();
        addFragments();
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Runs after setAdapter, so the pager already holds its three pages when the indicator is
        // attached at position 0.
        indicator.setViewPager(viewPager, 0);
    }

    private void addFragments() {
        // There is one page per title, so adding a title adds a page. Each fragment is created
        // with no arguments.
        for (int i = 0; i < titles.length; i++) {
            fragmentList.add(new CouponListFragment());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void initPagerIndicator() {
        // Uses the same styling calls and values as the indicator setup in IntegralActivity.
        indicator.setTextNormalClolr(getResources().getColor(R.color.color_gray_B5BEC9), 17);
        indicator.setTextHighlightClolr(getResources().getColor(R.color.color_blue_309BFF), 17);
        indicator.setDivider(1f, 5, getResources().getColor(R.color.color_E9EBF0));
        indicator.setBottomLineHeight(2);
        indicator.setBottomLineWidth(70);
        indicator.setTabItemDatas(Arrays.asList(titles));
    }
}
